/*
 * Drives fights in scene 0 as a player would, tapping and holding keys through Harness, and checks
 * the damage and level rules by calling calcDamage and computeStats directly. WorldTest helpers
 * hand out actors' short arrays. In stats, 0 is HP, 1 max HP, 2 MP, 11 the exp still needed, 12
 * the level and 15 the exp gathered. In attributes, 3 is the action state and 8 and 9 are the
 * position. The takeHit and addEffect calls go through GameMenuTest.serially so they land between
 * frames, and waits poll with short sleeps.
 */
package game;

import static game.WorldTest.actor;
import static game.WorldTest.attributes;
import static game.WorldTest.hero;
import static game.WorldTest.invoke;
import static game.WorldTest.num;
import static game.WorldTest.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fights, level-ups, game over, and the damage and level rules beneath them. */
public class FightTest {
    static final String GC = "game.GameCanvas";

    /** Walks (arrow keys, as a player) until the hero stands within 20 px of the actor on each axis. */
    static void walkTo(Object target) throws Exception {
        short[] h = attributes(hero());
        short[] t = attributes(target);
        // Chooses left (-3) when the target lies to the left, otherwise right (-4), and holds that
        // key until the x gap is 20 or less. The y axis then follows with up (-1) or down (-2).
        // The conditions re-read h and t on each check, so they see the movement.
        WorldTest.hold(t[8] < h[8] ? -3 : -4, 5000, () -> Math.abs(h[8] - t[8]) <= 20);
        WorldTest.hold(t[9] < h[9] ? -1 : -2, 5000, () -> Math.abs(h[9] - t[9]) <= 20);
    }

    /** Scene 0's records: 3 = Slime (Enemy), 4 = Bandit (PlayerAction). */
    @Test
    public void fireBeatsEnemiesThatStrikeBackForExpMoneyAndALevel() throws Exception {
        WorldTest.enterScene();
        WorldTest.takeOut(2); // fire within 40 px of the elder talks to it
        Object hero = hero();
        short[] hs = stats(hero);
        Object bandit = actor(4);
        walkTo(bandit);
        assertTrue("the bandit fights", (Boolean) Harness.get(bandit, "active"));
        short[] bs = stats(bandit);
        int level = hs[12];
        // hs[11] is the exp still needed, so one less makes any reward enough for a level: with
        // 100 needed, hs[15] becomes 99.
        hs[15] = (short) (hs[11] - 1); // one exp short of the next level
        // The actor count before the fight; the money search below covers only slots from
        // sceneActorCount up to this count.
        int actors = ((Object[]) Harness.get(GC, "actors")).length;
        for (int i = 0; i < 20 && bs[0] > 0; i++) {
            Harness.key(-5);
        }
        assertEquals("beaten", 0, bs[0]);
        Harness.waitState(3, 100);
        for (int i = 0; i < 50 && hs[12] == level; i++) {
            Thread.sleep(50);
        }
        assertEquals("its exp raised a level", level + 1, hs[12]);
        short[][] anims = (short[][]) Harness.get(Harness.get(GC, "animPlayer"), "anims");
        boolean levelUpEffect = false;
        for (short[] row : anims) {
            // A row counts when it is busy (id not 0) and its second entry is 8.
            levelUpEffect |= row[0] != 0 && row[1] == 8;
        }
        assertTrue("level-up effect", levelUpEffect);
        Object[] all = (Object[]) Harness.get(GC, "actors");
        boolean drop = false;
        for (int i = num(GC, "sceneActorCount"); i < actors; i++) {
            // A dropped money actor is recognised by attributes 0 equal to 9 and 16 equal to -1.
            drop |= all[i] != null && attributes(all[i])[0] == 9 && attributes(all[i])[16] == -1;
        }
        assertTrue("money dropped", drop);

        // the slime chases the hero and strikes back; fire and a skill key beat it
        Object slime = actor(3);
        short[] ss = stats(slime);
        hs[9] = 0; // no dodge: the level-61 hero would dodge most of the slime's blows
        walkTo(slime);
        // Polls up to 300 times, 20 ms apart, for action state 6, which the next assertion reads
        // as hurt.
        for (int i = 0; i < 300 && attributes(hero)[3] != 6; i++) {
            Thread.sleep(20);
        }
        assertEquals("the slime struck: the hero is hurt", 6, attributes(hero)[3]);
        int[][] quick = (int[][]) Harness.get(hero, "queueSlots");
        quick[0][0] = 4; // key 1: Slash
        int mp = hs[2];
        // Key code 49 is the character 1. Holding it until state 10 lets the cast start before
        // release, and the MP drop shows the cost was paid.
        Harness.press(49);
        for (int i = 0; i < 20 && attributes(hero)[3] != 10; i++) {
            Thread.sleep(20);
        }
        Harness.release(49);
        assertEquals("casts", 10, attributes(hero)[3]);
        assertTrue("MP spent", hs[2] < mp);
        for (int i = 0; i < 40 && ss[0] > 0; i++) {
            if (i % 10 == 9) {
                walkTo(slime); // the slime may have stepped out of reach
            }
            Harness.key(-5);
        }
        assertEquals(0, ss[0]);
        boolean digits = false;
        for (short[] row : anims) {
            // Rows whose second entry lies from 17 to 36 are taken as damage digits.
            digits |= row[0] != 0 && row[1] >= 17 && row[1] <= 36;
        }
        assertTrue("damage numbers", digits);
    }

