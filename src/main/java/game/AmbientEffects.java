/*
 * Draws two optional ambient layers on each render call: ten fireflies drifting up and left across
 * a 240 by 320 screen area, and two clouds drifting right across the world. enable and disable set
 * a byte in flags that render checks every call, with index 0 for clouds and index 1 for
 * fireflies. Each layer loads its image and seeds its state the first time it is drawn while
 * enabled. That setup never runs again, even after disable and enable. Every sprite is drawn at
 * its current position and then moved, so each move shows on the next call.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameGraphics;

public final class AmbientEffects
{
    /**
     * Any index other than 0 or 1 makes enable or disable throw ArrayIndexOutOfBoundsException.
     */
    private static byte[] flags;
    private static Image cloudImage;
    /**
     * Per cloud, [0] is world x and [1] world y; x starts at 0 from the static block, and the
     * first-draw setup does not set it.
     */
    private static int[][] cloudPos;
    private static int[] cloudSpeed;
    private static boolean cloudsLoaded;
    private static Image fireflyImage;
    /**
     * Counts firefly renders; render uses its parity to pick one of two 12-pixel-wide cells in the
     * firefly image, so frame 5 draws the cell at x 12.
     */
    private static int frame;
    // firefly positions and velocities are fixed point with 8 fractional bits
    private static int[][] fireflyPos;
    private static int[][] fireflyVel;
    private static int[][] fireflyPhase;
    private static boolean fireflyLoaded;
    
    static {
        AmbientEffects.flags = new byte[2];
        AmbientEffects.cloudImage = null;
        AmbientEffects.cloudPos = new int[2][2];
        AmbientEffects.cloudSpeed = new int[2];
        AmbientEffects.cloudsLoaded = false;
        AmbientEffects.fireflyImage = null;
        AmbientEffects.frame = 0;
        AmbientEffects.fireflyPos = new int[10][2];
        AmbientEffects.fireflyVel = new int[10][2];
        AmbientEffects.fireflyPhase = new int[10][2];
        AmbientEffects.fireflyLoaded = false;
    }
    
    public static void enable(final byte index) {
        AmbientEffects.flags[index] = 1;
    }
    
    public static void disable(final byte index) {
        AmbientEffects.flags[index] = 0;
    }
    
    public static void render(final Graphics graphics) {
        if (AmbientEffects.flags[1] > 0) {
            if (!AmbientEffects.fireflyLoaded) {
                AmbientEffects.fireflyLoaded = true;
                if (AmbientEffects.fireflyImage == null) {
                    AmbientEffects.fireflyImage = GameGraphics.loadImage("firefly");
                }
                for (int i = 0; i < 10; ++i) {
                    AmbientEffects.fireflyPos[i][1] = 0;
                    AmbientEffects.fireflyPos[i][0] = 0;
                    AmbientEffects.fireflyVel[i][1] = 0;
                    AmbientEffects.fireflyVel[i][0] = 0;
                    AmbientEffects.fireflyPhase[i][1] = 0;
                    AmbientEffects.fireflyPhase[i][0] = 0;
                }
                for (int i = 0; i < 10; ++i) {
                    resetFirefly(i);
                }
            }
            for (int i = 0; i < 10; ++i) {
                // Shifting right by 8 turns fixed point into pixels, so a position of 61440 draws
                // at 240; anchor 0 places the region by its top-left corner.
                graphics.drawRegion(AmbientEffects.fireflyImage, AmbientEffects.frame % 2 * 12, 0, 12, 13, Sprite.TRANS_NONE, AmbientEffects.fireflyPos[i][0] >> 8, AmbientEffects.fireflyPos[i][1] >> 8, 0);
                AmbientEffects.fireflyPos[i][0] += AmbientEffects.fireflyVel[i][0];
                AmbientEffects.fireflyPos[i][1] += AmbientEffects.fireflyVel[i][1];
                // Both velocity parts are always negative, so a firefly can only leave through the
                // top or left edge, which is all this test checks.
                if (AmbientEffects.fireflyPos[i][0] < 0 || AmbientEffects.fireflyPos[i][1] < 0) {
                    resetFirefly(i);
                }
            }
            // Counted once per render rather than per firefly, so all fireflies show the same
            // animation cell.
            ++AmbientEffects.frame;
        }
        if (AmbientEffects.flags[0] > 0) {
            if (!AmbientEffects.cloudsLoaded) {
                AmbientEffects.cloudsLoaded = true;
                AmbientEffects.cloudImage = GameGraphics.loadImage("cloud");
                for (int i = 0; i < 2; ++i) {
                    AmbientEffects.cloudSpeed[i] = GameGraphics.randomInRange(1, 3);
                }
                for (int i = 0; i < 2; ++i) {
                    AmbientEffects.cloudPos[i][1] = GameGraphics.randomInRange(GameCanvas.worldBounds[1], GameCanvas.worldBounds[3]);
                }
            }
            for (int i = 0; i < 2; ++i) {
                // Clouds live in world coordinates and are drawn centred after the
                // camera is subtracted.
                graphics.drawImage(AmbientEffects.cloudImage, AmbientEffects.cloudPos[i][0] - GameCanvas.cameraX, AmbientEffects.cloudPos[i][1] - GameCanvas.cameraY, Graphics.VCENTER | Graphics.HCENTER);
                AmbientEffects.cloudPos[i][0] += AmbientEffects.cloudSpeed[i];
                // The 50-unit margin past the right bound lets the centred image move further out
                // before the cloud jumps back to x 0 with a new height and speed.
                if (AmbientEffects.cloudPos[i][0] > GameCanvas.worldBounds[2] + 50) {
                    AmbientEffects.cloudPos[i][1] = GameGraphics.randomInRange(GameCanvas.worldBounds[1], GameCanvas.worldBounds[3]);
                    AmbientEffects.cloudPos[i][0] = 0;
                    AmbientEffects.cloudSpeed[i] = GameGraphics.randomInRange(1, 3);
                }
            }
        }
    }
    
    /**
     * Respawns a firefly on the bottom edge when randomInRange(1, 2) gives an even number,
     * otherwise on the right edge. Each velocity part is randomInRange(512, 2048) negated, which
     * is 2 to 8 pixels per frame up and left.
     */
    private static void resetFirefly(final int index) {
        final int side = GameGraphics.randomInRange(1, 2);
        if (side % 2 == 0) {
            AmbientEffects.fireflyPos[index][0] = GameGraphics.randomInRange(0, 240) << 8;
            AmbientEffects.fireflyPos[index][1] = 320 << 8;
            AmbientEffects.fireflyVel[index][0] = -GameGraphics.randomInRange(512, 2048);
            AmbientEffects.fireflyVel[index][1] = -GameGraphics.randomInRange(512, 2048);
        }
        else {
            AmbientEffects.fireflyPos[index][0] = 240 << 8;
            AmbientEffects.fireflyPos[index][1] = GameGraphics.randomInRange(0, 320) << 8;
            AmbientEffects.fireflyVel[index][0] = -GameGraphics.randomInRange(512, 2048);
            AmbientEffects.fireflyVel[index][1] = -GameGraphics.randomInRange(512, 2048);
        }
    }
}
