/*
 * Checks the first race's grid and one painted frame of the race screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RaceStartTest
{
	@Test
	public void theFirstRaceStartsWithEveryCarOnTheGridAndThePlayerLast() throws Exception
	{
		Game.start();
		// With racesRun at 0 this is the first race: the player starts last with kind 0, and every
		// car before it has kind 1.
		GameScreen.racesRun = 0;
		GameScreen.startRace();
		RaceEntity[] cars = GameScreen.cars;
		assertEquals(GameScreen.stateStart, GameScreen.state);
		assertSame(GameScreen.player, cars[cars.length - 1]);
		assertEquals(0, GameScreen.player.kind);
		for (int i = 0; i < cars.length; i++)
		{
			assertEquals(i, cars[i].rank);
			assertTrue(cars[i].track >= 0 && cars[i].track < GameScreen.segmentCount);
			assertTrue(Math.abs(cars[i].lateral) < GameScreen.horizonOffset);
			assertTrue(cars[i].starting);
			if (i > 0)
			{
				assertTrue("car " + i + " behind the one before", cars[i - 1].distanceTo(cars[i]) > 0);
				assertEquals(1, cars[i - 1].kind);
			}
		}
	}

	@Test
	public void theRaceScreenShowsThePlayersCarWhereTheProjectionPutsIt() throws Exception
	{
		Game.start();
		GameScreen.startRace();
		// The screen is painted once into an offscreen image. The player's car must be within 2
		// pixels of centre and blue 8 pixels above its pitch row. Pixel (4, 40), with the low
		// three bits of each channel masked, must match the sky colour within 0x0c0c0c as a whole
		// number.
		Image screen = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		GloftFWC2.gameView.paint(screen.getGraphics());
		RaceEntity player = GameScreen.player;
		assertEquals(GameScreen.screenWidth / 2, player.prevLateralOffset, 2);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, player.prevLateralOffset, player.pitch - 8, 1, 1);
		assertTrue("the car's blue", (pixel[0] & 0xff) > 0xa0 && (pixel[0] >> 16 & 0xff) < 0x60);
		screen.getRGB(pixel, 0, 1, 4, 40, 1, 1);
		assertEquals("the sky", 0x6495ed, pixel[0] & 0xf8f8f8, 0x0c0c0c);
	}
}
