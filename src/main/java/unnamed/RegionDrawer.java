package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionDrawer
{
    
    
    /**
     * Maps processIdx 0..7 to javax.microedition.lcdui.game.Sprite transform constants, with 0
     * drawing untransformed. Other indexes throw ArrayIndexOutOfBoundsException.
     */
    private static int[] transformMap = {0, 6, 3, 5, 2, 1, 7, 4};

    static
    {
        int[] transformValues = { 0, 90, 180, 270, 8192, 16384, 8282, 8462};
    }



    
    public static final void drawRegion(Graphics g, Image image, int x_src,
        int y_src, int width, int height, int x_dest, int y_dest,
        int anchor, int processIdx)
    {
        
        
        g.drawRegion(image, x_src, y_src, width, height,
        		transformMap[processIdx], x_dest, y_dest, anchor);
    }



}
