import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MatchTest {
    /** A new career up to its first match, with the keys a player would use. */
    static Handset firstMatch() throws Exception {
        return toFirstMatch(Handset.newCareer());
    }

    /** From the character screen through the stat screen and the first scene to the match. */
    static Handset toFirstMatch(Handset h) throws Exception {
        h.press(Handset.FIRE);
        assertTrue(h.waitState(97, 5000));
        h.press(Handset.POUND);
        assertTrue(h.waitState(40, 30000));
        h.press(Handset.POUND);
        assertTrue(h.waitState(44, 5000));
        h.press(Handset.FIRE);
        assertTrue(h.waitState(80, 5000));
        return h;
    }

    static boolean stroking(int playerAction) {
        return playerAction == 35 || playerAction == 37 || playerAction == 40 || playerAction == 43 || playerAction == 64;
    }

    /**
     * One step of a player's keys: fire held through the serve and the toss, arrows held to reach
     * the ball, fire tapped to swing and to close the score card; strokeKey, if any, held during
     * the player's strokes. Returns the key now held.
     */
    static int play(Handset h, int held, int strokeKey) throws Exception {
        int sub = h.number("matchState");
        int stroke = h.number("playerAction");
        boolean serving = h.number("servingSide") == 50;
        int want = 0;
        boolean tap = false;
        if (serving && (sub == 33 || sub == 34 && stroke == 18)) {
            want = Handset.FIRE;
        } else if (sub == 35 && strokeKey != 0 && stroking(stroke)) {
            want = strokeKey;
        } else if (sub == 35 && h.number("fwdStep") > 0) {
            int steps = Math.max(0, h.number("playerCourtY") - h.number("ballCourtY")) / h.number("fwdStep");
            int gap = h.number("playerCourtX") - h.number("ballCourtX") - h.number("latStep") * steps;
            want = gap > 2500 ? Handset.LEFT : gap < -2500 ? Handset.RIGHT : Handset.FIRE;
            tap = want == Handset.FIRE;
        } else if (sub == 50 && h.number("overlayId") == 20) {
            want = Handset.FIRE;
            tap = true;
        }
        if (want != held) {
            if (held != 0) {
                h.release(held);
            }
            held = 0;
            if (tap) {
                h.hold(want);
                h.release(want);
            } else if (want != 0) {
                h.hold(want);
                held = want;
            }
        }
        return held;
    }

    @Test
    public void matchPlayedWithKeysRunsToItsResult() throws Exception {
        Handset h = firstMatch();
        h.call("setSpeed", (byte) 10);
        boolean served = false;
        boolean swung = false;
        int held = 0;
        long end = System.currentTimeMillis() + 480000;
        while (h.state() == 80 && System.currentTimeMillis() < end) {
            int stroke = h.number("playerAction");
            served |= h.number("servingSide") == 50 && h.number("matchState") == 34 && stroke >= 19 && stroke <= 21;
            swung |= stroking(stroke);
            held = play(h, held, 0);
            Thread.sleep(15);
        }
        assertTrue("served", served);
        assertTrue("swung", swung);
        String log = Handset.log();
        assertTrue(log.contains("GAMEPLAY state = 55\n") || log.contains("GAMEPLAY state = 57\n"));
        assertTrue(h.waitState(97, 5000));
    }

    /** Plays until the match is in sub-state sub with field at value, and lets go of the keys. */
    private static void playTo(Handset h, int sub, String field, int value) throws Exception {
        int held = 0;
        long end = System.currentTimeMillis() + 300000;
        while (h.number("matchState") != sub || h.number(field) != value) {
            assertTrue(System.currentTimeMillis() < end);
            held = play(h, held, 0);
            Thread.sleep(10);
        }
        if (held != 0) {
            h.release(held);
        }
    }

    @Test
    public void fireServesOnlyNearTheMiddleOfTheMeter() throws Exception {
        Handset h = firstMatch();
        h.call("setSpeed", (byte) 5);
        playTo(h, 33, "servingSide", 50);
        while (Math.abs(h.number("serveMeterOffset")) < 19) {
            Thread.sleep(5);
        }
        h.press(Handset.FIRE);
        Thread.sleep(500);
        assertEquals(33, h.number("matchState"));
        h.hold(Handset.FIRE);
        long end = System.currentTimeMillis() + 5000;
        while (h.number("matchState") == 33 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        h.release(Handset.FIRE);
        assertEquals(34, h.number("matchState"));
        assertTrue(Math.abs(h.number("serveMeterOffset")) < 4);
    }

    @Test
    public void diagonalKeyRunsSideways() throws Exception {
        Handset h = firstMatch();
        h.call("setSpeed", (byte) 5);
        playTo(h, 35, "playerAction", 13);
        int lateral = h.number("playerCourtX");
        int depth = h.number("playerCourtY");
        h.hold('1');
        Thread.sleep(300);
        assertTrue(h.number("playerCourtX") < lateral);
        assertTrue(h.number("playerCourtY") < depth);
        h.release('1');
    }

    /**
     * Plays to the player's next stroke that meets the ball with the given depth (playerShotDepth) already
     * set before it met the ball, with key held during strokes; the target of that shot.
     */
    private static int strokeTarget(Handset h, int key, int depth) throws Exception {
        int held = 0;
        boolean ready = false;
        long end = System.currentTimeMillis() + 360000;
        while (true) {
            assertTrue(System.currentTimeMillis() < end);
            boolean atDepth = h.number("playerShotDepth") == depth;
            boolean hit = h.number("lastHitter") == 50;
            if (!stroking(h.number("playerAction"))) {
                ready = false;
            } else if (!hit) {
                ready = atDepth;
            } else if (ready) {
                break;
            }
            held = play(h, held, key);
            Thread.sleep(10);
        }
        int target = h.number("targetY");
        if (held != 0) {
            h.release(held);
        }
        return target;
    }

    @Test
    public void upDuringAStrokeAimsDeeperThanDown() throws Exception {
        Handset h = firstMatch();
        h.call("setSpeed", (byte) 5);
        Arrays.fill((byte[]) h.get("playerStats"), (byte) 100);
        int down = strokeTarget(h, Handset.DOWN, 0);
        int up = strokeTarget(h, Handset.UP, 2);
        assertTrue(up + " > " + down, up > down);
    }
}
