/**
 * The game's tables: exp per level, skills learned by level, level caps, the battle shop and the names
 * (filled from the loaded records).
 */
public class GameData {
	// exp needed to leave each level
	public static final short[] expPerLevel = new short[31];
	// skill each member learns on reaching a level (-1 none), by member
	public static final short[][] growthTable = new short[3][32];
	// level each skill needs
	public static final short[] skillLevels = new short[57];
	public static final int[] levelCaps = { 10, 20, 30 };
	public static int levelCap = levelCaps[0];
	// the 杀气 cap purchase: every member's 杀气 maximum is 300
	public static boolean bloodUnlocked = false;
	// money given by the money purchase
	public static int gainAmount = 5000;
	// consumables sold in battle
	public static final short[] shopItems = { 0, 1, 2, 3, 5 };
	// exp reward: percent more per level the enemy is above the party, and the most times its exp
	public static final int expLevelPercent = 10;
	public static final int expMaxFactor = 3;
	public static String[] skillNames = new String[0];
	public static String[] itemNames = new String[0];
	public static String[] equipNames = new String[0];

	static {
		// Example: level 1 needs 20 + 10 = 30, and level 3 needs 190. Entry 0 stays 0.
		for (int i = 1; i < expPerLevel.length; i++)
			expPerLevel[i] = (short) (20 * i * i + 10);
		// Levels repeat 1, 4, 7, 10 for skills 0, 1, 2, 3, 4 and onwards.
		for (int i = 0; i < 56; i++)
			skillLevels[i] = (short) (1 + (i % 4) * 3);
		skillLevels[56] = 6;
		// Each row holds pairs of a level and the skill learned at it, and levels must be below
		// 32. For member 0, level 3 teaches skill 1.
		short[][] learned = { { 3, 1, 4, 16, 5, 4, 6, 56, 7, 2, 9, 33 }, { 3, 9, 4, 52, 5, 20, 6, 48, 7, 10, 9, 13 },
				{ 3, 25, 4, 12, 5, 29, 7, 26, 9, 37 } };
		for (int m = 0; m < growthTable.length; m++) {
			for (int l = 0; l < growthTable[m].length; l++)
				growthTable[m][l] = -1;
			for (int i = 0; i < learned[m].length; i += 2)
				growthTable[m][learned[m][i]] = learned[m][i + 1];
		}
	}
}
