package game;

import org.junit.Test;

public class ZzExploreFw {
    static Object hero() throws Exception { return Harness.get("game.GameCanvas", "hero"); }
    static short[] attr(Object a) throws Exception { return (short[]) Harness.get(a, "attributes"); }
    static short[] stats(Object a) throws Exception { return (short[]) Harness.get(a, "stats"); }
    static void p(String s) { System.out.println(s); }
    static String info(Object a) throws Exception {
        short[] t = attr(a); short[] s = stats(a);
        return a.getClass().getSimpleName() + " x=" + t[8] + " y=" + t[9] + " st=" + t[3] + " face=" + t[15] + " pose=" + t[7] + " fl=" + t[2] + " hp=" + s[0] + "/" + s[1] + (s.length > 15 ? " exp=" + s[15] + "/" + s[11] + " lv=" + s[12] : "");
    }
    static void all(String tag) throws Exception {
        p("== " + tag + " state=" + Harness.state() + " money=" + Harness.get(hero(), "money") + " msgs=" + Harness.get("game.GameCanvas", "messageCount"));
        Object[] actors = (Object[]) Harness.get("game.GameCanvas", "actors");
        for (int i = 0; i < actors.length; i++) if (actors[i] != null) {
            short[] a = attr(actors[i]);
            if (a[0] == 0 || a[0] == 9 || a[0] == 50 || a[0] == 120 || a[0] == 60 || a[0] == 12) p("  " + i + " " + info(actors[i]));
        }
    }
    static void hold(int code, int ms) throws Exception { Harness.press(code); Thread.sleep(ms); Harness.release(code); Thread.sleep(150); }
    @Test
    public void explore() throws Exception {
        Harness.start();
        Harness.waitState(13, 10000);
        Harness.key(-6);
        Harness.waitState(1, 5000);
        Harness.set("game.GameCanvas", "subState", (byte) 0);
        Thread.sleep(300);
        Harness.key(-5);
        Harness.waitState(3, 20000);
        Thread.sleep(1000);
        Harness.key(-5); Thread.sleep(1000);
        all("start");
        hold(-4, 1500); all("right");
        hold(-1, 1200); all("up");
        for (int k = 0; k < 12; k++) { Harness.key(-5); all("fire " + k); }
        hold(-5, 3000); all("held fire");
    }
}
