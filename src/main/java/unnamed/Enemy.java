package unnamed;

import game.GameCanvas;

/**
 * Plain enemies on ActorBase's states. Type 50 walks inside its area (attributes[10..13]) and chases
 * the hero it sees, 51 stands and turns to the hero; both strike when the hero is within reach.
 * Type 60 is a projectile that ActorBase.performAction launches (class 12). ActorBase's hooks by state:
 * 0 onIdle, 1 onWalk, 4 onChase (a script's moveTo while flag 64 is set), 5 onAttack,
 * 6 onHurt, 8 onDying, then onDefeated (the reward) and endAttack.
 */
public final class Enemy extends ActorBase {

	/** The hero is seen this close (px on each axis) and lost at twice that (Actor too). */
	static final short SIGHT = 96;
	/** Cast poses of a standing enemy (type 51) by facing. */
	private static final short[] castPoses = { 60, 60, 61, 62 };

	/** Ticks before the next attack. */
	private short rest = 0;
	private boolean struck = false;

	private short kind() {
		return GameCanvas.baseTypes[attributes[0]];
	}

	/**
	 * stats as initStats. A projectile only gets the array; its stats 15..23 come from
	 * performAction.
	 */
	public void onInit() {
		if (kind() == 60) {
			stats = new short[24];
			// It takes its owner's flags; a projectile is never saved with the scene.
			clearFlag(32);
			return;
		}
		initStats(this, 24);
		rest = 0;
	}

	public boolean update() {
		if (kind() == 60) {
			fly();
			return true;
		}
		if (rest > 0) {
			rest--;
		}
		tickEffects();
		return super.update();
	}

	public void setState(short state) {
		if (state == 6) {
			hurt(this);
		}
		super.setState(state);
	}

	/**
	 * Poses as the hero's table: row = state, column = (level << 2) + facing; the hurt level is
	 * the striking frame's action.
	 */
	public void onStateChanged() {
		short state = attributes[3];
		if (kind() == 60 || state >= Hero.poseTable.length) {
			return;
		}
		if (state == 5 && kind() == 51) {
			setAnimFrame(castPoses[attributes[15]]);
			return;
		}
		byte level = 0;
		if (state == 6) {
			level = hurtLevel(this);
		}
		setAnimFrame(Hero.poseTable[state][(level << 2) + attributes[15]]);
	}

	public void onIdle() {
		Hero hero = GameCanvas.hero;
		if (sees(this, hero)) {
			if (kind() == 51) {
				face(this, hero);
				tryAttack(hero);
			} else {
				setState((short) 4);
			}
			return;
		}
		// Now and then a walk in a random direction, for one with an area.
		if (kind() == 50 && idleTicks > 30 && attributes[12] > attributes[10]
				&& GameGraphics.randomPercent() < 5) {
			setDirection(GameGraphics.randomInRange(0, 3));
			setState((short) 1);
		}
	}

	/** Walks up to 20 ticks; outside its area it heads home. */
	public void onWalk() {
		if (sees(this, GameCanvas.hero)) {
			setState((short) 4);
			return;
		}
		if (!GameGraphics.containsPoint(attributes[8], attributes[9], getBounds())) {
			setDirection(directionTo(homeX, homeY));
		}
		if (!tryMove(attributes[15]) || idleTicks > 20) {
			setState((short) 0);
		}
	}

	/** Chases the hero and attacks in reach; gives up once the hero is out of twice its sight. */
	public void onChase() {
		if (hasFlag(64)) {
			moveTowardTarget();
			return;
		}
		Hero hero = GameCanvas.hero;
		if (!near(this, hero, SIGHT << 1) || hero.hasFlag(128)) {
			if (Actor.targetId == attributes[1]) {
				Actor.targetId = 0;
			}
			setState((short) 0);
			return;
		}
		face(this, hero);
		if (!tryAttack(hero) && !inReach(this, hero, reach(this))) {
			walkToward(this, hero);
		}
	}

	/** The attack: strikes on hit frames, shoots on projectile frames, else once at its end. */
	public void onAttack() {
		if (isFrameReady() && hitOrShoot(this, shoot(this))) {
			struck = true;
		}
		if (idleTicks > 0 && isAnimDone()) {
			if (!struck) {
				strikeHero(this);
			}
			rest = 20;
			setState(kind() == 51 ? (short) 0 : (short) 4);
		}
	}

	/** The hurt: once its pose has played, back to the hero. */
	public void onHurt() {
		if (idleTicks > 0 && isAnimDone()) {
			setState(kind() == 51 ? (short) 0 : (short) 4);
		}
	}

	/** The death pose has played: the reward. */
	public void onDefeated() {
		reward(this);
	}

