import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the scene maps read by unnamed.MapData (map0.bin, map1.bin), the tile image tile0.bin
 * (AnimFrame layout) and the minimaps sm/0.png, sm/1.png (1 px per cell).
 * Map layout: short width, short height (cells); byte tileSize; short tileImage; byte layerCount;
 * layerCount x width*height bytes, row by row. Layer 0: tile module; layer 1: 0 walkable, 1 blocked.
 */
public class MapFiles {

    // tile modules in tile0.bin
    static final int GRASS = 0, PATH = 1, WALL = 2, WATER = 3;
    static final int[] COLORS = {0x3c9a3c, 0xc8a86a, 0x707070, 0x3060c8};

    public static void write(String binDir) throws Exception {
        new File(binDir, "sm").mkdirs();
        writeTiles(new File(binDir, "tile0.bin"));

        // scene 0: 30 x 30, walls round the edge with a gap at cells (29,14)-(29,15) for the door.
        int[][] m0 = newMap(30, 30);
        fill(m0, 1, 14, 28, 15, PATH);		// east-west road, rows 14-15
        fill(m0, 14, 1, 15, 28, PATH);		// north-south road, columns 14-15
        fill(m0, 6, 5, 10, 8, WALL);		// house, blocked
        fill(m0, 18, 18, 23, 22, WATER);	// pond, blocked
        fill(m0, 29, 14, 29, 15, PATH);		// door gap in the east wall
        save(m0, binDir, 0);

        // scene 1: 20 x 20, gap in the west wall at cells (0,9)-(0,10) for the door back.
        int[][] m1 = newMap(20, 20);
        fill(m1, 0, 9, 18, 10, PATH);		// road, rows 9-10
        fill(m1, 8, 4, 11, 6, WALL);		// rock, blocked
        fill(m1, 4, 13, 6, 16, WATER);		// pool, blocked
        save(m1, binDir, 1);
    }

    static int[][] newMap(int w, int h) {
        int[][] m = new int[h][w];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                m[y][x] = x == 0 || y == 0 || x == w - 1 || y == h - 1 ? WALL : GRASS;
        return m;
    }

    static void fill(int[][] m, int x0, int y0, int x1, int y1, int tile) {
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                m[y][x] = tile;
    }

    static void save(int[][] m, String binDir, int scene) throws Exception {
        int h = m.length, w = m[0].length;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(binDir, "map" + scene + ".bin")));
        out.writeShort(w);
        out.writeShort(h);
        out.writeByte(16);
        out.writeShort(0);
        out.writeByte(2);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out.writeByte(m[y][x]);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out.writeByte(m[y][x] == WALL || m[y][x] == WATER ? 1 : 0);
        out.close();

        BufferedImage mini = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                mini.setRGB(x, y, COLORS[m[y][x]]);
        ImageIO.write(mini, "png", new File(binDir, "sm/" + scene + ".png"));
    }

    // One 64 x 16 PNG with four 16 x 16 modules: grass, path, wall, water.
    static void writeTiles(File f) throws Exception {
        BufferedImage img = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
        for (int t = 0; t < 4; t++)
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) {
                    int c = COLORS[t];
                    // a darker grid line on the top and left edge of each tile, bricks on walls
                    if (x == 0 || y == 0 || t == WALL && (y % 4 == 0 || x == ((y / 4) % 2 == 0 ? 8 : 4)))
                        c = c >> 1 & 0x7f7f7f;
                    img.setRGB(t * 16 + x, y, c);
                }
        FileOutputStream out = new FileOutputStream(f);
        out.write(MakeData.animFrame(MakeData.row(16, 16, 16, 16, 16), img));
        out.close();
    }
}
