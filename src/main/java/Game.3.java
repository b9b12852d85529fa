import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/*
 * Main game canvas: state handling, scripted dialogue scenes, rendering helpers and resource loading.
 */
public final class Game extends Canvas implements Runnable
{
    public byte mode = 0;
    public static short barHeight = 180;
    public static short arcRadius = 200;
    public MIDlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    public static short screenWidth2;
    public static short screenHeight2;
    public short scrollMaxX;
    /**
     * initLayout sets this to 240 - screenHeight, and updateCamera uses it as the vertical scroll
     * limit. It is negative on screens taller than 240.
     */
    public short frameCounter;
    public int frameCounter2;
    public long startTime;
    public Thread gameThread = null;
    public int frameCounter3;
    public boolean running = true;
    public SoundPlayer activeScene;
    public byte pendingAction = 0;
    public int shiftX = 0;
    public int shiftY = 0;
    public final int[] colorTable2;
    public String[] labels;
    public byte difficulty5;
    public byte dirB;
    public byte leftIndex;
    public byte rightIndex;
    public static boolean isLoaded = false;
    public final short[] glyphWidths;
    public int animTick;
    public int cameraY;
    public boolean gameStarted;
    public short stepX;
    public short stepY;
    public final byte[] bufferJ;
    public final byte[] bufferP;
    public final byte[] bufferQ;
    public final byte[] bufferR;
    public final byte[] bufferS;
    public final byte[] bufferZ;
    public final byte[] backFrames;
    public int topMargin;
    private RecordStore recordStore;
    public int animStep;
    public int adjustedY;
    public int ballY;
    public int ballZ;
    public int angle;
    public static byte gameState;
    public static byte lastState = -1;
    public byte actionCode;
    public byte state;
    public int loopIndex;
    public Image barImage;
    public Image courtImage;
    public Image carImage;
    public Image imageButtonA;
    public Image crowdImage;
    public Image bannerImage;
    public Image flashImage;
    public Image barImage2;
    public Image aimImage;
    public Image arrowImage;
    public BitmapFont textRenderer;

    public GameFont fontPainter;

    public ResourceLoader resources;
    public Image[] logoFrames;
    public static byte levelIndex = 0;
    public boolean imagesDisabled;
    public boolean narrowScreen;
    public int offsetYTop;
    public int flashWidth;
    public int offsetXRight;
    public String rightName;
    public short ballsLeft;
    public short ballsMax;
    public byte extraFlag;
    public int barX2;
    public int barFraction;
    public int dragActive;
    public byte dragButton;
    public int aimX;
    public int aimY;
    public byte difficulty4;
    public byte[] cooldowns;
    public byte facingLeft;
    public byte[] dataK;
    public byte[] barTopValues;
    public byte configV;
    public byte configW;
    public byte configX;
    public byte configY;
    public byte configZ;
    public byte configFa;
    public byte configFb;
    public byte configFc;
    public short highScore;
    public short bestTime;

    /**
     * Returns the screen width, limited to the width of the splash buffer.
     */
    public final int getClipWidth()
    {
        // The result is the smaller of the buffer width and the screen width.
        if (SplashCanvas.buffer.getWidth() >= screenWidth)
        {
            return screenWidth;
        }
        else
        {
            return SplashCanvas.buffer.getWidth();
        }
    }


    /**
     * Updates the current game state and manages state transitions.
     */
    public final void updateGame()
    {
        // State is loaded and the level set up before the splash check, because levelIndex may
        // change here.
        loadState();
        setupLevelState();

        // Redraw the splash buffer when the level changed
        if (lastState != levelIndex)
        {
            drawSplash(SplashCanvas.bufferGraphics);
        }

        // Game state transition logic
        if (gameState == 80)
        {
            initImages();
            updateRound();

            // The value 2 is consumed once and cleared here, so the repair or damage and the score
            // are applied only once.
            if (extraFlag == 2)
            {
                extraFlag = 0;
                if (actionCode == 100)
                {
                    applyRepair(1);
                    scorePoint((byte)50);
                }
                else
                {
                    applyDamage(1);
                    scorePoint((byte)100);
                }
            }

            resumeWithDelay(barHeight);

            // After state 80 the game moves to state 30 or 50 depending on whether state is below
            // 50. States 95 and 96 are remapped to 40 and 65, and every other state is passed
            // straight to setState3.
            if (state < 50)
            {
                setGameState((byte)30);
            }
            else
            {
                setGameState((byte)50);
            }
        }
        else if (gameState == 95)
        {
            setState3((byte)40);
        }
        else if (gameState == 96)
        {
            setState3((byte)65);
        }
        else
        {
            setState3(gameState);
        }
    }

    /**
     * Returns one string of string table 48.
     */
    public final String getMenuString(int index)
    {
        // The table is loaded on every call, and index must be within it.
        String[] strings = resources.loadStrings(48);
        return strings[index];
    }

