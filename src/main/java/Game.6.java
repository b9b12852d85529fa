import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * States, phases and directions are plain byte codes compared by value, such as 75 and 125 for the
 * two sides. A code changed in one method must be changed everywhere it is tested.
 */
public final class Game extends Canvas implements Runnable {
    public byte mode = 0;
    public static short referenceHeight = 180;
    public static short referenceWidth = 200;
    public MIDlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    public static short screenWidth2;
    public static short screenHeight2;
    public int frameCounter3;
    public long startTime;
    public Thread gameThread = null;
    public int frameCounter;
    public boolean running = true;
    public int shiftY = 0;
    public final int[] intValues;
    public String[] labels;
    public byte selection;
    public byte selectionMax;
    public byte subSelection;
    public byte subSelectionMax;
    public static boolean isLoaded = false;
    public final short[] shortValues;
    public int cursorX;
    public int cursorY;
    public boolean toggled;
    public short offsetX;
    public short offsetY;
    public final byte[] keeperIdleFrames;
    public final byte[] keeperAltIdleFrames;
    public final byte[] keeperRightFrames;
    public final byte[] keeperRightSteps;
    public final byte[] keeperLeftFrames;
    public final byte[] keeperLeftSteps;
    public byte[] byteData;
    public byte diveSide;
    public boolean keeperCanReach;
    public boolean characterLoaded;
    public final byte[] leftTalkSequence;
    public byte leftTalkIndex;
    public final byte[] rightTalkSequence;
    public byte rightTalkIndex;
    public byte[] frameWidths;
    public byte[] frameOffsets;
    public short[] frameShifts;
    public final byte[] waitFrames;
    public final byte[] startFrames;
    public final byte[] runLeftFrames;
    public final byte[] runRightFrames;
    public final byte[] headerFrames;
    public final byte[] sidestepRightFrames;
    public final byte[] sidestepLeftFrames;
    public final byte[] passFramesRight;
    public final byte[] passFramesLeft;
    public final byte[] shotFramesRight;
    public final byte[] shotFramesLeft;
    public final byte[] powerShotFramesRight;
    public final byte[] powerShotFramesLeft;
    public final byte[] runUpFrames;
    public final byte[] runUpSteps;
    public final byte[] runDownFrames;
    public final byte[] runDownSteps;
    public int lateralGap;
    public int randomRoll;
    public int predictedLateral;
    public int predictedDepth;
    public byte subPhase;
    public byte phase;
    public Image[] playerImages;
    public Image shadowImage;
    public Image rightPortrait;
    public Image rightPortraitTalk;
    public Image rightPortraitBlink;
    public Image altLeftPortrait;
    public Image altLeftPortraitTalk;
    public Image altLeftPortraitBlink;
    public Image leftPortrait;
    public Image leftPortraitBlink;
    public Image leftPortraitTalk;
    public TextData textData;
    public boolean smallScreen;
    public String characterName;
    public byte characterSkill;
    public byte characterIndex;
    public byte characterLevel;
    public String characterInfo;
    public int textOffset;
    public short speedBonus;
    public boolean ballCaught;
    public int flightStep;
    public int flightSteps;
    public int ballLateral;
    public int ballDepth;
    public int bounceDepth;
    public int ballLateralSpeed;
    public int ballDepthSpeed;
    public short launchAngle;
    public byte arcHeight;
    public boolean ballOut;
    public boolean diveStarted;
    public byte aiMode;
    public boolean playerMoved;
    public int keeperLateral;
    public int keeperDepth;
    public byte keeperFrame;
    public byte diveReach;
    public int keeperFrameIndex;
    public byte keeperState;
    public boolean keeperReady;
    public byte diveDelay;
    public int screenX;
    public int screenY;
    public byte playerState;
    public byte playerFrame;
    public int playerFrameIndex;
    public boolean playerReady;
    public int playerX;
    public int playerY;
    public int targetX;
    public int targetY;
    public byte kickDirection;
    public byte moveDirection;
    public byte bounceFactor;
    public byte runBoost;
    public byte slideLength;
    public byte kickDelay;
    public byte[] keeperStats;
    public byte[] playerStats;
    /**
     * Entries 4-7 are ascending cut points and entry 8 is the roll's upper bound.
     */
    public byte[] outcomeThresholds;
    public boolean[] outcomes;

