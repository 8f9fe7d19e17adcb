import static org.junit.Assert.*;

import org.junit.Test;

// A battle opened from the field after a shop or the character menu draws on the whole screen
public class FieldClipTest {
	/**
	 * Key masks as Device takes them; the other tests use the same values.
	 */
	static final int UP = 1, DOWN = 16, FIRE = 256, BACK = 1024;

	@Test(timeout = 60000)
	public void battleAfterShopAndCharacterMenuHasTheWholeScreen() throws Exception {
		Host.start();
		Util.musicOn = false;
		Host.midlet.startApp();
		Host.press(FIRE); // 新的游戏
		Host.until(() -> Game.party != null);
		Host.press(FIRE);
		Host.until(() -> Game.state == 1);
		Host.press(DOWN, DOWN, FIRE, BACK); // 装备店, left at once
		assertWholeScreenBattle(UP, UP);
		Host.press(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, BACK, BACK); // 人物 → 状态 → back → back
		assertWholeScreenBattle(UP, UP, UP, UP);
	}

	// From the field's cursor, up to 战斗 and into it; the clip read while it runs, then the battle fled
	private static void assertWholeScreenBattle(int... toBattle) {
		// Cleared so the wait below sees this battle, not an earlier one.
		BattleController.currentBattle = null;
		Host.press(toBattle);
		Host.press(FIRE);
		Host.until(() -> BattleController.currentBattle != null);
		// a panel narrows the clip while it draws and puts it back: some read between frames shows the whole screen
		boolean whole = false;
		// At most 40 reads 50 ms apart; 240 by 320 is the whole screen.
		for (int i = 0; i < 40 && !whole; i++, Game.sleep(50))
			whole = Game.graphics.getClipX() == 0 && Game.graphics.getClipY() == 0 && Game.graphics.getClipWidth() == 240
					&& Game.graphics.getClipHeight() == 320;
		BattleController.battleRunning = false;
		// The second lets the fled battle end before the next keys reach the field.
		Game.sleep(1000);
		// Asserted only after the battle is stopped, so a failure leaves none running.
		assertTrue("the battle draws within the clip a menu left", whole);
	}
}
