import static org.junit.Assert.*;

import java.io.*;

import org.junit.Test;

// The shipped records and layouts, loaded as the game loads them, hold every index the jobs use
public class DataTest {
	@Test
	public void recordsHoldEveryIndexTheJobsUse() throws Exception {
		// Host.start loads once per run, so every test here reads the data the game itself loaded.
		Host.start();
		for (int i = 0; i < Unit.units.length; i++) {
			Unit u = Unit.units[i];
			for (int s : u.initialSkills)
				assertNotNull(Gear.all[s]);
			for (int e : u.initialEquipment)
				assertTrue(e == -1 || Equipment.all[e].category >= 0);
			for (int l = 0; l < GameData.growthTable[u.spriteIndex].length; l++) {
				int s = GameData.growthTable[u.spriteIndex][l];
				// A growth entry s other than -1 must match a category 1 consumable at 17 + s and
				// a skill name at s.
				assertTrue(s == -1 || Consumable.all[17 + s].category == 1 && GameData.skillNames[s] != null);
			}
		}
		for (Monster m : Monster.templates) {
			for (int s : m.skills)
				assertNotNull(Gear.all[s]);
			assertTrue(m.itemDrop < Consumable.all.length && m.gearDrop < Equipment.all.length);
		}
		for (int id : GameData.shopItems)
			assertEquals(0, Consumable.all[id].category);
		for (int shop = 0; shop < Game.shopLists.length / 2; shop++) {
			// Each shop has two lists in shopLists; the first entry of the second list is its
			// special piece.
			int special = Game.shopLists[shop * 2 + 1][0];
			// Specials start at 62 and three share a face: special 68 uses face (68 - 62) / 3 = 2.
			assertTrue(special >= 62 && Game.shopkeeperFaces[(special - 62) / 3] != null);
			assertNotNull(Game.loadImage(Game.shopkeeperFaces[(special - 62) / 3]));
		}
		for (int id : Game.rewardItemIds)
			assertNotNull(GameData.itemNames[id]);
	}

	// Each panel method the menus and the battle call, on the panel they call it on
	@Test
	public void layoutsHoldEveryWidgetTheJobsUse() throws Exception {
		Host.start();
		Game.newGame();
		Unit u = (Unit) Game.party.units[0];
		UiLayout sys = new UiLayout(Game.canvas);
		sys.load("/sysui.bin");
		DetailPanel[] p = sys.widgets;
		// Panels up to 18 are used below, so the count fixes the layout's size.
		assertEquals(19, p.length);
		p[0].setMoney(Game.party.money);
		p[1].setUnit(u);
		p[2].setEquipUnit(u);
		p[2].showSlotInfo(u);
		p[3].setEntries(p[3].listInventory(1));
		p[3].showEntry((short) 0, 1);
		p[3].setShopList(Game.shopLists[0], 0);
		p[4].setMember(Game.party, 0);
		p[6].listEquippable(u, 0);
		p[7].compareEquipment(Equipment.all[0], Equipment.all[1]);
		p[8].refreshTabs();
		p[9].setTitle("秘籍");
		p[10].showSkill(u.skills[0]);
		p[10].setSkillList(0, u.skills);
		p[11].listSkills(u);
		p[12].setTradeItem(Consumable.all[0], 1, 5, true);
		p[13].setStory(0, Game.storyTexts[0], Game.lockedStoryTexts[0], Game.storyHelp);
		p[14].setBounds(0, 0, 100, 100);
		p[15].setShopkeeper(Game.shopkeeperFaces[0], Game.shopkeeperStyles[0], Equipment.all[62]);
		GameMenus.drawFullScreenPanel(Game.graphics, 17);
		GameMenus.drawFullScreenPanel(Game.graphics, 18);
		UiLayout battle = new UiLayout(Game.canvas);
		battle.load("/battle.bin");
		assertEquals(21, battle.widgets.length);
		BattleController b = new BattleController(Game.canvas, Game.party, new EnemyTeam(new int[] { 0, 1, 2, 3, 0 }), 0, 0, 0,
				false, Monster.templates, Gear.all, Consumable.all);
		b.update();
		b.startBattle(0, "/battle_bg.png");
		b.uiRoot.widgets[18].showNames(GameData.shopItems);
		b.uiRoot.widgets[19].showSlotCost(0, 0, 1);
		b.uiRoot.widgets[9].showDetailAt(Gear.all.length - 1);
		b.drawFrame();
		assertTrue(b.spriteSheet.frameTable.length > 23 && b.spriteSheet.getFrameData().length >= 102 * 4);
		// With battleRunning cleared first, run returns rather than playing on this thread.
		BattleController.battleRunning = false;
		b.run();
	}

	// A widget with no glyph rows reads on to its own image path, and no further
	@Test
	public void widgetWithNoGlyphRows() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1); // a rectangle
		for (int i = 0; i < 4; i++)
			out.writeShort(10);
		out.writeBoolean(true);
		out.write(new byte[4]); // no params, colours, texts or glyph rows
		out.writeUTF("");
		out.writeByte(7); // the next widget
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Widget w = new Widget(null);
		w.load(in);
		// glyphs[0] exists, with length 0, though no rows were read.
		assertEquals(0, w.glyphs[0].length);
		// Reading 7 here shows load stopped right after the path.
		assertEquals(7, in.readByte());
	}
}
