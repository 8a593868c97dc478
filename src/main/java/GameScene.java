/*
 * Runs one race level of a pseudo-3D road. The constructor picks the level, difficulty tier and
 * lap count from the selected profile and creates the scenery, traffic and opponent groups. load
 * must follow it to read images and clip tables, copy the track segments and have TrackBuilder
 * place the objects. Each frame, render advances the curve offset (tilt) along the segment list
 * and moves scenery, traffic and opponents. It then paints sky, road bands, roadside objects and
 * depth-sorted cars back to front before it checks hits and draws the timer or the start
 * countdown. tilt, segmentIndex, halfWidths and the clip tables are shared by the update and draw
 * methods, and coordinates assume a 176 by 220 screen with the horizon at y 150.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay scene that manages the scrolling road, roadside scenery,
 * collision detection, and all in-game objects for a single level.
 *
 * <p>Supports four levels, each with its own scenery objects, traffic
 * and backgrounds.</p>
 */
public final class GameScene {

    // ---- Public Singleton Instance ----

    /** Static reference to the current game scene instance. */
    public static GameScene instance;

    // ---- Cell / Track State ----

    /** Total combined length of all track segments in one lap. */
    private int totalLength;

    /** Total number of cells (segments) in the current track layout. */
    private int segmentCount;

    /** Array of road-segment instructions describing each curve/straight. */
    private Cell[] segments;

    /** Current index into the segments array (wraps around). */
    private int segmentIndex;

    /** Current horizontal curve offset applied to the road. */
    private int tilt;

    /** Distance position where the current segment ends. */
    private int segmentEnd;

    /** Half-widths of the road for each drawn row. */
    private int[] halfWidths;

    // ---- Images ----

    /** Left roadside strip image. */
    private Image sidewalkImage;

    /** Right roadside strip image. */
    private Image grassImage;

    /** Alternate right roadside image used on level 4. */
    private Image sidewalkImage2;

    /** Right roadside image used on level 4 for part of the track. */
    private Image hedgeImage;

    // ---- Roadside / Road Clip Data ----

    /** Clip rectangles for the left roadside strip. */
    private short[][] sidewalkShapes;

    /** Clip rectangles for the right roadside strip. */
    private short[][] grassShapes;

    /** Clip rectangles for the alternate right roadside strip. */
    private short[][] sidewalkShapes2;

    /** Clip rectangles for the level 4 roadside strip. */
    private short[][] hedgeShapes;

    /** Horizontal offset table used when drawing paired scenery sprites. */
    public short[][] carOffsets;

    // ---- Flags for rendering ----

    /** Alternating flags used for road-marking pattern. */
    private boolean[] phaseFlags;

    /** Whether a segment transition is currently in progress. */
    private boolean inTransition;

    /** Whether the current segment is a curve. */
    private boolean inCurve;

    /** Background scenery layer. */
    private Background backdrop;

    // ---- Additional Images ----

    /** Sky background for the top portion of the scene. */
    private Image skyImage;

    /** Arrow image passed to track items when they are drawn. */
    private Image arrowImage;

    /** Arrow strip for checkpoint indicators. */
    private Image arrowsImage;

    /** Second arrow strip for checkpoint indicators. */
    private Image arrows2Image;

    // ---- Environment / Traffic Objects ----

    /** Roadside scenery object groups. */
    public SceneObject[] sceneryGroups;

    /** Traffic object groups on the road. */
    public ObstacleField[] trafficGroups;

    /** Number of trailing traffic groups that are updated separately. */
    public int splitIndex;

    /** Track item groups. */
    public TrackItems[] vehicleGroups;

    // ---- Progression / Config ----

    /** Current game level (1-4). */
    public short level;

    /** Current difficulty tier (derived from profile progress). */
    private short tier;

    // ---- Z-ordering / Drawing ----

    /** Temporary drawable references used for Z-ordered rendering. */
    private ItemRef[] drawQueue;

    /** Total number of drawable entities in the sorted draw queue. */
    private int drawCount;

    // ---- Timing ----

    /** Timestamp used for scheduling periodic events (ms). */
    private long startTime;

    /** Temporary array for sorting draw order. */
    private int[] drawKeys;

    /** Distance backHeights for checkpoint indicators on level 4. */
    private int[] checkpoints = {1500, 3100, 5700, 7300};

    /** Animation offset of the checkpoint arrows (level 4). */
    private int wheelOffset = 0;

    /** Timestamp when the start countdown finished. */
    public long introEndTime;

    public long elapsedTime;

    /** Time subtracted from the race timer (ms). */
    public long pausedTotal;

    // ---- HUD Digit Sprites ----

    /** Countdown images (3, 2, 1, start). */
    private Image[] digitImages;

    /** Digit sprite strip for the timer display. */
    private Image digitsSheet;

    /**
     * Road strip image and its clip table. drawRoad reads entries 0 to roadRows - 1 for one stripe
     * phase and entries from roadRows onward for the other, so roadShapes needs at least 2 *
     * roadRows entries.
     */
    private Image roadImage;
    private short[][] roadShapes;

    /**
     * Constructs the game scene for the current level, initializing
     * all scenery groups, traffic groups and track items.
     *
     * <p>Seeds the random number generator and configures difficulty
     * parameters based on the active profile's progress.</p>
     */
    public GameScene() {
        // Set before anything else in the constructor, so GameScene.instance already refers to
        // this scene while the rest of construction runs.
        instance = this;

        // Each loading stage adds 5 to GameState.loadProgress: 10 in the constructor and up to 35
        // more in load.
        GameState.loadProgress += 5;

        // Levels cycle with progress: 0, 3, 6 and 9 give level 1; 1, 4, 7 and 10 give level 2; 2,
        // 5, 8 and 11 give level 3; 12 or more forces level 4. Example: progress 7 gives 7 % 3 + 1
        // = 2.
        this.level = (short) (Profile.selected.progress % 3 + 1);
        if (Profile.selected.progress >= 12) {
            this.level = 4;
        }
        // The tier rises by one every three progress steps, so progress 7 gives tier 2 and
        // progress 12 gives tier 4. It sets the lap count below and is passed to TrackBuilder in
        // load.
        this.tier = (short) (Profile.selected.progress / 3);

        // Laps start at tier + 2 and drop to tier + 1 from progress 9. A selectedIndex of -1
        // overrides both with 4.
        GameState.lapCount = (short) (tier + 2);
        // Example: progress 10 gives tier 3, so lapCount is first set to 5 and then lowered to 4.
        if (Profile.selected.progress >= 9) {
            GameState.lapCount = (short) (tier + 1);
        }
        if (Profile.selectedIndex == -1) {
            GameState.lapCount = 4;
        }
        GameState.level = this.level;
        GameState.carIndex = Profile.selected.carIndex;

        // The Background is built for this level now, and drawBackground chooses between its two
        // draw methods each frame.
        this.backdrop = new Background(this.level);
        // load adds segment lengths onto totalLength instead of assigning it, so it relies on this
        // zero and on being called once per scene.
        this.segmentEnd = 0;
        this.totalLength = 0;
        this.segmentIndex = 0;
        this.tilt = 0;
        this.drawCount = 0;
        this.introEndTime = 0L;
        this.pausedTotal = 0L;
        this.arrows2Image = null;
        this.arrowsImage = null;
        this.skyImage = null;
        this.roadImage = null;
        this.hedgeImage = null;
        this.sidewalkImage2 = null;
        this.sidewalkImage = null;
        this.grassImage = null;
        this.sceneryGroups = new SceneObject[0];

        // The generator is seeded from the clock, so the random traffic choices below differ
        // between runs.
        Random rng = new Random();
        rng.setSeed(System.currentTimeMillis());
        int v = 0;

        if (this.level == 1) {
            // Each scenery group gets one extra slot per item. assignSlots later stores item
            // indices in these slots, and the draw loops in drawObjects read extra[j] for j below
            // count.
            this.sceneryGroups = new SceneObject[4];
            this.sceneryGroups[0] = new SceneObject(3, (short) 5);
            this.sceneryGroups[0].extra = new int[this.sceneryGroups[0].count];
            this.sceneryGroups[1] = new SceneObject(3, (short) 10);
            this.sceneryGroups[1].extra = new int[this.sceneryGroups[1].count];
            this.sceneryGroups[2] = new SceneObject(2, (short) 7);
            this.sceneryGroups[2].extra = new int[this.sceneryGroups[2].count];
            this.sceneryGroups[3] = new SceneObject(1, (short) 8);
            this.sceneryGroups[3].extra = new int[this.sceneryGroups[3].count];
            // Every slot starts at 0. Until assignSlots fills a band, each slot drawn through
            // extra refers to item 0.
            for (int group = 0; group < this.sceneryGroups.length; ++group) {
                for (v = 0; v < this.sceneryGroups[group].extra.length; ++v) {
                    this.sceneryGroups[group].extra[v] = 0;
                }
            }
            // The last traffic group is handled apart from the rest. checkCollisions gives it no
            // lane-based speed and treats a hit with it differently, and its items can stop other
            // traffic. updateTraffic updates it with the false flag.
            this.trafficGroups = new ObstacleField[5];
            this.trafficGroups[0] = new ObstacleField(1, (short) 13);
            this.trafficGroups[1] = new ObstacleField(1, (short) 11);
            this.trafficGroups[2] = new ObstacleField(1, (short) 14);
            // nextInt() % 2 is -1, 0 or 1, and Math.abs turns it into 0 or 1. This group therefore
            // uses 21 or 24, and the next one uses 22 or 23.
            this.trafficGroups[3] = new ObstacleField(1, (short) (3 * Math.abs(rng.nextInt() % 2) + 21));
            this.trafficGroups[4] = new ObstacleField(1, (short) (Math.abs(rng.nextInt() % 2) + 22));
            // With splitIndex 0, the first loop in updateTraffic covers every group. The last
            // group is therefore updated twice per frame, once with true and once with false.
            this.splitIndex = 0;
            // Three opponents. checkCollisions reads vehicleGroups[0] to [2] to set the place, and
            // racerCount becomes 4 once the player is counted.
            this.vehicleGroups = new TrackItems[3];
            this.vehicleGroups[0] = new TrackItems((short) 31, 1);
            this.vehicleGroups[1] = new TrackItems((short) 31, 1);
            this.vehicleGroups[2] = new TrackItems((short) 31, 1);
            GameState.racerCount = this.vehicleGroups.length + 1;
            GameState.loadProgress += 5;
        } else if (this.level == 2) {
            this.sceneryGroups = new SceneObject[5];
            this.sceneryGroups[0] = new SceneObject(3, (short) 5);
            this.sceneryGroups[0].extra = new int[this.sceneryGroups[0].count];
            this.sceneryGroups[1] = new SceneObject(3, (short) 6);
            this.sceneryGroups[1].extra = new int[this.sceneryGroups[1].count];
            this.sceneryGroups[2] = new SceneObject(3, (short) 2);
            this.sceneryGroups[2].extra = new int[this.sceneryGroups[2].count];
            this.sceneryGroups[3] = new SceneObject(2, (short) 7);
            this.sceneryGroups[3].extra = new int[this.sceneryGroups[3].count];
            this.sceneryGroups[4] = new SceneObject(1, (short) 8);
            this.sceneryGroups[4].extra = new int[this.sceneryGroups[4].count];
            for (int group = 0; group < this.sceneryGroups.length; ++group) {
                for (v = 0; v < this.sceneryGroups[group].extra.length; ++v) {
                    this.sceneryGroups[group].extra[v] = 0;
                }
            }
            this.trafficGroups = new ObstacleField[5];
            this.trafficGroups[0] = new ObstacleField(1, (short) 13);
            this.trafficGroups[1] = new ObstacleField(1, (short) 11);
            this.trafficGroups[2] = new ObstacleField(1, (short) 14);
            this.trafficGroups[3] = new ObstacleField(1, (short) (3 * Math.abs(rng.nextInt() % 2) + 21));
            this.trafficGroups[4] = new ObstacleField(1, (short) (Math.abs(rng.nextInt() % 2) + 22));
            this.splitIndex = 0;
            this.vehicleGroups = new TrackItems[3];
            this.vehicleGroups[0] = new TrackItems((short) 31, 1);
            this.vehicleGroups[1] = new TrackItems((short) 31, 1);
            this.vehicleGroups[2] = new TrackItems((short) 31, 1);
            GameState.racerCount = this.vehicleGroups.length + 1;
            GameState.loadProgress += 5;
        } else if (this.level == 3) {
            this.sceneryGroups = new SceneObject[4];
            this.sceneryGroups[0] = new SceneObject(2, (short) 7);
            // On levels 3 and 4 the extra arrays are sized 4, 6 and 14 rather than from count. The
            // draw loops read extra[j] for j below count, and assignSlots writes at most index
            // count - 1, so each array must be at least count long.
            this.sceneryGroups[0].extra = new int[4];
            this.sceneryGroups[1] = new SceneObject(3, (short) 2);
            this.sceneryGroups[1].extra = new int[6];
            this.sceneryGroups[2] = new SceneObject(3, (short) 10);
            this.sceneryGroups[2].extra = new int[14];
            this.sceneryGroups[3] = new SceneObject(1, (short) 8);
            this.sceneryGroups[3].extra = new int[this.sceneryGroups[3].count];
            for (int group = 0; group < this.sceneryGroups.length; ++group) {
                for (v = 0; v < this.sceneryGroups[group].extra.length; ++v) {
                    this.sceneryGroups[group].extra[v] = 0;
                }
            }
            this.trafficGroups = new ObstacleField[4];
            this.trafficGroups[0] = new ObstacleField(1, (short) 13);
            this.trafficGroups[1] = new ObstacleField(1, (short) 11);
            this.trafficGroups[2] = new ObstacleField(1, (short) 14);
            // Here the last group is a six-item ObstacleField. splitIndex 1 keeps it out of the
            // first loop in updateTraffic, so it is updated once per frame with the false flag,
            // and drawSorted passes true as its last draw flag.
            this.trafficGroups[3] = new ObstacleField(6, (short) 9);
            this.splitIndex = 1;
            this.vehicleGroups = new TrackItems[3];
            for (v = 0; v < this.vehicleGroups.length; ++v) {
                this.vehicleGroups[v] = new TrackItems((short) 31, 1);
            }
            GameState.racerCount = this.vehicleGroups.length + 1;
            this.inTransition = false;
            GameState.loadProgress += 5;
        } else if (this.level == 4) {
            this.sceneryGroups = new SceneObject[4];
            this.sceneryGroups[0] = new SceneObject(3, (short) 1);
            this.sceneryGroups[0].extra = new int[4];
            this.sceneryGroups[1] = new SceneObject(4, (short) 2);
            this.sceneryGroups[1].extra = new int[6];
            this.sceneryGroups[2] = new SceneObject(6, (short) 3);
            this.sceneryGroups[2].extra = new int[14];
            this.sceneryGroups[3] = new SceneObject(1, (short) 8);
            this.sceneryGroups[3].extra = new int[this.sceneryGroups[3].count];
            for (int group = 0; group < this.sceneryGroups.length; ++group) {
                for (v = 0; v < this.sceneryGroups[group].extra.length; ++v) {
                    this.sceneryGroups[group].extra[v] = 0;
                }
            }
            this.trafficGroups = new ObstacleField[4];
            this.trafficGroups[0] = new ObstacleField(1, (short) 13);
            this.trafficGroups[1] = new ObstacleField(1, (short) 11);
            this.trafficGroups[2] = new ObstacleField(1, (short) 14);
            this.trafficGroups[3] = new ObstacleField(6, (short) 9);
            this.splitIndex = 1;
            this.vehicleGroups = new TrackItems[3];
            this.vehicleGroups[0] = new TrackItems((short) 31, 1);
            this.vehicleGroups[1] = new TrackItems((short) 31, 1);
            this.vehicleGroups[2] = new TrackItems((short) 31, 1);
            GameState.racerCount = this.vehicleGroups.length + 1;
            this.inTransition = false;
            GameState.loadProgress += 5;
        }
    }

