/*
 * Moves a set of track entries, indexed 0 to count - 1, along a looping track, steers them
 * sideways around obstacles, and draws them in perspective. Each entry's lateral offset is held in
 * kinds. changeLane nudges it one unit per call towards the value that marks a lane, and lanes
 * records the lane once it is reached. updateItems picks each entry's current cell and turns its
 * distance ahead of the car into states and a depth value in flags, which drawItem uses for
 * position and frame. Speeds are held in hundredths, and scaleSpeed adjusts them for the frame
 * rate.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrackItems extends SceneObject {
    private int[] maxScore;
    private int[] speeds;
    private boolean[] spawned;
    /**
     * Direction of the current lane move: 1 lowers kinds, -1 raises it, 0 stops. The value
     * persists between calls.
     */
    private int[] steps;
    /**
     * Cells that pass this value go back to 0. updateItems also uses it to detect when the car
     * nears the end of the loop.
     */
    public int wrapLength;
    private int[] lanes;
    private int[] targetLanes;
    /**
     * One total shared by every entry. Each checkCollisions call adds that entry's whole-unit
     * speed to it.
     */
    public int distance;
    private int[] newQuality;

    public TrackItems(short trackLength, int copyCount) {
        super(copyCount, trackLength);
        this.count = copyCount;
        this.speeds = new int[count];
        this.maxScore = new int[count];
        this.spawned = new boolean[count];
        this.steps = new int[count];
        this.lanes = new int[count];
        this.targetLanes = new int[count];
        this.kinds = new int[count];
        this.newQuality = new int[count];
        
        // Every entry starts at speed 0 and offset 0, in lane 1 with target lane 1.
        for (int i = 0; i < count; i++) {
            this.speeds[i] = 0;
            this.maxScore[i] = 0;
            this.kinds[i] = 0;
            this.steps[i] = 0;
            this.spawned[i] = false;
            this.lanes[i] = 1;
            this.targetLanes[i] = 1;
        }
    }

    /**
     * Speed is held in hundredths. For example, a stored 250 reads back as 2.
     */
    public final int getSpeed(int i) {
        return this.speeds[i] / 100;
    }

    public final void setSpeed(int i, int speed) {
        this.speeds[i] = speed;
    }

    public final void setActive(int i, boolean flag) {
        this.spawned[i] = flag;
    }

    public final void setLane(int i, int lane) {
        this.lanes[i] = lane;
    }

    public final void setLocalX(int i, int aimSpeed) {
        this.newQuality[i] = aimSpeed;
    }

    /**
     * Advances item i along the track by its speed and steers it away from nearby obstacles. The
     * lane decision depends on the obstacle's lane and on GameState.level.
     */
    public final void checkCollisions(Car car, ObstacleField[] obstacleGroup, int i) {
        // The current cell is advanced by the whole-unit speed, and the same amount is added to
        // distance.
        this.cells[i][getCellIndex(i)] += this.speeds[i] / 100;
        this.distance += this.speeds[i] / 100;
        // Wraps the position back to 0 once it passes wrapLength, the length of the
        // loop.
        if (this.cells[i][getCellIndex(i)] > this.wrapLength) {
            this.cells[i][getCellIndex(i)] = 0;
        }
        // Avoidance runs only while the entry's cell lies between 10 behind and 200 ahead of the
        // car. It then reacts to any obstacle cell that is 1 to 99 units ahead of the entry.
        if (this.cells[i][getCellIndex(i)] - car.totalDistance < 200 && this.cells[i][getCellIndex(i)] - car.totalDistance > -10) {
            int j = 0;
            for (; j < obstacleGroup.length; j++) {
                int k = 0;
                for (; k < obstacleGroup[j].count; k++) {
                    if (obstacleGroup[j].getCell(k, obstacleGroup[j].getCellIndex(k)) - this.cells[i][getCellIndex(i)] < 100 && obstacleGroup[j].getCell(k, obstacleGroup[j].getCellIndex(k)) - this.cells[i][getCellIndex(i)] > 0) {
                        if (obstacleGroup[j].getLane(k) == 3) {
                            if (this.lanes[i] == 3) {
                                changeLane(i, 2);
                            }
                        } else if (obstacleGroup[j].getLane(k) == 2) {
                            // With an obstacle in lane 2, on levels 3 and 4 an entry already
                            // heading for lane 3 keeps going there, and otherwise an entry in lane
                            // 2 moves to lane 1. Levels 1 and 2 use lane -2 in place of 3.
                            if (GameState.level == 4 || GameState.level == 3) {
                                if (this.targetLanes[i] == 3) {
                                    changeLane(i, 3);
                                } else if (this.lanes[i] == 2) {
                                    changeLane(i, 1);
                                }
                            } else if (GameState.level == 2 || GameState.level == 1) {
                                if (this.targetLanes[i] == -2) {
                                    changeLane(i, -2);
                                } else if (this.lanes[i] == 2) {
                                    changeLane(i, 1);
                                }
                            }
                        } else if (obstacleGroup[j].getLane(k) == 1) {
                            if (GameState.level == 4 || GameState.level == 3) {
                                if (this.lanes[i] == 1) {
                                    changeLane(i, 2);
                                } else if (this.lanes[i] == 2 && this.targetLanes[i] == 1) {
                                    changeLane(i, 3);
                                }
                            } else if (GameState.level == 2 || GameState.level == 1) {
                                if (this.lanes[i] == 1) {
                                    changeLane(i, 2);
                                } else if (this.lanes[i] == 2 && this.targetLanes[i] == 1) {
                                    changeLane(i, -2);
                                }
                            }
                        } else if (obstacleGroup[j].getLane(k) != -1) {
                            if (obstacleGroup[j].getLane(k) == -2 && this.lanes[i] == -2) {
                                changeLane(i, 2);
                            }
                        }
                    }
                }
            }
        } else if (car.totalDistance - this.cells[i][getCellIndex(i)] >= 10 && Math.abs(car.getPosition() - this.kinds[i]) < 10) {
            if (this.lanes[i] == 1) {
                changeLane(i, 2);
            } else if (this.lanes[i] == 2) {
                changeLane(i, 1);
            } else if (this.lanes[i] == 3) {
                changeLane(i, 2);
            }
        }
    }

    // Moves the item one step towards the target lane and records the lane once it is reached.
    private void changeLane(int i, int lane) {
        this.targetLanes[i] = lane;
        // Example on level 3: kinds -17 steps to -18. At -18 neither branch matches, so the step
        // of 1 carries it to -19, and the next call records lane 1. An entry already in lane 1
        // only updates targetLanes before the shared step.
        if (lane == 1 && this.lanes[i] != 1) {
            if (GameState.level == 4 || GameState.level == 3) {
                if (this.kinds[i] > -18) {
                    this.steps[i] = 1;
                } else if (this.kinds[i] < -18) {
                    this.lanes[i] = 1;
                    this.steps[i] = 0;
                }
            } else if (GameState.level == 2 || GameState.level == 1) {
                // Levels 1 and 2 use -24 as the lane 1 boundary.
                if (this.kinds[i] > -24) {
                    this.steps[i] = 1;
                } else if (this.kinds[i] < -24) {
                    this.lanes[i] = 1;
                    this.steps[i] = 0;
                }
            }
        } else if (lane == 2) {
            // Example: kinds 8 steps to 7 and then 6. From 6 down to 1 no branch matches, so steps
            // stays 1 and kinds keeps falling to 0, where lane 2 is recorded. From -8, the step of
            // -1 carries it up to 0 the same way.
            if (GameState.level == 4 || GameState.level == 3) {
                if (this.kinds[i] > 6) {
                    this.steps[i] = 1;
                } else if (this.kinds[i] <= -6) {
                    this.steps[i] = -1;
                } else if (this.kinds[i] == 0) {
                    this.steps[i] = 0;
                    this.lanes[i] = 2;
                }
            } else if (GameState.level == 2 || GameState.level == 1) {
                // Levels 1 and 2 aim for -7. Values between -23 and 0, other than -7, keep
                // whatever step the previous call left.
                if (this.kinds[i] > 0) {
                    this.steps[i] = 1;
                } else if (this.kinds[i] <= -24) {
                    this.steps[i] = -1;
                } else if (this.kinds[i] == -7) {
                    this.steps[i] = 0;
                    this.lanes[i] = 2;
                }
            }
        } else if (lane == 3) {
            // Approaches 18 from below. Above 18 no branch matches, so the previous step carries
            // on.
            if (this.kinds[i] < 18) {
                this.steps[i] = -1;
            } else if (this.kinds[i] == 18) {
                this.steps[i] = 0;
                this.lanes[i] = 3;
            }
        } else if (lane == -2) {
            // Aims for 7. Values from 8 to 22 keep the previous step.
            if (this.kinds[i] >= 23) {
                this.steps[i] = 1;
            } else if (this.kinds[i] < 7) {
                this.steps[i] = -1;
            } else if (this.kinds[i] == 7) {
                this.steps[i] = 0;
                this.lanes[i] = -2;
            }
        } else if (lane == -1) {
            // At exactly 23 the previous step carries. For example, 22 goes to 23 and then to 24,
            // after which lane -1 is recorded.
            if (this.kinds[i] < 23) {
                this.steps[i] = -1;
            } else if (this.kinds[i] > 23) {
                this.lanes[i] = -1;
                this.steps[i] = 0;
            }
        }
        // The offset moves by exactly one unit per call. Because lanes 2, 3 and -2 compare for
        // equality, these steps have to remain 1 or the item will step past its target.
        if (this.steps[i] == 1) {
            this.kinds[i]--;
        } else if (this.steps[i] == -1) {
            this.kinds[i]++;
        }
    }

    public final void drawItem(Graphics g, Car car, int tilt, ItemRef ref, Image sprite) {
        // Items are drawn only when the state lies strictly between 10 and 190 and distance is
        // within -20 to 200 of the car's distance. Otherwise nothing is drawn.
        if (getStates(ref.index) >= 190 || getStates(ref.index) <= 10 || this.distance - car.distance <= -20 || this.distance - car.distance >= 200) {
        } else {
            // With L = limit / 10 and width = (10 * roadWidth + flags * 2 * averageGap) / 10, l is
            // width * (L - kinds) / (2L). kinds -L gives the full width, kinds L gives 0, and
            // kinds 0 gives about half, which cancels the - m / 2 below.
            int l = ((10 * GameState.roadWidth) + (getFlags(ref.index) * 2 * GameState.averageGap)) * 100 * (GameState.limit / 10 - this.kinds[ref.index]) / (2 * GameState.limit / 10) / 1000;
            int m = (((10 * GameState.roadWidth) + (getFlags(ref.index) * 2 * GameState.averageGap)) * 100) / 1000;
            // The frame row is 5 - states / 40. For states 11 to 189 this runs from 5 down to 1;
            // for example, state 100 selects row 3. n is clamped so it never lies above 150 minus
            // that row's column 3.
            int n = (150 + getFlags(ref.index)) - frames[5 - (getStates(ref.index) / 40)][3] - 10;
            if (n < 150 - frames[5 - (getStates(ref.index) / 40)][3]) {
                n = 150 - frames[5 - (getStates(ref.index) / 40)][3];
            }
            // The tilt term shrinks with depth. At flags 0 and tilt 2, 4900 * 2 * 15 / 49000 = 3
            // px, and at flags 69 it rounds to 0.
            GameScene.instance.drawSprite(g, Car.carImage, frames[(frames.length - 1) - (getStates(ref.index) / (200 / (frames.length - 1)))], (((70 - getFlags(ref.index)) * (70 - getFlags(ref.index)) * tilt * 15) / 49000) + 88 + ((getFlags(ref.index) * car.getPosition()) / 40) - (m / 2) + l - (frames[5 - (getStates(ref.index) / 40)][2] / 2), n);
            // The overlay sprite is drawn 9 px to the left of the frame's centre line and 15 px
            // above it.
            g.drawImage(sprite, ((((70 - getFlags(ref.index)) * (70 - getFlags(ref.index)) * tilt) * 15) / 49000) + 88 + ((getFlags(ref.index) * car.getPosition()) / 40) - (m / 2) + l - 9, n - 15, 20);
        }
    }

    public final void updateItems(Car car, int offset) {
        for (int i = 0; i < this.count; i++) {
            // Near the end of the loop, distances are measured against the car's position minus
            // wrapLength, so cells at the start of the track count as being ahead.
            if (car.totalDistance + 200 - this.wrapLength > 0 && getCell(i, getCellIndex(i)) - car.totalDistance + 50 < 0) {
                int s = car.totalDistance - this.wrapLength;
                setActive(i, true);
                if (getCell(i, getCellIndex(i)) - s <= 0) {
                    // Advances to the next cell, or back to cell 0 from the last one, once the car
                    // reaches the current cell.
                    if (getCellIndex(i) - this.cellCount + 1 < 0) {
                        setCellIndex(i, getCellIndex(i) + 1);
                    } else {
                        setCellIndex(i, 0);
                    }
                } else if (getCell(i, getCellIndex(i)) - s - offset <= 0) {
                    setStates(i, getCell(i, getCellIndex(i)) - s);
                    // flags falls as the entry gets farther ahead. State 100 gives 8880 / 532 =
                    // 16, state 396 gives 0, and states of about 10 or less give 70 or more, so
                    // they are capped at 69.
                    setFlags(i, (11880 - (getStates(i) * 30)) / ((33 + getStates(i)) << 2));
                    if (getFlags(i) >= 70) {
                        setFlags(i, 69);
                    }
                }
            } else if (getCell(i, getCellIndex(i)) - car.totalDistance + 100 > 0 && getCell(i, getCellIndex(i)) - car.totalDistance - 300 < 0) {
                setActive(i, true);
                if (getCell(i, getCellIndex(i)) - car.totalDistance <= 0) {
                    if (getCellIndex(i) - this.cellCount + 1 < 0) {
                        setCellIndex(i, getCellIndex(i) + 1);
                    } else {
                        setCellIndex(i, 0);
                    }
                } else if (getCell(i, getCellIndex(i)) - car.totalDistance - offset <= 0) {
                    setStates(i, getCell(i, getCellIndex(i)) - car.totalDistance);
                    setFlags(i, (11880 - (getStates(i) * 30)) / ((33 + getStates(i)) << 2));
                    if (getFlags(i) >= 70) {
                        setFlags(i, 69);
                    }
                }
            } else if (getCell(i, getCellIndex(i)) - car.totalDistance - 200 >= 0) {
                setActive(i, false);
                if (getCellIndex(i) - this.cellCount + 1 >= 0) {
                    setCellIndex(i, 0);
                }
            }
        }
    }

    /**
     * When from is 1, the speed is multiplied by scaledFps/20. Any other value divides by that
     * ratio, and the result is rounded to whole units. A scaledFps of 0 with any from other than
     * 1 throws an exception.
     */
    public final void scaleSpeed(int from, int i) {
        if (from == 1) {
            // Example: speed 250 with scaledFps 30 gives 250 * 100 * 30 / 20 = 37500, which rounds
            // to 375.
            this.speeds[i] = roundSpeed((((this.speeds[i] * 100) * LyricsCanvas.instance.scaledFps) / 20));
        } else {
            // Example: speed 250 with scaledFps 30 gives 500000 / 30 = 16666, which rounds up to
            // 167.
            this.speeds[i] = roundSpeed((((this.speeds[i] * 100) * 20) / LyricsCanvas.instance.scaledFps));
        }
    }

    // Divides by 100, rounding up when the remainder is above 50.
    private int roundSpeed(int value) {
        // Example: 12551 gives 126, but 12550 gives 125, since a remainder of exactly 50 rounds
        // down. A negative value has a remainder no greater than 0, so it is truncated towards
        // zero.
        if (value % 100 > 50) {
            return (value / 100) + 1;
        }
        return value / 100;
    }
}
