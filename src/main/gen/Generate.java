import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data into src/main/resources: the records read through the readState methods,
 * the panel layouts read by DetailPanel.load, the sprite sheets, and blank placeholder art and music.
 * Run from the project folder: java src/main/gen/Generate.java
 */
public class Generate {
	/**
	 * Output folder, relative to the working directory.
	 */
	static final String DIR = "src/main/resources/";
	static DataOutputStream out;
	static ByteArrayOutputStream bytes;

	public static void main(String[] args) throws IOException {
		skills();
		units();
		monsters();
		items();
		equipment();
		sysui();
		battle();
		art();
	}

	// ---- writing --------------------------------------------------------------------------------
	static void begin(int count) throws IOException {
		// Each file is built in memory and written whole by end. The leading count must equal the
		// number of records written before end is called.
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		out.writeShort(count);
	}

	static void end(String name) throws IOException {
		try (FileOutputStream f = new FileOutputStream(DIR + name)) {
			f.write(bytes.toByteArray());
		}
	}

	/**
	 * writeShort keeps only the low 16 bits, so every value must lie in -32768..65535. The largest
	 * here is the 3000 price of the specials.
	 */
	static void shorts(int... v) throws IOException {
		for (int x : v)
			out.writeShort(x);
	}

	/**
	 * A length-prefixed array. Readers take the count first, as Combatant.readState does for
	 * skills.
	 */
	static void counted(int... v) throws IOException {
		out.writeShort(v.length);
		shorts(v);
	}

	// Entity: id, stats (attack, magic, defence, critical x100, luck x100, 血), attributes (speed, guard,
	// guard divisor), resistances (3 x 2)
	static void entity(int id, int[] stats, int speed, int resist) throws IOException {
		shorts(id);
		shorts(stats);
		// Every entity gets guard 0 with guard divisor 10.
		shorts(speed, 0, 10);
		// All three resistance pairs get the same first value and 0 as the second.
		// Combatant.applyBuff subtracts that first value from a state's hit chance.
		for (int i = 0; i < 3; i++)
			shorts(resist, 0);
	}

	// Combatant: level, exp, skills, kind, counter line, sprite
	static void combatant(int level, int exp, int[] skills, int kind, int counterType, int counterChance, String counter,
			String sprite, int code, int index, int w, int h) throws IOException {
		// The field order must match Combatant.readState, which reads these straight after the
		// entity fields.
		shorts(level, exp);
		counted(skills);
		shorts(kind, counterType, counterChance);
		out.writeUTF(counter);
		out.writeUTF(sprite);
		// hitOffset is half the sprite height, e.g. 18 for a 36-high hero.
		shorts(code, index, w, h, h / 2);
	}

	// ---- records --------------------------------------------------------------------------------
	static final String[] RANK = { "一", "二", "三", "四" };

	// family: name, description, target type, targets, power (%, negative damages), 精气 cost, 杀气 cost,
	// attack %, defence %, threat, duration, state + 1, hit chance, passive, includes fallen, caster and target effects
	static final Object[][] FAMILIES = {
			{ "破空斩", "剑气破空，重创一名敌人", 3, 1, -130, 0, 20, 0, 0, 0, 0, 0, 95, 0, 0, 11, 12 },
			{ "横扫千军", "横扫全体敌人", 5, 5, -80, 0, 40, 0, 0, 0, 0, 0, 90, 0, 0, 14, 13 },
			{ "回春术", "恢复一名同伴的血", 0, 1, 110, 12, 0, 0, 0, 0, 0, 0, 100, 0, 0, 11, 16 },
			{ "金刚护体", "全体同伴防御提升，持续三回合", 2, 3, 0, 15, 0, 0, 30, 0, 3, 0, 100, 0, 0, 11, 10 },
			{ "怒吼", "吸引敌人攻击自己，持续三回合", 0, 1, 0, 0, 10, 0, 0, 60, 3, 0, 100, 0, 0, 14, 9 },
			{ "毒雾", "使两名敌人中毒", 4, 2, -40, 12, 0, 0, 0, 0, 3, 2, 80, 0, 0, 11, 2 },
			{ "迷魂", "使一名敌人混乱", 3, 1, 0, 15, 0, 0, 0, 0, 2, 3, 70, 0, 0, 11, 3 },
			{ "定身", "使一名敌人无法行动", 3, 1, 0, 0, 25, 0, 0, 0, 2, 1, 70, 0, 0, 11, 4 },
			{ "剑心", "被动：攻击与法术提升", 0, 1, 0, 0, 0, 5, 0, 0, 0, 0, 100, 1, 0, 0, 0 },
			{ "铁骨", "被动：防御提升", 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, 100, 1, 0, 0, 0 },
			{ "妖爪", "妖物的利爪", 3, 1, -110, 0, 0, 0, 0, 0, 0, 0, 90, 0, 0, 7, 5 },
			{ "妖火", "妖火焚烧全体", 5, 3, -60, 0, 0, 0, 0, 0, 0, 0, 90, 0, 0, 15, 17 },
			{ "战意", "两名同伴攻击提升，持续三回合", 1, 2, 0, 0, 20, 20, 0, 0, 3, 0, 100, 0, 0, 11, 9 },
			{ "还魂", "救活一名倒下的同伴", 0, 1, 80, 30, 0, 0, 0, 0, 0, 0, 100, 0, 1, 11, 16 } };

