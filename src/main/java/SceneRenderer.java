/*
 * Paints one frame of a scene that depends on the level. It clears the screen to black, picks a
 * phase from Game.levelIndex, draws that phase's four corner tiles through drawCorners, then draws
 * one of two poses chosen by Game.introBlink. The flag flips on each paint, so successive frames
 * alternate poses. For levels above 0 the flip is skipped while Game.optionsFromPause is set,
 * which freezes the pose. Some side images are drawn flipped through drawMirroredImage, and the
 * level painted is stored in Game.splashLevel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneRenderer {

    public SceneRenderer() {
    }
    
    public final void paint(Graphics g) {
        // The phase maps level 0 to 0, levels 1 and 2 to 1, level 3 to 2 and level 4 to 3; a level
        // of 5 or more matches no branch, so no corners are drawn and the side images below use
        // phase 0.
        int phaseIndex = 0;
        System.gc();
        Game.resetClip(g);
        
        g.setColor(0x000000);
        // Resets the clip, which drawMirroredImage may have left one column wide on the previous
        // frame.
        g.setClip(0,0,SplashCanvas.width,SplashCanvas.height);
        g.fillRect(0,0,SplashCanvas.width,SplashCanvas.height);
        if(Game.levelIndex == 0) {
            phaseIndex = 0;
            this.drawCorners(g, 0);
            // At level 0 the flag is flipped here on every frame, with no check of
            // optionsFromPause, because the side-image block further down does not run for that
            // level.
            if(Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(109), 114, 22, Graphics.TOP | Graphics.LEFT);
                Game.introBlink = false;
            } else {
                g.drawImage(ResourceLoader.loadImage(107), 0, 13, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(108), 116, 22, Graphics.TOP | Graphics.LEFT);
                Game.introBlink = true;
            }
            g.setColor(0xB5AF15);
        } else if(Game.levelIndex < 3) {
            phaseIndex = 1;
            this.drawCorners(g, 1);
            // For levels 1 to 4 these branches only read the flag; it is flipped in the side-image
            // block below.
            if(Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(112), 75, 13, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(105), 128, 42, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(ResourceLoader.loadImage(113), 75, 12, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(105), 128, 42, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if(Game.levelIndex < 4) {
            phaseIndex = 2;
            this.drawCorners(g, 2);
            if(Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(116), 135, 15, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(ResourceLoader.loadImage(105), 30, 42, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(105), 240, 42, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(ResourceLoader.loadImage(117), 135, 15, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(ResourceLoader.loadImage(105), 30, 42, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(105), 240, 42, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else if(Game.levelIndex < 5) {
            phaseIndex = 3;
            this.drawCorners(g, 3);
            if(Game.introBlink) {
                g.drawImage(ResourceLoader.loadImage(120), 135, 17, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(ResourceLoader.loadImage(105), 30, 45, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(105), 240, 45, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(ResourceLoader.loadImage(121), 135, 15, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(ResourceLoader.loadImage(105), 30, 45, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(105), 240, 45, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // Side image ids step by four per phase, so phase 2 uses 115 and 114 next to the shared
        // ids 104 and 106. The two poses place these images on opposite sides and draw the
        // left-side copies mirrored.
        if(Game.levelIndex > 0) {
            if(Game.introBlink) {
                if(!Game.optionsFromPause) {
                    Game.introBlink = false;
                }
                g.drawImage(ResourceLoader.loadImage(107 + phaseIndex * 4), 242, 104, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(104), 243, 57, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(106 + phaseIndex * 4), 14, 113, Graphics.TOP | Graphics.LEFT);
                this.drawMirroredImage(g, ResourceLoader.loadImage(106), 19, 100);
            } else {
                if(!Game.optionsFromPause) {
                    Game.introBlink = true;
                }
                g.drawImage(ResourceLoader.loadImage(106 + phaseIndex * 4), 230, 113, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ResourceLoader.loadImage(106), 232, 100, Graphics.TOP | Graphics.LEFT);
                this.drawMirroredImage(g, ResourceLoader.loadImage(107 + phaseIndex * 4), 0, 104);
                this.drawMirroredImage(g, ResourceLoader.loadImage(104), 0, 57);
            }
        }
        // Records which level this frame was painted for.
        Game.splashLevel = Game.levelIndex;
    }

    /**
     * Draws the four quadrant tiles of one set, ids 122 + set*4 through 125 + set*4, so set 1 uses
     * 126 to 129, at x 0 or 135 and y 0 or 120. A garbage collection is requested before each
     * image load.
     */
    public final void drawCorners(Graphics g, int set) {
        System.gc();
        g.drawImage(ResourceLoader.loadImage(122 + set * 4), 0, 0, Graphics.TOP | Graphics.LEFT);
        System.gc();
        g.drawImage(ResourceLoader.loadImage(123 + set * 4), 135, 0, Graphics.TOP | Graphics.LEFT);
        System.gc();
        g.drawImage(ResourceLoader.loadImage(124 + set * 4), 0, 120, Graphics.TOP | Graphics.LEFT);
        System.gc();
        g.drawImage(ResourceLoader.loadImage(125 + set * 4), 135, 120, Graphics.TOP | Graphics.LEFT);
    }

    // Draws the image one pixel column at a time through a one-column clip.
    public final void drawMirroredImage(Graphics g, Image img, int x, int y) {
        // Column i is clipped to screen x + w - i, and the image is shifted so that its own column
        // i lands there, which flips it horizontally into x+1 through x+w. With width 10 and x 0,
        // source column 0 lands on screen column 10 and column 9 on column 1.
        for (int i = 0; i < img.getWidth(); i++) {
            g.setClip(x + img.getWidth() - i, y, 1, img.getHeight());
            g.drawImage(img, x + img.getWidth() - i * 2, y, Graphics.TOP | Graphics.LEFT);
            Game.resetClip(g);
        }
    }
}
