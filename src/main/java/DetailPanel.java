/*
 * Builds a panel from a binary stream and fills its widgets for battle, inventory, shop, equipment
 * and skill screens. load reads the layout fields, the counter index lists and a sequence of
 * Widget objects. Later calls address those widgets by fixed array positions, so each setter only
 * works on a panel whose loaded layout has widgets at the positions it touches. draw turns a time
 * value into a frame index, adjusts the selection counters from device key state, then paints
 * every widget in array order. selection[0] is shared state: several list and arrow methods read
 * it as the current row, and cycleIndex writes it.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面面板，从数据流载入部件并刷新各项显示
 */
public class DetailPanel
{

    /**
     * Set by the constructor and handed to every Widget created in load.
     */
    public Game game;

    /**
     * 界面部件
     */
    public Widget[] widgets = null;

    public int columns;

    public int rows;

    public int offsetX;

    /**
     * 帧索引上限
     */
    public int maxIndex;

    public int delay;

    public boolean autoStep;

    /**
     * 为真时帧索引循环，否则截断到上限
     */
    public boolean loop;

    public boolean reversed;

    /**
     * 计数值，按键时增减
     */
    public int[] selection;

    /**
     * 第一组按键调整的计数下标
     */
    public int[] incrementIndices;

    /**
     * 第二组按键调整的计数下标
     */
    public int[] decrementIndices;

    /**
     * 类型为12的部件
     */
    public Widget selectedWidget = null;

    /**
     * 是否响应按键调整计数
     */
    public boolean enabled = true;

    public short[] glyphData = null;

    /**
     * 临时数值
     */
    public int tempValue = 0;

    private static final short[] defaultSizes = { 30, 30, 0, 0 };

    //完成状态文字
    private static final String[] statusLabels = { "未完成", "已完成" };

    public static String[] labels = new String[0];

    /**
     * 队员的显示X坐标
     */
    private static final int[] slotOffsets = { 11, 61, 111 };

    /**
     * 构造函数
     */
    public DetailPanel(Game game)
    {
        // The panel has no widgets until load is called; dispose sets the array back to null.
        this.game = game;
    }

    /**
     * 从数据流读取面板及其部件
     */
    public void load(DataInputStream stream) throws Exception
    {
        // Stream layout in read order: five shorts (columns, rows, offsetX, maxIndex, delay),
        // three booleans, then three length-prefixed arrays, then the widget count and each
        // widget's own data. The order must match the writer exactly, because every later read
        // depends on the bytes before it.
        try {
            //读取数据
            columns = stream.readShort();
            rows = stream.readShort();
            offsetX = stream.readShort();
            maxIndex = stream.readShort();
            delay = stream.readShort();
            autoStep = stream.readBoolean();
            loop = stream.readBoolean();
            reversed = stream.readBoolean();

            // Every array length is a signed short. A negative length makes the allocation throw,
            // and that exception is rethrown below. The counters always start at zero.
            selection = new int[stream.readShort()];

            for (int i = 0; i < selection.length; i++) {
                selection[i] = 0;
            }

            // These values are positions in selection. They are not range-checked here, so a bad
            // value fails later in draw when that counter is changed.
            incrementIndices = new int[stream.readShort()];

            for (int i = 0; i < incrementIndices.length; i++) {
                incrementIndices[i] = stream.readShort();
            }

            decrementIndices = new int[stream.readShort()];

            for (int i = 0; i < decrementIndices.length; i++) {
                decrementIndices[i] = stream.readShort();
            }

            // The static Widget origin is reset to 0,0 before this panel's first widget reads
            // itself from the stream.
            widgets = new Widget[stream.readShort()];
            Widget.originX = 0;
            Widget.originY = 0;

            for (int i = 0; i < widgets.length; i++) {
                //从流中读取数据填充部件
                widgets[i] = new Widget(game);
                // Each widget reads its own bytes from the same stream, so the order of widgets in
                // the array follows the stream. The owner link is set before the widget's load
                // runs.
                widgets[i].owner = this;
                widgets[i].load(stream);

                // If several widgets have type 12, the last one read stays in selectedWidget.
                // onSelect has an empty body, so the call has no effect.
                if (widgets[i].type == 12) {
                    selectedWidget = widgets[i];
                    onSelect();
                }
            }
        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown, so the caller still
            // sees the failure. Fields read before the failure keep their new values.
            e.printStackTrace();
            throw e;
        }
    }

    private void onSelect()
    { }

    /**
     * 释放所有部件
     */
    public void dispose()
    {
        // Returns early when never loaded or already disposed. After this, draw and every setter
        // that indexes widgets fail until load runs again.
        if (widgets == null)return;

        for (int i = 0; i < widgets.length; i++) {
            widgets[i].release();
        }

        widgets = null;
    }