	static void skills() throws IOException {
		// There are 57 skills. Ids 0..55 are the 14 families in four ranks each (family id / 4,
		// rank id % 4), and id 56 is a single unranked skill.
		begin(57);
		for (int id = 0; id < 57; id++) {
			Object[] f = id < 56 ? FAMILIES[id / 4]
					: new Object[] { "天罡剑诀", "天罡剑气横扫全体敌人，需杀气一百五十", 5, 5, -250, 0, 150, 0, 0, 0, 0, 0, 100, 0, 0, 19, 18 };
			int r = id < 56 ? id % 4 : 0;
			int[] v = new int[15];
			for (int i = 0; i < 15; i++)
				v[i] = (Integer) f[i + 2];
			String name = id < 56 ? f[0] + "·" + RANK[r] : (String) f[0];
			// Power grows by 20 per rank away from zero and keeps its sign: 破空斩·三 (r 2) is -130 -
			// 40 = -170.
			int power = v[2] == 0 ? 0 : v[2] + Integer.signum(v[2]) * 20 * r;
			// Costs grow by 3 精气 or 5 杀气 per rank and stay 0 when the base is 0. 横扫千军·四 costs 40 +
			// 15 = 55 杀气.
			int hpCost = v[3] == 0 ? 0 : v[3] + 3 * r, mpCost = v[4] == 0 ? 0 : v[4] + 5 * r;
			entity(id, new int[6], 0, 0);
			// mpAmount, mpPercent, mpCost, spCost, spBonus, hpAmount, lifePercent (血 %), hpPercent,
			// powerPercent, guardPercent, successRate, duration
			shorts(0, 0, 0, 0, v[7] == 0 ? 0 : v[7] + 20 * r, 0, v[11] == 1 && v[6] != 0 ? 5 : 0, 0,
					v[5] == 0 ? 0 : v[5] + (v[11] == 1 ? 5 : 10) * r, v[6] == 0 ? 0 : v[6] + (v[11] == 1 ? 5 : 10) * r, v[10], v[8]);
			// True for target types 2 and 5, whose rows describe the whole allied or enemy side.
			out.writeBoolean(v[0] == 2 || v[0] == 5);
			shorts(v[14]);
			// True for target types 0 to 2, the ones aimed at allies. Types 3 to 5 aim at enemies.
			out.writeBoolean(v[0] <= 2);
			// hitCount (targets), skillType, range, price (0: costs 精气, 1: costs 杀气)
			shorts(v[1], v[11], 2, mpCost > 0 ? 1 : 0);
			out.writeUTF(name);
			// A skill with both costs would show only 杀气 here.
			out.writeUTF(f[1] + "，" + (mpCost > 0 ? "杀气" + mpCost : hpCost > 0 ? "精气" + hpCost : "无消耗"));
			shorts(0, 0);
			// effects: power, caster 血, 精气, 精气 %, 杀气, 杀气 %, threat, state + 1, then unused
			counted(power, 0, -hpCost, 0, -mpCost, 0, 0, v[9], 0, 0, 0, 0, 0, 0, 0, 0);
			shorts(v[0]);
			out.writeBoolean(v[12] == 1);
			shorts(v[13]);
		}
		end("skills.bin");
	}

	static void units() throws IOException {
		begin(3);
		// Each hero has five equipment ids, with -1 filling unused places. Skill ids index
		// skills.bin: 32 is 剑心·一 (family 8, rank 0). 苏清影's kind 1 matches the kind 1 衫 of
		// equipment id 6.
		Object[][] u = {
				{ "林逸风", 0, 0, new int[] { 20, 12, 10, 1000, 500, 120 }, 10, new int[] { 0, 32 }, new int[] { 0, 1, -1, -1, -1 },
						60, 100, 100, new int[] { 3, 2, 2, 50, 30, 15 }, 0, 20, "看招！" },
				{ "苏清影", 1, 1, new int[] { 12, 22, 8, 500, 800, 100 }, 12, new int[] { 8, 12 }, new int[] { 5, 6, -1, -1, -1 },
						90, 100, 60, new int[] { 2, 3, 2, 30, 40, 12 }, 0, 20, "小心了！" },
				{ "韩铁衣", 0, 0, new int[] { 24, 8, 14, 800, 300, 150 }, 8, new int[] { 24, 28, 36 }, new int[] { 0, 1, -1, -1, -1 },
						50, 100, 140, new int[] { 4, 1, 3, 40, 20, 18 }, 1, 30, "区区小伤，何足挂齿！" } };
		for (int i = 0; i < u.length; i++) {
			Object[] d = u[i];
			entity(i, (int[]) d[3], (Integer) d[4], 10);
			// Heroes use sprite code 0 and their own sheets /hero0 to /hero2, each frame 24 x 36.
			combatant(1, 0, (int[]) d[5], (Integer) d[2], (Integer) d[11], (Integer) d[12], (String) d[13], "/hero" + i, 0, i, 24, 36);
			// baseHp (精气), baseMp (杀气), job, baseSp (threat), hpGrowth, statGrowth, equipment, name
			shorts((Integer) d[7], (Integer) d[8], (Integer) d[1], (Integer) d[9], 6);
			counted((int[]) d[10]);
			counted((int[]) d[6]);
			out.writeUTF((String) d[0]);
		}
		end("units.bin");
	}