    // Follows the ball's path ahead and starts a keeper dive or step when it can be reached.
    public final boolean tryKeeperSave() {
        if (!keeperReady) {
            return false;
        }
        if (!ballCaught && !ballOut) {
            // aiMode 50 never attempts a save.
            if (aiMode == 50) {
                return false;
            }
            // diveStarted is cleared for every evaluated ball, even when no save starts.
            diveStarted = false;
            int hitStep = 0;
            int slowed = 0;
            predictedDepth = ballDepth;
            predictedLateral = ballLateral;
            // This looks at most 14 steps ahead. hitStep is the first step at which the predicted
            // ball passes keeperDepth.
            for (int step = 0; step < 14; step++) {
                // Before the bounce depth the ball moves at full speed. From the bounce on it
                // keeps (4 - bounceFactor)/6 of its speed, so a depth speed of 600 with
                // bounceFactor 1 gives 300 per step. slowed records that the bounce came inside
                // the look-ahead.
                if (predictedDepth / 100 < bounceDepth / 100) {
                    predictedDepth += ballDepthSpeed;
                    predictedLateral += ballLateralSpeed;
                } else {
                    slowed = 1;
                    predictedDepth += ballDepthSpeed * (4 - bounceFactor) / 6;
                    predictedLateral += ballLateralSpeed * (4 - bounceFactor) / 6;
                }
                if (keeperDepth < predictedDepth) {
                    hitStep = step;
                    break;
                }
            }
            // hitStep stays 0 both when the ball never passes keeperDepth within the 14 steps and
            // when it passes on step 0, so either way no save is attempted.
            if (hitStep == 0) {
                return false;
            }
            lateralGap = keeperLateral - predictedLateral;
            int abs;
            // This branch needs the ball within 3000 laterally, not yet bounced, more than 3 steps
            // away, and an arc value strictly between 4000 and 6000 at the crossing step. The sine
            // argument runs from launchAngle toward 180 as flightStep + hitStep approaches
            // flightSteps, so flightSteps must not be 0. abs is assigned only when the earlier
            // tests pass.
            if (Math.abs(lateralGap) < 3000 && slowed == 0 && (abs = Math.abs(sinScaled(launchAngle + (180 - launchAngle) * (flightStep + hitStep) / flightSteps) * arcHeight)) > 4000
                    && abs < 6000 && hitStep > 3) {
                setKeeperState((byte) 64);
                diveDelay = (byte) (hitStep - 4);
                return true;
            }
            if (Math.abs(lateralGap) < 4500) {
                // A positive or zero lateralGap means the keeper is at or right of the predicted
                // ball, giving diveSide 75.
                if (lateralGap >= 0) {
                    diveSide = 75;
                } else {
                    diveSide = 125;
                }
                diveDelay = 100;
                // The step count picks the state and the delay. 7-9 steps use state 35 with delay
                // 2-4, 4-6 use 37 with delay 1-3, and 1-3 use 43 with a delay equal to the step.
                // 10 or more returns false with diveDelay left at 100.
                if (hitStep > 6 && hitStep < 10) {
                    setKeeperState((byte) 35);
                    diveDelay = (byte) (hitStep - 5);
                } else if (hitStep != 4 && hitStep != 5 && hitStep != 6) {
                    if (hitStep != 1 && hitStep != 2 && hitStep != 3) {
                        return false;
                    }
                    setKeeperState((byte) 43);
                    diveDelay = (byte) hitStep;
                } else {
                    setKeeperState((byte) 37);
                    diveDelay = (byte) (hitStep - 3);
                }
            } else {
                // The reach limit grows with keeperStats[5]: a stat of 10 gives 7000 + 3000 =
                // 10000, and 20 gives 11000. This method only ever clears keeperCanReach.
                if (Math.abs(lateralGap) >= 7000 + 100 * (keeperStats[5] + 20)) {
                    keeperCanReach = false;
                    return false;
                }
                diveReach = 1;
                // The wider reach (2) needs |gap| - 3000 below 50 * (keeperStats[5] + 20). This
                // branch starts at 4500, so that needs a stat above 10. A stat of 20 gives 2000,
                // which covers gaps of 4500 to 4999.
                if (Math.abs(lateralGap) - 3000 < 50 * (keeperStats[5] + 20)) {
                    diveReach = 2;
                }
                diveDelay = 100;
                if (lateralGap >= 0) {
                    diveSide = 75;
                } else {
                    diveSide = 125;
                }
                // diveSide is already set even when this returns false. Only 1 to 7 steps start
                // state 40.
                if (hitStep <= 0 || hitStep >= 8) {
                    return false;
                }
                diveDelay = (byte) hitStep;
                setKeeperState((byte) 40);
            }
            return true;
        }
        return false;
    }

