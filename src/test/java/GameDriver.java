import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game from MainClass in MicroEmulator's Headless host and reaches the running game
 * through the MIDlet's own class loader: static and instance fields by reflection, keys through
 * the canvas' keyPressed and keyReleased.
 */
public final class GameDriver {
    /**
     * Soft key codes as the host's keyPressed takes them.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public final MIDlet midlet;
    /**
     * Game classes are looked up through this loader. A class of the same name from the test's own
     * loader is a different class, with its own statics.
     */
    public final ClassLoader loader;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public GameDriver() throws Exception {
        this(new String[] { "MainClass" });
    }

    /** Arguments for the host, such as "--rms", "file" to keep the record store on disk. */
    public GameDriver(String[] hostArgs) throws Exception {
        // Starts the host and the MIDlet, so the current MIDlet can be read straight after.
        Headless.main(hostArgs);
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
    }

    /** Starts the game and answers the sound question and the title screen, up to main menu 27. */
    public static GameDriver toMainMenu() throws Exception {
        return toMainMenu(new GameDriver());
    }

    public static GameDriver toMainMenu(final GameDriver game) throws Exception {
        game.waitFor("sound question", new Condition() {
            public boolean holds() throws Exception {
                // screenState -1 is the sound question and 1 the title. Right soft answers the
                // question and KEY_NUM5 leaves the title.
                return game.intField(game.canvas(), "screenState") == -1;
            }
        });
        game.press(RIGHT_SOFT);
        game.waitFor("title", new Condition() {
            public boolean holds() throws Exception {
                return game.intField(game.canvas(), "screenState") == 1;
            }
        });
        game.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        game.waitForScreen(27);
        // Keys pressed before the menu reaches stage 0 would be lost, so no test presses until
        // then.
        game.waitFor("menu input open", new Condition() {
            public boolean holds() throws Exception {
                return game.intField(game.canvas(), "stage") == 0;
            }
        });
        return game;
    }

    /** From main menu 27: quick race with the first car on the first track, until the countdown ends. */
    public Object startQuickRace() throws Exception {
        return startQuickRace(0);
    }

    /** The same on the track after the first that many steps to the right. */
    public Object startQuickRace(int track) throws Exception {
        // KEY_NUM5 opens 18, right soft goes on to 19, and each KEY_NUM6 steps one track right.
        // The last right soft starts the race.
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        waitForScreen(18);
        press(RIGHT_SOFT);
        waitForScreen(19);
        for (int i = 0; i < track; i++) {
            press(javax.microedition.lcdui.Canvas.KEY_NUM6);
        }
        press(RIGHT_SOFT);
        waitForRace();
        return car();
    }

    /** Waits until a race is on screen (mode 1) and its countdown has ended. */
    public void waitForRace() throws Exception {
        waitFor("race running", new Condition() {
            public boolean holds() throws Exception {
                // Mode 1 alone is not enough: running only turns true when the countdown has
                // ended.
                return getInt("GameState", "mode") == 1 && get("GameState", "running") == Boolean.TRUE;
            }
        });
    }

    /** From main menu 27: a new profile named by the first letter of the grid, with the first car. */
    public Object newProfile() throws Exception {
        // Down to the second item and confirm opens naming screen 7. KEY_NUM5 enters the first
        // grid letter, then right soft goes on to car screen 43 and right soft again buys the car.
        press(javax.microedition.lcdui.Canvas.KEY_NUM8);
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        waitForScreen(7);
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        press(RIGHT_SOFT);
        waitForScreen(43);
        press(RIGHT_SOFT);
        waitForScreen(26);
        return get("Profile", "selected");
    }

    /** The money in a profile record of the host's record store, as Profile.save wrote it. */
    public static int savedMoney(int recordId) throws Exception {
        // The store must already exist: false means it is not created. Opening one that does not
        // exist throws.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("LRC_Mobile", false);
        byte[] r = store.getRecord(recordId);
        // Byte 3 is the name length in characters. The name takes two bytes per character from
        // byte 4. Money follows as a big-endian int: with a three-letter name, at bytes 10 to 13.
        int nameLength = r[3];
        int o = 4 + 2 * nameLength;
        // Each & 0xFF keeps a byte's sign from spreading into the higher bits.
        return (r[o] & 0xFF) << 24 | (r[o + 1] & 0xFF) << 16 | (r[o + 2] & 0xFF) << 8 | r[o + 3] & 0xFF;
    }

