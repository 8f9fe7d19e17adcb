import java.io.DataInputStream;
import java.io.IOException;

/**
 * A piece of equipment worn in one of the five slots (its category); its bonuses are the base stats,
 * attributes and resistances, the 血 and 精气 rates, and hpAmount, a flat 精气 bonus.
 */
public class Equipment extends Item {
	public static Equipment[] all = new Equipment[0];
	public int lifeRate = 0;
	public int hpRate = 0;
	public int hpAmount = 0;
	public int minLevel = 0;
	// 2: any job
	public int job = 2;
	// 4: any kind
	public int kind = 4;

	/**
	 * These follow the Item fields in the record, and their order must match it. hpAmount is a
	 * flat bonus, unlike the two rates.
	 */
	public void readState(DataInputStream stream) {
		super.readState(stream);
		try {
			lifeRate = stream.readShort();
			hpRate = stream.readShort();
			hpAmount = stream.readShort();
			minLevel = stream.readShort();
			job = stream.readShort();
			kind = stream.readShort();
		} catch (IOException e) {
		}
	}
}
