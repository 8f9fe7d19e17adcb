/*
 * Holds one skill definition as an Entity subtype: costs, flat and percentage changes to hp, mp
 * and stats, targeting flags, presentation ids and a small effects table. The constructor sets
 * defaults. A Gear is then either filled from a data stream by readState, after the Entity part,
 * or cloned from another Gear by copyFrom. Unit looks skills up by id in the shared table all,
 * reading the percentages in applySkill and effects slots 2 to 6 in payCost.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Gear extends Entity {
	public int mpCost;
    public int spCost;
    public int spBonus;
    public int hpAmount;
    public int lifePercent;
    public int hpPercent;
    public int powerPercent;
    public int guardPercent;
    public boolean selected;
	/**
	 * Shared table indexed by skill id. It starts empty, so any lookup before it is filled throws
	 * an index exception.
	 */
	public static Gear[] all = new Gear[0];
    public int mpAmount;
    public int mpPercent;
    public int successRate;
    public int duration;
    public boolean targetsAll;
    public int animation;
    public boolean targetsAlly;
    public int hitCount;
    public short[] effects;
    public int skillType;
    public int range;
    public int price;
    public String name;
    public String description;
    public Animation sprite;
    public int iconId;
    public int soundId;
    public int targetType;
    public boolean includeFallen;
    public int casterAnim;

	public Gear() {
        mpCost = 0;
        spCost = 0;
        spBonus = 0;
        hpAmount = 0;
        lifePercent = 0;
        hpPercent = 0;
        powerPercent = 0;
        guardPercent = 0;
        selected = false;
        mpAmount = 0;
        mpPercent = 0;
        // Defaults for a Gear that readState never fills: full success rate, one hit and range 2.
        successRate = 100;
        duration = 0;
        targetsAll = false;
        animation = 0;
        targetsAlly = false;
        hitCount = 1;
        // Sixteen zeroed slots by default; readState replaces the array with one sized by the
        // stream's count.
        effects = new short[16];
        skillType = 0;
        range = 2;
        price = 0;
        name = "";
        description = "";
        sprite = null;
        iconId = 0;
        soundId = 0;
	}
    
	public void copyFrom(Entity entity) {
		super.copyFrom(entity);
		Gear gear = (Gear)entity;
		mpCost = gear.mpCost;
        spCost = gear.spCost;
        hpAmount = gear.hpAmount;
        lifePercent = gear.lifePercent;
        hpPercent = gear.hpPercent;
        powerPercent = gear.powerPercent;
        guardPercent = gear.guardPercent;
        mpAmount = gear.mpAmount;
        mpPercent = gear.mpPercent;
        successRate = gear.successRate;
        duration = gear.duration;
        targetsAll = gear.targetsAll;
        targetsAlly = gear.targetsAlly;
        hitCount = gear.hitCount;
        skillType = gear.skillType;
        range = gear.range;
        price = gear.price;
        spBonus = gear.spBonus;
        animation = gear.animation;
        name = new String(gear.name);
        description = new String(gear.description);
        iconId = gear.iconId;
        soundId = gear.soundId;
        targetType = gear.targetType;
        includeFallen = gear.includeFallen;
        casterAnim = gear.casterAnim;
        // Copies into this Gear's existing array, as many entries as it holds, so the source's
        // effects must be at least that long.
        Util.arrayCopy(gear.effects, 0, effects, 0, effects.length);

        // Takes a copy from the sprite's own copy method instead of sharing the reference; a null
        // sprite stays null.
        if(gear.sprite != null)
            sprite = gear.sprite.copy(gear.sprite);
        else
            sprite = gear.sprite;
	}

    /**
     * Reads fields in a fixed order that must match the writer. Most are 16-bit shorts widened to
     * int with their sign, followed by three booleans and two UTF strings. Effects come last, as a
     * short count followed by that many shorts, so a count of 3 means three more shorts.
     */
    public void readState(DataInputStream params) {
        super.readState(params);
        try {
            this.mpAmount = params.readShort();
            mpPercent = params.readShort();
            mpCost = params.readShort();
            spCost = params.readShort();
            spBonus = params.readShort();
            hpAmount = params.readShort();
            this.lifePercent = params.readShort();
            hpPercent = params.readShort();
            powerPercent = params.readShort();
            guardPercent = params.readShort();
            successRate = params.readShort();
            duration = params.readShort();
            targetsAll = params.readBoolean();
            animation = params.readShort();
            targetsAlly = params.readBoolean();
            hitCount = params.readShort();
            skillType = params.readShort();
            range = params.readShort();
            price = params.readShort();
            name = params.readUTF();
            description = params.readUTF();
            iconId = params.readShort();
            soundId = params.readShort();
            effects = new short[params.readShort()];
            for(int i = 0; i < effects.length; i++)
                effects[i] = params.readShort();
            targetType = params.readShort();
            includeFallen = params.readBoolean();
            casterAnim = params.readShort();
        } catch(IOException e) {
        }

    }
}
