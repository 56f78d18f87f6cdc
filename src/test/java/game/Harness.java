package game;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts game.CMIDlet in MicroEmulator's Headless host (240 x 320, records in memory) once per JVM,
 * and sends keys and taps to its canvas as the host does.
 */
final class Harness {
    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.CMIDlet"});
            long end = System.currentTimeMillis() + 20000;
            while (canvas == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                if (CMIDlet.instance != null) {
                    canvas = (GameCanvas) Display.getDisplay(CMIDlet.instance).getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Waits until GameCanvas.gameState is state; false after timeoutMs. */
    static boolean waitState(int state, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.gameState != state) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Presses and releases a key (MicroEmulator key code), letting the frame loop see each. */
    static void key(int code) throws InterruptedException {
        canvas.keyPressed(code);
        Thread.sleep(150);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }

    static void tap(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        Thread.sleep(150);
        canvas.pointerReleased(x, y);
        Thread.sleep(150);
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(70L * n);
    }
}
