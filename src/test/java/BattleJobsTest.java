import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The battle jobs through BattleController as Game.battle runs it, keys fed as Game feeds Device. */
public class BattleJobsTest {
	/**
	 * Key bit masks for Host.press and Device.keyDown.
	 */
	static final int RIGHT = 4, DOWN = 16, FIRE = 256;
	final PlayerTeam oldParty = Game.party;
	/**
	 * Statics the tests change, restored after each.
	 */
	final int oldMoneyRate = Game.moneyMultiplier, oldCap = GameData.levelCap;
	final boolean oldMusic = Util.musicOn;
	BattleController b;
	Thread t;
	Unit u0, u1;

	@Before
	public void setUp() throws Exception {
		Host.start();
		Device.resetKeys();
		Util.musicOn = false; // no sound device here: every try to play stalls the loop
		Game.newGame();
		u0 = (Unit) Game.party.units[0];
		u1 = (Unit) Game.party.units[1];
	}

	@After
	public void tearDown() throws Exception {
		// Cleared first so a battle thread still looping ends within the join.
		BattleController.battleRunning = false;
		if (t != null)
			t.join(5000);
		else if (b != null)
			b.run(); // frees what the battle loaded
		Game.party = oldParty;
		Game.moneyMultiplier = oldMoneyRate;
		GameData.levelCap = oldCap;
		// Battle statics reset so the next test starts with no battle and retry allowed.
		BattleController.turnOrder = null;
		BattleController.currentBattle = null;
		BattleController.battleRunning = true;
		BattleController.retryAllowed = true;
		Util.musicOn = oldMusic;
		Device.resetKeys();
	}

	static EnemyTeam enemies(int... ids) {
		return new EnemyTeam(ids);
	}

	static Monster m(EnemyTeam e, int i) {
		return (Monster) e.units[i];
	}

	// As Game.battle: the two activated members, then the battle made, loaded and started
	BattleController start(EnemyTeam e) {
		PlayerTeam p = Game.party;
		// Only the first two members take part, at level 1 with no gains or drops.
		p.count = 2;
		p.level = 1;
		u0.reset();
		u1.reset();
		p.moneyGain = 0;
		p.itemDrops = p.gearDrops = new short[0];
		b = new BattleController(Game.canvas, p, e, 0, 0, 0, false, Monster.templates, Gear.all, Consumable.all);
		b.update();
		b.startBattle(0, "/battle_bg.png");
		return b;
	}

	void run() {
		(t = new Thread(b)).start();
	}

	// Until the battle is in state (0: the party's command menu) and has run a frame of it
	void await(int state) {
		long end = System.currentTimeMillis() + 10000;
		// A tick count of at least 1 means the state ran a frame. For state 0 this also waits for
		// sideStatus 0 and someone to choose.
		while (BattleController.currentState != state || BattleController.tickCount < 1
				|| state == 0 && (b.sideStatus != 0 || b.candidateIndices.length == 0)) {
			if (System.currentTimeMillis() > end)
				fail("state " + state + " not reached; at " + BattleController.currentState);
			Game.sleep(20);
		}
	}

	// One key, then its effect: the next state (or the next message of the same state)
	void key(int mask, int state) {
		// A key that stays in the same state must first turn the message page; a new state only
		// needs await.
		int page = b.messageIndex;
		boolean same = state == BattleController.currentState;
		Host.press(mask);
		long end = System.currentTimeMillis() + 5000;
		while (same && b.messageIndex == page) {
			assertTrue("no next message", System.currentTimeMillis() < end);
			Game.sleep(20);
		}
		await(state);
	}

