import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Match overlay canvas. Each animation is driven by its own frame counter; a counter of 0 means
 * that animation is off, and each animation clears its counter itself when it finishes.
 */
public final class Game extends Canvas implements Runnable {
    public byte mode = 0;
    
    public static short barHeight = 180;     public static short arcRadius = 200;
    
    public MIDlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    public static short screenWidth2, screenHeight2;
    
    public int frameCounter2;
    public boolean running = true;
    
    public byte pendingAction = (byte) 0;
    public int shiftX = 0, shiftY = 0;
    
    public int animTick;
    public int cameraY;
    
    public short stepX, stepY;
    
    public final byte[] bufferJ;
    public final byte[] forehandFrameTable;
    public final byte[] angleTable;
    public final byte[] ballPathX;    public final byte[] ballPathY;
    public final byte[] lanePos;
    public final byte[] laneCount;            public final byte[] ballAnimTableB;

    public byte cupType;    public byte roundIndex;
    public byte setIndex;
    public byte gameIndexB;

    public final byte[] digitOffsets;
    public final byte[] faultTable;
    public final byte[] offsetsY;
    
    public int topMargin;

    public int animStep;

    public int animFrames;

    public int angleDegrees;

    public int scaledOffset;

    public int scaledHeight;

    public static byte gameState;

    public byte gameIndex2;

    public byte pointCount;

    public byte levelDifficulty;
    
    public byte gameCount;
    
    public boolean netHit;

    public boolean lineCall;
    
    public byte actionCode;
    
    public byte state;

    public int loopIndex;

    public Image imageButtonA, crowdImage, rightIcon, cursorImage;

    public Image bannerImage;

    public BitmapFont2 menuView;

    public SpriteDrawer scoreView;

    public BitmapFont textRenderer;

    public GameFont fontPainter;
    
    public static byte levelIndex = 0;
    public boolean imagesDisabled;
    public boolean narrowScreen;
    public int offsetYTop;
    public int offsetXRight;
    public String rightName;
    public String leftName;
    public byte leftYears;
    public byte levelIndexA;
    public byte levelIndexC;
    public byte ballType;
    public int counterA;    public int leftAdvantage;
    public short bonusTimer;
    public int actionCount;
    public byte extraFlag;
    public byte bounceCount2;
    public final String[] faultLabels;
    public final String[] pointLabels;
    public byte comboCount;
    public byte cheatCount;
    public byte bonusCount;
    public byte[] cooldowns;
    public byte flagH, flagI, flagJ;
    public byte[] dataK;
    public byte[] barTopValues;
    public byte[] barBottomValues;
    public byte configV;
    public byte configFc;
    
