/**
 * A side of a battle: count fighters in units.
 */
public class Team {
	public int count = 0;
	public Combatant[] units;

	public Team(int capacity) {
		units = new Combatant[capacity];
	}

	// Takes a fighter out of the count; it moves behind the others
	public void remove(int index) {
		Combatant c = units[index];
		// Index must be below count. The fighters after index shift down one, and the removed one
		// lands in the last old slot, still in the array but outside count.
		Util.arrayCopy(units, index + 1, units, index, count - index - 1);
		units[--count] = c;
	}

	// Gets the side ready for battle: places from first on, and speed
	public void setIndex(int first) {
		for (int i = 0; i < count; i++) {
			units[i].position = first + i;
			// Speed comes from maxAttrs[0] and is at least 1.
			units[i].speedValue = Math.max(1, units[i].maxAttrs[0]);
		}
	}

	// Clears the numbers shown over the fighters once an action is over
	public void clearHitResults() {
		for (int i = 0; i < count; i++)
			units[i].flags = units[i].damage = 0;
	}
}
