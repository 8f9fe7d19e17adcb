import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static menu, dialog and text helpers. Every interactive method runs its own blocking loop: poll
 * keys, draw, handle one key, clear keys, flush, then sleep 60 ms.
 */
public class GameMenus {
	// Theme Color
	public static int borderColor = 0xEEDFC0, selectedTextColor = 0xFF0000, textColor = 0, shadowColor = 0xFFFFFF;
	// Miscs
	public static int remainWidth = 0, remainHeight = 0, delayMillis = 10000;
	/**
	 * Loaded on first use and kept for the rest of the run.
	 */
	private static Image frameImage, buttonImage, arrowImage;

	// Menus
	private static String[] mainMenuItems = { "多倍经验", "四倍金钱", "继续游戏", "保存记录", "读取记录", "音乐设置", "退出游戏" };
	private static UiLayout uiLayout = null;
	/**
	 * Ids of the list currently shown, shared by the item, skill, equipment and shop menus. The
	 * item action and target menus close once it becomes empty.
	 */
	private static short[] pendingItemIds = null;
	/**
	 * 0 is gear, 1 is items, 2 is skill books, as used by applyItemToTarget and passed on to
	 * listInventory, showEntry and sellItem.
	 */
	private static int menuMode = 0;
	/**
	 * Widgets redrawn behind popups by drawActiveWidgets; each menu sets these before opening one.
	 */
	private static int[] activeWidgetIds = new int[0];
	private static Entity selectedItem = null;
	/**
	 * False while the current list is empty; it blocks moving and confirming so no empty array is
	 * indexed.
	 */
	private static boolean canSelect = true;

	/**
	 * Index 1 is the prompt shown by tryUnlockItem when money runs short.
	 */
	public static final String[] storyRewardPrompts = {
			"剧情奖励未开启，是否开启所有剧情奖励？",
			"金钱不足，破解3500银，赠送1500银。" };

	// Each method only runs while its code matches the integrity table
	public static int integrityCode14 = 0x10fc, integrityCode15 = 0x638a, integrityCode16 = 0xb24b, integrityCode17 = 0x5a90;

	/**
	 * Returns the pixel width str would take when drawn, skipping markup, with dx extra pixels
	 * after every visible character; null gives 0. Example: "ab" with 6-pixel glyphs and dx 1
	 * gives 14. Measuring also runs the markup, so textColor ends at the last '#' colour in str.
	 */
	public static int measureText(Graphics g, String str, int dx) {
		if (integrityCode17 != IntegrityTable.values[17])
			return 0;
		if (str == null)
			return 0;

		int width = 0, height = g.getFont().getHeight() + 2, cmdLen = 0;
		for (int i = 0; i < str.length(); i++) {
			int charWidth = g.getFont().charWidth(str.charAt(i));
			cmdLen = parseMarkup(str, 0, charWidth, height, i);
			if (cmdLen != 0) {
				// Skips the rest of the markup; the loop's own i++ supplies the final step.
				i += cmdLen - 1;
			} else {
				width += charWidth + dx;
			}
		}
		return width;
	}

	/**
	 * Returns how many characters of markup start at index i, or 0 for a plain character. A '|'
	 * sets remainWidth (dir 0) or remainHeight (other dir) to the given size minus 1. That leaves
	 * less room than one character, so the next drawn character forces a new line or column. A '#'
	 * must be followed by exactly six hex digits, which become textColor. A shorter tail throws
	 * StringIndexOutOfBoundsException and non-hex digits throw NumberFormatException.
	 */
	private static int parseMarkup(String str, int dir, int width, int height, int i) {
		if (integrityCode17 != IntegrityTable.values[17])
			return 0;
		int consumed = 0;
		char c = str.charAt(i);
		if (c == '|') {
			if (dir == 0)
				remainWidth = width - 1;
			else
				remainHeight = height - 1;
			consumed = 1;
		} else if (c == '#') {
			textColor = Integer.parseInt(str.substring(i + 1, i + 7), 16);
			consumed = 7;
		}
		return consumed;
	}

	/**
	 * Five nested fills, each inset by one pixel, give a 4-pixel border. width and height need to
	 * be at least 8 for every layer to show. The corner image is loaded even when drawCorner is
	 * false.
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean drawCorner) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;
		if (frameImage == null)
			frameImage = Game.loadImage("/ui_frame.png");

		// Draw background
		g.setColor(0x000000);
		g.fillRect(x, y, width, height);
		g.setColor(0xFCFCFA);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(0xF5C75C);
		g.fillRect(x + 2, y + 2, width - 4, height - 4);
		g.setColor(0x393B3A);
		g.fillRect(x + 3, y + 3, width - 6, height - 6);
		g.setColor(0xFFEFCE);
		g.fillRect(x + 4, y + 4, width - 8, height - 8);

		if (!drawCorner)
			return;

		// Draw four corner
		int cornerWidth = frameImage.getWidth(), cornerHeight = frameImage.getHeight();
		g.drawImage(frameImage, x, y, 0);
		Game.canvas.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Device.getTransform(true, false), x + width - cornerWidth, y, 0);
		Game.canvas.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Device.getTransform(false, true), x, y + height - cornerHeight, 0);
		Game.canvas.drawRegion(frameImage, 0, 0, cornerWidth, cornerHeight, Device.getTransform(true, true), x + width - cornerWidth, y + height - cornerHeight, 0);
	}

	/**
	 * button.png holds two equal halves side by side, the left one for the left key and the right
	 * one for the right key. Both sit on the bottom edge, and their sides swap when
	 * Device.softKeysSwapped is set.
	 */
	public static void drawButton(Graphics g, int x, int y, int width, int height, boolean showLeft, boolean showRight) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		if (buttonImage == null)
			buttonImage = Game.loadImage("/button.png");

