import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One drawable element of a panel, drawn by its type:
 * 0 image region, 1 filled rectangle or bar, 2 text list, 3 glyph row, 4 text paragraph (lines as they are,
 * else text or the first of texts wrapped to the width), 5 frame,
 * 6 origin of the widgets that follow, 12 selection cursor.
 * params: [0] transform; [1..4] image region; [2], [3] start of a moving widget; [4] rows of a list;
 * [5] text alignment (2 centred); [7], [8] scroll offset and [9], [10] scroll a frame of an image;
 * [7], [8] glyph size, [9] 1 when glyphs go down, [10] their gap; [11] 1 + the panel selection a
 * list, glyph row or cursor follows; [12] columns.
 * colors: [0] colour, [1] colour of the selected entry.
 */
public class Widget {
	// origin of the widgets loaded next in a panel, set by a type 6 widget
	public static int originX = 0, originY = 0;
	public DetailPanel owner = null;
	public int type = 0;
	public boolean visible = true, moving = false, flashing = false;
	public short x, y, width, height, posX, posY;
	public short[] params = new short[13];
	public int[] colors = { 0, 0xff0000 };
	public String[] texts = new String[0];
	public String text = null;
	public String[] lines = null;
	public short[][] glyphs = { new short[0] };
	public Image image = null;
	public int scrollOffset = 0;
	private final Game game;
	// frames drawn since the last refresh
	private int time = 0;

	public Widget(Game game) {
		this.game = game;
	}

