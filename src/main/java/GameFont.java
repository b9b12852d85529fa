/*
 * Builds three bitmap fonts from one glyph sheet, patching the PNG palette in memory when a PLTE
 * chunk is found: the unmodified sheet, a copy with one palette entry's blue cleared, and a copy
 * with that entry set near black for outlines. Callers set wrapWidth, outlineEnabled, outlineColor
 * and anchor, then call setTextColor. setTextColor chooses between the bitmap glyphs and the
 * system font before drawText or drawTextAt runs. drawWrappedText breaks the string against
 * wrapWidth and hands each line to drawStyledString. It leaves cursorX and cursorY at the end of
 * the text, so a later drawText continues from there.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFont {


	/**
	 * Chosen by setTextColor; true sends both drawing and width measuring through systemFont
	 * instead of activeGlyphs.
	 */
	public boolean useSystemFont = false;

	public Font systemFont;
	public ImageFont whiteGlyphs;   // normal/white glyphs
	public ImageFont yellowGlyphs;  // yellow-tinted glyphs (from PNG palette)
	public ImageFont outlineGlyphs; // dark outline glyphs for shadow effect
	/**
	 * Glyph set used on the bitmap path; only setTextColor assigns it, to whiteGlyphs or
	 * yellowGlyphs.
	 */
	public ImageFont activeGlyphs;

	/**
	 * Pen position left by the last drawWrappedText: x after the last character and y of the last
	 * line drawn.
	 */
	public int cursorX;
	public int cursorY;
	/**
	 * Absolute x limit, not a width from the start x: a character wraps when penX plus its width
	 * would pass this value.
	 */
	public int wrapWidth;
	public int textColor;
	public int outlineColor;
	/**
	 * drawTextAt clears this and resets anchor after every call, so callers set them again before
	 * each drawTextAt.
	 */
	public boolean outlineEnabled = false;

	public int anchor = Graphics.LEFT|Graphics.TOP;

	// Write value big-endian at offset in buffer (used for the PNG chunk CRC)
	public static final void writeInt32(byte[] buf, int off, long value) {
		// Writes the low 32 bits of value, most significant byte first; 0x12345678 becomes 12 34
		// 56 78 at off to off + 3.
		buf[off++] = (byte)((value >>> 24) & 0xFF);
		buf[off++] = (byte)((value >>> 16) & 0xFF);
		buf[off++] = (byte)((value >>> 8) & 0xFF);
		buf[off]   = (byte)(value & 0xFF);
	}


	/**
	 * Returns the first start index where pattern matches data byte for byte, or -1; it tries
	 * start positions from 0 up to data.length - pattern.length, exclusive.
	 */
	private int indexOfPattern(byte[] data, byte[] pattern) {
		int searchLen = data.length - pattern.length;
		int foundAt = -1;      // default
		int patLen = pattern.length;
		for (int i = 0; i < searchLen; i++) {
			foundAt = i;
			for (int j = 0; j < patLen; j++) {
				if (data[i + j] != pattern[j]) {
					foundAt = -1;
				}
			}
			if (foundAt != -1) {
				break;
			}
		}
		return foundAt;
	}

	public GameFont(Game game) {
		systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try {
			byte[] fontPngData = ResourceLoader.readResource("/common/font_10.png");
			byte[] pngIndicesChunkSignature = { 80, 76, 84, 69 }; //PLTE

			// A new stream is opened for each ImageFont, so each one reads the metrics from the
			// start.
			InputStream datStream = getClass().getResourceAsStream("/common/font_10.dat");
			Image image = Image.createImage(fontPngData, 0, fontPngData.length);
			whiteGlyphs = new ImageFont(datStream, image);


			// Offset of the chunk type bytes, or -1 when absent; then both patches are skipped and
			// all three glyph sets use the unmodified image.
			int plteChunkDataOffset = indexOfPattern(fontPngData, pngIndicesChunkSignature);
			int plteChunkLength = 0;


			if (plteChunkDataOffset > 0) {
				// The chunk length is stored in the 4 bytes before the type, and only the low two
				// are read; bytes 0x00 0x30 give 48, that is 16 RGB entries.
				int lengthHigh = fontPngData[plteChunkDataOffset - 2] & 255;
				plteChunkLength = lengthHigh * 256 + (fontPngData[plteChunkDataOffset - 1] & 255);
				// Moves from the type to the chunk data, where palette entry n starts at byte 3n;
				// entry 1 is bytes 3, 4 and 5 (red, green, blue).
				plteChunkDataOffset += 4;

				// clear the blue of the second palette entry to tint the glyphs yellow
				fontPngData[plteChunkDataOffset + 1 + 4] = 0;

				// The CRC covers type plus data and is stored right after the data, so it must be
				// rewritten for the chunk's checksum to match its patched bytes.
				long crc = PngEncoder.crc32(fontPngData, plteChunkDataOffset - 4, plteChunkLength + 4);
				writeInt32(fontPngData, plteChunkLength + plteChunkDataOffset, crc);
			}

			// Created after the first patch and before the second, because both patches edit the
			// same buffer in place.
			datStream = getClass().getResourceAsStream("/common/font_10.dat");
			image = Image.createImage(fontPngData, 0, fontPngData.length);
			yellowGlyphs = new ImageFont(datStream, image);


			if (plteChunkDataOffset > 0) {
				// second palette entry becomes near-black for the outline glyphs
				fontPngData[plteChunkDataOffset + 3] = 1;
				fontPngData[plteChunkDataOffset + 4] = 1;
				fontPngData[plteChunkDataOffset + 4 + 1] = 1;
				long crc = PngEncoder.crc32(fontPngData, plteChunkDataOffset - 4, plteChunkLength + 4);
				writeInt32(fontPngData, plteChunkLength + plteChunkDataOffset, crc);
			}

			datStream = getClass().getResourceAsStream("/common/font_10.dat");
			image = Image.createImage(fontPngData, 0, fontPngData.length);
			outlineGlyphs = new ImageFont(datStream, image);

		} catch (Exception e) {
			// On failure the glyph fields assigned so far stay set and the rest stay null; the
			// error is only printed.
			System.out.println(" "+e);
		}
	}

	/**
	 * Continues from cursorX and cursorY, for example after a drawTextAt; unlike drawTextAt, it
	 * leaves outlineEnabled and anchor as they are.
	 */
	public final void drawText(Graphics g, String s) {
		g.setFont(systemFont);
		g.setColor(textColor);
		drawWrappedText(g, s, cursorX, cursorY);
	}

	public final void drawTextAt(Graphics g, String s, int x, int y) {
		g.setFont(systemFont);
		g.setColor(textColor);
		drawWrappedText(g, s, x, y);
		outlineEnabled = false; // reset after use
		anchor = Graphics.LEFT|Graphics.TOP;
	}

	/**
	 * Only exact 0xFFFFFF and 0xFFFF00 use bitmap glyphs. Any other color, such as 0xFEFE00,
	 * switches to systemFont drawn in textColor.
	 */
	public final void setTextColor(int color) {
		textColor = color;
		this.useSystemFont = true;
		if (color == 0xFFFFFF) {
			this.activeGlyphs = whiteGlyphs;
			this.useSystemFont = false;
		} else if (color == 0xFFFF00) {
			this.activeGlyphs = yellowGlyphs;
			this.useSystemFont= false;
		}
	}

	/**
	 * Each line is drawn at startX; penX is used only for the width check and for cursorX.
	 */
	private void drawWrappedText(Graphics g, String s, int startX, int startY) {
		int lineStart = 0;
		int penX = startX;
		int penY = startY;
		int segmentWidth = 0;
		char[] chars = s.toCharArray();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// A '\r' counts as 500 px wide, so it forces a break whenever penX + 500 exceeds
			// wrapWidth.
			int charWidth = ch == '\r' ? 500 : (this.useSystemFont ? this.systemFont.charWidth(ch) :
					this.activeGlyphs.charWidth(ch));
			// The last character flushes the rest of the line from lineStart, including itself.
			if (i == s.length() - 1) {
				this.drawStyledString(g, s.substring(lineStart, i + 1), startX, penY, this.anchor);
				this.cursorY = penY;
				penX += charWidth;
			} else if (penX + charWidth > this.wrapWidth) {
				this.drawStyledString(g, s.substring(lineStart, i), startX, penY, this.anchor);
				penY += this.useSystemFont ? this.systemFont.getHeight() : this.activeGlyphs.glyphHeight;
				this.cursorY = penY;
				// A space or '\r' at the break is dropped. Any other character starts the next
				// line, and its width is already counted.
				if (chars[i] != ' ' && chars[i] != '\r') {
					lineStart = i;
					penX = startX + charWidth;
				} else {
					lineStart = i + 1;
					penX = startX;
				}
			} else {
				penX += charWidth;
			}

			this.cursorX = penX;
		}

	}

	public final void drawStyledString(Graphics g, String s, int x, int y, int anchor) {
		if (!this.useSystemFont) {
			// outlineGlyphs carry a fixed near-black palette color, so the bitmap outline is drawn
			// only when outlineColor is 0. The four 1 px offsets are drawn first so the main
			// glyphs cover their centre.
			if (this.outlineEnabled && this.outlineColor == 0) {
				this.outlineGlyphs.drawStringAligned(g, s, x - 1, y, anchor);
				this.outlineGlyphs.drawStringAligned(g, s, x + 1, y, anchor);
				this.outlineGlyphs.drawStringAligned(g, s, x, y - 1, anchor);
				this.outlineGlyphs.drawStringAligned(g, s, x, y + 1, anchor);
			}

			this.activeGlyphs.drawStringAligned(g, s, x, y, anchor);
			// The clip is reset to the full GameConfig screen after each bitmap string.
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		} else {
			g.setFont(this.systemFont);
			if (this.outlineEnabled) {
				g.setColor(this.outlineColor);
				g.drawString(s, x - 1, y, anchor);
				g.drawString(s, x + 1, y, anchor);
				g.drawString(s, x, y - 1, anchor);
				g.drawString(s, x, y + 1, anchor);
			}

			g.setColor(this.textColor);
			g.drawString(s, x, y, anchor);
		}

	}


	/**
	 * Same value drawWrappedText advances penY by on each wrap.
	 */
	public final int getLineHeight() {
		return !this.useSystemFont ? this.activeGlyphs.glyphHeight : this.systemFont.getHeight();
	}
}
