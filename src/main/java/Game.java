import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and its thread: loads the data, then runs the title (state 0) and the field
 * (state 1), from which the battles, the shops and the menus open. Saves and loads the records.
 */
public class Game extends GameCanvas implements Runnable {
	public static Game canvas;
	public static Graphics graphics;
	public static Font font;
	public static PlayerTeam party;
	public static int expMultiplier = 1, moneyMultiplier = 1;
	public static boolean running = true;
	// 0 title, 1 field
	public static int state = 0;

	// story: titles and texts, what a locked story shows, the help line of the story panel, rewards
	public static int storyProgress = 0;
	public static final String[][] storyTexts = {
			{ "初入江湖", "夜探古寺", "决战山巅" },
			{ "少年林逸风离开青石镇，|拜别师父，踏上寻找失落剑谱的旅途。", "古寺之中妖气弥漫，|逸风与苏清影联手除妖，|得知剑谱落入魔教之手。",
					"山巅之上，魔教教主现身，|一场恶战在所难免。" } };
	public static final String[] lockedStoryTexts = { "？？？？", "剧情尚未进行到，无法查看。" };
	public static final String storyHelp = "#ff0000上下#000000选择章节，确定查看剧情或领取奖励";
	public static boolean[] rewardClaimed = new boolean[3];
	/**
	 * One reward per chapter. newGame sizes rewardClaimed from this array, and the record stores
	 * one flag per entry.
	 */
	public static final short[] rewardItemIds = { 0, 1, 3 };

	// shops: [2n] what shop n sells, [2n + 1] its special equipment; the shopkeepers' faces and colours
	public static final short[][] shopLists = { { 0, 1, 5, 6, 10, 11, 15, 16 }, { 62 }, { 0, 1, 2, 3, 4, 5 }, { 65 } };
	public static final String[] shopkeeperFaces = { "/keeper0.png", "/keeper1.png" };
	public static final short[] shopkeeperStyles = { 0, 1 };

	private static final String[] titleMenu = { "新的游戏", "读取记录", "游戏帮助", "退出游戏" };
	private static final String[] fieldMenu = { "战斗", "自动战斗", "装备店", "道具店", "人物", "系统", "对话" };
	private static final String help = "青锋录|方向键或2468：移动选择|5或确定键：确定|左软键：确定|右软键：返回||"
			+ "战斗中左右选择指令：攻击、技能、道具、防御、购买，上下选择角色或目标。";
	// the monster templates each battle brings, in turn: parties of 1, 2, 3 and 5
	private static final int[][] encounters = { { 0 }, { 0, 1 }, { 1, 2, 0 }, { 0, 1, 2, 3, 0 } };
	private static int encounter = 0;
	// the saved progress read by loadRecord, applied by applyRecord
	private static byte[] record = null;
	private final Screen field = new Screen();

	public Game() {
		super(false);
		setFullScreenMode(true);
		canvas = this;
		graphics = getGraphics();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		graphics.setFont(font);
		// A text line is the font height plus 2 pixels. Menu heights are built from it, for
		// example options × lineHeight + 16.
		Device.lineHeight = font.getHeight() + 2;
	}

	public void run() {
		loadData();
		GameMenus.initSysUi();
		// This must come after loadData. loadData creates Unit.units and marks the first two
		// members active, and the saved purchases then overwrite those flags. In the reverse order
		// the purchases would be lost.
		loadRecord();
		while (running) {
			if (state == 0)
				title();
			else
				field();
		}
		// The loop ends when the exit option or destroyApp clears running.
		Util.stopMusic();
		GameMIDlet.instance.notifyDestroyed();
	}

	private static DataInputStream open(String path) {
		return new DataInputStream(Game.class.getResourceAsStream(path));
	}

