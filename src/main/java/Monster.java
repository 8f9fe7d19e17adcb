import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy. Battles copy one of the templates, so each battle starts whole.
 */
public class Monster extends Combatant {
	public static Monster[] templates = new Monster[0];
	// stand points for parties of 1 (point 1), 2 (0, 2), 3 (0 to 2) and 5 (0 to 4)
	public static final short[][] positions = { { 50, 151 }, { 37, 183 }, { 24, 215 }, { 95, 167 }, { 82, 199 } };
	// chance to use a skill, and the weight of each skill (they add up to 100)
	public int skillChance = 0;
	public short[] skillWeights = new short[0];
	public int money = 0;
	// a consumable and a piece of equipment it may drop (-1 none), with their chances
	public int itemDrop = -1;
	public int itemRate = 0;
	public int gearDrop = -1;
	public int gearRate = 0;

	// A plain attack on a living member, aimed by threat
	public void fight(PlayerTeam party, Team group) {
		// Threat decides the target. A member with more sp is picked more often, and fallen
		// members never are. When every living member has sp 0, no attack lands.
		int total = 0;
		for (int i = 0; i < party.count; i++)
			if (party.units[i].alive)
				total += party.units[i].sp;
		int roll = Util.randomInt(0, Math.max(0, total - 1));
		for (int i = 0; i < party.count; i++) {
			Combatant target = party.units[i];
			if (target.alive && (roll -= target.sp) < 0) {
				target.takeDamage(attack(target));
				target.updateState();
				return;
			}
		}
	}

	public void copyFrom(Entity entity) {
		super.copyFrom(entity);
		Monster m = (Monster) entity;
		skillChance = m.skillChance;
		// This is the template's own array, not a copy, so a change to it also reaches the
		// template.
		skillWeights = m.skillWeights;
		money = m.money;
		itemDrop = m.itemDrop;
		itemRate = m.itemRate;
		gearDrop = m.gearDrop;
		gearRate = m.gearRate;
	}

	public void readState(DataInputStream stream) {
		super.readState(stream);
		try {
			name = stream.readUTF();
			skillChance = stream.readShort();
			// One weight for each entry of skills, so skills must already hold this monster's
			// skills when the weights are read.
			skillWeights = new short[skills.length];
			for (int i = 0; i < skillWeights.length; i++)
				skillWeights[i] = stream.readShort();
			money = stream.readShort();
			itemDrop = stream.readShort();
			itemRate = stream.readShort();
			gearDrop = stream.readShort();
			gearRate = stream.readShort();
		} catch (IOException e) {
		}
	}
}
