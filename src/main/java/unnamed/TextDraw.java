/*
 * Routes text drawing and measuring through either FontRenderer's bitmap font or the standard
 * Graphics string calls, depending on useBitmapFont.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文字绘制与测量的封装
 */
public final class TextDraw {
    public static boolean useBitmapFont = true;


    /*
    * 如果开了位图字体，就用封装好的方法
    * 不然就用java默认的
    */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        if (useBitmapFont) {
            FontRenderer.draw(g, text, x, y, anchor, color, -1, (byte) 0);
        } else {
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
    }

    public static final byte charWidth(char charCode) {
        // Characters below 127 count as half the bitmap font width and others as the full width; a
        // width of 12 gives 6 and 12.
        if (charCode < 127) {
            return (byte) (FontRenderer.width >> 1);
        }
        return FontRenderer.width;
    }

    public static final short stringWidth(String str) {
        // The width comes from the same font drawText would use, so layout matches what is drawn.
        if (useBitmapFont) {
            return FontRenderer.measure(str);
        } else {
            return (short)FontHolder.font.stringWidth(str);
        }
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int frameColor) {
        // The bitmap path gets frame mode 1 only when frameColor is not -1. The fallback draws the
        // outline as four copies shifted one pixel left, right, up and down, then the text on top;
        // a negative frameColor draws no outline.
        if (useBitmapFont) {
            FontRenderer.draw(g, text, x, y, anchor, color, frameColor, frameColor == -1 ? (byte) 0 : (byte) 1);
        } else {
            if (frameColor >= 0) {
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

    public static void drawTitle(Graphics g, String text, int x, int y, int anchor, int rgb, int color) {
        if (useBitmapFont) {
            FontRenderer.draw(g, text, 240, y, Graphics.TOP | Graphics.RIGHT, 16777215, 0, (byte) 3);
        }
    }
}