	private boolean tryAttack(Hero hero) {
		if (rest > 0 || Actor.lastAttack >= 0 || !inReach(this, hero, reach(this))) {
			return false;
		}
		Actor.lastAttack = attributes[1];
		struck = false;
		setState((short) 5);
		return true;
	}

	/**
	 * A projectile: moves by stats[15], stats[16] each tick for stats[17] ticks, and strikes the
	 * first actor it touches with magic (type 1): the hero, or for the hero's own shots (stats[19]
	 * the owner's id) an actor that can be struck. stats[22] > 0 adds that effect, with stats[23]
	 * as its parameter.
	 */
	private void fly() {
		if (--stats[17] < 0) {
			remove(this);
			return;
		}
		attributes[8] += stats[15];
		attributes[9] += stats[16];
		if (attributes[8] < 0 || attributes[9] < 0 || attributes[8] >= MapData.getWidth()
				|| attributes[9] >= MapData.getHeight()) {
			remove(this);
			return;
		}
		Hero hero = GameCanvas.hero;
		if (hero == null) {
			return;
		}
		if (stats[19] != hero.attributes[1]) {
			if (hero.attributes[3] != 8 && GameGraphics.rectsIntersect(getCurrentRect(), hero.getCurrentRect())) {
				hit(hero);
			}
			return;
		}
		for (int i = GameCanvas.actors.length - 1; i > 0; i--) {
			ActorBase other = GameCanvas.actors[i];
			if (other != null && other != this && other != hero && !(other instanceof Pet)
					&& other.hasFlag(8) && !other.hasFlag(128) && !other.hasFlag(256)
					&& other.hasTerrainFlag(1) && other.attributes[3] != 8
					&& GameGraphics.rectsIntersect(getCurrentRect(), other.getCurrentRect())) {
				hit(other);
				return;
			}
		}
	}

	private void hit(ActorBase target) {
		if (target.takeHit(this, (byte) 1) && stats[22] > 0 && stats[22] < GameData.EFFECT_COUNT
				&& stats[23] >= 0 && stats[23] <= 12 && target.effects != null) {
			target.addEffect((byte) stats[22], (byte) stats[23], (short) 1);
		}
		remove(this);
	}

	// ─── shared with Actor ───────────────────────────────────

	/**
	 * stats: 0..11 from computeStats(level attributes[17], template attributes[16]) with 11 the
	 * exp given, HP and MP full, 12 level, 13 template, 14 walk speed.
	 */
	static final void initStats(ActorBase a, int length) {
		a.stats = new short[length];
		short[] base = computeStats(a.attributes[17], a.attributes[16]);
		System.arraycopy(base, 0, a.stats, 0, base.length);
		a.stats[0] = a.stats[1];
		a.stats[2] = a.stats[3];
		a.stats[12] = a.attributes[17];
		a.stats[13] = a.attributes[16];
		SpriteSet anim = a.getAnimation();
		a.stats[14] = anim != null ? anim.getFrameDuration(Hero.poseTable[1][0]) : 2;
		a.initEffects((byte) 4);
	}

	/** Hurt level 0..2: the striking frame's action, which ActorBase.takeHit keeps in lastResult. */
	static final byte hurtLevel(ActorBase a) {
		return a.lastResult > 2 ? (byte) 2 : a.lastResult < 0 ? (byte) 0 : a.lastResult;
	}

	/** Turns to the target unless it already faces it. */
	static final void face(ActorBase a, ActorBase target) {
		short dir = a.directionTo(target);
		if (dir != a.attributes[15]) {
			a.setDirection(dir);
		}
	}

	/**
	 * On a key frame's first tick (action from performAction or shoot): 1 strikes the hero, 2 a
	 * shot was fired. Returns whether the frame struck or shot.
	 */
	static final boolean hitOrShoot(ActorBase striker, byte action) {
		if (action == 1) {
			strikeHero(striker);
		}
		return action == 1 || action == 2;
	}

	/** Struck: the HUD's target bar shows the actor (unless it is the boss), and the hurt guards a few ticks. */
	static final void hurt(ActorBase a) {
		if (Actor.bossId != a.attributes[1]) {
			Actor.targetId = a.attributes[1];
		}
		a.extendCooldown((short) 3);
	}

	/** The target is there, not beaten, and within range px on each axis. */
	static final boolean near(ActorBase a, ActorBase target, int range) {
		return target != null && target.attributes[3] != 8 && inReach(a, target, range);
	}

	/** The hero is not hidden (flag 128) and within sight. */
	static final boolean sees(ActorBase a, Hero hero) {
		return near(a, hero, SIGHT) && !hero.hasFlag(128);
	}

