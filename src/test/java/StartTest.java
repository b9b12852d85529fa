/*
 * Checks startup: the splash reaches state 61, a key press on the splash still shows the game, and
 * the frame counter advances at roughly the configured delay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void splashHandsOverToTitleScreen() throws Exception {
        Handset h = Handset.start();
        assertEquals(61, h.state());
        assertTrue(h.game.getClass().getClassLoader() != Handset.class.getClassLoader());
    }

    @Test
    public void keyOnTheSplashStillHandsOverToTheGame() throws Exception {
        Handset h = Handset.startPressingOnSplash();
        assertSame(h.game, MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().getCurrent());
    }

    @Test
    public void framesComeOnePerFrameDelay() throws Exception {
        Handset h = Handset.start();
        assertEquals(200, h.number("frameDelay"));
        int first = h.number("stateFrame");
        Thread.sleep(4000);
        int frames = h.number("stateFrame") - first;
        // With a 200 ms delay, 4 s is about 20 frames. The range of 6 to 25 allows for scheduling
        // slack.
        assertTrue(frames + " frames in 4 s", frames > 5 && frames <= 25);
    }
}
