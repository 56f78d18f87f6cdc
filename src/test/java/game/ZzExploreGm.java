package game;

import org.junit.Test;

public class ZzExploreGm {
    static void p(String s) { System.out.println(s); }
    @Test
    public void explore() throws Exception {
        Harness.start();
        Harness.waitState(13, 10000);
        Harness.key(-6);
        Harness.waitState(1, 5000);
        Harness.set("game.GameCanvas", "subState", (byte) 0);
        Thread.sleep(300);
        Harness.key(-5);
        p("state3 " + Harness.waitState(3, 20000));
        Thread.sleep(500);
        Object hero = Harness.get("game.GameCanvas", "hero");
        p("hero " + hero + " lvl " + ((short[]) Harness.get(hero, "stats"))[12] + " money " + Harness.get(hero, "money"));
        p("equip " + java.util.Arrays.toString((int[]) Harness.get(hero, "equipSlots")));
        p("tipBox " + Harness.get("game.GameCanvas", "tipBox"));
        Harness.key(-5); Thread.sleep(1500);
        p("tipBox " + Harness.get("game.GameCanvas", "tipBox") + " state " + Harness.state());
        Harness.key(-7);
        p("after right soft state " + Harness.state());
        Thread.sleep(2000);
        p("state " + Harness.state());
    }
}
