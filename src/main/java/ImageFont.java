import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {

    
    public int glyphCount;
    public int firstChar;
    public int lastChar;
    public int glyphHeight;
    /**
     * Maps ch - firstChar to a glyph number. Codes absent from the file keep 0 and draw glyph 0.
     */
    public short[] glyphIndex;
    public short[] glyphMetrics;//x, width, y
    /**
     * When font is set, the system font is used and the glyph tables are ignored.
     */
    public Font font; 
    public Image glyphs;
    public int color;


    public ImageFont(InputStream fontFile, Image textImage) {
        load(fontFile, textImage);
    }

    /**
     * Draws a string
     * @param g
     * @param str
     * @param offset
     * @param len
     * @return the X offset after drawing the text
     */
    public final int drawString(Graphics g, String str, int x, int y, int offset, int len) {
        if (font != null) {
            g.setFont(font);
            g.setColor(color);
            g.drawSubstring(str, offset, len, x, y, Graphics.LEFT | Graphics.TOP);
            x += stringWidth(str, offset, len);
            return x;
        } 
        for (int idx = offset, end = offset + len; idx < end; idx++) {
            short ch;
            // Characters outside firstChar to lastChar are skipped without advancing x.
            if ((ch = (short)str.charAt(idx)) < firstChar || ch > lastChar) {
                continue;
            }
            int gidx = glyphIndex[ch - firstChar] * 3;
            short w = glyphMetrics[gidx + 1];
            if (ch == 32) {
                // spaces are not drawn
                x += w + 1; // also move over by X distance
                continue;
            }
            short srcX = glyphMetrics[gidx];     // source image x
            short srcY = glyphMetrics[gidx + 2]; // source image y
            // The clip limits drawing to one glyph cell, and the sheet is offset so the glyph at
            // (srcX, srcY) lands at (x, y). The clip stays on the last glyph afterwards.
            g.setClip(x, y, w, glyphHeight);
            // Anchor 0 is treated as TOP | LEFT.
            g.drawImage(glyphs, x - srcX, y - srcY, 0);
            x += w + 1; // also move over by X distance
        }
        return x;
    }


    /**
     * Draws a string with alignment.
     * @param g
     * @param str
     * @param x
     * @param y
     * @param alignment
     * @return the X position after drawing the text
     */
    public final int drawStringAligned(Graphics g, String str, int x, int y, int alignment) {
        int strLen = str.length();
        // Only HCENTER, RIGHT, VCENTER and BOTTOM shift the position. For a width of 41, HCENTER
        // moves x left by 20.
        if (alignment != (Graphics.LEFT | Graphics.TOP)) {
            if ((alignment & Graphics.HCENTER) != 0) {
                x -= stringWidth(str, 0, strLen) / 2;
            } else if ((alignment & Graphics.RIGHT) != 0) {
                x -= stringWidth(str, 0, strLen);
            }
            if ((alignment & Graphics.VCENTER) != 0) {
                y -= glyphHeight / 2;
            } else if ((alignment & Graphics.BOTTOM) != 0) {
                y -= glyphHeight;
            }
        }
        return drawString(g, str, x, y, 0, strLen);
    }


    /**
     * Gets the width of a string
     * @param str
     * @param offset Offset in the string. Use zero for first character
     * @param length The length of the string to get. "String" gets four characters (0-3). Pass -1 to get the whole string
     * @return the width in pixels
     */
    public final int stringWidth(String str, int offset, int length) {
        int end = offset + length;
        // A negative length measures to the end of the string.
        if(length < 0) {
            end = str.length();
        }
        if (font != null) {
            return font.substringWidth(str, offset, end - offset);
        } else {
            int w = 0;
            for (int i = offset; i < end; i++) {
                char ch;
                if ((ch = str.charAt(i)) < firstChar || ch > lastChar) {
                    continue;
                }
                short gl = glyphIndex[(ch - firstChar)];
                short adv = glyphMetrics[1 + (gl * 3)]; // get the char width
                // Each glyph adds one pixel of spacing, the trailing one included, so widths 5 and
                // 6 give 13.
                w += adv;
                w++;
            }
            return w;
        }
    }

    /**
     * Returns the advance width of a character in pixels
     * @param ch
     * @return the width including the one pixel gap
     */
    public final int charWidth(char ch) {
        if (font != null) {
            return font.charWidth(ch);
        } else if (ch < firstChar || ch > lastChar) {
            return 0;
        } else {
            int gl = glyphIndex[(ch - firstChar)];
            return glyphMetrics[1 + (gl * 3)] + 1;
        }
    }

    /**
     * Loads a font
     * @param fontFile The glyph table stream
     * @param textImage the image holding the glyphs
     */
    public final void load(InputStream fontFile, Image textImage) {
        // The file holds four header bytes (glyph count, first char, last char, height), then one
        // char code per glyph, then x, width and y per glyph. Past the end, read() returns -1,
        // which the mask turns into 255.
        try {
            glyphs = textImage;
            glyphCount = fontFile.read() & 0xFF;
            firstChar = fontFile.read() & 0xFF;
            lastChar = fontFile.read() & 0xFF;
            glyphHeight = fontFile.read() & 0xFF;
            // For example, first 32 and last 126 give 95 entries.
            glyphIndex = new short[1 + lastChar - firstChar];
            glyphMetrics = new short[3 * glyphCount];
            for (short i = 0; i < 1 + lastChar - firstChar; i++) {
                glyphIndex[i] = 0;
            }
            for (short i = 0; i < glyphCount; i++) {
                short ch = (short) (fontFile.read() & 0xFF);
                // A repeated char code keeps the later glyph. A code outside the range throws and
                // leaves the tables partly filled.
                glyphIndex[ch - firstChar] = i;
            }
            for (int i = 0; i < glyphCount; i++) {
                glyphMetrics[(0 + (i * 3))] = (short) (fontFile.read() & 0xFF); // glyph x
                glyphMetrics[(1 + (i * 3))] = (short) (fontFile.read() & 0xFF); // glyph width
                glyphMetrics[(2 + (i * 3))] = (short) (fontFile.read() & 0xFF); // glyph y
            }

        } catch (Exception ex) {
            System.out.println("ImgFont LoadFont Error loading font" +  ex.toString());
        } finally {
            try {
                // Closed on every path, including after an error.
                fontFile.close();
            } catch (Exception e) {
            }
        }
    }
}
