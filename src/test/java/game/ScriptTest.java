package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    static final String GC = "game.GameCanvas";

    @BeforeClass
    public static void newGame() throws Exception {
        Harness.start();
        assertTrue(Harness.waitState(13, 10000));
        Harness.key(-6);
        assertTrue(Harness.waitState(1, 5000));
        Thread.sleep(500);
        Harness.set(GC, "subState", (byte) 0);
        Harness.key(-5);
        assertTrue("scene 0 runs", Harness.waitState(3, 20000));
    }

    static Object hero() throws Exception {
        return Harness.get(GC, "hero");
    }

    static short attr(Object actor, int i) throws Exception {
        return ((short[]) Harness.get(actor, "attributes"))[i];
    }

    static void invoke(Object target, String name, Object... args) throws Throwable {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    Object[] all = new Object[args.length + 1];
                    all[0] = target;
                    System.arraycopy(args, 0, all, 1, args.length);
                    java.lang.invoke.MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
                    return;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void log(String s) throws Exception {
        Object[] actors = (Object[]) Harness.get(GC, "actors");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < actors.length; i++) if (actors[i] != null) b.append(i).append(':').append(actors[i].getClass().getSimpleName()).append(" f=").append(attr(actors[i], 2)).append(' ');
        System.out.println(s + " state=" + Harness.state() + " hero=" + attr(hero(), 8) + "," + attr(hero(), 9) + " tip=" + Harness.get(GC, "tipBox") + " running=" + Harness.get("unnamed.ScriptData", "running") + " st2=" + ((short[]) Harness.get("unnamed.ScriptData", "states"))[2] + " " + b);
    }

    @Test
    public void explore() throws Throwable {
        log("start");
        Harness.key(-5); Thread.sleep(2000);
        log("hint done");
        Harness.press(-1); Thread.sleep(700); Harness.release(-1); Thread.sleep(300);
        log("walked up");
        for (int i = 0; i < 30; i++) {
            Harness.key(-5);
            log("fire " + i + " mode=" + Harness.get(GC, "dialogMode") + " cam=" + Harness.get(GC, "cameraX") + "," + Harness.get(GC, "cameraY") + " pc=" + Harness.get("unnamed.ScriptData", "pc") + " money=" + Harness.get(hero(), "money"));
        }
        Harness.key(-7); Thread.sleep(500);
        log("shop closed");
        Harness.key(-7); Thread.sleep(500);
        log("shop closed2");
        Object h = hero();
        invoke(h, "setPosition", (short) 240, (short) 290);
        Thread.sleep(300);
        log("placed");
        Harness.press(-2);
        for (int i = 0; i < 20; i++) { Thread.sleep(100); log("walk down trailer=" + Harness.get(GC, "trailerIndex") + " tf=" + Harness.get(GC, "trailerFrame")); }
        Harness.release(-2);
        for (int i = 0; i < 20; i++) { Thread.sleep(150); log("after trailer=" + Harness.get(GC, "trailerIndex") + " tf=" + Harness.get(GC, "trailerFrame")); }
        invoke(hero(), "setPosition", (short) 424, (short) 232);
        Harness.press(-4);
        for (int i = 0; i < 30; i++) { Thread.sleep(150); log("walk right scene=" + Harness.get(GC, "currentScene")); }
        Harness.release(-4);
        Harness.waitState(3, 20000);
        log("in scene " + Harness.get(GC, "currentScene"));
        Harness.press(-3);
        for (int i = 0; i < 30; i++) { Thread.sleep(150); log("walk left scene=" + Harness.get(GC, "currentScene")); }
        Harness.release(-3);
        Harness.waitState(3, 20000);
        log("in scene " + Harness.get(GC, "currentScene"));
    }
}
