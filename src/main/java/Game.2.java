import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One object is both the drawing surface and the Runnable for the game loop.
 */
public final class Game extends Canvas implements Runnable {
    public byte mode = 0;
    public static short barHeight = 180;
    public static short arcRadius = 200;
    public MIDlet midlet = null;
    /**
     * width and height are static, so every Game instance shares them.
     */
    public static short width = 0;
    public static short height = 0;
    public short frameCounter;
    public int tickCounter;
    public Thread gameThread = null;
    public int stepCounter;
    public boolean running = true;
    public SoundPlayer activeScene;
    // Grey shades from near white down to dark grey; the last entry is black.
    public final int[] greyShades = new int[] { 16711422, 14277081, 11776947, 8882055, 6710886, 6184542, 3881787, 0 };
    public String[] labels = null;
    public byte difficultyIndex = 0;
    public byte direction = 0;
    public byte leftIndex = 0;
    public byte rightIndex = 0;
    /**
     * Values never decrease, running from 38 up to 240, and the last four entries all hold 240.
     */
    public final short[] glyphWidths = new short[] { 38, 39, 39, 39, 39, 40, 40, 40, 41, 41, 41, 42, 42, 42, 42, 43, 43, 43, 44, 44, 44, 45, 45, 45, 46, 46, 47, 47, 47, 48, 48, 48, 49, 49, 49, 50, 50, 51, 51, 51, 52, 52, 52, 53, 53, 54, 54, 55, 55, 55, 56, 56, 57, 57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62, 63, 63, 63, 64, 64, 65, 65, 66, 66, 67, 67, 68, 68, 69, 70, 70, 71, 71, 72, 72, 73, 73, 74, 74, 75, 76, 76, 77, 77, 78, 78, 79, 80, 80, 81, 81, 82, 83, 83, 84, 85, 85, 86, 87, 87, 88, 88, 89, 90, 91, 91, 92, 93, 93, 94, 95, 95, 96, 97, 98, 98, 99, 100, 101, 101, 102, 103, 104, 104, 105, 106, 107, 108, 108, 109, 110, 111, 112, 112, 113, 114, 115, 116, 117, 118, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 148, 149, 150, 151, 152, 153, 154, 155, 156, 158, 159, 160, 161, 162, 163, 164, 166, 167, 168, 169, 171, 172, 173, 174, 176, 177, 178, 179, 181, 182, 183, 185, 186, 187, 189, 190, 191, 193, 194, 195, 197, 198, 200, 201, 202, 204, 205, 207, 208, 210, 211, 213, 214, 216, 217, 219, 220, 222, 223, 225, 227, 228, 230, 231, 233, 235, 236, 238, 240, 240, 240, 240 };
    public int animTick = 0;
    public int cameraY = 0;
    public boolean gameStarted = false;
    public final byte[] cyclePattern = new byte[] { 0, 1, 2, 1, 3, 1, 2, 1, 3, 0 };
    public final byte[] forehandFrameTable = new byte[] { 73, 74, 75, 76, 77, 77, 76, 75, 74, 73, 73, 74, 75, 76, 77, 77, 76, 75, 74, 73 };
    public final byte[] angleTable = new byte[] { 4, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 6, 5, 4 };
    public final byte[] ballPathX = new byte[] { 9, 9, 10, 11, 12, 13 };
    public final byte[] ballPathY = new byte[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
    public final byte[] dropTable = new byte[] { 0, 37, 45, 46, 46, 44 };
    public final byte[] fallFrames = new byte[] { 0, 27, 28, 35, 35, 36, 33 };
    public final byte[] swingFrames = new byte[] { 37, 38, 39, 42, 43, 43, 44, 44 };
    public final byte[] backhandFrameTable = new byte[] { 27, 28, 30, 32, 33, 34, 34, 27 };
    public final byte[] lungeFrames = new byte[] { 37, 37, 38, 39, 40, 42, 43, 43, 44 };
    public final byte[] lanePos = new byte[] { 27, 27, 28, 29, 30, 32, 33, 34, 34 };
    public final byte[] diveFrameTable = new byte[] { 20, 14, 15, 16, 17, 18, 19, 20 };
    public final byte[] laneCount = new byte[] { 0, 6, 6, 10, 10, 10, 6, 2 };
    public final byte[] pieceCols = new byte[] { 20, 19, 18, 17, 16, 15, 14, 20 };
    /**
     * Holds the same values as laneCount.
     */
    public final byte[] pieceRotations = new byte[] { 0, 6, 6, 10, 10, 10, 6, 2 };
    /**
     * leftOffsets, leftDeltas, rightFrames and colorTable are each 22 entries long and each starts
     * with 0.
     */
    public final byte[] leftOffsets = new byte[] { 0, 54, 54, 55, 55, 56, 56, 57, 58, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 60, 61, 61 };
    public final byte[] leftDeltas = new byte[] { 0, 6, 1, 11, 15, 20, 17, 13, 8, 6, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public final byte[] rightFrames = new byte[] { 0, 47, 47, 48, 48, 49, 50, 51, 51, 51, 51, 51, 52, 52, 52, 52, 52, 52, 52, 52, 53, 53 };
    public final byte[] colorTable = new byte[] { 0, 3, 1, 11, 15, 22, 17, 13, 8, 6, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public final byte[] ballSpinFrames = new byte[] { 0, 21, 22, 23, 24, 25, 26, 21, 22, 23, 24 };
    /**
     * Same layout as ballSpinFrames with every nonzero entry 57 higher (21 becomes 78); both are
     * 11 long with 0 in slot 0.
     */
    public final byte[] ballShadowFrames = new byte[] { 0, 78, 79, 80, 81, 82, 83, 78, 79, 80, 81 };
    public final byte[] ballBounceFrames = new byte[] { 0, 62, 63, 64, 65, 66, 67 };
    public final byte[] forwardSpeeds = new byte[] { 0, 1, 4, 1, 4, 1, 4 };
    public final byte[] backFrames = new byte[] { 0, 68, 69, 70, 71, 72 };
    public final byte[] backSpeeds = new byte[] { 0, 1, 3, 2, 3, 0 };
    public byte[] sampleBuffer = null;
    public byte[] frameData = null;
    public short[] frameDelayTable = null;
    public int carX = 0;
    public int carY = 0;
    public byte laneSide = 0;
    public byte pauseTicks = 0;
    public boolean animating = false;
    public boolean imagesLoaded = false;
    public final byte[] pointFrameTable = new byte[] { 0, 1, 0, 1, 2, 0, 1, 0, 1, 0, 2, 2, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 0, 1, 0 };
    public byte pointIndex = 0;
    public final byte[] gameFrameTable = new byte[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 0, 1, 0 };
    public byte gameIndex = 0;
    public byte[] clipWidths = null;
    public byte[] clipOffsets = null;
    public short[] courtTileOffsets = null;
    public final byte[] commentaryTable = new byte[] { 0, 1, 2, 3, 4, 4, 3, 2, 1 };
    public final byte[] serveTossFrames = new byte[] { 5, 5, 5, 6, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 6, 5 };
    public final byte[] serveHitFrames = new byte[] { 9, 9, 9, 10, 11, 12, 12, 13 };
    public final byte[] volleyFrames = new byte[] { 22, 22, 23, 24, 25, 26 };
    public final byte[] smashFrames = new byte[] { 60, 60, 61, 62, 63, 64 };
    public final byte[] serveFrames = new byte[] { 5, 6, 7, 8, 9, 10, 11, 12, 12, 13 };
    public final byte[] runRightFrames = new byte[] { 14, 14, 15, 16, 17, 18, 19, 20, 21 };
    public final byte[] runLeftFrames = new byte[] { 21, 21, 20, 19, 18, 17, 16, 15, 14 };
    public final byte[] forehandDiveFrames = new byte[] { 27, 32, 77, 77, 77, 33, 35 };
    public final byte[] backhandDiveFrames = new byte[] { 36, 39, 78, 78, 40, 42, 43 };
    public final byte[] forehandFrames = new byte[] { 27, 28, 29, 30, 32, 33, 34, 34, 35 };
    public final byte[] backhandFrames = new byte[] { 36, 36, 37, 38, 39, 40, 41, 42, 43 };
    public final byte[] forehandQuickFrames = new byte[] { 27, 28, 29, 32, 34, 35 };
    public final byte[] backhandQuickFrames = new byte[] { 36, 36, 37, 39, 40, 41 };
    public final byte[] aiRecoverTable = new byte[] { 44, 44, 44, 45, 45, 46, 47, 48, 48, 48, 48, 48, 49, 49, 50, 50, 51 };
    public final byte[] forwardDeltas = new byte[] { 0, 2, 3, 15, 18, 18, 14, 11, 8, 6, 4, 1, 0, 0, 0, 0, 0 };
    public final byte[] backwardSteps = new byte[] { 52, 52, 52, 53, 53, 54, 55, 56, 57, 57, 57, 57, 57, 58, 58, 58, 59 };
    /**
     * Holds the same values as forwardDeltas; both are 17 entries long, like aiRecoverTable and
     * backwardSteps.
     */
    public final byte[] backwardDeltas = new byte[] { 0, 2, 3, 15, 18, 18, 14, 11, 8, 6, 4, 1, 0, 0, 0, 0, 0 };
    public final byte[] celebrateFrames = new byte[] { 66, 66, 67, 68, 69, 71, 65 };
    /**
     * Same length as celebrateFrames, 7 entries.
     */
    public final byte[] celebrateDelays = new byte[] { 0, 1, 1, 4, 1, 1, 4 };
    public final byte[] loseFrames = new byte[] { 72, 72, 73, 74, 75, 76 };
    /**
     * Same length as loseFrames, 6 entries.
     */
    public final byte[] loseDelays = new byte[] { 0, 1, 1, 2, 3, 2 };
    public byte matchOption = 0;
    public byte cupType = 0;
    public byte roundIndex = 0;
    public byte setIndex = 0;
    public byte gameNumber = 0;
    public final byte[] digitOffsets = new byte[] { 0, 15, 30, 40, 40, 40, 50 };
    public final byte[] faultTable = new byte[] { 17, 23, 33 };
    public final byte[] offsetsY = new byte[] { 12, 16, 22 };
    public byte imageIndex = 0;
    /**
     * The first six steps are the imageWidths in order (0+18=18, 18+15=33, 33+12=45, 45+9=54,
     * 54+6=60); the steps after 60 run 6, 6, 9, 12, 15, mirroring them back up.
     */
    public final short[] imageOffsetX = new short[] { 0, 18, 33, 45, 54, 60, 66, 72, 81, 93, 108 };
    public final short[] imageWidths = new short[] { 18, 15, 12, 9, 6, 6 };
    public int drawX = 0;
    public int drawY = 0;
    public int topMargin = 0;
    public int gamesOpponent = 0;
    public int currentKey = 0;
    public boolean keyDown = false;
    public boolean keyReleasedFlag = false;
    public byte lastShot = 0;
    public int rallyCount = 0;
    public int ballSpeed = 0;
    public int ballTimer = 0;
    public int bounceCount = 0;
    // sin(0..90 degrees) scaled by 1000
    public final short[] sineTable = new short[] { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 };
    public Random random = new Random();
    public byte[] saveBuffer = null;
    public int animStep = 0;
    public int adjustedY = 0;
    public int ballX = 0;
    public int ballY = 0;
    public int ballZ = 0;
    public int angle = 0;
    public int menuIndex = 0;
    public int opponentX = 0;
    public int animFrames = 0;
    public int angleDegrees = 0;
    public int scaledOffset = 0;
    public int scaledHeight = 0;
    public int barX = 0;
    public int barY = 0;
    public int barWidth = 0;
    public boolean ballInPlay = false;
    public boolean netHit = false;
    public boolean lineCall = false;
    public boolean matchOver = false;
    public byte maxSets = 3;
    public byte maxGames = 2;
    public boolean showScore = false;
    public boolean resultShown = false;
    public boolean inGameMode = false;
    /**
     * Entry 0 is empty, so names start at index 1; "CHALLENGE" sits at both 1 and 2.
     */
    public final String[] cupNames = new String[] { "", "CHALLENGE", "CHALLENGE", "MS CUP", "REAL CUP" };
    public Image barImage = null;
    public Image[] carImages = new Image[8];
    public Image courtImage = null;
    public Image[] ballImages = new Image[7];
    public Image carImage = null;
    public Image buttonImage = null;
    public Image crowdImage = null;
    public Image rightIcon = null;
    public Image backImage = null;
    public Image bonusImage = null;
    public Image cursorImage = null;
    public Image fontImage = null;
    public Image dialogImage = null;
    public Image overlayImage = null;
    public Image frameImage = null;
    public Image panelImage = null;
    public Image bannerImage = null;
    public Image flashImage = null;
    public Image meterImage = null;
    public static Image atlasImage = null;
    public Image aimImage = null;
    public Image arrowImage = null;
    public Image digitImage = null;
    public BitmapFont2 menuView = null;
    public SpriteDrawer scoreView = null;
    public MenuScreens courtView = null;
    public BitmapFont textRenderer = null;
    public GameFont fontPainter = null;
    public ResourceLoader resources = null;
    public OptionsScreen helpScreen = null;
    public MenuScreen menuListener = null;
    public SplashScreen cupView = null;
    public Image[] logoFrames = new Image[3];
    public boolean imagesDisabled = false;
    public boolean narrowScreen = false;
    public short courtScaleX = 100;
    public short bonus = 100;
    public byte screenMode = 0;
    public byte difficultyLevel = 2;
    public byte gameSpeed = 1;
    public boolean crashed = false;
    /**
     * Entry 0 is empty; labels start at index 1.
     */
    public final String[] faultLabels = new String[] { "", "FAULT", "DOUBLE FAULT", "1ST SERVICE", "2ND SERVICE", "SERVICE ACE" };
    /**
     * Five rounds, indexed 0 to 4.
     */
    public final String[] roundNames = new String[] { "1ST ROUND", "2ND ROUND", "3RD ROUND", "SEMI FINAL", "FINAL MATCH" };
    /**
     * Entry 0 is empty; labels start at index 1.
     */
    public final String[] pointLabels = new String[] { "", "GAME POINT", "SET POINT", "MATCH POINT", "DEUCE", "TIE BREAK", "BREAK POINT" };
    public int currentSet = 1;
    public int currentGame = 1;
    public boolean busy = false;
    public boolean aiEnabled = false;
    public boolean awaitingTurn = false;
    public final byte[] barWidths = new byte[] { 4, 4, 4, 3, 3, 3 };
    /**
     * Each shift is the sum of the barWidths before it: 0, 4, 8, 12, then 12+3=15 and 15+3=18.
     */
    public final byte[] barShifts = new byte[] { 0, 4, 8, 12, 15, 18 };
    public boolean playerTurn = true;
    public boolean ready = true;
    public byte gearLevel = 5;
    public boolean updating = true;
    public byte[] cooldowns = null;
    public boolean active = false;
    public byte[] extraData = null;
    public boolean[] enabledFlags = new boolean[5];

    /**
     * Setup order matters: storage, tables, layout and images are all in place before the first
     * state is set and the game thread starts.
     */
    public Game(MIDlet m) {

        // Called first, ahead of initLayout; under MIDP the canvas size can change when
        // full-screen mode is switched.
        setFullScreenMode(GameConfig.enabled);

        midlet = m;
        activeScene = new SoundPlayer();
        DeviceChecker deviceChecker = new DeviceChecker(this);
        deviceChecker.isSkModel();
        deviceChecker.flagMemoryCheck();
        deviceChecker.isLgModel();

        resources = new ResourceLoader();
        fontPainter = new GameFont(this);
        menuView = new BitmapFont2();
        scoreView = new SpriteDrawer();
        textRenderer = new BitmapFont();
        openStorage();
        initArrays();
        loadLevels();
        initLayout();
        loadImages();
        // Static field, so every Game instance shares this atlas and the last constructor to run
        // replaces it.
        atlasImage = ResourceLoader.loadImage(49);
        loadPlayer();
        // screenMode is read only after openStorage and loadPlayer, so a value set by those steps
        // decides sound; the default of 0 leaves sound on.
        if (screenMode == 1) {
            activeScene.soundEnabled = false;
        } else {
            activeScene.soundEnabled = true;
        }
        // The starting state is set before startThread, so the game thread's first pass already
        // runs in that state.
        setState((byte) 61);
        startThread();
        // This runs on the constructing thread after the game thread has started, so it can
        // overlap the first passes of the loop.
        resources.loadShortEntry(0);
    }
}
