import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class Game extends Canvas implements Runnable {
    public byte mode = 0;
    public static short barHeight = 180;
    public static short arcRadius = 200;
    public MIDlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    public static short screenWidth2;
    public short frameCounter;
    public long startTime;
    public Thread gameThread = null;
    public int frameCounter3;
    public boolean running = true;
    public byte pendingAction = 0;
    public int shiftX = 0;
    public int shiftY = 0;
    public boolean gameStarted;
    public short stepX;
    public short stepY;
    public final byte[] bufferJ;
    public final byte[] forehandFrameTable;
    public final byte[] angleTable;
    public final byte[] ballPathX;
    public final byte[] dropTable;
    public final byte[] leftOffsets;
    public final byte[] ballAnimTableB;
    public final byte[] commentaryTable;
    public final byte[] aiRecoverTable;
    public final byte[] forwardDeltas;
    public final byte[] backwardSteps;
    public final byte[] backwardDeltas;
    public byte matchOption;
    public final short[] sineTable;
    public int ballX;
    public int barX;
    public int barY;
    public byte bonusFlag;
    public byte pointCount;
    public byte levelDifficulty;
    public byte totalRounds;
    public boolean matchOver;
    public byte actionCode;
    public byte state;
    public ResourceLoader resources;
    public static byte levelIndex = 0;
    public String leftName;
    public byte leftYears;
    public byte ballType;
    public String subtitleText;
    public int leftAdvantage;
    public short bonus;
    public int actionCount;
    public byte extraFlag;
    public byte bounceCount2;
    public boolean crashed;
    public final String[] roundNames;
    public int stepIndex;
    public int stepCount;
    public int playerLat;
    public int currentX;
    public int ballAngle;
    public int targetX;
    public int targetY;
    public int latStep;
    public int fwdStep;
    public int dragActive;
    public short angleA;
    public byte attemptCount;
    public byte dragButton;
    public byte difficulty;
    public boolean busy;
    public byte difficulty2;
    public boolean awaitingTurn;
    public int endX;
    public byte hitsA;
    public int frameIndex;
    public byte courtSide;
    public byte cheatCount;
    public byte levelId;
    public byte pendingCount;
    public byte currentSymbol;
    public int sequenceIndex;
    public boolean active;
    public int distance;
    public int minLimit;
    public int aimX2;
    public int aimY2;
    public byte direction;
    public byte flagI;
    public byte speedFactor;
    public byte hitsB;
    public byte bonusValue;
    public byte overtakeIndex;
    public byte[] barBottomValues;
    public byte[] configC;
    public boolean[] enabledFlags;
    public byte configW;
    public byte configX;
    public byte configFb;
    public short highScore;

    // Picks the aim point and queues the movement event that heads toward it.
    public final void planTargets() {
        if (difficulty2 == 100) {
            if (enabledFlags[0]) {
                aimY2 = 23000;
                aimX2 = 23500 + targetX / 1000;
            } else if (enabledFlags[1]) {
                if (stepIndex < 6) {
                    aimX2 = 23500 - targetX / 1000;
                } else {
                    aimX2 = 23500 + targetX / 1000;
                }
            } else if (enabledFlags[2] && minLimit < 28000) {
                aimY2 = 28000;
                aimX2 = 23500 + targetX / 1000;
            } else if (enabledFlags[3]) {
                aimX2 = playerLat;
                aimY2 = minLimit;
            } else {
                // Aim is clamped to 12000..35000. A distance of 40000 aims at 35000, which is 5000
                // away, past the 3000 threshold below.
                if (distance < 12000) {
                    aimX2 = 12000;
                } else if (distance > 35000) {
                    aimX2 = 35000;
                } else {
                    aimX2 = distance;
                }
                aimY2 = minLimit;
            }
            // In this mode a vertical move is preferred only when the vertical gap is over 2000
            // and more than twice the horizontal gap. Sideways moves need more than 3000 of error,
            // and currentX below 30000 picks the alternate event pair.
            if (Math.abs(aimY2 - minLimit) > 2000) {
                if (Math.abs(aimY2 - minLimit) > Math.abs(aimX2 - distance) * 2) {
                    setPendingEvent((byte) 24);
                    return;
                } else if (distance - aimX2 > 3000) {
                    if (currentX < 30000) {
                        setPendingEvent((byte) 57);
                        return;
                    } else {
                        setPendingEvent((byte) 23);
                        return;
                    }
                } else if (distance - aimX2 < -3000) {
                    if (currentX < 30000) {
                        setPendingEvent((byte) 52);
                        return;
                    } else {
                        setPendingEvent((byte) 22);
                        return;
                    }
                } else {
                    advanceSequence();
                    return;
                }
            } else if (distance - aimX2 > 3000) {
                if (currentX < 30000) {
                    setPendingEvent((byte) 57);
                    return;
                } else {
                    setPendingEvent((byte) 23);
                    return;
                }
            } else if (distance - aimX2 < -3000) {
                if (currentX < 30000) {
                    setPendingEvent((byte) 52);
                    return;
                } else {
                    setPendingEvent((byte) 22);
                    return;
                }
            } else {
                advanceSequence();
                return;
            }
        }
        // Outside the difficulty2 100 mode the vertical gap only has to exceed the horizontal gap,
        // and sideways thresholds drop to 1000.
        if (Math.abs(aimY2 - minLimit) > 2000) {
            if (Math.abs(aimY2 - minLimit) > Math.abs(aimX2 - distance)) {
                setPendingEvent((byte) 24);
                return;
            } else if (distance - aimX2 > 1000) {
                setPendingEvent((byte) 23);
                return;
            } else if (distance - aimX2 < -1000) {
                setPendingEvent((byte) 22);
                return;
            } else {
                advanceSequence();
                return;
            }
        } else if (distance - aimX2 > 1000) {
            setPendingEvent((byte) 23);
            return;
        } else if (distance - aimX2 < -1000) {
            setPendingEvent((byte) 22);
            return;
        } else {
            advanceSequence();
            return;
        }
    }

    public final void addPoints(int amount) {
        if (amount == 1) {
            // Only an amount of exactly 1 changes bonus. It adds 1, or on a lucky roll
            // (barBottomValues[10] + barBottomValues[6]/5)/30. With 60 and 50 that is (60 + 10)/30
            // = 2. Any other amount only reapplies the cap of 100.
            if (randomInRange(0, 220) < barBottomValues[9] + barBottomValues[10]) {
                bonus += (barBottomValues[10] + barBottomValues[6] / 5) / 30;
            } else {
                bonus += amount;
            }
        }
        if (bonus > 100) {
            bonus = 100;
        }
    }

    public final void subtractPoints(int amount) {
        bonus -= amount;
        // bonus never drops below -200, so repeated costs cannot overflow the short.
        if (bonus < -200) {
            bonus = -200;
        }
    }

    public final void advanceSequence() {
        if (pendingCount != 10 && pendingCount != 13 && pendingCount != 13) {
            setPendingEvent((byte) 13);
        } else if (sequenceIndex >= commentaryTable.length) {
            sequenceIndex = 0;
        } else {
            currentSymbol = commentaryTable[sequenceIndex];
        }
    }

    public final void advancePosition(boolean canStrike) {
        active = false;
        if (direction == 125) {
            if (sequenceIndex >= backwardSteps.length) {
                active = true;
                setPendingEvent((byte) 13);
                return;
            }
            // The step length scales with barBottomValues[5] + 20 and is divided by speedFactor,
            // which must be nonzero. tryOvertake sets it to 1 or 2 before queueing event 40. With
            // delta 3, barBottomValues[5] 40, bonusValue 0 and speedFactor 2, the move is 3*60/2 =
            // 90.
            distance -= (backwardDeltas[sequenceIndex] * (barBottomValues[5] + 20) + bonusValue * 20) / speedFactor;
            currentSymbol = backwardSteps[sequenceIndex];
        } else {
            if (sequenceIndex >= aiRecoverTable.length) {
                active = true;
                setPendingEvent((byte) 13);
                return;
            }
            distance += (forwardDeltas[sequenceIndex] * (barBottomValues[5] + 20) + bonusValue * 20) / speedFactor;
            currentSymbol = aiRecoverTable[sequenceIndex];
        }
        // A strike fires only on the step stored in overtakeIndex, once the ball is at or past
        // minLimit and within 4700 laterally.
        if (overtakeIndex == sequenceIndex && minLimit <= currentX && Math.abs(distance - playerLat) < 4700) {
            if (canStrike) {
                startAction((byte) 4);
            } else {
                configFb++;
            }
        }
        subtractPoints(1);
    }

    public final void resetRound() {
        pickTarget();
        setupShot();
        // Set after both calls, so 27000 is what remains even if either call writes aimX2.
        aimX2 = 27000;
    }

    public final void randomizeLayout(int spread) {
        short roll;
        // configC[9], [10] and [11] act as ascending cumulative thresholds over a roll bounded by
        // configC[11]. configC[0..3] play the same role for hitsB below.
        if ((roll = randomInRange(0, configC[11])) < configC[9]) {
            matchOption = 2;
        } else if (roll < configC[10]) {
            matchOption = (byte) (randomInRange(0, 1) > 0 ? 3 : 1);
        } else if (roll < configC[11]) {
            matchOption = (byte) (randomInRange(0, 1) > 0 ? 4 : 0);
        } else {
            matchOption = (byte) randomInRange(0, 4);
        }
        if ((roll = randomInRange(0, configC[3])) < configC[0]) {
            hitsB = 0;
        } else if (roll < configC[1]) {
            hitsB = 2;
        } else if (roll < configC[2]) {
            // This band also rerolls difficulty. randomizeLayout must therefore run before any
            // stepCount formula that reads difficulty.
            hitsB = 0;
            difficulty = (byte) randomInRange(10, 14);
        } else {
            hitsB = 1;
        }
        // The court is split into five lanes 54 units wide, widened by spread on both sides.
        // matchOption 2 with spread 10 gives 198..272, scaled by 100 to 19800..27200.
        targetX = randomInRange(100 + 54 * matchOption - spread, 154 + 54 * matchOption + spread) * 100;
        // Each hitsB level pulls the depth band 30 units closer. The lower bound adds 10 back
        // after subtracting spread, so hitsB 0 with spread 10 gives 39000..46000.
        targetY = randomInRange(390 - 30 * hitsB - spread + 10, 450 - 30 * hitsB + spread) * 100;
    }

    public final void startAction(byte shotType) {
        int spread = 0;
        int extraSpread = 0;
        // A shot is refused while a drag is past stage 2, after a crash, or when ballAngle exceeds
        // the limit for the type: 6000 for type 7, 4000 for type 4, and 4500 otherwise.
        if (dragActive > 2) {
            return;
        }
        if (crashed) {
            return;
        }
        if (shotType == 7) {
            if (ballAngle > 6000) {
                return;
            }
        } else if (ballAngle > 4500) {
            return;
        } else {
            if (shotType == 4 && ballAngle > 4000) {
                return;
            }
        }
        showScene(1, false);
        attemptCount++;
        dragActive = 1;
        // difficulty2 100 makes tryOvertake return false and switches planTargets to its wider
        // 3000 thresholds.
        difficulty2 = 100;
        setState((byte) 30);
        // attemptCount was just incremented, so the first two attempts become type 6 while
        // enabledFlags[2] is set.
        if (enabledFlags[2] && attemptCount < 3) {
            shotType = 6;
        }
        switch (shotType) {
            case 2: {
                byte skill = direction == 125 ? barBottomValues[8] : barBottomValues[7];
                spread = 26 - skill / 4;
                updateRank();
                randomizeLayout(spread);
                // Worked example: targetY 42000 and minLimit 12000 give a gap of 300. Subtracting
                // 40/2 + 50/5 + 30/3 = 40 leaves 260, and 260/15 = 17. Adding difficulty 6 * 2 - 8
                // = 4 gives 21.
                stepCount = (Math.abs(targetY - minLimit) / 100 - (barBottomValues[4] / 2 + barBottomValues[10] / 5 + barBottomValues[3] / 3)) / 15 + (difficulty * 2 - 8);
                stepCount = randomInRange(stepCount, stepCount + 1);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                // Computed after stepCount, so the 1000 pulled off targetY does not shorten the
                // step count; the 4 extra steps are added instead.
                if (hitsB == 2) {
                    stepCount += 4;
                    targetY -= 1000;
                    difficulty = (byte) (difficulty + 2);
                }
                subtractPoints(1);
                break;
            }
            case 3: {
                byte skill = direction == 125 ? barBottomValues[8] : barBottomValues[7];
                spread = 29 - skill / 4;
                updateRank();
                randomizeLayout(spread);
                stepCount = (Math.abs(targetY - minLimit) / 100 - (barBottomValues[4] / 3 + barBottomValues[10] / 5 + barBottomValues[3] / 3)) / 15 + (difficulty * 2 - 8);
                stepCount = randomInRange(stepCount, stepCount + 2);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                if (hitsB == 2) {
                    stepCount += 4;
                    targetY -= 1000;
                    difficulty = (byte) (difficulty + 2);
                }
                subtractPoints(2);
                break;
            }
            case 4:
                spread = 30 - (barBottomValues[3] + barBottomValues[2]) / 2 / 4;
                matchOption = (byte) randomInRange(0, 4);
                // One reroll when an edge lane comes up, which makes the middle lanes more likely.
                if (matchOption == 0 || matchOption == 4) {
                    matchOption = (byte) randomInRange(0, 4);
                }
                targetX = randomInRange(100 + 54 * matchOption - spread, 154 + 54 * matchOption + spread) * 100;
                // Of the draw range, values below 1 give hitsB 2, values 1-8 give 1, and higher
                // values give 0.
                hitsB = (byte) randomInRange(0, 10);
                if (hitsB < 1) {
                    hitsB = 2;
                } else if (hitsB < 9) {
                    hitsB = 1;
                } else {
                    hitsB = 0;
                }
                targetY = randomInRange(390 - 30 * hitsB - spread, 450 - 30 * hitsB + spread) * 100;
                updateRank();
                if (randomInRange(0, 100) > spread) {
                    difficulty = (byte) (difficulty + 2);
                }
                int reach = (Math.abs(targetY - minLimit) / 1000 - (barBottomValues[2] + barBottomValues[10]) / 20) + difficulty;
                stepCount = randomInRange(reach, reach + 4);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                subtractPoints(5);
                break;
            case 5:
                randomizeLayout(27 - barBottomValues[4] / 4);
                stepCount = (Math.abs(targetY - minLimit) / 100 - (barBottomValues[4] / 3 + barBottomValues[10] / 5 + barBottomValues[3] / 3)) / 15 + (difficulty * 2 - 8) + 3;
                stepCount = randomInRange(stepCount, stepCount + 3) + 3;
                if (stepCount < 8) {
                    stepCount = 8;
                }
                subtractPoints(3);
                break;
            case 6:
                setState((byte) 40);
                spread = 28 - (direction == 125 ? (barBottomValues[8] + barBottomValues[2]) / 2 : (barBottomValues[7] + barBottomValues[2]) / 2) / 4;
                matchOption = (byte) randomInRange(0, 4);
                if (matchOption == 0 || matchOption == 4) {
                    matchOption = (byte) randomInRange(0, 4);
                }
                targetX = randomInRange(100 + 54 * matchOption - spread, 154 + 54 * matchOption + spread) * 100;
                hitsB = (byte) 0;
                targetY = randomInRange(430 - spread, 450 + spread) * 100;
                difficulty = (byte) randomInRange(10, 14);
                stepCount = (Math.abs(targetY - minLimit) / 100 - (barBottomValues[4] / 3 + barBottomValues[10] / 5 + barBottomValues[3] / 3)) / 15 + difficulty;
                stepCount = randomInRange(stepCount, stepCount + 2);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                subtractPoints(1);
                break;
            case 7:
                setState((byte) 45);
                spread = 26 - barBottomValues[2] / 4;
                if (ballAngle < 5500) {
                    difficulty = (byte) 6;
                } else if (ballAngle < 6500) {
                    difficulty = (byte) 7;
                } else {
                    difficulty = (byte) 8;
                }
                randomizeLayout(spread);
                stepCount = (Math.abs(targetY - minLimit) / 100 - (barBottomValues[4] / 2 + barBottomValues[10] / 5 + spread / 3)) / 15;
                if (stepCount < 5) {
                    stepCount = 5;
                }
                if (hitsB == 2) {
                    difficulty = (byte) (difficulty + 1);
                }
                subtractPoints(3);
                break;
        }
        updateCrash();
        // For shot types 2 to 7 stepCount has been raised to at least 5 or 8, so these divisions
        // are by a positive number. Any other shot type skips the switch and reuses the previous
        // stepCount. Integer division truncates: a gap of 7005 over 8 steps gives 875 per step,
        // ending 5 short.
        latStep = (targetX - playerLat) / stepCount;
        fwdStep = (targetY - currentX) / stepCount;
    }

    // Traces the ball's path for up to 14 steps and, when it can be reached, queues a return stroke.
    public final boolean tryOvertake() {
        if (!active) {
            return false;
        }
        if (crashed || busy) {
            return false;
        }
        if (difficulty2 == 100) {
            return false;
        }
        int hitStep = 0;
        boolean pastTarget = false;
        barY = currentX;
        barX = playerLat;
        // Simulates the ball up to 14 steps ahead from the current position. While it is still
        // beyond targetY it moves full steps; after that each step is scaled by (4 - hitsA)/6, so
        // hitsA 1 gives half steps.
        for (int step = 0; step < 14; step++) {
            if (barY / 100 > targetY / 100) {
                barY += fwdStep;
                barX += latStep;
            } else {
                pastTarget = true;
                barY += (fwdStep * (4 - hitsA)) / 6;
                barX += (latStep * (4 - hitsA)) / 6;
            }
            // hitStep records the first step whose position falls below minLimit. If none does, it
            // stays 0, and a crossing on step 0 also leaves 0, so both cases end in a false
            // return.
            if (minLimit > barY) {
                hitStep = step;
                break;
            }
        }
        aimX2 = barX + latStep;
        if (dragButton == 40) {
            aimY2 = targetY + 3500;
        } else {
            aimY2 = targetY - 1500;
        }
        if (hitStep == 0) {
            return false;
        }
        ballX = distance - aimX2;
        if (attemptCount == 0 && stepIndex < 5) {
            return false;
        }
        int swing;
        // The swing value is computed only when the ball is within 3000 sideways and still short
        // of targetY, because && stops at the first false test. The sine angle runs from angleA
        // toward 180 over stepCount steps: angleA 30, stepIndex+hitStep 6, stepCount 12 gives 30 +
        // 150*6/12 = 105.
        if (Math.abs(ballX) < 3000 && !pastTarget && (swing = Math.abs(sine(angleA + (((180 - angleA) * (stepIndex + hitStep)) / stepCount)) * difficulty)) > 4000 && swing < 6000 && hitStep > 3) {
            setPendingEvent((byte) 64);
            overtakeIndex = (byte) (hitStep - 4);
        } else if (Math.abs(ballX) < 4500) {
            if (ballX > 500) {
                direction = 125;
            } else if (ballX < 500) {
                direction = 75;
            } else {
                direction = 50;
            }
            // Setting 100 keeps the strike check in advancePosition from matching any of the first
            // 100 sequence steps.
            overtakeIndex = (byte) 100;
            // Step windows for the stroke: 1-3 queue 43, 4-6 queue 37, 7-9 queue 35, and 10 or
            // more give up.
            if (hitStep <= 6 || hitStep >= 10) {
                if (hitStep == 4 || hitStep == 5 || hitStep == 6) {
                    setPendingEvent((byte) 37);
                    overtakeIndex = (byte) (hitStep - 3);
                } else if (hitStep == 1 || hitStep == 2 || hitStep == 3) {
                    setPendingEvent((byte) 43);
                    overtakeIndex = (byte) hitStep;
                } else {
                    return false;
                }
            } else {
                setPendingEvent((byte) 35);
                overtakeIndex = (byte) (hitStep - 4);
            }
        } else if (Math.abs(ballX) >= 7000 + 100 * (barBottomValues[5] + 20)) {
            return false;
        } else {
            speedFactor = 1;
            if (Math.abs(ballX) < 3000 + (100 * (barBottomValues[5] + 20))) {
                speedFactor = 2;
            }
            direction = ballX >= 0 ? (byte) 125 : (byte) 75;
            if (hitStep <= 0 || hitStep >= 6) {
                return false;
            }
            overtakeIndex = (byte) hitStep;
            setPendingEvent((byte) 40);
        }
        return true;
    }

    public final void loadLevel(int level) {
        // Each level owns three consecutive entries: level*3 for the header bytes, +1 for
        // barBottomValues and +2 for configC. Its names come from string set 100 + level.
        byte[] info = resources.loadAEntry(level * 3);
        String[] names = resources.loadStrings(100 + level);
        levelId = info[0];
        leftYears = info[1];
        ballType = info[2];
        leftAdvantage = info[3];
        leftName = names[0];
        subtitleText = names[1];
        barBottomValues = resources.loadAEntry((level * 3) + 1);
        configC = resources.loadAEntry((level * 3) + 2);
        loadSignImage((int) levelId);
    }

    /**
     * Ignored unless active is true, and it clears active, so only the first event queued after
     * active is set takes effect. Callers that want their event kept must set active just before
     * calling, as advancePosition does.
     */
    public final void setPendingEvent(byte event) {
        if (!active) {
            return;
        }
        pendingCount = event;
        sequenceIndex = 0;
        active = false;
    }

    public final void updateState() {
        switch (state) {
            case 5:
                return;
            case 10:
                if (actionCount == 0) {
                    setScoreBannerActive(true);
                    bounceCount2 = 10;
                    return;
                } else if (actionCount == 25) {
                    setGameState((byte) 15);
                    return;
                } else {
                    return;
                }
            case 15:
                if (actionCount == 0) {
                    setWinBannerActive(true);
                    bounceCount2 = 10;
                    return;
                } else if (actionCount == 25) {
                    setGameState((byte) 18);
                    return;
                } else {
                    return;
                }
            case 18:
                if (actionCount == 0) {
                    saveState();
                    bounceCount2 = 10;
                    return;
                }
                return;
            case 30:
                if (actionCount == 0) {
                    addPoints(10);
                    addPower(10);
                    if (extraFlag == 0) {
                        bounceCount2 = 3;
                    } else if (extraFlag == 1) {
                        bounceCount2 = 4;
                    }
                }
                if (actionCount > 24) {
                    if (actionCode == 50) {
                        setGameState((byte) 33);
                        return;
                    } else {
                        setGameState((byte) 34);
                        return;
                    }
                }
                return;
            case 33:
                return;
            case 34:
                if (actionCode == 50) {
                    switch (courtSide) {
                        case 19:
                        case 20:
                        case 21:
                            if (frameIndex == 2) {
                                bounceCount2 = 0;
                                // The boundary check happens only on frame 2 of strokes 19-21.
                                // When actionCode is 50 the frame and stroke come from frameIndex
                                // and courtSide, otherwise from sequenceIndex and pendingCount.
                                if (checkBoundary()) {
                                    crashed = true;
                                    extraFlag = (byte) (extraFlag + 1);
                                    awaitingTurn = true;
                                    return;
                                }
                                awaitingTurn = false;
                                crashed = false;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                switch (pendingCount) {
                    case 19:
                    case 20:
                    case 21:
                        if (sequenceIndex == 2) {
                            bounceCount2 = 0;
                            if (checkBoundary()) {
                                extraFlag = (byte) (extraFlag + 1);
                                crashed = true;
                                awaitingTurn = true;
                                return;
                            }
                            awaitingTurn = false;
                            crashed = false;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 35:
                if (bounceCount2 == 1 || bounceCount2 == 2) {
                    if (actionCount == 12) {
                        showScene(8, false);
                        return;
                    } else if (actionCount == 27) {
                        endScene();
                        setPointFlash(false);
                        if (bounceCount2 == 1) {
                            setGameState((byte) 30);
                        } else {
                            extraFlag = (byte) 0;
                            if (actionCode == 100) {
                                applyRepair(2);
                                scorePoint((byte) 50);
                            } else {
                                applyDamage(2);
                                scorePoint((byte) 100);
                            }
                        }
                        saveState();
                        return;
                    } else {
                        return;
                    }
                } else if (bounceCount2 == 5) {
                    if (actionCount == 6) {
                        showScene(9, false);
                        return;
                    } else if (actionCount == 15) {
                        endScene();
                        if (actionCode == 100) {
                            applyDamage(2);
                            scorePoint((byte) 100);
                            return;
                        }
                        applyRepair(2);
                        scorePoint((byte) 50);
                        // configW stops increasing at 5.
                        if (configW < (byte) 5) {
                            configW = (byte) (configW + 1);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (bounceCount2 == 6) {
                    if (actionCount == 6) {
                        showScene(9, false);
                        return;
                    } else if (actionCount == 15) {
                        endScene();
                        if (difficulty2 == 50) {
                            scorePoint((byte) 50);
                            return;
                        } else {
                            scorePoint((byte) 100);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (bounceCount2 == 7) {
                    if (actionCount == 15) {
                        if (difficulty2 == 50) {
                            applyDamage(1);
                            scorePoint((byte) 100);
                            return;
                        }
                        applyRepair(1);
                        scorePoint((byte) 50);
                        return;
                    }
                    return;
                } else if (bounceCount2 == 8) {
                    if (actionCount == 6) {
                        showScene(7, false);
                        return;
                    } else if (actionCount == 15) {
                        endScene();
                        if (difficulty2 == 50) {
                            applyDamage(1);
                            scorePoint((byte) 100);
                            return;
                        }
                        applyRepair(1);
                        scorePoint((byte) 50);
                        return;
                    } else {
                        return;
                    }
                } else if (dragActive >= 2) {
                    if (awaitingTurn) {
                        // extraFlag counts boundary hits recorded in state 34. One hit leads to
                        // outcome 1, which replays state 30; two lead to outcome 2, which resets
                        // extraFlag and scores.
                        if (extraFlag == 1) {
                            bounceCount2 = 1;
                        } else if (extraFlag == 2) {
                            bounceCount2 = 2;
                        }
                        awaitingTurn = false;
                        return;
                    } else if (dragActive == 2 && attemptCount > 0 && ballAngle / 100 == 0) {
                        // Staying inside 15000..45000 by 10000..37000 is not an out on the first
                        // drag stage.
                        if (!(currentX < 15000 || currentX > 45000 || playerLat < 10000 || playerLat > 37000)) {
                            return;
                        }
                        bounceCount2 = 8;
                        crashed = true;
                        return;
                    } else if ((actionCode != 100 || currentX <= endX + 3000) && (actionCode != 50 || currentX >= minLimit - 3000)) {
                        if (dragActive <= 2) {
                            return;
                        }
                        crashed = true;
                        bounceCount2 = 6;
                        return;
                    } else if (attemptCount == 0) {
                        bounceCount2 = 5;
                        return;
                    } else {
                        // The repair or damage below applies only when a position sits on one of
                        // the edge rows 15, 44, 10 or 36 thousand. Otherwise only highScore grows.
                        if (currentX / 1000 != 15) {
                            if (currentX / 1000 != 44) {
                                if (playerLat / 1000 != 10) {
                                    if (playerLat / 1000 != 36) {
                                        highScore = (short) (highScore + attemptCount);
                                        bounceCount2 = 6;
                                        return;
                                    }
                                }
                            }
                        }
                        if (actionCode == 50) {
                            configX = (byte) (configX + 1);
                            applyRepair(3);
                        } else {
                            applyDamage(3);
                        }
                        highScore = (short) (highScore + attemptCount);
                        bounceCount2 = 6;
                        return;
                    }
                } else {
                    return;
                }
            case 50:
                if (actionCount == 0) {
                    renderScoreboard();
                    bounceCount2 = (byte) 20;
                    saveState();
                    return;
                } else if (actionCount == 27) {
                    // More than half of levelDifficulty in cheatCount ends the match through 55,
                    // and in flagI through 57. Otherwise the parity of pointCount picks the 73 or
                    // 77 sequence.
                    if (cheatCount > levelDifficulty / 2) {
                        bounceCount2 = 0;
                        setGameState((byte) 55);
                    } else if (flagI > levelDifficulty / 2) {
                        bounceCount2 = 0;
                        setGameState((byte) 57);
                    } else if (pointCount % 2 == 1) {
                        setGameState((byte) 73);
                    } else {
                        setGameState((byte) 77);
                    }
                    addPoints(50);
                    addPower(50);
                    return;
                } else {
                    return;
                }
            case 55:
                matchOver = true;
                if (actionCount == 0) {
                    shiftX = 0;
                    shiftY = 0;
                    actionCount = 0;
                    bounceCount2 = 37;
                    return;
                } else if (actionCount != 33) {
                    return;
                } else {
                    if (levelIndex == 0) {
                        setState3((byte) 97);
                        return;
                    } else if (levelIndex > 0) {
                        // This branch is taken only on the last round, when bonusFlag equals
                        // totalRounds - 1.
                        if ((totalRounds - 1) == bonusFlag) {
                            shiftX = 0;
                            shiftY = 0;
                            actionCount = 0;
                            setGameState((byte) 88);
                            bounceCount2 = 42;
                            return;
                        }
                        setState3((byte) 97);
                        return;
                    } else {
                        return;
                    }
                }
            case 57:
                matchOver = false;
                if (actionCount == 0) {
                    shiftX = 0;
                    shiftY = 0;
                    actionCount = 0;
                    bounceCount2 = 39;
                    return;
                } else if (actionCount != 33) {
                    return;
                } else {
                    if (levelIndex == 0) {
                        setState3((byte) 97);
                        return;
                    } else if (levelIndex > 0) {
                        setState3((byte) 30);
                        return;
                    } else {
                        return;
                    }
                }
            case 73:
                if (actionCount == 0) {
                    bounceCount2 = (byte) 30;
                    return;
                } else if (actionCount == 16) {
                    drawOverlay(SplashCanvas.bufferGraphics);
                    return;
                } else if (actionCount == 30) {
                    setGameState((byte) 18);
                    return;
                } else {
                    return;
                }
            case 77:
                if (actionCount == 0) {
                    bounceCount2 = (byte) 35;
                    return;
                } else if (actionCount == 30) {
                    setGameState((byte) 18);
                    return;
                } else {
                    return;
                }
            case 87:
                if (actionCount == 1) {
                    bounceCount2 = 41;
                    return;
                } else {
                    return;
                }
            case 88:
                if (actionCount == 30) {
                    setState3((byte) 32);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final String roundLabel() {
        // The last two rounds use names 3 and 4 and the first three use names 0..2, so roundNames
        // needs at least five entries. With totalRounds 8, bonusFlag 6 maps to 3 + 6 - 6 = 3.
        // Middle rounds print the number, such as "5TH ROUND" for 5.
        if (bonusFlag > totalRounds - 3) {
            return roundNames[(3 + bonusFlag) - (totalRounds - 2)];
        } else if (bonusFlag < 3) {
            return roundNames[bonusFlag];
        } else {
            return new StringBuffer().append(bonusFlag).append("TH ROUND").toString();
        }
    }
}
