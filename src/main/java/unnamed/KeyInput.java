/*
 * Turns key events into per-frame key states. keyPressed ORs a mask into currentKeys and queues a
 * snapshot of it. update, called once per frame, takes the oldest queued snapshot, or the live
 * currentKeys when the queue is empty, and from it derives the keys newly down this frame and any
 * quick repeat press. isHeld, hasPressed, isPressed and isTapped answer from what the last update
 * computed, and reset clears all of it, as DialogMenu does when it takes over.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInput
{
    
    /**
     * The key state the previous update used, against which new presses are found.
     */
    private static int lastKeys;
    private static int pressedKeys;
    private static int tappedKeys;
    /**
     * A press waiting for a repeat to turn into a tap; frameCount counts the updates since it was
     * set.
     */
    private static int pendingKeys;
    private static int frameCount;
    public static int currentKeys;
    // Ring buffer of key states, consumed one per update
    private static int[] keyQueue = new int[6];
    /**
     * queueHead is the next slot to write and queueTail the next to read. Equal values mean empty,
     * so the six slots hold at most five snapshots.
     */
    private static int queueHead;
    private static int queueTail;

    
    public static void reset()
    {
        lastKeys = 0;
        pressedKeys = 0;
        tappedKeys = 0;
        pendingKeys = 0;
        frameCount = 0;
        currentKeys = 0;
        for (int i = 0; i < 6; i++)
        {
        keyQueue[i] = 0;
        }
        queueTail = 0;
        queueHead = 0;
    }

    
    public static boolean enqueueKey(int key)
    {
        // One slot always stays free to tell full from empty; when the queue is full the snapshot
        // is dropped and false is returned.
        if (((queueHead + 1) % 6) == queueTail)
        return false;
        keyQueue[queueHead] = key;
        
        queueHead = ((queueHead + 1) % 6);
        return true;
    }

    
    public static void update()
    {
        int key;
        if (queueHead == queueTail)
        {
        key = currentKeys ;
        }
        else
        {
        key = keyQueue[queueTail];
        queueTail = ((queueTail + 1) % 6);
        }
        // Keys down now but not last frame: with lastKeys 5 and key 7, pressedKeys is 7 & ~5 = 2.
        pressedKeys = key & (lastKeys ^ -1);
        lastKeys = key;
        frameCount++;
        // frameCount is reset to 0 on a first press and is incremented before this test, so the
        // same press 5 updates later makes a tap, while 6 updates later starts a new pending
        // press.
        if (pressedKeys != 0)
        {
        // The same keys pressed again within 6 frames count as a tap
        if ((pendingKeys != 0) && (frameCount < 6) && (pendingKeys == pressedKeys))
        {
        tappedKeys = pressedKeys;
        pendingKeys = 0;
        }
        else
        {
        frameCount = 0;
        tappedKeys = 0;
        pendingKeys = pressedKeys;
        }
        }
        else if (tappedKeys != 0) 
        {
        // A tap is reported for a single update only.
        tappedKeys = 0;
        }
    }

    
    public static boolean isHeld(int key)
    {
        if ((lastKeys & key) != 0)
        {
        return true;
        }
        else
        {
        return false;
        }
    }

    
    public static final void keyPressed(int mask)
    {
        currentKeys |= mask;
        enqueueKey(currentKeys);
    }

    
    public static boolean hasPressed()
    {
        if (pressedKeys != 0)
        {
        return true;
        }
        else
        {
        return false;
        }
    }

    
    public static boolean isTapped(int mask)
    {
        if ((tappedKeys & mask) != 0)
        {
        return true;
        }
        else
        {
        return false;
        }
    }

    
    public static boolean isPressed(int mask)
    {
        // isPressed(0) asks whether no key at all was newly pressed.
        if ((mask == 0) && (pressedKeys == 0))
        {
        return true;
        }
        if ((pressedKeys & mask) != 0)
        {
        return true;
        }
        else
        {
        return false;
        }
    }

    
    /**
     * Maps both the codes -1 and 1 to 7 and the MIDP Canvas key constants to masks, and anything
     * else to 0. The digit masks match those DialogMenu builds from the characters of option
     * strings.
     */
    public static int keyToMask(int keyCode)
    {
        switch (keyCode)
        {
        case -1: 
        return 32768;
        case 1: 
        case Canvas.KEY_NUM2: 
        return 1;
        case 2: 
        case Canvas.KEY_NUM8: 
        return 2;
        case 3: 
        case Canvas.KEY_NUM4: 
        return 4;
        case 4: 
        case Canvas.KEY_NUM6: 
        return 8;
        case 5: 
        case Canvas.KEY_NUM5: 
        return 16384;
        case 6: 
        return 4096;
        case 7: 
        return 8192;
        case Canvas.KEY_POUND: 
        return 2048;
        case Canvas.KEY_STAR: 
        return 1024;
        case Canvas.KEY_NUM0: 
        return 16;
        case Canvas.KEY_NUM1: 
        return 32;
        case Canvas.KEY_NUM3: 
        return 64;
        case Canvas.KEY_NUM7: 
        return 256;
        case Canvas.KEY_NUM9: 
        return 512;
        }
        return 0;
    }
}
