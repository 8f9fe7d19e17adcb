import java.io.DataInputStream;
import java.io.IOException;

/**
 * Anyone who fights: a player unit or a monster. Holds the battle state and the rules of a fight.
 * stats/maxStats follow Entity's order; stats[5] is the current 血.
 */
public abstract class Combatant extends Entity {
	public String name = "";
	public int level = 1;
	public int startLevel = 1;
	public int exp = 0;
	public short[] skills = new short[0];
	// which equipment kind the fighter wears
	public int kind = 0;
	public int[] stats = new int[6];
	public int[] maxStats = new int[6];
	public int[] attrs = new int[3];
	public int[] maxAttrs = new int[3];
	public int[][] resists = new int[3][2];
	public int[][] maxResists = new int[3][2];
	// threat: enemies aim at a unit by it
	public int sp = 0;
	public boolean alive = true;

	// initiative
	public int gauge = 0;
	public int tick = 0;
	public int tickShift = 0;
	public int speedValue = 1;
	public boolean ready = false;
	// place in its team, set by Team.setIndex
	public int position = 0;

	// -1 normal, 0 stunned, 1 poisoned, 2 confused
	public int battleState = -1;
	public int stateTurns = 0;
	public boolean defending = false;
	public boolean targeted = false;
	// percent bonuses: 0 attack, 1 defence; 2 is the threat added to sp
	public int[] buffs = new int[3];
	public int[] buffTurns = new int[3];
	private int[] buffGains = new int[3];
	// result of the last hit: 1 hit, 2 missed, 8 血 restored, 0x10 critical, 0x20 poison, 0x40 精气 restored, 0x80 bonus
	public int flags = 0;
	public int damage = 0;
	public int hits = 0;
	// 血 and 精气 kept by the item menu before an item is used
	public int lifeBefore = 0;
	public int hpBefore = 0;

	// counter lines: type 0 said before attacking, 1 said when hit
	public int counterType = -1;
	public int counterChance = 0;
	public String counterText = "";

	// sprite
	public String spritePath = "";
	public int sheetCode = 0;
	public int spriteIndex = 0;
	public int width = 0;
	public int height = 0;
	public int hitOffset = 0;
	public int actionType = 0;
	public Animation sprite = null;

	public abstract void fight(PlayerTeam party, Team group);

	// One turn of an auto battle; the battle ends once a side is beaten
	public void act(BattleController battle) {
		fight(battle.playerTeam, battle.enemyTeam);
		ready = false;
		gauge = 0;
		battle.dropDefeated();
		battle.resolveOutcome();
		if (battle.outcome != -1)
			BattleController.battleRunning = false;
	}

	public void copyFrom(Entity entity) {
		super.copyFrom(entity);
		Combatant c = (Combatant) entity;
		name = c.name;
		level = c.level;
		startLevel = c.startLevel;
		exp = c.exp;
		// A fresh array, so the copy never shares skills with its source.
		skills = new short[c.skills.length];
		Util.arrayCopy(c.skills, 0, skills, 0, skills.length);
		kind = c.kind;
		counterType = c.counterType;
		counterChance = c.counterChance;
		counterText = c.counterText;
		spritePath = c.spritePath;
		sheetCode = c.sheetCode;
		spriteIndex = c.spriteIndex;
		width = c.width;
		height = c.height;
		hitOffset = c.hitOffset;
	}

	public void readState(DataInputStream stream) {
		super.readState(stream);
		// Fields come in the order Generate.combatant writes them. A read failure leaves the
		// remaining fields unchanged.
		try {
			level = startLevel = stream.readShort();
			exp = stream.readShort();
			skills = new short[stream.readShort()];
			for (int i = 0; i < skills.length; i++)
				skills[i] = stream.readShort();
			kind = stream.readShort();
			counterType = stream.readShort();
			counterChance = stream.readShort();
			counterText = stream.readUTF();
			spritePath = stream.readUTF();
			sheetCode = stream.readShort();
			spriteIndex = stream.readShort();
			width = stream.readShort();
			height = stream.readShort();
			hitOffset = stream.readShort();
		} catch (IOException e) {
		}
	}

