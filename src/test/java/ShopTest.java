import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The shops as the field opens them: 装备店 runShopBuy(g, 0, 0, field), 道具店 runShopBuy(g, 1, 1, field)
public class ShopTest {
	static final int UP = 1, DOWN = 16, LEFT = 64, FIRE = 256, BACK = 1024;

	@Before
	public void start() throws Exception {
		Host.start();
		Game.newGame(); // 1000 银, 5 金创药
	}

	@After
	public void reset() {
		// Game state is static and shared through Host, so each test leaves a new game.
		Game.newGame();
	}

	static void shop(int type, int... keys) throws InterruptedException {
		// The type is passed twice, as the field opens each shop.
		Host.play(() -> GameMenus.runShopBuy(Game.graphics, type, type, new Screen()), keys);
	}

	static int held(int id, int type) {
		// A stack holds at most 99, so 5 held leaves 94 free.
		return 99 - Game.party.getFreeSpace(id, type);
	}

	@Test
	public void buyingTakesThePriceAndAddsTheCount() throws Exception {
		// 购买, 金创药, three, confirmed, its message, back out
		shop(1, UP, UP, FIRE, FIRE, DOWN, DOWN, DOWN, FIRE, LEFT, BACK, BACK);
		assertEquals(1000 - 3 * Consumable.all[0].price, Game.party.money);
		assertEquals(5 + 3, held(0, 1));
	}

	@Test
	public void fullStackBuysNothing() throws Exception {
		// Fills item 0's stack to 99 before the shop opens.
		Game.party.addItem(0, 99, 0);
		shop(0, UP, UP, FIRE, FIRE, LEFT, BACK, BACK); // 铁剑: 该物品已满, no count dialog
		assertEquals(1000, Game.party.money);
		assertEquals(99, held(0, 0));
	}

	@Test
	public void refusedMoneyPurchaseAddsNoMoney() throws Exception {
		// Shop 0's special piece, from its second list.
		int special = Game.shopLists[1][0]; // 3000 银
		shop(0, UP, UP, DOWN, FIRE, FIRE, FIRE, LEFT, BACK, BACK); // the special piece, buy, money dialog confirmed: 破解金钱失败
		assertEquals(1000, Game.party.money);
		assertEquals(0, held(special, 0));
	}
}
