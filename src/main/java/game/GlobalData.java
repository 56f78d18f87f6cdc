/*
 * Counters and flags that SaveManager stores in ARMS_PUB; addTime adds ticks to counter 0 and to
 * the hero's playTime when a hero exists.
 */
package game;

public final class GlobalData {
    public static int[] counters = new int[4];
    public static boolean[] flags = new boolean[21];
    public static String[] labels = null;
    public static short labelCount = 0;

    public static boolean addTime(byte idx, int ticks) {
        counters[0] = counters[0] + ticks;
        if (GameCanvas.hero != null) {
            GameCanvas.hero.playTime += ticks;
        }
        return false;
    }
}
