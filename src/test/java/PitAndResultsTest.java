/*
 * Runs pit stops and race ends in the headless game. Each test starts a race with Game.race,
 * places a car with startAnim, runs frames, and checks GameScreen's state, clocks and
 * classification. opponent returns whichever of the first two cars is not the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PitAndResultsTest
{
	private static final RaceEntity player()
	{
		return GameScreen.player;
	}

	private static RaceEntity opponent()
	{
		return GameScreen.cars[0] == GameScreen.player ? GameScreen.cars[1] : GameScreen.cars[0];
	}

	@Test
	public void drivingIntoThePitLaneRefillsFuelAndTyresAndRejoins() throws Exception
	{
		Game.race();
		// The player is placed at the pit entry, 50 units beyond pitLaneLateral, at 80 km/h with
		// fuel and tyres at 10. starting is cleared.
		player().startAnim(0, GameScreen.pitEntry, 0, GameScreen.pitLaneLateral + 50, 0);
		player().starting = false;
		player().energy = GameScreen.toTicks(80);
		player().reserve = 10;
		player().stamina = 10;
		int clock = GameScreen.raceTime;
		Game.frames(1);
		assertTrue(GameScreen.inPit);
		while (GameScreen.inPit)
		{
			Game.frames(1);
		}
		// While inPit, the stop must cost at least 6000 of raceTime. It must then refill reserve
		// to unitScale and put the car back at the rejoin segment and lateral, still on lap 0.
		assertTrue(GameScreen.raceTime - clock >= 6000);
		assertEquals(GameBase.unitScale, player().reserve);
		// new tyres, less the wear of the first gear change on the way out
		assertEquals(GameBase.unitScale * 3 / 4, player().stamina, 2);
		assertEquals(GameScreen.rejoinSegment, player().track);
		assertEquals(GameScreen.rejoinLateral, player().lateral);
		assertEquals(0, player().lap);
		assertFalse(player().starting);
	}

	@Test
	public void anOpponentPitsOnItsPlannedLapAndRejoins() throws Exception
	{
		Game.race();
		RaceEntity car = opponent();
		// penalties holds the opponent's planned stops; each stop takes one off.
		assertTrue(car.penalties > 0);
		// The player far from the pit: an opponent just ahead of the camera keeps racing.
		player().startAnim(0, 10, 0, 0, 0);
		// project runs with the player at segment 10, away from the pit. The opponent is then
		// placed at 1000 into the segment before the pit entry, on its nextTrigger lap.
		GameScreen.project();
		car.startAnim(car.nextTrigger, GameScreen.pitEntry - 1, 1000, 0, 0);
		car.energy = GameScreen.toTicks(150);
		int stops = car.penalties;
		// Two frames take the opponent in. spinning marks it parked at pitParkSegment and
		// pitParkLateral. The stop must last at least 8000 ms of frames, and the car must rejoin
		// within one segment and 100 units of the rejoin point.
		Game.frames(2);
		assertTrue(car.spinning);
		assertEquals(GameScreen.pitParkSegment, car.track);
		assertEquals(Config.pitParkLateral, car.lateral);
		assertEquals(stops - 1, car.penalties);
		int frames = 0;
		while (car.spinning)
		{
			Game.frames(1);
			frames++;
		}
		assertTrue(frames * Game.dt >= 8000);
		assertTrue(car.track == GameScreen.rejoinSegment || car.track == GameScreen.rejoinSegment + 1);
		assertTrue(Math.abs(car.lateral - GameScreen.rejoinLateral) < 100);
	}

	@Test
	public void theRaceEndsAfterTheLastLapWithTheTimesInOrderAndTheNextGridFollows() throws Exception
	{
		Game.race();
		int races = GameScreen.racesRun;
		// The player is placed at 1000 into the last segment of the last lap, at 200 km/h, so it
		// finishes first.
		player().startAnim(GameScreen.lapCount - 1, GameScreen.segmentCount - 1, 1000, 0, 0);
		player().energy = GameScreen.toTicks(200);
		while (GameScreen.state == GameScreen.stateRace)
		{
			Game.frames(1);
		}
		assertEquals(GameScreen.stateResults, GameScreen.state);
		assertEquals(races + 1, GameScreen.racesRun);
		// driverOrder lists slots by finish time, with the player first and every car holding a
		// time below Integer.MAX_VALUE.
		int[] order = GameScreen.driverOrder.clone();
		assertEquals(GameScreen.player.slot, order[0]);
		for (int i = 1; i < order.length; i++)
		{
			assertTrue(GameScreen.finishTimes[order[i - 1]] <= GameScreen.finishTimes[order[i]]);
			assertTrue(GameScreen.finishTimes[order[i]] < Integer.MAX_VALUE);
		}
		// Select on the results screen starts the next race, whose grid follows the last finishing
		// order.
		Game.press(-5);
		assertEquals(GameScreen.stateStart, GameScreen.state);
		for (int i = 0; i < order.length; i++)
		{
			assertEquals(order[i], GameScreen.cars[i].slot);
			assertNotNull(GameScreen.cars[i].sizes);
		}
	}

	@Test
	public void aCarStoppedOnWornTyresIsOutAndClassifiedLast() throws Exception
	{
		Game.race();
		// With worn tyres, no speed and no target speed, three frames end the race with the player
		// classified last.
		player().stamina = 0;
		player().energy = 0;
		player().targetSpeed = 0;
		Game.frames(3);
		assertEquals(GameScreen.stateResults, GameScreen.state);
		assertEquals(GameScreen.player.slot, GameScreen.driverOrder[GameScreen.driverOrder.length - 1]);
	}
}
