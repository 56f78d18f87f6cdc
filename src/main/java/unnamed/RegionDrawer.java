/*
 * Draws part of an image through MIDP Graphics.drawRegion, turning a compact transform code into a
 * Sprite transform constant.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RegionDrawer
{
    
    
    /**
     * Maps transformCode 0..7 to javax.microedition.lcdui.game.Sprite transform constants, with 0
     * drawing untransformed. Other indexes throw ArrayIndexOutOfBoundsException.
     */
    private static int[] transformMap = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270};




    
    public static final void drawRegion(Graphics g, Image image, int x_src,
        int y_src, int width, int height, int x_dest, int y_dest,
        int anchor, int transformCode)
    {
        
        
        // Graphics.drawRegion takes the transform before the destination point, so the arguments
        // are reordered here.
        g.drawRegion(image, x_src, y_src, width, height,
        		transformMap[transformCode], x_dest, y_dest, anchor);
    }



}
