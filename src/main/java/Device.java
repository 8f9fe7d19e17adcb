import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen size, clipping, image transforms and the key state.
 * Key masks: UP 1, RIGHT 4, DOWN 16, LEFT 64, FIRE 256, left soft key 512, right soft key 1024.
 */
public class Device {
	public static int screenWidth = 240, screenHeight = 320;
	public static int lineHeight = 18;
	public static boolean softKeysSwapped = false;
	// held: keys down now; latched: pressed since the last poll; pressed: pressed in this frame
	private static int held = 0, latched = 0, pressed = 0;

	public static void keyDown(int mask) {
		held |= mask;
		latched |= mask;
	}

	public static void keyUp(int mask) {
		held &= ~mask;
	}

	public static void pollKeys() {
		// pressed holds the presses of one frame. clearKeys drops them so one press is not used
		// twice.
		pressed = latched;
		latched = 0;
	}

	public static void clearKeys() {
		pressed = 0;
	}

	public static void resetKeys() {
		held = latched = pressed = 0;
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	/**
	 * Also true while the key stays down, so a held direction keeps moving a cursor.
	 */
	public static boolean isRepeated(int mask) {
		return ((pressed | held) & mask) != 0;
	}

	public static boolean isConfirmPressed() {
		// FIRE counts, plus the left soft key, or the right one when the soft keys are swapped.
		return isPressed(256 | (softKeysSwapped ? 1024 : 512));
	}

	public static boolean isBackPressed() {
		return isPressed(softKeysSwapped ? 512 : 1024);
	}

	public static boolean isAnyKeyPressed() {
		return pressed != 0;
	}

	public static int getTransform(boolean mirrorX, boolean mirrorY) {
		// Mirroring both axes is the same as a 180 degree rotation.
		if (mirrorX)
			return mirrorY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
		return mirrorY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
	}

	public static void setClip(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
