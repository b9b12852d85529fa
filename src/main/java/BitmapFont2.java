/*
 * Draws text in a bitmap font by cutting one glyph at a time out of a single horizontal strip
 * image. drawText can centre the string on x by first calling measureText. It then walks the
 * string: a space becomes a 6-pixel gap, 'A'–'Z' become glyphs 0–25 and '0'–'9' become glyphs
 * 26–35, and each glyph goes to drawGlyph. The index, cursor, width and character fields are
 * shared scratch state, so measureText overwrites them and drawText has to reset the index
 * afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont2 {

    public Image fontImage;
    /**
     * Left edge of each of the 36 glyphs in the strip; every entry equals the previous entry plus
     * the previous glyph's width, so the glyphs sit edge to edge.
     */
    public final short[] glyphX;
    public final byte[] glyphWidths;
    public int charIndex;
    public short cursorX;
    public short textWidth;
    public byte currentChar;

    public BitmapFont2() {
        this.glyphX = new short[]{0, 13, 26, 39, 52, 65, 78, 91, 104, 110, 120, 133, 146, 164, 177, 191, 204, 217, 230, 243, 255, 268, 281, 299, 312, 325, 337, 349, 355, 368, 381, 394, 407, 420, 433, 446};
        this.glyphWidths = new byte[]{13, 13, 13, 13, 13, 13, 13, 13, 6, 10, 13, 13, 18, 13, 14, 13, 13, 13, 13, 12, 13, 13, 18, 13, 13, 12, 12, 6, 13, 13, 13, 13, 13, 13, 13, 13};
        this.charIndex = 0;
        this.cursorX = 0;
        this.textWidth = 0;
        try {
            // A failed load is swallowed and leaves fontImage null.
            this.fontImage = Image.createImage("/common/48");
        } catch (Exception ex) {
        }
    }

    public final void drawText(Graphics g, String text, int x, int y, boolean center) {
        this.cursorX = 0;
        this.currentChar = 0;
        if (center) {
            this.textWidth = this.measureText(text);
        } else {
            // A width of 0 makes the shift below vanish, so the text starts exactly at x.
            this.textWidth = 0;
        }
        // Must be reset here because measureText leaves charIndex at the end of the string.
        this.charIndex = 0;
        while (this.charIndex < text.length()) {
            this.currentChar = (byte) text.charAt(this.charIndex);
            if (this.currentChar == 32) {
                this.cursorX = (short) (this.cursorX + 6);
            } else if (this.currentChar >= 65) {  // 'A'
                this.currentChar = (byte) (this.currentChar - 65);
                // Centring example: "AB" measures 13+13=26, so the first glyph lands at x-13 and
                // the second at x.
                this.drawGlyph(g, this.currentChar, x + this.cursorX - this.textWidth / 2, y);
                this.cursorX = (short) (this.cursorX + this.glyphWidths[this.currentChar]);
            } else {
                // Every other character is shifted by 22, which maps '0'–'9' (48–57) onto glyphs
                // 26–35; only spaces, capitals and digits fall inside the 36-entry tables.
                this.currentChar = (byte) (this.currentChar - 22);
                this.drawGlyph(g, this.currentChar, x + this.cursorX - this.textWidth / 2, y);
                this.cursorX = (short) (this.cursorX + this.glyphWidths[this.currentChar]);
            }
            this.charIndex++;
        }
    }

    public final short measureText(String text) {
        // Produces the same total advance that drawText walks, including the 6-pixel gap for each
        // space.
        this.textWidth = 0;
        this.charIndex = 0;
        while (this.charIndex < text.length()) {
            this.currentChar = (byte) text.charAt(this.charIndex);
            if (this.currentChar == 32) {
                this.textWidth = (short) (this.textWidth + 6);
            } else if (this.currentChar >= 65) {  // 'A'
                this.currentChar = (byte) (this.currentChar - 65);
                this.textWidth = (short) (this.textWidth + this.glyphWidths[this.currentChar]);
            } else {
                this.currentChar = (byte) (this.currentChar - 22);
                this.textWidth = (short) (this.textWidth + this.glyphWidths[this.currentChar]);
            }
            this.charIndex++;
        }
        return this.textWidth;
    }

    public final void drawGlyph(Graphics g, byte glyphIndex, int x, int y) {
        // Clips to one glyph cell so its neighbours in the strip stay hidden; the clip is left set
        // after the call.
        g.setClip(x, y, this.glyphWidths[glyphIndex], this.fontImage.getHeight());
        g.drawImage(this.fontImage, x - this.glyphX[glyphIndex], y, Graphics.TOP | Graphics.LEFT);
    }
}
