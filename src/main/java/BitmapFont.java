/*
 * Draws upper-case text, digits and a few symbols from a compact vector font, where each glyph is
 * a run of 2-byte records in glyphData and each record is one filled rectangle. The constructor
 * builds glyphOffsets from glyphSizes and reads the font bytes. drawText and drawOutlinedText take
 * a start x from measureText and the alignment, then walk the string, map each character to a
 * glyph index and advance penX. When Game.lgDevice is set, both instead draw with the device font
 * through drawOutlinedString. penX, charCode, charIndex and the nibble scratch fields are shared
 * by every call.
 */
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

	public byte[] glyphData = null;

	/**
	 * Byte length of each of the 39 glyphs, always even because a record is 2 bytes: indices 0..9
	 * are digits, 10..35 are A..Z and 36..38 are the extra symbols. The sizes add up to 472, the
	 * length read in the constructor.
	 */
	public final byte glyphSizes[] = new byte[] {
			20, 6, 14, 10, 10,
			12, 14, 6, 14, 14,
			12, 12, 8, 10, 10,
			8, 12, 6, 2, 10,
			14, 6, 10, 16, 12,
            10, 16, 14, 14, 4,
			10, 12, 12, 26, 12,
            14, 24, 16, 20
    };
	/**
	 * Start of each glyph in glyphData, filled in the constructor as a running sum of glyphSizes.
	 */
	public short[] glyphOffsets = null;

	/**
	 * Per-call drawing state: startX is the left edge after alignment, penX the advance from it so
	 * far, and textWidth the amount subtracted from x.
	 */
	public int penX = 0, charCode = 0, textWidth = 0, startX = 0;

	/**
	 * Multiplies every rectangle position, rectangle size and advance, so scale 2 doubles the
	 * text.
	 */
	public int scale = 1;

	public BitmapFont() {
		// These overwrite the field initializers at the end of the class, which run before the
		// constructor body, so a new font starts white with a black shadow.
		this.fgColor = 0xffffff;
		this.shadowColor = 0x000000;

		try {
			short offs = 0;
			this.glyphOffsets = new short[this.glyphSizes.length];
			// Example: sizes 20, 6 and 14 give offsets 0, 20 and 26.
			for (int i = 0; i < this.glyphSizes.length; i++) {
				this.glyphOffsets[i] = offs;
				offs += this.glyphSizes[i];
			}
			this.glyphData = new byte[472];
			// Fills glyphData from the start of the font resource; the 472 bytes must match the
			// sum of glyphSizes.
			ResourceLoader.readResourceRange("/f108.fnt", 0, 472, this.glyphData, 0);
		} catch (Exception ex) {
		}
	}

	/**
	 * Gives device-font text a one-pixel outline: four copies shifted left, right, up and down in
	 * shadowColor, then the real string on top in fgColor.
	 */
	public final void drawOutlinedString(Graphics g, String str, int x, int y, int anchor) {
		g.setColor(this.shadowColor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);

		g.setColor(this.fgColor);
		g.drawString(str, x, y, anchor);
	}

	// align: 1 = starts at x, 2 = ends at x, 3 = centred on x
	public final void drawText(Graphics g, String msg, int x, int y, byte align) {
		// On flagged devices the bitmap glyphs are skipped and the string goes to the device font,
		// with an anchor that matches align.
		if (Game.lgDevice) {
			int anchor = Graphics.TOP | Graphics.LEFT;
			if (align == 2) {
				anchor = Graphics.TOP | Graphics.RIGHT;
			} else if (align == 3) {
				anchor = Graphics.TOP | Graphics.HCENTER;
			}
			this.drawOutlinedString(g, msg, x, y, anchor);

			return;
		}

		this.startX = this.penX = this.charCode = 0;
		if (align == 1) {
			this.textWidth = 0;
		} else if (align == 2) {
			// measureText resets the shared charIndex and charCode, so it has to run here, before
			// the loop below restarts charIndex at 0.
			this.textWidth = this.measureText(msg);
		} else {
			this.textWidth = this.measureText(msg) / 2;
		}
		// Align 1 starts at x, 2 ends at x, and any other value centres on x. Example: "AB"
		// measures 22 at scale 1, so centring on x = 100 starts at 89.
		this.startX = x - this.textWidth;

		for (this.charIndex = 0; this.charIndex < msg.length(); ++this.charIndex) {
			// The cast keeps only the low 8 bits of the char. The chain below handles upper-case
			// letters, digits, space and the three symbols, which map to glyph indices 0..38.
			this.charCode = (byte) msg.charAt(this.charIndex);
			if (charCode == 32) {
				// Space draws nothing and only moves the pen.
				this.penX += 5 * this.scale;
			} else if (charCode == 42) {
			    //star
				this.drawGlyph(g, 36, this.startX + this.penX, y);
				this.penX += 11 * this.scale;
			}
            else if (charCode == 35) {
                //#
                this.drawGlyph(g, 37, this.startX + this.penX, y);
			    this.penX += 11 * this.scale;
			} else if (charCode == 92) {
                // backslash
				this.drawGlyph(g, 38, this.startX + this.penX, y);
				this.penX += 11 * this.scale;
			} else if (charCode >= 65) {
				//Letter
                charCode -= 65;
				// Letters map A..Z to glyphs 10..35.
				this.drawGlyph(g, 10 + charCode, this.startX + this.penX, y);

				// 'I' is narrow
				if (charCode == 8) {
					// charCode 8 is 'I' after subtracting 65; its 3-unit advance matches
					// measureText.
					this.penX += 3 * this.scale;
				} else {
					this.penX += 11 * this.scale;
				}
			} else {
                //Number
				charCode -= 48;
				// Any character below 'A' that was not handled above is read as a digit, so
				// '0'..'9' map to glyphs 0..9.
				this.drawGlyph(g, charCode, this.startX + this.penX, y);

				if (charCode == 1) {
					// '1' advances 5 units instead of 11, the same width that measureText uses.
					this.penX += 5 * this.scale;
				} else {
					this.penX += 11 * this.scale;
				}
			}
		}
	}

