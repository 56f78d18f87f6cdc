/*
 * Loads the flyer.bin resource into two static tables, groups of four-short entries and groups of
 * fourteen-short entries. The stream is a fixed sequence of count-prefixed sections, so each
 * section must be consumed in full for the next one to line up. spriteSets is assigned before the
 * frame section is read, so a read error midway leaves the tables only as far as they were
 * assigned. The error is printed, and the stream is then closed.
 */
package unnamed;

import java.io.DataInputStream;

public final class FlyerData
{
    
    
    /**
     * Groups of four-short entries, indexed by group and then by entry within the group.
     */
    static short[][][] spriteSets;

    /**
     * Groups of fourteen-short entries, filled after spriteSets from the next section of the same
     * stream.
     */
    static short[][][] frameSets;


    public static void loadFlyerData()
    {
        DataInputStream in = null;
        try
        {
        in = GameGraphics.openResource("flyer.bin");
        // Every count and value is read as a big-endian short through DataInputStream: an outer
        // group count, then a count for each group.
        short[][][] sprites = new short[in.readShort()][][];
        for (int i = 0; i < sprites.length; i++)
        {
        short[][] group = new short[in.readShort()][];
        for (int j = 0; j < group.length; j++)
        {
        short[] entry = new short[4];
        entry[0] = in.readShort();
        entry[1] = in.readShort();
        entry[2] = in.readShort();
        entry[3] = in.readShort();
        group[j] = entry;
        }
        sprites[i] = group;
        }
        spriteSets = sprites;
        short[][][] frames = new short[in.readShort()][][];
        for (int i = 0; i < frames.length; i++)
        {
        short[][] group = new short[in.readShort()][];
        for (int j = 0; j < group.length; j++)
        {
        short[] entry = new short[14];
        entry[0] = in.readShort();
        entry[1] = in.readShort();
        entry[2] = in.readShort();
        entry[3] = in.readShort();
        entry[4] = in.readShort();
        // A negative field 4 is raised by 360, so -90 is stored as 270; values below -360 stay
        // negative.
        if (entry[4] < 0)
        {
        entry[4] += 360;
        }
        entry[5] = in.readShort();
        entry[6] = in.readShort();
        entry[7] = in.readShort();
        entry[8] = in.readShort();
        entry[9] = in.readShort();
        entry[10] = in.readShort();
        entry[11] = in.readShort();
        entry[12] = in.readShort();
        entry[13] = in.readShort();
        group[j] = entry;
        }
        frames[i] = group;
        }
        frameSets = frames;
        
        // The remaining sections are read but not kept
        short[][][] discardedSets = new short[in.readShort()][][];
        for (int i = 0; i < discardedSets.length; i++)
        {
        short[][] group = new short[in.readShort()][];
        for (int j = 0; j < group.length; j++)
        {
        short[] entry = new short[5];
        entry[0] = in.readShort();
        entry[1] = in.readShort();
        entry[2] = in.readShort();
        entry[3] = in.readShort();
        entry[4] = in.readShort();
        group[j] = entry;
        }
        discardedSets[i] = group;
        }
        short[][] controls = new short[in.readShort()][];
        for (int i = 0; i < controls.length; i++)
        {
        // The stored count is doubled, so 3 means six values, each read as a single signed byte
        // widened to short.
        short[] values = new short[in.readShort() << 1];
        for (int j = 0; j < values.length; j++)
        {
        values[j] = in.readByte();
        // The row is assigned inside the loop, so a zero-length row leaves controls[i] null.
        controls[i] = values;
        }
        }
        short[][][] points = new short[in.readShort()][][];
        for (int i = 0; i < points.length; i++)
        {
        short[][] group = new short[in.readShort()][];
        for (int j = 0; j < group.length; j++)
        {
        System.out.println("");
        short[] entry = new short[3];
        entry[0] = in.readShort();
        entry[1] = in.readShort();
        entry[2] = in.readShort();
        group[j] = entry;
        }
        points[i] = group;
        }
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
        try
        {
        // If openResource failed, in is still null, and the NullPointerException from close is
        // swallowed here.
        in.close();
        }
        catch (Exception ex)
        {}
    }
}
