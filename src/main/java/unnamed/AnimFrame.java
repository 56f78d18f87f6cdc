package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image and the rectangles ("modules") cut from it. SpriteSet draws its parts by module index.
 * Stream layout: short moduleCount; moduleCount x (short x, short y, short w, short h);
 * int pngLength; pngLength bytes of a PNG.
 */
public final class AnimFrame {

    private short moduleCount;
    private short[] modules;	// 4 shorts per module: x, y, w, h
    private Image image;

    public static AnimFrame load(DataInputStream in) throws IOException {
        AnimFrame f = new AnimFrame();
        f.moduleCount = in.readShort();
        f.modules = new short[f.moduleCount << 2];
        GameGraphics.readShorts(in, f.modules);

        int len = in.readInt();
        byte[] png = new byte[len];
        in.readFully(png);
        if (len > 0)
            f.image = Image.createImage(png, 0, len);
        return f;
    }

    public final int getWidth(int module) {
        return modules[(module << 2) + 2];
    }

    public final int getHeight(int module) {
        return modules[(module << 2) + 3];
    }

    /**
     * transform is the 0..7 code that RegionDrawer maps to a Sprite transform. A missing image or
     * module draws nothing.
     */
    public final void paint(Graphics g, int module, int x, int y, int anchor, int transform) {
        if (image == null || module < 0 || module >= moduleCount)
            return;
        int i = module << 2;
        if (modules[i + 2] <= 0 || modules[i + 3] <= 0)
            return;
        RegionDrawer.drawRegion(g, image, modules[i], modules[i + 1], modules[i + 2], modules[i + 3],
                x, y, anchor, transform);
    }

    /**
     * Called on the active suit with the default suit of the same slot. An alternative suit that
     * carries no module table takes the default's, so its image is cut the same way. The files
     * have no colour variants, so variant is not used.
     */
    public final void copyFrom(AnimFrame other, int variant) {
        if (other == null || other == this || moduleCount > 0)
            return;
        moduleCount = other.moduleCount;
        modules = other.modules;
        if (image == null)
            image = other.image;
    }

    public final void release() {
        image = null;
        modules = null;
        moduleCount = 0;
    }
}
