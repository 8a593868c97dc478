/**
 * Builds the per-stage layout of scenery, opponents and traffic for one track. Stages 1 to 4 are
 * handled; any other stage value leaves every array untouched.
 */
public final class TrackBuilder
{
    /**
     * Stores the stage number and track length that every other method reads. Nothing is allocated
     * until those methods run.
     */
    public TrackBuilder(final int stage, final int trackLength, final int variant) {
        this.stage = stage;
        this.length = trackLength;
    }

    /**
     * Each stage expects a fixed number of scenery groups: four for stages 1, 3 and 4, five for
     * stage 2. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public final void layoutScenery(final SceneObject[] groups) {
        // All three length-based counts use (length + 600) / 210 with integer division, so they
        // are equal. For a length of 8000 that gives 8600 / 210 = 40 cells, since the fraction is
        // dropped.
        if (this.stage == 1) {
            final int firstCount = (this.length + 600) / 210;
            final int thirdCount = (this.length + 600) / 210;
            final int secondCount = (this.length + 600) / 210;
            groups[0].cellCount = firstCount;
            groups[1].cellCount = secondCount;
            groups[2].cellCount = thirdCount;
            groups[3].cellCount = 1;
            // Cell counts must be assigned before allocateCells, which sizes each group's storage
            // from cellCount.
            for (int i = 0; i < groups.length; ++i) {
                groups[i].allocateCells();
            }
            // The group index selects the spacing rule. An index above 3 matches no branch, so any
            // extra group in the array is allocated but gets no positions.
            for (int j = 0; j < groups.length; ++j) {
                // count is the number of members in the group and is set outside this class. Each
                // member gets its own row of cellCount positions, 200 apart.
                for (int k = 0; k < groups[j].count; ++k) {
                    if (j == 0) {
                        for (int l = 0; l < firstCount; ++l) {
                            // Member k is shifted by k * 60 so members of one group are staggered.
                            // With k = 2 and l = 3 the position is 120 + 600 = 720.
                            groups[j].setCell(k, l, k * 60 + 200 * l);
                        }
                        // The member's state is seeded from its cell 0, which was just set to k *
                        // 60 because the 200 * l term is zero there.
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 1) {
                        for (int l = 0; l < secondCount; ++l) {
                            // Group 1 staggers members by 100 instead of 60. Member 3 starts at
                            // 300, and its cell 2 sits at 700.
                            groups[j].setCell(k, l, k * 100 + 200 * l);
                        }
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 2) {
                        // Group 2 gets positions but, unlike groups 0 and 1, no setStates call in
                        // this stage.
                        for (int l = 0; l < thirdCount; ++l) {
                            groups[j].setCell(k, l, k * 90 + 200 * l);
                        }
                    }
                    else if (j == 3) {
                        // The last group holds a single fixed cell at position 50 for every member
                        // and gets no setStates call.
                        for (int l = 0; l < 1; ++l) {
                            groups[j].setCell(k, l, 50);
                        }
                    }
                }
            }
        }
        else if (this.stage == 2) {
            // Both counts come from the same formula, so groups 0 to 3 all get equal cell counts.
            // Only the member offsets below differ: 60, 100, 100 and 90.
            final int firstCount = (this.length + 600) / 210;
            final int otherCount = (this.length + 600) / 210;
            groups[0].cellCount = firstCount;
            groups[1].cellCount = otherCount;
            groups[2].cellCount = otherCount;
            groups[3].cellCount = otherCount;
            groups[4].cellCount = 1;
            for (int i = 0; i < groups.length; ++i) {
                groups[i].allocateCells();
            }
            for (int j = 0; j < groups.length; ++j) {
                for (int k = 0; k < groups[j].count; ++k) {
                    if (j == 0) {
                        for (int l = 0; l < firstCount; ++l) {
                            groups[j].setCell(k, l, k * 60 + 200 * l);
                        }
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 1) {
                        for (int l = 0; l < otherCount; ++l) {
                            groups[j].setCell(k, l, k * 100 + 200 * l);
                        }
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 2) {
                        // Groups 2 and 3 are positioned but not given states, as with group 2 in
                        // stage 1.
                        for (int l = 0; l < otherCount; ++l) {
                            groups[j].setCell(k, l, k * 100 + 200 * l);
                        }
                    }
                    else if (j == 3) {
                        for (int l = 0; l < otherCount; ++l) {
                            groups[j].setCell(k, l, k * 90 + 200 * l);
                        }
                    }
                    else if (j == 4) {
                        for (int l = 0; l < 1; ++l) {
                            // Every member of this single-cell group sits at the same position 50,
                            // so members overlap rather than being staggered.
                            groups[4].setCell(k, l, 50);
                        }
                    }
                }
            }
        }
        else if (this.stage == 3) {
            // Stage 3 uses a fixed 40 cells for the first two groups, independent of track length.
            final int firstCount = 40;
            final int secondCount = 40;
            // Only group 2 scales with track length in this stage. With length 3600 it gets 4200 /
            // 210 = 20 cells.
            final int thirdCount = (this.length + 600) / 210;
            groups[0].cellCount = firstCount;
            groups[1].cellCount = secondCount;
            groups[2].cellCount = thirdCount;
            groups[3].cellCount = 1;
            for (int i = 0; i < groups.length; ++i) {
                groups[i].allocateCells();
            }
            for (int j = 0; j < groups.length; ++j) {
                for (int k = 0; k < groups[j].count; ++k) {
                    if (j == 0) {
                        for (int l = 0; l < firstCount; ++l) {
                            // The offsets swap relative to stage 1: group 0 steps members by 100
                            // and group 1 by 60.
                            groups[0].setCell(k, l, k * 100 + 200 * l);
                        }
                        groups[0].setStates(k, groups[0].getCell(k, 0));
                    }
                    else if (j == 1) {
                        for (int l = 0; l < secondCount; ++l) {
                            groups[1].setCell(k, l, k * 60 + 200 * l);
                        }
                        groups[1].setStates(k, groups[1].getCell(k, 0));
                    }
                    else if (j == 2) {
                        for (int l = 0; l < thirdCount; ++l) {
                            groups[2].setCell(k, l, k * 60 + 200 * l);
                        }
                        // Unlike stages 1 and 2, group 2 here also has its state seeded from cell
                        // 0.
                        groups[2].setStates(k, groups[2].getCell(k, 0));
                    }
                    else if (j == 3) {
                        for (int l = 0; l < 1; ++l) {
                            groups[3].setCell(k, l, 50);
                        }
                    }
                }
            }
        }
        else if (this.stage == 4) {
            final int firstCount = (this.length + 600) / 210;
            // Group 1 always has 37 cells, of which the last four are placed separately further
            // down.
            final int secondCount = 37;
            final int thirdCount = (this.length + 600) / 210;
            groups[0].cellCount = firstCount;
            groups[1].cellCount = secondCount;
            groups[2].cellCount = thirdCount;
            groups[3].cellCount = 1;
            for (int i = 0; i < groups.length; ++i) {
                groups[i].allocateCells();
            }
            for (int j = 0; j < groups.length; ++j) {
                for (int k = 0; k < groups[j].count; ++k) {
                    if (j == 0) {
                        for (int l = 0; l < firstCount; ++l) {
                            groups[j].setCell(k, l, k * 70 + 200 * l);
                        }
                        // Only stage 4 assigns kinds to scenery members: -45, -60, 60 and 0 for
                        // groups 0 to 3.
                        groups[j].setKind(k, -45);
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 1) {
                        // the last four cells continue from position 7800
                        for (int l = 0; l < secondCount - 4; ++l) {
                            // The first 33 cells run from k * 50 up to k * 50 + 6400, so there is
                            // a gap before the tail that starts at 7800 + k * 50.
                            groups[j].setCell(k, l, k * 50 + 200 * l);
                        }
                        for (int l = secondCount - 4; l < secondCount; ++l) {
                            // Subtracting 33 restarts the step count at zero. For member 1 the
                            // four tail cells are 7850, 8050, 8250 and 8450.
                            groups[j].setCell(k, l, 7800 + k * 50 + 200 * (l - (secondCount - 4)));
                        }
                        groups[j].setKind(k, -60);
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 2) {
                        for (int l = 0; l < thirdCount; ++l) {
                            // Group 2 staggers members only 30 apart, so member 4 starts at 120.
                            groups[j].setCell(k, l, k * 30 + 200 * l);
                        }
                        groups[j].setKind(k, 60);
                        groups[j].setStates(k, groups[j].getCell(k, 0));
                    }
                    else if (j == 3) {
                        for (int l = 0; l < 1; ++l) {
                            groups[3].setCell(k, l, 50);
                        }
                        groups[j].setKind(k, 0);
                    }
                }
            }
        }
    }

    /**
     * Sets up three opponent item groups with one cell each. Every member gets a speed, lane, kind
     * and start position, and its state is then seeded from that position. items must hold at
     * least three groups for stages 1 to 4. cellCount is set before allocateCells, and the cell
     * before setStates, as in layoutScenery.
     */
    public final void placeOpponents(final TrackItems[] items, final Car car) {
        // Each row gives three score tiers, one per item group, and the row is picked by the
        // selected profile's progress. That progress must stay within 0 to 13.
        final int[][] tiers = { { 1, 2, 3 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 5 }, { 4, 5, 6 }, { 4, 5, 6 }, { 5, 6, 7 }, { 5, 6, 7 }, { 6, 7, 8 }, { 5, 6, 7 }, { 5, 6, 7 }, { 6, 7, 8 }, { 6, 7, 8 }, { 6, 7, 8 } };
        // Stages 3 and 4 share one item layout and stages 1 and 2 share another. Other stage
        // values only run the gc and loadProgress step at the end.
        if (this.stage == 4 || this.stage == 3) {
            items[0].cellCount = 1;
            items[0].allocateCells();
            for (int i = 0; i < items[0].count; ++i) {
                // Speed is the tier times 100. At progress 3 the row is {3, 4, 5}, so groups 0, 1
                // and 2 move at 300, 400 and 500.
                items[0].setSpeed(i, 100 * tiers[Profile.selected.progress][0]);
                // When selectedIndex is -1, the tier speed is replaced by one based on the car.
                // Group 0 gets maxSpeed - 3, so a maximum of 8 gives 500, then 600 and 700 for
                // groups 1 and 2. The tier row is still read first, so progress must be in range
                // here too.
                if (Profile.selectedIndex == -1) {
                    items[0].setSpeed(i, (car.getMaxSpeed() - 3) * 100);
                }
                items[0].setLane(i, 2);
                items[0].setKind(i, -13);
                // Only this layout sets a local x: 3, 2 and 1 for groups 0 to 2.
                items[0].setLocalX(i, 3);
                // wrapLength is assigned inside the member loop, so a group with no members never
                // gets it.
                items[0].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    // In stages 3 and 4 every member of a group starts at the same position, 20,
                    // 30 or 40, with no per-member offset.
                    items[0].setCell(i, j, 20);
                }
                items[0].setStates(i, items[0].getCell(i, 0));
            }
            items[1].cellCount = 1;
            items[1].allocateCells();
            for (int i = 0; i < items[1].count; ++i) {
                items[1].setSpeed(i, 100 * tiers[Profile.selected.progress][1]);
                if (Profile.selectedIndex == -1) {
                    items[1].setSpeed(i, (car.getMaxSpeed() - 2) * 100);
                }
                items[1].setLane(i, 3);
                items[1].setKind(i, 0);
                items[1].setLocalX(i, 2);
                items[1].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    items[1].setCell(i, j, 30);
                }
                items[1].setStates(i, items[1].getCell(i, 0));
            }
            items[2].cellCount = 1;
            items[2].allocateCells();
            for (int i = 0; i < items[2].count; ++i) {
                items[2].setSpeed(i, 100 * tiers[Profile.selected.progress][2]);
                if (Profile.selectedIndex == -1) {
                    items[2].setSpeed(i, (car.getMaxSpeed() - 1) * 100);
                }
                items[2].setLane(i, 2);
                items[2].setKind(i, -13);
                items[2].setLocalX(i, 1);
                items[2].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    items[2].setCell(i, j, 40);
                }
                items[2].setStates(i, items[2].getCell(i, 0));
            }
        }
        else if (this.stage == 2 || this.stage == 1) {
            items[0].cellCount = 1;
            items[0].allocateCells();
            for (int i = 0; i < items[0].count; ++i) {
                items[0].setSpeed(i, 100 * tiers[Profile.selected.progress][0]);
                if (Profile.selectedIndex == -1) {
                    items[0].setSpeed(i, (car.getMaxSpeed() - 3) * 100);
                }
                items[0].setLane(i, 1);
                items[0].setKind(i, -24);
                items[0].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    // Members are spaced 200 apart from the group base, so member 2 of group 0
                    // starts at 20 + 400 = 420. The 200 * j term is always zero because there is
                    // one cell.
                    items[0].setCell(i, j, 20 + i * 200 + 200 * j);
                }
                items[0].setStates(i, items[0].getCell(i, 0));
            }
            items[1].cellCount = 1;
            items[1].allocateCells();
            for (int i = 0; i < items[1].count; ++i) {
                items[1].setSpeed(i, 100 * tiers[Profile.selected.progress][1]);
                if (Profile.selectedIndex == -1) {
                    items[1].setSpeed(i, (car.getMaxSpeed() - 2) * 100);
                }
                items[1].setLane(i, 2);
                items[1].setKind(i, -7);
                items[1].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    items[1].setCell(i, j, 30 + i * 200 + 200 * j);
                }
                items[1].setStates(i, items[1].getCell(i, 0));
            }
            items[2].cellCount = 1;
            items[2].allocateCells();
            for (int i = 0; i < items[2].count; ++i) {
                items[2].setSpeed(i, 100 * tiers[Profile.selected.progress][2]);
                if (Profile.selectedIndex == -1) {
                    items[2].setSpeed(i, (car.getMaxSpeed() - 1) * 100);
                }
                items[2].setLane(i, 1);
                items[2].setKind(i, -24);
                items[2].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    items[2].setCell(i, j, 40 + i * 200 + 200 * j);
                }
                items[2].setStates(i, items[2].getCell(i, 0));
            }
        }
        // Garbage collection and the 5-point loadProgress step run for every stage, including
        // values outside 1 to 4.
        System.gc();
        GameState.loadProgress += 5;
    }

    /**
     * Lays out the traffic fields for the current stage, one cell per member. Stages 3 and 4 use
     * four fields and stages 1 and 2 use five, so the array must be at least that long. As
     * elsewhere, cellCount precedes allocateCells, and each state is seeded from the cell just
     * written.
     */
    public final void placeTraffic(final ObstacleField[] fields) {
        if (this.stage == 4 || this.stage == 3) {
            fields[0].cellCount = 1;
            fields[0].allocateCells();
            for (int i = 0; i < fields[0].count; ++i) {
                fields[0].setSpeed(i, 200);
                fields[0].wrapLength = this.length;
                fields[0].setLane(i, 2);
                fields[0].setKind(i, 0);
                for (int j = 0; j < 1; ++j) {
                    // Field 0 members are 200 apart from base 101, so member 2 is at 501. Fields 1
                    // and 2 below step by 70 from bases 50 and 250.
                    fields[0].setCell(i, j, 101 + i * 200 + 200 * j);
                }
                fields[0].setStates(i, fields[0].getCell(i, 0));
            }
            fields[1].cellCount = 1;
            fields[1].allocateCells();
            for (int i = 0; i < fields[1].count; ++i) {
                fields[1].setSpeed(i, 250);
                fields[1].wrapLength = this.length;
                fields[1].setLane(i, 1);
                fields[1].setKind(i, -18);
                for (int j = 0; j < 1; ++j) {
                    fields[1].setCell(i, j, 50 + i * 70 + 200 * j);
                }
                fields[1].setStates(i, fields[1].getCell(i, 0));
            }
            fields[2].cellCount = 1;
            fields[2].allocateCells();
            for (int i = 0; i < fields[2].count; ++i) {
                fields[2].setSpeed(i, 450);
                fields[2].wrapLength = this.length;
                fields[2].setLane(i, 3);
                fields[2].setKind(i, 18);
                for (int j = 0; j < 1; ++j) {
                    fields[2].setCell(i, j, 250 + i * 70 + 200 * j);
                }
                fields[2].setStates(i, fields[2].getCell(i, 0));
            }
            fields[3].cellCount = 1;
            fields[3].allocateCells();
            // Field 3 is filled by explicit member indexes 0 to 5 rather than by count. It
            // alternates lane 2 with kind 0 and lane 3 with kind 18, so it is written for six
            // members.
            fields[3].setLane(0, 2);
            fields[3].setLane(1, 3);
            fields[3].setLane(2, 2);
            fields[3].setLane(3, 3);
            fields[3].setLane(4, 2);
            fields[3].setLane(5, 3);
            fields[3].setKind(0, 0);
            fields[3].setKind(1, 18);
            fields[3].setKind(2, 0);
            fields[3].setKind(3, 18);
            fields[3].setKind(4, 0);
            fields[3].setKind(5, 18);
            // These positions are fixed values, not derived from length. They must be written
            // before the loop below reads cell 0 for each state.
            fields[3].setCell(0, 0, 500);
            fields[3].setCell(1, 0, 1700);
            fields[3].setCell(2, 0, 3100);
            fields[3].setCell(3, 0, 5200);
            fields[3].setCell(4, 0, 5700);
            fields[3].setCell(5, 0, 7300);
            for (int i = 0; i < fields[3].count; ++i) {
                // Every member of field 3 gets speed 0, unlike the fields above.
                fields[3].setSpeed(i, 0);
                fields[3].wrapLength = this.length;
                fields[3].setStates(i, fields[3].getCell(i, 0));
            }
        }
        else if (this.stage == 2 || this.stage == 1) {
            fields[0].cellCount = 1;
            fields[0].allocateCells();
            for (int i = 0; i < fields[0].count; ++i) {
                fields[0].setLane(i, 1);
                fields[0].setKind(i, -23);
                fields[0].setSpeed(i, 250);
                fields[0].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    // Fields 0 and 1 share lane, kind and speed and differ only in base position.
                    // Members step by 50 from 300 and from 100, so member 4 sits at 500 in field 0
                    // and at 300 in field 1.
                    fields[0].setCell(i, j, 300 + i * 50 + 50 * j);
                }
                fields[0].setStates(i, fields[0].getCell(i, 0));
            }
            fields[1].cellCount = 1;
            fields[1].allocateCells();
            for (int i = 0; i < fields[1].count; ++i) {
                fields[1].setLane(i, 1);
                fields[1].setKind(i, -23);
                fields[1].setSpeed(i, 250);
                fields[1].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    fields[1].setCell(i, j, 100 + i * 50 + 50 * j);
                }
                fields[1].setStates(i, fields[1].getCell(i, 0));
            }
            fields[2].cellCount = 1;
            fields[2].allocateCells();
            for (int i = 0; i < fields[2].count; ++i) {
                fields[2].setLane(i, 2);
                fields[2].setKind(i, -7);
                fields[2].setSpeed(i, 350);
                fields[2].wrapLength = this.length;
                for (int j = 0; j < 1; ++j) {
                    // Field 2 spreads members 400 apart, so member 3 is at 250 + 1200 = 1450.
                    fields[2].setCell(i, j, 250 + i * 400 + 400 * j);
                }
                fields[2].setStates(i, fields[2].getCell(i, 0));
            }
            fields[3].cellCount = 1;
            fields[3].allocateCells();
            for (int i = 0; i < fields[3].count; ++i) {
                // A negative speed and lane presumably run these fields in the opposite direction
                // from the fields above.
                fields[3].setSpeed(i, -100);
                fields[3].wrapLength = this.length;
                fields[3].setLane(i, -1);
                fields[3].setKind(i, 24);
                for (int j = 0; j < 1; ++j) {
                    fields[3].setCell(i, j, 250 + i * 70 + 200 * j);
                }
                fields[3].setStates(i, fields[3].getCell(i, 0));
            }
            fields[4].cellCount = 1;
            fields[4].allocateCells();
            for (int i = 0; i < fields[4].count; ++i) {
                // Field 4 reuses field 3's positions, 250 plus 70 per member, but with speed -150
                // and lane -2 instead of -100 and -1.
                fields[4].setSpeed(i, -150);
                fields[4].wrapLength = this.length;
                fields[4].setLane(i, -2);
                fields[4].setKind(i, 8);
                for (int j = 0; j < 1; ++j) {
                    fields[4].setCell(i, j, 250 + i * 70 + 200 * j);
                }
                fields[4].setStates(i, fields[4].getCell(i, 0));
            }
        }
        // This runs for every stage, so load progress advances by 5 even when no field was
        // touched.
        System.gc();
        GameState.loadProgress += 5;
    }

    /**
     * Counts every obstacle and item member and writes one ItemRef per member into refs, then
     * returns that count. Obstacles come first in group then member order, followed by items in
     * the same order. refs must hold at least that many entries, and each entry must already exist
     * because its fields are assigned in place. For two obstacle groups of three members and one
     * item group of two, the total is 8: refs 0 to 5 hold obstacles and refs 6 and 7 hold items
     * from group 0. Load progress rises by 10 in all.
     */
    public final int indexItems(final ObstacleField[] obstacles, final TrackItems[] items, final ItemRef[] refs) {
        int total = 0;
        GameState.loadProgress += 5;
        for (int i = 0; i < obstacles.length; ++i) {
            for (int j = 0; j < obstacles[i].count; ++j) {
                ++total;
            }
        }
        for (int i = 0; i < items.length; ++i) {
            for (int j = 0; j < items[i].count; ++j) {
                ++total;
            }
        }
        // slots is sized from refs rather than from total, and each call replaces any earlier
        // array.
        this.slots = new int[refs.length];
        int slot = 0;
        // obstacles are tagged with kind 1, items with kind 2
        for (int i = 0; i < obstacles.length; ++i) {
            for (int j = 0; j < obstacles[i].count; ++j) {
                // index and slot both hold the member number within its group, and group holds the
                // group number.
                refs[slot].index = j;
                refs[slot].kind = 1;
                refs[slot].group = i;
                refs[slot].slot = j;
                // The position is taken from the member's current cell, so cell indexes must
                // already be valid.
                refs[slot].key = obstacles[i].getCell(j, obstacles[i].getCellIndex(j));
                ++slot;
            }
        }
        for (int i = 0; i < items.length; ++i) {
            for (int j = 0; j < items[i].count; ++j) {
                refs[slot].index = j;
                refs[slot].kind = 2;
                refs[slot].group = i;
                refs[slot].slot = j;
                refs[slot].key = items[i].getCell(j, items[i].getCellIndex(j));
                ++slot;
            }
        }
        System.gc();
        GameState.loadProgress += 5;
        return total;
    }

    /**
     * slots exists only after indexItems has run; before that this throws NullPointerException.
     * index must be below the length of the refs array passed then.
     */
    public final int getSlot(final int index) {
        return this.slots[index];
    }

    /**
     * Selects the branch taken in each method. Only 1 to 4 have layouts.
     */
    private int stage;
    /**
     * Feeds the (length + 600) / 210 cell counts and every wrapLength.
     */
    private int length;
    private int[] slots;
}