	public void resetStats() {
		Util.arrayCopy(baseStats, 0, maxStats, 0, maxStats.length);
		Util.arrayCopy(baseAttrs, 0, maxAttrs, 0, maxAttrs.length);
		for (int i = 0; i < maxResists.length; i++)
			Util.arrayCopy(baseResists[i], 0, maxResists[i], 0, maxResists[i].length);
	}

	// Whole again: full 血, no state, no bonus
	public void reset() {
		Util.arrayCopy(maxStats, 0, stats, 0, stats.length);
		Util.arrayCopy(maxAttrs, 0, attrs, 0, attrs.length);
		for (int i = 0; i < resists.length; i++)
			Util.arrayCopy(maxResists[i], 0, resists[i], 0, resists[i].length);
		alive = true;
		battleState = -1;
		defending = false;
		flags = damage = hits = gauge = 0;
		for (int k = 0; k < buffs.length; k++)
			buffs[k] = buffTurns[k] = buffGains[k] = 0;
	}

	private int defence() {
		// Buffs are percents: defence 14 with +30 gives 14 * 130 / 100 = 18.
		return stats[2] * (100 + buffs[1]) / 100;
	}

	// A plain attack on target: sets the target's flags and returns the damage
	public int attack(Combatant target) {
		target.flags = 1;
		// Dodge chance is the target's luck / 200 percent: luck 800 gives 4.
		if (Util.randomInt(0, 99) < target.stats[4] / 200) {
			target.flags = 2;
			return 0;
		}
		int d = stats[0] * (100 + buffs[0]) / 100 - target.defence() / 2;
		// Damage is spread over 90 to 110 percent, then kept at least 1. Attack 20 against defence
		// 8 gives 16, so 14 to 17.
		d = Math.max(1, d * Util.randomInt(90, 110) / 100);
		// Critical chance is stats[3] / 100 percent. A critical adds half, turning 16 into 24.
		if (Util.randomInt(0, 99) < stats[3] / 100) {
			target.flags |= 0x10;
			d = d * 3 / 2;
		}
		return d;
	}

	public void takeDamage(int d) {
		damage = d;
		// A miss still records the damage but leaves 血 alone.
		if ((flags & 1) == 0)
			return;
		stats[5] -= d;
		hits++;
	}

	// Applies poison, then settles whether the fighter still stands
	public void updateState() {
		if ((flags & 0x20) != 0) {
			// Poison takes the stored damage again and clears the flags, so it strikes once.
			stats[5] -= damage;
			flags = 0;
		}
		stats[5] = Util.clamp(stats[5], 0, maxStats[5]);
		alive = stats[5] > 0;
		if (!alive) {
			gauge = 0;
			battleState = -1;
		}
	}

	// The caster pays the skill's 血 cost (effects[1]); it never kills the caster
	public void payCost(Gear gear) {
		if (gear.effects[1] != 0)
			stats[5] = Util.clamp(stats[5] + gear.effects[1], 1, maxStats[5]);
	}

	// What the caster's skill does: [0] amount, [1] hit chance, [4] flags
	public int[] calcEffect(Gear gear) {
		int[] effect = new int[5];
		// The amount uses magic with the attack bonus: magic 22 with power -130 gives 28.
		effect[0] = stats[1] * (100 + buffs[0]) / 100 * Math.abs(gear.effects[0]) / 100;
		if (gear.effects[0] < 0)
			effect[4] = 1;
		else if (gear.effects[0] > 0)
			effect[4] = 8;
		// Only damage or healing can be critical.
		if (effect[4] != 0 && Util.randomInt(0, 99) < stats[3] / 100) {
			effect[4] |= 0x10;
			effect[0] = effect[0] * 3 / 2;
		}
		if (gear.duration > 0 && (gear.powerPercent != 0 || gear.guardPercent != 0 || gear.spBonus != 0))
			effect[4] |= 0x80;
		effect[1] = gear.successRate;
		return effect;
	}

