package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules every screen's keys rest on: GameCanvas.keyPressed/keyReleased turn MicroEmulator's codes into
 * KeyInput masks (keyToMask), and KeyInput's queue gives one state per frame (update), with new presses,
 * held keys, taps (the same keys again within 6 frames) and a full queue that drops.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyInputTest {
    static final String KI = "unnamed.KeyInput";
    // code, mask: arrows, fire, digits 2/4/6/8/5 like arrows and fire, 0, skill keys 1 3 7 9 * #
    static final int[][] KEYS = {{-1, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 16384}, {50, 1}, {56, 2}, {52, 4},
        {54, 8}, {53, 16384}, {48, 16}, {49, 32}, {51, 64}, {55, 256}, {57, 512}, {42, 1024}, {35, 2048}};

    @BeforeClass
    public static void boot() throws Exception {
        Harness.start();
        assertTrue(Harness.waitState(13, 10000));
    }

    static int keys() throws Exception {
        return ((Number) Harness.get(KI, "currentKeys")).intValue();
    }

    static void update() throws Exception {
        Harness.call(KI, "update");
    }

    static boolean is(String test, int mask) throws Exception {
        return (Boolean) Harness.call(KI, test, mask);
    }

    @Test
    public void a_canvasKeysGiveTheirMasks() throws Exception {
        // state 13 (music question) leaves the other keys alone; the frame loop runs meanwhile
        for (int[] k : KEYS) {
            Harness.press(k[0]);
            assertEquals("mask of " + k[0], k[1], keys());
            Harness.release(k[0]);
            assertEquals("released " + k[0], 0, keys());
        }
        Harness.press(-2);
        Harness.press(-5);
        assertEquals("two held keys", 16386, keys());
        Harness.release(-2);
        assertEquals(16384, keys());
        Harness.release(-5);
        assertEquals(13, Harness.state());
    }

    @Test
    public void b_queueAndTapsFrameByFrame() throws Exception {
        // End the frame loop, so this test calls KeyInput.update itself, one call per frame.
        Harness.set("game.GameCanvas", "running", false);
        Thread.sleep(500);
        Harness.call(KI, "reset");
        Harness.press(-6);
        assertEquals("left soft", 4096, keys());
        Harness.release(-6);
        Harness.press(-7);
        assertEquals("right soft", 8192, keys());
        Harness.release(-7);

        // press and release between two frames: the queue still shows the press for one frame
        Harness.call(KI, "reset");
        Harness.press(-5);
        Harness.release(-5);
        update();
        assertTrue(is("isPressed", 16384));
        assertTrue(is("isHeld", 16384));
        update();
        assertFalse(is("isPressed", 16384));
        assertFalse(is("isHeld", 16384));
        assertTrue("nothing new", is("isPressed", 0));

        // held: pressed on its first frame only, held on every frame
        Harness.press(-4);
        update();
        update();
        assertFalse(is("isPressed", 8));
        assertTrue(is("isHeld", 8));
        Harness.release(-4);
        update();

        // the queue holds 5 states; the 6th is dropped, then frames take them in order
        Harness.call(KI, "reset");
        for (int i = 0; i < 5; i++) {
            assertTrue((Boolean) Harness.call(KI, "enqueueKey", 1 << i));
        }
        assertFalse("queue full", (Boolean) Harness.call(KI, "enqueueKey", 32));
        for (int i = 0; i < 5; i++) {
            update();
            assertTrue("state " + i, is("isPressed", 1 << i));
        }
        update();
        assertFalse("the dropped state never comes", is("isHeld", 32));

        // taps: the same key again within 6 frames, reported for one frame
        assertTrue(tapAfter(-1, -1, 2, 1));
        update();
        assertFalse("one frame only", is("isTapped", 1));
        assertTrue(tapAfter(-3, -3, 5, 4));
        assertFalse("too late", tapAfter(-3, -3, 6, 4));
        assertFalse("another key", tapAfter(-1, -2, 2, 2));
    }

    /** Presses first, then second on the frames-th frame after; true if second is then a tap. */
    static boolean tapAfter(int first, int second, int frames, int mask) throws Exception {
        Harness.call(KI, "reset");
        Harness.press(first);
        update();
        Harness.release(first);
        for (int i = 1; i < frames; i++) {
            update();
        }
        Harness.press(second);
        update();
        Harness.release(second);
        return is("isTapped", mask);
    }
}
