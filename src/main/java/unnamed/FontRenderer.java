package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawing through the MIDP font of FontHolder. width is the full (CJK) character width;
 * TextDraw takes half of it for characters below 127.
 */
public final class FontRenderer {

    public static byte width = 12;

    public static final void init() {
        int w = FontHolder.font.charWidth('\u4e2d');
        if (w <= 0)
            w = FontHolder.font.getHeight();
        width = (byte) w;
    }

    public static final short measure(String text) {
        return (short) FontHolder.font.stringWidth(text);
    }

    /**
     * style 0 is plain, 1 outlined with frameColor, 3 the title (outlined). frameColor -1 draws no
     * outline. VCENTER, which drawString does not take, is turned into TOP half a line higher.
     */
    public static final void draw(Graphics g, String text, int x, int y, int anchor, int color,
            int frameColor, byte style) {
        if (text == null)
            return;
        if (anchor == 0)
            anchor = Graphics.TOP | Graphics.LEFT;
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= FontHolder.font.getHeight() >> 1;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
            anchor |= Graphics.TOP;
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
            anchor |= Graphics.LEFT;

        g.setFont(FontHolder.font);
        if (style != 0 && frameColor >= 0) {
            g.setColor(frameColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
