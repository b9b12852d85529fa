import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest {
    @Test
    public void everyScreenStatePaintsWithoutException() throws Exception {
        Handset h = Handset.start();
        h.press(Handset.FIRE);
        h.press('1');
        h.press(Handset.FIRE);
        h.press(Handset.FIRE);
        h.press(Handset.POUND);
        assertTrue(h.waitState(40, 30000));
        int[] states = {70, 71, 72, 74, 76, 90, 93, 97, 96, 100, 40, 42, 46, 47, 48, 49, 50, 51, 52, 53, 60,
            65, 44, 80, 30, 31, 32};
        for (int i = 0; i < states.length; i++) {
            h.call("setState3", (byte) states[i]);
            Thread.sleep(1200);
        }
        String log = Handset.log();
        for (int i = 0; i < states.length; i++) {
            assertTrue("entered " + states[i], log.contains("Set State " + states[i] + "\n"));
        }
        assertFalse(log, log.contains("Exception"));
    }
}
