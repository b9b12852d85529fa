/*
 * Paints a title screen in two steps. paintLogo draws the static logo art, sized by the canvas or,
 * in landscape, by SplashCanvas's buffer, and caches image 23 in game.logoFrames[0].
 * paintTitleFrame then draws SplashCanvas.buffer on each frame and blinks that cached image
 * according to game.stateFrame. In landscape it also scrolls the view back and forth across the
 * part of the buffer that does not fit the display, flipping game.scrollReverse and restarting
 * stateFrame at each end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
    public Game game;

    public ResourceLoader resources;

    public int displayWidth;
    public int displayHeight;

    public SplashScreen(Game game_)
    {
        game = game_;
        // The display size is captured once here, and paintTitleFrame uses it.
        displayWidth = Game.canvasWidth;
        displayHeight = Game.canvasHeight;
        resources = game.resources;

    }


    public final void paintLogo(Graphics graphics) {
        short sw = Game.canvasWidth;
        short sh = Game.canvasHeight;

        if(SplashCanvas.landscape){
            sw = SplashCanvas.bufferWidth;
            sh = SplashCanvas.bufferHeight;
        }

        try
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, sw, sh);

            // Buffers wider than 239 use a layout where four images meet at (sw / 2, sh / 2 - 10),
            // each anchored there by a different corner. Narrower ones draw a single centred image
            // 12.
            if (sw > 239) {
                resources.drawBorders(graphics);

                Image i = resources.loadImg(3);
                graphics.drawImage(i, sw / 2, 20, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(i, sw / 2, sh - 20, Graphics.HCENTER | Graphics.BOTTOM);

                resources.drawImageAt(graphics, 13, sw / 2, (sh / 2) - 10, Graphics.BOTTOM | Graphics.RIGHT);
                resources.drawImageAt(graphics, 15, sw / 2, (sh / 2) - 10, Graphics.BOTTOM | Graphics.LEFT);
                resources.drawImageAt(graphics, 17, sw / 2, (sh / 2) - 10, Graphics.TOP | Graphics.RIGHT);
                resources.drawImageAt(graphics, 19, sw / 2, (sh / 2) - 10, Graphics.TOP | Graphics.LEFT);
                resources.drawImageAt(graphics, 22, sw / 2, sh - 1, Graphics.BOTTOM | Graphics.HCENTER);


                // Image 23 is cached for paintTitleFrame to blink, so paintLogo must run first.
                game.logoFrames[0] = resources.loadImg(23);
            } else {
                resources.drawBorders(graphics);

                Image i = resources.loadImg(3);
                graphics.drawImage(i, sw, 20, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(i, sw / 2, (sh / 2) + 40, Graphics.TOP | Graphics.HCENTER);

                resources.drawImageAt(graphics, 12, sw / 2, sh / 2, Graphics.VCENTER | Graphics.HCENTER);
                game.logoFrames[0] = resources.loadImg(23);
            }

            // Image 30 is right-aligned against Game.canvasWidth in both layouts.
            resources.drawImageAt(graphics, 30, Game.canvasWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);
        } catch (Exception e) {
            System.out.println("err" + e);
        }
    }


    public final void paintTitleFrame(Graphics graphics) {
        if (SplashCanvas.landscape) {
            // reverse the scroll direction at either end
            if(Math.abs(SplashCanvas.buffer.getHeight() - displayHeight) == game.stateFrame)
            {
                if(game.scrollReverse)
                {
                    game.scrollReverse = false;

                }else{
                    game.scrollReverse = true;
                }
                game.stateFrame = 0;
            }
            // The offset is stateFrame going one way and the height difference minus stateFrame
            // coming back. A 300-high buffer on a 220 screen gives a range of 80.
            if(!game.scrollReverse)
            {
                graphics.translate(0, -game.stateFrame);
            }else{
                //bottom
                graphics.translate(0 , -(Math.abs(SplashCanvas.buffer.getHeight() - displayHeight) - game.stateFrame));
            }
        }

        // Frames 0 and 1 blank a 500 by 500 area, larger than either screen size, before the
        // buffer is drawn.
        if (game.stateFrame < 2)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 500, 500);
        }

        if(SplashCanvas.landscape){

            // The buffer is centred horizontally; a 176-wide buffer on a 220-wide display starts
            // at x 22.
            graphics.drawImage(SplashCanvas.buffer, (displayWidth - SplashCanvas.buffer.getWidth()) / 2, 0, Graphics.LEFT | Graphics.TOP);
            // In landscape the logo is hidden one frame in four.
            if((game.stateFrame % 4) != 0)
            {
                graphics.drawImage(game.logoFrames[0], displayWidth / 2, SplashCanvas.buffer.getHeight() - 27, Graphics.BOTTOM | Graphics.HCENTER);
            }

        }else{
            graphics.drawImage(SplashCanvas.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

            // In portrait the logo shows for frames 0 to 2 of every six and hides for 3 to 5.
            if((game.stateFrame % 6) < 3)
            {
                graphics.drawImage(game.logoFrames[0], displayWidth / 2, displayHeight - 27, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }


    }
}
