/*
 * Statics the game shares: the Graphics being painted, the game keys, fixed-point and random
 * helpers, the sine table, and the resource pack the sounds are read from.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameBase
{
	static Graphics graphics;

	// Fixed point: unitScale is one.
	static final int unitScale = 1024;

	static final int unitSize = 256;

	// Angles: halfTurn is half a turn, so a right angle is halfTurn / 2.
	static final int halfTurn = 2048;

	// Time the current frame takes off the opponents' pit timers.
	static int frameDt;

	static final int gridCols = 11;

	static final int gridRows = 2;

	static final int gridWidth = 177;

	static final int baseX = 38;

	static final int baseSpan = 100;

	static final int baseEnd = baseX + baseSpan;

	// How many frames each game key 1..16 has been held; [0] counts the keys without a game key.
	static final int[] keyCounts = new int[17];

	private static int keysHeld;

	private static int keysHit;

	private static int keysNew;

	// MicroEmulator's key codes (soft keys, select, arrows, 0-9, * and #) and the game keys they
	// give: 1 boost, 2 and 5 and 13 and 15 brake, 3 left, 4 right, 6 camera, 7 and 9 soft brake,
	// 16 pit.
	private static final int[] keyCodes = { -5, 53, -2, 56, -1, 50, -3, 52, -4, 54, -7, 48, 55, 57, 49, 51, -6, 42, 35 };

	private static final int[] gameKeys = { 1, 1, 2, 2, 5, 5, 3, 3, 4, 4, 6, 6, 7, 9, 13, 15, 16, 16, 16 };

	private static final int[] sineTable = new int[halfTurn / 2 + 1];

	private static final Random random = new Random();

	static int entryType;

	private static String packName;

	private static byte[] pack;

	private static final String[] mimeTypes = { "audio/midi", "audio/x-wav" };

	static
	{
		for (int i = 0; i < sineTable.length; i++)
		{
			sineTable[i] = (int) Math.floor(Math.sin(Math.PI * i / halfTurn) * unitScale + 0.5);
		}
	}

	static void onKey(int keyCode, boolean down)
	{
		int bit = 1;
		for (int i = 0; i < keyCodes.length; i++)
		{
			if (keyCodes[i] == keyCode)
			{
				bit = 1 << gameKeys[i];
			}
		}
		if (down)
		{
			keysHeld |= bit;
			keysHit |= bit;
		}
		else
		{
			keysHeld &= ~bit;
		}
	}

	// Once a frame: a key pressed and released between two frames still counts for that frame.
	static void readKeys()
	{
		keysNew = keysHit;
		keysHit = 0;
		for (int k = 0; k < keyCounts.length; k++)
		{
			keyCounts[k] = keyDown(k) ? keyCounts[k] + 1 : 0;
		}
	}

	static boolean keyDown(int k)
	{
		return ((keysHeld | keysNew) & (1 << k)) != 0;
	}

	static boolean keyPressed(int k)
	{
		return (keysNew & (1 << k)) != 0;
	}

	static boolean anyKeyPressed()
	{
		return keysNew != 0;
	}

	static int scaled(int x)
	{
		return x / unitScale;
	}

	static int scaled(int a, int b)
	{
		return (int) ((long) a * b / unitScale);
	}

	static int scale(int x)
	{
		return x * unitScale;
	}

	static int scaleRatio(int x)
	{
		return scale(x);
	}

	// a divided by b in fixed point.
	static int divide(int a, int b)
	{
		return (int) ((long) a * unitScale / b);
	}

	static int abs(int x)
	{
		return x < 0 ? -x : x;
	}

	static int minOf(int a, int b)
	{
		return a < b ? a : b;
	}

	// A height change over one segment as a percentage slope.
	static int slopePercent(int x)
	{
		return x * 100 / unitScale;
	}

	static int sine(int a)
	{
		a %= halfTurn << 1;
		if (a < 0)
		{
			a += halfTurn << 1;
		}
		int sign = a < halfTurn ? 1 : -1;
		a %= halfTurn;
		if (a > halfTurn / 2)
		{
			a = halfTurn - a;
		}
		return sign * sineTable[a];
	}

	// The forward share of a heading: the cosine, never negative.
	static int absCosine(int a)
	{
		return abs(sine(a + halfTurn / 2));
	}

	static int randomRange(int from, int to)
	{
		return from + randomBelow(to - from);
	}

	static int randomBelow(int n)
	{
		return random.nextInt(n);
	}

	static int getPaletteColor(int index)
	{
		return index * 0x010101;
	}

	static int getBackgroundColor(int index)
	{
		return getPaletteColor(index);
	}

	static int getFontHeight()
	{
		return Font.getDefaultFont().getHeight();
	}

	static byte[] readResource(String name) throws Exception
	{
		InputStream in = GameBase.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// Reads the whole numbers of a text file from offset on; '#' starts a comment to the line's end.
	static int[] readNumbers(byte[] data, int offset)
	{
		int[] out = new int[data.length / 2 + 1];
		int count = 0;
		for (int i = offset; i < data.length; i++)
		{
			int c = data[i];
			if (c == '#')
			{
				while (i < data.length && data[i] != '\n')
				{
					i++;
				}
			}
			else if (c == '-' || (c >= '0' && c <= '9'))
			{
				int sign = 1;
				if (c == '-')
				{
					sign = -1;
					i++;
				}
				int value = 0;
				for (; i < data.length && data[i] >= '0' && data[i] <= '9'; i++)
				{
					value = value * 10 + data[i] - '0';
				}
				out[count++] = sign * value;
			}
		}
		int[] numbers = new int[count];
		System.arraycopy(out, 0, numbers, 0, count);
		return numbers;
	}

	// A resource pack: its entries one after another, each its type byte, its length in four bytes
	// (high byte first) and its data.
	static void selectResource(String name) throws Exception
	{
		if (!name.equals(packName))
		{
			pack = readResource(name);
			packName = name;
		}
	}

	static byte[] readSound(int index)
	{
		int pos = 0;
		for (int i = 0;; i++)
		{
			int length = ((pack[pos + 1] & 0xff) << 24) | ((pack[pos + 2] & 0xff) << 16) | ((pack[pos + 3] & 0xff) << 8) | (pack[pos + 4] & 0xff);
			if (i == index)
			{
				entryType = pack[pos];
				byte[] data = new byte[length];
				System.arraycopy(pack, pos + 5, data, 0, length);
				return data;
			}
			pos += 5 + length;
		}
	}

	static String mimeType(int type)
	{
		return mimeTypes[type];
	}

	static void onPlayerReleased()
	{
		System.gc();
	}

	static void releaseBuffers()
	{
		System.gc();
	}

	static void logLine(String line)
	{
		System.out.println(line);
	}

	static void closeApp()
	{
		GameScreen.thread = null;
		SoundPlayer.releaseAll();
		SoundPlayer2.stopAll();
		GloftFWC2.instance.notifyDestroyed();
	}
}
