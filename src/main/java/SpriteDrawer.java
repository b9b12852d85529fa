/*
 * Draws seven-segment digits in three sizes from the segment images /common/29 to /common/34.
 * digitSegments lists the segments lit for each digit 0–9, and segmentOffsets gives each segment's
 * x and y inside a digit. Segments 0–2 are stacked at one x (top, middle, bottom) and share one
 * image. Segments 3–6 sit at the left and right edges and share the other. drawBadge separately
 * shows a fixed piece of the shared atlas image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDrawer {

    public Image[] segmentImages;
    /**
     * Rows come in pairs per size s: row 2s holds the x offsets and row 2s+1 the y offsets of
     * segments 0–6.
     */
    public final byte[][] segmentOffsets;
    public final byte[][] digitSegments;
    public byte segment;

    public SpriteDrawer() {
        this.segmentOffsets = new byte[][]{
            {2, 2, 2, 0, 0, 14, 14}, {0, 10, 20, 2, 12, 2, 12}, {3, 3, 3, 0, 0, 18, 18},
            {0, 13, 26, 3, 16, 3, 16}, {4, 4, 4, 0, 0, 26, 26}, {0, 18, 36, 4, 22, 4, 22}
        };
        this.digitSegments = new byte[][]{
            {0, 2, 3, 4, 5, 6}, {5, 6}, {0, 1, 2, 4, 5}, {0, 1, 2, 5, 6}, {1, 3, 5, 6}, {0, 1, 2, 3, 6}, {0, 1, 2, 3, 4, 6}, {0, 3, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 5, 6}
        };
        this.segment = 0;
        try {
            // Images 2s and 2s+1 are the two segment shapes for size s; a load error leaves the
            // later slots null.
            this.segmentImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                this.segmentImages[i] = Image.createImage(new StringBuffer("/common/").append(29 + i).toString());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * digitSize must be 0–2; digits above 9 draw nothing, and bad indexes throw into the ignored
     * catch. Example: digit 1 at size 0 draws image 1 at (x+14, y+2) and (x+14, y+12).
     */
    public final void drawDigit(Graphics g, int x, int y, int digitSize, int digit) {
        if (digit > 9) return;
        try {
            for (int i = 0; i < this.digitSegments[digit].length; i++) {
                this.segment = this.digitSegments[digit][i];
                if (this.segment > 2) {
                    g.drawImage(this.segmentImages[digitSize * 2 + 1],
                            this.segmentOffsets[digitSize * 2][this.segment] + x,
                            this.segmentOffsets[digitSize * 2 + 1][this.segment] + y,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.segmentImages[digitSize * 2],
                            this.segmentOffsets[digitSize * 2][this.segment] + x,
                            this.segmentOffsets[digitSize * 2 + 1][this.segment] + y,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the 40×16 area of Game.atlasImage starting at (48,120), centered on x. The clip stays set
     * afterwards.
     */
    public final void drawBadge(Graphics g, int x, int y) {
        if (Game.atlasImage != null) {
            g.setClip(x - 20, y, 40, 16);
            // Subtracting 48 and 120 puts the atlas point (48,120) at the clip's top-left corner.
            g.drawImage(Game.atlasImage, x - 20 - 48, y - 120, Graphics.TOP | Graphics.LEFT);
        }
    }
    
}
