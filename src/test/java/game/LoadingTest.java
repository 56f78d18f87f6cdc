package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5's rule: state 2 steps loadProgress up to 100 (LoadingThread, updateFrame), then state 3 runs the scene. */
public class LoadingTest {
    static final String GC = "game.GameCanvas";

    static int progress() throws Exception {
        return ((Number) Harness.get(GC, "loadProgress")).intValue();
    }

    static short[] attributes(Object actor) throws Exception {
        return (short[]) Harness.get(actor, "attributes");
    }

    @Test
    public void progressRisesTo100ThenSceneActorsRun() throws Exception {
        Harness.start();
        assertTrue(Harness.waitState(13, 10000));
        Harness.key(-7);
        assertTrue(Harness.waitState(1, 5000));
        Thread.sleep(500);
        Harness.set(GC, "subState", (byte) 0);
        Harness.press(-5);
        assertTrue("loading", Harness.waitState(2, 5000));
        Harness.release(-5);
        int last = 0;
        long end = System.currentTimeMillis() + 20000;
        while (Harness.state() == 2 && System.currentTimeMillis() < end) {
            int p = progress();
            assertTrue("never falls: " + last + " -> " + p, p >= last);
            last = p;
        }
        assertEquals("the scene runs", 3, Harness.state());
        assertEquals(100, progress());

        Object[] actors = (Object[]) Harness.get(GC, "actors");
        short[][] records = (short[][]) Harness.get(GC, "sceneData");
        assertEquals("scene 0", 0, ((Number) Harness.get(GC, "currentScene")).intValue());
        assertEquals("hero in slot 0", Harness.get(GC, "hero"), actors[0]);
        short[] hero = attributes(actors[0]);
        assertEquals(200, hero[8]);
        assertEquals(248, hero[9]);
        int created = 0;
        for (int i = 1; i < records.length; i++) {
            if ((records[i][2] & 2) != 0) {
                assertNotNull("record " + i + " has its actor", actors[i]);
                assertEquals(records[i][0], attributes(actors[i])[0]);
                created++;
            }
        }
        assertTrue(created >= 5);
        short[] npc = attributes(actors[2]);
        assertEquals(20, npc[0]);
        assertEquals(200, npc[8]);
        assertEquals(200, npc[9]);
        assertEquals(50, attributes(actors[3])[0]);
        assertEquals(120, attributes(actors[4])[0]);
        assertEquals("the map is loaded", 480, ((Number) Harness.call("unnamed.MapData", "getWidth")).intValue());
    }
}
