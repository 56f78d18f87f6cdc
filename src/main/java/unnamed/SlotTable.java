package unnamed;

/**
 * Counters kept for the running game. A new game zeroes every count (GameCanvas, loadMode 0).
 * They are not saved.
 */
public final class SlotTable {

    public static final SlotTable[] slots = new SlotTable[16];

    public short count = 0;

    static {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new SlotTable();
        }
    }
}
