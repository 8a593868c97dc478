import java.util.Random;

public final class GameState
{
  public static short limit;
  public static short roadRows;
  public static short rowStep;
  public static short roadWidth;
  public static short averageGap;
  public static boolean running;
  public static boolean paused;
  public static boolean raceOver;
  public static short level;
  public static short lapCount;
  public static int racerCount;
  public static int place;
  public static int carIndex;
  public static short lapLength;
  public static short mode;
  public static boolean won;
  public static boolean restartRequested;
  public static boolean finishRequested;
  public static boolean musicOn = false;
  public static boolean vibrationOn;
  public static final String[] musicTracks = { "ks", "pogonya", "masta" };

  public static int loadProgress = 0;

  /**
   * Resets the shared static state. Every field is static, so constructing any instance changes
   * the global game state.
   */
  public GameState()
  {
    loadProgress = 0;
    running = false;
    roadRows = 14;
    rowStep = 5;
    limit = 400;
    paused = false;
    raceOver = false;
    mode = 0;
    lapCount = 4;
    finishRequested = false;
    restartRequested = false;
    musicOn = false;
    vibrationOn = false;
    paused = false;
    won = false;
  }

  /**
   * Drops the menu before building the in-game screens so its memory can be collected first. The
   * level is loaded only after the flags are cleared.
   */
  public static final void restart()
  {
    loadProgress += 5;

    LyricsCanvas.instance.menu = null;
    System.gc();

    LyricsCanvas.instance.keyHandler = new KeyInputHandler();
    LyricsCanvas.instance.pauseMenu = new PauseMenu();

    running = false;
    paused = false;
    raceOver = false;
    won = false;
    finishRequested = false;
    restartRequested = false;

    LyricsCanvas.instance.pauseMenu.loadLevel();
    System.gc();

    mode = 1;
    Random random = new Random();
    random.setSeed(System.currentTimeMillis());

    // picks one of the two in-game tracks at random
    LyricsCanvas.instance.midi.playMusic(new StringBuffer().append("/images/data/").append(musicTracks[1 + Math.abs(random.nextInt()) % 2]).append(".mid").toString());
  }

  /**
   * Releases the game screens, car image and scene before the menu is created, to free memory for
   * it.
   */
  public static final void finish()
  {
    LyricsCanvas.instance.keyHandler = null;
    LyricsCanvas.instance.pauseMenu = null;
    Car.carImage = null;
    GameScene.instance = null;
    System.gc();

    LyricsCanvas.instance.menu = new MenuCanvas();
    LyricsCanvas.instance.menu.init();
    finishRequested = false;
    restartRequested = false;
    System.gc();
    System.gc();

    if (won) {
      if (Profile.selectedIndex != -1) {
        LyricsCanvas.instance.menu.screen = 38;
        // Each win advances progress and pays the price of the next car in the 4x3 price table.
        // For example, progress 5 pays carPrices[1][2]. Progress stops at 13.
        if (Profile.selected.progress < 12) {
          Profile.selected.money += LyricsCanvas.instance.menu.carPrices[(Profile.selected.progress / 3)][(Profile.selected.progress % 3)];
          Profile.selected.progress += 1;
        }
        else if (Profile.selected.progress == 12)
          Profile.selected.progress += 1;
      }
      else {
        LyricsCanvas.instance.menu.screen = 27;
      }
    }
    else if (Profile.selectedIndex != -1) {
      LyricsCanvas.instance.menu.screen = 28;
    }
    else {
      LyricsCanvas.instance.menu.screen = 27;
    }

    // Mode 0 appears to be the menu and mode 1 the race, as set in restart.
    mode = 0;
    if (musicOn)
    {
      LyricsCanvas.instance.midi.playMusic(new StringBuffer().append("/images/data/").append(musicTracks[0]).append(".mid").toString());
    }
    System.gc();
  }

  /**
   * Averages twice the spacing between consecutive road half-widths. It assumes halfWidths holds
   * at least roadRows entries and at least two, or the division by dist.length fails.
   */
  public static final void updateAverageGap(int[] halfWidths)
  {
    int distSum = 0;
    int[] dist = new int[halfWidths.length - 1];
    for (int i = 0; i < roadRows - 1; i++) {
      // Only the first roadRows-1 gaps are filled. Any later slots stay 0 and still count in the
      // average.
      dist[i] = (2 * (halfWidths[(i + 1)] - halfWidths[i]));
    }
    for (int i = 0; i < dist.length; i++) {
      distSum += dist[i];
    }

    averageGap = (short)(distSum / dist.length);
  }
}
