/*
 * MIDlet entry point: the first startApp builds the single GameScreen and later starts forward to
 * it, pauseApp pauses it, while destroyApp saves the game before closing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftFWC2 extends MIDlet
{
	static GloftFWC2 instance;

	static GameScreen gameView = null;

	public GloftFWC2()
	{
		instance = this;
	}

	public final void startApp()
	{
		final int[] keyCodes = { -6, -7, -5, -1, -2, -3, -4 };
		if (gameView == null)
		{
			// If the constructor throws, gameView stays null and the next startApp tries again; if
			// init throws, gameView is already set, so later starts go to onTick.
			try
			{
				gameView = new GameScreen(this, Display.getDisplay(this));
				gameView.init();
				return;
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
			}
		}
		gameView.onTick();
	}

	public final void pauseApp()
	{
		if (gameView != null)
		{
			gameView.pause();
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		try
		{
			GameScreen.saveGame();
		}
		catch (Exception e)
		{
		}
		if (gameView != null)
		{
			GameBase.closeApp();
		}
	}
}