    public final void updateKeeperIdle() {
        if (keeperState == 10) {
            keeperFrame = 0;
            keeperReady = true;
            randomRoll = randomRange(1, 100);
            // Rolls below 11 start state 11 and rolls above 89 start state 12. All other rolls
            // stay in state 10.
            if (randomRoll < 11) {
                setKeeperState((byte) 11);
                return;
            }
            if (randomRoll > 89) {
                setKeeperState((byte) 12);
                return;
            }
        } else {
            if (keeperState == 11) {
                // Reading entry 0 after the table ends relies on setKeeperState(10) resetting
                // keeperFrameIndex. It does that only while keeperReady is still true from the
                // previous tick.
                if (keeperFrameIndex >= keeperIdleFrames.length) {
                    setKeeperState((byte) 10);
                }
                keeperReady = true;
                keeperFrame = keeperIdleFrames[keeperFrameIndex];
                return;
            }
            if (keeperState == 12) {
                // State 12 wraps its table and never returns to 10 on its own.
                updateKeeperAltIdle();
                return;
            }
            // Any other state drops straight back to 10 without setKeeperState, so
            // keeperFrameIndex and keeperReady are left unchanged.
            keeperState = 10;
        }
    }

    public final void updateKeeperAltIdle() {
        if (keeperFrameIndex >= keeperAltIdleFrames.length) {
            keeperFrameIndex = 0;
        }
        keeperReady = true;
        keeperFrame = keeperAltIdleFrames[keeperFrameIndex];
    }

    public final void stepKeeperLeft() {
        // In phase 35, a keeper within 6000 depth of the ball jumps from frame 3 to frame 5,
        // skipping frame 4.
        if (phase == 35 && keeperFrameIndex == 3 && Math.abs(keeperDepth - ballDepth) < 6000) {
            keeperFrameIndex = 5;
        }
        keeperReady = false;
        // keeperReady stays false until the index reaches the table's last position. There the
        // index wraps to 0 before the read, so the last entry is never shown and the keeper is
        // freed.
        if (keeperFrameIndex >= keeperLeftFrames.length - 1) {
            keeperReady = true;
            keeperFrameIndex = 0;
        }
        keeperFrame = keeperLeftFrames[keeperFrameIndex];
        // Each step unit moves 100 in phase 35 and 70 otherwise, so a step of 3 moves 300 or 210.
        if (phase == 35) {
            keeperLateral -= keeperLeftSteps[keeperFrameIndex] * 100;
            return;
        }
        keeperLateral -= keeperLeftSteps[keeperFrameIndex] * 70;
    }

    /**
     * This mirrors stepKeeperLeft but raises keeperLateral, so a larger lateral value is further
     * right.
     */
    public final void stepKeeperRight() {
        if (phase == 35 && keeperFrameIndex == 3 && Math.abs(keeperDepth - ballDepth) < 6000) {
            keeperFrameIndex = 5;
        }
        keeperReady = false;
        if (keeperFrameIndex >= keeperRightFrames.length - 1) {
            keeperReady = true;
            keeperFrameIndex = 0;
        }
        keeperFrame = keeperRightFrames[keeperFrameIndex];
        if (phase == 35) {
            keeperLateral += keeperRightSteps[keeperFrameIndex] * 100;
            return;
        }
        keeperLateral += keeperRightSteps[keeperFrameIndex] * 70;
    }

