/*
 * Plays offline matches through Controller, with Runner sending each step and reading each reply.
 * Each test builds a match from worldOfflineInit parameter pairs and steps it with fixed inputs.
 * It then checks scores, timers, end flags and positions read back from the replies. One test
 * reaches the World by reflection to check the jbox2d floor edge against the goal shapes.
 */
package com.melrilix.pixelboostleague;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import zalvitro.GoalData;
import zalvitro.World;
import zalvitro.WorldWalls;

@RunWith(RobolectricTestRunner.class)
public class OfflineMatchTest {

	@Test
	public void initLoadsTheTables() {
		Controller controller = new Controller();
		assertEquals(1, controller.init(), 0);
		// Parameters as Runner.offline(0) sets them: game mode 0, ball 1 in the seventh slot and
		// seed 7 in the fifteenth.
		ByteBuffer init = Runner.decode(controller.worldOfflineInit(0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0));
		assertEquals(904, init.getFloat(6), 0.5); // the ball on its spawn, 40 px over the floor line
		ByteBuffer networks = Runner.decode(controller.loadNeuralNetworkData("/nonexistent/"));
		// Four network blocks of 46 bytes each, 184 in all: seven float thresholds (28 bytes), two
		// flag bytes and four int car settings (16).
		assertEquals(4 * (7 * 4 + 2 + 4 * 4), networks.capacity());
		assertEquals(1, networks.get(28)); // forceSecondJumpOnCrash starts as a car's own
	}

	@Test
	public void aMatchCountsEachGoalForTheScorersAndEndsWithTheEndFlag() {
		for (int seed : new int[] {7, 31337}) { // the player defends the right goal, then the left one
			Runner r = Runner.offline(0, 14, seed);
			int goals = 0;
			while (!r.gameEnd) {
				int goals0 = r.goals0, goals1 = r.goals1;
				// No actions, -2 for the second jump and no torque or accel: the player stands
				// still while the bot plays.
				r.step(0, -2, 0, 0, 0);
				if (r.notifyGoal) {
					goals++;
					// a goal into team 0's goal counts for team 1, and the other way round
					assertEquals(goals0 + (r.goalInto == 1 ? 1 : 0), r.goals0);
					assertEquals(goals1 + (r.goalInto == 0 ? 1 : 0), r.goals1);
				}
				assertTrue(r.timeStamp < 20000);
			}
			assertEquals(1, r.endFlag);
			assertTrue(goals > 0);
			assertEquals(goals, r.goals0 + r.goals1);
			assertTrue(r.gameTimer >= 1200);
			int timer = r.gameTimer;
			// Runner now sends gameEnd as 1, and with it the timer stops and the end flag goes
			// back to 0.
			for (int i = 0; i < 100; i++) r.step(0, -2, 0, r.dir, 0);
			assertEquals(timer, r.gameTimer);
			assertEquals(0, r.endFlag);
		}
	}

	@Test
	public void theFloorReachesTheFootOfEachGoal() throws ReflectiveOperationException {
		for (int gameMode = 0; gameMode < 2; gameMode++) { // 1v1 plays on the small goals, 2v2 on the large ones
			World world = Runner.offline(gameMode).world();
			for (Body body = world.b2World.getBodyList(); body != null; body = body.getNext()) {
				if (!(body.getUserData() instanceof WorldWalls)) continue;
				EdgeShape floor = (EdgeShape) ((WorldWalls) body.getUserData()).floor.getFixtureList().getShape();
				float foot = -GoalData.goalShapeX[gameMode][0]; // the goals stand at 80 and 2160 px
				// Dividing by 64 turns pixels into the Box2D units of the edge's vertices; each
				// end must equal its goal's x moved by foot, in opposite directions at the two
				// ends.
				assertEquals((80 - foot) / 64, Math.min(floor.m_vertex1.x, floor.m_vertex2.x), 1e-4);
				assertEquals((2160 + foot) / 64, Math.max(floor.m_vertex1.x, floor.m_vertex2.x), 1e-4);
			}
		}
	}

