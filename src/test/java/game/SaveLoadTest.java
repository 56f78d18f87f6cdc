/*
 * Runs one save-and-restore round trip. It enters scene 0 and gives the hero an item, a pet, money
 * and a quest, then takes a snapshot of his state. It saves through the system tab's back-to-title
 * entry and checks the three record stores and the slot label. Next it continues from the title
 * menu and compares the new hero with the snapshot field by field. Last, it deletes slot 1 with
 * key 0 and checks that loading it, and a save that cannot be written, both return false.
 */
package game;

import static game.WorldTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Save from the system tab (back to the title menu), continue from the title menu, then key 0 on the slot screen deletes the save. */
public class SaveLoadTest {
    static final String GC = "game.GameCanvas", SM = "game.SaveManager", MS = "unnamed.MenuScreen";

    /**
     * Number of entries in a hero's bag, which is a Hashtable.
     */
    static int size(Object bag) {
        return ((Hashtable<?, ?>) bag).size();
    }

    @Test
    public void systemTabSavesAndContinueRestores() throws Throwable {
        WorldTest.enterScene();
        Object hero = WorldTest.hero();
        Object h0 = hero;
        GameMenuTest.serially(() -> {
            GameMenuTest.give(0, 3);
            WorldTest.invoke(h0, "addPet", Harness.call("unnamed.Pet", "create", h0, (byte) 0, (short) 12));
            WorldTest.invoke(h0, "selectPet", (byte) 0);
        });
        java.lang.reflect.Field money = hero.getClass().getField("money");
        money.setInt(hero, 345);
        Harness.call("unnamed.Progress", "setQuest", 0, 1);
        Harness.press(GameMenuTest.LEFT);
        Thread.sleep(800);
        Harness.release(GameMenuTest.LEFT);
        Thread.sleep(300);
        // The attributes array is cloned because it is read again after the reload. Only indexes 8
        // and 9, the position, are compared later.
        short[] at = ((short[]) Harness.get(hero, "attributes")).clone();
        // stats index 12 is the level, which the slot label must also show.
        int level = WorldTest.stats(hero)[12], items = size(Harness.get(hero, "bag"));
        int[] worn = ((int[]) Harness.get(hero, "equipSlots")).clone();
        int effects = ((java.util.Vector<?>) Harness.get(hero, "effects")).size();

        GameMenuTest.openMenu();
        GameMenuTest.enterTab(5);
        // Three downs bring MenuScreen.cursor to 5, the back-to-title entry. The first fire opens
        // the exit confirmation, and the second confirms and saves.
        GameMenuTest.keys(GameMenuTest.DOWN, GameMenuTest.DOWN, GameMenuTest.DOWN);
        assertEquals("back to title", 5, num(MS, "cursor"));
        Harness.key(GameMenuTest.FIRE);
        assertTrue((Boolean) Harness.get(MS, "confirmExit"));
        Harness.key(GameMenuTest.FIRE);
        assertTrue(Harness.waitState(1, 5000));

        // After the save, record 1 of each store must be longer than one byte.
        for (String store : new String[] {"ARMS_ROL", "ARMS_SEN", "ARMS_PUB"}) {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            assertTrue(store, rs.getRecord(1).length > 1);
            rs.closeRecordStore();
        }
        String label = ((String[]) Harness.get(SM, "slotLabels"))[0];
        assertTrue(label, label.contains(":" + level + "&") && label.contains("\u79d2"));

        // After the save the title cursor sits on entry 1, continue. subState is set to -1 before
        // fire, as LifecycleTest does before keying the menu.
        assertEquals("cursor on continue", 1, num(GC, "menuIndex"));
        Harness.set(GC, "subState", (byte) -1);
        Harness.key(GameMenuTest.FIRE);
        // Waits up to 20 s for state 3, play, because loading goes through the whole scene setup.
        assertTrue(Harness.waitState(3, 20000));
        hero = WorldTest.hero();
        // A new hero object shows that the values below came from the records and not from the old
        // object.
        assertNotSame("a hero loaded anew", h0, hero);
        assertEquals(level, WorldTest.stats(hero)[12]);
        assertEquals(345, Harness.get(hero, "money"));
        assertEquals(items, size(Harness.get(hero, "bag")));
        assertTrue(java.util.Arrays.equals(worn, (int[]) Harness.get(hero, "equipSlots")));
        assertEquals(effects, ((java.util.Vector<?>) Harness.get(hero, "effects")).size());
        for (Object effect : (java.util.Vector<?>) Harness.get(hero, "effects")) {
            // Each reloaded effect must have a null poseState.
            assertNull("no animation, so no frame pair", Harness.get(effect, "poseState"));
        }
        assertTrue("play time kept", ((Number) Harness.get(hero, "playTime")).intValue() > 0);
        assertEquals(0, num(GC, "currentScene"));
        short[] now = (short[]) Harness.get(hero, "attributes");
        assertEquals(at[8], now[8]);
        assertEquals(at[9], now[9]);
        assertEquals(1, Harness.call("unnamed.Progress", "getQuest", 0));
        Object pet = Harness.get(hero, "activePet");
        assertNotNull("the pet is out again", pet);
        assertTrue(java.util.Arrays.asList((Object[]) Harness.get(GC, "actors")).contains(pet));
        // Exactly one quest is active, the one set earlier with setQuest(0, 1).
        assertEquals(1, ((int[]) Harness.call("unnamed.Progress", "getActiveQuests")).length);

        GameMenuTest.serially(() -> Harness.call(GC, "setGameState", (byte) 1)); // back to the title menu
        assertTrue(Harness.waitState(1, 3000));
        Harness.set(GC, "subState", (byte) 0);
        // Key 0 (code 48) is sent up to three times until slot 1 reads null. subState is set to 0
        // first.
        Harness.key(48, () -> ((Object[]) Harness.get(SM, "slots"))[0] == null); // key 0 deletes slot 1
        assertNull(((Object[]) Harness.get(SM, "slots"))[0]);
        assertFalse("record emptied", (Boolean) Harness.call(SM, "load", "ARMS_ROL", 1));
        // save returns false for a record it cannot write, so that attempt does not count as a
        // save.
        assertFalse("a record that cannot be written is no save", (Boolean) Harness.call(SM, "save", "ARMS_PUB", 0));
    }
}
