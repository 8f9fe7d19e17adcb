import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The character menu as the field opens it (GameMenus.runCharacterMenu(Game.graphics, field))
public class CharacterMenuTest {
	static final int RIGHT = 4, DOWN = 16, LEFT = 64, FIRE = 256, BACK = 1024;
	Unit lin;

	@Before
	public void start() throws Exception {
		Host.start();
		Game.newGame();
		lin = (Unit) Game.party.units[0];
	}

	@After
	public void reset() {
		Game.newGame();
	}

	// The system panels the menus draw on
	static DetailPanel[] panels() throws Exception {
		// The menus' layout is a private static, read here by reflection.
		Field f = GameMenus.class.getDeclaredField("uiLayout");
		f.setAccessible(true);
		return ((UiLayout) f.get(null)).widgets;
	}

	// The menu keeps its last entry; each run starts at the first (状态)
	static void menu(int... keys) throws Exception {
		panels()[0].selection[0] = 0;
		Host.play(() -> GameMenus.runCharacterMenu(Game.graphics, new Screen()), keys);
	}

	static int held(int id, int type) {
		// Free space counts down from 99, so 98 free means 1 held.
		return 99 - Game.party.getFreeSpace(id, type);
	}

	@Test
	public void equipmentChangeMovesPiecesAndStats() throws Exception {
		lin.recalculate(4); // level 5: the 银剑 (10) fits
		Game.party.addItem(10, 1, 0);
		// Attack without the starting weapon (0), to compare after each change.
		int bare = lin.maxStats[0] - Equipment.all[0].baseStats[0];
		menu(RIGHT, FIRE, FIRE, DOWN, FIRE, FIRE, BACK, BACK, BACK); // 装备, weapon slot, 银剑, confirm
		assertEquals(10, lin.equipment[0]);
		assertEquals(bare + Equipment.all[10].baseStats[0], lin.maxStats[0]);
		assertEquals(0, held(10, 0));
		// The replaced weapon goes back to the bag.
		assertEquals(1, held(0, 0));
		menu(RIGHT, FIRE, FIRE, FIRE, FIRE, BACK, BACK, BACK); // 卸下装备
		assertEquals(-1, lin.equipment[0]);
		assertEquals(bare, lin.maxStats[0]);
		assertEquals(1, held(10, 0));
	}

	// The status panel of a member whose 精气 maximum is 0 shows an empty bar
	@Test
	public void statusWithNoMaximum() throws Exception {
		DetailPanel status = panels()[1];
		lin.maxHp = 0;
		lin.hp = 5;
		status.setUnit(lin);
		// With a maximum of 0 the bar stays hidden whatever the current value.
		assertFalse(status.widgets[41].visible);
	}

	@Test
	public void wearingNeedsLevelJobAndKind() {
		// canUse answers 0 wearable, 1 level too low, 2 wrong job and 3 wrong kind.
		assertEquals(1, lin.canUse(Equipment.all[10])); // level 5 piece at level 1
		lin.recalculate(4);
		assertEquals(0, lin.canUse(Equipment.all[10]));
		assertEquals(2, lin.canUse(Equipment.all[5])); // a fan: 扇客 only
		assertEquals(3, lin.canUse(Equipment.all[6])); // 女子专用
	}

	@Test
	public void skillBookFromTheMenuTeachesAndIsUsedUp() throws Exception {
		Game.party.addItem(17 + 4, 1, 1); // the bag's books: 22, then 21
		menu(LEFT, LEFT, FIRE, DOWN, FIRE, FIRE, FIRE, LEFT, BACK, BACK, BACK, BACK); // 秘籍, book 21, 使用, 林逸风
		// Book 17 + skill teaches that skill, so 21 teaches 4, and only book 21 is used up.
		assertArrayEquals(new short[] { 0, 32, 4 }, lin.skills);
		assertEquals(0, held(21, 1));
		assertEquals(1, held(22, 1));
	}

	static Consumable book(int skill) {
		return Consumable.all[17 + skill];
	}

	@Test
	public void skillBookAnswers() {
		lin.recalculate(6); // level 7, knowing 0 and 32
		// Book answers: 5 learned, 0 ranked up, 1 rank too low, 2 known, 3 not allowed yet and 4
		// user not alive.
		assertEquals(5, lin.useItem(book(4))); // a family's first rank: learned
		assertEquals(0, lin.useItem(book(1))); // the next rank: ranked up
		assertEquals(1, lin.useItem(book(6))); // knows 4, skips 5: rank too low
		assertEquals(2, lin.useItem(book(32))); // already known
		assertEquals(3, lin.useItem(book(9))); // a second rank of an unknown family
		assertEquals(3, lin.useItem(book(3))); // rank 4 needs level 10
		lin.alive = false;
		assertEquals(4, lin.useItem(book(8)));
		// Only learning 4 and ranking 0 up to 1 changed the skills.
		assertArrayEquals(new short[] { 1, 32, 4 }, lin.skills);
	}

	@Test
	public void storyRewardIsClaimedOnce() throws Exception {
		// Chapter one's reward item, and how many are held before claiming.
		int item = Game.rewardItemIds[0], before = held(item, 1);
		menu(LEFT, FIRE, FIRE, DOWN, FIRE, LEFT, BACK, BACK); // 剧情, chapter one, 领取奖励
		assertTrue(Game.rewardClaimed[0]);
		assertEquals(before + 1, held(item, 1));
		// A second claim gives nothing.
		menu(LEFT, FIRE, FIRE, DOWN, FIRE, LEFT, BACK, BACK); // 奖励已经领取
		assertEquals(before + 1, held(item, 1));
	}
}
