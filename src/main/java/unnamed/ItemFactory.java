/*
 * Builds and inspects Item and PartyMember objects from the static GameData tables. An item's type
 * and id sit in bit fields of its packed info, written through setPacked and read through
 * getPacked with the same masks: -268435456 holds the type (0 with a 12-short stat array, 1
 * without) and 267386880 the id. getItems filters the hero's bag by a mode number into a fresh
 * array. writeMember and readMember store a member as its id followed by its stat array, with -1
 * standing for no member.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ItemFactory
{
    
    
    /**
     * Returns null unless type is 0 or 1 and id is not negative. Every new item starts with count
     * 1 and the value 1 in the 983040 field. Only type 0 copies its first 12 stats from
     * GameData.itemStats[id], which must hold at least 12 entries, so a type 1 item keeps the
     * attributes a new Item has.
     */
    public static final Item createItem(short type, short id)
    {
        if ((id < 0) || (type < 0) || (type > 1))
        {
        return null;
        }
        Item item = new Item();
        item.setPacked(-268435456, type);
        item.setPacked(267386880, id);
        item.setPacked(983040, 1 );
        item.count = 1;
        switch (type)
        {
        case 0: 
        item.attributes = new short[12];
        System.arraycopy(GameData.itemStats[id], 0, item.attributes, 0, item.attributes.length);
        break;
        }
        return item;
    }
    
    
    /**
     * Combines the argument shifted left by 20 with the bits 268435456 and 65536: makeItemKey(3)
     * gives 3145728 | 268435456 | 65536 = 271646720. The shift puts the argument inside the
     * 267386880 mask that createItem uses for the id, and the top four bits and the 983040 field
     * each read 1.
     */
    public static final int makeItemKey(short type)
    {
        return (type << 20) | 268435456 | 65536;
    }
    
    
    /**
     * The attributes are copied element by element, so the copy does not share the source array.
     * The count resets to 1 whatever the source had.
     */
    public static final Item copyItem(Item source)
    {
        if (source == null)
        {
        return null;
        }
        Item dest = new Item();
        dest.packedInfo = source.packedInfo;
        dest.count = 1;
        // Only type 0 gets a fresh 12-entry stat array, and source.attributes must then hold at
        // least 12 entries. Any other type leaves attributes as a new Item has them.
        switch (dest.getPacked(-268435456))
        {
        case 0: 
        dest.attributes = new short[12];
        for (int i = 0; i < dest.attributes.length; i++)
        {
        dest.attributes[i] = (source.attributes[i]);
        }
        break;
        
        }
        return dest;
    }

    /**
     * result must hold at least 12 entries, and at least one item must be non-null. A null item
     * counts as all zeros. Example: 5 - 8 gives -3. Differences outside the short range wrap.
     */
    public static final short[] compareStats(Item item, Item other, short[] result)
    {
        for (byte i = 0; i < 12; i++)
        {
        if (other == null)
        {
        result[i] = (item.attributes[i]);
        }
        else if (item == null)
        {
        result[i] = (short) (0 - other.attributes[i]);
        }
        else
        {
        result[i] = (short) (item.attributes[i] - other.attributes[i]);
        }
        }
        return result;
    }

    
    /**
     * Names come from column 0 of GameData.itemNames for type 0 and of GameData.consumableNames
     * for type 1, and id must be a valid row. Any other type returns the text "type error" instead
     * of throwing.
     */
    public static final String getItemName(short type, short id)
    {
        switch (type)
        {
        case 0: 
        return GameData.itemNames[id][0];
        
        case 1: 
        return GameData.consumableNames[id][0];
        
        default: 
        return "type error";
        
        }
    }

    
    /**
     * Unlike getItemName, an unknown type is logged through ErrorLog and gives -1.
     */
    public static final short getItemIconId(short type, short id)
    {
        short iconId = -1;
        switch (type)
        {
        case 0: 
        iconId = GameData.itemIconIds[id][0];
        break;
        
        case 1: 
        iconId = GameData.consumableIconIds[id][0];
        break;
        
        default: 
        ErrorLog.logError("ItemMgr.getGoodsIconID() type error");
        
        }
        return iconId;
    }

    
    /**
     * Fills a seven-entry stats array. Entry 0 comes from GameData.memberInfo[id][1], entry 1 is
     * the id that the PartyMember getters index by, and entry 4 is parsed from
     * GameData.memberText[id][2], or is -1 when that text is null or empty. The other entries stay
     * 0, and text that is not a short number makes Short.parseShort throw NumberFormatException.
     */
    public static final PartyMember createSkill(short id)
    {
        PartyMember member = new PartyMember();
        member.stats = new short[7];
        member.stats[0]  = GameData.memberInfo[id][1];
        member.stats[1]  = id;
        String tmp;
        if (((tmp = GameData.memberText[id][2]) == null) || ("".equals(tmp)))
        {
        member.stats[4]  = -1;
        }
        else
        {
        member.stats[4]  = Short.parseShort(tmp);
        }
        return member;
    }

    
    /**
     * Reads column 6 of GameData.memberInfo, so memberId must be a valid row.
     */
    public static final short getSkillPrice(short memberId)
    {
        return GameData.memberInfo[memberId][6];
    }

    
    
    /**
     * Mode picks the filter. 1 keeps unequipped type 0 items and 2 unequipped type 1 items; 3 to 7
     * keep type 0 items of detail type 0 to 4, and 8 to 12 type 1 items of detail type 0 to 4. 0
     * keeps unequipped items with a positive price, leaving out type 1 items of detail type 1. Any
     * other mode yields an empty array, and items come out in the order the bag's keys enumerate.
     */
    public static Item[] getItems(byte mode, Hero hero)
    {
        Item item = null;
        Vector items = new Vector();
        Enumeration enu = hero.bag.keys();
        switch (mode)
        {
        case 1: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 0) && (!item.equipped ))
        {
        items.addElement(item);
        }
        }
        break;
        case 3: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 0) && (item.getDetailType() == 0))
        {
        items.addElement(item);
        }
        }
        break;
        case 4: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 0) && (item.getDetailType() == 1))
        {
        items.addElement(item);
        }
        }
        break;
        case 5: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 0) && (item.getDetailType() == 2))
        {
        items.addElement(item);
        }
        }
        break;
        case 6: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 0) && (item.getDetailType() == 3))
        {
        items.addElement(item);
        }
        }
        break;
        case 7: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 0) && (item.getDetailType() == 4))
        {
        items.addElement(item);
        }
        }
        break;
        case 8: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 1) && (item.getDetailType() == 0))
        {
        items.addElement(item);
        }
        }
        break;
        case 9: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 1) && (item.getDetailType() == 1))
        {
        items.addElement(item);
        }
        }
        break;
        case 10: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 1) && (item.getDetailType() == 2))
        {
        items.addElement(item);
        }
        }
        break;
        case 11: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 1) && (item.getDetailType() == 3))
        {
        items.addElement(item);
        }
        }
        break;
        case 12: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 1) && (item.getDetailType() == 4))
        {
        items.addElement(item);
        }
        }
        break;
        case 0: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPrice() > 0) && (!item.equipped ) && ((item.getPacked(-268435456) != 1) || (item.getDetailType() != 1) ))
        {
        items.addElement(item);
        }
        }
        break;
        
        
        
        case 2: 
        while (enu.hasMoreElements())
        {
        item = ((Item) hero.bag.get(enu.nextElement()));
        if ((item.getPacked(-268435456) == 1) && (!item.equipped ))
        {
        items.addElement(item);
        }
        }
        break;
        }
        // The Vector is copied into an exact-size array and then emptied; the array holds the
        // bag's own Item objects.
        Item[] result = new Item[items.size()];
        for (int i = 0; i < items.size(); i++)
        {
        result[i] = ((Item) items.elementAt(i));
        }
        items.removeAllElements();
        return result;
    }
    
    /**
     * readMember reads this back as the id, then a length and that many shorts, so this layout and
     * writeShorts must stay in step with it; a null member is written as a lone -1.
     */
    public static final void writeMember(PartyMember member, DataOutputStream out)
    	throws IOException
    {
        if (member == null)
        {
        out.writeShort(-1);
        }
        else
        {
        out.writeShort(member.stats[1]);
        GameGraphics.writeShorts(out, member.stats);
        }
    }
    
    
    public static final PartyMember readMember(DataInputStream in)
    	throws IOException
    {
        short id = in.readShort();
        if (id == -1)
        {
        return null;
        }
        // The default stats built by createSkill are replaced by the saved array. Its length is
        // read from the stream.
        PartyMember member = createSkill(id);
        member.stats = new short[in.readShort()];
        GameGraphics.readShorts(in, member.stats);
        return member;
    }



}