	/** Both within range px of each other on each axis. */
	static final boolean inReach(ActorBase a, ActorBase b, int range) {
		return Math.abs(a.attributes[8] - b.attributes[8]) <= range
				&& Math.abs(a.attributes[9] - b.attributes[9]) <= range;
	}

	/** Attack reach: attributes[14] px, or 32 (96 for a standing type 51). */
	static final short reach(ActorBase a) {
		if (a.attributes[14] > 0) {
			return a.attributes[14];
		}
		return GameCanvas.baseTypes[a.attributes[0]] == 51 ? (short) 96 : (short) 32;
	}

	/** One step toward the target as the actor faces; blocked, one along the other axis. */
	static final void walkToward(ActorBase a, ActorBase target) {
		if (a.tryMove(a.attributes[15])) {
			return;
		}
		int dx = target.attributes[8] - a.attributes[8];
		int dy = target.attributes[9] - a.attributes[9];
		short dir;
		if (a.attributes[15] < 2) {
			dir = dy < 0 ? (short) 2 : (short) 3;
		} else {
			dir = dx < 0 ? (short) 0 : (short) 1;
		}
		a.tryMove(dir);
	}

	/** ActorBase.performAction, but a projectile frame without flyer data does nothing. */
	static final byte shoot(ActorBase a) {
		int action = a.getFrameAction();
		if (action >= 3 && (FlyerData.spriteSets == null || action - 3 >= FlyerData.spriteSets.length)) {
			return 0;
		}
		return a.performAction();
	}

	/**
	 * Strikes the hero in reach (ActorBase.takeHit, then the striker's calcDamage). One strike lands
	 * per frame.
	 */
	static final void strikeHero(ActorBase striker) {
		Hero hero = GameCanvas.hero;
		if (Actor.lastTarget >= 0 || hero == null || hero.hasFlag(128)
				|| !inReach(striker, hero, reach(striker))) {
			return;
		}
		if (hero.takeHit(striker, (byte) 0)) {
			Actor.lastTarget = striker.attributes[1];
			if (Actor.bossId != striker.attributes[1]) {
				Actor.targetId = striker.attributes[1];
			}
		}
	}

	/**
	 * Once (not again after a death script, flag 0x80): the hero (and its pet) gets stats[11] exp; money (attributes[19], 0 = 10 x level) and a
	 * consumable (attributes[20] = id + 1, chance attributes[21] %, 0 = always) drop as pickups.
	 * The HUD bars let go of the actor, and timer counts down its respawn (attributes[18]).
	 */
	static final void reward(ActorBase beaten) {
		if (beaten.hasFlag(0x80)) {
			return;
		}
		Hero hero = GameCanvas.hero;
		short exp = beaten.stats[11];
		if (exp > 0) {
			hero.addExp(exp);
			if (hero.activePet != null) {
				hero.activePet.gainExperience(exp);
			}
		}
		short money = attr(beaten, 19);
		if (money <= 0) {
			money = (short) (beaten.stats[12] * 10);
		}
		if (money > 0) {
			drop(beaten, (short) -1, money, -8);
		}
		short item = attr(beaten, 20);
		short chance = attr(beaten, 21);
		if (item > 0 && GameGraphics.randomPercent() < (chance > 0 ? chance : 100)) {
			drop(beaten, (short) (item - 1), (short) 1, 8);
		}
		if (Actor.targetId == beaten.attributes[1]) {
			Actor.targetId = 0;
		}
		if (Actor.bossId == beaten.attributes[1]) {
			Actor.bossId = 0;
		}
		beaten.timer = attr(beaten, 18);
	}

	private static short attr(ActorBase a, int index) {
		return index < a.attributes.length ? a.attributes[index] : 0;
	}

	/**
	 * A pickup of the first class of base type 9, with the pickup animation (6), shown 10 frames
	 * later beside the beaten actor.
	 */
	private static void drop(ActorBase beaten, short item, short amount, int offsetX) {
		short type = -1;
		for (short i = 0; i < GameCanvas.baseTypes.length; i++) {
			if (GameCanvas.baseTypes[i] == 9) {
				type = i;
				break;
			}
		}
		if (type < 0) {
			return;
		}
		short[] attrs = new short[24];
		attrs[0] = type;
		attrs[2] = 2 | 8 | 16;
		attrs[5] = -1;
		attrs[6] = 6;
		attrs[8] = (short) (beaten.attributes[8] + offsetX);
		attrs[9] = beaten.attributes[9];
		attrs[14] = 10;
		attrs[16] = item;
		attrs[17] = amount;
		GameCanvas.createActor(attrs);
	}

	/** Hidden and dropped: GameCanvas.updateScene frees a run-time slot. */
	static final void remove(ActorBase a) {
		a.setFlag(256);
		a.clearFlag(16);
		a.clearFlag(8);
	}
}
