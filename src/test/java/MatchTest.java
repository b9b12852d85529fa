import static org.junit.Assert.assertTrue;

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

    @Test
    public void matchPlayedWithKeysRunsToItsResult() throws Exception {
        Handset h = firstMatch();
        h.call("setLevel", (byte) 10);
        boolean served = false;
        boolean swung = false;
        int held = 0;
        long end = System.currentTimeMillis() + 240000;
        while (h.state() == 80 && System.currentTimeMillis() < end) {
            int sub = h.number("state");
            int stroke = h.number("courtSide");
            boolean serving = h.number("actionCode") == 50;
            served |= serving && sub == 34 && stroke >= 19 && stroke <= 21;
            swung |= stroke == 35 || stroke == 37 || stroke == 40 || stroke == 43 || stroke == 64;
            int want = 0;
            if (sub == 33 && serving && Math.abs(h.number("barWidth")) < 4) {
                want = Handset.FIRE;
            } else if (sub == 34 && serving && stroke == 18 && h.number("frameIndex") >= 8) {
                want = Handset.FIRE;
            } else if (sub == 35 && h.number("fwdStep") > 0) {
                int steps = Math.max(0, h.number("endX") - h.number("currentX")) / h.number("fwdStep");
                int gap = h.number("goalLeft") - h.number("playerLat") - h.number("latStep") * steps;
                want = gap > 2500 ? Handset.LEFT : gap < -2500 ? Handset.RIGHT : Handset.FIRE;
            } else if (sub == 50 && h.number("bounceCount2") == 20) {
                want = Handset.FIRE;
            }
            if (want != held) {
                if (held != 0) {
                    h.release(held);
                }
                held = 0;
                if (want == Handset.LEFT || want == Handset.RIGHT) {
                    h.hold(want);
                    held = want;
                } else if (want != 0) {
                    h.hold(want);
                    h.release(want);
                }
            }
            Thread.sleep(15);
        }
        assertTrue("served", served);
        assertTrue("swung", swung);
        String log = Handset.log();
        assertTrue(log.contains("GAMEPLAY state = 55\n") || log.contains("GAMEPLAY state = 57\n"));
        assertTrue(h.waitState(97, 5000));
    }
}
