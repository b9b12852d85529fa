/*
 * Checks the scoring, serve-boundary and shot-target rules of a running game by writing its fields
 * and calling its methods through one Handset shared by all tests, then reading the fields back.
 * One match is started and parked once per class. Before each test, newSet zeroes the score, sets,
 * tie-break and faults, so each test writes only the score it starts from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match rules, run on a game set up for its first match and then parked in the idle state
 * 105, so that the rules are driven only by these calls. Points: playerPoints (player) and opponentPoints
 * (opponent), 0, 15, 30, 40, advantage, game as 0 to 5; games playerGames and opponentGames; sets
 * playerSets and opponentSets.
 */
public class ScoringTest {
    private static final byte PLAYER = 50;
    private static final byte OPPONENT = 100;
    private static Handset h;

    @BeforeClass
    public static void parkedMatch() throws Exception {
        h = MatchTest.firstMatch();
        // The pause lets the running game take up the parked state before any test writes fields.
        h.call("setScreenState", (byte) 105);
        Thread.sleep(500);
    }

    @Before
    public void newSet() throws Exception {
        score(0, 0, 0, 0);
        h.set("tieBreak", false);
        h.set("currentSetIndex", (byte) 0);
        h.set("playerSets", (byte) 0);
        h.set("opponentSets", (byte) 0);
        h.set("faultCount", (byte) 0);
    }

    private static void score(int player, int opponent, int playerGames, int opponentGames) throws Exception {
        h.set("playerPoints", (byte) player);
        h.set("opponentPoints", (byte) opponent);
        h.set("playerGames", (byte) playerGames);
        h.set("opponentGames", (byte) opponentGames);
    }

    private static int n(String field) throws Exception {
        return h.number(field);
    }

    private static void point(byte side) throws Exception {
        h.call("scorePoint", side);
    }

    @Test
    public void deuceAdvantageAndGame() throws Exception {
        // From 40-30 the opponent's point makes deuce (3-3) and the player's gives advantage (4).
        // The opponent's next point drops both back to 3 with advantageLost set. Two more opponent
        // points are advantage, then game: opponentGames becomes 1 and points restart at 0.
        score(3, 2, 0, 0);
        point(OPPONENT);
        assertEquals(3, n("opponentPoints"));
        point(PLAYER);
        assertEquals(4, n("playerPoints"));
        point(OPPONENT);
        assertEquals(3, n("playerPoints"));
        assertEquals(3, n("opponentPoints"));
        assertTrue((Boolean) h.get("advantageLost"));
        point(OPPONENT);
        point(OPPONENT);
        assertEquals(1, n("opponentGames"));
        assertEquals(0, n("playerGames"));
        assertEquals(50, n("matchState"));
        assertEquals(0, n("opponentPoints"));

        score(3, 1, 0, 1);
        point(PLAYER);
        assertEquals(1, n("playerGames"));
        assertEquals(0, n("playerPoints"));
    }

    @Test
    public void setNeedsSixGamesAndTwoClear() throws Exception {
        // Winning at 5-5 gives 6-5, not two clear, so there is no set. From 6-5 the next game
        // makes 7-5: the player takes the set, currentSetIndex moves to 1, games restart, and set
        // 0 keeps 7-5 in the per-set arrays.
        score(3, 0, 5, 5);
        point(PLAYER);
        assertEquals(6, n("playerGames"));
        assertEquals(0, n("playerSets"));
        score(3, 0, 6, 5);
        point(PLAYER);
        assertEquals(1, n("playerSets"));
        assertEquals(1, n("currentSetIndex"));
        assertEquals(0, n("playerGames"));
        assertEquals(7, ((byte[]) h.get("playerGamesBySet"))[0]);
        assertEquals(5, ((byte[]) h.get("opponentGamesBySet"))[0]);

        // 6-2 is six games and two clear, so the opponent takes set index 1 with 6 games.
        score(0, 3, 2, 5);
        point(OPPONENT);
        assertEquals(1, n("opponentSets"));
        assertEquals(2, n("currentSetIndex"));
        assertEquals(6, ((byte[]) h.get("opponentGamesBySet"))[1]);
    }

