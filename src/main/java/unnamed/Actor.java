package unnamed;

import game.GameCanvas;

/**
 * Fighting AI on ActorBase: base type 20, and PlayerAction (type 120) extends it and fills the hooks.
 * Until it is active the actor stands or wanders inside its area like an NPC. One that can be
 * struck (flagsB 1) is activated when the hero comes within sight or strikes it; active, it stays
 * in ActorBase state 3 and runs its own state in stats[3]: 0 approach (rollAttackLevel), 5 attack
 * (attack), 6 hurt (defend). Beaten, it goes through ActorBase state 8 and onDefeated gives the hero
 * its reward.
 */
public class Actor extends ActorBase {

	/** Actor id shown in the HUD's target bar, 0 for none. */
	public static short targetId = 0;
	/** Actor id shown in the HUD's boss bar, 0 for none; it hides the target bar. */
	public static short bossId = 0;
	/** Id of the actor that began an attack this frame; one attack begins per frame. */
	public static short lastAttack = -1;
	/** Id of the actor whose strike landed on the hero this frame; one lands per frame. */
	public static short lastTarget = -1;

	/**
	 * Pose per state: row is the state, column (level << 2) + facing, the hero's layout (rows 5
	 * and 6 hold levels 0..3 and 0..2).
	 */
	public short[][] actionTable = Hero.poseTable;
	/** The actor fought, the hero once active; null before. */
	public ActorBase opponent = null;
	public boolean active = false;
	/** Above 0 the actor is a boss (PlayerAction sets its max HP here) and shows in the boss bar. */
	public short bossHp = 0;
	/** Attack level 0..3 picked by rollAttackLevel: the column group of state 5. */
	public byte rollLevel = 0;
	/** Hurt level 0..2 (the striking frame's action): the column group of state 6. */
	public byte hurtLevel = 0;
	/** Ticks left before the next attack roll. */
	public short waitTimer = 0;
	/** Loops of the pose finished in the current AI state. */
	public short loopsDone = 0;
	/** Key frames passed in the current pose. */
	private byte step = 0;
	/** Ticks in the current AI state. */
	private short stateTicks = 0;
	/** Step in px per tick while attacking (toward the opponent) or hurt (away from it). */
	private short moveSpeed = 1;
	private boolean struck = false;

	/**
	 * stats as Enemy.initStats, but no MP: 3 is the AI state; 15 pose facing, 28..30 the attack
	 * level rolls in percent.
	 */
	public void onInit() {
		Enemy.initStats(this, 31);
		stats[2] = 0;
		stats[3] = 0;
		stats[28] = 40;
		stats[29] = 20;
		stats[30] = 5;
		active = false;
		opponent = null;
		waitTimer = 0;
		hurtLevel = 0;
		rollLevel = 0;
	}

	public boolean update() {
		tickEffects();
		if (!active && attributes[3] < 2 && Enemy.near(this, GameCanvas.hero, Enemy.SIGHT)) {
			activate();
		}
		boolean result = super.update();
		// A script may have started in resetIfReady; the fight waits for state 3 again.
		if (attributes[3] == 3 && GameCanvas.gameState == 3) {
			fight();
		}
		return result;
	}

	/**
	 * Starts the fight with the hero. Only an actor that can be struck (flagsB 1) and is not
	 * beaten fights. PlayerAction sets active and bossHp before calling this.
	 */
	public boolean activate() {
		if (attributes[3] == 8 || !hasTerrainFlag(1)) {
			return false;
		}
		active = true;
		opponent = GameCanvas.hero;
		if (bossHp > 0) {
			bossId = attributes[1];
		} else {
			targetId = attributes[1];
		}
		setState((short) 3);
		changeState((short) 0);
		return true;
	}

	/** Stops fighting and stands. */
	private void leave() {
		active = false;
		opponent = null;
		if (targetId == attributes[1]) {
			targetId = 0;
		}
		if (bossId == attributes[1]) {
			bossId = 0;
		}
		setState((short) 0);
	}

	private void fight() {
		if (!Enemy.near(this, opponent, Enemy.SIGHT << 1) || opponent.hasFlag(256)) {
			leave();
			return;
		}
		// A loop counts once the pose has run at least one tick in this state.
		if (stateTicks++ > 0 && isAnimDone()) {
			loopsDone++;
		}
		switch (stats[3]) {
		case 0:
			if (lastAttack < 0) {
				rollAttackLevel();
				if (stats[3] == 5) {
					lastAttack = attributes[1];
				}
			}
			if (stats[3] == 0 && !canReach(GameCanvas.hero)) {
				approach();
			}
			break;
		case 5:
			attack();
			if (stats[3] == 5) {
				strike();
				if (!hasTarget()) {
					stepBy(directionTo(opponent));
				}
			}
			break;
		case 6:
			defend();
			if (stats[3] == 6) {
				stepBy(reverseDirection(directionTo(opponent)));
			}
			break;
		default:
			changeState((short) 0);
		}
	}

