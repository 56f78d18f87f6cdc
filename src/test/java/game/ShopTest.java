/*
 * Drives the screens a script opens from scene 0: buying and selling in shop 0, learning a pet
 * skill, making an item from the catalog, and releasing and taking back a pet. Each screen is
 * opened as the MENU command opens it, then worked by key presses. The tests run in name order on
 * one hero and share its money, bag and pets, so each test starts from what the earlier ones left:
 * one Red Potion after a, and the pet that b adds for d to release.
 */
package game;

import static game.WorldTest.bagCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens scripts open (ScriptData MENU: shopId, then MenuScreen.open): shop, skill shop, catalog, pet release. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static final String MS = "unnamed.MenuScreen";
    static final int FIRE = GameMenuTest.FIRE, RIGHT = GameMenuTest.RIGHT, DOWN = GameMenuTest.DOWN;

    /**
     * Looked up once in boot on the hero's class, then read by money() against whichever hero the
     * canvas holds at the time.
     */
    static Field money;

    static int money() throws Exception {
        return money.getInt(WorldTest.hero());
    }

    /** As the script command MENU screen shopId does. */
    static void open(int screen, int shop) throws Exception {
        // Both steps run between two frames, so shopId is already set when open runs.
        GameMenuTest.serially(() -> {
            Harness.set(MS, "shopId", (byte) shop);
            Harness.call(MS, "open", (byte) screen, (byte) 0);
        });
        assertEquals(10, Harness.state());
    }

    @BeforeClass
    public static void boot() throws Exception {
        WorldTest.enterScene();
        money = WorldTest.hero().getClass().getField("money");
        // A fixed purse of 1000 makes the totals below exact: two potions at 20 leave 960, and
        // selling one for half its price gives back 10, making 970.
        money.setInt(WorldTest.hero(), 1000);
    }

    @Test
    public void a_shopBuysAndSells() throws Exception {
        open(3, 0);
        GameMenuTest.keys(RIGHT, FIRE, FIRE);  // tab 1 (consumables of shop 0), item 0, quantity dialog
        GameMenuTest.keys(RIGHT, FIRE);        // two Red Potions at 20
        assertEquals(2, bagCount(1, 0));
        assertEquals(960, money());
        Harness.key(GameMenuTest.RIGHT_SOFT);
        // Right soft takes focus from the item list back to level 0, so the next RIGHT switches
        // the tab.
        assertEquals(0, WorldTest.num(MS, "focusLevel"));
        Harness.key(RIGHT);                    // tab 2: sell
        Object[] sell = (Object[]) ((Object[]) Harness.get(MS, "shopItems"))[2];
        assertEquals("only the potions (the gear is worn)", 1, sell.length);
        GameMenuTest.keys(FIRE, FIRE, FIRE);   // one potion for half its price
        assertEquals(1, bagCount(1, 0));
        assertEquals(970, money());
        GameMenuTest.keys(FIRE, RIGHT, FIRE);  // two of the one potion left: nothing is sold
        assertEquals(1, bagCount(1, 0));
        assertEquals(970, money());
        GameMenuTest.closeMenu();
    }

    @Test
    public void b_skillShopTeachesThePet() throws Throwable {
        Object hero = WorldTest.hero();
        GameMenuTest.serially(() -> {
            Object pet = Harness.call("unnamed.Pet", "create", hero, (byte) 0, (short) 12);
            Object[] skills = (Object[]) Harness.get(pet, "skills");
            // With every slot emptied, a skill in slot 0 afterwards can only come from the
            // purchase.
            java.util.Arrays.fill(skills, null);
            WorldTest.invoke(hero, "addPet", pet);
            WorldTest.invoke(hero, "selectPet", (byte) 0);
        });
        int before = money();
        open(5, 0);
        Harness.key(FIRE);                     // skill 9 (Howl), price 80
        Object[] skills = (Object[]) Harness.get(Harness.get(hero, "activePet"), "skills");
        assertNotNull(skills[0]);
        assertEquals(9, ((short[]) Harness.get(skills[0], "stats"))[1]);
        assertEquals(before - 80, money());
        Harness.key(FIRE);                     // closes the tip
        GameMenuTest.closeMenu();
    }

    @Test
    public void c_catalogMakesAnItem() throws Exception {
        int before = money();
        open(1, 0);
        GameMenuTest.keys(FIRE, FIRE);         // Iron Sword: 5 money and 2 Red Potions
        // Test a left one Red Potion and the sword needs two, so the recipe fails and no money is
        // taken.
        assertEquals("material missing", before, money());
        Harness.key(FIRE);                     // closes the tip
        GameMenuTest.closeMenu();
        open(3, 0);
        // This repeats test a's purchase: two potions take the stack from 1 to 3, and right soft
        // leaves the item list before the menu closes.
        GameMenuTest.keys(RIGHT, FIRE, FIRE, RIGHT, FIRE, GameMenuTest.RIGHT_SOFT);
        assertEquals(3, bagCount(1, 0));
        GameMenuTest.closeMenu();
        before = money();
        open(1, 0);
        GameMenuTest.keys(FIRE, FIRE);
        assertEquals(before - 5, money());
        // The sword costs 5 money and two potions, taking the stack from 3 to 1.
        assertEquals(1, bagCount(1, 0));
        Harness.key(FIRE);
        GameMenuTest.closeMenu();
    }

    @Test
    public void d_petReleaseAndTakeBack() throws Exception {
        Object hero = WorldTest.hero();
        Object pet = ((Object[]) Harness.get(hero, "pets"))[0];
        open(4, 0);
        Harness.key(FIRE);                     // release slot 0
        assertNull(((Object[]) Harness.get(hero, "pets"))[0]);
        // DOWN moves from the hero's pets to the released list, where FIRE puts the same object
        // back into slot 0.
        GameMenuTest.keys(DOWN, FIRE);         // the released list: take it back
        assertEquals(pet, ((Object[]) Harness.get(hero, "pets"))[0]);
        GameMenuTest.closeMenu();
    }
}