	static void monsters() throws IOException {
		begin(4);
		Object[][] m = {
				{ "山贼", 1, 20, new int[] { 18, 10, 8, 500, 500, 80 }, 8, new int[] {}, new int[] {}, 0, 30, 0, 60, 0, 10, 1, 30, "哼，就这点本事？" },
				{ "野狼", 2, 25, new int[] { 22, 10, 6, 500, 800, 70 }, 12, new int[] { 40 }, new int[] { 100 }, 30, 20, 3, 30, -1, 0, -1, 0, "" },
				{ "树妖", 3, 35, new int[] { 16, 20, 12, 300, 300, 120 }, 6, new int[] { 44, 40 }, new int[] { 50, 50 }, 40, 40, 2, 20, 5, 20, 1, 20, "嘎嘎……" },
				{ "妖僧", 4, 50, new int[] { 24, 24, 14, 600, 500, 150 }, 10, new int[] { 20 }, new int[] { 100 }, 35, 60, 1, 25, 11, 10, 0, 30, "施主，回头是岸。" } };
		for (int i = 0; i < m.length; i++) {
			Object[] d = m[i];
			// Monsters resist states with 20, against the heroes' 10.
			entity(i, (int[]) d[3], (Integer) d[4], 20);
			// Monsters are kind 0 and share /monster. Both the sheet code and the frame index are
			// the row number.
			combatant((Integer) d[1], (Integer) d[2], (int[]) d[5], 0, (Integer) d[13], (Integer) d[14], (String) d[15], "/monster", i, i, 32, 32);
			out.writeUTF((String) d[0]);
			shorts((Integer) d[7]);
			// Written without a length, so each row keeps this column exactly as long as its skill
			// list in column 5.
			shorts((int[]) d[6]);
			shorts((Integer) d[8], (Integer) d[9], (Integer) d[10], (Integer) d[11], (Integer) d[12]);
		}
		end("monsters.bin");
	}

	static void item(int id, String name, String desc, int price, int category) throws IOException {
		// Items reuse the entity layout with zeroed stats, followed by name, description, price,
		// half the price and category (1 for a skill book).
		entity(id, new int[6], 0, 0);
		out.writeUTF(name);
		out.writeUTF(desc);
		shorts(price, price / 2, category);
	}

	static void items() throws IOException {
		// There are 74 items: 0..5 come from the table, 6..16 are plain heals, and 17..73 are one
		// book per skill. Combatant.useItem finds a book's skill as item id - 17.
		begin(17 + 57);
		// name, description, price, target type, targets, fallen, 血, 血 %, 精气, 精气 %, escape, takes the turn
		Object[][] c = {
				{ "金创药", "恢复一名同伴六十点血", 50, 0, 1, 0, 60, 0, 0, 0, 0, 1 },
				{ "大还丹", "全体同伴恢复一半的血", 300, 2, 3, 0, 0, 50, 0, 0, 0, 1 },
				{ "回气散", "恢复一名同伴四十点精气", 60, 0, 1, 0, 0, 0, 40, 0, 0, 1 },
				{ "九转还魂丹", "救活一名倒下的同伴，恢复一半的血", 500, 0, 1, 1, 0, 50, 0, 0, 0, 1 },
				{ "烟雾弹", "战斗中使用，立即逃跑", 100, 0, 1, 0, 0, 0, 0, 0, 1, 1 },
				{ "清心丹", "两名同伴恢复三十点血和精气，不占回合", 120, 1, 2, 0, 30, 0, 30, 0, 0, 0 } };
		String[] more = { "止血散", "续命丹", "玉露丸", "雪参丸", "紫金丹", "天香膏", "灵芝丸", "黄精丹", "金丹", "仙露", "龙涎丸" };
		for (int id = 0; id < 17 + 57; id++) {
			if (id < c.length) {
				Object[] d = c[id];
				item(id, (String) d[0], (String) d[1], (Integer) d[2], 0);
				shorts((Integer) d[3], (Integer) d[4]);
				out.writeBoolean((Integer) d[5] == 1);
				shorts((Integer) d[6], (Integer) d[7], (Integer) d[8], (Integer) d[9]);
				out.writeBoolean((Integer) d[10] == 1);
				out.writeBoolean((Integer) d[11] == 1);
			} else if (id < 17) {
				// Heal and price are both 30 per step from id 4: id 6 heals 60, id 16 heals 360.
				int heal = 30 * (id - 4);
				// more holds the 11 names for ids 6..16.
				item(id, more[id - 6], "恢复一名同伴" + heal + "点血", heal, 0);
				shorts(0, 1);
				out.writeBoolean(false);
				shorts(heal, 0, 0, 0);
				out.writeBoolean(false);
				out.writeBoolean(true);
			} else {
				int skill = id - 17;
				String name = skill < 56 ? FAMILIES[skill / 4][0] + "·" + RANK[skill % 4] : "天罡剑诀";
				// Books cost 200 plus 100 per rank. The unranked id 56 counts as rank 0 and costs
				// 200.
				item(id, "秘籍·" + name, "领悟" + name + "，或把它提升到这一重", 200 + 100 * (skill % 4), 1);
				shorts(0, 1);
				out.writeBoolean(false);
				shorts(0, 0, 0, 0);
				out.writeBoolean(false);
				out.writeBoolean(true);
			}
		}
		end("items.bin");
	}