    /**
     * Must run once after the constructor, with segmentCount between 1 and segments.length and
     * with GameState.roadRows and rowStep already set. Image and table loading shares one try
     * block. An exception there skips the rest of that block, including halfWidths, roadWidth and
     * updateAverageGap, but the segment copy, object placement and draw queue setup after it still
     * run.
     */
    public final void load(Cell[] segments, int segmentCount, Car car) {
        GameState.loadProgress += 5;
        this.segmentCount = segmentCount;
        // There is one half-width per drawn road row, and GameState.roadRows is used as the row
        // count.
        this.halfWidths = new int[GameState.roadRows];
        GameState.loadProgress += 5;

        try {
            this.skyImage = Image.createImage("/images/data/image/common/nebo.png");
            this.arrowImage = Image.createImage("/images/data/image/strelka.png");
            this.arrowsImage = Image.createImage("/images/data/image/strelki.png");
            this.arrows2Image = Image.createImage("/images/data/image/strelki2.png");
            this.digitImages = new Image[4];
            this.digitImages[0] = Image.createImage("/images/data/image/interface/cifri/c3.png");
            this.digitImages[1] = Image.createImage("/images/data/image/interface/cifri/c2.png");
            this.digitImages[2] = Image.createImage("/images/data/image/interface/cifri/c1.png");
            this.digitImages[3] = Image.createImage("/images/data/image/interface/cifri/start.png");
            this.digitsSheet = Image.createImage("/images/cifri.png");
            // Levels 1 and 2 share one road strip set, and levels 3 and 4 share the other.
            if (level == 1 || level == 2) {
                this.roadImage = Image.createImage("/images/data/image/road2/4.png");
                this.roadShapes = this.readShapes("/images/data/image/road2/4.bin");
            } else {
                this.roadImage = Image.createImage("/images/data/image/road1/3.png");
                this.roadShapes = this.readShapes("/images/data/image/road1/3.bin");
            }

            if (this.level == 1) {
                // Each createImage has its own try, so a missing image leaves that field null
                // while its clip table is still read.
                try {
                    this.grassImage = Image.createImage("/images/data/image/common/trotuari/gazon1.png");
                    this.sidewalkImage = Image.createImage("/images/data/image/common/trotuari/gazon2.png");
                } catch (Exception ex) {
                }
                this.grassShapes = this.readShapes("/images/data/image/common/trotuari/gazon1.bin");
                this.sidewalkShapes = this.readShapes("/images/data/image/common/trotuari/gazon2.bin");
            } else if (this.level == 2) {
                // These clip tables get 14 rows: the first 13 come from the file, and row 12 is
                // repeated as row 13. drawRoad indexes them by i / rowStep for i below 70, so with
                // rowStep 5 it reads rows 0 to 13. The file must hold at least 13 entries.
                this.sidewalkShapes = new short[14][4];
                this.grassShapes = new short[14][4];
                try {
                    this.sidewalkImage = Image.createImage("/images/data/image/common/trotuari/trotuar.png");
                } catch (Exception ex) {
                }
                short[][] tempSidewalk = this.readShapes("/images/data/image/common/trotuari/trotuar.bin");
                for (int i = 0; i < 13; ++i) {
                    this.sidewalkShapes[i] = tempSidewalk[i];
                }
                this.sidewalkShapes[13] = tempSidewalk[12];
                try {
                    this.grassImage = Image.createImage("/images/data/image/common/trotuari/trotuar3.png");
                } catch (Exception ex) {
                }
                tempSidewalk = this.readShapes("/images/data/image/common/trotuari/trotuar3.bin");
                for (int i = 0; i < 13; ++i) {
                    this.grassShapes[i] = tempSidewalk[i];
                }
                this.grassShapes[13] = tempSidewalk[12];
            } else if (this.level == 3) {
                // The right strip is padded the same way as on level 2. The left strip table is
                // used as read, so it must already cover every drawn row.
                this.grassShapes = new short[14][4];
                try {
                    this.grassImage = Image.createImage("/images/data/image/common/trotuari/trotuar3.png");
                } catch (Exception ex) {
                }
                short[][] tempGrass = this.readShapes("/images/data/image/common/trotuari/trotuar3.bin");
                for (int i = 0; i < 13; ++i) {
                    this.grassShapes[i] = tempGrass[i];
                }
                this.grassShapes[13] = tempGrass[12];
                try {
                    this.sidewalkImage = Image.createImage("/images/data/image/common/trotuari/gazon2.png");
                } catch (Exception ex) {
                }
                this.sidewalkShapes = this.readShapes("/images/data/image/common/trotuari/gazon2.bin");
            } else if (this.level == 4) {
                this.sidewalkShapes = new short[14][4];
                try {
                    this.sidewalkImage = Image.createImage("/images/data/image/common/trotuari/trotuar.png");
                } catch (Exception ex) {
                }
                short[][] tempSW = this.readShapes("/images/data/image/common/trotuari/trotuar.bin");
                for (int i = 0; i < 13; ++i) {
                    this.sidewalkShapes[i] = tempSW[i];
                }
                this.sidewalkShapes[13] = tempSW[12];
                try {
                    this.grassImage = Image.createImage("/images/data/image/common/trotuari/trotuar2.png");
                } catch (Exception ex) {
                }
                this.grassShapes = this.readShapes("/images/data/image/common/trotuari/trotuar2.bin");
                // grassImage and sidewalkImage2 load the same files. When drawRoad swaps the right
                // strip to sidewalkImage2 past distance 7600, the strip looks as it did at the
                // start. Between 6200 and 7600 it shows hedgeImage.
                try {
                    this.sidewalkImage2 = Image.createImage("/images/data/image/common/trotuari/trotuar2.png");
                } catch (Exception ex) {
                }
                this.sidewalkShapes2 = this.readShapes("/images/data/image/common/trotuari/trotuar2.bin");
                try {
                    this.hedgeImage = Image.createImage("/images/data/image/road1/smotrovaya.png");
                } catch (Exception ex) {
                }
                this.hedgeShapes = this.readShapes("/images/data/image/road1/smotrovaya.bin");
            }
            // Entry [2] of each road clip rectangle is its width, because readShapes stores right
            // minus left. A band 120 pixels wide therefore gets a half-width of 60, and drawRoad
            // subtracts it to centre the band.
            for (int i = 0; i < GameState.roadRows; ++i) {
                this.halfWidths[i] = this.roadShapes[i][2] / 2;
            }
            GameState.loadProgress += 5;
            // Twice the half-width of the first road row, stored for use elsewhere.
            GameState.roadWidth = (short) (2 * this.halfWidths[0]);
            GameState.updateAverageGap(this.halfWidths);
            GameState.level = this.level;
        } catch (Exception ignored) {
        }
        // Segments are copied through the Cell copy constructor, and their x values are summed
        // into totalLength. Example: lengths 1000, 500 and 1500 give totalLength 3000 and a first
        // segmentEnd of 1000. updateSway starts the first transition once totalDistance reaches
        // 800.
        this.segments = new Cell[this.segmentCount];
        GameState.loadProgress += 5;
        for (int i = 0; i < this.segmentCount; ++i) {
            this.segments[i] = new Cell(segments[i]);
            this.totalLength += this.segments[i].x;
        }
        this.segmentEnd = this.segments[0].x;
        GameState.loadProgress += 5;
        // The lap length by which Car counts laps. The cast to short wraps lap lengths above 32767.
        GameState.lapLength = (short) this.totalLength;
        // Both branches negate the previous flag, so flags are true at even indices and false at
        // odd ones. drawRoad indexes this table by distance / 20 % 200, so the stripe flips every
        // 20 units. The index must not be negative, so car.distance plus the band offset must stay
        // at zero or above.
        this.phaseFlags = new boolean[200];
        this.phaseFlags[0] = true;
        this.phaseFlags[1] = false;
        for (int i = 2; i < 200; ++i) {
            if (i % 2 == 0) {
                this.phaseFlags[i] = !this.phaseFlags[i - 1];
            } else {
                this.phaseFlags[i] = !this.phaseFlags[i - 1];
            }
        }
        // TrackBuilder uses the level, the lap length and the tier to fill the scenery, traffic
        // and opponent groups that the update and draw methods read each frame. placeOpponents
        // also receives the car.
        TrackBuilder layout = new TrackBuilder(this.level, this.totalLength, this.tier);
        layout.layoutScenery(this.sceneryGroups);
        layout.placeTraffic(this.trafficGroups);
        layout.placeOpponents(this.vehicleGroups, car);
        if (this.level == 1 || this.level == 2) {
            car.position = -1300;
        } else {
            car.position = 0;
        }
        GameState.loadProgress += 5;
        // One ItemRef is allocated per traffic and opponent item, so drawQueue can hold every car
        // that drawSorted paints.
        for (int i = 0; i < this.trafficGroups.length; ++i) {
            for (int j = 0; j < this.trafficGroups[i].count; ++j) {
                ++this.drawCount;
            }
        }
        for (int i = 0; i < this.vehicleGroups.length; ++i) {
            for (int j = 0; j < this.vehicleGroups[i].count; ++j) {
                ++this.drawCount;
            }
        }
        this.drawQueue = new ItemRef[this.drawCount];
        for (int i = 0; i < this.drawQueue.length; ++i) {
            this.drawQueue[i] = new ItemRef();
        }
        // indexItems fills the refs and returns how many it used, and drawKeys is sized from that
        // count. sortDrawOrder walks drawQueue.length over both arrays, so the returned count must
        // equal the number of refs allocated here.
        this.drawCount = layout.indexItems(this.trafficGroups, this.vehicleGroups, this.drawQueue);
        this.drawKeys = new int[this.drawCount];
        for (int i = 0; i < this.drawCount; ++i) {
            this.drawKeys[i] = layout.getSlot(i);
        }
        // The countdown in render measures its 4000 ms from this moment, so time spent loading is
        // not counted.
        this.startTime = System.currentTimeMillis();

        GameState.loadProgress += 5;
        System.gc();
    }