    /**
     * bounceCount2 picks the overlay and actionCount is its frame number. Most slide cases end
     * when drawSlideText sets bounceCount2 back to 0 after the angle passes 180.
     */
    public final void drawState(Graphics graphics)
    {
        switch(this.bounceCount2)
        {
        case 0: 
            this.actionCount = 0;
            break;

        case 1: // '\001'
        case 2: // '\002'
            drawSlideText(graphics, faultLabels[extraFlag], 26);
            break;

        case 3: // '\003'
        case 4: // '\004'
            drawSlideText(graphics, faultLabels[(int)bounceCount2], 23);
            break;

        case 5: // '\005'
            drawSlideText(graphics, faultLabels[5], 26);
            break;

        case 6: // '\006'
            if(this.actionCount == 15)
                this.bounceCount2 = 0;
            else
                this.actionCount++;
            break;

        case 7: // '\007'
            drawSlideText(graphics, "NET", 26);
            break;

        case 8: // '\b'
            drawSlideText(graphics, "OUT", 26);
            break;
        
        case 10: // '\n'
        	if(this.state == 10){
        		if(levelIndex > 0){
        			drawSlideTextLeft(graphics, roundLabel(), 23);
        			break;
        		} 
        		actionCount++;
        	}else if(this.state == 15) {
                drawSlideTextRight(graphics, new StringBuffer().append(levelDifficulty).
                                   append("SET ").
                                   append(gameCount).
                                   append("GAME").
                                   toString(), 23);
            } else if(this.state == 18) {
                int point = 0;
                if(this.lineCall) {
                    if(this.flagH == 0 && this.comboCount == 0) {
                        drawSlideText(graphics, pointLabels[5], 23);
                        // This runs after drawSlideText has already incremented actionCount. With
                        // 23 frames, the last drawn frame leaves actionCount at 24, so the switch
                        // to state 30 happens on that same frame, one call before the slide would
                        // clear itself.
                        if(this.actionCount == 24) {
                            this.setGameState((byte) 30);
                            this.bounceCount2 = 0;
                        }
                        break;
                    }

                    // In a tie-break no label is shown while both sides are at 5 or below, or
                    // while they are level. The overlay then moves straight on to state 30.
                    if(this.flagH <= 5 && this.comboCount <= 5 || Math.abs(this.flagH - this.comboCount) <= 0) {
                        this.setGameState((byte) 30);
                        this.bounceCount2 = 0;
                        break;
                    }

                    // cheatCount counts sets taken by the 50 side and flagI those taken by the 100
                    // side. Label 3 is chosen when the side ahead on points also has
                    // levelDifficulty / 2 sets.
                    if(this.levelDifficulty / 2 == this.cheatCount && this.comboCount > 5 || this.levelDifficulty / 2 == this.flagI && this.flagH > 5)
                        drawSlideText(graphics, pointLabels[3], 23);
                    else
                        drawSlideText(graphics, pointLabels[2], 23);
                    if(this.actionCount == 24) {
                        this.setGameState((byte) 30);
                        this.bounceCount2 = 0;
                    }
                    break;
                }

                // 3-3 is deuce in the tennis index scale used by scorePoint.
                if(this.comboCount == 3 && this.flagH == 3) {
                    drawSlideText(graphics, pointLabels[4], 23);
                    if(this.actionCount == 24) {
                        this.setGameState((byte) 30);
                        this.bounceCount2 = 0;
                    }
                    break;
                }

                // point is left at 0 when the leader is not ahead by at least one, or when it is
                // one game from gameCount while its game count equals the other side's. In those
                // cases no label is drawn and the overlay falls through to state 30 below.
                if(this.comboCount > 2 && this.comboCount > this.flagH) {
                    if(Math.abs(this.comboCount - this.flagH) > 0)
                        if(this.bonusCount == this.gameCount - 1) {
                            if(Math.abs(this.bonusCount - this.flagJ) > 0)
                                if(this.levelDifficulty / 2 == this.cheatCount)
                                    point = 3;
                                else
                                    point = 2;
                        } else if(this.actionCode == 100)
                            point = 6;
                        else
                            point = 1;
                } else if(this.flagH > 2 && this.comboCount < this.flagH && Math.abs(this.comboCount - this.flagH) > 0)
                    if(this.flagJ == this.gameCount - 1) {
                        if(Math.abs(this.bonusCount - this.flagJ) > 0)
                            if(this.levelDifficulty / 2 == this.flagI)
                                point = 3;
                            else
                                point = 2;
                    } else if(this.actionCode == 50)
                        point = 6;
                    else
                        point = 1;
                if(point != 0) {
                    drawSlideText(graphics, pointLabels[point], 23);
                    if(this.actionCount == 24) {
                        this.setGameState((byte) 30);
                        this.bounceCount2 = 0;
                    }
                    break;
                }

                this.setGameState((byte) 30);
                this.bounceCount2 = 0;
            }
            
            break;

        case 20: // '\024'
            this.animFrames = 27;
            // At actionCount 13 the value is knocked back to 12, so the ++ below leaves it at 13
            // again. The card holds nearly open at 180*13/27 = 86 degrees and only closes if
            // actionCount is set above 13 outside this case.
            this.angleDegrees = (180 * this.actionCount) / this.animFrames;
            if(this.actionCount == 13)
                this.actionCount--;
            if(this.actionCount < this.animFrames) {
                // sine() is used as a value scaled by 1000. At 86 degrees, about 997 of the banner
                // width is revealed by the clip.
                this.scaledOffset = (sine(this.angleDegrees) * this.bannerImage.getWidth()) / 1000;
                this.scaledHeight = (sine(this.angleDegrees) * (this.bannerImage.getHeight() + 1)) / 1000;
                graphics.setClip(this.animTick + screenWidth / 2 - this.scaledOffset / 2 - 1, this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - this.scaledHeight / 2, this.scaledOffset, this.scaledHeight);
                drawScoreCard(graphics);
            } else{
            	this.bounceCount2 = 0;
            }
            this.actionCount++;
            break;

        case 30: // '\036'
            graphics.setColor(0x000000);
            applyClip(graphics);
            // The black box grows by stepX/stepY per frame up to 15 steps. From frame 16 it uses
            // 28 - actionCount, so it restarts at 12 steps and shrinks to 1x1 at frame 28.
            if(this.actionCount < 16)
                graphics.fillRect((this.animTick + screenWidth2 / 2) - this.actionCount * this.stepX, (this.cameraY + screenHeight2 / 2) - this.actionCount * this.stepY, 1 + this.actionCount * this.stepX * 2, 1 + this.actionCount * this.stepY * 2);
            else if(this.actionCount > 15)
                graphics.fillRect((this.animTick + screenWidth2 / 2) - (28 - this.actionCount) * this.stepX, (this.cameraY + screenHeight2 / 2) - (28 - this.actionCount) * this.stepY, 1 + (28 - this.actionCount) * this.stepX * 2, 1 + (28 - this.actionCount) * this.stepY * 2);
            // With 30 frames the slide angle first exceeds 180 at actionCount 31 (180*31/30 =
            // 186), and that is when this overlay ends.
            drawSlideText(graphics, "CHANGE OF ENDS", 30);
            break;

        case 35: // '#'
            drawSlideText(graphics, "CHANGE OF SERVE", 30);
            break;

        case 37: // '%'
            // shiftX/shiftY move by one on frames 14 to 20 only, 7 steps in all. This case has no
            // end of its own, and actionCount keeps rising.
            if(this.actionCount > 13 && this.actionCount < 21)
            {
                this.shiftX--;
                this.shiftY--;
            }
            this.textRenderer.scale = 2;
            this.textRenderer.fgColor = 0;
            this.textRenderer.shadowColor = 0x505050;
            drawScrollingLeft(graphics, "YOU WIN", 25);
            this.textRenderer.fgColor = 0x40c7ff;
            drawScrollingRight(graphics, "YOU WIN", 25);
            this.actionCount++;
            break;

        case 39: // '\''
            if(this.actionCount > 13 && this.actionCount < 21)
            {
                this.shiftX--;
                this.shiftY--;
            }
            this.textRenderer.scale = 2;
            this.textRenderer.fgColor = 0;
            this.textRenderer.shadowColor = 0x505050;
            drawScrollingLeft(graphics, "YOU LOSE", 25);
            this.textRenderer.fgColor = 0xff42;
            drawScrollingRight(graphics, "YOU LOSE", 25);
            this.actionCount++;
            break;

        case 42: // '*'
            if(this.actionCount > 2)
            {
                if(this.actionCount > 15)
                {
                    this.shiftX--;
                    this.shiftY--;
                }
                // The icon is drawn into the shared off-screen buffer only once, on frame 3. The
                // text starts on that same frame.
                if(this.actionCount == 3)
                    drawCenteredIcon(SplashCanvas.bufferGraphics, screenWidth2, screenHeight2);
                this.textRenderer.scale = 2;
                this.textRenderer.fgColor = 0;
                this.textRenderer.shadowColor = 0x505050;
                drawScrollingLeft(graphics, "VICTORY", 25);
                this.textRenderer.fgColor = 0xffde40;
                drawScrollingRight(graphics, "VICTORY", 25);
            }
            this.actionCount++;
            break;
            
        default:
	        break;

        }
        // These three panels are drawn every frame, after the overlay, and in this order. Each
        // returns at once while its own counter is 0.
        drawRally(graphics);
        drawScoreboardPanel(graphics);
        drawNameBanner(graphics);
    }
    public final void drawCenteredIcon(Graphics graphics, int x, int y) {
        graphics.drawImage(ResourceLoader.loadImage(levelIndex), this.animTick + (x / 2), this.cameraY + y / 2, 3);
    }

    
    public final void drawSkipPrompt(Graphics graphics)
    {
        int width = screenWidth;
        // In these states the prompt is placed against the clip width instead of the full screen
        // width.
        if (gameState == 65 || gameState == 51 || gameState == 50 || gameState == 53 || gameState == 60) {
            width = getClipWidth();
        }
        textRenderer.scale = 1;
        textRenderer.fgColor = 0x6ea0bd;
        textRenderer.shadowColor = 0x2d2d2d;
        
        if (gameState == 65) {
            textRenderer.drawTextVariant(graphics, "# SKIP", width - 2, screenHeight2 - 12, (byte) 2);
        }
        else {
            textRenderer.drawTextVariant(graphics, "# SKIP", width / 2, (screenHeight2 / 2) - 3, (byte) (2 | 0x1));
        }
    }
    
