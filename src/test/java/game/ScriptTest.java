/*
 * Plays one new game through the scene scripts of scenes 0 and 1, in name order, so each test
 * starts where the previous one left the hero. The helpers move the hero either by holding an
 * arrow or by setting his position. They also poll fields by their string form until they match.
 * The tests wait on game states by number: 3 play, 8 dialog, 12 choice, 9 camera move, 10 shop, 11
 * darkening, 6 trailer, 5 ending, 1 title.
 */
package game;

import static game.WorldTest.actor;
import static game.WorldTest.hero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Scene scripts played from a new game in scene 0:
 * the hint bar of the entry script, the elder's talk, the trailer trigger, the door to scene 1 and
 * back, and the ending in scene 1. The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    static final String GC = "game.GameCanvas";
    static final String SD = "unnamed.ScriptData";

    @BeforeClass
    public static void newGame() throws Exception {
        WorldTest.newGame();
    }

    /**
     * Index 8 of an actor's attributes is x and index 9 is y, in pixels.
     */
    static short attr(Object actor, int i) throws Exception {
        return WorldTest.attributes(actor)[i];
    }

    static void place(int x, int y) throws Exception {
        WorldTest.invoke(hero(), "setPosition", (short) x, (short) y);
    }

    /**
     * Reads layer 0 at the centre of a 16-pixel tile, so tile (11, 12) is read at pixel (184,
     * 200).
     */
    static int tile(int x, int y) throws Exception {
        return ((Number) Harness.call("unnamed.MapData", "getLayerCell", (byte) 0, (short) (x * 16 + 8), (short) (y * 16 + 8))).intValue();
    }

    /**
     * Flags 0 and 1 are the clouds and fireflies, and a flag counts as on only when it equals 1.
     */
    static boolean ambient(int i) throws Exception {
        return ((byte[]) Harness.get("game.AmbientEffects", "flags"))[i] == 1;
    }

    /** Holds an arrow until the hero passes the given coordinate (index 8 x, 9 y) or the state changes. */
    static void walk(int key, int index, int until) throws Exception {
        // The arrow stays held across frames. The loop stops when the coordinate reaches until,
        // after 5 s, or when the state leaves 3, as a trailer or door does.
        Harness.press(key);
        long end = System.currentTimeMillis() + 5000;
        int from = attr(hero(), index);
        while (Harness.state() == 3 && System.currentTimeMillis() < end
                && (until > from ? attr(hero(), index) < until : attr(hero(), index) > until)) {
            Thread.sleep(20);
        }
        Harness.release(key);
    }

    static boolean waitFor(String type, String name, Object value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Comparing string forms lets a short, byte or int field match an int literal, and a null
        // field match null, since both give "null".
        while (!String.valueOf(Harness.get(type, name)).equals(String.valueOf(value))) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    public void a_hintBarWaitsForTheKeyItNames() throws Exception {
        // The entry script (auto, once per scene entry) shows the hint bar of record 7: "Press 5".
        long end = System.currentTimeMillis() + 5000;
        // Polls up to 5 s for the entry script to open the hint bar.
        while (Harness.get(GC, "tipBox") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("hint bar up", Harness.get(GC, "tipBox"));
        int y = attr(hero(), 9);
        // Key -1, up, must leave y unchanged while the bar waits for fire (-5).
        Harness.key(-1);
        assertEquals("a key the hint does not name is held back", y, attr(hero(), 9));
        assertNotNull(Harness.get(GC, "tipBox"));
        Harness.key(-5);
        assertTrue("the bar closes", waitFor(GC, "tipBox", null, 3000));
        // A running value of -1 is what each test here waits for before going on.
        assertTrue(waitFor(SD, "running", -1, 2000));
        assertEquals(3, Harness.state());
        assertTrue("then the script turns the clouds and fireflies on", ambient(0) && ambient(1));
    }

    @Test
    public void b_talkToTheElder() throws Exception {
        // Walks up until y is 232 or less, the spot from which fire reaches the elder.
        walk(-1, 9, 232);
        assertTrue("hero within 40 px of the elder", attr(hero(), 9) <= 232);
        int money = ((Number) Harness.get(hero(), "money")).intValue();
        int actorsBefore = count();
        // The dialog modes and game states met along the way are collected in sorted sets and
        // checked after the loop.
        Set<Integer> modes = new TreeSet<>();
        Set<Integer> states = new TreeSet<>();
        Harness.key(-5);
        assertTrue("fire next to the elder starts his script", Harness.waitState(8, 2000));
        assertEquals("Hello, traveller!", Harness.get(GC, "dialogText"));
        modes.add(0);
        Thread.sleep(300);
        // A tap at the centre of the 240 x 320 screen must advance the dialog as fire does.
        Harness.tap(120, 160); // touch: a tap confirms a dialog
        assertTrue("the tap goes on to the next dialog", waitFor(GC, "dialogMode", 1, 2000));
        // Runs up to 60 rounds until the shop, state 10, is open. It sends fire in play, dialog
        // and choice states and otherwise waits 100 ms.
        for (int i = 0; i < 60 && Harness.state() != 10; i++) {
            int s = Harness.state();
            states.add(s);
            if (s == 8) {
                modes.add(((Number) Harness.get(GC, "dialogMode")).intValue());
            }
            if (s == 3 || s == 8 || s == 12) {
                Harness.key(-5); // talk, next page, "Yes"
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals("dialog modes", "[0, 1, 2, 3, 4]", modes.toString());
        assertTrue("choice and camera move " + states, states.contains(12) && states.contains(9));
        assertEquals("the script opens shop 0", 10, Harness.state());
        // Results of the script: 100 more money, quest 0 at step 1, tile 1 at (11, 12), one more
        // actor and a non-empty bag.
        assertEquals(money + 100, ((Number) Harness.get(hero(), "money")).intValue());
        assertEquals(1, ((Number) Harness.call("unnamed.Progress", "getQuest", 0)).intValue());
        assertEquals("the path tile", 1, tile(11, 12));
        assertEquals("a pickup appears", actorsBefore + 1, count());
        assertTrue("the gift is in the bag", ((Hashtable<?, ?>) Harness.get(hero(), "bag")).size() > 0);
        // Key -7, the right soft key, closes the shop.
        Harness.key(-7);
        assertTrue("back to play once the shop closes", Harness.waitState(3, 3000));
        assertTrue(waitFor(SD, "running", -1, 1000));
        // The next talk starts where NEXT pointed: "Welcome back!", then the shop again.
        Harness.key(-5);
        assertTrue(Harness.waitState(8, 3000));
        assertEquals("Welcome back!", Harness.get(GC, "dialogText"));
        for (int i = 0; i < 5 && Harness.state() != 10; i++) {
            Harness.key(-5);
        }
        assertEquals(10, Harness.state());
        Harness.key(-7);
        assertTrue(Harness.waitState(3, 3000));
    }

    @Test
    public void c_trailerPlaysAndPlayResumes() throws Throwable {
        // From (240, 296) the hero walks down to y 330, which crosses the trailer trigger.
        place(240, 296);
        Thread.sleep(200);
        walk(-2, 9, 330);
        assertTrue("the trailer plays " + Harness.state() + " " + attr(hero(), 8) + "," + attr(hero(), 9), Harness.waitState(6, 2000));
        int npcX = attr(actor(2), 8);
        // Waits up to 5 s for actor 2's x to change while the trailer plays, or for the trailer to
        // end first.
        for (int i = 0; i < 250 && attr(actor(2), 8) == npcX && Harness.state() == 6; i++) {
            Thread.sleep(20);
        }
        assertTrue("the elder walks in it", attr(actor(2), 8) != npcX || Harness.state() != 6);
        assertTrue("play resumes", Harness.waitState(3, 5000));
        assertEquals(-1, ((Number) Harness.get(GC, "trailerIndex")).intValue());
    }

    @Test
    public void d_doorToSceneOneAndBack() throws Throwable {
        // The hero is placed on the money pickup of record 5. It counts as taken once a message
        // appears or bit 256 of its attribute 2 is set.
        place(280, 264); // the money pickup (record 5): taken, kept hidden by the scene save
        assertTrue(waitFor(GC, "messageCount", 1, 2000) || (attr(actor(5), 2) & 256) != 0);
        Thread.sleep(300);
        assertTrue("pickup taken", (attr(actor(5), 2) & 256) != 0);
        place(424, 232);
        // From (424, 232) the hero walks right to x 470, into the door. The screen darkens (state
        // 11), then play resumes in scene 1 at (56, 152).
        walk(-4, 8, 470);
        assertTrue("the screen darkens", Harness.waitState(11, 2000));
        assertTrue(Harness.waitState(3, 20000));
        assertEquals(1, ((Number) Harness.get(GC, "currentScene")).intValue());
        assertEquals(56, attr(hero(), 8));
        assertEquals(152, attr(hero(), 9));
        assertTrue("the door script turned the effects off", !ambient(0) && !ambient(1));
        // Walking left toward x 0 in scene 1 reaches the door back, and the hero returns to scene
        // 0 at x 424.
        walk(-3, 8, 0);
        assertTrue(Harness.waitState(11, 2000));
        assertTrue(Harness.waitState(3, 20000));
        assertEquals(0, ((Number) Harness.get(GC, "currentScene")).intValue());
        assertEquals(424, attr(hero(), 8));
        // Back in scene 0, the path tile and the taken pickup persist and no second hint bar
        // shows, yet the entry script turns the effects on again.
        assertEquals("the path tile comes back", 1, tile(11, 12));
        assertTrue("the pickup stays taken", (attr(actor(5), 2) & 256) != 0);
        Thread.sleep(500);
        assertNull("no second hint bar", Harness.get(GC, "tipBox"));
        assertTrue("the entry script ran again", ambient(0) && ambient(1));
    }

    @Test
    public void e_theEnding() throws Throwable {
        walk(-4, 8, 470);
        assertTrue(Harness.waitState(11, 2000));
        assertTrue(Harness.waitState(3, 20000));
        // The hero is placed just below the end NPC. Fire is sent in play or choice states until
        // state 5, the ending.
        place(248, 160); // the end NPC (record 4) stands at (248, 136)
        Thread.sleep(200);
        for (int i = 0; i < 30 && Harness.state() != 5; i++) {
            if (Harness.state() == 3 || Harness.state() == 12) {
                Harness.key(-5);
            } else {
                Thread.sleep(100);
            }
        }
        assertEquals("the end", 5, Harness.state());
        // The first fire only closes the last tip, so the state stays 5. The second fire returns
        // to the title.
        Harness.key(-5); // closes the script's last tip
        assertEquals(5, Harness.state());
        Harness.key(-5);
        assertTrue("any key back to the title", Harness.waitState(1, 3000));
    }

    @Test
    public void f_aNewGameStartsTheScriptsAfresh() throws Exception {
        // After newGame, the elder's entry in ScriptData.pending is 0 again, so his talk starts
        // from the top.
        WorldTest.newGame();
        assertEquals("the elder starts from the top", 0, ((short[]) Harness.get(SD, "pending"))[0]);
        long end = System.currentTimeMillis() + 5000;
        while (Harness.get(GC, "tipBox") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("the hint bar shows again", Harness.get(GC, "tipBox"));
    }

    @Test
    public void g_aBoxDialogAfterABubbleKeepsTheSignsAfterItsIcon() throws Throwable {
        java.util.List<String> names = java.util.Arrays.asList((String[]) Harness.get(SD, "texts"));
        short[][] signs = (short[][]) Harness.get(SD, "signTable");
        // Finds the two dialogs by their text in ScriptData.texts.
        int bubble = names.indexOf("Hello, traveller!"), box = names.indexOf("The wind grows cold...");
        int[] color = new int[1];
        // On the serial path, it first shows the bubble in mode 0, then a box in mode 2 whose sign
        // row is replaced. The finally block restores that row and returns to play even if a call
        // throws.
        GameMenuTest.serially(() -> {
            short[] kept = signs[box];
            try {
                Harness.set(GC, "dialogActorId", (short) 0);
                Harness.set(GC, "dialogMode", (short) 0);
                Harness.set(GC, "dialogTextIndex", (short) bubble);
                Harness.call(GC, "setGameState", (byte) 8); // a bubble without icons
                signs[box] = new short[] {0, 1, 1, 1, 2, 3}; // an icon, then colour 3
                Harness.set(GC, "dialogMode", (short) 2);
                Harness.set(GC, "dialogTextIndex", (short) box);
                Harness.call(GC, "setGameState", (byte) 8);
                // Draws onto a throwaway 240 x 320 image using the current dialog rectangle. The
                // colour it saves must be palette entry 3.
                Harness.call(GC, "drawDialogText", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), 2, Harness.get(GC, "dialogRect"));
                color[0] = ((Number) Harness.get(GC, "dialogColorSaved")).intValue();
            } finally {
                signs[box] = kept;
                Harness.call(GC, "setGameState", (byte) 3);
            }
        });
        assertEquals(((int[]) Harness.get("unnamed.GameGraphics", "palette"))[3], color[0]);
    }

    @Test
    public void h_aCameraMoveAtSpeedZeroGoesAtFive() throws Throwable {
        int[] dx = new int[1];
        GameMenuTest.serially(() -> {
            // The target is 100 px right of the view centre (cameraX + 120) at the same height
            // (cameraY + 160). With chaseSpeed 0, the first step chaseDx must come out as 5.
            Harness.set(GC, "targetX", WorldTest.num(GC, "cameraX") + 120 + 100);
            Harness.set(GC, "targetY", WorldTest.num(GC, "cameraY") + 160);
            Harness.set(GC, "chaseSpeed", 0);
            Harness.call(GC, "setGameState", (byte) 9);
            dx[0] = WorldTest.num(GC, "chaseDx");
        });
        assertEquals("100 px to the right", 5, dx[0]);
        // Once the move is done, play resumes in state 3.
        assertTrue(Harness.waitState(3, 5000));
    }

    /**
     * Counts the non-null slots in GameCanvas.actors, so a new pickup raises the count by one.
     */
    private static int count() throws Exception {
        int n = 0;
        for (Object a : (Object[]) Harness.get(GC, "actors")) {
            n += a == null ? 0 : 1;
        }
        return n;
    }
}