    /**
     * Runs one frame in a fixed order. The updates are skipped while the game is paused or
     * fastSleep is set, but painting still runs. Painting goes back to front, so the road covers
     * the ground bands and the sorted cars cover roadside objects. Collision checks and the place
     * update run after all drawing.
     */
    public final void render(Graphics g, Car car) {
        if (!LyricsCanvas.fastSleep && !GameState.paused) {
            this.updateSway(car);
            this.updateObstacles(car);
            this.updateTraffic(car);
            this.updateVehicles(car);
        }
        this.drawBackground(g, car);
        this.drawRoad(g, car);
        this.drawObjects(g, car);
        this.drawSorted(g, car);
        // advance runs for each traffic item every frame, including frames where the update step
        // above was skipped.
        for (int i = 0; i < this.trafficGroups.length; ++i) {
            for (int j = 0; j < this.trafficGroups[i].count; ++j) {
                this.trafficGroups[i].advance(j);
            }
        }
        // GameState.running is set true once the countdown ends, so this branch is the running race
        // and the else branch is the countdown.
        if (GameState.running) {
            for (int i = 0; i < this.vehicleGroups.length; ++i) {
                for (int j = 0; j < this.vehicleGroups[i].count; ++j) {
                    this.vehicleGroups[i].checkCollisions(car, this.trafficGroups, j);
                }
            }
            this.drawHud(g);
        } else {
            // Start countdown: 3, 2, 1 slide across the screen, then "start"
            if (this.hasElapsed(4000L)) {
                GameState.running = true;
                this.introEndTime = System.currentTimeMillis();
                System.gc();
            } else if (System.currentTimeMillis() - this.startTime - 1000L < 0L) {
                // Each digit slides from just past the left edge to just past the right edge in
                // one second, using x = -w + (176 + 2w) * t / 1000. Example: width 40 at t = 500
                // gives -40 + 256 * 500 / 1000 = 88.
                g.drawImage(this.digitImages[0], 0 - this.digitImages[0].getWidth() + (176 + 2 * this.digitImages[0].getWidth()) * (int) (System.currentTimeMillis() - this.startTime) / 1000, (220 - this.digitImages[0].getWidth()) / 2, 0);
            } else if (System.currentTimeMillis() - this.startTime - 2000L < 0L) {
                g.drawImage(this.digitImages[1], 0 - this.digitImages[1].getWidth() + (176 + 2 * this.digitImages[1].getWidth()) * (int) (System.currentTimeMillis() - this.startTime - 1000L) / 1000, (220 - this.digitImages[1].getWidth()) / 2, 0);
            } else if (System.currentTimeMillis() - this.startTime - 3000L < 0L) {
                g.drawImage(this.digitImages[2], 0 - this.digitImages[2].getWidth() + (176 + 2 * this.digitImages[2].getWidth()) * (int) (System.currentTimeMillis() - this.startTime - 2000L) / 1000, (220 - this.digitImages[2].getWidth()) / 2, 0);
            } else if (System.currentTimeMillis() - this.startTime - 3000L > 0L) {
                g.drawImage(this.digitImages[3], (176 - this.digitImages[3].getWidth()) / 2, (220 - this.digitImages[3].getHeight()) / 2, 0);
                LyricsCanvas.instance.scaledFps = LyricsCanvas.instance.fps;
            }
            // The timer shows all zeros until the race starts.
            this.drawHudReset(g);
        }
        this.checkCollisions(car);
    }

    /**
     * Handles the car's contacts with traffic and opponents, then sets GameState.place. A contact
     * needs the item to be 1 to 19 units ahead of car.totalDistance, with getKind within 10 of
     * car.getPosition() / 2. Example: position 100 gives 50, so kinds 41 to 59 count. It runs
     * every frame, including the countdown and pauses.
     */
    private void checkCollisions(Car car) {
        for (int i = 0; i < this.trafficGroups.length; ++i) {
            for (int j = 0; j < this.trafficGroups[i].count; ++j) {
                // Only non-final groups get their speed set from their lane: 1 sets 250, 2 sets
                // 350, 3 sets 450.
                if (i != this.trafficGroups.length - 1) {
                    if (this.trafficGroups[i].getLane(j) == 1) {
                        this.trafficGroups[i].setSpeed(j, 250);
                    } else if (this.trafficGroups[i].getLane(j) == 2) {
                        this.trafficGroups[i].setSpeed(j, 350);
                    } else if (this.trafficGroups[i].getLane(j) == 3) {
                        this.trafficGroups[i].setSpeed(j, 450);
                    }
                }
                // Only items less than 200 ahead are examined. Items behind the car also pass this
                // test, but the contact tests below then need a positive gap.
                if (this.trafficGroups[i].getCell(j, 0) - car.totalDistance < 200) {
                    if (this.trafficGroups[i].getLane(j) > 0) {
                        if (this.trafficGroups[i].getCell(j, 0) - car.totalDistance < 20 && car.getPosition() / 2 - 10 < this.trafficGroups[i].getKind(j) && car.getPosition() / 2 + 10 > this.trafficGroups[i].getKind(j) && this.trafficGroups[i].getCell(j, 0) - car.totalDistance > 0) {
                            // A hit with a positive-lane item costs 2 damage and a 500 ms
                            // vibration. The negative-lane case below vibrates for 1000 ms.
                            car.damage += 2;
                            car.setSpeed(this.trafficGroups[i].getSpeed(j) - 1);
                            if (GameState.vibrationOn) {
                                LyricsCanvas.instance.midi.vibrate(500);
                                System.gc();
                            }
                        }
                    } else if (this.trafficGroups[i].getLane(j) < 0 && this.trafficGroups[i].getCell(j, 0) - car.totalDistance < 20 && car.getPosition() / 2 - 10 < this.trafficGroups[i].getKind(j) && car.getPosition() / 2 + 10 > this.trafficGroups[i].getKind(j) && this.trafficGroups[i].getCell(j, 0) - car.totalDistance > 0) {
                        // An item in a negative (oncoming) lane costs the car a collision of -13 instead
                        // of a boost.
                        car.onCollision(-13);
                        if (GameState.vibrationOn) {
                            LyricsCanvas.instance.midi.vibrate(1000);
                            System.gc();
                        }
                    }
                }
            }
        }
        // The last traffic group is checked on its own. Hitting one of its items moves the car
        // forward one unit in both totalDistance and distance and calls onCollision(0).
        for (int i = 0; i < this.trafficGroups[this.trafficGroups.length - 1].count; ++i) {
            if (this.trafficGroups[this.trafficGroups.length - 1].getCell(i, 0) - car.totalDistance < 20 && car.getPosition() / 2 - 10 < this.trafficGroups[this.trafficGroups.length - 1].getKind(i) && car.getPosition() / 2 + 10 > this.trafficGroups[this.trafficGroups.length - 1].getKind(i) && this.trafficGroups[this.trafficGroups.length - 1].getCell(i, 0) - car.totalDistance > 0) {
                ++car.totalDistance;
                ++car.distance;
                car.onCollision(0);
                if (GameState.vibrationOn) {
                    LyricsCanvas.instance.midi.vibrate(1000);
                    System.gc();
                }
            }
            // Any other traffic item 1 to 19 units behind a nearby last-group item, and within 10
            // of it sideways, gets speed 0, so that traffic stops behind it.
            if (this.trafficGroups[this.trafficGroups.length - 1].getCell(i, 0) - car.totalDistance < 200) {
                for (int j = 0; j < this.trafficGroups.length - 1; ++j) {
                    for (int k = 0; k < this.trafficGroups[j].count; ++k) {
                        if (this.trafficGroups[this.trafficGroups.length - 1].getCell(i, 0) - this.trafficGroups[j].getCell(k, 0) < 20 && this.trafficGroups[j].getKind(k) - 10 < this.trafficGroups[this.trafficGroups.length - 1].getKind(i) && this.trafficGroups[j].getKind(k) + 10 > this.trafficGroups[this.trafficGroups.length - 1].getKind(i) && this.trafficGroups[this.trafficGroups.length - 1].getCell(i, 0) - this.trafficGroups[j].getCell(k, 0) > 0) {
                            this.trafficGroups[j].setSpeed(k, 0);
                        }
                    }
                }
            }
        }
        // Opponents use the same contact test and penalty as positive-lane traffic.
        for (int i = 0; i < this.vehicleGroups.length; ++i) {
            for (int j = 0; j < this.vehicleGroups[i].count; ++j) {
                if (this.vehicleGroups[i].getCell(j, 0) - car.totalDistance < 20 && car.getPosition() / 2 - 10 < this.vehicleGroups[i].getKind(j) && car.getPosition() / 2 + 10 > this.vehicleGroups[i].getKind(j) && this.vehicleGroups[i].getCell(j, 0) - car.totalDistance > 0) {
                    car.damage += 2;
                    car.setSpeed(this.vehicleGroups[i].getSpeed(j) - 1);
                    if (GameState.vibrationOn) {
                        LyricsCanvas.instance.midi.vibrate(500);
                        System.gc();
                    }
                }
            }
        }
        // The place depends on how many of the three opponents' distances the car's distance has
        // passed: all three gives 1, none gives 4. This assumes vehicleGroups has at least 3
        // entries.
        if (car.distance > this.vehicleGroups[2].distance) {
            // Example: car.distance 500 against opponents at 400, 600 and 700 fails the first two
            // tests and passes the third, giving place 3.
            GameState.place = 1;
        } else if (car.distance > this.vehicleGroups[1].distance) {
            GameState.place = 2;
        } else if (car.distance > this.vehicleGroups[0].distance) {
            GameState.place = 3;
        } else {
            GameState.place = 4;
        }
    }

