/*
 * Checks the static helpers of GameBase: key state read once per frame, the sine table,
 * fixed-point arithmetic, the number reader and the sound pack. Only fixedPointHelpers starts the
 * game first, since lerpClamped belongs to GameScreen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameBaseTest
{
	@Test
	public void aKeyTappedBetweenTwoFramesCountsForOneFrameAndAHeldKeyCountsFrames()
	{
		// The first readKeys clears whatever earlier tests left. A press and release between two
		// reads must still show key 3 pressed and down for one frame, then up on the next read.
		GameBase.readKeys();
		GameBase.onKey(-3, true);
		GameBase.onKey(-3, false);
		GameBase.readKeys();
		assertTrue(GameBase.keyPressed(3));
		assertTrue(GameBase.keyDown(3));
		GameBase.readKeys();
		assertFalse(GameBase.keyDown(3));
		// A held key counts frames: two reads give keyCounts[7] a value of 2, and by the second
		// read it no longer counts as pressed.
		GameBase.onKey(55, true);
		GameBase.readKeys();
		GameBase.readKeys();
		assertEquals(2, GameBase.keyCounts[7]);
		assertFalse(GameBase.keyPressed(7));
		GameBase.onKey(55, false);
		// Key code -8 maps to no game key, yet anyKeyPressed still sees it.
		GameBase.onKey(-8, true);
		GameBase.readKeys();
		assertTrue("a key without a game key", GameBase.anyKeyPressed());
		GameBase.onKey(-8, false);
	}

	@Test
	public void sineAndForwardShareOfAnAngle()
	{
		// halfTurn is half a circle, so halfTurn / 2 gives unitScale. sine is odd, and absCosine
		// matches for angles halfTurn apart.
		assertEquals(GameBase.unitScale, GameBase.sine(GameBase.halfTurn / 2));
		assertEquals(-GameBase.sine(300), GameBase.sine(-300));
		assertEquals(0, GameBase.sine(GameBase.halfTurn));
		assertEquals(GameBase.absCosine(300), GameBase.absCosine(-300 + GameBase.halfTurn));
		assertEquals(GameBase.unitScale, GameBase.absCosine(0));
	}

	@Test
	public void fixedPointHelpers() throws Exception
	{
		Game.start();
		// divide(3, 4) is three quarters of unitScale. lerpClamped stops at the far end for
		// factors past unitScale, even when that end is the smaller one.
		assertEquals(3 * GameBase.unitScale / 4, GameBase.divide(3, 4));
		assertEquals(1_000_000, GameBase.scaled(1_000_000, GameBase.unitScale));
		assertEquals(150, GameScreen.lerpClamped(100, 200, GameBase.unitScale / 2));
		assertEquals(200, GameScreen.lerpClamped(100, 200, 3 * GameBase.unitScale));
		assertEquals(50, GameScreen.lerpClamped(100, 50, 5 * GameBase.unitScale));
	}

	@Test
	public void numbersAreReadPastCommentsAndFromTheOffset()
	{
		// Reading starts at byte 1, past the x. The # hides 8 and 9 up to the line end, and -12
		// keeps its sign.
		int[] n = GameBase.readNumbers("x 7 # 8 9\n-12 3\n".getBytes(), 1);
		assertArrayEquals(new int[] { 7, -12, 3 }, n);
	}

	@Test
	public void theSoundPackGivesEachEntryWithItsType() throws Exception
	{
		// Entry 4 is type 0, MIDI, and starts with the MThd header. In entry 0, MTrk sits at byte
		// 14, right after the 14-byte MIDI header chunk.
		GameBase.selectResource("/sounds.pack");
		byte[] engine = GameBase.readSound(4);
		assertEquals(0, GameBase.entryType);
		assertEquals("audio/midi", GameBase.mimeType(GameBase.entryType));
		assertEquals("MThd", new String(engine, 0, 4));
		assertEquals("MTrk", new String(GameBase.readSound(0), 14, 4));
	}
}
