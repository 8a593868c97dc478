import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrackItems extends SceneObject {
    private int[] maxScore;
    private int[] score;
    private boolean[] spawned;
    private int[] phase;
    public int laps;
    private int[] arrivedScore;
    private int[] maxPos;
    public int info;
    private int[] newQuality;

    public TrackItems(short trackLength, int copyCount) {
        // The base class receives the copy count first and the track length second, so the order
        // is reversed compared with this constructor's parameters.
        super(copyCount, trackLength);
        this.count = copyCount;
        this.score = new int[count];
        this.maxScore = new int[count];
        this.spawned = new boolean[count];
        this.phase = new int[count];
        this.arrivedScore = new int[count];
        this.maxPos = new int[count];
        this.kinds = new int[count];
        this.newQuality = new int[count];
        
        // Every entry starts in lane state 1 with a recorded target of 1, so checkCollisions
        // treats a new item as sitting in that lane.
        for (int i = 0; i < count; i++) {
            this.score[i] = 0;
            this.maxScore[i] = 0;
            this.kinds[i] = 0;
            this.phase[i] = 0;
            this.spawned[i] = false;
            this.arrivedScore[i] = 1;
            this.maxPos[i] = 1;
        }
    }

    /**
     * Score is held in hundredths. For example, a stored 250 reads back as 2.
     */
    public final int getScore(int i) {
        return this.score[i] / 100;
    }

    public final void setScore(int i, int size) {
        this.score[i] = size;
    }

    public final void setActive(int i, boolean flag) {
        this.spawned[i] = flag;
    }

    public final void setState(int i, int size) {
        this.arrivedScore[i] = size;
    }

    public final void setLocalX(int i, int aimSpeed) {
        this.newQuality[i] = aimSpeed;
    }

    /**
     * Advances item i along the track by its score and steers it away from nearby obstacles. The
     * lane decision depends on the obstacle's timer value and on GameState.level.
     */
    public final void checkCollisions(Car car, ObstacleField[] obstacleGroup, int i) {
        // The cell at the current timer is advanced by the whole-unit score, and the same amount
        // is added to info.
        this.cells[i][getTimers(i)] += this.score[i] / 100;
        this.info += this.score[i] / 100;
        // Wraps the position back to 0 once it passes laps, so laps acts as the length of the
        // loop.
        if (this.cells[i][getTimers(i)] > this.laps) {
            this.cells[i][getTimers(i)] = 0;
        }
        // Items are steered only when they are less than 200 units ahead of the car and no more
        // than 10 units behind it.
        if (this.cells[i][getTimers(i)] - car.totalDistance < 200 && this.cells[i][getTimers(i)] - car.totalDistance > -10) {
            int j = 0;
            for (; j < obstacleGroup.length; j++) {
                int k = 0;
                for (; k < obstacleGroup[j].count; k++) {
                    // Only obstacles that are strictly ahead of the item, by fewer than 100 units,
                    // affect its lane.
                    if (obstacleGroup[j].getCell(k, obstacleGroup[j].getTimers(k)) - this.cells[i][getTimers(i)] < 100 && obstacleGroup[j].getCell(k, obstacleGroup[j].getTimers(k)) - this.cells[i][getTimers(i)] > 0) {
                        if (obstacleGroup[j].getTimer(k) == 3) {
                            if (this.arrivedScore[i] == 3) {
                                changeState(i, 2);
                            }
                        } else if (obstacleGroup[j].getTimer(k) == 2) {
                            if (GameState.level == 4 || GameState.level == 3) {
                                if (this.maxPos[i] == 3) {
                                    changeState(i, 3);
                                } else if (this.arrivedScore[i] == 2) {
                                    changeState(i, 1);
                                }
                            } else if (GameState.level == 2 || GameState.level == 1) {
                                if (this.maxPos[i] == -2) {
                                    changeState(i, -2);
                                } else if (this.arrivedScore[i] == 2) {
                                    changeState(i, 1);
                                }
                            }
                        } else if (obstacleGroup[j].getTimer(k) == 1) {
                            if (GameState.level == 4 || GameState.level == 3) {
                                if (this.arrivedScore[i] == 1) {
                                    changeState(i, 2);
                                } else if (this.arrivedScore[i] == 2 && this.maxPos[i] == 1) {
                                    changeState(i, 3);
                                }
                            } else if (GameState.level == 2 || GameState.level == 1) {
                                if (this.arrivedScore[i] == 1) {
                                    changeState(i, 2);
                                } else if (this.arrivedScore[i] == 2 && this.maxPos[i] == 1) {
                                    changeState(i, -2);
                                }
                            }
                        } else if (obstacleGroup[j].getTimer(k) != -1) {
                            if (obstacleGroup[j].getTimer(k) == -2 && this.arrivedScore[i] == -2) {
                                changeState(i, 2);
                            }
                        }
                    }
                }
            }
        } else if (car.totalDistance - this.cells[i][getTimers(i)] >= 10 && Math.abs(car.getPosition() - this.kinds[i]) < 10) {
            if (this.arrivedScore[i] == 1) {
                changeState(i, 2);
            } else if (this.arrivedScore[i] == 2) {
                changeState(i, 1);
            } else if (this.arrivedScore[i] == 3) {
                changeState(i, 2);
            }
        }
    }

    // Moves the item one step towards the target lane and records the lane once it is reached.
    private void changeState(int i, int size) {
        this.maxPos[i] = size;
        // A request for lane 1 is ignored when the item is already there.
        if (size == 1 && this.arrivedScore[i] != 1) {
            if (GameState.level == 4 || GameState.level == 3) {
                if (this.kinds[i] > -18) {
                    this.phase[i] = 1;
                } else if (this.kinds[i] < -18) {
                    this.arrivedScore[i] = 1;
                    this.phase[i] = 0;
                }
            } else if (GameState.level == 2 || GameState.level == 1) {
                if (this.kinds[i] > -24) {
                    this.phase[i] = 1;
                } else if (this.kinds[i] < -24) {
                    this.arrivedScore[i] = 1;
                    this.phase[i] = 0;
                }
            }
        } else if (size == 2) {
            if (GameState.level == 4 || GameState.level == 3) {
                if (this.kinds[i] > 6) {
                    this.phase[i] = 1;
                } else if (this.kinds[i] <= -6) {
                    this.phase[i] = -1;
                } else if (this.kinds[i] == 0) {
                    this.phase[i] = 0;
                    this.arrivedScore[i] = 2;
                }
            } else if (GameState.level == 2 || GameState.level == 1) {
                if (this.kinds[i] > 0) {
                    this.phase[i] = 1;
                } else if (this.kinds[i] <= -24) {
                    this.phase[i] = -1;
                } else if (this.kinds[i] == -7) {
                    this.phase[i] = 0;
                    this.arrivedScore[i] = 2;
                }
            }
        } else if (size == 3) {
            if (this.kinds[i] < 18) {
                this.phase[i] = -1;
            } else if (this.kinds[i] == 18) {
                this.phase[i] = 0;
                this.arrivedScore[i] = 3;
            }
        } else if (size == -2) {
            if (this.kinds[i] >= 23) {
                this.phase[i] = 1;
            } else if (this.kinds[i] < 7) {
                this.phase[i] = -1;
            } else if (this.kinds[i] == 7) {
                this.phase[i] = 0;
                this.arrivedScore[i] = -2;
            }
        } else if (size == -1) {
            if (this.kinds[i] < 23) {
                this.phase[i] = -1;
            } else if (this.kinds[i] > 23) {
                this.arrivedScore[i] = -1;
                this.phase[i] = 0;
            }
        }
        // Quality moves by exactly one unit per call. Because lanes 2, 3 and -2 compare for
        // equality, these steps have to remain 1 or the item will step past its target.
        if (this.phase[i] == 1) {
            this.kinds[i]--;
        } else if (this.phase[i] == -1) {
            this.kinds[i]++;
        }
    }

    public final void drawItem(Graphics g, Car car, int v, ItemRef ref, Image sprite) {
        // Items are drawn only when the state lies strictly between 10 and 190 and info is within
        // -20 to 200 of the car's distance. Otherwise nothing is drawn.
        if (getStates(ref.index) >= 190 || getStates(ref.index) <= 10 || this.info - car.distance <= -20 || this.info - car.distance >= 200) {
        } else {
            int l = ((10 * GameState.roadWidth) + (getFlags(ref.index) * 2 * GameState.averageGap)) * 100 * (GameState.limit / 10 - this.kinds[ref.index]) / (2 * GameState.limit / 10) / 1000;
            int m = (((10 * GameState.roadWidth) + (getFlags(ref.index) * 2 * GameState.averageGap)) * 100) / 1000;
            // n is clamped so the sprite never sits above 150 minus the frame's height.
            int n = (150 + getFlags(ref.index)) - frames[5 - (getStates(ref.index) / 40)][3] - 10;
            if (n < 150 - frames[5 - (getStates(ref.index) / 40)][3]) {
                n = 150 - frames[5 - (getStates(ref.index) / 40)][3];
            }
            // The frame index shrinks as the state grows, so near items use frames closer to the
            // start of the array.
            GameScene.instance.drawSprite(g, Car.carImage, frames[(frames.length - 1) - (getStates(ref.index) / (200 / (frames.length - 1)))], (((70 - getFlags(ref.index)) * (70 - getFlags(ref.index)) * v * 15) / 49000) + 88 + ((getFlags(ref.index) * car.getPosition()) / 40) - (m / 2) + l - (frames[5 - (getStates(ref.index) / 40)][2] / 2), n);
            // The anchor value 20 places the image by its top-left corner. The item image is drawn
            // 9 pixels left of and 15 pixels above the car sprite's base position.
            g.drawImage(sprite, ((((70 - getFlags(ref.index)) * (70 - getFlags(ref.index)) * v) * 15) / 49000) + 88 + ((getFlags(ref.index) * car.getPosition()) / 40) - (m / 2) + l - 9, n - 15, 20);
        }
    }

    /**
     * For each entry, the current cell index advances once the car has passed that cell, and wraps
     * to 0 after the last cell. While the cell lies within offset ahead, its distance is stored as
     * the state.
     */
    public final void updateItems(Car car, int offset) {
        for (int i = 0; i < this.count; i++) {
            // Near the end of the loop, distances are measured against the car's position minus
            // laps, so cells at the start of the track count as being ahead.
            if (car.totalDistance + 200 - this.laps > 0 && getCell(i, getTimers(i)) - car.totalDistance + 50 < 0) {
                int s = car.totalDistance - this.laps;
                setActive(i, true);
                if (getCell(i, getTimers(i)) - s <= 0) {
                    if (getTimers(i) - this.cellCount + 1 < 0) {
                        setTimers(i, getTimers(i) + 1);
                    } else {
                        setTimers(i, 0);
                    }
                } else if (getCell(i, getTimers(i)) - s - offset <= 0) {
                    setStates(i, getCell(i, getTimers(i)) - s);
                    // Scale from distance. For example, a distance of 0 gives 11880/132 = 90,
                    // which is then capped to 69. A distance of 100 gives 8880/532 = 16.
                    setFlags(i, (11880 - (getStates(i) * 30)) / ((33 + getStates(i)) << 2));
                    if (getFlags(i) >= 70) {
                        setFlags(i, 69);
                    }
                }
            } else if (getCell(i, getTimers(i)) - car.totalDistance + 100 > 0 && getCell(i, getTimers(i)) - car.totalDistance - 300 < 0) {
                setActive(i, true);
                if (getCell(i, getTimers(i)) - car.totalDistance <= 0) {
                    if (getTimers(i) - this.cellCount + 1 < 0) {
                        setTimers(i, getTimers(i) + 1);
                    } else {
                        setTimers(i, 0);
                    }
                } else if (getCell(i, getTimers(i)) - car.totalDistance - offset <= 0) {
                    setStates(i, getCell(i, getTimers(i)) - car.totalDistance);
                    setFlags(i, (11880 - (getStates(i) * 30)) / ((33 + getStates(i)) << 2));
                    if (getFlags(i) >= 70) {
                        setFlags(i, 69);
                    }
                }
            } else if (getCell(i, getTimers(i)) - car.totalDistance - 200 >= 0) {
                setActive(i, false);
                if (getTimers(i) - this.cellCount + 1 >= 0) {
                    setTimers(i, 0);
                }
            }
        }
    }

    /**
     * When from is 1, the score is multiplied by frameTotal/20. Any other value divides by that
     * ratio, and the result is rounded to whole units. A frameTotal of 0 with any from other than
     * 1 throws an exception.
     */
    public final void scaleScore(int from, int size) {
        if (from == 1) {
            this.score[size] = roundScore((((this.score[size] * 100) * LyricsCanvas.instance.frameTotal) / 20));
        } else {
            this.score[size] = roundScore((((this.score[size] * 100) * 20) / LyricsCanvas.instance.frameTotal));
        }
    }

    // Divides by 100, rounding up when the remainder is above 50.
    private int roundScore(int score2) {
        if (score2 % 100 > 50) {
            return (score2 / 100) + 1;
        }
        return score2 / 100;
    }
}
