/*
 * Simulates one game actor: every per-actor value lives in two short arrays, attributes and stats,
 * read by fixed index, with bit flags packed into attributes[2]. update() raises idleTicks, lowers
 * cooldown and lets resetIfReady run ActorLogic or a recorded trailer track; it then dispatches on
 * the state in attributes[3] to callbacks that subclasses override. Animation progress is kept in
 * frameState, and the SpriteSet's per-frame data word drives hit checks, frame moves, delays and
 * projectile spawning. Moves write a candidate into tryX/tryY through stepDirection and commit it
 * only when the map cell there is 0. Combat runs takeHit, then the attacker's calcDamage, then
 * showDamage and changeHp. setAttributes (or load) must fill attributes before almost any other
 * call, and initEffects must create the effects vector before addEffect or the effect loops are
 * used.
 */
package unnamed;

import game.GameCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏角色基类。
 */
public class ActorBase {

	/**
	 * Set to -1 by resetIfReady each time ActorLogic.reset runs.
	 */
	public int anchorX;
	public int anchorY;
	/** 基本属性 */
	public short[] attributes;
	/** 动态属性 */
	public short[] stats;
	/** 角色出生点 */
	public short homeX;
	public short homeY;

	/** 试探坐标（用于移动碰撞检测） */
	public short tryX;
	public short tryY;

	/**
	 * Ticks spent in the current state. setState sets it to -1, so the first update after a change
	 * raises it to 0; it stops rising at Short.MAX_VALUE instead of wrapping.
	 */
	public short idleTicks = -1;
	public short timer = 0;
	/**
	 * Counted down once per update. extendCooldown only ever raises it, and while it is above 0,
	 * takeHit still applies damage but does not switch the actor into state 6.
	 */
	protected short cooldown = 0;
	/**
	 * [0] is the frame index and [1] is the per-frame tick counter; isAnimDone treats both being 0
	 * as the end of the animation.
	 */
	public short[] frameState = new short[2];

	/**
	 * targetX, targetY, holdTime and stepCount belong to one moveTo / moveTowardTarget walk;
	 * stepCount counts blocked steps, and the walk gives up at 4.
	 */
	private short targetX;
	private short targetY;
	private short holdTime;
	private int stepCount;
	/**
	 * Number of actors that currently have flag 0x200 set through moveTo; it is shared by every
	 * actor.
	 */
	public static byte activeCount = 0;

	/**
	 * Added to melee damage in calcDamage as attackBonus * stats[12] / 2.
	 */
	public byte attackBonus;
	/**
	 * The attacker's frame action (low nibble of its frame word), stored by takeHit when this
	 * actor enters state 6.
	 */
	public byte lastResult = 0;

	public short animPhase = 0;

	/**
	 * One buffer shared by getBounds, getFrameRect and getRectAt; each of those calls overwrites
	 * it, so a caller must copy the result before making another of these calls.
	 */
	private short[] frameBuffer = new short[4];
	public byte[][] keyframes;
	public byte[][] keyframeAlt;
	public short unitType;
	public short extra = 0;
	public byte[] scratch;

	public boolean finished;

	public boolean invulnerable = false;
	public boolean wasHit = false;
	public boolean critical = false;

	/**
	 * Index into GameCanvas.trailerData[trailerIndex]; -1 means the actor follows no track.
	 * segment is the keyframe that followPath last reached.
	 */
	public int trackIndex;
	public int segment = 0;

	/**
	 * Each entry is {text, lifetime as a decimal string}, added by addPopup and aged and removed
	 * by paintPopups.
	 */
	public Vector damageTexts = new Vector();
	/**
	 * Stays null until initEffects; clearEffects sets it back to null.
	 */
	public Vector effects = null;

	// ─── 动画帧 ───────────────────────────────────────────────

	public final void updateFrameInfo() {
		// Puts the animation at its last frame: frameState[0] becomes frameCount-1, and
		// frameState[1] becomes the value in bits 10-14 of partData[shapeStart + 2*frameCount],
		// minus 1. For example, a word of 0x1C00 gives 7, so frameState[1] becomes 6.
		SpriteSet anim = getAnimation();
		byte frameCount = anim.shapeFrameCounts[attributes[7]];
		byte partCount = (byte) ((anim.partData[(anim.shapeStart[attributes[7]])
				+ (frameCount << 1)] >> 10) & 0x1f);
		frameState[0] = (short) (frameCount - 1);
		frameState[1] = (short) (partCount - 1);
	}

	/**
	 * The array itself is kept rather than copied, so later writes reach the caller's array. The
	 * state is forced to 0 before ActorLogic.init. The home point is read after init has run, and
	 * onInit comes last.
	 */
	public final void setAttributes(short[] attrs) {
		attributes = attrs;
		attributes[3] = 0;
		ActorLogic.init(this);
		homeX = attributes[8];
		homeY = attributes[9];
		onInit();
	}

	/**
	 * Attributes are written before stats; load reads them back in that order, taking a short
	 * element count ahead of each array.
	 */
	public void save(DataOutputStream out) throws IOException {
		GameGraphics.writeShorts(out, attributes);
		GameGraphics.writeShorts(out, stats);
	}

	public void load(DataInputStream in) throws IOException {
		attributes = new short[in.readShort()];
		GameGraphics.readShorts(in, attributes);
		stats = new short[in.readShort()];
		GameGraphics.readShorts(in, stats);
	}

	/**
	 * frameState is saved before onStateChanged and restored after it, so turning keeps the
	 * current frame and tick even if the callback resets them.
	 */
	public final void setDirection(short dir) {
		attributes[15] = dir;
		short part = frameState[1];
		short frame = frameState[0];
		onStateChanged();
		frameState[1] = 0;
		frameState[0] = 0;
		frameState[1] = part;
		frameState[0] = frame;
	}

	/**
	 * Flags live in attributes[2]. In this class, 0x10 gates painting, 0x400 and 0x4000 freeze
	 * advanceAnim, 0x40 and 0x200 mark a moveTo walk, and 0x80/0x100 record the stages of
	 * endAttack.
	 */
	public final void setFlag(int flag) { attributes[2] |= flag; }
	public final void clearFlag(int flag) { attributes[2] &= ~flag; }
	public final boolean hasFlag(int flag) { return (attributes[2] & flag) != 0; }

