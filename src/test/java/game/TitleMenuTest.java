package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-8 from the start: logos, music question (by a tap), title menu, its pages, new game, loading, continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    static final String GC = "game.GameCanvas";
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static int num(String type, String name) throws Exception {
        return ((Number) Harness.get(type, name)).intValue();
    }

    static int sub() throws Exception {
        return num(GC, "subState");
    }

    static int index() throws Exception {
        return num(GC, "menuIndex");
    }

    /** Moves the title menu cursor down to entry index and opens it (subState index, or the tip). */
    static void open(int index) throws Exception {
        for (int i = 0; i < 6 && index() != index; i++) {
            int next = (index() + 1) % 6;
            Harness.key(DOWN, () -> index() == next);
        }
        assertEquals(index, index());
        Harness.key(FIRE, () -> sub() != -1 || num(GC, "tipState") == 2);
    }

    /** Presses fire while scene 0's hint bar ("press 5") waits, until the scene runs on. */
    static void passHint() throws Exception {
        for (int i = 0; i < 60 && (Harness.get(GC, "tipBox") != null || Harness.state() != 3); i++) {
            if (Harness.get(GC, "tipBox") != null) {
                Harness.key(FIRE);
            }
            Thread.sleep(50);
        }
        assertEquals(3, Harness.state());
    }

    /** Back to the title menu (as the system tab does), between two frames. */
    static void toTitle() throws Exception {
        Harness.display.callSerially(() -> {
            try {
                Harness.call(GC, "setGameState", (byte) 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(Harness.waitState(1, 3000));
    }

    @BeforeClass
    public static void boot() throws Exception {
        Harness.start();
    }

    @Test
    public void job1and2_logosThenMusicQuestionThenTitleMenu() throws Exception {
        assertTrue("music question", Harness.waitState(13, 10000));
        assertEquals("after the logo state", 0, num(GC, "previousState"));
        Harness.set("unnamed.SoundManager", "enabled", false);
        Harness.tap(5, 310, () -> Harness.state() == 1); // the left soft corner: music on
        assertEquals("title menu", 1, Harness.state());
        assertTrue("music on", (Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        assertEquals("title tune asked for", num("unnamed.SoundManager", "musicStart"),
                num("unnamed.SoundManager", "currentIndex"));
        assertEquals("intro", -2, sub());
        for (int i = 0; i < 50 && (Boolean) Harness.get(GC, "introPlaying"); i++) {
            Thread.sleep(50);
        }
        Harness.tap(120, 100, () -> sub() == -1); // any tap ends the intro
        assertEquals("menu", -1, sub());
    }

    @Test
    public void job3_cursorWrapsOverSixEntries() throws Exception {
        assertEquals(0, index());
        Harness.key(UP, () -> index() == 5);
        assertEquals(5, index());
        Harness.key(DOWN, () -> index() == 0);
        assertEquals(0, index());
        Harness.tap(120, 230, () -> index() == 5); // above the entry bar: up
        assertEquals(5, index());
        Harness.tap(120, 280, () -> index() == 0); // below it: down
        assertEquals(0, index());
    }

    @Test
    public void job4_slotScreenChoosesSlot() throws Exception {
        Harness.tap(120, 250); // the entry bar: fire on "new game", which the emulator check stops
        assertEquals(-1, sub());
        Harness.set(GC, "subState", (byte) 0);
        Harness.key(DOWN, () -> num("game.SaveManager", "selectedSlot") == 2);
        assertEquals(2, num("game.SaveManager", "selectedSlot"));
        Harness.tap(100, 120, () -> num("game.SaveManager", "selectedSlot") == 1); // slot 1
        assertEquals(1, num("game.SaveManager", "selectedSlot"));
        Harness.key(RIGHT_SOFT, () -> sub() == -1);
        assertEquals(-1, sub());
    }

    @Test
    public void job6_continueWithoutSaveShowsTip() throws Exception {
        open(1);
        assertEquals(2, num(GC, "tipState"));
        assertEquals(((String[]) Harness.get(GC, "errorMessages"))[0], Harness.get(GC, "tipText"));
        Harness.key(FIRE, () -> num(GC, "tipState") == -1);
        assertEquals(-1, num(GC, "tipState"));
        assertEquals(1, Harness.state());
    }

    @Test
    public void job7_settingsMusicOffAndOn() throws Exception {
        open(2);
        assertEquals(2, sub());
        assertEquals("music is on", 0, num(GC, "soundOption"));
        Harness.key(DOWN, () -> num(GC, "soundOption") == 1);
        Harness.key(FIRE, () -> sub() == -1);
        assertFalse((Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        open(2);
        assertEquals(1, num(GC, "soundOption"));
        Harness.tap(120, 160, () -> num(GC, "soundOption") == 0); // the "on" row
        Harness.tap(5, 310, () -> sub() == -1); // confirm
        assertTrue((Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        open(2);
        Harness.tap(230, 310, () -> sub() == -1); // back
        assertEquals(-1, sub());
        assertTrue((Boolean) Harness.get("unnamed.SoundManager", "enabled"));
    }

    @Test
    public void job8_helpAndAboutPages() throws Exception {
        open(3);
        assertEquals(3, sub());
        assertTrue("help text", ((String[]) Harness.get("unnamed.ResourceLoader", "aboutStrings"))[0].contains("Arrows"));
        Harness.tap(230, 310, () -> sub() == -1);
        assertEquals(-1, sub());
        open(4);
        assertEquals(4, sub());
        assertTrue("about text", ((String[]) Harness.get("unnamed.ResourceLoader", "helps"))[0].contains("RPG"));
        Harness.key(RIGHT_SOFT, () -> sub() == -1);
        assertEquals(-1, sub());
        open(5);
        assertEquals("exit page", 5, sub());
        Harness.key(RIGHT_SOFT, () -> sub() == -1);
        assertEquals(-1, sub());
    }

    @Test
    public void z1_job4and5_fireOnEmptySlotLoadsScene0() throws Exception {
        Harness.set(GC, "subState", (byte) 0);
        for (int i = 0; i < 3 && Harness.state() == 1; i++) {
            Harness.press(FIRE);
            Harness.waitState(2, 1000);
            Harness.release(FIRE);
        }
        int last = 0;
        while (Harness.state() == 2) {
            int p = num(GC, "loadProgress");
            assertTrue(p >= last);
            last = p;
        }
        int s = Harness.state();
        assertTrue("scene runs (or its entry script)", s == 3 || s == 7 && num(GC, "previousState") == 3);
        assertEquals(100, num(GC, "loadProgress"));
        assertEquals(0, num(GC, "currentScene"));
        for (int i = 0; i < 40 && Harness.get(GC, "tipBox") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("scene 0's entry script shows its hint bar", Harness.get(GC, "tipBox"));
    }

    @Test
    public void z2_job6and4_continueLoadsTheSaveAndKey0DeletesIt() throws Exception {
        passHint();
        Object hero = Harness.get(GC, "hero");
        hero.getClass().getField("money").setInt(hero, 1234);
        assertTrue((Boolean) Harness.call("game.SaveManager", "save", "ARMS_ROL", 1));
        assertTrue((Boolean) Harness.call("game.SaveManager", "save", "ARMS_SEN", 1));
        assertTrue((Boolean) Harness.call("game.SaveManager", "save", "ARMS_PUB", 1));
        toTitle();
        assertEquals("cursor on continue", 1, index());
        Harness.key(FIRE, () -> Harness.state() != 1);
        assertTrue("scene runs", Harness.waitState(3, 20000));
        Object loaded = Harness.get(GC, "hero");
        assertNotSame(hero, loaded);
        assertEquals(1234, loaded.getClass().getField("money").getInt(loaded));
        passHint();

        toTitle();
        Harness.set(GC, "subState", (byte) 0);
        Harness.key(48, () -> ((Object[]) Harness.get("game.SaveManager", "slots"))[0] == null); // key 0 deletes slot 1
        assertNull(((Object[]) Harness.get("game.SaveManager", "slots"))[0]);
        assertFalse("record emptied", (Boolean) Harness.call("game.SaveManager", "load", "ARMS_ROL", 1));
    }
}