    /**
     * 绘制方法
     * 整体绘制
     */
    public void draw(Graphics g, long time, int mode)
    {
        // The cast to int is applied to time before the modulo. When looping, time 19 with
        // maxIndex 7 gives 19 % 8 = 3. Otherwise it is clamped to the range 0..maxIndex, which
        // gives 7.
        int k = 0;

        if (loop) {
            k = (int)time % (maxIndex + 1);
        } else k = Util.clamp((int)time, 0, maxIndex);

        // When disabled, key state is ignored but the widgets are still painted with the current
        // frame.
        if (enabled) {
            // Each counter listed in incrementIndices changes by one per draw call while key 68 is
            // reported pressed. It goes down if key 64 is also pressed and up otherwise. Counters
            // have no bounds, and a position listed twice changes twice.
            if (Device.isPressed(68)) {
                for (int i1 = 0; i1 < incrementIndices.length; i1++) {
                    if (Device.isPressed(64))
                        selection[incrementIndices[i1]]--;
                    else
                        selection[incrementIndices[i1]]++;
                }
            }

            // Same pattern for decrementIndices, checking keys 17 and 1. A counter goes down only
            // when key 1 is also pressed; otherwise it goes up.
            if (Device.isPressed(17)) {
                for (int j1 = 0; j1 < decrementIndices.length; j1++) {
                    if (Device.isPressed(1))
                        selection[decrementIndices[j1]]--;
                    else
                        selection[decrementIndices[j1]]++;
                }
            }
        }

        // Widgets are painted in array order, so later entries are drawn after earlier ones. Each
        // receives the frame index and the upper bound maxIndex.
        for (int j = 0; j < widgets.length; j++) {
            widgets[j].paint(g, k, maxIndex, 0);
        }
    }

    /**
     * 设置是否响应按键
     */
    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    /**
     * 显示角色属性
     */
    public void setUnit(Unit u)
    {
        // Writes unit values into fixed widget positions. Values from maxStats[3] and maxStats[4]
        // are shown divided by 100 with integer division, so 1250 shows as 12.
        setText(45, u.level);
        setRatio(55, u.mp, u.maxMp, '/');
        setRatio(42, u.stats[5], u.maxStats[5], '/');
        setRatio(43, u.hp, u.maxHp, '/');
        setText(58, u.maxStats[2]);
        setText(56, u.maxStats[0]);
        setText(57, u.maxStats[1]);
        setText(59, u.maxStats[3] / 100);

        // While the level is inside the experience table, the widget shows current over required,
        // for example exp 30 and requirement 120 give "30/120". At or past the table's end, a
        // fixed three-glyph sequence is shown instead.
        if (u.level < GameData.expPerLevel.length) {
            setRatio(61, u.exp, GameData.expPerLevel[u.level], '/');
        } else {
            setGlyphs(61, new short[] { 12, 10, 12 });
        }

        setText(60, u.maxStats[4] / 100);
        // Both bars scale to 74 pixels. Stat 30 of 60 gives 30*74/60 = 37.
        setBar(39, 1, u.stats[5], u.maxStats[5], 74);
        setBar(41, 1, u.hp, u.maxHp, 74);
    }

    /**
     * 按战斗单位位置摆放标记
     */
    public void refreshSlots(BattleController bc)
    {
        // Widgets 0-7 are unit markers and 8-15 their indicators. Slots 0-2 follow the player team
        // and slots 3-7 follow enemy units 0-4. All are hidden first, and markers are only moved
        // here, never shown. Enemy slots read units[i-3] without checking count, so the enemy
        // units array needs at least five entries.
        for (int i = 0; i < 8; i++) {
            widgets[i].visible = false;
            widgets[i + 8].visible = false;

            if (i < 3) {
                if (i < 0 + ((Team)bc.playerTeam).count) {
                    Combatant u = ((Team)bc.playerTeam).units[i];

                    // For player slots within count, both widgets are repositioned every call.
                    // Only the indicator's visibility depends on targeted.
                    if (((Team)bc.playerTeam).units[i].targeted) {
                        widgets[i + 8].visible = true;
                    }

                    // The indicator sits left of the sprite by params[1]+3 and above the unit's
                    // top by params[2]+3. The marker is centred on the sprite: a sprite at
                    // (100,150) with width 20 and height 40 gives marker x 90 and y 107.
                    widgets[i + 8].x = (short)(u.sprite.x - widgets[i + 8].params[1] - 3);
                    widgets[i + 8].y = (short)((u.sprite.y - widgets[i + 8].params[2]) - u.height - 3);
                    widgets[i].x = (short)(u.sprite.x - u.width / 2);
                    widgets[i].y = (short)(u.sprite.y - u.height - 3);
                }
            } else {
                Combatant u = ((Team)(bc.enemyTeam)).units[i - 3 - 0];

                // Enemy widgets are moved only while that enemy is targeted, so untargeted enemies
                // keep their last positions.
                if (((Team)bc.enemyTeam).units[i - 3 - 0].targeted) {
                    widgets[i + 8].visible = true;
                    widgets[i + 8].x = (short)(u.sprite.x - widgets[i + 8].params[1] - 3);
                    widgets[i + 8].y = (short)((u.sprite.y - widgets[i + 8].params[2]) - u.height - 3);
                    widgets[i].x = (short)(u.sprite.x - u.width / 2);
                    widgets[i].y = (short)(u.sprite.y - u.height - 3);
                }
            }
        }
    }