    public final void drawScoreboardPanel(Graphics graphics) {
        this.animFrames = 20;
        this.animStep = this.setIndex;

        // setIndex timeline: frames 1 to 9 slide in, frames 10 to 22 hold at angle 90, frames 23
        // to 33 slide out (step = setIndex - 13, so 10 to 20). At 34 the counter resets to 0.
        if (this.animStep <= 0 || this.animStep >= this.animFrames + 14) {
            this.setIndex = (byte) 0;
            return;
        }

        if (this.setIndex > (this.animFrames - 1) / 2 && this.setIndex < (this.animFrames / 2) + 13) {
            this.animStep = (this.animFrames + 1) / 2;
        } else if (this.setIndex > this.animFrames / 2) {
            this.animStep -= 13;
        }

        this.angleDegrees = (180 * this.animStep) / this.animFrames;
        // Example: setIndex 28 gives step 15, then 180*15/20 = 135 degrees, sine about 707, so the
        // offset is 114*707/1000 = 80 pixels.
        this.scaledOffset = (sine(this.angleDegrees) * 114) / 1000;

        applyClip(graphics);

        int offsetX = this.offsetXRight + this.animTick + this.scaledOffset - 146;
        
        int y1 = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 34 - 40;
        int leftShadowY = y1 + 17 + 67;

        int offsetX2 = (-this.offsetXRight + this.animTick + screenWidth - this.scaledOffset);

        int y2 = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 34 - 40 + 77 - 47;
        int rightShadowY = y2 + 17 + 67;

        if (this.imageButtonA != null) {
            // 0x14 is TOP|LEFT, the same anchor as the 20 used elsewhere.
            graphics.drawImage(this.imageButtonA, offsetX, y1, 0x14);
            graphics.drawImage(this.imageButtonA, offsetX, leftShadowY, 0x14);

            graphics.drawImage(this.crowdImage, offsetX2, y2, 0x14);
            graphics.drawImage(this.crowdImage, offsetX2, rightShadowY, 0x14);
        }

        graphics.drawImage(this.cursorImage, offsetX + 33, y1 + 3, 0x14);
        graphics.drawImage(this.rightIcon, offsetX2 + 85, rightShadowY + 3, 0x14);

        if (!this.imagesDisabled && !this.narrowScreen) {
            paintBanner(graphics, offsetX2 + 41, y2 + 24);
            paintBanner(graphics, offsetX + 41, leftShadowY + 24);

            // loopIndex is a field, also used as the loop counter in renderScoreboard. Any callee
            // that loops on it would disturb these loops.
            for (loopIndex = 0; loopIndex < 11; ++loopIndex) {
                drawDigit(graphics, offsetX2 + 41 + 6 * loopIndex, y2 + 4, (int)(barBottomValues[loopIndex] / 5));
            }

            for (loopIndex = 0; loopIndex < 11; ++loopIndex) {
                drawDigit(graphics, offsetX + 41 + 6 * loopIndex, leftShadowY + 4, (int)(barTopValues[loopIndex] / 5));
            }
        }

        applyClip(graphics);

        drawOutlinedText(graphics, this.leftName, offsetX + 63, y1 + 3, true, (byte) 75);
        drawOutlinedText(graphics, this.rightName, offsetX2 + 85 - 2, rightShadowY + 3, true, (byte) 125);

        // The "up" lines replace the "years" lines only when both counters are nonzero.
        if (this.counterA != 0 && this.leftAdvantage != 0) {
            drawOutlinedText(graphics, new StringBuffer().append(this.leftAdvantage).append("up").toString(), offsetX + 63, y1 + 3 + 15, true, (byte) 75);
            drawOutlinedText(graphics, new StringBuffer().append(this.counterA).append("up").toString(), offsetX2 + 85 - 2, rightShadowY + 3 + 15, true, (byte) 125);
        } else {
            drawOutlinedText(graphics, new StringBuffer().append(this.leftYears).append("years").toString(), offsetX + 63, y1 + 3 + 15, true, (byte) 75);
            drawOutlinedText(graphics, new StringBuffer().append(this.levelIndexA).append("years").toString(), offsetX2 + 85 - 2, rightShadowY + 3 + 15, true, (byte) 125);
        }

        ++this.setIndex;
    }