    /**
     * Paints the sky, then ground bands below the horizon at y 150 whose colours depend on the
     * level, then the Background layer. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawBackground(Graphics g, Car car) {
        g.drawImage(this.skyImage, 0, 0, 20);
        // On levels 1 and 2 the left half gets three bands down to the bottom edge, while the
        // right half gets only the two upper bands, ending at y 175.
        if (this.level == 1 || this.level == 2) {
            g.setColor(166, 155, 148);
            g.fillRect(0, 150, 88, 10);
            g.setColor(134, 122, 115);
            g.fillRect(0, 160, 88, 15);
            g.setColor(116, 102, 93);
            g.fillRect(0, 175, 88, 45);
            g.setColor(114, 165, 56);
            g.fillRect(88, 150, 88, 10);
            g.setColor(95, 139, 45);
            g.fillRect(88, 160, 88, 15);
        }
        if (this.level == 4) {
            // On level 4, the roadside colours switch to grey on the right side, split at 88 +
            // tilt, when car.curve is 3.
            if (car.curve != 3) {
                g.setColor(114, 165, 56);
                g.fillRect(0, 150, 176, 10);
                g.setColor(95, 139, 45);
                g.fillRect(0, 160, 176, 15);
                g.setColor(77, 111, 38);
                g.fillRect(0, 175, 176, 70);
            } else {
                g.setColor(188, 185, 180);
                g.fillRect(88 + this.tilt, 150, 88 - this.tilt, 10);
                g.setColor(120, 110, 106);
                g.fillRect(88 + this.tilt, 160, 88 - this.tilt, 15);
                g.setColor(92, 74, 69);
                g.fillRect(88 + this.tilt, 175, 88 - this.tilt, 70);
                g.setColor(114, 165, 56);
                g.fillRect(0, 150, 88 + this.tilt, 10);
                g.setColor(95, 139, 45);
                g.fillRect(0, 160, 88 + this.tilt * 2 / 3, 15);
                g.setColor(77, 111, 38);
                g.fillRect(0, 175, 88 + this.tilt / 4, 70);
            }
        } else if (this.level == 3) {
            g.setColor(114, 165, 56);
            g.fillRect(0, 150, 176, 10);
            g.setColor(95, 139, 45);
            g.fillRect(0, 160, 176, 15);
            g.setColor(77, 111, 38);
            g.fillRect(0, 175, 176, 70);
        }
        // inCurve is set in drawRoad while the current segment is a curve. It is read here one
        // frame later, since the background is drawn before the road.
        if (this.inCurve) {
            this.backdrop.drawScenery(g, car);
        } else {
            this.backdrop.drawBackground(g, car);
        }
    }

    /**
     * Moves along the segment list and sets tilt, the curve offset that every drawing method uses.
     * From 200 units before segmentEnd, segmentIndex points at the next segment (wrapping after
     * the last) and inTransition is set, while tilt blends between the two. At segmentEnd the new
     * segment's length is added on. If the index wrapped to 0, segmentEnd restarts at that
     * segment's length and car.totalDistance is reset to 0, starting a new lap of distance.
     */
    private void updateSway(Car car) {
        if (car.totalDistance + 200 - this.segmentEnd >= 0 && !this.inTransition) {
            this.inTransition = true;
            // The transition step returns at once, so blending begins on the following frame.
            if (this.segmentIndex - this.segmentCount + 1 < 0) {
                this.segmentIndex += 1;
                return;
            }
            this.segmentIndex = 0;
            return;
        }
        if (car.totalDistance - this.segmentEnd >= 0 && this.inTransition) {
            this.inTransition = false;
            this.segmentEnd += this.segments[this.segmentIndex].x;
            if (this.segmentIndex == 0) {
                this.segmentEnd = this.segments[this.segmentIndex].x;
                car.totalDistance = 0;
                return;
            }
        } else if (car.totalDistance + 200 - this.segmentEnd >= 0) {
            // previous is the segment being left, because segmentIndex already points at the next
            // one.
            int previous = this.segmentIndex > 0 ? this.segmentIndex - 1 : this.segmentCount - 1;
            if (this.segments[this.segmentIndex].symbol == '|') {
                if (this.segments[previous].symbol == '>') {
                    // Leaving a curve for a straight, tilt fades from 30 * y to 0 as the remaining
                    // distance falls from 200 to 0. Example: y 2 with 50 left gives 30 * 50 * 2 /
                    // 200 = 15.
                    this.tilt = 30 * (this.segmentEnd - car.totalDistance) * this.segments[previous].y / 200;
                    return;
                }
                if (this.segments[previous].symbol == '<') {
                    this.tilt = -(30 * (this.segmentEnd - car.totalDistance) * this.segments[previous].y) / 200;
                    return;
                }
            } else {
                // Entering a curve, tilt grows from 0 toward 45 * y over the last 200 units.
                // Example: '>' with y 2 and 50 left gives 45 * 150 * 2 / 200 = 67. The steady
                // value once inside is 30 * 2 = 60.
                if (this.segments[this.segmentIndex].symbol == '<') {
                    this.tilt = -(45 * (200 - (this.segmentEnd - car.totalDistance)) * this.segments[this.segmentIndex].y) / 200;
                    return;
                }
                if (this.segments[this.segmentIndex].symbol == '>') {
                    this.tilt = 45 * (200 - (this.segmentEnd - car.totalDistance)) * this.segments[this.segmentIndex].y / 200;
                    return;
                }
            }
        } else {
            // Inside a segment, tilt is 30 * y. On curves, car.drift also receives it, while
            // straights set tilt without any drift.
            if (this.segments[this.segmentIndex].symbol == '<') {
                this.tilt = -30 * this.segments[this.segmentIndex].y;
                car.drift(this.tilt);
            }
            if (this.segments[this.segmentIndex].symbol == '>') {
                this.tilt = 30 * this.segments[this.segmentIndex].y;
                car.drift(this.tilt);
            }
            if (this.segments[this.segmentIndex].symbol == '|') {
                this.tilt = 30 * this.segments[this.segmentIndex].y;
            }
        }
    }

    /**
     * Tracks each scenery item's current cell and its states value, which is the distance ahead in
     * units. While that distance is above 0 and at most 200, states takes the distance and flags
     * is derived from it. Once passed, the item moves to its next cell, wrapping to cell 0 after
     * the last. Items 300 or more ahead that sit on their last cell are sent back to cell 0.
     */
    private void updateObstacles(Car car) {
        for (int i = 0; i < this.sceneryGroups.length; ++i) {
            for (int j = 0; j < this.sceneryGroups[i].count; ++j) {
                // Within 200 of the lap end, items more than 50 behind are measured against
                // wrapped = totalDistance - totalLength, which lies between -200 and 0. Cells at
                // the start of the next lap therefore appear before the lap distance resets.
                // Example: totalLength 3000 and totalDistance 2900 give wrapped -100, so a cell at
                // 60 gets states 160.
                if (car.totalDistance + 200 - this.totalLength > 0 && this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance + 50 < 0) {
                    int wrapped = car.totalDistance - this.totalLength;
                    if (this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - wrapped <= 0) {
                        if (this.sceneryGroups[i].getCellIndex(j) - this.sceneryGroups[i].cellCount + 1 < 0) {
                            this.sceneryGroups[i].setCellIndex(j, this.sceneryGroups[i].getCellIndex(j) + 1);
                        } else {
                            this.sceneryGroups[i].setCellIndex(j, 0);
                        }
                    } else if (this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - wrapped - 200 <= 0) {
                        this.sceneryGroups[i].setStates(j, this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - wrapped);
                        // flags = (11880 - 30 * d) / ((33 + d) * 4), because + binds tighter than
                        // <<. Example: d 0 gives 90, d 100 gives 8880 / 532 = 16, and d 200 gives
                        // 5880 / 932 = 6.
                        this.sceneryGroups[i].setFlags(j, (11880 - 30 * this.sceneryGroups[i].getStates(j)) / (33 + this.sceneryGroups[i].getStates(j) << 2));
                        // When getKind reports 70 or more after the update, flags is set to 69
                        // instead.
                        if (this.sceneryGroups[i].getKind(j) >= 70) {
                            this.sceneryGroups[i].setFlags(j, 69);
                        }
                    }
                } else if (this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance + 100 > 0 && this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance - 300 < 0) {
                    if (this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance <= 0) {
                        if (this.sceneryGroups[i].getCellIndex(j) - this.sceneryGroups[i].cellCount + 1 < 0) {
                            this.sceneryGroups[i].setCellIndex(j, this.sceneryGroups[i].getCellIndex(j) + 1);
                        } else {
                            this.sceneryGroups[i].setCellIndex(j, 0);
                        }
                    } else if (this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance - 200 <= 0) {
                        this.sceneryGroups[i].setStates(j, this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance);
                        this.sceneryGroups[i].setFlags(j, (11880 - 30 * this.sceneryGroups[i].getStates(j)) / (33 + this.sceneryGroups[i].getStates(j) << 2));
                        if (this.sceneryGroups[i].getKind(j) >= 70) {
                            this.sceneryGroups[i].setFlags(j, 69);
                        }
                    }
                } else if (this.sceneryGroups[i].getCell(j, this.sceneryGroups[i].getCellIndex(j)) - car.totalDistance - 300 >= 0 && this.sceneryGroups[i].getCellIndex(j) - this.sceneryGroups[i].cellCount + 1 >= 0) {
                    this.sceneryGroups[i].setCellIndex(j, 0);
                }
            }
        }
    }