    /**
     * Draws a selection bar for menu or UI.
     */
    public final void drawSelectionBar(Graphics graphics, int index)
    {
        int width = getClipWidth();
        short height = screenHeight;
        // On half-pixel layouts the height is treated as at least 200, so the fixed offsets from
        // the centre keep the same positions.
        if (SplashCanvas.halfPixelLayout && height < 200)
        {
            height = 200;
        }

        graphics.setClip(0, 0, width, height);
        if (index % 2 == 0)
        {
            graphics.setColor(728076);
        }
        else
        {
            graphics.setColor(2044451);
        }

        // Rows are 14 pixels apart, starting at height/2 - 52. The 105-wide background is filled
        // first, and the clip then limits the frame image to barTopValues[index]/2 pixels. For
        // example, 200 shows 100 pixels.
        graphics.fillRect(width / 2 + 20, height / 2 - 53 + 1 + index * 14, 105, 7);
        graphics.setClip(width / 2 + 20, height / 2 - 53 + 1 + index * 14, barTopValues[index] / 2, 7);
        graphics.drawImage(logoFrames[1], width / 2 + 20, height / 2 - 53 + 1 + index * 14, 20);
    }

    /**
     * Draws the upper value bar and its number.
     */
    public final void drawHealthBar(Graphics graphics)
    {
        int width = getClipWidth();
        short height = screenHeight;
        if (SplashCanvas.halfPixelLayout && height < 200)
        {
            height = 200;
        }

        graphics.setClip(0, 0, width, height);
        graphics.setColor(2044451);
        graphics.fillRect(width / 2 + 5, height / 2 - 56 - 28 + 1, 78, 7);

        // The value is capped at 100 for the fill, so at most 50 of the 78 pixels are shown. The
        // number is drawn uncapped, just right of the fill. For example, 60 fills 30 pixels and
        // puts the digits at width/2 + 36.
        short value = ballsLeft > 100 ? (short)100 : ballsLeft;
        graphics.setClip(width / 2 + 5, height / 2 - 56 - 28 + 1, value / 2, 7);
        graphics.drawImage(logoFrames[0], width / 2 + 5, height / 2 - 56 - 28 + 1, 20);

        drawDigits(graphics, ballsLeft, width / 2 + 5 + value / 2 + 1, height / 2 - 56 - 28 + 1 + 1, 0);
    }

    /**
     * Draws the lower value bar and its number.
     */
    public final void drawStaminaBar(Graphics graphics)
    {
        int width = getClipWidth();
        short height = screenHeight;
        if (SplashCanvas.halfPixelLayout && height < 200)
        {
            height = 200;
        }

        graphics.setClip(0, 0, width, height);
        graphics.setColor(2044451);
        // This bar sits 13 pixels below the upper bar, at height/2 - 70 compared with height/2 -
        // 83.
        graphics.fillRect(width / 2 + 5, height / 2 - 53 - 28 + 1 + 10, 78, 7);

        short value = ballsMax > 100 ? (short)100 : ballsMax;
        graphics.setClip(width / 2 + 5, height / 2 - 53 - 28 + 1 + 10, value / 2, 7);
        graphics.drawImage(logoFrames[0], width / 2 + 5, height / 2 - 53 - 28 + 1 + 10, 20);

        drawDigits(graphics, ballsMax, width / 2 + 5 + value / 2 + 1, height / 2 - 53 - 28 + 1 + 10 + 1, 0);
    }

    /**
     * Allocates and clears the two five-entry byte arrays.
     */
    public final void initArrays()
    {
        dataK = new byte[5];
        cooldowns = new byte[5];
        // The shared loopIndex field is the loop counter, so it is left at 5.
        loopIndex = 0;
        while (loopIndex < 5)
        {
            dataK[loopIndex] = 0;
            cooldowns[loopIndex] = 0;
            loopIndex++;
        }
    }

    /**
     * Clears the screen, draws the logo and the skip prompt.
     */
    public final void drawFrame(Graphics graphics)
    {
        clearScreen(graphics);
        drawLogo(graphics);
        drawSkipPrompt(graphics);
    }

    /**
     * Draws the splash buffer centred on the screen.
     */
    public final void drawLogo(Graphics graphics)
    {
        graphics.setClip(screenWidth2 / 2 - SplashCanvas.bufferWidth / 2, screenHeight2 / 2 - SplashCanvas.bufferHeight / 2, SplashCanvas.bufferWidth, SplashCanvas.bufferHeight);
        graphics.drawImage(SplashCanvas.buffer, screenWidth2 / 2 - SplashCanvas.bufferWidth / 2, screenHeight2 / 2 - SplashCanvas.bufferHeight / 2, 20);
        // The logo clip is replaced through applyClip before returning.
        applyClip(graphics);
    }

