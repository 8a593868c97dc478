import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainClass extends MIDlet {
    public static MainClass instance;
    public LyricsCanvas canvas;
    public Display display;
    public static final int[] backHeights = {20, 32, 42, 0};

    public MainClass() {
        // The static instance is set before the canvas is built, so code run from the LyricsCanvas
        // constructor can already reach it.
        instance = this;
        // Profiles are read once at start; a resume keeps the ones in play.
        Profile.load();
        this.display = Display.getDisplay(this);
        this.canvas = new LyricsCanvas();
    }

    public final void pauseApp() {
        // Mode 0 is the menu and mode 1 is a running game. A pause saves the profile and forces a
        // full menu repaint on resume, and a pause during a game pauses it.
        if (GameState.mode == 0) {
            Profile.save();
            LyricsCanvas.instance.menu.needRedraw = true;
            LyricsCanvas.instance.menu.dirty = true;
            LyricsCanvas.instance.menu.changed = true;
        } else if (GameState.mode == 1) {
            // Marks the pause start as the pause key does, so going on leaves the pause out of
            // the race time.
            if (!GameState.paused) {
                GameScene.instance.elapsedTime = System.currentTimeMillis();
            }
            GameState.paused = true;
        }
    }

    public final void destroyApp(boolean z) {
        Profile.save();
    }

    public final void startApp() {
        this.display.setCurrent(this.canvas);
        // startLoop starts the loop thread only once; a resume only resets the music and blink.
        this.canvas.startLoop();

        this.canvas.setFullScreenMode(true);

        if (GameState.mode == 1) {
            if (!GameState.paused) {
                this.canvas.startLoop(); 
            } else {
                GameState.paused = true;
            }
        }
    }
}