	@Test
	public void aTieGoesToOvertimeWhichTimeDoesNotEnd() {
		Runner r = Runner.offline(0, 17, 2); // the bot drives a blank taught network: it keeps still
		while (!r.notifyOvertime) {
			r.step(0, -2, 0, 0, 0);
			assertEquals(0, r.endFlag);
		}
		assertTrue(r.overtime);
		assertEquals(0, r.goals0 + r.goals1);
		assertTrue(r.gameTimer >= 1200);
		assertEquals(100, r.countdownToStartGame);
		int timer = r.gameTimer;
		for (int i = 0; i < 1500; i++) r.step(0, -2, 0, 0, 0);
		assertTrue(r.gameTimer > timer + 1000);
		assertEquals(0, r.endFlag);
		assertTrue(r.overtime);
	}

	@Test
	public void mutatorsFailTheMatch() {
		// Mutator 11, with the bot on AI mode 2 whose blank network keeps it still, ends the match
		// with flag 5.
		Runner lava = Runner.offline(0, 11, 1, 17, 2);
		while (!lava.gameEnd) lava.step(0, -2, 0, 0, 0);
		assertEquals(5, lava.endFlag);

		Runner ownSide = Runner.offline(0, 10, 1, 17, 2);
		while (!ownSide.gameEnd) ownSide.step(2, -2, 0, ownSide.dir, 0);
		assertEquals(4, ownSide.endFlag);
		assertTrue(ownSide.cars[0][0] * ownSide.dir > 1120 * ownSide.dir);

		Runner possession = Runner.offline(0, 9, 1);
		while (!possession.gameEnd) possession.step(0, -2, 0, 0, 0);
		assertEquals(3, possession.endFlag);
		assertEquals(0, possession.goals0 + possession.goals1);
	}

	@Test
	public void networkBotsPlayWithoutAnError() {
		for (int aiMode = 1; aiMode <= 2; aiMode++) { // the built-in networks, then the taught ones
			Runner r = Runner.offline(3, 17, aiMode);
			for (int i = 0; i < 1500; i++) r.step(0, -2, 0, r.dir, 0);
		}
		assertTrue(ShadowLog.getLogsForTag("yoyo").isEmpty()); // Car logs what its network throws
	}

	@Test
	public void aiMode2BotsDriveTheTaughtNetworksCars() {
		Runner r = new Runner();
		r.controller.changeNeuralNetworkDataCarConfig(0, 11, 12, 13, 14);
		r.controller.changeNeuralNetworkDataCarConfig(1, 3, 4, 5, 6);
		r.controller.changeNeuralNetworkDataCarConfig(2, 7, 8, 9, 10);
		ByteBuffer init = Runner.decode(r.controller.worldOfflineInit(3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 2, 0, 0));
		byte[] bots = new byte[15];
		// Byte 0 is dir; each bot then takes five bytes, so bytes 4, 9 and 14, the play styles,
		// are left out.
		init.position(1);
		init.get(bots);
		// slot 1 keeps goal, slot 2 plays midfield as a soloist, slot 3 is the striker
		assertArrayEquals(new byte[] {3, 4, 5, 6, 11, 12, 13, 14, 7, 8, 9, 10}, new byte[] {bots[0], bots[1], bots[2], bots[3],
				bots[5], bots[6], bots[7], bots[8], bots[10], bots[11], bots[12], bots[13]});
	}

	@Test
	public void powerupsSpawnAndEasyModeBlocksThePlayersGoal() {
		// 2v2 with powerup parameter 2 and easy mode 1, so Runner reads one obstacle.
		Runner r = Runner.offline(1, 15, 2, 19, 1);
		r.step(0, -2, 0, 0, 0);
		// The expected x is 150 when dir is 1 and 2090 when dir is -1.
		assertEquals(1120 - r.dir * 970, r.obstacleX[0], 10);
		int powerups = 0;
		for (int i = 0; i < 800; i++) {
			r.step(0, -2, 0, 0, 0);
			powerups = Math.max(powerups, r.powerups);
		}
		assertTrue(powerups > 0);
	}
}
