import javax.microedition.lcdui.Graphics;

/**
 * The field that the menus repaint behind themselves. It stands in for the map of the original game,
 * which this project does not have: a backdrop and the place's name.
 */
public class Screen {
	/**
	 * Top half one colour, bottom half another, a 40-pixel strip centred on the bottom half, then
	 * the name centred 6 pixels down.
	 */
	public void paint(Graphics g) {
		g.setColor(0x6fa8dc);
		g.fillRect(0, 0, Device.screenWidth, Device.screenHeight / 2);
		g.setColor(0x6aa84f);
		g.fillRect(0, Device.screenHeight / 2, Device.screenWidth, Device.screenHeight / 2);
		g.setColor(0xa67c52);
		g.fillRect(Device.screenWidth / 2 - 20, Device.screenHeight / 2, 40, Device.screenHeight / 2);
		g.setColor(0xffffff);
		g.drawString("青石镇外", Device.screenWidth / 2, 6, Graphics.TOP | Graphics.HCENTER);
	}
}
