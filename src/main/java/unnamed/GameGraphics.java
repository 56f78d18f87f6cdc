/*
 * Static helpers for a 240x320 MIDP game screen: fixed-point angle math on a 256-step circle,
 * rectangle tests, random numbers, array I/O on data streams, and drawing of shade overlays, digit
 * strips, beveled frames, sliding panels and wrapped or tagged text. Images are cut once into
 * static fields by loadDigitImages, loadBorderImages and buildShadeImage, and the draw methods
 * that read those fields need the matching loader to have run first. Frame and panel animations
 * advance one step per call through the shared public animStep and return true when finished, so
 * only one can be in progress and the caller must reset animStep before starting the next.
 * Rectangles come in two layouts: offsetRect and the hit tests take two corners, while the drawing
 * methods take x, y, width and height.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import game.GameCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameGraphics
{
    private static Random random = new Random();
    /**
     * Searched by findTableIndex against a slope shifted left by 12; entries rise with index, and
     * entry 32 sits just under 1 << 12, the slope of a vector with equal sides, so indices 0..32
     * cover the first eighth of the circle.
     */
    final private static short[] atanTable = new short[]{ 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
    /**
     * Covers angles 0..64, a quarter of the 256-step circle; scaleBySin folds other angles into
     * that range and shifts the product right by 12, so 4096 acts as one.
     */
    final private static short[] sinTable = new short[]{0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563 , 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
    /**
     * Same range and scale as sinTable, read by scaleByCos.
     */
    final private static short[] cosTable = new short[]{4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563 , 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };

    /**
     * One 120x160 quarter of the screen, built by buildShadeImage and drawn four times by
     * drawShadeOverlay; null until a known shade type has been built.
     */
    public static Image shadeImage = null;
    /**
     * Both start at -1 so the first buildShadeImage call with any other arguments builds the
     * image.
     */
    private static byte cachedShadeType = -1;
    private static byte cachedShadeLevel = -1;

    private static Image[] digitImages;
    /**
     * Per digit set, [0] is the glyph width that drawDigits steps by and [1] the glyph height.
     */
    private static byte[][] digitSizes = null;
    private static Image[] borderImages;
    private static Image[] panelImages;   
    private static Image noteImage;
    /**
     * Progress counter shared by expandFrame and slidePanel: opening counts up from 1 to 4,
     * closing counts down from the current value past 0.
     */
    public static int animStep = 1;

    /**
     * Writes the element count as a short, then each value; readShorts does not read that count
     * back, so a reader must consume it first and size the array from it.
     */
    public static final void writeShorts(DataOutputStream dataoutputstream, short[] value) throws IOException
    {
        dataoutputstream.writeShort(value.length);
        for (short i = 0; i < value.length; i++)
            dataoutputstream.writeShort(value[i]);
    }

    /**
     * Same layout as writeShorts: a short count, then each value as a four-byte int.
     */
    public static final void writeInts(DataOutputStream dataoutputstream, int[] value) throws IOException
    {
        dataoutputstream.writeShort(value.length);
        for (short i = 0; i < value.length; i++)
            dataoutputstream.writeInt(value[i]);
    }

    /**
     * Fills the whole given array, so its length decides how many values are read; any count
     * prefix must already have been read.
     */
    public static final void readShorts(DataInputStream datainputstream, short[] value) throws IOException
    {
        for (short i = 0; i < value.length; i++)
            value[i] = datainputstream.readShort();
    }

    public static final void readInts(DataInputStream datainputstream, int[] value) throws IOException
    {
        for (short i = 0; i < value.length; i++)
            value[i] = datainputstream.readInt();
    }

    /**
     * Splits a millisecond duration: type 0 gives seconds within the minute, 1 minutes within the
     * hour, 2 whole hours, any other type 0. For 3,725,000 ms that is 3725 s, so 5, 2 and 1.
     */
    public static int getTimeUnit(byte type, long value)
    {
        long seconds = (value / 1000L);
        switch (type)
        {
            case 0:
                return (int)(seconds % 60L);
            case 1:
                return (int)((seconds % 3600L) / 60L);
            case 2:
                return (int)(seconds / 3600L);
        }
        return 0;
    }

    /**
     * Reads length bytes from value[initial] in big-endian order, masking each to eight bits
     * before placing it; lengths 1 and 2 are then sign-extended. For {0xFF, 0xFE} with length 2
     * the loop builds 0xFE | 0xFF00 = 65534, and the short cast gives -2.
     */
    public static final int bytesToInt(byte[] value, int initial, int length)
    {
        int ret = 0;
        int shiftSum = 0;
        int mask = 255;
        for (int Loop = length - 1; Loop >= 0; Loop--)
        {
            // The subtraction binds before the shift, so the last byte gets shift 0 and each
            // earlier byte eight bits more.
            shiftSum = length - Loop - 1 << 3;
            ret |= (value[initial + Loop] << shiftSum) & mask << shiftSum;
        }
        switch (length)
        {
            case 1:
                ret = (byte)ret;
                break;
            case 2:
                ret = (short)ret;
                break;
        }
        return ret;
    }

    /**
     * Reduces the absolute value of a random int modulo 100.
     */
    public static final byte randomPercent()
    {
        return (byte)(Math.abs(random.nextInt()) % 100);
    }

    /**
     * Both ends are inclusive: randomInRange(3, 5) reduces modulo 3 and adds 3, giving 3, 4 or 5.
     * Expects stopAt >= startAt.
     */
    public static short randomInRange(int startAt, int stopAt)
    {
        return (short)((Math.abs(random.nextInt()) % (stopAt - startAt + 1)) + startAt);
    }

    /**
     * Looks up /bin/<name>.png on the classpath; any exception, a missing resource included, is
     * swallowed and null is returned.
     */
    public static final Image loadImage(String name)
    {
        Image img = null;

        try
        {
            img = Image.createImage("/bin/" + name + ".png");
        }
        catch (Exception e)
        {
        }
        return img;
    }

    public static final void drawCenteredText(Graphics g, String text, int x, int y, int anchor, int color, int frameColor)
    {
        TextDraw.drawOutlinedText(g, text, x, y, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 0x000000);
    }

    /**
     * Fills through Nokia DirectGraphics as a four-corner polygon so the alpha byte of argb blends
     * with what lies below; colors set on plain Graphics carry no alpha.
     */
    public static final void fillRect(Graphics g, int x, int y, int width, int height, int argb)
    {
        int[] arrX =
        {
            x, x + width, x + width, x
        };
        int[] arrY =
        {
            y, y, y + height, y + height
        };
        DirectUtils.getDirectGraphics(g).fillPolygon(arrX, 0, arrY, 0, 4, argb);
    }

    /**
     * rect holds x, y, width, height here, unlike the corner pairs used by offsetRect and the hit
     * tests.
     */
    public static final void fillRectArray(Graphics g, short[] rect, int argb)
    {
        fillRect(g, rect[0], rect[1], rect[2], rect[3], argb);
    }

    /**
     * Moves both corners of an x1, y1, x2, y2 rect by the same delta; a null rect is ignored.
     */
    public static void offsetRect(short[] rect, short deltaX, short deltaY)
    {
        if (rect == null) return;
        rect[0] += deltaX;
        rect[1] += deltaY;
        rect[2] += deltaX;
        rect[3] += deltaY;
    }

    /**
     * Accepts the two corners in either order and includes the edges: for {10, 0, 2, 5}, x from 2
     * to 10 and y from 0 to 5 pass.
     */
    public static final boolean containsPoint(short pointX, short pointY, short[] rect)
    {
        if (rect[0] > rect[2])
        {
            if ((pointX > rect[0]) || (pointX < rect[2]))
                return false;
        }
        else if ((pointX < rect[0]) || (pointX > rect[2]))
            return false;

        if (rect[1] > rect[3])
        {
            if ((pointY > rect[1]) || (pointY < rect[3]))
                return false;
        }
        else if ((pointY < rect[1]) || (pointY > rect[3]))
            return false;
        return true;
    }

    /**
     * Unlike containsPoint, expects each rect's first corner to be its smaller one; edges count,
     * so {0, 0, 5, 5} and {5, 5, 9, 9} meet at one point and intersect. Null for either gives
     * false.
     */
    public static final boolean rectsIntersect(short[] rect1, short[] rect2)
    {
        if ((rect1 == null) || (rect2 == null)) return false;
        if ((rect1[0] > rect2[2]) || (rect2[0] > rect1[2]) || (rect1[1] > rect2[3]) || (rect2[1] > rect1[3]))
            return false;
        return true;
    }

    /**
     * Returns the direction of (x, y) on a 256-step circle, 64 steps per quarter turn, counted
     * from +x toward +y; (0, 0) gives 0. The shift by 12 keeps magnitudes below 524288 inside int.
     */
    public static final int angleOf(int x, int y)
    {
        if ((x == 0) && (y == 0)) return 0;

        int vx = (x >= 0 ? x : -x);
        int vy = (y >= 0 ? y : -y);
        int ang = 0, sh = 12;
        // Dividing the smaller side by the larger keeps the slope within 0..4096 for
        // findTableIndex, and the steep case is mirrored about 32 by subtracting from 64. For (3,
        // -3) the slope is 4096, giving 32.
        if (vx >= vy)
            ang = findTableIndex(((vy << sh) / vx));
        else
            ang = 64 - findTableIndex(((vx << sh) / vy));

        // Unfolds into the quadrant from the signs: (3, -3) becomes 256 - 32 = 224, (-3, 0)
        // becomes 128 - 0 = 128, and (-3, -3) becomes 32 + 128 = 160.
        if (x >= 0)
        {
            if (y >= 0) return ang;
            else return 256 - ang;
        }
        else if (y >= 0) return 128 - ang;
        return ang + 128;
    }

    /**
     * Binary search of atanTable over 0..32 for the entry nearest val: after a first comparison at
     * 16 the step halves to 8, 4, 2, 1 and 0, so five comparisons leave minPos and maxPos as
     * neighbours. For val 4096 minPos climbs 16, 24, 28, 30, 31 while maxPos stays 32.
     */
    final private static int findTableIndex(int val)
    {
        int midPos = 16;
        int maxPos = midPos << 1;
        int minPos = 0;
        int step = midPos;
        while (step > 0)
        {
            step >>= 1;
            if (atanTable[midPos] > val)
            {
                maxPos = midPos;
                midPos -= step;
            }
            else
            {
                minPos = midPos;
                midPos += step;
            }
        }
        // Picks the nearer neighbour, minPos on a tie: for 4096, 32 wins as its entry is closer
        // than 3899; for val 0 maxPos ends at 1 and 0 is returned.
        if ((atanTable[maxPos] - val) < (val - atanTable[minPos]))
            return maxPos;
        return minPos;
    }

    /**
     * Multiplies by a cosine-table value for a 256-step angle (0..255): the angle is folded into
     * 0..64 for cosTable and the sign restored after. scaleByCos(100, 96) folds 96 to 32, gives
     * 100 * 2896 >> 12 = 70, then negates it because 96 lies in 65..191.
     */
    public static final int scaleByCos(int original, int angle)
    {
        int ang = angle;
        // Mirroring about the half turn and then the quarter turn leaves the magnitude unchanged,
        // so only the sign needs fixing below.
        if (angle >= 128) ang = 256 - angle;
        if (ang > 64) ang = 128 - ang;
        int scaled = (original * cosTable[ang]) >> 12;
        if ((angle > 64) && (angle < 192)) return(-scaled);
        return scaled;
    }

    /**
     * Same folding against sinTable: scaleBySin(100, 192) folds to 64, reads 4096 and gives 100,
     * negated to -100 because angles past 128 point toward -y.
     */
    public static final int scaleBySin(int original, int angle)
    {
        int ang = angle;
        if (angle >= 128) ang = 256 - angle;
        if (ang > 64) ang = 128 - ang;
        int scaled = (original * sinTable[ang]) >> 12;
        if (angle > 128) return(-scaled);
        return scaled;
    }

    /**
     * Estimates length as the larger side plus 3/8 of the smaller, built from shifts of the
     * smaller side by 1/2, 1/4 and 1/8. (3, 4) gives 7 - 1 - 0 + 0 = 6 against a true 5; (40, 30)
     * gives 70 - 15 - 7 + 3 = 51 against 50.
     */
    public static final int approxMagnitude(int x, int y)
    {
        int ax = (x >= 0 ? x : -x);
        int ay = (y >= 0 ? y : -y);
        int mn = (ax > ay ? ay : ax);
        return(ax + ay - (mn >> 1) - (mn >> 2) + (mn >> 3));
    }

    /**
     * arcAngle is the full width of the sector in 256-per-turn units, so the target may be off by
     * half of it on either side. The range test compares squares and includes the boundary. Range
     * must stay below about 46340 to keep range*range inside int.
     */
    public static final boolean isInCircleSector(int angle, int cx, int cy, int arcAngle, int range, int tx, int ty)
    {
        int vx = (tx - cx);
        int vy = (ty - cy);
        if ((vx * vx) + (vy * vy) > range * range) return false;

        int ang;
        // Takes the absolute difference and folds it past a half turn, so directions on either
        // side of 0 compare correctly: facing 250 with the target at 4 gives 246, folded to 10.
        if ((ang = (angle - angleOf(vx, vy))) < 0) ang = -ang;
        if (ang > 128) ang = 256 - ang;
        if (ang > (arcAngle >> 1)) return false;
        return true;
    }

    /**
     * Skips the work when type and level match the last call. Type 1 is a flat alpha equal to the
     * level, type 2 rings darkening away from the corner that drawShadeOverlay puts at screen
     * center, type 3 alpha growing with the row. Any other type leaves shadeImage null, and the
     * cache is still updated.
     */
    public static final void buildShadeImage(byte shadeType, byte shadeLevel)
    {
        if ((shadeType == cachedShadeType) && (shadeLevel == cachedShadeLevel))
        {
            // Don't recreate this image if we don't need to
            return;
        }

        shadeImage = null;

        // Shade settings
        byte shade = shadeLevel;

        int[] shadeData;

        switch (shadeType)
        {
            case 1: // Uniform shade
                shadeData = new int[120 * 160];
                for (int i = shadeData.length - 1; i >= 0; --i)
                    shadeData[i] = (shade << 24);
                shadeImage = Image.createRGBImage(shadeData, 120, 160, true);
                break;
            case 2: // Deep shade radial
                shadeData = new int[120 * 160];
                int x, y, radius;
                // Rings are 160 / shade px apart, kept squared; type 2 needs a level of at least 1
                // since it divides by it. For level 4 rings are 40 px apart and each adds 255 / 4
                // = 63 alpha.
                int sRadius = 160 / shade * (160 / shade);
                int shadePerShade = 255 / shade;
                x = y = radius = 0;
                for (int i = shadeData.length - 1; i >= 0; --i)
                {
                    x = (i % 120);
                    y = (i / 120);
                    radius = (x * x) + (y * y);
                    // Finds the first ring whose squared radius covers the pixel; pixels past the
                    // last ring become opaque black. For level 4, (30, 40) has squared radius
                    // 2500, misses ring 1 (1600) and fits ring 2 (6400), giving alpha 126.
                    for (byte s = 1; s <= shade + 1; ++s)
                    {
                        if (s == (shade + 1))
                        {
                            shadeData[i] = 0xFF000000;
                        }
                        else if (radius <= (s * s) * sRadius)
                        {
                            shadeData[i] = (shadePerShade * s) << 24;
                            break;
                        }
                    }
                }
                shadeImage = Image.createRGBImage(shadeData, 120, 160, true);
                break;
            case 3: // Shade growing top to bottom
                shadeData = new int[120 * 160];
                for (int i = 0, a; i < shadeData.length; ++i)
                {
                    // Alpha is about level per row plus a little across the row: for level 2, row
                    // 100 starts at 200, and from about row 128 the value reaches 255 and becomes
                    // opaque.
                    a = (i * shade) / 120;
                    if (a < 255)
                        shadeData[i] = (a << 24);
                    else
                        shadeData[i] = 0xFF000000;
                }
                shadeImage = Image.createRGBImage(shadeData, 120, 160, true);
                break;
            default:
                break;
        }

        // Set the image cache so we don't re-create the same image
        cachedShadeType = shadeType;
        cachedShadeLevel = shadeLevel;
    }

    /**
     * Puts the quarter's origin at screen center (120, 160) and draws it in each quadrant with the
     * mirror or rotation that keeps that corner at the center, so a radial shade darkens outward
     * on all sides. buildShadeImage must have produced an image.
     */
    public static final void drawShadeOverlay(Graphics g)
    {
        g.drawImage(shadeImage, 120, 160, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(shadeImage, 0, 0, 120, 160, Sprite.TRANS_MIRROR, 120, 160, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(shadeImage, 0, 0, 120, 160, Sprite.TRANS_ROT180, 120, 160, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(shadeImage, 0, 0, 120, 160, Sprite.TRANS_MIRROR_ROT180, 120, 160, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Prefixes /bin/; the path is absolute, so the class used for the lookup does not change which
     * resource is found.
     */
    public static final DataInputStream openResource(String path)
    {
        return (new DataInputStream(path.getClass().getResourceAsStream("/bin/" + path)));
    }

    /**
     * Cuts the num_1 sheet once into four full-width strips, three 5 px tall at y 0, 5 and 10 and
     * one 7 px tall at y 15, each holding 6 px glyphs side by side; later calls do nothing.
     */
    public static final void loadDigitImages()
    {
        if (digitImages == null)
        {
            digitImages = new Image[4];
            Image fromImage;
 
            // Sprite sheet containing the digit sprites
            digitSizes = new byte[4][2];
            fromImage = GameGraphics.loadImage("num_1");

            digitImages[0] = Image.createImage(fromImage, 0, 0, fromImage.getWidth(), 5, Sprite.TRANS_NONE);
            digitSizes[0][0] = 6;
            digitSizes[0][1] = 5;
            digitImages[1] = Image.createImage(fromImage, 0, 5, fromImage.getWidth(), 5, Sprite.TRANS_NONE);
            digitSizes[1][0] = 6;
            digitSizes[1][1] = 5;
            digitImages[2] = Image.createImage(fromImage, 0, 10, fromImage.getWidth(), 5, Sprite.TRANS_NONE);
            digitSizes[2][0] = 6;
            digitSizes[2][1] = 5;
            digitImages[3] = Image.createImage(fromImage, 0, 15, fromImage.getWidth(), 7, Sprite.TRANS_NONE);
            digitSizes[3][0] = 6;
            digitSizes[3][1] = 7;
        }
    }

    /**
     * rect is x, y, width, height and loadDigitImages must have run. The anchor picks a reference
     * point in rect and is also passed to each glyph, and dx pulls the run back so its last glyph
     * (RIGHT) or its middle (HCENTER) sits on that point.
     */
    public static final void drawDigits(Graphics g, String digitString, short[] rect, int anchor, byte whichDigitImageSet)
    {
        short x, y;
        x = rect[0];
        y = rect[1];
        if ((anchor & Graphics.RIGHT) != 0)
            x += rect[2];
        else if ((anchor & Graphics.HCENTER) != 0)
            x += rect[2] >> 1;

        if ((anchor & Graphics.BOTTOM) != 0)
            y += rect[3];
        else if ((anchor & Graphics.VCENTER) != 0)
            y += rect[3] >> 1;

        byte imgId = whichDigitImageSet;

        int digit;
        short s;
        int length = digitString.length();
        int dx = 0;
        s = 0;
        // For "123" right-anchored in {10, 0, 40, 5}, x is 50 and dx is -12, so glyphs have their
        // right edges at 38, 44 and 50, covering 32..50.
        if ((anchor & Graphics.RIGHT) != 0)
            dx -= (digitSizes[imgId][s] * (length - 1));
        else if ((anchor & Graphics.HCENTER) != 0)
            dx -= ((digitSizes[imgId][s] * (length - 1)) >> 1);
        for (s = 0; s != length; ++s)
        {
            digit = 0;
            switch (digitString.charAt(s))
            {
                // Minus and space draw nothing but keep their slot, since positions come from the
                // character index; slash selects glyph 10, after the ten digits.
                case '-':
                    continue;
                case '/':
                    digit = 10;
                    break;
                case ' ':
                    continue;
                default:
                    digit = digitString.charAt(s) - '0';
                    break;
            }
            // Source x is glyph index times width, so a strip must hold 11 glyphs for slash to
            // draw.
            g.drawRegion(digitImages[imgId],
            digitSizes[imgId][0] * digit, 0,
            digitSizes[imgId][0], digitSizes[imgId][1],
            Sprite.TRANS_NONE,
            x + (digitSizes[imgId][0] * s) + dx,
            y,
            anchor);
        }
    }

    /**
     * In-place bubble sort: each outer pass carries the smallest remaining value down to position
     * outer - 1. Only strictly smaller values swap, so equal values keep their order; length 0 or
     * 1 is left as it is.
     */
    public static void sortAscending(short[] unsorted)
    {
        for (int outer = 1; outer < unsorted.length; ++outer)
        {
            for (int inner = unsorted.length - 1; inner >= outer; --inner)
            {
                if (!(unsorted[inner] < unsorted[inner - 1]))
                    continue;
                else
                {
                    short temp = unsorted[inner - 1];
                    unsorted[inner - 1] = unsorted[inner];
                    unsorted[inner] = temp;
                }
            }
        }
    }

    /**
     * Entries 2 and 3 are the 12x12 top-left corner rotated for the bottom-right and bottom-left,
     * entry 1 a larger 19x20 top-right piece, entry 4 an 11x7 tail; border2 and its mirror become
     * the two panel caps. The arrays are filled once, but noteImage is loaded on every call.
     */
    public static final void loadBorderImages()
    {
        if (borderImages == null)
        {
            borderImages = new Image[5];
            Image fromImage = GameGraphics.loadImage("border");
            borderImages[0] = Image.createImage(fromImage, 0, 8, 12, 12, Sprite.TRANS_NONE);
            borderImages[1] = Image.createImage(fromImage, 14, 0, 19, 20, Sprite.TRANS_NONE);
            borderImages[2] = Image.createImage(fromImage, 0, 8, 12, 12, Sprite.TRANS_ROT180);
            borderImages[3] = Image.createImage(fromImage, 0, 8, 12, 12, Sprite.TRANS_ROT270);
            borderImages[4] = Image.createImage(fromImage, 0, 1, 11, 7, Sprite.TRANS_NONE);
        }
        if (panelImages == null)
        {
            panelImages = new Image[2];
            Image fromImage = GameGraphics.loadImage("border2");
            panelImages[0] = Image.createImage(fromImage, 0, 0, fromImage.getWidth(), fromImage.getHeight(), Sprite.TRANS_NONE);
            panelImages[1] = Image.createImage(fromImage, 0, 0, fromImage.getWidth(), fromImage.getHeight(), Sprite.TRANS_MIRROR);
        }
        noteImage = GameGraphics.loadImage("note");
    }

    /**
     * Fills rect (x, y, width, height) inset by 3 px, then draws three one-pixel bevel lines per
     * side, each a step further in, stopping 12 px short of each corner so the corner images cover
     * the joins.
     */
    private static void drawFrame(Graphics g, short[] rect, Image[] images, int bgColor)
    {
        // Inner canvas
        GameGraphics.fillRect(g, rect[0] + 3, rect[1] + 3, rect[2] - 5, rect[3] - 5, bgColor);

        // Bevel
        g.setColor(0x62272F);
        g.drawLine(rect[0] + 12, rect[1], rect[0] + rect[2] - 12, rect[1]);
        g.drawLine(rect[0], rect[1] + 12, rect[0], rect[1] + rect[3] - 12);
        g.drawLine(rect[0] + 12, rect[1] + rect[3] - 1, rect[0] + rect[2] - 12, rect[1] + rect[3] - 1);
        g.drawLine(rect[0] + rect[2] - 1, rect[1] + 12, rect[0] + rect[2] - 1, rect[1] + rect[3] - 12);
        g.setColor(0xFFC790);
        g.drawLine(rect[0] + 12, rect[1] + 1, rect[0] + rect[2] - 12, rect[1] + 1);
        g.drawLine(rect[0] + 1, rect[1] + 12, rect[0] + 1, rect[1] + rect[3] - 12);
        g.drawLine(rect[0] + 12, rect[1] + rect[3] - 2, rect[0] + rect[2] - 12, rect[1] + rect[3] - 2);
        g.drawLine(rect[0] + rect[2] - 2, rect[1] + 12, rect[0] + rect[2] - 2, rect[1] + rect[3] - 12);
        g.setColor(0xE78268);
        g.drawLine(rect[0] + 12, rect[1] + 2, rect[0] + rect[2] - 12, rect[1] + 2);
        g.drawLine(rect[0] + 2, rect[1] + 12, rect[0] + 2, rect[1] + rect[3] - 12);
        g.drawLine(rect[0] + 12, rect[1] + rect[3] - 3, rect[0] + rect[2] - 12, rect[1] + rect[3] - 3);
        g.drawLine(rect[0] + rect[2] - 3, rect[1] + 12, rect[0] + rect[2] - 3, rect[1] + rect[3] - 12);

        // Border corners
        g.drawImage(images[0], rect[0], rect[1], Graphics.LEFT | Graphics.TOP);
        // The top-right piece is larger than the other corners, so it is shifted 3 px right and 8
        // px up to overhang the frame.
        g.drawImage(images[1], rect[0] + rect[2] + 3, rect[1] - 8, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(images[2], rect[0] + rect[2], rect[1] + rect[3], Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(images[3], rect[0], rect[1] + rect[3], Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Fills 3 px past each side of rect and hangs the two caps outside it, raised 3 px; the label
     * is clipped to rect, then the clip is set to the full 240x320 screen, replacing any clip the
     * caller had.
     */
    private static void drawLabeledFrame(Graphics g, String label, short[] rect, Image[] images, int bgColor)
    {
        // Inner canvas
        GameGraphics.fillRect(g, rect[0] - 3, rect[1], rect[2] + 6, rect[3], bgColor);

        g.drawImage(images[0], rect[0], rect[1] - 3, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(images[1], rect[0] + rect[2], rect[1] - 3, Graphics.LEFT | Graphics.TOP);

        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        GameGraphics.drawTextInRect(g, label, rect, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Frames rect padded 6 px each side. Steps 1 to 3 draw a centered frame whose half-size grows
     * by one eighth of the box per step, at least 12 so corners fit, and return false; from step 4
     * the full box is drawn and true returned. For rect width 100 the box is 112 wide and the
     * steps draw 28, 56, 84, then 112.
     */
    public static boolean expandFrame(Graphics g, short[] rect, int bgColor)
    {
        short[] box = new short[4];
        box[0] = (short)(rect[0] - 6);
        box[1] = (short)(rect[1] - 6);
        box[2] = (short)(rect[2] + 12);
        box[3] = (short)(rect[3] + 12);

        int horiz, vert;
        if (animStep < 4)
        {
            horiz = (box[2] >> 3) * animStep;
            vert = (box[3] >> 3) * animStep;
            if (horiz < 12) horiz = 12;
            if (vert < 12) vert = 12;
            drawFrame(g, new short[]{(short)(box[0] + (box[2] >> 1) - horiz), (short)(box[1] + (box[3] >> 1) - vert), (short)(horiz << 1), (short)(vert << 1)}, borderImages, bgColor);
            animStep++;
            return false;
        }
        drawFrame(g, box, borderImages, bgColor);
        return true;
    }

    public static boolean expandNoteFrame(Graphics g, short[] rect, int bgColor)
    {
        boolean expanded = expandFrame(g, rect, -1056968771);
        // rect needs six entries: after x, y, width and height come the x the tail piece is
        // centered on and a y that must lie more than 3 px below the frame. The tail shows only
        // when fully open and while that x is below 234.
        if (expanded && (rect[4] < 234) && (rect[5] > rect[1] + rect[3] + 3))
        {
            g.drawImage(borderImages[4], rect[4], rect[1] + rect[3] + 3, Graphics.HCENTER | Graphics.TOP);
        }
        return expanded;
    }

    /**
     * Option 0 opens a labeled panel from its center over steps 1 to 3, then draws it fully and
     * returns true. Option 1 counts animStep down: after an opening has left it at 4, an 80 px
     * panel is drawn 80, 60, 40, 20 and 0 wide before true is returned. Other options draw nothing
     * and return false.
     */
    public static boolean slidePanel(Graphics g, String label, short[] rect, int bgColor, byte option)
    {
        int horiz;
        switch (option)
        {
            case 0:
                if (animStep < 4)
                {
                    horiz = (rect[2] >> 3) * animStep;
                    drawLabeledFrame(g, label, new short[]{(short)(rect[0] + (rect[2] >> 1) - horiz), rect[1], (short)(horiz << 1), rect[3]}, panelImages, 0x88000000);
                    animStep++;
                    return false;
                }
                drawLabeledFrame(g, label, rect, panelImages, 0x88000000);
                return true;
            case 1:
                if (animStep >= 0)
                {
                    horiz = (rect[2] >> 3) * animStep;
                    drawLabeledFrame(g, label, new short[]{(short)(rect[0] + (rect[2] >> 1) - horiz), rect[1], (short)(horiz << 1), rect[3]}, panelImages, 0x88000000);
                    animStep--;
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Lays out one character at a time, 6 px each, 12 from char 127 up, wrapping at the edge;
     * tags: I=n draws icon n, N or N=n starts one or n lines, T or T=n skips 12 px per count, C=n
     * picks palette[n], bare or closing C restores defaultColor. Returns the laid-out height, last
     * line included; two lines give 30.
     */
    public static final int drawMarkupText(Graphics g, String text, short scrollY, short[] rect, int defaultColor)
    {
        g.setColor(defaultColor);
        int lineHeight = 15;
        short x = rect[0];
        short y = rect[1];
        short r = 6;

        short tagStart;
        short tagClosing, tagValue;
        char tagType;
        byte tagParam;

        tagClosing = tagValue = 0;
        tagType = 0;
        tagParam = 0;

        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        for (short c = 0; c < text.length(); ++c)
        {
            switch (text.charAt(c))
            {
                case '[':
                    // A bare tag such as [N] is named by its first character.
                    tagType = text.charAt(c + 1);
                    tagParam = -1;
                    tagStart = c;
                    // Scans to the closing bracket, noting any slash or equals sign. Those
                    // positions are not reset between tags, which is why they are trusted only
                    // when they lie after this tag's start.
                    do
                    {
                        if (text.charAt(++c) == '/')
                            tagClosing = c;
                        else if (text.charAt(c) == '=')
                            tagValue = c;
                    } while (text.charAt(c) != ']');

                    // Check for tag param
                    if (tagClosing > tagStart)
                    {
                        // [/C] is named by the character after the slash, so it acts as a bare
                        // [C].
                        tagType = text.charAt(tagClosing + 1);
                    }
                    if (tagValue > tagStart)
                    {
                        // [C=3] is named by the character before the equals sign, and the text up
                        // to the bracket is parsed as a byte.
                        tagType = text.charAt(tagValue - 1);
                        tagParam = Byte.parseByte(text.substring(tagValue + 1, c));
                    }

                    switch (tagType)
                    {
                        case 'I': // Draw Icon at position
                            if (tagParam != -1)
                            {
                                // An icon takes a 16 px cell and wraps first if that cell would
                                // cross the right edge; it is placed 8 px in and 6 px down from
                                // the cell corner.
                                if ((x + 16) > (rect[0] + rect[2]))
                                {
                                    x = rect[0];
                                    y += lineHeight;
                                }
                                GameCanvas.drawIconNoFlip(g, tagParam, (short)(x + 8), (short)(y + scrollY + 6));
                                x += 16;
                            }
                            break;
                        case 'N': // Carriage return of X lines
                            if (tagParam != -1)
                            {
                                for (byte i = tagParam; i > 0; --i)
                                    y += lineHeight;
                            }
                            else
                                y += lineHeight;
                            x = rect[0];
                            break;
                        case 'T': // Tab of X spaces
                            if (tagParam != -1)
                                x += (r * 2 * tagParam);
                            else
                                x += (r * 2);
                            break;
                        case 'C': // Color numeric
                            if (tagParam != -1)
                                g.setColor(GameGraphics.palette[tagParam]);
                            else
                                g.setColor(defaultColor);
                            break;
                        // Unknown tags are consumed without effect.
                        default:
                    }
                    break;
                default:
                    // scrollY is a vertical scroll offset. Only characters landing between 12
                    // px above the rect and its bottom are drawn, but layout always advances.
                    if (((y + scrollY) > (rect[1] - 12)) && ((y + scrollY) < (rect[1] + rect[3])))
                        TextDraw.drawText(g, String.valueOf(text.charAt(c)), x, y + scrollY, Graphics.TOP | Graphics.LEFT, g.getColor());
                    x += (text.charAt(c) < 127 ? r : (r << 1));
                    // Wraps once the pen is within 12 px of the right edge, leaving room for a
                    // double-width character.
                    if (x > (rect[0] + rect[2] - (r << 1)))
                    {
                        x = rect[0];
                        y += lineHeight;
                    }
            }
        }
        g.setClip(0, 0, 240, 320);
        // Counts the current line even when empty, so text ending in a wrap or [N] reports one
        // extra line.
        return (y + lineHeight) - rect[1];
    }

    /**
     * Turns rect into the point the anchor names on it, then draws with that same anchor, so the
     * text aligns to rect's edge or center: HCENTER | VCENTER on {10, 20, 100, 30} centers on (60,
     * 35).
     */
    public static final void drawTextInRect(Graphics g, String text, short[] rect, int anchor, int color)
    {
        short x = rect[0], y = rect[1];
        if ((anchor & Graphics.RIGHT) != 0)
            x += rect[2];
        else if ((anchor & Graphics.HCENTER) != 0)
            x += rect[2] >> 1;
        if ((anchor & Graphics.BOTTOM) != 0)
            y += rect[3];
        else if ((anchor & Graphics.VCENTER) != 0)
            y += rect[3] >> 1;
        TextDraw.drawText(g, text, x, y, anchor, color);
    }

    /**
     * Anchors as drawTextInRect does, clipped to rect and shifted right by index pixels, so a
     * negative index scrolls text leftward inside the box; the clip is then reset to 240x320.
     */
    public static final void drawTextAt(Graphics g, String text, short index, short[] rect, int anchor, int color)
    {
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        short x = rect[0], y = rect[1];
        if ((anchor & Graphics.RIGHT) != 0)
            x += rect[2];
        else if ((anchor & Graphics.HCENTER) != 0)
            x += rect[2] >> 1;
        if ((anchor & Graphics.BOTTOM) != 0)
            y += rect[3];
        else if ((anchor & Graphics.VCENTER) != 0)
            y += rect[3] >> 1;
        TextDraw.drawText(g, text, x + index, y, anchor, color);
        g.setClip(0, 0, 240, 320);
    }

    public static final int drawWrappedText(Graphics g, String text, short scrollY, short[] rect, int anchor, int color)
    {
        short x = 0, y = rect[1], w = rect[2];
        String line = null;
        int lineWidth = 0;
        short maxHeight = 0, start = 0;
        byte width = 0;

        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        for (int i = 0; i < text.length(); ++i)
        {
            if (text.charAt(i) < 127)
                width = 6;
            else
                width = 12;

            if ((text.charAt(i) == '&') || (text.charAt(i) == '|'))
            {
                // Force a new line
                line = text.substring(start, i);
                start = (short)(i + 1);
                lineWidth = 0;
            }
            else if ((lineWidth += width) > w)
            {
                // Crop text to fit
                --i;
                // Stepping i back ends this line before the overflowing character, which the loop
                // then measures again as the first of the next line. For width 30, five 6 px
                // characters fit and the sixth starts a new line.
                line = text.substring(start, i + 1);
                start = (short)(i + 1);
                lineWidth = 0;
            }
            else if (i == (text.length() - 1))
            {
                // Last line
                line = text.substring(start, i + 1);
                lineWidth = 0;
            }

            if (line != null)
            {
                short[] anchorPoint = null;

                // Draw
                anchorPoint = new short[2];
                anchorPoint[0] = rect[0];
                anchorPoint[1] = rect[1];
                if ((anchor & Graphics.BOTTOM) != 0)
                    anchorPoint[1] += rect[3];
                if ((anchor & Graphics.HCENTER) != 0)
                    anchorPoint[0] += rect[2] >> 1;
                else if ((anchor & Graphics.RIGHT) != 0)
                    anchorPoint[0] += rect[2];
                x = anchorPoint[0];
                if (((y + scrollY) > (rect[1] - 12)) && ((y + scrollY) < (rect[1] + rect[3])))
                {
                    TextDraw.drawText(g, line, x, y + scrollY, anchor, color);
                }
                // y stays unscrolled, so maxHeight and the return do not include scrollY.
                maxHeight = y += 13;
                line = null;
            }
        }
        g.setClip(0, 0, 240, 320);
        return maxHeight - rect[1];
    }

    /**
     * Draws a rounded bubble above (x, y) with noteImage's bottom-center on that point;
     * loadBorderImages must have loaded noteImage. Every entry but the last takes one 12 px row,
     * and the last is wrapped below them by drawWrappedText.
     */
    public static void drawSpeechBubble(Graphics g, String text[], short x, short y, int InYTheme, int fillColor, int borderColor)
    {
        // Width follows the last entry plus 8 px and is capped at 100 afterwards; height is taken
        // first, adding a row per full 100 px of uncapped width. A last entry 150 px wide gives
        // 158, so one extra row, then a width of 100.
        short w = (short)(TextDraw.stringWidth(text[text.length - 1]) + 8);
        short h = (short)(12 * (text.length + (w / 100)) + 8);
        if (w > 100) w = 100;
        short left = (short)(x - (w >> 1));
        // Keeps the bubble between x = 50 and x = 200.
        if (left < 50)
            left = 50;
        else if ((left + w) > 200)
            left = (short)(200 - w);
        short top = (short)(y - h - 6);

        // Speech bubble
        g.setColor(0xF6F4DF);
        g.fillRoundRect(left, top, w, h, 9, 9);
        g.setColor(0x2C0C0C);
        g.drawRoundRect(left, top, w, h, 9, 9);
        g.drawImage(noteImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        // Text
        TextDraw.drawText(g, text[0], left + 4, top + 4, Graphics.LEFT | Graphics.TOP, 0x000000);
        for (byte i = 1; i < text.length - 1; ++i)
            TextDraw.drawText(g, text[i], left + 4, top + 4 + (12 * i), Graphics.LEFT | Graphics.TOP, 0x000000);
        // scrollY pushes the wrapped entry below the fixed rows: 4 px padding plus 12 per earlier
        // entry.
        drawWrappedText(g, text[text.length - 1], (short)(4 + (12 * (text.length - 1))), new short[]{(short)(left + 3), top, w, h}, 0, 0x000000);
    }

    /**
     * Colors chosen by the [C=n] markup tag; n must be an index from 0 to 10.
     */
    public static final int[] palette = new int[]{
        0x000000, //  0
        0xFFFFFF, //  1
        0xFF0000, //  2
        0x12FF,   //  3
        0x00AEFF, //  4
        0x00FFC0, //  5
        0x00FF1E, //  6
        0x9000FF, //  7
        0xF600FF, //  8
        0xFFE400, //  9
        0xFFA200, // 10
    };
}
