/*
 * Smoke-tests painting and text drawing. Each test starts a Handset and drives it with key presses
 * or direct field writes and calls. Results are checked against the game's log, the text cursor,
 * or the pixels drawn on an offscreen image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        // The key presses must bring the game to state 40 within 30 s before any state is forced.
        assertTrue(h.waitState(40, 30000));
        int[] states = {70, 71, 72, 74, 76, 90, 93, 97, 96, 100, 40, 42, 46, 47, 48, 49, 50, 51, 52, 53, 60,
            65, 44, 80, 30, 31, 32};
        for (int i = 0; i < states.length; i++) {
            h.call("setScreenState", (byte) states[i]);
            // Each state is held for 1200 ms so it is painted at least once before the next.
            Thread.sleep(1200);
        }
        String log = Handset.log();
        for (int i = 0; i < states.length; i++) {
            // The trailing newline keeps, for example, "Set State 4" from matching inside "Set
            // State 40".
            assertTrue("entered " + states[i], log.contains("Set State " + states[i] + "\n"));
        }
        assertFalse(log, log.contains("Exception"));
    }

    @Test
    public void bitmapTextSkipsCharactersOutsideTheFontAndGoesOnAfterItsLastGlyph() throws Exception {
        Handset h = Handset.start();
        Object text = h.get("fontPainter");
        Graphics g = Image.createImage(176, 220).getGraphics();
        text.getClass().getMethod("setTextColor", int.class).invoke(text, 0xFFFFFF);
        text.getClass().getField("wrapWidth").setInt(text, 176);
        Method draw = text.getClass().getMethod("drawTextAt", Graphics.class, String.class, int.class, int.class);
        // The tab and newline are not in the font and are skipped. Drawing "AB" at x 10 must leave
        // cursorX at 10 plus the width of "AB", so the cursor advances past the last glyph.
        draw.invoke(text, g, "A\tB\n", 0, 0);
        draw.invoke(text, g, "AB", 10, 0);
        Object glyphs = Handset.field(text, "activeGlyphs");
        int width = (Integer) glyphs.getClass().getMethod("stringWidth", String.class, int.class, int.class)
                .invoke(glyphs, "AB", 0, 2);
        assertEquals(10 + width, text.getClass().getField("cursorX").getInt(text));
    }

    @Test
    public void eachNameBannerIsSizedForTheNameItShows() throws Exception {
        Handset h = Handset.start();
        // A ten-wide-letter name against a one-letter name. The banner for the long name must push
        // white text past column 100 but stay short of the 176-pixel edge.
        h.set("opponentName", "WWWWWWWWWW");
        h.set("playerName", "I");
        h.set("nameBannerFrame", (byte) 8);
        Image screen = Image.createImage(176, 440);
        Graphics g = screen.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, 176, 440);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        h.call("drawNameBanner", g);
        int[] rgb = new int[176 * 440];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 440);
        int rightmost = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                // i % 176 turns the row-major pixel index into its column.
                rightmost = Math.max(rightmost, i % 176);
            }
        }
        assertTrue("rightmost text column " + rightmost, rightmost > 100 && rightmost < 170);
    }
}
