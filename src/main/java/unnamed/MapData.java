package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The scene map, read by load() from /bin/map<scene>.bin:
 *   short width, short height (cells); byte tileSize (px); short tileImage (index into tiles,
 *   read from /bin/tile<tileImage>.bin in the AnimFrame layout); byte layerCount;
 *   layerCount x width*height bytes, row by row (index y * width + x).
 * Layer 0 holds the module of the tile image drawn in each cell (-1 draws nothing). Layer 1 holds
 * the cells actors stand on: 0 or -1 walkable, above 0 blocked. Cell access takes pixels, except
 * setTile, which takes cells.
 * view is the loaded map.
 */
public final class MapData {

    public static AnimFrame[] tiles;
    public static MapData view;

    public short width;		// cells
    public short height;	// cells
    public short tileSize;	// px
    public short tileHeight;	// px
    public short unit;		// px, the probe step of ActorBase.findFreeStep / findBlockedStep
    private short tileImage;
    private byte[][] layers;

    public static final void init() {
        MapData m = new MapData();
        m.width = 1;
        m.height = 1;
        m.tileSize = m.tileHeight = m.unit = 16;
        m.layers = new byte[2][1];
        view = m;
    }

    public final void load(int scene) {
        try {
            DataInputStream in = GameGraphics.openResource("map" + scene + ".bin");
            width = in.readShort();
            height = in.readShort();
            tileSize = tileHeight = unit = (short) (in.readByte() & 0xff);
            tileImage = in.readShort();
            layers = new byte[in.readByte()][width * height];
            for (int i = 0; i < layers.length; i++)
                in.readFully(layers[i]);
            in.close();

            if (tiles == null || tileImage >= tiles.length) {
                AnimFrame[] grown = new AnimFrame[tileImage + 1];
                if (tiles != null)
                    System.arraycopy(tiles, 0, grown, 0, tiles.length);
                tiles = grown;
            }
            if (tiles[tileImage] == null) {
                DataInputStream t = GameGraphics.openResource("tile" + tileImage + ".bin");
                tiles[tileImage] = AnimFrame.load(t);
                t.close();
            }
        } catch (Exception e) {
            ErrorLog.logError("MapData.load(): map" + scene + ".bin " + e);
        }
        view = this;
    }

    public static final void release() {
        if (tiles != null)
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null)
                    tiles[i].release();
                tiles[i] = null;
            }
        init();
    }

    // Size in pixels.
    public static final int getWidth() {
        return view.width * view.tileSize;
    }

    public static final int getHeight() {
        return view.height * view.tileSize;
    }

    /**
     * 0 when the cell under pixel (x, y) can be walked on, 1 when it is blocked or off the map.
     */
    public static final byte getMapCell(short x, short y) {
        MapData m = view;
        if (x < 0 || y < 0 || m.layers.length < 2)
            return 1;
        int cx = x / m.tileSize;
        int cy = y / m.tileSize;
        if (cx >= m.width || cy >= m.height)
            return 1;
        return m.layers[1][cy * m.width + cx] > 0 ? (byte) 1 : (byte) 0;
    }

    public static final byte getCollision(short x, short y) {
        return getMapCell(x, y);
    }

    // Pixel coordinates; off the map reads 1 and writes nothing.
    public static final byte getLayerCell(byte layer, short x, short y) {
        MapData m = view;
        int cx = x / m.tileSize;
        int cy = y / m.tileSize;
        if (x < 0 || y < 0 || cx >= m.width || cy >= m.height || layer >= m.layers.length)
            return 1;
        return m.layers[layer][cy * m.width + cx];
    }

    public static final void setLayerCell(byte layer, short x, short y, byte value) {
        MapData m = view;
        if (x < 0 || y < 0)
            return;
        setTile(layer, x / m.tileSize, y / m.tileSize, value);
    }

    // Cell coordinates.
    public static final void setTile(byte layer, int x, int y, byte tile) {
        MapData m = view;
        if (x < 0 || y < 0 || x >= m.width || y >= m.height || layer >= m.layers.length)
            return;
        m.layers[layer][y * m.width + x] = tile;
    }

    /**
     * Draws the cells under the screen at camera (cameraX, cameraY). Without a tile image each cell
     * is filled green when walkable and grey when blocked.
     */
    public static final void draw(Graphics g, int cameraX, int cameraY) {
        MapData m = view;
        int ts = m.tileSize;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        AnimFrame img = tiles != null && m.tileImage < tiles.length ? tiles[m.tileImage] : null;
        int x0 = cameraX < 0 ? 0 : cameraX / ts;
        int y0 = cameraY < 0 ? 0 : cameraY / ts;
        int x1 = Math.min(m.width - 1, (cameraX + 240) / ts);
        int y1 = Math.min(m.height - 1, (cameraY + 320) / ts);
        for (int cy = y0; cy <= y1; cy++) {
            for (int cx = x0; cx <= x1; cx++) {
                int i = cy * m.width + cx;
                int sx = cx * ts - cameraX;
                int sy = cy * ts - cameraY;
                if (img != null) {
                    if (m.layers[0][i] >= 0)
                        img.paint(g, m.layers[0][i], sx, sy, Graphics.TOP | Graphics.LEFT, 0);
                } else {
                    g.setColor(m.layers.length > 1 && m.layers[1][i] > 0 ? 0x808080 : 0x308030);
                    g.fillRect(sx, sy, ts, ts);
                }
            }
        }
    }

    /**
     * Nothing is kept between frames; draw repaints every visible cell.
     */
    public static final void invalidate() {
    }
}
