package game;

import static game.WorldTest.actor;
import static game.WorldTest.bagCount;
import static game.WorldTest.hero;
import static game.WorldTest.invoke;
import static game.WorldTest.num;
import static game.WorldTest.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game menu (status, items, skills, pets, bestiary, system), pets in the scene, and quests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    static final String GC = "game.GameCanvas", MS = "unnamed.MenuScreen";
    /**
     * Arrow, fire and soft keys use these negative codes; digit keys use their character codes,
     * such as 49 for key 1.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Step {
        void run() throws Throwable;
    }

    /** Runs step on the host's event thread, between two frames. */
    static void serially(Step step) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Throwable[] error = new Throwable[1];
        Harness.display.callSerially(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                error[0] = t;
            }
            done.countDown();
        });
        // The latch is released even when the step throws. The throwable is then rethrown on the
        // test thread as an AssertionError so JUnit sees it, and a step still running after 3
        // seconds fails the assertTrue instead.
        assertTrue(done.await(3, java.util.concurrent.TimeUnit.SECONDS));
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /** Puts count of consumable id (ItemFactory type 1) into the hero's bag. */
    static void give(int id, int count) throws Throwable {
        Object item = Harness.call("unnamed.ItemFactory", "createItem", (short) 1, (short) id);
        invoke(hero(), "addItem", item, (short) count);
    }

    static int equipSlot(int slot) throws Exception {
        return ((int[]) Harness.get(hero(), "equipSlots"))[slot];
    }

    static void keys(int... codes) throws Exception {
        for (int c : codes) {
            Harness.key(c);
        }
    }

    /** Right soft in state 3: the main menu on tab 0. */
    static void openMenu() throws Exception {
        Harness.key(RIGHT_SOFT);
        assertTrue("game menu", Harness.waitState(10, 3000));
        assertEquals(0, num(MS, "screenId"));
    }

    /** From the tab row: down to tab, then fire into it. */
    static void enterTab(int tab) throws Exception {
        // Six presses down are enough to reach any of the tabs 0 to 5.
        for (int i = 0; i < 6 && num(MS, "tabIndex") != tab; i++) {
            Harness.key(DOWN);
        }
        assertEquals(tab, num(MS, "tabIndex"));
        Harness.key(FIRE);
        // focusLevel 1 means the tab's contents have focus, and 0 is the tab row.
        assertEquals(1, num(MS, "focusLevel"));
    }

    /** Right soft until the menu closes. */
    static void closeMenu() throws Exception {
        for (int i = 0; i < 10 && Harness.state() != 3; i++) {
            Harness.key(RIGHT_SOFT);
        }
        assertEquals(3, Harness.state());
    }

    @BeforeClass
    public static void boot() throws Exception {
        WorldTest.enterScene();
    }

    @Test
    public void a_menuOpensAndMovesThroughTabs() throws Exception {
        openMenu();
        assertEquals(0, num(MS, "tabIndex"));
        keys(DOWN, DOWN);
        assertEquals(2, num(MS, "tabIndex"));
        // From tab 2, three presses up go to 1, then 0, then wrap to 5.
        keys(UP, UP, UP);
        assertEquals("wraps", 5, num(MS, "tabIndex"));
        Harness.key(DOWN);
        Harness.key(RIGHT_SOFT);
        assertTrue(Harness.waitState(3, 2000));
    }

    @Test
    public void b_statusSpendsAStatPoint() throws Exception {
        openMenu();
        enterTab(0);
        short[] s = stats(hero());
        // Stats 22 holds the unspent points, and 17 is the value that fire raises by one on the
        // status tab.
        int points = s[22], str = s[17];
        assertTrue(points > 0);
        Harness.key(FIRE);
        assertEquals(str + 1, stats(hero())[17]);
        assertEquals(points - 1, stats(hero())[22]);
        closeMenu();
    }

    @Test
    public void c_itemsUnequipEquipAndCompare() throws Exception {
        openMenu();
        enterTab(1);
        int worn = equipSlot(0);
        Harness.key(UP);                       // category row, key up: the equipment slots
        assertEquals(5, num(MS, "focusLevel"));
        keys(FIRE, FIRE);                      // slot 0, option 0: take it off
        assertEquals(-1, equipSlot(0));
        assertEquals(5, num(MS, "focusLevel"));
        Harness.key(RIGHT_SOFT);               // back to the category row, equipment (cursor 1)
        assertEquals(1, num(MS, "cursor"));
        keys(FIRE, FIRE, FIRE);                // the grid, the item, option 0 "equip": compare
        assertEquals(4, num(MS, "focusLevel"));
        short[] diff = (short[]) Harness.get(MS, "values");
        // values holds the differences the comparison shows; against the empty slot 0, the item
        // must raise index 4 or 1.
        assertTrue("compared with the empty slot 0", diff[4] > 0 || diff[1] > 0);
        // This fire confirms the compare, and slot 0 must again hold the item first worn.
        Harness.key(FIRE);
        assertEquals(worn, equipSlot(0));
        closeMenu();
    }

    @Test
    public void d_itemsUseAPotion() throws Throwable {
        give(0, 2);
        short[] s = stats(hero());
        // HP 10 leaves room for the potion's gain to show.
        s[0] = 10;
        openMenu();
        enterTab(1);                           // category 0: usable consumables
        keys(FIRE, FIRE, FIRE);                // the grid, the potion, option 0 "use"
        assertTrue("HP restored", stats(hero())[0] > 10);
        // bagCount(1, 0) takes the same type and id as give: two given minus the one used.
        assertEquals("one potion left", 1, bagCount(1, 0));
        closeMenu();
    }

    @Test
    public void e_skillsSetAShortcut() throws Exception {
        openMenu();
        enterTab(2);
        keys(FIRE, FIRE, FIRE);                // skill group 0 (skills 4..7), skill 4, shortcut row
        assertEquals(4, num(MS, "focusLevel"));
        Harness.key(RIGHT);                    // slot 1
        Harness.key(FIRE);
        // optionIndex names the shortcut row, and column 1 of that row must now hold skill 4.
        int row = num(MS, "optionIndex");
        assertEquals(4, ((int[][]) Harness.get(hero(), "queueSlots"))[row][1]);
        closeMenu();
    }

    @Test
    public void e_skillsPagePaintsAStartSkillLeftOut() throws Throwable {
        short[] start = ((short[][]) Harness.get("unnamed.GameData", "startParty"))[0];
        short id = start[5];
        Object mine = hero();
        // Runs on the event thread because it swaps MenuScreen.hero and paints with it. finally
        // restores both the start data and the hero, so later frames and tests see the real ones.
        serially(() -> {
            start[5] = -1;                     // the second start skill left out: hero slot 5 stays empty
            try {
                Object built = Harness.type("unnamed.Hero").getConstructor().newInstance();
                invoke(built, "setAttributes", Harness.get(GC, "heroData"));
                Object[] skills = (Object[]) Harness.get(built, "skills");
                assertEquals(null, skills[5]);
                assertNotNull("the later ones still come", skills[6]);
                Harness.set(MS, "hero", built);
                Harness.set(MS, "cursor", (byte) 0); // skills 4..7
                Harness.set(MS, "focusLevel", (byte) 0);
                // The test passes if both paints finish without throwing: one with the tab row
                // focused, one with subCursor 1 on the empty slot 5 of group 4..7.
                Harness.call(MS, "paintSkills", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
                Harness.set(MS, "focusLevel", (byte) 2); // the cursor on the empty slot
                Harness.set(MS, "subCursor", (byte) 1);
                Harness.call(MS, "paintSkills", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
            } finally {
                start[5] = id;
                Harness.set(MS, "hero", mine);
            }
        });
    }

    @Test
    public void f_petHatchesIsPutOutFollowsAndGainsExp() throws Throwable {
        give(8, 1);                            // a Pet Egg
        openMenu();
        enterTab(1);
        // Up to 12 rounds, each ending with right soft back to the category row, until pets[0] is
        // filled.
        for (int i = 0; i < 12 && ((Object[]) Harness.get(hero(), "pets"))[0] == null; i++) {
            keys(FIRE, FIRE, FIRE);            // the grid, an item, "use" (potions first, then the egg)
            Harness.key(RIGHT_SOFT);
        }
        Object pet = ((Object[]) Harness.get(hero(), "pets"))[0];
        assertNotNull("the egg hatched", pet);
        Harness.key(RIGHT_SOFT);
        Harness.key(LEFT);
        enterTab(3);
        keys(FIRE, FIRE);                      // pet 0, option 0: put it out
        Thread.sleep(300);
        assertEquals(pet, Harness.get(hero(), "activePet"));
        closeMenu();
        // Putting the pet out must also place it in the scene's actor array.
        assertTrue("in the scene", java.util.Arrays.asList((Object[]) Harness.get(GC, "actors")).contains(pet));
        // Walking left for 2.5 s opens a gap, and the pet then has up to 5 s to close it to under
        // 80 px, counted as the x gap plus the y gap.
        Harness.press(LEFT);
        Thread.sleep(2500);
        Harness.release(LEFT);
        short[] h = (short[]) Harness.get(hero(), "attributes"), a = (short[]) Harness.get(pet, "attributes");
        for (int i = 0; i < 100 && Math.abs(h[8] - a[8]) + Math.abs(h[9] - a[9]) >= 80; i++) {
            Thread.sleep(50);
        }
        assertTrue("follows: " + (h[8] - a[8]) + "," + (h[9] - a[9]), Math.abs(h[8] - a[8]) + Math.abs(h[9] - a[9]) < 80);
        int exp = stats(pet)[16];
        // Rewarding the slime's kill must raise the pet's exp at stats 16, or its level at 12 if
        // the exp rolled over.
        Harness.call("unnamed.Enemy", "reward", actor(3));
        assertTrue("the pet shares the exp", stats(pet)[16] > exp || stats(pet)[12] > 1);
    }

    @Test
    public void f_petStrikesAnEnemyInReach() throws Throwable {
        Object pet = Harness.get(hero(), "activePet"), slime = actor(3);
        short[] p = (short[]) Harness.get(pet, "attributes"), s = (short[]) Harness.get(slime, "attributes");
        short[] h = (short[]) Harness.get(hero(), "attributes"), back = { h[8], h[9] };
        int hp = stats(slime)[0];
        // All three stand on y 168: the pet at x 312, the slime at 328 and the hero at 344, so the
        // slime is 16 px from each.
        serially(() -> {                       // pet, slime, hero in a row; the slime turns to the hero:
            s[8] = 328; s[9] = 168; s[15] = 1; // the pet strikes it from behind
            p[8] = 312; p[9] = 168;
            h[8] = 344; h[9] = 168;
        });
        for (int i = 0; i < 30 && stats(slime)[0] == hp; i++) {
            Thread.sleep(100);
        }
        // Expected damage per blow: attack less defence, but not under a tenth of attack. With
        // attack 12 against defence 5 that gives 7, and the slime's loss must be 7 or 14, one blow
        // or two.
        int d = Math.max(stats(pet)[4] - stats(slime)[5], stats(pet)[4] / 10);
        int lost = hp - stats(slime)[0];
        // Moves the hero and the slime apart between frames so the fight ends before the next
        // test.
        serially(() -> {                       // apart again, the slime home
            h[8] = back[0]; h[9] = back[1];
            s[8] = (Short) Harness.get(slime, "homeX"); s[9] = (Short) Harness.get(slime, "homeY");
        });
        // Waits up to 2 s while the hero's action state is above 1.
        for (int i = 0; i < 20 && h[3] > 1; i++) {   // the slime's blows on the hero have passed
            Thread.sleep(100);
        }
        assertTrue("the pet strikes: " + lost + " of " + d, d > 0 && (lost == d || lost == 2 * d));
    }

    @Test
    public void f_releasingThePetOutTakesItOutOfPlay() throws Exception {
        openMenu();
        enterTab(3);
        keys(FIRE, DOWN, DOWN, DOWN, FIRE);    // pet 0, option 3: release
        assertEquals(null, ((Object[]) Harness.get(hero(), "pets"))[0]);
        assertEquals("no pet out", null, Harness.get(hero(), "activePet"));
        closeMenu();
    }

    @Test
    public void g_bestiaryOpensAnEntry() throws Exception {
        openMenu();
        enterTab(4);
        Harness.key(FIRE);
        assertEquals(2, num(MS, "focusLevel"));
        closeMenu();
    }

    /** The option's tip waits for a key (tip state 2); any key closes it. */
    static void closeTip() throws Exception {
        // tipText is set while a tip waits and cleared by the next key.
        assertNotNull("a tip", Harness.get(GC, "tipText"));
        Harness.key(FIRE);
        assertEquals(null, Harness.get(GC, "tipText"));
    }

    @Test
    public void h_systemMusicAndAutoPotion() throws Exception {
        openMenu();
        enterTab(5);
        keys(DOWN, FIRE);                      // entry 1: music on
        closeTip();
        assertTrue((Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        keys(RIGHT, FIRE);                     // entry 2: music off
        closeTip();
        assertEquals(false, Harness.get("unnamed.SoundManager", "enabled"));
        keys(DOWN, LEFT, FIRE);                // entry 3: auto-potion on
        closeTip();
        assertEquals(true, Harness.get(hero(), "autoRefill"));
        keys(RIGHT, FIRE);                     // entry 4: off
        closeTip();
        assertEquals(false, Harness.get(hero(), "autoRefill"));
        closeMenu();
    }

    @Test
    public void i_questsListAnActiveQuest() throws Exception {
        // Setting quest 0 to 1 makes it active, so the list opened by the left soft key has
        // exactly one row, and its third column must mention 100.
        Harness.call("unnamed.Progress", "setQuest", 0, 1);
        Harness.key(LEFT_SOFT);
        assertTrue(Harness.waitState(10, 3000));
        // screenTypes maps the current screenId to its type, and 15 is the quest screen.
        assertEquals(15, ((short[]) Harness.get(MS, "screenTypes"))[num(MS, "screenId")]);
        String[][] rows = (String[][]) Harness.get(MS, "questRows");
        assertEquals(1, rows.length);
        assertTrue(rows[0][2], rows[0][2].contains("100"));
        keys(FIRE, FIRE);
        assertEquals(true, Harness.get(MS, "showQuestDetail"));
        closeMenu();
    }

    static void tapBox(int movie, int frame) throws Exception {
        // getFrameBox returns x, y, width and height, and the tap lands at the centre: box (10,
        // 20, 40, 16) taps (30, 28).
        short[] b = (short[]) Harness.call("unnamed.UiData", "getFrameBox", movie, frame);
        Harness.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
    }

    @Test
    public void j_tapsChooseTabsAndEntries() throws Exception {
        openMenu();
        tapBox(0, 6);                          // the system tab
        assertEquals(5, num(MS, "tabIndex"));
        // Frame 6 + 3 of movie 11 is entry 3's box: the first tap selects it, the second confirms
        // it.
        tapBox(11, 6 + 3);                     // entry 3 selected, then confirmed: auto-potion on
        assertEquals(1, num(MS, "focusLevel"));
        assertEquals(3, num(MS, "cursor"));
        tapBox(11, 6 + 3);
        assertEquals(true, Harness.get(hero(), "autoRefill"));
        // Frame 23 of movie 1 takes three taps here: one closes the tip, one steps back to the tab
        // row, one leaves the menu.
        tapBox(1, 23);                         // a tap closes the tip
        assertEquals(null, Harness.get(GC, "tipText"));
        tapBox(1, 23);                         // back
        assertEquals(0, num(MS, "focusLevel"));
        tapBox(1, 23);
        assertTrue(Harness.waitState(3, 2000));
    }
}
