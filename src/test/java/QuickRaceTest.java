/*
 * Drives the game from the main menu into a quick race through GameDriver and checks race state by
 * reading and writing fields reflectively. The first test checks the lap count, racer count and
 * lap length, waits for the car to move, then jumps its distance to just short of four laps and
 * waits for the main menu, screen 27. The second test pauses a race on level 2 and draws the
 * scene's objects twice, with a scenery state of 50 and then 0, and expects the two images to
 * differ.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 3: quick race from the main menu: car, track, loading, the race, back to main menu 27. */
public class QuickRaceTest {
    @Test
    public void quickRaceRunsItsLapsAndReturnsToTheMainMenu() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object car = game.startQuickRace();
        // A quick race is set to four laps and four racers, and the lap length read here is reused
        // below to place the car near the finish.
        assertEquals("laps of a quick race", 4, game.getInt("GameState", "lapCount"));
        assertEquals("racers", 4, game.getInt("GameState", "racerCount"));
        int lap = game.getInt("GameState", "lapLength");
        assertEquals("lap length is the track length", 7800, lap);
        // Waiting until the car has covered more than 50 shows the race is running before its
        // distance is changed.
        game.waitFor("car moving", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "distance") > 50;
            }
        });
        // With a lap of 7800 this sets distance to 4 * 7800 - 20 = 31180, 20 short of four laps,
        // so the test need not drive the whole race to reach its end.
        game.setField(car, "distance", new Integer(4 * lap - 20));
        game.waitForScreen(27);
    }

    /** Track 2's finish banner, scenery group 4 at 50, shows while the car is short of it. */
    @Test
    public void theFinishBannerOfTrackTwoShowsAheadOfTheCar() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        Object car = game.startQuickRace(1);
        game.press(GameDriver.LEFT_SOFT);
        // The race is paused before the scene is read and drawn directly.
        game.waitForStatic("GameState", "paused", Boolean.TRUE);
        Object scene = game.scene();
        assertEquals(2, game.intField(scene, "level"));
        // States of scenery group 4; only entry 0 is changed below, and it is reset to 0 after the
        // first draw.
        int[] states = (int[]) game.field(((Object[]) game.field(scene, "sceneryGroups"))[4], "states");
        // A total distance of 0 puts the car at the start, so a state of 50 lies ahead of it.
        game.setField(car, "totalDistance", new Integer(0));
        states[0] = 50;
        int[] shown = drawObjects(scene, car);
        states[0] = 0;
        assertFalse("the banner 50 ahead is drawn", Arrays.equals(shown, drawObjects(scene, car)));
    }

    /**
     * Calls the scene's private drawObjects on a 176 by 220 image cleared to black, then returns
     * its 38720 pixels row by row for comparison.
     */
    private static int[] drawObjects(Object scene, Object car) throws Exception {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        Method draw = scene.getClass().getDeclaredMethod("drawObjects", new Class[] { Graphics.class, car.getClass() });
        draw.setAccessible(true);
        draw.invoke(scene, new Object[] { g, car });
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        return pixels;
    }
}