    @Test
    public void heldFireChargesThenStrikesOnRelease() throws Exception {
        WorldTest.enterScene();
        Object hero = hero();
        short[] a = attributes(hero);
        short[] hs = stats(hero);
        invoke(hero, "setPosition", (short) 40, (short) 40); // a corner far from the enemies
        ((java.util.Vector<?>) Harness.get(hero, "effects")).removeAllElements(); // no regeneration
        // At half, HP can move either way, so the final equality catches a loss as well as a gain;
        // with the effects cleared, regeneration cannot raise it.
        hs[0] = (short) (hs[1] / 2);
        Thread.sleep(200);
        int hp = hs[0];
        Harness.press(-5);
        for (int i = 0; i < 250 && ((Number) Harness.get(hero, "comboStep")).intValue() != 1; i++) {
            Thread.sleep(20); // the wind-up plays while the key is held
        }
        assertEquals("charging", 11, a[3]);
        assertEquals("charged pose", 1, ((Number) Harness.get(hero, "comboStep")).intValue());
        Harness.release(-5);
        // After release, waits while the state stays 11; the blow must then leave the hero in
        // state 0.
        for (int i = 0; i < 50 && a[3] == 11; i++) {
            Thread.sleep(20);
        }
        assertEquals("released: the blow, then back to standing", 0, a[3]);
        assertEquals("the hero's own blow never strikes the hero", hp, hs[0]);
    }

    @Test
    public void heroAtZeroHpIsGameOverThenAnyKeyGoesToTheTitle() throws Exception {
        WorldTest.enterScene();
        Object hero = hero();
        short[] hs = stats(hero);
        // HP 1 and stats 7, the magic defence the damage test subtracts from magic, at 0, so the
        // slime's magic blow meets no defence.
        hs[0] = 1;
        hs[7] = 0;
        // a magic blow (type 1 never misses) of the slime lands on the hero
        GameMenuTest.serially(() -> invoke(hero, "takeHit", actor(3), (byte) 1)); // between frames, as the game strikes
        assertTrue("game over", Harness.waitState(4, 5000));
        // Presses fire until the state leaves 4, and the next state must be 1, the title menu.
        Harness.key(-5, () -> Harness.state() != 4);
        assertEquals("title menu", 1, Harness.state());
    }

    @Test
    public void anEffectOutOfRangeIsNotAdded() throws Exception {
        WorldTest.enterScene();
        Object hero = hero();
        java.util.Vector<?> effects = (java.util.Vector<?>) Harness.get(hero, "effects");
        int before = effects.size();
        GameMenuTest.serially(() -> {
            stats(hero)[0] = stats(hero)[1];   // full HP: an actor at 10 HP or less takes no effect at all
            invoke(hero, "addEffect", (byte) 36, (byte) 1, (short) 0);
        });
        assertEquals(before, effects.size());
    }