	/**
	 * Sets the AI state: onExit in the old state, onEnter in the new one, then its pose.
	 */
	public final void changeState(short state) {
		onExit();
		stats[3] = state;
		loopsDone = 0;
		step = 0;
		stateTicks = 0;
		struck = false;
		if (state == 5) {
			// The attack level adds to the damage (ActorBase.calcDamage).
			attackBonus = rollLevel;
		}
		onEnter();
		updateState();
	}

	/** ActorBase.takeHit enters state 6 on a hit; a fighter takes it in its own hurt state. */
	public void setState(short state) {
		if (state == 6 && attributes[3] != 8 && (active || activate())) {
			hurtLevel = Enemy.hurtLevel(this);
			Enemy.hurt(this);
			changeState((short) 6);
			// The pose stays on its first frame for one tick: a short hit stop.
			setPaused(true);
			return;
		}
		super.setState(state);
	}

	public void onStateChanged() {
		if (attributes[3] == 3) {
			updateState();
		} else if (attributes[3] < actionTable.length) {
			setAnimFrame(actionTable[attributes[3]][attributes[15]]);
		}
	}

	/** Keeps the AI state, which computeStats would overwrite with max MP. */
	public void recalcStats() {
		short state = stats[3];
		super.recalcStats();
		stats[3] = state;
	}

	// ─── hooks (PlayerAction fills them) ────────────────────

	/** State 0: rolls the attack level and enters state 5 once the hero is in reach. */
	public void rollAttackLevel() {
	}

	/** State 5: the attack pose's key frames; back to state 0 when it is over. */
	public void attack() {
	}

	/** State 6: pushed back until the pose has played. */
	public void defend() {
	}

	/** Sets the pose of the AI state. */
	public void updateState() {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	// ─── helpers the hooks use ──────────────────────────────

	/** The hero is standing and within reach (attributes[14] px, 0 = 32). */
	public final boolean canReach(Hero hero) {
		return Enemy.near(this, hero, Enemy.reach(this));
	}

	/** The hero is close enough to strike back at once after a hurt. */
	public final boolean isNear(Hero hero) {
		return Enemy.near(this, hero, Enemy.reach(this) + 16);
	}

	/** The opponent can still be struck from here. */
	public final boolean hasTarget() {
		return Enemy.near(this, opponent, Enemy.reach(this));
	}

	/** A key frame begins this tick (its flags word is not 0). */
	public final boolean isReady() {
		return isFrameReady();
	}

	public final void advanceStep() {
		step++;
	}

	public final byte currentStep() {
		return step;
	}

	public final void resetStep() {
		step = 0;
	}

	/** The hit type of a key frame beginning this tick, 0 otherwise (ActorBase.shakeScreenFor). */
	public final int currentAction() {
		return isFrameReady() ? getFrameHitType() : 0;
	}

	/** The hit guard (ActorBase.cooldown) has run out. */
	public final boolean checkCooldown() {
		return cooldown == 0;
	}

	public final void setSpeed(short speed) {
		moveSpeed = speed;
	}

	/** Freezes the pose (flag 0x400, which setAnimFrame clears). */
	public final void setPaused(boolean paused) {
		if (paused) {
			setFlag(0x400);
		} else {
			clearFlag(0x400);
		}
	}

	/** Walks toward the opponent; blocked, it tries the other axis. */
	private void approach() {
		Enemy.face(this, opponent);
		Enemy.walkToward(this, opponent);
	}

	/** One step of moveSpeed px, facing kept. */
	private void stepBy(short dir) {
		short speed = stats[14];
		stats[14] = moveSpeed;
		tryMove(dir);
		stats[14] = speed;
	}

	/**
	 * Strikes on the hit frames of the attack pose, shoots on its projectile frames; a pose
	 * without either strikes once when it ends.
	 */
	private void strike() {
		if (isFrameReady()) {
			if (Enemy.hitOrShoot(this, performAction())) {
				struck = true;
			}
		} else if (!struck && loopsDone > 0) {
			Enemy.strikeHero(this);
			struck = true;
		}
	}

	/** The death pose has played: the reward. */
	public void onDefeated() {
		Enemy.reward(this);
		active = false;
		opponent = null;
	}
}
