/*
 * Drives career races through the menus with GameDriver key presses and settles each finish by
 * writing distances: the player car is put just short of the race length, and the third opponent
 * far behind or far ahead. A win is checked to pay 1000 and raise progress, and losses to leave
 * money and progress alone and offer another race. A progress written by hand then leads the same
 * menu path to a different screen. The profile comes from newProfile and is read by reflection
 * after each race.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 8 and 11: career races, the reward for a first place, race again, statistics. */
public class CareerTest {
    /**
     * Waits for the countdown to end before writing, then puts the car 20 short of lapCount times
     * lapLength, the full race length. An opponent at -100000 is behind it and one at 100000 ahead
     * of it.
     */
    private static void finishRace(GameDriver game, boolean first) throws Exception {
        game.waitForRace();
        Object[] opponents = (Object[]) game.field(game.scene(), "vehicleGroups");
        game.setField(opponents[2], "distance", new Integer(first ? -100000 : 100000));
        game.setField(game.car(), "distance", new Integer(game.getInt("GameState", "lapCount") * game.getInt("GameState", "lapLength") - 20));
    }

    @Test
    public void aWinPaysThePrizeAndRaisesProgressOtherEndsOfferARaceAgain() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object profile = game.newProfile();
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(47);
        game.press(Canvas.KEY_NUM5);
        finishRace(game, true);
        assertEquals("track progress % 3 + 1", 1, game.intField(game.scene(), "level"));
        assertEquals("laps of the first tier", 2, game.getInt("GameState", "lapCount"));
        game.waitForScreen(38);
        assertEquals("prize", 1000, game.intField(profile, "money"));
        assertEquals(1, game.intField(profile, "progress"));
        assertEquals("races run", 1, game.intField(profile, "races"));
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(26);

        // The second race is lost, so money stays 1000 and progress 1, and screen 28 appears
        // instead of 38.
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(47);
        game.press(Canvas.KEY_NUM5);
        finishRace(game, false);
        assertEquals(2, game.intField(game.scene(), "level"));
        game.waitForScreen(28);
        assertEquals("no prize", 1000, game.intField(profile, "money"));
        assertEquals(1, game.intField(profile, "progress"));
        // Pressing 5 on screen 28 starts another race at once, which makes three races run.
        game.press(Canvas.KEY_NUM5);
        finishRace(game, false);
        game.waitForScreen(28);
        assertEquals(3, game.intField(profile, "races"));
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(26);

        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(46);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(26);

        // With progress forced to 3, the same path through screen 47 reaches screen 48 instead of
        // a race, and left soft goes back to 26.
        game.setField(profile, "progress", new Integer(3));
        game.press(Canvas.KEY_NUM2);
        game.press(Canvas.KEY_NUM2);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(47);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(48);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(26);
    }
}
