package unnamed;

/**
 * One quest: its texts and reward. state mirrors Progress.values[Progress.QUEST_BASE + id] and is
 * refreshed by Progress.getActiveQuests / getFinishedQuests, which the quest screen calls first.
 */
public final class Quest {

    public String title;
    public String description;
    /** 0 not taken, 1..98 active, 99 done but not handed in, 100 handed in (see Progress). */
    public short state = 0;
    public short money;
    /** Consumable (item type 1) id given as reward, -1 for none. */
    public short itemId;
    public short itemCount;

    public static final Quest[] all = {
        new Quest("Clear the Path", "Beat the monsters near the village, then talk to the elder.", 100, 0, 2),
        new Quest("Old Letter", "Take the old letter to the east camp.", 50, 4, 1),
    };

    private Quest(String title, String description, int money, int itemId, int itemCount) {
        this.title = title;
        this.description = description;
        this.money = (short) money;
        this.itemId = (short) itemId;
        this.itemCount = (short) itemCount;
    }
}
