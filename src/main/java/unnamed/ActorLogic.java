package unnamed;

import game.GameCanvas;

/**
 * The per-actor logic behind Actor2.setAttributes and Actor2.resetIfReady: an actor's script
 * (attributes[5], started through ScriptData.start, which checks its trigger) and, while a
 * trailer plays, the track of a trailer actor.
 */
public final class ActorLogic {

	/** New data: no track yet (GameCanvas.initTrailer gives trailer actors theirs). */
	public static final void init(Actor2 actor) {
		actor.finished = false;
		actor.frameIndex = -1;
		actor.segment = 0;
	}

	/**
	 * A trailer actor follows its track. Otherwise the actor's script may start; one that can be
	 * struck (flagsB 1) runs it only once beaten (flag 0x80 after its death pose).
	 */
	public static final void reset(Actor2 actor) {
		if (actor.frameIndex >= 0 && GameCanvas.trailerIndex >= 0 && GameCanvas.trailerFrame >= 0) {
			actor.followPath();
			return;
		}
		if (actor.attributes[5] < 0 || actor.hasTerrainFlag(1) && !actor.hasFlag(0x80)) {
			return;
		}
		ScriptData.start(actor);
	}
}
