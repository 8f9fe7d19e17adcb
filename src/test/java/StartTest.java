import static org.junit.Assert.*;

import org.junit.Test;

// The host starts the MIDlet: title, a new game's dialog, the field, back to the title, and quit
public class StartTest {
	@Test(timeout = 60000)
	public void startsAtTheTitleAndReachesTheField() throws Exception {
		Host.start();
		// Cleared so the wait below sees this run's new game, not one an earlier test made.
		Game.party = null;
		Host.midlet.startApp();
		// Taken just after startApp, while the game thread is the newest one.
		Thread game = findGameThread();
		Host.press(256); // 新的游戏
		Host.until(() -> Game.party != null);
		assertEquals(0, Game.state);
		Host.press(256); // read when the dialog has been typed
		Host.until(() -> Game.state == 1);
		assertFalse(((Unit) Game.party.units[2]).active);
		// the system menu's last entry quits to the title, whose last entry ends the game
		Host.press(16, 16, 16, 16, 16, 256, 1, 256);
		Host.until(() -> Game.state == 0);
		Host.press(16, 16, 16, 256);
		game.join(5000);
		assertFalse(Game.running);
		assertFalse(game.isAlive());
	}

	private static Thread findGameThread() {
		// activeCount is only an estimate, so the array gets slack.
		Thread[] threads = new Thread[Thread.activeCount() + 8];
		int n = Thread.enumerate(threads);
		Thread newest = null;
		for (int i = 0; i < n; i++)
			if (threads[i] != Thread.currentThread() && !threads[i].isDaemon())
				newest = threads[i];
		return newest;
	}
}
