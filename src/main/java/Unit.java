/*
 * Models a party member on top of Combatant: base and growth values, current and maximum hp, mp
 * and sp, equipment slots holding Equipment ids, and skills holding Gear ids. recalculate rebuilds
 * every maximum from base values, equipped items, passive skills and saved bonuses, and learnSkill
 * and changeEquipment call it after each change. readState loads the definition and snapshots the
 * starting skills and equipment. loadSave and writeSave round-trip progress in a matching byte
 * layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Unit extends Combatant {
	public int baseHp;
	public int baseMp;
	public int job;
	public int baseSp;
	public int hpGrowth;
	public int[] statGrowth;
	public int hp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int maxSp;
	/**
	 * Each slot holds an index into Equipment.all or -1 for empty; recalculate and changeEquipment
	 * both treat -1 as no item.
	 */
	public short[] equipment;
	public int gainedExp;
	public Image[] images;
	public int[] imageIds;
	public static Unit[] units = new Unit[0];
	public boolean active;
    public static final short[][] positions = new short[][]{ 
		new short[]{192, 151}, 
		new short[]{205, 183}, 
		new short[]{218, 215} };
	public int posX;
	public int posY;
	public short[] initialSkills;
	public short[] initialEquipment;
	/**
	 * Permanent bonuses kept in the save and added last in recalculate, after equipment and
	 * passives.
	 */
	private short bonusAttack;
	private short bonusMagic;
	private short bonusDefense;
	private short bonusLuck;
	private short bonusLife;
	private short bonusResist;
	private short bonusMp;


	public Unit() {
		baseHp = 0;
        baseMp = 0;
        job = 0;
        baseSp = 0;
        hpGrowth = 0;
        statGrowth = new int[6];
        hp = 0;
        mp = 0;
        sp = 0;
        maxHp = 0;
        maxMp = 0;
        maxSp = 0;
        equipment = new short[5];
        gainedExp = 0;
        images = new Image[0];
        imageIds = new int[0];
        name = "";
        active = false;
        posX = 0;
        posY = 0;
        initialSkills = null;
        initialEquipment = null;
        bonusAttack = 0;
        bonusMagic = 0;
        bonusDefense = 0;
        bonusLuck = 0;
        bonusLife = 0;
        bonusResist = 0;
        bonusMp = 0;
	}

	/**
	 * statGrowth is copied into this unit's existing array, while equipment and imageIds get new
	 * arrays sized to the source; name shares the source's reference.
	 */
	public void copyFrom(Entity entity) {
		super.copyFrom(entity);
		Unit unit = (Unit)entity;
		baseHp = unit.baseHp;
        baseMp = unit.baseMp;
        baseSp = unit.baseSp;
        job = unit.job;
        Util.arrayCopy(unit.statGrowth, 0, statGrowth, 0, statGrowth.length);
        hp = unit.hp;
        mp = unit.mp;
        sp = unit.sp;
        maxHp = unit.maxHp;
        maxMp = unit.maxMp;
        maxSp = unit.maxSp;
        equipment = new short[unit.equipment.length];
        Util.arrayCopy(unit.equipment, 0, equipment, 0, equipment.length);
        imageIds = new int[unit.imageIds.length];
        Util.arrayCopy(unit.imageIds, 0, imageIds, 0, imageIds.length);
        name = unit.name;
	}

	public void reset() {
		gainedExp = 0;
	}

    /**
     * Unlike resetForBattle, mp is left as it was while hp and sp are restored to their maxima.
     */
    public void refill() {
        super.reset();
        hp = maxHp;
        sp = maxSp;
        gainedExp = 0;
    }

	// 0: next rank learned, 1: rank skipped, 2: already known, 3: not learnable, 5: new skill learned
	public int learnSkill(int x) {
        if(level < GameData.skillLevels[x])
            return 3;
        // Skill ids come in families of four, where x/4 is the family and x%4 the rank. Knowing 8
        // and learning 9 gives family 2 and 9 == 8+1, so the slot is upgraded and 0 is returned.
        // Learning 10 instead returns 1, and learning 8 while knowing 9 returns 2.
        for (int i = 0; i < skills.length; i++) {
            if(x/4 == skills[i]/4) {
                if(x == skills[i]+1) {
                    setSkill(i, x);
                    if(Gear.all[x].skillType == 1)
                        recalculate(0);
                    return 0;
                }
                return x > skills[i] ? 1 : 2;
            }
        }
        // With no skill of that family yet, only rank 0 can start one; it is appended to the list.
        if(x % 4 == 0) {
            addSkill(x);
            if(Gear.all[x].skillType == 1)
                recalculate(0);
            return 5;
        }
        return 3;
    }
	
    /**
     * Every skillType other than 0 is applied here, though learnSkill recalculates only for type
     * 1.
     */
    private void applyPassive(Gear gear) {
        if(gear.skillType == 0)
            return;
        applySkill(gear);
	}

    /**
     * Percentages act on base values with truncating integer division: baseStats[0] 57 and
     * powerPercent 10 give 570/100 = 5. Flat values from the Gear are then added.
     */
    public void applySkill(Gear gear) {
        maxStats[0] += baseStats[0] * gear.powerPercent / 100;
        maxStats[1] += baseStats[1] * gear.powerPercent / 100;
        maxStats[2] += baseStats[2] * gear.guardPercent / 100;
        maxStats[5] += baseStats[5] * gear.lifePercent / 100;
        this.maxHp += baseHp * gear.hpPercent / 100;
        this.maxHp += gear.hpAmount;
        for(int i = 0; i < maxStats.length; i++)
            maxStats[i] += gear.baseStats[i];

        for(int i = 0; i < super.maxAttrs.length; i++)
            super.maxAttrs[i] += gear.baseAttrs[i];

        // Overwrites maxAttrs[1] rather than adding to it, and divides by maxAttrs[2], which must
        // be nonzero.
        super.maxAttrs[1] = baseAttrs[1] + maxStats[2] / super.maxAttrs[2];

        for(int i = 0; i < maxResists.length; i++) {
            // The last column of each resist row is skipped here, while clampStats covers full
            // rows.
            for(int j = 0; j < maxResists[i].length-1; j++)
	            maxResists[i][j] += gear.baseResists[i][j];
        }
        maxSp += gear.spBonus;
    }

    /**
     * Unlike applySkill, lifeRate and hpRate are whole multipliers with no /100: baseHp 120 and
     * hpRate 1 add 120.
     */
    private void applyEquipment(Equipment item) {
        maxStats[5] += baseStats[5] * item.lifeRate;
        this.maxHp += baseHp * item.hpRate;
        this.maxHp += item.hpAmount;
        for(int i = 0; i < maxStats.length; i++)
            maxStats[i] += item.baseStats[i];

        for(int i = 0; i < super.maxAttrs.length; i++)
            super.maxAttrs[i] += item.baseAttrs[i];

        super.maxAttrs[1] = baseAttrs[1] + maxStats[2] / super.maxAttrs[2];

        for(int i = 0; i < maxResists.length; i++) {
            for(int j = 0; j < maxResists[i].length-1; j++)
	            maxResists[i][j] += item.baseResists[i][j];
        }
    }

	/**
	 * Only the group's first unit is hit. When it dies, it is recorded, its experience is banked,
	 * and it is removed so the next unit moves to the front.
	 */
	public void fight(PlayerTeam party, Team group) {
		if(group.count > 0) {
			Monster enemy = (Monster)group.units[0];
			enemy.takeDamage(attack(enemy));
			enemy.updateState();
			if(!enemy.alive) {
				party.addDefeated(enemy);
				gainedExp += expReward(party.level, enemy);
				group.remove(0);
			}
		}
	}

	/**
	 * k is the level gap, and each level of gap shifts the reward by expLevelPercent. For example,
	 * exp 50, k 2, expLevelPercent 10, expMaxFactor 3 and expMultiplier 5 give 50+10 = 60, which
	 * is clamped to 0..150 and scaled 60*5/5 = 60. A negative gap lowers the reward, never below
	 * 0.
	 */
	public static int expReward(int partyLevel, Combatant fighter) {
		int k = fighter.level - partyLevel;
		return Util.clamp(fighter.exp + fighter.exp * k * GameData.expLevelPercent / 100, 0, fighter.exp * GameData.expMaxFactor) * Game.expMultiplier / 5;
	}

	/**
	 * Grows the array by one and appends, keeping earlier order; duplicates are not checked here,
	 * as learnSkill's family search prevents them.
	 */
	public void addSkill(int x) {
		short[] sa = new short[skills.length + 1];
		Util.arrayCopy(skills, 0, sa, 0, skills.length);
		sa[skills.length] = (short)x;
		skills = null;
		skills = sa;
		sa = null;
	}

	public void setSkill(int index, int x) {
		skills[index] = (short)x;
	}

	public void guard(PlayerTeam party, Team group) {
	}

	public void resetStats() {
		super.resetStats();
		maxHp = baseHp;
		maxMp = baseMp;
		maxSp = baseSp;
	}

	/**
	 * Adds growth times the level difference, so a lower x subtracts. At level 3, going to 5 with
	 * hpGrowth 12 adds 24. Maxima change only when resetStats and recalculate run.
	 */
	public void growToLevel(int x) {
        for(int i = 0; i < baseStats.length; i++)
            baseStats[i] += statGrowth[i] * (x-level);
        baseHp += (x-level) * hpGrowth;
        level = x;
    }

    /**
     * Applies the percentage change then the flat one, clamping after each. With maxHp 200, hp 50,
     * effects[3] -10 and effects[2] -40, hp goes 50 to 30 to 0. The sp change is not clamped here.
     */
    public void payCost(Gear gear) {
        hp += gear.effects[3] * maxHp / 100;
        hp = Util.clamp(hp, 0, maxHp);
        hp += gear.effects[2];
        hp = Util.clamp(hp, 0, maxHp);
        mp += gear.effects[5] * maxMp / 100;
        mp = Util.clamp(mp, 0, maxMp);
        mp += gear.effects[4];
        mp = Util.clamp(mp, 0, maxMp);
        sp += gear.effects[6];
        super.payCost(gear);
    }

	public void applyBuffTimed(Gear gear, int i) {
        super.applyBuffTimed(gear, i);
        // Dead units take the base effect but no hp or mp change.
        if(!alive)
            return;
		hp += this.maxHp * gear.hpPercent / 100;
		hp = Util.clamp(hp, 0, this.maxHp);
		hp += gear.hpAmount;
        hp = Util.clamp(hp, 0, this.maxHp);
		mp += maxMp * gear.mpPercent / 100;
		mp = Util.clamp(mp, 0, maxMp);
        mp += gear.mpAmount;
		mp = Util.clamp(mp, 0, maxMp);
	}

	public void onHit(Consumable item) {
		int previousHp = this.hp;
		super.onHit(item);
		// When bit 0x40 of flags is set, damage becomes the hp change across the base call,
		// positive for a gain.
		if((flags & 0x40) != 0)
			damage = this.hp - previousHp;
	}

    public int useItem(Consumable item) {
        // A nonzero code from the base call is passed through unchanged; 4 means the unit is dead.
        int i = super.useItem(item);
        if(i != 0)
            return i;
        if(!alive)
            return 4;
        hp += maxHp * item.hpPercent / 100;
        hp = Util.clamp(hp, 0, maxHp);
        hp += item.hpAmount;
        hp = Util.clamp(hp, 0, maxHp);
        return 0;
    }

	/**
	 * Runs after Combatant's part, so skills is already loaded and must be non-null for the
	 * snapshot. statGrowth and equipment are each a short count followed by that many shorts.
	 */
	public void readState(DataInputStream stream) {
		super.readState(stream);
		try {
			baseHp = stream.readShort();
			baseMp = stream.readShort();
			job = stream.readShort();
			baseSp = stream.readShort();
			hpGrowth = stream.readShort();
			statGrowth = new int[stream.readShort()];
			for(int i = 0; i < statGrowth.length; i++)
				statGrowth[i] = stream.readShort();
			equipment = new short[stream.readShort()];
			for(int i = 0; i < equipment.length; i++)
				equipment[i] = stream.readShort();
			initialSkills = null;
			initialSkills = new short[skills.length];
			Util.arrayCopy(skills, 0, initialSkills, 0, skills.length);
			initialEquipment = null;
			initialEquipment = new short[equipment.length];
			Util.arrayCopy(equipment, 0, initialEquipment, 0, equipment.length);
			name = stream.readUTF();
		} catch(IOException e) {
		}
	}

	/**
	 * Every current value is bounded below by 0 and above by its current maximum.
	 */
	public void clampStats() {
		for(int i = 0; i < stats.length; i++)
            stats[i] = Util.clamp(stats[i], 0, maxStats[i]);
        for(int j = 0; j < attrs.length; j++)
            attrs[j] = Util.clamp(attrs[j], 0, super.maxAttrs[j]);
        for(int i = 0; i < super.resists.length; i++) {
            for(int k = 0; k < super.resists[i].length; k++)
                super.resists[i][k] = Util.clamp(super.resists[i][k], 0, maxResists[i][k]);
        }
        hp = Util.clamp(hp, 0, this.maxHp);
        mp = Util.clamp(mp, 0, maxMp);
        sp = Util.clamp(sp, 0, maxSp);
    }

	public void resetForBattle() {
		super.reset();
		hp = maxHp;
		// Each battle starts with empty mp.
		mp = 0;
		sp = maxSp;
	}

	/**
	 * Order matters: growth, then reset to base, equipment, passive skills and bonuses. resetStats
	 * restores the maxima first, so repeated calls never stack. At level 3, recalculate(2) first
	 * grows the unit to level 5.
	 */
	public void recalculate(int i) {
		if(i != 0)
			growToLevel(level + i);
		resetStats();
		// maxAttrs[2] must be nonzero here, as in the apply methods.
		super.maxAttrs[1] += maxStats[2] / super.maxAttrs[2];
		for(int j = 0; j < equipment.length; j++) {
			if(equipment[j] != -1)
				applyEquipment(Equipment.all[equipment[j]]);
		}
		for(int j = 0; j < skills.length; j++)
			applyPassive(Gear.all[skills[j]]);
		maxStats[0] += bonusAttack;
		maxStats[1] += bonusMagic;
		maxStats[2] += bonusDefense;
		maxStats[4] += bonusLuck * 100;
		maxStats[5] += bonusLife;
		maxResists[0][0] += bonusResist;
		maxResists[1][0] += bonusResist;
		maxResists[2][0] += bonusResist;
		maxMp += bonusMp;
	}

	// Puts the old item back into the party stock and takes the new one out
	public void changeEquipment(int slot, int id) {
		if(equipment[slot] != -1)
			Game.party.addItem(equipment[slot], 1, 0);
		if(id != -1)
			Game.party.sellItem(0, id, 1);
		equipment[slot] = (short)id;
		recalculate(0);
		// After the maxima drop, clampStats trims current values that now exceed them.
		clampStats();
	}

	/**
	 * Reads the layout writeSave writes, field for field. Counts and level are single signed
	 * bytes, so each must stay within 0..127 to round-trip.
	 */
	public void loadSave(DataInputStream stream) throws Exception {
		byte equipmentCount = stream.readByte();
		equipment = new short[equipmentCount];
		for(int i = 0; i < equipmentCount; i++)
			equipment[i] = stream.readShort();
		byte skillCount = stream.readByte();
		skills = new short[skillCount];
		for(int i = 0; i < skillCount; i++)
			skills[i] = stream.readShort();
		growToLevel(startLevel);
		// Level is rebuilt as growth up to startLevel, then recalculate by the gap to the saved
		// level.
		recalculate(stream.readByte() - startLevel);
		resetForBattle();
		// resetForBattle overwrote mp, so the saved value is restored afterwards; hp is restored
		// the same way below.
		mp = stream.readShort();
		exp = stream.readInt();
		alive = true;
		bonusAttack = stream.readShort();
		bonusMagic = stream.readShort();
		bonusDefense = stream.readShort();
		bonusLuck = stream.readShort();
		bonusLife = stream.readShort();
		bonusResist = stream.readShort();
		bonusMp = stream.readShort();
		stats[5] = stream.readShort();
		hp = stream.readShort();
		// A saved stats[5] of zero or less marks the unit dead despite the earlier alive = true.
		if(stats[5] <= 0)
			alive = false;
	}

	public void writeSave(DataOutputStream stream) throws Exception {
		stream.writeByte(equipment.length);
		for(int i = 0; i < equipment.length; i++)
			stream.writeShort(equipment[i]);
		stream.writeByte(skills.length);
		for(int i = 0; i < skills.length; i++)
			stream.writeShort(skills[i]);
		stream.writeByte(level);
		stream.writeShort(mp);
		stream.writeInt(exp);
		stream.writeShort(bonusAttack);
		stream.writeShort(bonusMagic);
		stream.writeShort(bonusDefense);
		stream.writeShort(bonusLuck);
		stream.writeShort(bonusLife);
		stream.writeShort(bonusResist);
		stream.writeShort(bonusMp);
		stream.writeShort(stats[5]);
		stream.writeShort(hp);
	}

	// 0: allowed, 1: level too low, 2: wrong job, 3: wrong kind
	public int canUse(Equipment item) {
		// Checks run in order, so a too-low level wins over a job or kind mismatch. An item job of
		// 2 or a kind of 4 matches any unit.
		if(level < item.minLevel)
			return 1;
		if(item.job != 2 && job != item.job)
			return 2;
		if(item.kind != 4 && kind != item.kind)
			return 3;
		return 0;
	}
}
