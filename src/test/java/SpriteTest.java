/*
 * Tests Sprite through MenuPanel. panel loads the text description past the five-byte prefix "junk
 * ". It then builds a 3 by 2 atlas, with a red 2 by 2 module 0 and a blue 1 by 1 module 1 at x 2,
 * and lets buildFrames cut it into module images.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest
{
	// Two modules, three frames, two animations: [0] frames 0, 1, 2 for 3 ticks each, [1] frame 2.
	private static final String description = "# modules\n2\n0 0 2 2\n2 0 1 1\n# frames\n3\n1 0 0 0\n2 0 -1 -1 1 1 1\n1 1 0 0\n"
			+ "# animations\n2\n3 0 3 1 3 2 3\n1 2 5\n";

	private static MenuPanel panel() throws Exception
	{
		Game.start();
		MenuPanel panel = new MenuPanel();
		panel.loadData(("junk " + description).getBytes(), 5);
		Image atlas = Image.createImage(3, 2);
		Graphics g = atlas.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 2, 2);
		g.setColor(0x0000ff);
		g.fillRect(2, 0, 1, 1);
		panel.buildFrames(atlas);
		return panel;
	}

	@Test
	public void loadBytesReadsModulesFramesAndAnimationsAndBuildFramesCutsTheAtlas() throws Exception
	{
		// Step 1 of animation 0 is frame 1, drawn from anchor (4, 4). Module 0 lands at (3, 3), so
		// red covers 3 to 4, and module 1 puts blue at (5, 5). (6, 6) is left white.
		Sprite sprite = panel().animation;
		assertEquals(2, sprite.frameTotal);
		assertEquals(2, sprite.frameX[1]);
		assertEquals(1, sprite.frameW[1]);
		assertEquals(3, sprite.frameCount(0));
		assertEquals(2, sprite.elementAt(0, 2));
		assertEquals(5, sprite.frameDuration(1, 0));
		assertEquals(0x1000000, sprite.flags & 0x1000000);
		Image screen = Image.createImage(8, 8);
		GameBase.graphics = screen.getGraphics();
		sprite.drawAnimFrame(GameBase.graphics, 0, 1, 4, 4, 0, 0, 0);
		int[] rgb = new int[64];
		screen.getRGB(rgb, 0, 8, 0, 0, 8, 8);
		assertEquals("module 0 at -1, -1", 0xff0000, rgb[3 * 8 + 3] & 0xffffff);
		assertEquals("module 1 at 1, 1", 0x0000ff, rgb[5 * 8 + 5] & 0xffffff);
		assertEquals(0xffffff, rgb[6 * 8 + 6] & 0xffffff);
	}

	@Test
	public void aRepeatCountOfOnePlaysOnceAndZeroLoops() throws Exception
	{
		MenuPanel panel = panel();
		// The second argument is the repeat count. With 1, nine ticks play the three 3-tick frames
		// once and stop on the last. With 0, 49 ticks are five loops of 9 plus 4 more, which ends
		// in frame 1.
		panel.setAnimation(0, 1);
		panel.advance(9);
		assertTrue(panel.finished);
		assertEquals(2, panel.frameIndex);
		panel.setAnimation(0, 0);
		panel.advance(9 * 5 + 4);
		assertFalse(panel.finished);
		assertEquals(1, panel.frameIndex);
	}

	@Test
	public void aLargeStepCrossesFramesAndAskingAgainKeepsTheFrame() throws Exception
	{
		MenuPanel panel = panel();
		panel.setAnimation(0, 0);
		// Seven ticks cross frames 0 and 1, 3 each, and leave 1 tick into frame 2. setAnimation
		// with the same animation keeps that frame, while another animation starts at its step 0.
		panel.advance(7);
		assertEquals(2, panel.frameIndex);
		assertEquals(1, panel.frameTicks);
		panel.setAnimation(0, 0);
		assertEquals(2, panel.frameIndex);
		panel.setAnimation(1, 0);
		assertEquals(0, panel.frameIndex);
	}
}
