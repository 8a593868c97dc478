/*
 * Buys upgrades and trades cars through the garage screens, checking what confirm allows by
 * reading the menu's right icon for the current screen: 2 where confirm is offered and 0 where it
 * is not. Progress and money are written into the profile before each step. After a money change,
 * the menu's dirty flag is set so the icon is worked out again without a key press. The first test
 * then races to check that bought levels raise the car's top speed and weight, and the second
 * checks that a trade settles the price difference.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 9 and 10: upgrades bought in the tuning screens and the car traded in the garage, with the
 * rules of what confirm allows: money, the progress that unlocked a level, what is owned already.
 */
public class GarageTest {
    /**
     * Sleeps 150 ms so the game loop has redrawn after the last key, then reads rightIconIndex at
     * the index of the current screen number.
     */
    private static int confirmIcon(final GameDriver game) throws Exception {
        Thread.sleep(150);
        return ((int[]) game.field(game.menu(), "rightIconIndex"))[game.screen()];
    }

    @Test
    public void upgradesNeedProgressAndMoneyAndMakeTheNextCarStronger() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object profile = game.newProfile();
        int[] levels = (int[]) game.field(profile, "levels");
        game.setField(profile, "progress", new Integer(2));
        // 3999 covers the 1500 of engine level 1 and leaves the 2499 asserted after the purchase.
        game.setField(profile, "money", new Integer(3999));
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(45);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(39);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(40);
        assertEquals("engine level 1 opens", 0, ((int[]) game.field(game.menu(), "cursorCol"))[40]);
        assertEquals("unlocked at progress 2, money covers 1500", 2, confirmIcon(game));
        // Right shows level 2, not unlocked at progress 2. Left and right soft then buy level 1,
        // which is stored as 0 in levels, where -1 means none bought.
        game.press(Canvas.KEY_NUM6);
        assertEquals("level 2 not unlocked", 0, confirmIcon(game));
        game.press(Canvas.KEY_NUM4);
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(39);
        assertEquals(0, levels[0]);
        assertEquals(2499, game.intField(profile, "money"));

        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(40);
        assertEquals("owned already", 0, confirmIcon(game));
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(39);
        game.press(Canvas.KEY_NUM6);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(41);
        assertEquals("handling level 1 unlocked at progress 1", 2, confirmIcon(game));
        // 999 is one short of the 1000 that handling level 1 costs. A confirm while the icon is 0
        // leaves levels[1] at -1.
        game.setField(profile, "money", new Integer(999));
        game.setField(game.menu(), "dirty", Boolean.TRUE);
        assertEquals("money short", 0, confirmIcon(game));
        game.press(GameDriver.RIGHT_SOFT);
        assertEquals(-1, levels[1]);
        // Exactly 1000 is enough and leaves money 0.
        game.setField(profile, "money", new Integer(1000));
        game.setField(game.menu(), "dirty", Boolean.TRUE);
        assertEquals(2, confirmIcon(game));
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(39);
        assertEquals(0, levels[1]);
        assertEquals(0, game.intField(profile, "money"));

        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(45);
        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(26);
        game.press(Canvas.KEY_NUM2);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(47);
        game.press(Canvas.KEY_NUM5);
        game.waitForRace();
        Object car = game.car();
        // Engine level 1 gives (120 + 40 * 1) * 4 = 640.
        assertEquals("faster: engine level 1", (120 + 40 * 1) * 4, game.intField(car, "topSpeed"));
        assertEquals("steers harder: handling level 1", 300, game.intField(car, "weight"));
        assertEquals("no nitro upgrade, no nitro", 0, game.intField(car, "nitro"));
    }

    @Test
    public void theCarOfTheCurrentGroupIsTradedWithTheDifferenceSettled() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object profile = game.newProfile();
        // With 999 money, the next car at 9000 against a trade-in of 8000 falls 1 short.
        game.setField(profile, "progress", new Integer(3));
        game.setField(profile, "money", new Integer(999));
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(45);
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(44);
        assertEquals("the car owned", 0, confirmIcon(game));
        game.press(Canvas.KEY_NUM6);
        assertEquals("9000 is more than 8000 + 999", 0, confirmIcon(game));
        game.press(Canvas.KEY_NUM6);
        // Money is raised while the cursor is on the third car, and the move back left redraws the
        // second car with confirm offered.
        game.setField(profile, "money", new Integer(5000));
        game.press(Canvas.KEY_NUM4);
        assertEquals(2, confirmIcon(game));
        game.press(Canvas.KEY_NUM6);
        assertEquals("not the car of the current group", 0, confirmIcon(game));
        game.press(Canvas.KEY_NUM4);
        // The trade sets carIndex 1 and takes the 1000 difference: 5000 - 1000 = 4000.
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(45);
        assertEquals(1, game.intField(profile, "carIndex"));
        assertEquals(4000, game.intField(profile, "money"));
    }
}
