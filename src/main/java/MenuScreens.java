/*
 * Paints the game's menu and transition screens into a Graphics: about, help, intro, stat
 * allocation, loading, character select, player comparison, title, court preview, results and
 * court information. Each method fetches images and string tables from ResourceLoader by number.
 * Text goes through textRenderer, set up through fgColor, shadowColor and scale before
 * drawOutlinedText, or through textFont, set up through wrapWidth, outlineEnabled, outlineColor,
 * anchor and setTextColor. Because textFont.drawTextAt clears outlineEnabled and resets anchor,
 * most calls re-enable the outline first. Most methods catch and drop every exception, so a
 * failing resource ends the frame early. Several methods store images into game.logoFrames for
 * drawCupImage to draw later.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreens {
	/**
	 * The first constructor copies these from game; the no-argument constructor leaves them null
	 * and both sizes 0.
	 */
	public Game game;
	public ResourceLoader resources;
	public BitmapFont textRenderer;
	public GameFont textFont;
	/**
	 * Screen size is copied once at construction; methods that need the current clip width call
	 * game.getClipWidth instead.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;

	public MenuScreens(Game game) {
		this.game = game;
		this.resources = game.resources;
		this.textRenderer = game.textRenderer;
		this.textFont = game.fontPainter;
		screenHeight = Game.screenHeight;
		screenWidth = Game.screenWidth;
	}

	public MenuScreens()
	{
	}

	/**
	 * Any exception is swallowed, so a missing image leaves the borders partly drawn.
	 */
	public final void drawBorders(Graphics g) {

		try {
			int width = Game.canvasWidth;
			int height = Game.canvasHeight;
			Image sprite = null;
			// In state 70, the bottom edge comes from the splash buffer's height.
			if (Game.screenState == 70) {
				height = SplashCanvas.buffer.getHeight();
			}

			sprite = this.resources.loadImg(1);
			// The two images meet at mid-width at both top and bottom. width and height hold the full
			// size; only x is halved.
			g.drawImage(sprite, width / 2, 0, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(sprite, width / 2, height, Graphics.BOTTOM | Graphics.RIGHT);
			sprite = this.resources.loadImg(2);
			g.drawImage(sprite, width / 2, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sprite, width / 2, height, Graphics.BOTTOM | Graphics.LEFT);
		} catch (Exception e) {

		}

	}

	/**
	 * Draws two headers from textRenderer, each followed by two centred lines from
	 * drawOutlinedString, with the lines stepped 12 px apart around the vertical centre.
	 */
	public final void drawAboutScreen(Graphics graphics) {
		try {
			int width = this.game.getClipWidth();
			short screenHeight = Game.screenHeight;
			String[] strings = this.resources.loadStrings(49);
			this.drawMenuFrame(graphics, "ABOUT", "* BACK");
			this.textRenderer.fgColor = 16776960;
			this.textRenderer.shadowColor = 5263440;
			// Example with screenHeight 200: the first header is at y 48 and its lines at 62 and
			// 74; the second header is at 104 and its lines at 116 and 128.
			this.textRenderer.drawOutlinedText(graphics, strings[0], width / 2 - 25, screenHeight / 2 - 47 - 5, (byte) 3);
			this.game.drawOutlinedString(graphics, strings[1], width / 2, screenHeight / 2 - 33 - 5, true, (byte) 50);
			this.game.drawOutlinedString(graphics, strings[3], width / 2, screenHeight / 2 - 21 - 5, true, (byte) 50);
			this.textRenderer.drawOutlinedText(graphics, strings[4], width / 2 - 20, screenHeight / 2 + 4, (byte) 3);
			this.game.drawOutlinedString(graphics, strings[5], width / 2, screenHeight / 2 + 16, true, (byte) 50);
			this.game.drawOutlinedString(graphics, strings[6], width / 2, screenHeight / 2 + 28, true, (byte) 50);
		} catch (Exception e) {
		}

	}

	/**
	 * Shows page game.helpPage as a yellow title line and a white body that wraps at width -
	 * margin, then a 1-based page counter at the top right.
	 */
	public final void drawHelpScreen(Graphics graphics) {
		try {
			int width = game.getClipWidth();
			int screenHeight = Game.screenHeight;
			// Width 240 gives margin 12 and wrapWidth 228.
			int margin = width / 20;
			drawMenuFrame(graphics, "HELP", "* BACK");
			String[] lines;
			// When the string table is missing, only the frame and the counter are drawn.
			if ((lines = this.resources.loadStrings(this.game.helpPage)) != null) {
				this.textFont.wrapWidth = width - margin;
				this.textFont.outlineEnabled = true;
				// drawStyledString outlines bitmap glyphs only when outlineColor is 0, so with the
				// yellow glyphs this orange value draws no outline.
				this.textFont.outlineColor = 0xFF8A00;
				this.textFont.setTextColor(0xFFFF00);
				this.textFont.drawTextAt(graphics, lines[0], margin,
						screenHeight / 2 - 45 - 12);
				this.textFont.setTextColor(0xFFFFFF);
				// The body starts 12 px below the title, and long text wraps further down.
				this.textFont.drawTextAt(graphics, lines[1], margin,
						screenHeight / 2 - 45 - 12 + 12);
			}
			// 0xA7A7A7 is neither glyph color, so the counter uses the system font; helpPage 0
			// shows "(1/19)".
			this.textFont.setTextColor(0xA7A7A7);
			this.textFont.drawStyledString(graphics, "("+(this.game.helpPage+1)+"/19)", width-margin, screenHeight/2-45-14, Graphics.TOP|Graphics.RIGHT);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the clip width to black and draws the shared header frame, the optional decorations
	 * and the two captions; other screens draw their content on top of it.
	 */
	public final void drawMenuFrame(Graphics graphics, String topText, String bottomText) {
		int width = this.game.getClipWidth();
		short screenHeight = Game.canvasHeight;
		int offset = 0;
		// Canvases under 170 px get offset 8, which moves the title 8 px down and the bottom
		// caption 4 px up.
		if (screenHeight < 170) {
			offset = 8;
		}

		graphics.setColor(0);
		graphics.fillRect(0, 0, width, screenHeight);
		// The borders come from ResourceLoader.drawBorders, not this class's drawBorders, and are
		// skipped when the options were opened from pause.
		if (!Game.optionsFromPause) {
			this.resources.drawBorders(graphics);
		}

		// The two header halves meet at the horizontal centre, with their top 67 px above the
		// vertical centre.
		graphics.drawImage(this.resources.loadImg(4), width / 2, screenHeight / 2 - 67, Graphics.TOP | Graphics.RIGHT);
		graphics.drawImage(this.resources.loadImg(5), width / 2, screenHeight / 2 - 67, Graphics.TOP | Graphics.LEFT);
		// Images 7 and 8 are drawn only above 170 px; at exactly 170, neither they nor the offset
		// apply.
		if (Game.canvasHeight > 170) {
			graphics.drawImage(ResourceLoader.loadImage(7), width / 2 - 120, screenHeight / 2 - 93, Graphics.TOP | Graphics.LEFT);
			int footerX;
			// Clamped so the footer image starts on screen: width 176 gives 88 - 120 = -32, so it
			// is drawn at 0.
			if ((footerX = width / 2 - 120) < 0) {
				footerX = 0;
			}

			graphics.drawImage(ResourceLoader.loadImage(8), footerX, screenHeight / 2 + 67 + 2, Graphics.TOP | Graphics.LEFT);
		}

		this.textRenderer.scale = 1;
		this.textRenderer.shadowColor = 0;
		// Passing the literal "" (as drawSelectMenu does) skips the title. The title sits at three
		// quarters of the width, for example x 180 for width 240.
		if (topText != "") {
			this.textRenderer.fgColor = 16777215;
			this.textRenderer.drawOutlinedText(graphics, topText, width / 2 + width / 4, screenHeight / 2 - 67 - 19 + offset, (byte) 3);
		}

		if (bottomText != "") {
			int bottomX;
			// Same clamp as the footer image, 4 px further right; width 240 gives 4.
			if ((bottomX = width / 2 - 120 + 4) < 0) {
				bottomX = 0;
			}

			this.textRenderer.fgColor = 9803157;
			this.textRenderer.drawOutlinedText(graphics, bottomText, bottomX, screenHeight / 2 + 67 + 2 + 4 - offset / 2, (byte) 1);
		}

	}

	/**
	 * Tiles a mosaic background with jittered rows, draws a dashed frame around the middle, then
	 * the title and the body text from table 19.
	 */
	public final void drawIntroScreen(Graphics g) {
		try {
			int width = game.getClipWidth();
			String[] strings = resources.loadStrings(19);
			g.setColor(0);
			g.fillRect(0, 0, width, this.screenHeight);
			Image mosaic = this.resources.loadImg(3);
			int y = 0;

			while (y < this.screenHeight) {
				// Each row is shifted left by randomInRange(20, 60), so the 56 px tiles cover the left
				// edge with a varying offset.
				int x = -game.randomInRange(20, 60);

				while (x < width) {
					g.drawImage(mosaic, x, y, Graphics.TOP | Graphics.LEFT);
					x += 56;
				}

				y += 56;
			}
			g.setColor(0xF3C9F9); // dashed border

			// Top and bottom dashes sit at centre - 57 and centre + 60 and are 2 px thick; i % 8 <
			// 5 draws 5 px and then skips 3.
			for (int i = 5; i < width - 5; ++i) {
				if (i % 8 < 5) {
					g.fillRect(i, this.screenHeight / 2 - 57, 1, 2); //top
					g.fillRect(i, this.screenHeight / 2 + 60, 1, 2); //bot
				}
			}

			// Side dashes are 2 px wide; i % 7 > 2 draws 4 px and then skips 3, with the right
			// dash at width - 5.
			for (int i = this.screenHeight / 2 - 57; i < this.screenHeight / 2 + 60; ++i) {
				if (i % 7 > 2) {
					g.fillRect(5, i, 2, 1);
					g.fillRect(width - 5, i, 2, 1);
				}
			}

			// wrapWidth is absolute, so lines stop 10 px short of the right edge.
			this.textFont.wrapWidth = width - 10;
			this.textFont.anchor = Graphics.HCENTER | Graphics.TOP;
			this.textFont.outlineEnabled = true;
			this.textFont.outlineColor = 0xFF8A00;
			// 0xFEFE00 matches neither glyph color, so setTextColor picks the system font, and the
			// HCENTER anchor centres the title at width / 2.
			this.textFont.setTextColor(0xFEFE00);
			if (this.textFont.useSystemFont) {
				this.textFont.drawTextAt(g, strings[0], width / 2, this.screenHeight / 2 - 65);
			} else {
				this.textFont.drawTextAt(g, strings[0], width / 2 - 45, this.screenHeight / 2 - 65);
			}

			this.textFont.outlineEnabled = true;
			this.textFont.outlineColor = 0;
			this.textFont.setTextColor(0xFFFF00);

			// drawTextAt reset the anchor to LEFT | TOP, so this body starts at x 15. Yellow
			// glyphs with outlineColor 0 also get the outline glyphs.
			this.textFont.drawTextAt(g, strings[1], 15, this.screenHeight / 2 - 30);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Lists ten stats as striped rows with their bars and values, plus header rows, a title and a
	 * key-hint footer.
	 */
	public final void drawStatAllocation(Graphics graphics) {
		try {
			int screenWidth = this.game.getClipWidth();
			short screenHeight = Game.canvasHeight;
			// Landscape canvases shorter than 200 px are laid out as if they were 200 px tall.
			if (SplashCanvas.landscape && screenHeight < 200) {
				screenHeight = 200;
			}

			String[] menuStrings = this.resources.loadStrings(24);
			Image rowSprite;
			// A single 15 px offscreen strip is repainted for each row and then copied to the
			// screen, so each row gets its own background first.
			Graphics rowGraphics = (rowSprite = Image.createImage(screenWidth, 15)).getGraphics();
			graphics.setClip(0, 0, screenWidth, screenHeight);
			this.drawBorders(graphics);
			// These images are stored into logoFrames here, not drawn by this method.
			this.game.logoFrames[0] = ResourceLoader.loadImage(46);
			this.game.logoFrames[1] = ResourceLoader.loadImage(45);
			this.game.logoFrames[2] = ResourceLoader.loadImage(41);
			// A wrapWidth wider than the strip keeps each row label on one line.
			this.textFont.wrapWidth = screenWidth + 10;
			this.textFont.outlineColor = 0;
			this.textFont.setTextColor(0xFFFF00);

			// Rows are placed 14 px apart but the strips are 15 px tall, so each overlaps the
			// previous one by a pixel; row r shows menuStrings[r + 3].
			for (int row = 0; row < 10; ++row) {
				if(row%2 == 0) {
					rowGraphics.setColor(0x0B1C0C);
				} else {
					rowGraphics.setColor(0x1F3223);
				}
				rowGraphics.fillRect(0, 0, screenWidth, 15);

				this.textFont.outlineEnabled = true;
				this.textFont.drawTextAt(rowGraphics, menuStrings[row + 3], screenWidth / 2 - 85,
						1);


				// The 14x14 square at width / 2 + 5 takes the other stripe color, so it contrasts
				// with its own row.
				if(row%2 == 0) {
					rowGraphics.setColor(0x1F3223);
				} else {
					rowGraphics.setColor(0x0B1C0C);
				}
				rowGraphics.fillRect(screenWidth / 2 + 5, 0, 14, 14);


				graphics.drawImage(rowSprite, 0, screenHeight / 2 - 57 + 14 * row, Graphics.TOP | Graphics.LEFT);
			}

			// With white glyphs, a nonzero outlineColor draws no outline on the bitmap path.
			this.textFont.outlineColor = 0x126212;
			this.textFont.setTextColor(16777215);
			for (int i = 0; i < 2; ++i) {
				graphics.setColor(0x1F3223);

				// Header rows 0 and 1 start at centre - 86 and centre - 72.
				graphics.fillRect(0, screenHeight / 2 - 86 + 14 * i, screenWidth, 15);
				this.textFont.outlineEnabled = true;
				this.textFont.drawTextAt(graphics, menuStrings[i], screenWidth / 2 - 85,
						screenHeight / 2 - 85 + 14 * i);
			}

			this.textFont.outlineColor = 4605510;
			this.textFont.setTextColor(7405431);
			this.textFont.outlineEnabled = true;
			// 7405431 is neither glyph color, so the title uses the system font with outlineColor
			// 4605510.
			this.textFont.drawTextAt(graphics, menuStrings[2], screenWidth / 2 - 85, screenHeight / 2 - 99 - 3);
			graphics.setClip(0, 0, screenWidth, screenHeight);


			// The strip is cleared to black and reused for the footer.
			rowGraphics.setColor(0);
			rowGraphics.fillRect(0, 0, screenWidth, 15);


			this.textFont.outlineColor = 1513239;
			this.textFont.setTextColor(7405431);
			this.textFont.outlineEnabled = true;
			this.textFont.drawTextAt(rowGraphics, "[*]RANDOM", 2, 0);

			this.textFont.outlineEnabled = true;
			this.textFont.drawStyledString(rowGraphics, "[#]NEXT", Game.canvasWidth - 2, 0, Graphics.TOP | Graphics.RIGHT);

			// "[0]BACK" appears only when Game.levelIndex is -1, centred 7 px right of the middle.
			if (Game.levelIndex == -1) {
				this.textFont.outlineEnabled = true;
				this.textFont.anchor = Graphics.HCENTER | Graphics.TOP;
				this.textFont.drawTextAt(rowGraphics, "[0]BACK", Game.canvasWidth / 2 + 7, 0);
			}


			graphics.drawImage(rowSprite, 0, screenHeight / 2 + 84, Graphics.TOP | Graphics.LEFT);


			for (int i = 0; i < 10; ++i) {
				this.game.drawStatBar(graphics, i);
				if (i == this.game.selectedStatRow) {
					// The number sits half the stat value to the right of the bar start: stat 40
					// gives x = width / 2 + 41. Style 1 marks game.selectedStatRow and style 2 the
					// other rows.
					this.game.drawNumber(graphics, this.game.playerStats[i], screenWidth / 2 + 19 + 2 + this.game.playerStats[i] / 2,
							screenHeight / 2 - 53 + 1 + i * 14 + 1, 1);
				} else {
					this.game.drawNumber(graphics, this.game.playerStats[i], screenWidth / 2 + 19 + 2 + this.game.playerStats[i] / 2,
							screenHeight / 2 - 53 + 1 + i * 14 + 1, 2);
				}
			}


			this.game.drawSparePointsBar(graphics);
			this.game.drawStaminaBar(graphics);

		} catch (Exception ignored) {
		}
	}



	/**
	 * Draws the transition, logo image 21 in the corner and loading image 12, then stores a copy
	 * of image 13.
	 */
	public final void drawLoadingScreen(Graphics graphics) {
		int screenWidth = this.game.getClipWidth();
		this.game.drawTransition(graphics);
		Image logo = this.resources.loadImg(21);
		graphics.drawImage(logo, 1, 1, Graphics.TOP | Graphics.LEFT);
		Image loadingImg = ResourceLoader.loadImage(12);
		graphics.drawImage(loadingImg, screenWidth / 2 - 60, this.screenHeight / 2 - 18, Graphics.TOP | Graphics.LEFT);
		logo = ResourceLoader.loadImage(13);
		// The copy becomes logoFrames[0], which paint reveals while the images load.
		logo = this.game.copyImage(logo);
		this.game.logoFrames[0] = logo;
	}

	/**
	 * Draws the frame with only the "*SELECT" caption, then the title label, the character's large
	 * face and five label/value lines from tables 20 and 21 + playerCharacter.
	 */
	public final void drawSelectMenu(Graphics graphics) {
		int screenWidth = this.game.getClipWidth();
		short screenHeight = Game.canvasHeight;
		String[] labels = this.resources.loadStrings(20);
		String[] values = this.resources.loadStrings(21 + this.game.playerCharacter);
		int offset = 0;
		if (screenHeight < 170) {
			offset = 8;
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		this.drawMenuFrame(graphics, "", "*SELECT");
		this.textFont.wrapWidth = screenWidth;
		this.textFont.outlineEnabled = true;
		this.textFont.outlineColor = 2697513;
		this.textFont.setTextColor(16777215);
		// Screens wider than 176 px place the title 95 px from the right edge instead of 75.
		if (SplashCanvas.width > 176) {
			this.textFont.drawTextAt(graphics, labels[0], screenWidth - 95,
					screenHeight / 2 - 87 + offset);
		} else {
			this.textFont.drawTextAt(graphics, labels[0], screenWidth - 75,
					screenHeight / 2 - 87 + offset);
		}

		// Text wraps at width / 2 + 88, for example 208 for width 240, which is 113 px right of
		// where the stat lines start at 95.
		this.textFont.wrapWidth = screenWidth / 2 + 88;
		// The face index is playerCharacter * 3 + 26, so character 2 uses face 32.
		FaceImages.drawLargeFace(graphics, this.game.playerCharacter * 3 + 26, screenWidth / 2 - 85, screenHeight / 2 - 58, Graphics.TOP | Graphics.LEFT);
		this.textFont.setTextColor(16776960);


		// labels[2] to labels[5] pair with values[0] to values[3], on rows 14 px apart; 16776960
		// equals 0xFFFF00, so these use yellow glyphs.
		for (int i = 0; i < 4; ++i) {
			this.textFont.outlineEnabled = true;
			this.textFont.outlineColor = 0;

			this.textFont.drawTextAt(graphics,
					labels[i + 2] + values[i],
					screenWidth / 2 - 25, screenHeight / 2 - 55 + 14 * i);
		}

		this.textFont.outlineEnabled = true;
		this.textFont.outlineColor = 0;
		// labels[6] + values[4] sits below the face at centre + 2 and may wrap.
		this.textFont.drawTextAt(graphics,
				labels[6] + values[4],
				screenWidth / 2 - 85, screenHeight / 2 - 45 + 47);
	}

	/**
	 * Compares opponent and player: faces, rank icons, stat slots and the name, style and rank
	 * lines, mirrored between the upper left and the lower right.
	 */
	public final void drawPlayerStats(Graphics graphics) {
		try {
			int gap = 15;
			if (this.screenHeight > 250) {
				gap = 30;
			}

			// Faces are 56 px. The opponent sits upper left and the player mirrored lower right,
			// with the gap from center doubling to 30 on screens taller than 250.
			int opponentY = this.screenHeight / 2 - gap - 56;
			// Example: screenHeight 320 gives gap 30, opponentY 74 and playerY 190.
			int playerY = this.screenHeight / 2 + gap;
			int opponentX = Game.canvasWidth / 30;
			int playerX = Game.canvasWidth - Game.canvasWidth / 30;
			FaceImages.drawFaceIndexed(graphics, opponentX, opponentY, this.game.opponentFaceId, 2);
			FaceImages.drawCharacterFace(graphics, playerX - 56, playerY, this.game.playerCharacter, 2);
			// The rank icons sit 3 px inside opposite corners of each face.
			this.game.drawIcon(graphics, opponentX + 3, opponentY + 3, this.game.opponentRank);
			this.game.drawIcon(graphics, playerX - 3 - 14, playerY + 56 - 13, this.game.playerRank);
			// 59 is the 56 px face plus 3 px, so the text starts right of the opponent's face and
			// ends left of the player's face.
			opponentX += 59;
			playerX -= 59;
			opponentY -= 2;
			playerY -= 2;
			this.textFont.wrapWidth = this.screenWidth + 150;
			this.textFont.outlineColor = 0;
			this.textFont.setTextColor(16776960);
			Image statsFrame = ResourceLoader.loadImage(43);
			int lineHeight = this.textFont.getLineHeight();
			Game.resetClip(graphics);
			graphics.drawImage(statsFrame, opponentX, opponentY + 20, Graphics.TOP | Graphics.LEFT);
			// The player's frame is right-aligned to end at playerX and placed three text lines
			// lower than the opponent's, relative to its face.
			graphics.drawImage(statsFrame, playerX - statsFrame.getWidth(), playerY + 20 + 3 * lineHeight, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < 10; ++i) {
				// Ten slots 10 px apart, each given stat / 5; a stat of 50 becomes 10.
				this.game.paintSlot(graphics, opponentX + i * 10, opponentY, this.game.opponentStats[i] / 5);
				this.game.paintSlot(graphics, playerX + i * 10 - statsFrame.getWidth(),
						playerY + 3 * lineHeight, this.game.playerStats[i] / 5);
			}

			// The opponent's text starts just below its frame.
			opponentY += 20 + statsFrame.getHeight();
			this.textFont.outlineEnabled = true;
			this.textFont.drawTextAt(graphics,
					this.game.opponentName + " (" + this.game.opponentAge + "years)",
					opponentX, opponentY);
			this.textFont.outlineEnabled = true;
			this.textFont.drawTextAt(graphics, this.game.opponentStyle, opponentX, opponentY + lineHeight);
			this.textFont.outlineEnabled = true;
			// The rank number is turned into text through getMenuString.
			this.textFont.drawTextAt(graphics, "(" + this.game.getMenuString(this.game.opponentRank) + ")",
					opponentX, opponentY + 2 * lineHeight);
			this.textFont.outlineEnabled = true;
			// Player lines are right-aligned at playerX, mirroring the opponent's left-aligned
			// lines.
			this.textFont.drawStyledString(graphics,
					this.game.playerName + " (" + this.game.playerAge + "years)",
					playerX, playerY + lineHeight, Graphics.RIGHT | Graphics.TOP);
			this.textFont.outlineEnabled = true;
			this.textFont.drawStyledString(graphics, this.game.playerStyle, playerX, playerY + 2 * lineHeight,
					Graphics.RIGHT | Graphics.TOP);
			this.textFont.outlineEnabled = true;
			this.textFont.drawStyledString(graphics, "(" + this.game.getMenuString(this.game.playerRank) + ")",
					playerX, playerY + 3 * lineHeight, Graphics.RIGHT | Graphics.TOP);
			Game.resetClip(graphics);
		} catch (Exception ignored) {
		}
	}


	/**
	 * Draws the transition, the borders, two grey bars and the two title words, then loads the
	 * image for the current level into logoFrames[0].
	 */
	public final void drawTennisRocksTitle(Graphics graphics) {
		try {
			this.game.drawTransition(graphics);
			int barX = this.game.marginX;
			int topY = this.screenHeight / 2 - 50;
			this.drawBorders(graphics);
			graphics.setColor(0x7D7D7D);
			// The bars lie just above and below a 100 px band starting at topY, the same band that
			// drawCourtPreview clips to.
			graphics.fillRect(barX, topY - 4, this.screenWidth, 3);
			graphics.fillRect(barX, topY + 101, this.screenWidth, 3);
			this.textRenderer.scale = 1;
			this.textRenderer.fgColor = 0x2D2D2D;
			this.textRenderer.shadowColor = 0x7D7D7D;
			// Each y gets both words: at topY + 105 TENNIS is drawn in 0x2D2D2D, then ROCKS in
			// 0x7D7D7D over it; at topY - 14 ROCKS comes first, then TENNIS.
			this.textRenderer.drawOutlinedText(graphics, "TENNIS", this.screenWidth / 2 - 30, topY + 4 + 49 * 2 + 3, (byte) 2);
			this.textRenderer.drawOutlinedText(graphics, "ROCKS", this.screenWidth / 2 - 30, topY - 14, (byte) 1);
			this.textRenderer.fgColor = 0x7D7D7D;
			this.textRenderer.shadowColor = 0x2D2D2D;
			this.textRenderer.drawOutlinedText(graphics, "TENNIS", this.screenWidth / 2 - 30, topY - 14, (byte) 2);
			this.textRenderer.drawOutlinedText(graphics, "ROCKS", this.screenWidth / 2 - 30, topY + 4 + 49 * 2 + 3, (byte) 1);
			this.game.drawSkipPrompt(graphics);
			// levelIndex is used as an image index here.
			this.game.logoFrames[0] = ResourceLoader.loadImage(Game.levelIndex);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Clips to the same 100 px band and centres SplashCanvas.buffer vertically on the screen. The
	 * clip stays set on return, so drawCupImage also draws within it.
	 */
	public final void drawCourtPreview(Graphics graphics) {
		int clipY = this.screenHeight / 2 - 50;
		int clipHeight = 100;
		graphics.setClip(0, clipY, this.screenWidth, clipHeight);
		if (this.game.imagesDisabled) {
			graphics.drawImage(SplashCanvas.buffer, this.screenWidth / 2, this.screenHeight / 2 - SplashCanvas.bufferHeight / 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics.drawImage(SplashCanvas.buffer, this.screenWidth / 2, this.screenHeight / 2 - SplashCanvas.bufferHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}

		this.drawCupImage(graphics);
	}

	/**
	 * logoFrames[0] holds whatever was stored there last, for example by drawLoadingScreen,
	 * drawStatAllocation or drawTennisRocksTitle.
	 */
	public final void drawCupImage(Graphics graphics) {
		// The sprite is centred at the portrait offset from screen center.
		graphics.drawImage(this.game.logoFrames[0], this.game.cameraX + Game.screenWidth / 2, this.game.cameraY +
				Game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * All three result screens share one layout: the transition, an image pair meeting at the
	 * centre, then the skip prompt; the win screen uses images 8 and 9.
	 */
	public final void drawWinScreen(Graphics graphics) {
		try {
			int screenWidth = this.game.getClipWidth();
			this.game.drawTransition(graphics);
			// The two images stand side by side, meeting at the center.
			graphics.drawImage(this.resources.loadImg(8), screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
			graphics.drawImage(this.resources.loadImg(9), screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			this.game.drawSkipPrompt(graphics);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The loss screen uses images 6 and 7.
	 */
	public final void drawLoseScreen(Graphics graphics) {
		try {
			int screenWidth = this.game.getClipWidth();
			this.game.drawTransition(graphics);
			graphics.drawImage(this.resources.loadImg(6), screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
			graphics.drawImage(this.resources.loadImg(7), screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			this.game.drawSkipPrompt(graphics);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The draw screen uses images 10 and 11.
	 */
	public final void drawDrawScreen(Graphics graphics) {
		try {
			int screenWidth = this.game.getClipWidth();
			this.game.drawTransition(graphics);
			graphics.drawImage(this.resources.loadImg(10), screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
			graphics.drawImage(this.resources.loadImg(11), screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			this.game.drawSkipPrompt(graphics);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Court information for Game.levelIndex, from table 42 + levelIndex: host, member, court name
	 * and characteristic, drawn over the court preview.
	 */
	public final void drawInfoPanel(Graphics graphics) {
		int textX = this.screenWidth / 2 - 85;
		int textY = this.screenHeight / 2 - 38;
		String[] info = this.resources.loadStrings(42 + Game.levelIndex);
		this.drawCourtPreview(graphics);
		this.textFont.wrapWidth = this.screenWidth / 2 + 82;
		this.textFont.outlineColor = 4408131;
		// 16757760 is neither glyph color, so the heading uses the system font with outlineColor
		// 4408131.
		this.textFont.setTextColor(16757760);
		this.textFont.outlineEnabled = true;
		this.textFont.drawTextAt(graphics, "Information", textX, textY - 7 - 4);
		this.textFont.outlineEnabled = true;
		this.textFont.setTextColor(16777215);
		this.textFont.outlineColor = 0;
		this.textFont.drawTextAt(graphics,
				"host: " + info[0], textX, textY + 14 - 10);
		this.textFont.outlineEnabled = true;
		this.textFont.drawTextAt(graphics,
				"member: " + info[1], textX, textY + 28 - 10);
		this.textFont.outlineEnabled = true;
		// drawTextAt leaves cursorX just after "court: " and cursorY on its line.
		this.textFont.drawTextAt(graphics, "court: ", textX, textY + 42 - 10);
		this.textFont.outlineEnabled = true;
		this.textFont.setTextColor(16776960);
		// drawText continues from that cursor, so the court name follows on the same line in
		// yellow glyphs; it leaves outlineEnabled set.
		this.textFont.drawText(graphics, info[2]);
		this.textFont.outlineEnabled = true;
		this.textFont.setTextColor(16777215);
		this.textFont.drawTextAt(graphics, "characteristic of the court: ", textX, textY + 56 - 10);
		this.textFont.outlineEnabled = true;
		this.textFont.setTextColor(16776960);
		// The characteristic goes on its own line, 10 px below its label, and wraps at width / 2 +
		// 82.
		this.textFont.drawTextAt(graphics, info[3], textX, textY + 56);
	}
}
