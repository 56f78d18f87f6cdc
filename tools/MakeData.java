import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes every resource file of src/main/resources/bin/ (blank placeholder art: plain PNGs of the
 * sizes the code cuts, one flat colour each with a 1-px outline around each cut part; the least
 * content the game's screens need). Run from the project's root: rm -rf /tmp/tools && mkdir /tmp/tools &&
 * javac -d /tmp/tools tools/*.java && java -cp /tmp/tools MakeData src/main/resources/bin
 * The maps come from MapFiles, the scripts from ScriptFiles. The ids are listed in README.
 */
public class MakeData {

    static String dir;

    // ---- animation ids (config.bin, scenes.bin) ----
    static final int A_ICON = 0, A_FX = 1, A_HERO = 2, A_NPC = 3, A_ENEMY = 4, A_AI = 5, A_PICKUP = 6,
            A_NONE = 7, A_SHOT = 8, A_PET = 22, ANIMS = 29;
    // ---- base types (index == type) ----
    static final int T_HERO = 0, T_SCENE = 1, T_PICKUP = 9, T_MOVER = 10, T_SHOT = 12, T_ACTOR = 20, T_ENEMY = 50,
            T_DOOR = 101, T_TRAILER = 102, T_HINT = 104, T_AI = 120;

    public static void main(String[] args) throws Exception {
        dir = args[0];
        new File(dir, "music").mkdirs();
        new File(dir, "sm").mkdirs();
        writeImages();
        writeSounds();
        writeHelpAbout();
        writeD1();
        writeStrings();
        writeRes();
        writeUi();
        writeFlyer();
        int[] sceneOffsets = writeScenes();
        int images = writeAnimation();
        writeConfig(sceneOffsets, images);
        MapFiles.write(dir);
        ScriptFiles.write(dir);
    }

    // ================= helpers =================

    static final class Out {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        Out b(int v) throws IOException { d.writeByte(v); return this; }
        Out s(int... v) throws IOException { for (int x : v) d.writeShort(x); return this; }
        Out i(int v) throws IOException { d.writeInt(v); return this; }
        Out u(String... v) throws IOException { for (String x : v) d.writeUTF(x); return this; }
        Out raw(byte[] v) throws IOException { d.write(v); return this; }
        byte[] bytes() { return buf.toByteArray(); }
        void save(String name) throws IOException { write(name, bytes()); }
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream f = new FileOutputStream(new File(dir, name));
        f.write(data);
        f.close();
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** A blank placeholder: w x h in one flat colour, a 1-px outline around each part {x, y, w, h}. */
    static BufferedImage plain(int w, int h, int fill, int line, int[][] parts) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(fill, true));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(line, true));
        for (int[] p : parts) g.drawRect(p[0], p[1], p[2] - 1, p[3] - 1);
        return img;
    }

    static int[][] whole(int w, int h) { return new int[][]{{0, 0, w, h}}; }

    /** AnimFrame stream layout: short count; count x (x, y, w, h); int pngLength; png. */
    static byte[] animFrame(int[][] modules, BufferedImage img) throws IOException {
        Out o = new Out().s(modules.length);
        for (int[] m : modules) o.s(m[0], m[1], m[2], m[3]);
        byte[] p = png(img);
        return o.i(p.length).raw(p).bytes();
    }

    /** Modules laid side by side: widths w[i], all height h. */
    static int[][] row(int h, int... w) {
        int[][] m = new int[w.length][];
        for (int i = 0, x = 0; i < w.length; x += w[i++]) m[i] = new int[]{x, 0, w[i], h};
        return m;
    }

    /**
     * One SpriteSet in the order SpriteSet.load reads it. Glyph = image id << 16 | module; a frame
     * is a list of parts {glyph, x, y}; a pose is a list of steps {frame, duration, flags word}.
     */
    static final class Sprite {
        List<Integer> suits = new ArrayList<>(), glyphs = new ArrayList<>();
        List<int[][]> frames = new ArrayList<>();
        List<int[][]> poses = new ArrayList<>();
        short[] slotA = {-8, -24, 8, 0}, slotB = {-28, -36, 28, 16};
        int speed = 4;

        int glyph(int image, int module) {
            if (!suits.contains(image)) suits.add(image);
            glyphs.add(image << 16 | module);
            return glyphs.size() - 1;
        }

        int frame(int[]... parts) { frames.add(parts); return frames.size() - 1; }

        void pose(int[]... steps) { poses.add(steps); }

        byte[] bytes() throws IOException {
            Out o = new Out().s(suits.size());
            for (int s : suits) o.s(s);
            for (int s : suits) o.s(0);          // slot ids
            for (int s : suits) o.b(0);          // alternatives
            o.s(glyphs.size());
            for (int g : glyphs) o.i(g);
            o.s(frames.size());
            for (int[][] f : frames) o.b(0).b(0);    // slotsA / slotsB record 0
            for (int[][] f : frames) o.b(f.length);
            int n = 0;
            for (int[][] f : frames) { o.s(n); n += f.length; }
            o.s(n).s(n);
            for (int[][] f : frames)
                for (int[] p : f) o.i(p[0] << 18 | (p[1] & 511) << 9 | (p[2] & 511));
            o.s(poses.size());
            for (int[][] p : poses) o.b(0);          // shapeIndex: box record 0
            for (int[][] p : poses) o.b(p.length);   // steps per pose
            n = 0;
            for (int[][] p : poses) { o.s(n); n += p.length * 2; }
            o.s(n);
            // one spare step after the last pose, read by ActorBase.updateFrameInfo
            o.s(n / 2 + 1);
            for (int[][] p : poses)
                for (int[] st : p) o.s(st[1] << 10 | st[0], st[2]);
            o.s(2 << 10, 0);
            o.s(1, 1).s(slotA[0], slotA[1], slotA[2], slotA[3]).s(slotB[0], slotB[1], slotB[2], slotB[3]);
            o.s(1).b(speed).b(0).b(0).b(0).b(0);
            return o.bytes();
        }
    }

    /** Offset table (count + 1 ints, relative) followed by the blocks. */
    static void table(Out o, List<byte[]> blocks) throws IOException {
        int n = 0;
        for (byte[] b : blocks) { o.i(n); n += b.length; }
        o.i(n);
        for (byte[] b : blocks) o.raw(b);
    }

    // ================= animation.bin =================

    /**
     * A walking figure of 64 poses, each of three steps. Poses hitFrom..hitTo strike on step 1
     * (flags word 0x1000), poses 60..63 and the shoot pose cast FlyerData set 0 (0x1003).
     * Hero: attacks 9..47 (Hero.poseTable); others: attacks 6..17 (Pet.poseTable).
     */
    static Sprite character(int image, int w, int h, int hitFrom, int hitTo, int shoot) {
        Sprite s = new Sprite();
        int f0 = s.frame(new int[]{s.glyph(image, 0), -w / 2, -h});
        int f1 = s.frame(new int[]{s.glyph(image, 1), -w / 2, -h});
        for (int p = 0; p < 64; p++) {
            int hit = p >= 60 || p == shoot ? 0x1003 : p >= hitFrom && p <= hitTo ? 0x1000 : 0;
            s.pose(new int[]{f0, 2, 0}, new int[]{f1, 2, hit}, new int[]{f0, 2, 0});
        }
        return s;
    }

    static int writeAnimation() throws IOException {
        List<byte[]> images = new ArrayList<>();
        // 0 icons: 8 squares 16 x 16
        int[][] icons = row(16, 16, 16, 16, 16, 16, 16, 16, 16);
        images.add(animFrame(icons, plain(128, 16, 0xffc0c0c0, 0xff000000, icons)));
        // 1 effects: 8 sparks 12 x 12, then 20 digit parts 7 x 10 (0..9 white, 0..9 yellow)
        int[][] fxm = new int[28][];
        for (int i = 0; i < 8; i++) fxm[i] = new int[]{i * 12, 0, 12, 12};
        for (int i = 0; i < 20; i++) fxm[8 + i] = new int[]{96 + i * 7, 1, 7, 10};
        images.add(animFrame(fxm, plain(96 + 140, 12, 0xffffe020, 0xff000000, fxm)));
        // 2 hero, 3 NPC, 4 enemy, 5 AI enemy, 6 pickup, 7 projectile, 8 pet: two frames w x h each
        int[][] figs = {{16, 28, 0xff3070e0}, {16, 28, 0xff30b040}, {16, 24, 0xffd03030}, {18, 28, 0xff9030c0},
                {12, 12, 0xffe0c020}, {8, 8, 0xffff8000}, {14, 14, 0xff40c0c0}};
        for (int[] f : figs) {
            int[][] m = row(f[1], f[0], f[0]);
            images.add(animFrame(m, plain(f[0] * 2, f[1], f[2], 0xff000000, m)));
        }

        List<byte[]> sprites = new ArrayList<>();
        // 0 icons: 200 poses of one step
        Sprite s = new Sprite();
        for (int i = 0; i < 8; i++) s.frame(new int[]{s.glyph(0, i), -8, -8});
        for (int p = 0; p < 200; p++) s.pose(new int[]{p % 8, 1, 0});
        sprites.add(s.bytes());
        // 1 effects: 64 poses of three steps; 17 + d and 27 + d show digit d
        s = new Sprite();
        for (int i = 0; i < 28; i++) s.frame(new int[]{s.glyph(1, i), i < 8 ? -6 : -3, i < 8 ? -6 : -10});
        for (int p = 0; p < 64; p++) {
            int f = p >= 17 && p <= 26 ? 8 + p - 17 : p >= 27 && p <= 36 ? 18 + p - 27 : p % 8;
            s.pose(new int[]{f, 2, 0}, new int[]{f, 2, 0}, new int[]{f, 2, 0});
        }
        sprites.add(s.bytes());
        sprites.add(character(2, 16, 28, 9, 47, -1).bytes());   // 2 hero
        byte[] npc = character(3, 16, 28, 6, 17, -1).bytes();
        sprites.add(npc);                             // 3 NPC
        sprites.add(character(4, 16, 24, 6, 17, -1).bytes());   // 4 Enemy
        sprites.add(character(5, 18, 28, 6, 16, 17).bytes());   // 5 PlayerAction enemy: pose 17 (attack level 3) shoots
        sprites.add(character(6, 12, 12, 99, 0, -1).bytes());   // 6 pickup
        // 7 invisible: one empty frame, no images
        s = new Sprite();
        s.slotA = new short[]{-8, -8, 8, 8};
        s.frame();
        for (int p = 0; p < 64; p++) s.pose(new int[]{0, 1, 0});
        sprites.add(s.bytes());
        Sprite shot = character(7, 8, 8, 99, 0, -1);
        shot.slotA = new short[]{-4, -8, 4, 0};
        shot.slotB = new short[]{-6, -10, 6, 2};
        sprites.add(shot.bytes());                    // 8 projectile
        for (int i = 9; i < A_PET; i++) sprites.add(npc);   // 9..21 spare
        byte[] pet = character(8, 14, 14, 6, 17, -1).bytes();
        for (int i = A_PET; i < ANIMS; i++) sprites.add(pet); // 22..28 pets

        Out o = new Out().s(sprites.size(), 0);
        table(o, sprites);
        table(o, images);
        o.save("animation.bin");
        return images.size();
    }

    // ================= config.bin =================

    static void writeConfig(int[] sceneOffsets, int images) throws IOException {
        Out o = new Out().b(sceneOffsets.length - 1);
        for (int off : sceneOffsets) o.i(off);
        o.s(A_ICON, 0, A_ICON, A_FX);
        o.s(ANIMS, 1, images);                        // animations, tile images, animation images
        for (int sc = 0; sc < sceneOffsets.length - 1; sc++) {
            o.s(ANIMS);
            for (int a = 0; a < ANIMS; a++) o.s(a);
        }
        // base class table: index == type
        int[] strikeable = {T_ENEMY, 51, 60, T_AI};   // not the hero: its own blows (and the pets', class 0) would strike it
        // not the hero either: a pet is class 0 too, is put out on the hero's spot and jumps onto it (Pet.update)
        int[] blocking = {T_MOVER, T_ACTOR, T_ENEMY, 51, 60, T_AI};
        o.b(121);
        for (int t = 0; t <= 120; t++) {
            int fb = t == T_SCENE ? 8 : 0;
            for (int x : strikeable) if (x == t) fb |= 1;
            for (int x : blocking) if (x == t) fb |= 2;
            // index 12 (projectiles of ActorBase.performAction) is an Enemy flyer: type 60, flags 0
            if (t == T_SHOT) o.s(t, 60).b(0).b(0).b(0);
            else o.s(t, t).b(0).b(fb).b(0);
        }
        o.save("config.bin");
    }

    // ================= scenes.bin =================

    static int px(int cell) { return cell * 16 + 8; }

    /** An actor record of 24 shorts (layout in README). */
    static short[] actor(int type, int id, int flags, int script, int anim, int x, int y, int[] area, int facing, int... extra) {
        short[] a = new short[24];
        a[0] = (short) type;
        a[1] = (short) id;
        a[2] = (short) flags;
        a[5] = (short) script;
        a[6] = (short) anim;
        a[8] = (short) x;
        a[9] = (short) y;
        if (area != null) for (int i = 0; i < 4; i++) a[10 + i] = (short) area[i];
        a[15] = (short) facing;
        for (int i = 0; i < extra.length; i++) a[16 + i] = (short) extra[i];
        return a;
    }

    /** Area from cells (x1, y1)..(x2, y2), inclusive, in px. */
    static int[] cells(int x1, int y1, int x2, int y2) { return new int[]{x1 * 16, y1 * 16, x2 * 16 + 15, y2 * 16 + 15}; }

    static short[] sceneRecord(int map, int music) {
        short[] a = actor(T_SCENE, map, 0, -1, A_NONE, 0, 0, null, 0);
        a[16] = -1;
        a[17] = (short) map;
        a[18] = -1;
        a[20] = (short) music;
        return a;
    }

    static final int SEEN = 2 | 8 | 16, SAVED = SEEN | 32;

    static int[] writeScenes() throws IOException {
        short[][] s0 = {
            actor(T_HERO, 0, 8 | 16, -1, A_HERO, px(12), px(15), null, 3),
            sceneRecord(0, 0),
            actor(T_ACTOR, 2, SEEN, 0, A_NPC, px(12), px(12), cells(11, 11, 13, 13), 3),
            actor(T_ENEMY, 3, SAVED, -1, A_ENEMY, px(20), px(10), cells(16, 6, 27, 12), 0, 1, 1, 100),
            actor(T_AI, 4, SAVED, -1, A_AI, px(8), px(22), cells(3, 18, 12, 26), 1, 3, 1, 100),
            actor(T_PICKUP, 5, SAVED, -1, A_PICKUP, px(17), px(16), null, 0, -1, 50),
            actor(T_TRAILER, 6, 2 | 8, -1, A_NONE, px(14) + 8, px(20) + 8, cells(14, 20, 15, 21), 0),
            actor(T_HINT, 7, 2 | 8, -1, A_NONE, px(13), px(15), null, 0, 1, 1, 3, 1, 2, 0),
            actor(T_DOOR, 8, 2 | 8, 1, A_NONE, 472, 240, cells(28, 14, 29, 15), 0),
            actor(T_PICKUP, 9, SAVED, -1, A_PICKUP, px(10), px(16), null, 0, 0, 1),
            actor(T_DOOR, 10, 2 | 4 | 8, 2, A_NONE, px(1), px(1), cells(1, 1, 1, 1), 0),
        };
        // trailer 0: the NPC (2) walks right and back; the trigger (6) ends its track at once
        byte[][] trailer0 = {
            track(6, new int[]{0, 0, px(14) + 8, px(20) + 8, 8}),
            track(2, new int[]{0, 3, 200, 200, 1}, new int[]{10, 3, 232, 200, 0}, new int[]{19, 0, 200, 200, 1})};
        short[][] s1 = {
            actor(T_HERO, 0, 8 | 16, -1, A_HERO, px(3), px(9), null, 1),
            sceneRecord(1, 1),
            actor(T_DOOR, 2, 2 | 8, 10, A_NONE, 8, 160, cells(0, 9, 1, 10), 0),
            actor(T_ENEMY, 3, SAVED, -1, A_ENEMY, px(14), px(12), cells(10, 8, 18, 16), 0, 1, 2, 100),
            actor(T_ACTOR, 4, SEEN, 12, A_NPC, px(15), px(8), cells(14, 7, 16, 9), 3),
            actor(T_ACTOR, 5, SEEN, 11, A_NPC, px(5), px(8), cells(4, 7, 6, 9), 3),
        };
        byte[] a = scene(1, s0, new short[]{20}, new byte[][][]{trailer0});
        byte[] b = scene(2, s1, new short[0], new byte[0][][]);
        Out o = new Out().raw(a).raw(b);
        o.save("scenes.bin");
        return new int[]{0, a.length, a.length + b.length};
    }

    /** One trailer actor: id, frame count, 9 bytes per key frame {frame, pose, x, y, flags}. */
    static byte[] track(int id, int[]... keys) throws IOException {
        Out o = new Out().s(id).b(keys.length);
        for (int[] k : keys) o.s(k[0]).b(k[1]).b(0).s(k[2], k[3]).b(k[4]);
        return o.bytes();
    }

    static byte[] scene(int stringGroup, short[][] records, short[] trailerLength, byte[][][] trailers) throws IOException {
        Out o = new Out().s(stringGroup, 0).i(0).s(0).s(records.length);
        List<byte[]> blocks = new ArrayList<>();
        for (short[] r : records) {
            Out b = new Out();
            for (short v : r) b.s(v);
            blocks.add(b.bytes());
        }
        table(o, blocks);
        o.b(trailers.length);
        for (int t = 0; t < trailers.length; t++) {
            o.s(trailerLength[t]).b(trailers[t].length);
            for (byte[] tr : trailers[t]) o.raw(tr);
        }
        return o.bytes();
    }

    // ================= string.bin =================

    static void writeStrings() throws IOException {
        String[][] groups = {
            {"", "Hero", "Press 5"},
            {"", "Press 5 to attack!", "5", "Well done!", "Elder", "Guard", "Sage"},
            {"", "Go back west.", "5", "Good.", "Elder", "Guard", "Sage"}};
        List<byte[]> blocks = new ArrayList<>();
        for (String[] grp : groups) blocks.add(new Out().s(grp.length).u(grp).bytes());
        Out o = new Out().s(groups.length);
        table(o, blocks);
        o.save("string.bin");
    }

    // ================= help_about.bin, d1.bin, flyer.bin =================

    /**
     * Group 1 (ResourceLoader.aboutTexts): [0] the about text (title menu entry 4). Group 2
     * (ResourceLoader.helpTexts): [0] the help text (entry 3), [1] the about link, [2] [3] the loading texts.
     */
    static void writeHelpAbout() throws IOException {
        new Out().i(1).u("A small action RPG. Placeholder art and sound.")
            .i(4).u("Arrows walk. 5 attacks, hold 5 to charge. 1 3 7 9 * # use skills. "
                + "Left soft key: quests. Right soft key: menu. Walk into doors to change place.", "http://example.com/",
                "Loading the green fields...", "Loading the far fields...")
            .save("help_about.bin");
    }

    static void writeD1() throws IOException {
        Out o = new Out().s(64);
        // catalog detail per item id: id, three numbers, one number, then (material id, amount)
        // (no crystals: nothing raises Hero.extraStats, which Hero.learnSkill compares with numbers 1..3)
        for (int id = 0; id < 64; id++) o.s(7).s(id, 0, 0, 0, 5, 0, 2);
        String[] labels = {"Start", "Talk to the elder.", "He is by the road.",
                "Fight", "Press 5 to strike.", "Hold 5 to charge.",
                "Pets", "Put a pet out in the menu.", "It fights with you.",
                "Save", "System tab: save.", "Continue loads it."};
        o.s(labels.length / 3).u(labels);
        o.s(2).b(1).b(3).u("Slime", "Rogue").u("A soft foe of the fields.", "It strikes and shoots.");
        o.save("d1.bin");
    }

    static void writeFlyer() throws IOException {
        Out o = new Out().s(1).s(4);
        for (int dir = 0; dir < 4; dir++) o.s(dir, 0, 0, 0);     // per facing: frame set = facing
        int[] angle = {0, 180, 90, 270};
        o.s(4);
        for (int dir = 0; dir < 4; dir++)
            // mode 0, animation, pose, -, angle, speed, life, 7, 8, dx, dy, 11, 12, -
            o.s(1).s(0, A_SHOT, 0, 0, angle[dir], 6, 20, 10, 10, 0, -12, 0, 0, 0);
        o.s(0).s(0).s(0);
        o.save("flyer.bin");
    }

    // ================= res.bin (title menu) =================

    static void writeRes() throws IOException {
        // parts of image 1: title 200 x 40, entry bar 120 x 18, entry mark 16 x 8
        int[][] mods = {{0, 0, 200, 40}, {0, 40, 120, 18}, {120, 40, 16, 8}};

        Sprite s = new Sprite();
        int fBg = s.frame(new int[]{s.glyph(0, 0), -120, -160});
        int title = s.glyph(1, 0);
        int fTitle = s.frame(new int[]{title, -100, -130});
        int fEmpty = s.frame();
        int bar = s.glyph(1, 1), mark = s.glyph(1, 2);
        // the entry bar lies on PointerHandler's "fire" rect (60, 245, 120, 18); entry i has its mark at the i-th place
        int[] fItem = new int[6];
        for (int i = 0; i < 6; i++) fItem[i] = s.frame(new int[]{bar, -60, 85}, new int[]{mark, -56 + i * 19, 90});
        int[] fIn = new int[4];
        for (int i = 0; i < 4; i++) fIn[i] = s.frame(new int[]{title, -100, -210 + i * 20});
        s.pose(new int[]{fBg, 1, 0});                                    // 0 background
        s.pose(new int[]{fTitle, 1, 0});                                 // 1 title
        s.pose(new int[]{fItem[0], 1, 0});                               // 2 after the intro
        for (int i = 0; i < 6; i++) {
            s.pose(new int[]{fItem[i], 1, 0}, new int[]{fEmpty, 1, 0}, new int[]{fItem[i], 2, 0}); // 3 + 2i
            s.pose(new int[]{fItem[i], 1, 0});                           // 4 + 2i
        }
        s.pose(new int[]{fTitle, 1, 0});                                 // 15 slot screen
        s.pose(new int[]{fIn[0], 2, 0}, new int[]{fIn[1], 2, 0}, new int[]{fIn[2], 2, 0}, new int[]{fIn[3], 2, 0}); // 16 intro
        s.pose(new int[]{fEmpty, 1, 0});                                 // 17 idle
        List<byte[]> entries = new ArrayList<>();
        entries.add(s.bytes());
        List<byte[]> images = new ArrayList<>();
        images.add(animFrame(whole(240, 320), plain(240, 320, 0xff203050, 0xff8090c0, whole(240, 320))));
        images.add(animFrame(mods, plain(200, 58, 0xff6080a0, 0xffffe060, mods)));
        Out o = new Out().s(entries.size(), images.size());
        table(o, entries);
        table(o, images);
        o.save("res.bin");
    }

    // ================= uiform.bin, uires.bin =================

    // poses of UI sprite 0
    static final int P_EMPTY = 0, P_MARK = 1, P_RED = 2, P_BLUE = 3, P_YELLOW = 4, P_GREEN = 5, P_PANEL = 6,
            P_DIALOG = 7, P_ARROW = 8, P_CURSOR = 9, P_DOT = 10, P_DOT2 = 11;

    static short[] uiFrame(int x, int y, int w, int h, int pose, int markPose) {
        short[] f = new short[18];
        f[2] = 0;
        f[3] = (short) pose;
        f[4] = 0;
        f[9] = (short) x;
        f[10] = (short) y;
        f[11] = (short) w;
        f[12] = (short) h;
        f[14] = 2;
        f[15] = 0;
        f[16] = (short) markPose;
        return f;
    }

    static void writeUi() throws IOException {
        // 25 movies of 60 frames. Default frame j: a 54 x 16 box on a grid, draws nothing in
        // drawAll, a 16 x 16 marker when drawn centred (cursor highlight).
        short[][][] m = new short[25][60][];
        for (int i = 0; i < 25; i++)
            for (int j = 0; j < 60; j++)
                m[i][j] = uiFrame(8 + (j % 4) * 58, 36 + (j / 4) * 18, 54, 16, P_EMPTY, P_MARK);
        // full-screen pages get a panel behind them
        for (int i : new int[]{1, 2, 6, 8, 9, 10, 11, 14, 15, 18, 20, 23}) m[i][0] = uiFrame(0, 20, 240, 280, P_PANEL, P_EMPTY);
        // texts with markup or several lines: wrapped (field 14 = 1) in a box below the lists,
        // {movie, frame, y, height}
        for (int[] t : new int[][]{{6, 23, 216, 72}, {8, 29, 216, 72}, {10, 16, 216, 72}, {13, 10, 92, 96},
                {13, 11, 196, 96}, {14, 31, 236, 56}, {15, 31, 216, 72}, {18, 27, 216, 72}, {20, 24, 216, 72}}) {
            m[t[0]][t[1]] = uiFrame(8, t[2], 224, t[3], P_EMPTY, P_MARK);
            m[t[0]][t[1]][14] = 1;
        }
        // movie 21: pieces drawn by drawInBox / drawFrameRaw / drawFrame
        int[] m21 = {P_EMPTY, P_EMPTY, P_RED, P_BLUE, P_YELLOW, P_GREEN, P_CURSOR, P_EMPTY, P_RED, P_BLUE, P_YELLOW,
                P_GREEN, P_MARK, P_ARROW, P_ARROW, P_MARK, P_MARK, P_MARK, P_MARK, P_DOT, P_DOT2, P_RED};
        for (int j = 0; j < m21.length; j++) m[21][j][3] = (short) m21[j];
        // movie 17: the HUD
        short[][] h = m[17];
        h[4] = uiFrame(4, 4, 100, 6, P_EMPTY, P_MARK);       // HP bar
        h[5] = uiFrame(4, 12, 100, 6, P_EMPTY, P_MARK);      // MP bar
        h[6] = uiFrame(4, 20, 100, 4, P_EMPTY, P_MARK);      // stamina bar
        h[7] = uiFrame(70, 312, 100, 6, P_EMPTY, P_MARK);    // exp bar
        h[8] = uiFrame(108, 4, 20, 8, P_EMPTY, P_MARK);      // level digits
        h[10] = uiFrame(208, 40, 16, 16, P_EMPTY, P_MARK);   // effect icons, leftwards
        for (int b = 0; b < 6; b++) h[11 + b] = uiFrame(22 + b * 34, 284, 24, 24, P_EMPTY, P_MARK); // shortcut slots
        h[17] = uiFrame(216, 4, 20, 20, P_EMPTY, P_MARK);    // minimap (maps are >= 20 x 20 cells)
        h[19] = uiFrame(130, 4, 12, 12, P_EMPTY, P_MARK);    // hero template icon
        h[20] = uiFrame(0, 280, 240, 40, P_MARK, P_MARK);
        h[20][4] = -1;                                       // shortcut animation (drawAndCheckDone)
        for (int b = 0; b < 4; b++) h[26 + b] = uiFrame(150 + (b & 1) * 44, 28 + (b >> 1) * 8, 40, 7, P_EMPTY, P_MARK);
        h[31] = uiFrame(60, 48, 12, 12, P_EMPTY, P_MARK);    // target template icon
        h[32] = uiFrame(4, 52, 20, 8, P_EMPTY, P_MARK);      // target level
        h[33] = uiFrame(24, 52, 100, 6, P_EMPTY, P_MARK);    // target HP bar
        h[34] = uiFrame(4, 60, 120, 12, P_EMPTY, P_MARK);    // target name
        h[34][14] = 0;
        h[36] = uiFrame(70, 40, 100, 6, P_EMPTY, P_MARK);    // boss HP bar
        // movie 24: the dialog box of dialog mode 2
        m[24][0] = uiFrame(10, 226, 220, 84, P_DIALOG, P_EMPTY);
        m[24][4] = uiFrame(216, 296, 10, 10, P_EMPTY, P_ARROW);
        m[24][5] = uiFrame(18, 232, 204, 64, P_EMPTY, P_EMPTY);

        Out o = new Out().s(0);   // no UI strings
        o.s(m.length);
        for (short[][] mv : m) {
            o.s(mv.length);
            for (short[] f : mv) for (short v : f) o.s(v);
        }
        o.save("uiform.bin");

        // uires.bin: one sprite set, one image
        int[][] mods = {{0, 0, 16, 16}, {16, 0, 100, 6}, {16, 6, 100, 6}, {16, 12, 100, 6}, {16, 18, 100, 6},
                {0, 24, 240, 280}, {0, 304, 220, 84}, {116, 0, 10, 10}, {126, 0, 12, 12}, {138, 0, 3, 3}, {141, 0, 3, 3}};
        // half transparent, so markers and panels let what lies beneath show
        BufferedImage img = plain(240, 388, 0x80406080, 0xffffffff, mods);
        Sprite s = new Sprite();
        int fEmpty = s.frame();
        s.pose(new int[]{fEmpty, 1, 0});
        for (int i = 0; i < mods.length; i++) {
            int f = s.frame(new int[]{s.glyph(0, i), -mods[i][2] / 2, -mods[i][3] / 2});
            s.pose(new int[]{f, 1, 0});
        }
        List<byte[]> sprites = new ArrayList<>();
        sprites.add(s.bytes());
        List<byte[]> images = new ArrayList<>();
        images.add(animFrame(mods, img));
        o = new Out().s(sprites.size(), images.size());
        table(o, sprites);
        table(o, images);
        o.save("uires.bin");
    }

    // ================= plain images =================

    static void saveImage(String name, BufferedImage img) throws IOException { write(name + ".png", png(img)); }

    static void writeImages() throws IOException {
        // music question: note (0,0,43,43), question (0,43,85,15), yes (43,27,15,15), no (58,27,15,15)
        saveImage("music", plain(85, 58, 0xff406080, 0xffffffff, new int[][]{{0, 0, 43, 43}, {0, 43, 85, 15}, {43, 27, 15, 15}, {58, 27, 15, 15}}));
        saveImage("g1", plain(200, 140, 0xff306030, 0xffffffff, whole(200, 140)));
        saveImage("g2", plain(200, 140, 0xff303060, 0xffffffff, whole(200, 140)));
        // digits: sets of 11 glyphs (0..9, '/') 6 px wide: rows 0, 5, 10 (5 px tall) and 15 (7 px)
        int[][] digits = new int[44][];
        for (int set = 0; set < 4; set++)
            for (int d = 0; d < 11; d++) digits[set * 11 + d] = new int[]{d * 6, set * 5, 6, set < 3 ? 5 : 7};
        saveImage("num_1", plain(66, 22, 0xffffffff, 0xff404040, digits));
        // border pieces: corner (0,8,12,12), tail (14,0,19,20), pointer (0,1,11,7)
        saveImage("border", plain(33, 20, 0xfff0e8d0, 0xff604020, new int[][]{{0, 8, 12, 12}, {14, 0, 19, 20}, {0, 1, 11, 7}}));
        saveImage("border2", plain(8, 16, 0xc0203040, 0xffa0a0ff, whole(8, 16)));
        saveImage("note", plain(12, 12, 0xffffe060, 0xff604020, whole(12, 12)));
        saveImage("cloud", plain(64, 32, 0x60ffffff, 0x60ffffff, whole(64, 32)));
        // firefly: two frames 12 x 13
        saveImage("firefly", plain(24, 13, 0xffe0ff60, 0xff608020, row(13, 12, 12)));
    }

    // ================= sounds =================

    static void writeSounds() throws IOException {
        // silent WAV: 8 kHz, 8 bit, mono, 800 samples of silence (0x80)
        Out w = new Out();
        int n = 800;
        w.raw("RIFF".getBytes()).raw(le(36 + n)).raw("WAVEfmt ".getBytes()).raw(le(16))
            .raw(new byte[]{1, 0, 1, 0}).raw(le(8000)).raw(le(8000)).raw(new byte[]{1, 0, 8, 0})
            .raw("data".getBytes()).raw(le(n));
        byte[] silence = new byte[n];
        java.util.Arrays.fill(silence, (byte) 0x80);
        w.raw(silence);
        for (String s : new String[]{"a1", "a2", "a3", "a4", "ac", "am", "hurt", "skill", "sprint", "levup"})
            write("music/" + s + ".wav", w.bytes());
        // empty MIDI: format 0, one track holding a tempo and the end of track after one beat
        Out mid = new Out();
        mid.raw("MThd".getBytes()).i(6).s(0, 1, 96).raw("MTrk".getBytes()).i(11)
            .raw(new byte[]{0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, 0x60, (byte) 0xff, 0x2f, 0});
        for (int i = 0; i < 10; i++) write("music/" + i + ".mid", mid.bytes());
    }

    static byte[] le(int v) { return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}; }
}
