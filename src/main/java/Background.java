/*
 * Loads backdrop images for one of four road depths and draws them behind the road, with the
 * horizon line at y = 150. The constructor chooses the image set from depth, and both draw methods
 * branch on the same depth, so the image indices they read must match what was loaded.
 * drawBackground draws a fixed layout. drawScenery recomputes scrollOffset from the car's
 * totalDistance on every call, so the scenery slides as the car travels. For depth 4, the Car's
 * curve field picks the layout that either method draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {
    /**
     * Fixed at construction. Values 1 to 4 load images. Any other value leaves images null, and
     * neither draw method has a branch for it.
     */
    private int depth;
    public Image[] images;
    /**
     * Starts at 10, but drawScenery assigns it before each use, so the initial value is
     * overwritten on the first depth 4 draw.
     */
    private int scrollOffset;

    public Background(int depth) {
        // loadProgress is raised by 5 before and after loading.
        GameState.loadProgress += 5;
        this.depth = depth;
        this.scrollOffset = 10;
        // A failed load is swallowed. The array keeps any images created before the failure, later
        // entries stay null, and the second loadProgress step still runs.
        try {
            if (this.depth == 1) {
                this.images = new Image[1];
                this.images[0] = Image.createImage("/images/data/image/road4/back.png");
            } else if (this.depth == 2) {
                this.images = new Image[1];
                this.images[0] = Image.createImage("/images/data/image/road2/back.png");
            } else if (this.depth == 3) {
                this.images = new Image[1];
                this.images[0] = Image.createImage("/images/data/image/road3/back.png");
            } else if (this.depth == 4) {
                // Depth 4 needs five images, stored in the order the draw methods index them by
                // number.
                this.images = new Image[5];
                this.images[0] = Image.createImage("/images/data/image/road1/mgy.png");
                this.images[1] = Image.createImage("/images/data/image/road1/les.png");
                this.images[2] = Image.createImage("/images/data/image/road1/gorod.png");
                this.images[3] = Image.createImage("/images/data/image/road1/gorodles.png");
                this.images[4] = Image.createImage("/images/data/image/road1/lesgorod.png");
            }
        } catch (Exception e) {
        }
        GameState.loadProgress += 5;
    }

    /**
     * For depth 4, car.curve selects a track segment. Each segment subtracts the lengths of the
     * earlier segments from totalDistance, so its scroll offset restarts near zero. For example,
     * at curve 2 the offset is (totalDistance - 3400)/3 + 20. Scenery moves at one third of the
     * road speed.
     */
    public final void drawScenery(Graphics g, Car car) {
        if (this.depth == 4) {
            if (car.curve == 1) {
                // Example: totalDistance 2100 gives (300 / 3) + 10 = 110, and each further 3 units
                // of travel moves the scenery 1 px.
                this.scrollOffset = ((car.totalDistance - 1800) / 3) + 10;
                for (int i2 = 0; i2 < 1; i2++) {
                    // Runs once, with i2 = 0. It places images[2] one width to the left of offset
                    // - 190, so its right edge meets images[3], which is drawn next at offset -
                    // 190.
                    g.drawImage(this.images[2], (((i2 - 1) * this.images[2].getWidth()) + this.scrollOffset) - 190, 150 - this.images[2].getHeight(), 20);
                }
                g.drawImage(this.images[3], (0 * this.images[3].getWidth()) + this.scrollOffset + -190, 150 - this.images[3].getHeight(), 20);
                // Seven images[1] tiles, i3 from 2 to 8, begin one images[1] width to the right of
                // offset - 190 and continue rightward.
                for (int i3 = 2; i3 < 9; i3++) {
                    g.drawImage(this.images[1], (((i3 - 1) * this.images[1].getWidth()) + this.scrollOffset) - 190, 150 - this.images[1].getHeight(), 20);
                }
                // Its bottom edge sits 5 px below the horizon, at y 155.
                g.drawImage(this.images[0], this.scrollOffset - 50, (150 - this.images[0].getHeight()) + 5, 20);
            } else if (car.curve == 2) {
                this.scrollOffset = ((((car.totalDistance - 1800) - 600) - 1000) / 3) + 20;
                for (int i4 = 0; i4 < 4; i4++) {
                    g.drawImage(this.images[1], this.scrollOffset + (this.images[1].getWidth() * i4), 150 - this.images[1].getHeight(), 20);
                }
                // Thirteen images[2] copies, i5 from -3 to 9, start four widths to the left of
                // offset - 200. They are lowered 5 px so the run covers the screen on both sides
                // while it scrolls.
                for (int i5 = -3; i5 < 10; i5++) {
                    g.drawImage(this.images[2], (this.scrollOffset + (this.images[2].getWidth() * (i5 - 1))) - 200, (150 - this.images[2].getHeight()) + 5, 20);
                }
            } else if (car.curve == 3) {
                // This subtracts 6000 in total. For example, totalDistance 6300 gives 300 / 3 + 20
                // = 120.
                this.scrollOffset = ((((((car.totalDistance - 1800) - 600) - 1000) - 600) - 2000) / 3) + 20;
                for (int i6 = -3; i6 < 10; i6++) {
                    g.drawImage(this.images[2], (this.scrollOffset + (this.images[2].getWidth() * (i6 - 1))) - 10, (150 - this.images[2].getHeight()) + 5, 20);
                }
                for (int i7 = 0; i7 < 7; i7++) {
                    g.drawImage(this.images[1], (this.scrollOffset + (this.images[1].getWidth() * (i7 - 4))) - 200, 150 - this.images[1].getHeight(), 20);
                }
                // The loop above placed tiles at positions -4 to 2. These two continue at
                // positions 3 and 4 and step down 5 and then 10 px.
                g.drawImage(this.images[1], (this.scrollOffset + (this.images[1].getWidth() * 3)) - 200, (150 - this.images[1].getHeight()) + 5, 20);
                g.drawImage(this.images[1], (this.scrollOffset + (this.images[1].getWidth() * 4)) - 200, (150 - this.images[1].getHeight()) + 10, 20);
            } else if (car.curve == 0) {
                // This subtracts 7600 in total and starts at -194. totalDistance 7600 gives -194,
                // and 7900 gives -94.
                this.scrollOffset = -194 + ((((((((car.totalDistance - 1800) - 600) - 1000) - 600) - 2000) - 600) - 1000) / 3);
                for (int i8 = 0; i8 < 2; i8++) {
                    g.drawImage(this.images[1], (this.scrollOffset - this.images[1].getWidth()) + (this.images[1].getWidth() * i8), 150 - this.images[1].getHeight(), 20);
                }
                for (int i9 = 0; i9 < 13; i9++) {
                    // The second run of images[1] starts 144 px to the right of scrollOffset,
                    // after the two tiles drawn from scrollOffset minus one width.
                    g.drawImage(this.images[1], (this.scrollOffset + (this.images[1].getWidth() * i9)) + 144, 150 - this.images[1].getHeight(), 20);
                }
                // Unlike the other images, this one uses a fixed top of y 30 rather than a
                // position measured up from the horizon.
                g.drawImage(this.images[0], this.scrollOffset - 50, 30, 20);
            }
        } else if (this.depth == 4) {
            // Never reached: same condition as the branch above.
            if (car.curve == 1) {
                this.scrollOffset = ((car.totalDistance - 1800) / 3) + 10;
                for (int i10 = 0; i10 < 1; i10++) {
                    g.drawImage(this.images[2], (((i10 - 1) * this.images[2].getWidth()) + this.scrollOffset) - 190, 150 - this.images[2].getHeight(), 20);
                }
                g.drawImage(this.images[3], (0 * this.images[3].getWidth()) + this.scrollOffset + -190, 150 - this.images[3].getHeight(), 20);
                for (int i11 = 2; i11 < 9; i11++) {
                    g.drawImage(this.images[1], (((i11 - 1) * this.images[1].getWidth()) + this.scrollOffset) - 190, 150 - this.images[1].getHeight(), 20);
                }
                g.drawImage(this.images[0], this.scrollOffset - 25, (150 - this.images[0].getHeight()) + 5, 20);
            } else if (car.curve == 2) {
                this.scrollOffset = ((((car.totalDistance - 1800) - 600) - 1000) / 3) + 20;
                for (int i12 = 0; i12 < 4; i12++) {
                    g.drawImage(this.images[1], this.scrollOffset + (this.images[1].getWidth() * i12), 150 - this.images[1].getHeight(), 20);
                }
                for (int i13 = -3; i13 < 10; i13++) {
                    g.drawImage(this.images[2], (this.scrollOffset + (this.images[2].getWidth() * (i13 - 1))) - 200, (150 - this.images[2].getHeight()) + 5, 20);
                }
            } else if (car.curve == 3) {
                this.scrollOffset = ((((((car.totalDistance - 1800) - 600) - 1000) - 600) - 2000) / 3) + 20;
                for (int i14 = -3; i14 < 10; i14++) {
                    g.drawImage(this.images[2], (this.scrollOffset + (this.images[2].getWidth() * (i14 - 1))) - 10, (150 - this.images[2].getHeight()) + 5, 20);
                }
                for (int i15 = 0; i15 < 7; i15++) {
                    g.drawImage(this.images[1], (this.scrollOffset + (this.images[1].getWidth() * (i15 - 4))) - 200, 150 - this.images[1].getHeight(), 20);
                }
            } else if (car.curve == 0) {
                this.scrollOffset = -194 + ((((((((car.totalDistance - 1800) - 600) - 1000) - 600) - 2000) - 600) - 1000) / 3);
                for (int i16 = -2; i16 < 2; i16++) {
                    g.drawImage(this.images[1], (this.scrollOffset - this.images[1].getWidth()) + (this.images[1].getWidth() * i16), 150 - this.images[1].getHeight(), 20);
                }
                for (int i17 = -2; i17 < 13; i17++) {
                    g.drawImage(this.images[1], (this.scrollOffset + (this.images[1].getWidth() * i17)) + 144, 150 - this.images[1].getHeight(), 20);
                }
                g.drawImage(this.images[0], this.scrollOffset - 25, (150 - this.images[0].getHeight()) + 5, 20);
            }
        } else if (this.depth != 2 && this.depth == 3) {
            // Anchor 0 is treated by MIDP as top-left. The image top sits MainClass.backHeights[2]
            // pixels above the horizon.
            g.drawImage(this.images[0], -99, 150 - MainClass.backHeights[this.depth - 1], 0);
        }
    }

    /**
     * Draws the static layer for each depth. Depth 4 chooses its layout by car.curve. Other curves
     * and other depths draw nothing.
     */
    public final void drawBackground(Graphics g, Car car) {
        if (this.depth == 4) {
            if (car.curve == 0) {
                for (int i = 0; i < 2; i++) {
                    // Two images[1] tiles from x 0, with images[0] drawn next at x -40 and lowered
                    // 5 px.
                    g.drawImage(this.images[1], 0 + (this.images[1].getWidth() * i), 150 - this.images[1].getHeight(), 20);
                }
                g.drawImage(this.images[0], -40, (150 - this.images[0].getHeight()) + 5, 20);
            } else if (car.curve == 1) {
                for (int i2 = 0; i2 < 1; i2++) {
                    g.drawImage(this.images[2], 20 + ((i2 - 1) * this.images[2].getWidth()), 150 - this.images[2].getHeight(), 20);
                }
                g.drawImage(this.images[3], 20 + (0 * this.images[3].getWidth()), 150 - this.images[3].getHeight(), 20);
                for (int i3 = 2; i3 < 8; i3++) {
                    g.drawImage(this.images[1], 20 + ((i3 - 1) * this.images[1].getWidth()), 150 - this.images[1].getHeight(), 20);
                }
            } else if (car.curve == 2) {
                for (int i4 = -3; i4 < 9; i4++) {
                    g.drawImage(this.images[2], 20 + ((i4 - 1) * this.images[2].getWidth()), (150 - this.images[2].getHeight()) + 5, 20);
                }
            } else if (car.curve == 3) {
                for (int i5 = 1; i5 < 3; i5++) {
                    // Starts at 20 + 4 * images[1] width - 10, so the two images[2] copies follow
                    // the images[1] row. i5 runs 1 to 2 and gives offsets of 0 and 1 width.
                    g.drawImage(this.images[2], 20 + (this.images[1].getWidth() * 4) - 10 + ((i5 - 1) * this.images[2].getWidth()), (150 - this.images[2].getHeight()) + 5, 20);
                }
                for (int i6 = 0; i6 < 4; i6++) {
                    // i6 from 0 to 3 places four tiles from one width to the left of x 20. The two
                    // stepped tiles below continue at positions 3 and 4.
                    g.drawImage(this.images[1], 20 + ((i6 - 1) * this.images[1].getWidth()), 150 - this.images[1].getHeight(), 20);
                }
                g.drawImage(this.images[1], 20 + (this.images[1].getWidth() * 3), (150 - this.images[1].getHeight()) + 5, 20);
                g.drawImage(this.images[1], 20 + (this.images[1].getWidth() * 4), (150 - this.images[1].getHeight()) + 10, 20);
            }
        } else if (this.depth == 2) {
            // Each depth reads its own backHeights entry, depth - 1. The image top is placed that
            // many pixels above y 150.
            g.drawImage(this.images[0], 27, 150 - MainClass.backHeights[this.depth - 1], 0);
        } else if (this.depth == 3) {
            g.drawImage(this.images[0], -79, 150 - MainClass.backHeights[this.depth - 1], 0);
        } else if (this.depth == 1) {
            g.drawImage(this.images[0], 0, 150 - MainClass.backHeights[this.depth - 1], 0);
        }
    }
}
