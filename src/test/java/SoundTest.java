/*
 * Exercises both sound players: SoundPlayer plays one sound at a time by priority, and
 * SoundPlayer2 queues commands per channel. Private fields are reached by reflection. Before each
 * test, sound is switched on, SoundPlayer is stopped and SoundPlayer2's thread field is cleared,
 * so the test drains the queue itself with update. After each test the channels are stopped and a
 * new thread is started and stored.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SoundTest
{
	private static Field field(Class<?> type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Before
	public void quiet() throws Exception
	{
		Game.start();
		GameScreen.soundEnabled = true;
		SoundPlayer.stopPlayer();
		// SoundPlayer2's queue is run by the test, not by its thread.
		field(SoundPlayer2.class, "thread").set(null, null);
		Thread.sleep(200);
		SoundPlayer2.update();
	}

	@After
	public void restart() throws Exception
	{
		SoundPlayer2.stopAll();
		SoundPlayer2.update();
		Thread thread = new Thread(new SoundPlayer2());
		field(SoundPlayer2.class, "thread").set(null, thread);
		thread.start();
	}

	@Test
	public void aLowerPriorityNumberReplacesTheSoundPlayingAndAHigherOneIsRefused()
	{
		// The third argument is the priority, and a lower number wins: 6 is refused while 5 plays,
		// and 3 replaces it.
		assertTrue(SoundPlayer.playSound(0, 0, 5));
		assertEquals(0, SoundPlayer.getCurrentId());
		assertFalse(SoundPlayer.playSound(1, 1, 6));
		assertEquals(0, SoundPlayer.getCurrentId());
		assertTrue(SoundPlayer.playSound(1, 1, 3));
		assertEquals(1, SoundPlayer.getCurrentId());
	}

	@Test(timeout = 20000)
	public void afterTheStartSoundHasEndedAHitPlaysTheHitSound() throws Exception
	{
		// startRace starts sound 0. The loop waits, within the 20 s timeout, until isPlayerReady
		// turns false; only then must a hit effect start sound 1.
		GameScreen.startRace();
		assertEquals("start sound", 0, SoundPlayer.getCurrentId());
		while (SoundPlayer.isPlayerReady())
		{
			Thread.sleep(50);
		}
		GameScreen.startEffect(Config.hitDuration, 2, 0, 2);
		assertEquals("hit sound", 1, SoundPlayer.getCurrentId());
	}

	@Test
	public void theSameSoundAlreadyStartedIsLeftRunning() throws Exception
	{
		// A second play of sound 2 returns true and keeps the same player object.
		assertTrue(SoundPlayer.playSound(2, 0, 3));
		Object playing = field(SoundPlayer.class, "player").get(null);
		assertTrue(SoundPlayer.playSound(2, 0, 3));
		assertSame(playing, field(SoundPlayer.class, "player").get(null));
	}

	@Test
	public void withSoundOffAPlayReportsSuccessAndPlaysNothing()
	{
		// With sound off, playSound still returns true, but the current id stays -1.
		GameScreen.soundEnabled = false;
		assertTrue(SoundPlayer.playSound(1, 1, 1));
		assertEquals(-1, SoundPlayer.getCurrentId());
	}

	// The commands queued on channel 1, in order: command, sound of each.
	private static String queue() throws Exception
	{
		// queueData holds 7 slots of 5 ints per channel, with channel 1's slots starting at 7 * 5.
		// Slots are read round from head for size entries.
		int[] data = (int[]) field(SoundPlayer2.class, "queueData").get(null);
		int head = ((int[]) field(SoundPlayer2.class, "queueHead").get(null))[1];
		int size = ((int[]) field(SoundPlayer2.class, "queueSize").get(null))[1];
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < size; i++)
		{
			int at = 7 * 5 + (head + i) % 7 * 5;
			out.append(data[at]).append(':').append(data[at + 1]).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void aNewCommandCancelsTheQueuedOnesItSupersedes() throws Exception
	{
		// Two pause calls leave 0:-1 then 5:-1 in the queue.
		SoundPlayer2.enqueuePause(1);
		SoundPlayer2.enqueuePause(1);
		assertEquals("0:-1 5:-1", queue());
		// Loads and plays cancel only those queued with a loop limit as high or higher.
		SoundPlayer2.enqueuePlay(1, 0, 5, 50, 1);
		SoundPlayer2.enqueuePlay(1, 1, 3, 50, 1);
		SoundPlayer2.enqueuePlay(1, 2, 7, 50, 1);
		assertEquals("0:-1 5:-1 0:0 3:1 3:2", queue());
		// One update runs every queued command and empties the queue.
		SoundPlayer2.update();
		assertEquals("", queue());
	}

	@Test
	public void aPlayingSoundIsOnlyReplacedByALoadOrPlayWithALoopLimitAsLow() throws Exception
	{
		// currentSound and states are the live arrays indexed by channel, so they show each later
		// update.
		int[] current = (int[]) field(SoundPlayer2.class, "currentSound").get(null);
		int[] states = (int[]) field(SoundPlayer2.class, "states").get(null);
		// Sound 4 plays with limit 1. A load and then a play of sound 3 with limit 2 leave it
		// playing, while a play with limit 1 replaces it.
		SoundPlayer2.enqueuePlay(1, 4, 1, 50, 0);
		SoundPlayer2.update();
		assertEquals(4, current[1]);
		assertEquals("playing", 2, states[1]);
		SoundPlayer2.enqueueLoad(1, 3, 2);
		SoundPlayer2.update();
		SoundPlayer2.enqueuePlay(1, 3, 2, 50, 1);
		SoundPlayer2.update();
		assertEquals(4, current[1]);
		SoundPlayer2.enqueuePlay(1, 3, 1, 50, 1);
		SoundPlayer2.update();
		assertEquals(3, current[1]);
	}
}