	static void equipment() throws IOException {
		// There are 66 pieces. Ids 0..61 cycle through five slots (id % 5) over 13 tiers (id / 5),
		// so tier 12 holds only a weapon and a body piece. Ids 62..65 are the specials at tier 6
		// in slots 0, 1, 3 and 4.
		begin(66);
		String[] material = { "铁", "铜", "银", "金", "玉", "玄", "灵", "龙", "凤", "天", "圣", "神", "仙" };
		String[] special = { "青锋剑", "流云衫", "踏雪靴", "白玉佩" };
		for (int id = 0; id < 66; id++) {
			int slot = id < 62 ? id % 5 : new int[] { 0, 1, 3, 4 }[id - 62], tier = id < 62 ? id / 5 : 6;
			// Weapons alternate by tier between job 0 (剑) and job 1 (扇); other slots are job 2.
			// Body pieces of tiers 1, 4, 7 and 10 are kind 1, described as 女子专用; all others are
			// kind 4.
			int job = slot == 0 ? tier % 2 : 2, kind = slot == 1 && tier % 3 == 1 ? 1 : 4;
			String name = id < 62 ? material[tier] + (slot == 0 ? (job == 0 ? "剑" : "扇") : slot == 1 ? (kind == 1 ? "衫" : "甲")
					: new String[] { "", "", "冠", "靴", "佩" }[slot]) : special[id - 62];
			int[] stats = new int[6];
			int speed = 0, extra = 0;
			// Stats grow with tier: a tier 3 fan gives attack 17 and magic 16, and a tier 12
			// ornament gives critical 1400 and hpAmount 70.
			switch (slot) {
			case 0: stats[0] = 5 + 4 * tier; stats[1] = job == 1 ? 4 + 4 * tier : 0; break;
			case 1: stats[2] = 4 + 3 * tier; stats[5] = 10 * tier; break;
			case 2: stats[2] = 2 + 2 * tier; stats[5] = 10 + 10 * tier; break;
			case 3: speed = 1 + tier; stats[4] = 100 * tier; break;
			default: stats[3] = 200 + 100 * tier; extra = 10 + 5 * tier; break;
			}
			// Resistance grows by 5 per tier.
			entity(id, stats, speed, tier * 5);
			String what = job == 0 ? "剑客" : job == 1 ? "扇客" : "";
			// Usable from level tier * 2 + 1, e.g. level 25 at tier 12. The same number is written
			// as minLevel.
			String desc = "第" + (tier * 2 + 1) + "级可用" + (what.length() > 0 ? "，" + what + "专用" : "") + (kind == 1 ? "，女子专用" : "");
			out.writeUTF(name);
			// The four specials carry the 镇店之宝 mark before '|' in their description.
			out.writeUTF(id < 62 ? desc : "镇店之宝|" + desc);
			// Prices are 100 + 150 per tier, 1900 at tier 12. Specials cost 3000.
			int price = id < 62 ? 100 + 150 * tier : 3000;
			shorts(price, price / 2, slot);
			// lifeRate, hpRate, hpAmount, minLevel, job, kind
			shorts(0, 0, extra, tier * 2 + 1, job, kind);
		}
		end("equipment.bin");
	}

	// ---- layouts --------------------------------------------------------------------------------
	static class W {
		/**
		 * Type codes as the helpers set them: 0 image, 1 rectangle, 2 text, 3 glyph strip, 4
		 * paragraph, 5 frame.
		 */
		int type, x, y, w, h;
		boolean visible = true;
		int[] params = {}, colors = {};
		String[] texts = {};
		/**
		 * One empty row by default, so every widget writes a glyph row count of 1.
		 */
		int[][] glyphs = { {} };
		String image = "";
	}

	static class P {
		int maxIndex = 0, counters = 1;
		boolean loop = false;
		List<W> widgets = new ArrayList<>();

		/**
		 * Widgets are addressed by fixed index, so gaps are filled with hidden rectangles: at(45,
		 * w) on an empty panel first adds 45 fillers. Setting an index again replaces the widget
		 * there.
		 */
		P at(int index, W w) {
			while (widgets.size() <= index) {
				W blank = new W();
				blank.type = 1;
				blank.visible = false;
				widgets.add(blank);
			}
			widgets.set(index, w);
			return this;
		}
	}

	static W w(int type, int x, int y, int width, int height) {
		W w = new W();
		w.type = type;
		w.x = x;
		w.y = y;
		w.w = width;
		w.h = height;
		return w;
	}

	static W frame(int x, int y, int width, int height) {
		return w(5, x, y, width, height);
	}

	static W rect(int x, int y, int width, int height, int color) {
		W w = w(1, x, y, width, height);
		w.colors = new int[] { color };
		return w;
	}

	static W hidden(W w) {
		w.visible = false;
		return w;
	}

	static W text(int x, int y, int width, int color, String... texts) {
		// Height is 18 pixels per line, with at least one line even when there is no text. The
		// second colour is red.
		W w = w(2, x, y, width, 18 * Math.max(1, texts.length));
		w.colors = new int[] { color, 0xff0000 };
		w.texts = texts;
		return w;
	}

	static W centred(int x, int y, int width, int color, String... texts) {
		W w = text(x, y, width, color, texts);
		// params[5] = 2 is the centring setting, also set by hand on the sysui shop list.
		w.params = new int[] { 0, 0, 0, 0, 0, 2 };
		return w;
	}

