import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashHandsOverToTitleScreen() throws Exception {
        Handset h = Handset.start();
        assertEquals(61, h.state());
        assertTrue(h.game.getClass().getClassLoader() != Handset.class.getClassLoader());
    }
}
