/*
 * Paints one frame of a 176 by 220 intro animation from numbered images loaded through
 * ResourceLoader, chosen by Game.levelIndex. A top section draws a background and blinking sprites
 * for levelIndex 0 to 4. For levelIndex above 0, a second section draws side sprites whose images
 * and mirroring alternate with Game.introBlink. paint flips introBlink itself, so successive calls
 * alternate; for levelIndex above 0 the flip is held back while Game.optionsFromPause is set. Each
 * call ends by copying levelIndex into Game.splashLevel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {

    public IntroScreen() {
    }

    /**
     * levelIndex 0 uses background 100, frames 1 and 2 use 101, 3 uses 102 and 4 uses 103. swapped
     * records which one, so 106 + 4 * swapped and 107 + 4 * swapped pick that frame's variant,
     * e.g. 114 and 115 when swapped is 2. Above 4, swapped stays 0.
     */
    public final void paint(Graphics g) {

        int phaseIndex = 0;

        // Resetting the clip first lets the black fill cover the whole 176 by 220 area, whatever
        // clip was left on g.
        Game.resetClip(g);


        g.setColor(0);
        g.fillRect(0, 0, 176, 220);

        if (Game.levelIndex == 0)//start
        {
            phaseIndex = 0;
            g.drawImage(ResourceLoader.loadImage(100), 0, 0, Graphics.TOP | Graphics.LEFT);

            // On frame 0 the blink flips on every paint, even while optionsFromPause is set.
            if (!Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(107), 0, 9, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(108), 75, 15, Graphics.TOP | Graphics.LEFT);
                Game.introBlink = true;
                g.setColor(0xB5AF15);
            } else {
                g.drawImage(ResourceLoader.loadImage(109), 73, 14, Graphics.TOP | Graphics.LEFT);
                Game.introBlink = false;
                g.setColor(0xB5AF15);
            }


        } else if (Game.levelIndex < 3) {
            phaseIndex = 1;

            g.drawImage(ResourceLoader.loadImage(101), 0, 0, Graphics.TOP | Graphics.LEFT);

            Image cou = ResourceLoader.loadImage(105);

            if (Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(112), 50, 9, Graphics.TOP | Graphics.LEFT);
                // The clip limits the image 105 copies drawn here to the strip x 3 to 171, y 8 to
                // 17.
                g.setClip(3, 8, 169, 10);

                g.drawImage(cou, 20, 9, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cou, 153, 9, Graphics.TOP | Graphics.LEFT);

            } else {
                g.drawImage(ResourceLoader.loadImage(113), 48, 8, Graphics.TOP | Graphics.LEFT);
                g.setClip(3, 8, 169, 10);
                g.drawImage(cou, 5, 9, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cou, 16, 9, Graphics.TOP | Graphics.LEFT);
                g.drawImage(cou, 141, 9, Graphics.TOP | Graphics.LEFT);


            }

            // Restoring the clip lets the centre copy at x 84 draw outside that strip.
            Game.resetClip(g);
            g.drawImage(cou, 84, 10, Graphics.TOP | Graphics.LEFT);
        } else if (Game.levelIndex < 4) {

            phaseIndex = 2;

            g.drawImage(ResourceLoader.loadImage(102), 0, 0, Graphics.TOP | Graphics.LEFT);


            Image lit = ResourceLoader.loadImage(105);

            if (Game.introBlink) {
                // These images are centred on x 88.
                g.drawImage(ResourceLoader.loadImage(116), 88, 9, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(lit, 37, 11, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lit, 17, 10, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lit, 130, 11, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(ResourceLoader.loadImage(117), 88, 9, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(lit, 37, 11, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lit, 130, 11, Graphics.TOP | Graphics.LEFT);
            }


        } else if (Game.levelIndex < 5) {
            phaseIndex = 3;

            g.drawImage(ResourceLoader.loadImage(103), 0, 0, Graphics.TOP | Graphics.LEFT);
            if (Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(120), 88, 14, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(ResourceLoader.loadImage(121), 88, 9, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(ResourceLoader.loadImage(105), 15, 12, Graphics.TOP | Graphics.LEFT);
            g.drawImage(ResourceLoader.loadImage(105), 161, 12, Graphics.TOP | Graphics.LEFT);
        }


        // The branch is chosen before introBlink flips, so the top and bottom drawing of one paint
        // share a phase. With optionsFromPause set the phase stays fixed.
        if (Game.levelIndex > 0) {

            if (Game.introBlink) {
                if (!Game.optionsFromPause) {
                    Game.introBlink = false;
                }

                // Phase 3 uses 119 here and 118 below; with the blink on, the full sprites sit on
                // the right and a mirrored 106 sits on the left at x 13.
                g.drawImage(ResourceLoader.loadImage(107 + (4 * phaseIndex)), 156, 66, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(104), 157, 35, Graphics.TOP | Graphics.LEFT);

                g.drawImage(ResourceLoader.loadImage(106 + (4 * phaseIndex)), 11, 73, Graphics.TOP | Graphics.LEFT);
                drawMirroredImage(g, ResourceLoader.loadImage(106), 13, 64);


            } else {
                if (!Game.optionsFromPause) {
                    Game.introBlink = true;
                }

                // With the blink off the sides swap: 106-based sprites on the right and mirrored
                // 107 and 104 at x -1 on the left.
                g.drawImage(ResourceLoader.loadImage(106 + (4 * phaseIndex)), 146, 73, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(106), 148, 64, Graphics.TOP | Graphics.LEFT);


                drawMirroredImage(g, ResourceLoader.loadImage(107 + (4 * phaseIndex)), -1, 66);
                drawMirroredImage(g, ResourceLoader.loadImage(104), -1, 35);
            }
        }


        // splashLevel records which frame was last painted.
        Game.splashLevel = Game.levelIndex;

    }

    public final void drawMirroredImage(Graphics g, Image img, int x, int y) {


        //draw the image mirrored horizontally, one column at a time
        for (int i = 0; i < img.getWidth(); i++) {

            // Column i of the image is drawn at x + width - 2i and clipped to the single column x
            // + width - i, so source column i lands there. With width 10 at x 0, column 0 lands at
            // 10 and column 9 at 1, so the mirror covers x + 1 to x + width.
            g.setClip((x + img.getWidth()) - i, y, 1, img.getHeight());
            g.drawImage(img, (x + img.getWidth()) - (i * 2), y, Graphics.TOP | Graphics.LEFT);
            // The clip is restored after each column, so the caller gets the full clip back.
            Game.resetClip(g);
        }

    }
}
