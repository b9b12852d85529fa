import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends Canvas implements Runnable {
    public byte mode = 0;
    public static short baseWidth = 180;
    public static short baseHeight = 200;
    public MIDlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    public static short screenWidth2;
    public static short screenHeight2;
    public short frameCounter;
    public int frameCounter2;
    public long startTime;
    public Thread gameThread = null;
    public int frameCounter3;
    public boolean running = true;
    public SoundPlayer activeScene;
    public byte rowOffset = 0;
    public int shiftX = 0;
    public int shiftY = 0;
    public final int[] colorTable2;
    public String[] labels;
    public byte difficulty5;
    public byte menuSelection;
    public byte menuPage;
    public byte menuDepth;
    public static boolean isLoaded = false;
    public final short[] glyphWidths;
    public int cameraX;
    public int cameraY;
    public boolean gameStarted;
    public short stepX;
    public short stepY;
    public final byte[] terrainPatternTable;
    public final byte[] physicsTable;
    public final byte[] physicsTable2;
    public final byte[] terrainBandTable;
    public final byte[] descentTable;
    public final byte[] winScreenTable;
    public final byte[] matchBonusTable;
    public int topMargin;
    public int ballX;
    public int barY;
    public int menuIndex;
    public int barWidth;
    public static byte gameState;
    public byte matchPoint;
    public byte servingSide;
    public int loopIndex;
    public final String[] cupNames;
    public Image barImage;
    public Image flashImage;
    public static Image atlasImage = null;
    public Image aimImage;
    public MenuScreens courtView;
    public BitmapFont textRenderer;
    public GameFont fontPainter;
    public ResourceLoader resources;
    public OptionsScreen helpScreen;
    public MenuScreen menuListener;
    public SplashScreen cupView;
    public Image[] logoFrames;
    public static byte levelIndex = 0;
    public boolean imagesDisabled;
    public boolean narrowScreen;
    public int flashWidth;
    public int offsetXRight;
    public byte carIndex;
    public short offsetXLeft;
    public byte netCount;
    public byte eventCode;
    public boolean eventPending;
    public int SCORE;
    public int FRAMES;
    public int playerLat;
    public int currentX;
    public int ballAngle;
    public int currentSet;
    public int currentGame;
    public int barX2;
    public int barFraction;
    public int barHeight2;
    public int colorTable3;
    public int colorTable;
    public int latStep;
    public int fwdStep;
    public int bounceCount;
    public short angle;
    public byte serveMode;
    public byte ballState;
    public byte difficulty;
    public byte lastHitter;
    public boolean netCounted;
    public final byte[] barWidths;
    public final byte[] barShifts;
    public boolean flag;
    public boolean trailActive;
    public int markerX;
    public int markerY;
    public int ballAtlasX;
    public int ballAtlasY;
    public byte barStep;
    public byte aimFrame;
    public int lastX;
    public int lastY;
    public int goalLeft;
    public int endX;
    public byte difficulty4;
    public byte maxScore;
    public byte shotType;
    public int distance;
    public int minLimit;
    public int aimX2;
    public byte facingLeft;
    public byte maxScore2;
    public byte[] recentScores;
    public byte[] opponentStats;
    public byte[] aiChances;

    /**
     * The offscreen buffer is clipped to its own size. The screen is clipped to whichever of
     * buffer and screen is larger on each axis, so nothing drawn to either gets cut.
     */
    public static final void resetClip(Graphics graphics) {
        if (graphics == SplashCanvas.bufferGraphics) {
            graphics.setClip(0, 0, SplashCanvas.buffer.getWidth(), SplashCanvas.buffer.getHeight());
        } else {
            graphics.setClip(0, 0, SplashCanvas.bufferWidth > screenWidth2 ? (int) SplashCanvas.bufferWidth : (int) screenWidth2,
                    SplashCanvas.bufferHeight > screenHeight2 ? (int) SplashCanvas.bufferHeight : (int) screenHeight2);
        }
    }

    public static final void resetTranslation(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    public final void drawSpinner(Graphics graphics) {
        int clipX = this.offsetXRight + 5;
        int clipY = screenHeight2 - 5 - 87;
        graphics.setClip(clipX, clipY, 72, 72);
        // Anchor 20 is TOP|LEFT. The 72x72 clip exposes the atlas region that starts at (14, 48).
        graphics.drawImage(atlasImage, clipX - 14, clipY - 48, 20);
    }

    public final void drawCursor(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, 12, 12);
        // The 12x12 clip exposes the atlas region at (48, 136).
        graphics.drawImage(atlasImage, x - 48, y - 136, 20);
    }

    public final void paint(Graphics gfx) {
        // frameCounter3 acts as the timer for the current state. Checks like == 10 fire on one
        // frame only.
        this.frameCounter3++;
        if (gameState == 80) {
            if (this.gameStarted) {
                gfx.setColor(0);
                gfx.setClip(0, 0, 176, 220);
                gfx.fillRect(0, 0, 176, 220);
            }
            if (this.frameCounter3 < 2) {
                gfx.setClip(0, 0, screenWidth2, screenHeight2);
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth2, screenHeight2);
            }

            // The updates run before drawing. One of them can change gameState, and the frame is
            // then dropped.
            this.updateCamera(gfx);
            this.updatePhysics();
            this.updateAction();
            this.updateGame2();
            this.updateState();
            this.updateFrame();

            if (gameState != 80) return;

            this.drawBackground(gfx);
            // Depth order: when currentX is below minLimit the ball is painted behind both cars,
            // above endX in front of both, and otherwise between them.
            if (this.minLimit > this.currentX) {
                this.drawPowerBar(gfx);
                this.drawCar2(gfx);
                this.drawCar(gfx);
            } else if (this.endX < this.currentX) {
                this.drawCar2(gfx);
                this.drawCar(gfx);
                this.drawPowerBar(gfx);
            } else {
                this.drawCar2(gfx);
                this.drawPowerBar(gfx);
                this.drawCar(gfx);
            }
            this.paintHud(gfx);
            resetClip(gfx);
            this.drawState(gfx);
            this.paintBackdrop(gfx);
            // At the start of a match one full frame is drawn, then the state moves to 79.
            if (this.gameStarted) {
                gameState = 79;
                this.gameStarted = false;
            }
        } else if (gameState == 79) {
            this.drawSpinner(gfx);
            // The cursor starts 9 pixels into the spinner box and moves 14 pixels per menu entry.
            this.drawCursor(gfx, this.offsetXRight + 5 + 57, screenHeight2 - 5 - 87 + 9 + 14 * this.menuIndex);
        } else if (gameState == 61) {
            this.cupView.paintShake(gfx);
        } else if (gameState == 70 || gameState == 71) {
            this.menuListener.paintTransition(gfx);
        } else if (gameState == 76) {
            this.helpScreen.drawHud(gfx);
        } else if (gameState == 78 || gameState == 77 || gameState == 90 || gameState == 72 || gameState == 74 || gameState == 93 || gameState == 75) {
            this.drawZoomFrame(gfx);
            if (this.frameCounter3 == 10) {
                this.pauseLoop();
            }
        } else if (gameState == 73) {
            if (this.frameCounter3 == 10) {
                this.pauseLoop();
                String str = this.resources.loadStrings(21 + this.carIndex)[0];
                if (new DeviceChecker().isUnregistered(this.getTotal(), str, this.mode, 1761)) {
                    this.setState3((byte) 78);
                }
            }
            this.drawZoomFrame(gfx);
        } else if (gameState == 93) {
            this.drawZoomFrame(gfx);
            if (this.frameCounter3 == 10) {
                this.pauseLoop();
            }
        } else if (gameState == 97) {
            short sw = screenHeight;
            this.drawTransition(gfx);
            if (SplashCanvas.halfPixelLayout && sw < 200) {
                // On short half-pixel screens the menu shifts up (200 - screenHeight) / 10 pixels
                // per row and is laid out as if 200 tall. At height 160 that is 4 pixels per row.
                gfx.translate(0, -((200 - screenHeight) / 10) * this.rowOffset);
                sw = 200;
            }
            this.drawZoomFrame(gfx);
            this.drawCursor(gfx, screenWidth2 / 2 + 6, sw / 2 - 50 - 5 + this.rowOffset * 14);
        } else if (gameState == 95 || gameState == 96 || gameState == 100) {
            if (this.frameCounter3 < 2) {
                resetClip(gfx);
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
            }
            if (this.frameCounter3 > 10) {
                // Past frame 10 the counter gains 5 per paint, so after the += 4 below it reads
                // 15, 20 and so on up to 110, and the == 110 test matches. The logo clip grows 1.2
                // pixels per counted frame, reaching 115 at counter 106.
                gfx.setClip(screenWidth2 / 2 - 60 + 2, (screenHeight2 / 2 - 18 + 15), (this.frameCounter3 - 10) * 120 / 100, 8);
                gfx.drawImage(this.logoFrames[0], screenWidth2 / 2 - 60 + 2, (screenHeight2 / 2 - 18 + 15), 20);
                this.frameCounter3 += 4;
            } else {
                this.drawZoomFrame(gfx);
            }
            this.loadImages(this.frameCounter3);
            if (this.frameCounter3 == 110) {
                this.pauseLoop();
                resetClip(gfx);
                if (gameState == 100) {
                    this.updateGame();
                } else if (gameState == 95) {
                    this.setState3((byte) 40);
                } else {
                    this.setState3((byte) 65);
                }
            }
        } else if (gameState == 65) {
            if (this.imagesDisabled) {
                if (this.frameCounter3 == 1) {
                    this.courtView.drawTennisRocksTitle(gfx);
                    this.courtView.drawCourtPreview(gfx);
                    this.textRenderer.scale = 2;
                    // The text is centred in the area below topMargin, raised 7 pixels per scale
                    // step.
                    this.textRenderer.drawTextVariant(gfx, this.cupNames[levelIndex], screenWidth2 / 2, this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - this.textRenderer.scale * 7, (byte) 3);
                } else if (this.frameCounter3 == 20) {
                    this.courtView.drawInfoPanel(gfx);
                }
            } else {
                if (this.frameCounter3 < 40) {
                    if (this.frameCounter3 == 1) {
                        this.courtView.drawTennisRocksTitle(gfx);
                    }
                    this.courtView.drawCourtPreview(gfx);
                }
                if (this.frameCounter3 > 10 && this.frameCounter3 < 39) {
                    // Frames 24 to 26 move the shift 3 pixels in total.
                    if (this.frameCounter3 > 23 && this.frameCounter3 < 27) {
                        this.shiftX--;
                        this.shiftY--;
                    }
                    this.textRenderer.scale = 2;
                    this.textRenderer.fgColor = 0;
                    this.textRenderer.shadowColor = 5263440;
                    this.drawScrollingLeft(gfx, this.cupNames[levelIndex], 25);
                    this.textRenderer.fgColor = 0xFFFF00;
                    this.drawScrollingRight(gfx, this.cupNames[levelIndex], 25);
                } else if (this.frameCounter3 == 39) {
                    this.courtView.drawInfoPanel(gfx);
                }
                if (this.frameCounter3 == 40) {
                    this.pauseLoop();
                }
                if (this.flashWidth > 0) {
                    gfx.setColor(0);
                    // Translation and clip are reset first so the side bars use screen
                    // coordinates.
                    resetTranslation(gfx);
                    resetClip(gfx);
                    gfx.fillRect(0, 0, this.flashWidth, screenHeight);
                    gfx.fillRect(screenWidth - this.flashWidth, 0, this.flashWidth, screenHeight);
                }
            }
        } else if (gameState == 40) {
            if (this.frameCounter3 < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawMenuPageB(gfx);
        } else if (gameState == 42) {
            if (this.frameCounter3 < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawMenuPageC(gfx);
        } else if (gameState == 44) {
            short sw = screenHeight;
            this.clipZoomFrame(gfx);
            if (this.frameCounter3 < 11) {
                this.drawTransition(gfx);
                this.drawPanel(gfx);
                if (this.frameCounter3 == 10) {
                    this.courtView.drawOverlay(gfx);
                }
            }
            try {
                if (this.frameCounter3 == 1) {
                    // An exception on any frame only skips that frame's step. Frame 21 still
                    // pauses the loop.
                    this.showScene(12, false);
                } else if (this.frameCounter3 == 20) {
                    gfx.setClip(0, 0, screenWidth2, sw);
                    gfx.drawImage(ResourceLoader.loadImage(15), screenWidth2 / 2, sw / 2, 3);
                } else if (this.frameCounter3 == 21) {
                    this.pauseLoop();
                }
            } catch (Exception exception) {
            }
        } else if (gameState == 46) {
            if (this.frameCounter3 < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawMenuPageF(gfx);
        } else if (gameState == 47) {
            if (this.frameCounter3 < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawMenuPageE(gfx);
        } else if (gameState == 49) {
            if (this.frameCounter3 < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawMenuPageH(gfx);
        } else if (gameState == 48) {
            if (this.frameCounter3 < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawMenuPageG(gfx);
        } else if (gameState == 51) {
            if (this.frameCounter3 < 11) {
                if (this.frameCounter3 < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawMenuPageI(gfx);
        } else if (gameState == 50) {
            if (this.frameCounter3 < 11) {
                if (this.frameCounter3 < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawMenuPageJ(gfx);
        } else if (gameState == 52) {
            if (this.frameCounter3 < 11) {
                resetTranslation(gfx);
                this.clipZoomFrame(gfx);
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth2, screenHeight2);
            }
            this.drawAfterMonths(gfx);
        } else if (gameState == 53) {
            if (this.frameCounter3 < 11) {
                if (this.frameCounter3 < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawMenuPageD(gfx);
        } else if (gameState == 60) {
            if (this.frameCounter3 < 11) {
                if (this.frameCounter3 < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawMenuPageA(gfx);
        } else if (gameState == 30) {
            if (this.mode == 0 && this.frameCounter3 == 40) {
                gameState = 90;
                this.saveState();
                this.setState3((byte) 31);
            }
            if (this.frameCounter3 == 1) {
                try {
                    gfx.drawImage(ResourceLoader.loadImage(5), screenWidth2 / 2, screenHeight2 / 2 - 50, 17);
                    gfx.drawImage(FaceImages.getFace(23), screenWidth2 / 2 - 88 + 10, screenHeight2 / 2 - 50 + 60, 20);
                } catch (Exception exception) {
                }
            } else if (this.frameCounter3 == 2) {
                this.fontPainter.setTextColor(0xFFFFFF);
                this.fontPainter.wrapWidth = screenWidth2 / 2 + 82;
                String[] strs = this.resources.loadStrings(50);
                if (this.mode > 0) {
                    this.fontPainter.drawTextAt(gfx, strs[0], screenWidth2 / 2 - 82, screenHeight2 / 2 - 50 + 8);
                    this.fontPainter.outlineEnabled = true;
                    this.fontPainter.setTextColor(0xFF0000);
                    this.fontPainter.outlineColor = 16758711;
                    // mode is shown as the credit count. With no credits the game-over path above
                    // is taken at frame 40.
                    this.fontPainter.drawTextAt(gfx, new StringBuffer("Credit(s): ").append(this.mode).toString(), screenWidth2 / 2 - 20, screenHeight2 / 2 - 50 + 8 + 45);
                } else {
                    this.fontPainter.drawTextAt(gfx, strs[1], screenWidth2 / 2 - 82, screenHeight2 / 2 - 50 + 8);
                }
            }
        } else if (gameState == 32) {
            if (this.frameCounter3 == 1) {
                this.drawSkipPrompt(gfx);
            } else if (this.frameCounter3 == 165) {
                // Cup index 4 with matchPoint 6 ends the game. Otherwise play moves on to the next
                // cup through state 60.
                if (levelIndex == 4 && this.matchPoint == 6) {
                    gameState = 90;
                    this.saveState();
                    this.setState3((byte) 31);
                } else {
                    ++levelIndex;
                    this.setState3((byte) 60);
                }
            }
            this.drawMenuPageK(gfx);
        } else if (gameState == 31) {
            if (this.frameCounter3 < 20) {
                this.clipZoomFrame(gfx);
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth2, screenHeight2);
                this.textRenderer.scale = 1;
                this.textRenderer.fgColor = 0xFFFFFF;
                this.textRenderer.drawTextVariant(gfx, "GAME OVER", screenWidth2 / 2, screenHeight2 / 2 - 5, (byte) 3);
            } else if (this.frameCounter3 == 40) {
                this.setState3((byte) 70);
            }
        }
        gfx.setColor(0xFF, 0, 0);
    }

    public final void drawZoomFrame(Graphics graphics) {
        // The clip is centred on the screen and grows by stepX and stepY each frame. With stepX 8,
        // frame 10 gives a width of 1 + 160 = 161.
        graphics.setClip(screenWidth2 / 2 - this.frameCounter3 * this.stepX, screenHeight2 / 2 - this.frameCounter3 * this.stepY, 1 + this.frameCounter3 * this.stepX * 2, 1 + this.frameCounter3 * this.stepY * 2);
        this.drawBanner(graphics);
    }

    public final void clipZoomFrame(Graphics graphics) {
        graphics.setClip(screenWidth2 / 2 - this.frameCounter3 * this.stepX, screenHeight2 / 2 - this.frameCounter3 * this.stepY, 1 + this.frameCounter3 * this.stepX * 2, 1 + this.frameCounter3 * this.stepY * 2);
    }

    public final void drawBackground(Graphics graphics) {
        graphics.setClip(this.cameraX, this.cameraY, screenWidth, screenHeight);
        graphics.drawImage(SplashCanvas.buffer, 0, 0, 20);
    }

    // Advances the ball by one frame: flight, bounces, court edges and the net.
    public final void updatePhysics() {
        // SCORE counts frames within the current ball state. setBallState zeroes it, so the first
        // update after a state change sees 1, and the flight formulas divide it by FRAMES.
        ++SCORE;
        switch (ballState) {
            case 0:
                SCORE = 0;
                resetBall();
                return;
            case 10:
                if (shotType == 18) {
                    FRAMES = 16;
                    bounceCount = 1;
                    difficulty = 5;
                    // The sine argument sweeps 0 to 180 across FRAMES (16) frames, so ballAngle
                    // rises above 4600 and falls back once. flag is true only for SCORE 1 to 15.
                    ballAngle = 4600 + sine(180 * SCORE / FRAMES) * difficulty;
                    if (SCORE > 0 && SCORE < FRAMES) {
                        flag = true;
                        break;
                    }
                    flag = false;
                    break;
                }
                FRAMES = 16;
                difficulty = 5;
                bounceCount = 1;
                ballAngle = 4600 + sine(180 * SCORE / FRAMES) * difficulty;
                if (SCORE > 0 && SCORE < FRAMES) {
                    flag = true;
                    break;
                }
                flag = false;
                break;
            case 20:
                flag = true;
                currentGame = 1;
                maxScore = 0;
                maxScore2 = 0;
                playerLat += latStep;
                currentX += fwdStep;
                // The argument runs from 180 - angle at SCORE 0 to 180 at SCORE == FRAMES, so the
                // height falls to zero as the flight ends.
                ballAngle = Math.abs(sine(180 - angle + angle * SCORE / FRAMES) * difficulty);
                break;
            case 25:
                flag = true;
                if (bounceCount < 6) {
                    if (currentX < 30000) {
                        // Movement is damped by bounce: the step is scaled by (4 - maxScore) /
                        // (bounceCount * 3), using maxScore on the low side of 30000 and maxScore2
                        // on the high side. Multiplication happens before division, so latStep 60,
                        // currentSet 1, maxScore 0 and bounceCount 2 give 60 * 4 / 6 = 40.
                        playerLat += latStep * currentSet * (4 - maxScore) / (bounceCount * 3);
                        currentX += fwdStep * currentGame * (4 - maxScore) / (bounceCount * 3);
                    } else {
                        playerLat += latStep * currentSet * (4 - maxScore2) / (bounceCount * 3);
                        currentX += fwdStep * currentGame * (4 - maxScore2) / (bounceCount * 3);
                    }
                }
                // From bounce 5 on, the ball stays on the ground and the state becomes 50.
                // Sideways movement already stopped at bounce 6.
                if (bounceCount < 5) {
                    if (serveMode == 0) {
                        ballAngle = Math.abs(sine(180 * SCORE / (FRAMES * 5 / 3)) * 5 / bounceCount);
                        break;
                    }
                    ballAngle = Math.abs(sine(180 * SCORE / (FRAMES - bounceCount)) * 5 / bounceCount);
                    break;
                }
                ballAngle = 0;
                setBallState((byte) 50);
                break;
            case 26:
                trailActive = false;
                if (bounceCount < 10) {
                    // The divisor grows by one each frame, so a ball that struck the net slows
                    // down steadily.
                    playerLat += latStep * currentSet / (bounceCount + SCORE);
                    currentX += fwdStep * currentGame / (bounceCount + SCORE);
                }
                if (bounceCount == 3) {
                    ballAngle = Math.abs(sine(90 * Math.abs(10 - SCORE) / 10) * 3);
                    break;
                }
                if (bounceCount == 4) {
                    ballAngle = Math.abs(sine(180 * SCORE / 10) * 3 / 2);
                }
                break;
            case 30:
            case 40:
                flag = true;
                currentGame = 1;
                bounceCount = 1;
                playerLat += latStep;
                currentX += fwdStep;
                // The launch angle is fitted once, on the first frame of the flight, from the
                // height the ball had when struck.
                if (SCORE == 1) {
                    computeLaunchAngle();
                }
                ballAngle = Math.abs(sine(angle + (180 - angle) * SCORE / FRAMES) * difficulty);
                break;
            case 45:
                flag = true;
                currentGame = 1;
                bounceCount = 1;
                playerLat += latStep;
                currentX += fwdStep;
                angle = 80;
                ballAngle = Math.abs(sine(180 - angle + angle * SCORE / FRAMES) * difficulty);
                break;
            case 50:
                flag = true;
                return;
            default:
                break;
        }
        // The court runs from 1 to 59999 along currentX. Hitting either end counts as a bounce and
        // flips the sign of currentGame, which reverses fwdStep in state 25.
        if (currentX <= 0) {
            currentX = 1;
            ++bounceCount;
            currentGame *= -1;
        } else if (currentX >= 60000) {
            ++bounceCount;
            currentX = 59999;
            currentGame *= -1;
        }
        // Zero height means ground contact. SCORE restarts so the next arc is timed from this
        // bounce, and any flight state turns into the bouncing state 25.
        if (ballAngle == 0) {
            ++bounceCount;
            SCORE = 0;
            if (serveMode != 0) {
                FRAMES += 10 - difficulty;
            }
            if (ballState == 20 || ballState == 30 || ballState == 40 || ballState == 45) {
                setBallState((byte) 25);
            }
        }
        // Ball hits the net on its first flight
        if (Math.abs(currentX - 30000) < 2000 && bounceCount == 1 && ballAngle < 1900) {
            // The ball is put back 500 units on the hitter's side of 30000. Raising bounceCount by
            // 2 makes the bounceCount == 1 test above fail, so one flight cannot hit the net
            // twice.
            if (lastHitter == 100) {
                currentX = 29500;
            } else if (lastHitter == 50) {
                currentX = 30500;
            }
            SCORE = 1;
            FRAMES = 10;
            setBallState((byte) 26);
            trailActive = false;
            bounceCount += 2;
            currentGame *= -1;
            // During a serve the net raises event 7 and returns before netCount is touched.
            if (serveMode > 0) {
                eventCode = 7;
                eventPending = true;
                return;
            }
            // netCounted stops a rally from adding to netCount more than once until it is cleared.
            if (!netCounted) {
                eventPending = true;
                netCounted = true;
                netCount++;
            }
        }
    }

    public final void drawAimMarker(Graphics graphics) {
        // The marker shows only in the first half of the first flight. aimFrame counts frames left
        // to mid-flight, capped at 4. With FRAMES 14 it stays 4 until SCORE 4, then counts down to
        // 0 at SCORE 8.
        if (SCORE <= FRAMES / 2 + 1 && bounceCount == 1 && (ballState == 20 || ballState == 30 || ballState == 40 || ballState == 45)) {
            ballAtlasY = getGlyphWidth(colorTable);
            ballAtlasX = computeZoom(colorTable3, ballAtlasY);
            if (narrowScreen) {
                // Narrow screens scale the 270x240 layout to 176x156.
                ballAtlasX = ballAtlasX * 176 / 270;
                ballAtlasY = ballAtlasY * 156 / 240;
            }
            if (FRAMES / 2 + 1 - SCORE > 4) {
                aimFrame = 4;
            } else {
                aimFrame = (byte) (FRAMES / 2 + 1 - SCORE);
            }
            graphics.setClip(ballAtlasX - 7, ballAtlasY - 4, 15, 13);
            // The aim image is a strip of 15-pixel frames. The 15x13 clip exposes frame aimFrame.
            graphics.drawImage(aimImage, ballAtlasX - 7 - 15 * aimFrame, ballAtlasY - 4, 20);
        }
    }

    public final void drawPowerBar(Graphics graphics) {
        barFraction = getGlyphWidth(currentX);
        barX2 = computeZoom(playerLat, barFraction);
        barHeight2 = computeOffsetY(ballAngle, barFraction);
        if (narrowScreen) {
            barX2 = barX2 * 176 / 270;
            barFraction = barFraction * 156 / 240;
            barHeight2 = barHeight2 * 156 / 240;
        }
        this.drawAimMarker(graphics);
        if (!flag) {
            return;
        }
        // The sprite size depends on screen y, which stands for depth. At 250 or more barStep
        // keeps its previous value.
        if (barFraction < 30) {
            barStep = 4;
        } else if (barFraction < 100) {
            barStep = 3;
        } else if (barFraction < 150) {
            barStep = 1;
        } else if (barFraction < 250) {
            barStep = 0;
        }
        // On ground contact the squashed sprites 5 or 2 are used, and the point is saved so the
        // bounce flash can stay there while bounceCount is 2.
        if (barHeight2 == 0) {
            if (barStep > 2) {
                barStep = 5;
            } else {
                barStep = 2;
            }
            markerX = barX2;
            markerY = barFraction;
        }
        if (bounceCount == 2) {
            graphics.setClip(markerX, markerY, flashImage.getWidth(), flashImage.getHeight());
            graphics.drawImage(flashImage, markerX, markerY, 17);
        }
        // The first slice is the 3-pixel shadow at ground level. The second is the 4-pixel ball
        // raised by barHeight2 + 1.
        barY = barFraction;
        ballX = barX2 - barWidths[barStep] / 2;
        graphics.setClip(ballX, barFraction, barWidths[barStep], 3);
        graphics.drawImage(barImage, ballX - barShifts[barStep], barY - 4, 20);
        barY -= barHeight2 + 1;
        graphics.setClip(ballX, barY, barWidths[barStep], 4);
        graphics.drawImage(barImage, ballX - barShifts[barStep], barY, 20);
        if (trailActive) {
            resetClip(graphics);
            graphics.setColor(16776960);
            loopIndex = 0;
            while (loopIndex < barWidths[barStep]) {
                // Each column of the ball gets a line to last frame's position, so lastX and lastY
                // must be updated only after this loop.
                graphics.drawLine(ballX + loopIndex, barY + 1, lastX, lastY);
                ++loopIndex;
            }
        }
        lastX = barX2;
        lastY = barY;
    }

    public final void resetBall() {
        flag = false;
        serveMode = 0;
        if (servingSide == 50) {
            playerLat = goalLeft + 200;
            currentX = endX;
            ballAngle = 4600;
        } else {
            playerLat = distance - 200;
            currentX = minLimit;
            ballAngle = 4600;
        }
        // lastX and lastY are set to the serve position so the first trail line does not start
        // from where the previous rally ended.
        barFraction = lastY = getGlyphWidth(currentX);
        barX2 = lastX = computeZoom(playerLat, lastY);
        lastY -= computeOffsetY(ballAngle, barFraction);
    }

    public final void chooseTarget() {
        if (servingSide == 50) {
            if (difficulty4 == 125) {
                // barWidth moves the target 382 units per step. aimX2 is set 5000 toward the court
                // centre for each branch.
                colorTable3 = 16500 + barWidth * 382;
                aimX2 = colorTable3 - 5000;
            } else {
                colorTable3 = 30500 + barWidth * 382;
                aimX2 = colorTable3 + 5000;
            }
        } else if (facingLeft == 75) {
            // The upper bound is 100 + (100 - opponentStats[1]) * (2 - netCount) / 5. Any roll at
            // 100 or above picks one of the narrow bands on either side of the main band. With
            // stat 50 and netCount 0 the bound is 120. The extra span shrinks as netCount nears 2.
            if (randomInRange(0, 100 + (100 - opponentStats[1]) * (2 - netCount) / 5) < 100) {
                colorTable3 = 100 * randomInRange(101, 234);
            } else if (randomInRange(0, 100) < 50) {
                colorTable3 = 100 * randomInRange(83, 98);
            } else {
                colorTable3 = 100 * randomInRange(237, 251);
            }
        } else if (randomInRange(0, 100 + (100 - opponentStats[1]) * (2 - netCount) / 5) < 100) {
            colorTable3 = 100 * randomInRange(236, 369);
        } else if (randomInRange(0, 100) < 50) {
            colorTable3 = 100 * randomInRange(218, 233);
        } else {
            colorTable3 = 100 * randomInRange(372, 387);
        }
    }

    /**
     * This searches for the first angle whose curve reaches the current ballAngle. If none does,
     * angle keeps its old value. barY and loopIndex are shared fields and are overwritten here.
     */
    public final void computeLaunchAngle() {
        // Near the net (23000 to 38000) with difficulty below 6, only angles from 61 to 180 are
        // tried.
        if (currentX > 23000 && currentX < 38000 && difficulty < 6) {
            loopIndex = 1;
            while (loopIndex < 121) {
                barY = Math.abs(sine(60 + loopIndex / FRAMES) * difficulty);
                if (barY >= ballAngle) {
                    angle = (short) (60 + loopIndex);
                    return;
                }
                ++loopIndex;
            }
        } else {
            loopIndex = 1;
            while (loopIndex < 181) {
                barY = Math.abs(sine(loopIndex + (180 - loopIndex) / FRAMES) * difficulty);
                if (barY >= ballAngle) {
                    angle = (short) (loopIndex + 10);
                    return;
                }
                ++loopIndex;
            }
        }
    }

    public final void startShot() {
        trailActive = true;
        if (servingSide == 50) {
            lastHitter = 50;
            bounceCount = 1;
            angle = 80;
            if (ballAngle < 7500) {
                difficulty = 7;
            } else if (ballAngle < 8500) {
                difficulty = 8;
            } else {
                difficulty = 9;
            }
            // Higher balls and better stats give shorter flights. For example, ballAngle 7200,
            // stat[1] 50 and stat[4] 40 give (2400 + 1500 + 600 + 300) / 1000 = 4, so FRAMES is 14
            // before the shot and chance adjustments.
            FRAMES = 18 - (ballAngle / 3 + (recentScores[1] * 30 + recentScores[4] * 15 + 300)) / 1000;
            if (shotType == 19) {
                colorTable = randomInRange(225 - (100 - recentScores[1]) / 5, 240 + ballAngle / 2000) * 100;
                FRAMES -= 3;
                offsetXLeft -= 10;
            } else if (shotType == 20) {
                colorTable = randomInRange(225 - (100 - recentScores[1]) / 5, 255) * 100;
                FRAMES -= 0;
                offsetXLeft -= 4;
            } else if (shotType == 21) {
                colorTable = randomInRange(245 - (100 - recentScores[1]) / 4, 254 + ballAngle / 2000) * 100;
                FRAMES -= 1;
                offsetXLeft -= 6;
            }
            if (randomInRange(0, 110) <= recentScores[1]) {
                FRAMES -= 1;
            }
            if (randomInRange(0, 120) <= recentScores[4]) {
                FRAMES -= 1;
            }
            this.showScene(0, false);
        } else {
            lastHitter = 100;
            bounceCount = 1;
            angle = 90;
            if (ballAngle < 8000) {
                difficulty = 7;
            } else if (ballAngle < 9000) {
                difficulty = 8;
            } else {
                difficulty = 9;
            }
            FRAMES = 18 - (ballAngle / 3 + (opponentStats[1] * 30 + opponentStats[4] * 15 + 300)) / 1000;
            short roll = randomInRange(0, 100);
            // aiChances[13] and aiChances[14] are cumulative limits on one roll from 0 to 100. The
            // third shot takes everything at or above aiChances[14].
            if (roll < aiChances[13]) {
                colorTable = randomInRange(346 - ballAngle / 2000, 355 + (100 - opponentStats[1]) / 4) * 100;
                FRAMES -= 3;
                this.subtractPoints(6);
            } else if (roll < aiChances[14]) {
                colorTable = randomInRange(345, 383) * 100;
                FRAMES -= 0;
                this.subtractPoints(4);
            } else {
                colorTable = randomInRange(360 - (100 - opponentStats[1]) / 5, 375 + ballAngle / 2000) * 100;
                FRAMES -= 1;
                this.subtractPoints(10);
            }
            if (randomInRange(0, 110) <= opponentStats[1]) {
                FRAMES -= 1;
            }
            if (randomInRange(0, 120) <= opponentStats[4]) {
                FRAMES -= 1;
            }
            this.showScene(1, false);
        }
        // FRAMES must be above zero here. Integer division can leave the ball short of its target
        // by up to FRAMES - 1 units on each axis.
        latStep = (colorTable3 - playerLat) / FRAMES;
        fwdStep = (colorTable - currentX) / FRAMES;
        setBallState((byte) 20);
    }

    /**
     * Every state change restarts the frame count that the physics formulas use.
     */
    public final void setBallState(byte ballState) {
        SCORE = 0;
        this.ballState = ballState;
    }
}
