package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Scene 0: walking, the camera, the map, pickups, the HUD and taps in state 3. */
public class WorldTest {
    static final String GC = "game.GameCanvas";

    /** A new game from the title menu (after the music question, if it is up), until scene 0 runs. */
    static void newGame() throws Exception {
        Harness.start();
        if (Harness.state() != 1 && Harness.waitState(13, 10000)) {
            Harness.key(-7, () -> Harness.state() != 13);
        }
        assertTrue("title menu", Harness.waitState(1, 5000));
        Thread.sleep(500);
        Harness.set(GC, "subState", (byte) 0);
        Harness.key(-5, () -> Harness.state() != 1);
        assertTrue("scene 0 runs", Harness.waitState(3, 20000));
    }

    /** A new game, unless a scene runs already, past the hint bar "Press 5 to attack" of scene 0's entry script. */
    static void enterScene() throws Exception {
        Harness.start();
        if (Harness.state() == 3) {
            return;
        }
        newGame();
        for (int i = 0; i < 40 && Harness.get(GC, "tipBox") == null; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 10 && (Harness.get(GC, "tipBox") != null || Harness.state() != 3); i++) {
            Harness.key(-5);
        }
        assertEquals(3, Harness.state());
    }

    static Object hero() throws Exception {
        return Harness.get(GC, "hero");
    }

    static Object actor(int id) throws Exception {
        return ((Object[]) Harness.get(GC, "actors"))[id];
    }

    /** The scene actor leaves the scene between two frames: hidden (flag 256), with no respawn (attributes[18] 0). */
    static void takeOut(int id) throws Exception {
        short[] e = attributes(actor(id));
        GameMenuTest.serially(() -> {
            e[2] |= 256;
            e[18] = 0;
        });
    }

    static short[] attributes(Object actor) throws Exception {
        return (short[]) Harness.get(actor, "attributes");
    }

    static short[] stats(Object actor) throws Exception {
        return (short[]) Harness.get(actor, "stats");
    }

    /** A static number field, e.g. num(GC, "cameraX"). */
    static int num(String type, String name) throws Exception {
        return ((Number) Harness.get(type, name)).intValue();
    }