	public void load(DataInputStream stream) throws IOException {
		type = stream.readByte();
		// Offsets from the last type 6 widget loaded. The origin is static, so it carries into
		// later panels and files until another type 6 sets it.
		x = (short) (stream.readShort() + originX);
		y = (short) (stream.readShort() + originY);
		width = stream.readShort();
		height = stream.readShort();
		visible = stream.readBoolean();
		// The file may give at most 13 params and 2 colours.
		int n = stream.readByte();
		for (int i = 0; i < n; i++)
			params[i] = stream.readShort();
		n = stream.readByte();
		for (int i = 0; i < n; i++)
			colors[i] = stream.readInt();
		texts = new String[stream.readByte()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = stream.readUTF();
		n = stream.readByte();
		// There is always at least one glyph row, so glyphs[0] exists even when the file gives
		// none.
		glyphs = new short[Math.max(1, n)][0];
		for (int i = 0; i < n; i++) {
			glyphs[i] = new short[stream.readByte()];
			for (int j = 0; j < glyphs[i].length; j++)
				glyphs[i][j] = stream.readShort();
		}
		String path = stream.readUTF();
		// An empty path means no image.
		if (path.length() > 0)
			image = Game.loadImage(path);
		if (type == 6) {
			originX = x;
			originY = y;
			// Type 6 only moves the origin; paint has no case for it.
			visible = false;
		}
		// posX and posY keep the loaded place as the end point of a move.
		posX = x;
		posY = y;
	}

	public void refresh() {
		time = 0;
	}

	public void release() {
		image = null;
	}

	private int selected() {
		// params[11] counts from 1, so 0 means no selection and 3 follows owner.selection[2]. With
		// no selection this returns -1.
		return params[11] > 0 ? owner.selection[params[11] - 1] : -1;
	}

	private static int glide(int from, int to, int frame) {
		// Moves frame pixels toward to and stops there: glide(0, 10, 4) is 4, and at frame 12 it
		// is 10.
		return from < to ? Math.min(to, from + frame) : Math.max(to, from - frame);
	}

	public void paint(Graphics g, int frame, int maxFrame, int mode) {
		if (!visible)
			return;
		int px = x, py = y;
		if (moving) {
			// A moving widget starts at params[2], [3] and ends at posX, posY.
			px = glide(params[2], posX, frame);
			py = glide(params[3], posY, frame);
		}
		if (flashing)
			px += (frame & 1) * 4 - 2;
		g.setColor(colors[0]);
		switch (type) {
		case 0:
			drawImage(g, px, py);
			break;
		case 1:
			g.fillRect(px, py, width, height);
			break;
		case 2:
			drawTexts(g, px, py);
			break;
		case 3:
			drawGlyphs(g, px, py);
			break;
		case 4:
			// lines comes first, then text, then texts[0]. Wrapping at '|' is redone every frame.
			String[] ls = lines != null ? lines : Util.wrapText(text != null ? text : texts.length > 0 ? texts[0] : "", '|', width);
			for (int i = 0; i < ls.length; i++)
				g.drawString(ls[i], px, py + i * Device.lineHeight, Graphics.TOP | Graphics.LEFT);
			break;
		case 5:
			GameMenus.drawFrame(g, px, py, width, height, true);
			break;
		case 12:
			// With no selection the cursor sits on the first cell. Cell s is at column s %
			// columns, row s / columns, so s=5 with 2 columns is column 1, row 2.
			int s = Math.max(0, selected()), columns = Math.max(1, params[12]);
			g.drawRect(px + s % columns * width, py + s / columns * height, width - 1, height - 1);
			break;
		}
		// Counts only visible frames. refresh sets it back to 0, which restarts a scroll.
		time++;
	}

	// The region once, or tiled over the widget and scrolling when the widget is larger
	private void drawImage(Graphics g, int px, int py) {
		int w = params[3], h = params[4];
		if (image == null || w <= 0 || h <= 0)
			return;
		// Drawn once when the widget fits within the region both ways; otherwise tiled.
		if (width <= w && height <= h) {
			game.drawRegion(image, params[1], params[2], w, h, params[0], px, py, 0);
			return;
		}
		// The clip is saved and restored so the tile clipping does not cut what is drawn later.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(px, py, width, height);
		// The offset stays in 0..w-1 even at negative speed: start 0, speed -3, time 2 and w 16
		// give 10.
		int ox = ((params[7] + time * params[9]) % w + w) % w, oy = ((params[8] + time * params[10]) % h + h) % h;
		// Starting at minus the offset, so the first tile covers the top-left edge.
		for (int ty = -oy; ty < height; ty += h)
			for (int tx = -ox; tx < width; tx += w)
				game.drawRegion(image, params[1], params[2], w, h, params[0], px + tx, py + ty, 0);
		g.setClip(cx, cy, cw, ch);
	}

	private void drawTexts(Graphics g, int px, int py) {
		int columns = Math.max(1, params[12]), lh = Device.lineHeight;
		// Rows come from params[4], else as many lines as fit the height, at least one.
		int rows = params[4] > 0 ? params[4] : Math.max(1, height / lh), sel = scroll(rows, columns);
		int cell = width / columns;
		// Only entries from scrollOffset that fit rows * columns are drawn, and null entries leave
		// a gap.
		for (int i = scrollOffset; i < texts.length && i < scrollOffset + rows * columns; i++) {
			if (texts[i] == null)
				continue;
			g.setColor(i == sel ? colors[1] : colors[0]);
			int tx = px + (i % columns) * cell, ty = py + (i - scrollOffset) / columns * lh;
			if (params[5] == 2)
				g.drawString(texts[i], tx + cell / 2, ty, Graphics.TOP | Graphics.HCENTER);
			else
				g.drawString(texts[i], tx, ty, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Keeps the selected entry among the rows shown; returns the selection
	private int scroll(int rows, int columns) {
		int sel = selected();
		// Scrolling up snaps to the start of the selected row, and scrolling down puts that row
		// last. With 3 rows, 2 columns and sel 9 the offset becomes 4. No selection leaves the
		// offset.
		if (sel >= 0 && sel < scrollOffset)
			scrollOffset = sel / columns * columns;
		if (sel >= scrollOffset + rows * columns)
			scrollOffset = (sel / columns - rows + 1) * columns;
		return sel;
	}

	// Glyphs across, or down and scrolled when the widget has rows
	private void drawGlyphs(Graphics g, int px, int py) {
		// With no rows set, up to 99 glyphs are taken; the list scrolls as one column.
		int w = params[7], h = params[8], step = params[10], rows = params[4] > 0 ? params[4] : 99, sel = scroll(rows, 1);
		if (image == null || w <= 0)
			return;
		for (int r = 0; r < glyphs.length; r++) {
			// Across starts at 0 yet stops at scrollOffset + rows, while down starts at
			// scrollOffset.
			for (int i = params[9] == 0 ? 0 : scrollOffset; glyphs[r] != null && i < glyphs[r].length && i < scrollOffset + rows; i++) {
				int n = glyphs[r][i];
				// Glyphs are w-wide cells of one strip. Negative numbers and cells past the image
				// width are skipped.
				if (n < 0 || (n + 1) * w > image.getWidth())
					continue;
				// Across, glyph i steps right by w + gap and row r steps down; going down, the two
				// swap.
				int gx = px + (params[9] == 0 ? i * (w + step) : r * (w + step));
				int gy = py + (params[9] == 0 ? r * (h + step) : (i - scrollOffset) * (h + step));
				game.drawRegion(image, n * w, 0, w, h, 0, gx, gy, 0);
				// The selection is matched against the glyph index in every row.
				if (i == sel) {
					g.setColor(colors[1]);
					g.drawRect(gx - 1, gy - 1, w + 1, h + 1);
				}
			}
		}
	}
}
