package unnamed;

/**
 * Effect slots drawn by GameCanvas.drawWorld. anims rows hold {animation, pose, x, y, flags}; a
 * row is active while animation > 0 and free at 0 or -1. positions holds each slot's pose state
 * {frame, tick}. Flags: 1 loops, 2 mirrors, 4 draws in world coordinates.
 */
public final class AnimPlayer {

    public short[][] anims;
    public short[][] positions;

    /**
     * Takes the first free slot; with all slots busy the effect is dropped.
     */
    public final void play(short animation, short pose, short x, short y, short flags) {
        for (int i = 0; i < anims.length; i++) {
            if (anims[i][0] <= 0) {
                short[] row = anims[i];
                row[0] = animation;
                row[1] = pose;
                row[2] = x;
                row[3] = y;
                row[4] = flags;
                positions[i][0] = 0;
                positions[i][1] = 0;
                return;
            }
        }
    }
}
