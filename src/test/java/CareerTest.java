/*
 * Drives a career through the running game with key presses and reflective field writes on the
 * Handset helper, and checks screen states, stat arithmetic, save contents and cup-round
 * bookkeeping. Most tests begin at statScreen, which walks a new career to state 97. They then
 * jump between states by calling setScreenState or by writing fields such as levelIndex, cupRound
 * and matchWon before pressing a key. finishMatch forces a match result and scene waits for a
 * story scene to hand over to its successor. The waits are bounded by waitState or by a deadline,
 * so a stuck state fails an assertion instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CareerTest {
    /** A new career at its stat screen, before the first match (levelIndex -1). */
    private static Handset statScreen() throws Exception {
        // newCareer leaves the game on state 93, and FIRE there must reach 97 within five seconds
        // or the calling test fails.
        Handset h = Handset.newCareer();
        h.press(Handset.FIRE);
        assertTrue(h.waitState(97, 5000));
        return h;
    }

    /** Ends the current match by handing the loser's side the sets it needed. */
    private static void finishMatch(Handset h, boolean won) throws Exception {
        // Waits up to 30 s for match state 80, so the writes below land in a running match.
        assertTrue(h.waitState(80, 30000));
        // Two sets given to the player make a win and two given to the opponent make a loss. The
        // byte cast is needed because Field.set does not narrow an Integer to a byte field.
        h.set(won ? "playerSets" : "opponentSets", (byte) 2);
        // Sub-state 50 with overlay 20 is where MatchTest.play taps fire to close the score card.
        // The loop taps it there until the screen leaves 80 or 20 s pass.
        h.call("setMatchState", (byte) 50);
        long end = System.currentTimeMillis() + 20000;
        while (h.state() == 80 && System.currentTimeMillis() < end) {
            if (h.number("matchState") == 50 && h.number("overlayId") == 20) {
                h.press(Handset.FIRE);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void newCareerReachesItsFirstMatchWithKeys() throws Exception {
        Handset h = Handset.newCareer();
        // LEFT on the character screen selects character 2, and the choice must survive the walk
        // to the match.
        h.press(Handset.LEFT);
        assertEquals(2, h.number("playerCharacter"));
        MatchTest.toFirstMatch(h);
        assertEquals(2, h.number("playerCharacter"));
        assertEquals(0, h.number("levelIndex"));
        // The log is reset at each launch, so this line must have been printed during this run.
        assertTrue(Handset.log().contains("GAMEPLAY state = 5\n"));
    }

    @Test
    public void continueResumesTheSavedMatchAfterRestart() throws Exception {
        Handset h = Handset.start();
        h.press(Handset.FIRE);
        h.press('2');
        // With an empty record store, option 2 still starts a new career at state 90.
        assertTrue("no save yet: a new career starts", h.waitState(90, 30000));

        // firstMatch starts from a deleted record store, so the save made during this match is the
        // only one.
        h = MatchTest.firstMatch();
        long end = System.currentTimeMillis() + 120000;
        // Fire is pressed until either side scores, so there is a nonzero score to compare after
        // the restart. The loop gives up after two minutes, and the assertion below then fails.
        while (h.number("opponentPoints") + h.number("playerPoints") == 0 && System.currentTimeMillis() < end) {
            h.press(Handset.FIRE);
        }
        Thread.sleep(500);
        int player = h.number("playerPoints");
        int opponent = h.number("opponentPoints");
        assertTrue(player + opponent > 0);

        // restart keeps the record store, so option 2 on the menu now finds the save and must
        // resume state 80 with the same points.
        h = h.restart();
        h.press(Handset.FIRE);
        assertTrue(h.waitState(70, 5000));
        h.press('2');
        assertTrue(h.waitState(80, 30000));
        assertEquals(player, h.number("playerPoints"));
        assertEquals(opponent, h.number("opponentPoints"));
    }

    @Test
    public void statPointsGoOneAtATimeUpToHundred() throws Exception {
        Handset h = statScreen();
        // Field.get hands back the game's own array, so the asserts see the game's writes and the
        // write to stats[3] reaches the game.
        byte[] stats = (byte[]) h.get("playerStats");
        h.press(Handset.DOWN);
        h.press(Handset.DOWN);
        int before = stats[2];
        // From row 2, one RIGHT raises that stat by one and spends one point, which leaves four.
        h.press(Handset.RIGHT);
        assertEquals(before + 1, stats[2]);
        assertEquals(4, h.number("statPoints"));
        // Row 3 is set to the cap, so FIRE on it must neither pass 100 nor spend a point.
        stats[3] = 100;
        h.press(Handset.DOWN);
        h.press(Handset.FIRE);
        assertEquals(100, stats[3]);
        assertEquals(4, h.number("statPoints"));
        // From row 3, twelve UP presses must leave the selection on row 0.
        for (int i = 0; i < 12; i++) {
            h.press(Handset.UP);
        }
        assertEquals(0, h.number("selectedStatRow"));
        int sum = 0;
        for (int i = 0; i < stats.length; i++) {
            sum += stats[i];
        }
        // STAR must spend all four remaining points. The sums show they were added across the
        // stats, and no stat may exceed 100.
        h.press(Handset.STAR);
        assertEquals(0, h.number("statPoints"));
        int after = 0;
        for (int i = 0; i < stats.length; i++) {
            after += stats[i];
            assertTrue(stats[i] <= 100);
        }
        assertEquals(sum + 4, after);
        h.press('0');
        assertTrue(h.waitState(93, 5000));
    }

    @Test
    public void nextLeadsOnByCareerStage() throws Exception {
        Handset h = statScreen();
        // At levelIndex 0, POUND leads to state 47 after a won match and to 46 after a lost one.
        h.set("levelIndex", (byte) 0);
        h.set("matchWon", true);
        h.press(Handset.POUND);
        assertTrue(h.waitState(47, 5000));
        // Returning to 97 directly means the second POUND differs from the first only in matchWon.
        h.call("setScreenState", (byte) 97);
        h.set("matchWon", false);
        h.press(Handset.POUND);
        assertTrue(h.waitState(46, 5000));
        // With levelIndex 2 and cupRound 1, state 96 must reach 65. Back on 97, key 0 does
        // nothing, and POUND goes straight to match 80 with cupRound raised from 1 to 2.
        h.set("levelIndex", (byte) 2);
        h.set("cupRound", (byte) 1);
        h.call("setScreenState", (byte) 96);
        assertTrue(h.waitState(65, 30000));
        h.call("setScreenState", (byte) 97);
        h.press('0');
        assertEquals(97, h.state());
        h.press(Handset.POUND);
        assertTrue(h.waitState(80, 5000));
        assertEquals(2, h.number("cupRound"));
    }

    /**
     * Enters the scene and waits up to 20 s for it to end on its own. It then requires the next
     * state, and it sets state 105 before the next call.
     */
    private static void scene(Handset h, int scene, int next) throws Exception {
        h.call("setScreenState", (byte) scene);
        long end = System.currentTimeMillis() + 20000;
        while (h.state() == scene && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The message names the state actually reached, so a wrong successor shows in the failure.
        assertTrue("scene " + scene + " went to " + h.state(), h.waitState(next, 2000));
        Thread.sleep(200);
        h.call("setScreenState", (byte) 105);
    }

    @Test
    public void scenesEndWhereTheCareerGoesOn() throws Exception {
        Handset h = statScreen();
        h.press(Handset.POUND);
        assertTrue(h.waitState(40, 30000));
        // Before fastScenes, 60, 42 and 49 are walked by POUND presses instead of by waiting.
        h.call("setScreenState", (byte) 60);
        h.press(Handset.POUND);
        assertTrue(h.waitState(42, 2000));
        h.press(Handset.POUND);
        assertTrue(h.waitState(49, 2000));

        // A frame delay of 5 lets each scene end within scene()'s 20 s limit.
        h.fastScenes();
        scene(h, 40, 44);
        scene(h, 46, 50);
        scene(h, 47, 51);
        scene(h, 51, 60);
        scene(h, 60, 42);
        scene(h, 42, 49);
        scene(h, 49, 52);
        assertEquals(1, h.number("levelIndex"));
        scene(h, 52, 53);
        scene(h, 53, 48);
        scene(h, 48, 50);
        scene(h, 50, 96);
        // With cupRound 3, scene 32 leads to 50, which moves levelIndex from 1 to 2 and resets
        // cupRound to 0. With levelIndex 4 and cupRound 6 it leads to 31 instead.
        h.set("cupRound", (byte) 3);
        scene(h, 32, 50);
        assertEquals(2, h.number("levelIndex"));
        assertEquals(0, h.number("cupRound"));
        h.set("levelIndex", (byte) 4);
        h.set("cupRound", (byte) 6);
        scene(h, 32, 31);
        assertEquals(90, ((byte[]) h.get("saveBuffer"))[4]);
    }

    @Test
    public void lostCupRoundCostsACreditUntilGameOver() throws Exception {
        Handset h = statScreen();
        // levelIndex 1 with state 96 must reach 65, and FIRE there starts the match that
        // finishMatch then loses.
        h.set("levelIndex", (byte) 1);
        h.call("setScreenState", (byte) 96);
        assertTrue(h.waitState(65, 30000));
        h.press(Handset.FIRE);
        finishMatch(h, false);
        assertTrue(h.waitState(30, 10000));
        // A lost round shows state 30 with 3 credits. FIRE replays from cupRound 0 and takes a
        // credit, which leaves 2.
        assertEquals(3, h.number("credits"));
        h.press(Handset.FIRE);
        assertTrue(h.waitState(80, 5000));
        assertEquals(2, h.number("credits"));
        assertEquals(0, h.number("cupRound"));
        // With credits at 0, a further loss goes through 30 and 31 to the menu (70), and byte 4 of
        // the save buffer ends as 90.
        h.set("credits", (byte) 0);
        finishMatch(h, false);
        assertTrue(h.waitState(30, 10000));
        h.press(Handset.FIRE);
        assertTrue(h.waitState(31, 20000));
        assertTrue(h.waitState(70, 20000));
        assertEquals(90, ((byte[]) h.get("saveBuffer"))[4]);
    }

    @Test
    public void middleCupRoundsAreNumberedFromOne() throws Exception {
        Handset h = Handset.start();
        // With 8 rounds, cupRound 3 must be labelled as the fourth, counting from one.
        h.set("totalRounds", (byte) 8);
        h.set("cupRound", (byte) 3);
        assertEquals("4TH ROUND", h.call("roundLabel"));
    }

    @Test
    public void faceImagePaletteStartsAtItsOffset() throws Exception {
        Handset h = Handset.start();
        // PngEncoder is loaded in the emulator's MIDlet class loader, so it is reached through the
        // game's loader and invoked by reflection.
        Class<?> png = h.game.getClass().getClassLoader().loadClass("PngEncoder");
        // The palette holds three RGB entries: black, red and blue. Pixel indices 0 and 1 must
        // come out red and blue, so the lookup has to start one entry in.
        byte[] palette = {0, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255};
        Image image = (Image) png.getMethod("createImage", int.class, int.class, byte[].class, byte[].class, int.class, int.class)
                .invoke(null, 2, 1, new byte[] {0, 1}, palette, 0, 1);
        int[] rgb = new int[2];
        image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        // Alpha is masked off so that only the colour is compared.
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
        assertEquals(0x0000FF, rgb[1] & 0xFFFFFF);
    }
}
