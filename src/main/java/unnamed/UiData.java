/*
 * Loads UI layout data and draws UI frames with a sprite set kept apart from game sprites. loadUi
 * reads strings and frame boxes from the named resource, then loadSprites reads the sprite sets
 * from uires.bin and only the AnimFrames they use; every draw call needs loadUi to have run first.
 * Each drawing method looks up a frame's sprite, pose and palette and places the pose at the
 * centre of the frame box or at a given point. A palette of -1 draws with the two shorts stored
 * for that pose in frameData; any other palette is passed on as it is.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class UiData {

	/**
	 * Each frame has 18 shorts. Index 2 is the sprite, 3 its pose, 4 the palette, 9..12
	 * the box x, y, width and height, and 15..16 the sprite and frame used by drawFrameAt.
	 */
	private static short[][][] frames;		//frames

	/**
	 * Parallel to stringIds: strings[i] is the text read right after its id list.
	 */
	private static String[] strings;
	private static short[][] stringIds;
	private static SpriteSet[] sprites;			// 对动画的封装，提供动画的获取，绘制等接口
	private static AnimFrame[] frameSets;
	/**
	 * Per sprite, one two-short entry per shape, created zeroed in loadSprites and used when a
	 * frame's palette is -1.
	 */
	private static short[][][] frameData;		//帧数据

	public static final void loadUi(String name) {
		DataInputStream inFile = null;
		try {
			// Both strings and frames come from this one stream, so strings must be read first.
			inFile = new DataInputStream("".getClass().getResourceAsStream(name));
			readStrings(inFile);
			readFrames(inFile);
			loadSprites();
			inFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadSprites() {
		DataInputStream inFile = null;
		try {
			inFile = GameGraphics.openResource("uires.bin");

			// uires.bin begins with the sprite-set count and the AnimFrame count, then spriteCount
			// + 1 int offsets. The difference between neighbouring offsets is each block's length,
			// which skip uses.
			short spriteCount = inFile.readShort();						//spriteSet的个数
			short imgCount = inFile.readShort();							//animFrame的个数

			short[] indexTable = new short[spriteCount];
			sprites = new SpriteSet[spriteCount];
			frameSets = new AnimFrame[imgCount];
			frameData = new short[spriteCount][][];
			// One bit per AnimFrame: frame 70 sits in flags[1] at bit 6, and imgCount / 64 + 1
			// words leave room for every index.
			long[] flags = new long[imgCount / 64 + 1];

			for (short i = 0; i < spriteCount; i++) {
				indexTable[i] = i;
			}

			int[] offsets = new int[spriteCount + 1];

			// 每块数据的偏移量表，用相邻两项的差值跳过不需要读取的块
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = inFile.readInt();
			}

			// indexTable holds 0..spriteCount-1 before sorting. While it keeps that order, the
			// test below matches every i, so each sprite block is read, and p is held at the last
			// index so it stays in range.
			GameGraphics.sortAscending(indexTable);

			for (int i = 0, p = 0; i < sprites.length; i++) {
				if (indexTable.length > 0 && i == indexTable[p]) {
					sprites[i] = SpriteSet.load(inFile);
					if (++p >= indexTable.length - 1) {
						p = indexTable.length - 1;
					}
				} else if (i < spriteCount) {
					inFile.skip(offsets[i + 1] - offsets[i]);
				}
			}

			// A second offset table of imgCount + 1 ints follows the sprite blocks and comes
			// before the AnimFrame blocks.
			offsets = new int[imgCount + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = inFile.readInt();
			}

			// Sprites mark the AnimFrames they reference, and only those are loaded. Unmarked ones
			// are skipped by their offset length, so the stream stays aligned.
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					sprites[i].markUsedGlyphs(flags);
				}
			}

			// 只读取被标记为使用的 animFrame
			for (int i = 0; i < frameSets.length && i < offsets.length - 1; i++) {
				if ((flags[i / 64] & (1L << (i % 64))) != 0 && frameSets[i] == null) {
					frameSets[i] = AnimFrame.load(inFile);
				} else {
					inFile.skip(offsets[i + 1] - offsets[i]);
				}
			}

			// Reads shapeCount from each sprite, so every sprite set must have loaded.
			for (int i = 0; i < spriteCount; i++) {
				if (frameData[i] == null) {
					frameData[i] = new short[sprites[i].shapeCount][2];
				}
			}
			inFile.close();
		} catch (Exception e) {
		}
	}

	private static void readStrings(DataInputStream inFile) throws IOException {
		// Each string is stored as a short id count, that many short ids, then the UTF text.
		strings = new String[inFile.readShort()];			//读strings数据
		stringIds = new short[strings.length][];

		for (int i = 0; i < strings.length; i++) {
			short idCount = inFile.readShort();
			stringIds[i] = new short[idCount];

			for (int j = 0; j < idCount; j++) {
				stringIds[i][j] = inFile.readShort();								//读stringIds数据
			}
			String str = inFile.readUTF();
			strings[i] = str;
		}
	}

	private static void readFrames(DataInputStream inFile) throws IOException {
		// A short count of frame sets, each with a short frame count followed by 18 shorts per
		// frame.
		frames = new short[inFile.readShort()][][];

		for (int i = 0; i < frames.length; i++) {
			short frameCount = inFile.readShort();
			frames[i] = new short[frameCount][];

			for (int j = 0; j < frames[i].length; j++) {
				frames[i][j] = new short[18];

				for (int k = 0; k < frames[i][j].length; k++) {
					frames[i][j][k] = inFile.readShort();							//读frames数据

					if (i == 0 && j == 34) {
						(new StringBuffer()).append("m_formData[").append(i).append("][").append(j).append("][").append(k).append("] = ")
								.append(frames[i][j][k]).toString();
					}
				}

			}

		}

	}

	private static short getPoseSprite(int movieID, int frameID) {
		return frames[movieID][frameID][2];
	}

	private static short getPose(int movieID, int frameID) {
		return frames[movieID][frameID][3];
	}

	private static short getPalette(int movieID, int frameID) {
		return frames[movieID][frameID][4];
	}

	public static short[] getFrameBox(int movieID, int frameID) {
		short[] box = new short[4];

		// Returns null when frameID is past the end of the set; otherwise a fresh copy of entries
		// 9..12 that callers may change.
		if (frameID >= frames[movieID].length) {
			return null;
		}

		System.arraycopy(frames[movieID][frameID], 9, box, 0, 4);

		return box;
	}

	public static short getFrameX(int movieID, int frameID) {
		// The centre x is left plus half the width, rounded down: left 10 and width 41 give 30.
		return (short)(frames[movieID][frameID][9] + (frames[movieID][frameID][11] >> 1));
	}

	public static short getRight(int movieID, int frameID) {
		return (short)(frames[movieID][frameID][9] + frames[movieID][frameID][11]);
	}

	public static short getFrameY(int movieID, int frameID) {
		return (short)(frames[movieID][frameID][10] + (frames[movieID][frameID][12] >> 1));
	}

	public static short getFrameTop(int movieID, int frameID) {
		return frames[movieID][frameID][10];
	}

	public static short getFrameBottom(int movieID, int frameID) {
		return (short)(frames[13][9][10] + frames[13][9][12]);
	}

	public static short getTextMode(int movieID, int frameID) {
		return frames[movieID][frameID][14];
	}

	private static short getSpriteIndex(int movieID, int frameID) {
		return frames[movieID][frameID][15];
	}

	private static short getSpriteFrame(int movieID, int frameID) {
		return frames[movieID][frameID][16];
	}

	/**
	 * 画动画，参数有序号
	 */
	public static void drawAnimAt(Graphics g, short whichAni, short whichFrame, short x, short y) {
		// A frame id of -1 only prints a notice; frames with a negative sprite index are skipped
		// silently.
		if (whichFrame != -1) {
			if (getPoseSprite(whichAni, whichFrame) >= 0) {

				// NOTE 画动画
				drawFrame(g, whichAni, whichFrame, x, y);
			}
		} else
			System.out.println("ui数据已经被逻辑删除");
	}

	public static void drawAll(Graphics g, short whichAni) {
		int i = 0;

		// Draws every frame of the set at offset 0, 0, so each lands where its box places it.
		while (i < frames[whichAni].length) {
			drawAnimAt(g, whichAni, (short)i, (short)0, (short)0);
			i++;
		}
	}

	public static void drawAllAt(Graphics g, short whichAni, short x, short y) {
		int i = 0;

		while (i < frames[whichAni].length) {
			drawAnimAt(g, whichAni, (short)i, x, y);
			i++;
		}
	}

	/**
	 * 画框里的某个动画
	 */
	public static void drawFrameAt(Graphics g, short whichAni, int whichFrame, short x, short y) {

		//获取相应的spriteID，frameID, 调色板号码
		short spriteIndex = getSpriteIndex(whichAni, whichFrame);
		short spriteFrame = getSpriteFrame(whichAni, whichFrame);
		short palette = getPalette(whichAni, whichFrame);

		/**
		 * 调色板为 -1 时按 frameData 中的数据绘制，否则使用指定的值
		 */
		if (spriteIndex >= 0) {
			// The pose is centred in the frame box, shifted by x and y: box (10, 20, 40, 16) at x
			// = 5, y = 0 gives (35, 28).
			short[] box = getFrameBox(whichAni, whichFrame);
			int renderX = (x + box[0]) + box[2] / 2;
			int renderY = (y + box[1]) + box[3] / 2;
			// SpriteSet.suits is swapped to the UI AnimFrames for this draw and restored
			// afterwards, so game sprites keep their own set.
			AnimFrame[] suitsBak = SpriteSet.suits;
			SpriteSet.suits = frameSets;
			if (palette == -1) {
				sprites[spriteIndex].drawPose(g, spriteFrame, frameData[spriteIndex][spriteFrame], renderX, renderY, false);
			} else {
				sprites[spriteIndex].drawPoseDefault(g, spriteFrame, palette, renderX, renderY, false);
			}
			SpriteSet.suits = suitsBak;
		} else {
			System.out.println("动画ID不存在");
		}
	}

	public static void drawFrameCentered(Graphics g, short whichAni, int whichFrame) {
		short spriteIndex = getSpriteIndex(whichAni, whichFrame);
		short spriteFrame = getSpriteFrame(whichAni, whichFrame);
		short palette = getPalette(whichAni, whichFrame);

		if (spriteIndex >= 0) {
			short[] box = getFrameBox(whichAni, whichFrame);
			// No offset is added here, so the pose lands at the centre of its box as stored.
			int renderX = box[0] + box[2] / 2;
			int renderY = box[1] + box[3] / 2;
			AnimFrame[] suitsBak = SpriteSet.suits;
			SpriteSet.suits = frameSets;

			if (palette == -1) {
				sprites[spriteIndex].drawPose(g, spriteFrame, frameData[spriteIndex][spriteFrame], renderX, renderY, false);
			} else {
				sprites[spriteIndex].drawPoseDefault(g, spriteFrame, palette, renderX, renderY, false);
			}

			SpriteSet.suits = suitsBak;
		} else {
			System.out.println("动画ID不存在");
		}
	}

	public static void drawInBox(Graphics g, int id, int frameID, short rect[]) {
		// The pose is centred in rect: rect (0, 0, 100, 20) gives (50, 10).
		drawFrameRaw(g, 21, frameID, (short)(rect[0] + (rect[2] >> 1)), (short)(rect[1] + (rect[3] >> 1)));
	}

	public static void drawFrameRaw(Graphics g, int whichAni, int whichFrame, short x, short y) {

		// Draws at x and y exactly, with no frame-box offset.
		short spriteIndex = getPoseSprite(whichAni, whichFrame);
		short spriteFrame = getPose(whichAni, whichFrame);
		short palette = getPalette(whichAni, whichFrame);

		if (spriteIndex >= 0) {
			AnimFrame[] suitsBak = SpriteSet.suits;
			SpriteSet.suits = frameSets;
			if (palette == -1) {
				sprites[spriteIndex].drawPose(g, spriteFrame, frameData[spriteIndex][spriteFrame], x, y, false);
			} else {
				sprites[spriteIndex].drawPoseDefault(g, spriteFrame, palette, x, y, false);
			}
			SpriteSet.suits = suitsBak;
		} else {
			ErrorLog.logError("UIdata.drawUIAni(),aniID < 0 ; 请检查是否选中框关联");
		}
	}

	public static void drawFrame(Graphics g, int whichAni, int whichFrame, short x, short y) {
		short spriteIndex = getPoseSprite(whichAni, whichFrame);
		short frameIndex = getPose(whichAni, whichFrame);
		short pal = getPalette(whichAni, whichFrame);

		if (spriteIndex >= 0) {
			short[] box = getFrameBox(whichAni, whichFrame);
			int renderX = (x + box[0]) + box[2] / 2;
			int renderY = (y + box[1]) + box[3] / 2;

			AnimFrame[] suitsBak = SpriteSet.suits;
			SpriteSet.suits = frameSets;

			if (pal == -1) {	// 为 -1 时使用 frameData 中的数据
				sprites[spriteIndex].drawPose(g, frameIndex, frameData[spriteIndex][frameIndex], renderX, renderY, false);
			} else {
				sprites[spriteIndex].drawPoseDefault(g, frameIndex, pal, renderX, renderY, false);
			}
			SpriteSet.suits = suitsBak;
		} else {
			System.out.println("动画ID不存在");
		}
	}

	public static boolean drawAndCheckDone(Graphics g, int aniId, int frameid, short x, short y) {
		int whichAni = 17;
		int whichFrame = 20;
		short spriteIndex = getPoseSprite(whichAni, whichFrame);
		short spriteFrame = getPose(whichAni, whichFrame);
		short palette = getPalette(whichAni, whichFrame);

		if (spriteIndex >= 0) {
			short[] box = getFrameBox(whichAni, whichFrame);
			int renderX = box[0] + box[2] / 2;
			int renderY = box[1] + box[3] / 2;
			AnimFrame[] suitsBak = SpriteSet.suits;
			SpriteSet.suits = frameSets;

			if (palette == -1) {
				sprites[spriteIndex].drawPose(g, spriteFrame, frameData[spriteIndex][spriteFrame], renderX, renderY, false);
			} else {
				sprites[spriteIndex].drawPoseDefault(g, spriteFrame, palette, renderX, renderY, false);
			}
			SpriteSet.suits = suitsBak;
		} else {
			System.out.println("动画ID不存在");
			return false;
		}

		// Returns true only when both shorts stored in frameData for the drawn pose are zero.
		if (frameData[spriteIndex][spriteFrame][0] == 0 && frameData[spriteIndex][spriteFrame][1] == 0) {
			return true;
		}

		return false;
	}

}
