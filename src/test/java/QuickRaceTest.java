import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: quick race from the main menu: car, track, loading, the race, back to main menu 27. */
public class QuickRaceTest {
    @Test
    public void quickRaceRunsItsLapsAndReturnsToTheMainMenu() throws Exception {
        final GameDriver game = GameDriver.toMainMenu();
        final Object car = game.startQuickRace();
        assertEquals("laps of a quick race", 4, game.getInt("GameState", "maxLives"));
        assertEquals("racers", 4, game.getInt("GameState", "score"));
        int lap = game.getInt("GameState", "bgm");
        assertEquals("lap length is the track length", 7800, lap);
        game.waitFor("car moving", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.intField(car, "distance") > 50;
            }
        });
        game.setField(car, "distance", new Integer(4 * lap - 20));
        game.waitForScreen(27);
    }
}
