package unnamed;

/**
 * The per-actor logic behind ActorBase.setAttributes and ActorBase.resetIfReady: an actor's script
 * (attributes[5], started through ScriptData.start, which checks its trigger).
 */
public final class ActorLogic {

	/** New data: no track yet (GameCanvas.initTrailer gives trailer actors theirs). */
	public static final void init(ActorBase actor) {
		actor.finished = false;
		actor.trackIndex = -1;
		actor.segment = 0;
	}

	/**
	 * The actor's script (attributes[5] >= 0) may start; one that can be struck (flagsB 1) runs it
	 * only once beaten (flag 0x80 after its death pose).
	 */
	public static final void reset(ActorBase actor) {
		if (actor.hasTerrainFlag(1) && !actor.hasFlag(0x80)) {
			return;
		}
		ScriptData.start(actor);
	}
}
