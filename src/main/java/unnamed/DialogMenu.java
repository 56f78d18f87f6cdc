package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import game.GameCanvas;

public final class DialogMenu extends ActorBase
{
    
    
    public boolean visited = false;
    public int[][] optionRows = null;
    public byte step = 0;
    // Hint bar frame counter: scroll offset of a long step text, blink phase of a short one,
    // then the frames the closing text has shown.
    public short tick = 0;



    
    
    /**
     * The behaviour depends on the base type. Unknown types still return true.
     */
    public final boolean update()
    {
        switch (GameCanvas.baseTypes[this.attributes[0]])
        {
        
        case 101: 
        if (resetIfReady())
        {
        return false;
        }
        return true;
        
        case 102: 
        if (GameCanvas.trailerOwner != this)
        {
        ActorBase hero = GameCanvas.hero;
        short[] bound = this.getBounds();
        // Takes over when already visited or when the hero stands inside the bounds. The previous
        // trailerOwner is cleared through trackIndex -1.
        if ((this.visited) || (GameGraphics.containsPoint(hero.attributes [8], hero.attributes [9], bound)))
        {
        if ((GameCanvas.trailerOwner != null) && (GameCanvas.trailerOwner != this))
        {
        GameCanvas.trailerOwner.trackIndex = -1;
        this.setFlag (256);
        }
        GameCanvas.trailerIndex = GameCanvas.findTrailer(this.attributes[1]);
        GameCanvas.trailerOwner = this;
        GameCanvas.trailerFrame = -1;
        if (GameCanvas.hero.hasFlag(8))
        {
        GameCanvas.hero.setState((short) 0);
        }
        // Clears held and queued keys so that input from before the takeover does not select an
        // option.
        KeyInput.reset();
        }
        }
        return true;
        
        case 104: 
        return true;
        }
        return true;
    }
    
    
    public final void save(DataOutputStream out){}
    
    
    public final void load(DataInputStream in) {}
    
    /**
     * Builds attributes[17] rows, each using three attributes from 19 + 3i. Example: row 1 reads
     * 22, 23 and 24.
     */
    public final void startHint()
    {
        this.step = 0;
        this.tick = 0;
        this.optionRows = new int[this.attributes[17]][3];
        for (int i = 0; i < optionRows.length; i++)
        {
        optionRows[i][0] = this.attributes[19 + (i * 3)];
        int action = 0;
        // Each character of the option string names a key whose mask is added
        String content = GameCanvas.strings [this.attributes[20 + (i * 3)]];
        for (int j = 0; j < content.length(); j++)
        {
        // For the digit codes 48-57 the masks match keyToMask. 97 and 98 give the same masks as
        // codes 6 and 7 there. Other characters add nothing.
        switch (content.charAt(j))
        {
        
        case 51: 
        action |= 64;
        break;
        
        case 55: 
        action |= 256;
        break;
        
        case 57: 
        action |= 512;
        break;
        
        case 97: 
        action |= 4096;
        break;
        
        case 98: 
        action |= 8192;
        break;
        
        case 50: 
        action |= 1;
        break;
        
        case 56: 
        action |= 2;
        break;
        
        case 52: 
        action |= 4;
        break;
        
        case 54: 
        action |= 8;
        break;
        
        case 48: 
        action |= 16;
        break;
        
        case 49: 
        action |= 32;
        break;
        
        case 53: 
        action |= 16384;
        break;
        }
        
        }
        optionRows[i][1] = action;
        optionRows[i][2] = this.attributes[21 + (i * 3)];
        }
        // The rows are complete before the tip box is shown.
        GameCanvas.tipBox = this;
        GameCanvas.setGameState ((byte) 3);
    }

    /**
     * The hint is over: finished stops resetIfReady from running the actor's script again.
     */
    public final void finish()
    {
        this.finished = true;
    }



}
