import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends Canvas implements Runnable {
    public byte mode = 0;
    public MIDlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    public static short barHeight = 180;
    public static short arcRadius = 200;
    public static short screenWidth2;
    public static short screenHeight2;
    public short scrollMaxX;
    public short frameCounter;
    public int frameCounter2;
    public long startTime;
    public Thread gameThread = null;
    public int frameCounter3;
    public boolean running = true;
    public byte pendingAction = 0;
    public int shiftX = 0;
    public int shiftY = 0;
    public final int[] colorTable2;
    public String[] labels;
    public byte rightIndex;
    public int animTick;
    public int cameraY;
    public final byte[] dropTable;
    public final byte[] bufferP;
    public final byte[] bufferQ;
    public final byte[] bufferR;
    public final byte[] bufferS;
    public final byte[] lanePos;
    public final byte[] diveFrameTable;
    public final byte[] laneCount;
    public final byte[] pieceRotations;
    public final byte[] leftOffsets;
    public final byte[] ballAnimTableB;
    public byte[] sampleBuffer;
    public int carX;
    public int carY;
    public byte imageIndex;
    public final short[] imageOffsetX;
    public final short[] imageWidths;
    public int drawX;
    public int drawY;
    public static boolean menuDone = false;
    public final short[] sineTable;
    public byte[] saveBuffer;
    public int angle;
    public int opponentX;
    public int barX;
    public int barY;
    public int barWidth;
    public boolean ballInPlay;
    public static byte gameState;
    public byte bonusFlag;
    public byte levelDifficulty;
    public byte gameCount;
    public byte totalRounds;
    public boolean netHit;
    public static byte lastState = -1;
    public byte actionCode;
    public byte state;
    public byte maxSets;
    public byte maxGames;
    public Image[] carImages;
    public Image[] ballImages;
    public Image backImage;
    public Image bonusImage;
    public Image fontImage;
    public Image dialogImage;
    public Image extraImageA;
    public Image extraImageB;
    public Image extraImageC;
    public Image barImage2;
    public static Image atlasImage = null;
    public Image arrowImage;
    public Image digitImage;
    public MenuScreens courtView;
    public ResourceLoader resources;
    public OptionsScreen helpScreen;
    public MenuScreen menuListener;
    public SplashScreen cupView;
    public static byte levelIndex = 0;
    public int offsetYTop;
    public int flashWidth;
    public int offsetXRight;
    public byte carIndex;
    public short courtScaleX;
    public short bonus;
    public short ballsLeft;
    public short bonusTimer;
    public short ballsMax;
    public int actionCount;
    public byte bounceCount2;
    public boolean crashed;
    public int playerLat;
    public int currentX;
    public int targetX;
    public int targetY;
    public int dragActive;
    public boolean busy;
    public boolean playerTurn;
    public int goalLeft;
    public int endX;
    public byte difficulty4;
    public byte gearLevel;
    public boolean active2;
    public byte comboCount;
    public boolean active;
    public int distance;
    public int minLimit;
    public byte facingLeft;
    public byte flagH;
    public byte[] barTopValues;
    public byte[] barBottomValues;
    public byte configV;
    public byte configW;
    public byte configX;
    public byte configY;
    public byte configZ;
    public byte configFa;
    public byte configFb;
    public byte configFc;
    public short highScore;
    public short bestTime;

    // True when the target point lies outside the expected landing box for the current side.
    public final boolean checkBoundary() {
        ballInPlay = false;
        if (actionCode == 50) {
            if (targetY > 22000 && targetY < 30000) {
                if (facingLeft == 75) {
                    if (targetX > 23500 && targetX < 37000) {
                        ballInPlay = false;
                    } else {
                        ballInPlay = true;
                    }
                } else if (targetX > 10000 && targetX < 23500) {
                    ballInPlay = false;
                } else {
                    ballInPlay = true;
                }
            } else {
                ballInPlay = true;
            }
        } else if (targetY > 30000 && targetY < 38000) {
            if (difficulty4 == 125) {
                if (targetX > 23500 && targetX < 37000) {
                    ballInPlay = false;
                } else {
                    ballInPlay = true;
                }
            } else if (targetX > 10000 && targetX < 23500) {
                ballInPlay = false;
            } else {
                ballInPlay = true;
            }
        } else {
            ballInPlay = true;
        }
        return ballInPlay;
    }

    public final void loadNextImage() {
        // imageIndex 11..17 fills ballImages[0..6] from packs 1003..1009, and 18..25 fills
        // carImages[0..7] from packs 1011..1018. Other indices only advance the counter.
        if (imageIndex > 10 && imageIndex < 18) {
            int index = imageIndex - 11;
            // Slots that are already filled are never reloaded. A slot left null by a failed load
            // is retried on the next pass.
            if (ballImages[index] == null) {
                ballImages[index] = loadImage(resources.loadPack(index + 1003));
            }
        } else if (imageIndex > 17 && imageIndex < 26) {
            int index = imageIndex - 18;
            if (carImages[index] == null) {
                carImages[index] = loadImage(resources.loadPack(index + 1011));
            }
        }
        imageIndex++;
    }

    public final void initImages() {
        System.out.println("gameplay imgInit ");
        imageIndex = 0;
        // 30 steps cover indices 0..29, which spans both image ranges.
        for (int step = 0; step < 30; step++) {
            loadNextImage();
        }
    }

    public final void initRound() {
        playerTurn = false;
        active2 = true;
        setState2((byte) 10);
        active = true;
        setPendingEvent((byte) 10);
        setState((byte) 0);
        // Side 125 draws the distance in the 100..125 range scaled by 100, otherwise in the
        // 345..370 range scaled by 100. This keeps it in the same units as the 10000..46000 court
        // values below.
        if (facingLeft == 125) {
            distance = randomInRange(100, 125) * 100;
            minLimit = 14500;
        } else {
            int nextRound = randomInRange(345, 370) * 100;
            distance = nextRound;
            minLimit = 14500;
        }
        if (difficulty4 == 125) {
            goalLeft = 33500;
            endX = 46000;
        } else {
            goalLeft = 13500;
            endX = 46000;
        }
        // actionCode 50 starts from the goal-side values and returns early, so distance and
        // minLimit are computed but not used for the position.
        if (actionCode == 50) {
            playerLat = goalLeft;
            currentX = endX;
            return;
        }
        playerLat = distance;
        currentX = minLimit;
    }

    public final void setupLevelState() {
        loadLevelImages((int) carIndex);
        switch (levelIndex) {
            // Practice mode sets levelIndex to -1 in state 93, so it shares the single-round setup
            // of level 0.
            case -1:
            case 0:
                totalRounds = 1;
                levelDifficulty = 1;
                gameCount = 6;
                loadLevel(0);
                break;
            case 1:
                totalRounds = 4;
                // A bonusFlag outside the listed cases for this level matches no case. loadLevel
                // is then skipped, and levelDifficulty and gameCount keep their previous values.
                switch (bonusFlag) {
                    case 0:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(1);
                        break;
                    case 1:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(2);
                        break;
                    case 2:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(3);
                        break;
                    case 3:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(4);
                        break;
                }
                break;
            case 2:
                totalRounds = 5;
                switch (bonusFlag) {
                    case 0:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(5);
                        break;
                    case 1:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(6);
                        break;
                    case 2:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(7);
                        break;
                    case 3:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(8);
                        break;
                    case 4:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(9);
                        break;
                }
                break;
            case 3:
                totalRounds = 6;
                switch (bonusFlag) {
                    case 0:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(10);
                        break;
                    case 1:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(11);
                        break;
                    case 2:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(12);
                        break;
                    case 3:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(13);
                        break;
                    case 4:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(14);
                        break;
                    case 5:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(15);
                        break;
                }
                break;
            case 4:
                totalRounds = 7;
                switch (bonusFlag) {
                    case 0:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(16);
                        break;
                    case 1:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(17);
                        break;
                    case 2:
                        levelDifficulty = 1;
                        gameCount = 6;
                        loadLevel(18);
                        break;
                    case 3:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(19);
                        break;
                    case 4:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(20);
                        break;
                    case 5:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(21);
                        break;
                    case 6:
                        levelDifficulty = 3;
                        gameCount = 6;
                        loadLevel(22);
                        break;
                }
                break;
        }
        // This runs only after the switch above has called loadLevel, so the jitter applies to the
        // freshly loaded value. The cast wraps, so a loaded value near 127 or -128 can flip sign.
        barTopValues[10] = (byte)randomInRange(barTopValues[10] - 5, barTopValues[10] + 5);
        // The bottom bar gets the same ±5 jitter as the top bar at index 10, drawn independently.
        barBottomValues[10] = (byte)randomInRange(barBottomValues[10] - 5, barBottomValues[10] + 5);
    }

    /**
     * The sides are only ever 75 or 125. Any other value becomes 125 on the first toggle.
     */
    public final void toggleSides() {
        if (facingLeft == 125) {
            facingLeft = 75;
        } else {
            facingLeft = 125;
        }
        if (difficulty4 == 125) {
            difficulty4 = 75;
        } else {
            difficulty4 = 125;
        }
    }

    public final void returnToTitle() {
        setState3((byte) 80);
    }

    public final void setGameState(byte newState) {
        System.out.println(new StringBuffer("GAMEPLAY state = ").append(newState).toString());
        this.state = newState;
        switch (this.state) {
            case 5:
                frameCounter3 = 0;
                // restart runs before the state is forced to 10. Case 10's own setState(0) is not
                // run on this path.
                restart();
                bounceCount2 = 0;
                this.state = 10;
                resumeWithDelay(barHeight);
                break;
            case 10:
                setState((byte) 0);
                break;
            case 18:
                resumeWithDelay(barHeight);
                crashed = false;
                dragActive = 1;
                busy = false;
                initRound();
                setState((byte) 0);
                break;
            case 30:
                frameCounter3 = 0;
                // Points and power are awarded before initRound resets positions. saveState comes
                // last so the new round is what gets stored.
                addPoints(10);
                addPower(10);
                evaluateSpeed();
                initRound();
                setState((byte) 0);
                bounceCount2 = 0;
                saveState();
                break;
            case 33:
                // With actionCode 50 the meter width is zeroed so paintHud starts the swing from
                // the centre.
                if (actionCode == 50) {
                    barWidth = 0;
                    setState2((byte) 15);
                } else {
                    setState2((byte) 13);
                    setPendingEvent((byte) 18);
                }
                break;
            case 34:
                if (actionCode == 50) {
                    active2 = true;
                    setState2((byte) 18);
                    active = true;
                    setPendingEvent((byte) 13);
                } else {
                    active2 = true;
                    setState2((byte) 13);
                    active = true;
                    setPendingEvent((byte) 18);
                    setState((byte) 10);
                }
                break;
            case 50:
                actionCount = 0;
                comboCount = 0;
                flagH = 0;
                netHit = false;
                break;
            case 55:
                showScene(13, false);
                break;
            case 57:
                showScene(14, false);
                break;
            case 73:
            case 77:
                active2 = true;
                setState2((byte) 10);
                active = true;
                setPendingEvent((byte) 10);
                // This flips actionCode between 100 and 50; any value other than 100 becomes 100.
                // Both sides are then reset to 125 whichever way it flipped.
                if (actionCode == 100) {
                    actionCode = 50;
                } else {
                    actionCode = 100;
                }
                difficulty4 = 125;
                facingLeft = 125;
                break;
            case 87:
                actionCount = 0;
                break;
        }
    }

    public final int computeScore() {
        // Each threshold scales with levelDifficulty, which setupLevelState sets to 1 or 3. For
        // example, configV of 13 earns 2 points at difficulty 1 but nothing at difficulty 3.
        int score = 0;
        // This local copy shadows the field for the rest of the method.
        byte levelDifficulty = this.levelDifficulty;
        if (configV > levelDifficulty * 12) {
            score += 2;
        } else if (configV > levelDifficulty * 7) {
            ++score;
        }
        if (configW > levelDifficulty * 4) {
            score += 2;
        } else if (configW > levelDifficulty) {
            ++score;
        }
        if (configX > levelDifficulty * 4) {
            score += 2;
        } else if (configX > levelDifficulty - 1) {
            ++score;
        }
        if (configY > levelDifficulty * 4) {
            score += 2;
        } else if (configY > levelDifficulty - 1) {
            ++score;
        }
        if (configZ > levelDifficulty * 4) {
            score += 2;
        } else if (configZ > levelDifficulty) {
            ++score;
        }
        if (configFa > levelDifficulty * 4) {
            score += 2;
        } else if (configFa > levelDifficulty - 1) {
            ++score;
        }
        if (configFb > levelDifficulty * 4) {
            score += 2;
        } else if (configFb > levelDifficulty * 2) {
            ++score;
        }
        if (configFc > levelDifficulty * 5) {
            score += 4;
        } else if (configFc > levelDifficulty * 2) {
            score += 2;
        }
        if (highScore > levelDifficulty * 20) {
            ++score;
        }
        // The stat points are doubled, then a time bonus, +1 and a cap of 40 are applied. For
        // example, score 5 and bestTime 210 at difficulty 1 give 10 + 210/70 + 1 = 14. The result
        // is never below 1.
        int total = score * 2;
        // The time bonus only counts above 120 per difficulty level and then adds one point per 70
        // per level.
        if (bestTime > levelDifficulty * 120) {
            total += bestTime / (levelDifficulty * 70);
        }
        ++total;
        return total > 40 ? 40 : total;
    }

    public final void setState3(byte newGameState) {
        System.out.println(new StringBuffer("Set State ").append(newGameState).toString());
        labels = null;
        gameState = newGameState;
        frameCounter3 = 0;
        // labels are dropped and collection is requested before any case loads images or screens,
        // so the old state's data can be freed first.
        System.gc();
        switch (gameState) {
            case 30:
                loadMissingImages();
                break;
            case 32:
                loadMissingImages();
                break;
            case 40:
                pauseLoop();
                loadLevelImages((int) carIndex);
                loadLevel(0);
                if (fontImage == null) {
                    fontImage = FaceImages.getFace(35);
                    dialogImage = FaceImages.getFace(36);
                }
                saveState();
                showScene(11, true);
                resumeWithDelay(arcRadius);
                break;
            case 42:
                pauseLoop();
                loadMissingImages();
                saveState();
                showScene(11, true);
                resumeWithDelay(arcRadius);
                break;
            case 44:
                pauseLoop();
                drawSplash(SplashCanvas.bufferGraphics);
                endScene();
                resetState();
                setupLevelState();
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                tick();
                saveState();
                resumeWithDelay(barHeight);
                break;
            case 46:
            case 47:
                pauseLoop();
                drawSplash(SplashCanvas.bufferGraphics);
                if (fontImage == null) {
                    fontImage = FaceImages.getFace(35);
                    dialogImage = FaceImages.getFace(36);
                }
                saveState();
                showScene(23, true);
                resumeWithDelay(arcRadius);
                break;
            case 48:
            case 49:
                pauseLoop();
                loadMissingImages();
                saveState();
                showScene(23, true);
                resumeWithDelay(arcRadius);
                break;
            case 50:
            case 51:
                pauseLoop();
                loadMissingImages();
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintStandings(SplashCanvas.bufferGraphics);
                saveState();
                showScene(23, true);
                resumeWithDelay(arcRadius);
                break;
            case 52:
                pauseLoop();
                loadMissingImages();
                levelIndex = 1;
                saveState();
                resumeWithDelay(arcRadius);
                break;
            case 53:
                pauseLoop();
                loadMissingImages();
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintRecords(SplashCanvas.bufferGraphics);
                saveState();
                showScene(11, true);
                resumeWithDelay(arcRadius);
                break;
            case 60:
                pauseLoop();
                loadMissingImages();
                bonusFlag = 0;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintStageSelect(SplashCanvas.bufferGraphics);
                saveState();
                showScene(21, true);
                resumeWithDelay(arcRadius);
                break;
            case 61:
                cupView = new SplashScreen(this);
                cupView.paintScreen(SplashCanvas.bufferGraphics);
                showScene(24, true);
                break;
            case 65:
                pauseLoop();
                drawSplash(SplashCanvas.bufferGraphics);
                animTick = 0;
                cameraY = 0;
                shiftX = 0;
                shiftY = 0;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                saveState();
                showScene(18, true);
                resumeWithDelay(arcRadius);
                break;
            case 70:
                pauseLoop();
                lastState = -2;
                cupView = null;
                menuDone = false;
                // The limits of 2 sets and 3 games are forced only when the first save byte is not
                // 111.
                if (saveBuffer[0] != 111) {
                    maxSets = 2;
                    maxGames = 3;
                }
            // State 70 has no break, so after its own resets it always continues into the menu
            // setup of state 71.
            case 71:
                pauseLoop();
                helpScreen = null;
                if (menuListener == null) {
                    menuListener = new MenuScreen(this);
                }
                menuListener.paintScreen(SplashCanvas.bufferGraphics);
                showScene(22, true);
                resumeWithDelay(arcRadius);
                break;
            case 72:
                menuListener = null;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintInfoScreen(SplashCanvas.bufferGraphics);
                resumeWithDelay(arcRadius);
                break;
            case 73:
            case 78:
                String[] lines;
                endScene();
                pauseLoop();
                if (gameState == 73) {
                    lines = resources.loadStrings(54);
                } else {
                    lines = resources.loadStrings(55);
                }
                SplashCanvas.bufferGraphics.setColor(0);
                SplashCanvas.bufferGraphics.fillRect(0, 0, screenWidth2, screenHeight2);
                SplashCanvas.bufferGraphics.setColor(0xFFFFFF);
                for (int line = 0; line < lines.length; ++line) {
                    // Lines are centred horizontally from the top; 17 is HCENTER|TOP. Integer
                    // division shifts the block: 4 lines on a 200-pixel-high buffer start at y=70,
                    // then 85, 100, 115.
                    SplashCanvas.bufferGraphics.drawString(lines[line], screenWidth2 / 2, screenHeight2 / 2 - lines.length / 2 * 15 + line * 15, 17);
                }
                resumeWithDelay(arcRadius);
                break;
            case 74:
                menuListener = null;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintHelpScreen(SplashCanvas.bufferGraphics);
                resumeWithDelay(arcRadius);
                break;
            case 75:
            case 77:
                endScene();
                pauseLoop();
                if (gameState == 75) {
                    lines = resources.loadStrings(51);
                } else {
                    (lines = resources.loadStrings(53))[0] = new StringBuffer("\uce20+? ").append(getTotal()).append("-? +\ud640\u3136+.").toString();
                }
                SplashCanvas.bufferGraphics.setColor(0);
                SplashCanvas.bufferGraphics.fillRect(0, 0, screenWidth2, screenHeight2);
                SplashCanvas.bufferGraphics.setColor(0xFFFFFF);
                for (int line = 0; line < lines.length; ++line) {
                    SplashCanvas.bufferGraphics.drawString(lines[line], screenWidth2 / 2, screenHeight2 / 2 - lines.length / 2 * 15 + line * 15, 17);
                }
                resumeWithDelay(arcRadius);
                break;
            case 76:
                endScene();
                menuListener = null;
                if (helpScreen == null) {
                    helpScreen = new OptionsScreen(this);
                }
                helpScreen.paintScreen(SplashCanvas.bufferGraphics);
                resumeWithDelay(arcRadius);
                break;
            case 80:
                endScene();
                helpScreen = null;
                menuListener = null;
                courtView = null;
                digitImage = null;
                backImage = null;
                bonusImage = null;
                fontImage = null;
                dialogImage = null;
                extraImageA = null;
                extraImageB = null;
                extraImageC = null;
                tick();
                // setGameState(5) runs before saveState so the saved data already reflects the
                // restarted round. This state also drops the menu and screen images first so they
                // can be collected.
                setGameState((byte) 5);
                saveState();
                resumeWithDelay(barHeight);
                break;
            case 90:
                menuListener = null;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintLockedScreen(SplashCanvas.bufferGraphics);
                showScene(17, true);
                resumeWithDelay(arcRadius);
                break;
            case 93:
                pauseLoop();
                levelIndex = -1;
                ballsLeft = 5;
                ballsMax = 0;
                loadCarData();
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintPracticeScreen(SplashCanvas.bufferGraphics);
                saveState();
                showScene(20, true);
                resumeWithDelay(arcRadius);
                break;
            case 95:
                endScene();
                levelIndex = 0;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintModeScreen(SplashCanvas.bufferGraphics);
                saveState();
                resumeWithDelay(arcRadius);
                break;
            case 96:
                endScene();
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintModeScreen(SplashCanvas.bufferGraphics);
                saveState();
                resumeWithDelay(arcRadius);
                break;
            case 97:
                pauseLoop();
                ballsLeft += bonusTimer;
                ballsMax += 5;
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintBonusScreen(SplashCanvas.bufferGraphics);
                showScene(19, true);
                saveState();
                resumeWithDelay(arcRadius);
                break;
            case 100:
                pauseLoop();
                endScene();
                menuListener = null;
                // Without 111 in the first save byte this redirects to the locked screen (90). The
                // early return keeps the mode screen below from also being painted.
                if (saveBuffer[0] != 111) {
                    setState3((byte) 90);
                    return;
                }
                if (courtView == null) {
                    courtView = new MenuScreens(this);
                }
                courtView.paintModeScreen(SplashCanvas.bufferGraphics);
                resumeWithDelay(arcRadius);
                break;
            case 105:
                break;
        }
    }

    /**
     * Returns null on any failure, including null data, whose length access throws inside the try.
     * Callers see a null slot instead of an exception.
     */
    public final Image loadImage(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Load image failed: ").append(ex.getMessage()).toString());
            ex.printStackTrace();
            return null;
        }
    }

    public final void paintBackdrop(Graphics graphics) {
        graphics.setColor(0);
        resetTranslation(graphics);
        applyClip(graphics);
        if (flashWidth > 0) {
            // Two side bars, each half of |scrollMaxX| wide, mask both edges while flashWidth is
            // positive.
            graphics.fillRect(0, 0, (Math.abs(scrollMaxX) / 2), screenHeight);
            graphics.fillRect(screenWidth - (Math.abs(scrollMaxX) / 2), 0, (Math.abs(scrollMaxX) / 2), screenHeight);
        }
        if (offsetYTop > 0) {
            graphics.fillRect(0, SplashCanvas.bufferHeight + offsetYTop, screenWidth, offsetYTop);
        }
    }

    public final void paintMeter(Graphics graphics, int x, int y, int width) {
        graphics.setClip(x, y, 47, 15);
        // The atlas is shifted up so the clip shows the meter background row at 120; the second
        // draw at 135 overlays the fill.
        graphics.drawImage(atlasImage, x, y - 120, 20);
        if (width > 0) {
            // The clip is |width| wide. A negative width moves its start left by the full width,
            // so the fill grows to the other side.
            graphics.setClip(carX + width / 2, y, Math.abs(width), 15);
        } else {
            graphics.setClip(carX + width / 2 + width, y, Math.abs(width), 15);
        }
        graphics.drawImage(atlasImage, x, y - 135, 20);
    }

    public final void paintHud(Graphics graphics) {
        switch (state) {
            case 33:
                if (actionCode == 50) {
                    angle = 5 + (barTopValues[1] / 5);
                    // opponentX advances once per frame in state 33. A larger barTopValues[1]
                    // raises angle and slows the phase step. For example, 20 gives angle 9 and a
                    // step of 40 per frame.
                    barWidth = sine(360 * opponentX / angle) * 22 / 1000;
                    barX = carX - 24 + barWidth / 2;
                    barY = carY - 70;
                    paintMeter(graphics, barX, barY, barWidth);
                    ++opponentX;
                    break;
                }
                break;
            case 34:
                paintSideMarker(graphics);
                break;
        }
        paintFooter(graphics);

        int leftX = offsetXRight + animTick + 1;
        int leftY = cameraY + 1 + offsetYTop;
        // The right bar mirrors the left one: it is inset by offsetXRight from the right edge and
        // offsetYTop from the bottom.
        int rightX = -offsetXRight + animTick + screenWidth - 52;
        int rightY = cameraY + screenHeight - 6 - offsetYTop;

        applyClip(graphics);

        graphics.setColor(0);
        // Each bar backing is drawn twice, offset by one pixel, to give a shadow under the
        // 50-pixel bar.
        graphics.fillRect(leftX, leftY, 50, 4);
        graphics.fillRect(leftX + 1, leftY + 1, 50, 4);
        graphics.fillRect(rightX + 1, rightY + 1, 50, 4);
        graphics.fillRect(rightX, rightY, 50, 4);

        // The bar fill is (100 + value)/4 pixels wide: a value of 0 shows 25 pixels and 100 fills
        // the whole 50-pixel backing.
        graphics.setClip(leftX, leftY, (100 + bonus) / 4, 4);
        graphics.drawImage(barImage2, leftX, leftY, 20);

        graphics.setClip(rightX, rightY, (100 + courtScaleX) / 4, 4);
        graphics.drawImage(barImage2, rightX, rightY, 20);

        paintBottomBar(graphics);
    }

    public final void paintBottomBar(Graphics graphics) {
        drawY = cameraY + screenHeight - 8 - offsetYTop;
        drawX = animTick + 1 + 18 + offsetXRight;
        // Segment 5 is always drawn as the centre marker; gearLevel 5 draws nothing more.
        graphics.setClip(drawX, drawY, imageWidths[5], 7);
        graphics.drawImage(arrowImage, drawX - imageOffsetX[5], drawY, 20);
        // Below 5 an extra segment of width imageWidths[gearLevel] is drawn immediately left of
        // the marker.
        if (gearLevel < 5) {
            drawX = animTick + 1 + 18 - imageWidths[gearLevel] + offsetXRight;
            graphics.setClip(drawX, drawY, imageWidths[gearLevel], 7);
            graphics.drawImage(arrowImage, drawX - imageOffsetX[gearLevel], drawY, 20);
        } else if (gearLevel > 5) {
            drawX = animTick + 1 + 6 + 18 + offsetXRight;
            graphics.setClip(drawX, drawY, imageWidths[10 - gearLevel], 7);
            graphics.drawImage(arrowImage, drawX - imageOffsetX[gearLevel], drawY, 20);
        }
    }

    public final void paintFooter(Graphics graphics) {
        // The footer label only shows in states 18 and 30.
        if (state == 18 || state == 30) {
            int x = animTick + screenWidth / 2 - 17;
            int y = cameraY + screenHeight - 8 - offsetYTop;
            graphics.setClip(x, y, 34, 8);
            graphics.drawImage(atlasImage, x - 14, y, 20);
        }
    }

    public final void paintSideMarker(Graphics graphics) {
        // The side marker is drawn only for actionCode 50, on the left for side 125 and on the
        // right otherwise.
        if (actionCode == 50) {
            int y = 0 + cameraY + screenWidth / 2;
            if (difficulty4 == 125) {
                int x = offsetXRight + animTick + 15;
                graphics.setClip(x, y, 41, 26);
                graphics.drawImage(atlasImage, x - 14, y - 9, 20);
            } else {
                int x = -offsetXRight + animTick + screenWidth - 20 - 41;
                graphics.setClip(x, y, 41, 26);
                graphics.drawImage(atlasImage, x - 14, y - 9, 20);
            }
        }
    }

    public final void paintBanner(Graphics graphics, int x, int y) {
        // Anchor 20 is TOP|LEFT; the atlas is shifted so the 67x7 banner region lands at (x, y).
        graphics.setClip(x, y, 67, 7);
        graphics.drawImage(atlasImage, x - 14, y - 41, 20);
    }

    public final void paintSlot(Graphics graphics, int x, int y, int offset) {
        // The clip rises by offset, so a larger offset reveals more of the 20-pixel slot from the
        // bottom up.
        graphics.setClip(x, y + 20 - offset, 9, 20);
        graphics.drawImage(atlasImage, x - 55, y, 20);
    }
}