    @Test
    public void sixAllGoesToTieBreakWonByTwoClear() throws Exception {
        // The opponent's game makes 6-6, which starts a tie-break with no set given. At 6-6 in
        // points, the player's point makes 7-6, still one clear. The next makes 8-6, ending the
        // set, which is stored as 7 games to 6.
        score(0, 3, 6, 5);
        point(OPPONENT);
        assertTrue((Boolean) h.get("tieBreak"));
        assertEquals(0, n("opponentSets"));
        h.set("playerPoints", (byte) 6);
        h.set("opponentPoints", (byte) 6);
        point(PLAYER);
        assertTrue((Boolean) h.get("tieBreak"));
        assertEquals(7, n("playerPoints"));
        point(PLAYER);
        assertFalse((Boolean) h.get("tieBreak"));
        assertEquals(1, n("playerSets"));
        assertEquals(7, ((byte[]) h.get("playerGamesBySet"))[0]);
        assertEquals(6, ((byte[]) h.get("opponentGamesBySet"))[0]);
        assertEquals(50, n("matchState"));
    }

    /**
     * Both serve-side fields get the same receiver side, so the result holds whichever one
     * checkBoundary reads; true means out.
     */
    private static boolean out(int server, int receiverSide, int x, int y) throws Exception {
        h.set("servingSide", (byte) server);
        h.set("opponentServeSide", (byte) receiverSide);
        h.set("playerServeSide", (byte) receiverSide);
        h.set("targetX", x);
        h.set("targetY", y);
        return (Boolean) h.call("checkBoundary");
    }

    @Test
    public void serveMustLandInTheDiagonalServiceBox() throws Exception {
        // Player serving to side 125: (15000, 25000) is in, while x 30000 or y 31000 is out. Side
        // 75 makes x 30000 in. The opponent serving to 125 also takes the x 30000 box and calls x
        // 15000 out.
        assertFalse(out(PLAYER, 125, 15000, 25000));
        assertTrue(out(PLAYER, 125, 30000, 25000));
        assertTrue(out(PLAYER, 125, 15000, 31000));
        assertFalse(out(PLAYER, 75, 30000, 25000));
        assertFalse(out(OPPONENT, 125, 30000, 35000));
        assertTrue(out(OPPONENT, 125, 15000, 35000));
        assertTrue(out(OPPONENT, 75, 15000, 39000));
    }

    /**
     * Runs one out-of-bounds player serve through three updateState calls, writing the listed
     * fields before each call.
     */
    private static void serveOut() throws Exception {
        h.set("matchState", (byte) 34);
        h.set("playerAction", (byte) 20);
        h.set("playerAnimIndex", 2);
        assertTrue(out(PLAYER, 125, 30000, 25000));
        h.call("updateState");
        h.set("matchState", (byte) 35);
        h.set("bounceStage", 2);
        h.call("updateState");
        h.set("overlayFrame", 27);
        h.call("updateState");
    }

    @Test
    public void faultGivesSecondServeAndDoubleFaultThePoint() throws Exception {
        // A first fault sets faultCount to 1 and matchState to 30 with no point. A second clears
        // faultCount and gives the opponent the point.
        serveOut();
        assertEquals(1, n("faultCount"));
        assertEquals(30, n("matchState"));
        assertEquals(0, n("opponentPoints"));
        serveOut();
        assertEquals(0, n("faultCount"));
        assertEquals(1, n("opponentPoints"));
        assertEquals(0, n("playerPoints"));
    }

    @Test
    public void shotTargetsNearTheLinesArePulledIn() throws Exception {
        // Each row is the input x, y, then the expected x, y. A central target stays put, while
        // (10200, 15200) and (36800, 29500) each move 500 inward on both axes.
        int[][] cases = {{20000, 20000, 20000, 20000}, {10200, 15200, 10700, 15700}, {36800, 29500, 36300, 29000}};
        for (int[] c : cases) {
            h.set("targetX", c[0]);
            h.set("targetY", c[1]);
            h.call("clampTargets");
            assertEquals(c[2], n("targetX"));
            assertEquals(c[3], n("targetY"));
        }
    }
}