	// The skill's timed attack and defence bonuses on a target
	public void applyBuffTimed(Gear gear, int effectFlags) {
		if ((effectFlags & 0x80) == 0 || !alive)
			return;
		if (gear.powerPercent != 0)
			setBuff(0, gear.powerPercent, gear.duration);
		if (gear.guardPercent != 0)
			setBuff(1, gear.guardPercent, gear.duration);
	}

	// The skill's damage or healing on a target
	public void applyStats(int[] effect) {
		flags = effect[4];
		damage = 0;
		if ((effect[4] & 1) != 0) {
			// Only damage can miss; healing always lands.
			if (Util.randomInt(0, 99) >= effect[1]) {
				flags = 2;
				return;
			}
			damage = Math.max(1, effect[0] - defence() / 2);
			stats[5] -= damage;
			hits++;
		} else if ((effect[4] & 8) != 0) {
			damage = effect[0];
			stats[5] = Util.clamp(stats[5] + damage, 0, maxStats[5]);
		}
	}

	// A lasting skill puts its battle state (effects[7]: state + 1) on a target unless resisted
	public void applyBuff(Gear gear) {
		int state = gear.effects[7] - 1;
		// Resistance lowers the chance: 70 against 10 leaves 60. A missed hit never sets a state.
		if (state >= 0 && alive && flags != 2 && Util.randomInt(0, 99) < gear.successRate - resists[state][0]) {
			battleState = state;
			stateTurns = gear.duration;
		}
	}

	// An instant skill naming a battle state cures it
	public void clearBuff(Gear gear) {
		if (gear.effects[7] > 0 && battleState == gear.effects[7] - 1)
			battleState = -1;
	}

	// The caster of a lasting skill draws its threat for the skill's turns
	public void restoreBuff(Gear gear) {
		if (gear.spBonus != 0)
			setBuff(2, gear.spBonus, gear.duration);
	}

	// An instant skill with a threat value ends the caster's drawn threat
	public void removeBuff(Gear gear) {
		if (gear.spBonus != 0)
			setBuff(2, 0, 0);
	}

	private void setBuff(int k, int value, int turns) {
		// buffGains holds the amount already applied, so a renewal replaces it: 20 then 30 leaves
		// 30, not 50. Threat moves sp by the same difference and returns it on expiry.
		buffs[k] += value - buffGains[k];
		if (k == 2)
			sp += value - buffGains[k];
		buffGains[k] = value;
		buffTurns[k] = turns;
	}

	// At the end of the fighter's turn its bonuses count down and expire
	public void tickEffects() {
		for (int k = 0; k < buffTurns.length; k++) {
			// A bonus with 0 turns is not counted down here.
			if (buffTurns[k] > 0 && --buffTurns[k] == 0)
				setBuff(k, 0, 0);
		}
	}

	public void endTurn() {
		ready = false;
	}

	public void startRound() {
		flags = 0;
		damage = 0;
	}

	// Each round the battle state counts down and wears off
	public void endRound() {
		if (battleState != -1 && --stateTurns <= 0)
			battleState = -1;
	}

	// An item used in battle; flags tell what it restored
	public void onHit(Consumable item) {
		int before = stats[5];
		flags = 0;
		damage = 0;
		if (useItem(item) != 0)
			return;
		damage = stats[5] - before;
		// A 血 gain reports 8. Anything else, even no change, reports 0x40.
		flags = damage > 0 ? 8 : 0x40;
	}

	// 0 used; a skill book answers as Unit.learnSkill; 4 a fallen fighter
	public int useItem(Consumable item) {
		if (item.category == 1)
			return alive ? ((Unit) this).learnSkill(item.id - 17) : 4;
		if (!alive && !item.includeFallen)
			return 4;
		// The percent of the maximum is added first, then the fixed amount. A fallen fighter
		// brought above 0 stands again.
		stats[5] = Util.clamp(stats[5] + maxStats[5] * item.healPercent / 100 + item.healAmount, 0, maxStats[5]);
		alive = stats[5] > 0;
		return 0;
	}
}
