package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The MIDP font every text is drawn with. charWidth is the width of a digit, used to keep short
 * numbers on screen.
 */
public final class FontHolder {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int charWidth = font.charWidth('0');
}
