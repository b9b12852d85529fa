/*
 * Draws a menu, animates a selection box over it, and turns key codes into selection changes and
 * screen-state changes on Game. paintMenu draws the static art and sets painted only when it
 * completes. paintSelectionBox then redraws SplashCanvas.buffer on every frame and draws a green
 * box. The box slides from previousSelection toward selection over frames 0 to 6, then bounces in
 * place until frame 35, when it calls game.pauseLoop. handleKey has two layouts: screenState 70
 * uses selections 2 to 5, and any other state uses 1 to 4. It moves the selection with wrap-around
 * and resets stateFrame to restart the animation, or it activates an option.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public Game game;

    public ResourceLoader resources;


    /**
     * Set true only when paintMenu finishes without an exception. While it is false,
     * paintSelectionBox only steps stateFrame back by one.
     */
    public boolean painted = false;//painted yet?

    public MenuScreen(Game g_) {
        game = g_;
        resources = game.resources;
    }

    public final void paintMenu(Graphics graphics) {
        short width = 0;
        int height = 0;

        painted = false;

        // In landscape the menu is laid out against the off-screen buffer's size instead of the
        // screen's.
        if (SplashCanvas.landscape) {
            width = SplashCanvas.bufferWidth;
            height = SplashCanvas.buffer.getHeight();

        } else {
            width = Game.screenWidth;
            height = Game.screenHeight;
        }

        try {
            game.clearScreen(graphics);
            resources.drawBorders(graphics);
            Image i = resources.loadImg(3);


            graphics.drawImage(i, width / 2, 20, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(i, width / 2, height - 20, Graphics.HCENTER | Graphics.BOTTOM);

            // With height 220, firstOptionY ends at 110 - 155 + 56 = 11 and secondOptionY at 110 -
            // 55 + 56 = 111.
            int firstOptionY = (height / 2) - 150 - 5;//-150 for the menu options

            int secondOptionY = (height / 2) - 50 - 5;

            //shift for height differences
            firstOptionY += 56;
            secondOptionY += 56;


            resources.drawImageAt(graphics, 27, 0, height / 2, Graphics.VCENTER | Graphics.LEFT);

            resources.drawImageAt(graphics, 28, 100, height / 2, Graphics.VCENTER | Graphics.LEFT);
            resources.drawImageAt(graphics, 29, 170, height / 2, Graphics.VCENTER | Graphics.LEFT);

            resources.drawImageAt(graphics, 24, 7, firstOptionY, Graphics.TOP | Graphics.LEFT);
            resources.drawImageAt(graphics, 25, 7, secondOptionY, Graphics.TOP | Graphics.LEFT);

            // State 71 adds images 26 and 31 beside the two option images.
            if (Game.screenState == 71)
            {
                graphics.setColor(0x5500);//green

                resources.drawImageAt(graphics, 26, 7, secondOptionY + 16, Graphics.TOP | Graphics.LEFT);
                resources.drawImageAt(graphics, 31, 13, firstOptionY + 5 , Graphics.TOP | Graphics.LEFT);
            }

            // Screens wider than 235 draw image 20 once; narrower ones draw two copies inside a
            // clip.
            if (Game.screenWidth > 235) {
                resources.drawImageAt(graphics, 20, width / 2, height / 2, Graphics.VCENTER | Graphics.LEFT);
            } else {
                // Width 220 gives start_x 110 and a clip from x 100 to 168; width 176 takes the
                // 2/3 case, giving 117 and a clip from 107 to 175.
                int start_x = width * 2 / 4;
                int start_y = height / 2;

                if (Game.screenWidth < 200)
                {
                    start_x = width * 2 / 3;
                }

                Image cursor = resources.loadImg(20);
                graphics.setClip(start_x - 10, start_y - 16, 59 + 10, 32);
                graphics.drawImage(cursor, start_x, start_y - 16, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(cursor, start_x - 50 - 20, start_y, Graphics.TOP | Graphics.LEFT);
                Game.resetClip(graphics);
            }




            // Reached only if every draw above succeeded; an exception skips it, the catch ignores
            // it, and painted stays false.
            painted = true;

        } catch (Exception e) {


        }


    }

    public final void paintSelectionBox(Graphics graphics) {
        // handleKey resets stateFrame to 0 when the selection moves. Nothing is drawn past 35, and
        // frame 35 ends the transition and still draws.
        int frame = game.stateFrame;

        int w = Game.screenWidth;
        int h = Game.screenHeight;

        int offsetX = game.bufferOffsetX;//screen x offset

        if (!painted) {
            game.stateFrame--;

            return;
        }

        int viewWidth = w;
        int viewHeight = h;

        if (SplashCanvas.landscape) {
            viewWidth = SplashCanvas.bufferWidth;
            viewHeight = SplashCanvas.buffer.getHeight();
        }

        if (frame > 35) {
            return;
        }


        int bounce = 0;//size of the cursor bounce

        // For frames 0 to 7 the amplitude is 10 and the angle runs from 0 to 180 over seven
        // frames; frame 3 uses 180 * 3 / 7 = 77. Later frames repeat that 0 to 180 cycle every
        // seven frames with an amplitude of 10 - 2 * (frame / 7). Frame 10 gets 8 at angle 77, and
        // frame 35 gets 0, so the box ends at its plain size. The sine result is divided by 1000.
        if (frame > 7)
        {
            bounce = Math.abs((10 - ((frame / 7) * 2)) * game.sine((180 * (frame % 7) / 7) ) / 1000);

            // From frame 8 on, previousSelection catches up, so slideDirection below becomes 0.
            game.previousSelection = game.selection;
        } else if (frame < 7) {

             bounce = Math.abs(10 * game.sine(180 * frame / 7) / 1000);

        } else {

             bounce = Math.abs(10 * game.sine(180 * frame / 7) / 1000);
        }

        int slideDirection = 0;

        // Wrapping and number keys set both fields equal, so those moves give 0 and the box does
        // not slide.
        if (game.previousSelection < game.selection)//selected option is less/greater than the previously selected option
        {
            slideDirection = 1;
        } else if (game.previousSelection > game.selection) {
            slideDirection = -1;
        }


        if (frame == 35) {
            game.pauseLoop();
        }

        // On frames 0 and 1 a buffer narrower than the screen gets a black backdrop, so the area
        // beside it is cleared.
        if (frame < 2) {
            if (viewWidth < w) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, w, h);
            }
        }

        if (SplashCanvas.landscape) {
            // keep the cursor in view when the buffer is taller than the screen
            graphics.translate(0, -(((h / 2) - 95 + (28 * game.previousSelection) + (slideDirection * frame * 4) + 13) * (viewHeight - h) / h));
        }

        graphics.drawImage(SplashCanvas.buffer, offsetX, 0, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0xFF00);

        if (frame < 7)
        {



            // The box moves 4 pixels a frame from the old row. With viewHeight 220 and a move from
            // 2 to 3, it runs from 71 at frame 0 to 95 at frame 6, then jumps to row 3 at 99 on
            // frame 7.
            int boxY = (viewHeight / 2) - 95 + (28 * game.previousSelection) + ((slideDirection) * frame * 4);//+13 half way down image

            // The 81 by 27 box grows by bounce on every side, and the two bars join it to the left
            // and right edges of the view at its mid height.
            graphics.drawRect(offsetX + 12 - bounce, (boxY - bounce), 81 + (bounce * 2), 27 + (bounce * 2));
            graphics.drawLine(offsetX + 0,      boxY + 13, offsetX + 12 - bounce,      boxY + 13);//left horizontal bar
            graphics.drawLine(offsetX + 12 + 81 + bounce, boxY + 13, offsetX + viewWidth - 1, boxY + 13);//right horizontal bar

        } else {
            int boxY = (viewHeight / 2) - 95 + (28 * game.selection);
             graphics.drawRect(offsetX + 12 - bounce, (boxY - bounce), 81 + (bounce * 2), 27 + (bounce * 2));
            graphics.drawLine(offsetX + 0,      boxY + 13, offsetX + 12 - bounce,      boxY + 13);//left horizontal bar
            graphics.drawLine(offsetX + 12 + 81 + bounce, boxY + 13, offsetX + viewWidth - 1, boxY + 13);//right horizontal bar

        }

    }

    public final void handleKey(int key) {

        // break handled skips the action dispatch and the optionsFromPause reset, but the selection is
        // still printed.
        handled:
        {
        if (Game.screenState == 70)
        {

            // Up and down keys change the selection and reset stateFrame, then leave before any
            // option is activated. A wrap from 5 to 2 or from 2 to 5 sets previousSelection too,
            // so no slide plays.
            switch (key) {
                //next option
                case -4:
                case -2://down

                game.playSound(Game.cursorSound, false);
                game.previousSelection = game.selection;
                game.selection++;
                if (game.selection > 5)//number of options
                {
                    game.previousSelection = game.selection = 2;
                }
                game.stateFrame = 0;
                break handled;

                //prev option
                case -3:
                case -1://up
                game.playSound(Game.cursorSound, false);
                game.previousSelection = game.selection;
                game.selection--;
                if (game.selection < 2)//number of options
                {
                    game.previousSelection = game.selection = 5;
                }

                game.stateFrame = 0;
                break handled;

                // Key -5 activates the current selection. The number keys jump straight to an
                // option and activate it.
                case -5:
                break;

                case Canvas.KEY_NUM1: {
                    game.previousSelection = game.selection = 2;
                    break;
                }

                case Canvas.KEY_NUM2: {
                    game.previousSelection = game.selection = 3;
                    break;
                }

                case Canvas.KEY_NUM3: {
                    game.previousSelection = game.selection = 4;
                    break;
                }

                case Canvas.KEY_NUM4: {
                    game.previousSelection = game.selection = 5;
                    break;
                }

                default:
                break handled;

            }

            // optionsFromPause is cleared only when an option is activated, not when the selection
            // merely moves.
            Game.optionsFromPause = false;

            switch (game.selection) {
                case 2:
                game.setScreenState((byte) 90);
                break;
                case 3:
                game.setScreenState((byte) 100);
                break;
                case 4:
                game.setScreenState((byte) 76);
                break;
                case 5:
                // The last option enters state 71 with selection 1; the other layout's first
                // option returns to state 70 with selection 5, so each menu opens on its own
                // range.
                game.selection = 1;
                game.previousSelection = game.selection;
                game.setScreenState((byte) 71);
                break;
                default:
                break;
            }
        }else{


            switch (key) {
                //next option
                case -4:
                case -2://down

                game.playSound(Game.cursorSound, false);
                game.previousSelection = game.selection;
                game.selection++;
                if (game.selection > 4)//number of options
                {
                    game.previousSelection = game.selection = 1;
                }
                game.stateFrame = 0;
                break handled;

                //prev option
                case -3:
                case -1://up
                game.playSound(Game.cursorSound, false);
                game.previousSelection = game.selection;
                game.selection--;
                if (game.selection < 1)//number of options
                {
                    game.previousSelection = game.selection = 4;
                }

                game.stateFrame = 0;
                break handled;

                case -5:
                break;

                case Canvas.KEY_NUM1: {
                    game.previousSelection = game.selection = 1;
                    break;
                }

                case Canvas.KEY_NUM2: {
                    game.previousSelection = game.selection = 2;
                    break;
                }

                case Canvas.KEY_NUM3: {
                    game.previousSelection = game.selection = 3;
                    break;
                }

                case Canvas.KEY_NUM4: {
                    game.previousSelection = game.selection = 4;
                    break;
                }

                default:
                break handled;

            }

            Game.optionsFromPause = false;

            // In this layout option 4 calls exitGame, and option 2 also plays sound 20.
            switch (game.selection) {
                case 1:
                game.selection = 5;
                game.previousSelection = game.selection;
                game.setScreenState((byte) 70);
                break;
                case 2:
                // The state is set before playSound runs.
                game.setScreenState((byte) 74);

                game.playSound(20, false);

                break;
                case 3:
                game.setScreenState((byte) 72);
                break;
                case 4:

                game.exitGame();

                break;
                default:
                break;
            }
        }
        }


        // This runs on every path, including keys that were ignored.
        System.out.println("Sel " + game.selection);


    }
}
