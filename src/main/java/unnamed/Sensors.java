package unnamed;

/**
 * Values that live across scenes and go into the save (SaveManager writes and reads
 * entries[i].value in order). Every entry is non-null, so the saved layout always matches.
 */
public final class Sensors {

    public static final Sensors[] entries = new Sensors[16];

    public short value = 0;

    static {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Sensors();
        }
    }
}