	// a list following the panel's selection 0, with rows and columns
	static W list(int x, int y, int width, int rows, int columns, String... texts) {
		W w = text(x, y, width, 0, texts);
		w.h = rows * 18;
		// params[4] holds rows, [11] is 1 to follow the selection, and [12] holds columns.
		w.params = new int[] { 0, 0, 0, 0, rows, 0, 0, 0, 0, 0, 0, 1, columns };
		return w;
	}

	static W para(int x, int y, int width, int height) {
		W w = w(4, x, y, width, height);
		w.colors = new int[] { 0 };
		return w;
	}

	// glyphs of a strip of cells, across or down, following the panel's selection when follow
	static W glyphs(int x, int y, String image, int cw, int ch, boolean down, int gap, boolean follow, int... glyphs) {
		W w = w(3, x, y, cw, ch);
		w.image = image;
		// params[7] and [8] are the cell size, [9] is 1 to run down, [10] is the gap between
		// cells, and [11] is 1 to follow the selection.
		w.params = new int[] { 0, 0, 0, 0, 0, 0, 0, cw, ch, down ? 1 : 0, gap, follow ? 1 : 0 };
		w.colors = new int[] { 0, 0xff0000 };
		w.glyphs = new int[][] { glyphs };
		return w;
	}

	static W digits(int x, int y) {
		return glyphs(x, y, "/digits.png", 6, 9, false, 0, false);
	}

	// dark digits for the menus
	static W darkDigits(int x, int y) {
		return glyphs(x, y, "/digits2.png", 6, 9, false, 0, false);
	}

	static W image(int x, int y, int width, int height, String image, int sx, int sy) {
		W w = w(0, x, y, width, height);
		w.image = image;
		// params[1] and [2] are the source corner, and [3] and [4] the size taken from the image.
		w.params = new int[] { 0, sx, sy, width, height, 0, 0, 0, 0, 0, 0 };
		return w;
	}

	static void write(String name, P[] panels) throws IOException {
		begin(panels.length);
		for (P p : panels) {
			// Header: maxIndex is the fourth short, and loop is the second of the three flags
			// after it.
			shorts(0, 0, 0, p.maxIndex, 0);
			out.writeBoolean(false);
			out.writeBoolean(p.loop);
			out.writeBoolean(false);
			shorts(p.counters, 0, 0, p.widgets.size());
			for (W w : p.widgets) {
				out.writeByte(w.type);
				shorts(w.x, w.y, w.w, w.h);
				out.writeBoolean(w.visible);
				// Counts are written as single bytes, so each list must stay under 256 entries.
				out.writeByte(w.params.length);
				shorts(w.params);
				out.writeByte(w.colors.length);
				for (int c : w.colors)
					out.writeInt(c);
				out.writeByte(w.texts.length);
				for (String t : w.texts)
					out.writeUTF(t);
				out.writeByte(w.glyphs.length);
				for (int[] row : w.glyphs) {
					out.writeByte(row.length);
					shorts(row);
				}
				out.writeUTF(w.image);
			}
		}
		end(name);
	}

	static P[] panels(int n) {
		P[] p = new P[n];
		for (int i = 0; i < n; i++)
			p[i] = new P();
		return p;
	}

