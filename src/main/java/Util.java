import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Numbers, arrays, text wrapping, digit glyphs, the purchase and the music.
 */
public class Util {
	public static boolean musicOn = true;
	public static int musicId = 0;
	public static boolean musicLoop = true;
	private static Player player = null;
	private static final Random random = new Random();

	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	// Keeps value in min..max, going round from one end to the other
	public static int wrap(int value, int min, int max) {
		int n = max - min + 1;
		// Java's % can be negative, so n is added before the second %. For example, wrap(-1, 0, 4)
		// is 4 and wrap(5, 0, 4) is 0.
		return min + ((value - min) % n + n) % n;
	}

	// A random number from min to max, both included
	public static int randomInt(int min, int max) {
		// The mask drops the sign so the remainder is never negative. Needs max >= min.
		return min + (random.nextInt() & 0x7fffffff) % (max - min + 1);
	}

	public static void arrayCopy(Object src, int srcPos, Object dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	// Digits to glyph numbers: '0'..'9' are 0..9, '/' 10, '+' 11, '-' 12
	public static short[] parseGlyphs(String s) {
		short[] glyphs = new short[s.length()];
		for (int i = 0; i < glyphs.length; i++) {
			char c = s.charAt(i);
			// Any other character gives c - '0' as it is; a space gives -16.
			glyphs[i] = (short) (c == '/' ? 10 : c == '+' ? 11 : c == '-' ? 12 : c - '0');
		}
		return glyphs;
	}

	// Breaks text into lines at the separator and where a line grows wider than width pixels;
	// the #rrggbb colour codes stay in the text and take no width
	public static String[] wrapText(String s, char separator, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == separator) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			} else if (c == '#' && i + 7 <= s.length()) {
				line.append(s.substring(i, i + 7));
				i += 6;
			} else {
				int w = Game.font.charWidth(c);
				// Only a non-empty line is broken, so a character wider than width still gets a
				// line of its own.
				if (lineWidth + w > width && line.length() > 0) {
					lines.addElement(line.toString());
					line.setLength(0);
					lineWidth = 0;
				}
				line.append(c);
				lineWidth += w;
			}
		}
		// Always at least one line, so empty text gives one empty string. A trailing separator
		// adds no empty last line.
		if (line.length() > 0 || lines.size() == 0)
			lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// The SMS billing of the original game; true only when the purchase is paid
	public static boolean purchase(int code) {
		return SmsBilling.request(code);
	}

	// Plays /music<id>.mid; silent when the music is off or the device cannot play it
	public static void playMusic(int id, boolean loop) {
		musicId = id;
		musicLoop = loop;
		// The old player is closed before the music-off check, so a call with music off silences
		// it. musicId and musicLoop keep the request even when nothing plays.
		stopMusic();
		if (!musicOn)
			return;
		try {
			InputStream in = Util.class.getResourceAsStream("/music" + id + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			// -1 loops without end, and 1 plays once.
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		} catch (Throwable e) {
			// Any failure, a missing file included, leaves no player, so stopMusic has nothing to
			// close.
			player = null;
		}
	}

	public static void stopMusic() {
		if (player == null)
			return;
		try {
			// Errors from close are ignored, and player is cleared either way.
			player.close();
		} catch (Throwable e) {
		}
		player = null;
	}
}
