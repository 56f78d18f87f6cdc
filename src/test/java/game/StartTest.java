package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsMusicQuestionThenTitleMenu() throws Exception {
        Harness.start();
        assertTrue("music question", Harness.waitState(13, 10000));
        Harness.key(-6);
        assertTrue("title menu", Harness.waitState(1, 5000));
    }
}