    /**
     * 显示队员状态条
     */
    public void showEquipment(BattleController bc)
    {
        // widgets[1] gets one glyph per player unit, each the unit's position. Widgets from index
        // 2 come in groups of six per member: base 2+i*6, with ratio texts at +2 and +3 and bars
        // at +4 and +5.
        widgets[1].glyphs[0] = new short[((Team)bc.playerTeam).count];

        for (int i = 0; i < 3; i++) {
            if (i < ((Team)bc.playerTeam).count) {
                // Offsets 0 to 5 of this member's group are shown. The else branch hides the group
                // for empty slots, so up to three groups are used.
                for (int j = 0; j < 6; j++) {
                    widgets[2 + i * 6 + j].visible = true;
                }

                Unit u = (Unit)((Team)bc.playerTeam).units[i];
                widgets[1].glyphs[0][i] = (short)u.position;
                tempValue = 0;
                // The clamp writes back into the unit, so out-of-range stats[5] or hp are
                // corrected as a side effect of displaying them.
                u.stats[5] = Util.clamp(u.stats[5], 0, u.maxStats[5]);

                if (u.maxStats[5] != 0) {
                    // The bar scales to 46 pixels: 25 of 50 gives 23. A zero maximum leaves width
                    // 0, which setSlotVisible treats as hidden.
                    tempValue = u.stats[5] * 46 / u.maxStats[5];
                }

                setSlotVisible(2 + i * 6 + 4, 1, tempValue);
                tempValue = 0;
                u.hp = Util.clamp(u.hp, 0, u.maxHp);

                if (u.maxHp != 0) {
                    tempValue = u.hp * 46 / u.maxHp;
                }

                setSlotVisible(2 + i * 6 + 5, 1, tempValue);
                setRatio(2 + i * 6 + 2, u.stats[5], u.maxStats[5], '/');
                setRatio(2 + i * 6 + 3, u.hp, u.maxHp, '/');
            } else {
                for (int k = 0; k < 6; k++) {
                    widgets[2 + i * 6 + k].visible = false;
                }
            }
        }
    }

    /**
     * 将数字和'/'转换为字码
     */
    private short[] toGlyphs(String text)
    {
        // Digits map to 0-9 and '/' maps to 10. Any other character keeps the array default 0, so
        // "12/30" becomes {1,2,10,3,0}.
        short[] glyphs = new short[text.length()];

        for (int i = 0; i < glyphs.length; i++) {
            char ch = text.charAt(i);

            switch (ch) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                glyphs[i] = (short)(ch - 48);
                break;

            case '/':
                glyphs[i] = 10;
                break;
            }
        }

