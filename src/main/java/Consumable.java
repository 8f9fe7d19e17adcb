import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item used up on use: a potion, the escape item or a skill book (the consumable 17 + skill id).
 */
public class Consumable extends Item {
	public static Consumable[] all = new Consumable[0];
	// 0 one ally, 1 targetCount allies, 2 all allies, 3 one enemy, 4 targetCount enemies, 5 all enemies
	public int targetType = 0;
	public int targetCount = 1;
	public boolean includeFallen = false;
	// 血 restored
	public int healAmount = 0;
	public int healPercent = 0;
	// 精气 restored
	public int hpAmount = 0;
	public int hpPercent = 0;
	// the escape item
	public boolean escape = false;
	// whether using it takes the user's turn
	public boolean takesTurn = true;

	/**
	 * Record layout after the Item fields: targetType, targetCount, includeFallen, the four heal
	 * amounts, escape, takesTurn. Changing the order breaks every record read after this one. On a
	 * read failure, the fields not yet read keep their earlier values.
	 */
	public void readState(DataInputStream stream) {
		super.readState(stream);
		try {
			targetType = stream.readShort();
			targetCount = stream.readShort();
			includeFallen = stream.readBoolean();
			healAmount = stream.readShort();
			healPercent = stream.readShort();
			hpAmount = stream.readShort();
			hpPercent = stream.readShort();
			escape = stream.readBoolean();
			takesTurn = stream.readBoolean();
		} catch (IOException e) {
		}
	}
}