		int wideWidth = buttonImage.getWidth() / 2, height2 = buttonImage.getHeight();
		if (showLeft)
			Game.canvas.drawRegion(buttonImage, 0, 0,
					wideWidth, height2, Device.getTransform(false, false),
					x + (Device.softKeysSwapped ? width - wideWidth : 0),
					y + height - height2, 0);
		if (showRight)
			Game.canvas.drawRegion(buttonImage, wideWidth, 0,
					wideWidth, height2, Device.getTransform(false, false),
					x + (Device.softKeysSwapped ? 0 : width - wideWidth),
					y + height - height2, 0);
	}

	/**
	 * arrow.png holds two halves: the right one is the up arrow at the top edge and the left one
	 * the down arrow at the bottom edge, both centred.
	 */
	public static void drawArrows(Graphics g, int x, int y, int width, int height, boolean showUp, boolean showDown) {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		if (arrowImage == null)
			arrowImage = Game.loadImage("/arrow.png");

		int wideWidth = arrowImage.getWidth() / 2, height2 = arrowImage.getHeight();
		if (showUp)
			Game.canvas.drawRegion(arrowImage, wideWidth, 0,
					wideWidth, height2, Device.getTransform(false, false),
					x + (width - wideWidth) / 2, y, 0);
		if (showDown)
			Game.canvas.drawRegion(arrowImage, 0, 0,
					wideWidth, height2, Device.getTransform(false, false),
					x + (width - wideWidth) / 2,
					y + height - height2, 0);
	}

	/**
	 * A frame with an optional icon and one line of text, centred together. Text advances
	 * charWidth + 1, matching the dx of 1 used to measure it. Example: box width 120 and content
	 * width 50 start the content 35 pixels in.
	 */
	public static void drawLabel(Graphics g, Image button, String str, int x, int y,
			int width, int height, boolean isFrame) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		int cmdLen = 0, height2 = 0, width2 = 0;
		drawFrame(g, x, y, width, height, isFrame);

		if (button != null) {
			// The 2 pixels are the gap between icon and text.
			width2 = button.getWidth() + 2;
			height2 = button.getHeight();
		}
		width2 += measureText(g, str, 1);
		int charWidth = 0, height3 = g.getFont().getHeight() + 2,
		currentX = x + (width - width2) / 2,
		currentY = y + (height - height2) / 2,
		textY = y + (height - height3) / 2 + 1;

		if (button != null) {
			g.drawImage(button, currentX, currentY, 0);
			currentX += button.getWidth() + 2;
		}
		if (str == null)
			return;
		// Must come after measureText above, which may have left textColor at a '#' colour from
		// str.
		textColor = 0;
		for (int i = 0; i < str.length(); i++) {
			charWidth = g.getFont().charWidth(str.charAt(i));
			cmdLen = parseMarkup(str, 0, charWidth, height3, i);
			if (cmdLen != 0) {
				i += cmdLen - 1;
			} else {
				g.setColor(textColor);
				g.drawChar(str.charAt(i), currentX, textY, 0);
				currentX += charWidth + 1;
			}
		}

	}

	/**
	 * Draws items in rows of column entries; count rows fit inside the frame. startLine is the
	 * item index of the first shown item, and -1 means the page holding current. alignment 0 is
	 * left-aligned, 1 gives each item a cell of (width - 12) / column pixels, and 2 centres each
	 * row.
	 */
	public static void drawList(Graphics g, Image[] imagesL, String[] labelsL,
			int x, int y, int width, int height, int startLine,
			int current, int column, int alignment, boolean highlightSelection) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		if (imagesL == null && labelsL == null)
			return;
		drawFrame(g, x, y, width, height, true);
		int total = (imagesL != null ? imagesL.length : labelsL.length);
		if (column > total)
			column = total;
		// A row is as tall as the font plus 2 or the tallest image, whichever is greater.
		int lineHeight = (labelsL != null ? g.getFont().getHeight() + 2 : 0), height2;
		int[] widthL = new int[total];
		for (int i = 0; i < total; i++) {
			widthL[i] += (imagesL != null ? imagesL[i].getWidth() + 2 : 0)
					+ (labelsL != null ? measureText(g, labelsL[i], 0) : -2);
			height2 = (imagesL != null ? imagesL[i].getHeight() : 0);
			if (height2 > lineHeight)
				lineHeight = height2;
		}
		// Content starts 8 pixels inside the frame. Rows that fit: (height - 16) / lineHeight; for
		// example height 120 and lineHeight 18 give 5 rows.
		int x2 = x + 6 + 2, y2 = y + 6 + 2,
		count = (height - 12 - 3 - 1) / lineHeight;
		// With no room for a row only the frame is drawn; this also keeps the divisions by column
		// * count below from dividing by zero.
		if (count <= 0) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}

		boolean hasCurrent = current > -1;
		int x3 = 0, start = startLine, width2 = (width - 12) / column, space = 5;
		if (start < 0) {
			start = 0;
		}
		// Clamps start to the first item of the last page. Example: 23 items, column 1 and count 5
		// give a page size of 5, so start is at most 20.
		if (start > total / (column * count) * column * count) {
			start = total / (column * count) * column * count;
		}
		// Jumps to the page that contains current. Example: current 7 and page size 5 give start
		// 5.
		if (startLine == -1 && hasCurrent) {
			start = current / (column * count) * column * count;
		}

		textColor = 0;
		for (int i = 0; i < count; i++) {
			// Get start x
			int rowWidth = 0;
			// This row width is only used for centred rows, and its 5-pixel gaps match space.
			for (int j = start + i * column; j < start + i * column + column && j < total; j++) {
				rowWidth += widthL[j];
				if (j != start + i * column)
					rowWidth += 5;
			}
			if (alignment == 1) {
				// With cells, the first item is centred in its cell and each following item starts
				// one cell further on.
				x3 = x + 6 + 2 + (width2 - widthL[start + i * column]) / 2;
				space = width2;
			} else if (alignment == 2) {
				x3 = x + (width - rowWidth) / 2;
			} else {
				x3 = x + 6 + 2;
			}

			boolean isLoopBreak = false;
			for (int j = start + i * column; j < start + i * column + column; j++) {
				if (j >= total) {
					isLoopBreak = true;
					break;
				}
				if (current == j && highlightSelection) {
					g.setColor(0x000000);
					g.drawRect(x3 - 2, y2 - 2, widthL[j] + 3, lineHeight + 3);
					g.setColor(borderColor);
					g.fillRect(x3 - 1, y2 - 1, widthL[j] + 2, lineHeight + 2);
				}

				int itemX = x3;
				if (imagesL != null) {
					g.drawImage(imagesL[j], x3, y2, 0);
					x3 += imagesL[j].getWidth() + 2;
				}
				if (labelsL != null) {
					// The current item's label is always drawn in selectedTextColor, even when
					// highlightSelection is false.
					if (current == j)
						g.setColor(selectedTextColor);
					else
						g.setColor(textColor);
					g.drawString(labelsL[j], x3, y2, 0);
					x3 += measureText(g, labelsL[j], 0);
				} else {
					x3 -= 2;
				}

				if (alignment == 1)
					x3 = itemX + space;
				else
					x3 += space;
			}
			y2 += lineHeight;
			// Stops after the row that ran out of items.
			if (isLoopBreak)
				break;
		}
		// Uses the startLine argument rather than the adjusted start, so with startLine -1 the up
		// arrow is never shown.
		drawArrows(g, x, y, width, height, startLine > 0, startLine + column * count < total);
	}

	/**
	 * Modal yes/no box of at most 160x180, centred, wrapping str on every frame. Returns true on
	 * confirm and false on back. There is no check that the text fits the height.
	 */
	public static boolean confirmDialog(Graphics g, String str) {
		if (integrityCode15 != IntegrityTable.values[15])
			return false;

		if (buttonImage == null)
			buttonImage = Game.loadImage("/button.png");

		int width = Math.min(160, Device.screenWidth), height = Math.min(180, Device.screenHeight),
		x = (Device.screenWidth - width) / 2, y = (Device.screenHeight - height) / 2;
		boolean isLoopBreak = false, result = false;
		while (!isLoopBreak) {
			Device.pollKeys();

			textColor = 0;
			drawFrame(g, x, y, width, height, true);
			// Reset on every frame because a '|' leaves remainWidth small.
			remainWidth = width - 6 - 6;
			int cmdLen = 0, height3 = g.getFont().getHeight() + 2,
			currentX = x + 6 + 2,
			currentY = y + 6 + 2;
			for (int i = 0; i < str.length(); i++) {
				int charWidth = g.getFont().charWidth(str.charAt(i));
				cmdLen = parseMarkup(str, 0, charWidth, height3, i);
				if (cmdLen != 0) {
					i += cmdLen - 1;
				} else {
					if (remainWidth < charWidth) {
						remainWidth = width - 6 - 6;
						currentX = x + 6 + 2;
						currentY += height3;
					}
					g.setColor(shadowColor);
					g.drawChar(str.charAt(i), currentX + 1, currentY + 1, 0);
					g.setColor(textColor);
					g.drawChar(str.charAt(i), currentX, currentY, 0);
					currentX += charWidth + 2;
					remainWidth -= charWidth + 2;
				}
			}
			drawButton(g, x, y, width, height, true, true);

			if (Device.isConfirmPressed()) {
				result = true;
				isLoopBreak = true;
			} else if (Device.isBackPressed()) {
				result = false;
				isLoopBreak = true;
			}

			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
		return result;
	}

	/**
	 * Util.purchase is called with required only after the dialog is confirmed, and its result is
	 * returned.
	 */
	public static boolean confirmUnlock(String str, int required) {
		if (integrityCode14 != IntegrityTable.values[14])
			return false;

		if (confirmDialog(Game.graphics, str + "游戏已破解一切免费"))
			return Util.purchase(required);
		return false;
	}

	/**
	 * Single-column picker that returns the index when key 256 is pressed; there is no cancel.
	 * count uses Device.lineHeight, which must equal drawList's font height + 2 for scrolling to
	 * stay in step.
	 */
	public static int selectFromList(Graphics g, String[] list, int x, int y,
			int width, int height, int selId, int alignment) {
		if (integrityCode14 != IntegrityTable.values[14])
			return 0;

		boolean isLoopBreak = false;
		int current = selId, start = 0,
		count = (height - 12 - 3 - 1) / Device.lineHeight;

		while (!isLoopBreak) {
			Device.pollKeys();
			drawList(g, null, list, x, y, width, height, start, current,
					1, alignment, false);

			if (Device.isPressed(1)) { // Up
				current--;
				current = Math.max(current, 0);
				if (current < start)
					start--;
			} else if (Device.isPressed(16)) { // Down
				current++;
				current = Math.min(current,
						list.length - 1);
				if (current > start + count * 1 - 1) {
					start++;
				}
			} else if (Device.isPressed(256)) {
				isLoopBreak = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
		return current;
	}

	/**
	 * delay is in 80 ms units, so 15 blocks for 1200 ms. Width is the text plus 20, kept between
	 * 120 and the screen width; height is 34.
	 */
	public static void showMessage(Graphics g, String str, int delay) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		delayMillis = delay * 80;
		int width = Util.clamp(measureText(g, str, 1) + 10 + 10,
				120, Device.screenWidth), height = 24 + 10;
		drawLabel(g, null, str,
				(Device.screenWidth - width) / 2,
				(Device.screenHeight - height) / 2,
				width, height, false);
		Game.canvas.flush();
		Game.pause(delayMillis);
	}

	/**
	 * Redraws the active widgets first so the message appears over the current menu instead of an
	 * old popup.
	 */
	public static void showBackdropMessage(Graphics g, String str, int delay) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		drawActiveWidgets(g);
		showMessage(g, str, delay);
	}

	/**
	 * Types str character by character inside a framed box. Any key press draws the rest of the
	 * current page at once. A full page pauses for delayMillis, clears the frame and carries on,
	 * with animation turned back on.
	 */
	public static void typeText(Graphics g, String str, int speed, int x, int y,
			int width, int height) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean isQuick = false;
		if (str == null)
			return;

		if (height < g.getFont().getHeight()) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}
		if (width < g.getFont().charWidth(str.charAt(0))) {
			System.out.println("Error: not enough WIDTH to draw.");
			return;
		}

		textColor = 0;
		// speed is in 80 ms units and sets the pause after each full page and at the end.
		delayMillis = speed * 80;
		drawFrame(g, x, y, width, height, true);
		remainWidth = width - 6 - 6;
		remainHeight = height - 6 - 6;

		int cmdLen = 0, height3 = g.getFont().getHeight(),
		currentX = x + 6 + 2,
		currentY = y + 6 + 2,
		x2 = 0;
		for (int i = 0; i < str.length(); i++) {
			Device.pollKeys();
			if (Device.isAnyKeyPressed())
				isQuick = true;
			int charWidth = g.getFont().charWidth(str.charAt(i));
			cmdLen = parseMarkup(str, 0, charWidth, height3, i);
			if (cmdLen != 0) {
				i += cmdLen - 1;
			} else {
				if (remainWidth < charWidth) {
					remainHeight -= height3 + 2;
					remainWidth = width - 6 - 6;
					currentX = x + 6 + 2;
					currentY += height3 + 2;
				}
				// The page counts as full once no more than one line of height remains.
				if (remainHeight <= height3) {
					isQuick = false;
					Game.canvas.flush();
					Game.pause(delayMillis);
					drawFrame(g, x, y, width, height, true);
					remainHeight = height - 6 - 6;
					remainWidth = width - 6 - 6;
					currentX = x + 6 + 2;
					currentY = y + 6 + 2;
				}

				if (!isQuick) {
					// Reveals each glyph in three steps through a growing clip: one third, one
					// half, then the full cell.
					for (int j = 3; j > 0; j--) {
						Device.setClip(g, currentX, currentY, (charWidth + 2) / j, (height3 + 2) / j);
						g.setColor(shadowColor);
						g.drawChar(str.charAt(i), currentX + 1, currentY + 1, 0);
						g.setColor(textColor);
						g.drawChar(str.charAt(i), currentX, currentY, 0);
						Device.resetClip(g);
						Game.canvas.flush();
					}
					Game.sleep(80L * 1);
				} else {
					g.setColor(shadowColor);
					g.drawChar(str.charAt(i), currentX + 1, currentY + 1, 0);
					g.setColor(textColor);
					g.drawChar(str.charAt(i), currentX, currentY, 0);
				}

				currentX += charWidth + 2;
				remainWidth -= charWidth + 2;
			}
		}
		Game.canvas.flush();
		Game.pause(delayMillis);
	}

	/**
	 * Types str into a grid of fixed charWidth x charHeight cells without drawing a frame. dir 0
	 * fills rows left to right. Any other dir fills columns top to bottom, starting at the right
	 * edge and moving left. When the area is full it waits for a key and repaints screen to clear
	 * it. isQuick is never set true here, so every character animates and then waits 120 ms.
	 */
	public static void typeTextInBox(Screen screen, Graphics g, String str, int speed, int dir,
			int x, int y, int width, int height, int charWidth, int charHeight) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		if (str == null)
			return;

		if (height < g.getFont().getHeight()) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}
		if (width < g.getFont().charWidth(str.charAt(0))) {
			System.out.println("Error: not enough WIDTH to draw.");
			return;
		}

		textColor = 0;
		remainWidth = width;
		remainHeight = height;
		int cmdLen = 0,
		currentX = x,
		currentY = y;
		if (dir == 1)
			currentX = x + width - charWidth;

		boolean isQuick = false;
		for (int i = 0; i < str.length(); i++) {
			// The fixed cell size is passed in, so a '|' always leaves one pixel less than a cell
			// and forces the next row or column.
			cmdLen = parseMarkup(str, dir, charWidth, charHeight, i);
			if (cmdLen != 0) {
				i += cmdLen - 1;
			} else {
				if (dir == 0) {
					if (remainWidth < charWidth) {
						remainHeight -= charHeight;
						remainWidth = width;
						currentX = x;
						currentY += charHeight;
					}
					if (remainHeight < charHeight) {
						isQuick = false;
						Game.canvas.flush();
						Game.waitForKey();
						screen.paint(g);
						remainHeight = height;
						remainWidth = width;
						currentX = x;
						currentY = y;
					}
				} else {
					if (remainHeight < charHeight) {
						remainWidth -= charWidth;
						remainHeight = height;
						currentY = y;
						currentX -= charWidth;
					}
					if (remainWidth < charWidth) {
						isQuick = false;
						Game.canvas.flush();
						Game.waitForKey();
						screen.paint(g);
						remainHeight = height;
						remainWidth = width;
						currentX = x + width - charWidth;
						currentY = y;
					}
				}

				if (!isQuick) {
					for (int j = 3; j > 0; j--) {
						Device.setClip(g, currentX, currentY, (charWidth + 2) / j, (charHeight + 2) / j);
						g.setColor(shadowColor);
						g.drawChar(str.charAt(i), currentX + 1, currentY + 1, 0);
						g.setColor(textColor);
						g.drawChar(str.charAt(i), currentX, currentY, 0);
						Device.resetClip(g);
						Game.canvas.flush();
					}
					Game.sleep(120L);
				} else {
					g.setColor(shadowColor);
					g.drawChar(str.charAt(i), currentX + 1, currentY + 1, 0);
					g.setColor(textColor);
					g.drawChar(str.charAt(i), currentX, currentY, 0);
				}

				if (dir == 0) {
					currentX += charWidth;
					remainWidth -= charWidth;
				} else {
					currentY += charHeight;
					remainHeight -= charHeight;
				}
			}
		}
		Game.canvas.flush();
		Game.waitForKey();
	}

	/**
	 * Wraps str at '|' into lines of screen width minus 25 and pages by whole screens; back
	 * leaves. Example: 12 lines with 5 per page give pages 0 to 2.
	 */
	public static void showScrollText(Graphics g, String str, boolean drawVer) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean isLoopBreak = false;
		String[] list = Util.wrapText(str, '|', Device.screenWidth - 10 - 15);
		if (drawVer) {
			String[] temp = list;
			list = new String[list.length + 1];
			Util.arrayCopy(temp, 0, list, 0, temp.length);
			list[list.length - 1] = "版本:1.00";
		}
		int count = (Device.screenHeight - 12 - 3 - 1) / Device.lineHeight, current = 0;

		while (!isLoopBreak) {
			Device.pollKeys();
			drawList(g, null, list, 0, 0, Device.screenWidth, Device.screenHeight, current * count,
					-1, 1, drawVer ? 2 : 0, false);
			if (Device.isPressed(1)) {
				current--;
				current = Math.max(current, 0);
			} else if (Device.isPressed(16)) {
				current++;
				current = Math.min(current, (list.length - 1)
						/ count);
			} else if (Device.isBackPressed()) {
				isLoopBreak = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Loads the layout only once. Every method that uses uiLayout.widgets needs this to have run
	 * first.
	 */
	public static void initSysUi() {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		if (uiLayout == null) {
			uiLayout = new UiLayout(Game.canvas);
			uiLayout.load("/sysui.bin");
		}
	}

	public static void resetScreen() {
		if (integrityCode14 != IntegrityTable.values[14])
			return;
	}

	/**
	 * Up and down wrap at both ends, and startLine follows so the selection stays visible. The
	 * window is 128 wide and just tall enough for all items, up to the screen height.
	 */
	public static void showPauseMenu(Graphics g) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		if (Util.musicOn)
			mainMenuItems[5] = "关闭音乐";
		else
			mainMenuItems[5] = "音乐开启";

		int column = 1, width = 128, height = Math.min(Device.screenHeight, mainMenuItems.length
				* Device.lineHeight + 12 + 3 + 1), selectedIndex = 0,
		startLine = 0, currentX = (Device.screenWidth - width) / 2,
		currentY = (Device.screenHeight - height) / 2,
		count = (height - 12 - 3 - 1) / Device.lineHeight;

		boolean exit = false;
		while (!exit) {
			Device.pollKeys();
			drawList(g, null, mainMenuItems, currentX, currentY, width, height, startLine,
					selectedIndex, column, 2, false);
			if (Device.isPressed(1)) { // UP
				selectedIndex--;
				if (selectedIndex < startLine)
					startLine--;
				if (selectedIndex < 0) {
					selectedIndex = mainMenuItems.length - 1;
					// Shows the last page. Example: 7 items and 5 rows give startLine 2.
					startLine = Math.max(0, mainMenuItems.length - count * column);
				}
			} else if (Device.isPressed(16)) { // Down
				selectedIndex++;
				if (selectedIndex > startLine + count * column - 1)
					startLine++;
				if (selectedIndex >= mainMenuItems.length) {
					selectedIndex = 0;
					startLine = 0;
				}
			} else if (Device.isConfirmPressed()) {
				switch (selectedIndex) {
				case 0: // 多倍经验
				{
					// Raises the multiplier one step per confirmed purchase (code 10), up to 4.
					if (Game.expMultiplier == 4) {
						showMessage(Game.graphics, "已经到达上限", 20);
					} else {
						StringBuffer buffer = new StringBuffer();
						buffer.append("增加获得经验倍数(当前为");
						buffer.append(Game.expMultiplier);
						buffer.append("倍)");
						buffer.append('|');
						if (confirmUnlock(buffer.toString(), 10)) {
							Game.expMultiplier++;
							showMessage(Game.graphics, "破解成功", 15);
							showMessage(Game.graphics, "当前倍数：" + Game.expMultiplier, currentY);
							Game.saveRecord(2);
							exit = true;
						} else {
							showMessage(Game.graphics, "破解失败", 15);
							exit = true;
						}
					}
					break;
				}
				case 1: // 四倍金钱
				{
					if (Game.moneyMultiplier == 4) {
						showMessage(Game.graphics, "已经开启", 20);
					} else {
						StringBuffer buffer = new StringBuffer();
						buffer.append("开启战斗后获得四倍金钱奖励。");
						if (confirmUnlock(buffer.toString(), 19)) {
							Game.moneyMultiplier = 4;
							showMessage(Game.graphics, "破解成功", 15);
							Game.saveRecord(2);
							exit = true;
						} else {
							showMessage(Game.graphics, "破解失败", 15);
							exit = true;
						}
					}
					break;
				}
				case 2: // 继续游戏
					exit = true;
					break;
				case 3: // 保存记录
					Game.saveRecord(1);
					showMessage(Game.graphics, "记录保存完成", 15);
					break;
				case 4: // 读取记录
					// The record must be loaded before it is applied.
					Game.loadRecord();
					Game.applyRecord();
					exit = true;
					break;
				case 5: // 音乐设置
					Util.musicOn = !Util.musicOn;
					if (Util.musicOn) {
						mainMenuItems[5] = "关闭音乐";
						Util.playMusic(Util.musicId, Util.musicLoop);
					} else {
						mainMenuItems[5] = "音乐开启";
						Util.stopMusic();
					}
					break;
				case 6: // 退出游戏
					Game.changeState(0, -1, -1, -1);
					exit = true;
					break;
				}
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Tab bar with six entries; left and right wrap over 0..5. Confirm runs the chosen submenu
	 * inside a 176x220 area offset by (32, 50). Device.screenWidth and screenHeight are
	 * overwritten meanwhile, so the submenus centre on that area.
	 */
	public static void runCharacterMenu(Graphics g, Screen lastScreen) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		boolean exit = false;
		int num = 0, currentId = 0;
		uiLayout.widgets[0].setMoney(Game.party.money);

		while (!exit) {
			Device.pollKeys();
			if (Device.isPressed(64) || Device.isPressed(4)) { // Left/Right
				currentId = uiLayout.widgets[0].selection[0];
				if (Device.isPressed(64))
					currentId--;
				else
					currentId++;
				uiLayout.widgets[0].selection[0] = Util.wrap(currentId, 0, 5);
			}
			if (Device.isConfirmPressed()) {
				// The backdrop is painted before the translate, so it covers the whole screen.
				lastScreen.paint(g);
				g.translate(32, 50);
				Device.setClip(g, 0, 0, 176, 220 + 1);
				Device.screenWidth = 176;
				Device.screenHeight = 220;
				switch (uiLayout.widgets[0].selection[0]) {
				case 0:
					runCharacterSelect(g);
					break;
				case 1:
					runEquipMenu(g);
					break;
				case 2:
					runItemMenu(g);
					break;
				case 3:
					runSkillMenu(g);
					break;
				case 4:
					runSkillBookMenu(g);
					break;
				case 5:
					runStoryMenu(g);
					break;
				}
				// Restores fixed 240x320 values, not whatever was set before; the translate is
				// undone last so clip and offset unwind in reverse order.
				Device.screenWidth = 240;
				Device.screenHeight = 320;
				Device.resetClip(g);
				g.translate(-32, -50);
				// Submenus can change money, so the bar is refreshed after each one.
				uiLayout.widgets[0].setMoney(Game.party.money);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			lastScreen.paint(g);
			uiLayout.widgets[0].draw(g, num, 0);
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
			num++;
		}
	}

	public static void runCharacterSelect(Graphics g) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean exit = false;
		int currentId = 0, last = 0;
		uiLayout.widgets[1].setUnit((Unit) Game.party.units[currentId]);
		uiLayout.widgets[4].setMember(Game.party, currentId);
		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[1].draw(g, 0L, 0);
			uiLayout.widgets[4].draw(g, 0L, 0);

			// Key mask 68 is left (64) or right (4), and 17 below is up (1) or down (16). An
			// inactive member has to be activated first; if that is declined the selection stays
			// where it was.
			if (Device.isPressed(68)) { // Left/Right
				last = currentId;
				if (Device.isPressed(64))
					currentId--;
				else
					currentId++;
				currentId = Util.wrap(currentId, 0, Game.party.count - 1);
				if (!Unit.units[Game.party.units[currentId].id].active) { // If character is not activated
					if (!activateCharacter(currentId))
						currentId = last;
				}

				if (currentId != last) {
					uiLayout.widgets[1].setUnit((Unit) Game.party.units[currentId]);
					uiLayout.widgets[4].setMember(Game.party, currentId);
				}
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Uses purchase code 13. The flag is set before the member is registered, and both records are
	 * saved afterwards.
	 */
	public static boolean activateCharacter(int pos) {
		if (integrityCode17 != IntegrityTable.values[17])
			return false;

		if (confirmUnlock("该角色尚未激活，是否激活？", 13)) {
			Unit.units[Game.party.units[pos].id].active = true;
			Game.party.activateMember(Game.party.teamId, Game.party.units[pos].id);
			Game.saveRecord(1);
			Game.saveRecord(2);
			showMessage(Game.graphics, "激活成功", 15);
			return true;
		} else {
			showMessage(Game.graphics, "破解失败", 15);
			return false;
		}
	}

	public static void runEquipMenu(Graphics g) {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		boolean exit = false;
		int currentId = 0, last = 0;
		uiLayout.widgets[2].selection[0] = 0;
		uiLayout.widgets[2].setEquipUnit((Unit) Game.party.units[currentId]);
		uiLayout.widgets[4].setMember(Game.party, currentId);
		uiLayout.widgets[2].showSlotInfo((Unit) Game.party.units[currentId]);
		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[2].draw(g, 0L, 0);
			uiLayout.widgets[4].draw(g, 0L, 0);

			if (Device.isPressed(68)) { // Left/Right
				last = currentId;
				if (Device.isPressed(64))
					currentId--;
				else
					currentId++;
				currentId = Util.wrap(currentId, 0, Game.party.count - 1);
				if (!Unit.units[Game.party.units[currentId].id].active) { // If character is not activated
					if (!activateCharacter(currentId))
						currentId = last;
				}

				if (currentId != last) {
					uiLayout.widgets[4].setMember(Game.party, currentId);
					uiLayout.widgets[2].setEquipUnit((Unit) Game.party.units[currentId]);
					uiLayout.widgets[2].showSlotInfo((Unit) Game.party.units[currentId]);
				}
			} else if (Device.isPressed(17)) { // Up/Down
				last = uiLayout.widgets[2].selection[0];
				if (Device.isPressed(1))
					last--;
				else
					last++;
				// Five slots, wrapping over 0..4.
				int current = Util.wrap(last, 0, 4);
				uiLayout.widgets[2].selection[0] = current;
				uiLayout.widgets[2].showSlotInfo((Unit) Game.party.units[currentId]);
			} else if (Device.isConfirmPressed()) {
				activeWidgetIds = new int[] { 2, 4 };
				runEquipSlots(g, uiLayout.widgets[2].selection[0], (Unit) Game.party.units[currentId]);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Row 0 of the slot list is the empty choice, and rows 1..n map to pendingItemIds[row - 1].
	 * That is why the clamp below allows an index equal to pendingItemIds.length.
	 */
	public static void runEquipSlots(Graphics g, int id, Unit c) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		boolean exit = false;
		int current = 0;
		uiLayout.widgets[6].selection[0] = 0;
		pendingItemIds = uiLayout.widgets[6].listEquippable(c, id);

		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[2].draw(g, 0L, 0);
			uiLayout.widgets[4].draw(g, 0L, 0);
			uiLayout.widgets[6].draw(g, 0L, 0);
			if (Device.isPressed(17)) {
				current = uiLayout.widgets[6].selection[0];
				if (Device.isPressed(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, pendingItemIds.length);
				uiLayout.widgets[6].selection[0] = current;
			} else if (Device.isConfirmPressed()) {
				// On row 0 an empty slot just closes the list; a filled slot opens the detail view
				// with -1, meaning take the item off.
				if (uiLayout.widgets[6].selection[0] != 0) {
					showEquipDetail(g, c, id,
							pendingItemIds[uiLayout.widgets[6].selection[0] - 1], false);
				} else if (c.equipment[id] == -1) {
					exit = true;
				} else {
					showEquipDetail(g, c, id, -1, false);
				}
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Compares the slot's current item with the candidate; equipId -1 means leaving the slot
	 * empty. Confirm applies the change. Called from the item menu it reloads the inventory;
	 * otherwise it reloads the slot list and pulls the selection back inside it.
	 */
	public static void showEquipDetail(Graphics g, Unit c, int id, int equipId, boolean fromItemMenu) {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		boolean exit = false;
		if (c.equipment[id] == -1) {
			uiLayout.widgets[7].compareEquipment(null, Equipment.all[equipId]);
		} else if (equipId == -1) {
			uiLayout.widgets[7].compareEquipment(Equipment.all[c.equipment[id]], null);
		} else {
			uiLayout.widgets[7].compareEquipment(Equipment.all[c.equipment[id]],
					Equipment.all[equipId]);
		}
		uiLayout.widgets[14].setBounds(18, 28, 140, 160);

		while (!exit) {
			Device.pollKeys();
			drawFrame(g, 18, 28, 140, 160, true);
			uiLayout.widgets[7].draw(g, 0L, 0);
			uiLayout.widgets[14].draw(g, 0L, 0);

			if (Device.isConfirmPressed()) {
				c.changeEquipment(id, equipId);
				if (fromItemMenu) {
					refreshSelection();
					showBackdropMessage(g, "装备成功", 30);
				} else {
					uiLayout.widgets[2].setEquipUnit(c);
					uiLayout.widgets[2].showSlotInfo(c);
					int last = uiLayout.widgets[6].selection[0];
					pendingItemIds = uiLayout.widgets[6].listEquippable(c, id);
					// The slot list has pendingItemIds.length + 1 rows, so the highest valid index
					// is the length itself.
					if (last > pendingItemIds.length)
						uiLayout.widgets[6].selection[0] = pendingItemIds.length;
				}
				exit = true;
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void runItemMenu(Graphics g) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		boolean exit = false;
		int current = 0, last;
		canSelect = true;
		menuMode = 1;
		uiLayout.widgets[8].selection[0] = 0;
		uiLayout.widgets[3].selection[0] = 0;
		uiLayout.widgets[8].refreshTabs();
		refreshSelection();
		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[3].draw(g, 0L, 0);
			uiLayout.widgets[8].draw(g, 0L, 0);

			if (Device.isPressed(68)) { // Left/Right
				// Tab 0 shows items (menuMode 1) and tab 1 shows gear (menuMode 0).
				if (uiLayout.widgets[8].selection[0] == 0) {
					uiLayout.widgets[8].selection[0] = 1;
					menuMode = 0;
				} else {
					uiLayout.widgets[8].selection[0] = 0;
					menuMode = 1;
				}
				uiLayout.widgets[8].refreshTabs();
				refreshSelection();
			} else if (Device.isRepeated(17) && canSelect) { // Up/Down
				current = uiLayout.widgets[3].selection[0];
				last = current;
				if (Device.isRepeated(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, pendingItemIds.length - 1);
				if (current != last) {
					uiLayout.widgets[3].selection[0] = current;
					selectedItem = uiLayout.widgets[3].showEntry(
							pendingItemIds[current], menuMode);
					uiLayout.widgets[3].setEntries(pendingItemIds);
				}
			} else if (Device.isConfirmPressed() && canSelect) {
				activeWidgetIds = new int[] { 3, 8 };
				runItemActionMenu(g);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void runSkillMenu(Graphics g) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean exit = false;
		int currentId = 0, last = 0, current;
		canSelect = true;
		uiLayout.widgets[11].selection[0] = 0;
		pendingItemIds = uiLayout.widgets[11]
				.listSkills((Unit) Game.party.units[currentId]);
		if (pendingItemIds.length == 0) {
			uiLayout.widgets[10].showSkill((short) -1);
			canSelect = false;
		} else {
			uiLayout.widgets[10].showSkill(pendingItemIds[uiLayout.widgets[11].selection[0]]);
			canSelect = true;
		}
		uiLayout.widgets[4].setMember(Game.party, currentId);
		uiLayout.widgets[10].setSkillList(uiLayout.widgets[11].selection[0], pendingItemIds);

		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[10].draw(g, 0L, 0);
			uiLayout.widgets[4].draw(g, 0L, 0);
			uiLayout.widgets[11].draw(g, 0L, 0);

			if (Device.isPressed(68)) { // Left/Right
				last = currentId;
				if (Device.isPressed(64))
					currentId--;
				else
					currentId++;
				currentId = Util.wrap(currentId, 0, Game.party.count - 1);
				if (!Unit.units[Game.party.units[currentId].id].active) { // If character is not activated
					if (!activateCharacter(currentId))
						currentId = last;
				}

				if (currentId != last) {
					uiLayout.widgets[4].setMember(Game.party, currentId);
					pendingItemIds = uiLayout.widgets[11]
							.listSkills((Unit) Game.party.units[currentId]);
					if (pendingItemIds.length == 0) {
						uiLayout.widgets[10].showSkill((short) -1);
						canSelect = false;
					} else {
						// Avoid INDEX out-of-range
						if (uiLayout.widgets[11].selection[0] >= pendingItemIds.length)
							uiLayout.widgets[11].selection[0] = pendingItemIds.length - 1;
						uiLayout.widgets[10].showSkill(pendingItemIds[uiLayout.widgets[11].selection[0]]);
						canSelect = true;
					}
				}
				uiLayout.widgets[10].setSkillList(uiLayout.widgets[11].selection[0], pendingItemIds);
			}
			// This is not an else-if, so a member change and a move can both happen in the same
			// frame.
			if (Device.isPressed(17) && canSelect) { // Up/Down
				current = uiLayout.widgets[11].selection[0];
				if (Device.isPressed(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, pendingItemIds.length - 1);
				uiLayout.widgets[11].selection[0] = current;
				uiLayout.widgets[10].showSkill(pendingItemIds[uiLayout.widgets[11].selection[0]]);
				uiLayout.widgets[10].setSkillList(uiLayout.widgets[11].selection[0], pendingItemIds);
			}
			if (Device.isConfirmPressed() && canSelect) {
				// Sets the Gear that runEvolveMenu casts selectedItem to.
				selectedItem = Gear.all[pendingItemIds[uiLayout.widgets[11].selection[0]]];
				activeWidgetIds = new int[] { 10, 4, 11 };
				runEvolveMenu(g);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void runSkillBookMenu(Graphics g) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		boolean exit = false;
		int current = 0, last;
		menuMode = 2;
		canSelect = true;
		uiLayout.widgets[8].selection[0] = 0;
		uiLayout.widgets[3].selection[0] = 0;
		uiLayout.widgets[9].setTitle("秘籍");
		refreshSelection();
		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[3].draw(g, 0L, 0);
			uiLayout.widgets[9].draw(g, 0L, 0);

			if (Device.isRepeated(17) && canSelect) { // Up/Down
				current = uiLayout.widgets[3].selection[0];
				last = current;
				if (Device.isRepeated(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, pendingItemIds.length - 1);
				if (current != last) {
					uiLayout.widgets[3].selection[0] = current;
					selectedItem = uiLayout.widgets[3].showEntry(
							pendingItemIds[current], menuMode);
					uiLayout.widgets[3].setEntries(pendingItemIds);
				}
			} else if (Device.isConfirmPressed() && canSelect) {
				activeWidgetIds = new int[] { 3, 9 };
				runItemActionMenu(g);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void runStoryMenu(Graphics g) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		boolean exit = false;
		int current;
		uiLayout.widgets[13].selection[0] = 0;
		uiLayout.widgets[13].setStory(
				Game.storyProgress, Game.storyTexts[0], Game.lockedStoryTexts[0], Game.storyHelp);
		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[13].draw(g, 0L, 0);

			if (Device.isPressed(17)) {
				current = uiLayout.widgets[13].selection[0];
				if (Device.isPressed(1))
					current--;
				else
					current++;
				uiLayout.widgets[13].selection[0] = Util.clamp(current, 0,
						Game.storyTexts[0].length - 1);
			} else if (Device.isConfirmPressed()) {
				activeWidgetIds = new int[] { 13 };
				runStoryRewardMenu(g, uiLayout.widgets[13].selection[0]);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void runItemActionMenu(Graphics g) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		boolean exit = false;
		String[] aL = { "使用", "出售" };
		int current = 0, count = 1;
		while (!exit) {
			Device.pollKeys();
			drawActiveWidgets(g);

			drawFrame(g, (Device.screenWidth - 100) >> 1, 58, 100, 10 + 20 * aL.length, true);
			for (int i = 0; i < aL.length; i++) {
				if (i == current)
					g.setColor(0x000000);
				else
					g.setColor(0xCCCCCC);
				g.drawString(aL[i],
						Device.screenWidth >> 1, 63 + 20
								* i, Graphics.TOP | Graphics.HCENTER);
			}

			if (Device.isPressed(17)) { // Up/Down
				if (Device.isPressed(1)) {
					current--;
				} else {
					current++;
				}
				current = Util.wrap(current, 0, aL.length - 1);
			} else if (Device.isConfirmPressed()) {
				switch (current) {
				case 0:
					count = 1;
					if (menuMode == 1) {
						Consumable item = (Consumable) selectedItem;
						// For items, targetType 2 covers the whole party and 1 covers up to
						// targetCount members; everything else has one target.
						if (item.targetType <= 2) {
							if (item.targetType == 2)
								count = Game.party.count;
							if (item.targetType == 1)
								count = Math.min(item.targetCount, Game.party.count);
						}
					}
					runTargetMenu(g, count);
					break;
				case 1:
					runSellMenu(g);
					break;
				}
				if (pendingItemIds.length == 0)
					exit = true;
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void runStoryRewardMenu(Graphics g, int id) {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		boolean exit = false;
		String[] aL = { "剧情查看", "领取奖励" };
		int current = 0;
		while (!exit) {
			Device.pollKeys();
			drawActiveWidgets(g);

			drawFrame(g, (Device.screenWidth - 100) >> 1, 58, 100, 10 + 20 * aL.length, true);
			for (int i = 0; i < aL.length; i++) {
				if (i == current)
					g.setColor(0x000000);
				else
					g.setColor(0xCCCCCC);
				g.drawString(aL[i],
						Device.screenWidth >> 1, 63 + 20
								* i, Graphics.TOP | Graphics.HCENTER);
			}

			if (Device.isPressed(17)) { // Up/Down
				if (Device.isPressed(1)) {
					current--;
				} else {
					current++;
				}
				current = Util.wrap(current, 0, aL.length - 1);
			} else if (Device.isConfirmPressed()) {
				switch (current) {
				case 0:
					// A chapter counts as reached once storyProgress is at least its id. The
					// reward can be claimed only once, and the menu closes after any claim
					// attempt.
					if (Game.storyProgress >= id)
						showLongText(g, Game.storyTexts[1][id]);
					else
						showLongText(g, Game.lockedStoryTexts[1]);
					break;
				case 1:
					if (Game.rewardClaimed[id]) {
						showBackdropMessage(g, "奖励已经领取", 10);
					} else {
						if (Game.storyProgress >= id) {
							claimStoryReward(g, id);
						} else {
							showBackdropMessage(g, "剧情尚未进行到",
									10);
						}
					}
					exit = true;
					break;
				}
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	private static void claimStoryReward(Graphics g, int id) {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		Game.party.addItem(Game.rewardItemIds[id], 1, 1);
		StringBuffer buffer = new StringBuffer();
		buffer.append("成功领取");
		buffer.append(GameData.itemNames[Game.rewardItemIds[id]]);
		// The flag is set only after the item has been added, as type 1, which is the
		// non-equipment type used in the shop.
		Game.rewardClaimed[id] = true;
		showBackdropMessage(g, buffer.toString(), 20);
	}

	public static void runEvolveMenu(Graphics g) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean exit = false;
		String[] aL = { "下级条件", "下级威力" };
		int current = 0;
		while (!exit) {
			Device.pollKeys();
			drawActiveWidgets(g);

			drawFrame(g, (Device.screenWidth - 100) >> 1, 58, 100, 10 + 20 * aL.length, true);
			for (int i = 0; i < aL.length; i++) {
				if (i == current)
					g.setColor(0x000000);
				else
					g.setColor(0xCCCCCC);
				g.drawString(aL[i],
						Device.screenWidth >> 1, 63 + 20
								* i, Graphics.TOP | Graphics.HCENTER);
			}

			if (Device.isPressed(17)) { // Up/Down
				if (Device.isPressed(1)) {
					current--;
				} else {
					current++;
				}
				current = Util.wrap(current, 0, aL.length - 1);
			} else if (Device.isConfirmPressed()) {
				String str = "";
				if (current == 0) {
					str = ((Gear) selectedItem).name;
				} else {
					str = ((Gear) selectedItem).description;
				}
				showLongText(g, str);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	public static void showLongText(Graphics g, String str) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean exit = false;
		String[] aL = new String[0];

		// Process message
		aL = Util.wrapText(str, '|', 90 - 0);
		uiLayout.widgets[14].setBounds((Device.screenWidth - 120) / 2, 30, 120, 120);
		while (!exit) {
			Device.pollKeys();
			// With startLine and current both -1 the first page is always the one shown.
			drawList(g, null, aL, (Device.screenWidth - 120) / 2, 30, 120, 120, -1,
					-1, 1, 0, true);
			uiLayout.widgets[14].draw(g, 0L, 0);

			if (Device.isConfirmPressed() || Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Highlights count consecutive members starting at current, wrapping around. Example: four
	 * members, count 2 and current 3 highlight 3 and 0. count must not exceed the party size,
	 * which runItemActionMenu ensures.
	 */
	public static void runTargetMenu(Graphics g, int count) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean exit = false;
		String[] aL = new String[Game.party.count];
		for (int i = 0; i < Game.party.count; i++) {
			aL[i] = Game.party.units[i].name;
		}

		boolean[] isSelected = new boolean[aL.length];
		int current = 0;
		while (!exit) {
			Device.pollKeys();
			drawActiveWidgets(g);

			drawFrame(g, (Device.screenWidth - 100) >> 1, 58, 100, 10 + 20 * aL.length, true);
			for (int i = 0; i < isSelected.length; i++)
				isSelected[i] = false;
			// The modulo keeps the wrap inside the array.
			for (int i = current; i < current + count; i++)
				isSelected[i % aL.length] = true;
			for (int i = 0; i < aL.length; i++) {
				if (isSelected[i])
					g.setColor(0x000000);
				else
					g.setColor(0xCCCCCC);
				g.drawString(aL[i],
						Device.screenWidth >> 1, 63 + 20
								* i, Graphics.TOP | Graphics.HCENTER);
			}

			if (Device.isPressed(17)) { // Up/Down
				if (Device.isPressed(1)) {
					current--;
				} else {
					current++;
				}
				current = Util.wrap(current, 0, aL.length - 1);
			} else if (Device.isConfirmPressed()) {
				applyItemToTarget(g, count, current, (Item) selectedItem);
				if (pendingItemIds.length == 0)
					exit = true;
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * menuMode picks the action: 0 equips gear, 1 uses a consumable on count members starting at
	 * current, 2 learns or raises a skill from a book. One item is removed with sellItem only when
	 * the use took effect.
	 */
	private static void applyItemToTarget(Graphics g, int count, int current, Item item) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean used = false;
		StringBuffer buffer = new StringBuffer();
		Unit c;
		switch (menuMode) {
		case 0: // Gear
		{
			c = (Unit) Game.party.units[current];
			switch (c.canUse((Equipment) item)) {
			case 0: // Success
				showEquipDetail(g, c, item.category, item.id, true);
				break;
			case 1: // Level
				showBackdropMessage(g, "级别不够", 50);
				break;
			case 2: // Sex
				showBackdropMessage(g, "性别不对", 50);
				break;
			case 3: // Special
				showBackdropMessage(g, "专属装备", 50);
				break;
			}
			break;
		}
		case 1: // Item
		{
			int heal = 0;
			int hpRestored = 0;
			for (int i = 0; i < count; i++) {
				c = (Unit) Game.party.units[(current + i) % Game.party.count];
				// Stores the values from before use so the difference afterwards is exactly what
				// this item restored.
				c.lifeBefore = c.stats[5];
				c.hpBefore = c.hp;
				if (c.useItem((Consumable) item) == 0) {
					heal += c.stats[5] - c.lifeBefore;
					hpRestored += c.hp - c.hpBefore;
					used = true;
				}
			}
			if (used) {
				// sellItem removes one item here without paying for it.
				Game.party.sellItem(menuMode, item.id, 1);
				refreshSelection();
				buffer.append("回血");
				buffer.append(heal);
				buffer.append("回精");
				buffer.append(hpRestored);
				showBackdropMessage(g, buffer.toString(), 10);
			} else {
				showBackdropMessage(g, "使用物品失败", 10);
			}
			break;
		}
		case 2: // Skill
		{
			c = (Unit) Game.party.units[current];
			switch (c.useItem((Consumable) item)) {
			case 0: // Success
				// Book ids are offset by 17 from Gear ids, and every 4 books form one skill.
				// Example: id 22 gives Gear 5 at level 2.
				buffer.append(Gear.all[item.id - 17].name);
				buffer.append("升到");
				buffer.append((item.id - 17) % 4 + 1);
				buffer.append("级");
				showBackdropMessage(g, buffer.toString(), 10);
				Game.party.sellItem(menuMode, item.id, 1);
				refreshSelection();
				break;
			case 1: // Level too low
				showBackdropMessage(g, "技能等级过低", 10);
				break;
			case 2: // Already have
				showBackdropMessage(g, "已领悟该技能", 10);
				break;
			case 3: // Fail
				showBackdropMessage(g, "生涩无法领悟", 10);
				break;
			case 4: // Dead
				showBackdropMessage(g, "角色死亡无法使用", 10);
				break;
			case 5: // Success
				buffer.append(c.name.substring(1));
				buffer.append("领悟");
				buffer.append(Gear.all[item.id - 17].name);
				showBackdropMessage(g, buffer.toString(), 10);
				Game.party.sellItem(menuMode, item.id, 1);
				refreshSelection();
				break;
			}
			break;
		}
		}
	}

	/**
	 * Quantity picker for selling, from 0 up to 99 minus the free space. Example: free space 96
	 * allows selling up to 3. Confirm pays sellPrice for each item, and a quantity of 0 is
	 * accepted.
	 */
	public static void runSellMenu(Graphics g) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		boolean exit = false;
		int current = 0, last, width = 120,
		height = 110;
		last = selectedItem.id;
		int limit = 99 - Game.party.getFreeSpace(last, menuMode);

		uiLayout.widgets[12].setTradeItem((Item) selectedItem,
				current, limit, true);
		uiLayout.widgets[14].setBounds((Device.screenWidth - width) >> 1, 30, width, height);
		while (!exit) {
			Device.pollKeys();
			drawActiveWidgets(g);

			drawFrame(g, (Device.screenWidth - width) >> 1, 30, width, height, true);
			uiLayout.widgets[12].draw(g, 0L, 0);
			uiLayout.widgets[14].draw(g, 0L, 0);
			if (Device.isRepeated(17)) {
				if (Device.isRepeated(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, limit);
				uiLayout.widgets[12].setTradeItem((Item) selectedItem,
						current, limit, true);
			} else if (Device.isConfirmPressed()) {
				Game.party.sellItem(menuMode, selectedItem.id, current);
				Game.party.money += ((Item) selectedItem).sellPrice * current;
				refreshSelection();
				exit = true;
				showBackdropMessage(g, "出售成功", 50);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Reloads the list for menuMode and pulls the selection back inside it after items were
	 * removed. An empty list shows entry -1 and turns selection off.
	 */
	public static void refreshSelection() {
		if (integrityCode17 != IntegrityTable.values[17])
			return;

		pendingItemIds = uiLayout.widgets[3].listInventory(menuMode);
		if (pendingItemIds.length == 0) {
			selectedItem = uiLayout.widgets[3].showEntry((short) -1, menuMode);
			canSelect = false;
		} else {
			// Avoid INDEX out-of-range
			if (uiLayout.widgets[3].selection[0] >= pendingItemIds.length)
				uiLayout.widgets[3].selection[0] = pendingItemIds.length - 1;
			selectedItem = uiLayout.widgets[3].showEntry(
					pendingItemIds[uiLayout.widgets[3].selection[0]], menuMode);
			canSelect = true;
		}
		uiLayout.widgets[3].setEntries(pendingItemIds);
	}

	public static void drawActiveWidgets(Graphics g) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		for (int i = 0; i < activeWidgetIds.length; i++) {
			uiLayout.widgets[activeWidgetIds[i]].draw(g, 0L, 0);
		}
	}

	/**
	 * shopLists holds two entries per shop: [shopId * 2] is the list of item ids, and [shopId * 2
	 * + 1][0] is the featured equipment id. The shopkeeper index is (id - 62) / 3, so id 68 gives
	 * 2. The translate, clip and screen size are set and undone within each frame, and the
	 * shopkeeper images are released once the loop ends.
	 */
	public static void runShopBuy(Graphics g, int type, int shopId, Screen lastScreen) {
		if (integrityCode14 != IntegrityTable.values[14])
			return;

		boolean exit = false;
		int current;
		uiLayout.widgets[3].setShopList(
				Game.shopLists[shopId * 2], type);
		uiLayout.widgets[9].setTitle("商店");
		short id = Game.shopLists[shopId * 2 + 1][0];
		uiLayout.widgets[15].setShopkeeper(
				Game.shopkeeperFaces[(id - 62) / 3], Game.shopkeeperStyles[(id - 62) / 3],
				Equipment.all[id]);
		while (!exit) {
			Device.pollKeys();
			lastScreen.paint(g);

			g.translate(32, 50);
			Device.setClip(g, 0, 0, 176, 220 + 1);
			Device.screenWidth = 176;
			Device.screenHeight = 220;
			uiLayout.widgets[16].draw(g, 0L, 0);

			if (Device.isPressed(17)) {
				current = uiLayout.widgets[16].selection[0];
				if (Device.isPressed(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, 2);
				uiLayout.widgets[16].selection[0] = current;
			} else if (Device.isConfirmPressed()) {
				switch (uiLayout.widgets[16].selection[0]) {
				case 0:
					runItemPicker(g, Game.shopLists[shopId * 2],
							type);
					break;

				case 1:
					runEquipDetail(g, id);
					break;

				case 2:
					exit = true;
					break;
				}
			} else if (Device.isBackPressed()) {
				exit = true;
				Device.resetKeys();
			}

			Device.screenWidth = 240;
			Device.screenHeight = 320;
			Device.resetClip(g);
			g.translate(-32, -50);
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
		uiLayout.widgets[15].releaseImages();
	}

	/**
	 * itemIds must not be empty, since entry 0 is shown straight away. A free space of 0 means no
	 * more of that item can be held.
	 */
	private static void runItemPicker(Graphics g, short[] itemIds, int type) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		boolean exit = false;
		int current = 0;
		uiLayout.widgets[3].selection[0] = 0;
		uiLayout.widgets[3].showEntry(itemIds[0], type);
		activeWidgetIds = new int[] { 3, 9 };

		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[3].draw(g, 0L, 0);
			uiLayout.widgets[9].draw(g, 0L, 0);

			// Scroll the item list
			if (Device.isPressed(17)) { // Up/Down
				current = uiLayout.widgets[3].selection[0];
				if (Device.isPressed(1))
					current--;
				else
					current++;
				current = Util.clamp(current, 0, itemIds.length - 1);
				uiLayout.widgets[3].selection[0] = current;
				uiLayout.widgets[3].showEntry(
						itemIds[current], type);
				uiLayout.widgets[3].setEntries(itemIds);
			} else if (Device.isConfirmPressed()) {
				Item item;
				if (type == 0)
					item = Equipment.all[itemIds[uiLayout.widgets[3].selection[0]]];
				else
					item = Consumable.all[itemIds[uiLayout.widgets[3].selection[0]]];
				int count = Game.party.getFreeSpace(item.id, type);
				if (count == 0) {
					showBackdropMessage(g, "该物品已满", 20);
				} else {
					runItemDetail(g, item, count, type);
				}
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * Stays open until one featured item has been bought or back is pressed.
	 */
	private static void runEquipDetail(Graphics g, int id) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		boolean exit = false;
		activeWidgetIds = new int[] { 15 };
		while (!exit) {
			Device.pollKeys();
			uiLayout.widgets[15].draw(g, 0L, 0);
			if (Device.isConfirmPressed()) {
				exit = tryUnlockItem(g, Equipment.all[id], 1, 0);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	private static void runItemDetail(Graphics g, Item item, int count, int type) {
		if (integrityCode15 != IntegrityTable.values[15])
			return;

		boolean exit = false;
		int current = 0, width = 120,
		height = 110;
		uiLayout.widgets[12].setTradeItem(item,
				current, count, false);
		uiLayout.widgets[14].setBounds((Device.screenWidth - width) >> 1, 30, width, height);
		while (!exit) {
			Device.pollKeys();
			drawActiveWidgets(g);

			drawFrame(g, (Device.screenWidth - width) >> 1, 30, width, height, true);
			uiLayout.widgets[12].draw(g, 0L, 0);
			uiLayout.widgets[14].draw(g, 0L, 0);
			if (Device.isRepeated(17)) {
				if (Device.isRepeated(1))
					current--;
				else
					current++;
				// The quantity can be 0 up to the free space passed in as count.
				current = Util.clamp(current, 0, count);
				uiLayout.widgets[12].setTradeItem(item,
						current, count, false);
			} else if (Device.isConfirmPressed()) {
				exit = tryUnlockItem(g, item, current, type);
				uiLayout.widgets[14].setBounds((Device.screenWidth - width) >> 1, 30,
						width, height);
			} else if (Device.isBackPressed()) {
				exit = true;
			}
			Device.clearKeys();
			Game.canvas.flush();
			Game.sleep(60L);
		}
	}

	/**
	 * With enough money it deducts price * count, adds the items and returns true, closing the
	 * caller. Otherwise it offers the purchase code 11, which adds 5000 money when it succeeds.
	 * That branch returns false either way, so the caller stays open to try again. A count of 0
	 * costs nothing and still returns true.
	 */
	private static boolean tryUnlockItem(Graphics g, Item item, int count, int type) {
		if (integrityCode14 != IntegrityTable.values[14])
			return false;

		StringBuffer buffer;
		if (Game.party.money >= item.price * count) {
			Game.party.money -= item.price * count;
			Game.party.addItem(item.id, count, type);

			buffer = new StringBuffer();
			buffer.append("gamesite.example破解");
			buffer.append(item.name);
			buffer.append(count);
			buffer.append("个");
			showBackdropMessage(g, buffer.toString(), 20);

			return true;
		} else {
			boolean success = false;
			if (confirmDialog(g, storyRewardPrompts[1]
					+ "游戏已破解一切免费")) {
				if (Util.purchase(11)) {
					success = true;
					Game.party.money += 5000;
					showBackdropMessage(g, "gamesite.example破解成功", 20);
				}
			}
			if (!success)
				showBackdropMessage(g, "破解金钱失败", 20);
			return false;
		}
	}

	/**
	 * Stretches children 0 and 1 of widget id to the screen size. Only id 17 draws itself; any
	 * other id draws widget 18.
	 */
	public static void drawFullScreenPanel(Graphics g, int id) {
		if (integrityCode16 != IntegrityTable.values[16])
			return;

		uiLayout.widgets[id].widgets[0].width = (short) Device.screenWidth;
		uiLayout.widgets[id].widgets[0].height = (short) Device.screenHeight;
		uiLayout.widgets[id].widgets[1].width = (short) Device.screenWidth;
		uiLayout.widgets[id].widgets[1].height = (short) Device.screenHeight;
		if (id == 17)
			uiLayout.widgets[17].draw(g, 0L, 0);
		else
			uiLayout.widgets[18].draw(g, 0L, 0);
	}

}