    /**
     * Resets translation and clip, then fills the screen with black.
     */
    public final void drawTransition(Graphics graphics)
    {
        resetTranslation(graphics);

        // Unlike clearScreen, this also sets the clip before filling. clearScreen fills within
        // whatever clip is current.
        applyClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth2, screenHeight2);
    }

    /**
     * Resets translation, then fills the screen with black.
     */
    public final void clearScreen(Graphics graphics)
    {

        resetTranslation(graphics);

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth2, screenHeight2);
    }

    /**
     * Slides text in from the left along a sine curve; restarts after the given duration.
     */
    public final void drawScrollingLeft(Graphics graphics, String text, int duration)
    {
        // shiftY counts frames, and offset maps 0..duration frames onto 0..180 for sine. duration
        // must be non-zero or this division throws.
        int offset = (180 * shiftY) / duration;
        // In state 80 the text is centred in the area below topMargin. Elsewhere it is centred on
        // the whole screen.
        int yPos = cameraY + topMargin + (screenHeight - topMargin) / 2 - 7 * textRenderer.scale;
        if (gameState != 80)
        {
            yPos = screenHeight / 2 + cameraY - 7 * textRenderer.scale;
        }

        // Once offset passes 180 nothing is drawn that frame, and the counter restarts. After the
        // increment below it is 1 again.
        if (offset < 181)
        {
            // animTick and cameraY are added because updateCamera translates by -animTick and
            // -cameraY. Adding them back keeps the text fixed to the screen rather than the scene.
            textRenderer.drawTextVariant(graphics, text, -40 + (sine(offset) * (screenWidth / 2 + 40)) / 1000 + animTick, yPos, (byte)3);
        }
        else
        {
            shiftY = 0;
        }
        shiftY++;
    }

    /**
     * Slides text in from the right along a sine curve; restarts after the given duration.
     */
    public final void drawScrollingRight(Graphics graphics, String text, int duration)
    {
        int offset = (180 * shiftX) / duration;
        int yPos = cameraY + topMargin + (screenHeight - topMargin) / 2 - 7 * textRenderer.scale;
        if (gameState != 80)
        {
            yPos = screenHeight / 2 + cameraY - 7 * textRenderer.scale;
        }

        if (offset < 181)
        {
            // This mirrors the left slide. It starts at screenWidth + 38 and moves left by the
            // same curve amount.
            textRenderer.drawTextVariant(graphics, text, -40 + (screenWidth + 78) - (sine(offset) * (screenWidth / 2 + 40)) / 1000 + animTick, yPos, (byte)3);
        }
        else
        {
            shiftX = 0;
        }
        shiftX++;
    }

    /**
     * Dialogue scene using string table 25.
     */
    public final void drawMenuPageA(Graphics graphics)
    {
        // frameCounter3 is the scene frame. Frame 1 loads the table and hides both sides, with -1
        // meaning hidden. A line stays shown until the same side is given a new index. The table
        // must hold every index used below.
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(25);
            setLeftIndex(-1);
            setRightIndex(-1);
        }

        if (frameCounter3 == 15)
        {
            setRightIndex(0);
        }
        else if (frameCounter3 == 45)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 75)
        {
            setRightIndex(2);
        }
        else if (frameCounter3 == 105)
        {
            setLeftIndex(3);
        }
        else if (frameCounter3 == 135)
        {
            setRightIndex(4);
        }
        else if (frameCounter3 == 165)
        {
            setLeftIndex(5);
        }
        else if (frameCounter3 == 195)
        {
            setRightIndex(6);
        }
        else if (frameCounter3 == 225)
        {
            setLeftIndex(7);
        }
        else if (frameCounter3 == 255)
        {
            setRightIndex(8);
        }
        else if (frameCounter3 == 285)
        {
            setLeftIndex(9);
        }
        else if (frameCounter3 == 315)
        {
            setRightIndex(10);
        }
        else if (frameCounter3 == 345)
        {
            setLeftIndex(11);
        }
        else if (frameCounter3 == 375)
        {
            setRightIndex(12);
        }
        else if (frameCounter3 == 405)
        {
            setLeftIndex(13);
        }
        else if (frameCounter3 == 435)
        {
            setLeftIndex(14);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        // The final frame hands over to the next state, leaving a few frames after the last line.
        if (frameCounter3 == 455)
        {
            setState3((byte)42);
        }
    }

    /**
     * Dialogue scene using string table 26.
     */
    public final void drawMenuPageB(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(26);
            setLeftIndex(-1);
        }
        else if (frameCounter3 == 15)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 45)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 75)
        {
            setLeftIndex(2);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (frameCounter3 == 105)
        {
            setState3((byte)44);
        }
    }

    /**
     * Dialogue scene using string table 27.
     */
    public final void drawMenuPageC(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(27);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 10)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 40)
        {
            setRightIndex(1);
        }
        else if (frameCounter3 == 70)
        {
            setLeftIndex(2);
        }
        else if (frameCounter3 == 100)
        {
            setRightIndex(3);
        }
        else if (frameCounter3 == 130)
        {
            setLeftIndex(4);
        }
        else if (frameCounter3 == 150)
        {
            setRightIndex(5);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        if (frameCounter3 == 180)
        {
            setState3((byte)49);
        }
    }

    /**
     * Dialogue scene using string table 28.
     */
    public final void drawMenuPageD(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(28);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 10)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 40)
        {
            setRightIndex(1);
        }
        else if (frameCounter3 == 70)
        {
            setLeftIndex(2);
        }
        else if (frameCounter3 == 100)
        {
            setRightIndex(3);
        }
        else if (frameCounter3 == 130)
        {
            setLeftIndex(4);
        }
        else if (frameCounter3 == 150)
        {
            setRightIndex(5);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        if (frameCounter3 == 180)
        {
            setState3((byte)48);
        }
    }

    /**
     * Dialogue scene using string table 29.
     */
    public final void drawMenuPageE(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(29);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 11)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 41)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 71)
        {
            setLeftIndex(2);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (frameCounter3 == 100)
        {
            setState3((byte)51);
        }
    }

    /**
     * Dialogue scene using string table 30.
     */
    public final void drawMenuPageF(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(30);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 11)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 41)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 71)
        {
            setLeftIndex(2);
        }
        else if (frameCounter3 == 101)
        {
            setLeftIndex(3);
        }
        else if (frameCounter3 == 131)
        {
            setLeftIndex(4);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (frameCounter3 == 160)
        {
            setState3((byte)50);
        }
    }

    /**
     * Dialogue scene using string table 31.
     */
    public final void drawMenuPageG(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(31);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 10)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 40)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 70)
        {
            setRightIndex(2);
        }
        else if (frameCounter3 == 100)
        {
            setLeftIndex(3);
        }
        else if (frameCounter3 == 130)
        {
            setLeftIndex(4);
        }
        else if (frameCounter3 == 160)
        {
            setRightIndex(5);
        }
        else if (frameCounter3 == 190)
        {
            setLeftIndex(6);
        }
        else if (frameCounter3 == 220)
        {
            setRightIndex(7);
        }
        else if (frameCounter3 == 250)
        {
            setRightIndex(8);
        }
        else if (frameCounter3 == 280)
        {
            setLeftIndex(9);
        }
        else if (frameCounter3 == 310)
        {
            setLeftIndex(10);
        }
        else if (frameCounter3 == 340)
        {
            setRightIndex(11);
        }
        else if (frameCounter3 == 370)
        {
            setLeftIndex(12);
        }
        else if (frameCounter3 == 400)
        {
            setRightIndex(13);
        }
        else if (frameCounter3 == 430)
        {
            setLeftIndex(14);
        }
        else if (frameCounter3 == 460)
        {
            setRightIndex(15);
        }
        else if (frameCounter3 == 490)
        {
            setLeftIndex(16);
        }
        else if (frameCounter3 == 520)
        {
            setLeftIndex(17);
        }
        else if (frameCounter3 == 550)
        {
            setRightIndex(18);
        }
        else if (frameCounter3 == 580)
        {
            setLeftIndex(19);
        }
        else if (frameCounter3 == 610)
        {
            setRightIndex(20);
        }
        else if (frameCounter3 == 640)
        {
            setLeftIndex(21);
        }
        else if (frameCounter3 == 670)
        {
            setRightIndex(22);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        if (frameCounter3 == 720)
        {
            setState3((byte)52);
        }
    }

    /**
     * Dialogue scene using string table 32.
     */
    public final void drawMenuPageH(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(32);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 10)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 40)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 70)
        {
            setRightIndex(2);
        }
        else if (frameCounter3 == 100)
        {
            setLeftIndex(3);
        }
        else if (frameCounter3 == 130)
        {
            setRightIndex(4);
        }
        else if (frameCounter3 == 160)
        {
            setLeftIndex(5);
        }
        else if (frameCounter3 == 190)
        {
            setRightIndex(6);
        }
        else if (frameCounter3 == 220)
        {
            setLeftIndex(7);
        }
        else if (frameCounter3 == 250)
        {
            setRightIndex(8);
        }
        else if (frameCounter3 == 280)
        {
            setRightIndex(9);
        }
        else if (frameCounter3 == 310)
        {
            setLeftIndex(10);
        }
        else if (frameCounter3 == 340)
        {
            setRightIndex(11);
        }
        else if (frameCounter3 == 370)
        {
            setLeftIndex(12);
        }
        else if (frameCounter3 == 400)
        {
            setLeftIndex(13);
        }
        else if (frameCounter3 == 430)
        {
            setRightIndex(14);
        }
        else if (frameCounter3 == 460)
        {
            setLeftIndex(15);
        }
        else if (frameCounter3 == 490)
        {
            setLeftIndex(16);
        }
        else if (frameCounter3 == 520)
        {
            setLeftIndex(17);
        }
        else if (frameCounter3 == 550)
        {
            setRightIndex(18);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        if (frameCounter3 == 580)
        {
            setState3((byte)52);
        }
    }

    /**
     * Dialogue scene using string table 33; the first line is prefixed with part of the name.
     */
    public final void drawMenuPageI(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(33);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 10)
        {
            setLeftIndex(0);
            // This prefix is applied once, when the line is selected, and rightName needs at least
            // 4 characters. The label array entry itself is replaced, so later frames draw the
            // prefixed text.
            labels[leftIndex] = new StringBuffer(String.valueOf(rightName.substring(2,4))).append("ah ").append(labels[leftIndex]).toString();
        }
        else if (frameCounter3 == 40)
        {
            setRightIndex(1);
        }
        else if (frameCounter3 == 70)
        {
            setLeftIndex(2);
        }
        else if (frameCounter3 == 100)
        {
            setLeftIndex(3);
        }
        else if (frameCounter3 == 130)
        {
            setRightIndex(4);
        }
        else if (frameCounter3 == 160)
        {
            setLeftIndex(5);
        }
        else if (frameCounter3 == 190)
        {
            setLeftIndex(6);
        }
        else if (frameCounter3 == 220)
        {
            setLeftIndex(7);
        }
        else if (frameCounter3 == 250)
        {
            setRightIndex(8);
        }
        else if (frameCounter3 == 280)
        {
            setLeftIndex(9);
        }
        else if (frameCounter3 == 310)
        {
            setRightIndex(10);
        }
        else if (frameCounter3 == 340)
        {
            setLeftIndex(11);
        }
        else if (frameCounter3 == 370)
        {
            setRightIndex(12);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        if (frameCounter3 == 400)
        {
            setState3((byte)60);
        }
    }

    /**
     * Dialogue scene using the string table for the current level, starting at 33.
     */
    public final void drawMenuPageJ(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            // Level 0 reads table 33, the same table drawMenuPageI uses.
            labels = resources.loadStrings(33 + levelIndex);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 20)
        {
            setLeftIndex(0);
        }
        else if (frameCounter3 == 50)
        {
            setRightIndex(1);
        }
        else if (frameCounter3 == 80)
        {
            setRightIndex(2);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }

        if (frameCounter3 == 120)
        {
            setState3((byte)96);
        }
    }

    /**
     * Saves, closes the record store and ends the MIDlet.
     */
    public final void exitGame()
    {
        try
        {
            // saveRecord runs before the store is closed. Clearing the field makes a repeated call
            // skip the close.
            saveRecord();
            if(recordStore!=null){
recordStore.closeRecordStore();
recordStore=null;
}
        }
        catch (Exception e)
        {
            ;
        }
        // This is reached even when saving or closing throws, because those exceptions are caught
        // above.
        midlet.notifyDestroyed();
    }

    /**
     * Dialogue scene using the string table for the current level, starting at 37;
     * the first line is prefixed with part of the name.
     */
    public final void drawMenuPageK(Graphics graphics)
    {
        if (frameCounter3 == 1)
        {
            labels = resources.loadStrings(37 + levelIndex);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (frameCounter3 == 15)
        {
            setLeftIndex(0);
            labels[leftIndex] = new StringBuffer(String.valueOf(rightName.substring(2,4))).append("ah ").append(labels[leftIndex]).toString();
        }
        else if (frameCounter3 == 45)
        {
            setLeftIndex(1);
        }
        else if (frameCounter3 == 75)
        {
            setLeftIndex(2);
        }
        else if (frameCounter3 == 105)
        {
            setRightIndex(3);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (rightIndex > -1)
        {
            drawRightLabel(graphics, labels[rightIndex]);
        }
    }

    /**
     * Sets the index of the left label to display.
     * Updates the label and resets the associated run count.
     */
    public final void setLeftIndex(int index)
    {
        // Selecting a line restarts its text counter, so the text is drawn again from the first
        // frame.
        leftIndex = (byte)index;
        difficulty5 = 0;
    }

    /**
     * Sets the index of the right label to display.
     * Updates the label and resets the associated run count.
     */
    public final void setRightIndex(int index)
    {
        rightIndex = (byte)index;
        dirB = 0;
    }

    /**
     * Draws the left label with a character and text animation.
     * Manages the drawing of the left character and the associated text based on frame count.
     */
    public final void drawLeftLabel(Graphics graphics, String text)
    {
        int yPos = screenHeight2 / 4 - 50;
        // On screens under 170 pixels tall, the portrait is pinned to the top edge. Anchor 17 is
        // TOP|HCENTER.
        if (screenHeight < 170)
        {
            yPos = 0;
        }

        try
        {
            // The counter runs 0..40. The portrait is drawn at 0 and at 40, and the text on counts
            // 0..39. Once the counter reaches 40 it stops increasing, and only the portrait is
            // drawn each frame. Scenes that switch lines every 30 frames reset the counter before
            // it reaches 40.
            if (difficulty5 == 0 || difficulty5 == 40)
            {
                graphics.drawImage(ResourceLoader.loadImage(5), screenWidth2 / 2, yPos, 17);
            }

            if (difficulty5 < 40)
            {
                if (difficulty5 == 0)
                {
                    resetWalkA();
                }

                fontPainter.setTextColor(0xFFFFFF);
                // The text starts at half width minus 80 with wrap width half width plus 80, so it
                // always ends at the right screen edge. For example, a 240-wide screen gives x 40
                // and wrap width 200.
                fontPainter.wrapWidth = screenWidth2 / 2 + 80;
                fontPainter.drawTextAt(graphics, text, screenWidth2 / 2 - 80, yPos + 8);
                difficulty5++;
            }

            if (gameState == 40 || gameState == 46 || gameState == 47)
            {
                drawSignB(graphics);
            }
            else
            {
                drawSignA(graphics);
            }
        }
        catch (Exception e)
        {
            // Any exception while loading or drawing skips the rest of the label for this frame
            // only.
            ;
        }
    }

    /**
     * Draws the right label with a character and text animation.
     * Manages the drawing of the right character and the associated text based on frame count.
     */
    public final void drawRightLabel(Graphics graphics, String text)
    {
        // Anchor 33 is BOTTOM|HCENTER, so yPos is the portrait's bottom edge. On short screens it
        // sits on the screen bottom, and the text is drawn 60 pixels above it.
        int yPos = screenHeight2 * 3 / 4 + 50;
        if (screenHeight < 170)
        {
            yPos = screenHeight2;
        }

        try
        {
            if (dirB == 0 || dirB == 40)
            {
                graphics.drawImage(ResourceLoader.loadImage(6), screenWidth2 / 2, yPos, 33);
            }

            if (dirB < 40)
            {
                if (dirB == 0)
                {
                    resetWalkB();
                }

                fontPainter.setTextColor(0xFFFFFF);
                fontPainter.wrapWidth = screenWidth2 / 2 + 80;
                fontPainter.drawTextAt(graphics, text, screenWidth2 / 2 - 80, yPos - 60);
                dirB++;
            }

            drawWheelsLeft(graphics);
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Draws the splash buffer at its horizontal offset.
     */
    public final void drawBanner(Graphics graphics)
    {
        // flashWidth is the left offset initLayout computes when the screen is wider than the
        // buffer.
        graphics.drawImage(SplashCanvas.buffer, flashWidth, 0, 20);
    }

    /**
     * Draws the "After 6 months" text on the canvas.
     * Fades the text colour in and out based on the frame counter and centers the text on the screen.
     */
    public final void drawAfterMonths(Graphics graphics)
    {
        // Frames 20 to 27 step the colour index from 7 down to 0, frames 28 to 36 hold 0, and
        // frames 37 to 44 step back from 0 to 7. Every other frame uses 7, so colorTable2 needs at
        // least 8 entries.
        if (frameCounter3 > 19 && frameCounter3 < 28)
        {
            fontPainter.setTextColor(colorTable2[27 - frameCounter3]);
        }
        else if (frameCounter3 > 27 && frameCounter3 < 37)
        {
            fontPainter.setTextColor(colorTable2[0]);
        }
        else if (frameCounter3 > 36 && frameCounter3 < 45)
        {
            fontPainter.setTextColor(colorTable2[frameCounter3 - 37]);
        }
        else
        {
            fontPainter.setTextColor(colorTable2[7]);
        }

        fontPainter.wrapWidth = screenWidth2;
        fontPainter.drawStyledString(graphics, "After 6 months...", screenWidth2 / 2, screenHeight2 / 2 - 8, 17);
        if (frameCounter3 == 50)
        {
            setState3((byte)53);
        }
    }

    /**
     * Initializes the layout of the scene based on the screen width and height.
     * Sets scroll limits, step sizes and the offsets of the splash buffer.
     */
    public final void initLayout()
    {
        screenWidth2 = screenWidth = (short)GameConfig.screenWidth;
        screenHeight2 = screenHeight = (short)GameConfig.screenHeight;
        // For a 176-wide screen this is 94 pixels of horizontal scroll. It becomes negative on
        // screens wider than 270.
        scrollMaxX = (short)(270 - screenWidth);
        frameCounter = (short)(240 - screenHeight);
        stepX = (short)(screenWidth / 10);
        stepY = (short)(screenHeight / 10);
        if (screenWidth > SplashCanvas.bufferWidth)
        {
            // flashWidth and offsetXRight are only assigned when the screen is wider than the
            // buffer. Otherwise they keep their previous values.
            flashWidth = (screenWidth - SplashCanvas.bufferWidth) / 2;
            offsetXRight = (screenWidth - SplashCanvas.bufferWidth) / 2;
        }
        try
        {
            if (narrowScreen)
            {
                offsetYTop = screenHeight2 / 2 - 78;
            }

            // This check runs after the narrowScreen branch, so a buffer shorter than the screen
            // overrides that offsetYTop.
            if (SplashCanvas.bufferHeight < screenHeight)
            {
                offsetYTop = (screenHeight - SplashCanvas.bufferHeight) / 2;
            }
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Draws the splash screen for the game.
     * Renders the appropriate splash screen based on the buffer width.
     */
    public final void drawSplash(Graphics graphics)
    {
        // The intro screen is used only for a 176-wide buffer. Any other width uses SceneRenderer.
        if (SplashCanvas.bufferWidth == 176)
        {
            new IntroScreen().paint(graphics);
        }
        else
        {
            new SceneRenderer().paint(graphics);
        }
    }

    /**
     * Loads images in the background based on the tick value.
     * Handles specific image loading at specific tick values for the game level or state transitions.
     */
    public final void loadImages(int index)
    {
        // Each index loads one piece, spreading the work over successive frames. Null checks keep
        // images that are already loaded, but courtImage and carImage are reloaded every time
        // index 25 is reached.
        try
        {
            if (index == 10)
            {
                // Garbage is collected before the larger loads that follow.
                System.gc();
                applyClip(SplashCanvas.bufferGraphics);
            }

            // The splash is redrawn here only when the level changed and the state is not 100.
            if (index == 15 && gameState != 100 && lastState != levelIndex)
            {
                drawSplash(SplashCanvas.bufferGraphics);
            }

            if (index == 20)
            {
                loadMissingImages();
            }

            if (index == 25)
            {
                courtImage = copyImage(resources.loadPack(1010));
                carImage = copyImage(resources.loadPack(1002));
            }

            if (index == 30 && barImage == null)
            {
                barImage = copyImage(resources.loadPack(1000));
            }

            if (index == 35 && aimImage == null)
            {
                aimImage = copyImage(resources.loadPack(1001));
            }

            if (index == 40 && arrowImage == null)
            {
                arrowImage = ResourceLoader.loadImage(14);
            }

            // Button images are not loaded on narrow screens.
            if (index == 45 && imageButtonA == null && !narrowScreen)
            {
                loadButtonImage((byte)100);
            }

            if (index == 50 && crowdImage == null && !narrowScreen)
            {
                loadButtonImage((byte)50);
            }

            if (index == 55 && bannerImage == null)
            {
                bannerImage = copyImage(ResourceLoader.loadImage(10));
            }

            if (index == 70 && flashImage == null)
            {
                flashImage = copyImage(resources.loadPack(1019));
            }

            if (index == 85 && barImage2 == null)
            {
                barImage2 = copyImage(ResourceLoader.loadImage(51));
            }

            // This runs on every call. If an earlier step throws, it is skipped for that call.
            loadNextImage();
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Loads a button image based on the kind value.
     * If imagesDisabled is true, the button images are set to null and not loaded.
     */
    public final void loadButtonImage(byte kind)
    {
        // When images are disabled, both button images are cleared whatever kind is passed. Kinds
        // other than 100 and 50 load nothing.
        if (imagesDisabled)
        {
            crowdImage = null;
            imageButtonA = null;
            return;
        }

        if (kind == 100)
        {
            imageButtonA = ResourceLoader.loadImage(17);
        }
        else if (kind == 50)
        {
            crowdImage = ResourceLoader.loadImage(18);
        }
    }

    /**
     * Loads the images due at the current frame counter.
     */
    public final void tick()
    {
        int i = 0;
        loadImages(frameCounter3);
    }

    /**
     * Clears the configuration values, the high score and the best time.
     */
    public final void resetState()
    {
        configV = 0;
        configW = 0;
        bestTime = 0;
        configX = 0;
        configY = 0;
        configZ = 0;
        configFa = 0;
        configFc = 0;
        configFb = 0;
        highScore = 0;
    }

    /**
     * Returns the width stored for a position, one entry per 200 units.
     * Positions of 50000 and above return 250.
     */
    public final int getGlyphWidth(int index)
    {
        // There is one entry per 200 units, so glyphWidths needs 250 entries to cover indexes
        // below 50000. For example, 12345 reads entry 61. Java division truncates toward zero, so
        // -1 to -199 read entry 0 and -200 or below throw.
        if (index < 50000)
        {
            return glyphWidths[index / 200];
        }
        return 250;
    }

    /**
     * Calculates the zoom factor for rendering a ball.
     */
    public final int computeZoom(int ballYValue, int baseY)
    {
        // This method writes animStep, adjustedY, ballY and ballZ as side effects, so those fields
        // hold this call's values afterwards.
        animStep = 235000;
        adjustedY = baseY - 38;
        ballY = ballYValue;
        // Worked example: baseY 38 gives adjustedY 0 and ballZ = 493*160/235 = 335. With ballY
        // 13500, the distance is 10000, animStep = 235000 - 335*10000/100 = 201500, and the result
        // is 201 - 101 = 100.
        ballZ = (493 * (adjustedY + 160)) / 235;
        // At ballY exactly 23500 the result is 235 - 101 = 134. ballZ times the distance from
        // 23500 must fit in an int.
        if (ballY < 23500)
        {
            animStep = 235000 - ((ballZ * (23500 - ballY)) / 100);
        }
        else if (ballY > 23500)
        {
            animStep = 235000 + ((ballZ * (ballY - 23500)) / 100);
        }
        return (animStep / 1000) - 101;
    }

    /**
     * Scales a value by a factor derived from baseY.
     */
    public final int computeOffsetY(int value, int baseY)
    {
        adjustedY = baseY - 38;
        // angle is 50 + adjustedY/4, so baseY 38 gives 50 and baseY 238 gives 100. For example,
        // value 10000 with baseY 238 returns 100. This also overwrites the adjustedY and angle
        // fields.
        angle = 50 + ((adjustedY * 25) / 100);
        return (value * angle) / 10000;
    }

    /**
     * Eases the camera towards the target of the current state, clamped to the scroll limits,
     * and applies the translation.
     */
    public final void updateCamera(Graphics graphics)
    {
        int targetX = barX2 - screenWidth / 2;
        int targetY = barFraction - screenHeight / 2;
        // In this screen mode the camera is fixed. x is 0 and cameraY places world y 78 at the
        // vertical centre of the screen. The early return skips clamping, easing and the later
        // overrides.
        if (SplashCanvas.screenMode == 1750)
        {
            animTick = 0;
            cameraY = 78 - screenHeight2 / 2;
            graphics.translate(-animTick, -cameraY);
            return;
        }
        else if (state == 35)
        {
            // While a drag with one of these buttons is active, the camera follows the aim point
            // instead of barX2/barFraction.
            if (dragActive == 1 && (dragButton == 20 || dragButton == 30 || dragButton == 40 || dragButton == 45))
            {
                targetX = aimX - screenWidth / 2;
                targetY = aimY - screenHeight / 2;
            }
        }
        else
        {
            if (state == 34 || state == 33)
            {
                // In states 33 and 34 the target point is placed at 1/5 or 4/5 of the screen width
                // and 19/20 of its height, rather than centred. The value 125 in difficulty4 or
                // facingLeft picks the side, with actionCode 50 reversing the choice.
                if (actionCode == 50)
                {
                    if (difficulty4 == 125)
                    {
                        targetX = barX2 - screenWidth * 4 / 5;
                    }
                    else
                    {
                        targetX = barX2 - screenWidth * 1 / 5;
                    }
                    targetY = barFraction - screenHeight * 19 / 20;
                }
                else
                {
                    if (facingLeft == 125)
                    {
                        targetX = barX2 - screenWidth * 1 / 5;
                    }
                    else
                    {
                        targetX = barX2 - screenWidth * 4 / 5;
                    }
                    targetY = barFraction - screenHeight * 19 / 20;
                }
            }
            else if (state != 35)
            {
                // All other states aim at the middle of the scroll range.
                targetX = scrollMaxX / 2;
                targetY = frameCounter / 2;
            }
        }


        // The target is clamped to 0..scrollMaxX and 0..frameCounter, both set by initLayout.
        if (targetX < 0)
        {
            targetX = 0;
        }
        else if (targetX > scrollMaxX)
        {
            targetX = scrollMaxX;
        }

        if (targetY < 0)
        {
            targetY = 0;
        }
        else if (targetY > frameCounter)
        {
            targetY = frameCounter;
        }

        if (animTick == targetX)
        {
            animTick = (short)targetX;
        }
        else if (animTick > targetX)
        {
            // The camera moves 3 pixels per frame while more than 2 pixels from the target and 1
            // pixel when within 2, so it never overshoots the target.
            if (Math.abs(animTick - targetX) > 2)
            {
                animTick -= 3;
            }
            else
            {
                animTick--;
            }
        }
        else if (Math.abs(animTick - targetX) > 2)
        {
            animTick += 3;
        }
        else
        {
            animTick++;
        }

        if (cameraY == targetY)
        {
            cameraY = (short)targetY;
        }
        else if (cameraY > targetY)
        {
            if (Math.abs(cameraY - targetY) > 2)
            {
                cameraY -= 3;
            }
            else
            {
                cameraY--;
            }
        }
        else if (Math.abs(cameraY - targetY) > 2)
        {
            cameraY += 3;
        }
        else
        {
            cameraY++;
        }

        // On screens taller than 240 the vertical scroll limit is negative, and cameraY is pinned
        // to half of it so the scene sits centred. For example, a 320-pixel-tall screen gives a
        // limit of -80 and cameraY -40.
        if (frameCounter < 0)
        {
            cameraY = frameCounter / 2;
        }

        // When the screen is wider than the splash buffer, the horizontal easing is overridden
        // with a fixed negative offset that centres the scene. For example, a 240-wide screen with
        // a 176-wide buffer gives offsetXRight 32, so translate shifts everything 32 pixels right.
        if (offsetXRight > 0)
        {
            animTick = -offsetXRight;
        }

        graphics.translate(-animTick, -cameraY);
    }

}
