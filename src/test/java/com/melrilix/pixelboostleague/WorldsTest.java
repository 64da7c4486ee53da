/*
 * Robolectric tests that start a world through a Runner's controller (title screen, career, debug,
 * free play, offline match) and step it with fixed inputs. Each test checks car and ball x
 * positions, goal counts, the timer or obstacle fixtures. Every test builds its own Runner, so no
 * state passes between tests. Car types, and in the career test obstacles, are set on the runner
 * after the world is initialised and before the first step that reads them.
 */
package com.melrilix.pixelboostleague;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalvitro.CareerData;
import zalvitro.Obstacle;

@RunWith(RobolectricTestRunner.class)
public class WorldsTest {

	@Test
	public void theTitleScreensThreeBotsPlay() {
		Runner r = new Runner();
		ByteBuffer init = Runner.decode(r.controller.worldInitTitleScreen(3));
		// Car types are read at a five-byte stride from offset 0 of the init buffer.
		r.carTypes = new int[] {init.get(0), init.get(5), init.get(10)};
		// These 300 warm-up steps are not measured.
		for (int i = 0; i < 300; i++) r.step(0, -2, 0, 0, 0);
		float[] travelled = new float[4];
		for (int i = 0; i < 600; i++) {
			float[][] before = r.cars;
			float ballX = r.ballX;
			r.step(0, -2, 0, 0, 0);
			// Only horizontal distance is summed. Passing 5000 over 600 steps needs an average of
			// about 8.3 units a step.
			for (int k = 0; k < 3; k++) travelled[k] += Math.abs(r.cars[k][0] - before[k][0]);
			travelled[3] += Math.abs(r.ballX - ballX);
		}
		for (int k = 0; k < 4; k++) assertTrue(travelled[k] > 5000); // all three cars, the live one too, chase the ball
		assertEquals(0, r.goals0 + r.goals1);
	}

	@Test
	public void aCareerLevelStartsAndSyncsAnotherLevelsPitch() throws ReflectiveOperationException {
		Runner r = new Runner();
		ByteBuffer init = Runner.decode(r.controller.worldCareerInit(20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7));
		r.carTypes = new int[] {0, CareerData.careerEnemyCar[20][0]};
		r.obstacles = CareerData.careerObstacles[20];
		// This relative get reads byte 0 and advances the position. The getFloat calls below use
		// absolute offsets 1 and 9, so that advance does not affect them.
		int dir = init.get();
		r.step(0, -2, 0, 0, 0);
		assertEquals(init.getFloat(1), r.cars[0][0], 2);
		assertEquals(init.getFloat(9), r.ballX, 2);
		r.controller.syncCareer(24, 1);
		r.obstacles = CareerData.careerObstacles[24];
		r.step(0, -2, 0, 0, 0);
		// With dir 1 the car is expected at 1128, and with dir -1 at 1112, each within 4.
		assertEquals(1120 + dir * 8, r.cars[0][0], 4); // reset beside the ball
		// With dir 1 this is the level's own obstacle x. With dir -1 it is mirrored about 1120,
		// which is 2240 minus that x.
		assertEquals(1120 - dir * (1120 - CareerData.careerObstacleX[24][0]), r.obstacleX[0], 4);
		r.controller.syncCareer(30, 1);
		// each triangle of a chain-shaped obstacle (level 30's small wooden crate) gets the obstacle's friction and bounce
		for (Body body = r.world().b2World.getBodyList(); body != null; body = body.getNext()) {
			if (!(body.getUserData() instanceof Obstacle)) continue;
			for (Fixture f = body.getFixtureList(); f != null; f = f.getNext()) {
				// Each fixture is compared with the body's first one, so a single-fixture body
				// passes trivially.
				assertEquals(body.getFixtureList().getFriction(), f.getFriction(), 0);
				assertEquals(body.getFixtureList().getRestitution(), f.getRestitution(), 0);
			}
		}
	}

