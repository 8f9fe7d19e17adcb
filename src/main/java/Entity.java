import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of skills, items and fighters: the record id and the base stats, attributes and resistances.
 * Stats: 0 attack, 1 magic, 2 defence, 3 critical (x100), 4 luck (x100), 5 血.
 * Attributes: 0 speed, 1 guard, 2 guard divisor. Resistances: one row per battle state, column 0 the chance.
 */
public class Entity {
	public int id = 0;
	public int[] baseStats = new int[6];
	public int[] baseAttrs = new int[3];
	public int[][] baseResists = new int[3][2];

	/**
	 * The target's arrays are written into rather than replaced.
	 */
	public void copyFrom(Entity entity) {
		id = entity.id;
		Util.arrayCopy(entity.baseStats, 0, baseStats, 0, baseStats.length);
		Util.arrayCopy(entity.baseAttrs, 0, baseAttrs, 0, baseAttrs.length);
		for (int i = 0; i < baseResists.length; i++)
			Util.arrayCopy(entity.baseResists[i], 0, baseResists[i], 0, baseResists[i].length);
	}

	/**
	 * Record layout: id, six stats, three attributes, then the resistance rows in order, each a
	 * short. Subclasses read their own fields after these. On a read failure, the fields not yet
	 * read keep their values.
	 */
	public void readState(DataInputStream stream) {
		try {
			id = stream.readShort();
			for (int i = 0; i < baseStats.length; i++)
				baseStats[i] = stream.readShort();
			for (int i = 0; i < baseAttrs.length; i++)
				baseAttrs[i] = stream.readShort();
			for (int i = 0; i < baseResists.length; i++)
				for (int j = 0; j < baseResists[i].length; j++)
					baseResists[i][j] = stream.readShort();
		} catch (IOException e) {
		}
	}
}