    public Object car() throws Exception {
        return field(field(canvas(), "pauseMenu"), "car");
    }

    public Object scene() throws Exception {
        return get("GameScene", "instance");
    }

    /** Puts member 0 of a traffic or opponent group just ahead of the car, in its lane. */
    public void placeAhead(Object group, Object car) throws Exception {
        int[][] cells = (int[][]) field(group, "cells");
        int[] kinds = (int[]) field(group, "kinds");
        // The lane is half the car's position: 4000 gives 2000. The cell distance is 12 ahead of
        // the car's total distance.
        kinds[0] = ((Integer) call(car, "getPosition")).intValue() / 2;
        cells[0][0] = intField(car, "totalDistance") + 12;
    }

    public Object canvas() throws Exception {
        return get("LyricsCanvas", "instance");
    }

    public Object menu() throws Exception {
        return field(canvas(), "menu");
    }

    public int screen() throws Exception {
        Object menu = menu();
        // -100 matches no screen any test waits for, so waitForScreen keeps waiting while there is
        // no menu.
        return menu == null ? -100 : intField(menu, "screen");
    }

    public Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    public Object get(String className, String name) throws Exception {
        // getField sees only public fields, here statics, so null is the target.
        return type(className).getField(name).get(null);
    }

    public int getInt(String className, String name) throws Exception {
        return ((Number) get(className, name)).intValue();
    }

    public void set(String className, String name, Object value) throws Exception {
        type(className).getField(name).set(null, value);
    }

    public Object field(Object target, String name) throws Exception {
        Field f = findField(target.getClass(), name);
        return f.get(target);
    }

    public int intField(Object target, String name) throws Exception {
        return ((Number) field(target, name)).intValue();
    }

    public void setField(Object target, String name, Object value) throws Exception {
        findField(target.getClass(), name).set(target, value);
    }

    private static Field findField(Class c, String name) throws Exception {
        // getDeclaredField sees only fields the class itself declares, so the search walks up to
        // the superclasses. setAccessible opens private ones.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object call(Object target, String name) throws Exception {
        // Only a public method with no parameters is found.
        Method m = target.getClass().getMethod(name, new Class[0]);
        return m.invoke(target, new Object[0]);
    }

    public int keyCode(int gameAction) throws Exception {
        Method m = canvas().getClass().getMethod("getKeyCode", new Class[] { int.class });
        // Turns a game action such as Canvas.FIRE into the key code this canvas maps it to.
        return ((Integer) m.invoke(canvas(), new Object[] { new Integer(gameAction) })).intValue();
    }

    /** A short press: down, held over a few frames, up. */
    public void press(int keyCode) throws Exception {
        keyDown(keyCode);
        // The key stays down for several frames so the game loop sees it. The pause after release
        // lets the next press count as a new one.
        Thread.sleep(120);
        keyUp(keyCode);
        Thread.sleep(120);
    }

    /** Keys go through the host's display, which hands them to the canvas on its event thread. */
    public void keyDown(int keyCode) {
        // Delivery happens later, on the host's event thread, so callers wait for the effect
        // instead of reading it at once.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    public void keyUp(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
    }

    public void waitForScreen(final int screen) throws Exception {
        waitFor("menu screen " + screen, new Condition() {
            public boolean holds() throws Exception {
                // Mode 0 is also required, so a screen number the menu kept during a race does not
                // count.
                return getInt("GameState", "mode") == 0 && screen() == screen;
            }
        });
    }

    public void waitForStatic(final String className, final String name, final Object value) throws Exception {
        waitFor(className + "." + name + " = " + value, new Condition() {
            public boolean holds() throws Exception {
                // The value must not be null. A Boolean compares by value here.
                return value.equals(get(className, name));
            }
        });
    }

    public void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, condition, 20000);
    }

    public void waitFor(String what, Condition condition, long millis) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // After that it is polled every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
