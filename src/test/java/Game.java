/*
 * Starts the MIDlet once in MicroEmulator without a window, as org.microemu.app.Headless does,
 * then stops the game loop so that each test runs the frames itself.
 */
import org.microemu.app.Headless;

final class Game
{
	static final int dt = 50;

	static synchronized void start() throws Exception
	{
		if (GloftFWC2.gameView == null)
		{
			Headless.main(new String[] { "--appclassloader", "system", "GloftFWC2" });
			GameScreen.thread = null;
			Thread.sleep(300);
		}
	}

	// A new race, past the start lights.
	static void race() throws Exception
	{
		start();
		GameScreen.startRace();
		while (GameScreen.state != GameScreen.stateRace)
		{
			GameScreen.step(dt);
		}
	}

	static void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			GameScreen.step(dt);
		}
	}

	static void hold(int keyCode, boolean down)
	{
		GameBase.onKey(keyCode, down);
	}

	// A key pressed for one frame.
	static void press(int keyCode) throws Exception
	{
		hold(keyCode, true);
		frames(1);
		hold(keyCode, false);
	}
}
