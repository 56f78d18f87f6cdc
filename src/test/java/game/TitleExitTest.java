package game;

import static game.WorldTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** From the start: right soft leaves the music off, more games opens the about link, the exit page by taps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleExitTest {
    static final String GC = "game.GameCanvas";
    /** The messages of the Headless host, which reports each platformRequest as one. */
    static final List<String> requests = new Vector<>();

    static boolean waitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 40 && requests.size() < count; i++) {
            Thread.sleep(50);
        }
        return requests.size() >= count;
    }

    @BeforeClass
    public static void boot() throws Exception {
        Message.addListener((level, title, text, e) -> {
            if (text != null && text.contains("the following URL")) {
                requests.add(text);
            }
        });
        Harness.start();
        assertTrue("music question", Harness.waitState(13, 10000));
    }

    @Test
    public void a_rightSoftLeavesMusicOff() throws Exception {
        Harness.key(-7, () -> Harness.state() == 1);
        assertEquals("title menu", 1, Harness.state());
        assertFalse((Boolean) Harness.get("unnamed.SoundManager", "enabled"));
        for (int i = 0; i < 50 && (Boolean) Harness.get(GC, "introPlaying"); i++) {
            Thread.sleep(50);
        }
        Harness.key(-2, () -> num(GC, "subState") == -1); // a key ends the intro
        assertEquals(-1, num(GC, "subState"));
    }

    @Test
    public void b_moreGamesAsksForTheAboutLink() throws Exception {
        for (int i = 0; i < 3 && requests.isEmpty(); i++) {
            Harness.key(-7);
            waitRequests(1);
        }
        assertEquals("platformRequest", 1, requests.size());
        String link = ((String[]) Harness.get("unnamed.ResourceLoader", "helpTexts"))[1];
        assertTrue(requests.get(0), requests.get(0).endsWith(link));
        assertEquals(1, Harness.state());
        Thread.sleep(800); // openUrl waits 200 ms after the request, then clears the keys
    }

    @Test
    public void c_exitPageByTapsCancelThenConfirm() throws Exception {
        Harness.tap(120, 230, () -> num(GC, "menuIndex") == 5); // up: from entry 0 to 5, exit
        assertEquals(5, num(GC, "menuIndex"));
        Harness.tap(120, 250, () -> num(GC, "subState") == 5); // the entry bar: open
        assertEquals(5, num(GC, "subState"));
        Harness.tap(230, 310, () -> num(GC, "subState") == -1); // cancel
        assertEquals(-1, num(GC, "subState"));
        Harness.key(-5, () -> num(GC, "subState") == 5);
        assertEquals(5, num(GC, "subState"));
        requests.clear();
        Harness.tap(5, 310, () -> !(Boolean) Harness.get(GC, "running")); // confirm: the frame loop ends, the link opens, the MIDlet is destroyed
        assertFalse("frame loop ends", (Boolean) Harness.get(GC, "running"));
        assertTrue("platformRequest", waitRequests(1));
        assertTrue(requests.get(0).endsWith(((String[]) Harness.get("unnamed.ResourceLoader", "helpTexts"))[1]));
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() == Harness.midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame("notifyDestroyed: the host's launcher takes over", Harness.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
