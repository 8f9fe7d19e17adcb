import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows the game canvas and starts its thread.
 */
public class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	private Game game;

	protected void startApp() {
		instance = this;
		// startApp runs again after a pause. The null check keeps a single canvas and a single
		// thread.
		if (game == null) {
			game = new Game();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// The game thread ends its loop and calls notifyDestroyed itself.
		Game.running = false;
	}
}
