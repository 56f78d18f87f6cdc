package unnamed;

import game.GameCanvas;

/**
 * Money or an item lying on the map (base type 9). GameCanvas.updateScene shows it once stats[23]
 * has counted down; touched by the hero, it adds its money or item and a message line, then
 * hides. attributes[16] is the consumable (item type 1) id, -1 for money; attributes[17] the
 * amount or count (0 counts as 1); attributes[14] the frames before it shows.
 */
public final class Pickup extends ActorBase {

	/** The hero takes it within this many px on each axis. */
	private static final short TOUCH = 12;

	public void onInit() {
		stats = new short[24];
		stats[23] = attributes[14];
	}

	public boolean update() {
		// updateScene counts stats[23] down every frame; held at 0 it never wraps round.
		stats[23] = 0;
		Hero hero = GameCanvas.hero;
		if (hero == null || hero.attributes[3] == 8 || !hasFlag(16)
				|| !Enemy.inReach(this, hero, TOUCH)) {
			return false;
		}
		give(ItemFactory.createItem((short) 1, attributes[16]), attributes[17] > 0 ? attributes[17] : 1);
		Enemy.remove(this);
		return true;
	}

	/** Adds amount of the item to the hero's bag, or amount money for none, with a message line. */
	static void give(Item item, short amount) {
		if (item == null) {
			GameCanvas.hero.money += amount;
			GameCanvas.addMessage(String.valueOf(amount), (byte) 0);
		} else {
			GameCanvas.hero.addItem(item, amount);
			GameCanvas.addMessage(new StringBuffer().append(item.getName()).append("x").append(amount).toString(), (byte) 4);
		}
	}
}
