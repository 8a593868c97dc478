/*
 * Runs one quick race and checks the drive model through reflected fields. The draw queue holds
 * eight entries, and steering stops at position 4000. Contacts with an opponent and with a traffic
 * car cut speed, and an oncoming car adds damage and sets position -1300. Lap and place follow
 * distances written into the car and opponents, and damage over 200 ends the race. placeAhead
 * moves member 0 of a group into the car's lane just ahead of it. Every check polls with waitFor
 * because the game loop runs on its own thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: driving a race: steering, contacts, crashes, laps, place and game over. */
public class DriveTest {
    @Test
    public void drivingFollowsTheRoadTheTrafficAndTheOpponents() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object car = game.startQuickRace();
        final Object scene = game.scene();
        Object[] queue = (Object[]) game.field(scene, "drawQueue");
        // Each queued ItemRef names member 0 of its group, so index is 0 for all eight.
        assertEquals("every traffic car and opponent is queued for drawing", 8, queue.length);
        for (int i = 0; i < queue.length; i++) {
            assertEquals("queue entries draw their own group member", 0, game.intField(queue[i], "index"));
        }

        // Holding 6 moves the car right frame by frame. After it reaches 4000, another 200 ms must
        // leave it there, which tells a stop at the edge from a value only passing through.
        game.keyDown(Canvas.KEY_NUM6);
        game.waitFor("car at the right edge", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "position") == 4000;
            }
        });
        Thread.sleep(200);
        assertEquals("steering stops at the road edge", 4000, game.intField(car, "position"));
        game.keyUp(Canvas.KEY_NUM6);
        game.keyDown(Canvas.KEY_NUM4);
        game.waitFor("car steering left", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "position") < 3000;
            }
        });
        game.keyUp(Canvas.KEY_NUM4);

        // Speed must first build past 400, so that a fall to 300 or below can only come from the
        // contact.
        game.waitFor("speed", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "speed") > 400;
            }
        });
        Object[] opponents = (Object[]) game.field(scene, "vehicleGroups");
        game.placeAhead(opponents[0], car);
        game.waitFor("opponent contact slows the car", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "speed") <= 300;
            }
        }, 2000);

        final Object[] traffic = (Object[]) game.field(scene, "trafficGroups");
        game.waitFor("speed", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "speed") > 350;
            }
        });
        game.placeAhead(traffic[0], car);
        game.waitFor("traffic contact slows the car", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "speed") <= 200;
            }
        }, 2000);

        final int damage = game.intField(car, "damage");
        // A crash is told apart from a contact by at least 10 more damage together with position
        // -1300.
        game.placeAhead(traffic[3], car);
        game.waitFor("an oncoming car crashes the car", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "damage") >= damage + 10 && game.intField(car, "position") == -1300;
            }
        }, 2000);

        int lap = game.getInt("GameState", "lapLength");
        // lapLength + 5 is just past one lap, so lap turns from 0 to 1.
        game.setField(car, "distance", new Integer(lap + 5));
        game.waitFor("second lap", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "lap") == 1;
            }
        }, 2000);
        // With all three opponents set back to 0 and the car a lap ahead, place becomes 1. Moving
        // opponent 2 to ten laps then puts it in front, giving place 2.
        for (int i = 0; i < 3; i++) {
            game.setField(opponents[i], "distance", new Integer(0));
        }
        game.waitFor("first place", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.getInt("GameState", "place") == 1;
            }
        }, 2000);
        game.setField(opponents[2], "distance", new Integer(10 * lap));
        game.waitFor("second place", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.getInt("GameState", "place") == 2;
            }
        }, 2000);

        // Damage 201 is expected to end the race. gameOver is compared by identity with
        // Boolean.TRUE, and mode is still 1 until main menu 27 shows.
        game.setField(car, "damage", new Integer(201));
        game.waitFor("game over", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.field(car, "gameOver") == Boolean.TRUE;
            }
        }, 2000);
        assertTrue(game.getInt("GameState", "mode") == 1);
        game.waitForScreen(27);
    }
}
