/*
 * Settings screen for sound, speed and difficulty, drawn in layers. drawOptions paints the panel,
 * the labels and the value bar image. drawCursors repaints the background, places one cursor per
 * option at a position taken from its value, then redraws the selected label in green. handleKey
 * moves game.selectedItem with wrap-around and steps the chosen option within its range. On
 * confirm it applies and saves the settings, then returns to a paused match or to another screen;
 * all option values live on the Game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen {
    public Game game;
    public SoundPlayer soundPlayer;
    public ResourceLoader resources;
    public BitmapFont font;
    public int screenWidth;
    public int screenHeight;

    /**
     * Takes the shared loader, font and sound player from the Game, so colour and scale changes
     * made here also affect other users of that font.
     */
    public OptionsScreen(Game g) {
        System.gc();
        this.game = g;
        screenWidth = Game.screenWidth;
        screenHeight = Game.screenHeight;
        this.resources = g.resources;
        this.font = g.textRenderer;
        this.soundPlayer = g.soundPlayer;
    }

    public final void drawOptions(Graphics g) {

        // Width comes from the current clip, while height is the static screen height.
        final int cx = game.getClipWidth();
        final int cy = screenHeight;

        drawPanel(g, "SETTING", "* BACK");
        // This scale and these colours stay set on the shared font after the call.
        this.font.scale = 1;
        this.font.fgColor = 0xFFFF00;
        this.font.shadowColor = 0x505050;

        // Labels end at the screen centre, the value bars start right of it
        font.drawOutlinedText(g, "SOUND", cx / 2, cy / 2 - 17, (byte) 2);

        font.drawOutlinedText(g, "SPEED", cx / 2, cy / 2, (byte) 2);

        font.drawOutlinedText(g, "DIFFICULT", cx / 2, cy / 2 + 17, (byte) 2);

        Image img = ResourceLoader.loadImage(11);
        // The bar image starts 13 px right of the centre and 2 px above the SOUND row, in line
        // with the cursor offsets in drawCursors.
        g.drawImage(img, cx / 2 + 3 + 10, cy / 2 - 19, Graphics.TOP | Graphics.LEFT);

    }

    public final void drawCursors(Graphics g) {

        // The background goes first, so the previous cursors are erased before new ones are
        // placed.
        game.drawBackground(g);
        if (game.matchState == 10) {
            // While matchState is 10, the game state advances once per redraw of this screen.
            this.game.updateState();
        }

        // Cursor rows sit one pixel above the label rows at -17, 0 and +17.
        int mx = screenWidth / 2 + 4 + 10;
        int my = screenHeight / 2;

        // Each option uses its own step: sound 40 px for values 0..1, speed 10 px for 0..4,
        // difficulty 20 px for 0..2. Example: speed 3 puts its cursor at mx + 30.
        game.drawCursor(g, mx + 40 * game.soundOption, my - 18);
        game.drawCursor(g, mx + 10 * game.speedOption, my - 1);
        game.drawCursor(g, mx + 20 * game.difficultyOption, my + 16);

        drawSelectedItem(g);
    }

    public final void drawSelectedItem(Graphics g) {

        // Drawn at the same position as the outlined yellow label from drawOptions, so the
        // selected row shows in green; a selectedItem outside 0..2 draws nothing.
        this.font.fgColor = 0x72FF00;
        Game.resetClip(g);

        final int cy = screenHeight;
        final int cx = screenWidth;

        switch (game.selectedItem) {
            default:
                break;
            case 0:
                font.drawText(g, "SOUND", cx / 2, cy / 2 - 17, (byte) 2);
                break;
            case 1:
                font.drawText(g, "SPEED", cx / 2, cy / 2, (byte) 2);
                break;
            case 2:
                font.drawText(g, "DIFFICULT", cx / 2, cy / 2 + 17, (byte) 2);
                break;
        }
    }

    public final void drawPanel(Graphics g, String titleString, String leftString) {

        final int cx = game.getClipWidth();
        final int cy = Game.canvasHeight;
        int compactOffset = 0;

        if(Game.canvasHeight < 170)
            compactOffset = 8;

        // Background
        g.setColor(0);
        g.fillRect(0, 0, cx, cy);
        // Borders are left out when the screen was opened from a pause.
        if (!Game.optionsFromPause) {
            resources.drawBorders(g);
        }

        //Panel Top
        g.drawImage(resources.loadImg(4), cx / 2, cy / 2 - 67, Graphics.TOP | Graphics.RIGHT);
        //Panel BAR
        g.drawImage(resources.loadImg(5), cx / 2, cy / 2 - 67, Graphics.TOP | Graphics.LEFT);

        // Corner decorations only on tall screens
        if (Game.canvasHeight > 170) {
            // Top left decoration
            g.drawImage(ResourceLoader.loadImage(7), cx / 2 - 120, cy / 2 - 93, Graphics.TOP | Graphics.LEFT);

            // Bottom left decoration
            int decoX = cx / 2 - 120;
            // Keeps the decoration on screen when the panel is wider than the canvas. Example: cx
            // = 176 gives 88 - 120 = -32, so it is drawn at 0.
            if (decoX < 0) {
                decoX = 0;
            }
            g.drawImage(ResourceLoader.loadImage(8), decoX, cy / 2 + 67 + 2, Graphics.TOP | Graphics.LEFT);
        }

        // Title
        this.font.scale = 1;
        this.font.shadowColor = 0;
        if (titleString != "") {
            this.font.fgColor = 0xFFFFFF;
            // The title is centred three quarters of the way across, for example at x = 180 when
            // cx = 240.
            font.drawOutlinedText(g, titleString, cx / 2 + cx / 4, cy / 2 - 67 - 19 + compactOffset, (byte) 3);
        }

        // Back
        if (leftString != "") {
            // Same clamp as the decoration, placed 4 px inside the panel's left edge.
            int backX = cx / 2 - 120 + 4;
            if (backX < 0) {
                backX = 0;
            }
            this.font.fgColor = 0x959595;
            font.drawOutlinedText(g, leftString, backX, cy / 2 + 67 + 2 + 4 - compactOffset / 2, (byte) 1);
        }
    }

    public final void handleKey(final int keyCode) {
        // Each direction accepts a negative device key code as well as its keypad digit.
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                --game.selectedItem;
                // Up wraps from the first row to the last, and down wraps from the last row back
                // to 0.
                if (game.selectedItem < 0) {
                    game.selectedItem = 2;
                }
                game.playSound(Game.cursorSound, false);
                return;

            case -2:
            case Canvas.KEY_NUM8:
                ++game.selectedItem;
                if (game.selectedItem > 2) {
                    game.selectedItem = 0;
                }
                game.playSound(Game.cursorSound, false);
                return;

            case -3:
            case Canvas.KEY_NUM4:
                if (game.selectedItem == 0) {
                    game.soundOption--;
                    if (game.soundOption < 0) {
                        game.soundOption = 0;
                    }
                    // Sound value 0 turns the player on and value 1 turns it off.
                    if (game.soundOption == 0) {
                        soundPlayer.soundEnabled = true;
                    }

                } else if (game.selectedItem == 1) {
                    game.speedOption--;
                    if (game.speedOption < 0) {
                        game.speedOption = 0;
                    }
                } else if (game.selectedItem == 2) {
                    game.difficultyOption--;
                    if (game.difficultyOption < 0) {
                        game.difficultyOption = 0;
                    }
                }
                // Every left or right press reapplies the sound mode and plays sound 6, even when
                // the value was already at its limit.
                game.setSoundMode(game.soundOption);
                game.playSound(6, false);
                return;

            case -4:
            case Canvas.KEY_NUM6:
                if (game.selectedItem == 0) {
                    game.soundOption++;
                    if (game.soundOption > 1) {
                        game.soundOption = 1;
                    }
                    if (game.soundOption == 1) {
                        soundPlayer.soundEnabled = false;
                    }
                } else if (game.selectedItem == 1) {
                    game.speedOption++;
                    if (game.speedOption > 4) {
                        game.speedOption = 4;
                    }
                } else if (game.selectedItem == 2) {
                    game.difficultyOption++;
                    if (game.difficultyOption > 2) {
                        game.difficultyOption = 2;
                    }
                }
                game.setSoundMode(game.soundOption);
                game.playSound(6, false);
                return;

            default:
                // Among the remaining codes, only the confirm keys act; every other key is
                // ignored.
                switch (keyCode) {
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_STAR:
                    case -5:
                        game.setSpeed(game.speedOption);
                        game.setSoundMode(game.soundOption);

                        // The settings are packed into the record before it is written.
                        game.packSettings();
                        game.saveRecord();

                        if (Game.optionsFromPause) {
                            // Returning to a paused match redraws the court into the shared
                            // offscreen buffer before the loop resumes.
                            game.drawCourtBackdrop(SplashCanvas.bufferGraphics);
                            Game.screenState = 80;
                            game.resumeLoop(Game.matchFrameDelay);
                            game.pauseRequested = true;
                        } else {
                            game.setScreenState((byte) 70);
                        }

                }
        }
    }
}