	// Reads the records and fills the name tables from them
	static void loadData() {
		try {
			DataInputStream in = open("/skills.bin");
			Gear.all = new Gear[in.readShort()];
			for (int i = 0; i < Gear.all.length; i++)
				(Gear.all[i] = new Gear()).readState(in);
			in.close();
			in = open("/units.bin");
			Unit.units = new Unit[in.readShort()];
			for (int i = 0; i < Unit.units.length; i++)
				(Unit.units[i] = new Unit()).readState(in);
			in.close();
			in = open("/monsters.bin");
			Monster.templates = new Monster[in.readShort()];
			for (int i = 0; i < Monster.templates.length; i++)
				(Monster.templates[i] = new Monster()).readState(in);
			in.close();
			in = open("/items.bin");
			Consumable.all = new Consumable[in.readShort()];
			for (int i = 0; i < Consumable.all.length; i++)
				(Consumable.all[i] = new Consumable()).readState(in);
			in.close();
			in = open("/equipment.bin");
			Equipment.all = new Equipment[in.readShort()];
			for (int i = 0; i < Equipment.all.length; i++)
				(Equipment.all[i] = new Equipment()).readState(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The name tables are built index for index with Gear.all, Consumable.all and
		// Equipment.all, so an id names the same entry in both.
		GameData.skillNames = new String[Gear.all.length];
		for (int i = 0; i < Gear.all.length; i++)
			GameData.skillNames[i] = Gear.all[i].name;
		GameData.itemNames = new String[Consumable.all.length];
		for (int i = 0; i < Consumable.all.length; i++)
			GameData.itemNames[i] = Consumable.all[i].name;
		GameData.equipNames = new String[Equipment.all.length];
		for (int i = 0; i < Equipment.all.length; i++)
			GameData.equipNames[i] = Equipment.all[i].name;
		// the third member joins through its purchase
		for (int i = 0; i < Unit.units.length; i++)
			Unit.units[i].active = i < 2;
	}

	// The party as it starts: each member at its first level, skills and equipment, and a few items
	static void newGame() {
		party = new PlayerTeam(Unit.units.length);
		for (int i = 0; i < Unit.units.length; i++) {
			Unit u = Unit.units[i];
			// Each member gets fresh skill and equipment arrays, so learning or equipping later
			// leaves the initial arrays as they are.
			u.skills = new short[u.initialSkills.length];
			Util.arrayCopy(u.initialSkills, 0, u.skills, 0, u.skills.length);
			u.equipment = new short[u.initialEquipment.length];
			Util.arrayCopy(u.initialEquipment, 0, u.equipment, 0, u.equipment.length);
			u.growToLevel(u.startLevel);
			u.recalculate(0);
			u.refill();
			u.exp = 0;
			u.mp = 0;
			party.units[i] = u;
		}
		party.count = Unit.units.length;
		party.setIndex(0);
		party.money = 1000;
		// The last argument is 1 for consumables and 0 for equipment.
		party.addItem(0, 5, 1);
		party.addItem(3, 2, 1);
		party.addItem(4, 1, 1);
		// 17 + 5 is the skill book of skill 5.
		party.addItem(17 + 5, 1, 1);
		party.addItem(1, 1, 0);
		storyProgress = 0;
		rewardClaimed = new boolean[rewardItemIds.length];
	}

	private void title() {
		Util.playMusic(0, true);
		GameMenus.drawFullScreenPanel(graphics, 17);
		switch (GameMenus.selectFromList(graphics, titleMenu, 60, 190, 120, titleMenu.length * Device.lineHeight + 16, 0, 2)) {
		case 0:
			newGame();
			field.paint(graphics);
			GameMenus.drawFrame(graphics, 10, 210, 220, 100, true);
			GameMenus.typeTextInBox(field, graphics, storyTexts[1][0], 1, 0, 20, 220, 200, 80, 16, 20);
			state = 1;
			break;
		case 1:
			loadRecord();
			if (record != null) {
				// newGame comes first because applyRecord writes into the party it creates.
				// Anything the record does not hold keeps its starting value.
				newGame();
				applyRecord();
				state = 1;
			}
			break;
		case 2:
			GameMenus.showScrollText(graphics, help, true);
			break;
		case 3:
			running = false;
			break;
		}
	}

	private void field() {
		int choice = 0;
		Util.playMusic(0, true);
		while (state == 1 && running) {
			Device.resetClip(graphics); // the shop and the character menu return with their window's clip
			field.paint(graphics);
			// Passing the last choice back keeps the cursor on the option just used.
			choice = GameMenus.selectFromList(graphics, fieldMenu, 146, 120, 90, fieldMenu.length * Device.lineHeight + 16, choice, 0);
			switch (choice) {
			case 0:
			case 1:
				battle(choice == 1);
				break;
			case 2:
			case 3:
				GameMenus.runShopBuy(graphics, choice - 2, choice - 2, field);
				break;
			case 4:
				GameMenus.runCharacterMenu(graphics, field);
				break;
			case 5:
				GameMenus.showPauseMenu(graphics);
				break;
			case 6:
				GameMenus.typeText(graphics, "路人：听说山那边的古寺最近不太平，少侠路过时千万小心。", 1, 10, 210, 220, 100);
				break;
			}
		}
	}

	// A battle with the next encounter; the members not yet activated stay out of it
	private void battle(boolean auto) {
		// Members are counted from the front up to the first inactive one, so active members must
		// come before inactive ones in units.
		int all = party.count, n = 0;
		while (n < all && ((Unit) party.units[n]).active)
			n++;
		party.count = n;
		// Rewards are measured against the highest level among the fighting members, and never
		// below 1.
		party.level = 1;
		for (int i = 0; i < n; i++) {
			party.level = Math.max(party.level, party.units[i].level);
			((Unit) party.units[i]).reset();
		}
		party.moneyGain = 0;
		party.itemDrops = new short[0];
		party.gearDrops = new short[0];
		BattleController battle = new BattleController(this, party, new EnemyTeam(encounters[encounter++ % encounters.length]),
				0, 0, 0, auto, Monster.templates, Gear.all, Consumable.all);
		Util.playMusic(1, true);
		battle.update();
		battle.startBattle(0, "/battle_bg.png");
		if (!auto) {
			battle.run();
		} else {
			// The automatic battle's winnings are applied only here, and only when outcome is 0.
			if (battle.outcome == 0) {
				party.money += party.moneyGain;
				for (int i = 0; i < party.itemDrops.length; i++)
					party.addItem(party.itemDrops[i], 1, 1);
				for (int i = 0; i < party.gearDrops.length; i++)
					party.addItem(party.gearDrops[i], 1, 0);
				for (int i = 0; i < n; i++) {
					Unit u = (Unit) party.units[i];
					u.exp += u.gainedExp;
					u.reset();
				}
			}
			GameMenus.showMessage(graphics, BattleController.resultLabels[battle.outcome], 20);
		}
		// The full count comes back after the battle, so inactive members stay in the party and in
		// the save.
		party.count = all;
		if (battle.outcome == 1) {
			Util.stopMusic();
			GameMenus.drawFullScreenPanel(graphics, 18);
			canvas.flush();
			waitForKey();
			state = 0;
		} else {
			Util.playMusic(0, true);
		}
	}

	// 1: progress (money, members, bag, story); 2: purchases (multipliers, caps, activated members)
	public static void saveRecord(int type) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Type 1 layout: int money, byte member count, each member's byte id and its own save,
			// then four bag arrays (byte length, then shorts), byte story progress and one flag
			// per reward. Counts and ids are single bytes and are read back signed, so they must
			// stay between 0 and 127.
			if (type == 1) {
				out.writeInt(party.money);
				out.writeByte(party.count);
				for (int i = 0; i < party.count; i++) {
					out.writeByte(party.units[i].id);
					((Unit) party.units[i]).writeSave(out);
				}
				short[][] bag = { party.itemIds, party.itemCounts, party.equipIds, party.equipCounts };
				for (int i = 0; i < bag.length; i++) {
					out.writeByte(bag[i].length);
					for (int j = 0; j < bag[i].length; j++)
						out.writeShort(bag[i][j]);
				}
				out.writeByte(storyProgress);
				for (int i = 0; i < rewardClaimed.length; i++)
					out.writeBoolean(rewardClaimed[i]);
			} else {
				out.writeByte(expMultiplier);
				out.writeByte(moneyMultiplier);
				out.writeByte(GameData.levelCap);
				out.writeBoolean(GameData.bloodUnlocked);
				for (int i = 0; i < Unit.units.length; i++) {
					out.writeBoolean(Unit.units[i].active);
					out.writeShort(Unit.units[i].baseMp);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("record" + type, true);
			try {
				// In a fresh store the first record added gets id 1, so the save always lives at
				// record 1.
				if (store.getNumRecords() == 0)
					store.addRecord(data, 0, data.length);
				else
					store.setRecord(1, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readRecord(int type) {
		try {
			// The store is created if it does not exist. Any failure gives null, the same as
			// having no save.
			RecordStore store = RecordStore.openRecordStore("record" + type, true);
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	// Applies the saved purchases and keeps the saved progress for applyRecord
	public static void loadRecord() {
		record = readRecord(1);
		byte[] data = readRecord(2);
		if (data == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// The reads must follow the type 2 layout in saveRecord. The layout holds one entry
			// per member, so it matches only while the member count stays the same.
			expMultiplier = in.readByte();
			moneyMultiplier = in.readByte();
			GameData.levelCap = in.readByte();
			GameData.bloodUnlocked = in.readBoolean();
			for (int i = 0; i < Unit.units.length; i++) {
				Unit.units[i].active = in.readBoolean();
				Unit.units[i].baseMp = in.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Brings back the saved progress; with none saved the game stays as it is
	public static void applyRecord() {
		if (record == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			party.money = in.readInt();
			party.count = in.readByte();
			for (int i = 0; i < party.count; i++) {
				// The saved ids pick the shared Unit objects themselves, not copies.
				party.units[i] = Unit.units[in.readByte()];
				((Unit) party.units[i]).loadSave(in);
			}
			party.setIndex(0);
			short[][] bag = new short[4][];
			for (int i = 0; i < bag.length; i++) {
				bag[i] = new short[in.readByte()];
				for (int j = 0; j < bag[i].length; j++)
					bag[i][j] = in.readShort();
			}
			// The bag is replaced only after all four arrays have been read.
			party.itemIds = bag[0];
			party.itemCounts = bag[1];
			party.equipIds = bag[2];
			party.equipCounts = bag[3];
			storyProgress = in.readByte();
			for (int i = 0; i < rewardClaimed.length; i++)
				rewardClaimed[i] = in.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The field stands in for the map: the map and the place on it are not kept
	public static void changeState(int newState, int map, int x, int y) {
		// map, x and y are not used.
		state = newState;
	}

	public void drawRegion(Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
		graphics.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
	}

	public void flush() {
		flushGraphics();
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed image is replaced by a 1×1 image so that drawing can go on.
			return Image.createImage(1, 1);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	// Waits millis, or less when a key is pressed
	public static void pause(int millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			sleep(20);
			Device.pollKeys();
			if (Device.isAnyKeyPressed())
				break;
		}
		// The key that cut the wait is dropped so it does not also act on the next menu.
		Device.clearKeys();
	}

	public static void waitForKey() {
		do {
			sleep(30);
			Device.pollKeys();
		} while (!Device.isAnyKeyPressed() && running);
		Device.clearKeys();
	}

	private int keyMask(int keyCode) {
		// Number keys and the soft keys are checked before game actions. Keys that map to nothing
		// give 0, which leaves the key state unchanged.
		switch (keyCode) {
		case -6:
			return 512;
		case -7:
			return 1024;
		case KEY_NUM2:
			return 1;
		case KEY_NUM6:
			return 4;
		case KEY_NUM8:
			return 16;
		case KEY_NUM4:
			return 64;
		case KEY_NUM5:
			return 256;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case RIGHT:
			return 4;
		case DOWN:
			return 16;
		case LEFT:
			return 64;
		case FIRE:
			return 256;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		Device.keyDown(keyMask(keyCode));
	}

	protected void keyReleased(int keyCode) {
		Device.keyUp(keyMask(keyCode));
	}
}
