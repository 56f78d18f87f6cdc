package game;

import org.junit.Test;

public class ZzExploreGm {
    static void p(String s) { System.out.println("DBG " + s); }
    static short[] at(Object o) throws Exception { return (short[]) Harness.get(o, "attributes"); }
    @Test
    public void explore() throws Throwable {
        GameMenuTest.newGame();
        Object hero = GameMenuTest.hero();
        p("hero " + at(hero)[8] + "," + at(hero)[9]);
        Harness.press(-3); Thread.sleep(1500); Harness.release(-3); Thread.sleep(500);
        p("hero after left " + at(hero)[8] + "," + at(hero)[9] + " st " + at(hero)[3]);
        GameMenuTest.give(8, 1);
        Object item = Harness.call("unnamed.ItemFactory", "createFrame", (short) 1, (short) 8);
        for (Object o : ((java.util.Hashtable<?, ?>) Harness.get(hero, "bag")).values()) if (((Number) Harness.get(o, "packedInfo")).intValue() >>> 28 == 1) item = o;
        Harness.display.callSerially(() -> {});
        GameMenuTest.invoke(hero, "useItem", item);
        Object pet = ((Object[]) Harness.get(hero, "pets"))[0];
        p("pet " + pet);
        GameMenuTest.invoke(hero, "selectPet", (byte) 0);
        Thread.sleep(300);
        p("pet " + at(pet)[8] + "," + at(pet)[9] + " st " + at(pet)[3] + " type " + at(pet)[0] + " flags " + at(pet)[2] + " id " + at(pet)[1]);
        Harness.press(-3); Thread.sleep(1500); Harness.release(-3); Thread.sleep(500);
        p("hero after left " + at(hero)[8] + "," + at(hero)[9] + " st " + at(hero)[3]);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(300);
            p("pet " + at(pet)[8] + "," + at(pet)[9] + " st " + at(pet)[3] + " face " + at(pet)[15]);
        }
        Harness.press(-4); Thread.sleep(1500); Harness.release(-4); Thread.sleep(500);
        p("hero after right " + at(hero)[8] + "," + at(hero)[9] + " st " + at(hero)[3]);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(300);
            p("pet " + at(pet)[8] + "," + at(pet)[9] + " st " + at(pet)[3] + " face " + at(pet)[15]);
        }
    }
}
