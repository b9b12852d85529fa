import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable
{
    public boolean armed = false;
    public byte mode = 0;
    public static short barHeight = 180;
    public static short arcRadius = 200;
    public static short screenWidth;
    public static short screenHeight;
    public static short screenWidth2;
    public static short screenHeight2;
    public short frameCounter;
    public long lastTime;
    public Thread gameThread = null;
    public int frameCounter3;
    public boolean running = true;
    public GameData gameData;
    public byte phase = 0;
    public int shiftX = 0;
    public int shiftY = 0;
    public final int[] colorTable2;
    public String[] labels;
    public byte level;
    public byte stage;
    public byte round;
    public final short[] offsetTable;
    public final byte[] swingFrames;
    public final byte[] ballPathX;
    public final byte[] angleTable;
    public final byte[] dropTable;
    public final byte[] bufferP;
    public final byte[] bufferQ;
    public final byte[] bufferR;
    public final byte[] bufferS;
    public final byte[] lanePos;
    public final byte[] leftOffsets;
    public final byte[] bufferZ;
    public final byte[] playerAnimTableC;
    public final byte[] colorTable;
    public final byte[] ballAnimTableA;
    public final byte[] ballAnimTableB;
    public final byte[] ballAnimTableC;
    public final byte[] forwardSpeeds;
    public final byte[] backFrames;
    public final byte[] backSpeeds;
    public byte[] sampleBuffer;
    public byte[] frameData;
    public short[] frameDelayTable;
    public int carX;
    public int carY;
    public byte laneSide;
    public byte pauseTicks;
    public boolean animating;
    public byte[] clipWidths;
    public byte[] clipOffsets;
    public short[] courtTileOffsets;
    public int barWidth;
    public boolean lineCall;
    public byte actionCode;
    public byte state;
    public Image[] carImages;
    public Image courtImage;
    public static Image atlasImage = null;
    public ResourceLoader resources;
    public boolean narrowScreen;
    public byte carIndex;
    public short courtScaleX;
    public boolean crashed;
    public int stepCount;
    public int playerLat;
    public int currentX;
    public int ballAngle;
    public int targetX;
    public int targetY;
    public int latStep;
    public int fwdStep;
    public int dragActive;
    public byte attemptCount;
    public byte difficulty;
    public boolean busy;
    public boolean aiEnabled;
    public byte difficulty2;
    public boolean flagU;
    public int goalLeft;
    public int endX;
    public byte frame;
    public byte difficulty4;
    public byte divisor;
    public byte gearLevel;
    public byte hitsA;
    public byte combo;
    public byte rival;
    public int frameIndex;
    public byte courtSide;
    public boolean active2;
    public byte resultLevel;
    public byte[] barTopValues;
    public byte[] barBottomValues;
    public byte configY;
    public byte configZ;
    public byte configFa;
    public short bestTime;

    // Draws a white string, optionally with a one pixel black outline
    public final void drawOutlinedString(Graphics graphics, String text, int x, int y, boolean outlined, byte align)
    {
        // 125 anchors right, 50 centres, and any other value anchors left.
        int anchor = Graphics.TOP | Graphics.LEFT;
        if(align == 125)
            anchor = Graphics.TOP | Graphics.RIGHT;
        else if(align == 50)
            anchor = Graphics.TOP | Graphics.HCENTER;

        if(outlined)
        {
            // The four black copies are drawn before the white one so the white text lands on top.
            graphics.setColor(0x000000);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, anchor);
    }

    // Draws one 14x10 cell of the vertical atlas strip
    public final void drawIcon(Graphics graphics, int x, int y, int index)
    {
        // The whole strip is drawn shifted up by index*10, so only cell index falls inside the
        // clip. For example, index 3 draws at y-30. The clip stays set after return.
        graphics.setClip(x, y, 14, 10);
        graphics.drawImage(atlasImage, x, y - index * 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each table is loaded only while still null, so the first call fixes which entry set is kept.
     * Width 270 uses entries 200, 201, 204, 205 and shorts 0, 2, and other widths use 202, 203,
     * 206, 207 and shorts 1, 3. The tables must come from one set, because drawCar indexes them
     * all by the same frame.
     */
    public final void loadImages()
    {
        if(SplashCanvas.bufferWidth == 270)
        {
            if(sampleBuffer == null)
                sampleBuffer = resources.loadAEntry(200);

            if(frameData == null)
                frameData = resources.loadAEntry(201);

            if(frameDelayTable == null)
                frameDelayTable = resources.loadShortEntry(0);

            if(clipWidths == null)
                clipWidths = resources.loadAEntry(204);

            if(clipOffsets == null)
                clipOffsets = resources.loadAEntry(205);

            if(courtTileOffsets == null)
                courtTileOffsets = resources.loadShortEntry(2);
        } else
        {
            if(sampleBuffer == null)
                sampleBuffer = resources.loadAEntry(202);

            if(frameData == null)
                frameData = resources.loadAEntry(203);

            if(frameDelayTable == null)
                frameDelayTable = resources.loadShortEntry(1);

            if(clipWidths == null)
                clipWidths = resources.loadAEntry(206);

            if(clipOffsets == null)
                clipOffsets = resources.loadAEntry(207);

            if(courtTileOffsets == null)
                courtTileOffsets = resources.loadShortEntry(3);
        }
    }

    public final void drawCar(Graphics graphics)
    {
        int index = 0;
        // carY is computed first because computeZoom takes it as input.
        carY = getGlyphWidth(endX);
        carX = computeZoom(goalLeft, carY);
        if(narrowScreen)
        {
            // This scales 270x240 coordinates to 176x156. For example, (135, 120) becomes (88,
            // 78).
            carX = carX * 176 / 270;
            carY = carY * 156 / 240;
        }

        try
        {
            applyClip(graphics);
            graphics.drawImage(courtImage, carX, carY - 4, Graphics.HCENTER | Graphics.TOP);

            // Pick the sprite sheet that holds the current frame
            if(frame >= 0 && frame <= 13)
                index = 0;
            else if(frame >= 14 && frame <= 26)
                index = 1;
            else if(frame >= 27 && frame <= 36)
                index = 2;
            else if(frame >= 37 && frame <= 46)
                index = 3;
            else if(frame >= 47 && frame <= 53)
                index = 4;
            else if(frame >= 54 && frame <= 61)
                index = 5;
            else if(frame >= 62 && frame <= 72)
                index = 6;
            else if(frame >= 73)
                index = 7;

            // The clip starts frameData[frame] pixels left of carX, is sampleBuffer[frame] wide
            // and spans the sheet's height, so only one frame's cell shows.
            graphics.setClip(carX - frameData[frame], (carY - carImages[index].getHeight()), sampleBuffer[frame], carImages[index].getHeight());

            // The sheet is shifted left by frameDelayTable[frame] so that cell lands inside the
            // clip, with its bottom at carY. All three tables need an entry for every frame value
            // reached. An exception thrown while drawing skips the rest of the car for that call.
            graphics.drawImage(carImages[index], carX - frameDelayTable[frame] - frameData[frame], carY, Graphics.BOTTOM | Graphics.LEFT);
        }

        catch(Exception e)
        {
        }
    }

    public final void updateGame2()
    {
        // frameIndex advances before the dispatch. Looping sequences wrap to 1, so entry 0 is
        // skipped on repeats.
        frameIndex++;
        // The gear eases one step toward 5 only on ticks that start with animating false.
        if(!animating)
            easeGear();

        if(state == 0x23)
        {
            switch(courtSide)
            {
                case 13:
                    animating = false;
                    combo = 0;
                    advanceSeqB();
                    addPower(1);

                    if(armed && lineCall)
                    {
                        active2 = true;
                        checkTrackAhead();
                    }

                    break;

                case 22:
                    animating = false;
                    stepLeft();
                    break;

                case 23:
                    animating = false;
                    stepRight();
                    break;

                case 24:
                    animating = false;
                    active2 = true;

                    if(frameIndex >= ballAnimTableC.length)
                        frameIndex = 1;

                    // Integer math runs left to right. For example, speed 3 and barTopValues[0] 60
                    // give 3*60 = 180, *5 = 900, /3 = 300. forwardSpeeds is indexed by the same
                    // frameIndex as ballAnimTableC, so it must be at least as long.
                    endX -= ((forwardSpeeds[frameIndex]) * (barTopValues[0]) * 5/3);

                    // pauseTicks 75 and 125 trade the extra forward 100 for a sidestep of 200 +
                    // courtScaleX + (b0/2 + b9/5)*10. With courtScaleX 0, b0 60 and b9 50, that is
                    // 200 + (30+10)*10 = 600.
                    if(pauseTicks == 75)
                    {
                        goalLeft += -(200 + (courtScaleX) + (barTopValues[0] /2 + barTopValues[9] / 5) * 10);
                        bestTime++;
                    }else if(pauseTicks == 125)
                    {
                        goalLeft += (200 + (courtScaleX) + (barTopValues[0] /2 + barTopValues[9] / 5) * 10);
                        bestTime++;
                    }else
                    {
                        endX -= 100;
                    }

                    // Below 32000 the run stops at 32000 and returns to state 13. Otherwise each
                    // tick costs one power.
                    if(endX < 32000)
                    {
                        endX = 32000;
                        active2 = true;
                        setState2((byte)13);
                    }else
                        reducePower(1);

                    frame = ballAnimTableC[frameIndex];
                    break;

                case 25:
                    animating = false;
                    active2 = true;

                    if(frameIndex >= backFrames.length)
                        frameIndex = 1;

                    endX += ((backSpeeds[frameIndex]) * (barTopValues[0]) * 5/3);

                    if(pauseTicks == 75)
                    {
                        goalLeft += -(200 + (courtScaleX) + (barTopValues[0] /2 + barTopValues[9] / 5) * 10);
                        bestTime++;
                    }else if(pauseTicks == 125)
                    {
                        goalLeft += (200 + (courtScaleX) + (barTopValues[0] /2 + barTopValues[9] / 5) * 10);
                        bestTime++;
                    }else
                    {
                        endX += 100;
                    }

                    // The backward run stops at 50000, mirroring the forward floor.
                    if(endX > 50000)
                    {
                        endX = 50000;
                        active2 = true;
                        setState2((byte)13);
                    }else
                        reducePower(1);

                    frame = backFrames[frameIndex];
                    break;

                // While resultLevel is at least 1, each tick spends one hold and steps frameIndex
                // back. The sequence therefore pauses on its first entry and does not advance.
                case 35:
                    if(resultLevel < 1)
                    {
                        if(laneSide == 75)
                        {
                            // On the second-to-last tick, active2 is raised and the last entry is
                            // still shown. Once frameIndex equals the length, the state switches
                            // to 13 before any indexing, so the table is never read past its end.
                            if(frameIndex >= bufferS.length - 1)
                            {
                                active2 = true;
                                if(frameIndex == bufferS.length)
                                {
                                    setState2((byte)13);
                                    return;
                                }
                            }else if(frameIndex == 5)
                            {
                                // At tick 5 the event fires. Below ballAngle 2000, a fixed frame
                                // 41 replaces the table entry for that tick.
                                triggerEvent((byte)2);
                                if(ballAngle < 2000)
                                {
                                    frame = 41;
                                    return;
                                }
                            }
                            frame = bufferS[frameIndex];
                        }else
                        {
                            if(frameIndex >= lanePos.length - 1)
                            {
                                active2 = true;
                                if(frameIndex == lanePos.length)
                                {
                                    setState2((byte)13);
                                    return;
                                }
                            }else if(frameIndex == 5)
                            {
                                triggerEvent((byte)2);
                                if(ballAngle < 2000)
                                {
                                    frame = 31;
                                    return;
                                }
                            }
                            frame = lanePos[frameIndex];
                        }
                    }else
                    {
                        resultLevel--;
                        frameIndex--;
                        if(laneSide == 75)
                            frame = bufferS[0];
                        else
                            frame = lanePos[0];
                    }
                    break;

                case 37:
                    if(resultLevel < 1)
                    {
                        if(laneSide == 75)
                        {
                            if(frameIndex >= bufferQ.length - 1)
                            {
                                active2 = true;
                                if(frameIndex == bufferQ.length)
                                {
                                    setState2((byte)13);
                                    return;
                                }
                            }
                            if(frameIndex == 3)
                            {
                                triggerEvent((byte)3);
                                if(ballAngle < 2000)
                                {
                                    frame = 41;
                                    return;
                                }
                            }
                            frame = bufferQ[frameIndex];
                        }else
                        {
                            if(frameIndex >= bufferR.length - 1)
                            {
                                active2 = true;
                                if(frameIndex == bufferR.length)
                                {
                                    setState2((byte)13);
                                    return;
                                }
                            }
                            if(frameIndex == 3)
                            {
                                triggerEvent((byte)3);
                                if(ballAngle < 2000)
                                {
                                    frame = 31;
                                    return;
                                }
                            }
                            frame = bufferR[frameIndex];
                        }
                    }else
                    {
                        resultLevel--;
                        frameIndex--;
                        if(laneSide == 75)
                            frame = bufferQ[0];
                        else
                            frame = bufferR[0];
                    }
                    break;

                case 40:
                    moveTrack(true);
                    break;

                case 43:
                    if(laneSide == 75)
                    {
                        if(frameIndex >= dropTable.length - 1)
                        {
                            active2 = true;
                            if(frameIndex == dropTable.length)
                            {
                                setState2((byte)13);
                                return;
                            }
                        }
                        // Here resultLevel marks the tick on which event 5 fires, not a hold count
                        // as in cases 35, 37 and 64.
                        if(frameIndex == resultLevel)
                            triggerEvent((byte)5);
                        frame = dropTable[frameIndex];
                    }else
                    {
                        if(frameIndex >= bufferP.length - 1)
                        {
                            active2 = true;
                            if(frameIndex == bufferP.length)
                            {
                                setState2((byte)13);
                                return;
                            }
                        }
                        if(frameIndex == resultLevel)
                            triggerEvent((byte)5);
                        frame = bufferP[frameIndex];
                    }
                    break;

                case 44:
                    animating = false;
                    active2 = true;
                    if(frameIndex >= ballAnimTableA.length)
                        frameIndex = 1;
                    // The push is 300 + courtScaleX + (b0/2 + b9/5)*10 + combo*50. With
                    // courtScaleX 0, b0 60, b9 50 and combo 2, that is 300 + 400 + 100 = 800.
                    goalLeft -= (300 + (courtScaleX) + (barTopValues[0] /2 + barTopValues[9] / 5) * 10 + (combo) * 50);
                    reducePower(1);
                    frame = ballAnimTableA[frameIndex];
                    bestTime++;
                    break;

                case 48:
                    animating = false;
                    active2 = true;
                    if(frameIndex >= ballAnimTableB.length)
                        frameIndex = 1;
                    goalLeft += (300 + (courtScaleX) + (barTopValues[0] /2 + barTopValues[9] / 5) * 10 + (combo) * 50);
                    reducePower(1);
                    frame = ballAnimTableB[frameIndex];
                    bestTime++;
                    break;

                case 60:
                    animating = false;
                    if(frameIndex == 1)
                    {
                        // This is set only on the first tick. It is the combo minus
                        // barTopValues[3]/10, floored at 0 and then raised by 3, so it is never
                        // below 3 and the division below is never by zero.
                        rival = (byte)((combo) - (barTopValues[3] / 10));
                        if(rival < 0)
                            rival = 0;
                        rival += 3;
                    }

                    // Over the move the angle climbs to 90. With rival 3, ticks 1 to 3 pass 30, 60
                    // and 90, and the move ends when frameIndex reaches rival.
                    goalLeft -= (1000 - Math.abs(sine(90 * frameIndex / (rival)))) ;
                    if(rival == frameIndex)
                    {
                        combo = 0;
                        active2 = true;
                        setState2((byte)13);
                        frame = 20;
                    }else
                    {
                        combo--;
                        frame = 14;
                    }
                    break;

                case 62:
                    animating = false;
                    if(frameIndex == 1)
                    {
                        rival = (byte)((combo) - (barTopValues[3] / 10));
                        if(rival < 0)
                            rival = 0;
                        rival += 3;
                    }

                    goalLeft += (1000 - Math.abs(sine(90 * frameIndex / (rival))));
                    if(rival == frameIndex)
                    {
                        combo = 0;
                        active2 = true;
                        setState2((byte)13);
                        frame = 20;
                    }else
                    {
                        combo--;
                        frame = 19;
                    }
                    break;

                case 64:
                    if(resultLevel < 1)
                    {
                        if(frameIndex >= angleTable.length - 1)
                        {
                            active2 = true;
                            if(frameIndex == angleTable.length)
                            {
                                setState2((byte)13);
                                return;
                            }
                        }
                        frame = angleTable[frameIndex];
                        if(frameIndex == 4)
                            triggerEvent((byte)7);
                    }else
                    {
                        resultLevel--;
                        frameIndex--;
                        frame = angleTable[0];
                    }
                    break;

            }
        }else if(state == 10 || state == 5 || state == 15 || state == 30 || state == 50 || state == 18 || state == 73 || state == 77 || state == 50)
        {
            updateIdleState();
        }else if(state == 55)
        {
            // The pose is 1 when the remainder is 1, and 0 when it is 0 or 3 to 9. Remainder 2
            // leaves frame unchanged.
            if(frameCounter3 % 10 == 0)
                frame = 0;
            else if(frameCounter3 % 10 == 1)
                frame = 1;
            else if(frameCounter3 % 10 > 2)
                frame = 0;

        }else if(state == 57)
        {
            frame = 61;

        }else if(state == 0x21)
        {
            switch(courtSide)
            {
                // Both 13 and 15 settle on 15 with pose 4.
                case 13:
                case 15:
                    animating = false;
                    difficulty2 = (byte) 50;
                    courtSide = 15;
                    frame = 4;
                    active2 = true;
                    break;

                case 22:
                    animating = false;
                    if(actionCode == 0x32)
                        resetBall();

                    stepLeft();
                    break;

                case 23:
                    animating = false;
                    if(actionCode == 0x32)
                        resetBall();

                    stepRight();
                    break;
            }

            // Side 125 keeps goalLeft within 26000..37000, and the other side within 10000..21000.
            // State 0x22 uses somewhat wider limits.
            if(difficulty4 == 125)
            {
                if(goalLeft > 37000)
                    goalLeft = 37000;
                else if(goalLeft < 26000)
                    goalLeft = 26000;
            }else
            {
                if(goalLeft > 21000)
                    goalLeft = 21000;
                else if(goalLeft < 10000)
                    goalLeft = 10000;
            }

            // Math.abs(barWidth) - 2 < 2 holds only while |barWidth| is below 4.
            if(armed == true && actionCode == 0x32 && Math.abs(barWidth) - 2 < 2)
            {
                pickTarget();
                setGameState((byte)0x22);
            }

        }else if(state == 0x22)
        {
            switch(courtSide)
            {
                case 13:
                    animating = false;
                    // This break leaves the switch, so advanceSeqB and addPower are skipped on
                    // this path.
                    if(actionCode == 0x32)
                    {
                        frame = 4;
                        active2 = true;
                        break;
                    }
                    advanceSeqB();
                    addPower(1);
                    break;

                case 22:
                    animating = false;
                    if(actionCode == 0x32)
                        resetBall();
                    stepLeft();
                    break;

                case 23:
                    animating = false;
                    if(actionCode == 0x32)
                        resetBall();
                    stepRight();
                    break;

                case 18:
                    flagU = false;

                    animating = false;
                    if(frameIndex >= swingFrames.length)
                    {
                        active2 = true;
                        setState2((byte)13);

                        setState((byte)0);
                    }else
                    {
                        // The second state is set once, on the first tick of the swing.
                        if(frameIndex == 1)
                            setState((byte)10);
                        frame = swingFrames[frameIndex];
                    }
                    break;

                case 19:
                case 20:
                case 21:
                    animating = false;
                    // When the path frames run out, play moves to state 0x23.
                    if(frameIndex >= ballPathX.length)
                    {
                        active2 = true;
                        setGameState((byte)0x23);
                        setState2((byte)13);
                    }else
                    {
                        if(actionCode == 0x32)
                        {
                            // setupShot runs once per shot, on its first tick, and costs 5 power.
                            if(frameIndex == 1)
                            {
                                setupShot();
                                reducePower(5);
                            }
                        }
                        frame = ballPathX[frameIndex];
                    }
                    break;
            }

            if(difficulty4 == 125)
            {
                if(goalLeft > 37000)
                    goalLeft = 37000;
                else if(goalLeft < 24000)
                    goalLeft = 24000;
            }else
            {
                if(goalLeft > 23000)
                    goalLeft = 23000;
                else if(goalLeft < 10000)
                    goalLeft = 10000;
            }

            if(armed == true && actionCode == 0x32)
            {
                // Tick 9 of an armed shot hands over to state 0x14.
                if(frameIndex == 9)
                {
                    active2 = true;
                    setState2((byte)0x14);
                }
            }
        }
    }

    /**
     * Only amount 1 adds power. Other amounts only reapply the cap of 100.
     */
    public final void addPower(int amount)
    {
        if(amount == 1)
        {
            // The bonus chance grows with b9 + b10. The bonus (b10 + b6/5)/30 can be 0; with b10
            // 60 and b6 50 it is (60+10)/30 = 2.
            if(randomInRange(0, 220) < barTopValues[9] + barTopValues[10])
            {
                courtScaleX += ((barTopValues[10] + barTopValues[6] / 5) / 30);
            }else
                courtScaleX += amount;
        }
        if(courtScaleX > 100)
            courtScaleX = 100;
    }

    public final void reducePower(int amount)
    {
        // Power never drops below -200.
        courtScaleX -= amount;
        if(courtScaleX < -200)
            courtScaleX = -200;
    }

    public final void triggerEvent(byte kind)
    {
        // No event starts while a drag is past step 2, after a crash, or when ballAngle is beyond
        // the limit for the kind: 6000 for kind 7, 4500 otherwise, and 4000 for kind 4.
        if(dragActive > 2)
            return;
        if(crashed)
            return;

        if(kind == 7)
        {
            if(ballAngle > 6000)
                return;
        }else
        {
            if(ballAngle > 4500)
                return;
            if(kind == 4 && ballAngle > 4000)
                return;
        }

        int offsetX = 0;
        int offsetY = 0;
        showScene(0, false);
        dragActive = 1;
        attemptCount++;

        difficulty2 = (byte)50;
        setState((byte)30);

        // The guards above were already checked against the caller's kind, and only then does AI
        // play replace it with kind 6.
        if(aiEnabled)
            kind = (byte)6;

        switch(kind)
        {

            case 2: {
                byte skill = laneSide == 125 ? barTopValues[8] : barTopValues[7];
                // Higher skill narrows the spread. Skill 40 gives 26 - 10 = 16, and with hitsA 0
                // the target is drawn from 134..216 hundreds.
                int spread = (26 - skill / 4);
                computeBaseSpeed(spread);
                targetY = randomInRange(150 + 30 * (hitsA) - spread, 200 + 30 * (hitsA) + spread) * 100;
                clampTargets();
                // updateRank runs before the step count so its difficulty feeds the formula.
                updateRank();
                // The step count grows with the remaining forward distance in hundreds, shrinks
                // with skill, and is floored at 8.
                stepCount = ((endX - targetY) / 100 - (barTopValues[4] / 2 + barTopValues[10] / 5 + skill / 3)) / 15 + (difficulty * 2 - 8);
                if(stepCount < 8)
                    stepCount = 8;
                // At hitsA 2 the flight is 4 steps longer and lands 500 deeper.
                if(hitsA == 2)
                {
                    stepCount += 4;
                    targetY += 500;
                    difficulty += 2;
                }else if(hitsA == 0)
                {
                    configZ++;
                }

                reducePower(1);
            }
            break;

            case 3: {
                byte skill = laneSide == 125 ? barTopValues[8] : barTopValues[7];
                int spread = (29 - skill / 4);
                computeBaseSpeed(spread);
                targetY = randomInRange(150 + 30 * (hitsA) - spread, 210 + 30 * (hitsA) + spread) * 100;
                clampTargets();
                updateRank();
                stepCount = ((endX - targetY) / 100 - (barTopValues[4] / 3 + barTopValues[10] / 5 + barTopValues[3] / 3)) / 15 + (difficulty * 2 - 8);
                stepCount = randomInRange(stepCount, stepCount + 2);
                if(stepCount < 8)
                    stepCount = 8;
                if(hitsA == 2)
                {
                    stepCount += 4;
                    targetY += 500;
                    difficulty += 2;
                }else if(hitsA == 0)
                {
                    configZ++;
                }

                reducePower(2);
            }
            break;

            case 4: {
                int skill = (barTopValues[3] + barTopValues[2]) / 2;
                int spread = (30 - (skill) / 4);
                computeBaseSpeed(spread);
                targetY = randomInRange(150 + 30 * (hitsA) - spread, 180 + 30 * (hitsA) + spread) * 100;
                clampTargets();
                updateRank();

                if(randomInRange(0, 100) > spread)
                    difficulty += 2;

                int base = Math.abs(endX - (targetY)) / 1000 - (barTopValues[2] + barTopValues[10]) / 20 + (difficulty);

                stepCount = randomInRange(base, base + 4);
                if(stepCount < 8)
                    stepCount = 8;
                reducePower(5);
            }
            break;

            case 5: {
                // Kind 5 checks ballAngle again after dragActive, attemptCount and state were
                // already updated.
                if(ballAngle > 4500)
                    return;
                int spread = (27 - (barTopValues[4]) / 4);
                computeBaseSpeed(spread);
                targetY = randomInRange(150 + 30 * (hitsA) - spread, 200 + 30 * (hitsA) + spread) * 100;
                clampTargets();
                difficulty = (byte)5;
                stepCount = ((endX - targetY) / 100 - (barBottomValues[4] / 3 + barBottomValues[10] / 5 + barBottomValues[3] / 3)) / 15 + (difficulty * 2 - 8) + 3;
                stepCount = randomInRange(stepCount, stepCount + 3);
                if(stepCount < 8)
                    stepCount = 8;
                reducePower(3);

            }
            break;

            case 6: {
                configY++;
                setState((byte)40);
                int skill = laneSide == 125 ? (barTopValues[8] + barTopValues[2]) / 2 : (barTopValues[7] + barTopValues[2]) / 2;
                int spread = (28 - (skill) / 4);
                computeBaseSpeed(spread);
                hitsA = 0;
                targetY = randomInRange(150 - spread, 170 + spread) * 100;
                clampTargets();
                dragActive = 1;
                difficulty = (byte)randomInRange(10, 14);
                stepCount = (Math.abs(endX - targetY) / 100 - (barTopValues[4] / 3 + barTopValues[10] / 5 + barTopValues[3] / 3)) / 15 + difficulty;
                stepCount = randomInRange(stepCount, stepCount + 5);
                if(stepCount < 8)
                    stepCount = 8;
                reducePower(1);
            }
            break;

            case 7: {
                setState((byte)45);
                byte skill = barTopValues[2];
                int spread = (26 - skill / 4);
                computeBaseSpeed(spread);
                targetY = randomInRange(150 + 30 * (hitsA) - spread, 200 + 30 * (hitsA) + spread) * 100;
                clampTargets();

                if(ballAngle < 5500)
                    difficulty = (byte)6;
                else if(ballAngle < 6500)
                    difficulty = (byte)7;
                else
                    difficulty = (byte)8;

                stepCount = ((endX - targetY) / 100 - (barTopValues[4] / 2 + barTopValues[10] / 5 + skill / 3)) / 15;
                if(stepCount < 5)
                    stepCount = 5;
                if(hitsA == 2)
                    difficulty++;
                reducePower(3);
            }
            break;
        }

        updateCrash();

        // The per-step deltas use integer division, so the remainder is dropped. For example, a
        // gap of 1000 over 8 steps moves 125 per step, and a gap of 1003 ends 3 short. stepCount
        // must be nonzero here, which is why every case below floors it at 8, or at 5 for kind 7.
        latStep = (targetX - playerLat) / stepCount;
        fwdStep = (targetY - currentX) / stepCount;

        // configFa counts events that start with endX below 34000.
        if(endX < 34000)
            configFa++;
    }

    public final void moveTrack(boolean hitCheck)
    {
        active2 = false;
        if(laneSide == 75)
        {
            if(frameIndex >= leftOffsets.length - 1)
            {
                active2 = true;
                if(frameIndex == leftOffsets.length)
                {
                    setState2((byte)13);
                    return;
                }
            }
            // divisor must be nonzero. bufferZ pairs entry for entry with leftOffsets, and
            // colorTable pairs with playerAnimTableC.
            goalLeft -= ((bufferZ[frameIndex]) * (barTopValues[5] + 20) + (combo) * 20) / (divisor);
            frame = leftOffsets[frameIndex];
        }else
        {
            if(frameIndex >= playerAnimTableC.length - 1)
            {
                active2 = true;
                if(frameIndex == playerAnimTableC.length)
                {
                    setState2((byte)13);
                    return;
                }
            }
            goalLeft += ((colorTable[frameIndex]) * (barTopValues[5] + 20) + (combo) * 20) / (divisor);
            frame = playerAnimTableC[frameIndex];
        }
        if(frameIndex == 2)
            showScene(2, false);

        // Event 4 fires on the tick equal to resultLevel, only when endX has reached currentX and
        // the lateral gap is under 5000.
        if(resultLevel == frameIndex)
        {
            if(endX >= currentX)
            {
                if(Math.abs(goalLeft - playerLat) < 5000)
                {
                    if(hitCheck)
                        triggerEvent((byte)4);
                }
            }
        }
        reducePower(1);
    }

    public final void loadCarData()
    {
        // Each car index maps to entry 100 + carIndex.
        barTopValues = resources.loadAEntry(100 + carIndex);
    }

    public final void clampTargets()
    {
        if(targetY - 15000 < 500)
            targetY -= 500;
        else if(targetY > 29000)
            targetY = 29000;

        if(targetX - 10000 < 500)
            targetX -= 500;
        else if(targetX - 37000 < 500)
            targetY += 500;
    }

    public final void computeBaseSpeed(int spread)
    {
        // Gear 5 centres the draw on 235 hundreds. With spread 16 that is 21900..25100.
        targetX = randomInRange(100 + 27 * (gearLevel) - spread, 100 + 27 * (gearLevel) + spread) * 100;
    }

    public final void lowerGear()
    {
        gearLevel--;
        if(gearLevel < 0)
            gearLevel = 0;
    }

    public final void raiseGear()
    {
        gearLevel++;
        if(gearLevel > 10)
            gearLevel = 10;
    }

    public final void easeGear()
    {
        // This steps the gear by one toward 5.
        if(gearLevel < 5)
            gearLevel++;
        else if(gearLevel > 5)
            gearLevel--;
    }

    public final void applyDamage(int amount)
    {
        // Damage moves points from the top bar's slot 10 to the bottom bar's. The bottom bar is
        // capped at 100, and the top bar is never below its own slot 6.
        barTopValues[10] -= amount;
        barBottomValues[10] += amount;

        if(barBottomValues[10] > 100)
            barBottomValues[10] = 100;

        if(barTopValues[10] < barTopValues[6])
            barTopValues[10] = barTopValues[6];
    }

    public final void applyRepair(int amount)
    {
        barTopValues[10] += amount;
        barBottomValues[10] -= amount;

        if(barTopValues[10] > 100)
            barTopValues[10] = 100;

        if(barBottomValues[10] < barBottomValues[6])
            barBottomValues[10] = barBottomValues[6];
    }

    public final void updateCrash()
    {
        // Penalty grows with how far the target lies beyond the bounds
        int penalty = 0;

        // One penalty point is added per 100 units outside 15000..45000 on Y and 10000..37000 on
        // X.
        if(targetY < 15000)
            penalty += (15000 - targetY) / 100;

        if(targetY > 45000)
            penalty += (targetY - 45000) / 100;

        if(targetX < 10000)
            penalty += (10000 - targetX) / 100;

        if(targetX > 37000)
            penalty += (targetX - 37000) / 100;

        if(penalty == 0)
        {
            busy = false;
            return;
        }
        // Value 50 reads the bottom bar, otherwise the top bar. The flag is set when the roll
        // beats (100 - b6)/10 + penalty; for example, b6 60 and penalty 20 give a threshold of 24,
        // so rolls 25..100 set it.
        if(difficulty2 == 50)
        {
            if(randomInRange(1, 100) > (100 - barBottomValues[6]) / 10 + penalty)
                busy = true;
            else
                busy = false;
        }else
        {
            if(randomInRange(1, 100) > (100 - barTopValues[6]) / 10 + penalty)
                busy = true;
            else
                busy = false;
        }
    }

    public final void updateRank()
    {
        // At ballAngle 3000 or more, difficulty and stepCount are left unchanged.
        if(ballAngle < 600)
        {
            difficulty = (byte)7;
            stepCount += 2;
        }else if(ballAngle < 1000)
        {
            difficulty = (byte)6;
            stepCount++;
        }else if(ballAngle < 1500)
        {
            difficulty = (byte)5;
        }else if(ballAngle < 2000)
        {
            difficulty = (byte)5;
        }else if(ballAngle < 3000)
        {
            difficulty = (byte)4;
        }
    }
}
