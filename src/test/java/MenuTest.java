/*
 * Walks the title, main menu, help, about and settings screens by key presses, and checks
 * selection indices, page wrapping, stored settings and one drawn frame of the menu. mainMenu
 * starts from an empty record store. savedCareer first saves a career and then relaunches, because
 * settings are read back only from a save. The persistence tests call restart or startAgain, which
 * keep the record store the previous run left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
    private static Handset mainMenu() throws Exception {
        Handset h = Handset.start();
        h.press(Handset.FIRE);
        // FIRE on the title must open the main menu, state 70.
        assertTrue(h.waitState(70, 5000));
        return h;
    }

    /** A new career is saved at the character screen; settings are read back only from a save. */
    private static Handset savedCareer() throws Exception {
        Handset h = Handset.newCareer().restart();
        h.press(Handset.FIRE);
        assertTrue(h.waitState(70, 5000));
        return h;
    }

    @Test
    public void titleOpensMenuWhoseSubMenuLeadsBack() throws Exception {
        Handset h = mainMenu();
        // The menu opens on selection 2 and cycles over 2 to 5, so DOWN from 5 wraps to 2 and UP
        // from 2 goes back to 5.
        assertEquals(2, h.number("selection"));
        h.press(Handset.DOWN);
        h.press(Handset.DOWN);
        h.press(Handset.DOWN);
        assertEquals(5, h.number("selection"));
        h.press(Handset.DOWN);
        assertEquals(2, h.number("selection"));
        h.press(Handset.UP);
        assertEquals(5, h.number("selection"));
        // FIRE on 5 opens state 71 at selection 1, and key 1 there returns to the menu with
        // selection 5 kept.
        h.press(Handset.FIRE);
        assertTrue(h.waitState(71, 5000));
        assertEquals(1, h.number("selection"));
        h.press('1');
        assertTrue(h.waitState(70, 5000));
        assertEquals(5, h.number("selection"));
    }

    @Test
    public void helpPagesWrapBothWaysAndStarGoesBack() throws Exception {
        Handset h = mainMenu();
        h.press('4');
        assertTrue(h.waitState(71, 5000));
        h.press('2');
        assertTrue(h.waitState(74, 5000));
        // Nineteen RIGHT presses step through pages 1 to 18 and then wrap to 0, which is why page
        // % 19 is expected. LEFT from 0 wraps to 18.
        for (int page = 1; page <= 19; page++) {
            h.press(Handset.RIGHT);
            assertEquals(page % 19, h.number("helpPage"));
        }
        h.press(Handset.LEFT);
        assertEquals(18, h.number("helpPage"));
        h.press(Handset.STAR);
        assertTrue(h.waitState(71, 5000));
    }

    @Test
    public void aboutGoesBackWithStarOnly() throws Exception {
        Handset h = mainMenu();
        h.press('4');
        assertTrue(h.waitState(71, 5000));
        h.press('3');
        assertTrue(h.waitState(72, 5000));
        // FIRE must leave state 72 in place; only STAR goes back to 71.
        h.press(Handset.FIRE);
        assertEquals(72, h.state());
        h.press(Handset.STAR);
        assertTrue(h.waitState(71, 5000));
    }

    @Test
    public void settingsTakeEffectAndAreReadBackAfterRestart() throws Exception {
        Handset h = savedCareer();
        h.press('3');
        assertTrue(h.waitState(76, 5000));
        // The presses are two RIGHT on the first row, four on the second and two LEFT on the
        // third. After FIRE, sound is off, the match frame delay is 140 and difficulty is 0.
        h.press(Handset.RIGHT);
        h.press(Handset.RIGHT);
        h.press(Handset.DOWN);
        h.press(Handset.RIGHT);
        h.press(Handset.RIGHT);
        h.press(Handset.RIGHT);
        h.press(Handset.RIGHT);
        h.press(Handset.DOWN);
        h.press(Handset.LEFT);
        h.press(Handset.LEFT);
        h.press(Handset.FIRE);
        assertTrue(h.waitState(70, 5000));
        Object sound = h.get("soundPlayer");
        assertFalse((Boolean) Handset.field(sound, "soundEnabled"));
        assertEquals(140, h.number("matchFrameDelay"));
        assertEquals(0, h.number("difficultyOption"));

        // After restart the saved options must read back as sound 1, speed 4 and difficulty 0,
        // with the frame delay and the sound player matching them.
        h = h.restart();
        assertEquals(1, h.number("soundOption"));
        assertEquals(4, h.number("speedOption"));
        assertEquals(0, h.number("difficultyOption"));
        assertEquals(140, h.number("matchFrameDelay"));
        assertFalse((Boolean) Handset.field(h.get("soundPlayer"), "soundEnabled"));
    }

    @Test
    public void exitEndsTheMidletWithSettingsStored() throws Exception {
        Handset h = savedCareer();
        h.press('3');
        assertTrue(h.waitState(76, 5000));
        // Only the second row changes. STAR leaves settings, and 4 then 4 choose exit, which must
        // end the MIDlet within half a second.
        h.press(Handset.DOWN);
        h.press(Handset.LEFT);
        h.press(Handset.STAR);
        assertTrue(h.waitState(70, 5000));
        h.press('4');
        assertTrue(h.waitState(71, 5000));
        h.press('4');
        Thread.sleep(500);
        assertTrue(h.destroyed());

        // startAgain keeps the record store, so speed 1 and a frame delay of 200 show the change
        // was stored at exit.
        h = Handset.startAgain();
        assertEquals(1, h.number("speedOption"));
        assertEquals(200, h.number("matchFrameDelay"));
    }

    @Test
    public void menuIntroCentresItsTopTileAboveTheBottomOne() throws Exception {
        Handset h = mainMenu();
        // The menu is drawn into an offscreen 176 by 220 image. Row 20 + 40 and row height - 20 -
        // 56 + 40 are then sampled over pixels 28 to 147.
        Image screen = Image.createImage(176, 220);
        Object menu = h.get("mainMenuScreen");
        menu.getClass().getMethod("paintMenu", Graphics.class).invoke(menu, screen.getGraphics());
        int height = h.number("screenHeight");
        int[] top = new int[120];
        int[] bottom = new int[120];
        screen.getRGB(top, 0, 120, 28, 20 + 40, 120, 1);
        screen.getRGB(bottom, 0, 120, 28, height - 20 - 56 + 40, 120, 1);
        // Pixels 32 and 36 must not both equal pixel 0, so the row is not a flat fill that would
        // match trivially.
        assertFalse(top[32] == top[0] && top[36] == top[0]);
        assertArrayEquals(bottom, top);
    }
}
