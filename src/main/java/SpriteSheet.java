import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * An image cut into frames, with a table of animations.
 * path.bin holds the frame rectangles (x, y, w, h) and the animations; path + code + .png the image.
 */
public class SpriteSheet {
	public Image image = null;
	// per animation, its frames: (duration << 10) | frame number
	public short[][] frameTable = new short[0][];
	private short[] frames = new short[0];
	private final String path;

	/**
	 * The .bin is read at once, the image only when loadNow is set, else later through load(code).
	 * A read error is printed and leaves the tables as far as they got.
	 */
	public SpriteSheet(String path, int code, boolean loadNow) {
		this.path = path;
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path + ".bin"));
			// Four shorts per frame: a count of 3 frames reads 12 values.
			frames = new short[in.readShort() * 4];
			for (int i = 0; i < frames.length; i++)
				frames[i] = in.readShort();
			frameTable = new short[in.readShort()][];
			for (int i = 0; i < frameTable.length; i++) {
				frameTable[i] = new short[in.readShort()];
				for (int j = 0; j < frameTable[i].length; j++)
					frameTable[i][j] = in.readShort();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loadNow)
			load(code);
	}

	public void load(int code) {
		// The code picks the image: path "a" with code 2 reads a2.png.
		image = Game.loadImage(path + code + ".png");
	}

	public void release() {
		image = null;
	}

	public short[] getFrameData() {
		return frames;
	}
}
