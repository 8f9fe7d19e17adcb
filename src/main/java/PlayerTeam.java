/**
 * The party and its bag: money, consumables and equipment (at most 99 of each), and what a battle gains.
 */
public class PlayerTeam extends Team {
	public int money = 0;
	// the party level that exp rewards are measured against
	public int level = 1;
	public int teamId = 0;
	public short[] itemIds = new short[0];
	public short[] itemCounts = new short[0];
	public short[] equipIds = new short[0];
	public short[] equipCounts = new short[0];
	// gained in the current battle
	public int moneyGain = 0;
	public short[] itemDrops = new short[0];
	public short[] gearDrops = new short[0];

	public PlayerTeam(int capacity) {
		super(capacity);
	}

	private static int indexOf(short[] ids, int id) {
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				return i;
		return -1;
	}

	private static short[] append(short[] a, int value) {
		short[] b = new short[a.length + 1];
		Util.arrayCopy(a, 0, b, 0, a.length);
		b[a.length] = (short) value;
		return b;
	}

	private static short[] cut(short[] a, int index) {
		short[] b = new short[a.length - 1];
		Util.arrayCopy(a, 0, b, 0, index);
		Util.arrayCopy(a, index + 1, b, index, b.length - index);
		return b;
	}

	// type 0: equipment, otherwise consumables
	public void addItem(int id, int count, int type) {
		// Zero or negative counts change nothing.
		if (count <= 0)
			return;
		short[] ids = type == 0 ? equipIds : itemIds;
		short[] counts = type == 0 ? equipCounts : itemCounts;
		// An id not yet held is appended with count 0 and then raised.
		int i = indexOf(ids, id);
		if (i < 0) {
			i = ids.length;
			ids = append(ids, id);
			counts = append(counts, 0);
		}
		// The count stops at 99, so any surplus is lost. For example, 95 + 10 gives 99.
		counts[i] = (short) Math.min(99, counts[i] + count);
		store(type, ids, counts);
	}

	// Takes count pieces out of the bag
	public void sellItem(int type, int id, int count) {
		short[] ids = type == 0 ? equipIds : itemIds;
		short[] counts = type == 0 ? equipCounts : itemCounts;
		// An id that is not held leaves the bag as it is.
		int i = indexOf(ids, id);
		if (i < 0)
			return;
		counts[i] -= count;
		// Taking as many as are held, or more, removes the entry.
		if (counts[i] <= 0) {
			ids = cut(ids, i);
			counts = cut(counts, i);
		}
		store(type, ids, counts);
	}

	private void store(int type, short[] ids, short[] counts) {
		if (type == 0) {
			equipIds = ids;
			equipCounts = counts;
		} else {
			itemIds = ids;
			itemCounts = counts;
		}
	}

	// How many more of an item the bag takes
	public int getFreeSpace(int id, int type) {
		int i = indexOf(type == 0 ? equipIds : itemIds, id);
		// An id that is not held leaves room for 99.
		return i < 0 ? 99 : 99 - (type == 0 ? equipCounts : itemCounts)[i];
	}

	// A monster beaten: its money, scaled by the money multiplier, and what it drops
	public void addDefeated(Monster m) {
		moneyGain += m.money * Game.moneyMultiplier;
		// The drop rates are compared against a roll from randomInt(0, 99).
		if (m.itemDrop >= 0 && Util.randomInt(0, 99) < m.itemRate)
			itemDrops = append(itemDrops, m.itemDrop);
		if (m.gearDrop >= 0 && Util.randomInt(0, 99) < m.gearRate)
			gearDrops = append(gearDrops, m.gearDrop);
	}

	// A member who joins this team catches up with the team's level
	public void activateMember(int teamId, int id) {
		Unit u = Unit.units[id];
		// Only a member of this team who is behind it moves up. The argument is the number of
		// levels to gain, for example team 7 and member 3 gives 4.
		if (teamId != this.teamId || u.level >= level)
			return;
		u.recalculate(level - u.level);
		u.refill();
	}
}
