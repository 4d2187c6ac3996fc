package unnamed;

import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;
import org.microemu.app.Headless;

/**
 * Starts MainLet as MicroEmulator starts it (headless, memory record store, the MIDlet on the
 * system class loader so the test sees its state) and drives it with the phone's keys.
 */
public abstract class GameRunner
{
	/**
	 * Passed straight to the canvas, so these must match the codes the game's key handling reads.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public interface Condition
	{
		boolean holds();
	}

	public static MainGame start()
	{
		// The system class loader option keeps MainGame.instance the same static field the test
		// polls.
		Headless.main(new String[] { "--usesystemclassloader", "cat.platform.j2me.MainLet" });
		waitFor("the game starts", new Condition() { public boolean holds() { return MainGame.instance != null; } });
		return MainGame.instance;
	}

	public static void waitFor(String what, Condition c)
	{
		// Ten-second budget; the assertion fails the test instead of letting it hang.
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	//按一下键，等游戏读过它
	//Presses and releases a key, then waits until the game has read it
	public static void press(int keyCode)
	{
		PlatformCanvas canvas = MainLet.instance.canvas;
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		// keyPressed going back to 0 shows the game loop took the key.
		waitFor("key " + keyCode + " read", new Condition() { public boolean holds() { return GameState.keyPressed == 0; } });
		// Three more frames let the screen change caused by the key settle.
		sleep(3 * PlatformCanvas.FRAME_TIME);
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