	// GameMenus panels; 1 to 16 are drawn in the 176 x 220 window at 32, 50
	static void sysui() throws IOException {
		P[] p = panels(19);
		p[0].at(0, frame(32, 50, 176, 76)).at(1, centred(32, 58, 176, 0x804000, "人物"))
				.at(2, list(36, 78, 168, 1, 6, "状态", "装备", "物品", "技能", "秘籍", "剧情"))
				.at(4, text(52, 98, 50, 0, "银两")).at(5, darkDigits(92, 102));
		p[1].at(0, frame(0, 0, 176, 220));
		String[] labels = { "等级", "血", "精气", "杀气", "经验", "攻击", "法术", "防御", "暴击", "幸运" };
		int[][] at = { { 8, 56 }, { 8, 76 }, { 8, 98 }, { 8, 120 }, { 8, 138 }, { 8, 156 }, { 92, 156 }, { 8, 174 }, { 92, 174 }, { 8, 192 } };
		int[] value = { 45, 42, 43, 55, 61, 56, 57, 58, 59, 60 };
		// Labels take slots 1..10 and their values take the slots listed in value. For example, 等级
		// sits at 1 and its digits at 45, 40 to the right and 4 lower.
		for (int i = 0; i < labels.length; i++)
			p[1].at(1 + i, text(at[i][0], at[i][1], 40, 0, labels[i])).at(value[i], darkDigits(at[i][0] + 40, at[i][1] + 4));
		// Each bar pair shares one place: grey at 38 and 40, with red 血 at 39 and blue 精气 at 41 at
		// the higher index.
		p[1].at(38, rect(48, 90, 74, 4, 0x808080)).at(39, rect(48, 90, 74, 4, 0xd00000))
				.at(40, rect(48, 112, 74, 4, 0x808080)).at(41, rect(48, 112, 74, 4, 0x0040d0));
		p[2].at(0, frame(0, 0, 176, 220)).at(1, text(8, 58, 40, 0x804000, "武器", "衣服", "头饰", "鞋子", "饰品"))
				.at(38, list(52, 58, 116, 5, 1, "", "", "", "", "")).at(39, para(8, 152, 160, 60));
		// A paragraph starts with no text; this gives it one empty line.
		p[2].widgets.get(39).texts = new String[] { "" };
		p[3].at(0, frame(0, 0, 176, 220)).at(26, glyphs(10, 42, "/icons.png", 12, 12, true, 6, true))
				.at(27, list(26, 40, 100, 5, 1)).at(28, list(128, 40, 44, 5, 1))
				.at(29, image(84, 32, 8, 8, "/arrow.png", 8, 0)).at(46, image(84, 130, 8, 8, "/arrow.png", 0, 0))
				.at(47, text(8, 142, 160, 0x404040, "", "", "", ""));
		// Five rows, matching the list beside the icon strip.
		p[3].widgets.get(26).params[4] = 5;
		for (int i = 0; i < 3; i++)
			p[4].at(2 - i, image(0, 6, 40, 40, "/faces.png", i * 40, 0)).at(5 - i, image(0, 6, 40, 40, "/faces.png", i * 40, 40));
		p[6].at(0, frame(84, 52, 90, 112)).at(11, list(92, 60, 76, 5, 1));
		p[7].at(0, text(28, 38, 50, 0x804000, "攻击", "法术", "防御", "暴击", "幸运", "血", "精气"))
				.at(1, text(90, 38, 60, 0, "", "", "", "", "", "", "")).at(2, centred(18, 164, 140, 0x808080, "确定更换"));
		p[8].at(0, centred(20, 10, 60, 0, "物品")).at(1, centred(96, 10, 60, 0, "装备"));
		p[9].at(0, centred(0, 10, 176, 0x804000, ""));
		p[10].at(0, frame(0, 0, 176, 220)).at(26, image(84, 50, 8, 8, "/arrow.png", 8, 0))
				.at(28, text(8, 150, 160, 0x404040, "", "", "", "")).at(46, image(84, 140, 8, 8, "/arrow.png", 0, 0));
		p[11].at(0, glyphs(10, 62, "/icons.png", 12, 12, true, 6, true)).at(1, list(26, 60, 140, 5, 1));
		p[11].widgets.get(0).params[4] = 5;
		p[12].at(0, centred(28, 120, 120, 0x808080, "上下选择数量")).at(1, text(36, 38, 104, 0, ""))
				.at(2, darkDigits(80, 64)).at(3, darkDigits(80, 100)).at(4, darkDigits(80, 82))
				.at(5, text(36, 60, 40, 0x804000, "数量")).at(6, text(36, 78, 40, 0x804000, "单价")).at(7, text(36, 96, 40, 0x804000, "总价"));
		p[13].at(0, frame(0, 0, 176, 220)).at(1, centred(0, 8, 176, 0x804000, "剧情"))
				.at(26, list(10, 30, 156, 5, 1)).at(27, text(10, 128, 156, 0x404040, "", "", "", ""));
		p[14].at(0, text(0, 0, 30, 0x0000a0, "确定")).at(1, text(0, 0, 30, 0x0000a0, "返回"));
		p[15].at(0, frame(0, 0, 176, 220)).at(1, centred(0, 8, 176, 0x804000, "镇店之宝"))
				.at(2, centred(0, 196, 176, 0x808080, "确定购买  返回离开")).at(16, image(8, 30, 48, 48, "", 0, 0))
				.at(17, text(64, 34, 104, 0xff0000, "")).at(18, text(8, 90, 160, 0xff0000, "", "", "", ""))
				.at(19, image(64, 58, 10, 10, "/swatch.png", 0, 0)).at(20, image(80, 58, 10, 10, "/swatch.png", 0, 0))
				.at(21, text(8, 168, 40, 0x804000, "价格")).at(22, text(56, 168, 100, 0xff0000, ""));
		// Narrows the text to 150 after text() gave it 160.
		p[15].widgets.get(18).w = 150;
		p[16].at(0, frame(0, 0, 176, 220)).at(1, centred(0, 20, 176, 0x804000, "商店"))
				.at(2, list(48, 70, 80, 3, 1, "购买物品", "镇店之宝", "离开商店"));
		// Centres the three shop choices.
		p[16].widgets.get(2).params[5] = 2;
		p[17].at(0, rect(0, 0, 240, 320, 0x203040)).at(1, image(0, 0, 240, 320, "/title.png", 0, 0))
				.at(2, centred(0, 100, 240, 0xffe080, "青 锋 录")).at(3, centred(0, 130, 240, 0xc0c0c0, "一剑青锋，独步江湖"));
		p[18].at(0, rect(0, 0, 240, 320, 0)).at(1, image(0, 0, 240, 320, "/gameover.png", 0, 0))
				.at(2, centred(0, 140, 240, 0xff4040, "队伍全灭")).at(3, centred(0, 170, 240, 0xc0c0c0, "胜败乃兵家常事，按任意键返回"));
		write("sysui.bin", p);
	}