	/**
	 * Checks the flag against the table entry for this actor's class, attributes[0], not against
	 * the actor's own flags.
	 */
	public final boolean hasTerrainFlag(int flag) {
		int combined = GameCanvas.baseFlagsB[attributes[0]] & flag;
		return combined != 0;
	}

	/**
	 * Copies attributes[10..13] into the shared frameBuffer.
	 */
	public final short[] getBounds() {
		frameBuffer[0] = attributes[10];
		frameBuffer[1] = attributes[11];
		frameBuffer[2] = attributes[12];
		frameBuffer[3] = attributes[13];
		return frameBuffer;
	}

	// ─── 主更新 ───────────────────────────────────────────────

	public final boolean resetIfReady() {
		// A trailer actor follows its track whether or not it has a script.
		if (trackIndex >= 0 && GameCanvas.trailerIndex >= 0 && GameCanvas.trailerFrame >= 0) {
			// The track takes the place of ActorLogic for this tick, and returning false lets
			// update still dispatch on the state.
			followPath();
			return false;
		}
		// ActorLogic is skipped for actors with a negative attributes[5] (spawned projectiles use
		// -1), for finished actors and while GameCanvas.tipBox is shown.
		if (attributes[5] < 0 || finished || GameCanvas.tipBox != null) {
			return false;
		}
		ActorLogic.reset(this);
		anchorX = -1;
		anchorY = -1;
		// finished was false on entry, so true here means ActorLogic.reset has just set it; update
		// then returns without running the state callback.
		if (finished) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true for states 0 to 8 and false for any other state. States 2 and 3 do nothing
	 * here.
	 */
	public boolean update() {
		if (idleTicks < Short.MAX_VALUE) {
			idleTicks++;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (resetIfReady()) {
			return true;
		}

		switch (attributes[3]) {
		case 0:
			onIdle();
			return true;
		case 1:
			onWalk();
			return true;
		case 2:
		case 3:
			return true;
		case 4:
			onChase();
			return true;
		case 5:
			onAttack();
			return true;
		case 6:
			onHurt();
			return true;
		case 7:
			// State 7 only waits for the current animation to finish and then returns to state 0.
			if (isAnimDone()) {
				this.setState((short) 0);
			}
			return true;
		case 8:
			onDying();
			return true;
		default:
			return false;
		}
	}

	// ─── 状态回调（子类覆写） ──────────────────────────────────

	public void onIdle() {}
	public void onWalk() {}

	public void onChase() {
		// State 4, entered by moveTo, walks one step per tick toward the stored target.
		moveTowardTarget();
	}

	public void onAttack() {}
	public void onHurt() {}

	public void onDying() {
		// idleTicks > 0 makes dying last at least one tick after setState(8), because the first
		// update in that state only brings idleTicks from -1 to 0.
		if (idleTicks > 0 && isAnimDone()) {
			onDefeated();
			this.endAttack();
		}
	}

	public void onDefeated() {}

	public void endAttack() {
		// Works in two stages. The first call on an actor with attributes[5] >= 0 only hides it
		// and sets 0x80. A later call, or any call on an actor with negative attributes[5], also
		// clears 0x80 and 0x8 and sets 0x100.
		if ((attributes[5] >= 0) & !(hasFlag(0x80))) {
			clearFlag(0x10);
			setFlag(0x80);
			return;
		}
		clearFlag(0x10);
		clearFlag(0x80);
		setFlag(0x100);
		clearFlag(0x8);
	}

	/** 按预录轨迹移动 */
	public final void followPath() {
		// Each keyframe is 9 bytes: bytes 0-1 the trailer frame, byte 2 the animation, bytes 4-5
		// x, bytes 6-7 y and byte 8 the flags. Interpolation below counts trailerTime as 3 per
		// trailer frame.
		byte[] track = GameCanvas.trailerData[GameCanvas.trailerIndex][trackIndex];
		int keyframeCount = track.length / 9;

		while (true) {
			byte flags = track[segment * 9 + 8];
			if (GameCanvas.trailerFrame == GameCanvas.packShort(track[segment * 9], track[segment * 9 + 1])) {
				// Keyframe actions run only on ticks where trailerTime is a multiple of 3; on
				// other ticks the loop just stops at the matching keyframe.
				if (GameCanvas.trailerTime % 3 == 0) {
					// Flag 0x2 or 0x4 hides the actor; otherwise it is made visible. Flag 0x1
					// faces it +X (1), otherwise +Y (3).
					if ((flags & 0x2) == 2 || (flags & 0x4) == 4) {
						clearFlag(0x10);
						clearFlag(0x8);
					} else {
						setFlag(0x10);
					}
					if ((flags & 0x1) == 1) {
						this.setDirection((short) 1);
					} else {
						this.setDirection((short) 3);
					}
					// Flag 0x8 ends the track: trackIndex -1 marks the actor as having no track.
					if ((flags & 0x8) == 8) {
						trackIndex = -1;
						return;
					}

					short animIdx = (short) (track[segment * 9 + 2] & 255);
					attributes[8] = GameCanvas.packShort(track[segment * 9 + 4], track[segment * 9 + 4 + 1]);
					attributes[9] = GameCanvas.packShort(track[segment * 9 + 6], track[segment * 9 + 6 + 1]);
					this.setAnimFrame(animIdx);
				}
				break;
			}
			// Stops without moving when the frame is past the last keyframe, or lies strictly
			// between the current keyframe and the next one.
			if (GameCanvas.trailerFrame > GameCanvas.packShort(track[track.length - 9], track[track.length - 9 + 1])
					|| GameCanvas.trailerFrame > GameCanvas.packShort(track[segment * 9], track[segment * 9 + 1])
					&& GameCanvas.trailerFrame < GameCanvas.packShort(track[(segment + 1) * 9], track[(segment + 1) * 9 + 1])) {
				break;
			}
			// When the trailer has gone back before the current keyframe, the segment steps back;
			// below the first keyframe the actor is hidden and segment stays at 0.
			if (GameCanvas.trailerFrame < GameCanvas.packShort(track[segment * 9], track[segment * 9 + 1])) {
				segment--;
				if (segment < 0) {
					this.clearFlag(0x10);
					segment = 0;
					return;
				}
				continue;
			}
			// Moves forward one keyframe per loop pass until the frame is no longer at or past the
			// next one.
			if (GameCanvas.trailerFrame >= GameCanvas.packShort(track[(segment + 1) * 9], track[(segment + 1) * 9 + 1])) {
				segment++;
			}
		}

		// Linear interpolation between keyframes. With frames 10 and 20, x 100 and 200 and
		// trailerTime 45: frameDelta = 30, elapsed = 45 - 30 = 15, and x = 100 + 100*15/30 = 150.
		if (segment < keyframeCount - 1) {
			int startX = GameCanvas.packShort(track[segment * 9 + 4], track[segment * 9 + 4 + 1]);
			int startY = GameCanvas.packShort(track[segment * 9 + 6], track[segment * 9 + 6 + 1]);
			int endX = GameCanvas.packShort(track[(segment + 1) * 9 + 4], track[(segment + 1) * 9 + 4 + 1]);
			int endY = GameCanvas.packShort(track[(segment + 1) * 9 + 6], track[(segment + 1) * 9 + 6 + 1]);
			int frameDelta = (GameCanvas.packShort(track[(segment + 1) * 9], track[(segment + 1) * 9 + 1])
					- GameCanvas.packShort(track[segment * 9], track[segment * 9 + 1])) * 3;
			int elapsed = GameCanvas.trailerTime - GameCanvas.packShort(track[segment * 9], track[segment * 9 + 1]) * 3;
			attributes[8] = (short) (startX + (endX - startX) * elapsed / frameDelta);
			attributes[9] = (short) (startY + (endY - startY) * elapsed / frameDelta);
		}
	}

	// ─── 绘制 ─────────────────────────────────────────────────

	public void paint(Graphics g, int screenX, int screenY) {
		// Only actors with flag 0x10 are drawn.
		if (!hasFlag(0x10)) {
			return;
		}
		if (attributes[6] < 0) {
			ErrorLog.logError("aminationID < 0  !!! actorID=" + attributes[1]);
			return;
		}
		SpriteSet spriteSet = SpriteSet.sprites[attributes[6]];
		if (spriteSet == null) {
			ErrorLog.logError("amination == null!!! ,actorID=" + attributes[1]
					+ ",\n\tanimationID=" + attributes[6]);
			return;
		}
		// Facing 1 draws the frame mirrored. Effects are painted after the sprite, so they appear
		// on top of it.
		spriteSet.drawFrame(g, attributes[7], frameState[0], screenX, screenY,
				attributes[15] == 1);
		this.paintEffects(g);
	}

	/**
	 * A null text shows as "0". Lifetime starts at 0 and is stored as a string next to the text.
	 */
	public final void addPopup(int x, String text) {
		if (text == null) {
			text = String.valueOf(0);
		}
		damageTexts.addElement(new String[] { text, String.valueOf(0) });
	}

	/**
	 * Each call adds 1 to every entry's lifetime and draws the text 20 + 2*lifetime pixels above
	 * screenY. An entry is drawn for the last time when its lifetime reaches 21 and is then
	 * removed, with i-- so the next entry is not skipped.
	 */
	public final void paintPopups(Graphics g, int screenX, int screenY) {
		if (damageTexts.size() == 0) {
			return;
		}
		String[] entry = null;
		int lifetime = 0;
		for (int i = 0; i < damageTexts.size(); i++) {
			entry = (String[]) damageTexts.elementAt(i);
			lifetime = Integer.parseInt(entry[1]);
			if (++lifetime > 0) {
				// Keeps the centred text inside 0..240. For example, 4 characters at charWidth 6
				// give a half width of 12, so screenX 235 becomes 228. The clamped screenX carries
				// over to later entries in the same call.
				if (screenX + (entry[0].length() * FontHolder.charWidth >> 1) >= 240) {
					screenX = 240 - (entry[0].length() * FontHolder.charWidth >> 1);
				} else if (screenX - (entry[0].length() * FontHolder.charWidth >> 1) <= 0) {
					screenX = entry[0].length() * FontHolder.charWidth >> 1;
				}
				GameGraphics.drawCenteredText(g, entry[0], screenX, screenY - 20 - (lifetime << 1),
						Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 0);
				if (lifetime > 20) {
					damageTexts.removeElementAt(i--);
				} else {
					entry[1] = String.valueOf(lifetime);
				}
			}
		}
	}

	public void onInit() {}

	/**
	 * Logs and returns null when the sprite id is negative or its slot is empty; any exception,
	 * such as an id outside the table, is printed and also gives null.
	 */
	public final SpriteSet getAnimation() {
		try {
			if (attributes[6] < 0) {
				ErrorLog.logError("aminationID <0!!! actorID="
						+ attributes[1] + "classID=" + attributes[0]);
				return null;
			}
			SpriteSet spriteSet = SpriteSet.sprites[attributes[6]];
			if (spriteSet == null) {
				ErrorLog.logError("amination == null!!! actorID="
						+ attributes[1] + ",\n\tclassID=" + attributes[0]
						+ ",\n\tanimationID=" + attributes[6]);
				return null;
			}
			return spriteSet;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final boolean isAnimDone() {
		if (frameState[0] == 0 && frameState[1] == 0) {
			return true;
		}
		return false;
	}

	public final void advanceAnim() {
		// Flags 0x400 and 0x4000 freeze the animation; setAnimFrame clears 0x400.
		if (hasFlag(0x400) || hasFlag(0x4000)) {
			return;
		}

		short spriteId = attributes[6];
		short animId = attributes[7];
		// SpriteSet.advanceFrame steps frameState in place; it runs only when spriteId > 0 and
		// animId >= 0.
		if (spriteId > 0 && animId >= 0) {
			SpriteSet spriteSet = SpriteSet.sprites[spriteId];
			spriteSet.advanceFrame(animId, frameState);
		}
	}

	// ─── 移动 ─────────────────────────────────────────────────

	/**
	 * 试探移动。
	 * @param direction
	 *            移动方向
	 */
	public boolean tryMove(short direction) {
		// The step length is stats[14]. The target is passable when attributes[4] is 100 or the
		// map cell is 0. If another actor occupies the spot, the actor stays where it is but true
		// is still returned; false means only that the cell was blocked.
		boolean movable = false;
		tryX = attributes[8];
		tryY = attributes[9];
		stepDirection(direction, stats[14]);

		if (attributes[4] == 100
				|| MapData.getMapCell(tryX, tryY) == 0) {
			movable = true;
		}

		if (movable) {
			ActorBase blocker = GameCanvas.findActorAt(this, tryX, tryY);
			if (blocker == null) {
				setPosition(tryX, tryY);
			}
			return true;
		}
		return false;
	}

	/**
	 * 0 is -X, 1 +X, 2 -Y, 3 +Y. A step that would leave the map is skipped, not shortened.
	 */
	public final void stepDirection(short dir, short speed) {
		switch (dir) {
		case 0:
			if (tryX >= speed) {
				tryX -= speed;
			}
			break;
		case 1:
			// For example, with width 240 and speed 4, tryX 235 moves to 239, but tryX 236 does
			// not move at all.
			if (tryX < MapData.getWidth() - speed) {
				tryX += speed;
			}
			break;
		case 2:
			if (tryY >= speed) {
				tryY -= speed;
			}
			break;
		case 3:
			if (tryY < MapData.getHeight() - speed) {
				tryY += speed;
			}
			break;
		}
	}

	/**
	 * HP is stats[0], clamped to 0..stats[1] after the change.
	 */
	public void changeHp(short delta) {
		stats[0] += delta;
		if (stats[0] < 0) {
			stats[0] = 0;
		} else if (stats[0] > stats[1]) {
			stats[0] = stats[1];
		}
	}

	/**
	 * Clamps HP (stats[0]) to 0..stats[1] and stats[2] to 0..stats[3].
	 */
	public final void clampStats() {
		if (stats[0] < 0) {
			stats[0] = 0;
		} else if (stats[0] > stats[1]) {
			stats[0] = stats[1];
		}
		if (stats[2] < 0) {
			stats[2] = 0;
		} else if (stats[2] > stats[3]) {
			stats[2] = stats[3];
		}
	}

	public void setState(short newState) {
		// State is written before onStateChanged so the callback sees the new state. Entering
		// state 8 sets attributes[4] to 0, which also removes the tryMove pass-through that the
		// value 100 allows.
		attributes[3] = newState;
		idleTicks = -1;
		onStateChanged();
		if (newState == 8) {
			attributes[4] = 0;
		}
	}

	public void onStateChanged() {}

	public final void setAnimFrame(short animId) {
		// Clearing 0x400 lets advanceAnim run again, and the new animation starts from frame 0,
		// tick 0.
		if (hasFlag(0x400)) {
			clearFlag(0x400);
		}
		attributes[7] = animId;
		frameState[1] = 0;
		frameState[0] = 0;
	}

	public final void setPosition(short x, short y) {
		attributes[8] = x;
		attributes[9] = y;
	}

	// ─── 方向工具 ──────────────────────────────────────────────

	/**
	 * 获取朝向目标的标准方向。
	 * @param target
	 *            目标角色
	 * @return 方向值
	 */
	public final short directionTo(ActorBase target) {
		// Uses the offset from this actor to the target.
		return getDirectionTo(
				target.attributes[8] - attributes[8],
				target.attributes[9] - attributes[9]);
	}

	public final short directionTo(short x, short y) {
		return getDirectionTo(x - attributes[8], y - attributes[9]);
	}

	/**
	 * Uses the facing stored in attributes[15].
	 */
	public final byte getOppositeDirection() {
		return reverseDirection(attributes[15]);
	}

	/**
	 * Maps facing 0→3, 1→2, 2→0, 3→1; any other facing gives -1.
	 */
	public final byte getDirectionCw() {
		byte result = 0;
		switch (attributes[15]) {
		case 0:
			result = 3;
			break;
		case 1:
			result = 2;
			break;
		case 2:
			result = 0;
			break;
		case 3:
			result = 1;
			break;
		default:
			result = -1;
		}
		return result;
	}

	/**
	 * Maps facing 0→2, 1→3, 2→1, 3→0; any other facing gives -1.
	 */
	public final byte getDirectionCcw() {
		byte result = 0;
		switch (attributes[15]) {
		case 0:
			result = 2;
			break;
		case 1:
			result = 3;
			break;
		case 2:
			result = 1;
			break;
		case 3:
			result = 0;
			break;
		default:
			result = -1;
		}
		return result;
	}

	/**
	 * 根据坐标差判断方向。
	 * @param dx
	 *            X偏移
	 * @param dy
	 *            Y偏移
	 * @return 方向值
	 */
	public static final short getDirectionTo(int dx, int dy) {
		// Angles use the 256-step circle of directionToAngle, and each direction owns the 64-step
		// sector centred on its own angle. For example, 70 gives 3, 100 gives 0, and 224 or 20
		// give 1. The boundary 32 and 96 go to 3, and 160 goes to 0.
		int angle = GameGraphics.angleOf(dx, dy);
		if (32 <= angle && angle <= 96) {
			return 3;
		}
		if (96 < angle && angle <= 160) {
			return 0;
		}
		if (160 < angle && angle < 224) {
			return 2;
		}
		return 1;
	}

	/**
	 * 反向方向。
	 * @param dir
	 *            原方向
	 * @return 反向
	 */
	public static final byte reverseDirection(int dir) {
		// Swaps -X with +X and -Y with +Y; any unknown direction gives -1.
		switch (dir) {
		case 0: return 1;
		case 1: return 0;
		case 2: return 3;
		case 3: return 2;
		default: return -1;
		}
	}

	/**
	 * 方向转角度。
	 * @param dir
	 *            方向
	 * @return 角度
	 */
	public static final short directionToAngle(int dir) {
		// Values are on a 256-step circle. An unknown direction falls back to 0, the same angle as
		// direction 1.
		switch (dir) {
		case 0: return 128;
		case 1: return 0;
		case 2: return 192;
		case 3: return 64;
		default: return 0;
		}
	}

	public final short[] getFrameRect() {
		short spriteId = attributes[6];
		short animId = attributes[7];
		short frame = frameState[0];
		short offsetX = attributes[8];
		short offsetY = attributes[9];
		// Part kind 2 is written into the shared buffer. When facing 1, the left and right edges
		// are swapped and negated, so [-5, top, 12, bottom] becomes [-12, top, 5, bottom] before
		// the offset by position.
		SpriteSet.sprites[spriteId].getFrameParts((byte) 2, animId, frame, frameBuffer);

		if (attributes[15] == 1) {
			short temp = (short) -frameBuffer[0];
			frameBuffer[0] = (short) -frameBuffer[2];
			frameBuffer[2] = temp;
		}

		GameGraphics.offsetRect(frameBuffer, offsetX, offsetY);
		return frameBuffer;
	}

	public final short[] getCurrentRect() {
		return getRectAt(attributes[8], attributes[9]);
	}

	/**
	 * Returns null when the actor has no sprite; otherwise gives the kind-1 part rectangle of the
	 * current frame placed at (x, y), in the shared buffer.
	 */
	public final short[] getRectAt(short x, short y) {
		if (attributes[6] < 0) {
			return null;
		}
		SpriteSet.sprites[attributes[6]].getFrameParts((byte) 1, attributes[7],
				frameState[0], frameBuffer);
		GameGraphics.offsetRect(frameBuffer, x, y);
		return frameBuffer;
	}

	public final boolean isFrameReady() {
		SpriteSet anim = SpriteSet.sprites[attributes[6]];
		// The second short of each frame pair packs: bits 12-15 hit type, 8-11 move offset (read
		// by getFrameMove), 4-7 extra delay, 0-3 action. Ready means the word is non-zero on the
		// frame's first tick.
		short frameWord = anim.partData[anim.shapeStart[attributes[7]] + (frameState[0] << 1) + 1];
		boolean hasHit = frameWord != 0;
		if (frameState[1] == 0 && hasHit) {
			return true;
		}
		return false;
	}

	/** 当前帧数据的高4位 */
	public final int getFrameHitType() {
		SpriteSet anim = SpriteSet.sprites[attributes[6]];
		// For example, a frame word of 0x1234 gives hit type 1, move offset 2, delay 3 and action
		// 4.
		return (anim.partData[anim.shapeStart[attributes[7]] + (frameState[0] << 1) + 1] & 0xf000) >> 12;
	}

	/** 当前帧数据的第5~8位，累加到帧计数上 */
	public final void applyFrameDelay() {
		SpriteSet anim = SpriteSet.sprites[attributes[6]];
		// The delay is added to the tick counter of the current frame, so that frame is held
		// longer.
		int delay = (anim.partData[anim.shapeStart[attributes[7]] + (frameState[0] << 1) + 1] & 0xf0) >> 4;
		frameState[1] += delay > 0 ? delay : 0;
	}

	private int getFrameMove() {
		SpriteSet anim = SpriteSet.sprites[attributes[6]];
		int offset = (anim.partData[anim.shapeStart[attributes[7]] + (frameState[0] << 1) + 1]
				& 0xf00) >> 8;
		return offset;
	}

	public final int getFrameAction() {
		SpriteSet anim = SpriteSet.sprites[attributes[6]];
		int action = (anim.partData[anim.shapeStart[attributes[7]] + (frameState[0] << 1) + 1]) & 0xf;
		return action;
	}

	/**
	 * Actions 0 to 2 only report a hit: 1 on the first tick of a frame with a non-zero hit type,
	 * and 0 otherwise. Action 3 and above spawns projectiles from FlyerData.spriteSets[action-3]
	 * for the current facing and returns 2.
	 */
	public final byte performAction() {
		byte action = (byte) getFrameAction();
		if (action < 3) {
			if (frameState[1] == 0 && getFrameHitType() != 0) {
				return 1;
			}
			return 0;
		}

		short[][] flyerDefs = FlyerData.spriteSets[(byte) (action - 3)];
		short templateIdx = flyerDefs[attributes[15]][0];
		short[][] flyerSets = FlyerData.frameSets[templateIdx];

		ActorBase spawned = null;
		short[] spawnAttrs = null;
		// Spawning stops at the first null from createActor; projectiles made before it are kept.
		for (byte i = 0; i < flyerSets.length; i++) {
			short[] def = flyerSets[i];
			spawnAttrs = new short[16];
			spawnAttrs[2] = attributes[2];
			// A spawned actor gets class 12, copies this actor's flags and has attributes[5] = -1,
			// so resetIfReady never runs ActorLogic for it. Its position is this actor's position
			// plus the def offset.
			spawnAttrs[0] = 12;
			spawnAttrs[5] = -1;
			spawnAttrs[6] = def[1];
			spawnAttrs[7] = def[2];
			spawnAttrs[8] = (short) (def[9] + attributes[8]);
			spawnAttrs[9] = (short) (def[10] + attributes[9]);

			spawned = GameCanvas.createActor(spawnAttrs);
			if (spawned == null) {
				break;
			}

			spawned.onInit();
			spawned.setFlag(0x10);
			spawned.setFlag(0x8);

			switch (def[0]) {
			case 0:
				// Velocity comes from speed def[5] and angle def[4] in degrees, scaled to the
				// 256-step circle; for example, 90° gives 90*256/360 = 64.
				spawned.stats[15] = (short) GameGraphics.scaleByCos(-def[5],
						(def[4] << 8) / 360);
				spawned.stats[16] = (short) GameGraphics.scaleBySin(-def[5],
						(def[4] << 8) / 360);
				spawned.stats[17] = def[7];
				spawned.stats[18] = def[8];
				spawned.stats[19] = attributes[1];
				spawned.stats[20] = templateIdx;
				spawned.stats[21] = def[6];
				spawned.stats[6] = stats[6];
				spawned.stats[22] = def[11];
				spawned.stats[23] = def[12];
				break;
			case 1:
				// Aims by the angle between the hero and the spawn point. The owner id goes to
				// stats[19] and the owner's stats[6] is copied, so calcDamage can use it for
				// type-1 hits.
				int angle = GameGraphics.angleOf(spawnAttrs[8]
						- GameCanvas.hero.attributes[8],
						spawnAttrs[9] - GameCanvas.hero.attributes[9]);
				spawned.stats[15] = (short) GameGraphics.scaleByCos(-def[5], angle);
				spawned.stats[16] = (short) GameGraphics.scaleBySin(-def[5], angle);
				spawned.stats[17] = def[7];
				spawned.stats[18] = def[7];
				spawned.stats[19] = attributes[1];
				spawned.stats[20] = templateIdx;
				spawned.stats[21] = def[6];
				spawned.stats[6] = stats[6];
				spawned.stats[22] = def[11];
				spawned.stats[23] = def[12];
				break;
			}
		}
		return 2;
	}

	/** 按当前帧的位移量向朝向移动一次 */
	public final void applyFrameMove() {
		// Temporarily swaps the speed stats[14] for the frame's move offset, so tryMove steps
		// exactly that far, then restores the speed.
		short offset = (short) getFrameMove();
		if (offset != 0) {
			short speed = stats[14];
			stats[14] = offset;
			tryMove(attributes[15]);
			stats[14] = speed;
		}
	}

	/** 按当前帧的位移量向反方向移动一次 */
	public final void applyFrameKnockback(boolean ignored) {
		// A negative speed makes stepDirection move against the facing. For example, facing 0 with
		// speed -3 gives tryX -= -3, a step toward +X. The push happens only on the first tick of
		// a frame.
		if (hasFlag(0x4000)) {
			return;
		}
		short offset = (short) getFrameMove();
		if (isFrameReady() && offset != 0) {
			short speed = stats[14];
			stats[14] = (short) -offset;
			tryMove(attributes[15]);
			stats[14] = speed;
		}
	}

	/**
	 * activeCount rises once per move, and drops again only in moveTowardTarget on arrival, while
	 * flag 0x200 is still set.
	 */
	public final void moveTo(short x, short y, short hold, boolean ignored) {
		// Flag 64 and state 4 make update call onChase each tick. hold is the facing set when the
		// target is reached.
		this.targetX = x;
		this.targetY = y;
		holdTime = hold;
		stepCount = 0;
		setFlag(64);
		setState((short) 4);
		if (!hasFlag(512)) {
			setFlag(512);
			activeCount++;
		}
	}

	public final void moveTowardTarget() {
		// The X axis is closed first; Y is used only once x equals targetX.
		int dir = 1;
		if (attributes[8] < targetX) {
			dir = 1;
		} else if (attributes[8] > targetX) {
			dir = 0;
		} else if (attributes[9] < targetY) {
			dir = 3;
		} else if (attributes[9] > targetY) {
			dir = 2;
		}
		if (dir != attributes[15]) {
			setDirection((short) dir);
		}
		short facing = attributes[15];
		short startX = tryX = attributes[8];
		short startY = tryY = attributes[9];
		// 暂时清除自身所在格，移动后恢复
		byte savedCell = MapData.getLayerCell((byte) 1, startX, startY);
		MapData.setLayerCell((byte) 1, startX, startY, (byte) -1);
		stepDirection(facing, stats[14]);
		// Clamps the step so it never passes the target. For example, at x 108 with speed 4 and
		// targetX 110, the step stops at 110.
		switch (facing) {
		case 0:
			if (tryX < targetX) {
				tryX = targetX;
			}
			break;
		case 1:
			if (tryX > targetX) {
				tryX = targetX;
			}
			break;
		case 2:
			if (tryY < targetY) {
				tryY = targetY;
			}
			break;
		case 3:
			if (tryY > targetY) {
				tryY = targetY;
			}
			break;
		default:
			break;
		}
		// A blocked step leaves the position unchanged and counts toward the limit of 4 blocked
		// steps.
		if (MapData.getMapCell(tryX, tryY) != 0) {
			stepCount++;
			tryX = attributes[8];
			tryY = attributes[9];
		} else {
			attributes[8] = tryX;
			attributes[9] = tryY;
		}
		MapData.setLayerCell((byte) 1, startX, startY, savedCell);
		// Arrival means x is in (targetX-8, targetX+8] and y is in (targetY-8, targetY+8), or the
		// walk has been blocked 4 times.
		if (stepCount == 4 || targetX - 8 < attributes[8] && attributes[8] <= targetX + 8
				&& attributes[9] > targetY - 8 && attributes[9] < targetY + 8) {
			setState((short) 0);
			setDirection(holdTime);
			clearFlag(64);
			if (hasFlag(512)) {
				clearFlag(512);
				activeCount--;
			}
		}
	}

	// ─── 战斗 ─────────────────────────────────────────────────

	/**
	 * 受到攻击。
	 * @param attacker
	 *            攻击者
	 * @param type
	 *            攻击类型
	 * @return 是否命中
	 */
	public boolean takeHit(ActorBase attacker, byte type) {
		// Dead actors (state 8) ignore hits. A result of zero damage plays effect 37 above the
		// actor and raises cooldown to at least 3.
		short damage = 0;
		if (attributes[3] == 8) {
			return false;
		}
		damage = attacker.calcDamage(this, type);
		if (damage <= 0) {
			GameCanvas.animPlayer.play(GameCanvas.effectLayer, (short) 37,
					attributes[8], (short) (attributes[9] - 30), (short) 4);
			extendCooldown((short) 3);
			return false;
		}

		attacker.wasHit = true;
		// Critical chance is the attacker's stats[8], as a percentage.
		attacker.critical = GameGraphics.randomPercent() < attacker.stats[8];

		// Damage is always shown, but the switch to hurt state 6 (and the turn toward the attacker
		// for type 0) happens only when cooldown is 0.
		if (cooldown == 0) {
			lastResult = (byte) attacker.getFrameAction();
			if (type == 0) {
				setDirection(directionTo(attacker));
			}
			this.setState((short) 6);
		}

		showDamage(damage, attacker.critical);
		playHitEffect(attacker.critical);
		return true;
	}

	/**
	 * A critical hit doubles the damage before HP changes. Reaching 0 HP sets state 8 and clears
	 * all effects.
	 */
	public final void showDamage(short damage, boolean isCritical) {
		if (isCritical) {
			damage = (short) (damage << 1);
		}
		changeHp((short) (-damage));
		if (stats[0] <= 0) {
			this.setState((short) 8);
			clearEffects();
		}

		String damageStr = String.valueOf(damage);
		AnimPlayer player = GameCanvas.animPlayer;
		short digitBase = isCritical ? (short) 27 : (short) 17;
		short x = attributes[8];
		short y = (short) (attributes[9] - 30);
		int spacing = isCritical ? 12 : 11;

		// Plays one digit sprite per character, starting at digitBase 17 (or 27 for critical). For
		// "125" at spacing 11, the digits sit at x-11, x and x+11.
		for (byte i = 0; i < damageStr.length(); i++) {
			short digit = (short) (digitBase + Short.parseShort(damageStr.substring(i, i + 1)));
			int digitX = x + (i - damageStr.length() / 2) * spacing;
			player.play(GameCanvas.effectLayer, digit, (short) digitX, y, (short) 4);
		}
		clearFlag(0x8000);
	}

	public final void playHitEffect(boolean isCritical) {
		short effectIdx = 0;
		if (isCritical) {
			// A critical hit picks effect 3 to 5 and triggers both screen effects; a normal hit
			// picks effect 0 to 2.
			effectIdx = (short) (0 + GameGraphics.randomInRange(3, 5));
			GameCanvas.setEffect((byte) 0, (short) 5, (short) 2);
			GameCanvas.setEffect((byte) 1, (short) 1, (short) 2);
		} else {
			effectIdx = (short) (0 + GameGraphics.randomInRange(0, 2));
		}
		GameCanvas.animPlayer.play(GameCanvas.effectLayer, effectIdx,
				attributes[8], attributes[9], (short) 4);
	}

	/**
	 * 计算伤害值。
	 * @param target
	 *            受击者
	 * @param type
	 *            攻击类型
	 * @return 伤害值
	 */
	public short calcDamage(ActorBase target, byte type) {
		// A hit can miss only when the two actors face different ways, type is not 1 and the
		// target has neither 0x4000 nor 0x2000. Then a roll above 95 always misses, and a roll
		// above 20 misses when it also exceeds levelDiff. For example, with levelDiff 50, roll 40
		// hits and roll 60 misses.
		short minDamage = 0;
		boolean blocked = target.attributes[15] == attributes[15];
		short levelDiff = (short) (stats[10] - target.stats[9]);
		byte roll = GameGraphics.randomPercent();

		if (!blocked && type != 1 && !target.hasFlag(0x4000)
				&& !target.hasFlag(0x2000)
				&& (roll > 95 || (roll > 20 && roll > levelDiff))) {
			return 0;
		}

		short rawDamage;
		// Example: stats[4] 50, attackBonus 2, stats[12] 5 and target defence 30 give 50 + 5 - 30
		// = 25, with a floor of 5. When stats[4] is below 10 the floor is 0, and takeHit treats 0
		// as a miss.
		if (type == 0) {
			rawDamage = (short) (stats[4]
					+ (attackBonus * stats[12] >> 1)
					- target.stats[5]);
			minDamage = (short) (stats[4] / 10);
		} else {
			rawDamage = (short) (stats[6] - target.stats[7]);
			minDamage = (short) (stats[6] / 10);
		}

		if (rawDamage > minDamage) {
			return rawDamage;
		}
		return minDamage;
	}

	// ─── 移动（带碰撞） ──────────────────────────────────────

	public static void shakeScreenFor(byte hitType, boolean isCritical) {
		// Types 3 and 4 always trigger one screen effect each; types 2 and 5 trigger only on
		// critical hits. Any other type does nothing.
		switch (hitType) {
		case 2:
			if (isCritical) {
				GameCanvas.setEffect((byte) 0, (short) 5, (short) 2);
			}
			break;
		case 3:
			GameCanvas.setEffect((byte) 0, (short) 5, (short) 2);
			break;
		case 4:
			GameCanvas.setEffect((byte) 1, (short) 1, (short) 2);
			break;
		case 5:
			if (isCritical) {
				GameCanvas.setEffect((byte) 0, (short) 5, (short) 2);
				GameCanvas.setEffect((byte) 1, (short) 1, (short) 2);
			}
			break;
		}
	}

	/**
	 * 检查目标是否在指定方向一侧。
	 * @param target
	 *            目标角色
	 * @param dir
	 *            方向
	 * @return 是否在该侧
	 */
	public final boolean isInDirection(ActorBase target, short dir) {
		// True when the target lies in direction dir from this actor. For example, dir 0 (-X)
		// needs the target's x to be smaller than this actor's.
		boolean inRange = false;
		short refX = target.attributes[8];
		short refY = target.attributes[9];
		switch (dir) {
		case 0:
			if (attributes[8] > refX) inRange = true;
			break;
		case 1:
			if (attributes[8] < refX) inRange = true;
			break;
		case 2:
			if (attributes[9] > refY) inRange = true;
			break;
		case 3:
			if (attributes[9] < refY) inRange = true;
			break;
		}
		return inRange;
	}

	/**
	 * 在偏移方向上寻找第一个可行走格。
	 * @param offsetDir
	 *            偏移方向
	 * @param mainDir
	 *            主方向
	 * @return 步数，失败返回127
	 */
	public final byte findFreeStep(short offsetDir, short mainDir) {
		// For i = 1 and 2: moves i map units along mainDir, stops with 127 if that cell is
		// blocked, then moves one unit along offsetDir and returns i if that cell is free.
		byte steps = (byte) 127;
		for (byte i = 1; i <= 2; i++) {
			tryX = attributes[8];
			tryY = attributes[9];
			stepDirection(mainDir, (short) (i * MapData.view.unit));
			if (MapData.getMapCell(tryX, tryY) != 0) {
				return steps;
			}
			stepDirection(offsetDir, MapData.view.unit);
			if (MapData.getMapCell(tryX, tryY) == 0) {
				return i;
			}
		}
		return steps;
	}

	/**
	 * 找到第一个被阻挡格的距离。
	 * @param dir
	 *            方向
	 * @return 距离
	 */
	public final byte findBlockedStep(short dir) {
		// Returns the first distance, from 1 to 6 units, whose cell is blocked. A result of 6 can
		// also mean no blocked cell was found.
		byte steps = 6;
		for (byte i = 1; i <= 6; i++) {
			tryX = attributes[8];
			tryY = attributes[9];
			stepDirection(dir, (short) (i * MapData.view.unit));
			if (MapData.getMapCell(tryX, tryY) != 0) {
				return i;
			}
		}
		return steps;
	}

	/**
	 * 开启动态特效管理。
	 * @param capacity
	 *            容量
	 */
	public final void initEffects(byte capacity) {
		effects = new Vector(capacity);
	}

	/**
	 * Each effect's clearRefs runs first. The vector is then dropped, so initEffects must be
	 * called again before addEffect.
	 */
	public final void clearEffects() {
		if (effects == null) {
			return;
		}
		Skill effect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			effect = (Skill) effects.elementAt(i);
			effect.clearRefs();
		}
		effects.removeAllElements();
		effects = null;
		clearFlag(0x8000);
		clearFlag(0x4000);
		clearFlag(0x2000);
	}

	/**
	 * 添加技能效果。
	 * @param template
	 *            技能模板
	 * @param slot
	 *            槽位
	 * @param duration
	 *            持续时间
	 */
	public final void addEffect(byte template, byte slot, short duration) {
		// Actors with 10 HP or less get no new effect. An existing effect with the same template
		// and a flag matching duration only has effectParams[2] refreshed; this duplicate check
		// runs before the range check.
		if (stats[0] <= 10) {
			return;
		}
		Skill existingEffect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			existingEffect = (Skill) effects.elementAt(i);
			if (existingEffect.effectParams[0] == template
					&& existingEffect.hasFlag(duration)) {
				existingEffect.effectParams[2] = existingEffect.getCost();
				return;
			}
		}
		Skill skill = null;
		if (template < 0 || template > 35 || slot < 0 || slot > 12) {
			return;
		} else {
			skill = new Skill();
			skill.effectParams = new short[6];
			skill.effectParams[0] = template;
			skill.effectParams[1] = slot;
			skill.effectParams[3] = GameData.effectTable[template][0];
			skill.effectParams[4] = duration;
			skill.effectParams[2] = skill.getCost();
			// Flags 2 and 8 are taken from effectTable only when duration is even.
			if ((duration & 1) == 0) {
				if (GameData.effectTable[template][2] == 1) {
					skill.setFlag((short) 2);
				}
				if (GameData.effectTable[template][3] == -1) {
					skill.setFlag((short) 8);
				}
			}
			if (skill.effectParams[3] >= 0) {
				skill.poseState = new short[2];
			}
		}
		skill.owner = this;
		effects.addElement(skill);
		if (Skill.effectStartPoses[template] > 0
				&& GameCanvas.gameState == 3) {
			GameCanvas.animPlayer.play(GameCanvas.effectLayer,
					Skill.effectStartPoses[template], attributes[8],
					(short) (attributes[9] - 10), (short) 4);
		}
	}

	/**
	 * 移除指定技能效果。
	 * @param effect
	 *            技能效果实例
	 */
	public final void removeEffect(Skill effect) {
		// recalcStats rebuilds stats without the removed effect before clearRefs runs on it.
		if (effect == null) {
			return;
		}
		effects.removeElement(effect);
		recalcStats();
		effect.clearRefs();
	}

	/**
	 * 按模板和槽位移除技能效果。
	 * @param template
	 *            效果模板
	 * @param slot
	 *            槽位
	 */
	public final void removeEffectByType(byte template, short slot) {
		// Removes only the first match found from the end of the list, then rebuilds stats.
		Skill effect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			effect = (Skill) effects.elementAt(i);
			if (effect.effectParams[0] == template && effect.hasFlag(slot)) {
				effects.removeElement(effect);
				recalcStats();
				return;
			}
		}
	}

	/**
	 * 通知所有效果作用于目标。
	 * @param target
	 *            目标角色
	 */
	public final void notifyEffects(ActorBase target) {
		// Invulnerable targets are skipped. Loops here run from the end, so removing the current
		// element does not shift elements not yet visited.
		if (effects == null || target.invulnerable) {
			return;
		}
		Skill effect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			effect = (Skill) effects.elementAt(i);
			effect.apply(target);
		}
	}

