/*
 * Opens main menu items by moving down from the top entry and selecting, then checks options, the
 * about pages and exit. Options are read from the GameState flags and Profile.options after
 * leaving with either soft key, and from the MIDI player field after sound is turned off. Exit is
 * checked by waiting until MicroEmulator reports another current MIDlet, then reading the saved
 * money from record 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 12, 13 and 14: options, about and exit from the main menu. */
public class MenuJobsTest {
    /**
     * Items count from 1, so item n takes n - 1 presses of 8 before the select.
     */
    private static void openItem(GameDriver game, int item) throws Exception {
        for (int i = 1; i < item; i++) {
            game.press(Canvas.KEY_NUM8);
        }
        game.press(Canvas.KEY_NUM5);
    }

    @Test
    public void optionsAreKeptWithTheRightSoftKeyAndDroppedWithTheLeft() throws Exception {
        GameDriver game = GameDriver.toMainMenu();
        openItem(game, 4);
        game.waitForScreen(4);
        // Right on the first row and again on the second turns both options on, and right soft
        // keeps them, so both flags are true and both stored values are 1.
        game.press(Canvas.KEY_NUM6);
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM6);
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(27);
        assertEquals(Boolean.TRUE, game.get("GameState", "musicOn"));
        assertEquals(Boolean.TRUE, game.get("GameState", "vibrationOn"));
        int[] stored = (int[]) game.get("Profile", "options");
        assertEquals(1, stored[0]);
        assertEquals(1, stored[1]);

        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(4);
        // Up then left sets the first value to 0 in the menu only. Left soft drops that change, so
        // music stays on and the stored 1 is unchanged.
        game.press(Canvas.KEY_NUM2);
        game.press(Canvas.KEY_NUM4);
        assertEquals(0, ((int[]) game.field(game.menu(), "optionValues"))[0]);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(27);
        assertEquals("dropped", Boolean.TRUE, game.get("GameState", "musicOn"));
        assertEquals(1, ((int[]) game.get("Profile", "options"))[0]);

        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(4);
        // This time right soft keeps the off value, and turning music off leaves the MIDI player
        // null.
        game.press(Canvas.KEY_NUM4);
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(27);
        assertEquals("sound off kept", Boolean.FALSE, game.get("GameState", "musicOn"));
        assertEquals("music stopped", null, game.field(game.field(game.canvas(), "midi"), "player"));
    }

    @Test
    public void aboutTurnsSixPagesAndReturnsToTheMainMenu() throws Exception {
        GameDriver game = GameDriver.toMainMenu();
        openItem(game, 5);
        // Select on 49 opens page 50 and left soft goes back to 49. Select then walks through
        // pages 50 to 54, and one more select returns to menu 27.
        game.waitForScreen(49);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(50);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(49);
        for (int page = 50; page <= 54; page++) {
            game.press(Canvas.KEY_NUM5);
            game.waitForScreen(page);
        }
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(27);
    }

    @Test
    public void exitAsksThenSavesAndEndsTheMidlet() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        Object profile = game.newProfile();
        game.setField(profile, "money", new Integer(4321));
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(27);
        openItem(game, 6);
        game.waitForScreen(6);
        // Right soft on the exit question goes back to menu 27 without ending anything. The second
        // time, left soft is only pressed down, never released, and that ends the MIDlet.
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(27);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(6);
        game.keyDown(GameDriver.LEFT_SOFT);
        game.waitFor("the MIDlet ended", new GameDriver.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != game.midlet;
            }
        });
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        // 4321 was set only in memory, so record 1 holds it only if exit saved the profile.
        assertEquals("saved on exit", 4321, GameDriver.savedMoney(1));
    }
}
