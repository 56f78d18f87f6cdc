/*
 * Holds one animated sprite's data, read by load, and draws it by layering parts taken from the
 * shared static suits array, which is indexed by suit file id. A shape is a run of partData
 * entries, each pointing at a frame, and a frame is a list of frameData entries, each placing one
 * module of one suit file at an offset with a transform. drawPose draws the frame held in
 * poseState and then advances it. drawPoseWithSuits first points each suit slot at its chosen
 * alternate and variant, and drawFrame then paints the parts. releaseData drops most arrays, so
 * drawing or timing calls made after it fail.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteSet {
	
    private short[] activeSuitIds;		// 当前激活的装束ID
    private short[] defaultSuitIds;	// 默认装束ID
    public static SpriteSet[] sprites;	// 多个动画实例
    
    /* 更换装束后的个模块绑定的 mlg 文件*/
    public static AnimFrame[] suits;
    private short suitCount;			// 装束数
    public short[] suitIds;			// 不同装束的mlg文件的ID
    private short[][] suitSlotIds;		// 插槽装备[][]
    private short[][] suitSlotAlt;
    private short glyphCount;
    private int[] glyphData;			// 模块所有 mlg 文件与部件ID的信息，32位（16位每个字段）
    private short frameCount;			// 定格数
    private byte[] frameCells;			// 每个定格在 slotsA/slotsB 中的索引（每定格两个）
    private byte[] frameCellCounts;	// 每个定格的部件数
    private short[] frameStart;		// 每个定格在 frameData 数组中的起始索引
    private short frameDataCount;
    private int[] frameData;			// 多个定格的部件的模块索引、位移和翻转信息
    public short shapeCount;			// 形态数
    private byte[] shapeIndex;
    public byte[] shapeFrameCounts;			// 每个形态的定格数
    public short[] shapeStart;			// 每个形态在动画帧数组中的起始索引
    private short partCount;
    public short[] partData;			// 多个动画帧的信息， |持续帧数5|定格索引10|，partData[shapeStart[actionId]+(定格index<<1)]
    private short slotCountA;
    private short slotCountB;
    private short[] slotsA;
    private short[] slotsB;
    private short boxCount;
    private byte[] boxData;

    
    // 形态的一个定格数（根据actionId计算得到形态，根据time计算得到定格）
    public final void drawPose(Graphics g, int actionId, short[] poseState
            , int x, int y, boolean flip) {
        // poseState[0] is the frame drawn now. The array is then advanced, so the caller must
        // keep it between calls.
        drawPoseWithSuits(g, actionId, poseState[0], x, y, flip, defaultSuitIds);
        advanceFrame((short)actionId, poseState);
    }

    
    // 多个形态的多个定格
    public final void drawPoseWithSuits(Graphics g, int actionId, int time,
            int x, int y, boolean flip, short[] suitIndex)
    {
    	// short[]{ 使用 suitSlotAlt 中的第几个装束（从1起，0为默认） * 256 + 参数 }
        short[] selection = suitIndex == null ? defaultSuitIds : suitIndex;
        
        // 选择具体的mlg文件
        for (int suitId = 0; suitId < this.suitCount; suitId++) {
            // Each entry packs the alternate in its high byte and a variant in its low byte:
            // 0x0203 selects suitSlotAlt[suitId][1] with variant 3, and a high byte of 0 keeps the
            // base file.
            int altIndex = selection[suitId] >> 8 & 0xff;
            int variant = selection[suitId] & 0xff;
            activeSuitIds[suitId] =
                altIndex == 0 ? this.suitIds[suitId] : this.suitSlotAlt[suitId][altIndex - 1];
            // The base suit is copied into the active slot with the variant. When no alternate is
            // chosen, the suit copies from itself.
            suits[activeSuitIds[suitId]].copyFrom(suits[suitIds[suitId]], variant);

        }
        drawFrame(g, actionId, time, x, y, flip);
    }

    // 不使用更换的装束的绘制
    public final void drawPoseDefault(Graphics g, int actionIndex, int time, int x, int y, boolean flip) {

        drawPoseWithSuits(g, actionIndex, time, x, y, flip, defaultSuitIds);
    }

    // 形态的具体定格
    public final void drawFrame(Graphics g, int actionIndex, int time, int x, int y, boolean flip) {
    	// The low 10 bits of the time-th entry of the shape give the frame, and bits 10 to 14 hold
    	// the duration that advanceFrame reads. The frame's entries then run from frameStart[idx]
    	// for frameCellCounts[idx] items.
    	int idx = partData[shapeStart[actionIndex] + (time << 1)] & 1023;
        for(int frame = 0; frame < frameCellCounts[idx]; frame++) {
        	int i = frameStart[idx]+frame;
            // Each frameData entry packs the part index in bits 18 to 27, x in bits 9 to 17, y in
            // bits 0 to 8 and the transform in bits 28 to 30.
            int partIndex = frameData[i]>>18&1023;
            int transX = (frameData[i]>>9&511);
            int transY = (frameData[i]&511);
            int rotOrder = (frameData[i]>>28&7);

            // Offsets are 9-bit signed values: 511 becomes -1 and 256 becomes -256.
            if((transX&256)!= 0)
                transX |= -512;
            
            if((transY&256)!=0)
                transY |= -512;
            
            AnimFrame anim = null;
            // 装束对应mlg文件的ID
            int fileId = glyphData[partIndex] >> 16 & 65535;
            // 部件在mlg文件的ID
            int moduleId = glyphData[partIndex]& 65535;

            int suitIndex;
            // Finds the suit slot whose base file id matches the glyph's file, so that
            // activeSuitIds can swap in the chosen alternate.
            for (suitIndex = 0; suitIndex < suitCount && this.suitIds[suitIndex] != fileId;
                    suitIndex++);
            

            if((anim = suits[activeSuitIds[suitIndex]]) == null) {
                ErrorLog.logError("drawFrameWithNoSuit(), mlg = null, MLGID = " + fileId
                                      + ", moudleID = " + partIndex);
                continue;
            }
            
            if(flip){
            	// Flipping swaps transforms 0 and 4 and transforms 2 and 5, turns 1 into 6 and 3
            	// into 7, and leaves 6 and 7 as they are.
            	rotOrder = (rotOrder==0) ? 4 :
            			(rotOrder==4) ? 0 :
            			(rotOrder==2) ? 5 :
            			(rotOrder==5) ? 2 :
            			(rotOrder==1) ? 6 :
            			(rotOrder==3) ? 7 :
            			rotOrder;
            	
            	// The offset is mirrored about x: with transX 10 and a width of 16 the part starts
            	// at x - 26, so its far edge sits at x - 10. Orders 6 and 7 measure with the
            	// module height instead of its width.
            	if(rotOrder==6 || rotOrder==7){
            		transX = -transX - anim.getHeight(moduleId);
            	}else{
            		transX = -transX - anim.getWidth(moduleId);
            	}
            }
            
            anim.paint(g, moduleId, x + transX, y + transY, Graphics.TOP | Graphics.LEFT, rotOrder);
        }

    }


    // 定格的部件
    public final short[] getFrameParts(byte kind, int actionIndex, int time, short[] out) {
        int idx = partData[shapeStart[actionIndex] + (time << 1)] & 0x3ff;
        int i = 0;

        switch (kind) {
            case 1:
                // frameCells holds two bytes per frame, the first indexing slotsA and the second
                // slotsB, and each record there is four shorts. out must hold at least four, and
                // any other kind returns null without touching it.
                i = (frameCells[idx << 1 | 0] & 0xff) << 2;
                System.arraycopy(slotsA, i, out, 0, 4);
                return out;

            case 2:
                i = (frameCells[idx << 1 | 1] & 0xff) << 2;
                System.arraycopy(slotsB, i, out, 0, 4);
                return out;
        }

        return null;
    }

    
    // sd[0] 是定格，sd[1] 是帧数
    public final void advanceFrame(short actionIndex, short[] shapeSd) {
        // shapeSd[1] counts ticks. Reaching the duration (0-31) moves to the next frame, and after
        // shapeFrameCounts[action] frames it wraps to 0. Durations 0 and 1 both advance every call.
        shapeSd[1]++;
        if(shapeSd[1] < (partData[shapeStart[actionIndex] + (shapeSd[0] << 1)] >> 10 & 31)) {
            return;
        }
        shapeSd[1] = 0;
        shapeSd[0]++;
        if(shapeSd[0] < shapeFrameCounts[actionIndex])
            return;

        shapeSd[0] = 0;
    }

    public static SpriteSet load(DataInputStream is) throws IOException {

        // The stream must hold the sections in exactly this order: suit ids, slot ids, alternates,
        // glyphs, frames, frame data, shapes, shape frames, slots and boxes.
        SpriteSet s = new SpriteSet();
        int i = 0;

        // 装束加载
        s.suitCount = is.readShort();							// 装束数
        s.suitIds = new short[s.suitCount];						// 不同装束的mlg文件的ID
        s.activeSuitIds = new short[s.suitCount];				// 当前激活的装束的ID
        s.suitSlotIds = new short[s.suitCount][];
        s.suitSlotAlt = new short[s.suitCount][];

        for (i = 0; i < s.suitCount; ++i) {
            s.suitIds[i] = is.readShort();
            s.activeSuitIds[i] = s.suitIds[i];
        }

        for (i = 0; i < s.suitCount; i++) {
            short c = is.readShort();

            s.suitSlotIds[i] = new short[c];
            for (int k = 0; k < c; ++k)
                s.suitSlotIds[i][k] = is.readShort();

        }

        for (i = 0; i < s.suitCount; i++) {
            byte d = is.readByte();

            s.suitSlotAlt[i] = new short[d];
            for (int k = 0; k < d; ++k)
                s.suitSlotAlt[i][k] = is.readShort();

        }


        // 帧数据加载
        s.glyphCount = is.readShort();
        s.glyphData = new int[s.glyphCount];
        for (i = 0; i < s.glyphCount; i++)
            s.glyphData[i] = is.readInt();

        s.frameCount = is.readShort();
        s.frameCells = new byte[s.frameCount << 1];
        is.readFully(s.frameCells);
        s.frameCellCounts = new byte[s.frameCount];
        is.readFully(s.frameCellCounts);
        s.frameStart = new short[s.frameCount + 1];
        for (i = 0; i < s.frameStart.length; i++)
            s.frameStart[i] = is.readShort();

        s.frameDataCount = is.readShort();
        s.frameData = new int[s.frameDataCount];
        for (i = 0; i < s.frameDataCount; i++)
            s.frameData[i] = is.readInt();


        // 形态数据加载
        s.shapeCount = is.readShort();
        s.shapeIndex = new byte[s.shapeCount];
        is.readFully(s.shapeIndex);

        s.shapeFrameCounts = new byte[s.shapeCount];
        is.readFully(s.shapeFrameCounts);

        s.shapeStart = new short[s.shapeCount + 1];
        for (i = 0; i < s.shapeStart.length; i++)
            s.shapeStart[i] = is.readShort();


        // 动画帧数据加载
        s.partCount = is.readShort();
        // Each shape frame takes two shorts, which is why the readers step by time << 1.
        s.partData = new short[s.partCount << 1];
        for (i = 0; i < s.partData.length; i++)
            s.partData[i] = is.readShort();


        // 附件插槽与插点
        s.slotCountA = is.readShort();
        s.slotCountB = is.readShort();
        s.slotsA = new short[s.slotCountA << 2];
        s.slotsB = new short[s.slotCountB << 2];
        for (i = 0; i < s.slotsA.length; i++)
            s.slotsA[i] = is.readShort();

        for (i = 0; i < s.slotsB.length; i++)
            s.slotsB[i] = is.readShort();


        // 每项5字节
        s.boxCount = is.readShort();
        s.boxData = new byte[s.boxCount * 5];
        is.readFully(s.boxData);


        // It is always null on a new instance, so every slot starts on its base file with variant
        // 0.
        if (s.defaultSuitIds == null)
            s.defaultSuitIds = new short[s.suitCount];
        
        short ARRAY_SUITS[] = new short[s.suitCount];
        
        System.arraycopy(s.defaultSuitIds, 0, ARRAY_SUITS, 0, s.suitCount);

        return s;
    }

    // 使用过的mlg文件id写入位集
    public final void markUsedGlyphs(long[] usedBits) {
        // Sets one bit for each base and alternate file id: id 70 sets bit 6 of word 1. usedBits
        // must be large enough to cover the largest id, and suitSlotIds are not marked.
        for (int i = 0; i < suitIds.length; i++) {
            usedBits[suitIds[i] / 64] |= 1L << suitIds[i] % 64L;
            for (int k = 0; k < suitSlotAlt[i].length; k++)
                usedBits[suitSlotAlt[i][k] / 64] |=
                    1L <<
                    suitSlotAlt[i][k] % 64L;

        }

    }


    // 释放数据
    public final void releaseData() {
    	
        // shapeStart, frameStart and the suit arrays survive, but drawing, advanceFrame and
        // getFrameDuration all read arrays that are nulled here.
        glyphData = null;
        frameCells = null;
        frameCellCounts = null;
        
        frameData = null;
        shapeIndex = null;
        shapeFrameCounts = null;
        partData = null;
        slotsA = null;
        slotsB = null;
        boxData = null;
    }

    public final short getFrameDuration(short actionId) {
        // Reads the first of the five bytes in the box record that shapeIndex chooses for the
        // action.
        return boxData[shapeIndex[actionId] * 5];
    }

}
