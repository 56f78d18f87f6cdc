/*
 * An actor that idles and, when a countdown runs out, picks a random point inside its bounds and
 * switches to state 1. State 1 at once returns to state 0 and restarts the countdown. update
 * dispatches on the state in attributes[3], and onStateChanged picks the animation frame from
 * dirTable.
 */
package unnamed;

public final class MoverEntity extends ActorBase
{
    /**
     * Rows are indexed by the state in attributes[3] and columns by attributes[15]; states 0, 2
     * and 3 share one row, states 1 and 4 the other.
     */
    private static short[][] dirTable = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}};




    public final void onInit()
    {
        this.stats = new short[18];
        this.stats[17] = this.attributes [17];
        // stats[17] is the countdown, seeded from attributes[17]; stats[14] takes the frame
        // duration of animation dirTable[1][0], which is 3.
        this.stats[14] = SpriteSet.sprites[this.attributes [6]].getFrameDuration(dirTable[1][0]);
    }

    public final void onStateChanged()
    {

        super.setAnimFrame (dirTable[this.attributes [3]][this.attributes [15]]);
    }

    
    public final boolean update()
    {
        // When resetIfReady reports true, update returns false and no state handler runs.
        if (resetIfReady())
        {
        return false;
        }
        
        switch (this.attributes[3])
        {
        
        case 1: 
        onWalk();
        return true;
        case 0: 
        onIdle();
        return true;
        case 4: 
        onChase();
        return true;
        
        }
        return false;
    }
    
    public final void onIdle()
    {
        if (!hasFlag(16))
        {
        return;
        }
        // At 0 the target is drawn from bound[0]..bound[2] into stats[15] and from
        // bound[1]..bound[3] into stats[16]. The countdown then stays 0 until onWalk restores it.
        if (this.stats[17] == 0)
        {
        short[] bound = getBounds();
        
        this.stats[15] = GameGraphics.randomInRange ( bound[0], bound[2]);
        this.stats[16] = GameGraphics.randomInRange ( bound[1], bound[3]);
        setState(  (short)1);
        }
        if (this.stats[17]  > 0)
        {
        this.stats[17] -=1;
        }
    }
    
    public final void onWalk()
    {
        setState(  (short) 0);
        this.stats[17] = this.attributes [17];
    }



}
