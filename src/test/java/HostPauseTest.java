/*
 * Calls the host's pauseApp and startApp directly, first in the menu and then during a quick race.
 * In the menu, a pause is expected to save the profile to record 1 and mark the menu dirty. In a
 * race it sets GameState.paused, which a host resume leaves set, and only the left soft key clears
 * it. Afterwards the thread stacks are searched for LyricsCanvas.run to check that the two resumes
 * left a single game loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 16 and 17: the host pauses and resumes the MIDlet in the menu and in a race, and one game loop runs on. */
public class HostPauseTest {
    @Test
    public void pauseSavesInTheMenuAndPausesARace() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        MIDletAccess host = MIDletBridge.getMIDletAccess(game.midlet);
        Object profile = game.newProfile();
        game.setField(profile, "money", new Integer(777));
        // The headless host paints on while paused and a paint clears the flag, so a few tries.
        boolean marked = false;
        for (int i = 0; i < 10 && !marked; i++) {
            host.pauseApp();
            marked = game.field(game.menu(), "dirty") == Boolean.TRUE;
        }
        assertTrue("the menu is marked for a repaint", marked);
        // savedMoney reads record 1 of the record store, so the pause must have written the 777
        // set above.
        assertEquals("saved", 777, GameDriver.savedMoney(1));
        host.startApp();
        // After the resume, the selected profile must still be the very object in slot 0.
        assertSame("the profile in play stays the saved one", ((Object[]) game.get("Profile", "profiles"))[0], game.get("Profile", "selected"));

        game.press(GameDriver.LEFT_SOFT);
        game.waitForScreen(27);
        game.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        final Object car = game.startQuickRace();
        Object scene = game.scene();
        host.pauseApp();
        game.waitForStatic("GameState", "paused", Boolean.TRUE);
        // The distance taken while paused must be unchanged after 700 ms, a resume and another 300
        // ms.
        int distance = game.intField(car, "distance");
        Thread.sleep(700);
        host.startApp();
        Thread.sleep(300);
        assertEquals("still paused after the resume", distance, game.intField(car, "distance"));
        game.press(GameDriver.LEFT_SOFT);
        game.waitForStatic("GameState", "paused", Boolean.FALSE);
        // About 1000 ms were slept between pause and unpause, so pausedTotal must be at least 900,
        // with 5000 as the upper bound.
        long paused = ((Long) game.field(scene, "pausedTotal")).longValue();
        assertTrue("paused time " + paused, paused >= 900 && paused < 5000);

        int loops = 0;
        // A thread is counted once if any frame of its stack is LyricsCanvas.run.
        for (java.util.Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
            StackTraceElement[] stack = (StackTraceElement[]) it.next();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("LyricsCanvas") && stack[i].getMethodName().equals("run")) {
                    loops++;
                    break;
                }
            }
        }
        assertEquals("game loops after two host resumes", 1, loops);
    }
}
