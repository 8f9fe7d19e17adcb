import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The system menu as the field opens it (GameMenus.showPauseMenu(Game.graphics))
public class SystemMenuTest {
	static final int UP = 1, DOWN = 16, LEFT = 64, FIRE = 256, BACK = 1024;

	@Before
	public void start() throws Exception {
		Host.start();
		Game.newGame();
	}

	@After
	public void reset() {
		// Multipliers and state are static; left changed they would reach the next test.
		Game.expMultiplier = Game.moneyMultiplier = 1;
		Game.state = 0;
		Game.newGame();
	}

	static void pauseMenu(int... keys) throws InterruptedException {
		Host.play(() -> GameMenus.showPauseMenu(Game.graphics), keys);
	}

	// money, bag, and each member's level, exp, equipment, skills, stats, 血 and 精气
	static String party() {
		PlayerTeam p = Game.party;
		StringBuilder s = new StringBuilder().append(p.money).append(Arrays.toString(p.itemIds)).append(Arrays.toString(p.itemCounts))
				.append(Arrays.toString(p.equipIds)).append(Arrays.toString(p.equipCounts));
		for (int i = 0; i < p.count; i++) {
			Unit u = (Unit) p.units[i];
			s.append('|').append(u.level).append(' ').append(u.exp).append(Arrays.toString(u.equipment)).append(Arrays.toString(u.skills))
					.append(Arrays.toString(u.maxStats)).append(u.maxHp).append(' ').append(u.stats[5]).append(' ').append(u.hp).append(' ').append(u.mp);
		}
		return s.toString();
	}

	/**
	 * Changes every part party() records, so a load must undo each one.
	 */
	static void changeParty() {
		Unit u = (Unit) Game.party.units[0];
		Game.party.money = 7;
		u.recalculate(3);
		u.exp = 99;
		u.addSkill(4);
		Game.party.addItem(2, 4, 1);
		Game.party.sellItem(1, 0, 5);
		u.changeEquipment(0, -1);
	}

	@Test
	public void saveThenLoadRestoresAChangedParty() throws Exception {
		Unit su = (Unit) Game.party.units[1];
		su.recalculate(2); // saved above its start level, with exp and 杀气
		su.exp = 30;
		su.mp = 40;
		pauseMenu(DOWN, DOWN, DOWN, FIRE, LEFT, BACK); // 保存记录, its message, back
		String saved = party();
		changeParty();
		// The change must show, or the load below proves nothing.
		assertNotEquals(saved, party());
		pauseMenu(DOWN, DOWN, DOWN, DOWN, FIRE); // 读取记录
		assertEquals(saved, party());
	}

	@Test
	public void loadWithNoRecordLeavesTheGame() throws Exception {
		try {
			// record1 is removed so the load finds no record; the exception when it is already
			// gone is ignored.
			RecordStore.deleteRecordStore("record1");
		} catch (Exception none) {
		}
		changeParty();
		String now = party();
		pauseMenu(DOWN, DOWN, DOWN, DOWN, FIRE);
		// A load with nothing saved leaves the party as it was.
		assertEquals(now, party());
	}

	@Test
	public void refusedPurchaseKeepsTheMultipliers() throws Exception {
		Game.expMultiplier = 2;
		pauseMenu(FIRE, FIRE); // 多倍经验, confirmed; billing answers unpaid: 破解失败
		pauseMenu(DOWN, FIRE, FIRE); // 四倍金钱
		// The 2 set before the refusal stays; money stays at 1.
		assertEquals(2, Game.expMultiplier);
		assertEquals(1, Game.moneyMultiplier);
	}

	@Test
	public void continueKeepsTheFieldAndQuitGoesToTheTitle() throws Exception {
		// Set as the field would, so continue can be seen to keep it.
		Game.state = 1;
		pauseMenu(DOWN, DOWN, FIRE); // 继续游戏
		assertEquals(1, Game.state);
		pauseMenu(UP, FIRE); // wraps round to 退出游戏
		assertEquals(0, Game.state);
	}
}