    /**
     * Moves each opponent group through updateItems, then fills frames[2] to [5] from frameSets 0
     * to 11. If tilt is negative, or car.getPosition() / 2 exceeds getKind by more than 10, it
     * uses sets 4 to 7. If it is more than 10 below getKind, it uses sets 8 to 11; otherwise it
     * uses 3 down to 0. frames belongs to the group, so when several items are within 200 the last
     * one checked decides.
     */
    private void updateVehicles(Car car) {
        for (int i = 0; i < this.vehicleGroups.length; ++i) {
            this.vehicleGroups[i].updateItems(car, 200);
            for (int j = 0; j < this.vehicleGroups[i].count; ++j) {
                if (this.vehicleGroups[i].getCell(j, this.vehicleGroups[i].getCellIndex(j)) - car.totalDistance - 200 < 0) {
                    if (this.tilt < 0) {
                        this.vehicleGroups[i].frames[5] = this.vehicleGroups[i].frameSets[4];
                        this.vehicleGroups[i].frames[4] = this.vehicleGroups[i].frameSets[5];
                        this.vehicleGroups[i].frames[3] = this.vehicleGroups[i].frameSets[6];
                        this.vehicleGroups[i].frames[2] = this.vehicleGroups[i].frameSets[7];
                    } else if (car.getPosition() / 2 - 10 - this.vehicleGroups[i].getKind(j) > 0) {
                        this.vehicleGroups[i].frames[5] = this.vehicleGroups[i].frameSets[4];
                        this.vehicleGroups[i].frames[4] = this.vehicleGroups[i].frameSets[5];
                        this.vehicleGroups[i].frames[3] = this.vehicleGroups[i].frameSets[6];
                        this.vehicleGroups[i].frames[2] = this.vehicleGroups[i].frameSets[7];
                    } else if (car.getPosition() / 2 + 10 - this.vehicleGroups[i].getKind(j) < 0) {
                        this.vehicleGroups[i].frames[5] = this.vehicleGroups[i].frameSets[8];
                        this.vehicleGroups[i].frames[4] = this.vehicleGroups[i].frameSets[9];
                        this.vehicleGroups[i].frames[3] = this.vehicleGroups[i].frameSets[10];
                        this.vehicleGroups[i].frames[2] = this.vehicleGroups[i].frameSets[11];
                    } else {
                        this.vehicleGroups[i].frames[5] = this.vehicleGroups[i].frameSets[3];
                        this.vehicleGroups[i].frames[4] = this.vehicleGroups[i].frameSets[2];
                        this.vehicleGroups[i].frames[3] = this.vehicleGroups[i].frameSets[1];
                        this.vehicleGroups[i].frames[2] = this.vehicleGroups[i].frameSets[0];
                    }
                }
            }
        }
    }

    /**
     * Uses the same frame choice as updateVehicles, but only for positive-lane items, and j runs
     * downward, so item 0 of a group decides when several are in range. Groups from index length -
     * splitIndex on skip this loop, and the last group is then updated with the false flag.
     */
    private void updateTraffic(Car car) {
        for (int i = 0; i < this.trafficGroups.length - this.splitIndex; ++i) {
            this.trafficGroups[i].update(car, 200, true);
            for (int j = this.trafficGroups[i].count - 1; j >= 0; --j) {
                if (this.trafficGroups[i].getCell(j, this.trafficGroups[i].getCellIndex(j)) - car.totalDistance - 200 < 0 && this.trafficGroups[i].getLane(j) > 0) {
                    if (this.tilt < 0) {
                        this.trafficGroups[i].frames[5] = this.trafficGroups[i].frameSets[4];
                        this.trafficGroups[i].frames[4] = this.trafficGroups[i].frameSets[5];
                        this.trafficGroups[i].frames[3] = this.trafficGroups[i].frameSets[6];
                        this.trafficGroups[i].frames[2] = this.trafficGroups[i].frameSets[7];
                    } else if (car.getPosition() / 2 - 10 - this.trafficGroups[i].getKind(j) > 0) {
                        this.trafficGroups[i].frames[5] = this.trafficGroups[i].frameSets[4];
                        this.trafficGroups[i].frames[4] = this.trafficGroups[i].frameSets[5];
                        this.trafficGroups[i].frames[3] = this.trafficGroups[i].frameSets[6];
                        this.trafficGroups[i].frames[2] = this.trafficGroups[i].frameSets[7];
                    } else if (car.getPosition() / 2 + 10 - this.trafficGroups[i].getKind(j) < 0) {
                        this.trafficGroups[i].frames[5] = this.trafficGroups[i].frameSets[8];
                        this.trafficGroups[i].frames[4] = this.trafficGroups[i].frameSets[9];
                        this.trafficGroups[i].frames[3] = this.trafficGroups[i].frameSets[10];
                        this.trafficGroups[i].frames[2] = this.trafficGroups[i].frameSets[11];
                    } else {
                        this.trafficGroups[i].frames[5] = this.trafficGroups[i].frameSets[3];
                        this.trafficGroups[i].frames[4] = this.trafficGroups[i].frameSets[2];
                        this.trafficGroups[i].frames[3] = this.trafficGroups[i].frameSets[1];
                        this.trafficGroups[i].frames[2] = this.trafficGroups[i].frameSets[0];
                    }
                }
            }
        }
        this.trafficGroups[this.trafficGroups.length - 1].update(car, 200, false);
    }

    /**
     * Shows race time since introEndTime, minus pausedTotal, as minutes (wrapping after 60),
     * seconds and hundredths. Example: 83456 ms gives 01, 23 and 45. Each separator is an 11 by 12
     * clip showing the sheet shifted up 11 pixels. drawDigits resets the clip to the full screen
     * after each pair, so each separator sets its own clip.
     */
    private void drawHud(Graphics g) {
        int row = 0;

        this.drawDigits(g, (System.currentTimeMillis() - this.introEndTime - this.pausedTotal) % 3600000L / 60000L, 62, row + 1, this.digitsSheet, true);
        g.setClip(77, 3, 11, 12);
        g.drawImage(this.digitsSheet, 77, -11, 0);
        this.drawDigits(g, (System.currentTimeMillis() - this.introEndTime - this.pausedTotal) % 60000L / 1000L, 80, row + 1, this.digitsSheet, true);
        g.setClip(95, 3, 11, 12);
        g.drawImage(this.digitsSheet, 95, -11, 0);
        this.drawDigits(g, (System.currentTimeMillis() - this.introEndTime - this.pausedTotal) % 1000L / 10L, 98, row + 1, this.digitsSheet, true);
    }

    /**
     * Uses the same layout as drawHud but with zeros, and is used during the countdown.
     */
    private void drawHudReset(Graphics g) {
        int row = 0;

        this.drawDigits(g, 0L, 62, row + 1, this.digitsSheet, true);
        g.setClip(77, 3, 11, 12);
        g.drawImage(this.digitsSheet, 77, -11, 0);
        this.drawDigits(g, 0L, 80, row + 1, this.digitsSheet, true);
        g.setClip(95, 3, 11, 12);
        g.drawImage(this.digitsSheet, 95, -11, 0);
        this.drawDigits(g, 0L, 98, row + 1, this.digitsSheet, true);
    }

