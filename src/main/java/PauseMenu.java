/*
 * Holds the game scene and the player's car, and draws one frame per render call: gameplay when
 * GameState.paused is false, the pause menu when it is true. The constructor builds the scene, car
 * and menu images and steps loadProgress as it goes. loadLevel fills the scene with the track for
 * scene.level through a TrackLoader, then sets GameState.mode to 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseMenu {
    public GameScene scene;
    public Car car;
    private Image menuImage;
    private Image daImage;
    private Image netImage;

    /**
     * loadProgress is raised after each resource so a loading display can advance. A failed image load
     * is only printed, and leaves that image null.
     */
    public PauseMenu() {
        GameState.loadProgress += 5;
        this.scene = new GameScene();
        GameState.loadProgress += 5;
        this.car = new Car(20, 5);
        GameState.loadProgress += 5;
        try {
            this.menuImage = Image.createImage("/images/data/image/pause/menu.png");
            this.daImage = Image.createImage("/images/data/image/pause/da.png");
            this.netImage = Image.createImage("/images/data/image/pause/net.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadLevel() {
        TrackLoader level = new TrackLoader();
        level.loadTrack(this.scene.level);
        // The loader's entries and entryCount pass straight to the scene, along with this car. A
        // garbage collection is requested afterwards, before mode switches to 1.
        this.scene.load(level.entries, level.entryCount, this.car);
        System.gc();
        GameState.mode = 1;
    }

    public final void render(Graphics g, KeyInputHandler keys) {
        if (!GameState.paused) {
            // The scene is drawn first. Keys act on the car only while GameState.running, and
            // car.update runs on every unpaused frame whether or not the game is running.
            this.scene.render(g, this.car);
            if (GameState.running) {
                keys.applyKeys(this.car);
            }
            this.car.update(g);
            if (GameState.running) {
                // slowDown runs before accelerate each running frame, so both adjustments apply in
                // this order.
                this.car.slowDown();
                this.car.accelerate();
                return;
            }
            return;
        }
        // In the pause menu, yesSelected marks the first option. Coordinates centre the menu on
        // a 176x220 screen.
        keys.applyKeys(this.car);
        g.drawImage(this.menuImage, (176 - this.menuImage.getWidth()) / 2, (220 - this.menuImage.getHeight()) / 2, 0);
        if (KeyInputHandler.yesSelected) {
            // da is placed 31 px and net 52 px from the menu's left edge, both 28 px below its
            // top.
            g.drawImage(this.daImage, ((176 - this.menuImage.getWidth()) / 2) + 31, ((220 - this.menuImage.getHeight()) / 2) + 28, 0);
        } else {
            g.drawImage(this.netImage, ((176 - this.menuImage.getWidth()) / 2) + 52, ((220 - this.menuImage.getHeight()) / 2) + 28, 0);
        }
        // Resets the clip to the whole 176x220 screen once the menu is drawn.
        g.setClip(0, 0, 176, 220);
    }
}