    public final void drawNameBanner(Graphics graphics)
    {
        this.animFrames = 13;
        this.animStep = this.gameIndexB;
        // gameIndexB timeline: frames 1 to 6 slide in, frames 7 to 12 hold at step 7 (96 degrees),
        // frames 13 to 19 map to steps 7 to 13 and slide out. At 20 the counter resets to 0.
        if(this.animStep > 0 && this.animStep < this.animFrames + 7)
        {
            if(this.gameIndexB > 6 && this.gameIndexB < 13)
                this.animStep = 7;
            else
            if(this.gameIndexB > 9)
                this.animStep -= 6;
            this.angleDegrees = (180 * this.animStep) / this.animFrames;
            int left = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 17 + 30;
            int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 17 - 30;
            int leftWidth = 16 + this.fontPainter.systemFont.stringWidth(this.leftName);
            int rightWidth = 16 + this.fontPainter.systemFont.stringWidth(this.rightName);
            
            this.scaledOffset = (sine(this.angleDegrees) * (rightWidth + 20)) / 1000;
            // The locals rightName and leftName are x positions that shadow the String fields.
            // Only the this. prefix below selects the names.
            int rightName = screenWidth - this.scaledOffset + 10;
            this.scaledOffset = (sine(this.angleDegrees) * (leftWidth + 20)) / 1000;
            int leftName = this.scaledOffset - leftWidth - 10;
            
            if(this.imageButtonA != null)
            {
                graphics.drawImage(this.crowdImage, rightName, y, 20);
                graphics.drawImage(this.imageButtonA, leftName, left, 20);
            }
            drawOutlinedText(graphics, this.leftName, rightName + 16  - 10, y + 10, true, (byte)75);
            drawOutlinedText(graphics, this.rightName, leftName, left + 10, true, (byte)75);
            drawSpriteClip(graphics, rightName   -15, y + 10, this.ballType);
            drawSpriteClip(graphics, leftName + leftWidth - 14 - 5, left + 10, this.levelIndexC);
            this.gameIndexB++;
        }  else
        {
            this.gameIndexB = 0;
        }
    }

