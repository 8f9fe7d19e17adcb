import java.io.DataInputStream;
import java.io.IOException;

/**
 * Something the party keeps in its bag: a consumable or a piece of equipment.
 */
public class Item extends Entity {
	public String name = "";
	public String description = "";
	public int price = 0;
	public int sellPrice = 0;
	// consumables: 0 usable, 1 skill book; equipment: its slot
	public int category = 0;

	/**
	 * These follow the Entity fields in the record: two UTF strings, then three shorts.
	 */
	public void readState(DataInputStream stream) {
		super.readState(stream);
		try {
			name = stream.readUTF();
			description = stream.readUTF();
			price = stream.readShort();
			sellPrice = stream.readShort();
			category = stream.readShort();
		} catch (IOException e) {
		}
	}
}
