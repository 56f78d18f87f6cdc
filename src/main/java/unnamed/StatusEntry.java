/*
 * Holds a kind, label, level and fifteen byte slots, each set to -1 on construction, beside a
 * static pool and count.
 */
package unnamed;

public final class StatusEntry
{
    
    
    public byte kind;
    public String label;
    public byte[] slots = new byte[15];
    
    public static StatusEntry pool[];

    public static short count;
    
    public short level = 0;



    public StatusEntry()
    {
        for (int i = 0; i < this.slots.length; i++)
        {
        this.slots[i] = -1;
        }
    }



}