	// Right along the command menu to a command: 0 attack, 1 skill, 2 item, 3 defend, 4 buy
	void menu(int command) {
		// One press at a time, each waiting for the cursor to move so none is lost between frames;
		// five seconds in all.
		for (long end = System.currentTimeMillis() + 5000; b.menuCursor != command;) {
			int at = b.menuCursor;
			Host.press(RIGHT);
			while (b.menuCursor == at && System.currentTimeMillis() < end)
				Game.sleep(20);
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	void end() throws InterruptedException {
		t.join(10000);
		assertFalse("run() returned", t.isAlive());
		assertFalse(BattleController.battleRunning);
	}

	String shown() {
		// The message box is panel 13's first widget, first text.
		return b.uiRoot.widgets[13].widgets[0].texts[0];
	}

	// A confirm read before the first frame of target choice marked a target waits for it
	@Test
	public void confirmBeforeTargetsAreMarkedWaits() {
		start(enemies(0));
		b.runTurnAction(); // the command menu's first frame
		frameWith(FIRE); // attack: the target choice
		frameWith(FIRE); // confirmed at once: nothing marked yet
		assertEquals(1, BattleController.currentState);
		frameWith(0); // the frame marks the first target
		frameWith(FIRE);
		assertNotEquals(1, BattleController.currentState);
	}

	/**
	 * One frame on this thread with the key held only for it; no battle thread runs.
	 */
	void frameWith(int key) {
		Device.keyDown(key);
		Device.pollKeys();
		b.runTurnAction();
		Device.clearKeys();
	}

	// A member who knows only passive skills opens the skill menu: nothing to pick, nothing cast
	@Test
	public void skillMenuWithNoBattleSkills() {
		u0.skills = u1.skills = new short[] { 32 };
		start(enemies(0));
		b.runTurnAction();
		frameWith(RIGHT); // 技能
		frameWith(FIRE);
		assertEquals(2, BattleController.currentState);
		// A second confirm with nothing listed still stays in state 2.
		frameWith(FIRE);
		assertEquals(2, BattleController.currentState);
	}

	// The item menu opened again after the bag's last usable item is gone lists nothing to use
	@Test
	public void itemMenuAfterTheBagEmptied() {
		start(enemies(0));
		b.runTurnAction();
		b.setState(3); // 道具: the bag's items listed
		assertTrue(b.usableItemIds.length > 0);
		// Ids and counts both empty; reopening must rebuild the list from them.
		Game.party.itemIds = Game.party.itemCounts = new short[0];
		b.setState(3);
		frameWith(FIRE);
		assertEquals(3, BattleController.currentState);
	}

	@Test(timeout = 30000)
	public void wonByKeys() throws Exception {
		EnemyTeam e = enemies(0);
		// 1 血 and no miss chance: the first hit kills it, and with no drops the messages are money
		// and exp only.
		m(e, 0).stats[5] = 1;
		m(e, 0).stats[4] = 0; // never missed
		m(e, 0).itemRate = m(e, 0).gearRate = 0;
		Game.moneyMultiplier = 3;
		int money = Game.party.money;
		start(e);
		run();
		await(0);
		key(FIRE, 1); // attack
		key(FIRE, 144); // the one enemy
		assertEquals("战斗胜利", shown());
		assertEquals(0, b.outcome);
		// Money is paid on the victory screen, times moneyMultiplier.
		assertEquals(money + m(e, 0).money * 3, Game.party.money);
		key(FIRE, 144); // "获取90银"
		key(FIRE, 146); // the exp panel
		// The attacker gets r plus the share r * 4 / 2. For r 10 that is 30 for u0 and 20 for u1.
		int r = Unit.expReward(1, m(e, 0)), share = r * 4 / 2;
		assertEquals(r + share, u0.exp); // the attacker's own part and its share
		assertEquals(share, u1.exp);
		Host.press(FIRE);
		end();
		assertEquals(0, b.outcome);
	}

	@Test(timeout = 30000)
	public void lostThenReviveUnpaid() throws Exception {
		EnemyTeam e = enemies(0, 0);
		// Enemies with 10000 attack and 血 against members with 1 血 and no miss chance: both
		// members fall in one round.
		for (int i = 0; i < 2; i++) {
			m(e, i).stats[0] = m(e, i).stats[5] = 10000;
			((Unit) Game.party.units[i]).stats[5] = 1;
			((Unit) Game.party.units[i]).stats[4] = 0;
		}
		int money = Game.party.money;
		start(e);
		run();
		await(0);
		key(FIRE, 1);
		key(FIRE, 0); // the second member's turn
		key(FIRE, 1);
		key(FIRE, 145); // both enemies strike
		assertEquals("队伍全灭", shown());
		key(FIRE, 153);
		Host.press(FIRE); // the revive purchase answers unpaid
		end();
		// Outcome 1 is a loss, and money is unchanged.
		assertEquals(1, b.outcome);
		assertFalse(u0.alive || u1.alive);
		assertEquals(money, Game.party.money);
	}

	@Test
	public void enemiesAimByThreat() {
		EnemyTeam e = enemies(0);
		Monster m = m(e, 0);
		// With the far larger sp, u1 draws all ten attacks, and its 血 outlasts them.
		u0.sp = 0;
		u1.sp = 1000000;
		u1.maxStats[5] = u1.stats[5] = 1000000;
		u1.stats[4] = 0;
		int blood = u0.stats[5];
		for (int i = 0; i < 10; i++)
			m.fight(Game.party, e); // the auto battle's attack
		assertEquals(blood, u0.stats[5]);
		assertEquals(10, u1.hits);
		start(e);
		// The enemy side takes the attack state each time, and the target must be u1 every time.
		b.sideStatus = 1;
		for (int i = 0; i < 5; i++) { // the state machine's enemy attack
			b.activeUnit = m;
			b.setState(1);
			assertSame(u1, b.actingUnits[0]);
		}
	}

	@Test(timeout = 30000)
	public void skillCostsRefused() throws Exception {
		EnemyTeam e = enemies(0);
		start(e);
		int blood = m(e, 0).stats[5];
		run();
		await(0);
		menu(1);
		key(FIRE, 2); // skill: 破空斩·一 costs 20 杀气, the unit has 0
		key(FIRE, 152);
		assertEquals("杀气值不够", b.resultMessage);
		key(FIRE, 2);
		u0.maxMp = 10; // now the skill costs more than the 杀气 maximum
		key(FIRE, 150);
		key(FIRE, 2); // the 杀气 cap purchase answers unpaid
		// Unpaid: nothing unlocked, maxMp and mp unchanged, and the enemy's 血 untouched, so
		// nothing was cast.
		assertFalse(GameData.bloodUnlocked);
		assertEquals(10, u0.maxMp);
		assertEquals(0, u0.mp);
		assertEquals(blood, m(e, 0).stats[5]);
	}

	@Test(timeout = 30000)
	public void levelUpsLearnSkillsUpToTheCap() throws Exception {
		start(enemies(0));
		// With the cap at 6 the exp runs past it, so the cap purchase follows the messages.
		GameData.levelCap = 6;
		u0.gainedExp = 30 + 90 + 190 + 330 + 510 + 800; // levels 2 to 6, then more than level 6 needs
		int attack = u0.maxStats[0];
		b.setState(146); // the exp panel of a victory
		run();
		await(146);
		key(FIRE, 147);
		// One message per level and per skill learned or ranked up, in level order.
		assertEquals(Arrays.asList("林逸风升到2级", "林逸风升到3级", "破空斩·二升到2级", "林逸风升到4级", "林逸风学会怒吼·一",
				"林逸风升到5级", "林逸风学会横扫千军·一", "林逸风升到6级", "林逸风学会天罡剑诀"), Arrays.asList(b.messageQueue));
		assertEquals(6, u0.level);
		assertEquals(1, u1.level);
		assertTrue(u0.maxStats[0] > attack);
		// Skill 0 ranked up to 1, and 16, 4 and 56 were added in the order learned.
		short[] skills = { 1, 32, 16, 4, 56 };
		assertArrayEquals(skills, u0.skills);
		// The remaining eight messages, one press each.
		for (int i = 1; i < 9; i++)
			key(FIRE, 147);
		key(FIRE, 149); // at the cap: the level-cap purchase
		Host.press(FIRE);
		end();
		// Unpaid, so the cap stays.
		assertEquals(6, GameData.levelCap);
	}

	@Test
	public void dropsGoToTheBag() {
		EnemyTeam e = enemies(0);
		Monster m = m(e, 0);
		m.itemDrop = 2;
		m.itemRate = 100;
		m.gearDrop = 5;
		m.gearRate = 100;
		start(e);
		// Drops are rolled, at 100% here, when the enemy is counted defeated, and are held until
		// the victory.
		Game.party.addDefeated(m);
		assertArrayEquals(new short[] { 2 }, Game.party.itemDrops);
		assertArrayEquals(new short[] { 5 }, Game.party.gearDrops);
		assertEquals(99, Game.party.getFreeSpace(2, 1));
		b.outcome = 0;
		// The victory adds one of each drop to the bag and names them after the money.
		b.setState(144); // the victory
		assertEquals(98, Game.party.getFreeSpace(2, 1));
		assertEquals(98, Game.party.getFreeSpace(5, 0));
		assertEquals(Arrays.asList("获取" + m.money * Game.moneyMultiplier + "银", "拾取回气散", "拾取" + GameData.equipNames[5]), Arrays.asList(b.messageQueue));
	}

	@Test(timeout = 30000)
	public void escapeItemEndsTheBattleFled() throws Exception {
		EnemyTeam e = enemies(0);
		start(e);
		int blood = m(e, 0).stats[5], money = Game.party.money;
		// The new game holds one of item 4; using it brings free space back to 99.
		assertEquals(98, Game.party.getFreeSpace(4, 1));
		run();
		await(0);
		menu(2);
		key(FIRE, 3); // items: 金创药, 九转还魂丹, 烟雾弹 (the book is not listed)
		Host.press(DOWN); // two to a row
		key(FIRE, 49); // 烟雾弹
		key(FIRE, 148); // on the first member
		assertEquals("逃跑成功", shown());
		// Outcome 2 is an escape: no damage and no money.
		assertEquals(2, b.outcome);
		Host.press(FIRE);
		end();
		assertEquals(2, b.outcome);
		assertEquals(99, Game.party.getFreeSpace(4, 1));
		assertEquals(blood, m(e, 0).stats[5]);
		assertEquals(money, Game.party.money);
	}
}