	@Test
	public void theDebugWorldSeatsFixedBots() {
		Runner r = new Runner();
		ByteBuffer init = Runner.decode(r.controller.worldDebugInit(1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0));
		r.carTypes = new int[] {0, 15, 15, 15};
		for (int i = 1; i < 4; i++) {
			byte[] bot = new byte[4];
			// Bot records start at offsets 1, 6 and 11. Only the first four bytes of each five are
			// compared.
			init.position(1 + (i - 1) * 5);
			init.get(bot);
			assertArrayEquals(new byte[] {15, 5, 2, 2}, bot);
		}
		for (int i = 0; i < 300; i++) r.step(0, -2, 0, 0, 0);
		for (int i = 0; i < 4; i++) assertNotNull(r.cars[i]);
	}

	@Test
	public void freePlayLetsTheTrainingPitchMove() {
		Runner r = new Runner();
		r.controller.worldInitDefault(1, 0, 0, 0, 0, 0, 1);
		r.carTypes = new int[] {0};
		for (int i = 0; i < 120; i++) r.step(0, -2, 0, 1, 0);
		float x = r.cars[0][0];
		// With free play off, 120 steps of that input leave the car within 20 of 1128.
		assertEquals(1128, x, 20);
		r.controller.changeFreePlay(1);
		for (int i = 0; i < 120; i++) r.step(0, -2, 0, 1, 0);
		assertTrue(r.cars[0][0] > x + 200);
		r.controller.changeFreePlay(0);
		r.step(0, -2, 0, 0, 0);
		// A single step after free play is switched off puts the car back near 1128.
		assertEquals(1128, r.cars[0][0], 20);

		Runner ai = new Runner();
		ai.controller.worldInitDefaultWithAI(1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0);
		ai.carTypes = new int[] {0, 0};
		ai.testBotAI = true;
		ai.controller.updateOutputThresholds(0, -0.5, 0, 1, 1, 0, 1, 1, 0, 0); // accelerate whatever the network says
		ai.controller.changeFreePlay(1);
		ai.step(0, -2, 0, 0, 0);
		// The baseline is taken after one step with free play already on.
		float botX = ai.cars[1][0];
		for (int i = 0; i < 120; i++) ai.step(0, -2, 0, 0, 0);
		ai.controller.changeFreePlay(0);
		assertArrayEquals(new float[7], ai.botOutputs, 0); // the soloist network is still blank
		assertTrue(ai.cars[1][0] < botX - 200); // the bot drives its own way, to the left
	}

	@Test
	public void garageChangesKeepTheMatchGoingWithTheNewParts() {
		Runner r = Runner.offline(0, 17, 2);
		for (int i = 0; i < 200; i++) r.step(0, -2, 0, 0, 0);
		float x = r.cars[0][0], ballX = r.ballX;
		r.controller.replacePlayerCar(0, 5, 0); // a three-wheeled car where the old one stood
		r.carTypes[0] = 5;
		r.controller.replacePlayerWheels(0, 20, 0);
		r.controller.replacePlayerBoost(0, 3);
		r.controller.replacePlayerWeapon(0, 4);
		r.controller.replacePlayerPet(0, 2);
		r.controller.replaceBall(12); // a ball drawn to the player
		r.step(0, -2, 0, 0, 0);
		// Both the car and the ball must stay within 10 of where they were before the parts swap.
		assertEquals(x, r.cars[0][0], 10);
		assertEquals(ballX, r.ballX, 10);
		for (int i = 0; i < 60; i++) r.step(0, -2, 0, 0, 0);
		// The ball must end at least 20 units nearer the old car position than it started.
		assertTrue(Math.abs(r.ballX - x) < Math.abs(ballX - x) - 20);
		for (int i = 0; i < 120; i++) r.step(0, -2, 0, r.dir, 1);
		// Multiplying by dir counts the distance forward for either side.
		assertTrue((r.cars[0][0] - x) * r.dir > 200);
		r.controller.replaceFullCar(0, 16, 0, 1, 1, 1, 1); // a wheelless car, back on its spawn
		r.carTypes[0] = 16;
		r.step(0, -2, 0, 0, 0);
		assertEquals(x, r.cars[0][0], 10);
		int timer = r.gameTimer;
		for (int i = 0; i < 300; i++) r.step(0, -2, 0, 0, 0);
		// The game timer must still advance after the full-car replacement.
		assertTrue(r.gameTimer > timer);
	}
}
