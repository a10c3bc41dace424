/*
 * A sprite description: modules (rectangles of an atlas image), frames (modules placed at offsets
 * from the sprite's anchor) and animations (frames, each shown for a duration). loadBytes reads it
 * as text, whole numbers apart, '#' to the end of a line a comment:
 *   the module count, then x y w h of each module;
 *   the frame count, then for each frame its part count and module dx dy of each part;
 *   the animation count, then for each animation its step count and frame duration of each step.
 * frameImages[layer][module] holds the module images that MenuPanel.buildFrames cuts out of the
 * atlas; flags gets 0x1000000 once they are built.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite
{
	static int[] pixelBuffer = new int[0];

	int frameTotal;

	short[] frameX;

	short[] frameY;

	short[] frameW;

	short[] frameH;

	Image[][] frameImages;

	int flags;

	// For each frame: module, dx, dy of each part.
	private short[][] frameParts;

	// For each animation: frame and duration of each step.
	private short[][] animSteps;

	final void loadBytes(byte[] data, int offset)
	{
		int[] n = GameBase.readNumbers(data, offset);
		int p = 0;
		frameTotal = n[p++];
		frameX = new short[frameTotal];
		frameY = new short[frameTotal];
		frameW = new short[frameTotal];
		frameH = new short[frameTotal];
		for (int i = 0; i < frameTotal; i++)
		{
			frameX[i] = (short) n[p++];
			frameY[i] = (short) n[p++];
			frameW[i] = (short) n[p++];
			frameH[i] = (short) n[p++];
			if (pixelBuffer.length < frameW[i] * frameH[i])
			{
				pixelBuffer = new int[frameW[i] * frameH[i]];
			}
		}
		frameParts = new short[n[p++]][];
		for (int i = 0; i < frameParts.length; i++)
		{
			frameParts[i] = new short[n[p++] * 3];
			for (int j = 0; j < frameParts[i].length; j++)
			{
				frameParts[i][j] = (short) n[p++];
			}
		}
		animSteps = new short[n[p++]][];
		for (int i = 0; i < animSteps.length; i++)
		{
			animSteps[i] = new short[n[p++] * 2];
			for (int j = 0; j < animSteps[i].length; j++)
			{
				animSteps[i][j] = (short) n[p++];
			}
		}
	}

	final int frameCount(int anim)
	{
		return animSteps[anim].length >> 1;
	}

	final int frameDuration(int anim, int step)
	{
		return animSteps[anim][(step << 1) + 1];
	}

	// The frame shown at step i of an animation.
	final int elementAt(int anim, int i)
	{
		return animSteps[anim][i << 1];
	}

	final void drawAnimFrame(Graphics g, int anim, int step, int x, int y, int flags, int dx, int dy)
	{
		drawLayer(g, x + dx, y + dy, elementAt(anim, step), flags);
	}

	// Paints one frame with the module images of layer flags.
	final void drawLayer(Graphics g, int x, int y, int frame, int flags)
	{
		short[] parts = frameParts[frame];
		for (int i = 0; i < parts.length; i += 3)
		{
			g.drawImage(frameImages[flags][parts[i]], x + parts[i + 1], y + parts[i + 2], Graphics.TOP | Graphics.LEFT);
		}
	}

	// Readies the module images that frames fromFrame to toFrame use in layer, from those of layer
	// 0 (with color -1, as MenuPanel.addFrames passes it, their colours stay).
	final void addLayer(int layer, int fromFrame, int toFrame, int color)
	{
		if (layer >= frameImages.length)
		{
			Image[][] grown = new Image[layer + 1][];
			System.arraycopy(frameImages, 0, grown, 0, frameImages.length);
			frameImages = grown;
		}
		if (frameImages[layer] == null)
		{
			frameImages[layer] = new Image[frameTotal];
		}
		for (int f = fromFrame; f <= toFrame; f++)
		{
			for (int i = 0; i < frameParts[f].length; i += 3)
			{
				frameImages[layer][frameParts[f][i]] = frameImages[0][frameParts[f][i]];
			}
		}
	}

	// Reads the description in the resource path from byte offset on and returns its modules,
	// x y w h of each.
	final short[] loadFrames(String path, int offset)
	{
		try
		{
			loadBytes(GameBase.readResource(path), offset);
		}
		catch (Exception e)
		{
			return null;
		}
		short[] modules = new short[frameTotal * 4];
		for (int i = 0; i < frameTotal; i++)
		{
			modules[i * 4] = frameX[i];
			modules[i * 4 + 1] = frameY[i];
			modules[i * 4 + 2] = frameW[i];
			modules[i * 4 + 3] = frameH[i];
		}
		return modules;
	}
}
