import java.util.Random;

public final class GameState
{
  public static short limit;
  public static short speedLimit;
  public static short lanes;
  public static short currentScreen;
  public static short averageGap;
  public static boolean paused;
  public static boolean gameOver;
  public static boolean won;
  public static short boost;
  public static short maxLives;
  public static int score;
  public static int distance;
  public static int timer;
  public static short bgm;
  public static short mode;
  public static boolean crashed;
  public static boolean finished;
  public static boolean started;
  public static boolean musicOn = false;
  public static boolean hasRoad;
  public static final String[] musicTracks = { "ks", "pogonya", "masta" };

  public static int counter = 0;

  /**
   * Resets the shared static state. Every field is static, so constructing any instance changes
   * the global game state.
   */
  public GameState()
  {
    counter = 0;
    paused = false;
    speedLimit = 14;
    lanes = 5;
    limit = 400;
    gameOver = false;
    won = false;
    mode = 0;
    maxLives = 4;
    started = false;
    finished = false;
    musicOn = false;
    hasRoad = false;
    gameOver = false;
    crashed = false;
  }

  /**
   * Drops the menu before building the in-game screens so its memory can be collected first. The
   * level is loaded only after the flags are cleared.
   */
  public static final void restart()
  {
    counter += 5;

    LyricsCanvas.instance.menu = null;
    System.gc();

    LyricsCanvas.instance.gameScreen = new KeyInputHandler();
    LyricsCanvas.instance.optionsScreen = new PauseMenu();

    paused = false;
    gameOver = false;
    won = false;
    crashed = false;
    started = false;
    finished = false;

    LyricsCanvas.instance.optionsScreen.loadLevel();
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
    LyricsCanvas.instance.gameScreen = null;
    LyricsCanvas.instance.optionsScreen = null;
    Car.carImage = null;
    GameScene.instance = null;
    System.gc();

    LyricsCanvas.instance.menu = new MenuCanvas();
    LyricsCanvas.instance.menu.init();
    started = false;
    finished = false;
    System.gc();
    System.gc();

    if (crashed) {
      if (Profile.selectedIndex != -1) {
        LyricsCanvas.instance.menu.screen = 38;
        // Each crash advances progress and pays the price of the next car in the 4x3 price table.
        // For example, progress 5 pays carPrices[1][2]. Progress stops at 13.
        if (Profile.fallbackProfile.progress < 12) {
          Profile.fallbackProfile.money += LyricsCanvas.instance.menu.carPrices[(Profile.fallbackProfile.progress / 3)][(Profile.fallbackProfile.progress % 3)];
          Profile.fallbackProfile.progress += 1;
        }
        else if (Profile.fallbackProfile.progress == 12)
          Profile.fallbackProfile.progress += 1;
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
   * Averages twice the spacing between consecutive opponent positions. It assumes opponentY holds
   * at least speedLimit entries and at least two, or the division by dist.length fails.
   */
  public static final void updateAverageGap(int[] opponentY)
  {
    int distSum = 0;
    int[] dist = new int[opponentY.length - 1];
    for (int i = 0; i < speedLimit - 1; i++) {
      // Only the first speedLimit-1 gaps are filled. Any later slots stay 0 and still count in the
      // average.
      dist[i] = (2 * (opponentY[(i + 1)] - opponentY[i]));
    }
    for (int i = 0; i < dist.length; i++) {
      distSum += dist[i];
    }

    averageGap = (short)(distSum / dist.length);
  }
}
