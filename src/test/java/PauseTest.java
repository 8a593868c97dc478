/*
 * Pauses a quick race with the left soft key twice: once resuming through the pause menu, and once
 * quitting to main menu 27. While paused, the car's distance must stand still for a second, and
 * the scene's pausedTotal must count that time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: pause in a race: the clock and the car stop, go on resumes, quit returns to the menu. */
public class PauseTest {
    @Test
    public void pauseStopsTheRaceAndGoOnOrQuitLeaveIt() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object car = game.startQuickRace();
        final Object scene = game.scene();
        // 600 ms lets the race get going before the pause.
        Thread.sleep(600);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForStatic("GameState", "paused", Boolean.TRUE);
        int distance = game.intField(car, "distance");
        Thread.sleep(1000);
        assertEquals("the car stands while paused", distance, game.intField(car, "distance"));
        game.press(Canvas.KEY_NUM8);
        // Down, then the key that getKeyCode maps to FIRE, chooses go on.
        game.press(game.keyCode(Canvas.FIRE));
        game.waitForStatic("GameState", "paused", Boolean.FALSE);
        long paused = ((Long) game.field(scene, "pausedTotal")).longValue();
        assertTrue("paused time " + paused + " is left out of the race time", paused >= 1000 && paused < 3000);
        game.waitFor("car moving again", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "distance") > 0;
            }
        });

        Thread.sleep(600);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForStatic("GameState", "paused", Boolean.TRUE);
        // Up moves to the other entry of the pause menu, and left soft then leaves to main menu
        // 27.
        game.press(Canvas.KEY_NUM2);
        Thread.sleep(500);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(27);
    }
}
