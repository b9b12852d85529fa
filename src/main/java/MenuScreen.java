import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public Game g;

    public ResourceLoader resources;


    /**
     * Set true only when paintIntro finishes without an exception. While it is false,
     * paintTransition only steps frameCount back by one.
     */
    public boolean painted = false;//painted yet?

    public MenuScreen(Game g_) {
        g = g_;
        resources = g.resources;
    }

    public final void paintIntro(Graphics graphics) {
        short width = 0;
        int height = 0;

        painted = false;

        // In the half-pixel layout, positions follow the off-screen buffer size rather than the
        // screen.
        if (SplashCanvas.halfPixelLayout) {
            width = SplashCanvas.bufferWidth;
            height = SplashCanvas.buffer.getHeight();

        } else {
            width = Game.screenWidth;
            height = Game.screenHeight;
        }

        try {
            g.clearScreen(graphics);
            resources.drawBorders(graphics);
            Image i = resources.loadImg(3);


            graphics.drawImage(i, width / 2, 20, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(i, width / 2, height - 20, Graphics.HCENTER | Graphics.BOTTOM);

            // Net offsets are height / 2 - 99 and height / 2 + 1, so with height 220 the two
            // options sit at y 11 and 111.
            int ideal_menu_y = (height / 2) - 150 - 5;//-150 for the menu options

            int menu_option_2_y = (height / 2) - 50 - 5;

            //shift for height differences
            ideal_menu_y += 56;
            menu_option_2_y += 56;


            resources.drawImageAt(graphics, 27, 0, height / 2, Graphics.VCENTER | Graphics.LEFT);

            resources.drawImageAt(graphics, 28, 100, height / 2, Graphics.VCENTER | Graphics.LEFT);
            resources.drawImageAt(graphics, 29, 170, height / 2, Graphics.VCENTER | Graphics.LEFT);

            resources.drawImageAt(graphics, 24, 7, ideal_menu_y, Graphics.TOP | Graphics.LEFT);
            resources.drawImageAt(graphics, 25, 7, menu_option_2_y, Graphics.TOP | Graphics.LEFT);

            if (Game.gameState == 71)
            {
                graphics.setColor(0x5500);//green

                resources.drawImageAt(graphics, 26, 7, menu_option_2_y + 16, Graphics.TOP | Graphics.LEFT);
                resources.drawImageAt(graphics, 31, 13, ideal_menu_y + 5 , Graphics.TOP | Graphics.LEFT);
            }

            // Wide screens show image 20 whole, while narrower ones show two clipped copies.
            if (Game.screenWidth > 235) {
                resources.drawImageAt(graphics, 20, width / 2, height / 2, Graphics.VCENTER | Graphics.LEFT);
            } else {
                // This is half the width. Below 200 it moves to two thirds, e.g. 117 for a width
                // of 176.
                int start_x = width * 2 / 4;
                int start_y = height / 2;

                if (Game.screenWidth < 200)
                {
                    start_x = width * 2 / 3;
                }

                Image cursor = resources.loadImg(20);
                // The clip is 69 wide from start_x - 10 and 32 high. The second copy, 70 to the
                // left and 16 lower, shows only its columns from 60 on.
                graphics.setClip(start_x - 10, start_y - 16, 59 + 10, 32);
                graphics.drawImage(cursor, start_x, start_y - 16, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(cursor, start_x - 50 - 20, start_y, Graphics.TOP | Graphics.LEFT);
                Game.resetClip(graphics);
            }




            // Any exception above is swallowed and leaves painted false.
            painted = true;

        } catch (Exception e) {


        }


    }

    public final void paintTransition(Graphics graphics) {
        // handleKey resets frameCount to 0 when the selection moves. Nothing is drawn past 35, and
        // frame 35 ends the transition and still draws.
        int to_paint = g.frameCounter3;
        int num_frames = to_paint;

        int w = Game.screenWidth;
        int h = Game.screenHeight;

        int old_z = g.flashWidth;//screen x offset

        if (!painted) {
            g.frameCounter3--;

            return;
        }

        int real_width = w;
        int real_height = h;

        if (SplashCanvas.halfPixelLayout) {
            real_width = SplashCanvas.bufferWidth;
            real_height = (short) SplashCanvas.buffer.getHeight();
        }

        if (to_paint > 35) {
            return;
        }


        int amount = 0;//size of the cursor bounce

        if (num_frames > 7)
        {
            // The bounce amplitude shrinks by 2 every 7 frames: 8 for frames 7 to 13, 6 for 14 to
            // 20, down to 0 at 35. The phase restarts every 7 frames.
            amount = Math.abs((10 - ((to_paint / 7) * 2)) * g.sine((180 * (to_paint % 7) / (1 *  7)) ) / 1000);

            // After the slide, the old row is dropped so later frames draw at the new selection.
            g.previousSelection = g.selection;
        } else if (num_frames < 7) {

             // Both remaining branches are identical, so for frames 0 to 7 the amplitude is 10.
             amount = Math.abs(10 * g.sine(180 * to_paint / (1 * 7)) / 1000);

        } else {

             amount = Math.abs(10 * g.sine(180 * to_paint / (1 * 7)) / 1000);
        }

        int incremental_or_decremental = 0;

        // A wrap or a number key sets both selections equal, which gives 0 and no slide.
        if (g.previousSelection < g.selection)//selected option is less/greater than the previously selected option
        {
            incremental_or_decremental = 1;
        } else if (g.previousSelection > g.selection) {
            incremental_or_decremental = -1;
        }


        if (num_frames == 35) {
            g.pauseLoop();
        }

        if (to_paint < 2) {
            // On the first two frames the screen is cleared when the buffer is narrower than the
            // screen.
            if (real_width < w) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, w, h);
            }
        }

        if (SplashCanvas.halfPixelLayout) {
            // keep the cursor in view when the buffer is taller than the screen
            graphics.translate(0, -(((h / 2) - 95 + (28 * g.previousSelection) + (incremental_or_decremental * to_paint * 4) + 13) * (real_height - h) / h));
        }

        graphics.drawImage(SplashCanvas.buffer, old_z, 0, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0xFF00);

        if (to_paint < 7)
        {



            // Rows are 28 apart and the box moves 4 pixels per frame. By frame 7 it would have
            // travelled one row, where the other branch takes over.
            int input_y = (real_height / 2) - 95 + (28 * g.previousSelection) + ((incremental_or_decremental) * to_paint * 4);//+13 half way down image

            // The box is 81 by 27 at x 12, grown by amount on every side. The bars join it at its
            // middle, 13 below its top.
            graphics.drawRect(old_z + 12 - amount, (input_y - amount), 81 + (amount * 2), 27 + (amount * 2));
            graphics.drawLine(old_z + 0,      input_y + 13, old_z + 12 - amount,      input_y + 13);//left horizontal bar
            graphics.drawLine(old_z + 12 + 81 + amount, input_y + 13, old_z + real_width - 1, input_y + 13);//right horizontal bar

        } else {
            int cy = (real_height / 2) - 95 + (28 * g.selection);
             graphics.drawRect(old_z + 12 - amount, (cy - amount), 81 + (amount * 2), 27 + (amount * 2));
            graphics.drawLine(old_z + 0,      cy + 13, old_z + 12 - amount,      cy + 13);//left horizontal bar
            graphics.drawLine(old_z + 12 + 81 + amount, cy + 13, old_z + real_width - 1, cy + 13);//right horizontal bar

        }

    }

    public final void handleKey(int key) {

        // break handled skips the action dispatch and the blinkPaused reset, but the selection is
        // still printed.
        handled:
        {
        // State 70 uses options 2 to 5 and the other menu uses 1 to 4. Both wrap around.
        if (Game.gameState == 70)
        {

            switch (key) {
                //next option
                case -4:
                case -2://down

                g.showScene(Game.cursorSound, false);
                g.previousSelection = g.selection;
                g.selection++;
                if (g.selection > 5)//number of options
                {
                    g.previousSelection = g.selection = 2;
                }
                // Restarts the transition animation.
                g.frameCounter3 = 0;
                break handled;

                //prev option
                case -3:
                case -1://up
                g.showScene(Game.cursorSound, false);
                g.previousSelection = g.selection;
                g.selection--;
                if (g.selection < 2)//number of options
                {
                    g.previousSelection = g.selection = 5;
                }

                g.frameCounter3 = 0;
                break handled;

                // -5 runs the current selection, and the number keys pick an option and run it at
                // once.
                case -5:
                break;

                case Canvas.KEY_NUM1: {
                    g.previousSelection = g.selection = 2;
                    break;
                }

                case Canvas.KEY_NUM2: {
                    g.previousSelection = g.selection = 3;
                    break;
                }

                case Canvas.KEY_NUM3: {
                    g.previousSelection = g.selection = 4;
                    break;
                }

                case Canvas.KEY_NUM4: {
                    g.previousSelection = g.selection = 5;
                    break;
                }

                default:
                break handled;

            }

            Game.menuDone = false;

            switch (g.selection) {
                case 2:
                g.setState3((byte) 90);
                break;
                case 3:
                g.setState3((byte) 100);
                break;
                case 4:
                g.setState3((byte) 76);
                break;
                case 5:
                // State 71 opens on its first option, and its option 1 sets 5 again before
                // returning to state 70.
                g.selection = 1;
                g.previousSelection = g.selection;
                g.setState3((byte) 71);
                break;
                default:
                break;
            }
        }else{


            switch (key) {
                //next option
                case -4:
                case -2://down

                g.showScene(Game.cursorSound, false);
                g.previousSelection = g.selection;
                g.selection++;
                if (g.selection > 4)//number of options
                {
                    g.previousSelection = g.selection = 1;
                }
                g.frameCounter3 = 0;
                break handled;

                //prev option
                case -3:
                case -1://up
                g.showScene(Game.cursorSound, false);
                g.previousSelection = g.selection;
                g.selection--;
                if (g.selection < 1)//number of options
                {
                    g.previousSelection = g.selection = 4;
                }

                g.frameCounter3 = 0;
                break handled;

                case -5:
                break;

                case Canvas.KEY_NUM1: {
                    g.previousSelection = g.selection = 1;
                    break;
                }

                case Canvas.KEY_NUM2: {
                    g.previousSelection = g.selection = 2;
                    break;
                }

                case Canvas.KEY_NUM3: {
                    g.previousSelection = g.selection = 3;
                    break;
                }

                case Canvas.KEY_NUM4: {
                    g.previousSelection = g.selection = 4;
                    break;
                }

                default:
                break handled;

            }

            Game.menuDone = false;

            switch (g.selection) {
                case 1:
                g.selection = 5;
                g.previousSelection = g.selection;
                g.setState3((byte) 70);
                break;
                case 2:
                // The state is set before startGame runs.
                g.setState3((byte) 74);

                g.showScene(20, false);

                break;
                case 3:
                g.setState3((byte) 72);
                break;
                case 4:

                g.exitGame();

                break;
                default:
                break;
            }
        }
        }


        System.out.println("Sel " + g.selection);


    }
}