    public final void loadCharacter(int index) {
        try {
            // characterLoaded is set only after every field is assigned. A thrown exception
            // therefore leaves it false, so a later call retries while keeping whatever was
            // assigned before the failure.
            if (characterLoaded) {
                return;
            }
            // Each character owns three consecutive images from 26, so index 1 uses 29, 30 and 31.
            rightPortrait = ImageLoader.load(index * 3 + 26);
            rightPortraitTalk = ImageLoader.load(index * 3 + 27);
            rightPortraitBlink = ImageLoader.load(index * 3 + 28);
            // Text entry 21 + index holds the name in element 0 and the info text in element 3.
            String[] entry = textData.getStrings(21 + index);
            characterName = entry[0];
            textOffset = 0;
            characterInfo = entry[3];
            // Only indices 0-2 set skill and level. Any other index keeps the previous values.
            if (index == 0) {
                characterSkill = 24;
                characterLevel = 6;
            } else if (index == 1) {
                characterSkill = 21;
                characterLevel = 2;
            } else if (index == 2) {
                characterSkill = 23;
                characterLevel = 6;
            }
            characterLoaded = true;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only the base image is replaced here. The talk and blink overlays drawn with it are not
     * loaded.
     */
    public final void loadAltPortrait(int imageId) {
        try {
            altLeftPortrait = ImageLoader.load(imageId);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only images that are still null are loaded. The right talk and blink images come from
     * characterIndex, which loadCharacter does not set, and the base rightPortrait is loaded only
     * by loadCharacter.
     */
    public final void loadPortraits() {
        if (leftPortrait == null) {
            leftPortrait = ImageLoader.load(23);
        }
        if (leftPortraitBlink == null) {
            leftPortraitBlink = ImageLoader.load(24);
        }
        if (leftPortraitTalk == null) {
            leftPortraitTalk = ImageLoader.load(25);
        }
        if (rightPortraitTalk == null) {
            rightPortraitTalk = ImageLoader.load(characterIndex * 3 + 27);
        }
        if (rightPortraitBlink == null) {
            rightPortraitBlink = ImageLoader.load(characterIndex * 3 + 28);
        }
    }

    public final void resetLeftTalk() {
        leftTalkIndex = 0;
    }

    // Draws the upper portrait, overlaying talk or blink frames from the sequence, then random blinks.
    public final void drawLeftPortrait(Graphics graphics) {
        // x = screenWidth2/2 - 82, so a width of 240 gives 38. Screens under 170 tall use a fixed
        // y of 62. Anchor 20 is TOP | LEFT.
        int x = screenWidth2 / 2 - 68 - 14;
        int y = screenHeight2 / 4 + 12;
        if (screenHeight < 170) {
            y = 62;
        }
        graphics.drawImage(leftPortrait, x, y, 20);
        // Entry 1 overlays the talk frame and entry 2 the blink frame, while anything else shows
        // the base only. After the sequence ends, a blink is drawn on high random rolls.
        if (leftTalkIndex < leftTalkSequence.length) {
            switch (leftTalkSequence[leftTalkIndex]) {
                case 1:
                    graphics.drawImage(leftPortraitTalk, x, y, 20);
                    break;
                case 2:
                    graphics.drawImage(leftPortraitBlink, x, y, 20);
                    break;
                default:
                    break;
            }
        } else if (randomRange(0, 10) > 8) {
            graphics.drawImage(leftPortraitBlink, x, y, 20);
        }
        // The index advances only on even frameCounter values, so each entry is held across two
        // counter values.
        if (frameCounter % 2 == 0) {
            leftTalkIndex++;
        }
    }

    /**
     * This shares leftTalkIndex and leftTalkSequence with drawLeftPortrait. resetLeftTalk restarts
     * both, and drawing both in one frame advances the index twice.
     */
    public final void drawAltLeftPortrait(Graphics graphics) {
        int x = screenWidth2 / 2 - 68 - 14;
        int y = screenHeight2 / 4 + 12;
        if (screenHeight < 170) {
            y = 62;
        }
        graphics.drawImage(altLeftPortrait, x, y, 20);
        if (leftTalkIndex < leftTalkSequence.length) {
            switch (leftTalkSequence[leftTalkIndex]) {
                case 1:
                    graphics.drawImage(altLeftPortraitTalk, x, y, 20);
                    break;
                case 2:
                    graphics.drawImage(altLeftPortraitBlink, x, y, 20);
                    break;
                default:
                    break;
            }
        } else if (randomRange(0, 10) > 8) {
            graphics.drawImage(altLeftPortraitBlink, x, y, 20);
        }
        if (frameCounter % 2 == 0) {
            leftTalkIndex++;
        }
    }

    public final void resetRightTalk() {
        rightTalkIndex = 0;
    }

    public final void drawRightPortrait(Graphics graphics) {
        // x = screenWidth2/2 + 53 and y = screenHeight2*3/4 - 40, so a height of 240 gives 140.
        // Short screens place the portrait 90 above screenHeight2.
        int x = screenWidth2 / 2 + 67 - 14;
        int y = screenHeight2 * 3 / 4 + 50 - 90;
        if (screenHeight < 170) {
            y = screenHeight2 - 90;
        }
        graphics.drawImage(rightPortrait, x, y, 20);
        if (rightTalkIndex < rightTalkSequence.length) {
            switch (rightTalkSequence[rightTalkIndex]) {
                case 1:
                    graphics.drawImage(rightPortraitTalk, x, y, 20);
                    break;
                case 2:
                    graphics.drawImage(rightPortraitBlink, x, y, 20);
                    break;
                default:
                    break;
            }
        } else if (randomRange(0, 10) > 8) {
            graphics.drawImage(rightPortraitBlink, x, y, 20);
        }
        if (frameCounter % 2 == 0) {
            rightTalkIndex++;
        }
    }

    // Switches the keeper to a new state once the current animation has finished.
    public final void setKeeperState(byte state) {
        // Requests are dropped while keeperReady is false, so a running keeper animation cannot be
        // cut off. The animation code must set keeperReady again.
        if (!keeperReady) {
            return;
        }
        // Re-requesting the current state keeps the frame index, so that animation continues.
        if (keeperState != state) {
            keeperFrameIndex = 0;
        }
        keeperState = state;
        keeperReady = false;
    }

    public final void drawPlayer(Graphics graphics) {
        int column = 0;
        screenY = projectY(playerY);
        screenX = projectX(playerX, screenY);
        if (smallScreen) {
            // This scales to the small screen: an x of 135 becomes 88 and a y of 120 becomes 78.
            screenX = screenX * 176 / 270;
            screenY = screenY * 156 / 240;
        }
        try {
            drawPitch(graphics);
            // Anchor 33 is BOTTOM | HCENTER, so the shadow is centred 2 pixels below the projected
            // point.
            graphics.drawImage(shadowImage, screenX, screenY + 2, 33);
            int sheet;
            // Pick the sprite sheet that holds the current frame
            if (playerFrame >= 0 && playerFrame <= 13) {
                sheet = 0;
            } else if (playerFrame >= 14 && playerFrame <= 26) {
                sheet = 1;
            } else if (playerFrame >= 27 && playerFrame <= 43) {
                sheet = 2;
            } else if (playerFrame >= 44 && playerFrame <= 51) {
                sheet = 3;
            } else if (playerFrame >= 52 && playerFrame <= 59) {
                sheet = 4;
            } else if (playerFrame >= 60 && playerFrame <= 64) {
                sheet = 5;
            } else {
                // Any frame above 64 uses sheet 6.
                sheet = 6;
            }
            // The clip is a window frameWidths[frame] wide and one sheet tall, with its left edge
            // frameOffsets[frame] left of screenX. The sheet is drawn BOTTOM | LEFT (anchor 36)
            // and shifted by frameShifts[frame], so only that frame falls inside the window. The
            // clip is left in place afterwards.
            graphics.setClip(screenX - frameOffsets[playerFrame], screenY - playerImages[sheet].getHeight(), frameWidths[playerFrame], playerImages[sheet].getHeight());
            graphics.drawImage(playerImages[sheet], screenX - frameShifts[playerFrame] - frameOffsets[playerFrame], screenY, 36);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Rolls the result of a shot against the outcome thresholds.
    public final void chooseShotOutcome() {
        // The roll's upper bound is read before prepareShot runs, but the comparisons below read
        // the thresholds after it.
        short roll = randomRange(0, outcomeThresholds[8]);
        prepareShot();
        // Exactly one flag is set and none are cleared, so outcomes must be reset before each
        // call. A very low speedBonus and a playerX strictly between 20500 and 26500 both override
        // the roll.
        if (speedBonus < -80) {
            outcomes[4] = true;
            return;
        }
        if (playerX > 20500 && playerX < 26500) {
            outcomes[2] = true;
            return;
        }
        // Entries 4-7 must ascend. Each outcome takes the band below its cut point: with 20, 40,
        // 60, 80, a roll of 45 gives outcomes[2] and rolls of 80 or more give outcomes[4].
        if (roll < outcomeThresholds[4]) {
            outcomes[0] = true;
            return;
        }
        if (roll < outcomeThresholds[5]) {
            outcomes[1] = true;
            return;
        }
        if (roll < outcomeThresholds[6]) {
            outcomes[2] = true;
            return;
        }
        if (roll < outcomeThresholds[7]) {
            outcomes[3] = true;
            return;
        }
        outcomes[4] = true;
    }

    // Advances the player's animation and movement for the current phase and state.
    public final void updatePlayerAnimation() {
        // The index advances before any state runs. Looping states restart at 1, not 0, so entry 0
        // is not repeated inside a loop.
        playerFrameIndex++;
        switch (phase) {
            case 5:
            case 10:
            case 15:
            case 18:
            case 33:
            case 50:
            case 73:
            case 77:
                endPlayerTurn();
                return;
            case 30:
                endPlayerTurn();
                return;
            case 34:
                if (subPhase == 50) {
                    endPlayerTurn();
                    restTick(1);
                    return;
                }
                switch (playerState) {
                    case 13:
                        playerReady = true;
                        endPlayerTurn();
                        restTick(1);
                        break;
                    case 18:
                        playerMoved = false;
                        playerReady = false;
                        // When waitFrames ends it restarts at 0, and this tick keeps the old
                        // playerFrame. The switch to state 20 at index 8 happens only if
                        // waitFrames has more than 8 entries.
                        if (playerFrameIndex >= waitFrames.length) {
                            playerFrameIndex = 0;
                            break;
                        }
                        if (playerFrameIndex == 8) {
                            playerReady = true;
                            setPlayerState((byte) 20);
                            break;
                        }
                        playerFrame = waitFrames[playerFrameIndex];
                        break;
                    case 20:
                        // With subPhase 100, the ball is released on the second start frame.
                        if (subPhase == 100 && playerFrameIndex == 2) {
                            releaseBall();
                            moveTick(5);
                        }
                        // When the start animation ends, the player goes idle (13) and play moves
                        // to phase 35.
                        if (playerFrameIndex >= startFrames.length) {
                            playerReady = true;
                            setPlayerState((byte) 13);
                            setPhase((byte) 35);
                            break;
                        }
                        playerFrame = startFrames[playerFrameIndex];
                        break;
                    default:
                        break;
                }
                return;
            case 35:
                switch (playerState) {
                    case 13:
                        playerReady = true;
                        restTick(1);
                        runBoost = 0;
                        // handleBallContact comes first. Idle picks a new action only while the
                        // ball lies between the player and the keeper in depth.
                        if (!handleBallContact()) {
                            if (ballDepth < playerY) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            if (ballDepth > keeperDepth) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            chooseNextAction();
                        }
                        break;
                    case 22:
                        playerReady = true;
                        if (!handleBallContact()) {
                            if (ballDepth < playerY) {
                                setPlayerState((byte) 62);
                                return;
                            }
                            if (ballDepth > keeperDepth) {
                                setPlayerState((byte) 62);
                                return;
                            }
                            // The run right ends in slide 62 when the ball is behind the player or
                            // past the keeper, or when the target is more than twice as far in
                            // depth as sideways. It also ends when the player is no longer more
                            // than 1000 left of the target.
                            if (Math.abs(targetY - playerY) > Math.abs(targetX - playerX) * 2) {
                                setPlayerState((byte) 62);
                                return;
                            }
                            if (playerX - targetX > 1000) {
                                setPlayerState((byte) 62);
                                return;
                            }
                            if (playerX - targetX < -1000) {
                                if (playerFrameIndex >= runRightFrames.length) {
                                    playerFrameIndex = 1;
                                }
                                // runBoost climbs by 1 per tick and is pulled back once it is
                                // above 10, so it tops out at 11, alternating with 10.
                                if (runBoost > 10) {
                                    runBoost = 10;
                                } else {
                                    runBoost++;
                                }
                                // Step = 300 + speedBonus + (stat0/2 + stat9/5)*10 + 50*runBoost.
                                // Stats of 60 and 50 with speedBonus 0 and runBoost 4 give 300 +
                                // 400 + 200 = 900.
                                playerX += 300 + speedBonus + (playerStats[0] / 2 + playerStats[9] / 5) * 10 + runBoost * 50;
                                moveTick(1);
                                playerFrame = runRightFrames[playerFrameIndex];
                                return;
                            }
                            setPlayerState((byte) 62);
                            return;
                        }
                        break;
                    case 23:
                        playerReady = true;
                        if (!handleBallContact()) {
                            if (ballDepth < playerY) {
                                setPlayerState((byte) 60);
                                return;
                            }
                            if (ballDepth > keeperDepth) {
                                setPlayerState((byte) 60);
                                return;
                            }
                            if (Math.abs(targetY - playerY) > Math.abs(targetX - playerX) * 2) {
                                setPlayerState((byte) 60);
                                return;
                            }
                            // This mirrors state 22: the player runs left while more than 1000
                            // right of the target, and otherwise slides with state 60.
                            if (playerX - targetX > 1000) {
                                if (playerFrameIndex >= runLeftFrames.length) {
                                    playerFrameIndex = 1;
                                }
                                if (runBoost > 10) {
                                    runBoost = 10;
                                } else {
                                    runBoost++;
                                }
                                playerX += -(300 + speedBonus + (playerStats[0] / 2 + playerStats[9] / 5) * 10 + runBoost * 50);
                                moveTick(1);
                                playerFrame = runLeftFrames[playerFrameIndex];
                                return;
                            }
                            if (playerX - targetX < -1000) {
                                setPlayerState((byte) 60);
                                return;
                            }
                            setPlayerState((byte) 60);
                            return;
                        }
                        break;
                    case 24:
                        playerReady = true;
                        if (!handleBallContact()) {
                            if (playerFrameIndex >= runUpFrames.length) {
                                playerFrameIndex = 1;
                            }
                            if (ballDepth < playerY) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            if (ballDepth > keeperDepth) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            // The run up stops within 500 of the target depth or at the 28000
                            // ceiling. Sideways drift uses the run formula without runBoost.
                            // Within 1000 laterally, the player gains an extra 100 depth instead.
                            if (Math.abs(targetY - playerY) < 500) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            playerY += runUpSteps[playerFrameIndex] * playerStats[0] * 5 / 3;
                            if (targetX - playerX < -1000) {
                                playerX += -(200 + speedBonus + (playerStats[0] / 2 + playerStats[9] / 5) * 10);
                            } else if (targetX - playerX > 1000) {
                                playerX += 200 + speedBonus + (playerStats[0] / 2 + playerStats[9] / 5) * 10;
                            } else {
                                playerY += 100;
                            }
                            moveTick(1);
                            playerFrame = runUpFrames[playerFrameIndex];
                            if (playerY > 28000) {
                                playerY = 28000;
                                setPlayerState((byte) 13);
                                return;
                            }
                        }
                        break;
                    case 25:
                        playerReady = true;
                        if (!handleBallContact()) {
                            if (playerFrameIndex >= runDownFrames.length) {
                                playerFrameIndex = 1;
                            }
                            if (ballDepth < playerY) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            if (ballDepth > keeperDepth) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            if (Math.abs(targetY - playerY) < 500) {
                                setPlayerState((byte) 13);
                                return;
                            }
                            playerY += runDownSteps[playerFrameIndex] * playerStats[0] * 5 / 3;
                            // Sideways drift here follows moveDirection (75 left, 125 right)
                            // rather than targetX, and the floor is 8000.
                            if (moveDirection == 75) {
                                playerX += -(200 + speedBonus + (playerStats[0] / 2 + playerStats[9] / 5) * 10);
                            } else if (moveDirection == 125) {
                                playerX += 200 + speedBonus + (playerStats[0] / 2 + playerStats[9] / 5) * 10;
                            } else {
                                playerY -= 100;
                            }
                            moveTick(1);
                            playerFrame = runDownFrames[playerFrameIndex];
                            if (playerY < 8000) {
                                playerY = 8000;
                                setPlayerState((byte) 13);
                                return;
                            }
                        }
                        break;
                    case 35:
                        // The first kickDelay ticks hold the table's first frame. After that the
                        // table is indexed by playerFrameIndex - kickDelay.
                        if (playerFrameIndex > kickDelay) {
                            // Directions 125 and 50 use the right-hand table, and every other
                            // direction uses the left one.
                            if (kickDirection != 125 && kickDirection != 50) {
                                if (playerFrameIndex - kickDelay >= shotFramesLeft.length) {
                                    playerReady = true;
                                    setPlayerState((byte) 13);
                                    return;
                                }
                                // kickBall fires on every tick whose table entry is 39 in the left
                                // table.
                                if (shotFramesLeft[playerFrameIndex - kickDelay] == 39) {
                                    kickBall((byte) 2);
                                }
                                playerFrame = shotFramesLeft[playerFrameIndex - kickDelay];
                                return;
                            }
                            if (playerFrameIndex - kickDelay >= shotFramesRight.length) {
                                playerReady = true;
                                setPlayerState((byte) 13);
                                return;
                            }
                            if (shotFramesRight[playerFrameIndex - kickDelay] == 32) {
                                kickBall((byte) 2);
                            }
                            playerFrame = shotFramesRight[playerFrameIndex - kickDelay];
                            return;
                        }
                        if (kickDirection == 75) {
                            playerFrame = shotFramesLeft[0];
                            return;
                        }
                        playerFrame = shotFramesRight[0];
                        return;
                    case 37:
                        // This uses the same timing as state 35, with the power tables and
                        // kickBall(3).
                        if (playerFrameIndex > kickDelay) {
                            if (kickDirection != 125 && kickDirection != 50) {
                                if (playerFrameIndex - kickDelay >= powerShotFramesLeft.length) {
                                    playerReady = true;
                                    setPlayerState((byte) 13);
                                    return;
                                }
                                if (powerShotFramesLeft[playerFrameIndex - kickDelay] == 39) {
                                    kickBall((byte) 3);
                                }
                                playerFrame = powerShotFramesLeft[playerFrameIndex - kickDelay];
                                return;
                            }
                            if (playerFrameIndex - kickDelay >= powerShotFramesRight.length) {
                                playerReady = true;
                                setPlayerState((byte) 13);
                                return;
                            }
                            if (powerShotFramesRight[playerFrameIndex - kickDelay] == 32) {
                                kickBall((byte) 3);
                            }
                            playerFrame = powerShotFramesRight[playerFrameIndex - kickDelay];
                            return;
                        }
                        if (kickDirection == 75) {
                            playerFrame = powerShotFramesLeft[0];
                            return;
                        }
                        playerFrame = powerShotFramesRight[0];
                        return;
                    case 40:
                        updateFeint(true);
                        return;
                    case 43:
                        if (kickDirection != 125 && kickDirection != 50) {
                            if (playerFrameIndex >= passFramesLeft.length) {
                                playerReady = true;
                                setPlayerState((byte) 13);
                                return;
                            }
                            // The pass indexes its table directly and kicks once, on index
                            // kickDelay + 1.
                            if (playerFrameIndex == kickDelay + 1) {
                                kickBall((byte) 5);
                            }
                            playerFrame = passFramesLeft[playerFrameIndex];
                            return;
                        }
                        if (playerFrameIndex >= passFramesRight.length) {
                            playerReady = true;
                            setPlayerState((byte) 13);
                            return;
                        }
                        if (playerFrameIndex == kickDelay + 1) {
                            kickBall((byte) 5);
                        }
                        playerFrame = passFramesRight[playerFrameIndex];
                        return;
                    case 52:
                        // Under aiMode 100, a finished sidestep restarts at index 1 while the
                        // target is still more than 3000 to the right. Otherwise the player goes
                        // idle.
                        if (playerFrameIndex >= sidestepRightFrames.length) {
                            playerReady = true;
                            if (aiMode == 100) {
                                if (playerX - targetX > 3000) {
                                    setPlayerState((byte) 52);
                                    return;
                                }
                                if (playerX - targetX < -3000) {
                                    playerFrameIndex = 1;
                                } else {
                                    setPlayerState((byte) 13);
                                }
                            } else {
                                setPlayerState((byte) 13);
                            }
                        } else {
                            playerReady = false;
                        }
                        // Each step moves 800, halved to 400 on indices 1 and 8.
                        if (playerFrameIndex != 1 && playerFrameIndex != 8) {
                            playerX += 800;
                        } else {
                            playerX += 400;
                        }
                        playerFrame = sidestepRightFrames[playerFrameIndex];
                        return;
                    case 57:
                        if (playerFrameIndex >= sidestepLeftFrames.length) {
                            playerReady = true;
                            if (aiMode == 100) {
                                if (playerX - targetX > 3000) {
                                    playerFrameIndex = 1;
                                } else {
                                    if (playerX - targetX < -3000) {
                                        setPlayerState((byte) 52);
                                        return;
                                    }
                                    setPlayerState((byte) 13);
                                }
                            } else {
                                setPlayerState((byte) 13);
                            }
                        } else {
                            playerReady = false;
                        }
                        if (playerFrameIndex != 1 && playerFrameIndex != 8) {
                            playerX -= 800;
                        } else {
                            playerX -= 400;
                        }
                        playerFrame = sidestepLeftFrames[playerFrameIndex];
                        return;
                    case 60:
                        // Slide length is fixed on the first slide tick as runBoost -
                        // playerStats[3]/10, not below 0, plus 3. runBoost 10 with a stat of 40
                        // gives 9 ticks. The +3 keeps the divisor below at least 3.
                        if (playerFrameIndex == 1) {
                            slideLength = (byte) (runBoost - playerStats[3] / 10);
                            if (slideLength < 0) {
                                slideLength = 0;
                            }
                            slideLength += 3;
                        }
                        // The sine argument reaches 90 on the last slide tick. runBoost is spent
                        // one per tick while sliding.
                        playerX -= 1000 - Math.abs(sinScaled(90 * playerFrameIndex / slideLength));
                        if (slideLength == playerFrameIndex) {
                            runBoost = 0;
                            playerReady = true;
                            setPlayerState((byte) 13);
                            playerFrame = 21;
                            return;
                        }
                        runBoost--;
                        playerFrame = 15;
                        return;
                    case 62:
                        if (playerFrameIndex == 1) {
                            slideLength = (byte) (runBoost - playerStats[3] / 10);
                            if (slideLength < 0) {
                                slideLength = 0;
                            }
                            slideLength += 3;
                        }
                        playerX += 1000 - Math.abs(sinScaled(90 * playerFrameIndex / slideLength));
                        if (slideLength == playerFrameIndex) {
                            runBoost = 0;
                            playerReady = true;
                            setPlayerState((byte) 13);
                            playerFrame = 21;
                            return;
                        }
                        runBoost--;
                        playerFrame = 16;
                        return;
                    case 64:
                        // playerFrameIndex is held in place while kickDelay counts down on
                        // headerFrames[0], and the delay is used up here. kickBall(7) fires when
                        // the index reaches 4.
                        if (kickDelay < 1) {
                            if (playerFrameIndex >= headerFrames.length) {
                                playerReady = true;
                                setPlayerState((byte) 13);
                                return;
                            }
                            playerFrame = headerFrames[playerFrameIndex];
                            if (playerFrameIndex == 4) {
                                kickBall((byte) 7);
                                return;
                            }
                            break;
                        }
                        kickDelay--;
                        playerFrameIndex--;
                        playerFrame = headerFrames[0];
                        return;
                    default:
                        break;
                }
                break;
            // Phases 55 and 57 pin the player to a fixed frame without moving him.
            case 55:
                playerFrame = 6;
                return;
            case 57:
                playerFrame = 3;
                return;
            default:
                break;
        }
    }
}