        return glyphs;
    }

    /**
     * 显示各单位的伤害数值
     */
    public void layoutNodes(Widget[] anchors, BattleController bc)
    {
        // All widgets are hidden first. Then each unit with non-zero flags takes the next free
        // widget in order: player units are anchored at anchors[k] and enemies at anchors[k+3]. j
        // counts the widgets used, so widgets must hold at least as many entries as flagged units.
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].visible = false;
        }

        int j = 0;

        for (int k = 0; k < ((Team)bc.playerTeam).count; k++) {
            j = placeSlot(anchors, ((Team)bc.playerTeam).units[k], j, k);
        }

        for (int l = 0; l < ((Team)bc.enemyTeam).count; l++) {
            j = placeSlot(anchors, ((Team)bc.enemyTeam).units[l], j, l + 3);
        }

        Util.clamp(j, 0, widgets.length);
    }

    /**
     * 在锚点处显示单位的伤害数值，返回下一个可用部件下标
     */
    private int placeSlot(Widget[] anchors, Combatant u, int i, int j)
    {
        // Units with flags 0 are skipped and the same index is returned. Otherwise one widget is
        // filled and the index is returned plus one.
        if (u.flags != 0) {
            widgets[i].visible = true;
            widgets[i].glyphs[0] = numberGlyphs(u.flags, u.damage);
            // Start position and params[2],[3] take the anchor. posX/posY are set 10 pixels above
            // it with moving enabled, and params[6] is set to -1 for this widget.
            widgets[i].x = anchors[j].x;
            widgets[i].y = anchors[j].y;
            widgets[i].params[2] = anchors[j].x;
            widgets[i].params[3] = anchors[j].y;
            widgets[i].posX = anchors[j].x;
            widgets[i].posY = (short)(anchors[j].y - 10);
            widgets[i].moving = true;
            widgets[i].params[6] = -1;
            i++;
        }

        return i;
    }

    /**
     * 数值字码转换
     */
    private short[] numberGlyphs(int flags, int value)
    {
        // Bit 2 of flags selects a fixed four-glyph sequence and ignores the value.
        if ((flags & 2) != 0) {
            return new short[] { 13, 14, 15, 16 };
        }

        // The magnitude is capped at 9999, and slot 0 of the result is left for a prefix glyph.
        // Value -250 gives digits {2,5,0} and result {p,2,5,0}.
        short[] digits = toGlyphs(String.valueOf(Util.clamp(Math.abs(value), 0, 9999)));
        short[] result = new short[digits.length + 1];
        Util.arrayCopy(digits, 0, result, 1, result.length - 1);

        // The prefix is glyph 12 unless any of bits 8, 64 or 128 is set, in which case it is glyph
        // 11.
        if ((flags & 8) == 0 && (flags & 64) == 0 && (flags & 128) == 0) {
            result[0] = 12;
        } else {
            result[0] = 11;
        }

        return result;
    }

    /**
     * 按当前行动队员刷新数值条
     */
    public void refreshStats()
    {
        // For each targeted player unit, params[2] holds the spent part of widgets[1]'s height and
        // params[4] the rest. maxMp 100, mp 25 and height 40 give 30 and 10. With several targeted
        // units, the last one wins.
        for (int i = 0; i < ((Team)BattleController.currentBattle.playerTeam).count; i++) {
            if (((Team)BattleController.currentBattle.playerTeam).units[i].targeted) {
                Unit u = (Unit)((Team)BattleController.currentBattle.playerTeam).units[i];
                widgets[1].params[2] = (short)((u.maxMp - u.mp) * widgets[1].height / u.maxMp);
                widgets[1].params[4] = (short)(widgets[1].height - widgets[1].params[2]);
                setText(2, u.mp);
            }
        }
    }

    /**
     * 将索引值按widgets[1]的字码数循环，并保存到selection[0]
     *
     * @param i 索引值
     */
    public int cycleIndex(int i)
    {
        // Wraps the index into 0..n-1, where n is the glyph count of widgets[1]. With n=5, -1
        // gives 4 and 5 gives 0. The result is only in range for i ≥ -n, because Java's % keeps
        // the sign: -7 gives -2.
        int j = (i + widgets[1].glyphs[0].length) % widgets[1].glyphs[0].length;
        selection[0] = j;
        return j;
    }

    /**
     * 显示单位名称，为空时隐藏
     */
    public void showUnit(Combatant u)
    {
        if (u == null) {
            widgets[0].visible = false;
            return;
        } else {
            widgets[0].visible = true;
            widgets[0].texts[0] = u.name;
            return;
        }
    }

    /**
     * 显示指定编号的详情
     */
    public void showDetailAt(int i)
    {
        // The item's price is used as the glyph shown in widgets[1]. When the price is 0,
        // widgets[2] shows |effects[2]|; otherwise it shows |effects[4]|.
        Gear gd = Gear.all[i];
        widgets[1].glyphs[0] = new short[1];
        widgets[1].glyphs[0][0] = (short)gd.price;

        if (gd.price == 0)
            widgets[2].glyphs[0] = toGlyphs(String.valueOf(Math.abs(gd.effects[2])));
        else
            widgets[2].glyphs[0] = toGlyphs(String.valueOf(Math.abs(gd.effects[4])));
    }

    /**
     * 显示当前选中的可用物品数
     */
    public void showCounter()
    {
        // The count comes from usableItemCounts at the row held in selection[0].
        widgets[1].glyphs[0][0] = 3;
        widgets[2].glyphs[0] = toGlyphs(String.valueOf(BattleController.currentBattle.usableItemCounts[selection[0]]));
    }


    /**
     * A null string hides widgets[0]. Otherwise the string is shown and params[5] is set to 2.
     */
    public void showText(String s)
    {
        if (s == null) {
            widgets[0].visible = false;
            return;
        } else {
            widgets[0].visible = true;
            widgets[0].texts[0] = s;
            widgets[0].params[5] = 2;
        }
    }

    /**
     * 显示列表，超过指定下标的项用占位文字替换，并显示去掉'#'控制码的说明
     */
    public void setStory(int i, String[] entries, String s, String s1)
    {
        // Entries after index i are replaced by s. With i=1 and four entries, entries 0 and 1 stay
        // and entries 2 and 3 become s. The source array is left unchanged.
        String[] shown = new String[entries.length];
        Util.arrayCopy(entries, 0, shown, 0, shown.length);

        for (int j = 0; j < shown.length; j++) {
            if (j > i) shown[j] = s;
        }

        widgets[26].texts = shown;
        StringBuffer sb = new StringBuffer();

        for (int k = 0; k < s1.length(); k++) {
            char ch = s1.charAt(k);

            // A '#' drops itself and the next six characters: "ab#123456cd" becomes "abcd". The
            // text is then wrapped at '|' to 20 pixels less than the widget's width.
            if (ch == '#') {
                k += 6;
            } else {
                sb.append(ch);
            }
        }

        widgets[27].texts = Util.wrapText(sb.toString(), '|', widgets[27].width - 20);
    }

    /**
     * 类别装入
     */
    public short[] listInventory(int category)
    {
        // The category must be 0, 1 or 2: any other value leaves itm null and fails below.
        // Category 0 lists all owned equipment. Categories 1 and 2 list owned consumables whose
        // own category is 0 or 1.
        short[] ids = null;
        short[] counts = null;
        Item[] itm = null;

        switch (category) {
        case 0: // '\0'
            ids = Game.party.equipIds;
            counts = Game.party.equipCounts;
            itm = new Item[ids.length];

            for (int i = 0; i < itm.length; i++) {
                itm[i] = Equipment.all[ids[i]];
            }

            break;

        case 1: // '\001'
            int k = 0;

            // Two passes: the first counts matches so the arrays are exactly sized, the second
            // fills them. Rows keep the order of the party's item list.
            for (int j = 0; j < Game.party.itemIds.length; j++) {
                if (Consumable.all[Game.party.itemIds[j]].category == 0) {
                    k++;
                }
            }

            ids = new short[k];
            counts = new short[k];
            itm = new Item[k];
            k = 0;

            for (int l = 0; l < Game.party.itemIds.length; l++) {
                if (Consumable.all[Game.party.itemIds[l]].category == 0) {
                    ids[k] = Game.party.itemIds[l];
                    counts[k] = Game.party.itemCounts[l];
                    itm[k] = Consumable.all[ids[k]];
                    k++;
                }
            }

            break;

        case 2: // '\002'
            int i1 = 0;

            for (int j1 = 0; j1 < Game.party.itemIds.length; j1++) {
                if (Consumable.all[Game.party.itemIds[j1]].category == 1) {
                    i1++;
                }
            }

            ids = new short[i1];
            counts = new short[i1];
            itm = new Item[i1];
            i1 = 0;

            for (int k1 = 0; k1 < Game.party.itemIds.length; k1++) {
                if (Consumable.all[Game.party.itemIds[k1]].category == 1) {
                    ids[i1] = Game.party.itemIds[k1];
                    counts[i1] = Game.party.itemCounts[k1];
                    itm[i1] = Consumable.all[ids[i1]];
                    i1++;
                }
            }

            break;
        }

        // One buffer is reused and cleared each row: count 3 becomes "x3".
        StringBuffer sb = new StringBuffer();
        widgets[27].texts = new String[itm.length];

        for (int l1 = 0; l1 < itm.length; l1++) {
            widgets[27].texts[l1] = itm[l1].name;
        }

        widgets[28].texts = new String[itm.length];

        for (int i2 = 0; i2 < counts.length; i2++) {
            sb.append("x");
            sb.append(counts[i2]);
            widgets[28].texts[i2] = sb.toString();
            sb.delete(0, sb.length());
        }

        // The icon glyph is 2 plus the equipment's category for equipment, and 0 or 1 for the two
        // consumable lists.
        widgets[26].glyphs[0] = new short[itm.length];

        for (int j2 = 0; j2 < itm.length; j2++) {
            switch (category) {
            case 0: // '\0'
                widgets[26].glyphs[0][j2] = (short)(2 + itm[j2].category);
                break;

            case 1: // '\001'
                widgets[26].glyphs[0][j2] = 0;
                break;

            case 2: // '\002'
                widgets[26].glyphs[0][j2] = 1;
                break;
            }
        }

        // With nothing to list, the icon, name and count widgets are hidden together.
        if (itm.length == 0) {
            widgets[26].visible = false;
            widgets[27].visible = false;
            widgets[28].visible = false;
        } else {
            widgets[26].visible = true;
            widgets[27].visible = true;
            widgets[28].visible = true;
        }

        // The returned ids follow the displayed rows, so row r maps to ids[r].
        return ids;
    }

    /**
     * 选择物品并显示其说明
     */
    public Item showEntry(short id, int i)
    {
        String s = null;
        Item itm = null;

        // An id of -1 stands for an empty list and shows a fixed message with a null item.
        // Otherwise i picks the item table the same way as listInventory.
        if (id == -1) {
            s = "没有任何此类物品";
            itm = null;
        } else {
            switch (i) {
            case 0: // '\0'
                itm = Equipment.all[id];
                break;

            case 1: // '\001'
            case 2: // '\002'
                itm = Consumable.all[id];
                break;
            }

            s = itm.description;
        }

        // The text is wrapped to the widget width minus one font height. Only as many lines as
        // widgets[47].texts holds are shown; extra lines are dropped and unused slots are blanked.
        String[] lines = Util.wrapText(s, '|', widgets[47].width - Game.font.getHeight());

        for (int j = 0; j < widgets[47].texts.length; j++) {
            if (j >= lines.length)
                widgets[47].texts[j] = "";
            else
                widgets[47].texts[j] = lines[j];
        }

        return itm;
    }

    /**
     * 显示物品列表，包括名称、价格和图标
     */
    public void setShopList(short[] ids, int i)
    {
        // Unlike listInventory, the three list widgets are always shown, even for an empty id
        // list.
        widgets[26].visible = true;
        widgets[27].visible = true;
        widgets[28].visible = true;
        Item[] itm = new Item[ids.length];

        switch (i) {
        case 0: // '\0'
            for (int j = 0; j < itm.length; j++) {
                itm[j] = Equipment.all[ids[j]];
            }

            break;

        case 1: // '\001'
        case 2: // '\002'
            for (int k = 0; k < itm.length; k++) {
                itm[k] = Consumable.all[ids[k]];
            }

            break;
        }

        widgets[27].texts = new String[itm.length];

        for (int l = 0; l < itm.length; l++) {
            widgets[27].texts[l] = itm[l].name;
        }

        widgets[28].texts = new String[itm.length];
        StringBuffer sb = new StringBuffer();

        for (int i1 = 0; i1 < ids.length; i1++) {
            // The price text is the number followed by the currency character, for example 120
            // becomes "120银".
            sb.append(itm[i1].price);
            sb.append("银");
            widgets[28].texts[i1] = sb.toString();
            sb.delete(0, sb.length());
        }

        widgets[26].glyphs[0] = new short[itm.length];

        for (int j1 = 0; j1 < itm.length; j1++) {
            switch (i) {
            case 0: // '\0'
                widgets[26].glyphs[0][j1] = (short)(2 + itm[j1].category);
                break;

            case 1: // '\001'
                widgets[26].glyphs[0][j1] = 0;
                break;

            case 2: // '\002'
                widgets[26].glyphs[0][j1] = 1;
                break;
            }
        }
    }

    /**
     * 箭头显示刷新
     */
    public void setEntries(short[] ids)
    {
        // Arrows show only with two or more entries: widget 29 when there is a row before
        // selection[0], widget 46 when there is one after it. With three ids and selection 2, only
        // widget 29 shows.
        widgets[29].visible = false;
        widgets[46].visible = false;

        if (ids.length > 1) {
            if (selection[0] > 0) {
                widgets[29].visible = true;
            }

            if (selection[0] < ids.length - 1) {
                widgets[46].visible = true;
            }
        }
    }

    /**
     * 按指定索引值刷新箭头显示
     */
    public void setSkillList(int i, short[] ids)
    {
        // Same rule as setEntries, but it uses the given index instead of selection[0] and widget
        // 26 instead of widget 29.
        widgets[26].visible = false;
        widgets[46].visible = false;

        if (ids.length > 1) {
            if (i > 0) {
                widgets[26].visible = true;
            }

            if (i < ids.length - 1) {
                widgets[46].visible = true;
            }
        }
    }

    /**
     * 显示物品名称、数量、单价与总价
     */
    public void setTradeItem(Item itm, int i, int j, boolean selling)
    {
        // Shows i over j, then the unit price and the total i*price at the buy or sell price.
        // Quantity 3 of 10 at price 25 gives "3/10", 25 and 75.
        widgets[1].texts[0] = itm.name;
        setRatio(2, i, j, '/');

        if (selling) {
            setText(4, itm.sellPrice);
            setText(3, i * itm.sellPrice);
        } else {
            setText(4, itm.price);
            setText(3, i * itm.price);
        }
    }

    /**
     * 拥有金币变动刷新
     */
    public void setMoney(int i)
    {
        // Display is capped at seven digits: 10000000 or more shows 9999999.
        if (i >= 10000000)
            setText(5, 9999999);
        else
            setText(5, i);
    }

    /**
     * 显示名称与价格
     */
    public void showNames(short[] ids)
    {
        // Names go to widgets[8] and prices to widgets[9], row for row. showCurrent then reads
        // selection[0], which must be below ids.length.
        Widget widget = widgets[8];
        widget.texts = null;
        widget.texts = new String[ids.length];

        for (int i = 0; i < widget.texts.length; i++) {
            widget.texts[i] = Consumable.all[ids[i]].name;
        }

        StringBuffer sb = new StringBuffer();
        widget = widgets[9];
        widget.texts = null;
        widget.texts = new String[ids.length];

        for (int j = 0; j < widget.texts.length; j++) {
            sb.delete(0, sb.length());
            sb.append(Consumable.all[ids[j]].price);
            sb.append("银");
            widget.texts[j] = sb.toString();
        }

        showCurrent(ids);
    }

    /**
     * 显示当前选中物品的说明
     *
     * @param ids 物品索引值集合
     */
    public void showCurrent(short[] ids)
    {
        Widget widget = widgets[7];

        // The description goes to the widget's text field when it has no lines array; otherwise it
        // replaces the first line. Widget 5 stays visible while rows remain after the selection.
        if (widget.lines == null) {
            widget.text = Consumable.all[ids[selection[0]]].description;
        } else {
            widget.lines[0] = Consumable.all[ids[selection[0]]].description;
        }

        widget = widgets[5];

        if (selection[0] < ids.length - 1) {
            widget.visible = true;
        } else {
            widget.visible = false;
        }
    }

    /**
     * 显示商店物品名称、数量与总价
     */
    public void showSlotCost(int i, int j, int k)
    {
        // k is the quantity, and the total is k times the unit price of shop entry i.
        Consumable itm = Consumable.all[GameData.shopItems[i]];
        widgets[5].texts[0] = itm.name;
        setText(8, k);
        setText(11, k * itm.price);
        setText(8, k);
    }

    /**
     * 载入图片并显示物品信息，返回所用颜色
     */
    public int setShopkeeper(String s, short style, Item itm)
    {
        // The image is cleared first. If loading throws IOException, the trace is printed and the
        // widget keeps a null image with its old size params. On success, size and params[3],[4]
        // take the image's dimensions.
        try {
            widgets[16].image = null;
            widgets[16].image = Image.createImage(s);
            widgets[16].params[1] = 0;
            widgets[16].params[2] = 0;
            widgets[16].width = (short)widgets[16].image.getWidth();
            widgets[16].height = (short)widgets[16].image.getHeight();
            widgets[16].params[3] = widgets[16].width;
            widgets[16].params[4] = widgets[16].height;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Style 0 and style 1 set the colour and params[2] of widgets 19 and 20. Style 2 only
        // changes the colour. Any other style keeps 0xff0000 and the old params[2].
        int i = 0xff0000;

        switch (style) {
        case 0: // '\0'
            i = 0xff0000;
            widgets[19].params[2] = 0;
            widgets[20].params[2] = 0;
            break;

        case 1: // '\001'
            i = 255;
            widgets[19].params[2] = 10;
            widgets[20].params[2] = 10;
            break;

        case 2: // '\002'
            i = 0xff99ff;
            break;
        }

        widgets[18].colors[0] = i;
        widgets[22].colors[0] = i;
        widgets[22].colors[1] = i;
        widgets[17].texts[0] = itm.name;
        widgets[17].colors[0] = i;
        widgets[17].colors[1] = i;
        widgets[18].texts = Util.wrapText(itm.description, '|', widgets[18].width);
        StringBuffer sb = new StringBuffer();
        sb.append(itm.price);
        sb.append("银");
        widgets[22].texts[0] = sb.toString();
        // params[1] is always style*10, and refresh runs after both params are set. The colour is
        // returned to the caller.
        widgets[19].params[1] = (short)(style * 10);
        widgets[20].params[1] = (short)(style * 10);
        widgets[19].refresh();
        widgets[20].refresh();
        return i;
    }

    /**
     * 释放图片引用
     */
    public void releaseImages()
    {
        widgets[16].image = null;
    }

    /**
     * 显示两件装备的属性差别
     */
    public void compareEquipment(Equipment current, Equipment candidate)
    {
        // Seven values are compared: baseStats[0..5] and hpAmount. A null item counts as all zeros
        // on its side.
        int[] oldStats = new int[7];

        if (current == null) {
            for (int i = 0; i < 7; i++) {
                oldStats[i] = 0;
            }
        } else {
            for (int j = 0; j < 7; j++) {
                if (j < 6)
                    oldStats[j] = current.baseStats[j];
                else
                    oldStats[j] = current.hpAmount;
            }
        }

        int[] newStats = new int[7];

        for (int k = 0; k < 7; k++) {
            if (candidate == null) {
                newStats[k] = 0;
                continue;
            }

            if (k < 6)
                newStats[k] = candidate.baseStats[k];
            else
                newStats[k] = candidate.hpAmount;
        }

        StringBuffer sb = new StringBuffer();

        // Differences at positions 3 and 4 are divided by 100, as in setUnit. Old 1200 and new 950
        // give -2, shown "-2". Division truncates toward zero, so a difference of -50 shows "+0".
        for (int l = 0; l < 7; l++) {
            int i1;
            if (l == 4 || l == 3)
                i1 = (newStats[l] - oldStats[l]) / 100;
            else
                i1 = newStats[l] - oldStats[l];

            sb.delete(0, sb.length());

            if (i1 >= 0)
                sb.append("+");
            else
                sb.append("-");

            sb.append(Math.abs(i1));
            widgets[1].texts[l] = sb.toString();
        }
    }

    /**
     * 设置部件宽度，为0时隐藏
     */
    public void setSlotVisible(int i, int j, int k)
    {
        // Applies to j consecutive widgets from i. A width of 0 hides them; any other value shows
        // them with that width.
        for (int l = 0; l < j; l++) {
            if (k == 0) {
                widgets[i + l].visible = false;
                continue;
            }

            widgets[i + l].visible = true;
            widgets[i + l].width = (short)k;
        }
    }

    /**
     * 按区域摆放前两个部件
     */
    public void setBounds(int i, int j, int k, int l)
    {
        // (i,j) is the corner and (k,l) the size. Widget 0 is aligned bottom-left and widget 1
        // bottom-right, with params[2],[3] copying each position. x 10, y 20, size 100x50, heights
        // 12 and widget 1 width 30 give widget 0 at (10,58) and widget 1 at (80,58).
        int i1 = j + l;
        int j1 = i + k;
        widgets[0].x = (short)i;
        widgets[0].y = (short)(i1 - widgets[0].height);
        widgets[0].params[2] = widgets[0].x;
        widgets[0].params[3] = widgets[0].y;
        widgets[1].x = (short)(j1 - widgets[1].width);
        widgets[1].y = (short)(i1 - widgets[1].height);
        widgets[1].params[2] = widgets[1].x;
        widgets[1].params[3] = widgets[1].y;
    }

    /**
     * 按比例设置进度条宽度
     */
    public void setBar(int i, int j, int k, int l, int i1)
    {
        // The width is k*i1/l with integer division, and 0 when k or l is 0. For example 30, 60
        // and 74 give 37. A zero width hides the widgets; otherwise they are shown at that width.
        int j1 = 0;

        if (k != 0 && l != 0) {
            j1 = (k * i1) / l;
        }

        for (int k1 = 0; k1 < j; k1++) {
            if (j1 == 0) {
                widgets[i + k1].visible = false;
                continue;
            }

            widgets[i + k1].visible = true;
            widgets[i + k1].width = (short)j1;
        }
    }

    /**
     * 以字码显示数值
     */
    public void setText(int i, int j)
    {
        // The number's decimal string is turned into glyphs by Util.parseGlyphs.
        widgets[i].glyphs[0] = Util.parseGlyphs(String.valueOf(j));
    }

    /**
     * 直接设置字码
     */
    public void setGlyphs(int i, short[] glyphs)
    {
        widgets[i].glyphs[0] = glyphs;
    }

    /**
     * 设置比例
     */
    public void setRatio(int i, int j, int k, char c)
    {
        // Joins as j, c, k: 12, '/' and 40 give "12/40" before glyph conversion.
        StringBuffer sb = new StringBuffer();
        sb.append(j);
        sb.append(c);
        sb.append(k);
        widgets[i].glyphs[0] = Util.parseGlyphs(sb.toString());
    }

    /**
     * 队列显示
     */
    public void setMember(Team cr, int i)
    {
        // Widgets 0-2 are the normal markers and 3-5 the highlighted ones, and all start hidden. A
        // unit at position p uses widget 2-p, so position 0 maps to widget 2. Member i gets the
        // highlighted one. Both are placed at slotOffsets[k], so count must not exceed 3 and
        // positions must be 0..2.
        for (int j = 0; j < 3; j++) {
            widgets[j].visible = false;
            widgets[j + 3].visible = false;
        }

        for (int k = 0; k < cr.count; k++) {
            if (k == i)
                widgets[(3 - ((Team)cr).units[k].position - 1) + 3].visible = true;
            else
                widgets[3 - ((Team)cr).units[k].position - 1].visible = true;

            widgets[3 - ((Team)cr).units[k].position - 1].x = (short)slotOffsets[k];
            widgets[3 - ((Team)cr).units[k].position - 1 + 3].x = (short)slotOffsets[k];
        }
    }

    /**
     * 装备显示
     */
    public void setEquipUnit(Unit u)
    {
        // An empty slot (-1) shows a placeholder; otherwise the equipment name is shown. There is
        // one text per equipment slot of the unit.
        for (int i = 0; i < u.equipment.length; i++) {
            if (u.equipment[i] == -1)
                widgets[38].texts[i] = "无";
            else
                widgets[38].texts[i] = Equipment.all[u.equipment[i]].name;
        }
    }

    /**
     * 显示当前选中装备的说明
     */
    public void showSlotInfo(Unit u)
    {
        // selection[0] picks the equipment slot whose description is shown.
        short id = u.equipment[selection[0]];

        if (id == -1)
            widgets[39].texts[0] = "无装备";
        else
            widgets[39].texts[0] = Equipment.all[id].description;
    }

    /**
     * 列出指定类别中可装备的物品
     */
    public short[] listEquippable(Unit u, int i)
    {
        // Keeps owned equipment of category i for which canUse returns 0, trimmed to the match
        // count. Row 0 of the name list is the unequip option, so displayed row r maps to
        // result[r-1]. Names come from GameData.equipNames.
        short[] candidates = new short[Game.party.equipIds.length];

        int j = 0;

        for (int k = 0; k < candidates.length; k++) {
            Equipment ug = Equipment.all[Game.party.equipIds[k]];

            if (ug.category == i && u.canUse(ug) == 0) {
                candidates[j++] = Game.party.equipIds[k];
            }
        }

        short[] result = new short[j];
        Util.arrayCopy(candidates, 0, result, 0, j);
        String[] names = new String[j + 1];
        names[0] = "卸下装备";

        for (int l = 0; l < result.length; l++) {
            names[l + 1] = GameData.equipNames[result[l]];
        }

        widgets[11].texts = names;
        return result;
    }

    /**
     * 根据当前选中项切换前两个部件的颜色
     */
    public void refreshTabs()
    {
        // Row 0 selected gives widget 0 colour 0 and widget 1 grey 0xcccccc; any other row swaps
        // them.
        if (selection[0] == 0) {
            widgets[0].colors[0] = 0;
            widgets[1].colors[0] = 0xcccccc;
        } else {
            widgets[0].colors[0] = 0xcccccc;
            widgets[1].colors[0] = 0;
        }
    }

    /**
     * 技能显示
     *
     * @return 技能索引集合
     */
    public short[] listSkills(Unit u)
    {
        // Returns the unit's own skills array. Every row gets icon glyph 7, and both widgets are
        // hidden when the unit has no skills.
        short[] skillIds = u.skills;
        Gear[] gd = new Gear[skillIds.length];

        for (int i = 0; i < skillIds.length; i++) {
            gd[i] = Gear.all[skillIds[i]];
        }

        widgets[1].texts = new String[gd.length];

        for (int j = 0; j < gd.length; j++) {
            widgets[1].texts[j] = gd[j].name;
        }

        widgets[0].glyphs[0] = new short[gd.length];

        for (int k = 0; k < gd.length; k++) {
            widgets[0].glyphs[0][k] = 7;
        }

        if (gd.length == 0) {
            widgets[0].visible = false;
            widgets[1].visible = false;
        } else {
            widgets[0].visible = true;
            widgets[1].visible = true;
        }

        return skillIds;
    }

    /**
     * 显示技能说明
     */
    public void showSkill(short id)
    {
        // Same fill rule as showEntry: -1 shows a fixed message, and the wrapped lines go into the
        // existing slots of widgets[28], with the rest blanked.
        String s = null;

        if (id == -1)
            s = "没有任何技能";
        else
            s = Gear.all[id].description;

        String[] lines = Util.wrapText(s, '|', widgets[28].width - Game.font.getHeight());

        for (int j = 0; j < widgets[28].texts.length; j++) {
            if (j >= lines.length)
                widgets[28].texts[j] = "";
            else
                widgets[28].texts[j] = lines[j];
        }
    }

    /**
     * 文本显示
     */
    public void setTitle(String s)
    {
        // Replaces only the first text of widgets[0].
        widgets[0].texts[0] = s;
    }
}
