/*
 * Checks GameGraphics.fillRect on a 20 x 20 image filled with blue. With alpha 0x80, red blends
 * about half and half with the blue, but only inside the given rectangle. Alpha 0 leaves the
 * pixels as they were, and alpha 0xFF replaces them.
 */
package game;

import static game.WorldTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Translucent panels, fades and tip boxes are GameGraphics.fillRect with the alpha byte of the colour
 * (through the Nokia DirectGraphics stand-in): the fill blends over what is below, inside its rectangle only.
 */
public class PanelTest {
    /**
     * Compares blue, green and red (shifts 0, 8 and 16) separately, allowing a difference of 3 for
     * blending round-off, and ignores the alpha byte. Half red over blue expects 0x80 and 0x7F.
     */
    static void near(String what, int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            int e = expected >> shift & 255, a = actual >> shift & 255;
            assertTrue(what + ": " + Integer.toHexString(actual), Math.abs(e - a) <= 3);
        }
    }

    @Test
    public void translucentFillBlendsInsideItsRect() throws Exception {
        Harness.start();
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 20, 20);
        // The rectangle starts at (4, 5) and is 6 wide and 3 high, so it covers x 4..9 and y 5..7.
        // The checks below test both corners and one pixel past the right, bottom and left edges.
        Harness.call("unnamed.GameGraphics", "fillRect", g, 4, 5, 6, 3, 0x80FF0000);
        near("half red over blue", 0x80007F, pixel(image, 4, 5));
        near("last pixel", 0x80007F, pixel(image, 9, 7));
        assertEquals("right of it", 0x0000FF, pixel(image, 10, 6));
        assertEquals("below it", 0x0000FF, pixel(image, 5, 8));
        assertEquals("left of it", 0x0000FF, pixel(image, 3, 6));

        Harness.call("unnamed.GameGraphics", "fillRect", g, 0, 0, 20, 20, 0x00FFFFFF);
        assertEquals("alpha 0 leaves it", 0x0000FF, pixel(image, 0, 0));
        Harness.call("unnamed.GameGraphics", "fillRect", g, 0, 0, 20, 20, 0xFF00FF00);
        assertEquals("opaque covers", 0x00FF00, pixel(image, 4, 5));
    }
}
