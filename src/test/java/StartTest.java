/*
 * Starts the game through a new GameDriver and follows the canvas field screenState from 0 at the
 * logo to -1 at the sound question, to 1 at the title, and then to the main menu, screen 27. Along
 * the way it checks that the logo stays at least 2500 ms, that key 5 is ignored on the sound
 * question, and that the left soft key leaves music on. On the main menu it waits for stage 0,
 * moves the cursor with keys 8 and 2, and checks that menu 27 has six items.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 1 and 2: the host starts MainClass; logo, sound question, title, main menu. */
public class StartTest {
    @Test
    public void startsThroughTitleToMainMenuAndMovesTheSelection() throws Exception {
        final GameDriver game = new GameDriver();
        assertEquals(0, game.intField(game.canvas(), "screenState"));
        // Timing starts only after the driver is built, so the measured time can only undercount
        // how long the logo was shown.
        long logo = System.currentTimeMillis();
        game.waitFor("sound question", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(game.canvas(), "screenState") == -1;
            }
        });
        long shown = System.currentTimeMillis() - logo;
        if (shown < 2500) {
            throw new AssertionError("logo left after " + shown + " ms");
        }
        game.press(Canvas.KEY_NUM5);
        // Read right after the press, without waiting, so a screen change from key 5 would fail
        // here.
        assertEquals("other keys are ignored on the sound question", -1, game.intField(game.canvas(), "screenState"));
        game.press(GameDriver.LEFT_SOFT);
        game.waitFor("title", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(game.canvas(), "screenState") == 1;
            }
        });
        assertEquals(Boolean.TRUE, game.get("GameState", "musicOn"));
        game.press(Canvas.KEY_NUM0);
        game.waitForScreen(27);

        final Object menu = game.menu();
        // Keys are sent only once stage reads 0, so the menu's cursor checks come after the menu
        // takes input.
        game.waitFor("menu input open", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(game.canvas(), "stage") == 0;
            }
        });
        // cursorRow holds one cursor row per screen, indexed here by screen 27.
        int[] rows = (int[]) game.field(menu, "cursorRow");
        assertEquals(0, rows[27]);
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM8);
        assertEquals(2, ((int[]) game.field(menu, "cursorRow"))[27]);
        game.press(Canvas.KEY_NUM2);
        assertEquals(1, ((int[]) game.field(menu, "cursorRow"))[27]);
        assertEquals(6, ((int[][]) game.field(menu, "menuItems"))[27].length);
    }
}
