/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves:
 * fills a polygon in an ARGB colour whose alpha byte is honoured, through Graphics.drawImage of an
 * RGB image (MicroEmulator's drawRGB writes the ARGB pixels unblended).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of count points (xs[xOffset..], ys[yOffset..]) row by row, by the even-odd
     * rule, clipped to the Graphics clip; each row is one RGB image of argb, drawn so it blends.
     */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int count, int argb) {
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        int clipX = g.getClipX(), clipY = g.getClipY();
        top = Math.max(top, clipY);
        bottom = Math.min(bottom, clipY + g.getClipHeight());
        int[] row = null;
        int[] cuts = new int[count];
        for (int y = top; y < bottom; y++) {
            int n = 0;
            for (int i = 0, j = count - 1; i < count; j = i++) {
                int y1 = ys[yOffset + i], y2 = ys[yOffset + j];
                if ((y1 <= y) != (y2 <= y)) {
                    int x1 = xs[xOffset + i], x2 = xs[xOffset + j];
                    cuts[n++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                }
            }
            java.util.Arrays.sort(cuts, 0, n);
            for (int k = 0; k + 1 < n; k += 2) {
                int left = Math.max(cuts[k], clipX);
                int right = Math.min(cuts[k + 1], clipX + g.getClipWidth());
                if (right <= left) continue;
                if (row == null || row.length < right - left) {
                    row = new int[right - left];
                }
                java.util.Arrays.fill(row, 0, right - left, argb);
                g.drawImage(Image.createRGBImage(row, right - left, 1, true), left, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
