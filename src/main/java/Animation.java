import javax.microedition.lcdui.Graphics;

/**
 * A sprite playing one of its sheet's animations, drawn with its feet at x, y.
 */
public class Animation {
	public SpriteSheet sheet = null;
	public int x = 0, y = 0, homeX = 0, homeY = 0, dx = 0, dy = 0, dropOffset = 0;
	public boolean active = true, visible = true, flipped = false, finished = false;
	// true: the animation loops; false: it plays once and is then finished
	public boolean looping = false;
	private int anim = -1, step = 0, ticks = 0;

	/**
	 * Copies sheet, place and flags from a, not from this. The copy starts with no animation and
	 * draws nothing until setAnim is called.
	 */
	public Animation copy(Animation a) {
		Animation c = new Animation();
		c.sheet = a.sheet;
		c.x = a.x;
		c.y = a.y;
		c.homeX = a.homeX;
		c.homeY = a.homeY;
		c.flipped = a.flipped;
		c.looping = a.looping;
		return c;
	}

	public void setAnim(int id, boolean restart) {
		if (id == anim && !restart)
			return;
		anim = id;
		step = ticks = 0;
		finished = false;
	}

	private short[] frames() {
		if (sheet == null || anim < 0 || anim >= sheet.frameTable.length || sheet.frameTable[anim].length == 0)
			return null;
		return sheet.frameTable[anim];
	}

	// Moves on one frame
	public void refresh() {
		short[] f = frames();
		if (f == null || finished)
			return;
		// A frame lasts the value above bit 10 in ticks, at least 1. The generated sheets use 2.
		if (++ticks < Math.max(1, (f[step] & 0xFFFF) >> 10))
			return;
		ticks = 0;
		if (++step < f.length)
			return;
		if (looping) {
			step = 0;
		} else {
			// A one-shot animation holds its last frame.
			step = f.length - 1;
			finished = true;
		}
	}

	public void draw(Graphics g, int offsetX, int offsetY) {
		short[] f = frames();
		if (f == null || sheet.image == null)
			return;
		short[] r = sheet.getFrameData();
		int n = (f[step] & 0x3ff) * 4;
		g.drawRegion(sheet.image, r[n], r[n + 1], r[n + 2], r[n + 3], Device.getTransform(flipped, false),
				x + offsetX, y + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void release() {
		sheet = null;
		active = false;
	}
}
