/*
 * Drives one Sprite animation with a position, layer and playback state. setAnimation picks an
 * animation and repeat count, advance adds elapsed ticks and steps frames by each frame's
 * duration, and draw paints the current frame to GameBase.graphics. The load and build
 * methods hand atlas data and images to the Sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuPanel
{

	Sprite animation;

	int x;

	int y;

	int layer;

	int repeatsLeft;

	int animIndex;

	int frameIndex;

	int frameTicks;

	boolean finished;

	static final int spriteWidth = 176;

	static final int spriteHeight = 220;

	MenuPanel()
	{
		reset();
		animation = new Sprite();
	}

	private void reset()
	{
		x = 0;
		y = 0;
		animIndex = -1;
		frameIndex = 0;
		layer = 0;
		frameTicks = 0;
		repeatsLeft = 1;
		finished = true;
	}

	final void setAnimation(int anim, int repeats)
	{
		// Asking again for the animation still playing keeps its current frame instead of
		// restarting it.
		if (!finished)
		{
			if (anim == animIndex)
			{
				return;
			}
		}
		animIndex = anim;
		setFrame(0);
		// repeats counts total plays: 1 leaves repeatsLeft 0, one pass and then finished; 0 leaves
		// -1, which advance never lowers, so the animation loops.
		repeatsLeft = repeats - 1;
		finished = false;
	}

	private int setFrame(int frame)
	{
		int frm = frame;
		if (animIndex < 0)
		{
			return -1;
		}
		int count = frameCount();
		// Wraps frame numbers above the count: with a count of 4, frame 9 becomes 5 and then 1.
		while (frm > count)
		{
			frm -= count;
		}
		frameIndex = frm;
		frameTicks = 0;
		return frm;
	}

	final void setPosition(int posX, int posY)
	{
		x = posX;
		y = posY;
	}

	private int frameCount()
	{
		if (animIndex >= 0)
		{
			return animation.frameCount(animIndex);
		}
		return -1;
	}

	private int frameDuration()
	{
		if (animIndex >= 0)
		{
			return animation
					.frameDuration(animIndex, frameIndex);
		}
		return 0;
	}

	final void draw()
	{
		if (animIndex < 0)
		{
			return;
		}
		animation.drawAnimFrame(GameBase.graphics, animIndex,
				frameIndex, x, y, layer, 0, 0);
	}

	final void advance(int dt)
	{
		if (finished || animIndex < 0)
		{
			return;
		}
		frameTicks += dt;
		int dur = frameDuration();
		// One large dt can cross several frames: with durations of 3, a dt of 7 moves two frames
		// and keeps 1 tick.
		while (frameTicks >= dur)
		{
			frameTicks -= dur;
			if (frameIndex < animation.frameCount(animIndex) - 1)
			{
				frameIndex++;
			}
			else
			{
				if (repeatsLeft == 0)
				{
					finished = true;
					break;
				}
				if (repeatsLeft > 0)
				{
					repeatsLeft--;
				}
				frameIndex = 0;
			}
			dur = frameDuration();
		}
	}

	final void paint(Graphics g, int x, int y, int layer)
	{
		animation.drawLayer(g, x, y, layer, this.layer);
	}

	final void loadData(byte[] data, int offset)
	{
		animation.loadBytes(data, offset);
	}

	final void addFrames(int accLayer, int frames)
	{
		int count = animation.frameCount(frames);
		int i;
		for (i = 0; i < count; i++)
		{
			int frame = animation.elementAt(frames, i);
			animation.addLayer(accLayer, frame, frame, -1);
		}
	}

	final void buildFrames(Image image)
	{
		int i;
		animation.frameImages = new Image[1][animation.frameTotal];
		for (i = 0; i < animation.frameTotal; i++)
		{
			short fx = animation.frameX[i];
			short fy = animation.frameY[i];
			// Masking with 0xFFFF reads the short fields as unsigned, 0 to 65535.
			int sx = fx & 0xFFFF;
			int sy = fy & 0xFFFF;
			int w = animation.frameW[i] & 0xFFFF;
			int h = animation.frameH[i] & 0xFFFF;
			// Each frame passes through the shared Sprite.pixelBuffer, with w as scan length,
			// before becoming its own RGB image with alpha.
			GameScreen.copyRegion(image, Sprite.pixelBuffer, 0, w, sx,
					sy, w, h);
			animation.frameImages[0][i] = Image.createRGBImage(
					Sprite.pixelBuffer, w, h, true);
		}
		animation.flags |= 0x1000000;
	}

	final short[] loadAnimation(String atlasPath, int atlasType, int ignored)
	{
		return animation.loadFrames(atlasPath, atlasType);
	}
}
