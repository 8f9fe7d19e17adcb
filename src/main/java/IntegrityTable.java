/**
 * The code's own integrity values: a guarded method of BattleController (slots 0 to 7) or
 * GameMenus (slots 14 to 17) runs only while its code matches the value here.
 */
public class IntegrityTable {
	/**
	 * Each value belongs to its slot, so the order must be kept.
	 */
	public static final int[] values = { 7106, 42076, 46001, 46510, 54491, 5656, 3349, 30498,
			0, 0, 0, 0, 0, 0, 0x10fc, 0x638a, 0xb24b, 0x5a90 };
}
