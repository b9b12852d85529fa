/*
 * Checks pausing from two sides: the soft key's pause menu inside a match, and the host's pauseApp
 * and startApp cycle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {
    @Test
    public void softKeyPausesTheMatchWhoseMenuResumesOrLeaves() throws Exception {
        Handset h = MatchTest.firstMatch();
        // SOFT in match state 80 opens 79 and FIRE resumes. Two DOWN presses then FIRE leave for
        // the menu 70, with 80 stored in byte 4 of the save buffer.
        h.press(Handset.SOFT);
        assertTrue(h.waitState(79, 5000));
        h.press(Handset.FIRE);
        assertTrue(h.waitState(80, 5000));
        h.press(Handset.SOFT);
        assertTrue(h.waitState(79, 5000));
        h.press(Handset.DOWN);
        h.press(Handset.DOWN);
        h.press(Handset.FIRE);
        assertTrue(h.waitState(70, 5000));
        assertEquals(80, ((byte[]) h.get("saveBuffer"))[4]);
    }

    @Test
    public void resumedMidletShowsTheGameAgain() throws Exception {
        Handset h = Handset.start();
        MIDletAccess access = MIDletBridge.getMIDletAccess(h.midlet);
        // After pauseApp and startApp the game must be current again, still on state 61, and the
        // log must hold no exception.
        access.pauseApp();
        access.startApp();
        Thread.sleep(1000);
        assertSame(h.game, access.getDisplayAccess().getCurrent());
        assertEquals(61, h.state());
        assertFalse(Handset.log(), Handset.log().contains("Exception"));
    }
}
