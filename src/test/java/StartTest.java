import static org.junit.Assert.*;

import org.junit.Test;

// The host starts the MIDlet: title, a new game's dialog, the field, back to the title, and quit
public class StartTest {
	@Test(timeout = 60000)
	public void startsAtTheTitleAndReachesTheField() throws Exception {
		Host.start();
		Game.state = 0;
		Game.running = true;
		Host.midlet.startApp();
		Thread game = findGameThread();
		Game.sleep(1500);
		assertEquals(0, Game.state);
		Host.press(256);
		Game.sleep(6000);
		Host.press(256);
		Game.sleep(500);
		assertEquals(1, Game.state);
		assertFalse(((Unit) Game.party.units[2]).active);
		// the system menu's last entry quits to the title, whose last entry ends the game
		Host.press(16, 16, 16, 16, 16, 256, 1, 256);
		Game.sleep(500);
		assertEquals(0, Game.state);
		Host.press(16, 16, 16, 256);
		game.join(5000);
		assertFalse(Game.running);
		assertFalse(game.isAlive());
		Game.running = true;
	}

	private static Thread findGameThread() {
		Thread[] threads = new Thread[Thread.activeCount() + 8];
		int n = Thread.enumerate(threads);
		Thread newest = null;
		for (int i = 0; i < n; i++)
			if (threads[i] != Thread.currentThread() && !threads[i].isDaemon())
				newest = threads[i];
		return newest;
	}
}