	// BattleController panels on the 240 x 320 screen
	static void battle() throws IOException {
		P[] p = panels(21);
		p[0].maxIndex = 1;
		p[0].loop = true;
		p[0].at(0, image(0, 0, 240, 320, "", 0, 0));
		for (int i = 1; i < 4; i++)
			p[0].at(i, rect(0, i * 60, 240, 4, 0xffffff));
		for (int i = 0; i < 8; i++)
			p[1].at(i, hidden(rect(0, 0, 1, 1, 0))).at(i + 8, hidden(rect(0, 0, 6, 6, 0xffff00)));
		p[2].at(0, rect(0, 232, 240, 88, 0x303030));
		p[3].at(0, list(20, 236, 240, 1, 5, "攻击", "技能", "道具", "防御", "购买"))
				.at(1, glyphs(2, 237, "/commands.png", 16, 16, false, 32, true, 0, 1, 2, 3, 4));
		p[3].widgets.get(0).colors = new int[] { 0xffffff, 0xffe000 };
		p[4].at(0, rect(0, 256, 240, 64, 0x404040)).at(1, glyphs(4, 259, "/heads.png", 16, 16, true, 5, false));
		for (int i = 0; i < 3; i++) {
			// Rows are 21 apart (y 259, 280, 301), and row i uses slots 2 + 6i to 7 + 6i. Grey
			// bars come first, and the coloured bars cover the same place at higher slots.
			int y = 259 + i * 21;
			p[4].at(2 + i * 6, rect(72, y + 6, 46, 4, 0x808080)).at(3 + i * 6, rect(172, y + 6, 46, 4, 0x808080))
					.at(4 + i * 6, digits(24, y + 3)).at(5 + i * 6, digits(124, y + 3))
					.at(6 + i * 6, rect(72, y + 6, 46, 4, 0xd00000)).at(7 + i * 6, rect(172, y + 6, 46, 4, 0x4080ff));
		}
		p[5].at(0, text(4, 4, 36, 0xffffff, "杀气")).at(1, image(40, 4, 8, 40, "/gauge.png", 0, 0)).at(2, digits(52, 8));
		p[6].at(0, centred(60, 4, 120, 0xffffff, ""));
		p[7].at(0, centred(0, 26, 240, 0xffffff, ""));
		p[9].at(0, rect(0, 232, 240, 88, 0x303030)).at(1, glyphs(8, 236, "/costs.png", 16, 16, false, 0, false, 0))
				.at(2, digits(28, 240)).at(3, list(8, 256, 224, 3, 2));
		p[9].widgets.get(3).colors = new int[] { 0xffffff, 0xffe000 };
		p[11].maxIndex = 10;
		for (int i = 0; i < 8; i++)
			p[11].at(i, hidden(digits(0, 0)));
		// Markers at the top and bottom of the list area. The top one starts hidden.
		p[12].at(0, hidden(rect(224, 236, 8, 4, 0xffffff))).at(1, rect(224, 310, 8, 4, 0xffffff));
		p[13].at(0, centred(20, 132, 200, 0, ""));
		p[14].at(0, image(0, 40, 240, 160, "", 0, 0));
		p[15].at(0, image(0, 40, 240, 160, "", 0, 0));
		p[16].at(0, frame(40, 90, 160, 110)).at(1, centred(40, 100, 160, 0x804000, "经验")).at(3, list(52, 124, 140, 3, 1));
		// Turns off selection following for this list.
		p[16].widgets.get(3).params[11] = 0;
		p[17].at(0, frame(20, 120, 200, 44));
		p[18].at(0, frame(20, 40, 200, 180)).at(1, centred(20, 50, 200, 0x804000, "购买道具"))
				.at(5, rect(116, 150, 8, 4, 0x804000)).at(7, para(30, 160, 180, 50))
				.at(8, list(30, 70, 100, 4, 1)).at(9, list(140, 70, 70, 4, 1));
		p[19].at(0, frame(40, 100, 160, 90)).at(5, text(50, 110, 140, 0x804000, ""))
				.at(6, text(50, 132, 40, 0, "数量")).at(8, darkDigits(100, 136)).at(9, text(50, 154, 40, 0, "总价")).at(11, darkDigits(100, 158));
		p[20].at(0, frame(20, 60, 200, 170)).at(1, centred(20, 68, 200, 0x804000, "提示"))
				.at(2, text(30, 206, 40, 0x0000a0, "确定")).at(3, text(186, 206, 40, 0x0000a0, "返回")).at(5, para(30, 90, 180, 110));
		write("battle.bin", p);
	}

	// ---- art and music --------------------------------------------------------------------------
	static void png(String name, int w, int h, int argb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// The colour keeps its alpha, so 0x00000000 leaves the image fully transparent.
		g.setColor(new Color(argb, true));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", new File(DIR + name));
	}

	// cells of flat colours, one after another
	static void strip(String name, int cw, int ch, int rows, int... argb) throws IOException {
		// Cells sit side by side, each with a one-pixel transparent border.
		BufferedImage img = new BufferedImage(cw * argb.length, ch * rows, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int r = 0; r < rows; r++)
			for (int i = 0; i < argb.length; i++) {
				// Rows after the first are brightened by OR-ing 0x40 into each colour channel,
				// e.g. 0xff3060c0 becomes 0xff7060c0.
				g.setColor(new Color(r == 0 ? argb[i] : argb[i] | 0x00404040, true));
				g.fillRect(i * cw + 1, r * ch + 1, cw - 2, ch - 2);
			}
		g.dispose();
		ImageIO.write(img, "png", new File(DIR + name));
	}

