/*
 * Checks how progress is saved to and loaded from the record store, and that the game loop holds
 * still while the MIDlet is paused.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveAndPauseTest
{
	@Test
	public void aSaveIsReadBackByTheNextStartAndGivesItsGrid() throws Exception
	{
		Game.race();
		// Both fields are cleared before loadGame, so the asserts see values read back from the
		// store. The next grid follows the saved order, with slot 4 first and the player second
		// where slot 0 stands.
		GameScreen.racesRun = 3;
		GameScreen.driverOrder = new int[] { 4, 0, 2, 9, 1, 3, 5, 6, 8, 7 };
		GameScreen.saveGame();
		GameScreen.racesRun = 0;
		GameScreen.driverOrder = null;
		GameScreen.loadGame();
		assertEquals(3, GameScreen.racesRun);
		assertArrayEquals(new int[] { 4, 0, 2, 9, 1, 3, 5, 6, 8, 7 }, GameScreen.driverOrder);
		GameScreen.startRace();
		assertEquals(4, GameScreen.cars[0].slot);
		assertSame(GameScreen.player, GameScreen.cars[1]);
	}

	@Test
	public void withNoRecordOrAnUnreadableOneTheGameStartsAfresh() throws Exception
	{
		Game.start();
		GameScreen.racesRun = 5;
		GameScreen.saveGame();
		// With the store deleted, loadGame falls back to 0 races and slots in order. A five-byte
		// record it cannot read must also give 0 races.
		RecordStore.deleteRecordStore("progress");
		GameScreen.loadGame();
		assertEquals(0, GameScreen.racesRun);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, GameScreen.driverOrder);
		RecordStore store = RecordStore.openRecordStore("progress", true);
		store.addRecord(new byte[] { 0, 0, 0, 7, 1 }, 0, 5);
		store.closeRecordStore();
		GameScreen.loadGame();
		assertEquals(0, GameScreen.racesRun);
		RecordStore.deleteRecordStore("progress");
	}

	@Test
	public void theRaceWaitsWhileTheMidletIsPausedAndGoesOnAfterItStartsAgain() throws Exception
	{
		Game.race();
		GameScreen screen = GloftFWC2.gameView;
		// The paused loop runs on a new thread, because Game.start stopped the original one. For
		// 400 ms, raceTime must not move.
		GloftFWC2.instance.pauseApp();
		int clock = GameScreen.raceTime;
		GameScreen.thread = new Thread(screen);
		GameScreen.thread.start();
		Thread.sleep(400);
		assertEquals(clock, GameScreen.raceTime);
		// After startApp, 400 ms of real time must advance raceTime by less than 1000. Clearing
		// thread ends the loop, and join waits for it before the state is checked.
		GloftFWC2.instance.startApp();
		Thread.sleep(400);
		Thread loop = GameScreen.thread;
		GameScreen.thread = null;
		loop.join();
		assertSame(screen, GloftFWC2.gameView);
		assertEquals(GameScreen.stateRace, GameScreen.state);
		assertTrue(clock + " " + GameScreen.raceTime, GameScreen.raceTime > clock && GameScreen.raceTime < clock + 1000);
	}
}
