package game;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.CMIDlet in MicroEmulator's Headless host (240 x 320, records in memory) once per JVM,
 * and sends keys and taps to its canvas as the host does. The MIDlet's classes live in the host's
 * MIDlet class loader, so their fields and methods are reached by name.
 */
final class Harness {
    static MIDlet midlet;
    static Object canvas;
    static Display display;

    static void start() throws Exception {
        if (midlet != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "game.CMIDlet"});
        long end = System.currentTimeMillis() + 30000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                display = Display.getDisplay(midlet);
                canvas = display.getCurrent();
            }
        }
        if (canvas == null) {
            throw new IllegalStateException("the MIDlet did not show its canvas");
        }
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(String type, String name) throws Exception {
        Field f = type(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads a static field, e.g. get("game.GameCanvas", "gameState"). */
    static Object get(String type, String name) throws Exception {
        return field(type, name).get(null);
    }

    static Object get(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** Calls a static method whose parameter count matches. */
    static Object call(String type, String name, Object... args) throws Exception {
        for (Method m : type(type).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return invoke(MethodHandles.lookup().unreflect(m), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object invoke(MethodHandle h, Object... args) throws Exception {
        try {
            return h.invokeWithArguments(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    static int state() throws Exception {
        return ((Number) get("game.GameCanvas", "gameState")).intValue();
    }

    /** Waits until GameCanvas.gameState is state; false after timeoutMs. */
    static boolean waitState(int state, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private static void canvasCall(String name, int a, int b, int count) throws Exception {
        for (Class<?> c = canvas.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    m.setAccessible(true);
                    // A method handle: Method.invoke fails after 15 calls here (its generated accessor
                    // class is loaded by the MIDlet class loader).
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    Runnable call = () -> {
                        try {
                            if (count == 1) {
                                invoke(h, canvas, a);
                            } else {
                                invoke(h, canvas, a, b);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    if (!(Boolean) get("game.GameCanvas", "running")) {
                        call.run(); // no frame loop (and after notifyDestroyed no event thread)
                        return;
                    }
                    // On the host's event thread, as MicroEmulator delivers keys and taps: never in the
                    // middle of a paint (whose KeyInput.reset() would drop a key sent meanwhile).
                    CountDownLatch done = new CountDownLatch(1);
                    display.callSerially(() -> {
                        call.run();
                        done.countDown();
                    });
                    done.await(2, TimeUnit.SECONDS);
                    return;
                }
            }
        }
    }

    static void press(int code) throws Exception {
        canvasCall("keyPressed", code, 0, 1);
    }

    static void release(int code) throws Exception {
        canvasCall("keyReleased", code, 0, 1);
    }

    /**
     * Waits (at most 2 s, for slow machines) until a frame has taken every queued key state and the
     * next frame has begun, so the paint that handles them is done.
     */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (!get("unnamed.KeyInput", "queueHead").equals(get("unnamed.KeyInput", "queueTail"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Object frame = get("game.GameCanvas", "lastFrameTime");
        while (frame.equals(get("game.GameCanvas", "lastFrameTime")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Presses and releases a key (MicroEmulator key code), letting the frame loop see each. */
    static void key(int code) throws Exception {
        press(code);
        Thread.sleep(200);
        settle();
        release(code);
        Thread.sleep(200);
        settle();
    }

    /** pointerReleased clears KeyInput, so it waits until the frame loop has handled the tap. */
    static void tap(int x, int y) throws Exception {
        canvasCall("pointerPressed", x, y, 2);
        Thread.sleep(200);
        settle();
        canvasCall("pointerReleased", x, y, 2);
        Thread.sleep(200);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * A key until done holds (at most 3 times): a key that reaches the canvas between a frame's
     * KeyInput.update and the KeyInput.reset of its paint (title menu, tips) is dropped, as on the host.
     */
    static void key(int code, Check done) throws Exception {
        for (int i = 0; i < 3 && !done.ok(); i++) {
            key(code);
        }
    }

    /** A tap until done holds (at most 3 times), as key(code, done). */
    static void tap(int x, int y, Check done) throws Exception {
        for (int i = 0; i < 3 && !done.ok(); i++) {
            tap(x, y);
        }
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(70L * n);
    }
}