	// a sheet of one frame per animation, the frame a cell of the image
	static void sheet(String name, int cells, int cw, int ch, int perRow, int animations, int framesPerAnimation) throws IOException {
		begin(cells);
		for (int i = 0; i < cells; i++)
			shorts(i % perRow * cw, i / perRow * ch, cw, ch);
		out.writeShort(animations);
		for (int a = 0; a < animations; a++) {
			out.writeShort(framesPerAnimation);
			for (int f = 0; f < framesPerAnimation; f++)
				out.writeShort((2 << 10) | ((a * framesPerAnimation + f) % Math.min(cells, 96)));
		}
		end(name + ".bin");
	}

	// digits 0-9, '/', '+', '-' and M I S S on a 5 x 7 grid
	static final String[] FONT = { "01110100011001110101110011000101110", "00100011000010000100001000010001110",
			"01110100010000100110010001000011111", "11110000010000101110000010000111110", "00010001100101010010111110001000010",
			"11111100001111000001000011000101110", "01110100001000011110100011000101110", "11111000010001000100010000100001000",
			"01110100011000101110100011000101110", "01110100011000101111000010000101110", "00001000100010001000100010001000000",
			"00000001000010011111001000010000000", "00000000000000011111000000000000000", "10001110111010110101100011000110001",
			"01110001000010000100001000010001110", "01111100001000001110000010000111110", "01111100001000001110000010000111110" };

	static void digitStrip(String name, int argb) throws IOException {
		// Each glyph gets a 6 x 9 cell: 5 x 7 pixels placed one row down, leaving blank rows above
		// and below and a blank column at the right.
		BufferedImage img = new BufferedImage(6 * FONT.length, 9, BufferedImage.TYPE_INT_ARGB);
		// Each FONT entry has 35 characters, five per row, with '1' marking a lit pixel.
		for (int n = 0; n < FONT.length; n++)
			for (int i = 0; i < 35; i++)
				if (FONT[n].charAt(i) == '1')
					img.setRGB(n * 6 + i % 5, 1 + i / 5, argb);
		ImageIO.write(img, "png", new File(DIR + name));
	}

	// the smallest MIDI file: one track that only ends
	static void midi(String name) throws IOException {
		// The header chunk gives length 6, format 0, one track and 96 ticks per quarter note. The
		// track's 4 bytes are a zero delta and the end-of-track meta event FF 2F 00.
		byte[] data = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0 };
		try (FileOutputStream f = new FileOutputStream(DIR + name)) {
			f.write(data);
		}
	}

	static void art() throws IOException {
		png("ui_frame.png", 8, 8, 0xff804000);
		strip("button.png", 32, 16, 1, 0xff2060c0, 0xffc02020);
		strip("arrow.png", 8, 8, 1, 0xff804000, 0xff804000);
		png("title.png", 240, 320, 0x00000000);
		png("gameover.png", 240, 320, 0x00000000);
		png("keeper0.png", 48, 48, 0xffc08040);
		png("keeper1.png", 48, 48, 0xff4080c0);
		strip("faces.png", 40, 40, 2, 0xff3060c0, 0xffc04080, 0xff808030);
		strip("heads.png", 16, 16, 1, 0xff3060c0, 0xffc04080, 0xff808030);
		strip("swatch.png", 10, 10, 2, 0xffff0000, 0xff0000ff, 0xffff99ff);
		strip("icons.png", 12, 12, 1, 0xff40c040, 0xffc0a040, 0xffa0a0a0, 0xff8080c0, 0xff80c0c0, 0xffc08080, 0xffc0c080, 0xffe04040);
		strip("costs.png", 16, 16, 1, 0xff40a0ff, 0xffff4040, 0xff808080, 0xff40c040);
		strip("commands.png", 16, 16, 1, 0xffe04040, 0xff4080e0, 0xff40c040, 0xffa0a0a0, 0xffe0c040);
		png("gauge.png", 8, 40, 0xffff4040);
		digitStrip("digits.png", 0xffffffff);
		digitStrip("digits2.png", 0xff202060);
		// An opaque background: the top 120 rows in one colour, the lower 200 in another.
		BufferedImage bg = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bg.createGraphics();
		g.setColor(new Color(0x8090a8));
		g.fillRect(0, 0, 240, 120);
		g.setColor(new Color(0x7a8a5a));
		g.fillRect(0, 120, 240, 200);
		g.dispose();
		ImageIO.write(bg, "png", new File(DIR + "battle_bg.png"));
		int[] heroes = { 0xff3060c0, 0xffc04080, 0xff808030 };
		for (int i = 0; i < 3; i++) {
			// One-cell sheets with ten one-frame animations, all showing the single 24 x 36 cell.
			sheet("hero" + i, 1, 24, 36, 1, 10, 1);
			png("hero" + i + "0.png", 24, 36, heroes[i]);
		}
		sheet("monster", 1, 32, 32, 1, 10, 1);
		int[] monsters = { 0xff806040, 0xff707070, 0xff308030, 0xffa04020 };
		for (int i = 0; i < 4; i++)
			png("monster" + i + ".png", 32, 32, monsters[i]);
		sheet("currency", 112, 16, 16, 16, 24, 3);
		// Half-transparent, and sized to the currency sheet's 16 x 7 cells.
		png("currency0.png", 256, 112, 0x80ffffa0);
		// Music is written only for ids 0, 1, 3 and 4.
		for (int id : new int[] { 0, 1, 3, 4 })
			midi("music" + id + ".mid");
	}
}
