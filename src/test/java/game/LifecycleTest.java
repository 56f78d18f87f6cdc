/*
 * Boots the shared headless MIDlet and moves from state 13 to the title menu (state 1) with the
 * left soft key. It then pauses, restarts and destroys the MIDlet through MIDletAccess, as the
 * host window does. Between those calls it checks that the same canvas is still shown, that the
 * frame counter rises and that a key still moves the menu cursor. Finally it checks that destroy
 * clears GameCanvas.running and that the thread in GameCanvas.run ends.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The host pauses, starts again and destroys the MIDlet, as MicroEmulator's window does. */
public class LifecycleTest {
    static int frames() throws Exception {
        return ((int[]) Harness.get("game.GlobalData", "counters"))[0];
    }

    /**
     * Finds the frame-loop thread by scanning the stack of every live thread for a GameCanvas.run
     * frame. It returns null when no thread is inside that method.
     */
    static Thread frameLoop() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("game.GameCanvas") && e.getMethodName().equals("run")) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void pauseResumeKeepsCanvasAndDestroyEndsLoop() throws Exception {
        Harness.start();
        assertTrue(Harness.waitState(13, 10000));
        Harness.key(-6);
        assertTrue(Harness.waitState(1, 5000));
        MIDletAccess access = MIDletBridge.getMIDletAccess(Harness.midlet);

        access.pauseApp();
        Thread.sleep(300);
        access.startApp();
        Thread.sleep(300);
        assertSame("the same canvas comes back", Harness.canvas, Display.getDisplay(Harness.midlet).getCurrent());
        int before = frames();
        // Polls up to 250 times at 20 ms each, about 5 s, for element 0 of GlobalData.counters to
        // pass its value from just after the restart.
        for (int i = 0; i < 250 && frames() == before; i++) {
            Thread.sleep(20);
        }
        assertTrue("frames still run", frames() > before);
        Harness.set("game.GameCanvas", "subState", (byte) -1);
        byte index = (Byte) Harness.get("game.GameCanvas", "menuIndex");
        Harness.key(-2);
        // Key -2 moves the cursor down by one, wrapping over six entries, so index 5 becomes 0.
        assertEquals("keys still reach the menu", (index + 1) % 6, ((Byte) Harness.get("game.GameCanvas", "menuIndex")).intValue());

        // The thread is looked up before destroy because afterwards it may have left
        // GameCanvas.run, and the search would then return null.
        Thread loop = frameLoop();
        access.destroyApp(true);
        assertFalse("running cleared", (Boolean) Harness.get("game.GameCanvas", "running"));
        // Gives the loop up to 3 s to notice that running is false and return.
        loop.join(3000);
        assertFalse("the frame loop ended", loop.isAlive());
    }
}
