/*
 * Drives the headless game one race at a time. Each test starts a fresh race, either through alone
 * or directly through Game.race. It then injects key states with Game.hold or Game.press, runs
 * fixed frames with Game.frames, and checks the static state of GameScreen and RaceEntity. That
 * state is shared across tests, so releaseKeys lets go of every key that hold may have left down.
 * Speeds are set as GameScreen.toTicks of a km/h figure.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class DrivingTest
{
	/**
	 * These are key codes passed to GameBase.onKey; zero is the character code of the digit 0.
	 */
	private static final int left = -3, down = -2, select = -5, zero = 48, rightSoft = -7;

	private final RaceEntity player = GameScreen.player;

	@After
	public void releaseKeys()
	{
		// This runs after every test, even one that failed mid-way, so a held key never carries
		// into the next race. press releases its own key, so only keys held with hold need this.
		Game.hold(left, false);
		Game.hold(down, false);
		Game.hold(select, false);
	}

	// The player alone on a straight, at a speed: the opponents are parked far behind.
	private static void alone(int track, int lateral, int kmh) throws Exception
	{
		// Every car is set to lap 0, segment 2, and only the player stays active. The player is
		// then moved to lap 1, so the opponents sit a lap behind and take no part.
		Game.race();
		for (int i = 0; i < GameScreen.cars.length; i++)
		{
			GameScreen.cars[i].startAnim(0, 2, 0, 0, 0);
			GameScreen.cars[i].active = GameScreen.cars[i] == GameScreen.player;
		}
		GameScreen.player.startAnim(1, track, 0, lateral, 0);
		// energy is the speed in the game's own units, converted from km/h by toTicks.
		GameScreen.player.energy = GameScreen.toTicks(kmh);
	}

	@Test
	public void steeringMovesTheCarSidewaysAndTurnsItsSprite() throws Exception
	{
		// At 150 km/h, holding left for 8 frames (400 ms) must carry the car more than 50 units
		// left of centre and give a negative steerAnim.
		alone(40, 0, 150);
		Game.hold(left, true);
		Game.frames(8);
		assertTrue(GameScreen.player.lateral < -50);
		assertTrue(RaceEntity.steerAnim < 0);
	}

	@Test
	public void theCameraKeySwitchesToTheCockpitViewAndBack() throws Exception
	{
		alone(40, 0, 100);
		assertFalse("chase view", GameScreen.cockpitView);
		// Each key takes effect within the single frame of press, and the focal length changes
		// with the view.
		Game.press(zero);
		assertTrue("cockpit view", GameScreen.cockpitView);
		assertEquals(103, GameScreen.focalLength);
		Game.press(rightSoft);
		assertFalse("chase view", GameScreen.cockpitView);
		assertEquals(108, GameScreen.focalLength);
	}

	@Test
	public void brakingSlowsTheCarAndReleasingSpeedsItUp() throws Exception
	{
		// From 200 km/h, ten braking frames must bring the car below 160 km/h. Ten more frames
		// with no key held must raise the speed again.
		alone(40, 0, 200);
		Game.hold(down, true);
		Game.frames(10);
		int braked = GameScreen.player.energy;
		assertTrue(braked < GameScreen.toTicks(160));
		Game.hold(down, false);
		Game.frames(10);
		assertTrue(GameScreen.player.energy > braked);
	}

	@Test
	public void theBoostRaisesTheSpeedAndDrainsItsTank() throws Exception
	{
		alone(40, 0, 100);
		RaceEntity.boostTank = Config.boostTankFull;
		// With a full tank, select still leaves boostEndMark at -1.
		Game.press(select);
		assertEquals("not ready before a brake", -1, GameScreen.boostEndMark);
		// braking charges the tank, and a tank past a third makes the boost ready
		Game.press(down);
		Game.frames(1);
		int before = GameScreen.player.energy;
		// In its one frame the boost must add at least 10 km/h and take from the tank, and
		// boostEndMark reads 27 while it runs.
		Game.press(select);
		assertTrue(GameScreen.player.energy >= before + GameScreen.toTicks(10));
		assertTrue(RaceEntity.boostTank < Config.boostTankFull);
		assertEquals(27, GameScreen.boostEndMark);
		// 100 frames (5 s) end the boost. The tank, scaled to 40 steps, must then read 27 or less.
		Game.frames(100);
		assertEquals(-1, GameScreen.boostEndMark);
		assertTrue(RaceEntity.boostTank * 40 / Config.boostTankFull <= 27);
	}

	@Test
	public void aWallPushesTheCarBackAndSlowsIt() throws Exception
	{
		// Segment 30 has a wall on the left.
		alone(30, -GameScreen.horizonOffset + 100, 200);
		// The car starts 100 units inside -horizonOffset at 200 km/h. After two frames, its
		// lateral less its sizes entry for the steer pose must be back at or inside that edge. It
		// must also have lost over a tenth of its speed and started cueTimer1 and hitTimer.
		int speed = GameScreen.player.energy;
		Game.frames(2);
		assertTrue(GameScreen.player.lateral - GameScreen.player.sizes[RaceEntity.steerAnim + 5] >= -GameScreen.horizonOffset);
		assertTrue(GameScreen.player.energy < speed * 9 / 10);
		assertTrue(RaceEntity.cueTimer1 > 0);
		assertTrue(RaceEntity.hitTimer > 0);
	}

	@Test
	public void aCollisionSeparatesTheTwoCars() throws Exception
	{
		alone(40, 0, 150);
		// The other car is placed at offset 200 in the player's segment, on the same lateral,
		// while the player comes on at 150 km/h. One frame must part them sideways by more than
		// the sum of their sizes entries and start a cue timer.
		RaceEntity other = GameScreen.cars[0] == GameScreen.player ? GameScreen.cars[1] : GameScreen.cars[0];
		other.active = true;
		other.startAnim(1, 40, 200, 0, 0);
		Game.frames(1);
		int widths = other.sizes[RaceEntity.steerAnim + 5] + GameScreen.player.sizes[RaceEntity.steerAnim + 5];
		assertTrue(Math.abs(other.lateral - GameScreen.player.lateral) > widths);
		assertTrue(RaceEntity.cueTimer1 + RaceEntity.cueTimer2 > 0);
	}

	@Test
	public void aCarJustPastTheStartLineIsAheadOfOneJustBeforeIt() throws Exception
	{
		alone(40, 0, 0);
		// The player is on lap 1 at 900 into the last segment; the other car is on lap 2 at 350
		// into segment 0. Their order must therefore hold across the start line: cueTimer0 starts
		// and cueTimer3 stays 0.
		GameScreen.player.startAnim(1, GameScreen.segmentCount - 1, 900, 0, 0);
		RaceEntity other = GameScreen.cars[0] == GameScreen.player ? GameScreen.cars[1] : GameScreen.cars[0];
		other.active = true;
		other.startAnim(2, 0, 350, 0, 0);
		Game.frames(1);
		assertTrue("the player ran into the car ahead", RaceEntity.cueTimer0 > 0);
		assertEquals(0, RaceEntity.cueTimer3);
	}

	@Test
	public void opponentsAdvanceAndTheRankOrderFollows() throws Exception
	{
		// Unlike alone, every opponent stays active. After 100 frames each car must have left the
		// segment it started on, sit at the index of its rank, and have distanceTo from the car
		// before it of zero or more.
		Game.race();
		int[] start = new int[GameScreen.objects.length];
		for (int i = 0; i < start.length; i++)
		{
			// start is indexed like objects, and car.slot looks it up.
			start[i] = GameScreen.objects[i].track;
		}
		Game.frames(100);
		for (int i = 0; i < GameScreen.cars.length; i++)
		{
			RaceEntity car = GameScreen.cars[i];
			assertEquals(i, car.rank);
			assertNotEquals(start[car.slot], car.track);
			if (i > 0)
			{
				assertTrue(GameScreen.cars[i - 1].distanceTo(car) >= 0);
			}
		}
	}

	@Test
	public void tyresAndFuelWearEverySegmentAndWarnWhenLow() throws Exception
	{
		alone(40, 0, 180);
		// One frame gets the car under way before stamina and reserve are set just above their low
		// marks. Frames then run until the car leaves its segment. Crossing that one segment must
		// take exactly stepsR[thresholdIndex - 1] from stamina and stepsQ[carFlags[0]] from
		// reserve, and set both warning bits 0x10 and 0x20 of messages.
		Game.frames(1);
		GameScreen.player.stamina = Config.staminaLow + 1;
		GameScreen.player.reserve = Config.reserveLow + 3;
		int track = GameScreen.player.track;
		while (GameScreen.player.track == track)
		{
			Game.frames(1);
		}
		assertEquals(Config.staminaLow + 1 - Config.stepsR[RaceEntity.thresholdIndex - 1], GameScreen.player.stamina);
		assertEquals(Config.reserveLow + 3 - Config.stepsQ[GameScreen.carFlags[0]], GameScreen.player.reserve);
		assertEquals(0x30, GameScreen.messages & 0x30);
	}
}
