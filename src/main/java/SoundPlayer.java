/*
 * Keeps sound data and type codes loaded through GameBase, and plays at most one of them at a time
 * through a single MMAPI Player. init must run first, since it creates both tables and sets ready.
 * playSound builds a new player for each new sound and records its id and priority; stopPlayer
 * closes it and returns them to -1 and 7, the idle state.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{

	static int playCount = 0;

	public static byte[][] sounds;

	private static Player player;

	private static boolean ready;

	private static int[] soundTypes;

	private static int currentId;

	private static int priority;

	private static int playState;

	static final boolean isCurrentValid()
	{
		if (currentId >= 0)
		{
			if (isValidId(currentId))
			{
				return true;
			}
		}
		return false;
	}

	static final int getCurrentId()
	{
		return currentId;
	}

	private static final boolean isValidId(int soundId)
	{
		// Only ids below 11 count, so isCurrentValid holds for current ids 0 to 10.
		if (soundId < 11)
		{
			return true;
		}
		return false;
	}

	static void init(int sndCount) throws Exception
	{
		sounds = new byte[sndCount][];
		soundTypes = new int[sndCount];
		priority = 7;
		currentId = -1;
		playState = 0;
		ready = true;
	}

	static void loadSound(String resName, int sndIndex) throws Exception
	{
		byte[] data;
		int type;
		if (!ready)
		{
			return;
		}
		if (sndIndex < 0)
		{
			return;
		}
		GameBase.selectResource(resName);
		data = GameBase.readSound(sndIndex);
		// The type comes from GameBase.entryType as it stands just after readSound returns.
		type = GameBase.entryType;
		storeSound(data, type, sndIndex);
	}

	private static void storeSound(byte[] data, int type, int index)
			throws Exception
	{
		if (!ready)
		{
			return;
		}
		sounds[index] = data;
		soundTypes[index] = type;
	}

	static void unloadSound(int soundIndex) throws Exception
	{
		if (!ready)
		{
			return;
		}
		if (soundIndex < 0)
		{
			return;
		}
		if (sounds[soundIndex] != null)
		{
			sounds[soundIndex] = null;
		}
		System.gc();
	}

	private static void createPlayer(int sndIndex)
	{
		try
		{
			stopPlayer();
			InputStream audioStream = new ByteArrayInputStream(sounds[sndIndex]);
			String typeId = GameBase.mimeType(soundTypes[sndIndex]);
			player = Manager.createPlayer(audioStream, typeId);
			if (player == null)
			{
				return;
			}
			player.realize();
			player.prefetch();
			Thread.sleep(15);
			// playState 1 marks a prefetched or stopped player and 2 a started one; isPlayerReady
			// requires 2.
			playState = 1;
		}
		catch (Exception err)
		{
			stopPlayer();
			return;
		}
	}

	static boolean playSound(int sndIndex, int repeats, int priorityLevel)
	{
		try
		{
			// With sound off the call still reports success.
			if (!GameScreen.soundEnabled)
			{
				return true;
			}
			if (sndIndex < 0)
			{
				return false;
			}
			if (currentId >= 0 && isPlayerReady())
			{
				// Lower numbers win: while a sound plays at priority 3, a request at level 5 is
				// refused and levels 3 or below replace it.
				if (priority < priorityLevel)
				{
					return false;
				}
				// The same sound, already started, is left running rather than restarted.
				if (currentId == sndIndex)
				{
					return true;
				}
			}
			createPlayer(sndIndex);
			// repeats 0 loops without end, since MMAPI treats a loop count of -1 as indefinite.
			if (repeats == 0)
			{
				player.setLoopCount(-1);
			}
			else
			{
				player.setLoopCount(repeats);
			}
			player.start();
			currentId = sndIndex;
			playState = 2;
			priority = priorityLevel;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	static void stopPlayer()
	{
		// With no current sound and no player there is nothing to stop.
		if (currentId < 0 && player == null)
		{
			return;
		}
		try
		{
			if (player == null)
			{
				currentId = -1;
				priority = 7;
				return;
			}
		}
		catch (Exception e)
		{
			return;
		}
		try
		{
			player.stop();
		}
		catch (Exception e)
		{
		}
		playState = 1;
		try
		{
			player.close();
		}
		catch (Exception e)
		{
		}
		player = null;
		currentId = -1;
		priority = 7;
	}

	protected static boolean isPlayerReady() throws Exception
	{
		if (!ready)
		{
			return false;
		}
		if (currentId < 0)
		{
			return false;
		}
		if (playState != 2)
		{
			return false;
		}
		if (player == null)
		{
			return false;
		}
		if (player.getState() != Player.STARTED)
		{
			return false;
		}
		return true;
	}

	static void releaseAll()
	{
		stopPlayer();
	}
}
