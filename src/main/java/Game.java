import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that drives its own repaint loop on a separate thread; startThread, resumeLoop and
 * pauseLoop control that thread.
 */
public final class Game
  extends Canvas
  implements Runnable
{
  public boolean fireHeld = false;
    public byte credits = 0;
    public static short matchFrameDelay = 180;
    public static short sceneFrameDelay = 200;
    public MIDlet midlet = null;
  public static short screenWidth;
  public static short screenHeight;
  public static short canvasWidth;
  public static short canvasHeight;
  public short scrollMaxX;
  public short scrollMaxY;
  /**
   * Frame delay in milliseconds used by run(); a value of zero or below makes the loop return at
   * its next check.
   */
  public int frameDelay;
  public long startTime;
    public Thread gameThread = null;
  public int stateFrame;
  public Object lock = null;
    public boolean running = true;
  public SoundPlayer soundPlayer;
  public byte selectedStatRow = 0;
  public byte pendingAction = 0;
  public int rightSlideFrame = 0;
  public int leftSlideFrame = 0;
    // Grey shades from near white down to dark grey; the last entry is black.
    public final int[] fadeColors = new int[] { 16711422, 14277081, 11776947, 8882055, 6710886, 6184542, 3881787, 0 };
    public String[] labels = null;
    public byte leftTextFrame = 0;
    public byte rightTextFrame = 0;
    public byte leftIndex = 0;
    public byte rightIndex = 0;
  public static boolean isLoaded = false;
    /**
     * Values never decrease, running from 38 up to 240, and the last four entries all hold 240.
     */
    public final short[] depthToScreenYTable = new short[] { 38, 39, 39, 39, 39, 40, 40, 40, 41, 41, 41, 42, 42, 42, 42, 43, 43, 43, 44, 44, 44, 45, 45, 45, 46, 46, 47, 47, 47, 48, 48, 48, 49, 49, 49, 50, 50, 51, 51, 51, 52, 52, 52, 53, 53, 54, 54, 55, 55, 55, 56, 56, 57, 57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62, 63, 63, 63, 64, 64, 65, 65, 66, 66, 67, 67, 68, 68, 69, 70, 70, 71, 71, 72, 72, 73, 73, 74, 74, 75, 76, 76, 77, 77, 78, 78, 79, 80, 80, 81, 81, 82, 83, 83, 84, 85, 85, 86, 87, 87, 88, 88, 89, 90, 91, 91, 92, 93, 93, 94, 95, 95, 96, 97, 98, 98, 99, 100, 101, 101, 102, 103, 104, 104, 105, 106, 107, 108, 108, 109, 110, 111, 112, 112, 113, 114, 115, 116, 117, 118, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 148, 149, 150, 151, 152, 153, 154, 155, 156, 158, 159, 160, 161, 162, 163, 164, 166, 167, 168, 169, 171, 172, 173, 174, 176, 177, 178, 179, 181, 182, 183, 185, 186, 187, 189, 190, 191, 193, 194, 195, 197, 198, 200, 201, 202, 204, 205, 207, 208, 210, 211, 213, 214, 216, 217, 219, 220, 222, 223, 225, 227, 228, 230, 231, 233, 235, 236, 238, 240, 240, 240, 240 };
    public int cameraX = 0;
    public int cameraY = 0;
    public boolean pauseRequested = false;
  public short stepX;
  public short stepY;
    public final byte[] idleFidgetFrames = new byte[] { 0, 1, 2, 1, 3, 1, 2, 1, 3, 0 };
    public final byte[] idleLoopFrames = new byte[] { 73, 74, 75, 76, 77, 77, 76, 75, 74, 73, 73, 74, 75, 76, 77, 77, 76, 75, 74, 73 };
    public final byte[] tossFrames = new byte[] { 4, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 6, 5, 4 };
    public final byte[] serveSwingFrames = new byte[] { 9, 9, 10, 11, 12, 13 };
    public final byte[] smashFrames = new byte[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
    public final byte[] leftQuickSwingFrames = new byte[] { 0, 37, 45, 46, 46, 44 };
    public final byte[] rightQuickSwingFrames = new byte[] { 0, 27, 28, 35, 35, 36, 33 };
    public final byte[] leftShortSwingFrames = new byte[] { 37, 38, 39, 42, 43, 43, 44, 44 };
    public final byte[] rightShortSwingFrames = new byte[] { 27, 28, 30, 32, 33, 34, 34, 27 };
    public final byte[] leftFullSwingFrames = new byte[] { 37, 37, 38, 39, 40, 42, 43, 43, 44 };
    public final byte[] rightFullSwingFrames = new byte[] { 27, 27, 28, 29, 30, 32, 33, 34, 34 };
    public final byte[] sidestepRightFrames = new byte[] { 20, 14, 15, 16, 17, 18, 19, 20 };
    public final byte[] sidestepRightSteps = new byte[] { 0, 6, 6, 10, 10, 10, 6, 2 };
    public final byte[] sidestepLeftFrames = new byte[] { 20, 19, 18, 17, 16, 15, 14, 20 };
    /**
     * Holds the same values as sidestepRightSteps.
     */
    public final byte[] sidestepLeftSteps = new byte[] { 0, 6, 6, 10, 10, 10, 6, 2 };
    /**
     * leftLungeFrames, leftLungeSteps, rightLungeFrames and rightLungeSteps are each 22 entries long and each starts
     * with 0.
     */
    public final byte[] leftLungeFrames = new byte[] { 0, 54, 54, 55, 55, 56, 56, 57, 58, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 60, 61, 61 };
    public final byte[] leftLungeSteps = new byte[] { 0, 6, 1, 11, 15, 20, 17, 13, 8, 6, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public final byte[] rightLungeFrames = new byte[] { 0, 47, 47, 48, 48, 49, 50, 51, 51, 51, 51, 51, 52, 52, 52, 52, 52, 52, 52, 52, 53, 53 };
    public final byte[] rightLungeSteps = new byte[] { 0, 3, 1, 11, 15, 22, 17, 13, 8, 6, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public final byte[] runLeftFrames = new byte[] { 0, 21, 22, 23, 24, 25, 26, 21, 22, 23, 24 };
    /**
     * Same layout as runLeftFrames with every nonzero entry 57 higher (21 becomes 78); both are
     * 11 long with 0 in slot 0.
     */
    public final byte[] runRightFrames = new byte[] { 0, 78, 79, 80, 81, 82, 83, 78, 79, 80, 81 };
    public final byte[] runForwardFrames = new byte[] { 0, 62, 63, 64, 65, 66, 67 };
    public final byte[] forwardSpeeds = new byte[] { 0, 1, 4, 1, 4, 1, 4 };
    public final byte[] backFrames = new byte[] { 0, 68, 69, 70, 71, 72 };
    public final byte[] backSpeeds = new byte[] { 0, 1, 3, 2, 3, 0 };
    public byte[] playerClipWidths = null;
    public byte[] playerClipOffsets = null;
    public short[] playerSheetOffsets = null;
    public int playerScreenX = 0;
    public int playerScreenY = 0;
    public byte strokeSide = 0;
    public byte diagonalKeySide = 0;
    public boolean aimAdjusted = false;
    public boolean imagesLoaded = false;
    public final byte[] leftPortraitOverlays = new byte[] { 0, 1, 0, 1, 2, 0, 1, 0, 1, 0, 2, 2, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 0, 1, 0 };
    public byte leftPortraitStep = 0;
    public final byte[] rightPortraitOverlays = new byte[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 0, 1, 0 };
    public byte rightPortraitStep = 0;
    public byte[] opponentClipWidths = null;
    public byte[] opponentClipOffsets = null;
    public short[] opponentSheetOffsets = null;
    public final byte[] readyStanceFrames = new byte[] { 0, 1, 2, 3, 4, 4, 3, 2, 1 };
    public final byte[] opponentTossFrames = new byte[] { 5, 5, 5, 6, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 6, 5 };
    public final byte[] opponentServeSwingFrames = new byte[] { 9, 9, 9, 10, 11, 12, 12, 13 };
    public final byte[] opponentRunLeftFrames = new byte[] { 22, 22, 23, 24, 25, 26 };
    public final byte[] opponentRunRightFrames = new byte[] { 60, 60, 61, 62, 63, 64 };
    public final byte[] opponentSmashFrames = new byte[] { 5, 6, 7, 8, 9, 10, 11, 12, 12, 13 };
    public final byte[] opponentSidestepRightFrames = new byte[] { 14, 14, 15, 16, 17, 18, 19, 20, 21 };
    public final byte[] opponentSidestepLeftFrames = new byte[] { 21, 21, 20, 19, 18, 17, 16, 15, 14 };
    public final byte[] opponentLeftQuickSwingFrames = new byte[] { 27, 32, 77, 77, 77, 33, 35 };
    public final byte[] opponentRightQuickSwingFrames = new byte[] { 36, 39, 78, 78, 40, 42, 43 };
    public final byte[] opponentLeftFullSwingFrames = new byte[] { 27, 28, 29, 30, 32, 33, 34, 34, 35 };
    public final byte[] opponentRightFullSwingFrames = new byte[] { 36, 36, 37, 38, 39, 40, 41, 42, 43 };
    public final byte[] opponentLeftShortSwingFrames = new byte[] { 27, 28, 29, 32, 34, 35 };
    public final byte[] opponentRightShortSwingFrames = new byte[] { 36, 36, 37, 39, 40, 41 };
    public final byte[] opponentRightLungeFrames = new byte[] { 44, 44, 44, 45, 45, 46, 47, 48, 48, 48, 48, 48, 49, 49, 50, 50, 51 };
    public final byte[] opponentRightLungeSteps = new byte[] { 0, 2, 3, 15, 18, 18, 14, 11, 8, 6, 4, 1, 0, 0, 0, 0, 0 };
    public final byte[] opponentLeftLungeFrames = new byte[] { 52, 52, 52, 53, 53, 54, 55, 56, 57, 57, 57, 57, 57, 58, 58, 58, 59 };
    /**
     * Holds the same values as opponentRightLungeSteps; both are 17 entries long, like opponentRightLungeFrames and
     * opponentLeftLungeFrames.
     */
    public final byte[] opponentLeftLungeSteps = new byte[] { 0, 2, 3, 15, 18, 18, 14, 11, 8, 6, 4, 1, 0, 0, 0, 0, 0 };
    public final byte[] opponentRunForwardFrames = new byte[] { 66, 66, 67, 68, 69, 71, 65 };
    /**
     * Same length as opponentRunForwardFrames, 7 entries.
     */
    public final byte[] opponentRunForwardSpeeds = new byte[] { 0, 1, 1, 4, 1, 1, 4 };
    public final byte[] opponentRunBackFrames = new byte[] { 72, 72, 73, 74, 75, 76 };
    /**
     * Same length as opponentRunBackFrames, 6 entries.
     */
    public final byte[] opponentRunBackSpeeds = new byte[] { 0, 1, 1, 2, 3, 2 };
    public byte targetLane = 0;
    public byte pointFlashFrame = 0;
    public byte pointWinner = 0;
    public byte statsPanelFrame = 0;
    public byte nameBannerFrame = 0;
    public final byte[] pointScoreValues = new byte[] { 0, 15, 30, 40, 40, 40, 50 };
    public final byte[] digitWidths = new byte[] { 17, 23, 33 };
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
  public static boolean optionsFromPause = false;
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
  private RecordStore recordStore;
    public byte[] saveBuffer = null;
    public int animStep = 0;
    public int adjustedY = 0;
    public int ballX = 0;
    public int ballY = 0;
    public int ballZ = 0;
    public int angle = 0;
    public int menuIndex = 0;
    public int serveMeterTick = 0;
    public int animFrames = 0;
    public int angleDegrees = 0;
    public int scaledOffset = 0;
    public int scaledHeight = 0;
    public int barX = 0;
    public int barY = 0;
    public int serveMeterOffset = 0;
    public boolean serveFault = false;
  public static byte screenState;
  public byte cupRound;
  public int randomRoll;
  static final byte START_CREDITS = 3;
  public byte currentSetIndex;
  public byte gamesInSet;
  public byte setsPerMatch;
  public byte gamesPerSet;
  public byte totalRounds;
    public boolean tieBreak = false;
    public boolean advantageLost = false;
    public boolean matchWon = false;
  public boolean statusFlag;
  public static byte splashLevel = -1;
  public byte servingSide;
  public byte matchState;
    public byte maxSets = 3;
    public byte maxGames = 2;
  public byte creditIndex;
    public boolean showScore = false;
    public boolean resultShown = false;
    public boolean inGameMode = false;
  public static boolean debugFlag = false;
  public int loopIndex;
    /**
     * Entry 0 is empty, so names start at index 1; "CHALLENGE" sits at both 1 and 2.
     */
    public final String[] cupNames = new String[] { "", "CHALLENGE", "CHALLENGE", "MS CUP", "REAL CUP" };
    public Image ballSpriteImage = null;
    public Image[] playerSpriteSheets = new Image[8];
    public Image playerShadowImage = null;
    public Image[] opponentSpriteSheets = new Image[7];
    public Image opponentShadowImage = null;
    public Image leftPanelImage = null;
    public Image rightPanelImage = null;
    public Image playerPortrait = null;
    public Image playerPortraitTalk = null;
    public Image playerPortraitBlink = null;
    public Image opponentPortrait = null;
    public Image opponentPortraitTalk = null;
    public Image opponentPortraitBlink = null;
    public Image leftPortrait = null;
    public Image leftPortraitBlink = null;
    public Image leftPortraitTalk = null;
    public Image scoreCardImage = null;
    public Image flashImage = null;
    public Image powerBarImage = null;
    public static Image atlasImage = null;
    public Image aimImage = null;
    public Image arrowImage = null;
    public Image digitImage = null;
    public BitmapFont2 slideTextFont = null;
    public SpriteDrawer scoreView = null;
    public MenuScreens menuScreens = null;
    public BitmapFont textRenderer = null;
    public GameFont fontPainter = null;
    public ResourceLoader resources = null;
    public OptionsScreen optionsScreen = null;
    public MenuScreen mainMenuScreen = null;
    public SplashScreen splashScreen = null;
    public Image[] logoFrames = new Image[3];
  public static byte levelIndex = 0;
    public boolean imagesDisabled = false;
    public boolean narrowScreen = false;
  public int marginY;
  public int bufferOffsetX;
  public int marginX;
  public String playerName;
  public String opponentName;
  public byte opponentAge;
  public byte playerAge;
  public byte playerCharacter;
  public byte playerRank;
  public byte opponentRank;
  public String playerStyle;
  public String opponentStyle;
  public int counterA;
  public int leftAdvantage;
    public short playerPower = 100;
    public short opponentPower = 100;
  public short statPoints;
  public short matchExperience;
  public short ballsMax;
    public byte soundOption = 0;
    public byte speedOption = 2;
    public byte difficultyOption = 1;
  public int overlayFrame;
  public byte faultCount;
  public byte overlayId;
    public boolean ballDead = false;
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
  public int stepIndex;
  public int stepCount;
  public int ballCourtX;
  public int ballCourtY;
  public int ballHeight;
    public int lateralDirection = 1;
    public int depthDirection = 1;
  public int ballScreenX;
  public int ballScreenY;
  public int ballScreenHeight;
  public int targetX;
  public int targetY;
  public int latStep;
  public int fwdStep;
  public int bounceStage;
  public short launchAngle;
  public byte rallyStrokes;
  public byte ballState;
  public byte arcHeight;
    public boolean leaveBall = false;
    public boolean forceLob = false;
  public byte lastHitter;
    public boolean faultPending = false;
    public final byte[] ballSpriteWidths = new byte[] { 4, 4, 4, 3, 3, 3 };
    /**
     * Each shift is the sum of the ballSpriteWidths before it: 0, 4, 8, 12, then 12+3=15 and 15+3=18.
     */
    public final byte[] ballSpriteOffsets = new byte[] { 0, 4, 8, 12, 15, 18 };
    public boolean ballVisible = true;
    public boolean showTrail = true;
  public int bounceMarkX;
  public int bounceMarkY;
  public int aimX;
  public int aimY;
  public byte ballSpriteIndex;
  public byte aimFrame;
  public int lastX;
  public int lastY;
  public int playerCourtX;
  public int playerCourtY;
  public byte playerFrame;
  public byte playerServeSide;
  public byte playerLungeDivisor;
    public byte lateralAim = 5;
  public byte playerShotDepth;
  public byte playerRunMomentum;
  public byte playerSlideTicks;
  public int playerAnimIndex;
  public byte playerAction;
    public boolean playerCanAct = true;
  public byte playerPoints;
  public byte playerSets;
  public byte playerGames;
    public byte[] playerGamesBySet = null;
  public byte playerStrokeDelay;
  public int opponentScreenX;
  public int opponentScreenY;
  public byte opponentFaceId;
  public byte opponentAction;
  public byte opponentFrame;
  public int opponentAnimIndex;
    public boolean opponentCanAct = false;
  public int opponentCourtX;
  public int opponentCourtY;
  public int opponentGoalX;
  public int opponentGoalY;
  public byte opponentServeSide;
  public byte opponentStrokeSide;
  public byte opponentPoints;
  public byte opponentSets;
  public byte opponentGames;
  public byte[] opponentGamesBySet;
  public byte opponentLungeDivisor;
  public byte opponentRunSide;
  public byte opponentShotDepth;
  public byte opponentRunMomentum;
  public byte opponentSlideTicks;
  public byte opponentStrokeDelay;
  public byte[] playerStats;
  public byte[] opponentStats;
  public byte[] opponentOdds;
    public boolean[] opponentTacticFlags = new boolean[5];
  public byte gamesPlayed;
  public byte aceCount;
  public byte configX;
  public byte lobCount;
  public byte configZ;
  public byte netShotCount;
  public byte configFb;
  public byte deuceCount;
  public short rallyShotTotal;
  public short sidestepCount;
  public static final int cursorSound = 5;
  public static boolean lgDevice = false;
  public static boolean introBlink = false;
  public byte selection;
  public byte previousSelection;
  public byte selectedItem;
  public int helpPage;
  public boolean scrollReverse;

  private final void startThread()
  {
    try
    {
      // The initial frame delay is sceneFrameDelay, 200 ms unless the static has been changed first.
      frameDelay = sceneFrameDelay;
      // The lock must exist before the thread starts, because run() synchronizes on it straight
      // away.
      if (lock == null) {
        lock = new Object();
      }
      // Only the first call starts a thread. gameThread is never cleared, so later calls do
      // nothing, even after the loop has ended.
      if (gameThread == null)
      {
        gameThread = new Thread(this);
        running = true;
        gameThread.start();
        return;
      }
    }
    catch (Exception e) {}
  }
  
  // Sets the frame delay and wakes the paused loop.
  public final void resumeLoop(int delay)
  {
    frameDelay = delay;
    // If the loop is already running, only the delay changes. Calling this before startThread has
    // created the lock throws NullPointerException.
    if (!running)
    {
      // The flag is set before notify so the woken thread's while check sees true and leaves the
      // wait loop.
      running = true;
      synchronized (lock)
      {
        lock.notify();
      }
      return;
    }
  }
  
  public final void pauseLoop()
  {
    try
    {
      // The loop only sees this flag at the top of a frame, so one more sleep and repaint can
      // still follow.
      running = false;
      Thread.yield();
      return;
    }
    catch (Exception e) {}
  }
  
  public final void run()
  {
    long timeA = 0L;
    long timeB = 0L;
    try
    {
      for (;;)
      {
        // The delay doubles as the stop signal. resumeLoop(0) wakes a paused loop, and it ends
        // after one more frame.
        if (frameDelay <= 0) {
          return;
        }
        synchronized (lock)
        {
          // The loop guards against spurious or timed-out wakeups. The long timeout only makes the
          // thread re-check the flag now and then.
          while (!running) {
            lock.wait(1000000L);
          }
        }
        timeB = System.currentTimeMillis();
        // Elapsed time is measured from the previous frame's start. On the first frame startTime
        // is 0, so the elapsed value is huge and the short sleep is taken.
        timeA = timeB - startTime;
        // Sleeps only the rest of the frame budget. With a 200 ms delay and 150 ms elapsed, it
        // sleeps 50 ms.
        if (timeA < frameDelay) {
          Thread.sleep(frameDelay - timeA);
        } else {
          // If the frame overran, it still sleeps 10 ms so other threads get time.
          Thread.sleep(10L);
        }
        // The time after sleeping, when the frame is drawn, becomes the next reference.
        startTime = System.currentTimeMillis();
        repaintView();
      }
    }
    catch (Exception e) {}
  }
  
  private final void repaintView()
  {
    // The repaint area uses canvasWidth and canvasHeight, not screenWidth and screenHeight.
    repaint(0, 0, canvasWidth, canvasHeight);
  }

    /**
     * Setup order matters: storage, tables, layout and images are all in place before the first
     * state is set and the game thread starts.
     */
    public Game(MIDlet m) {

        // Called first, ahead of initLayout; under MIDP the canvas size can change when
        // full-screen mode is switched.
        setFullScreenMode(GameConfig.fullScreen);

        midlet = m;
        soundPlayer = new SoundPlayer();
        DeviceChecker deviceChecker = new DeviceChecker(this);
        deviceChecker.isSkModel();
        deviceChecker.flagMemoryCheck();
        deviceChecker.isLgModel();

        resources = new ResourceLoader();
        fontPainter = new GameFont(this);
        slideTextFont = new BitmapFont2();
        scoreView = new SpriteDrawer();
        textRenderer = new BitmapFont();
        openStorage();
        initSetScoreTables();
        loadSettings();
        initLayout();
        loadSpriteTables();
        // Static field, so every Game instance shares this atlas and the last constructor to run
        // replaces it.
        atlasImage = ResourceLoader.loadImage(49);
        loadPlayer();
        // soundOption is read only after openStorage and loadPlayer, so a value set by those steps
        // decides sound; the default of 0 leaves sound on.
        if (soundOption == 1) {
            soundPlayer.soundEnabled = false;
        } else {
            soundPlayer.soundEnabled = true;
        }
        // The starting state is set before startThread, so the game thread's first pass already
        // runs in that state.
        setScreenState((byte) 61);
        startThread();
        // This runs on the constructing thread after the game thread has started, so it can
        // overlap the first passes of the loop.
        resources.loadShortEntry(0);
    }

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
    public final void resumeSavedGame()
    {
        // State is loaded and the level set up before the splash check, because levelIndex may
        // change here.
        loadState();
        setupCupMatch();

        // Redraw the splash buffer when the level changed
        if (splashLevel != levelIndex)
        {
            drawCourtBackdrop(SplashCanvas.bufferGraphics);
        }

        // Game state transition logic
        if (screenState == 80)
        {
            initImages();
            initPointPositions();

            // The value 2 is consumed once and cleared here, so the repair or damage and the score
            // are applied only once.
            if (faultCount == 2)
            {
                faultCount = 0;
                if (servingSide == 100)
                {
                    shiftMomentumToPlayer(1);
                    scorePoint((byte)50);
                }
                else
                {
                    shiftMomentumToOpponent(1);
                    scorePoint((byte)100);
                }
            }

            resumeLoop(matchFrameDelay);

            // After state 80 the game moves to state 30 or 50 depending on whether state is below
            // 50. States 95 and 96 are remapped to 40 and 65, and every other state is passed
            // straight to setScreenState.
            if (matchState < 50)
            {
                setMatchState((byte)30);
            }
            else
            {
                setMatchState((byte)50);
            }
        }
        else if (screenState == 95)
        {
            setScreenState((byte)40);
        }
        else if (screenState == 96)
        {
            setScreenState((byte)65);
        }
        else
        {
            setScreenState(screenState);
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
    public final void drawStatBar(Graphics graphics, int index)
    {
        int width = getClipWidth();
        short height = screenHeight;
        // On half-pixel layouts the height is treated as at least 200, so the fixed offsets from
        // the centre keep the same positions.
        if (SplashCanvas.landscape && height < 200)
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
        // first, and the clip then limits the frame image to playerStats[index]/2 pixels. For
        // example, 200 shows 100 pixels.
        graphics.fillRect(width / 2 + 20, height / 2 - 53 + 1 + index * 14, 105, 7);
        graphics.setClip(width / 2 + 20, height / 2 - 53 + 1 + index * 14, playerStats[index] / 2, 7);
        graphics.drawImage(logoFrames[1], width / 2 + 20, height / 2 - 53 + 1 + index * 14, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the upper value bar and its number.
     */
    public final void drawSparePointsBar(Graphics graphics)
    {
        int width = getClipWidth();
        short height = screenHeight;
        if (SplashCanvas.landscape && height < 200)
        {
            height = 200;
        }

        graphics.setClip(0, 0, width, height);
        graphics.setColor(2044451);
        graphics.fillRect(width / 2 + 5, height / 2 - 56 - 28 + 1, 78, 7);

        // The value is capped at 100 for the fill, so at most 50 of the 78 pixels are shown. The
        // number is drawn uncapped, just right of the fill. For example, 60 fills 30 pixels and
        // puts the digits at width/2 + 36.
        short value = statPoints > 100 ? 100 : statPoints;
        graphics.setClip(width / 2 + 5, height / 2 - 56 - 28 + 1, value / 2, 7);
        graphics.drawImage(logoFrames[0], width / 2 + 5, height / 2 - 56 - 28 + 1, Graphics.TOP | Graphics.LEFT);

        drawNumber(graphics, statPoints, width / 2 + 5 + value / 2 + 1, height / 2 - 56 - 28 + 1 + 1, 0);
    }

    /**
     * Draws the lower value bar and its number.
     */
    public final void drawStaminaBar(Graphics graphics)
    {
        int width = getClipWidth();
        short height = screenHeight;
        if (SplashCanvas.landscape && height < 200)
        {
            height = 200;
        }

        graphics.setClip(0, 0, width, height);
        graphics.setColor(2044451);
        // This bar sits 13 pixels below the upper bar, at height/2 - 70 compared with height/2 -
        // 83.
        graphics.fillRect(width / 2 + 5, height / 2 - 53 - 28 + 1 + 10, 78, 7);

        short value = ballsMax > 100 ? 100 : ballsMax;
        graphics.setClip(width / 2 + 5, height / 2 - 53 - 28 + 1 + 10, value / 2, 7);
        graphics.drawImage(logoFrames[0], width / 2 + 5, height / 2 - 53 - 28 + 1 + 10, Graphics.TOP | Graphics.LEFT);

        drawNumber(graphics, ballsMax, width / 2 + 5 + value / 2 + 1, height / 2 - 53 - 28 + 1 + 10 + 1, 0);
    }

    /**
     * Allocates and clears the two five-entry byte arrays.
     */
    public final void initSetScoreTables()
    {
        opponentGamesBySet = new byte[5];
        playerGamesBySet = new byte[5];
        // The shared loopIndex field is the loop counter, so it is left at 5.
        loopIndex = 0;
        while (loopIndex < 5)
        {
            opponentGamesBySet[loopIndex] = 0;
            playerGamesBySet[loopIndex] = 0;
            loopIndex++;
        }
    }

    /**
     * Clears the screen, draws the logo and the skip prompt.
     */
    public final void drawFrame(Graphics graphics)
    {
        clearScreen(graphics);
        drawScreenBufferCentered(graphics);
        drawSkipPrompt(graphics);
    }

    /**
     * Draws the splash buffer centred on the screen.
     */
    public final void drawScreenBufferCentered(Graphics graphics)
    {
        graphics.setClip(canvasWidth / 2 - SplashCanvas.bufferWidth / 2, canvasHeight / 2 - SplashCanvas.bufferHeight / 2, SplashCanvas.bufferWidth, SplashCanvas.bufferHeight);
        graphics.drawImage(SplashCanvas.buffer, canvasWidth / 2 - SplashCanvas.bufferWidth / 2, canvasHeight / 2 - SplashCanvas.bufferHeight / 2, Graphics.TOP | Graphics.LEFT);
        // The logo clip is replaced through resetClip before returning.
        resetClip(graphics);
    }

    /**
     * Resets translation and clip, then fills the screen with black.
     */
    public final void drawTransition(Graphics graphics)
    {
        resetTranslation(graphics);

        // Unlike clearScreen, this also sets the clip before filling. clearScreen fills within
        // whatever clip is current.
        resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Resets translation, then fills the screen with black.
     */
    public final void clearScreen(Graphics graphics)
    {

        resetTranslation(graphics);

        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Slides text in from the left along a sine curve; restarts after the given duration.
     */
    public final void drawScrollingLeft(Graphics graphics, String text, int duration)
    {
        // leftSlideFrame counts frames, and offset maps 0..duration frames onto 0..180 for sine. duration
        // must be non-zero or this division throws.
        int offset = (180 * leftSlideFrame) / duration;
        // In state 80 the text is centred in the area below topMargin. Elsewhere it is centred on
        // the whole screen.
        int yPos = cameraY + topMargin + (screenHeight - topMargin) / 2 - 7 * textRenderer.scale;
        if (screenState != 80)
        {
            yPos = screenHeight / 2 + cameraY - 7 * textRenderer.scale;
        }

        // Once offset passes 180 nothing is drawn that frame, and the counter restarts. After the
        // increment below it is 1 again.
        if (offset < 181)
        {
            // cameraX and cameraY are added because updateCamera translates by -cameraX and
            // -cameraY. Adding them back keeps the text fixed to the screen rather than the scene.
            textRenderer.drawOutlinedText(graphics, text, -40 + (sine(offset) * (screenWidth / 2 + 40)) / 1000 + cameraX, yPos, (byte)3);
        }
        else
        {
            leftSlideFrame = 0;
        }
        leftSlideFrame++;
    }

    /**
     * Slides text in from the right along a sine curve; restarts after the given duration.
     */
    public final void drawScrollingRight(Graphics graphics, String text, int duration)
    {
        int offset = (180 * rightSlideFrame) / duration;
        int yPos = cameraY + topMargin + (screenHeight - topMargin) / 2 - 7 * textRenderer.scale;
        if (screenState != 80)
        {
            yPos = screenHeight / 2 + cameraY - 7 * textRenderer.scale;
        }

        if (offset < 181)
        {
            // This mirrors the left slide. It starts at screenWidth + 38 and moves left by the
            // same curve amount.
            textRenderer.drawOutlinedText(graphics, text, -40 + (screenWidth + 78) - (sine(offset) * (screenWidth / 2 + 40)) / 1000 + cameraX, yPos, (byte)3);
        }
        else
        {
            rightSlideFrame = 0;
        }
        rightSlideFrame++;
    }

    /**
     * Dialogue scene using string table 25.
     */
    public final void drawSceneA(Graphics graphics)
    {
        // stateFrame is the scene frame. Frame 1 loads the table and hides both sides, with -1
        // meaning hidden. A line stays shown until the same side is given a new index. The table
        // must hold every index used below.
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(25);
            setLeftIndex(-1);
            setRightIndex(-1);
        }

        if (stateFrame == 15)
        {
            setRightIndex(0);
        }
        else if (stateFrame == 45)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 75)
        {
            setRightIndex(2);
        }
        else if (stateFrame == 105)
        {
            setLeftIndex(3);
        }
        else if (stateFrame == 135)
        {
            setRightIndex(4);
        }
        else if (stateFrame == 165)
        {
            setLeftIndex(5);
        }
        else if (stateFrame == 195)
        {
            setRightIndex(6);
        }
        else if (stateFrame == 225)
        {
            setLeftIndex(7);
        }
        else if (stateFrame == 255)
        {
            setRightIndex(8);
        }
        else if (stateFrame == 285)
        {
            setLeftIndex(9);
        }
        else if (stateFrame == 315)
        {
            setRightIndex(10);
        }
        else if (stateFrame == 345)
        {
            setLeftIndex(11);
        }
        else if (stateFrame == 375)
        {
            setRightIndex(12);
        }
        else if (stateFrame == 405)
        {
            setLeftIndex(13);
        }
        else if (stateFrame == 435)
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
        if (stateFrame == 455)
        {
            setScreenState((byte)42);
        }
    }

    /**
     * Dialogue scene using string table 26.
     */
    public final void drawSceneB(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(26);
            setLeftIndex(-1);
        }
        else if (stateFrame == 15)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 45)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 75)
        {
            setLeftIndex(2);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (stateFrame == 105)
        {
            setScreenState((byte)44);
        }
    }

    /**
     * Dialogue scene using string table 27.
     */
    public final void drawSceneC(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(27);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 10)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 40)
        {
            setRightIndex(1);
        }
        else if (stateFrame == 70)
        {
            setLeftIndex(2);
        }
        else if (stateFrame == 100)
        {
            setRightIndex(3);
        }
        else if (stateFrame == 130)
        {
            setLeftIndex(4);
        }
        else if (stateFrame == 150)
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

        if (stateFrame == 180)
        {
            setScreenState((byte)49);
        }
    }

    /**
     * Dialogue scene using string table 28.
     */
    public final void drawSceneD(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(28);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 10)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 40)
        {
            setRightIndex(1);
        }
        else if (stateFrame == 70)
        {
            setLeftIndex(2);
        }
        else if (stateFrame == 100)
        {
            setRightIndex(3);
        }
        else if (stateFrame == 130)
        {
            setLeftIndex(4);
        }
        else if (stateFrame == 150)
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

        if (stateFrame == 180)
        {
            setScreenState((byte)48);
        }
    }

    /**
     * Dialogue scene using string table 29.
     */
    public final void drawSceneE(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(29);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 11)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 41)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 71)
        {
            setLeftIndex(2);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (stateFrame == 100)
        {
            setScreenState((byte)51);
        }
    }

    /**
     * Dialogue scene using string table 30.
     */
    public final void drawSceneF(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(30);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 11)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 41)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 71)
        {
            setLeftIndex(2);
        }
        else if (stateFrame == 101)
        {
            setLeftIndex(3);
        }
        else if (stateFrame == 131)
        {
            setLeftIndex(4);
        }

        if (leftIndex > -1)
        {
            drawLeftLabel(graphics, labels[leftIndex]);
        }

        if (stateFrame == 160)
        {
            setScreenState((byte)50);
        }
    }

    /**
     * Dialogue scene using string table 31.
     */
    public final void drawSceneG(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(31);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 10)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 40)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 70)
        {
            setRightIndex(2);
        }
        else if (stateFrame == 100)
        {
            setLeftIndex(3);
        }
        else if (stateFrame == 130)
        {
            setLeftIndex(4);
        }
        else if (stateFrame == 160)
        {
            setRightIndex(5);
        }
        else if (stateFrame == 190)
        {
            setLeftIndex(6);
        }
        else if (stateFrame == 220)
        {
            setRightIndex(7);
        }
        else if (stateFrame == 250)
        {
            setRightIndex(8);
        }
        else if (stateFrame == 280)
        {
            setLeftIndex(9);
        }
        else if (stateFrame == 310)
        {
            setLeftIndex(10);
        }
        else if (stateFrame == 340)
        {
            setRightIndex(11);
        }
        else if (stateFrame == 370)
        {
            setLeftIndex(12);
        }
        else if (stateFrame == 400)
        {
            setRightIndex(13);
        }
        else if (stateFrame == 430)
        {
            setLeftIndex(14);
        }
        else if (stateFrame == 460)
        {
            setRightIndex(15);
        }
        else if (stateFrame == 490)
        {
            setLeftIndex(16);
        }
        else if (stateFrame == 520)
        {
            setLeftIndex(17);
        }
        else if (stateFrame == 550)
        {
            setRightIndex(18);
        }
        else if (stateFrame == 580)
        {
            setLeftIndex(19);
        }
        else if (stateFrame == 610)
        {
            setRightIndex(20);
        }
        else if (stateFrame == 640)
        {
            setLeftIndex(21);
        }
        else if (stateFrame == 670)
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

        if (stateFrame == 720)
        {
            setScreenState((byte)50);
        }
    }

    /**
     * Dialogue scene using string table 32.
     */
    public final void drawSceneH(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(32);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 10)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 40)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 70)
        {
            setRightIndex(2);
        }
        else if (stateFrame == 100)
        {
            setLeftIndex(3);
        }
        else if (stateFrame == 130)
        {
            setRightIndex(4);
        }
        else if (stateFrame == 160)
        {
            setLeftIndex(5);
        }
        else if (stateFrame == 190)
        {
            setRightIndex(6);
        }
        else if (stateFrame == 220)
        {
            setLeftIndex(7);
        }
        else if (stateFrame == 250)
        {
            setRightIndex(8);
        }
        else if (stateFrame == 280)
        {
            setRightIndex(9);
        }
        else if (stateFrame == 310)
        {
            setLeftIndex(10);
        }
        else if (stateFrame == 340)
        {
            setRightIndex(11);
        }
        else if (stateFrame == 370)
        {
            setLeftIndex(12);
        }
        else if (stateFrame == 400)
        {
            setLeftIndex(13);
        }
        else if (stateFrame == 430)
        {
            setRightIndex(14);
        }
        else if (stateFrame == 460)
        {
            setLeftIndex(15);
        }
        else if (stateFrame == 490)
        {
            setLeftIndex(16);
        }
        else if (stateFrame == 520)
        {
            setLeftIndex(17);
        }
        else if (stateFrame == 550)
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

        if (stateFrame == 580)
        {
            setScreenState((byte)52);
        }
    }

    /**
     * Dialogue scene using string table 33; the first line is prefixed with part of the name.
     */
    public final void drawSceneI(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(33);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 10)
        {
            setLeftIndex(0);
            // This prefix is applied once, when the line is selected, and playerName needs at least
            // 4 characters. The label array entry itself is replaced, so later frames draw the
            // prefixed text.
            labels[leftIndex] = new StringBuffer(String.valueOf(playerName.substring(2,4))).append("ah ").append(labels[leftIndex]).toString();
        }
        else if (stateFrame == 40)
        {
            setRightIndex(1);
        }
        else if (stateFrame == 70)
        {
            setLeftIndex(2);
        }
        else if (stateFrame == 100)
        {
            setLeftIndex(3);
        }
        else if (stateFrame == 130)
        {
            setRightIndex(4);
        }
        else if (stateFrame == 160)
        {
            setLeftIndex(5);
        }
        else if (stateFrame == 190)
        {
            setLeftIndex(6);
        }
        else if (stateFrame == 220)
        {
            setLeftIndex(7);
        }
        else if (stateFrame == 250)
        {
            setRightIndex(8);
        }
        else if (stateFrame == 280)
        {
            setLeftIndex(9);
        }
        else if (stateFrame == 310)
        {
            setRightIndex(10);
        }
        else if (stateFrame == 340)
        {
            setLeftIndex(11);
        }
        else if (stateFrame == 370)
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

        if (stateFrame == 400)
        {
            setScreenState((byte)60);
        }
    }

    /**
     * Dialogue scene using the string table for the current level, starting at 33.
     */
    public final void drawSceneJ(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            // Level 0 reads table 33, the same table drawSceneI uses.
            labels = resources.loadStrings(33 + levelIndex);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 20)
        {
            setLeftIndex(0);
        }
        else if (stateFrame == 50)
        {
            setRightIndex(1);
        }
        else if (stateFrame == 80)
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

        if (stateFrame == 120)
        {
            setScreenState((byte)96);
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
    public final void drawSceneK(Graphics graphics)
    {
        if (stateFrame == 1)
        {
            labels = resources.loadStrings(37 + levelIndex);
            setLeftIndex(-1);
            setRightIndex(-1);
        }
        else if (stateFrame == 15)
        {
            setLeftIndex(0);
            labels[leftIndex] = new StringBuffer(String.valueOf(playerName.substring(2,4))).append("ah ").append(labels[leftIndex]).toString();
        }
        else if (stateFrame == 45)
        {
            setLeftIndex(1);
        }
        else if (stateFrame == 75)
        {
            setLeftIndex(2);
        }
        else if (stateFrame == 105)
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
        leftTextFrame = 0;
    }

    /**
     * Sets the index of the right label to display.
     * Updates the label and resets the associated run count.
     */
    public final void setRightIndex(int index)
    {
        rightIndex = (byte)index;
        rightTextFrame = 0;
    }

    /**
     * Draws the left label with a character and text animation.
     * Manages the drawing of the left character and the associated text based on frame count.
     */
    public final void drawLeftLabel(Graphics graphics, String text)
    {
        int yPos = canvasHeight / 4 - 50;
        // On screens under 170 pixels tall, the portrait is pinned to the top edge.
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
            if (leftTextFrame == 0 || leftTextFrame == 40)
            {
                graphics.drawImage(ResourceLoader.loadImage(5), canvasWidth / 2, yPos, Graphics.TOP | Graphics.HCENTER);
            }

            if (leftTextFrame < 40)
            {
                if (leftTextFrame == 0)
                {
                    resetLeftTalk();
                }

                fontPainter.setTextColor(0xFFFFFF);
                // The text starts at half width minus 80 with wrap width half width plus 80, so it
                // always ends at the right screen edge. For example, a 240-wide screen gives x 40
                // and wrap width 200.
                fontPainter.wrapWidth = canvasWidth / 2 + 80;
                fontPainter.drawTextAt(graphics, text, canvasWidth / 2 - 80, yPos + 8);
                leftTextFrame++;
            }

            if (screenState == 40 || screenState == 46 || screenState == 47)
            {
                drawOpponentPortrait(graphics);
            }
            else
            {
                drawLeftPortrait(graphics);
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
        // The portrait is anchored BOTTOM|HCENTER, so yPos is its bottom edge. On short screens it
        // sits on the screen bottom, and the text is drawn 60 pixels above it.
        int yPos = canvasHeight * 3 / 4 + 50;
        if (screenHeight < 170)
        {
            yPos = canvasHeight;
        }

        try
        {
            if (rightTextFrame == 0 || rightTextFrame == 40)
            {
                graphics.drawImage(ResourceLoader.loadImage(6), canvasWidth / 2, yPos, Graphics.BOTTOM | Graphics.HCENTER);
            }

            if (rightTextFrame < 40)
            {
                if (rightTextFrame == 0)
                {
                    resetRightTalk();
                }

                fontPainter.setTextColor(0xFFFFFF);
                fontPainter.wrapWidth = canvasWidth / 2 + 80;
                fontPainter.drawTextAt(graphics, text, canvasWidth / 2 - 80, yPos - 60);
                rightTextFrame++;
            }

            drawRightPortrait(graphics);
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Draws the splash buffer at its horizontal offset.
     */
    public final void drawScreenBuffer(Graphics graphics)
    {
        // bufferOffsetX is the left offset initLayout computes when the screen is wider than the
        // buffer.
        graphics.drawImage(SplashCanvas.buffer, bufferOffsetX, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the "After 6 months" text on the canvas.
     * Fades the text colour in and out based on the frame counter and centers the text on the screen.
     */
    public final void drawAfterMonths(Graphics graphics)
    {
        // Frames 20 to 27 step the colour index from 7 down to 0, frames 28 to 36 hold 0, and
        // frames 37 to 44 step back from 0 to 7. Every other frame uses 7, so fadeColors needs at
        // least 8 entries.
        if (stateFrame > 19 && stateFrame < 28)
        {
            fontPainter.setTextColor(fadeColors[27 - stateFrame]);
        }
        else if (stateFrame > 27 && stateFrame < 37)
        {
            fontPainter.setTextColor(fadeColors[0]);
        }
        else if (stateFrame > 36 && stateFrame < 45)
        {
            fontPainter.setTextColor(fadeColors[stateFrame - 37]);
        }
        else
        {
            fontPainter.setTextColor(fadeColors[7]);
        }

        fontPainter.wrapWidth = canvasWidth;
        fontPainter.drawStyledString(graphics, "After 6 months...", canvasWidth / 2, canvasHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
        if (stateFrame == 50)
        {
            setScreenState((byte)53);
        }
    }

    /**
     * Initializes the layout of the scene based on the screen width and height.
     * Sets scroll limits, step sizes and the offsets of the splash buffer.
     */
    public final void initLayout()
    {
        canvasWidth = screenWidth = (short)GameConfig.screenWidth;
        canvasHeight = screenHeight = (short)GameConfig.screenHeight;
        // For a 176-wide screen this is 94 pixels of horizontal scroll. It becomes negative on
        // screens wider than 270.
        scrollMaxX = (short)(270 - screenWidth);
        scrollMaxY = (short)(240 - screenHeight);
        stepX = (short)(screenWidth / 10);
        stepY = (short)(screenHeight / 10);
        if (screenWidth > SplashCanvas.bufferWidth)
        {
            // bufferOffsetX and marginX are only assigned when the screen is wider than the
            // buffer. Otherwise they keep their previous values.
            bufferOffsetX = (screenWidth - SplashCanvas.bufferWidth) / 2;
            marginX = (screenWidth - SplashCanvas.bufferWidth) / 2;
        }
        try
        {
            if (narrowScreen)
            {
                marginY = canvasHeight / 2 - 78;
            }

            // This check runs after the narrowScreen branch, so a buffer shorter than the screen
            // overrides that marginY.
            if (SplashCanvas.bufferHeight < screenHeight)
            {
                marginY = (screenHeight - SplashCanvas.bufferHeight) / 2;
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
    public final void drawCourtBackdrop(Graphics graphics)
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
    public final void loadImageStep(int step)
    {
        // Each index loads one piece, spreading the work over successive frames. Null checks keep
        // images that are already loaded, but playerShadowImage and opponentShadowImage are reloaded every time
        // index 25 is reached.
        try
        {
            if (step == 10)
            {
                // Garbage is collected before the larger loads that follow.
                System.gc();
                resetClip(SplashCanvas.bufferGraphics);
            }

            // The splash is redrawn here only when the level changed and the state is not 100.
            if (step == 15 && screenState != 100 && splashLevel != levelIndex)
            {
                drawCourtBackdrop(SplashCanvas.bufferGraphics);
            }

            if (step == 20)
            {
                loadPortraits();
            }

            if (step == 25)
            {
                playerShadowImage = loadImage(resources.loadPack(1010));
                opponentShadowImage = loadImage(resources.loadPack(1002));
            }

            if (step == 30 && ballSpriteImage == null)
            {
                ballSpriteImage = loadImage(resources.loadPack(1000));
            }

            if (step == 35 && aimImage == null)
            {
                aimImage = loadImage(resources.loadPack(1001));
            }

            if (step == 40 && arrowImage == null)
            {
                arrowImage = ResourceLoader.loadImage(14);
            }

            // Button images are not loaded on narrow screens.
            if (step == 45 && leftPanelImage == null && !narrowScreen)
            {
                loadButtonImage((byte)100);
            }

            if (step == 50 && rightPanelImage == null && !narrowScreen)
            {
                loadButtonImage((byte)50);
            }

            if (step == 55 && scoreCardImage == null)
            {
                scoreCardImage = copyImage(ResourceLoader.loadImage(10));
            }

            if (step == 70 && flashImage == null)
            {
                flashImage = loadImage(resources.loadPack(1019));
            }

            if (step == 85 && powerBarImage == null)
            {
                powerBarImage = copyImage(ResourceLoader.loadImage(51));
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
            rightPanelImage = null;
            leftPanelImage = null;
            return;
        }

        if (kind == 100)
        {
            leftPanelImage = ResourceLoader.loadImage(17);
        }
        else if (kind == 50)
        {
            rightPanelImage = ResourceLoader.loadImage(18);
        }
    }

    /**
     * Loads the images due at the current frame counter.
     */
    public final void loadImageStepForFrame()
    {
        loadImageStep(stateFrame);
    }

    /**
     * Clears the match counters that computeExperience turns into experience.
     */
    public final void resetMatchStats()
    {
        gamesPlayed = 0;
        aceCount = 0;
        sidestepCount = 0;
        configX = 0;
        lobCount = 0;
        configZ = 0;
        netShotCount = 0;
        deuceCount = 0;
        configFb = 0;
        rallyShotTotal = 0;
    }

    /**
     * Returns the width stored for a position, one entry per 200 units.
     * Positions of 50000 and above return 250.
     */
    public final int depthToScreenY(int depth)
    {
        // There is one entry per 200 units, so depthToScreenYTable needs 250 entries to cover indexes
        // below 50000. For example, 12345 reads entry 61. Java division truncates toward zero, so
        // -1 to -199 read entry 0 and -200 or below throw.
        if (depth < 50000)
        {
            return depthToScreenYTable[depth / 200];
        }
        return 250;
    }

    /**
     * Calculates the zoom factor for rendering a ball.
     */
    public final int projectX(int lateral, int screenY)
    {
        // This method writes animStep, adjustedY, ballY and ballZ as side effects, so those fields
        // hold this call's values afterwards.
        animStep = 235000;
        adjustedY = screenY - 38;
        ballY = lateral;
        // Worked example: screenY 38 gives adjustedY 0 and ballZ = 493*160/235 = 335. With ballY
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
     * Scales a value by a factor derived from screenY.
     */
    public final int projectHeight(int height, int screenY)
    {
        adjustedY = screenY - 38;
        // angle is 50 + adjustedY/4, so screenY 38 gives 50 and screenY 238 gives 100. For example,
        // value 10000 with screenY 238 returns 100. This also overwrites the adjustedY and angle
        // fields.
        angle = 50 + ((adjustedY * 25) / 100);
        return (height * angle) / 10000;
    }

    /**
     * Eases the camera towards the target of the current state, clamped to the scroll limits,
     * and applies the translation.
     */
    public final void updateCamera(Graphics graphics)
    {
        int targetX = ballScreenX - screenWidth / 2;
        int targetY = ballScreenY - screenHeight / 2;
        // In this screen mode the camera is fixed. x is 0 and cameraY places world y 78 at the
        // vertical centre of the screen. The early return skips clamping, easing and the later
        // overrides.
        if (SplashCanvas.screenMode == 1750)
        {
            cameraX = 0;
            cameraY = 78 - canvasHeight / 2;
            graphics.translate(-cameraX, -cameraY);
            return;
        }
        else if (matchState == 35)
        {
            // While a drag with one of these buttons is active, the camera follows the aim point
            // instead of ballScreenX/ballScreenY.
            if (bounceStage == 1 && (ballState == 20 || ballState == 30 || ballState == 40 || ballState == 45))
            {
                targetX = aimX - screenWidth / 2;
                targetY = aimY - screenHeight / 2;
            }
        }
        else
        {
            if (matchState == 34 || matchState == 33)
            {
                // In states 33 and 34 the target point is placed at 1/5 or 4/5 of the screen width
                // and 19/20 of its height, rather than centred. The value 125 in playerServeSide or
                // opponentServeSide picks the side, with servingSide 50 reversing the choice.
                if (servingSide == 50)
                {
                    if (playerServeSide == 125)
                    {
                        targetX = ballScreenX - screenWidth * 4 / 5;
                    }
                    else
                    {
                        targetX = ballScreenX - screenWidth * 1 / 5;
                    }
                    targetY = ballScreenY - screenHeight * 19 / 20;
                }
                else
                {
                    if (opponentServeSide == 125)
                    {
                        targetX = ballScreenX - screenWidth * 1 / 5;
                    }
                    else
                    {
                        targetX = ballScreenX - screenWidth * 4 / 5;
                    }
                    targetY = ballScreenY - screenHeight * 19 / 20;
                }
            }
            else if (matchState != 35)
            {
                // All other states aim at the middle of the scroll range.
                targetX = scrollMaxX / 2;
                targetY = scrollMaxY / 2;
            }
        }


        // The target is clamped to 0..scrollMaxX and 0..scrollMaxY, both set by initLayout.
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
        else if (targetY > scrollMaxY)
        {
            targetY = scrollMaxY;
        }

        if (cameraX == targetX)
        {
            cameraX = targetX;
        }
        else if (cameraX > targetX)
        {
            // The camera moves 3 pixels per frame while more than 2 pixels from the target and 1
            // pixel when within 2, so it never overshoots the target.
            if (Math.abs(cameraX - targetX) > 2)
            {
                cameraX -= 3;
            }
            else
            {
                cameraX--;
            }
        }
        else if (Math.abs(cameraX - targetX) > 2)
        {
            cameraX += 3;
        }
        else
        {
            cameraX++;
        }

        if (cameraY == targetY)
        {
            cameraY = targetY;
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
        if (scrollMaxY < 0)
        {
            cameraY = scrollMaxY / 2;
        }

        // When the screen is wider than the splash buffer, the horizontal easing is overridden
        // with a fixed negative offset that centres the scene. For example, a 240-wide screen with
        // a 176-wide buffer gives marginX 32, so translate shifts everything 32 pixels right.
        if (marginX > 0)
        {
            cameraX = -marginX;
        }

        graphics.translate(-cameraX, -cameraY);
    }

    /**
     * The offscreen buffer is clipped to its own size. The screen is clipped to whichever of
     * buffer and screen is larger on each axis, so nothing drawn to either gets cut.
     */
    public static final void resetClip(Graphics graphics) {
        if (graphics == SplashCanvas.bufferGraphics) {
            graphics.setClip(0, 0, SplashCanvas.buffer.getWidth(), SplashCanvas.buffer.getHeight());
        } else {
            graphics.setClip(0, 0, SplashCanvas.bufferWidth > canvasWidth ? (int) SplashCanvas.bufferWidth : (int) canvasWidth,
                    SplashCanvas.bufferHeight > canvasHeight ? (int) SplashCanvas.bufferHeight : (int) canvasHeight);
        }
    }

    public static final void resetTranslation(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    public final void drawPauseMenu(Graphics graphics) {
        int clipX = this.marginX + 5;
        int clipY = canvasHeight - 5 - 87;
        graphics.setClip(clipX, clipY, 72, 72);
        // The 72x72 clip exposes the atlas region that starts at (14, 48).
        graphics.drawImage(atlasImage, clipX - 14, clipY - 48, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawCursor(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, 12, 12);
        // The 12x12 clip exposes the atlas region at (48, 136).
        graphics.drawImage(atlasImage, x - 48, y - 136, Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics gfx) {
        // stateFrame acts as the timer for the current state. Checks like == 10 fire on one
        // frame only.
        this.stateFrame++;
        if (screenState == 80) {
            if (this.pauseRequested) {
                gfx.setColor(0);
                gfx.setClip(0, 0, 176, 220);
                gfx.fillRect(0, 0, 176, 220);
            }
            if (this.stateFrame < 2) {
                gfx.setClip(0, 0, canvasWidth, canvasHeight);
                gfx.setColor(0);
                gfx.fillRect(0, 0, canvasWidth, canvasHeight);
            }

            // The updates run before drawing. One of them can change screenState, and the frame is
            // then dropped.
            this.updateCamera(gfx);
            this.updatePhysics();
            this.processPlayerInput();
            this.updatePlayer();
            this.updateState();
            this.updateOpponent();

            if (screenState != 80) return;

            this.drawBackground(gfx);
            // Depth order: when ballCourtY is below opponentCourtY the ball is painted behind both cars,
            // above playerCourtY in front of both, and otherwise between them.
            if (this.opponentCourtY > this.ballCourtY) {
                this.drawBall(gfx);
                this.drawOpponentSprite(gfx);
                this.drawPlayerSprite(gfx);
            } else if (this.playerCourtY < this.ballCourtY) {
                this.drawOpponentSprite(gfx);
                this.drawPlayerSprite(gfx);
                this.drawBall(gfx);
            } else {
                this.drawOpponentSprite(gfx);
                this.drawBall(gfx);
                this.drawPlayerSprite(gfx);
            }
            this.paintHud(gfx);
            resetClip(gfx);
            this.drawMatchOverlay(gfx);
            this.paintEdgeMasks(gfx);
            // At the start of a match one full frame is drawn, then the state moves to 79.
            if (this.pauseRequested) {
                screenState = 79;
                this.pauseRequested = false;
            }
        } else if (screenState == 79) {
            this.drawPauseMenu(gfx);
            // The cursor starts 9 pixels into the spinner box and moves 14 pixels per menu entry.
            this.drawCursor(gfx, this.marginX + 5 + 57, canvasHeight - 5 - 87 + 9 + 14 * this.menuIndex);
        } else if (screenState == 61) {
            this.splashScreen.paintTitleFrame(gfx);
        } else if (screenState == 70 || screenState == 71) {
            this.mainMenuScreen.paintSelectionBox(gfx);
        } else if (screenState == 76) {
            this.optionsScreen.drawCursors(gfx);
        } else if (screenState == 78 || screenState == 77 || screenState == 90 || screenState == 72 || screenState == 74 || screenState == 93 || screenState == 75) {
            this.drawZoomFrame(gfx);
            if (this.stateFrame == 10) {
                this.pauseLoop();
            }
        } else if (screenState == 73) {
            if (this.stateFrame == 10) {
                this.pauseLoop();
                String str = this.resources.loadStrings(21 + this.playerCharacter)[0];
                if (new DeviceChecker().Checker(this.getTotal(), str, this.credits, 1761)) {
                    this.setScreenState((byte) 78);
                }
            }
            this.drawZoomFrame(gfx);
        } else if (screenState == 93) {
            this.drawZoomFrame(gfx);
            if (this.stateFrame == 10) {
                this.pauseLoop();
            }
        } else if (screenState == 97) {
            short sw = screenHeight;
            this.drawTransition(gfx);
            if (SplashCanvas.landscape && sw < 200) {
                // On short half-pixel screens the menu shifts up (200 - screenHeight) / 10 pixels
                // per row and is laid out as if 200 tall. At height 160 that is 4 pixels per row.
                gfx.translate(0, -((200 - screenHeight) / 10) * this.selectedStatRow);
                sw = 200;
            }
            this.drawZoomFrame(gfx);
            this.drawCursor(gfx, canvasWidth / 2 + 6, sw / 2 - 50 - 5 + this.selectedStatRow * 14);
        } else if (screenState == 95 || screenState == 96 || screenState == 100) {
            if (this.stateFrame < 2) {
                resetClip(gfx);
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
            }
            if (this.stateFrame > 10) {
                // Past frame 10 the counter gains 5 per paint, so after the += 4 below it reads
                // 15, 20 and so on up to 110, and the == 110 test matches. The logo clip grows 1.2
                // pixels per counted frame, reaching 115 at counter 106.
                gfx.setClip(canvasWidth / 2 - 60 + 2, (canvasHeight / 2 - 18 + 15), (this.stateFrame - 10) * 120 / 100, 8);
                gfx.drawImage(this.logoFrames[0], canvasWidth / 2 - 60 + 2, (canvasHeight / 2 - 18 + 15), Graphics.TOP | Graphics.LEFT);
                this.stateFrame += 4;
            } else {
                this.drawZoomFrame(gfx);
            }
            this.loadImageStep(this.stateFrame);
            if (this.stateFrame == 110) {
                this.pauseLoop();
                resetClip(gfx);
                if (screenState == 100) {
                    this.resumeSavedGame();
                } else if (screenState == 95) {
                    this.setScreenState((byte) 40);
                } else {
                    this.setScreenState((byte) 65);
                }
            }
        } else if (screenState == 65) {
            if (this.imagesDisabled) {
                if (this.stateFrame == 1) {
                    this.menuScreens.drawTennisRocksTitle(gfx);
                    this.menuScreens.drawCourtPreview(gfx);
                    this.textRenderer.scale = 2;
                    // The text is centred in the area below topMargin, raised 7 pixels per scale
                    // step.
                    this.textRenderer.drawOutlinedText(gfx, this.cupNames[levelIndex], canvasWidth / 2, this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - this.textRenderer.scale * 7, (byte) 3);
                } else if (this.stateFrame == 20) {
                    this.menuScreens.drawInfoPanel(gfx);
                }
            } else {
                if (this.stateFrame < 40) {
                    if (this.stateFrame == 1) {
                        this.menuScreens.drawTennisRocksTitle(gfx);
                    }
                    this.menuScreens.drawCourtPreview(gfx);
                }
                if (this.stateFrame > 10 && this.stateFrame < 39) {
                    // Frames 24 to 26 move the shift 3 pixels in total.
                    if (this.stateFrame > 23 && this.stateFrame < 27) {
                        this.rightSlideFrame--;
                        this.leftSlideFrame--;
                    }
                    this.textRenderer.scale = 2;
                    this.textRenderer.fgColor = 0;
                    this.textRenderer.shadowColor = 5263440;
                    this.drawScrollingLeft(gfx, this.cupNames[levelIndex], 25);
                    this.textRenderer.fgColor = 0xFFFF00;
                    this.drawScrollingRight(gfx, this.cupNames[levelIndex], 25);
                } else if (this.stateFrame == 39) {
                    this.menuScreens.drawInfoPanel(gfx);
                }
                if (this.stateFrame == 40) {
                    this.pauseLoop();
                }
                if (this.bufferOffsetX > 0) {
                    gfx.setColor(0);
                    // Translation and clip are reset first so the side bars use screen
                    // coordinates.
                    resetTranslation(gfx);
                    resetClip(gfx);
                    gfx.fillRect(0, 0, this.bufferOffsetX, screenHeight);
                    gfx.fillRect(screenWidth - this.bufferOffsetX, 0, this.bufferOffsetX, screenHeight);
                }
            }
        } else if (screenState == 40) {
            if (this.stateFrame < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawSceneB(gfx);
        } else if (screenState == 42) {
            if (this.stateFrame < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawSceneC(gfx);
        } else if (screenState == 44) {
            short sw = screenHeight;
            this.clipZoomFrame(gfx);
            if (this.stateFrame < 11) {
                this.drawTransition(gfx);
                this.drawScreenBufferCentered(gfx);
                if (this.stateFrame == 10) {
                    this.menuScreens.drawPlayerStats(gfx);
                }
            }
            try {
                if (this.stateFrame == 1) {
                    // An exception on any frame only skips that frame's step. Frame 21 still
                    // pauses the loop.
                    this.playSound(12, false);
                } else if (this.stateFrame == 20) {
                    gfx.setClip(0, 0, canvasWidth, sw);
                    gfx.drawImage(ResourceLoader.loadImage(15), canvasWidth / 2, sw / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (this.stateFrame == 21) {
                    this.pauseLoop();
                }
            } catch (Exception exception) {
            }
        } else if (screenState == 46) {
            if (this.stateFrame < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawSceneF(gfx);
        } else if (screenState == 47) {
            if (this.stateFrame < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawSceneE(gfx);
        } else if (screenState == 49) {
            if (this.stateFrame < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawSceneH(gfx);
        } else if (screenState == 48) {
            if (this.stateFrame < 11) {
                this.clipZoomFrame(gfx);
                this.drawFrame(gfx);
            }
            this.drawSceneG(gfx);
        } else if (screenState == 51) {
            if (this.stateFrame < 11) {
                if (this.stateFrame < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawSceneI(gfx);
        } else if (screenState == 50) {
            if (this.stateFrame < 11) {
                if (this.stateFrame < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawSceneJ(gfx);
        } else if (screenState == 52) {
            if (this.stateFrame < 11) {
                resetTranslation(gfx);
                this.clipZoomFrame(gfx);
                gfx.setColor(0);
                gfx.fillRect(0, 0, canvasWidth, canvasHeight);
            }
            this.drawAfterMonths(gfx);
        } else if (screenState == 53) {
            if (this.stateFrame < 11) {
                if (this.stateFrame < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawSceneD(gfx);
        } else if (screenState == 60) {
            if (this.stateFrame < 11) {
                if (this.stateFrame < 2) {
                    this.drawTransition(gfx);
                }
                this.drawZoomFrame(gfx);
            }
            this.drawSceneA(gfx);
        } else if (screenState == 30) {
            if (this.credits == 0 && this.stateFrame == 40) {
                screenState = 90;
                this.saveState();
                this.setScreenState((byte) 31);
            }
            if (this.stateFrame == 1) {
                try {
                    gfx.drawImage(ResourceLoader.loadImage(5), canvasWidth / 2, canvasHeight / 2 - 50, Graphics.TOP | Graphics.HCENTER);
                    gfx.drawImage(FaceImages.getFace(23), canvasWidth / 2 - 88 + 10, canvasHeight / 2 - 50 + 60, Graphics.TOP | Graphics.LEFT);
                } catch (Exception exception) {
                }
            } else if (this.stateFrame == 2) {
                this.fontPainter.setTextColor(0xFFFFFF);
                this.fontPainter.wrapWidth = canvasWidth / 2 + 82;
                String[] strs = this.resources.loadStrings(50);
                if (this.credits > 0) {
                    this.fontPainter.drawTextAt(gfx, strs[0], canvasWidth / 2 - 82, canvasHeight / 2 - 50 + 8);
                    this.fontPainter.outlineEnabled = true;
                    this.fontPainter.setTextColor(0xFF0000);
                    this.fontPainter.outlineColor = 16758711;
                    // credits is shown as the credit count. With no credits the game-over path above
                    // is taken at frame 40.
                    this.fontPainter.drawTextAt(gfx, new StringBuffer("Credit(s): ").append(this.credits).toString(), canvasWidth / 2 - 20, canvasHeight / 2 - 50 + 8 + 45);
                } else {
                    this.fontPainter.drawTextAt(gfx, strs[1], canvasWidth / 2 - 82, canvasHeight / 2 - 50 + 8);
                }
            }
        } else if (screenState == 32) {
            if (this.stateFrame == 1) {
                this.drawSkipPrompt(gfx);
            }
            this.drawSceneK(gfx);
            if (this.stateFrame == 165) {
                // Cup index 4 with cupRound 6 ends the game. Otherwise play moves on to the next
                // cup through state 50.
                if (levelIndex == 4 && this.cupRound == 6) {
                    screenState = 90;
                    this.saveState();
                    this.setScreenState((byte) 31);
                } else {
                    ++levelIndex;
                    this.cupRound = 0;
                    this.setScreenState((byte) 50);
                }
            }
        } else if (screenState == 31) {
            if (this.stateFrame < 20) {
                this.clipZoomFrame(gfx);
                gfx.setColor(0);
                gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                this.textRenderer.scale = 1;
                this.textRenderer.fgColor = 0xFFFFFF;
                this.textRenderer.drawOutlinedText(gfx, "GAME OVER", canvasWidth / 2, canvasHeight / 2 - 5, (byte) 3);
            } else if (this.stateFrame == 40) {
                this.setScreenState((byte) 70);
            }
        }
        gfx.setColor(0xFF, 0, 0);
    }

    public final void drawZoomFrame(Graphics graphics) {
        // The clip is centred on the screen and grows by stepX and stepY each frame. With stepX 8,
        // frame 10 gives a width of 1 + 160 = 161.
        graphics.setClip(canvasWidth / 2 - this.stateFrame * this.stepX, canvasHeight / 2 - this.stateFrame * this.stepY, 1 + this.stateFrame * this.stepX * 2, 1 + this.stateFrame * this.stepY * 2);
        this.drawScreenBuffer(graphics);
    }

    public final void clipZoomFrame(Graphics graphics) {
        graphics.setClip(canvasWidth / 2 - this.stateFrame * this.stepX, canvasHeight / 2 - this.stateFrame * this.stepY, 1 + this.stateFrame * this.stepX * 2, 1 + this.stateFrame * this.stepY * 2);
    }

    public final void drawBackground(Graphics graphics) {
        graphics.setClip(this.cameraX, this.cameraY, screenWidth, screenHeight);
        graphics.drawImage(SplashCanvas.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Advances the ball by one frame: flight, bounces, court edges and the net.
    public final void updatePhysics() {
        // stepIndex counts frames within the current ball state. setBallState zeroes it, so the first
        // update after a state change sees 1, and the flight formulas divide it by stepCount.
        ++stepIndex;
        switch (ballState) {
            case 0:
                stepIndex = 0;
                resetBall();
                return;
            case 10:
                if (playerAction == 18) {
                    stepCount = 16;
                    bounceStage = 1;
                    arcHeight = 5;
                    // The sine argument sweeps 0 to 180 across stepCount (16) frames, so ballHeight
                    // rises above 4600 and falls back once. flag is true only for stepIndex 1 to 15.
                    ballHeight = 4600 + sine(180 * stepIndex / stepCount) * arcHeight;
                    if (stepIndex > 0 && stepIndex < stepCount) {
                        ballVisible = true;
                        break;
                    }
                    ballVisible = false;
                    break;
                }
                stepCount = 16;
                arcHeight = 5;
                bounceStage = 1;
                ballHeight = 4600 + sine(180 * stepIndex / stepCount) * arcHeight;
                if (stepIndex > 0 && stepIndex < stepCount) {
                    ballVisible = true;
                    break;
                }
                ballVisible = false;
                break;
            case 20:
                ballVisible = true;
                depthDirection = 1;
                playerShotDepth = 0;
                opponentShotDepth = 0;
                ballCourtX += latStep;
                ballCourtY += fwdStep;
                // The argument runs from 180 - angle at stepIndex 0 to 180 at stepIndex == stepCount, so the
                // height falls to zero as the flight ends.
                ballHeight = Math.abs(sine(180 - launchAngle + launchAngle * stepIndex / stepCount) * arcHeight);
                break;
            case 25:
                ballVisible = true;
                if (bounceStage < 6) {
                    if (ballCourtY < 30000) {
                        // Movement is damped by bounce: the step is scaled by (4 - playerShotDepth) /
                        // (bounceStage * 3), using playerShotDepth on the low side of 30000 and opponentShotDepth
                        // on the high side. Multiplication happens before division, so latStep 60,
                        // lateralDirection 1, playerShotDepth 0 and bounceStage 2 give 60 * 4 / 6 = 40.
                        ballCourtX += latStep * lateralDirection * (4 - playerShotDepth) / (bounceStage * 3);
                        ballCourtY += fwdStep * depthDirection * (4 - playerShotDepth) / (bounceStage * 3);
                    } else {
                        ballCourtX += latStep * lateralDirection * (4 - opponentShotDepth) / (bounceStage * 3);
                        ballCourtY += fwdStep * depthDirection * (4 - opponentShotDepth) / (bounceStage * 3);
                    }
                }
                // From bounce 5 on, the ball stays on the ground and the state becomes 50.
                // Sideways movement already stopped at bounce 6.
                if (bounceStage < 5) {
                    if (rallyStrokes == 0) {
                        ballHeight = Math.abs(sine(180 * stepIndex / (stepCount * 5 / 3)) * 5 / bounceStage);
                        break;
                    }
                    ballHeight = Math.abs(sine(180 * stepIndex / (stepCount - bounceStage)) * 5 / bounceStage);
                    break;
                }
                ballHeight = 0;
                setBallState((byte) 50);
                break;
            case 26:
                showTrail = false;
                if (bounceStage < 10) {
                    // The playerLungeDivisor grows by one each frame, so a ball that struck the net slows
                    // down steadily.
                    ballCourtX += latStep * lateralDirection / (bounceStage + stepIndex);
                    ballCourtY += fwdStep * depthDirection / (bounceStage + stepIndex);
                }
                if (bounceStage == 3) {
                    ballHeight = Math.abs(sine(90 * Math.abs(10 - stepIndex) / 10) * 3);
                    break;
                }
                if (bounceStage == 4) {
                    ballHeight = Math.abs(sine(180 * stepIndex / 10) * 3 / 2);
                }
                break;
            case 30:
            case 40:
                ballVisible = true;
                depthDirection = 1;
                bounceStage = 1;
                ballCourtX += latStep;
                ballCourtY += fwdStep;
                // The launch angle is fitted once, on the first frame of the flight, from the
                // height the ball had when struck.
                if (stepIndex == 1) {
                    computeLaunchAngle();
                }
                ballHeight = Math.abs(sine(launchAngle + (180 - launchAngle) * stepIndex / stepCount) * arcHeight);
                break;
            case 45:
                ballVisible = true;
                depthDirection = 1;
                bounceStage = 1;
                ballCourtX += latStep;
                ballCourtY += fwdStep;
                launchAngle = 80;
                ballHeight = Math.abs(sine(180 - launchAngle + launchAngle * stepIndex / stepCount) * arcHeight);
                break;
            case 50:
                ballVisible = true;
                return;
            default:
                break;
        }
        // The court runs from 1 to 59999 along ballCourtY. Hitting either end counts as a bounce and
        // flips the sign of depthDirection, which reverses fwdStep in state 25.
        if (ballCourtY <= 0) {
            ballCourtY = 1;
            ++bounceStage;
            depthDirection *= -1;
        } else if (ballCourtY >= 60000) {
            ++bounceStage;
            ballCourtY = 59999;
            depthDirection *= -1;
        }
        // Zero height means ground contact. stepIndex restarts so the next arc is timed from this
        // bounce, and any flight state turns into the bouncing state 25.
        if (ballHeight == 0) {
            ++bounceStage;
            stepIndex = 0;
            if (rallyStrokes != 0) {
                stepCount += 10 - arcHeight;
            }
            if (ballState == 20 || ballState == 30 || ballState == 40 || ballState == 45) {
                setBallState((byte) 25);
            }
        }
        // Ball hits the net on its first flight
        if (Math.abs(ballCourtY - 30000) < 2000 && bounceStage == 1 && ballHeight < 1900) {
            // The ball is put back 500 units on the hitter's side of 30000. Raising bounceStage by
            // 2 makes the bounceStage == 1 test above fail, so one flight cannot hit the net
            // twice.
            if (lastHitter == 100) {
                ballCourtY = 29500;
            } else if (lastHitter == 50) {
                ballCourtY = 30500;
            }
            stepIndex = 1;
            stepCount = 10;
            setBallState((byte) 26);
            showTrail = false;
            bounceStage += 2;
            depthDirection *= -1;
            // During a serve the net raises event 7 and returns before faultCount is touched.
            if (rallyStrokes > 0) {
                overlayId = 7;
                ballDead = true;
                return;
            }
            // faultPending stops a rally from adding to faultCount more than once until it is cleared.
            if (!faultPending) {
                ballDead = true;
                faultPending = true;
                faultCount++;
            }
        }
    }

    public final void drawAimMarker(Graphics graphics) {
        // The marker shows only in the first half of the first flight. aimFrame counts frames left
        // to mid-flight, capped at 4. With stepCount 14 it stays 4 until stepIndex 4, then counts down to
        // 0 at stepIndex 8.
        if (stepIndex <= stepCount / 2 + 1 && bounceStage == 1 && (ballState == 20 || ballState == 30 || ballState == 40 || ballState == 45)) {
            aimY = depthToScreenY(targetY);
            aimX = projectX(targetX, aimY);
            if (narrowScreen) {
                // Narrow screens scale the 270x240 layout to 176x156.
                aimX = aimX * 176 / 270;
                aimY = aimY * 156 / 240;
            }
            if (stepCount / 2 + 1 - stepIndex > 4) {
                aimFrame = 4;
            } else {
                aimFrame = (byte) (stepCount / 2 + 1 - stepIndex);
            }
            graphics.setClip(aimX - 7, aimY - 4, 15, 13);
            // The aim image is a strip of 15-pixel frames. The 15x13 clip exposes frame aimFrame.
            graphics.drawImage(aimImage, aimX - 7 - 15 * aimFrame, aimY - 4, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawBall(Graphics graphics) {
        ballScreenY = depthToScreenY(ballCourtY);
        ballScreenX = projectX(ballCourtX, ballScreenY);
        ballScreenHeight = projectHeight(ballHeight, ballScreenY);
        if (narrowScreen) {
            ballScreenX = ballScreenX * 176 / 270;
            ballScreenY = ballScreenY * 156 / 240;
            ballScreenHeight = ballScreenHeight * 156 / 240;
        }
        this.drawAimMarker(graphics);
        if (!ballVisible) {
            return;
        }
        // The sprite size depends on screen y, which stands for depth. At 250 or more ballSpriteIndex
        // keeps its previous value.
        if (ballScreenY < 30) {
            ballSpriteIndex = 4;
        } else if (ballScreenY < 100) {
            ballSpriteIndex = 3;
        } else if (ballScreenY < 150) {
            ballSpriteIndex = 1;
        } else if (ballScreenY < 250) {
            ballSpriteIndex = 0;
        }
        // On ground contact the squashed sprites 5 or 2 are used, and the point is saved so the
        // bounce flash can stay there while bounceStage is 2.
        if (ballScreenHeight == 0) {
            if (ballSpriteIndex > 2) {
                ballSpriteIndex = 5;
            } else {
                ballSpriteIndex = 2;
            }
            bounceMarkX = ballScreenX;
            bounceMarkY = ballScreenY;
        }
        if (bounceStage == 2) {
            graphics.setClip(bounceMarkX, bounceMarkY, flashImage.getWidth(), flashImage.getHeight());
            graphics.drawImage(flashImage, bounceMarkX, bounceMarkY, Graphics.TOP | Graphics.HCENTER);
        }
        // The first slice is the 3-pixel shadow at ground level. The second is the 4-pixel ball
        // raised by ballScreenHeight + 1.
        ballY = ballScreenY;
        ballX = ballScreenX - ballSpriteWidths[ballSpriteIndex] / 2;
        graphics.setClip(ballX, ballScreenY, ballSpriteWidths[ballSpriteIndex], 3);
        graphics.drawImage(ballSpriteImage, ballX - ballSpriteOffsets[ballSpriteIndex], ballY - 4, Graphics.TOP | Graphics.LEFT);
        ballY -= ballScreenHeight + 1;
        graphics.setClip(ballX, ballY, ballSpriteWidths[ballSpriteIndex], 4);
        graphics.drawImage(ballSpriteImage, ballX - ballSpriteOffsets[ballSpriteIndex], ballY, Graphics.TOP | Graphics.LEFT);
        if (showTrail) {
            resetClip(graphics);
            graphics.setColor(16776960);
            loopIndex = 0;
            while (loopIndex < ballSpriteWidths[ballSpriteIndex]) {
                // Each column of the ball gets a line to last frame's position, so lastX and lastY
                // must be updated only after this loop.
                graphics.drawLine(ballX + loopIndex, ballY + 1, lastX, lastY);
                ++loopIndex;
            }
        }
        lastX = ballScreenX;
        lastY = ballY;
    }

    public final void resetBall() {
        ballVisible = false;
        rallyStrokes = 0;
        if (servingSide == 50) {
            ballCourtX = playerCourtX + 200;
            ballCourtY = playerCourtY;
            ballHeight = 4600;
        } else {
            ballCourtX = opponentCourtX - 200;
            ballCourtY = opponentCourtY;
            ballHeight = 4600;
        }
        // lastX and lastY are set to the serve position so the first trail line does not start
        // from where the previous rally ended.
        ballScreenY = lastY = depthToScreenY(ballCourtY);
        ballScreenX = lastX = projectX(ballCourtX, lastY);
        lastY -= projectHeight(ballHeight, ballScreenY);
    }

    public final void chooseTarget() {
        if (servingSide == 50) {
            if (playerServeSide == 125) {
                // serveMeterOffset moves the target 382 units per step. opponentGoalX is set 5000 toward the court
                // centre for each branch.
                targetX = 16500 + serveMeterOffset * 382;
                opponentGoalX = targetX - 5000;
            } else {
                targetX = 30500 + serveMeterOffset * 382;
                opponentGoalX = targetX + 5000;
            }
        } else if (opponentServeSide == 75) {
            // The upper bound is 100 + (100 - opponentStats[1]) * (2 - faultCount) / 5. Any roll at
            // 100 or above picks one of the narrow bands on either side of the main band. With
            // stat 50 and faultCount 0 the bound is 120. The extra span shrinks as faultCount nears 2.
            if (randomInRange(0, 100 + (100 - opponentStats[1]) * (2 - faultCount) / 5) < 100) {
                targetX = 100 * randomInRange(101, 234);
            } else if (randomInRange(0, 100) < 50) {
                targetX = 100 * randomInRange(83, 98);
            } else {
                targetX = 100 * randomInRange(237, 251);
            }
        } else if (randomInRange(0, 100 + (100 - opponentStats[1]) * (2 - faultCount) / 5) < 100) {
            targetX = 100 * randomInRange(236, 369);
        } else if (randomInRange(0, 100) < 50) {
            targetX = 100 * randomInRange(218, 233);
        } else {
            targetX = 100 * randomInRange(372, 387);
        }
    }

    /**
     * This searches for the first angle whose curve reaches the current ballHeight. If none does,
     * angle keeps its old value. ballY and loopIndex are shared fields and are overwritten here.
     */
    public final void computeLaunchAngle() {
        // Near the net (23000 to 38000) with difficulty below 6, only angles from 61 to 180 are
        // tried.
        if (ballCourtY > 23000 && ballCourtY < 38000 && arcHeight < 6) {
            loopIndex = 1;
            while (loopIndex < 121) {
                ballY = Math.abs(sine(60 + loopIndex / stepCount) * arcHeight);
                if (ballY >= ballHeight) {
                    launchAngle = (short) (60 + loopIndex);
                    return;
                }
                ++loopIndex;
            }
        } else {
            loopIndex = 1;
            while (loopIndex < 181) {
                ballY = Math.abs(sine(loopIndex + (180 - loopIndex) / stepCount) * arcHeight);
                if (ballY >= ballHeight) {
                    launchAngle = (short) (loopIndex + 10);
                    return;
                }
                ++loopIndex;
            }
        }
    }

    public final void startShot() {
        showTrail = true;
        if (servingSide == 50) {
            lastHitter = 50;
            bounceStage = 1;
            launchAngle = 80;
            if (ballHeight < 7500) {
                arcHeight = 7;
            } else if (ballHeight < 8500) {
                arcHeight = 8;
            } else {
                arcHeight = 9;
            }
            // Higher balls and better stats give shorter flights. For example, ballHeight 7200,
            // stat[1] 50 and stat[4] 40 give (2400 + 1500 + 600 + 300) / 1000 = 4, so stepCount is 14
            // before the shot and chance adjustments.
            stepCount = 18 - (ballHeight / 3 + (playerStats[1] * 30 + playerStats[4] * 15 + 300)) / 1000;
            if (playerAction == 19) {
                targetY = randomInRange(225 - (100 - playerStats[1]) / 5, 240 + ballHeight / 2000) * 100;
                stepCount -= 3;
                playerPower -= 10;
            } else if (playerAction == 20) {
                targetY = randomInRange(225 - (100 - playerStats[1]) / 5, 255) * 100;
                playerPower -= 4;
            } else if (playerAction == 21) {
                targetY = randomInRange(245 - (100 - playerStats[1]) / 4, 254 + ballHeight / 2000) * 100;
                stepCount -= 1;
                playerPower -= 6;
            }
            if (randomInRange(0, 110) <= playerStats[1]) {
                stepCount -= 1;
            }
            if (randomInRange(0, 120) <= playerStats[4]) {
                stepCount -= 1;
            }
            this.playSound(0, false);
        } else {
            lastHitter = 100;
            bounceStage = 1;
            launchAngle = 90;
            if (ballHeight < 8000) {
                arcHeight = 7;
            } else if (ballHeight < 9000) {
                arcHeight = 8;
            } else {
                arcHeight = 9;
            }
            stepCount = 18 - (ballHeight / 3 + (opponentStats[1] * 30 + opponentStats[4] * 15 + 300)) / 1000;
            short roll = randomInRange(0, 100);
            // opponentOdds[13] and opponentOdds[14] are cumulative limits on one roll from 0 to 100. The
            // third shot takes everything at or above opponentOdds[14].
            if (roll < opponentOdds[13]) {
                targetY = randomInRange(346 - ballHeight / 2000, 355 + (100 - opponentStats[1]) / 4) * 100;
                stepCount -= 3;
                this.reduceOpponentPower(6);
            } else if (roll < opponentOdds[14]) {
                targetY = randomInRange(345, 383) * 100;
                this.reduceOpponentPower(4);
            } else {
                targetY = randomInRange(360 - (100 - opponentStats[1]) / 5, 375 + ballHeight / 2000) * 100;
                stepCount -= 1;
                this.reduceOpponentPower(10);
            }
            if (randomInRange(0, 110) <= opponentStats[1]) {
                stepCount -= 1;
            }
            if (randomInRange(0, 120) <= opponentStats[4]) {
                stepCount -= 1;
            }
            this.playSound(1, false);
        }
        // stepCount must be above zero here. Integer division can leave the ball short of its target
        // by up to stepCount - 1 units on each axis.
        latStep = (targetX - ballCourtX) / stepCount;
        fwdStep = (targetY - ballCourtY) / stepCount;
        setBallState((byte) 20);
    }

    /**
     * Every state change restarts the frame count that the physics formulas use.
     */
    public final void setBallState(byte newState) {
        stepIndex = 0;
        this.ballState = newState;
    }

    // Draws a white string, optionally with a one pixel black outline
    public final void drawOutlinedString(Graphics graphics, String text, int x, int y, boolean outlined, byte align)
    {
        // 125 anchors right, 50 centres, and any other value anchors left.
        int anchor = Graphics.TOP | Graphics.LEFT;
        if(align == 125)
            anchor = Graphics.TOP | Graphics.RIGHT;
        else if(align == 50)
            anchor = Graphics.TOP | Graphics.HCENTER;

        if(outlined)
        {
            // The four black copies are drawn before the white one so the white text lands on top.
            graphics.setColor(0x000000);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, anchor);
    }

    // Draws one 14x10 cell of the vertical atlas strip
    public final void drawIcon(Graphics graphics, int x, int y, int index)
    {
        // The whole strip is drawn shifted up by index*10, so only cell index falls inside the
        // clip. For example, index 3 draws at y-30. The clip stays set after return.
        graphics.setClip(x, y, 14, 10);
        graphics.drawImage(atlasImage, x, y - index * 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each table is loaded only while still null, so the first call fixes which entry set is kept.
     * Width 270 uses entries 200, 201, 204, 205 and shorts 0, 2, and other widths use 202, 203,
     * 206, 207 and shorts 1, 3. The tables must come from one set, because drawPlayerSprite indexes them
     * all by the same frame.
     */
    public final void loadSpriteTables()
    {
        if(SplashCanvas.bufferWidth == 270)
        {
            if(playerClipWidths == null)
                playerClipWidths = resources.loadAEntry(200);

            if(playerClipOffsets == null)
                playerClipOffsets = resources.loadAEntry(201);

            if(playerSheetOffsets == null)
                playerSheetOffsets = resources.loadShortEntry(0);

            if(opponentClipWidths == null)
                opponentClipWidths = resources.loadAEntry(204);

            if(opponentClipOffsets == null)
                opponentClipOffsets = resources.loadAEntry(205);

            if(opponentSheetOffsets == null)
                opponentSheetOffsets = resources.loadShortEntry(2);
        } else
        {
            if(playerClipWidths == null)
                playerClipWidths = resources.loadAEntry(202);

            if(playerClipOffsets == null)
                playerClipOffsets = resources.loadAEntry(203);

            if(playerSheetOffsets == null)
                playerSheetOffsets = resources.loadShortEntry(1);

            if(opponentClipWidths == null)
                opponentClipWidths = resources.loadAEntry(206);

            if(opponentClipOffsets == null)
                opponentClipOffsets = resources.loadAEntry(207);

            if(opponentSheetOffsets == null)
                opponentSheetOffsets = resources.loadShortEntry(3);
        }
    }

    public final void drawPlayerSprite(Graphics graphics)
    {
        int index = 0;
        // playerScreenY is computed first because projectX takes it as input.
        playerScreenY = depthToScreenY(playerCourtY);
        playerScreenX = projectX(playerCourtX, playerScreenY);
        if(narrowScreen)
        {
            // This scales 270x240 coordinates to 176x156. For example, (135, 120) becomes (88,
            // 78).
            playerScreenX = playerScreenX * 176 / 270;
            playerScreenY = playerScreenY * 156 / 240;
        }

        try
        {
            resetClip(graphics);
            graphics.drawImage(playerShadowImage, playerScreenX, playerScreenY - 4, Graphics.HCENTER | Graphics.TOP);

            // Pick the sprite sheet that holds the current frame
            if(playerFrame >= 0 && playerFrame <= 13)
                index = 0;
            else if(playerFrame >= 14 && playerFrame <= 26)
                index = 1;
            else if(playerFrame >= 27 && playerFrame <= 36)
                index = 2;
            else if(playerFrame >= 37 && playerFrame <= 46)
                index = 3;
            else if(playerFrame >= 47 && playerFrame <= 53)
                index = 4;
            else if(playerFrame >= 54 && playerFrame <= 61)
                index = 5;
            else if(playerFrame >= 62 && playerFrame <= 72)
                index = 6;
            else if(playerFrame >= 73)
                index = 7;

            // The clip starts playerClipOffsets[frame] pixels left of playerScreenX, is playerClipWidths[frame] wide
            // and spans the sheet's height, so only one frame's cell shows.
            graphics.setClip(playerScreenX - playerClipOffsets[playerFrame], (playerScreenY - playerSpriteSheets[index].getHeight()), playerClipWidths[playerFrame], playerSpriteSheets[index].getHeight());

            // The sheet is shifted left by playerSheetOffsets[frame] so that cell lands inside the
            // clip, with its bottom at playerScreenY. All three tables need an entry for every frame value
            // reached. An exception thrown while drawing skips the rest of the car for that call.
            graphics.drawImage(playerSpriteSheets[index], playerScreenX - playerSheetOffsets[playerFrame] - playerClipOffsets[playerFrame], playerScreenY, Graphics.BOTTOM | Graphics.LEFT);
        }

        catch(Exception e)
        {
        }
    }

    public final void updatePlayer()
    {
        // playerAnimIndex advances before the dispatch. Looping sequences wrap to 1, so entry 0 is
        // skipped on repeats.
        playerAnimIndex++;
        // The gear eases one step toward 5 only on ticks that start with aimAdjusted false.
        if(!aimAdjusted)
            recenterAim();

        if(matchState == 35)
        {
            switch(playerAction)
            {
                case 13:
                    aimAdjusted = false;
                    playerRunMomentum = 0;
                    advancePlayerReadyPose();
                    addPlayerPower(1);

                    if(fireHeld && tieBreak)
                    {
                        playerCanAct = true;
                        tryPlayerReturn();
                    }

                    break;

                case 22:
                    aimAdjusted = false;
                    stepPlayerLeft();
                    break;

                case 23:
                    aimAdjusted = false;
                    stepPlayerRight();
                    break;

                case 24:
                    aimAdjusted = false;
                    playerCanAct = true;

                    if(playerAnimIndex >= runForwardFrames.length)
                        playerAnimIndex = 1;

                    // Integer math runs left to right. For example, speed 3 and playerStats[0] 60
                    // give 3*60 = 180, *5 = 900, /3 = 300. forwardSpeeds is indexed by the same
                    // playerAnimIndex as runForwardFrames, so it must be at least as long.
                    playerCourtY -= ((forwardSpeeds[playerAnimIndex]) * (playerStats[0]) * 5/3);

                    // diagonalKeySide 75 and 125 trade the extra forward 100 for a sidestep of 200 +
                    // playerPower + (b0/2 + b9/5)*10. With playerPower 0, b0 60 and b9 50, that is
                    // 200 + (30+10)*10 = 600.
                    if(diagonalKeySide == 75)
                    {
                        playerCourtX += -(200 + (playerPower) + (playerStats[0] /2 + playerStats[9] / 5) * 10);
                        sidestepCount++;
                    }else if(diagonalKeySide == 125)
                    {
                        playerCourtX += (200 + (playerPower) + (playerStats[0] /2 + playerStats[9] / 5) * 10);
                        sidestepCount++;
                    }else
                    {
                        playerCourtY -= 100;
                    }

                    // Below 32000 the run stops at 32000 and returns to state 13. Otherwise each
                    // tick costs one power.
                    if(playerCourtY < 32000)
                    {
                        playerCourtY = 32000;
                        playerCanAct = true;
                        setPlayerAction((byte)13);
                    }else
                        reducePlayerPower(1);

                    playerFrame = runForwardFrames[playerAnimIndex];
                    break;

                case 25:
                    aimAdjusted = false;
                    playerCanAct = true;

                    if(playerAnimIndex >= backFrames.length)
                        playerAnimIndex = 1;

                    playerCourtY += ((backSpeeds[playerAnimIndex]) * (playerStats[0]) * 5/3);

                    if(diagonalKeySide == 75)
                    {
                        playerCourtX += -(200 + (playerPower) + (playerStats[0] /2 + playerStats[9] / 5) * 10);
                        sidestepCount++;
                    }else if(diagonalKeySide == 125)
                    {
                        playerCourtX += (200 + (playerPower) + (playerStats[0] /2 + playerStats[9] / 5) * 10);
                        sidestepCount++;
                    }else
                    {
                        playerCourtY += 100;
                    }

                    // The backward run stops at 50000, mirroring the forward floor.
                    if(playerCourtY > 50000)
                    {
                        playerCourtY = 50000;
                        playerCanAct = true;
                        setPlayerAction((byte)13);
                    }else
                        reducePlayerPower(1);

                    playerFrame = backFrames[playerAnimIndex];
                    break;

                // While playerStrokeDelay is at least 1, each tick spends one hold and steps playerAnimIndex
                // back. The sequence therefore pauses on its first entry and does not advance.
                case 35:
                    if(playerStrokeDelay < 1)
                    {
                        if(strokeSide == 75)
                        {
                            // On the second-to-last tick, playerCanAct is raised and the last entry is
                            // still shown. Once playerAnimIndex equals the length, the state switches
                            // to 13 before any indexing, so the table is never read past its end.
                            if(playerAnimIndex >= leftFullSwingFrames.length - 1)
                            {
                                playerCanAct = true;
                                if(playerAnimIndex == leftFullSwingFrames.length)
                                {
                                    setPlayerAction((byte)13);
                                    return;
                                }
                            }else if(playerAnimIndex == 5)
                            {
                                // At tick 5 the event fires. Below ballHeight 2000, a fixed frame
                                // 41 replaces the table entry for that tick.
                                startPlayerStroke((byte)2);
                                if(ballHeight < 2000)
                                {
                                    playerFrame = 41;
                                    return;
                                }
                            }
                            playerFrame = leftFullSwingFrames[playerAnimIndex];
                        }else
                        {
                            if(playerAnimIndex >= rightFullSwingFrames.length - 1)
                            {
                                playerCanAct = true;
                                if(playerAnimIndex == rightFullSwingFrames.length)
                                {
                                    setPlayerAction((byte)13);
                                    return;
                                }
                            }else if(playerAnimIndex == 5)
                            {
                                startPlayerStroke((byte)2);
                                if(ballHeight < 2000)
                                {
                                    playerFrame = 31;
                                    return;
                                }
                            }
                            playerFrame = rightFullSwingFrames[playerAnimIndex];
                        }
                    }else
                    {
                        playerStrokeDelay--;
                        playerAnimIndex--;
                        if(strokeSide == 75)
                            playerFrame = leftFullSwingFrames[0];
                        else
                            playerFrame = rightFullSwingFrames[0];
                    }
                    break;

                case 37:
                    if(playerStrokeDelay < 1)
                    {
                        if(strokeSide == 75)
                        {
                            if(playerAnimIndex >= leftShortSwingFrames.length - 1)
                            {
                                playerCanAct = true;
                                if(playerAnimIndex == leftShortSwingFrames.length)
                                {
                                    setPlayerAction((byte)13);
                                    return;
                                }
                            }
                            if(playerAnimIndex == 3)
                            {
                                startPlayerStroke((byte)3);
                                if(ballHeight < 2000)
                                {
                                    playerFrame = 41;
                                    return;
                                }
                            }
                            playerFrame = leftShortSwingFrames[playerAnimIndex];
                        }else
                        {
                            if(playerAnimIndex >= rightShortSwingFrames.length - 1)
                            {
                                playerCanAct = true;
                                if(playerAnimIndex == rightShortSwingFrames.length)
                                {
                                    setPlayerAction((byte)13);
                                    return;
                                }
                            }
                            if(playerAnimIndex == 3)
                            {
                                startPlayerStroke((byte)3);
                                if(ballHeight < 2000)
                                {
                                    playerFrame = 31;
                                    return;
                                }
                            }
                            playerFrame = rightShortSwingFrames[playerAnimIndex];
                        }
                    }else
                    {
                        playerStrokeDelay--;
                        playerAnimIndex--;
                        if(strokeSide == 75)
                            playerFrame = leftShortSwingFrames[0];
                        else
                            playerFrame = rightShortSwingFrames[0];
                    }
                    break;

                case 40:
                    advancePlayerLunge(true);
                    break;

                case 43:
                    if(strokeSide == 75)
                    {
                        if(playerAnimIndex >= leftQuickSwingFrames.length - 1)
                        {
                            playerCanAct = true;
                            if(playerAnimIndex == leftQuickSwingFrames.length)
                            {
                                setPlayerAction((byte)13);
                                return;
                            }
                        }
                        // Here playerStrokeDelay marks the tick on which event 5 fires, not a hold count
                        // as in cases 35, 37 and 64.
                        if(playerAnimIndex == playerStrokeDelay)
                            startPlayerStroke((byte)5);
                        playerFrame = leftQuickSwingFrames[playerAnimIndex];
                    }else
                    {
                        if(playerAnimIndex >= rightQuickSwingFrames.length - 1)
                        {
                            playerCanAct = true;
                            if(playerAnimIndex == rightQuickSwingFrames.length)
                            {
                                setPlayerAction((byte)13);
                                return;
                            }
                        }
                        if(playerAnimIndex == playerStrokeDelay)
                            startPlayerStroke((byte)5);
                        playerFrame = rightQuickSwingFrames[playerAnimIndex];
                    }
                    break;

                case 44:
                    aimAdjusted = false;
                    playerCanAct = true;
                    if(playerAnimIndex >= runLeftFrames.length)
                        playerAnimIndex = 1;
                    // The push is 300 + playerPower + (b0/2 + b9/5)*10 + playerRunMomentum*50. With
                    // playerPower 0, b0 60, b9 50 and playerRunMomentum 2, that is 300 + 400 + 100 = 800.
                    playerCourtX -= (300 + (playerPower) + (playerStats[0] /2 + playerStats[9] / 5) * 10 + (playerRunMomentum) * 50);
                    reducePlayerPower(1);
                    playerFrame = runLeftFrames[playerAnimIndex];
                    sidestepCount++;
                    break;

                case 48:
                    aimAdjusted = false;
                    playerCanAct = true;
                    if(playerAnimIndex >= runRightFrames.length)
                        playerAnimIndex = 1;
                    playerCourtX += (300 + (playerPower) + (playerStats[0] /2 + playerStats[9] / 5) * 10 + (playerRunMomentum) * 50);
                    reducePlayerPower(1);
                    playerFrame = runRightFrames[playerAnimIndex];
                    sidestepCount++;
                    break;

                case 60:
                    aimAdjusted = false;
                    if(playerAnimIndex == 1)
                    {
                        // This is set only on the first tick. It is playerRunMomentum minus
                        // playerStats[3]/10, floored at 0 and then raised by 3, so it is never
                        // below 3 and the division below is never by zero.
                        playerSlideTicks = (byte)((playerRunMomentum) - (playerStats[3] / 10));
                        if(playerSlideTicks < 0)
                            playerSlideTicks = 0;
                        playerSlideTicks += 3;
                    }

                    // Over the move the angle climbs to 90. With playerSlideTicks 3, ticks 1 to 3 pass 30, 60
                    // and 90, and the move ends when playerAnimIndex reaches playerSlideTicks.
                    playerCourtX -= (1000 - Math.abs(sine(90 * playerAnimIndex / (playerSlideTicks)))) ;
                    if(playerSlideTicks == playerAnimIndex)
                    {
                        playerRunMomentum = 0;
                        playerCanAct = true;
                        setPlayerAction((byte)13);
                        playerFrame = 20;
                    }else
                    {
                        playerRunMomentum--;
                        playerFrame = 14;
                    }
                    break;

                case 62:
                    aimAdjusted = false;
                    if(playerAnimIndex == 1)
                    {
                        playerSlideTicks = (byte)((playerRunMomentum) - (playerStats[3] / 10));
                        if(playerSlideTicks < 0)
                            playerSlideTicks = 0;
                        playerSlideTicks += 3;
                    }

                    playerCourtX += (1000 - Math.abs(sine(90 * playerAnimIndex / (playerSlideTicks))));
                    if(playerSlideTicks == playerAnimIndex)
                    {
                        playerRunMomentum = 0;
                        playerCanAct = true;
                        setPlayerAction((byte)13);
                        playerFrame = 20;
                    }else
                    {
                        playerRunMomentum--;
                        playerFrame = 19;
                    }
                    break;

                case 64:
                    if(playerStrokeDelay < 1)
                    {
                        if(playerAnimIndex >= smashFrames.length - 1)
                        {
                            playerCanAct = true;
                            if(playerAnimIndex == smashFrames.length)
                            {
                                setPlayerAction((byte)13);
                                return;
                            }
                        }
                        playerFrame = smashFrames[playerAnimIndex];
                        if(playerAnimIndex == 4)
                            startPlayerStroke((byte)7);
                    }else
                    {
                        playerStrokeDelay--;
                        playerAnimIndex--;
                        playerFrame = smashFrames[0];
                    }
                    break;

            }
        }else if(matchState == 10 || matchState == 5 || matchState == 15 || matchState == 30 || matchState == 50 || matchState == 18 || matchState == 73 || matchState == 77)
        {
            updatePlayerIdle();
        }else if(matchState == 55)
        {
            // The pose is 1 when the remainder is 1, and 0 when it is 0 or 3 to 9. Remainder 2
            // leaves frame unchanged.
            if(stateFrame % 10 == 0)
                playerFrame = 0;
            else if(stateFrame % 10 == 1)
                playerFrame = 1;
            else if(stateFrame % 10 > 2)
                playerFrame = 0;

        }else if(matchState == 57)
        {
            playerFrame = 61;

        }else if(matchState == 33)
        {
            switch(playerAction)
            {
                // Both 13 and 15 settle on 15 with pose 4.
                case 13:
                case 15:
                    aimAdjusted = false;
                    lastHitter = 50;
                    playerAction = 15;
                    playerFrame = 4;
                    playerCanAct = true;
                    break;

                case 22:
                    aimAdjusted = false;
                    if(servingSide == 50)
                        resetBall();

                    stepPlayerLeft();
                    break;

                case 23:
                    aimAdjusted = false;
                    if(servingSide == 50)
                        resetBall();

                    stepPlayerRight();
                    break;
            }

            // Side 125 keeps playerCourtX within 26000..37000, and the other side within 10000..21000.
            // State 34 uses somewhat wider limits.
            if(playerServeSide == 125)
            {
                if(playerCourtX > 37000)
                    playerCourtX = 37000;
                else if(playerCourtX < 26000)
                    playerCourtX = 26000;
            }else
            {
                if(playerCourtX > 21000)
                    playerCourtX = 21000;
                else if(playerCourtX < 10000)
                    playerCourtX = 10000;
            }

            // Math.abs(serveMeterOffset) - 2 < 2 holds only while |serveMeterOffset| is below 4.
            if(fireHeld && servingSide == 50 && Math.abs(serveMeterOffset) - 2 < 2)
            {
                chooseTarget();
                setMatchState((byte)34);
            }

        }else if(matchState == 34)
        {
            switch(playerAction)
            {
                case 13:
                    aimAdjusted = false;
                    // This break leaves the switch, so advancePlayerReadyPose and addPlayerPower are skipped on
                    // this path.
                    if(servingSide == 50)
                    {
                        playerFrame = 4;
                        playerCanAct = true;
                        break;
                    }
                    advancePlayerReadyPose();
                    addPlayerPower(1);
                    break;

                case 22:
                    aimAdjusted = false;
                    if(servingSide == 50)
                        resetBall();
                    stepPlayerLeft();
                    break;

                case 23:
                    aimAdjusted = false;
                    if(servingSide == 50)
                        resetBall();
                    stepPlayerRight();
                    break;

                case 18:
                    showTrail = false;

                    aimAdjusted = false;
                    if(playerAnimIndex >= tossFrames.length)
                    {
                        playerCanAct = true;
                        setPlayerAction((byte)13);

                        setBallState((byte)0);
                    }else
                    {
                        // The second state is set once, on the first tick of the swing.
                        if(playerAnimIndex == 1)
                            setBallState((byte)10);
                        playerFrame = tossFrames[playerAnimIndex];
                    }
                    break;

                case 19:
                case 20:
                case 21:
                    aimAdjusted = false;
                    // When the path frames run out, play moves to state 35.
                    if(playerAnimIndex >= serveSwingFrames.length)
                    {
                        playerCanAct = true;
                        setMatchState((byte)35);
                        setPlayerAction((byte)13);
                    }else
                    {
                        if(servingSide == 50)
                        {
                            // startShot runs once per shot, on its first tick, and costs 5 power.
                            if(playerAnimIndex == 1)
                            {
                                startShot();
                                reducePlayerPower(5);
                            }
                        }
                        playerFrame = serveSwingFrames[playerAnimIndex];
                    }
                    break;
            }

            if(playerServeSide == 125)
            {
                if(playerCourtX > 37000)
                    playerCourtX = 37000;
                else if(playerCourtX < 24000)
                    playerCourtX = 24000;
            }else
            {
                if(playerCourtX > 23000)
                    playerCourtX = 23000;
                else if(playerCourtX < 10000)
                    playerCourtX = 10000;
            }

            if(fireHeld && servingSide == 50)
            {
                // Tick 9 of a shot with fire held hands over to state 20.
                if(playerAnimIndex == 9)
                {
                    playerCanAct = true;
                    setPlayerAction((byte)20);
                }
            }
        }
    }

    /**
     * Only amount 1 adds power. Other amounts only reapply the cap of 100.
     */
    public final void addPlayerPower(int amount)
    {
        if(amount == 1)
        {
            // The bonus chance grows with b9 + b10. The bonus (b10 + b6/5)/30 can be 0; with b10
            // 60 and b6 50 it is (60+10)/30 = 2.
            if(randomInRange(0, 220) < playerStats[9] + playerStats[10])
            {
                playerPower += ((playerStats[10] + playerStats[6] / 5) / 30);
            }else
                playerPower += amount;
        }
        if(playerPower > 100)
            playerPower = 100;
    }

    public final void reducePlayerPower(int amount)
    {
        // Power never drops below -200.
        playerPower -= amount;
        if(playerPower < -200)
            playerPower = -200;
    }

    public final void startPlayerStroke(byte shotType)
    {
        // No event starts while a drag is past step 2, after a crash, or when ballHeight is beyond
        // the limit for the kind: 6000 for kind 7, 4500 otherwise, and 4000 for kind 4.
        if(bounceStage > 2)
            return;
        if(ballDead)
            return;

        if(shotType == 7)
        {
            if(ballHeight > 6000)
                return;
        }else
        {
            if(ballHeight > 4500)
                return;
            if(shotType == 4 && ballHeight > 4000)
                return;
        }

        playSound(0, false);
        bounceStage = 1;
        rallyStrokes++;

        lastHitter = 50;
        setBallState((byte)30);

        // The guards above were already checked against the caller's kind, and only then does AI
        // play replace it with kind 6.
        if(forceLob)
            shotType = 6;

        switch(shotType)
        {

            case 2: {
                byte skill = strokeSide == 125 ? playerStats[8] : playerStats[7];
                // Higher skill narrows the spread. Skill 40 gives 26 - 10 = 16, and with playerShotDepth 0
                // the target is drawn from 134..216 hundreds.
                int spread = (26 - skill / 4);
                choosePlayerTargetX(spread);
                targetY = randomInRange(150 + 30 * (playerShotDepth) - spread, 200 + 30 * (playerShotDepth) + spread) * 100;
                clampTargets();
                // adjustArcForBallHeight runs before the step count so its difficulty feeds the formula.
                adjustArcForBallHeight();
                // The step count grows with the remaining forward distance in hundreds, shrinks
                // with skill, and is floored at 8.
                stepCount = ((playerCourtY - targetY) / 100 - (playerStats[4] / 2 + playerStats[10] / 5 + skill / 3)) / 15 + (arcHeight * 2 - 8);
                if(stepCount < 8)
                    stepCount = 8;
                // At playerShotDepth 2 the flight is 4 steps longer and lands 500 deeper.
                if(playerShotDepth == 2)
                {
                    stepCount += 4;
                    targetY += 500;
                    arcHeight += 2;
                }else if(playerShotDepth == 0)
                {
                    configZ++;
                }

                reducePlayerPower(1);
            }
            break;

            case 3: {
                byte skill = strokeSide == 125 ? playerStats[8] : playerStats[7];
                int spread = (29 - skill / 4);
                choosePlayerTargetX(spread);
                targetY = randomInRange(150 + 30 * (playerShotDepth) - spread, 210 + 30 * (playerShotDepth) + spread) * 100;
                clampTargets();
                adjustArcForBallHeight();
                stepCount = ((playerCourtY - targetY) / 100 - (playerStats[4] / 3 + playerStats[10] / 5 + playerStats[3] / 3)) / 15 + (arcHeight * 2 - 8);
                stepCount = randomInRange(stepCount, stepCount + 2);
                if(stepCount < 8)
                    stepCount = 8;
                if(playerShotDepth == 2)
                {
                    stepCount += 4;
                    targetY += 500;
                    arcHeight += 2;
                }else if(playerShotDepth == 0)
                {
                    configZ++;
                }

                reducePlayerPower(2);
            }
            break;

            case 4: {
                int skill = (playerStats[3] + playerStats[2]) / 2;
                int spread = (30 - (skill) / 4);
                choosePlayerTargetX(spread);
                targetY = randomInRange(150 + 30 * (playerShotDepth) - spread, 180 + 30 * (playerShotDepth) + spread) * 100;
                clampTargets();
                adjustArcForBallHeight();

                if(randomInRange(0, 100) > spread)
                    arcHeight += 2;

                int base = Math.abs(playerCourtY - (targetY)) / 1000 - (playerStats[2] + playerStats[10]) / 20 + (arcHeight);

                stepCount = randomInRange(base, base + 4);
                if(stepCount < 8)
                    stepCount = 8;
                reducePlayerPower(5);
            }
            break;

            case 5: {
                // Kind 5 checks ballHeight again after bounceStage, rallyStrokes and state were
                // already updated.
                if(ballHeight > 4500)
                    return;
                int spread = (27 - (playerStats[4]) / 4);
                choosePlayerTargetX(spread);
                targetY = randomInRange(150 + 30 * (playerShotDepth) - spread, 200 + 30 * (playerShotDepth) + spread) * 100;
                clampTargets();
                arcHeight = 5;
                stepCount = ((playerCourtY - targetY) / 100 - (opponentStats[4] / 3 + opponentStats[10] / 5 + opponentStats[3] / 3)) / 15 + (arcHeight * 2 - 8) + 3;
                stepCount = randomInRange(stepCount, stepCount + 3);
                if(stepCount < 8)
                    stepCount = 8;
                reducePlayerPower(3);

            }
            break;

            case 6: {
                lobCount++;
                setBallState((byte)40);
                int skill = strokeSide == 125 ? (playerStats[8] + playerStats[2]) / 2 : (playerStats[7] + playerStats[2]) / 2;
                int spread = (28 - (skill) / 4);
                choosePlayerTargetX(spread);
                playerShotDepth = 0;
                targetY = randomInRange(150 - spread, 170 + spread) * 100;
                clampTargets();
                bounceStage = 1;
                arcHeight = (byte)randomInRange(10, 14);
                stepCount = (Math.abs(playerCourtY - targetY) / 100 - (playerStats[4] / 3 + playerStats[10] / 5 + playerStats[3] / 3)) / 15 + arcHeight;
                stepCount = randomInRange(stepCount, stepCount + 5);
                if(stepCount < 8)
                    stepCount = 8;
                reducePlayerPower(1);
            }
            break;

            case 7: {
                setBallState((byte)45);
                byte skill = playerStats[2];
                int spread = (26 - skill / 4);
                choosePlayerTargetX(spread);
                targetY = randomInRange(150 + 30 * (playerShotDepth) - spread, 200 + 30 * (playerShotDepth) + spread) * 100;
                clampTargets();

                if(ballHeight < 5500)
                    arcHeight = 6;
                else if(ballHeight < 6500)
                    arcHeight = 7;
                else
                    arcHeight = 8;

                stepCount = ((playerCourtY - targetY) / 100 - (playerStats[4] / 2 + playerStats[10] / 5 + skill / 3)) / 15;
                if(stepCount < 5)
                    stepCount = 5;
                if(playerShotDepth == 2)
                    arcHeight++;
                reducePlayerPower(3);
            }
            break;
        }

        decideLeaveOutBall();

        // The per-step deltas use integer division, so the remainder is dropped. For example, a
        // gap of 1000 over 8 steps moves 125 per step, and a gap of 1003 ends 3 short. stepCount
        // must be nonzero here, which is why every case below floors it at 8, or at 5 for kind 7.
        latStep = (targetX - ballCourtX) / stepCount;
        fwdStep = (targetY - ballCourtY) / stepCount;

        // netShotCount counts events that start with playerCourtY below 34000.
        if(playerCourtY < 34000)
            netShotCount++;
    }

    public final void advancePlayerLunge(boolean canStrike)
    {
        playerCanAct = false;
        if(strokeSide == 75)
        {
            if(playerAnimIndex >= leftLungeFrames.length - 1)
            {
                playerCanAct = true;
                if(playerAnimIndex == leftLungeFrames.length)
                {
                    setPlayerAction((byte)13);
                    return;
                }
            }
            // playerLungeDivisor must be nonzero. leftLungeSteps pairs entry for entry with leftLungeFrames, and
            // rightLungeSteps pairs with rightLungeFrames.
            playerCourtX -= ((leftLungeSteps[playerAnimIndex]) * (playerStats[5] + 20) + (playerRunMomentum) * 20) / (playerLungeDivisor);
            playerFrame = leftLungeFrames[playerAnimIndex];
        }else
        {
            if(playerAnimIndex >= rightLungeFrames.length - 1)
            {
                playerCanAct = true;
                if(playerAnimIndex == rightLungeFrames.length)
                {
                    setPlayerAction((byte)13);
                    return;
                }
            }
            playerCourtX += ((rightLungeSteps[playerAnimIndex]) * (playerStats[5] + 20) + (playerRunMomentum) * 20) / (playerLungeDivisor);
            playerFrame = rightLungeFrames[playerAnimIndex];
        }
        if(playerAnimIndex == 2)
            playSound(2, false);

        // Event 4 fires on the tick equal to playerStrokeDelay, only when playerCourtY has reached ballCourtY and
        // the lateral gap is under 5000.
        if(playerStrokeDelay == playerAnimIndex)
        {
            if(playerCourtY >= ballCourtY)
            {
                if(Math.abs(playerCourtX - ballCourtX) < 5000)
                {
                    if(canStrike)
                        startPlayerStroke((byte)4);
                }
            }
        }
        reducePlayerPower(1);
    }

    public final void loadPlayerStats()
    {
        // Each car index maps to entry 100 + playerCharacter.
        playerStats = resources.loadAEntry(100 + playerCharacter);
    }

    public final void clampTargets()
    {
        if(targetY - 15000 < 500)
            targetY += 500;
        else if(targetY > 29000)
            targetY = 29000;

        if(targetX - 10000 < 500)
            targetX += 500;
        else if(37000 - targetX < 500)
            targetX -= 500;
    }

    public final void choosePlayerTargetX(int spread)
    {
        // Gear 5 centres the draw on 235 hundreds. With spread 16 that is 21900..25100.
        targetX = randomInRange(100 + 27 * (lateralAim) - spread, 100 + 27 * (lateralAim) + spread) * 100;
    }

    public final void shiftAimLeft()
    {
        lateralAim--;
        if(lateralAim < 0)
            lateralAim = 0;
    }

    public final void shiftAimRight()
    {
        lateralAim++;
        if(lateralAim > 10)
            lateralAim = 10;
    }

    public final void recenterAim()
    {
        // This steps the gear by one toward 5.
        if(lateralAim < 5)
            lateralAim++;
        else if(lateralAim > 5)
            lateralAim--;
    }

    public final void shiftMomentumToOpponent(int amount)
    {
        // Damage moves points from the top bar's slot 10 to the bottom bar's. The bottom bar is
        // capped at 100, and the top bar is never below its own slot 6.
        playerStats[10] -= amount;
        opponentStats[10] += amount;

        if(opponentStats[10] > 100)
            opponentStats[10] = 100;

        if(playerStats[10] < playerStats[6])
            playerStats[10] = playerStats[6];
    }

    public final void shiftMomentumToPlayer(int amount)
    {
        playerStats[10] += amount;
        opponentStats[10] -= amount;

        if(playerStats[10] > 100)
            playerStats[10] = 100;

        if(opponentStats[10] < opponentStats[6])
            opponentStats[10] = opponentStats[6];
    }

    public final void decideLeaveOutBall()
    {
        // Penalty grows with how far the target lies beyond the bounds
        int penalty = 0;

        // One penalty point is added per 100 units outside 15000..45000 on Y and 10000..37000 on
        // X.
        if(targetY < 15000)
            penalty += (15000 - targetY) / 100;

        if(targetY > 45000)
            penalty += (targetY - 45000) / 100;

        if(targetX < 10000)
            penalty += (10000 - targetX) / 100;

        if(targetX > 37000)
            penalty += (targetX - 37000) / 100;

        if(penalty == 0)
        {
            leaveBall = false;
            return;
        }
        // Value 50 reads the bottom bar, otherwise the top bar. The flag is set when the roll
        // beats (100 - b6)/10 + penalty; for example, b6 60 and penalty 20 give a threshold of 24,
        // so rolls 25..100 set it.
        if(lastHitter == 50)
        {
            if(randomInRange(1, 100) > (100 - opponentStats[6]) / 10 + penalty)
                leaveBall = true;
            else
                leaveBall = false;
        }else
        {
            if(randomInRange(1, 100) > (100 - playerStats[6]) / 10 + penalty)
                leaveBall = true;
            else
                leaveBall = false;
        }
    }

    public final void adjustArcForBallHeight()
    {
        // At ballHeight 3000 or more, difficulty and stepCount are left unchanged.
        if(ballHeight < 600)
        {
            arcHeight = 7;
            stepCount += 2;
        }else if(ballHeight < 1000)
        {
            arcHeight = 6;
            stepCount++;
        }else if(ballHeight < 1500)
        {
            arcHeight = 5;
        }else if(ballHeight < 2000)
        {
            arcHeight = 5;
        }else if(ballHeight < 3000)
        {
            arcHeight = 4;
        }
    }

    // Follows the ball's path ahead and starts a keeper dive or step when it can be reached.
    public final boolean tryPlayerReturn() {
        if (!playerCanAct) {
            return false;
        }
        if (!ballDead && !leaveBall) {
            // lastHitter 50 never attempts a save.
            if (lastHitter == 50) {
                return false;
            }
            // forceLob is cleared for every evaluated ball, even when no save starts.
            forceLob = false;
            int hitStep = 0;
            int slowed = 0;
            barY = ballCourtY;
            barX = ballCourtX;
            // This looks at most 14 steps ahead. hitStep is the first step at which the predicted
            // ball passes playerCourtY.
            for (int step = 0; step < 14; step++) {
                // Before the bounce depth the ball moves at full speed. From the bounce on it
                // keeps (4 - opponentShotDepth)/6 of its speed, so a depth speed of 600 with
                // opponentShotDepth 1 gives 300 per step. slowed records that the bounce came inside
                // the look-ahead.
                if (barY / 100 < targetY / 100) {
                    barY += fwdStep;
                    barX += latStep;
                } else {
                    slowed = 1;
                    barY += fwdStep * (4 - opponentShotDepth) / 6;
                    barX += latStep * (4 - opponentShotDepth) / 6;
                }
                if (playerCourtY < barY) {
                    hitStep = step;
                    break;
                }
            }
            // hitStep stays 0 both when the ball never passes playerCourtY within the 14 steps and
            // when it passes on step 0, so either way no save is attempted.
            if (hitStep == 0) {
                return false;
            }
            ballX = playerCourtX - barX;
            int abs;
            // This branch needs the ball within 3000 laterally, not yet bounced, more than 3 steps
            // away, and an arc value strictly between 4000 and 6000 at the crossing step. The sine
            // argument runs from launchAngle toward 180 as stepIndex + hitStep approaches
            // stepCount, so stepCount must not be 0. abs is assigned only when the earlier
            // tests pass.
            if (Math.abs(ballX) < 3000 && slowed == 0 && (abs = Math.abs(sine(launchAngle + (180 - launchAngle) * (stepIndex + hitStep) / stepCount) * arcHeight)) > 4000
                    && abs < 6000 && hitStep > 3) {
                setPlayerAction((byte) 64);
                playerStrokeDelay = (byte) (hitStep - 4);
                return true;
            }
            if (Math.abs(ballX) < 4500) {
                // A positive or zero ballX means the keeper is at or right of the predicted
                // ball, giving strokeSide 75.
                if (ballX >= 0) {
                    strokeSide = 75;
                } else {
                    strokeSide = 125;
                }
                playerStrokeDelay = 100;
                // The step count picks the state and the delay. 7-9 steps use state 35 with delay
                // 2-4, 4-6 use 37 with delay 1-3, and 1-3 use 43 with a delay equal to the step.
                // 10 or more returns false with playerStrokeDelay left at 100.
                if (hitStep > 6 && hitStep < 10) {
                    setPlayerAction((byte) 35);
                    playerStrokeDelay = (byte) (hitStep - 5);
                } else if (hitStep != 4 && hitStep != 5 && hitStep != 6) {
                    if (hitStep != 1 && hitStep != 2 && hitStep != 3) {
                        return false;
                    }
                    setPlayerAction((byte) 43);
                    playerStrokeDelay = (byte) hitStep;
                } else {
                    setPlayerAction((byte) 37);
                    playerStrokeDelay = (byte) (hitStep - 3);
                }
            } else {
                // The reach limit grows with playerStats[5]: a stat of 10 gives 7000 + 3000 =
                // 10000, and 20 gives 11000. This method only ever clears aimAdjusted.
                if (Math.abs(ballX) >= 7000 + 100 * (playerStats[5] + 20)) {
                    aimAdjusted = false;
                    return false;
                }
                playerLungeDivisor = 1;
                // The wider reach (2) needs |gap| - 3000 below 50 * (playerStats[5] + 20). This
                // branch starts at 4500, so that needs a stat above 10. A stat of 20 gives 2000,
                // which covers gaps of 4500 to 4999.
                if (Math.abs(ballX) - 3000 < 50 * (playerStats[5] + 20)) {
                    playerLungeDivisor = 2;
                }
                playerStrokeDelay = 100;
                if (ballX >= 0) {
                    strokeSide = 75;
                } else {
                    strokeSide = 125;
                }
                // strokeSide is already set even when this returns false. Only 1 to 7 steps start
                // state 40.
                if (hitStep <= 0 || hitStep >= 8) {
                    return false;
                }
                playerStrokeDelay = (byte) hitStep;
                setPlayerAction((byte) 40);
            }
            return true;
        }
        return false;
    }

    public final void updatePlayerIdle() {
        if (playerAction == 10) {
            playerFrame = 0;
            playerCanAct = true;
            randomRoll = randomInRange(1, 100);
            // Rolls below 11 start state 11 and rolls above 89 start state 12. All other rolls
            // stay in state 10.
            if (randomRoll < 11) {
                setPlayerAction((byte) 11);
                return;
            }
            if (randomRoll > 89) {
                setPlayerAction((byte) 12);
                return;
            }
        } else {
            if (playerAction == 11) {
                // Reading entry 0 after the table ends relies on setPlayerAction(10) resetting
                // playerAnimIndex. It does that only while playerCanAct is still true from the
                // previous tick.
                if (playerAnimIndex >= idleFidgetFrames.length) {
                    setPlayerAction((byte) 10);
                }
                playerCanAct = true;
                playerFrame = idleFidgetFrames[playerAnimIndex];
                return;
            }
            if (playerAction == 12) {
                // State 12 wraps its table and never returns to 10 on its own.
                updatePlayerAltIdle();
                return;
            }
            // Any other state drops straight back to 10 without setPlayerAction, so
            // playerAnimIndex and playerCanAct are left unchanged.
            playerAction = 10;
        }
    }

    public final void updatePlayerAltIdle() {
        if (playerAnimIndex >= idleLoopFrames.length) {
            playerAnimIndex = 0;
        }
        playerCanAct = true;
        playerFrame = idleLoopFrames[playerAnimIndex];
    }

    public final void stepPlayerLeft() {
        // In phase 35, a keeper within 6000 depth of the ball jumps from frame 3 to frame 5,
        // skipping frame 4.
        if (matchState == 35 && playerAnimIndex == 3 && Math.abs(playerCourtY - ballCourtY) < 6000) {
            playerAnimIndex = 5;
        }
        playerCanAct = false;
        // playerCanAct stays false until the index reaches the table's last position. There the
        // index wraps to 0 before the read, so the last entry is never shown and the keeper is
        // freed.
        if (playerAnimIndex >= sidestepLeftFrames.length - 1) {
            playerCanAct = true;
            playerAnimIndex = 0;
        }
        playerFrame = sidestepLeftFrames[playerAnimIndex];
        // Each step unit moves 100 in phase 35 and 70 otherwise, so a step of 3 moves 300 or 210.
        if (matchState == 35) {
            playerCourtX -= sidestepLeftSteps[playerAnimIndex] * 100;
            return;
        }
        playerCourtX -= sidestepLeftSteps[playerAnimIndex] * 70;
    }

    /**
     * This mirrors stepPlayerLeft but raises playerCourtX, so a larger lateral value is further
     * right.
     */
    public final void stepPlayerRight() {
        if (matchState == 35 && playerAnimIndex == 3 && Math.abs(playerCourtY - ballCourtY) < 6000) {
            playerAnimIndex = 5;
        }
        playerCanAct = false;
        if (playerAnimIndex >= sidestepRightFrames.length - 1) {
            playerCanAct = true;
            playerAnimIndex = 0;
        }
        playerFrame = sidestepRightFrames[playerAnimIndex];
        if (matchState == 35) {
            playerCourtX += sidestepRightSteps[playerAnimIndex] * 100;
            return;
        }
        playerCourtX += sidestepRightSteps[playerAnimIndex] * 70;
    }

    public final void loadCharacter(int index) {
        try {
            // imagesLoaded is set only after every field is assigned. A thrown exception
            // therefore leaves it false, so a later call retries while keeping whatever was
            // assigned before the failure.
            if (imagesLoaded) {
                return;
            }
            // Each character owns three consecutive images from 26, so index 1 uses 29, 30 and 31.
            playerPortrait = FaceImages.getFace(index * 3 + 26);
            playerPortraitTalk = FaceImages.getFace(index * 3 + 27);
            playerPortraitBlink = FaceImages.getFace(index * 3 + 28);
            // Text entry 21 + index holds the name in element 0 and the info text in element 3.
            String[] entry = resources.loadStrings(21 + index);
            playerName = entry[0];
            counterA = 0;
            playerStyle = entry[3];
            // Only indices 0-2 set skill and level. Any other index keeps the previous values.
            if (index == 0) {
                playerAge = 24;
                playerRank = 6;
            } else if (index == 1) {
                playerAge = 21;
                playerRank = 2;
            } else if (index == 2) {
                playerAge = 23;
                playerRank = 6;
            }
            imagesLoaded = true;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only the base image is replaced here. The talk and blink overlays drawn with it are not
     * loaded.
     */
    public final void loadOpponentPortrait(int imageId) {
        try {
            opponentPortrait = FaceImages.getFace(imageId);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only images that are still null are loaded. The right talk and blink images come from
     * playerCharacter, which loadCharacter does not set, and the base playerPortrait is loaded only
     * by loadCharacter.
     */
    public final void loadPortraits() {
        if (leftPortrait == null) {
            leftPortrait = FaceImages.getFace(23);
        }
        if (leftPortraitBlink == null) {
            leftPortraitBlink = FaceImages.getFace(24);
        }
        if (leftPortraitTalk == null) {
            leftPortraitTalk = FaceImages.getFace(25);
        }
        if (playerPortraitTalk == null) {
            playerPortraitTalk = FaceImages.getFace(playerCharacter * 3 + 27);
        }
        if (playerPortraitBlink == null) {
            playerPortraitBlink = FaceImages.getFace(playerCharacter * 3 + 28);
        }
    }

    public final void resetLeftTalk() {
        leftPortraitStep = 0;
    }

    // Draws the upper portrait, overlaying talk or blink frames from the sequence, then random blinks.
    public final void drawLeftPortrait(Graphics graphics) {
        // x = canvasWidth/2 - 82, so a width of 240 gives 38. Screens under 170 tall use a fixed
        // y of 62.
        int x = canvasWidth / 2 - 68 - 14;
        int y = canvasHeight / 4 + 12;
        if (screenHeight < 170) {
            y = 62;
        }
        graphics.drawImage(leftPortrait, x, y, Graphics.TOP | Graphics.LEFT);
        // Entry 1 overlays the talk frame and entry 2 the blink frame, while anything else shows
        // the base only. After the sequence ends, a blink is drawn on high random rolls.
        if (leftPortraitStep < leftPortraitOverlays.length) {
            switch (leftPortraitOverlays[leftPortraitStep]) {
                case 1:
                    graphics.drawImage(leftPortraitTalk, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImage(leftPortraitBlink, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        } else if (randomInRange(0, 10) > 8) {
            graphics.drawImage(leftPortraitBlink, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // The index advances only on even stateFrame values, so each entry is held across two
        // counter values.
        if (stateFrame % 2 == 0) {
            leftPortraitStep++;
        }
    }

    /**
     * This shares leftPortraitStep and leftPortraitOverlays with drawLeftPortrait. resetLeftTalk restarts
     * both, and drawing both in one frame advances the index twice.
     */
    public final void drawOpponentPortrait(Graphics graphics) {
        int x = canvasWidth / 2 - 68 - 14;
        int y = canvasHeight / 4 + 12;
        if (screenHeight < 170) {
            y = 62;
        }
        graphics.drawImage(opponentPortrait, x, y, Graphics.TOP | Graphics.LEFT);
        if (leftPortraitStep < leftPortraitOverlays.length) {
            switch (leftPortraitOverlays[leftPortraitStep]) {
                case 1:
                    graphics.drawImage(opponentPortraitTalk, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImage(opponentPortraitBlink, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        } else if (randomInRange(0, 10) > 8) {
            graphics.drawImage(opponentPortraitBlink, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (stateFrame % 2 == 0) {
            leftPortraitStep++;
        }
    }

    public final void resetRightTalk() {
        rightPortraitStep = 0;
    }

    public final void drawRightPortrait(Graphics graphics) {
        // x = canvasWidth/2 + 53 and y = canvasHeight*3/4 - 40, so a height of 240 gives 140.
        // Short screens place the portrait 90 above canvasHeight.
        int x = canvasWidth / 2 + 67 - 14;
        int y = canvasHeight * 3 / 4 + 50 - 90;
        if (screenHeight < 170) {
            y = canvasHeight - 90;
        }
        graphics.drawImage(playerPortrait, x, y, Graphics.TOP | Graphics.LEFT);
        if (rightPortraitStep < rightPortraitOverlays.length) {
            switch (rightPortraitOverlays[rightPortraitStep]) {
                case 1:
                    graphics.drawImage(playerPortraitTalk, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImage(playerPortraitBlink, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        } else if (randomInRange(0, 10) > 8) {
            graphics.drawImage(playerPortraitBlink, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (stateFrame % 2 == 0) {
            rightPortraitStep++;
        }
    }

    // Switches the keeper to a new state once the current animation has finished.
    public final void setPlayerAction(byte action) {
        // Requests are dropped while playerCanAct is false, so a running keeper animation cannot be
        // cut off. The animation code must set playerCanAct again.
        if (!playerCanAct) {
            return;
        }
        // Re-requesting the current state keeps the frame index, so that animation continues.
        if (playerAction != action) {
            playerAnimIndex = 0;
        }
        playerAction = action;
        playerCanAct = false;
    }

    public final void drawOpponentSprite(Graphics graphics) {
        int column = 0;
        opponentScreenY = depthToScreenY(opponentCourtY);
        opponentScreenX = projectX(opponentCourtX, opponentScreenY);
        if (narrowScreen) {
            // This scales to the small screen: an x of 135 becomes 88 and a y of 120 becomes 78.
            opponentScreenX = opponentScreenX * 176 / 270;
            opponentScreenY = opponentScreenY * 156 / 240;
        }
        try {
            resetClip(graphics);
            // The shadow is centred 2 pixels below the projected point.
            graphics.drawImage(opponentShadowImage, opponentScreenX, opponentScreenY + 2, Graphics.BOTTOM | Graphics.HCENTER);
            int sheet;
            // Pick the sprite sheet that holds the current frame
            if (opponentFrame >= 0 && opponentFrame <= 13) {
                sheet = 0;
            } else if (opponentFrame >= 14 && opponentFrame <= 26) {
                sheet = 1;
            } else if (opponentFrame >= 27 && opponentFrame <= 43) {
                sheet = 2;
            } else if (opponentFrame >= 44 && opponentFrame <= 51) {
                sheet = 3;
            } else if (opponentFrame >= 52 && opponentFrame <= 59) {
                sheet = 4;
            } else if (opponentFrame >= 60 && opponentFrame <= 64) {
                sheet = 5;
            } else {
                // Any frame above 64 uses sheet 6.
                sheet = 6;
            }
            // The clip is a window opponentClipWidths[frame] wide and one sheet tall, with its left edge
            // opponentClipOffsets[frame] left of opponentScreenX. The sheet is drawn BOTTOM | LEFT
            // and shifted by opponentSheetOffsets[frame], so only that frame falls inside the window. The
            // clip is left in place afterwards.
            graphics.setClip(opponentScreenX - opponentClipOffsets[opponentFrame], opponentScreenY - opponentSpriteSheets[sheet].getHeight(), opponentClipWidths[opponentFrame], opponentSpriteSheets[sheet].getHeight());
            graphics.drawImage(opponentSpriteSheets[sheet], opponentScreenX - opponentSheetOffsets[opponentFrame] - opponentClipOffsets[opponentFrame], opponentScreenY, Graphics.BOTTOM | Graphics.LEFT);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Rolls the result of a shot against the outcome thresholds.
    public final void chooseOpponentTactic() {
        // The roll's upper bound is read before clearFlags runs, but the comparisons below read
        // the thresholds after it.
        short roll = randomInRange(0, opponentOdds[8]);
        clearFlags();
        // Exactly one flag is set and none are cleared, so outcomes must be reset before each
        // call. A very low opponentPower and an opponentCourtY strictly between 20500 and 26500 both override
        // the roll.
        if (opponentPower < -80) {
            opponentTacticFlags[4] = true;
            return;
        }
        if (opponentCourtX > 20500 && opponentCourtX < 26500) {
            opponentTacticFlags[2] = true;
            return;
        }
        // Entries 4-7 must ascend. Each outcome takes the band below its cut point: with 20, 40,
        // 60, 80, a roll of 45 gives outcomes[2] and rolls of 80 or more give outcomes[4].
        if (roll < opponentOdds[4]) {
            opponentTacticFlags[0] = true;
            return;
        }
        if (roll < opponentOdds[5]) {
            opponentTacticFlags[1] = true;
            return;
        }
        if (roll < opponentOdds[6]) {
            opponentTacticFlags[2] = true;
            return;
        }
        if (roll < opponentOdds[7]) {
            opponentTacticFlags[3] = true;
            return;
        }
        opponentTacticFlags[4] = true;
    }

    // Advances the player's animation and movement for the current phase and state.
    public final void updateOpponent() {
        // The index advances before any state runs. Looping states restart at 1, not 0, so entry 0
        // is not repeated inside a loop.
        opponentAnimIndex++;
        switch (matchState) {
            case 5:
            case 10:
            case 15:
            case 18:
            case 33:
            case 50:
            case 73:
            case 77:
                advanceOpponentReadyPose();
                return;
            case 30:
                advanceOpponentReadyPose();
                return;
            case 34:
                if (servingSide == 50) {
                    advanceOpponentReadyPose();
                    addOpponentPower(1);
                    return;
                }
                switch (opponentAction) {
                    case 13:
                        opponentCanAct = true;
                        advanceOpponentReadyPose();
                        addOpponentPower(1);
                        break;
                    case 18:
                        showTrail = false;
                        opponentCanAct = false;
                        // When opponentTossFrames ends it restarts at 0, and this tick keeps the old
                        // opponentFrame. The switch to state 20 at index 8 happens only if
                        // opponentTossFrames has more than 8 entries.
                        if (opponentAnimIndex >= opponentTossFrames.length) {
                            opponentAnimIndex = 0;
                            break;
                        }
                        if (opponentAnimIndex == 8) {
                            opponentCanAct = true;
                            setOpponentAction((byte) 20);
                            break;
                        }
                        opponentFrame = opponentTossFrames[opponentAnimIndex];
                        break;
                    case 20:
                        // With servingSide 100, the ball is released on the second start frame.
                        if (servingSide == 100 && opponentAnimIndex == 2) {
                            startOpponentServe();
                            reduceOpponentPower(5);
                        }
                        // When the start animation ends, the player goes idle (13) and play moves
                        // to phase 35.
                        if (opponentAnimIndex >= opponentServeSwingFrames.length) {
                            opponentCanAct = true;
                            setOpponentAction((byte) 13);
                            setMatchState((byte) 35);
                            break;
                        }
                        opponentFrame = opponentServeSwingFrames[opponentAnimIndex];
                        break;
                    default:
                        break;
                }
                return;
            case 35:
                switch (opponentAction) {
                    case 13:
                        opponentCanAct = true;
                        addOpponentPower(1);
                        opponentRunMomentum = 0;
                        // tryOpponentReturn comes first. Idle picks a new action only while the
                        // ball lies between the player and the keeper in depth.
                        if (!tryOpponentReturn()) {
                            if (ballCourtY < opponentCourtY) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            if (ballCourtY > playerCourtY) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            planOpponentMove();
                        }
                        break;
                    case 22:
                        opponentCanAct = true;
                        if (!tryOpponentReturn()) {
                            if (ballCourtY < opponentCourtY) {
                                setOpponentAction((byte) 62);
                                return;
                            }
                            if (ballCourtY > playerCourtY) {
                                setOpponentAction((byte) 62);
                                return;
                            }
                            // The run right ends in slide 62 when the ball is behind the player or
                            // past the keeper, or when the target is more than twice as far in
                            // depth as sideways. It also ends when the player is no longer more
                            // than 1000 left of the target.
                            if (Math.abs(opponentGoalY - opponentCourtY) > Math.abs(opponentGoalX - opponentCourtX) * 2) {
                                setOpponentAction((byte) 62);
                                return;
                            }
                            if (opponentCourtX - opponentGoalX > 1000) {
                                setOpponentAction((byte) 62);
                                return;
                            }
                            if (opponentCourtX - opponentGoalX < -1000) {
                                if (opponentAnimIndex >= opponentRunRightFrames.length) {
                                    opponentAnimIndex = 1;
                                }
                                // opponentRunMomentum climbs by 1 per tick and is pulled back once it is
                                // above 10, so it tops out at 11, alternating with 10.
                                if (opponentRunMomentum > 10) {
                                    opponentRunMomentum = 10;
                                } else {
                                    opponentRunMomentum++;
                                }
                                // Step = 300 + opponentPower + (stat0/2 + stat9/5)*10 + 50*opponentRunMomentum.
                                // Stats of 60 and 50 with bonus 0 and opponentRunMomentum 4 give 300 +
                                // 400 + 200 = 900.
                                opponentCourtX += 300 + opponentPower + (opponentStats[0] / 2 + opponentStats[9] / 5) * 10 + opponentRunMomentum * 50;
                                reduceOpponentPower(1);
                                opponentFrame = opponentRunRightFrames[opponentAnimIndex];
                                return;
                            }
                            setOpponentAction((byte) 62);
                            return;
                        }
                        break;
                    case 23:
                        opponentCanAct = true;
                        if (!tryOpponentReturn()) {
                            if (ballCourtY < opponentCourtY) {
                                setOpponentAction((byte) 60);
                                return;
                            }
                            if (ballCourtY > playerCourtY) {
                                setOpponentAction((byte) 60);
                                return;
                            }
                            if (Math.abs(opponentGoalY - opponentCourtY) > Math.abs(opponentGoalX - opponentCourtX) * 2) {
                                setOpponentAction((byte) 60);
                                return;
                            }
                            // This mirrors state 22: the player runs left while more than 1000
                            // right of the target, and otherwise slides with state 60.
                            if (opponentCourtX - opponentGoalX > 1000) {
                                if (opponentAnimIndex >= opponentRunLeftFrames.length) {
                                    opponentAnimIndex = 1;
                                }
                                if (opponentRunMomentum > 10) {
                                    opponentRunMomentum = 10;
                                } else {
                                    opponentRunMomentum++;
                                }
                                opponentCourtX += -(300 + opponentPower + (opponentStats[0] / 2 + opponentStats[9] / 5) * 10 + opponentRunMomentum * 50);
                                reduceOpponentPower(1);
                                opponentFrame = opponentRunLeftFrames[opponentAnimIndex];
                                return;
                            }
                            if (opponentCourtX - opponentGoalX < -1000) {
                                setOpponentAction((byte) 60);
                                return;
                            }
                            setOpponentAction((byte) 60);
                            return;
                        }
                        break;
                    case 24:
                        opponentCanAct = true;
                        if (!tryOpponentReturn()) {
                            if (opponentAnimIndex >= opponentRunForwardFrames.length) {
                                opponentAnimIndex = 1;
                            }
                            if (ballCourtY < opponentCourtY) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            if (ballCourtY > playerCourtY) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            // The run up stops within 500 of the target depth or at the 28000
                            // ceiling. Sideways drift uses the run formula without opponentRunMomentum.
                            // Within 1000 laterally, the player gains an extra 100 depth instead.
                            if (Math.abs(opponentGoalY - opponentCourtY) < 500) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            opponentCourtY += opponentRunForwardSpeeds[opponentAnimIndex] * opponentStats[0] * 5 / 3;
                            if (opponentGoalX - opponentCourtX < -1000) {
                                opponentCourtX += -(200 + opponentPower + (opponentStats[0] / 2 + opponentStats[9] / 5) * 10);
                            } else if (opponentGoalX - opponentCourtX > 1000) {
                                opponentCourtX += 200 + opponentPower + (opponentStats[0] / 2 + opponentStats[9] / 5) * 10;
                            } else {
                                opponentCourtY += 100;
                            }
                            reduceOpponentPower(1);
                            opponentFrame = opponentRunForwardFrames[opponentAnimIndex];
                            if (opponentCourtY > 28000) {
                                opponentCourtY = 28000;
                                setOpponentAction((byte) 13);
                                return;
                            }
                        }
                        break;
                    case 25:
                        opponentCanAct = true;
                        if (!tryOpponentReturn()) {
                            if (opponentAnimIndex >= opponentRunBackFrames.length) {
                                opponentAnimIndex = 1;
                            }
                            if (ballCourtY < opponentCourtY) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            if (ballCourtY > playerCourtY) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            if (Math.abs(opponentGoalY - opponentCourtY) < 500) {
                                setOpponentAction((byte) 13);
                                return;
                            }
                            opponentCourtY += opponentRunBackSpeeds[opponentAnimIndex] * opponentStats[0] * 5 / 3;
                            // Sideways drift here follows opponentRunSide (75 left, 125 right)
                            // rather than opponentGoalX, and the floor is 8000.
                            if (opponentRunSide == 75) {
                                opponentCourtX += -(200 + opponentPower + (opponentStats[0] / 2 + opponentStats[9] / 5) * 10);
                            } else if (opponentRunSide == 125) {
                                opponentCourtX += 200 + opponentPower + (opponentStats[0] / 2 + opponentStats[9] / 5) * 10;
                            } else {
                                opponentCourtY -= 100;
                            }
                            reduceOpponentPower(1);
                            opponentFrame = opponentRunBackFrames[opponentAnimIndex];
                            if (opponentCourtY < 8000) {
                                opponentCourtY = 8000;
                                setOpponentAction((byte) 13);
                                return;
                            }
                        }
                        break;
                    case 35:
                        // The first opponentStrokeDelay ticks hold the table's first frame. After that the
                        // table is indexed by opponentAnimIndex - opponentStrokeDelay.
                        if (opponentAnimIndex > opponentStrokeDelay) {
                            // Sides 125 and 50 use the left-hand table, and every other
                            // side uses the right one.
                            if (opponentStrokeSide != 125 && opponentStrokeSide != 50) {
                                if (opponentAnimIndex - opponentStrokeDelay >= opponentRightFullSwingFrames.length) {
                                    opponentCanAct = true;
                                    setOpponentAction((byte) 13);
                                    return;
                                }
                                // startOpponentStroke fires on every tick whose table entry is 39 in the right
                                // table.
                                if (opponentRightFullSwingFrames[opponentAnimIndex - opponentStrokeDelay] == 39) {
                                    startOpponentStroke((byte) 2);
                                }
                                opponentFrame = opponentRightFullSwingFrames[opponentAnimIndex - opponentStrokeDelay];
                                return;
                            }
                            if (opponentAnimIndex - opponentStrokeDelay >= opponentLeftFullSwingFrames.length) {
                                opponentCanAct = true;
                                setOpponentAction((byte) 13);
                                return;
                            }
                            if (opponentLeftFullSwingFrames[opponentAnimIndex - opponentStrokeDelay] == 32) {
                                startOpponentStroke((byte) 2);
                            }
                            opponentFrame = opponentLeftFullSwingFrames[opponentAnimIndex - opponentStrokeDelay];
                            return;
                        }
                        if (opponentStrokeSide == 75) {
                            opponentFrame = opponentRightFullSwingFrames[0];
                            return;
                        }
                        opponentFrame = opponentLeftFullSwingFrames[0];
                        return;
                    case 37:
                        // This uses the same timing as state 35, with the power tables and
                        // startOpponentStroke(3).
                        if (opponentAnimIndex > opponentStrokeDelay) {
                            if (opponentStrokeSide != 125 && opponentStrokeSide != 50) {
                                if (opponentAnimIndex - opponentStrokeDelay >= opponentRightShortSwingFrames.length) {
                                    opponentCanAct = true;
                                    setOpponentAction((byte) 13);
                                    return;
                                }
                                if (opponentRightShortSwingFrames[opponentAnimIndex - opponentStrokeDelay] == 39) {
                                    startOpponentStroke((byte) 3);
                                }
                                opponentFrame = opponentRightShortSwingFrames[opponentAnimIndex - opponentStrokeDelay];
                                return;
                            }
                            if (opponentAnimIndex - opponentStrokeDelay >= opponentLeftShortSwingFrames.length) {
                                opponentCanAct = true;
                                setOpponentAction((byte) 13);
                                return;
                            }
                            if (opponentLeftShortSwingFrames[opponentAnimIndex - opponentStrokeDelay] == 32) {
                                startOpponentStroke((byte) 3);
                            }
                            opponentFrame = opponentLeftShortSwingFrames[opponentAnimIndex - opponentStrokeDelay];
                            return;
                        }
                        if (opponentStrokeSide == 75) {
                            opponentFrame = opponentRightShortSwingFrames[0];
                            return;
                        }
                        opponentFrame = opponentLeftShortSwingFrames[0];
                        return;
                    case 40:
                        advanceOpponentLunge(true);
                        return;
                    case 43:
                        if (opponentStrokeSide != 125 && opponentStrokeSide != 50) {
                            if (opponentAnimIndex >= opponentRightQuickSwingFrames.length) {
                                opponentCanAct = true;
                                setOpponentAction((byte) 13);
                                return;
                            }
                            // The pass indexes its table directly and kicks once, on index
                            // opponentStrokeDelay + 1.
                            if (opponentAnimIndex == opponentStrokeDelay + 1) {
                                startOpponentStroke((byte) 5);
                            }
                            opponentFrame = opponentRightQuickSwingFrames[opponentAnimIndex];
                            return;
                        }
                        if (opponentAnimIndex >= opponentLeftQuickSwingFrames.length) {
                            opponentCanAct = true;
                            setOpponentAction((byte) 13);
                            return;
                        }
                        if (opponentAnimIndex == opponentStrokeDelay + 1) {
                            startOpponentStroke((byte) 5);
                        }
                        opponentFrame = opponentLeftQuickSwingFrames[opponentAnimIndex];
                        return;
                    case 52:
                        // Under lastHitter 100, a finished sidestep restarts at index 1 while the
                        // target is still more than 3000 to the right. Otherwise the player goes
                        // idle.
                        if (opponentAnimIndex >= opponentSidestepRightFrames.length) {
                            opponentCanAct = true;
                            if (lastHitter == 100) {
                                if (opponentCourtX - opponentGoalX > 3000) {
                                    setOpponentAction((byte) 52);
                                    return;
                                }
                                if (opponentCourtX - opponentGoalX < -3000) {
                                    opponentAnimIndex = 1;
                                } else {
                                    setOpponentAction((byte) 13);
                                }
                            } else {
                                setOpponentAction((byte) 13);
                            }
                        } else {
                            opponentCanAct = false;
                        }
                        // Each step moves 800, halved to 400 on indices 1 and 8.
                        if (opponentAnimIndex != 1 && opponentAnimIndex != 8) {
                            opponentCourtX += 800;
                        } else {
                            opponentCourtX += 400;
                        }
                        opponentFrame = opponentSidestepRightFrames[opponentAnimIndex];
                        return;
                    case 57:
                        if (opponentAnimIndex >= opponentSidestepLeftFrames.length) {
                            opponentCanAct = true;
                            if (lastHitter == 100) {
                                if (opponentCourtX - opponentGoalX > 3000) {
                                    opponentAnimIndex = 1;
                                } else {
                                    if (opponentCourtX - opponentGoalX < -3000) {
                                        setOpponentAction((byte) 52);
                                        return;
                                    }
                                    setOpponentAction((byte) 13);
                                }
                            } else {
                                setOpponentAction((byte) 13);
                            }
                        } else {
                            opponentCanAct = false;
                        }
                        if (opponentAnimIndex != 1 && opponentAnimIndex != 8) {
                            opponentCourtX -= 800;
                        } else {
                            opponentCourtX -= 400;
                        }
                        opponentFrame = opponentSidestepLeftFrames[opponentAnimIndex];
                        return;
                    case 60:
                        // Slide length is fixed on the first slide tick as opponentRunMomentum -
                        // opponentStats[3]/10, not below 0, plus 3. opponentRunMomentum 10 with a stat of 40
                        // gives 9 ticks. The +3 keeps the playerLungeDivisor below at least 3.
                        if (opponentAnimIndex == 1) {
                            opponentSlideTicks = (byte) (opponentRunMomentum - opponentStats[3] / 10);
                            if (opponentSlideTicks < 0) {
                                opponentSlideTicks = 0;
                            }
                            opponentSlideTicks += 3;
                        }
                        // The sine argument reaches 90 on the last slide tick. opponentRunMomentum is spent
                        // one per tick while sliding.
                        opponentCourtX -= 1000 - Math.abs(sine(90 * opponentAnimIndex / opponentSlideTicks));
                        if (opponentSlideTicks == opponentAnimIndex) {
                            opponentRunMomentum = 0;
                            opponentCanAct = true;
                            setOpponentAction((byte) 13);
                            opponentFrame = 21;
                            return;
                        }
                        opponentRunMomentum--;
                        opponentFrame = 15;
                        return;
                    case 62:
                        if (opponentAnimIndex == 1) {
                            opponentSlideTicks = (byte) (opponentRunMomentum - opponentStats[3] / 10);
                            if (opponentSlideTicks < 0) {
                                opponentSlideTicks = 0;
                            }
                            opponentSlideTicks += 3;
                        }
                        opponentCourtX += 1000 - Math.abs(sine(90 * opponentAnimIndex / opponentSlideTicks));
                        if (opponentSlideTicks == opponentAnimIndex) {
                            opponentRunMomentum = 0;
                            opponentCanAct = true;
                            setOpponentAction((byte) 13);
                            opponentFrame = 21;
                            return;
                        }
                        opponentRunMomentum--;
                        opponentFrame = 16;
                        return;
                    case 64:
                        // opponentAnimIndex is held in place while opponentStrokeDelay counts down on
                        // opponentSmashFrames[0], and the delay is used up here. startOpponentStroke(7) fires when
                        // the index reaches 4.
                        if (opponentStrokeDelay < 1) {
                            if (opponentAnimIndex >= opponentSmashFrames.length) {
                                opponentCanAct = true;
                                setOpponentAction((byte) 13);
                                return;
                            }
                            opponentFrame = opponentSmashFrames[opponentAnimIndex];
                            if (opponentAnimIndex == 4) {
                                startOpponentStroke((byte) 7);
                                return;
                            }
                            break;
                        }
                        opponentStrokeDelay--;
                        opponentAnimIndex--;
                        opponentFrame = opponentSmashFrames[0];
                        return;
                    default:
                        break;
                }
                break;
            // Phases 55 and 57 pin the player to a fixed frame without moving him.
            case 55:
                opponentFrame = 6;
                return;
            case 57:
                opponentFrame = 3;
                return;
            default:
                break;
        }
    }

    // Picks the aim point and queues the movement event that heads toward it.
    public final void planOpponentMove() {
        if (lastHitter == 100) {
            if (opponentTacticFlags[0]) {
                opponentGoalY = 23000;
                opponentGoalX = 23500 + targetX / 1000;
            } else if (opponentTacticFlags[1]) {
                if (stepIndex < 6) {
                    opponentGoalX = 23500 - targetX / 1000;
                } else {
                    opponentGoalX = 23500 + targetX / 1000;
                }
            } else if (opponentTacticFlags[2] && opponentCourtY < 28000) {
                opponentGoalY = 28000;
                opponentGoalX = 23500 + targetX / 1000;
            } else if (opponentTacticFlags[3]) {
                opponentGoalX = ballCourtX;
                opponentGoalY = opponentCourtY;
            } else {
                // Aim is clamped to 12000..35000. A distance of 40000 aims at 35000, which is 5000
                // away, past the 3000 threshold below.
                if (opponentCourtX < 12000) {
                    opponentGoalX = 12000;
                } else if (opponentCourtX > 35000) {
                    opponentGoalX = 35000;
                } else {
                    opponentGoalX = opponentCourtX;
                }
                opponentGoalY = opponentCourtY;
            }
            // In this mode a vertical move is preferred only when the vertical gap is over 2000
            // and more than twice the horizontal gap. Sideways moves need more than 3000 of error,
            // and ballCourtY below 30000 picks the alternate event pair.
            if (Math.abs(opponentGoalY - opponentCourtY) > 2000) {
                if (Math.abs(opponentGoalY - opponentCourtY) > Math.abs(opponentGoalX - opponentCourtX) * 2) {
                    setOpponentAction((byte) 24);
                    return;
                } else if (opponentCourtX - opponentGoalX > 3000) {
                    if (ballCourtY < 30000) {
                        setOpponentAction((byte) 57);
                        return;
                    } else {
                        setOpponentAction((byte) 23);
                        return;
                    }
                } else if (opponentCourtX - opponentGoalX < -3000) {
                    if (ballCourtY < 30000) {
                        setOpponentAction((byte) 52);
                        return;
                    } else {
                        setOpponentAction((byte) 22);
                        return;
                    }
                } else {
                    advanceOpponentReadyPose();
                    return;
                }
            } else if (opponentCourtX - opponentGoalX > 3000) {
                if (ballCourtY < 30000) {
                    setOpponentAction((byte) 57);
                    return;
                } else {
                    setOpponentAction((byte) 23);
                    return;
                }
            } else if (opponentCourtX - opponentGoalX < -3000) {
                if (ballCourtY < 30000) {
                    setOpponentAction((byte) 52);
                    return;
                } else {
                    setOpponentAction((byte) 22);
                    return;
                }
            } else {
                advanceOpponentReadyPose();
                return;
            }
        }
        // Outside the lastHitter 100 mode the vertical gap only has to exceed the horizontal gap,
        // and sideways thresholds drop to 1000.
        if (Math.abs(opponentGoalY - opponentCourtY) > 2000) {
            if (Math.abs(opponentGoalY - opponentCourtY) > Math.abs(opponentGoalX - opponentCourtX)) {
                setOpponentAction((byte) 24);
                return;
            } else if (opponentCourtX - opponentGoalX > 1000) {
                setOpponentAction((byte) 23);
                return;
            } else if (opponentCourtX - opponentGoalX < -1000) {
                setOpponentAction((byte) 22);
                return;
            } else {
                advanceOpponentReadyPose();
                return;
            }
        } else if (opponentCourtX - opponentGoalX > 1000) {
            setOpponentAction((byte) 23);
            return;
        } else if (opponentCourtX - opponentGoalX < -1000) {
            setOpponentAction((byte) 22);
            return;
        } else {
            advanceOpponentReadyPose();
            return;
        }
    }

    public final void addOpponentPower(int amount) {
        if (amount == 1) {
            // Only an amount of exactly 1 changes opponentPower. It adds 1, or on a lucky roll
            // (opponentStats[10] + opponentStats[6]/5)/30. With 60 and 50 that is (60 + 10)/30
            // = 2. Any other amount only reapplies the cap of 100.
            if (randomInRange(0, 220) < opponentStats[9] + opponentStats[10]) {
                opponentPower += (opponentStats[10] + opponentStats[6] / 5) / 30;
            } else {
                opponentPower += amount;
            }
        }
        if (opponentPower > 100) {
            opponentPower = 100;
        }
    }

    public final void reduceOpponentPower(int amount) {
        opponentPower -= amount;
        // opponentPower never drops below -200, so repeated costs cannot overflow the short.
        if (opponentPower < -200) {
            opponentPower = -200;
        }
    }

    public final void advanceOpponentReadyPose() {
        if (opponentAction != 10 && opponentAction != 13) {
            setOpponentAction((byte) 13);
        } else if (opponentAnimIndex >= readyStanceFrames.length) {
            opponentAnimIndex = 0;
        } else {
            opponentFrame = readyStanceFrames[opponentAnimIndex];
        }
    }

    public final void advanceOpponentLunge(boolean canStrike) {
        opponentCanAct = false;
        if (opponentStrokeSide == 125) {
            if (opponentAnimIndex >= opponentLeftLungeFrames.length) {
                opponentCanAct = true;
                setOpponentAction((byte) 13);
                return;
            }
            // The step length scales with opponentStats[5] + 20 and is divided by opponentLungeDivisor,
            // which must be nonzero. tryOpponentReturn sets it to 1 or 2 before queueing event 40. With
            // delta 3, opponentStats[5] 40, opponentRunMomentum 0 and opponentLungeDivisor 2, the move is 3*60/2 =
            // 90.
            opponentCourtX -= (opponentLeftLungeSteps[opponentAnimIndex] * (opponentStats[5] + 20) + opponentRunMomentum * 20) / opponentLungeDivisor;
            opponentFrame = opponentLeftLungeFrames[opponentAnimIndex];
        } else {
            if (opponentAnimIndex >= opponentRightLungeFrames.length) {
                opponentCanAct = true;
                setOpponentAction((byte) 13);
                return;
            }
            opponentCourtX += (opponentRightLungeSteps[opponentAnimIndex] * (opponentStats[5] + 20) + opponentRunMomentum * 20) / opponentLungeDivisor;
            opponentFrame = opponentRightLungeFrames[opponentAnimIndex];
        }
        // A strike fires only on the step stored in opponentStrokeDelay, once the ball is at or past
        // opponentCourtY and within 4700 laterally.
        if (opponentStrokeDelay == opponentAnimIndex && opponentCourtY <= ballCourtY && Math.abs(opponentCourtX - ballCourtX) < 4700) {
            if (canStrike) {
                startOpponentStroke((byte) 4);
            } else {
                configFb++;
            }
        }
        reduceOpponentPower(1);
    }

    public final void startOpponentServe() {
        chooseTarget();
        startShot();
        // Set after both calls, so 27000 is what remains even if either call writes opponentGoalX.
        opponentGoalX = 27000;
    }

    public final void chooseOpponentTarget(int spread) {
        short roll;
        // opponentOdds[9], [10] and [11] act as ascending cumulative thresholds over a roll bounded by
        // opponentOdds[11]. opponentOdds[0..3] play the same role for opponentShotDepth below.
        if ((roll = randomInRange(0, opponentOdds[11])) < opponentOdds[9]) {
            targetLane = 2;
        } else if (roll < opponentOdds[10]) {
            targetLane = (byte) (randomInRange(0, 1) > 0 ? 3 : 1);
        } else if (roll < opponentOdds[11]) {
            targetLane = (byte) (randomInRange(0, 1) > 0 ? 4 : 0);
        } else {
            targetLane = (byte) randomInRange(0, 4);
        }
        if ((roll = randomInRange(0, opponentOdds[3])) < opponentOdds[0]) {
            opponentShotDepth = 0;
        } else if (roll < opponentOdds[1]) {
            opponentShotDepth = 2;
        } else if (roll < opponentOdds[2]) {
            // This band also rerolls difficulty. chooseOpponentTarget must therefore run before any
            // stepCount formula that reads difficulty.
            opponentShotDepth = 0;
            arcHeight = (byte) randomInRange(10, 14);
        } else {
            opponentShotDepth = 1;
        }
        // The court is split into five lanes 54 units wide, widened by spread on both sides.
        // targetLane 2 with spread 10 gives 198..272, scaled by 100 to 19800..27200.
        targetX = randomInRange(100 + 54 * targetLane - spread, 154 + 54 * targetLane + spread) * 100;
        // Each opponentShotDepth level pulls the depth band 30 units closer. The lower bound adds 10 back
        // after subtracting spread, so opponentShotDepth 0 with spread 10 gives 39000..46000.
        targetY = randomInRange(390 - 30 * opponentShotDepth - spread + 10, 450 - 30 * opponentShotDepth + spread) * 100;
    }

    public final void startOpponentStroke(byte shotType) {
        int spread = 0;
        int extraSpread = 0;
        // A shot is refused while a drag is past stage 2, after a crash, or when ballHeight exceeds
        // the limit for the type: 6000 for type 7, 4000 for type 4, and 4500 otherwise.
        if (bounceStage > 2) {
            return;
        }
        if (ballDead) {
            return;
        }
        if (shotType == 7) {
            if (ballHeight > 6000) {
                return;
            }
        } else if (ballHeight > 4500) {
            return;
        } else {
            if (shotType == 4 && ballHeight > 4000) {
                return;
            }
        }
        playSound(1, false);
        rallyStrokes++;
        bounceStage = 1;
        // lastHitter 100 makes tryOpponentReturn return false and switches planOpponentMove to its wider
        // 3000 thresholds.
        lastHitter = 100;
        setBallState((byte) 30);
        // rallyStrokes was just incremented, so the first two attempts become type 6 while
        // opponentTacticFlags[2] is set.
        if (opponentTacticFlags[2] && rallyStrokes < 3) {
            shotType = 6;
        }
        switch (shotType) {
            case 2: {
                byte skill = opponentStrokeSide == 125 ? opponentStats[8] : opponentStats[7];
                spread = 26 - skill / 4;
                adjustArcForBallHeight();
                chooseOpponentTarget(spread);
                // Worked example: targetY 42000 and opponentCourtY 12000 give a gap of 300. Subtracting
                // 40/2 + 50/5 + 30/3 = 40 leaves 260, and 260/15 = 17. Adding difficulty 6 * 2 - 8
                // = 4 gives 21.
                stepCount = (Math.abs(targetY - opponentCourtY) / 100 - (opponentStats[4] / 2 + opponentStats[10] / 5 + opponentStats[3] / 3)) / 15 + (arcHeight * 2 - 8);
                stepCount = randomInRange(stepCount, stepCount + 1);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                // Computed after stepCount, so the 1000 pulled off targetY does not shorten the
                // step count; the 4 extra steps are added instead.
                if (opponentShotDepth == 2) {
                    stepCount += 4;
                    targetY -= 1000;
                    arcHeight = (byte) (arcHeight + 2);
                }
                reduceOpponentPower(1);
                break;
            }
            case 3: {
                byte skill = opponentStrokeSide == 125 ? opponentStats[8] : opponentStats[7];
                spread = 29 - skill / 4;
                adjustArcForBallHeight();
                chooseOpponentTarget(spread);
                stepCount = (Math.abs(targetY - opponentCourtY) / 100 - (opponentStats[4] / 3 + opponentStats[10] / 5 + opponentStats[3] / 3)) / 15 + (arcHeight * 2 - 8);
                stepCount = randomInRange(stepCount, stepCount + 2);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                if (opponentShotDepth == 2) {
                    stepCount += 4;
                    targetY -= 1000;
                    arcHeight = (byte) (arcHeight + 2);
                }
                reduceOpponentPower(2);
                break;
            }
            case 4:
                spread = 30 - (opponentStats[3] + opponentStats[2]) / 2 / 4;
                targetLane = (byte) randomInRange(0, 4);
                // One reroll when an edge lane comes up, which makes the middle lanes more likely.
                if (targetLane == 0 || targetLane == 4) {
                    targetLane = (byte) randomInRange(0, 4);
                }
                targetX = randomInRange(100 + 54 * targetLane - spread, 154 + 54 * targetLane + spread) * 100;
                // Of the draw range, values below 1 give opponentShotDepth 2, values 1-8 give 1, and higher
                // values give 0.
                opponentShotDepth = (byte) randomInRange(0, 10);
                if (opponentShotDepth < 1) {
                    opponentShotDepth = 2;
                } else if (opponentShotDepth < 9) {
                    opponentShotDepth = 1;
                } else {
                    opponentShotDepth = 0;
                }
                targetY = randomInRange(390 - 30 * opponentShotDepth - spread, 450 - 30 * opponentShotDepth + spread) * 100;
                adjustArcForBallHeight();
                if (randomInRange(0, 100) > spread) {
                    arcHeight = (byte) (arcHeight + 2);
                }
                int reach = (Math.abs(targetY - opponentCourtY) / 1000 - (opponentStats[2] + opponentStats[10]) / 20) + arcHeight;
                stepCount = randomInRange(reach, reach + 4);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                reduceOpponentPower(5);
                break;
            case 5:
                chooseOpponentTarget(27 - opponentStats[4] / 4);
                stepCount = (Math.abs(targetY - opponentCourtY) / 100 - (opponentStats[4] / 3 + opponentStats[10] / 5 + opponentStats[3] / 3)) / 15 + (arcHeight * 2 - 8) + 3;
                stepCount = randomInRange(stepCount, stepCount + 3) + 3;
                if (stepCount < 8) {
                    stepCount = 8;
                }
                reduceOpponentPower(3);
                break;
            case 6:
                setBallState((byte) 40);
                spread = 28 - (opponentStrokeSide == 125 ? (opponentStats[8] + opponentStats[2]) / 2 : (opponentStats[7] + opponentStats[2]) / 2) / 4;
                targetLane = (byte) randomInRange(0, 4);
                if (targetLane == 0 || targetLane == 4) {
                    targetLane = (byte) randomInRange(0, 4);
                }
                targetX = randomInRange(100 + 54 * targetLane - spread, 154 + 54 * targetLane + spread) * 100;
                opponentShotDepth = 0;
                targetY = randomInRange(430 - spread, 450 + spread) * 100;
                arcHeight = (byte) randomInRange(10, 14);
                stepCount = (Math.abs(targetY - opponentCourtY) / 100 - (opponentStats[4] / 3 + opponentStats[10] / 5 + opponentStats[3] / 3)) / 15 + arcHeight;
                stepCount = randomInRange(stepCount, stepCount + 2);
                if (stepCount < 8) {
                    stepCount = 8;
                }
                reduceOpponentPower(1);
                break;
            case 7:
                setBallState((byte) 45);
                spread = 26 - opponentStats[2] / 4;
                if (ballHeight < 5500) {
                    arcHeight = 6;
                } else if (ballHeight < 6500) {
                    arcHeight = 7;
                } else {
                    arcHeight = 8;
                }
                chooseOpponentTarget(spread);
                stepCount = (Math.abs(targetY - opponentCourtY) / 100 - (opponentStats[4] / 2 + opponentStats[10] / 5 + spread / 3)) / 15;
                if (stepCount < 5) {
                    stepCount = 5;
                }
                if (opponentShotDepth == 2) {
                    arcHeight = (byte) (arcHeight + 1);
                }
                reduceOpponentPower(3);
                break;
        }
        decideLeaveOutBall();
        // For shot types 2 to 7 stepCount has been raised to at least 5 or 8, so these divisions
        // are by a positive number. Any other shot type skips the switch and reuses the previous
        // stepCount. Integer division truncates: a gap of 7005 over 8 steps gives 875 per step,
        // ending 5 short.
        latStep = (targetX - ballCourtX) / stepCount;
        fwdStep = (targetY - ballCourtY) / stepCount;
    }

    // Traces the ball's path for up to 14 steps and, when it can be reached, queues a return stroke.
    public final boolean tryOpponentReturn() {
        if (!opponentCanAct) {
            return false;
        }
        if (ballDead || leaveBall) {
            return false;
        }
        if (lastHitter == 100) {
            return false;
        }
        int hitStep = 0;
        boolean pastTarget = false;
        barY = ballCourtY;
        barX = ballCourtX;
        // Simulates the ball up to 14 steps ahead from the current position. While it is still
        // beyond targetY it moves full steps; after that each step is scaled by (4 - playerShotDepth)/6, so
        // playerShotDepth 1 gives half steps.
        for (int step = 0; step < 14; step++) {
            if (barY / 100 > targetY / 100) {
                barY += fwdStep;
                barX += latStep;
            } else {
                pastTarget = true;
                barY += (fwdStep * (4 - playerShotDepth)) / 6;
                barX += (latStep * (4 - playerShotDepth)) / 6;
            }
            // hitStep records the first step whose position falls below opponentCourtY. If none does, it
            // stays 0, and a crossing on step 0 also leaves 0, so both cases end in a false
            // return.
            if (opponentCourtY > barY) {
                hitStep = step;
                break;
            }
        }
        opponentGoalX = barX + latStep;
        if (ballState == 40) {
            opponentGoalY = targetY + 3500;
        } else {
            opponentGoalY = targetY - 1500;
        }
        if (hitStep == 0) {
            return false;
        }
        ballX = opponentCourtX - opponentGoalX;
        if (rallyStrokes == 0 && stepIndex < 5) {
            return false;
        }
        int swing;
        // The swing value is computed only when the ball is within 3000 sideways and still short
        // of targetY, because && stops at the first false test. The sine angle runs from launchAngle
        // toward 180 over stepCount steps: launchAngle 30, stepIndex+hitStep 6, stepCount 12 gives 30 +
        // 150*6/12 = 105.
        if (Math.abs(ballX) < 3000 && !pastTarget && (swing = Math.abs(sine(launchAngle + (((180 - launchAngle) * (stepIndex + hitStep)) / stepCount)) * arcHeight)) > 4000 && swing < 6000 && hitStep > 3) {
            setOpponentAction((byte) 64);
            opponentStrokeDelay = (byte) (hitStep - 4);
        } else if (Math.abs(ballX) < 4500) {
            if (ballX > 500) {
                opponentStrokeSide = 125;
            } else if (ballX < -500) {
                opponentStrokeSide = 75;
            } else {
                opponentStrokeSide = 50;
            }
            // Setting 100 keeps the strike check in advanceOpponentLunge from matching any of the first
            // 100 sequence steps.
            opponentStrokeDelay = 100;
            // Step windows for the stroke: 1-3 queue 43, 4-6 queue 37, 7-9 queue 35, and 10 or
            // more give up.
            if (hitStep <= 6 || hitStep >= 10) {
                if (hitStep == 4 || hitStep == 5 || hitStep == 6) {
                    setOpponentAction((byte) 37);
                    opponentStrokeDelay = (byte) (hitStep - 3);
                } else if (hitStep == 1 || hitStep == 2 || hitStep == 3) {
                    setOpponentAction((byte) 43);
                    opponentStrokeDelay = (byte) hitStep;
                } else {
                    return false;
                }
            } else {
                setOpponentAction((byte) 35);
                opponentStrokeDelay = (byte) (hitStep - 4);
            }
        } else if (Math.abs(ballX) >= 7000 + 100 * (opponentStats[5] + 20)) {
            return false;
        } else {
            opponentLungeDivisor = 1;
            if (Math.abs(ballX) < 3000 + (100 * (opponentStats[5] + 20))) {
                opponentLungeDivisor = 2;
            }
            opponentStrokeSide = ballX >= 0 ? (byte) 125 : (byte) 75;
            if (hitStep <= 0 || hitStep >= 6) {
                return false;
            }
            opponentStrokeDelay = (byte) hitStep;
            setOpponentAction((byte) 40);
        }
        return true;
    }

    public final void loadOpponent(int opponentIndex) {
        // Each level owns three consecutive entries: level*3 for the header bytes, +1 for
        // opponentStats and +2 for opponentOdds. Its names come from string set 100 + level.
        byte[] info = resources.loadAEntry(opponentIndex * 3);
        String[] names = resources.loadStrings(100 + opponentIndex);
        opponentFaceId = info[0];
        opponentAge = info[1];
        opponentRank = info[2];
        leftAdvantage = info[3];
        opponentName = names[0];
        opponentStyle = names[1];
        opponentStats = resources.loadAEntry((opponentIndex * 3) + 1);
        opponentOdds = resources.loadAEntry((opponentIndex * 3) + 2);
        loadOpponentPortrait(opponentFaceId);
    }

    /**
     * Ignored unless opponentCanAct is true, and it clears opponentCanAct, so only the first event queued after
     * opponentCanAct is set takes effect. Callers that want their event kept must set opponentCanAct just before
     * calling, as advanceOpponentLunge does.
     */
    public final void setOpponentAction(byte action) {
        if (!opponentCanAct) {
            return;
        }
        opponentAction = action;
        opponentAnimIndex = 0;
        opponentCanAct = false;
    }

    public final void updateState() {
        switch (matchState) {
            case 5:
                return;
            case 10:
                if (overlayFrame == 0) {
                    setNameBannerActive(true);
                    overlayId = 10;
                    return;
                } else if (overlayFrame == 25) {
                    setMatchState((byte) 15);
                    return;
                } else {
                    return;
                }
            case 15:
                if (overlayFrame == 0) {
                    setStatsPanelActive(true);
                    overlayId = 10;
                    return;
                } else if (overlayFrame == 25) {
                    setMatchState((byte) 18);
                    return;
                } else {
                    return;
                }
            case 18:
                if (overlayFrame == 0) {
                    saveState();
                    overlayId = 10;
                    return;
                }
                return;
            case 30:
                if (overlayFrame == 0) {
                    addOpponentPower(10);
                    addPlayerPower(10);
                    if (faultCount == 0) {
                        overlayId = 3;
                    } else if (faultCount == 1) {
                        overlayId = 4;
                    }
                }
                if (overlayFrame > 24) {
                    if (servingSide == 50) {
                        setMatchState((byte) 33);
                        return;
                    } else {
                        setMatchState((byte) 34);
                        return;
                    }
                }
                return;
            case 33:
                return;
            case 34:
                if (servingSide == 50) {
                    switch (playerAction) {
                        case 19:
                        case 20:
                        case 21:
                            if (playerAnimIndex == 2) {
                                overlayId = 0;
                                // The boundary check happens only on frame 2 of strokes 19-21.
                                // When servingSide is 50 the frame and stroke come from playerAnimIndex
                                // and playerAction, otherwise from opponentAnimIndex and opponentAction.
                                if (checkBoundary()) {
                                    ballDead = true;
                                    faultCount = (byte) (faultCount + 1);
                                    faultPending = true;
                                    return;
                                }
                                faultPending = false;
                                ballDead = false;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                switch (opponentAction) {
                    case 19:
                    case 20:
                    case 21:
                        if (opponentAnimIndex == 2) {
                            overlayId = 0;
                            if (checkBoundary()) {
                                faultCount = (byte) (faultCount + 1);
                                ballDead = true;
                                faultPending = true;
                                return;
                            }
                            faultPending = false;
                            ballDead = false;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 35:
                if (overlayId == 1 || overlayId == 2) {
                    if (overlayFrame == 12) {
                        playSound(8, false);
                        return;
                    } else if (overlayFrame == 27) {
                        stopSound();
                        setPointFlash(false);
                        if (overlayId == 1) {
                            setMatchState((byte) 30);
                        } else {
                            faultCount = 0;
                            if (servingSide == 100) {
                                shiftMomentumToPlayer(2);
                                scorePoint((byte) 50);
                            } else {
                                shiftMomentumToOpponent(2);
                                scorePoint((byte) 100);
                            }
                        }
                        saveState();
                        return;
                    } else {
                        return;
                    }
                } else if (overlayId == 5) {
                    if (overlayFrame == 6) {
                        playSound(9, false);
                        return;
                    } else if (overlayFrame == 15) {
                        stopSound();
                        if (servingSide == 100) {
                            shiftMomentumToOpponent(2);
                            scorePoint((byte) 100);
                            return;
                        }
                        shiftMomentumToPlayer(2);
                        scorePoint((byte) 50);
                        // aceCount stops increasing at 5.
                        if (aceCount < 5) {
                            aceCount = (byte) (aceCount + 1);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (overlayId == 6) {
                    if (overlayFrame == 6) {
                        playSound(9, false);
                        return;
                    } else if (overlayFrame == 15) {
                        stopSound();
                        if (lastHitter == 50) {
                            scorePoint((byte) 50);
                            return;
                        } else {
                            scorePoint((byte) 100);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (overlayId == 7) {
                    if (overlayFrame == 15) {
                        if (lastHitter == 50) {
                            shiftMomentumToOpponent(1);
                            scorePoint((byte) 100);
                            return;
                        }
                        shiftMomentumToPlayer(1);
                        scorePoint((byte) 50);
                        return;
                    }
                    return;
                } else if (overlayId == 8) {
                    if (overlayFrame == 6) {
                        playSound(7, false);
                        return;
                    } else if (overlayFrame == 15) {
                        stopSound();
                        if (lastHitter == 50) {
                            shiftMomentumToOpponent(1);
                            scorePoint((byte) 100);
                            return;
                        }
                        shiftMomentumToPlayer(1);
                        scorePoint((byte) 50);
                        return;
                    } else {
                        return;
                    }
                } else if (bounceStage >= 2) {
                    if (faultPending) {
                        // faultCount counts boundary hits recorded in state 34. One hit leads to
                        // outcome 1, which replays state 30; two lead to outcome 2, which resets
                        // faultCount and scores.
                        if (faultCount == 1) {
                            overlayId = 1;
                        } else if (faultCount == 2) {
                            overlayId = 2;
                        }
                        faultPending = false;
                        return;
                    } else if (bounceStage == 2 && rallyStrokes > 0 && ballHeight / 100 == 0) {
                        // Staying inside 15000..45000 by 10000..37000 is not an out on the first
                        // drag stage.
                        if (!(ballCourtY < 15000 || ballCourtY > 45000 || ballCourtX < 10000 || ballCourtX > 37000)) {
                            return;
                        }
                        overlayId = 8;
                        ballDead = true;
                        return;
                    } else if ((servingSide != 100 || ballCourtY <= playerCourtY + 3000) && (servingSide != 50 || ballCourtY >= opponentCourtY - 3000)) {
                        if (bounceStage <= 2) {
                            return;
                        }
                        ballDead = true;
                        overlayId = 6;
                        return;
                    } else if (rallyStrokes == 0) {
                        overlayId = 5;
                        return;
                    } else {
                        // The repair or damage below applies only when a position sits on one of
                        // the edge rows 15, 44, 10 or 36 thousand. Otherwise only rallyShotTotal grows.
                        if (ballCourtY / 1000 != 15) {
                            if (ballCourtY / 1000 != 44) {
                                if (ballCourtX / 1000 != 10) {
                                    if (ballCourtX / 1000 != 36) {
                                        rallyShotTotal = (short) (rallyShotTotal + rallyStrokes);
                                        overlayId = 6;
                                        return;
                                    }
                                }
                            }
                        }
                        if (servingSide == 50) {
                            configX = (byte) (configX + 1);
                            shiftMomentumToPlayer(3);
                        } else {
                            shiftMomentumToOpponent(3);
                        }
                        rallyShotTotal = (short) (rallyShotTotal + rallyStrokes);
                        overlayId = 6;
                        return;
                    }
                } else {
                    return;
                }
            case 50:
                if (overlayFrame == 0) {
                    renderScoreboard();
                    overlayId = 20;
                    saveState();
                    return;
                } else if (overlayFrame == 27) {
                    // More than half of setsPerMatch in playerSets ends the match through 55,
                    // and in opponentSets through 57. Otherwise the parity of gamesInSet picks the 73 or
                    // 77 sequence.
                    if (playerSets > setsPerMatch / 2) {
                        overlayId = 0;
                        setMatchState((byte) 55);
                    } else if (opponentSets > setsPerMatch / 2) {
                        overlayId = 0;
                        setMatchState((byte) 57);
                    } else if (gamesInSet % 2 == 1) {
                        setMatchState((byte) 73);
                    } else {
                        setMatchState((byte) 77);
                    }
                    addOpponentPower(50);
                    addPlayerPower(50);
                    return;
                } else {
                    return;
                }
            case 55:
                matchWon = true;
                if (overlayFrame == 0) {
                    rightSlideFrame = 0;
                    leftSlideFrame = 0;
                    overlayFrame = 0;
                    overlayId = 37;
                    return;
                } else if (overlayFrame != 33) {
                    return;
                } else {
                    if (levelIndex == 0) {
                        setScreenState((byte) 97);
                        return;
                    } else if (levelIndex > 0) {
                        // This branch is taken only on the last round, when cupRound equals
                        // totalRounds - 1.
                        if ((totalRounds - 1) == cupRound) {
                            rightSlideFrame = 0;
                            leftSlideFrame = 0;
                            overlayFrame = 0;
                            setMatchState((byte) 88);
                            overlayId = 42;
                            return;
                        }
                        setScreenState((byte) 97);
                        return;
                    } else {
                        return;
                    }
                }
            case 57:
                matchWon = false;
                if (overlayFrame == 0) {
                    rightSlideFrame = 0;
                    leftSlideFrame = 0;
                    overlayFrame = 0;
                    overlayId = 39;
                    return;
                } else if (overlayFrame != 33) {
                    return;
                } else {
                    if (levelIndex == 0) {
                        setScreenState((byte) 97);
                        return;
                    } else if (levelIndex > 0) {
                        setScreenState((byte) 30);
                        return;
                    } else {
                        return;
                    }
                }
            case 73:
                if (overlayFrame == 0) {
                    overlayId = 30;
                    return;
                } else if (overlayFrame == 16) {
                    drawCourtBackdrop(SplashCanvas.bufferGraphics);
                    return;
                } else if (overlayFrame == 30) {
                    setMatchState((byte) 18);
                    return;
                } else {
                    return;
                }
            case 77:
                if (overlayFrame == 0) {
                    overlayId = 35;
                    return;
                } else if (overlayFrame == 30) {
                    setMatchState((byte) 18);
                    return;
                } else {
                    return;
                }
            case 87:
                if (overlayFrame == 1) {
                    overlayId = 41;
                    return;
                } else {
                    return;
                }
            case 88:
                if (overlayFrame == 30) {
                    setScreenState((byte) 32);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final String roundLabel() {
        // The last two rounds use names 3 and 4 and the first three use names 0..2, so roundNames
        // needs at least five entries. With totalRounds 8, cupRound 6 maps to 3 + 6 - 6 = 3.
        // Middle rounds print the number, such as "5TH ROUND" for 4.
        if (cupRound > totalRounds - 3) {
            return roundNames[(3 + cupRound) - (totalRounds - 2)];
        } else if (cupRound < 3) {
            return roundNames[cupRound];
        } else {
            return new StringBuffer().append(cupRound + 1).append("TH ROUND").toString();
        }
    }
    
    /**
     * overlayId picks the overlay and overlayFrame is its frame number. Most slide cases end
     * when drawSlideText sets overlayId back to 0 after the angle passes 180.
     */
    public final void drawMatchOverlay(Graphics graphics)
    {
        switch(this.overlayId)
        {
        case 0: 
            this.overlayFrame = 0;
            break;

        case 1: // '\001'
        case 2: // '\002'
            drawSlideText(graphics, faultLabels[faultCount], 26);
            break;

        case 3: // '\003'
        case 4: // '\004'
            drawSlideText(graphics, faultLabels[overlayId], 23);
            break;

        case 5: // '\005'
            drawSlideText(graphics, faultLabels[5], 26);
            break;

        case 6: // '\006'
            if(this.overlayFrame == 15)
                this.overlayId = 0;
            else
                this.overlayFrame++;
            break;

        case 7: // '\007'
            drawSlideText(graphics, "NET", 26);
            break;

        case 8: // '\b'
            drawSlideText(graphics, "OUT", 26);
            break;
        
        case 10: // '\n'
        	if(this.matchState == 10){
        		if(levelIndex > 0){
        			drawSlideTextLeft(graphics, roundLabel(), 23);
        			break;
        		} 
        		overlayFrame++;
        	}else if(this.matchState == 15) {
                drawSlideTextRight(graphics, new StringBuffer().append(setsPerMatch).
                                   append("SET ").
                                   append(gamesPerSet).
                                   append("GAME").
                                   toString(), 23);
            } else if(this.matchState == 18) {
                int point = 0;
                if(this.tieBreak) {
                    if(this.opponentPoints == 0 && this.playerPoints == 0) {
                        drawSlideText(graphics, pointLabels[5], 23);
                        // This runs after drawSlideText has already incremented overlayFrame. With
                        // 23 frames, the last drawn frame leaves overlayFrame at 24, so the switch
                        // to state 30 happens on that same frame, one call before the slide would
                        // clear itself.
                        if(this.overlayFrame == 24) {
                            this.setMatchState((byte) 30);
                            this.overlayId = 0;
                        }
                        break;
                    }

                    // In a tie-break no label is shown while both sides are at 5 or below, or
                    // while they are level. The overlay then moves straight on to state 30.
                    if(this.opponentPoints <= 5 && this.playerPoints <= 5 || Math.abs(this.opponentPoints - this.playerPoints) <= 0) {
                        this.setMatchState((byte) 30);
                        this.overlayId = 0;
                        break;
                    }

                    // playerSets counts sets taken by the 50 side and opponentSets those taken by the 100
                    // side. Label 3 is chosen when the side ahead on points also has
                    // setsPerMatch / 2 sets.
                    if(this.setsPerMatch / 2 == this.playerSets && this.playerPoints > 5 || this.setsPerMatch / 2 == this.opponentSets && this.opponentPoints > 5)
                        drawSlideText(graphics, pointLabels[3], 23);
                    else
                        drawSlideText(graphics, pointLabels[2], 23);
                    if(this.overlayFrame == 24) {
                        this.setMatchState((byte) 30);
                        this.overlayId = 0;
                    }
                    break;
                }

                // 3-3 is deuce in the tennis index scale used by scorePoint.
                if(this.playerPoints == 3 && this.opponentPoints == 3) {
                    drawSlideText(graphics, pointLabels[4], 23);
                    if(this.overlayFrame == 24) {
                        this.setMatchState((byte) 30);
                        this.overlayId = 0;
                    }
                    break;
                }

                // point is left at 0 when the leader is not ahead by at least one, or when it is
                // one game from gamesPerSet while its game count equals the other side's. In those
                // cases no label is drawn and the overlay falls through to state 30 below.
                if(this.playerPoints > 2 && this.playerPoints > this.opponentPoints) {
                    if(Math.abs(this.playerPoints - this.opponentPoints) > 0)
                        if(this.playerGames == this.gamesPerSet - 1) {
                            if(Math.abs(this.playerGames - this.opponentGames) > 0)
                                if(this.setsPerMatch / 2 == this.playerSets)
                                    point = 3;
                                else
                                    point = 2;
                        } else if(this.servingSide == 100)
                            point = 6;
                        else
                            point = 1;
                } else if(this.opponentPoints > 2 && this.playerPoints < this.opponentPoints && Math.abs(this.playerPoints - this.opponentPoints) > 0)
                    if(this.opponentGames == this.gamesPerSet - 1) {
                        if(Math.abs(this.playerGames - this.opponentGames) > 0)
                            if(this.setsPerMatch / 2 == this.opponentSets)
                                point = 3;
                            else
                                point = 2;
                    } else if(this.servingSide == 50)
                        point = 6;
                    else
                        point = 1;
                if(point != 0) {
                    drawSlideText(graphics, pointLabels[point], 23);
                    if(this.overlayFrame == 24) {
                        this.setMatchState((byte) 30);
                        this.overlayId = 0;
                    }
                    break;
                }

                this.setMatchState((byte) 30);
                this.overlayId = 0;
            }
            
            break;

        case 20: // '\024'
            this.animFrames = 27;
            // At overlayFrame 13 the value is knocked back to 12, so the ++ below leaves it at 13
            // again. The card holds nearly open at 180*13/27 = 86 degrees and only closes if
            // overlayFrame is set above 13 outside this case.
            this.angleDegrees = (180 * this.overlayFrame) / this.animFrames;
            if(this.overlayFrame == 13)
                this.overlayFrame--;
            if(this.overlayFrame < this.animFrames) {
                // sine() is used as a value scaled by 1000. At 86 degrees, about 997 of the banner
                // width is revealed by the clip.
                this.scaledOffset = (sine(this.angleDegrees) * this.scoreCardImage.getWidth()) / 1000;
                this.scaledHeight = (sine(this.angleDegrees) * (this.scoreCardImage.getHeight() + 1)) / 1000;
                graphics.setClip(this.cameraX + screenWidth / 2 - this.scaledOffset / 2 - 1, this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - this.scaledHeight / 2, this.scaledOffset, this.scaledHeight);
                drawScoreCard(graphics);
            } else{
            	this.overlayId = 0;
            }
            this.overlayFrame++;
            break;

        case 30: // '\036'
            graphics.setColor(0x000000);
            resetClip(graphics);
            // The black box grows by stepX/stepY per frame up to 15 steps. From frame 16 it uses
            // 28 - overlayFrame, so it restarts at 12 steps and shrinks to 1x1 at frame 28.
            if(this.overlayFrame < 16)
                graphics.fillRect((this.cameraX + canvasWidth / 2) - this.overlayFrame * this.stepX, (this.cameraY + canvasHeight / 2) - this.overlayFrame * this.stepY, 1 + this.overlayFrame * this.stepX * 2, 1 + this.overlayFrame * this.stepY * 2);
            else if(this.overlayFrame > 15)
                graphics.fillRect((this.cameraX + canvasWidth / 2) - (28 - this.overlayFrame) * this.stepX, (this.cameraY + canvasHeight / 2) - (28 - this.overlayFrame) * this.stepY, 1 + (28 - this.overlayFrame) * this.stepX * 2, 1 + (28 - this.overlayFrame) * this.stepY * 2);
            // With 30 frames the slide angle first exceeds 180 at overlayFrame 31 (180*31/30 =
            // 186), and that is when this overlay ends.
            drawSlideText(graphics, "CHANGE OF ENDS", 30);
            break;

        case 35: // '#'
            drawSlideText(graphics, "CHANGE OF SERVE", 30);
            break;

        case 37: // '%'
            // rightSlideFrame/leftSlideFrame move by one on frames 14 to 20 only, 7 steps in all. This case has no
            // end of its own, and overlayFrame keeps rising.
            if(this.overlayFrame > 13 && this.overlayFrame < 21)
            {
                this.rightSlideFrame--;
                this.leftSlideFrame--;
            }
            this.textRenderer.scale = 2;
            this.textRenderer.fgColor = 0;
            this.textRenderer.shadowColor = 0x505050;
            drawScrollingLeft(graphics, "YOU WIN", 25);
            this.textRenderer.fgColor = 0x40c7ff;
            drawScrollingRight(graphics, "YOU WIN", 25);
            this.overlayFrame++;
            break;

        case 39: // '\''
            if(this.overlayFrame > 13 && this.overlayFrame < 21)
            {
                this.rightSlideFrame--;
                this.leftSlideFrame--;
            }
            this.textRenderer.scale = 2;
            this.textRenderer.fgColor = 0;
            this.textRenderer.shadowColor = 0x505050;
            drawScrollingLeft(graphics, "YOU LOSE", 25);
            this.textRenderer.fgColor = 0xff42;
            drawScrollingRight(graphics, "YOU LOSE", 25);
            this.overlayFrame++;
            break;

        case 42: // '*'
            if(this.overlayFrame > 2)
            {
                if(this.overlayFrame > 15)
                {
                    this.rightSlideFrame--;
                    this.leftSlideFrame--;
                }
                // The icon is drawn into the shared off-screen buffer only once, on frame 3. The
                // text starts on that same frame.
                if(this.overlayFrame == 3)
                    drawCenteredIcon(SplashCanvas.bufferGraphics, canvasWidth, canvasHeight);
                this.textRenderer.scale = 2;
                this.textRenderer.fgColor = 0;
                this.textRenderer.shadowColor = 0x505050;
                drawScrollingLeft(graphics, "VICTORY", 25);
                this.textRenderer.fgColor = 0xffde40;
                drawScrollingRight(graphics, "VICTORY", 25);
            }
            this.overlayFrame++;
            break;
            
        default:
	        break;

        }
        // These three panels are drawn every frame, after the overlay, and in this order. Each
        // returns at once while its own counter is 0.
        drawPointScore(graphics);
        drawStatsPanel(graphics);
        drawNameBanner(graphics);
    }
    public final void drawCenteredIcon(Graphics graphics, int x, int y) {
        graphics.drawImage(ResourceLoader.loadImage(levelIndex), this.cameraX + (x / 2), this.cameraY + y / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    
    public final void drawSkipPrompt(Graphics graphics)
    {
        int width = screenWidth;
        // In these states the prompt is placed against the clip width instead of the full screen
        // width.
        if (screenState == 65 || screenState == 51 || screenState == 50 || screenState == 53 || screenState == 60) {
            width = getClipWidth();
        }
        textRenderer.scale = 1;
        textRenderer.fgColor = 0x6ea0bd;
        textRenderer.shadowColor = 0x2d2d2d;
        
        if (screenState == 65) {
            textRenderer.drawOutlinedText(graphics, "# SKIP", width - 2, canvasHeight - 12, (byte) 2);
        }
        else {
            textRenderer.drawOutlinedText(graphics, "# SKIP", width / 2, (canvasHeight / 2) - 3, (byte) (2 | 0x1));
        }
    }
    
    public final void drawStatsPanel(Graphics graphics) {
        this.animFrames = 20;
        this.animStep = this.statsPanelFrame;

        // statsPanelFrame timeline: frames 1 to 9 slide in, frames 10 to 22 hold at angle 90, frames 23
        // to 33 slide out (step = statsPanelFrame - 13, so 10 to 20). At 34 the counter resets to 0.
        if (this.animStep <= 0 || this.animStep >= this.animFrames + 14) {
            this.statsPanelFrame = 0;
            return;
        }

        if (this.statsPanelFrame > (this.animFrames - 1) / 2 && this.statsPanelFrame < (this.animFrames / 2) + 13) {
            this.animStep = (this.animFrames + 1) / 2;
        } else if (this.statsPanelFrame > this.animFrames / 2) {
            this.animStep -= 13;
        }

        this.angleDegrees = (180 * this.animStep) / this.animFrames;
        // Example: statsPanelFrame 28 gives step 15, then 180*15/20 = 135 degrees, sine about 707, so the
        // offset is 114*707/1000 = 80 pixels.
        this.scaledOffset = (sine(this.angleDegrees) * 114) / 1000;

        resetClip(graphics);

        int leftPanelX = this.marginX + this.cameraX + this.scaledOffset - 146;
        
        int leftPanelY = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 34 - 40;
        int leftShadowY = leftPanelY + 17 + 67;

        int rightPanelX = (-this.marginX + this.cameraX + screenWidth - this.scaledOffset);

        int rightPanelY = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 34 - 40 + 77 - 47;
        int rightShadowY = rightPanelY + 17 + 67;

        if (this.leftPanelImage != null) {
            graphics.drawImage(this.leftPanelImage, leftPanelX, leftPanelY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.leftPanelImage, leftPanelX, leftShadowY, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(this.rightPanelImage, rightPanelX, rightPanelY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.rightPanelImage, rightPanelX, rightShadowY, Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawImage(this.opponentPortrait, leftPanelX + 33, leftPanelY + 3, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.playerPortrait, rightPanelX + 85, rightShadowY + 3, Graphics.TOP | Graphics.LEFT);

        if (!this.imagesDisabled && !this.narrowScreen) {
            paintBanner(graphics, rightPanelX + 41, rightPanelY + 24);
            paintBanner(graphics, leftPanelX + 41, leftShadowY + 24);

            // loopIndex is a field, also used as the loop counter in renderScoreboard. Any callee
            // that loops on it would disturb these loops.
            for (loopIndex = 0; loopIndex < 11; ++loopIndex) {
                paintSlot(graphics, rightPanelX + 41 + 6 * loopIndex, rightPanelY + 4, opponentStats[loopIndex] / 5);
            }

            for (loopIndex = 0; loopIndex < 11; ++loopIndex) {
                paintSlot(graphics, leftPanelX + 41 + 6 * loopIndex, leftShadowY + 4, playerStats[loopIndex] / 5);
            }
        }

        resetClip(graphics);

        drawOutlinedString(graphics, this.opponentName, leftPanelX + 63, leftPanelY + 3, true, (byte) 75);
        drawOutlinedString(graphics, this.playerName, rightPanelX + 85 - 2, rightShadowY + 3, true, (byte) 125);

        // The "up" lines replace the "years" lines only when both counters are nonzero.
        if (this.counterA != 0 && this.leftAdvantage != 0) {
            drawOutlinedString(graphics, new StringBuffer().append(this.leftAdvantage).append("up").toString(), leftPanelX + 63, leftPanelY + 3 + 15, true, (byte) 75);
            drawOutlinedString(graphics, new StringBuffer().append(this.counterA).append("up").toString(), rightPanelX + 85 - 2, rightShadowY + 3 + 15, true, (byte) 125);
        } else {
            drawOutlinedString(graphics, new StringBuffer().append(this.opponentAge).append("years").toString(), leftPanelX + 63, leftPanelY + 3 + 15, true, (byte) 75);
            drawOutlinedString(graphics, new StringBuffer().append(this.playerAge).append("years").toString(), rightPanelX + 85 - 2, rightShadowY + 3 + 15, true, (byte) 125);
        }

        ++this.statsPanelFrame;
    }

    public final void drawNameBanner(Graphics graphics)
    {
        this.animFrames = 13;
        this.animStep = this.nameBannerFrame;
        // nameBannerFrame timeline: frames 1 to 6 slide in, frames 7 to 12 hold at step 7 (96 degrees),
        // frames 13 to 19 map to steps 7 to 13 and slide out. At 20 the counter resets to 0.
        if(this.animStep > 0 && this.animStep < this.animFrames + 7)
        {
            if(this.nameBannerFrame > 6 && this.nameBannerFrame < 13)
                this.animStep = 7;
            else
            if(this.nameBannerFrame > 9)
                this.animStep -= 6;
            this.angleDegrees = (180 * this.animStep) / this.animFrames;
            int left = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 17 + 30;
            int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 17 - 30;
            int leftWidth = 16 + this.fontPainter.systemFont.stringWidth(this.playerName);
            int rightWidth = 16 + this.fontPainter.systemFont.stringWidth(this.opponentName);
            
            this.scaledOffset = (sine(this.angleDegrees) * (rightWidth + 20)) / 1000;
            int rightPanelX = screenWidth - this.scaledOffset + 10;
            this.scaledOffset = (sine(this.angleDegrees) * (leftWidth + 20)) / 1000;
            int leftPanelX = this.scaledOffset - leftWidth - 10;
            
            if(this.leftPanelImage != null)
            {
                graphics.drawImage(this.rightPanelImage, rightPanelX, y, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.leftPanelImage, leftPanelX, left, Graphics.TOP | Graphics.LEFT);
            }
            drawOutlinedString(graphics, this.opponentName, rightPanelX + 16  - 10, y + 10, true, (byte)75);
            drawOutlinedString(graphics, this.playerName, leftPanelX, left + 10, true, (byte)75);
            drawIcon(graphics, rightPanelX   -15, y + 10, this.opponentRank);
            drawIcon(graphics, leftPanelX + leftWidth - 14 - 5, left + 10, this.playerRank);
            this.nameBannerFrame++;
        }  else
        {
            this.nameBannerFrame = 0;
        }
    }

    public final void drawPointScore(Graphics graphics)
    {
        byte step = 0;
        // pointFlashFrame timeline: frames 1 to 6 slide in, frames 7 to 9 hold at step 7, frames 10 to 16
        // map to steps 7 to 13 and slide out. At 17 the counter resets to 0.
        if((step = this.pointFlashFrame) > 0 && step < 17)
        {
            if(this.pointFlashFrame > 6 && this.pointFlashFrame < 10)
                step = 7;
            else
            if(this.pointFlashFrame > 9)
                step -= 3;
            this.angleDegrees = (180 * step) / 13;
            this.scaledOffset = (sine(this.angleDegrees) * 110) / 1000;
            resetClip(graphics);
            
            int leftAvatarX = this.marginX + this.cameraX + this.scaledOffset - 50;  
            int leftAvatarY = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - (screenHeight - this.topMargin) / 4;
            
            int rightAvatarX = (-this.marginX + this.cameraX + screenWidth - this.scaledOffset + 53);
            int rightAvatarY = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 + (screenHeight - this.topMargin) / 4;
            
            if(this.narrowScreen)
            {
                leftAvatarY += this.marginY;  
                rightAvatarY -= this.marginY;  
            }
            if(this.leftPanelImage != null)
            {
                graphics.drawImage(this.leftPanelImage, leftAvatarX - 96, leftAvatarY - 17, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.rightPanelImage, rightAvatarX - 53, rightAvatarY - 17, Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawImage(this.opponentPortrait, leftAvatarX - 55, leftAvatarY - 15, Graphics.TOP | Graphics.LEFT);   
            graphics.drawImage(this.playerPortrait, rightAvatarX + 24, rightAvatarY - 15, Graphics.TOP | Graphics.LEFT);

            byte someAction = this.pointWinner;
            // advantageLost is set when an advantage is lost back to deuce. The animated digit then
            // belongs to the side that did not win the point, so the side is flipped.
            if(this.advantageLost)
            {
                if (this.pointWinner == 100) someAction = 50;
                else someAction = 100;
            }
                
            
            if(someAction == 100)
            {
                drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.playerPoints);
                // Frames 6 and 7 draw the new value with sequence 2, and frame 8 with sequence 1.
                // From frame 9 only the settled value with sequence 0 remains.
                if(this.pointFlashFrame == 7 || this.pointFlashFrame == 6)
                    drawDigits(graphics, leftAvatarX - 8, leftAvatarY, 2, this.opponentPoints);
                else if(this.pointFlashFrame == 8)
                    drawDigits(graphics, leftAvatarX - 4, leftAvatarY, 1, this.opponentPoints);
                else if(this.pointFlashFrame > 8)
                    drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.opponentPoints);
                // Before frame 9 the previous value is also drawn: one above after a lost
                // advantage, one below otherwise.
                if(this.pointFlashFrame < 9)
                {
                    if(this.advantageLost)
                        drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.opponentPoints + 1);
                    else
                        drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.opponentPoints - 1);
                }
            } else if(someAction == 50)
            {
                drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.opponentPoints);
                if(this.pointFlashFrame == 7 || this.pointFlashFrame == 6)
                    drawDigits(graphics, rightAvatarX - 8, rightAvatarY, 2, this.playerPoints);
                else if(this.pointFlashFrame == 8)
                    drawDigits(graphics, rightAvatarX - 4, rightAvatarY, 1, this.playerPoints);
                else if(this.pointFlashFrame > 8)
                    drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.playerPoints);
                if(this.pointFlashFrame < 9)
                {
                    if(this.advantageLost)
                        drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.playerPoints + 1);
                    else
                        drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.playerPoints - 1);
                }
            } else
            {
                drawDigits(graphics, leftAvatarX, leftAvatarY, 0, this.opponentPoints);
                drawDigits(graphics, rightAvatarX, rightAvatarY, 0, this.playerPoints);
            }
            this.pointFlashFrame++;
        } else
        {
            this.pointFlashFrame = 0;
        }
    }

    public final void drawSlideText(Graphics graphics, String text, int frames)
    {
        this.animFrames = frames;
        // Example with frames 26: frames 0 to 26 draw, and frame 27 gives 186 degrees, which ends
        // the overlay. cosine moves x from cameraX + screenWidth/2 at 0 degrees to well off the
        // left edge at 180 degrees.
        this.angleDegrees = (180 * this.overlayFrame) / this.animFrames;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 7;
        if(this.angleDegrees < 181)
        {
            this.scaledOffset = (cosine(this.angleDegrees) * (screenWidth / 2 + 40)) / 1000;
            this.slideTextFont.drawText(graphics, text, this.cameraX + (-40) + this.scaledOffset, y, true);
        } else
        {
            this.overlayId = 0;
        }
        this.overlayFrame++;
    }
    
    public final void drawSlideTextLeft(Graphics graphics, String text, int frames)
    {
        this.animFrames = frames;
        this.angleDegrees = (180 * this.overlayFrame) / this.animFrames;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 7;
        if(this.angleDegrees < 181)
        {
            // sine starts and ends at 0, so this text enters from x = cameraX - 40, peaks at 90
            // degrees and returns.
            this.scaledOffset = (sine(this.angleDegrees) * (screenWidth / 2 + 40)) / 1000;
            this.slideTextFont.drawText(graphics, text, this.cameraX + (-40) + this.scaledOffset, y, true);
        } else
        {
            this.overlayId = 0;
        }
        this.overlayFrame++;
    }
    
    public final void drawSlideTextRight(Graphics graphics, String text, int frames)
    {
        this.animFrames = frames;
        this.angleDegrees = (180 * this.overlayFrame) / this.animFrames;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 7;
        if(this.angleDegrees < 181)
        {
            // This is the mirror of the sine slide. The text starts at screenWidth + 80, reaches
            // screenWidth/2 + 40 at 90 degrees, and goes back out.
            this.scaledOffset =  screenWidth + 80 - (sine(this.angleDegrees) * (screenWidth / 2 + 40)) / 1000;
            this.slideTextFont.drawText(graphics, text, this.cameraX + (-40) + this.scaledOffset, y, true);
        }
        else
        {
            this.overlayId = 0;
        }
        this.overlayFrame++;
    }
    
    public final void drawScoreCard(Graphics graphics)
    {
        int x = this.cameraX + screenWidth / 2 - this.scoreCardImage.getWidth() / 2;
        int y = this.cameraY + this.topMargin + (screenHeight - this.topMargin) / 2 - 44;
        graphics.drawImage(this.scoreCardImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void renderScoreboard() {
        try {
            // Drawing into scoreCardImage needs a mutable image. Any exception ends the drawing
            // silently, leaving the card as far as it got.
            Graphics g = this.scoreCardImage.getGraphics();
            g.setColor(0x2200);
            g.fillRect(3, 23, 61, 16);
            this.fontPainter.wrapWidth = canvasWidth;
            this.fontPainter.outlineEnabled = true;
            this.fontPainter.outlineColor = 0x262626;
            this.fontPainter.setTextColor(0xffff00);
            this.fontPainter.drawTextAt(g, this.opponentName, 5, 25);
            this.fontPainter.outlineEnabled = true;
            this.fontPainter.drawTextAt(g, this.playerName, 5, 44);
            
            // Set columns from setsPerMatch to 4 are greyed out as unused.
            for (loopIndex = this.setsPerMatch; loopIndex < 5; ++loopIndex) {
                g.setColor(0x6600);
                g.fillRect(68 + 17 * loopIndex, 13, 13, 7);
            }
            
            for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
                g.setColor(0x39103);
                g.fillRect(68 + 17 * loopIndex, 23, 13, 16);
                g.fillRect(68 + 17 * loopIndex, 42, 13, 16);
                                
                // A column shows numbers only when either side has a game in that set, so a 0-0
                // set stays blank. opponentGamesBySet (opponentGames) goes in the top row and playerGamesBySet (playerGames) in
                // the bottom row.
                if (this.opponentGamesBySet[loopIndex] != 0 || this.playerGamesBySet[loopIndex] != 0) {
                    this.textRenderer.scale = 1;
                    this.textRenderer.fgColor = 0xffffff;
                    this.textRenderer.shadowColor = 0;
                    this.textRenderer.drawOutlinedText(g, new StringBuffer().append(this.opponentGamesBySet[loopIndex]).toString()
                                                        , 74 + loopIndex * 17, 27, (byte) (2 | 0x1));
                    this.textRenderer.drawOutlinedText(g, new StringBuffer().append(this.playerGamesBySet[loopIndex]).toString()
                            , 74 + loopIndex * 17, 46, (byte) (2 | 0x1));
                }    	
            }
            
            g.setColor(0x2200);
            g.fillRect(3, 67, 139, 19);
            this.fontPainter.wrapWidth = canvasWidth;
            this.fontPainter.outlineEnabled = true;
            this.fontPainter.outlineColor = 0x484848;
            this.fontPainter.setTextColor(0xffff00);
            this.fontPainter.drawTextAt(g, new StringBuffer("Experience of this game: ").append(matchExperience).toString(), 5, 70);
            
            return;
        } catch (Exception e) {
        }
        
    }

    /**
     * In a tie-break, digit is a raw point count and may need two glyphs (10 and above). Otherwise
     * it is an index into pointScoreValues, and its two decimal digits are drawn.
     */
    public final void drawDigits(Graphics graphics, int x, int y, int digitSize, int score)
    {
        if(this.tieBreak)
        {
            if(score > 9) 
            {
                this.scoreView.drawDigit(graphics, x - this.digitWidths[digitSize], y - this.offsetsY[digitSize], digitSize, score / 10);
                this.scoreView.drawDigit(graphics, x + 1, y - this.offsetsY[digitSize], digitSize, score % 10);
            } else
            {
                this.scoreView.drawDigit(graphics, x - this.digitWidths[digitSize] / 2, y - this.offsetsY[digitSize], digitSize, score);
            }
            return;
        }
        if(score > 0) 
        {
            this.scoreView.drawDigit(graphics, x - this.digitWidths[digitSize], y - this.offsetsY[digitSize], digitSize, this.pointScoreValues[score] / 10);
            this.scoreView.drawDigit(graphics, x + 1, y - this.offsetsY[digitSize], digitSize, this.pointScoreValues[score] % 10);
            // Index 4 also gets a badge above the score.
            if(score == 4)
                this.scoreView.drawBadge(graphics, x, y - 10);
        } else
        {
            this.scoreView.drawDigit(graphics, x - this.digitWidths[digitSize] / 2, y - this.offsetsY[digitSize], digitSize, this.pointScoreValues[score]);
        }
    }
    
    public final void flashPointWinner(byte winner)
    {
    	setPointFlash(true);
        this.pointWinner = winner;
    }
    
    public final void scorePoint(byte winner)
    {
         this.faultCount = 0;
         if(this.tieBreak)
         {
            // Tie-break: first to 7 with a two-point lead
            if(winner == 100)
                this.opponentPoints++;
            else
            if(winner == 50)
                this.playerPoints++;
            // The tie-break continues while neither side is past 6 or the lead is at most one. For
            // example, 7-6 continues and 7-5 ends it.
            if(this.opponentPoints <= 6 && this.playerPoints <= 6 || Math.abs(this.opponentPoints - this.playerPoints) <= 1)
            {
                if (winner == 100) {
            		flashPointWinner((byte) 100);
            	} else if (winner == 50){
            		flashPointWinner((byte) 50);
            	}
                // The every-six-points check comes first, so on totals 6 and 12 the sides are not
                // toggled here.
                if((this.opponentPoints + this.playerPoints) % 6 == 0)
                    this.setMatchState((byte) 73);
                else
                if((this.opponentPoints + this.playerPoints) % 2 == 1)
                    this.setMatchState((byte) 77);
                else {
                    this.toggleSides();
                    this.setMatchState((byte) 18);	
                }
            } else
            {
                // The winner of the tie-break gets one more game in the current set's column. The
                // set index then advances and all game and point counters are cleared.
                this.gamesInSet++;
                this.tieBreak = false;
                if(winner == 100)
                {
                    this.opponentGames++;
                    this.opponentGamesBySet[this.currentSetIndex] = this.opponentGames;
                    this.playerGamesBySet[this.currentSetIndex] = this.playerGames;
                    this.currentSetIndex++;
                    this.opponentSets++;
                } else
                if(winner == 50)
                {
                    this.playerGames++;
                    this.opponentGamesBySet[this.currentSetIndex] = this.opponentGames;
                    this.playerGamesBySet[this.currentSetIndex] = this.playerGames;
                    this.currentSetIndex++;
                    this.playerSets++;
                }
                this.playerGames = 0;
                this.opponentGames = 0;
                this.playerPoints = 0;
                this.opponentPoints = 0;
                this.gamesInSet = 0;
                setPointFlash(false);
                this.overlayId = 0;
                this.setMatchState((byte) 50);
            }
            saveState();
            return;
        }
        // In the normal game, 0 to 3 are the ordinary scores, 4 is advantage and 5 is game. Deuce
        // is 3-3.
        if(this.opponentPoints == 3 && this.playerPoints == 3)
        {
            this.advantageLost = false;
            this.deuceCount++;
            if(winner == 100)
                this.opponentPoints++;
            else
                this.playerPoints++;
        } else
        if(this.opponentPoints == 4 && this.playerPoints == 3)
        {
            if(winner == 100)
            {
                this.opponentPoints++;
            } else
            {
                // Losing the advantage returns to 3-3 and sets advantageLost, which drawPointScore uses to
                // animate the losing side's digit.
                this.advantageLost = true;
                this.opponentPoints--;
            }
        } else
        if(this.opponentPoints == 3 && this.playerPoints == 4)
        {
            if(winner == 100)
            {
                this.playerPoints--;
                this.advantageLost = true;
            } else
            {
                this.playerPoints++;
            }
        } else
        if(winner == 100)
        {
            // At 3 against an opponent below 3, a won point goes straight to 5, which means game.
            if(this.opponentPoints == 3)
            {
                this.opponentPoints = 5;
            } else
            {
                this.opponentPoints++;
            }
            this.advantageLost = false;
        } else
        {
            if(this.playerPoints == 3)
            {
                this.playerPoints = 5;
            } else
            {
                this.playerPoints++;
            }
            this.advantageLost = false;
        }
        this.resolveGameAndSet(winner);
        
    }

    
    
    /**
     * Turns a point into a game, set or tie-break result and chooses the next state. State 50
     * follows a finished game; state 18 follows any other point.
     */
    public final void resolveGameAndSet(byte winner)
    {
        if(winner == 50)
        {
            if(this.playerPoints == 5)
            {
                this.playerGames++;
                // The current set's column is written before the set-end test, so the table always
                // shows the game just won.
                this.playerGamesBySet[this.currentSetIndex] = this.playerGames;
                this.opponentGamesBySet[this.currentSetIndex] = this.opponentGames;
                this.gamesPlayed++;
                this.gamesInSet++;
                // The set ends at 6 games or more with a lead of two, for example 6-4 or 7-5. 6-5
                // continues.
                if(this.playerGames > 5 && Math.abs(this.opponentGames - this.playerGames) > 1)
                {
                    this.currentSetIndex++;
                    this.playerSets++;
                    this.gamesInSet = 0;
                    this.playerGames = 0;
                    this.opponentGames = 0;
                    this.playerPoints = 0;
                    this.opponentPoints = 0;
                    this.tieBreak = false;
                } else
                if(this.opponentGames > 5 && this.playerGames > 5 && Math.abs(this.opponentGames - this.playerGames) == 0)
                {
                    this.tieBreak = true;
                    this.advantageLost = false;
                }

                this.updateExperience();
                setPointFlash(false);
                this.overlayId = 0;
                this.setMatchState((byte) 50);
            } else
            {
                flashPointWinner((byte) 50);
                toggleSides();
                this.setMatchState((byte) 18);
            }
        } else
        if(this.opponentPoints == 5)
        {
            this.opponentGames++;
            this.gamesPlayed++;
            this.opponentGamesBySet[this.currentSetIndex] = this.opponentGames;
            this.playerGamesBySet[this.currentSetIndex] = this.playerGames;
            this.gamesInSet++;
            if(this.opponentGames > 5 && Math.abs(this.opponentGames - this.playerGames) > 1)
            {
                this.currentSetIndex++;
                this.opponentSets++;
                this.gamesInSet = 0;
                this.playerGames = 0;
                this.opponentGames = 0;
                this.tieBreak = false;
            } else
            if(this.opponentGames > 5 && this.playerGames > 5 && Math.abs(this.opponentGames - this.playerGames) == 0)
            {
                this.tieBreak = true;
                this.advantageLost = false;
            }
            this.updateExperience();
            setPointFlash(false);
            this.overlayId = 0;
            this.setMatchState((byte) 50);
        } else
        {
            flashPointWinner((byte) 100);
            toggleSides();
            this.setMatchState((byte) 18);
        }
        // This runs after every point handled here. The tie-break branch of scorePoint saves on
        // its own and never reaches this method.
        saveState();
    }
    
    /**
     * true starts the drawPointScore animation at frame 1. false stops it and clears the recorded
     * scorer.
     */
    public final void setPointFlash(boolean active)
    {
        if(active)
        {
            this.pointFlashFrame = 1;
        } else
        {
            this.pointFlashFrame = 0;
            this.pointWinner = 0;
        }
    }
    
    /**
     * Starts or stops the drawStatsPanel timeline.
     */
    public final void setStatsPanelActive(boolean active)
    {
        if(active)
        {
            this.statsPanelFrame = 1;
        } else
        {
            this.statsPanelFrame = 0;
        }
    }
    
    /**
     * Starts or stops the drawNameBanner timeline.
     */
    public final void setNameBannerActive(boolean active)
    {
        if(active)
        {
            this.nameBannerFrame = 1;
        } else
        {
            this.nameBannerFrame = 0;
        }
    }
    
    public final void updateExperience()
    {
        // A computeExperience result outside the short range wraps when cast.
        this.matchExperience = (short) computeExperience();
    }

    // True when the target point lies outside the expected landing box for the current side.
    public final boolean checkBoundary() {
        serveFault = false;
        if (servingSide == 50) {
            if (targetY > 22000 && targetY < 30000) {
                if (opponentServeSide == 75) {
                    if (targetX > 23500 && targetX < 37000) {
                        serveFault = false;
                    } else {
                        serveFault = true;
                    }
                } else if (targetX > 10000 && targetX < 23500) {
                    serveFault = false;
                } else {
                    serveFault = true;
                }
            } else {
                serveFault = true;
            }
        } else if (targetY > 30000 && targetY < 38000) {
            if (playerServeSide == 125) {
                if (targetX > 23500 && targetX < 37000) {
                    serveFault = false;
                } else {
                    serveFault = true;
                }
            } else if (targetX > 10000 && targetX < 23500) {
                serveFault = false;
            } else {
                serveFault = true;
            }
        } else {
            serveFault = true;
        }
        return serveFault;
    }

    public final void loadNextImage() {
        // imageIndex 11..17 fills opponentSpriteSheets[0..6] from packs 1003..1009, and 18..25 fills
        // playerSpriteSheets[0..7] from packs 1011..1018. Other indices only advance the counter.
        if (imageIndex > 10 && imageIndex < 18) {
            int index = imageIndex - 11;
            // Slots that are already filled are never reloaded. A slot left null by a failed load
            // is retried on the next pass.
            if (opponentSpriteSheets[index] == null) {
                opponentSpriteSheets[index] = loadImage(resources.loadPack(index + 1003));
            }
        } else if (imageIndex > 17 && imageIndex < 26) {
            int index = imageIndex - 18;
            if (playerSpriteSheets[index] == null) {
                playerSpriteSheets[index] = loadImage(resources.loadPack(index + 1011));
            }
        }
        imageIndex++;
    }

    public final void initImages() {
        System.out.println("gameplay imgInit ");
        imageIndex = 0;
        // 30 steps cover indices 0..29, which spans both image ranges.
        for (int step = 0; step < 30; step++) {
            loadNextImage();
        }
    }

    public final void initPointPositions() {
        ballVisible = false;
        playerCanAct = true;
        setPlayerAction((byte) 10);
        opponentCanAct = true;
        setOpponentAction((byte) 10);
        setBallState((byte) 0);
        // Side 125 draws the distance in the 100..125 range scaled by 100, otherwise in the
        // 345..370 range scaled by 100. This keeps it in the same units as the 10000..46000 court
        // values below.
        if (opponentServeSide == 125) {
            opponentCourtX = randomInRange(100, 125) * 100;
            opponentCourtY = 14500;
        } else {
            opponentCourtX = randomInRange(345, 370) * 100;
            opponentCourtY = 14500;
        }
        if (playerServeSide == 125) {
            playerCourtX = 33500;
            playerCourtY = 46000;
        } else {
            playerCourtX = 13500;
            playerCourtY = 46000;
        }
        // servingSide 50 starts from the goal-side values and returns early, so opponentCourtX and
        // opponentCourtY are computed but not used for the position.
        if (servingSide == 50) {
            ballCourtX = playerCourtX;
            ballCourtY = playerCourtY;
            return;
        }
        ballCourtX = opponentCourtX;
        ballCourtY = opponentCourtY;
    }

    public final void setupCupMatch() {
        loadCharacter(playerCharacter);
        switch (levelIndex) {
            // Practice mode sets levelIndex to -1 in state 93, so it shares the single-round setup
            // of level 0.
            case -1:
            case 0:
                totalRounds = 1;
                setsPerMatch = 1;
                gamesPerSet = 6;
                loadOpponent(0);
                break;
            case 1:
                totalRounds = 4;
                // A cupRound outside the listed cases for this level matches no case. loadOpponent
                // is then skipped, and setsPerMatch and gamesPerSet keep their previous values.
                switch (cupRound) {
                    case 0:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(1);
                        break;
                    case 1:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(2);
                        break;
                    case 2:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(3);
                        break;
                    case 3:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(4);
                        break;
                }
                break;
            case 2:
                totalRounds = 5;
                switch (cupRound) {
                    case 0:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(5);
                        break;
                    case 1:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(6);
                        break;
                    case 2:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(7);
                        break;
                    case 3:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(8);
                        break;
                    case 4:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(9);
                        break;
                }
                break;
            case 3:
                totalRounds = 6;
                switch (cupRound) {
                    case 0:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(10);
                        break;
                    case 1:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(11);
                        break;
                    case 2:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(12);
                        break;
                    case 3:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(13);
                        break;
                    case 4:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(14);
                        break;
                    case 5:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(15);
                        break;
                }
                break;
            case 4:
                totalRounds = 7;
                switch (cupRound) {
                    case 0:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(16);
                        break;
                    case 1:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(17);
                        break;
                    case 2:
                        setsPerMatch = 1;
                        gamesPerSet = 6;
                        loadOpponent(18);
                        break;
                    case 3:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(19);
                        break;
                    case 4:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(20);
                        break;
                    case 5:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(21);
                        break;
                    case 6:
                        setsPerMatch = 3;
                        gamesPerSet = 6;
                        loadOpponent(22);
                        break;
                }
                break;
        }
        // This runs only after the switch above has called loadOpponent, so the jitter applies to the
        // freshly loaded value. The cast wraps, so a loaded value near 127 or -128 can flip sign.
        playerStats[10] = (byte)randomInRange(playerStats[10] - 5, playerStats[10] + 5);
        // The bottom bar gets the same ±5 jitter as the top bar at index 10, drawn independently.
        opponentStats[10] = (byte)randomInRange(opponentStats[10] - 5, opponentStats[10] + 5);
    }

    /**
     * The sides are only ever 75 or 125. Any other value becomes 125 on the first toggle.
     */
    public final void toggleSides() {
        if (opponentServeSide == 125) {
            opponentServeSide = 75;
        } else {
            opponentServeSide = 125;
        }
        if (playerServeSide == 125) {
            playerServeSide = 75;
        } else {
            playerServeSide = 125;
        }
    }

    public final void startMatch() {
        setScreenState((byte) 80);
    }

    public final void setMatchState(byte newState) {
        System.out.println(new StringBuffer("GAMEPLAY state = ").append(newState).toString());
        this.matchState = newState;
        switch (this.matchState) {
            case 5:
                stateFrame = 0;
                // resetMatch runs before the state is forced to 10. Case 10's own setBallState(0) is not
                // run on this path.
                resetMatch();
                overlayId = 0;
                this.matchState = 10;
                resumeLoop(matchFrameDelay);
                break;
            case 10:
                setBallState((byte) 0);
                break;
            case 18:
                resumeLoop(matchFrameDelay);
                ballDead = false;
                bounceStage = 1;
                leaveBall = false;
                initPointPositions();
                setBallState((byte) 0);
                break;
            case 30:
                stateFrame = 0;
                // Points and power are awarded before initPointPositions resets positions. saveState comes
                // last so the new round is what gets stored.
                addOpponentPower(10);
                addPlayerPower(10);
                chooseOpponentTactic();
                initPointPositions();
                setBallState((byte) 0);
                overlayId = 0;
                saveState();
                break;
            case 33:
                // With servingSide 50 the meter width is zeroed so paintHud starts the swing from
                // the centre.
                if (servingSide == 50) {
                    serveMeterOffset = 0;
                    setPlayerAction((byte) 15);
                } else {
                    setPlayerAction((byte) 13);
                    setOpponentAction((byte) 18);
                }
                break;
            case 34:
                if (servingSide == 50) {
                    playerCanAct = true;
                    setPlayerAction((byte) 18);
                    opponentCanAct = true;
                    setOpponentAction((byte) 13);
                } else {
                    playerCanAct = true;
                    setPlayerAction((byte) 13);
                    opponentCanAct = true;
                    setOpponentAction((byte) 18);
                    setBallState((byte) 10);
                }
                break;
            case 50:
                overlayFrame = 0;
                playerPoints = 0;
                opponentPoints = 0;
                advantageLost = false;
                break;
            case 55:
                playSound(13, false);
                break;
            case 57:
                playSound(14, false);
                break;
            case 73:
            case 77:
                playerCanAct = true;
                setPlayerAction((byte) 10);
                opponentCanAct = true;
                setOpponentAction((byte) 10);
                // This flips servingSide between 100 and 50; any value other than 100 becomes 100.
                // Both sides are then reset to 125 whichever way it flipped.
                if (servingSide == 100) {
                    servingSide = 50;
                } else {
                    servingSide = 100;
                }
                playerServeSide = 125;
                opponentServeSide = 125;
                break;
            case 87:
                overlayFrame = 0;
                break;
        }
    }

    public final int computeExperience() {
        // Each threshold scales with setsPerMatch, which setupCupMatch sets to 1 or 3. For
        // example, gamesPlayed of 13 earns 2 points at setsPerMatch 1 but nothing at setsPerMatch 3.
        int score = 0;
        if (gamesPlayed > setsPerMatch * 12) {
            score += 2;
        } else if (gamesPlayed > setsPerMatch * 7) {
            ++score;
        }
        if (aceCount > setsPerMatch * 4) {
            score += 2;
        } else if (aceCount > setsPerMatch) {
            ++score;
        }
        if (configX > setsPerMatch * 4) {
            score += 2;
        } else if (configX > setsPerMatch - 1) {
            ++score;
        }
        if (lobCount > setsPerMatch * 4) {
            score += 2;
        } else if (lobCount > setsPerMatch - 1) {
            ++score;
        }
        if (configZ > setsPerMatch * 4) {
            score += 2;
        } else if (configZ > setsPerMatch) {
            ++score;
        }
        if (netShotCount > setsPerMatch * 4) {
            score += 2;
        } else if (netShotCount > setsPerMatch - 1) {
            ++score;
        }
        if (configFb > setsPerMatch * 4) {
            score += 2;
        } else if (configFb > setsPerMatch * 2) {
            ++score;
        }
        if (deuceCount > setsPerMatch * 5) {
            score += 4;
        } else if (deuceCount > setsPerMatch * 2) {
            score += 2;
        }
        if (rallyShotTotal > setsPerMatch * 20) {
            ++score;
        }
        // The stat points are doubled, then a sidestep bonus, +1 and a cap of 40 are applied. For
        // example, score 5 and sidestepCount 210 at setsPerMatch 1 give 10 + 210/70 + 1 = 14. The result
        // is never below 1.
        int total = score * 2;
        // The sidestep bonus only counts above 120 per set and then adds one point per 70
        // per set.
        if (sidestepCount > setsPerMatch * 120) {
            total += sidestepCount / (setsPerMatch * 70);
        }
        ++total;
        return total > 40 ? 40 : total;
    }

    public final void setScreenState(byte newGameState) {
        System.out.println(new StringBuffer("Set State ").append(newGameState).toString());
        labels = null;
        screenState = newGameState;
        stateFrame = 0;
        // labels are dropped and collection is requested before any case loads images or screens,
        // so the old state's data can be freed first.
        System.gc();
        switch (screenState) {
            case 30:
                loadPortraits();
                break;
            case 32:
                loadPortraits();
                break;
            case 40:
                pauseLoop();
                loadCharacter(playerCharacter);
                loadOpponent(0);
                if (opponentPortraitTalk == null) {
                    opponentPortraitTalk = FaceImages.getFace(35);
                    opponentPortraitBlink = FaceImages.getFace(36);
                }
                saveState();
                playSound(11, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 42:
                pauseLoop();
                loadPortraits();
                saveState();
                playSound(11, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 44:
                pauseLoop();
                drawCourtBackdrop(SplashCanvas.bufferGraphics);
                stopSound();
                resetMatchStats();
                setupCupMatch();
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                loadImageStepForFrame();
                saveState();
                resumeLoop(matchFrameDelay);
                break;
            case 46:
            case 47:
                pauseLoop();
                drawCourtBackdrop(SplashCanvas.bufferGraphics);
                if (opponentPortraitTalk == null) {
                    opponentPortraitTalk = FaceImages.getFace(35);
                    opponentPortraitBlink = FaceImages.getFace(36);
                }
                saveState();
                playSound(23, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 48:
            case 49:
                pauseLoop();
                loadPortraits();
                saveState();
                playSound(23, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 50:
            case 51:
                pauseLoop();
                loadPortraits();
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawLoseScreen(SplashCanvas.bufferGraphics);
                saveState();
                playSound(23, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 52:
                pauseLoop();
                loadPortraits();
                levelIndex = 1;
                saveState();
                resumeLoop(sceneFrameDelay);
                break;
            case 53:
                pauseLoop();
                loadPortraits();
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawWinScreen(SplashCanvas.bufferGraphics);
                saveState();
                playSound(11, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 60:
                pauseLoop();
                loadPortraits();
                cupRound = 0;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawDrawScreen(SplashCanvas.bufferGraphics);
                saveState();
                playSound(21, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 61:
                splashScreen = new SplashScreen(this);
                splashScreen.paintLogo(SplashCanvas.bufferGraphics);
                playSound(24, true);
                break;
            case 65:
                pauseLoop();
                drawCourtBackdrop(SplashCanvas.bufferGraphics);
                cameraX = 0;
                cameraY = 0;
                rightSlideFrame = 0;
                leftSlideFrame = 0;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                saveState();
                playSound(18, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 70:
                pauseLoop();
                splashLevel = -2;
                splashScreen = null;
                optionsFromPause = false;
                // The limits of 2 sets and 3 games are forced only when the first save byte is not
                // 111.
                if (saveBuffer[0] != 111) {
                    maxSets = 2;
                    maxGames = 3;
                }
            // State 70 has no break, so after its own resets it always continues into the menu
            // setup of state 71.
            case 71:
                pauseLoop();
                optionsScreen = null;
                if (mainMenuScreen == null) {
                    mainMenuScreen = new MenuScreen(this);
                }
                mainMenuScreen.paintMenu(SplashCanvas.bufferGraphics);
                playSound(22, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 72:
                mainMenuScreen = null;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawAboutScreen(SplashCanvas.bufferGraphics);
                resumeLoop(sceneFrameDelay);
                break;
            case 73:
            case 78:
                String[] lines;
                stopSound();
                pauseLoop();
                if (screenState == 73) {
                    lines = resources.loadStrings(54);
                } else {
                    lines = resources.loadStrings(55);
                }
                SplashCanvas.bufferGraphics.setColor(0);
                SplashCanvas.bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
                SplashCanvas.bufferGraphics.setColor(0xFFFFFF);
                for (int line = 0; line < lines.length; ++line) {
                    // Lines are centred horizontally from the top; 17 is HCENTER|TOP. Integer
                    // division shifts the block: 4 lines on a 200-pixel-high buffer start at y=70,
                    // then 85, 100, 115.
                    SplashCanvas.bufferGraphics.drawString(lines[line], canvasWidth / 2, canvasHeight / 2 - lines.length / 2 * 15 + line * 15, Graphics.TOP | Graphics.HCENTER);
                }
                resumeLoop(sceneFrameDelay);
                break;
            case 74:
                mainMenuScreen = null;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawHelpScreen(SplashCanvas.bufferGraphics);
                resumeLoop(sceneFrameDelay);
                break;
            case 75:
            case 77:
                stopSound();
                pauseLoop();
                if (screenState == 75) {
                    lines = resources.loadStrings(51);
                } else {
                    (lines = resources.loadStrings(53))[0] = new StringBuffer("\uce20+? ").append(getTotal()).append("-? +\ud640\u3136+.").toString();
                }
                SplashCanvas.bufferGraphics.setColor(0);
                SplashCanvas.bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
                SplashCanvas.bufferGraphics.setColor(0xFFFFFF);
                for (int line = 0; line < lines.length; ++line) {
                    SplashCanvas.bufferGraphics.drawString(lines[line], canvasWidth / 2, canvasHeight / 2 - lines.length / 2 * 15 + line * 15, Graphics.TOP | Graphics.HCENTER);
                }
                resumeLoop(sceneFrameDelay);
                break;
            case 76:
                stopSound();
                mainMenuScreen = null;
                if (optionsScreen == null) {
                    optionsScreen = new OptionsScreen(this);
                }
                optionsScreen.drawOptions(SplashCanvas.bufferGraphics);
                resumeLoop(sceneFrameDelay);
                break;
            case 80:
                stopSound();
                optionsScreen = null;
                mainMenuScreen = null;
                menuScreens = null;
                digitImage = null;
                playerPortraitTalk = null;
                playerPortraitBlink = null;
                opponentPortraitTalk = null;
                opponentPortraitBlink = null;
                leftPortrait = null;
                leftPortraitBlink = null;
                leftPortraitTalk = null;
                loadImageStepForFrame();
                // setMatchState(5) runs before saveState so the saved data already reflects the
                // restarted round. This state also drops the menu and screen images first so they
                // can be collected.
                setMatchState((byte) 5);
                saveState();
                resumeLoop(matchFrameDelay);
                break;
            case 90:
                mainMenuScreen = null;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawIntroScreen(SplashCanvas.bufferGraphics);
                playSound(17, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 93:
                pauseLoop();
                levelIndex = -1;
                statPoints = 5;
                ballsMax = 0;
                loadPlayerStats();
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawSelectMenu(SplashCanvas.bufferGraphics);
                saveState();
                playSound(20, true);
                resumeLoop(sceneFrameDelay);
                break;
            case 95:
                stopSound();
                levelIndex = 0;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawLoadingScreen(SplashCanvas.bufferGraphics);
                saveState();
                resumeLoop(sceneFrameDelay);
                break;
            case 96:
                stopSound();
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawLoadingScreen(SplashCanvas.bufferGraphics);
                saveState();
                resumeLoop(sceneFrameDelay);
                break;
            case 97:
                pauseLoop();
                statPoints += matchExperience;
                ballsMax += 5;
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawStatAllocation(SplashCanvas.bufferGraphics);
                playSound(19, true);
                saveState();
                resumeLoop(sceneFrameDelay);
                break;
            case 100:
                pauseLoop();
                stopSound();
                mainMenuScreen = null;
                // Without 111 in the first save byte this redirects to the locked screen (90). The
                // early return keeps the mode screen below from also being painted.
                if (saveBuffer[0] != 111) {
                    setScreenState((byte) 90);
                    return;
                }
                if (menuScreens == null) {
                    menuScreens = new MenuScreens(this);
                }
                menuScreens.drawLoadingScreen(SplashCanvas.bufferGraphics);
                resumeLoop(sceneFrameDelay);
                break;
            case 105:
                break;
        }
    }

    /**
     * Returns null on any failure, including null data, whose length access throws inside the try.
     * Callers see a null slot instead of an exception.
     */
    public final Image loadImage(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Load image failed: ").append(ex.getMessage()).toString());
            ex.printStackTrace();
            return null;
        }
    }

    public final void paintEdgeMasks(Graphics graphics) {
        graphics.setColor(0);
        resetTranslation(graphics);
        resetClip(graphics);
        if (bufferOffsetX > 0) {
            // Two side bars, each half of |scrollMaxX| wide, mask both edges while bufferOffsetX is
            // positive.
            graphics.fillRect(0, 0, (Math.abs(scrollMaxX) / 2), screenHeight);
            graphics.fillRect(screenWidth - (Math.abs(scrollMaxX) / 2), 0, (Math.abs(scrollMaxX) / 2), screenHeight);
        }
        if (marginY > 0) {
            graphics.fillRect(0, SplashCanvas.bufferHeight + marginY, screenWidth, marginY);
        }
    }

    public final void paintMeter(Graphics graphics, int x, int y, int width) {
        graphics.setClip(x, y, 47, 15);
        // The atlas is shifted up so the clip shows the meter background row at 120; the second
        // draw at 135 overlays the fill.
        graphics.drawImage(atlasImage, x, y - 120, Graphics.TOP | Graphics.LEFT);
        if (width > 0) {
            // The clip is |width| wide. A negative width moves its start left by the full width,
            // so the fill grows to the other side.
            graphics.setClip(playerScreenX + width / 2, y, Math.abs(width), 15);
        } else {
            graphics.setClip(playerScreenX + width / 2 + width, y, Math.abs(width), 15);
        }
        graphics.drawImage(atlasImage, x, y - 135, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintHud(Graphics graphics) {
        switch (matchState) {
            case 33:
                if (servingSide == 50) {
                    angle = 5 + (playerStats[1] / 5);
                    // serveMeterTick advances once per frame in state 33. A larger playerStats[1]
                    // raises angle and slows the phase step. For example, 20 gives angle 9 and a
                    // step of 40 per frame.
                    serveMeterOffset = sine(360 * serveMeterTick / angle) * 22 / 1000;
                    barX = playerScreenX - 24 + serveMeterOffset / 2;
                    barY = playerScreenY - 70;
                    paintMeter(graphics, barX, barY, serveMeterOffset);
                    ++serveMeterTick;
                    break;
                }
                break;
            case 34:
                paintSideMarker(graphics);
                break;
        }
        paintFooter(graphics);

        int leftX = marginX + cameraX + 1;
        int leftY = cameraY + 1 + marginY;
        // The right bar mirrors the left one: it is inset by marginX from the right edge and
        // marginY from the bottom.
        int rightX = -marginX + cameraX + screenWidth - 52;
        int rightY = cameraY + screenHeight - 6 - marginY;

        resetClip(graphics);

        graphics.setColor(0);
        // Each bar backing is drawn twice, offset by one pixel, to give a shadow under the
        // 50-pixel bar.
        graphics.fillRect(leftX, leftY, 50, 4);
        graphics.fillRect(leftX + 1, leftY + 1, 50, 4);
        graphics.fillRect(rightX + 1, rightY + 1, 50, 4);
        graphics.fillRect(rightX, rightY, 50, 4);

        // The bar fill is (100 + value)/4 pixels wide: a value of 0 shows 25 pixels and 100 fills
        // the whole 50-pixel backing.
        graphics.setClip(leftX, leftY, (100 + opponentPower) / 4, 4);
        graphics.drawImage(powerBarImage, leftX, leftY, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(rightX, rightY, (100 + playerPower) / 4, 4);
        graphics.drawImage(powerBarImage, rightX, rightY, Graphics.TOP | Graphics.LEFT);

        paintBottomBar(graphics);
    }

    public final void paintBottomBar(Graphics graphics) {
        drawY = cameraY + screenHeight - 8 - marginY;
        drawX = cameraX + 1 + 18 + marginX;
        // Segment 5 is always drawn as the centre marker; lateralAim 5 draws nothing more.
        graphics.setClip(drawX, drawY, imageWidths[5], 7);
        graphics.drawImage(arrowImage, drawX - imageOffsetX[5], drawY, Graphics.TOP | Graphics.LEFT);
        // Below 5 an extra segment of width imageWidths[lateralAim] is drawn immediately left of
        // the marker.
        if (lateralAim < 5) {
            drawX = cameraX + 1 + 18 - imageWidths[lateralAim] + marginX;
            graphics.setClip(drawX, drawY, imageWidths[lateralAim], 7);
            graphics.drawImage(arrowImage, drawX - imageOffsetX[lateralAim], drawY, Graphics.TOP | Graphics.LEFT);
        } else if (lateralAim > 5) {
            drawX = cameraX + 1 + 6 + 18 + marginX;
            graphics.setClip(drawX, drawY, imageWidths[10 - lateralAim], 7);
            graphics.drawImage(arrowImage, drawX - imageOffsetX[lateralAim], drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paintFooter(Graphics graphics) {
        // The footer label only shows in states 18 and 30.
        if (matchState == 18 || matchState == 30) {
            int x = cameraX + screenWidth / 2 - 17;
            int y = cameraY + screenHeight - 8 - marginY;
            graphics.setClip(x, y, 34, 8);
            graphics.drawImage(atlasImage, x - 14, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paintSideMarker(Graphics graphics) {
        // The side marker is drawn only for servingSide 50, on the left for side 125 and on the
        // right otherwise.
        if (servingSide == 50) {
            int y = 0 + cameraY + screenWidth / 2;
            if (playerServeSide == 125) {
                int x = marginX + cameraX + 15;
                graphics.setClip(x, y, 41, 26);
                graphics.drawImage(atlasImage, x - 14, y - 9, Graphics.TOP | Graphics.LEFT);
            } else {
                int x = -marginX + cameraX + screenWidth - 20 - 41;
                graphics.setClip(x, y, 41, 26);
                graphics.drawImage(atlasImage, x - 14, y - 9, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void paintBanner(Graphics graphics, int x, int y) {
        // The atlas is shifted so the 67x7 banner region lands at (x, y).
        graphics.setClip(x, y, 67, 7);
        graphics.drawImage(atlasImage, x - 14, y - 41, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintSlot(Graphics graphics, int x, int y, int fillHeight) {
        // The clip rises by offset, so a larger offset reveals more of the 20-pixel slot from the
        // bottom up.
        graphics.setClip(x, y + 20 - fillHeight, 9, 20);
        graphics.drawImage(atlasImage, x - 55, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Layout: byte 0 is the 'o' marker, 1-3 hold the settings read by loadSettings, and the fields
     * follow at fixed offsets. loadState reads the same offsets back, so both methods must change
     * together. Bytes 31-39, 51-59 and 71-79 are not written here.
     */
    public final void saveState() {
        try {
            // 'o' marks a valid save buffer
            saveBuffer[0] = (byte) 'o';
            packSettings();
            saveBuffer[4] = screenState;
            saveBuffer[5] = currentSetIndex;
            saveBuffer[6] = gamesInSet;
            saveBuffer[7] = cupRound;
            saveBuffer[8] = levelIndex;
            saveBuffer[9] = playerCharacter;
            saveBuffer[10] = credits;
            writeShort(11, statPoints);
            writeShort(13, ballsMax);
            saveBuffer[15] = matchState;
            writeBoolean(16, tieBreak);
            writeBoolean(17, advantageLost);
            saveBuffer[18] = servingSide;
            saveBuffer[19] = faultCount;
            saveBuffer[20] = opponentPoints;
            saveBuffer[21] = opponentSets;
            saveBuffer[22] = opponentGames;
            // writeBytes writes the whole array, but loadState reads back only 5 bytes (23-27). A
            // longer opponentGamesBySet would overwrite opponentPower at 28.
            writeBytes(23, opponentGamesBySet);
            writeShort(28, opponentPower);
            saveBuffer[30] = opponentServeSide;
            saveBuffer[40] = playerPoints;
            saveBuffer[41] = playerSets;
            saveBuffer[42] = playerGames;
            // Read back as 5 bytes (43-47); playerPower starts at 48.
            writeBytes(43, playerGamesBySet);
            writeShort(48, playerPower);
            saveBuffer[50] = playerServeSide;
            // Read back as 11 bytes (60-70); gamesPlayed starts at 80.
            writeBytes(60, playerStats);
            saveBuffer[80] = gamesPlayed;
            saveBuffer[81] = aceCount;
            saveBuffer[82] = configX;
            saveBuffer[83] = lobCount;
            saveBuffer[84] = configZ;
            saveBuffer[85] = netShotCount;
            saveBuffer[86] = configFb;
            saveBuffer[87] = deuceCount;
            writeShort(88, rallyShotTotal);
            writeShort(90, sidestepCount);
            saveRecord();
        } catch (Exception e) {
        }
    }

    public final void loadSettings() {
        //Check for validity
        if (saveBuffer[0] == 'o') {
            soundOption = saveBuffer[1];
            speedOption = saveBuffer[2];
            difficultyOption = saveBuffer[3];
        } else {
            saveBuffer[1] = soundOption = 0;
            saveBuffer[2] = speedOption = 2;
            saveBuffer[3] = difficultyOption = 1;
        }
        setSoundMode(soundOption);
        setSpeed(speedOption);
    }

    public final void loadPlayer() {
        // Unlike loadState, this does not check the 'o' marker.
        playerCharacter = saveBuffer[9];
        credits = saveBuffer[10];
        playerStats = readBytes(60, 11);
    }

    public final void loadState() {
        //Check for validity
        if (saveBuffer[0] != 'o') {
            // With no valid save, every field keeps its current value.
            return;
        }
        screenState = saveBuffer[4];
        currentSetIndex = saveBuffer[5];
        gamesInSet = saveBuffer[6];
        cupRound = saveBuffer[7];
        levelIndex = saveBuffer[8];
        playerCharacter = saveBuffer[9];
        credits = saveBuffer[10];
        statPoints = readShort(11);
        ballsMax = readShort(13);
        matchState = saveBuffer[15];
        tieBreak = readBoolean(16);
        advantageLost = readBoolean(17);
        servingSide = saveBuffer[18];
        faultCount = saveBuffer[19];
        opponentPoints = saveBuffer[20];
        opponentSets = saveBuffer[21];
        opponentGames = saveBuffer[22];
        opponentGamesBySet = readBytes(23, 5);
        opponentPower = readShort(28);
        opponentServeSide = saveBuffer[30];
        playerPoints = saveBuffer[40];
        playerSets = saveBuffer[41];
        playerGames = saveBuffer[42];
        playerGamesBySet = readBytes(43, 5);
        playerPower = readShort(48);
        playerServeSide = saveBuffer[50];
        playerStats = readBytes(60, 11);
        gamesPlayed = saveBuffer[80];
        aceCount = saveBuffer[81];
        configX = saveBuffer[82];
        lobCount = saveBuffer[83];
        configZ = saveBuffer[84];
        netShotCount = saveBuffer[85];
        configFb = saveBuffer[86];
        deuceCount = saveBuffer[87];
        rallyShotTotal = readShort(88);
        sidestepCount = readShort(90);
    }

    /**
     * loopIndex is a shared field, also used by readBytes and resetCareer. Calling one of these from
     * inside another's loop would corrupt the outer count.
     */
    public final void writeBytes(int offset, byte data[]) {
        for (loopIndex = 0; loopIndex < data.length; loopIndex++) {
            saveBuffer[(offset + loopIndex)] = data[loopIndex];
        }
    }

    public final void writeBoolean(int offset, boolean value) {
        try {
            saveBuffer[offset] = (byte) (value ? 1 : 0);
        } catch (Exception e) {
        }
    }

    /**
     * Stored big-endian, high byte first. For example, 300 becomes 0x01, 0x2C, and -2 becomes
     * 0xFF, 0xFE.
     */
    public final void writeShort(final int offset, final short value) {
        try {
            saveBuffer[offset] = (byte) (value >> 8);
            saveBuffer[offset + 1] = (byte) (value);
        } catch (Exception e) {
        }
    }

    public final short readShort(final int offset) {
        // Bytes are signed, so each byte is masked before combining to stop sign extension. For
        // example, 0x01, 0x2C gives 300. The short cast restores negatives, so 0xFF, 0xFE gives
        // -2.
        return (short) (saveBuffer[offset] << 8 & '\uFF00' | saveBuffer[offset + 1] & 255);
    }

    public final boolean readBoolean(final int index) {
        // Any nonzero byte reads as true, not only the 1 that writeBoolean stores.
        if (saveBuffer[index] == 0) {
            return false;
        }
        return true;
    }

    public final byte[] readBytes(final int offset, final int length) {
        final byte[] result = new byte[length];
        for (loopIndex = 0; loopIndex < length; loopIndex++) {
            result[loopIndex] = saveBuffer[(offset + loopIndex)];
        }
        return result;
    }

    /**
     * The parameter hides the static setting, which stays unchanged. matchFrameDelay = 220 - 20 *
     * level, so level 2 gives 180, the field's initial value.
     */
    public final void setSpeed(byte setting) {
        matchFrameDelay = (short)(220-setting*20);
      speedOption = setting;
      return;
   }

   public final void setSoundMode(byte setting) {
      this.soundOption = setting;
      return;
   }
   public final void resetCareer() {
      credits =  Game.START_CREDITS;
      playerCharacter = 0;
            cupRound = 0;
      levelIndex = 0;
      imagesLoaded = false;
      playerPoints = 0;
      playerGames = 0;
      playerSets = 0;
      playerAction = 0;
      playerCanAct = true;
      opponentPoints = 0;
      opponentGames = 0;
      opponentSets = 0;
      opponentAction = 0;
      opponentCanAct = true;
      // Image references are dropped before the System.gc() call below, so that call can reclaim
      // them.
      scoreCardImage = null;
      playerShadowImage = null;
      opponentShadowImage = null;
      ballSpriteImage = null;
      arrowImage = null;
      leftPanelImage = null;
      rightPanelImage = null;
      powerBarImage = null;
      for (loopIndex = 0; loopIndex < playerSpriteSheets.length; loopIndex++) {
        playerSpriteSheets[loopIndex] = null;
      }
      for (loopIndex = 0; loopIndex < opponentSpriteSheets.length; loopIndex++) {
        opponentSpriteSheets[loopIndex] = null;
      }
      statPoints = 0;
      matchExperience = 0;
      ballsMax = 0;
      faultCount = 0;
      resetMatchStats();
      System.gc();

   }
 public final void resetMatch() {
    initSetScoreTables();
    currentSetIndex = 0;
    gamesInSet = 0;
    tieBreak = false;
    playerPower = 100;
    opponentPower = 100;
    playerPoints = 0;
    playerSets = 0;
    playerGames = 0;
    playerAction = 0;
    playerCanAct = true;
    opponentPoints = 0;
    opponentGames = 0;
    opponentSets = 0;
    opponentAction = 0;
    opponentCanAct = true;
    opponentServeSide = 125;
    playerServeSide = 125;
   // servingSide is 50 or 100 depending on the result of randomInRange(0, 1).
   if(randomInRange(0,1)>0)
    servingSide = 50;
   else
    servingSide = 100;

    initPointPositions();
    setupCupMatch();
    initImages();
}
   public final void clearFlags() {
      int index = 0;

      while(index < this.opponentTacticFlags.length) {
         this.opponentTacticFlags[index] = false;
         ++index;
      }
   }

    public final short randomInRange(int lo, int hi) {
        return (short) (lo + random.nextInt(hi - lo + 1));
    }

    public final int sine(int deg) {
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return sineTable[deg];
        }
        if (deg <= 180) {
            return sineTable[180 - deg];
        }
        if (deg <= 270) {
            return -sineTable[deg - 180];
        }
        return -sineTable[360 - deg];
    }

    public final int cosine(int deg) {
        return sine(deg + 90);
    }

    public final void playSound(int soundIndex, boolean loop) {
        soundPlayer.play(soundIndex, loop);
    }

    public final void stopSound() {
        soundPlayer.stop();
    }

    public final Image copyImage(Image source) {
        Image copy = Image.createImage(source.getWidth(), source.getHeight());
        copy.getGraphics().drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);
        return copy;
    }

    public final void packSettings() {
        saveBuffer[1] = soundOption;
        saveBuffer[2] = speedOption;
        saveBuffer[3] = difficultyOption;
    }

    public final void openStorage() {
        saveBuffer = new byte[92];
        try {
            recordStore = RecordStore.openRecordStore("save", true);
            if (recordStore.getNumRecords() > 0) {
                byte[] data = recordStore.getRecord(1);
                System.arraycopy(data, 0, saveBuffer, 0, Math.min(data.length, saveBuffer.length));
            }
        } catch (Exception e) {
        }
    }

    public final void saveRecord() {
        try {
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            } else {
                recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
            }
        } catch (Exception e) {
        }
    }

    public final void shutDown() {
        stopSound();
        saveRecord();
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        resumeLoop(0);
    }

    public final int getTotal() {
        return ballsMax;
    }

    public final void advancePlayerReadyPose() {
        if (playerAction != 10 && playerAction != 13) {
            setPlayerAction((byte) 13);
        } else if (playerAnimIndex >= readyStanceFrames.length) {
            playerAnimIndex = 0;
        } else {
            playerFrame = readyStanceFrames[playerAnimIndex];
        }
    }

    public final void drawNumber(Graphics graphics, int value, int x, int y, int style) {
        resetClip(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (style == 1) {
            graphics.setColor(0xFFFF00);
        } else if (style == 2) {
            graphics.setColor(0xA7A7A7);
        } else {
            graphics.setColor(0xFFFFFF);
        }
        graphics.drawString(String.valueOf(value), x, y - 3, Graphics.TOP | Graphics.LEFT);
    }

    public final int keyAction(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                return -1;
            case KEY_NUM8:
                return -2;
            case KEY_NUM4:
                return -3;
            case KEY_NUM6:
                return -4;
            case KEY_NUM5:
                return -5;
            default:
                return keyCode;
        }
    }

    public final void keyPressed(int keyCode) {
        int key = keyAction(keyCode);
        if (keyReleasedFlag && currentKey == -5) {
            fireHeld = false;
        }
        currentKey = key;
        keyDown = true;
        keyReleasedFlag = false;
        switch (screenState) {
            case 61:
                selection = previousSelection = 2;
                setScreenState((byte) 70);
                break;
            case 70:
            case 71:
                mainMenuScreen.handleKey(keyCode);
                if (screenState == 70 || screenState == 71) {
                    resumeLoop(sceneFrameDelay);
                }
                break;
            case 76:
                optionsScreen.handleKey(keyCode);
                break;
            case 72:
                if (key == KEY_STAR) {
                    setScreenState((byte) 71);
                }
                break;
            case 74:
                if (key == KEY_STAR) {
                    setScreenState((byte) 71);
                } else if (key == -3 || key == -4) {
                    helpPage += key == -3 ? -1 : 1;
                    if (helpPage < 0) {
                        helpPage = 18;
                    } else if (helpPage > 18) {
                        helpPage = 0;
                    }
                    setScreenState((byte) 74);
                }
                break;
            case 90:
                if (key == -5) {
                    resetCareer();
                    setScreenState((byte) 93);
                }
                break;
            case 93:
                if (key == -3 || key == -4) {
                    playerCharacter += key == -3 ? -1 : 1;
                    if (playerCharacter < 0) {
                        playerCharacter = 2;
                    } else if (playerCharacter > 2) {
                        playerCharacter = 0;
                    }
                    loadPlayerStats();
                    menuScreens.drawSelectMenu(SplashCanvas.bufferGraphics);
                    repaint();
                } else if (key == KEY_STAR || key == -5) {
                    setScreenState((byte) 97);
                }
                break;
            case 97:
                pickStat(key);
                break;
            case 40:
            case 42:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 60:
                if (key == KEY_POUND) {
                    setScreenState(nextStateAfterScene());
                }
                break;
            case 32:
                if (key == KEY_POUND && stateFrame < 164) {
                    stateFrame = 164;
                }
                break;
            case 44:
            case 65:
                setScreenState((byte) 80);
                break;
            case 30:
                if (key == -5 && credits > 0) {
                    credits--;
                    setScreenState((byte) 80);
                }
                break;
            case 80:
                if (key == -6 || key == -7) {
                    pauseRequested = true;
                }
                break;
            case 79:
                if (key == -1 && menuIndex > 0) {
                    menuIndex--;
                } else if (key == -2 && menuIndex < 2) {
                    menuIndex++;
                } else if (key == -5) {
                    if (menuIndex == 0) {
                        screenState = 80;
                    } else if (menuIndex == 1) {
                        optionsFromPause = true;
                        setScreenState((byte) 76);
                    } else {
                        screenState = 80;
                        saveState();
                        setScreenState((byte) 70);
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        keyReleasedFlag = true;
        if (keyAction(keyCode) == -5 && currentKey != -5) {
            fireHeld = false;
        }
    }

    public final byte nextStateAfterScene() {
        switch (screenState) {
            case 40:
                return 44;
            case 42:
                return 49;
            case 46:
                return 50;
            case 47:
                return 51;
            case 48:
                return 50;
            case 49:
                return 52;
            case 50:
                return 96;
            case 51:
                return 60;
            case 52:
                return 53;
            case 53:
                return 48;
            default:
                return 42;
        }
    }

    public final void pickStat(int key) {
        if (key == -1 && selectedStatRow > 0) {
            selectedStatRow--;
        } else if (key == -2 && selectedStatRow < 9) {
            selectedStatRow++;
        } else if ((key == -4 || key == -5) && statPoints > 0 && playerStats[selectedStatRow] < 100) {
            playerStats[selectedStatRow]++;
            statPoints--;
        } else if (key == KEY_STAR) {
            while (statPoints > 0) {
                int row = randomInRange(0, 9);
                if (playerStats[row] < 100) {
                    playerStats[row]++;
                    statPoints--;
                }
            }
        } else if (key == KEY_NUM0 && levelIndex == -1) {
            setScreenState((byte) 93);
            return;
        } else if (key == KEY_POUND) {
            if (levelIndex == -1) {
                setScreenState((byte) 95);
            } else if (levelIndex == 0) {
                setScreenState(matchWon ? (byte) 47 : (byte) 46);
            } else {
                cupRound++;
                setScreenState((byte) 80);
            }
            return;
        }
        menuScreens.drawStatAllocation(SplashCanvas.bufferGraphics);
        repaint();
    }

    public final void hideNotify() {
        stopSound();
        if (screenState == 80) {
            pauseRequested = true;
        }
    }

    public final void showNotify() {
        if (screenState == 79) {
            screenState = 80;
            pauseRequested = true;
        }
    }

    public final byte diagonalSide(int key) {
        return (byte) (key == KEY_NUM1 || key == KEY_NUM7 ? 75 : key == KEY_NUM3 || key == KEY_NUM9 ? 125 : 0);
    }

    public final void processPlayerInput() {
        if (keyReleasedFlag && !keyDown) {
            keyReleasedFlag = false;
            if (currentKey == -5) {
                fireHeld = false;
            }
            if (currentKey >= -4 && currentKey <= -1 || diagonalSide(currentKey) != 0) {
                diagonalKeySide = 0;
                if (playerAction >= 22 && playerAction <= 25) {
                    playerCanAct = true;
                    setPlayerAction((byte) 13);
                }
            }
        }
        if (!keyDown) {
            return;
        }
        if (currentKey == -5) {
            fireHeld = true;
        }
        if (matchState == 33) {
            if (currentKey == -3 || currentKey == -4) {
                playerCanAct = true;
                setPlayerAction(currentKey == -3 ? (byte) 22 : (byte) 23);
            }
        } else if (matchState == 34 && servingSide == 50) {
            if (currentKey == -5 && playerAction == 13) {
                setPlayerAction((byte) 18);
            }
        } else if (matchState == 35) {
            if (playerAction == 35 || playerAction == 37 || playerAction == 40 || playerAction == 43 || playerAction == 64) {
                if (currentKey == -3) {
                    shiftAimLeft();
                    aimAdjusted = true;
                } else if (currentKey == -4) {
                    shiftAimRight();
                    aimAdjusted = true;
                } else if (currentKey == -1 && playerShotDepth < 2) {
                    playerShotDepth++;
                } else if (currentKey == -2 && playerShotDepth > 0) {
                    playerShotDepth--;
                }
            } else {
                byte side = diagonalSide(currentKey);
                if (currentKey >= -4 && currentKey <= -1 || side != 0) {
                    diagonalKeySide = side;
                    if (playerAction == 13) {
                        playerCanAct = true;
                    }
                    setPlayerAction((byte) (currentKey == -3 ? 22 : currentKey == -4 ? 23 : currentKey == -1 || currentKey == KEY_NUM1 || currentKey == KEY_NUM3 ? 24 : 25));
                }
            }
            if (currentKey == -5) {
                playerCanAct = true;
                tryPlayerReturn();
            }
        } else if (matchState == 50 && overlayId == 20 && overlayFrame < 14) {
            overlayFrame = 14;
        }
        if (keyReleasedFlag || currentKey == -5 || matchState != 33 && matchState != 35) {
            keyDown = false;
        }
    }
}
