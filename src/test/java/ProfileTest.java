/*
 * Creates profiles through the menus and checks where they end up. The first test empties the user
 * home directory and runs the host with a file record store. It names a profile, buys the only car
 * offered and destroys the MIDlet, then starts a new host on the same store and loads the profile
 * back. The second test fills all five slots by reflection and checks that a new profile replaces
 * the slot chosen on screen 23.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 6, 7 and 15: new profile, load profile, profiles kept in the host's record store. */
public class ProfileTest {
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void newProfileIsNamedBuysItsCarAndLoadsAfterARestart() throws Exception {
        // Emptying the home directory means no profile from an earlier run is read back, so
        // profileCount starts at 0.
        delete(new File(System.getProperty("user.home")));
        String[] fileStore = new String[] { "--rms", "file", "MainClass" };
        final GameDriver game = GameDriver.toMainMenu(new GameDriver(fileStore));
        assertEquals(0, game.getInt("Profile", "profileCount"));
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(7);
        Object menu = game.menu();
        // Eight presses of 5 each add a letter, but the name stops growing at six.
        for (int i = 0; i < 8; i++) {
            game.press(Canvas.KEY_NUM5);
        }
        assertEquals("at most six letters", "АААААА", game.field(menu, "playerName"));
        // Left soft removes the last letter, and 6 then 5 adds the next letter of the grid.
        game.press(GameDriver.LEFT_SOFT);
        game.press(Canvas.KEY_NUM6);
        game.press(Canvas.KEY_NUM5);
        assertEquals("АААААБ", game.field(menu, "playerName"));
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(43);
        // Right soft on the second car leaves screen 43 in place. Back on the first car it buys
        // that car, leaving money 0.
        game.press(Canvas.KEY_NUM6);
        game.press(GameDriver.RIGHT_SOFT);
        assertEquals("only the first car is for sale", 43, game.screen());
        game.press(Canvas.KEY_NUM4);
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(26);
        Object profile = game.get("Profile", "selected");
        assertEquals(0, game.intField(profile, "carIndex"));
        assertEquals(0, game.intField(profile, "money"));
        assertEquals(1, game.getInt("Profile", "profileCount"));
        // destroyApp(true) is called by reflection before the second host starts on the same file
        // store.
        game.midlet.getClass().getMethod("destroyApp", new Class[] { boolean.class }).invoke(game.midlet, new Object[] { Boolean.TRUE });

        final GameDriver next = GameDriver.toMainMenu(new GameDriver(fileStore));
        assertEquals("read back at the next start", 1, next.getInt("Profile", "profileCount"));
        // Two presses of 8 and a select open screen 3, and select there loads the first profile.
        next.press(Canvas.KEY_NUM8);
        next.press(Canvas.KEY_NUM8);
        next.press(Canvas.KEY_NUM5);
        next.waitForScreen(3);
        next.press(Canvas.KEY_NUM5);
        next.waitForScreen(26);
        Object loaded = next.get("Profile", "selected");
        assertSame(((Object[]) next.get("Profile", "profiles"))[0], loaded);
        assertEquals("АААААБ", next.field(loaded, "name"));
        assertEquals(0, next.intField(loaded, "carIndex"));
    }

    @Test
    public void withFiveProfilesTheNewOneOverwritesTheChosenSlot() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        Object[] profiles = (Object[]) game.get("Profile", "profiles");
        // Five new Profile objects and a count of 5 fill every slot, so choosing a new profile
        // opens screen 23.
        for (int i = 0; i < 5; i++) {
            profiles[i] = game.type("Profile").newInstance();
        }
        game.set("Profile", "profileCount", new Integer(5));
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(23);
        // Two presses of 8 choose the third slot. The new one-letter profile replaces profiles[2],
        // and the count stays 5.
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM8);
        game.press(Canvas.KEY_NUM5);
        game.waitForScreen(7);
        game.press(Canvas.KEY_NUM5);
        game.press(GameDriver.RIGHT_SOFT);
        game.waitForScreen(43);
        assertEquals(5, game.getInt("Profile", "profileCount"));
        assertSame(game.get("Profile", "selected"), profiles[2]);
        assertEquals("А", game.field(profiles[2], "name"));
    }
}