    @Test
    public void damageFormulaFloorAndMiss() throws Exception {
        Harness.start();
        // Two bare actors made with the no-argument constructor. Reflection replaces their
        // attributes and stats fields with zeroed arrays of 24, so only the values set below
        // count.
        Object striker = Harness.type("unnamed.ActorBase").getDeclaredConstructor().newInstance();
        Object victim = Harness.type("unnamed.ActorBase").getDeclaredConstructor().newInstance();
        short[] sa = new short[24];
        short[] va = new short[24];
        short[] s = new short[24];
        short[] v = new short[24];
        for (Object[] p : new Object[][] {{striker, sa, s}, {victim, va, v}}) {
            java.lang.reflect.Field f = Harness.type("unnamed.ActorBase").getDeclaredField("attributes");
            f.set(p[0], p[1]);
            f = Harness.type("unnamed.ActorBase").getDeclaredField("stats");
            f.set(p[0], p[2]);
        }
        // Striker: attack (4) 50, level (12) 5, magic (6) 40, and index 10 set to 90. Victim:
        // defence (5) 30, magic defence (7) 10, dodge (9) 10.
        s[4] = 50; s[12] = 5; s[6] = 40; s[10] = 90;
        v[5] = 30; v[7] = 10; v[9] = 10;
        Harness.type("unnamed.ActorBase").getDeclaredField("attackBonus").setByte(striker, (byte) 2);
        // same facing (struck from behind): never a miss
        assertEquals("50 + (2 * 5 >> 1) - 30", 25, calc(striker, victim, 0));
        assertEquals("magic 40 - 10", 30, calc(striker, victim, 1));
        v[5] = 70;
        v[7] = 50;
        // Physical 50 + 5 - 70 = -15 falls below the floor of 50 / 10 = 5; magic 40 - 50 = -10
        // falls to 40 / 10 = 4.
        assertEquals("floor: a tenth of attack", 5, calc(striker, victim, 0));
        assertEquals("floor: a tenth of magic", 4, calc(striker, victim, 1));
        // face to face with hit - dodge far below 0: rolls 0..20 hit, the rest miss
        va[15] = 1;
        v[9] = 500;
        int misses = 0;
        for (int i = 0; i < 200; i++) {
            misses += calc(striker, victim, 0) == 0 ? 1 : 0;
        }
        assertTrue("mostly misses: " + misses, misses > 120 && misses < 200);
        assertEquals("magic never misses", 4, calc(striker, victim, 1));
    }

    static int calc(Object striker, Object victim, int type) throws Exception {
        return ((Number) invoke(striker, "calcDamage", victim, (byte) type)).intValue();
    }

    @Test
    public void levelCurveAndCarriedExp() throws Exception {
        WorldTest.enterScene();
        // computeStats(level, kind): kind 0 gives the hero's values and kind 1 the slime's, as the
        // assertions read them.
        short[] l1 = (short[]) Harness.call("unnamed.ActorBase", "computeStats", (short) 1, (short) 0);
        short[] l2 = (short[]) Harness.call("unnamed.ActorBase", "computeStats", (short) 2, (short) 0);
        assertEquals("hero HP at level 1", 100, l1[1]);
        assertEquals("+25 a level", 125, l2[1]);
        assertEquals("exp to level 2", 100, l1[11]);
        assertEquals("each term / 100: 1 + 50 + 100", 151, l2[11]);
        short[] slime = (short[]) Harness.call("unnamed.ActorBase", "computeStats", (short) 1, (short) 1);
        assertEquals("a level-1 slime is worth 20 exp", 20, slime[11]);

        Object hero = hero();
        short[] hs = stats(hero);
        int level = hs[12];
        int maxHp = hs[1];
        short[] next = (short[]) Harness.call("unnamed.ActorBase", "computeStats", (short) (level + 1), (short) 0);
        hs[15] = 0;
        // With gathered exp at 0, this amount is the exp for the next level, plus that for the one
        // after, plus 5. If those needs are 151 and 200, then 356 gives level + 2 with 5 left
        // over.
        invoke(hero, "addExp", (short) (hs[11] + next[11] + 5));
        assertEquals("two levels at once", level + 2, hs[12]);
        assertEquals("the rest carries over", 5, hs[15]);
        assertTrue("max HP +25 a level, and the points' share", hs[1] >= maxHp + 50);
    }
}
