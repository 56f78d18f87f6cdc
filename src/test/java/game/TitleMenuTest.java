/*
 * Walks the title flow from a fresh start: the logos end in the music question, a tap answers it,
 * and the title menu with six wrapping entries opens each page, the slot screen and, last, a new
 * game that loads scene 0. All tests share one started game and run in name order, each starting
 * from the title menu the previous one left. z1 comes last because it leaves the title for the
 * scene.
 */
package game;

import static game.WorldTest.attributes;
import static game.WorldTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From the start: logos, music question (by a tap), title menu, its pages, slot screen, new game and its loading. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    static final String GC = "game.GameCanvas";
    static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

    static int sub() throws Exception {
        return num(GC, "subState");
    }

    static int index() throws Exception {
        return num(GC, "menuIndex");
    }

    /** Moves the title menu cursor down to entry index and opens it (subState index, or the tip). */
    static void open(int index) throws Exception {
        for (int i = 0; i < 6 && index() != index; i++) {
            // The next index is fixed before the press, so the check waits for exactly one cursor
            // step; from 5 it wraps to 0.
            int next = (index() + 1) % 6;
            Harness.key(DOWN, () -> index() == next);
        }
        assertEquals(index, index());
        // FIRE either opens a page, moving subState off -1, or shows a tip with tipState 2, as
        // Continue does when there is no save; waiting for either covers every entry.
        Harness.key(FIRE, () -> sub() != -1 || num(GC, "tipState") == 2);
    }

    @BeforeClass
    public static void boot() throws Exception {
        Harness.start();
    }

    @Test
    public void a_logosThenMusicQuestionThenTitleMenu() throws Exception {
        assertTrue("music question", Harness.waitState(13, 10000));
        assertEquals("after the logo state", 0, num(GC, "previousState"));
        // Music is forced off first, so the check below proves the tap turned it on.
        Harness.set("unnamed.SoundManager", "enabled", false);
        Harness.tap(5, 310, () -> Harness.state() == 1); // the left soft corner: music on
        assertEquals("title menu", 1, Harness.state());
        assertTrue("music on", (Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        assertEquals("title tune asked for", num("unnamed.SoundManager", "musicStart"),
                num("unnamed.SoundManager", "currentIndex"));
        assertEquals("intro", -2, sub());
        // Waits at most 50 times 50 ms for the intro to stop; subState stays -2 until something
        // ends it.
        for (int i = 0; i < 50 && (Boolean) Harness.get(GC, "introPlaying"); i++) {
            Thread.sleep(50);
        }
        Harness.tap(120, 100, () -> sub() == -1); // any tap ends the intro
        assertEquals("menu", -1, sub());
    }

    @Test
    public void b_cursorWrapsOverSixEntries() throws Exception {
        // Test a left the cursor on entry 0; UP wraps it to the last entry, 5, and DOWN wraps it
        // back.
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
    public void c_slotScreenChoosesSlot() throws Exception {
        Harness.tap(120, 250); // the entry bar: fire on "new game", which the emulator check stops
        assertEquals(-1, sub());
        // Setting subState 0 opens the slot screen directly, past the check that stopped the tap.
        Harness.set(GC, "subState", (byte) 0);
        // DOWN moves the selection to slot 2; a tap on the row at y 120 then picks slot 1.
        Harness.key(DOWN, () -> num("game.SaveManager", "selectedSlot") == 2);
        assertEquals(2, num("game.SaveManager", "selectedSlot"));
        Harness.tap(100, 120, () -> num("game.SaveManager", "selectedSlot") == 1); // slot 1
        assertEquals(1, num("game.SaveManager", "selectedSlot"));
        Harness.key(RIGHT_SOFT, () -> sub() == -1);
        assertEquals(-1, sub());
    }

    @Test
    public void d_continueWithoutSaveShowsTip() throws Exception {
        open(1);
        assertEquals(2, num(GC, "tipState"));
        assertEquals(((String[]) Harness.get(GC, "errorMessages"))[0], Harness.get(GC, "tipText"));
        Harness.key(FIRE, () -> num(GC, "tipState") == -1);
        assertEquals(-1, num(GC, "tipState"));
        assertEquals(1, Harness.state());
    }

    @Test
    public void e_settingsMusicOffAndOn() throws Exception {
        open(2);
        assertEquals(2, sub());
        // soundOption 0 is on and 1 is off; DOWN then FIRE picks off, applies it and closes the
        // page.
        assertEquals("music is on", 0, num(GC, "soundOption"));
        Harness.key(DOWN, () -> num(GC, "soundOption") == 1);
        Harness.key(FIRE, () -> sub() == -1);
        assertFalse((Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        open(2);
        // The page reopens on the stored choice, off; tapping the on row and then the left corner
        // turns music back on.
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
    public void f_helpAndAboutPages() throws Exception {
        open(3);
        assertEquals(3, sub());
        assertTrue("help text", ((String[]) Harness.get("unnamed.ResourceLoader", "helpTexts"))[0].contains("Arrows"));
        Harness.tap(230, 310, () -> sub() == -1);
        assertEquals(-1, sub());
        open(4);
        assertEquals(4, sub());
        assertTrue("about text", ((String[]) Harness.get("unnamed.ResourceLoader", "aboutTexts"))[0].contains("RPG"));
        Harness.key(RIGHT_SOFT, () -> sub() == -1);
        assertEquals(-1, sub());
        open(5);
        assertEquals("exit page", 5, sub());
        Harness.key(RIGHT_SOFT, () -> sub() == -1);
        assertEquals(-1, sub());
    }

    @Test
    public void z1_fireOnEmptySlotLoadsScene0() throws Exception {
        // On the slot screen, FIRE starts the game; it is tried up to three times while the title
        // is still up, and each press is held until loading state 2 begins or 1 s passes.
        Harness.set(GC, "subState", (byte) 0);
        for (int i = 0; i < 3 && Harness.state() == 1; i++) {
            Harness.press(FIRE);
            Harness.waitState(2, 1000);
            Harness.release(FIRE);
        }
        int last = 0;
        long end = System.currentTimeMillis() + 20000;
        // Polled every 20 ms: progress may stay level but never go back, and loading must end
        // within 20 s.
        while (Harness.state() == 2) {
            assertTrue("loading ends within 20 s", System.currentTimeMillis() < end);
            int p = num(GC, "loadProgress");
            assertTrue("never falls: " + last + " -> " + p, p >= last);
            last = p;
            Thread.sleep(20);
        }
        int s = Harness.state();
        // Loading ends in the scene, state 3, or in state 7 entered from it, as when the entry
        // script runs at once.
        assertTrue("scene runs (or its entry script)", s == 3 || s == 7 && num(GC, "previousState") == 3);
        assertEquals(100, num(GC, "loadProgress"));
        assertEquals(0, num(GC, "currentScene"));

        Object[] actors = (Object[]) Harness.get(GC, "actors");
        short[][] records = (short[][]) Harness.get(GC, "sceneData");
        assertEquals("hero in slot 0", Harness.get(GC, "hero"), actors[0]);
        short[] hero = attributes(actors[0]);
        // Attributes 8 and 9 hold x and y; a new game places the hero at 200, 248.
        assertEquals(200, hero[8]);
        assertEquals(248, hero[9]);
        int created = 0;
        for (int i = 1; i < records.length; i++) {
            // Records with the 2 bit set in column 2 get an actor at the same index (a value of 3
            // has it, 4 does not), and that actor's attributes[0] copies the record's column 0.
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
        // Waits at most 40 times 50 ms for the entry script to put up its hint bar.
        for (int i = 0; i < 40 && Harness.get(GC, "tipBox") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("scene 0's entry script shows its hint bar", Harness.get(GC, "tipBox"));
    }
}