    /**
     * Draws the road downward from the horizon, one band every rowStep pixels. Each band centre is
     * 88, plus a curve term (70 - i)^2 * tilt / 4900 that is the full tilt at the top and 0 at the
     * bottom, plus i * position / 25, which moves lower bands further with the car. Example: tilt
     * 60 at i 35 adds 1225 * 60 / 4900 = 15.
     */
    private void drawRoad(Graphics g, Car car) {
        // Rows run 0 to 69 in steps of GameState.rowStep, and the row index i / rowStep selects the
        // shape. This assumes rowStep divides into fewer than roadRows rows.
        for (int i = 0; i < 70; i += GameState.rowStep) {
            g.setColor(0);
            // This curve bookkeeping sits inside the band loop, but only the first band of a frame
            // can change inCurve, so car.curve steps once per curve entered.
            if (this.segments[this.segmentIndex].symbol == '|') {
                if (this.inCurve) {
                    this.inCurve = false;
                }
            } else if (!this.inCurve) {
                // The car's curve is stepped once, 0-3, at the start of each curve, and it is
                // used for the level 4 backdrop choice.
                ++car.curve;
                if (car.curve == 4) {
                    car.curve = 0;
                }
                this.inCurve = true;
            }
            // The stripe index adds (70 - i) * 33 / (30 + i), which is 77 at the top band and 0 at
            // i 69, so far bands read stripes further ahead. car.jumpOffset ends the loop holding
            // the phase of the last band drawn.
            if (this.phaseFlags[(car.distance + ((70 - i) * 33 / (30 + i))) / 20 % 200]) {
                this.drawSprite(g, this.roadImage, this.roadShapes[i / GameState.rowStep], (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 - this.halfWidths[i / GameState.rowStep], 150 + i);
                car.jumpOffset = 1;
            } else {
                this.drawSprite(g, this.roadImage, this.roadShapes[GameState.roadRows + i / GameState.rowStep], (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 - this.halfWidths[i / GameState.rowStep], 150 + i);
                car.jumpOffset = 0;
            }
            // The left strip ends 5 pixels inside the road's left edge, and the right strip starts
            // 5 pixels inside its right edge, so both overlap the road slightly.
            this.drawSprite(g, this.sidewalkImage, this.sidewalkShapes[i / GameState.rowStep], 5 + (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 - this.halfWidths[i / GameState.rowStep] - this.sidewalkShapes[i / GameState.rowStep][2], 150 + i);
            this.drawSprite(g, this.grassImage, this.grassShapes[i / GameState.rowStep], (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 + this.halfWidths[i / GameState.rowStep] - 5, 150 + i);
            // The level 4 strip swap happens inside the band loop. On the first frame it applies,
            // the bands after the current one already use the new strip.
            if (level == 4) {
                if (car.totalDistance - 6200 > 0 && car.totalDistance - 7600 < 0) {
                    int step = 0;
                    this.grassShapes = this.hedgeShapes;
                    this.grassImage = this.hedgeImage;
                } else if (car.totalDistance - 7600 > 0) {
                    this.grassShapes = this.sidewalkShapes2;
                    this.grassImage = this.sidewalkImage2;
                }
            }
        }
    }

    /**
     * Paints this level's roadside scenery in a fixed back-to-front order, with the road edge
     * helpers drawn between groups. An item is shown while its states distance is between 11 and
     * 190, and its frame comes from that distance, so nearer items use higher frame numbers.
     * assignSlots runs first so that the extra slots match this frame's distances.
     */
    private void drawObjects(Graphics g, Car car) {
        this.assignSlots();
        int i = 0;
        int j;
        // Level 1 draws group 3, group 0, group 1, the curb triangles, and then group 2 on each
        // side of the road. Later sprites cover earlier ones.
        if (this.level == 1) {
            for (j = this.sceneryGroups[3].count - 1; j >= 0; --j) {
                if (this.sceneryGroups[3].getStates(j) <= 190 && this.sceneryGroups[3].getStates(j) > 10 && (this.sceneryGroups[3].getCell(i, j) - car.totalDistance > 0 && this.sceneryGroups[3].getCell(i, j) - car.totalDistance < 200 || car.totalDistance > this.totalLength - 190 && this.sceneryGroups[3].getCell(i, j) - car.totalDistance < 200)) {
                    // Example: states 190 gives frame 4 - 3 = 1, and states 11 gives frame 4.
                    int frame = 4 - this.sceneryGroups[3].getStates(j) / 50;
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[frame], (70 - j) * (70 - j) * this.tilt / 4900 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[frame][2] / 2, 150 + this.sceneryGroups[3].getKind(j) - this.sceneryGroups[3].frames[frame][3] - 10);
                }
            }
            for (j = 0; j < this.sceneryGroups[0].count; ++j) {
                if (this.sceneryGroups[0].getStates(j) <= 190 && this.sceneryGroups[0].getStates(j) > 10) {
                    // images[3 - states / 66] picks image 1 at states 190 and image 3 at states
                    // 11. The x shift (70 - kind) * tilt / 70 makes far items follow the curve
                    // more.
                    g.drawImage(this.sceneryGroups[0].images[3 - this.sceneryGroups[0].getStates(this.sceneryGroups[0].extra[j]) / 66], (70 - this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j])) * this.tilt / 70 + 88 + this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j]) * car.getPosition() / 60 - this.sceneryGroups[0].images[3 - this.sceneryGroups[0].getStates(this.sceneryGroups[0].extra[j]) / 66].getWidth() - 20 * this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j]) / 10 - 30, 150 + this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j]) - this.sceneryGroups[0].images[3 - this.sceneryGroups[0].getStates(this.sceneryGroups[0].extra[j]) / 66].getHeight() - 5, 20);
                }
            }
            for (j = this.sceneryGroups[1].count - 1; j >= 0; --j) {
                if (this.sceneryGroups[1].getStates(j) <= 190 && this.sceneryGroups[1].getStates(j) > 10) {
                    this.drawSprite(g, this.sceneryGroups[1].image, this.sceneryGroups[1].frames[5 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 40], (70 - this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j])) * this.tilt / 70 + 88 + this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) * car.getPosition() / 60 - this.sceneryGroups[1].frames[5 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 40][2] - 20 * this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) / 10 - 20, 150 + this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) - this.sceneryGroups[1].frames[5 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 40][3] - 5);
                }
            }
            this.drawRoadCurb(g, car);
            // Each item of this group is drawn as a stacked pair. The lower sprite uses frame 6 -
            // states / 34 (1 to 6), nudged by carOffsets[6 - frame][0]. The upper sprite uses that
            // frame + 7, raised by the lower frame's height. baseY keeps items whose kind is below
            // 10 on the horizon line.
            for (j = this.sceneryGroups[2].count - 1; j >= 0; --j) {
                if (this.sceneryGroups[2].getStates(j) <= 190 && this.sceneryGroups[2].getStates(j) > 10) {
                    int baseY;
                    if ((baseY = 150 + this.sceneryGroups[2].getKind(j) - 10) < 150) {
                        baseY = 150;
                    }
                    int frame = 6 - this.sceneryGroups[2].getStates(j) / 34;
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[frame], (70 - this.sceneryGroups[2].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[2].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[2].frames[frame][2] - 5 - 15 * this.sceneryGroups[2].getKind(j) / 10 - this.carOffsets[6 - frame][0], baseY - this.sceneryGroups[2].frames[frame][3]);
                    frame = 6 - this.sceneryGroups[2].getStates(j) / 34 + 7;
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[frame], (70 - this.sceneryGroups[2].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[2].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[2].frames[frame][2] - 5 - 15 * this.sceneryGroups[2].getKind(j) / 10, baseY - this.sceneryGroups[2].frames[frame][3] - this.sceneryGroups[2].frames[frame - 7][3]);
                }
            }
            // The same group is drawn again on the other side of the road, offset by +17 + 23 *
            // kind / 10 instead of -5 - 15 * kind / 10.
            for (j = this.sceneryGroups[2].count - 1; j >= 0; --j) {
                if (this.sceneryGroups[2].getStates(j) <= 190 && this.sceneryGroups[2].getStates(j) > 10) {
                    int baseY;
                    if ((baseY = 150 + this.sceneryGroups[2].getKind(j) - 10) < 150) {
                        baseY = 150;
                    }
                    int frame = 6 - this.sceneryGroups[2].getStates(j) / 34;
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[frame], (70 - this.sceneryGroups[2].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[2].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[2].frames[frame][2] + 17 + 23 * this.sceneryGroups[2].getKind(j) / 10 - this.carOffsets[6 - frame][0], baseY - this.sceneryGroups[2].frames[frame][3]);
                    frame = 6 - this.sceneryGroups[2].getStates(j) / 34 + 7;
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[frame], (70 - this.sceneryGroups[2].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[2].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[2].frames[frame][2] + 17 + 23 * this.sceneryGroups[2].getKind(j) / 10, baseY - this.sceneryGroups[2].frames[frame][3] - this.sceneryGroups[2].frames[frame - 7][3]);
                }
            }
        } else if (this.level == 2) {
            // Level 2 draws group 4, then group 2, then the edge lines. Groups 0 and 1 follow,
            // then the shadow triangle, then group 3 as pairs on both sides.
            for (j = 0; j < this.sceneryGroups[4].count; ++j) {
                if (this.sceneryGroups[4].getStates(j) <= 190 && this.sceneryGroups[4].getStates(j) > 10 && (this.sceneryGroups[4].getCell(i, j) - car.totalDistance > 0 && this.sceneryGroups[4].getCell(i, j) - car.totalDistance < 200 || car.totalDistance > this.totalLength - 190 && this.sceneryGroups[4].getCell(i, j) - car.totalDistance < 200)) {
                    this.drawSprite(g, this.sceneryGroups[4].image, this.sceneryGroups[4].frames[4 - this.sceneryGroups[4].getStates(j) / 50], (70 - j) * (70 - j) * this.tilt / 4900 + 88 + this.sceneryGroups[4].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[4].frames[4 - this.sceneryGroups[4].getStates(j) / 50][2] / 2, 150 + this.sceneryGroups[4].getKind(j) - this.sceneryGroups[4].frames[4 - this.sceneryGroups[4].getStates(j) / 50][3] - 10);
                }
            }
            for (j = 0; j < this.sceneryGroups[2].count; ++j) {
                if (this.sceneryGroups[2].getStates(j) <= 190 && this.sceneryGroups[2].getStates(j) > 10) {
                    // Frame 3 - states / 51 runs from 0 at states 190 to 3 at states 11.
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[3 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 51], (70 - this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j])) * this.tilt / 70 + 88 + this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) * car.getPosition() / 50 + 20 * this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) / 10 + 30, 150 + this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) - this.sceneryGroups[2].frames[3 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 51][3] + 5);
                }
            }
            this.drawRoadEdge(g, car);
            for (j = 0; j < this.sceneryGroups[0].count; ++j) {
                if (this.sceneryGroups[0].getStates(j) <= 190 && this.sceneryGroups[0].getStates(j) > 10) {
                    g.drawImage(this.sceneryGroups[0].images[3 - this.sceneryGroups[0].getStates(this.sceneryGroups[0].extra[j]) / 66], (70 - this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j])) * this.tilt / 70 + 88 + this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j]) * car.getPosition() / 60 - this.sceneryGroups[0].images[3 - this.sceneryGroups[0].getStates(this.sceneryGroups[0].extra[j]) / 66].getWidth() - 20 * this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j]) / 10 - 30, 150 + this.sceneryGroups[0].getKind(this.sceneryGroups[0].extra[j]) - this.sceneryGroups[0].images[3 - this.sceneryGroups[0].getStates(this.sceneryGroups[0].extra[j]) / 66].getHeight() - 5, 20);
                }
            }
            for (j = 0; j < this.sceneryGroups[1].count; ++j) {
                if (this.sceneryGroups[1].getStates(j) <= 190 && this.sceneryGroups[1].getStates(j) > 10) {
                    // This group sits only kind / 2 below the horizon, so it rises more slowly
                    // than the others as it nears.
                    this.drawSprite(g, this.sceneryGroups[1].image, this.sceneryGroups[1].frames[5 - this.sceneryGroups[1].getStates(j) / 40], (70 - this.sceneryGroups[1].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[1].getKind(j) * car.getPosition() / 50 + 20 * this.sceneryGroups[1].getKind(j) / 10 + 25, 150 + this.sceneryGroups[1].getKind(j) / 2 - this.sceneryGroups[1].frames[5 - this.sceneryGroups[1].getStates(j) / 40][3] - 3);
                }
            }
            this.drawRoadShadow(g, car);
            for (j = 0; j < this.sceneryGroups[3].count; ++j) {
                if (this.sceneryGroups[3].getStates(j) <= 190 && this.sceneryGroups[3].getStates(j) > 10) {
                    int baseY;
                    if ((baseY = 150 + this.sceneryGroups[3].getKind(j) - 10) < 150) {
                        baseY = 150;
                    }
                    int frame = 6 - this.sceneryGroups[3].getStates(j) / 34;
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[frame], (70 - this.sceneryGroups[3].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[frame][2] - 5 - 15 * this.sceneryGroups[3].getKind(j) / 10 - this.carOffsets[6 - frame][0], baseY - this.sceneryGroups[3].frames[frame][3]);
                    frame = 6 - this.sceneryGroups[3].getStates(j) / 34 + 7;
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[frame], (70 - this.sceneryGroups[3].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[frame][2] - 5 - 15 * this.sceneryGroups[3].getKind(j) / 10, baseY - this.sceneryGroups[3].frames[frame][3] - this.sceneryGroups[3].frames[frame - 7][3]);
                }
            }
            for (j = 0; j < this.sceneryGroups[3].count; ++j) {
                if (this.sceneryGroups[3].getStates(j) <= 190 && this.sceneryGroups[3].getStates(j) > 10) {
                    int baseY;
                    if ((baseY = 150 + this.sceneryGroups[3].getKind(j) - 10) < 150) {
                        baseY = 150;
                    }
                    int frame = 6 - this.sceneryGroups[3].getStates(j) / 34;
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[frame], (70 - this.sceneryGroups[3].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[frame][2] + 20 + 23 * this.sceneryGroups[3].getKind(j) / 10 - this.carOffsets[6 - frame][0], baseY - this.sceneryGroups[3].frames[frame][3]);
                    frame = 6 - this.sceneryGroups[3].getStates(j) / 34 + 7;
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[frame], (70 - this.sceneryGroups[3].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[frame][2] + 20 + 23 * this.sceneryGroups[3].getKind(j) / 10, baseY - this.sceneryGroups[3].frames[frame][3] - this.sceneryGroups[3].frames[frame - 7][3]);
                }
            }
        } else if (this.level == 3) {
            for (j = 0; j < this.sceneryGroups[3].count; ++j) {
                if (this.sceneryGroups[3].getStates(j) <= 190 && this.sceneryGroups[3].getStates(j) > 10 && (this.sceneryGroups[3].getCell(i, j) - car.totalDistance > 0 && this.sceneryGroups[3].getCell(i, j) - car.totalDistance < 200 || car.totalDistance > this.totalLength - 190 && this.sceneryGroups[3].getCell(i, j) - car.totalDistance < 200)) {
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[4 - this.sceneryGroups[3].getStates(j) / 50], (70 - j) * (70 - j) * this.tilt / 4900 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[4 - this.sceneryGroups[3].getStates(j) / 50][2] / 2, 150 + this.sceneryGroups[3].getKind(j) - this.sceneryGroups[3].frames[4 - this.sceneryGroups[3].getStates(j) / 50][3] - 10);
                }
            }
            for (j = 0; j < this.sceneryGroups[1].count; ++j) {
                if (this.sceneryGroups[1].getStates(j) <= 190 && this.sceneryGroups[1].getStates(j) > 10) {
                    this.drawSprite(g, this.sceneryGroups[1].image, this.sceneryGroups[1].frames[3 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 51], (70 - this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j])) * this.tilt / 70 + 88 + this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) * car.getPosition() / 60 + 15 + 45 * this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) / 10, 150 + this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) - this.sceneryGroups[1].frames[3 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 51][3] + 5);
                }
            }
            for (j = 0; j < this.sceneryGroups[2].count; ++j) {
                if (this.sceneryGroups[2].getStates(j) <= 190 && this.sceneryGroups[2].getStates(j) > 10) {
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[5 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 40], (70 - this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j])) * this.tilt / 70 + 88 - this.sceneryGroups[2].frames[5 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 40][2] + this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) * car.getPosition() / 60 - 20 * this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) / 10 - 10, 150 + this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) - this.sceneryGroups[2].frames[5 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 40][3] - 3);
                }
            }
            for (j = 0; j < this.sceneryGroups[0].count; ++j) {
                if (this.sceneryGroups[0].getStates(j) <= 190 && this.sceneryGroups[0].getStates(j) > 10) {
                    int baseY;
                    if ((baseY = 150 + this.sceneryGroups[0].getKind(j) - 10) < 150) {
                        baseY = 150;
                    }
                    int frame = 6 - this.sceneryGroups[0].getStates(j) / 34;
                    // On level 3 this paired group moves with car position / 40 and spreads by 17
                    // * kind / 8, so it shifts more with the car than the pairs on levels 1 and 2.
                    this.drawSprite(g, this.sceneryGroups[0].image, this.sceneryGroups[0].frames[frame], (70 - this.sceneryGroups[0].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[0].getKind(j) * car.getPosition() / 40 - this.sceneryGroups[0].frames[frame][2] + 10 + 17 * this.sceneryGroups[0].getKind(j) / 8 - this.carOffsets[6 - frame][0], baseY - this.sceneryGroups[0].frames[frame][3]);
                    frame = 6 - this.sceneryGroups[0].getStates(j) / 34 + 7;
                    this.drawSprite(g, this.sceneryGroups[0].image, this.sceneryGroups[0].frames[frame], (70 - this.sceneryGroups[0].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[0].getKind(j) * car.getPosition() / 40 - this.sceneryGroups[0].frames[frame][2] + 10 + 17 * this.sceneryGroups[0].getKind(j) / 8, baseY - this.sceneryGroups[0].frames[frame][3] - this.sceneryGroups[0].frames[frame - 7][3]);
                }
            }
        } else if (this.level == 4) {
            for (j = 0; j < this.sceneryGroups[3].count; ++j) {
                if (this.sceneryGroups[3].getStates(j) <= 190 && this.sceneryGroups[3].getStates(j) > 10 && (this.sceneryGroups[3].getCell(i, j) - car.totalDistance > 0 && this.sceneryGroups[3].getCell(i, j) - car.totalDistance < 200 || car.totalDistance > this.totalLength - 190 && this.sceneryGroups[3].getCell(i, j) - car.totalDistance < 200)) {
                    this.drawSprite(g, this.sceneryGroups[3].image, this.sceneryGroups[3].frames[4 - this.sceneryGroups[3].getStates(j) / 50], (70 - j) * (70 - j) * this.tilt / 4900 + 88 + this.sceneryGroups[3].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[3].frames[4 - this.sceneryGroups[3].getStates(j) / 50][2] / 2, 150 + this.sceneryGroups[3].getKind(j) - this.sceneryGroups[3].frames[4 - this.sceneryGroups[3].getStates(j) / 50][3] - 10);
                }
            }
            for (j = 0; j < this.sceneryGroups[1].count; ++j) {
                if (this.sceneryGroups[1].getStates(j) <= 190 && this.sceneryGroups[1].getStates(j) > 10) {
                    this.drawSprite(g, this.sceneryGroups[1].image, this.sceneryGroups[1].frames[3 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 51], (70 - this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j])) * this.tilt / 70 + 88 + this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) * car.getPosition() / 50 + 20 * this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) / 10, 150 + this.sceneryGroups[1].getKind(this.sceneryGroups[1].extra[j]) - this.sceneryGroups[1].frames[3 - this.sceneryGroups[1].getStates(this.sceneryGroups[1].extra[j]) / 51][3] + 5);
                }
            }
            for (j = 0; j < this.sceneryGroups[2].count; ++j) {
                if (this.sceneryGroups[2].getStates(j) <= 190 && this.sceneryGroups[2].getStates(j) > 10) {
                    this.drawSprite(g, this.sceneryGroups[2].image, this.sceneryGroups[2].frames[5 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 40], (70 - this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j])) * this.tilt / 70 + 88 - this.sceneryGroups[2].frames[5 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 40][2] + this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) * car.getPosition() / 60 - 20 * this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) / 10 - 20, 150 + this.sceneryGroups[2].getKind(this.sceneryGroups[2].extra[j]) - this.sceneryGroups[2].frames[5 - this.sceneryGroups[2].getStates(this.sceneryGroups[2].extra[j]) / 40][3]);
                }
            }
            for (j = 0; j < this.sceneryGroups[0].count; ++j) {
                if (this.sceneryGroups[0].getStates(j) <= 190 && this.sceneryGroups[0].getStates(j) > 10) {
                    int baseY;
                    if ((baseY = 150 + this.sceneryGroups[0].getKind(j) - 10) < 150) {
                        baseY = 150;
                    }
                    // Level 4 draws this group as single sprites, without the upper frame used by
                    // the paired groups on other levels.
                    this.drawSprite(g, this.sceneryGroups[0].image, this.sceneryGroups[0].frames[6 - this.sceneryGroups[0].getStates(j) / 34], (70 - this.sceneryGroups[0].getKind(j)) * this.tilt / 70 + 88 + this.sceneryGroups[0].getKind(j) * car.getPosition() / 50 - this.sceneryGroups[0].frames[6 - this.sceneryGroups[0].getStates(j) / 34][2] + 10 + 15 * this.sceneryGroups[0].getKind(j) / 10, baseY - this.sceneryGroups[0].frames[6 - this.sceneryGroups[0].getStates(j) / 34][3]);
                }
            }
            // For 500 units after each checkpoint distance, four arrow images are drawn near the
            // screen centre. The last one slides by wheelOffset, which grows by half the arrow
            // width every 150 ms and returns to 0 once it passes the full width. Example: width 20
            // steps through 0, 10 and 20, then 30 is reset to 0.
            for (j = 0; j < this.checkpoints.length; ++j) {
                if (car.totalDistance - this.checkpoints[j] > 0 && car.totalDistance - this.checkpoints[j] < 500) {
                    g.drawImage(this.arrows2Image, (176 - this.arrowsImage.getWidth()) / 2 + 2 * this.arrowsImage.getWidth() - 20, (220 - this.arrowsImage.getHeight()) / 2, 0);
                    g.drawImage(this.arrows2Image, (176 - this.arrowsImage.getWidth()) / 2 + 2 * this.arrowsImage.getWidth() - this.arrowsImage.getWidth() / 2 - 20, (220 - this.arrowsImage.getHeight()) / 2, 0);
                    g.drawImage(this.arrows2Image, (176 - this.arrowsImage.getWidth()) / 2 + 2 * this.arrowsImage.getWidth() - this.arrowsImage.getWidth() - 19, (220 - this.arrowsImage.getHeight()) / 2, 0);
                    g.drawImage(this.arrowsImage, (176 - this.arrowsImage.getWidth()) / 2 + 2 * this.arrowsImage.getWidth() - this.wheelOffset - 20, (220 - this.arrowsImage.getHeight()) / 2, 0);
                    if (this.hasElapsed(150L)) {
                        this.wheelOffset += this.arrowsImage.getWidth() / 2;
                        if (this.wheelOffset > this.arrowsImage.getWidth()) {
                            this.wheelOffset = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws traffic and opponents farthest first, in the order that sortDrawOrder computes. Each
     * item's current cell position is then stored as its key, so the next frame's sort uses
     * positions from this one. For traffic, the first flag is true for items in lane 0 or below,
     * and the second marks the last group when splitIndex is 1.
     */
    private void drawSorted(Graphics g, Car car) {
        this.sortDrawOrder();
        for (int i = 0; i < this.drawQueue.length; ++i) {
            // order holds the index of the ref to draw at this position, so refs are read through
            // drawQueue[index], not drawQueue[i].
            int index = this.drawQueue[i].order;
            if (this.drawQueue[index].kind - 1 == 0) {
                if (this.trafficGroups[this.drawQueue[index].group].getLane(this.drawQueue[index].slot) > 0) {
                    if (this.splitIndex == 1 && this.drawQueue[index].group == this.trafficGroups.length - 1) {
                        this.trafficGroups[this.drawQueue[index].group].drawItem(g, car, this.tilt, this.drawQueue[index], false, true);
                    } else {
                        this.trafficGroups[this.drawQueue[index].group].drawItem(g, car, this.tilt, this.drawQueue[index], false, false);
                    }
                } else if (this.splitIndex == 1 && this.drawQueue[index].group == this.trafficGroups.length - 1) {
                    this.trafficGroups[this.drawQueue[index].group].drawItem(g, car, this.tilt, this.drawQueue[index], true, true);
                } else {
                    this.trafficGroups[this.drawQueue[index].group].drawItem(g, car, this.tilt, this.drawQueue[index], true, false);
                }
                this.drawQueue[index].key = this.trafficGroups[this.drawQueue[index].group].getCell(this.drawQueue[index].slot, this.trafficGroups[this.drawQueue[index].group].getCellIndex(this.drawQueue[index].slot));
            } else if (this.drawQueue[index].kind - 2 == 0) {
                this.vehicleGroups[this.drawQueue[index].group].drawItem(g, car, this.tilt, this.drawQueue[index], this.arrowImage);
                this.drawQueue[index].key = this.vehicleGroups[this.drawQueue[index].group].getCell(this.drawQueue[index].slot, this.vehicleGroups[this.drawQueue[index].group].getCellIndex(this.drawQueue[index].slot));
            }
        }
    }

    /**
     * On level 2 it draws two vertical lines for each pixel row near the middle of the right
     * strip. Each line runs from that row up to the mirrored height above the horizon, for bands
     * with row below 70 - 7 * rowStep. It then fills one triangle from a point near the top band
     * at y 141 to the strip edge at band 70 - 7 * rowStep.
     */
    private void drawRoadEdge(Graphics g, Car car) {
        int next;

        if (this.level == 2) {
            int row = 0;
            // Example: rowStep 5 gives a limit of 35, so rows 0 to 30 are drawn.
            for (row = 0; row < 70 - GameState.rowStep - 6 * GameState.rowStep; row += GameState.rowStep) {
                g.setColor(29, 54, 39);
                int x1 = (70 - row) * (70 - row) * this.tilt / 4900 + 88 + row * car.getPosition() / 25 + this.halfWidths[row / GameState.rowStep] + this.grassShapes[row / GameState.rowStep][2] / 2 - 5;
                next = row + GameState.rowStep;
                int x2 = (70 - next) * (70 - next) * this.tilt / 4900 + 88 + next * car.getPosition() / 25 + this.halfWidths[next / GameState.rowStep] + this.grassShapes[next / GameState.rowStep][2] / 2;
                int y1 = 150 + row;
                int y2 = 150 + next;
                for (int step = 0; step < GameState.rowStep; ++step) {
                    // Each of the rowStep sub-rows is interpolated linearly between the edge points
                    // of two adjacent rows. y2 - y1 equals rowStep, so it is never zero while rowStep
                    // > 0.
                    int lineX = (150 + row + step - y1) * (x2 - x1) / (y2 - y1) + x1;
                    g.drawLine(lineX - 4, 150 + row + step, lineX - 4, 150 - row - step - 10);
                    g.drawLine(lineX - 2, 150 + row + step, lineX - 2, 150 - row - step - 10);
                }
            }
        }
        for (int i = 0; i < 70 - GameState.rowStep; i += GameState.rowStep) {
            // i equals 70 - 7 * rowStep only when rowStep divides 70. With rowStep 5 that is band
            // 35, while with rowStep 3 no band matches and nothing is drawn.
            if (i == 70 - 7 * GameState.rowStep) {
                next = i + GameState.rowStep;
                int x1 = (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 + this.halfWidths[i / GameState.rowStep] + this.grassShapes[i / GameState.rowStep][2];
                int x2 = (70 - next) * (70 - next) * this.tilt / 4900 + 88 + next * car.getPosition() / 25 + this.halfWidths[next / GameState.rowStep] + this.grassShapes[next / GameState.rowStep][2];
                int y1 = 150 + i;
                // Because y1 is 150 + i, the numerator is 0, so edgeX equals x1.
                int edgeX = (150 + i - y1) * (x2 - x1) / (150 + next - y1) + x1;
                g.setColor(189, 131, 56);
                // 4900 * tilt / 4900 is just tilt and the position term is 0, so the apex x is 83
                // + tilt + halfWidths[0] + grassShapes[0][2] / 2.
                LyricsCanvas.instance.drawTriangle(g, -5 + 4900 * this.tilt / 4900 + 88 + 0 * car.getPosition() / 25 + this.halfWidths[0 / GameState.rowStep] + this.grassShapes[0 / GameState.rowStep][2] / 2, 141, edgeX, 105, edgeX, 86);
            }
        }
    }

    /**
     * Fills one triangle from an apex at y 152 to a 39-pixel vertical edge starting at band 70 - 7
     * * rowStep. It uses the same edge x as drawRoadEdge's triangle, and the same rule that
     * rowStep must divide 70 applies.
     */
    private void drawRoadShadow(Graphics g, Car car) {
        for (int i = 0; i < 70 - GameState.rowStep; i += GameState.rowStep) {
            if (i == 70 - 7 * GameState.rowStep) {
                int next = i + GameState.rowStep;
                int x1 = (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 + this.halfWidths[i / GameState.rowStep] + this.grassShapes[i / GameState.rowStep][2];
                int x2 = (70 - next) * (70 - next) * this.tilt / 4900 + 88 + next * car.getPosition() / 25 + this.halfWidths[next / GameState.rowStep] + this.grassShapes[next / GameState.rowStep][2];
                int y1 = 150 + i;
                int edgeX = (150 + i - y1) * (x2 - x1) / (150 + next - y1) + x1;
                g.setColor(90, 34, 29);
                LyricsCanvas.instance.drawTriangle(g, -5 + 4900 * this.tilt / 4900 + 88 + 0 * car.getPosition() / 25 + this.halfWidths[0 / GameState.rowStep] + this.grassShapes[0 / GameState.rowStep][2] / 2, 152, edgeX, 150 + i, edgeX, 150 + i + 39);
            }
        }
    }

    /**
     * Fills two triangles from one apex, placed 2 pixels right of drawRoadShadow's, to the strip
     * edge. The lighter triangle covers y from band - 10 to band + 9, and the darker one covers
     * band + 10 to band + 39. upperX and lowerX both reduce to x1.
     */
    private void drawRoadCurb(Graphics g, Car car) {
        for (int i = 0; i < 70 - GameState.rowStep; i += GameState.rowStep) {
            if (i == 70 - 7 * GameState.rowStep) {
                int next = i + GameState.rowStep;
                int x1 = (70 - i) * (70 - i) * this.tilt / 4900 + 88 + i * car.getPosition() / 25 + this.halfWidths[i / GameState.rowStep] + this.grassShapes[i / GameState.rowStep][2];
                int x2 = (70 - next) * (70 - next) * this.tilt / 4900 + 88 + next * car.getPosition() / 25 + this.halfWidths[next / GameState.rowStep] + this.grassShapes[next / GameState.rowStep][2];
                int y1 = 150 + i;
                int y2 = 150 + next;
                g.setColor(135, 123, 122);
                int step = 0;
                int upperX = (150 + i - y1) * (x2 - x1) / (y2 - y1) + x1;
                LyricsCanvas.instance.drawTriangle(g, -3 + 4900 * this.tilt / 4900 + 88 + 0 * car.getPosition() / 25 + this.halfWidths[0 / GameState.rowStep] + this.grassShapes[0 / GameState.rowStep][2] / 2, 152, upperX, 150 + i - 10, upperX, 150 + i + 9);
                g.setColor(100, 90, 89);
                int lowerX = (150 + i - y1) * (x2 - x1) / (y2 - y1) + x1;
                LyricsCanvas.instance.drawTriangle(g, -3 + 4900 * this.tilt / 4900 + 88 + 0 * car.getPosition() / 25 + this.halfWidths[0 / GameState.rowStep] + this.grassShapes[0 / GameState.rowStep][2] / 2, 152, lowerX, 150 + i + 10, lowerX, 150 + i + 39);
            }
        }
    }

    /**
     * Resets order to identity, copies each ref's key, and sorts the keys in descending order,
     * carrying order along, so the largest cell position is drawn first. The exchange sort makes
     * about n * n / 2 comparisons. Example: keys 100, 300, 200 end as 300, 200, 100 with order 1,
     * 2, 0. The identity pass counts items group by group, so the group counts must add up to
     * drawQueue.length.
     */
    private void sortDrawOrder() {
        int index = 0;
        int i = 0;
        for (i = 0; i < this.trafficGroups.length; ++i) {
            int j = 0;
            while (j < this.trafficGroups[i].count) {
                this.drawQueue[index].order = index;
                ++j;
                ++index;
            }
        }
        for (i = 0; i < this.vehicleGroups.length; ++i) {
            int j = 0;
            while (j < this.vehicleGroups[i].count) {
                this.drawQueue[index].order = index;
                ++j;
                ++index;
            }
        }
        for (i = 0; i < this.drawQueue.length; ++i) {
            this.drawKeys[i] = this.drawQueue[i].key;
        }
        // Sort by key, farthest first
        for (i = 0; i < this.drawQueue.length - 1; ++i) {
            for (int j = i; j < this.drawQueue.length; ++j) {
                if (this.drawKeys[i] < this.drawKeys[j]) {
                    int key = this.drawKeys[i];
                    this.drawKeys[i] = this.drawKeys[j];
                    this.drawKeys[j] = key;
                    int order = this.drawQueue[i].order;
                    this.drawQueue[i].order = this.drawQueue[j].order;
                    this.drawQueue[j].order = order;
                }
            }
        }
    }

    /**
     * For groups of 3, 4 or 6 items, maps each item's states distance band to a slot in extra,
     * with the farthest band at slot 0. Example: with 4 items, states 120 falls in 101 to 150 and
     * goes to extra[1]. Items outside 1 to 200 leave the slots untouched, so a slot keeps its last
     * index. When two items share a band, the later one wins, and groups of other sizes are
     * skipped.
     */
    private void assignSlots() {
        int i = 0;
        for (i = 0; i < this.sceneryGroups.length; ++i) {
            for (int j = 0; j < this.sceneryGroups[i].count; ++j) {
                if (this.sceneryGroups[i].count == 3) {
                    if (this.sceneryGroups[i].getStates(j) > 140 && this.sceneryGroups[i].getStates(j) <= 200) {
                        this.sceneryGroups[i].extra[0] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 80 && this.sceneryGroups[i].getStates(j) <= 140) {
                        this.sceneryGroups[i].extra[1] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 0 && this.sceneryGroups[i].getStates(j) <= 80) {
                        this.sceneryGroups[i].extra[2] = j;
                    }
                }
                if (this.sceneryGroups[i].count == 4) {
                    if (this.sceneryGroups[i].getStates(j) > 150 && this.sceneryGroups[i].getStates(j) <= 200) {
                        this.sceneryGroups[i].extra[0] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 100 && this.sceneryGroups[i].getStates(j) <= 150) {
                        this.sceneryGroups[i].extra[1] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 50 && this.sceneryGroups[i].getStates(j) <= 100) {
                        this.sceneryGroups[i].extra[2] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 0 && this.sceneryGroups[i].getStates(j) <= 50) {
                        this.sceneryGroups[i].extra[3] = j;
                    }
                } else if (this.sceneryGroups[i].count == 6) {
                    if (this.sceneryGroups[i].getStates(j) > 170 && this.sceneryGroups[i].getStates(j) <= 200) {
                        this.sceneryGroups[i].extra[0] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 140 && this.sceneryGroups[i].getStates(j) <= 170) {
                        this.sceneryGroups[i].extra[1] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 110 && this.sceneryGroups[i].getStates(j) <= 140) {
                        this.sceneryGroups[i].extra[2] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 80 && this.sceneryGroups[i].getStates(j) <= 110) {
                        this.sceneryGroups[i].extra[3] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 40 && this.sceneryGroups[i].getStates(j) <= 80) {
                        this.sceneryGroups[i].extra[4] = j;
                    } else if (this.sceneryGroups[i].getStates(j) > 0 && this.sceneryGroups[i].getStates(j) <= 40) {
                        this.sceneryGroups[i].extra[5] = j;
                    }
                }
            }
        }
    }

    /**
     * Returns true once more than interval ms have passed since startTime, and restarts the
     * interval from now. The countdown and the level 4 arrows share this one timestamp.
     */
    private boolean hasElapsed(long interval) {
        if (System.currentTimeMillis() - this.startTime - interval > 0L) {
            this.startTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Draws numbers from a sheet that holds digit d at x offset d * 11, by placing an 11 by 12
     * clip and shifting the sheet left by d * 11. In two-digit mode the clips are 8 pixels apart,
     * and value must stay within 0 to 99. Example: 23 at x 80 draws the sheet at 58 for the 2 and
     * at 55 (88 - 33) for the 3.
     */
    private void drawDigits(Graphics g, long value, int x, int y, Image numbers, boolean twoDigits) {
        try {
            int i = 0;
            if (twoDigits) {
                for (int j = 0; j < 2; ++j) {
                    g.setClip(x + j * 8, y, 11, 12);
                    if (j == 0) {
                        g.drawImage(numbers, (int) (x + j * 8 - value / 10L * 11), y, 0);
                    } else if (j == 1) {
                        g.drawImage(numbers, (int) (x + j * 8 - value % 10L * 11), y, 0);
                    }
                }
            } else {
                // Single-digit mode clips to the sheet's full height instead of 12 pixels.
                g.setClip(x, y, 11, numbers.getHeight());
                g.drawImage(numbers, (int) (x - value * 11), y, 0);
            }
            // The clip returns to the full 176 by 220 screen so later drawing is not cut off.
            g.setClip(0, 0, 176, 220);
        } catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Reads a table of clip rectangles (x, y, width, height) stored as
     * little-endian 16-bit values after a 16-bit entry count.
     */
    public final short[][] readShapes(String file) {
        short[][] rects = new short[0][0];
        InputStream is = MainClass.instance.getClass().getResourceAsStream(file);
        DataInputStream in = new DataInputStream(is);
        try {
            byte readByte = in.readByte();
            // The entry count is two bytes with the low byte first, cast to short before it sizes
            // the table.
            rects = new short[(short) ((in.readByte() << 8 & 0xFF00) | (readByte & 0xFF))][4];
            for (int i = 0; i < rects.length; ++i) {
                rects[i] = new short[4];
                byte low = in.readByte();
                byte high = in.readByte();
                rects[i][0] = (short) ((high << 8 & 0xFF00) | (low & 0xFF));
                low = in.readByte();
                high = in.readByte();
                rects[i][1] = (short) ((high << 8 & 0xFF00) | (low & 0xFF));
                low = in.readByte();
                high = in.readByte();
                rects[i][2] = (short) ((high << 8 & 0xFF00) | (low & 0xFF));
                // The file stores right and bottom edges, which are turned into width and height
                // here. Example: left 10 and right 130 give a width of 120.
                rects[i][2] -= rects[i][0];
                low = in.readByte();
                high = in.readByte();
                rects[i][3] = (short) ((high << 8 & 0xFF00) | (low & 0xFF));
                rects[i][3] -= rects[i][1];
            }
            is.close();
        } catch (Exception e) {
        }
        // A failed read is swallowed. The table is empty if the count was never read; otherwise
        // the rows after the failure stay all zero.
        return rects;
    }

    /**
     * Draws the part of a sprite sheet given by clip (x, y, width, height) with its top-left
     * corner at (x, y). clipRect intersects with the current clip, which the other helpers reset
     * to the full screen, and this method resets it again afterwards. Example: clip 40, 10, 30, 20
     * at x 100 draws the sheet at 60, so sheet column 40 lands on screen column 100.
     */
    public final void drawSprite(Graphics g, Image image, short[] clip, int x, int y) {
        g.clipRect(x, y, clip[2], clip[3]);
        g.drawImage(image, x - clip[0], y - clip[1], 0);
        g.setClip(0, 0, 176, 220);
    }
}
