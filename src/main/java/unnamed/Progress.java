package unnamed;

/**
 * Game variables and the quest log. values is saved by SaveManager (all 127 entries). Layout:
 * 39..44 lock main menu tab 0..5 when 1 (MenuScreen), 100..126 quest states; the rest unused.
 */
public final class Progress {

    public static final short[] values = new short[127];
    /** The same array as values: MenuScreen locks tab b when flags[39 + b] == 1. */
    public static final short[] flags = values;

    public static final int QUEST_BASE = 100;

    /** Done, not handed in: listed as active with a suffix by the quest screen. */
    public static final short DONE = 99;
    public static final short HANDED_IN = 100;

    /** Quest step (0 not taken, 1..98 active, 99 done, 100 handed in); script command IFQUEST. */
    public static int getQuest(int quest) {
        return values[QUEST_BASE + quest];
    }

    /**
     * Script: sets a quest's step (accept 1, done 99, hand in 100). The script shows the message
     * and gives the reward itself.
     */
    public static void setQuest(int quest, int step) {
        values[QUEST_BASE + quest] = (short) step;
        Quest.all[quest].state = (short) step;
    }

    /** Active and done-but-not-handed-in quests, in id order. */
    public static int[] getActiveQuests() {
        return list(1, DONE);
    }

    public static int[] getFinishedQuests() {
        return list(HANDED_IN, HANDED_IN);
    }

    /** Ids of the quests whose state lies in from..to. */
    private static int[] list(int from, int to) {
        sync();
        int n = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].state >= from && Quest.all[i].state <= to) {
                n++;
            }
        }
        int[] ids = new int[n];
        n = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].state >= from && Quest.all[i].state <= to) {
                ids[n++] = i;
            }
        }
        return ids;
    }

    /** Quest states follow values, which a load overwrites. */
    private static void sync() {
        for (int i = 0; i < Quest.all.length; i++) {
            Quest.all[i].state = values[QUEST_BASE + i];
        }
    }

    public static String getRewardText(int quest) {
        Quest q = Quest.all[quest];
        StringBuffer sb = new StringBuffer();
        if (q.money > 0) {
            sb.append("Money x").append(q.money);
        }
        if (q.itemId >= 0 && q.itemCount > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(ItemFactory.getItemName((short) 1, q.itemId)).append(" x").append(q.itemCount);
        }
        if (sb.length() == 0) {
            sb.append("None");
        }
        return sb.toString();
    }
}
