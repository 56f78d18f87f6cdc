/*
 * Checks drawing in the running game: a sprite set's pose painted into an image, an effect started
 * by the animation player and drawn by each drawWorld call, and text measured and drawn with
 * markup. Each test first enters a scene, then uses Harness to reach private members by name.
 * WorldTest.pixel reads back colours from images that start out white. Calls that touch state the
 * frame loop also uses run through GameMenuTest.serially, so they happen on the display's event
 * thread between two frames.
 */
package game;

import static game.WorldTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** AnimFrame (through SpriteSet), AnimPlayer (through GameCanvas.drawWorld), FontRenderer (through TextDraw). */
public class DrawingTest {
    static final String GC = "game.GameCanvas";
    static final String TD = "unnamed.TextDraw";
    static final String GG = "unnamed.GameGraphics";

    @Test
    public void spriteSetDrawsItsPartWhereThePosePutsIt() throws Exception {
        WorldTest.enterScene();
        // hero animation 2, pose 0 step 0: module 0 (16 x 28, fill 0x3070e0, black outline) at (-8, -28)
        Object hero = ((Object[]) Harness.get("unnamed.SpriteSet", "sprites"))[2];
        Image image = Image.createImage(100, 100);
        short[] state = {0, 0};
        // between two frames: the frame loop draws the same sprite set, and lends SpriteSet.suits to the UI
        GameMenuTest.serially(() -> WorldTest.invoke(hero, "drawPose", image.getGraphics(), 0, state, 50, 60, false));
        // Drawn at (50, 60), the offset (-8, -28) places the 16 x 28 part over x 42 to 57 and y 32
        // to 59. (42, 32) and (57, 59) are opposite outline corners, and (50, 45) lies inside; the
        // four points below lie one pixel past each edge.
        assertEquals("inside the part", 0x3070e0, pixel(image, 50, 45));
        assertEquals("its outline's corner", 0, pixel(image, 42, 32));
        assertEquals(0, pixel(image, 57, 59));
        for (int[] p : new int[][] {{41, 45}, {58, 45}, {50, 31}, {50, 60}}) {
            assertEquals("nothing outside", 0xffffff, pixel(image, p[0], p[1]));
        }
    }

    @Test
    public void playedEffectIsDrawnAndFreedAfterItsLastFrameUnlessItLoops() throws Exception {
        WorldTest.enterScene();
        Object player = Harness.get(GC, "animPlayer");
        short[][] anims = (short[][]) Harness.get(player, "anims");
        short fx = (Short) Harness.get(GC, "effectLayer");
        for (short f : new short[] {0, 1}) { // flags 1 loops
            GameMenuTest.serially(() -> {
                Image image = Image.createImage(240, 320);
                Graphics g = image.getGraphics();
                Harness.call(GC, "drawWorld", g);
                assertNotEquals(0xffe020, pixel(image, 120, 100));
                // Finds the first row whose id is not positive, and the assertion after play
                // requires play to take that same row.
                int slot = 0;
                while (anims[slot][0] > 0) {
                    slot++;
                }
                // pose 0: a 12 x 12 spark (fill 0xffe020) at (-6, -6), three steps of 2 ticks
                WorldTest.invoke(player, "play", fx, (short) 0, (short) 120, (short) 100, f);
                assertEquals(fx, anims[slot][0]);
                // Three steps of 2 ticks make six drawWorld calls, and the spark must show on
                // each. After the sixth call, a non-looping effect no longer holds fx in its row,
                // so its last step is drawn by the same call that frees the row, while flag 1
                // keeps the row.
                for (int tick = 1; tick <= 6; tick++) {
                    Harness.call(GC, "drawWorld", g);
                    assertEquals("drawn at tick " + tick, 0xffe020, pixel(image, 120, 100));
                    boolean busy = tick < 6 || f == 1;
                    assertEquals("busy at tick " + tick, busy, anims[slot][0] == fx);
                }
                anims[slot][0] = -1;
            });
        }
    }

    @Test
    public void textIsMeasuredAndDrawn() throws Exception {
        WorldTest.enterScene();
        int one = ((Number) Harness.call(TD, "stringWidth", "W")).intValue();
        int three = ((Number) Harness.call(TD, "stringWidth", "WWW")).intValue();
        assertTrue(one + " < " + three, 0 < one && one < three);
        Font font = (Font) Harness.get("unnamed.FontHolder", "font");
        // U+4E2D is above 127, so charWidth must equal the font's own width. For W (87) it must be
        // that width shifted right by one: 6 when the CJK width is 12.
        int wide = ((Number) Harness.call(TD, "charWidth", '\u4e2d')).intValue();
        assertEquals("a CJK character: the font's width of it", font.charWidth('\u4e2d'), wide);
        assertEquals("below 127: half of it", wide >> 1, ((Number) Harness.call(TD, "charWidth", 'W')).intValue());

        Image image = Image.createImage(100, 40);
        Harness.call(TD, "drawText", image.getGraphics(), "WWW", 10, 10, 20, 0xff0000);
        int h = font.getHeight();
        int red = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 40; y++) {
                int c = pixel(image, x, y);
                // The mask keeps red's full byte but only the top two bits of green and blue, so
                // 0xff3020 still counts because 0x30 & 0xc0 and 0x20 & 0xc0 are both 0.
                red += (c & 0xffc0c0) == 0xff0000 ? 1 : 0; // red, antialiased
                if (c != 0xffffff) {
                    assertTrue("outside the text: " + x + "," + y, x >= 10 && x <= 10 + three && y >= 10 && y < 10 + h);
                }
            }
        }
        assertTrue("red pixels: " + red, red > 5);

        short[] rect = {0, 0, 240, 320};
        Graphics g = Image.createImage(240, 320).getGraphics();
        // rect spans the whole 240 x 320 canvas, and the returned 30 is the value the test ties to
        // the line break in a[N]b.
        assertEquals("[N] breaks the line", 30, Harness.call(GG, "drawMarkupText", g, "a[N]b", (short) 0, rect, 0));
    }

    @Test
    public void markupIconsScrollWithTheText() throws Exception {
        WorldTest.enterScene();
        short[] rect = {0, 40, 240, 240};
        // In each column the scan runs only above the highest hit so far and raises the bound to
        // each non-white row it meets. Each entry therefore ends as the topmost drawn row, or 320
        // if nothing was drawn.
        int[] top = {320, 320};
        for (int i = 0; i < 2; i++) {
            Image image = Image.createImage(240, 320);
            Harness.call(GG, "drawMarkupText", image.getGraphics(), "[I=1]", (short) (20 + 20 * i), rect, 0);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < top[i]; y++) {
                    top[i] = pixel(image, x, y) != 0xffffff ? y : top[i];
                }
            }
        }
        assertTrue("an icon drawn: " + top[0], top[0] > 40 && top[0] < 300);
        assertEquals("scrolled by 20", top[0] + 20, top[1]);
    }
}
