/*
 * Shows a splash image, creates the Game and then hands the display to it. A Timer repaints every
 * 100 ms, and paint runs as a small state machine. The first call sizes the shared offscreen
 * buffer and draws the splash; the second constructs the Game and starts a 500 ms clock; any later
 * call after that time cancels the timer and makes the Game current. keyPressed can make the same
 * handover early, and the static buffer, bufferGraphics, width, height and landscape fields are
 * read by other screens.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas {

    public Display display;
    public MIDlet midlet;
    /**
     * Counts paint calls; values 0 and 1 select the setup step and the game-creation step.
     */
    public int state = 0;
    public Timer repaintTimer;
    public TimerTask repaintTask;
    public boolean keySkipped = false;
    /**
     * Width band chosen in setupBuffer, plus 1 for landscape; it stays 0 for widths over 320.
     */
    public static int screenMode;
    public Game mainGame;

    public SplashCanvas(MIDlet owner) {
        setFullScreenMode(GameConfig.fullScreen);
        System.gc();
        midlet = owner;
        display = Display.getDisplay(midlet);
        new DeviceChecker();
        // flagMemoryCheck returns true on every path, so memoryChecked ends up true here.
        memoryChecked = new DeviceChecker().flagMemoryCheck();

        repaintTimer = new Timer();
        repaintTask = new TimerTask() {
            public final void run() {
                repaint(0, 0, width, height);
            }
        };

        // First run is immediate, then one every 100 ms until the game takes over.
        repaintTimer.schedule(repaintTask, 0L, 100L);
    }

    private void setupBuffer() {
        GameConfig.screenWidth = getWidth();
        GameConfig.screenHeight = getHeight();
        width = (short) GameConfig.screenWidth;
        height = (short) (GameConfig.screenHeight + 2);
        System.out.println("W/H = " + width + "/" + height);

        // Width bands: under 129 or exactly 132 gives 1280 or 1290, 129..176 gives 1750 or 1760,
        // 177..240 gives 2400, and 241..320 gives 3200. Example: a 240 × 320 screen gives 2400 and
        // a 270 × 322 buffer.
        if ((width >= 129 && width != 132)) {
            if (width < 177) {
                if (memoryChecked) {
                    // With memoryChecked true, this is the mode taken for this band.
                    screenMode = 1750;
                } else {
                    screenMode = 1760;
                }

                // Being wider than tall adds 1, which makes the mode odd.
                if (width > height) {
                    screenMode++;
                }
            } else if (width < 241) {
                screenMode = 2400;
                if (width > height) {
                    screenMode++;
                }
            } else if (width < 321) {
                screenMode = 3200;
                if (width > height) {
                    screenMode++;
                }
            }
        } else {
            screenMode = 1280;
            if (height > 156) {
                screenMode = 1290;
            }
        }

        // Odd modes are landscape
        if (screenMode % 2 == 1) {
            landscape = true;
        }

        // bufferWidth and bufferHeight keep a fixed logical size even where the image is allocated
        // taller, as in 1290 and 1750.
        switch (screenMode) {
            default:
                break;

            case 1280:
                buffer = Image.createImage(176, 156);
                bufferWidth = 176;
                bufferHeight = 156;
                break;

            case 1290:
            case 1750:
            case 1751:
                buffer = Image.createImage(176, height);
                bufferWidth = 176;
                bufferHeight = 156;
                break;


            case 1760:
            case 1761:
                buffer = Image.createImage(270, 240);
                bufferWidth = 270;
                bufferHeight = 240;
                break;


            case 2400:
            case 2401:
            case 3200:
            case 3201:
                if (height > 240) {
                    buffer = Image.createImage(270, height);
                } else {
                    buffer = Image.createImage(270, 240);
                }

                bufferWidth = 270;
                bufferHeight = 240;
                break;
        }

        // Modes without a case, including 0 for widths over 320, get a buffer the size of the
        // canvas; because buffer is static, one created earlier is kept.
        if (buffer == null) {
            buffer = Image.createImage(width, height);
        }


        bufferGraphics = buffer.getGraphics();
    }

    public final void paint(Graphics g) {
        // State 0 sizes the buffer, clears the screen and centres the splash image; if the image
        // fails to load, only the black fill remains.
        if (state == 0) {
            setupBuffer();

            try {
                g.setColor(0);
                g.fillRect(0, 0, 500, 500);
                g.drawImage(Image.createImage("/img/0"), width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } catch (Exception ex) {
            }
        } else if (state == 1) {
            // State 1 builds the game during this paint and starts the 500 ms minimum splash time.
            splashStartTime = System.currentTimeMillis();
            mainGame = new Game(midlet);
        }

        // Checked on every paint; until state 1 has run the game is null, so nothing happens.
        if (System.currentTimeMillis() - splashStartTime > 500L) {
            if (mainGame != null && repaintTimer != null) {
                repaintTimer.cancel();
                repaintTimer = null;
                display.setCurrent(mainGame);
            }
        }

        state++;
    }

    public final void keyPressed(int keyCode) {
        // Only the first key once the game is built stops the timer and hands the display over.
        // keySkipped keeps a second press from reaching the timer that is already null.
        if (state <= 0 || keySkipped || mainGame == null) {
            return;
        }

        keySkipped = true;
        repaintTimer.cancel();
        repaintTimer = null;
        display.setCurrent(mainGame);
    }

    public final void shutdownGame() {
        if (mainGame != null) {
            mainGame.shutDown();
        }
    }

    /**
     * Shared offscreen image and its graphics, which other screens such as the options screen also
     * draw into.
     */
    public static Image buffer = null;
    public static Graphics bufferGraphics;
    public static short width, height;
    public static boolean landscape = false;
    public static boolean memoryChecked = false;
    /**
     * Logical drawing size: 270 × 240 unless setupBuffer picks 176 × 156.
     */
    public static short bufferWidth = 270;
    public static short bufferHeight = 240;
    public long splashStartTime;
}