	/**
	 * 刷新所有效果状态。
	 */
	public final void refreshEffects() {
		// Expects effects to be non-null; recalcStats calls this after rebuilding stats.
		Skill effect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			effect = (Skill) effects.elementAt(i);
			// Flag 4 marks a stat change as applied; cleared, the next update applies it again
			// to the rebuilt stats.
			effect.clearFlag((short) 4);
		}
	}

	/**
	 * 执行每帧效果更新。
	 */
	public final void tickEffects() {
		// Stops as soon as the actor enters state 8, so effects not yet visited are not updated on
		// that tick.
		if (effects == null) {
			return;
		}
		Skill effect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			if (8 == attributes[3]) {
				return;
			}
			effect = (Skill) effects.elementAt(i);
			effect.update();
		}
	}

	/**
	 * 绘制所有效果。
	 * @param g
	 *            画布
	 */
	public final void paintEffects(Graphics g) {
		if (effects == null) {
			return;
		}
		Skill effect = null;
		for (byte i = (byte) (effects.size() - 1); i >= 0; i--) {
			effect = (Skill) effects.elementAt(i);
			// Effects with flag 2 are drawn only when flag 1 is also set.
			if (effect.hasFlag((short) 2) && !effect.hasFlag((short) 1)) {
				continue;
			}
			effect.draw(g);
		}
	}

	/**
	 * stats[13] selects the template; a negative value is logged and gives null.
	 */
	public short[] getTemplate() {
		if (stats[13] < 0) {
			ErrorLog.logError("对象类型未填 ActorID = " + attributes[1]);
			return null;
		}
		return GameData.templates[stats[13]];
	}

	/**
	 * 设置或延长攻击冷却。
	 * @param ticks
	 *            冷却帧数
	 */
	public final void extendCooldown(short ticks) {
		// Only lengthens cooldown; a shorter value leaves it unchanged.
		if (this.cooldown < ticks) {
			this.cooldown = ticks;
		}
	}

	/**
	 * 计算属性。
	 * @param level
	 *            等级
	 * @param template
	 *            属性模板索引
	 * @return 属性值数组
	 */
	public static short[] computeStats(short level, short template) {
		// Each of the 12 values is a cubic in (level-1), with every term divided by 100
		// separately. For example, c=250 and d=1000 at level 5 give 250*4/100 + 1000/100 = 20.
		// Level 1 gives just d/100; a level below 1 or a negative template gives all zeros.
		short[] result = new short[12];
		short lvl = (short) (level - 1);
		if (lvl < 0 || template < 0) {
			return result;
		}
		for (int i = 0; i < result.length; i++) {
			short a = GameData.statTable[template][i][0];
			short b = GameData.statTable[template][i][1];
			short c = GameData.statTable[template][i][2];
			short d = GameData.statTable[template][i][3];
			result[i] = (short) (a * lvl * lvl * lvl / 100
					+ b * lvl * lvl / 100 + c * lvl / 100 + d / 100);
		}
		return result;
	}

	/**
	 * 重新计算并应用属性。
	 */
	public void recalcStats() {
		// Only stats[0..11] are rebuilt, from level stats[12] and template stats[13]; later
		// entries are untouched. HP and stats[2] are kept, effects are marked to re-apply, and
		// both are then clamped to the new maximums.
		short[] newStats = computeStats(stats[12], stats[13]);
		short oldHp = stats[0];
		short oldMp = stats[2];
		System.arraycopy(newStats, 0, stats, 0, newStats.length);
		refreshEffects();
		stats[0] = oldHp;
		stats[2] = oldMp;
		clampStats();
	}
}