/**
 * Uses the same layout and advances as drawText, but each glyph gets a shadowColor border, and '$'
 * rather than backslash selects glyph 38.
 */
public final void drawOutlinedText(Graphics g, String msg, int x, int y, byte align) {
    this.startX = this.penX = this.charCode = 0;

    if (Game.lgDevice) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        if (align == 2) anchor = Graphics.TOP | Graphics.RIGHT;
        else if (align == 3) anchor = Graphics.TOP | Graphics.HCENTER;
        this.drawOutlinedString(g, msg, x, y, anchor);
        return;
    }

    if (align == 1) {
        this.textWidth = 0;
    }
    else if (align == 2) {
        this.textWidth = this.measureText(msg);
    }
    else {
        this.textWidth = this.measureText(msg) / 2;
    }

    this.startX = x - this.textWidth;

    for (this.charIndex = 0; this.charIndex < msg.length(); this.charIndex++) {
        this.charCode = (byte) msg.charAt(this.charIndex);
        if (charCode == 32) {
            this.penX += 5 * this.scale;
        }
        else if (charCode == 42) {
            //*
            this.drawGlyphOutlined(g, 36, this.startX + this.penX, y);
            this.penX += 11 * this.scale;
        }
        else if (charCode == 35) {
            //#
            this.drawGlyphOutlined(g, 37, this.startX + this.penX, y);
            this.penX += 11 * this.scale;
        }
        else if (charCode == 36) {
            //$
            this.drawGlyphOutlined(g, 38, this.startX + this.penX, y);
            this.penX += 11 * this.scale;
        }
        else if (charCode >= 65) {
            charCode -= 65;
            this.drawGlyphOutlined(g, 10 + charCode, this.startX + this.penX, y);
            // 'I' is narrow
            if (charCode == 8) {
                this.penX += 3 * this.scale;
            }
            else {
                this.penX += 11 * this.scale;
            }
        }
        else {
            //number
            charCode -= 48;
            this.drawGlyphOutlined(g, charCode, this.startX + this.penX, y);
            if (charCode == 1) {
                this.penX += 5 * this.scale;
            }
            else {
                this.penX += 11 * this.scale;
            }
        }
    }
}
	/**
	 * Scratch fields reused by all glyph drawing: dataPos walks the records of one glyph, and
	 * nibbles holds the four decoded values.
	 */
	public int dataPos = 0;
	public byte[] nibbles = new byte[4];

	public final void drawGlyph(Graphics g, int idx, int x, int y) {
		g.setColor(this.fgColor);
		// Each 2-byte record is one rectangle. The high and low nibbles of the first byte are x
		// and y, and those of the second are width and height, all 0..15 units. Example: 0x12,
		// 0x34 fills 3×4 units at (1, 2) from the glyph origin.
		for (dataPos = this.glyphOffsets[idx]; dataPos < this.glyphOffsets[idx] + this.glyphSizes[idx]; dataPos += 2) {
			// The & 0x0f clears the sign bits that the shift copies down from a negative byte.
			nibbles[0] = (byte) ((this.glyphData[dataPos] >> 4) & 0x0f);
			nibbles[1] = (byte) (this.glyphData[dataPos] & 0x0f);
			nibbles[2] = (byte) ((this.glyphData[dataPos + 1] >> 4) & 0x0f);
			nibbles[3] = (byte) (this.glyphData[dataPos + 1] & 0x0f);
			g.fillRect(x + nibbles[0] * scale, y + nibbles[1] * scale, nibbles[2] * scale, nibbles[3] * scale);
		}
	}

	/**
	 * Draws every rectangle grown by one unit on each side in shadowColor, then all rectangles
	 * again in fgColor, so no shadow covers a neighbouring rectangle's fill.
	 */
	public final void drawGlyphOutlined(Graphics g, int idx, int x, int y) {
		// Shadow
		g.setColor(this.shadowColor);
		for (dataPos = this.glyphOffsets[idx]; dataPos < this.glyphOffsets[idx] + this.glyphSizes[idx]; dataPos += 2) {
			nibbles[0] = (byte) ((this.glyphData[dataPos] >> 4) & 0x0f);
			nibbles[1] = (byte) (this.glyphData[dataPos] & 0x0f);
			nibbles[2] = (byte) ((this.glyphData[dataPos + 1] >> 4) & 0x0f);
			nibbles[3] = (byte) (this.glyphData[dataPos + 1] & 0x0f);

			// Example: a record at (1, 2) sized 3×4 becomes (0, 1) sized 5×6 in this shadow pass.
			g.fillRect(x + (nibbles[0] - 1) * scale, y + (nibbles[1] - 1) * scale, (nibbles[2] + 2) * scale, (nibbles[3] + 2) * scale);
		}

		// Main char
		g.setColor(this.fgColor);
		for (dataPos = this.glyphOffsets[idx]; dataPos < this.glyphOffsets[idx] + this.glyphSizes[idx]; dataPos += 2) {
			nibbles[0] = (byte) ((this.glyphData[dataPos] >> 4) & 0x0f);
			nibbles[1] = (byte) (this.glyphData[dataPos] & 0x0f);
			nibbles[2] = (byte) ((this.glyphData[dataPos + 1] >> 4) & 0x0f);
			nibbles[3] = (byte) (this.glyphData[dataPos + 1] & 0x0f);

			g.fillRect(x + nibbles[0] * scale, y + nibbles[1] * scale, nibbles[2] * scale, nibbles[3] * scale);
		}
	}

	/**
	 * Sums the same advances the draw loops use: 5 for space and '1', 3 for 'I' and 11 for any
	 * other character, each times scale. Example: "I1 A" gives 3 + 5 + 5 + 11 = 24 at scale 1.
	 */
	public final int measureText(String msg) {
		int width = 0;
		// Writes the shared charIndex and charCode, so this must not be called from inside a
		// drawing loop that uses them.
		charIndex = 0;
		while (charIndex < msg.length()) {
			charCode = (byte) msg.charAt(charIndex);
			if (charCode == 32) {
				width += 5 * this.scale;
			} else if(charCode == 49) {
				width += 5 * this.scale;
			} else if(charCode == 73) {
				width += 3 * this.scale;
			}else {
				width += 11 * scale;
			}
			++charIndex;
		}
		return width;
	}

	public int fgColor = 0x000000;
	public int shadowColor = 0x000000;
	public int charIndex = 0;
}
