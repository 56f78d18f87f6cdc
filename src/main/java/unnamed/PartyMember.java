/*
 * A member record whose only state is the stats array built by ItemFactory.createSkill. Entry 0
 * selects how effects apply, entry 1 is the row into the GameData member tables, entry 2 the level
 * and entry 3 the experience towards the next level. Derived values are computed from
 * GameData.memberGrowth on each call, not stored.
 */
package unnamed;

public final class PartyMember
{
    
    
    public short[] stats = null;



    
    /**
     * Stats 0 to 3 grow linearly with level as growth[8 + n] + growth[4 + n] * level, so with
     * growth[8] = 10, growth[4] = 3 and level 2, stat 0 is 16. Stat 4 is a fixed value from
     * memberInfo, any other id gives -1, and results wrap past 32767 in the short cast.
     */
    public final short getStat(byte statId)
    {
        short[] growth = GameData.memberGrowth[this.stats[1]];

        switch (statId)
        {
        case 0: 
        return (short)(growth[8] + growth[4] * this.stats[2]);
        
        case 1: 
        return (short)(growth[9] + growth[5] * this.stats[2]);
        
        case 2: 
        return (short)(growth[10] + growth[6] * this.stats[2]);
        
        case 3: 
        return (short)(growth[11] + growth[7] * this.stats[2]);
        
        case 4: 
        return GameData.memberInfo[this.stats[1]][8];
        
        
        }
        return -1;
    }
    
    
    /**
     * amount is not used, and each call adds one. When the count reaches stat 3 and the level is
     * below 12, the count restarts at 0 and the level rises, so level 12 is the cap.
     */
    public final void addExp(byte amount)
    {
        this.stats[3] +=1;
        if (this.stats[3] >= getStat((byte) 3) && this.stats[2] < 12)
        {
        this.stats[3] = 0;
        this.stats[2] +=1;
        }
    }
    
    
    /**
     * Takes only the even entries of the member's frame data as effect ids and applies each at the
     * current level. Kind 1 passes 0 as the last argument and kind 2 passes 8; other kinds apply
     * nothing.
     */
    public final void applyEffects(ActorBase target)
    {
        short[] effects = getFrames();
        if ((effects == null) || (effects.length == 0))
        {
        return;
        }
        switch (this.stats[0])
        {
        case 1: 
        for (byte i = 0; i < effects.length; i += (byte) 2)
        {
        target.addEffect((byte)effects[i], (byte)this.stats[2], (short) 0);
        }
        break;
        case 2: 
        for (byte i = 0; i < effects.length; i += (byte) 2)
        {
        target.addEffect((byte)effects[i], (byte)this.stats[2], (short) 8);
        }
        }
    }
    
    
    /**
     * Joins column 0 of the member text, the level number and a fixed suffix character.
     */
    public final String getLevelLabel()
    {
        StringBuffer buf = new StringBuffer();
        return buf.append(GameData.memberText[this.stats[1]][0]).append(this.stats[2]).append("级").toString();
    }
    
    public final short[] getFrames ()
    {
        return GameData.memberFrames[this.stats[1]];
    }
    
    public final String getName ()
    {
        return GameData.memberText[this.stats[1]][1];
    }

    // The skill's description, shown in the info box of the skill and pet pages.
    public final String getInfo ()
    {
        return GameData.memberText[this.stats[1]][3];
    }
    
    
    public final short getCategory ()
    {
        return GameData.memberInfo[this.stats[1]][1];
    }
    
    public final short getKind ()
    {
        return GameData.memberInfo[this.stats[1]][0];
    }



}
