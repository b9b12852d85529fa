import java.util.Random;

import javax.microedition.lcdui.Canvas;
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
  public boolean armed = false;
  public byte mode = 0;
  public static short barHeight = 180;
  public static short arcRadius = 200;
  public MIDlet midlet;
  public static short screenWidth;
  public static short screenHeight;
  public static short screenWidth2;
  public static short screenHeight2;
  public short scrollMaxX;
  public short frameCounter;
  /**
   * Frame delay in milliseconds used by run(); a value of zero or below makes the loop return at
   * its next check.
   */
  public int frameCounter2;
  public long startTime;
  public Thread gameThread = null;
  public int frameCounter3;
  public Object lock = null;
  public boolean running = true;
  public SoundPlayer activeScene;
  public byte rowOffset = 0;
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
  public final byte[] forehandFrameTable;
  public final byte[] angleTable;
  public final byte[] ballPathX;
  public final byte[] ballPathY;
  public final byte[] dropTable;
  public final byte[] bufferP;
  public final byte[] bufferQ;
  public final byte[] bufferR;
  public final byte[] bufferS;
  public final byte[] lanePos;
  public final byte[] diveFrameTable;
  public final byte[] laneCount;
  public final byte[] pieceCols;
  public final byte[] pieceRotations;
  public final byte[] leftOffsets;
  public final byte[] bufferZ;
  public final byte[] playerAnimTableC;
  public final byte[] colorTable;
  public final byte[] ballAnimTableA;
  public final byte[] ballAnimTableB;
  public final byte[] ballAnimTableC;
  public final byte[] forwardSpeeds;
  public final byte[] backFrames;
  public final byte[] backSpeeds;
  public byte[] sampleBuffer;
  public byte[] frameData;
  public short[] frameDelayTable;
  public int carX;
  public int carY;
  public byte laneSide;
  public byte pauseTicks;
  public boolean animating;
  public boolean imagesLoaded;
  public final byte[] pointFrameTable;
  public byte pointIndex;
  public final byte[] gameFrameTable;
  public byte gameIndex;
  public byte[] clipWidths;
  public byte[] clipOffsets;
  public short[] courtTileOffsets;
  public final byte[] commentaryTable;
  public final byte[] actionSeqA;
  public final byte[] actionSeqB;
  public final byte[] actionSeqC;
  public final byte[] actionSeqD;
  public final byte[] actionSeqE;
  public final byte[] actionSeqF;
  public final byte[] actionSeqG;
  public final byte[] actionSeqH;
  public final byte[] actionSeqI;
  public final byte[] actionSeqJ;
  public final byte[] actionSeqK;
  public final byte[] actionSeqL;
  public final byte[] actionSeqM;
  public final byte[] aiRecoverTable;
  public final byte[] forwardDeltas;
  public final byte[] backwardSteps;
  public final byte[] backwardDeltas;
  public final byte[] actionSeqN;
  public final byte[] actionSeqO;
  public final byte[] actionSeqP;
  public final byte[] actionSeqQ;
  public byte matchOption;
  public byte cupType;
  public byte roundIndex;
  public byte setIndex;
  public byte gameIndexB;
  public final byte[] digitOffsets;
  public final byte[] faultTable;
  public final byte[] offsetsY;
  public byte imageIndex;
  public final short[] imageOffsetX;
  public final short[] imageWidths;
  public int drawX;
  public int drawY;
  public int topMargin;
  public int gamesOpponent;
  public int currentKey;
  public static boolean menuDone = false;
  public boolean keyDown;
  public boolean keyReleasedFlag;
  public byte lastShot;
  public int rallyCount;
  public int ballSpeed;
  public int ballTimer;
  public int bounceCount;
  public final short[] sineTable;
  public Random random;
  private RecordStore recordStore;
  public byte[] saveBuffer;
  public int animStep;
  public int adjustedY;
  public int ballX;
  public int ballY;
  public int ballZ;
  public int angle;
  public int menuIndex;
  public int opponentX;
  public int animFrames;
  public int angleDegrees;
  public int scaledOffset;
  public int scaledHeight;
  public int barX;
  public int barY;
  public int barWidth;
  public boolean ballInPlay;
  public static byte gameState;
  public byte gameIndex2;
  public byte pointCount;
  public byte levelDifficulty;
  public byte gameCount;
  public byte totalRounds;
  public byte lineCall;
  public boolean netHit;
  public boolean matchOver;
  public boolean statusFlag;
  public static byte lastState = -1;
  public byte actionCode;
  public byte state;
  public byte maxSets;
  public byte maxGames;
  public byte creditIndex;
  public boolean showScore;
  public boolean resultShown;
  public boolean inGameMode;
  public static boolean debugFlag = false;
  public int loopIndex;
  public final String[] cupNames;
  public Image barImage;
  public Image[] carImages;
  public Image courtImage;
  public Image[] ballImages;
  public Image carImage;
  public Image imageButtonA;
  public Image crowdImage;
  public Image rightIcon;
  public Image backImage;
  public Image bonusImage;
  public Image cursorImage;
  public Image fontImage;
  public Image dialogImage;
  public Image extraImageA;
  public Image extraImageB;
  public Image extraImageC;
  public Image bannerImage;
  public Image flashImage;
  public Image barImage2;
  public static Image atlasImage = null;
  public Image aimImage;
  public Image arrowImage;
  public Image digitImage;
  public BitmapFont2 menuView;
  public SpriteDrawer scoreView;
  public MenuScreens courtView;
  public BitmapFont textRenderer;
  public GameFont fontPainter;
  public ResourceLoader resources;
  public OptionsScreen helpScreen;
  public MenuScreen menuListener;
  public SplashScreen cupView;
  public Image[] logoFrames;
  public static byte levelIndex = 0;
  public boolean imagesDisabled;
  public boolean narrowScreen;
  public int offsetYTop;
  public int flashWidth;
  public int offsetXRight;
  public String rightName;
  public String leftName;
  public byte leftYears;
  public byte levelIndexA;
  public byte carIndex;
  public byte levelIndexC;
  public byte ballType;
  public String subtitle;
  public String subtitleText;
  public int counterA;
  public int leftAdvantage;
  public short courtScaleX;
  public short bonus;
  public short ballsLeft;
  public short bonusTimer;
  public short ballsMax;
  public byte screenMode;
  public byte difficulty3;
  public byte gameSpeed;
  public int actionCount;
  public byte extraFlag;
  public byte bounceCount2;
  public boolean crashed;
  public final String[] faultLabels;
  public final String[] roundNames;
  public final String[] pointLabels;
  public int stepIndex;
  public int stepCount;
  public int playerLat;
  public int currentX;
  public int ballAngle;
  public int currentSet;
  public int currentGame;
  public int barX2;
  public int barFraction;
  public int barHeight2;
  public int targetX;
  public int targetY;
  public int latStep;
  public int fwdStep;
  public int dragStep;
  public short angleA;
  public byte attemptCount;
  public byte dragButton;
  public byte difficulty;
  public boolean busy;
  public boolean aiEnabled;
  public byte difficulty2;
  public boolean awaitingTurn;
  public final byte[] barWidths;
  public final byte[] barShifts;
  public boolean playerTurn;
  public boolean flagU;
  public int markerX;
  public int markerY;
  public int aimX;
  public int aimY;
  public byte barStep;
  public byte aimFrame;
  public int lastX;
  public int lastY;
  public int goalLeft;
  public int endX;
  public byte frame;
  public byte difficulty4;
  public byte divisor;
  public byte gearLevel;
  public byte hitsA;
  public byte combo;
  public byte rival;
  public int frameIndex;
  public byte courtSide;
  public boolean active2;
  public byte comboCount;
  public byte cheatCount;
  public byte bonusCount;
  public byte[] cooldowns;
  public byte resultLevel;
  public int drawX2;
  public int drawY2;
  public byte levelId;
  public byte pendingCount;
  public byte currentSymbol;
  public int sequenceIndex;
  public boolean active;
  public int distance;
  public int minLimit;
  public int aimX2;
  public int aimY2;
  public byte facingLeft;
  public byte direction;
  public byte flagH;
  public byte flagI;
  public byte flagJ;
  public byte[] dataK;
  public byte speedFactor;
  public byte sideA;
  public byte hitsB;
  public byte bonusValue;
  public byte targetStep;
  public byte overtakeIndex;
  public byte[] barTopValues;
  public byte[] barBottomValues;
  public byte[] configC;
  public boolean[] enabledFlags;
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

  private final void startThread()
  {
    try
    {
      // The initial frame delay is arcRadius, 200 ms unless the static has been changed first.
      frameCounter2 = arcRadius;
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
    frameCounter2 = delay;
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
        if (frameCounter2 <= 0) {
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
        if (timeA < frameCounter2) {
          Thread.sleep(frameCounter2 - timeA);
        } else {
          // If the frame overran, it still sleeps 10 ms so other threads get time.
          Thread.sleep(10L);
        }
        // The time taken before sleeping becomes the next reference, so the sleep counts toward
        // the next frame's elapsed time.
        startTime = timeB;
        repaintView();
      }
    }
    catch (Exception e) {}
  }
  
  private final void repaintView()
  {
    // The repaint area uses screenWidth2 and screenHeight2, not screenWidth and screenHeight.
    repaint(0, 0, screenWidth2, screenHeight2);
  }
}