    public final void drawRally(Graphics graphics)
    {
        byte action1 = 0, action2 = 0;
        // cupType timeline: frames 1 to 6 slide in, frames 7 to 9 hold at step 7, frames 10 to 16
        // map to steps 7 to 13 and slide out. At 17 the counter resets to 0.
        if((action1 = this.cupType) > 0 && action1 < 17)
        {
            if(this.cupType > 6 && this.cupType < 10)
                action1 = 7;
            else
            if(this.cupType > 9)
                action1 -= 3;
            this.angleDegrees = (180 * action1) / 13;
            this.scaledOffset = (sine(this.angleDegrees) * 110) / 1000;
            applyClip(graphics);
            
            int leftAvatarX = this.offsetXRight + this.animTick + this.scaledOffset - 50;  
            int leftAvatarY = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - (screenHeight - this.topMargin) / 4;
            
            int rightAvatarX = (-this.offsetXRight + this.animTick + screenWidth - this.scaledOffset + 53);
            int rightAvatarY = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 + (screenHeight - this.topMargin) / 4;
            
            if(this.narrowScreen)
            {
                leftAvatarY += this.offsetYTop;  
                rightAvatarY -= this.offsetYTop;  
            }
            if(this.imageButtonA != null)
            {
                graphics.drawImage(this.imageButtonA, leftAvatarX - 96, leftAvatarY - 17, 20);
                graphics.drawImage(this.crowdImage, rightAvatarX - 53, rightAvatarY - 17, 20);
            }
            graphics.drawImage(this.cursorImage, leftAvatarX - 55, leftAvatarY - 15, 20);   
            graphics.drawImage(this.rightIcon, rightAvatarX + 24, rightAvatarY - 15, 20);

            byte someAction = this.roundIndex;
            // netHit is set when an advantage is lost back to deuce. The animated digit then
            // belongs to the side that did not win the point, so the side is flipped.
            if(this.netHit)
            {
                if (this.roundIndex == (byte)100) someAction = (byte)50;
                else someAction = (byte)100;
            }
                
            
            if(someAction == (byte)100)
            {
                drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.comboCount);
                // Frames 6 and 7 draw the new value with sequence 2, and frame 8 with sequence 1.
                // From frame 9 only the settled value with sequence 0 remains.
                if(this.cupType == 7 || this.cupType == 6)
                    drawDigits(graphics, leftAvatarX - 8, leftAvatarY, 2, this.flagH);
                else if(this.cupType == 8)
                    drawDigits(graphics, leftAvatarX - 4, leftAvatarY, 1, this.flagH);
                else if(this.cupType > 8)
                    drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.flagH);
                // Before frame 9 the previous value is also drawn: one above after a lost
                // advantage, one below otherwise.
                if(this.cupType < 9)
                {
                    if(this.netHit)
                        drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.flagH + 1);
                    else
                        drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.flagH - 1);
                }
            } else if(someAction == (byte)50)
            {
                drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.flagH);
                if(this.cupType == 7 || this.cupType == 6)
                    drawDigits(graphics, rightAvatarX - 8, rightAvatarY, 2, this.comboCount);
                else if(this.cupType == 8)
                    drawDigits(graphics, rightAvatarX - 4, rightAvatarY, 1, this.comboCount);
                else if(this.cupType > 8)
                    drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.comboCount);
                if(this.cupType < 9)
                {
                    if(this.netHit)
                        drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.comboCount + 1);
                    else
                        drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.comboCount - 1);
                }
            } else
            {
                drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.flagH);
                drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.comboCount);
            }
            this.cupType++;
        } else
        {
            this.cupType = 0;
        }
    }

    public final void drawSlideText(Graphics graphics, String text, int param2)
    {
        this.animFrames = param2;
        // Example with param2 26: frames 0 to 26 draw, and frame 27 gives 186 degrees, which ends
        // the overlay. cosine moves x from animTick + screenWidth/2 at 0 degrees to well off the
        // left edge at 180 degrees.
        this.angleDegrees = (180 * this.actionCount) / this.animFrames;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 7;
        if(this.angleDegrees < 181)
        {
            this.scaledOffset = (cosine(this.angleDegrees) * (screenWidth / 2 + 40)) / 1000;
            this.menuView.drawText(graphics, text, this.animTick + (-40) + this.scaledOffset, y, true);
        } else
        {
            this.bounceCount2 = 0;
        }
        this.actionCount++;
    }
    
    public final void drawSlideTextLeft(Graphics graphics, String text, int param2)
    {
        this.animFrames = param2;
        this.angleDegrees = (180 * this.actionCount) / this.animFrames;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 7;
        if(this.angleDegrees < 181)
        {
            // sine starts and ends at 0, so this text enters from x = animTick - 40, peaks at 90
            // degrees and returns.
            this.scaledOffset = (sine(this.angleDegrees) * (screenWidth / 2 + 40)) / 1000;
            this.menuView.drawText(graphics, text, this.animTick + (-40) + this.scaledOffset, y, true);
        } else
        {
            this.bounceCount2 = 0;
        }
        this.actionCount++;
    }
    
    public final void drawSlideTextRight(Graphics graphics, String text, int param2)
    {
        this.animFrames = param2;
        this.angleDegrees = (180 * this.actionCount) / this.animFrames;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 7;
        if(this.angleDegrees < 181)
        {
            // This is the mirror of the sine slide. The text starts at screenWidth + 80, reaches
            // screenWidth/2 + 40 at 90 degrees, and goes back out.
            this.scaledOffset =  screenWidth + 80 - (sine(this.angleDegrees) * (screenWidth / 2 + 40)) / 1000;
            this.menuView.drawText(graphics, text, this.animTick + (-40) + this.scaledOffset, y, true);
        }
        else
        {
            this.bounceCount2 = 0;
        }
        this.actionCount++;
    }
    
    public final void drawScoreCard(Graphics graphics)
    {
        int x = this.animTick + screenWidth / 2 - this.bannerImage.getWidth() / 2;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 44;
        graphics.drawImage(this.bannerImage, x, y, 20);
    }

    public final void renderScoreboard() {
        try {
            // Drawing into bannerImage needs a mutable image. Any exception ends the drawing
            // silently, leaving the card as far as it got.
            Graphics g = this.bannerImage.getGraphics();
            g.setColor(0x2200);
            g.fillRect(3, 23, 61, 16);
            this.fontPainter.wrapWidth = screenWidth2;
            this.fontPainter.outlineEnabled = true;
            this.fontPainter.outlineColor = 0x262626;
            this.fontPainter.setTextColor(0xffff00);
            this.fontPainter.drawTextAt(g, this.leftName, 5, 25);
            this.fontPainter.outlineEnabled = true;
            this.fontPainter.drawTextAt(g, this.rightName, 5, 44);
            
            // Set columns from levelDifficulty to 4 are greyed out as unused.
            for (loopIndex = this.levelDifficulty; loopIndex < 5; ++loopIndex) {
                g.setColor(0x6600);
                g.fillRect(68 + 17 * loopIndex, 13, 13, 7);
            }
            
            for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
                g.setColor(0x39103);
                g.fillRect(68 + 17 * loopIndex, 23, 13, 16);
                g.fillRect(68 + 17 * loopIndex, 42, 13, 16);
                                
                // A column shows numbers only when either side has a game in that set, so a 0-0
                // set stays blank. dataK (flagJ) goes in the top row and cooldowns (bonusCount) in
                // the bottom row.
                if (this.dataK[loopIndex] != 0 || this.cooldowns[loopIndex] != 0) {
                    this.textRenderer.scale = 1;
                    this.textRenderer.fgColor = 0xffffff;
                    this.textRenderer.shadowColor = 0;
                    this.textRenderer.drawTextVariant(g, new StringBuffer().append((int) this.dataK[loopIndex]).toString()
                                                        , 74 + loopIndex * 17, 27, (byte) (2 | 0x1));
                    this.textRenderer.drawTextVariant(g, new StringBuffer().append((int) this.cooldowns[loopIndex]).toString()
                            , 74 + loopIndex * 17, 46, (byte) (2 | 0x1));
                }    	
            }
            
            g.setColor(0x2200);
            g.fillRect(3, 67, 139, 19);
            this.fontPainter.wrapWidth = screenWidth2;
            this.fontPainter.outlineEnabled = true;
            this.fontPainter.outlineColor = 0x484848;
            this.fontPainter.setTextColor(0xffff00);
            this.fontPainter.drawTextAt(g, new StringBuffer("Experience of this game: ").append(bonusTimer).toString(), 5, 70);
            
            return;
        } catch (Exception e) {
        }
        
    }

    /**
     * In a tie-break, digit is a raw point count and may need two glyphs (10 and above). Otherwise
     * it is an index into digitOffsets, and its two decimal digits are drawn.
     */
    public final void drawDigits(Graphics graphics, int param2, int param3, int param4, int digit)
    {
        if(this.lineCall)
        {
            if(digit > 9) 
            {
                this.scoreView.drawSequence(graphics, param2 - this.faultTable[param4], param3 - this.offsetsY[param4], param4, digit / 10);
                this.scoreView.drawSequence(graphics, param2 + 1, param3 - this.offsetsY[param4], param4, digit % 10);
            } else
            {
                this.scoreView.drawSequence(graphics, param2 - this.faultTable[param4] / 2, param3 - this.offsetsY[param4], param4, digit);
            }
            return;
        }
        if(digit > 0) 
        {
            this.scoreView.drawSequence(graphics, param2 - this.faultTable[param4], param3 - this.offsetsY[param4], param4, this.digitOffsets[digit] / 10);
            this.scoreView.drawSequence(graphics, param2 + 1, param3 - this.offsetsY[param4], param4, this.digitOffsets[digit] % 10);
            // Index 4 also gets a badge above the score.
            if(digit == 4)
                this.scoreView.drawBadge(graphics, param2, param3 - 10);
        } else
        {
            this.scoreView.drawSequence(graphics, param2 - this.faultTable[param4] / 2, param3 - this.offsetsY[param4], param4, this.digitOffsets[digit]);
        }
    }
    
    public final void setShotKind(byte shotType)
    {
    	setPointFlash(true);
        this.roundIndex = shotType;
    }
    
    public final void scorePoint(byte pointType)
    {
         this.extraFlag = 0;
         if(this.lineCall)
         {
            // Tie-break: first to 7 with a two-point lead
            if(pointType == 100)
                this.flagH++;
            else
            if(pointType == 50)
                this.comboCount++;
            // The tie-break continues while neither side is past 6 or the lead is at most one. For
            // example, 7-6 continues and 7-5 ends it.
            if(this.flagH <= 6 && this.comboCount <= 6 || Math.abs(this.flagH - this.comboCount) <= 1)
            {
                if (pointType == 100) {
            		setShotKind((byte) 100);
            	} else if (pointType == 50){
            		setShotKind((byte) 50);
            	}
                // The every-six-points check comes first, so on totals 6 and 12 the sides are not
                // toggled here.
                if((this.flagH + this.comboCount) % 6 == 0)
                    this.setGameState((byte) 73);
                else
                if((this.flagH + this.comboCount) % 2 == 1)
                    this.setGameState((byte) 77);
                else {
                    this.toggleSides();
                    this.setGameState((byte) 18);	
                }
            } else
            {
                // The winner of the tie-break gets one more game in the current set's column. The
                // set index then advances and all game and point counters are cleared.
                this.pointCount++;
                this.lineCall = false;
                if(pointType == 100)
                {
                    this.flagJ++;
                    this.dataK[this.gameIndex2] = this.flagJ;
                    this.cooldowns[this.gameIndex2] = this.bonusCount;
                    this.gameIndex2++;
                    this.flagI++;
                } else
                if(pointType == 50)
                {
                    this.bonusCount++;
                    this.dataK[this.gameIndex2] = this.flagJ;
                    this.cooldowns[this.gameIndex2] = this.bonusCount;
                    this.gameIndex2++;
                    this.cheatCount++;
                }
                this.bonusCount = 0;
                this.flagJ = 0;
                this.comboCount = 0;
                this.flagH = 0;
                this.pointCount = 0;
                setPointFlash(false);
                this.bounceCount2 = 0;
                this.setGameState((byte) 50);
            }
            saveState();
            return;
        }
        // In the normal game, 0 to 3 are the ordinary scores, 4 is advantage and 5 is game. Deuce
        // is 3-3.
        if(this.flagH == 3 && this.comboCount == 3)
        {
            this.netHit = false;
            this.configFc++;
            if(pointType == 100)
                this.flagH++;
            else
                this.comboCount++;
        } else
        if(this.flagH == 4 && this.comboCount == 3)
        {
            if(pointType == 100)
            {
                this.flagH++;
            } else
            {
                // Losing the advantage returns to 3-3 and sets netHit, which drawRally uses to
                // animate the losing side's digit.
                this.netHit = true;
                this.flagH--;
            }
        } else
        if(this.flagH == 3 && this.comboCount == 4)
        {
            if(pointType == 100)
            {
                this.comboCount--;
                this.netHit = true;
            } else
            {
                this.comboCount++;
            }
        } else
        if(pointType == 100)
        {
            // At 3 against an opponent below 3, a won point goes straight to 5, which means game.
            if(this.flagH == 3)
            {
                this.flagH = 5;
            } else
            {
                this.flagH++;
            }
            this.netHit = false;
        } else
        {
            if(this.comboCount == 3)
            {
                this.comboCount = 5;
            } else
            {
                this.comboCount++;
            }
            this.netHit = false;
        }
        this.resolveRally(pointType);
        
    }

    
    
    /**
     * Turns a point into a game, set or tie-break result and chooses the next state. State 50
     * follows a finished game; state 18 follows any other point.
     */
    public final void resolveRally(byte pointType)
    {
        if(pointType == 50)
        {
            if(this.comboCount == 5)
            {
                this.bonusCount++;
                // The current set's column is written before the set-end test, so the table always
                // shows the game just won.
                this.cooldowns[this.gameIndex2] = this.bonusCount;
                this.dataK[this.gameIndex2] = this.flagJ;
                this.configV++;
                this.pointCount++;
                // The set ends at 6 games or more with a lead of two, for example 6-4 or 7-5. 6-5
                // continues.
                if(this.bonusCount > 5 && Math.abs(this.flagJ - this.bonusCount) > 1)
                {
                    this.gameIndex2++;
                    this.cheatCount++;
                    this.pointCount = 0;
                    this.bonusCount = 0;
                    this.flagJ = 0;
                    this.comboCount = 0;
                    this.flagH = 0;
                    this.lineCall = false;
                } else
                if(this.flagJ > 5 && this.bonusCount > 5 && Math.abs(this.flagJ - this.bonusCount) == 0)
                {
                    this.lineCall = true;
                    this.netHit = false;
                }

                this.updateExperience();
                setPointFlash(false);
                this.bounceCount2 = 0;
                this.setGameState((byte) 50);
            } else
            {
                setShotKind((byte) 50);
                toggleSides();
                this.setGameState((byte) 18);
            }
        } else
        if(this.flagH == 5)
        {
            this.flagJ++;
            this.configV++;
            this.dataK[this.gameIndex2] = this.flagJ;
            this.cooldowns[this.gameIndex2] = this.bonusCount;
            this.pointCount++;
            if(this.flagJ > 5 && Math.abs(this.flagJ - this.bonusCount) > 1)
            {
                this.gameIndex2++;
                this.flagI++;
                this.pointCount = 0;
                this.bonusCount = 0;
                this.flagJ = 0;
                this.lineCall = false;
            } else
            if(this.flagJ > 5 && this.bonusCount > 5 && Math.abs(this.flagJ - this.bonusCount) == 0)
            {
                this.lineCall = true;
                this.netHit = false;
            }
            this.updateExperience();
            setPointFlash(false);
            this.bounceCount2 = 0;
            this.setGameState((byte) 50);
        } else
        {
            setShotKind((byte) 100);
            toggleSides();
            this.setGameState((byte) 18);
        }
        // This runs after every point handled here. The tie-break branch of scorePoint saves on
        // its own and never reaches this method.
        saveState();
    }
    
    /**
     * true starts the drawRally animation at frame 1. false stops it and clears the recorded
     * scorer.
     */
    public final void setPointFlash(boolean active)
    {
        if(active)
        {
            this.cupType = 1;
        } else
        {
            this.cupType = 0;
            this.roundIndex = 0;
        }
    }
    
    /**
     * Starts or stops the drawScoreboardPanel timeline.
     */
    public final void setWinBannerActive(boolean active)
    {
        if(active)
        {
            this.setIndex = 1;
        } else
        {
            this.setIndex = 0;
        }
    }
    
    /**
     * Starts or stops the drawNameBanner timeline.
     */
    public final void setScoreBannerActive(boolean active)
    {
        if(active)
        {
            this.gameIndexB = 1;
        } else
        {
            this.gameIndexB = 0;
        }
    }
    
    public final void updateExperience()
    {
        // A computeScore result outside the short range wraps when cast.
        this.bonusTimer = (short) computeScore();
    }
}
