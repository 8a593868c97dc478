/**
 * start runs run on a new thread, which zeroes loadProgress and, for mode 0 with restartRequested,
 * restarts under mode -1, collects garbage, then sets mode 1.
 */
public final class GcTask implements Runnable {
    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        GameState.loadProgress = 0;
        if (GameState.mode == 0 && GameState.restartRequested) {
            GameState.mode = -1;
            GameState.restart();
            System.gc();
            GameState.mode = 1;
        }
        GameState.loadProgress += 5;
    }
}
