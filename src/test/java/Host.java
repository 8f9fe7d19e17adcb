import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The game's host for tests: MicroEmulator's device without a window (records kept in memory),
 * the MIDlet, the game canvas, the data and the system panels, set up once.
 */
class Host {
	static GameMIDlet midlet;

	static synchronized void start() throws Exception {
		// Later calls return here; synchronized so two tests cannot set up twice.
		if (midlet != null)
			return;
		Headless headless = new Headless();
		// initParams is reached through Headless's private emulator field; --rms memory keeps
		// saves only for this run.
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		((Common) f.get(headless)).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
				new DeviceEntry("device", null, "org/microemu/device/resizable/device.xml", true, false), J2SEDevice.class);
		midlet = new GameMIDlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		GameMIDlet.instance = midlet;
		new Game();
		Game.loadData();
		GameMenus.initSysUi();
	}

	// A key pressed and let go, as Game's key events feed Device; then time for the loop to read it
	static void press(int... masks) {
		for (int mask : masks) {
			Device.keyDown(mask);
			Device.keyUp(mask);
			Game.sleep(200);
		}
	}

	// Runs a job on its own thread, as the game thread runs it, and waits for it to end
	static void play(Runnable job, int... keys) throws InterruptedException {
		Thread t = new Thread(job);
		t.start();
		// Gives the job time to wait for keys before the first press.
		Game.sleep(200);
		press(keys);
		// After 20 seconds the test fails, with the job's thread still running.
		t.join(20000);
		if (t.isAlive())
			throw new AssertionError("the job did not end");
	}

	// Waits, as a player watches the screen, until the game has reached a step
	static void until(BooleanSupplier done) {
		// No timeout here: a step never reached hangs unless the test sets one.
		while (!done.getAsBoolean())
			Game.sleep(50);
	}
}
