import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    public byte mode = 0;
    static final byte MODE_GAMEPLAY = 3;

    public static byte gameState;
    public static short barHeight = 180;
    public static short arcRadius = 200;
    public static short screenWidth2;
    public int frameCounter2;
    public long startTime;
    public boolean running = true;
    public int shiftX = 0;
    public int shiftY = 0;
    public final byte[] bufferQ;
    public final byte[] bufferR;
    public final byte[] bufferS;
    public final byte[] ballAnimTableA;
    public final byte[] ballAnimTableB;
    public final byte[] ballAnimTableC;
    public final byte[] forwardSpeeds;
    public final byte[] backFrames;
    public final byte[] backSpeeds;
    public byte[] sampleBuffer;
    public byte[] frameData;
    public boolean imagesLoaded;
    public final short[] sineTable;
    public byte[] saveBuffer;
    public byte bonusFlag;
    public byte gameIndex2;
    public byte pointCount;
    public boolean netHit;
    public boolean lineCall;
    public byte actionCode;
    public byte state;
    public int loopIndex;
    public Image barImage;
    public Image[] carImages;
    public Image courtImage;
    public Image[] ballImages;
    public Image carImage;
    public Image imageButtonA;
    public Image crowdImage;
    public Image bannerImage;
    public Image barImage2;
    public Image arrowImage;
    public static byte levelIndex = 0;
    public byte carIndex;
    public short courtScaleX;
    public short bonus;
    public short ballsLeft;
    public short bonusTimer;
    public short ballsMax;
    public byte screenMode;
    public byte difficulty3;
    public byte gameSpeed;
    public byte extraFlag;
    public byte difficulty4;
    public byte courtSide;
    public boolean active2;
    public byte comboCount;
    public byte cheatCount;
    public byte bonusCount;
    public byte[] cooldowns;
    public byte pendingCount;
    public boolean active;
    public byte facingLeft;
    public byte flagH, flagI, flagJ;
    public byte[] dataK;
    public byte[] barTopValues;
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

    /**
     * Layout: byte 0 is the 'o' marker, 1-3 hold the settings read by loadLevels, and the fields
     * follow at fixed offsets. loadState reads the same offsets back, so both methods must change
     * together. Bytes 31-39, 51-59 and 71-79 are not written here.
     */
    public final void saveState() {
        try {
            // 'o' marks a valid save buffer
            saveBuffer[0] = (byte) 'o';
            packSettings();
            saveBuffer[4] = gameState;
            saveBuffer[5] = gameIndex2;
            saveBuffer[6] = pointCount;
            saveBuffer[7] = bonusFlag;
            saveBuffer[8] = levelIndex;
            saveBuffer[9] = carIndex;
            saveBuffer[10] = mode;
            writeShort(11, ballsLeft);
            writeShort(13, ballsMax);
            saveBuffer[15] = state;
            writeBoolean(16, lineCall);
            writeBoolean(17, netHit);
            saveBuffer[18] = actionCode;
            saveBuffer[19] = extraFlag;
            saveBuffer[20] = flagH;
            saveBuffer[21] = flagI;
            saveBuffer[22] = flagJ;
            // writeBytes writes the whole array, but loadState reads back only 5 bytes (23-27). A
            // longer dataK would overwrite bonus at 28.
            writeBytes(23, dataK);
            writeShort(28, bonus);
            saveBuffer[30] = facingLeft;
            saveBuffer[40] = comboCount;
            saveBuffer[41] = cheatCount;
            saveBuffer[42] = bonusCount;
            // Read back as 5 bytes (43-47); courtScaleX starts at 48.
            writeBytes(43, cooldowns);
            writeShort(48, courtScaleX);
            saveBuffer[50] = difficulty4;
            // Read back as 11 bytes (60-70); configV starts at 80.
            writeBytes(60, barTopValues);
            saveBuffer[80] = configV;
            saveBuffer[81] = configW;
            saveBuffer[82] = configX;
            saveBuffer[83] = configY;
            saveBuffer[84] = configZ;
            saveBuffer[85] = configFa;
            saveBuffer[86] = configFb;
            saveBuffer[87] = configFc;
            writeShort(88, highScore);
            writeShort(90, bestTime);
        } catch (Exception e) {
        }
    }

    public final void loadLevels() {
        //Check for validity
        if (saveBuffer[0] == 'o') {
            screenMode = saveBuffer[1];
            difficulty3 = saveBuffer[2];
            gameSpeed = saveBuffer[3];
        } else {
            saveBuffer[1] = screenMode = 0;
            saveBuffer[2] = difficulty3 = 2;
            saveBuffer[3] = gameSpeed = 1;
        }
        setStage(screenMode);
        setLevel(difficulty3);
    }

    public final void loadPlayer() {
        // Unlike loadState, this does not check the 'o' marker.
        carIndex = saveBuffer[9];
        mode = saveBuffer[10];
        barTopValues = readBytes(60, 11);
    }

    public final void loadState() {
        //Check for validity
        if (saveBuffer[0] != 'o') {
            // With no valid save, every field keeps its current value.
            return;
        }
        gameState = saveBuffer[4];
        gameIndex2 = saveBuffer[5];
        pointCount = saveBuffer[6];
        bonusFlag = saveBuffer[7];
        levelIndex = saveBuffer[8];
        carIndex = saveBuffer[9];
        mode = saveBuffer[10];
        ballsLeft = readShort(11);
        ballsMax = readShort(13);
        state = saveBuffer[15];
        lineCall = readBoolean(16);
        netHit = readBoolean(17);
        actionCode = saveBuffer[18];
        extraFlag = saveBuffer[19];
        flagH = saveBuffer[20];
        flagI = saveBuffer[21];
        flagJ = saveBuffer[22];
        dataK = readBytes(23, 5);
        bonus = readShort(28);
        facingLeft = saveBuffer[30];
        comboCount = saveBuffer[40];
        cheatCount = saveBuffer[41];
        bonusCount = saveBuffer[42];
        cooldowns = readBytes(43, 5);
        courtScaleX = readShort(48);
        difficulty4 = saveBuffer[50];
        barTopValues = readBytes(60, 11);
        configV = saveBuffer[80];
        configW = saveBuffer[81];
        configX = saveBuffer[82];
        configY = saveBuffer[83];
        configZ = saveBuffer[84];
        configFa = saveBuffer[85];
        configFb = saveBuffer[86];
        configFc = saveBuffer[87];
        highScore = readShort(88);
        bestTime = readShort(90);
    }

    /**
     * loopIndex is a shared field, also used by readBytes and resetAll. Calling one of these from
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
     * The parameter hides the static levelIndex, which stays unchanged. barHeight = 220 - 20 *
     * level, so level 2 gives 180, the field's initial value.
     */
    public final void setLevel(byte levelIndex) {
        barHeight = (short)(220-levelIndex*20);
      difficulty3 = levelIndex;
      return;
   }

   public final void setStage(byte stage) {
      int offset = 0;
      this.screenMode = stage;
      return;
   }
   public final void resetAll() {
      mode =  Game.MODE_GAMEPLAY;
      carIndex = 0;
            bonusFlag = 0;
      levelIndex = 0;
      imagesLoaded = false;
      comboCount = 0;
      bonusCount = 0;
      cheatCount = 0;
      courtSide = 0;
      active2 = true;
      flagH = 0;
      flagJ = 0;
      flagI = 0;
      pendingCount = 0;
      active = true;
      // Image references are dropped before the System.gc() call below, so that call can reclaim
      // them.
      bannerImage = null;
      courtImage = null;
      carImage = null;
      barImage = null;
      arrowImage = null;
      imageButtonA = null;
      crowdImage = null;
      barImage2 = null;
      for (loopIndex = 0; loopIndex < carImages.length; loopIndex++) {
        carImages[loopIndex] = null;
      }
      for (loopIndex = 0; loopIndex < ballImages.length; loopIndex++) {
        ballImages[loopIndex] = null;
      }
      ballsLeft = 0;
      bonusTimer = 0;
      ballsMax = 0;
      extraFlag = 0;
      resetState();
      System.gc();

   }
 public final void restart() {
    initArrays();
    gameIndex2 = 0;
    pointCount = 0;
    lineCall = false;
    courtScaleX = 100;
    bonus = 100;
    comboCount = 0;
    cheatCount = 0;
    bonusCount = 0;
    courtSide = 0;
    active2 = true;
    flagH = 0;
    flagJ = 0;
    flagI = 0;
    pendingCount = 0;
    active = true;
    facingLeft = 125;
    difficulty4 = 125;
   // actionCode is 50 or 100 depending on the result of randomInRange(0, 1).
   if(randomInRange(0,1)>0)
    actionCode = 50;
   else
    actionCode = 100;

    prepareRound();
    setupLevelState();
    initImages();
}
   public final void clearFlags() {
      int index = 0;

      while(index < this.enabledFlags.length) {
         this.enabledFlags[index] = false;
         ++index;
      }
   }
}