    /** Calls an instance method whose parameter count matches. */
    static Object invoke(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    Object[] all = new Object[args.length + 1];
                    all[0] = target;
                    System.arraycopy(args, 0, all, 1, args.length);
                    try {
                        return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Holds a key until done holds or ms pass (a held key walks; the hero stops when released). */
    static void hold(int code, long ms, Harness.Check done) throws Exception {
        Harness.press(code);
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !done.ok()) {
            Thread.sleep(20);
        }
        Harness.release(code);
        Thread.sleep(150);
    }

    /**
     * Holds the key until the hero's coordinate (index 8 x, 9 y) is down to the wall's side, 16, or 15 s
     * pass, then for ten frames more, pushing into the wall.
     */
    static void walkToWall(int code, int index) throws Exception {
        short[] a = attributes(hero());
        hold(code, 15000, () -> {
            if (a[index] > 16) {
                return false;
            }
            for (int i = 0; i < 10; i++) {
                Harness.settle();
            }
            return true;
        });
    }

    @Test
    public void arrowsWalkAndTurnWallsStopTheHeroCameraFollows() throws Exception {
        enterScene();
        takeOut(3); // the slime and the bandit
        takeOut(4);
        short[] a = attributes(hero());
        invoke(hero(), "setPosition", (short) 200, (short) 248); // the road, clear of the pickups
        int x = a[8];
        hold(-4, 5000, () -> a[8] > x);
        assertTrue("walked right", a[8] > x);
        assertEquals("faces right", 1, a[15]);
        assertEquals("camera centred on the hero", a[8] - 120, num(GC, "cameraX"));
        assertEquals(a[9] - 160, num(GC, "cameraY"));

        walkToWall(-3, 8);
        assertEquals("faces left", 0, a[15]);
        assertEquals("stopped by the wall column 0 (px 0..15)", 16, a[8]);
        assertEquals("camera clamped at the left edge", 0, num(GC, "cameraX"));
        walkToWall(-1, 9);
        assertEquals("stopped by the wall row 0", 16, a[9]);
        assertEquals("pushing into the wall does not slide along it", 16, a[8]);
        assertEquals(0, num(GC, "cameraY"));
    }

    @Test
    public void cameraClampsToTheMap() throws Exception {
        enterScene();
        int w = ((Number) Harness.call("unnamed.MapData", "getWidth")).intValue();
        int h = ((Number) Harness.call("unnamed.MapData", "getHeight")).intValue();
        int[][] cases = { // centre x, y -> camera x, y
            {240, 240, 120, 80}, {0, 0, 0, 0}, {5000, 5000, w - 240, h - 320}, {119, 500, 0, h - 320}};
        for (int[] c : cases) { // between two frames: each frame's cameraFollow moves the camera back to the hero
            GameMenuTest.serially(() -> {
                Harness.call(GC, "setCamera", c[0], c[1]);
                assertEquals(c[2], num(GC, "cameraX"));
                assertEquals(c[3], num(GC, "cameraY"));
            });
        }
        Harness.call(GC, "cameraFollow");
    }

    @Test
    public void walkingOntoPickupsAddsMoneyAndItemWithMessages() throws Exception {
        enterScene();
        Object hero = hero();
        // scene 0: 50 money at (280, 264), a Red Potion at (168, 264); the hero walks along row y 264
        invoke(hero, "setPosition", (short) 240, (short) 264);
        int money = (Integer) Harness.get(hero, "money");
        hold(-4, 3000, () -> (Integer) Harness.get(hero, "money") != money);
        assertEquals(money + 50, Harness.get(hero, "money"));
        assertTrue("message line", num(GC, "messageCount") > 0);
        String[] texts = (String[]) Harness.get(GC, "messageTexts");
        assertTrue(String.join("|", texts), String.join("|", texts).contains("50"));

        int potions = bagCount(1, 0);
        hold(-3, 3000, () -> bagCount(1, 0) != potions);
        assertEquals("a Red Potion more in the bag", potions + 1, bagCount(1, 0));
        assertTrue(String.join("|", (String[]) Harness.get(GC, "messageTexts")).contains("Red Potion"));
    }

    /** The stack count of item id of ItemFactory type in the hero's bag (type 1, id 0: Red Potions). */
    static int bagCount(int type, int id) throws Exception {
        Object item = ((Hashtable<?, ?>) Harness.get(hero(), "bag")).get(String.valueOf((type << 28) | (id << 20) | (1 << 16)));
        return item == null ? 0 : ((Number) Harness.get(item, "count")).intValue();
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Image hud() throws Exception {
        Image image = Image.createImage(240, 320);
        // between two frames: paintHud lends SpriteSet.suits to the UI frames while it draws
        GameMenuTest.serially(() -> Harness.call("unnamed.MenuScreen", "paintHud", image.getGraphics()));
        return image;
    }

    @Test
    public void hudBarsFollowTheHeroAndTheMapDraws() throws Exception {
        enterScene();
        short[] s = stats(hero());
        short[] box = (short[]) Harness.call("unnamed.UiData", "getFrameBox", 17, 4); // HP bar
        int y = box[1] + box[3] / 2;
        short hp = s[0];
        s[0] = s[1];
        Image full = hud();
        s[0] = (short) (s[1] / 4);
        Image quarter = hud();
        s[0] = hp;
        // the HP bar is anchored to the right: a quarter keeps its right end only
        assertNotEquals("left end empties", pixel(full, box[0] + 2, y), pixel(quarter, box[0] + 2, y));
        assertEquals("right end stays", pixel(full, box[0] + box[2] - 2, y), pixel(quarter, box[0] + box[2] - 2, y));

        Image map = Image.createImage(240, 320);
        Graphics g = map.getGraphics();
        Harness.call("unnamed.MapData", "draw", g, 0, 0);
        assertNotEquals("grass at cell (1, 1)", 0, pixel(map, 24, 24));
        assertNotEquals("wall and grass differ", pixel(map, 8, 24), pixel(map, 24, 24));
    }

    @Test
    public void tapsInTheSceneActLikeKeys() throws Exception {
        enterScene();
        short[] a = attributes(hero());
        invoke(hero(), "setPosition", (short) 200, (short) 264);
        Thread.sleep(200);
        int x = a[8];
        int sx = a[8] - num(GC, "cameraX");
        int sy = a[9] - num(GC, "cameraY");
        Harness.tap(sx + 80, sy - 10);
        assertTrue("a tap right of the hero walks right", a[8] > x);
        assertEquals(1, a[15]);

        Harness.tap(235, 315, () -> Harness.state() == 10); // right corner button = right soft key
        assertEquals("game menu", 10, Harness.state());
        Harness.key(-7, () -> Harness.state() == 3);
        assertEquals(3, Harness.state());
    }
}
