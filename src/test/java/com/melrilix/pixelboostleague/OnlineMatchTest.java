/*
 * Drives online play by writing server messages byte by byte into little-endian buffers,
 * Base64-encoding them through Runner and handing them to Controller's worldInit, worldUpdate
 * family and informPlayerInputs, then stepping Runner to see their effect. snapshot builds a full
 * two-player world for worldInit and update a later world state; online starts a match from
 * snapshot(100), and started also feeds update(100) and waits with await, because worldUpdate is
 * applied from another thread. Runner.online is set so read skips the offline-only goal and end
 * fields.
 */
package com.melrilix.pixelboostleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {

	// what the game's server sends, as FORMATS.md lays it out; every player drives car 0 (two wheels)

	static void nt(ByteBuffer b, String s) {
		// Writes the string as US-ASCII bytes closed by a zero byte; the reader below takes bytes
		// up to that zero.
		b.put(s.getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
	}

	static String nt(ByteBuffer b) {
		StringBuilder s = new StringBuilder();
		for (byte c = b.get(); c != 0; c = b.get()) s.append((char) c);
		return s.toString();
	}

	static void phys(ByteBuffer b, float x, float y) {
		// Six floats, 24 bytes, position then four zeros, the block Runner reads back with its own
		// phys.
		b.putFloat(x).putFloat(y).putFloat(0).putFloat(0).putFloat(0).putFloat(0);
	}

	static float x(int id) {
		// Player 0 spawns at 220 and player 1 at 2020, each 140 px inside its goal at 80 or 2160;
		// any other id stands at 370.
		return id == 1 ? 2020 : id == 0 ? 220 : 370;
	}

	static void identity(ByteBuffer b, int id) {
		nt(b, "127.0.0.1");
		b.putInt(7000 + id);
		nt(b, "127.0.0.1");
		// Player 1 gets -1 and the others 1, the value the worldInit reply gives back after each
		// position.
		b.put((byte) 0).put((byte) (id == 1 ? -1 : 1)).put((byte) 0).put(new byte[7]);
		for (int k = 0; k < 10; k++) b.putInt(k);
	}

	// idle inputs (IN8), then car state (CS24)
	static void idle(ByteBuffer b, boolean inputList) {
		// -2 sits where Runner.step sends the second jump.
		b.put(new byte[] {0, -2, 0, 0, 0, 0, 0, 0});
		// The snapshot and update put one more zero byte here; the join message in
		// playersJoinAndLeave leaves it out.
		if (inputList) b.put((byte) 0);
		b.putInt(0).put((byte) 0).putInt(0).putFloat(100).putFloat(0).put((byte) 100).put((byte) 0).putShort((short) -1)
				.put((byte) 0).put((byte) -2).put((byte) -1);
	}

	static void wheels(ByteBuffer b, float x) {
		// Car 0 has two wheels, written 60 px apart at y 920.
		phys(b, x - 30, 920);
		phys(b, x + 30, 920);
	}

	static String snapshot(int ts) {
		ByteBuffer b = Runner.buffer(1000);
		b.putInt(0).putInt(ts).putShort((short) 1200).putInt(0).putShort((short) -1).putShort((short) -1).put((byte) 0)
				.putShort((short) 0).putShort((short) 0).put((byte) -1).putShort((short) -1).put((byte) 2).put((byte) 0);
		for (int id = 0; id < 2; id++) {
			b.put((byte) 1);
			identity(b, id);
			b.put((byte) 10).put((byte) 5).put((byte) 0);
			nt(b, "player" + id);
			b.putFloat(x(id)).putFloat(904);
			phys(b, x(id), 904);
			idle(b, true);
			b.put((byte) 0).putShort((short) -1).put((byte) 0).putShort((short) -1).put((byte) 0).putShort((short) -1);
			wheels(b, x(id));
		}
		// The ball at 1120, 870, halfway between the goals in x.
		b.put((byte) 1).put((byte) 0).put((byte) 1).putFloat(1120).putFloat(870);
		phys(b, 1120, 870);
		b.put((byte) 0).putShort((short) 200).putFloat(-1500).putFloat(0).putFloat(0).put((byte) -1).putShort((short) -1)
				.putShort((short) -1).putFloat(1).putShort((short) -1).put((byte) 0).putShort((short) -1).put((byte) 0)
				.putShort((short) -1).putInt(0).putInt(0).put((byte) 0).put((byte) 3);
		return Runner.encode(b);
	}

	// the world at ts with the countdown over, the players from `first` on (player 1 at x1) and the ball at rest on the spot
	static String update(int ts, float x1, int first) {
		ByteBuffer b = Runner.buffer(500);
		// The player count: 2 from player 0 on, 1 when only player 1 is sent.
		b.putInt(0).putInt(ts).putInt(0).putShort((short) -1).putShort((short) -1).put((byte) 0).put((byte) (2 - first));
		for (int id = first; id < 2; id++) {
			float x = id == 1 ? x1 : x(id);
			b.put((byte) id);
			phys(b, x, 904);
			idle(b, true);
			b.putInt(0).put((byte) 0);
			wheels(b, x);
		}
		b.put((byte) 1);
		phys(b, 1120, 870);
		b.put((byte) 1).putShort((short) 0).putInt(0).putInt(0);
		return Runner.encode(b);
	}

	static Runner online() {
		Runner r = new Runner();
		r.online = true;
		r.carTypes = new int[4];
		// The snapshot is stamped 100; the first step afterwards reports 101.
		r.controller.worldInit(snapshot(100), 0, 100);
		return r;
	}

	// worldUpdate works in a thread: give it time, then step on until a step reports the updated world
	static int await(Runner r) throws InterruptedException {
		int before;
		do {
			Thread.sleep(100);
			before = r.timeStamp;
			r.step(0, -2, 0, 0, 0);
		} while (!r.updated && r.timeStamp < before + 50);
		assertTrue(r.updated);
		return before;
	}

	// an online match whose countdown the server has ended
	static Runner started() throws InterruptedException {
		Runner r = online();
		r.controller.worldUpdate(update(100, x(1), 0));
		await(r);
		return r;
	}

	@Test
	public void aSnapshotStartsTheMatchAndItsReplyCarriesThePlayers() {
		Runner r = new Runner();
		// A bare four-character string in place of a snapshot gets an empty reply.
		assertEquals("", r.controller.worldInit("AAAA", 0, 100));
		r = online();
		ByteBuffer reply = Runner.decode(r.controller.worldInit(snapshot(100), 0, 100));
		// 101 is the snapshot's stamp plus one.
		assertEquals(101, reply.getInt());
		assertEquals(1200, reply.getShort());
		assertEquals(3, reply.getShort());
		reply.position(14);
		assertEquals(2, reply.getInt());
		for (int id = 0; id < 2; id++) {
			assertEquals(1, reply.get());
			assertEquals("127.0.0.1", nt(reply));
			assertEquals(7000 + id, reply.getInt());
			nt(reply);
			assertEquals(x(id), reply.getFloat(), 1);
			reply.getFloat();
			assertEquals(id == 1 ? -1 : 1, reply.get());
			reply.position(reply.position() + 1 + 14 + 40 + 1);
			assertEquals("player" + id, nt(reply));
			reply.position(reply.position() + 4 + 24);
		}
		assertEquals(0, reply.getShort());
		assertEquals(1120, reply.getFloat(), 1);
		r.step(0, -2, 0, 0, 0);
		assertEquals(101, r.timeStamp);
		assertEquals(x(1), r.cars[1][0], 2);
	}

	@Test
	public void serverMessagesScoreAndStartOvertime() {
		Runner r = online();
		for (int i = 0; i < 20; i++) r.step(0, -2, 0, 0, 0);
		ByteBuffer b = Runner.buffer(50);
		// The reply gives back the stamp, the shorts 1 and 0, a third short 1, and the scorer's
		// name.
		b.putInt(0).putInt(r.timeStamp).putShort((short) 1).putShort((short) 0).putFloat(-1500).put((byte) 1);
		nt(b, "player1");
		ByteBuffer goal = Runner.decode(r.controller.worldUpdateGoal(Runner.encode(b), 0));
		assertEquals(r.timeStamp, goal.getInt());
		assertEquals(1, goal.getShort());
		assertEquals(0, goal.getShort());
		assertEquals(1, goal.getShort());
		assertEquals("player1", nt(goal));
		r.step(0, -2, 0, 0, 0);
		assertEquals(1, r.goals0);
		assertTrue(r.countdownToSpawnReset > 50);
		b = Runner.buffer(12);
		b.putInt(0).putInt(r.timeStamp).putFloat(-1500);
		assertEquals(r.timeStamp, Runner.decode(r.controller.worldUpdateOvertime(Runner.encode(b), 0)).getInt());
		r.step(0, -2, 0, 0, 0);
		assertTrue(r.overtime);
		// Overtime clears the spawn-reset countdown that the goal started, to -1.
		assertEquals(-1, r.countdownToSpawnReset);
	}

	@Test
	public void playersJoinAndLeave() {
		Runner r = online();
		r.step(0, -2, 0, 0, 0);
		ByteBuffer b = Runner.buffer(500);
		// Player 2 joins: the last byte 1 adds, 0 in the second message removes.
		b.putInt(0).putInt(r.timeStamp).put((byte) 3).put((byte) 2).put((byte) 1);
		identity(b, 2);
		b.put((byte) 0);
		nt(b, "player2");
		b.putFloat(x(2)).putFloat(904);
		phys(b, x(2), 904);
		idle(b, false);
		wheels(b, x(2));
		ByteBuffer joined = Runner.decode(r.controller.worldUpdatePlayer(Runner.encode(b), 0));
		joined.getInt();
		assertEquals(3, joined.getInt());
		assertEquals(2, joined.get()); // added
		assertEquals(2, joined.get());
		r.step(0, -2, 0, 0, 0);
		assertEquals(x(2), r.cars[2][0], 2);

		b = Runner.buffer(11);
		b.putInt(0).putInt(r.timeStamp).put((byte) 3).put((byte) 2).put((byte) 0);
		ByteBuffer left = Runner.decode(r.controller.worldUpdatePlayer(Runner.encode(b), 0));
		assertEquals(0, left.get(8)); // removed
		r.step(0, -2, 0, 0, 0);
		assertNull(r.cars[2]);

		// worldAddPlayer and worldRemovePlayer answer 1 when the slot changes; removing player 2,
		// already gone, answers -1.
		assertEquals(1, r.controller.worldAddPlayer(3, "guest", 0, 1, 0, 0, 0, 0, 0), 0);
		r.step(0, -2, 0, 0, 0);
		assertNotNull(r.cars[3]);
		assertEquals(1, r.controller.worldRemovePlayer(3), 0);
		assertEquals(-1, r.controller.worldRemovePlayer(2), 0);
		// A removal shows in the next step's reply.
		r.step(0, -2, 0, 0, 0);
		assertNull(r.cars[3]);
	}

	@Test
	public void remoteInputsDriveARemoteCarFromTheirTimestamp() throws InterruptedException {
		Runner r = started();
		ByteBuffer b = Runner.buffer(15);
		// After the player byte and the stamp, the input bytes follow Runner.step's order: -2 for
		// the second jump and -64, an accel of -1 scaled by 64.
		b.putInt(0).put((byte) 1).putInt(r.timeStamp + 5).put((byte) 0).put((byte) 0).put((byte) -2).put((byte) 0)
				.put((byte) -64).put((byte) 0);
		r.controller.informPlayerInputs(Runner.encode(b));
		for (int i = 0; i < 5; i++) r.step(0, -2, 0, 0, 0);
		// The inputs take effect from their stamp five steps on, so the car hasn't moved yet.
		assertEquals(x(1), r.cars[1][0], 2);
		for (int i = 0; i < 60; i++) r.step(0, -2, 0, 0, 0);
		// Sixty steps at accel -1 move player 1 more than 100 px left of 2020.
		assertTrue(r.cars[1][0] < x(1) - 100);
	}

	@Test
	public void anUpdateFromThePastIsReplayedUpToThePresent() throws InterruptedException {
		Runner r = online();
		for (int i = 0; i < 30; i++) r.step(0, -2, 0, 0, 0);
		// An update 6 steps old puts player 1 at 1500; it is replayed forward to the present.
		r.controller.worldUpdate(update(r.timeStamp - 6, 1500, 0));
		int before = await(r);
		// The replay leaves the clock one step on, where it would have been without the update.
		assertEquals(before + 1, r.timeStamp);
		assertEquals(1500, r.cars[1][0], 20);

		r.controller.worldUpdateTimeStamp(500);
		r.controller.syncTime(5, 0, 0);
		r.step(0, -2, 0, 0, 0);
		// 500 from worldUpdateTimeStamp, 5 from syncTime and one for the step.
		assertEquals(506, r.timeStamp);
		r.controller.startTestPrediction(500);
		Thread.sleep(100);
		r.step(0, -2, 0, 0, 0);
		// After the prediction run started at 500, the clock still just moves one on from 506.
		assertEquals(507, r.timeStamp);
	}

	@Test
	public void anUpdateTooOldToReplayIsTakenAsItStandsWithoutRewinding() throws InterruptedException {
		Runner r = started();
		float x = 0, speed = 0;
		for (int i = 0; i < 20; i++) {
			r.step(0, -2, 0, 1, 0);
			speed = r.cars[0][0] - x;
			x = r.cars[0][0];
		}
		r.controller.worldUpdate(update(r.timeStamp - 15, 1800, 1)); // past the 12 states kept: the live car is not in it
		int before = await(r);
		assertTrue(r.cars[0][0] - x < 2 * speed); // the live car drives on, no jump ahead
		assertEquals(before + 1, r.timeStamp);
		assertEquals(1800, r.cars[1][0], 20);
	}

	@Test
	public void oldServerMessagesMoveTheClockAsOnTimeOnesDo() {
		Runner r = online();
		for (int i = 0; i < 30; i++) r.step(0, -2, 0, 0, 0);
		int before = r.timeStamp;
		ByteBuffer b = Runner.buffer(11);
		b.putInt(0).putInt(before - 15).put((byte) 2).put((byte) 2).put((byte) 0); // player 2, never there, is not
		r.controller.worldUpdatePlayer(Runner.encode(b), 0);
		r.step(0, -2, 0, 0, 0);
		assertEquals(before, r.timeStamp); // as on time, such a message sets the clock one back, the step one on

		before = r.timeStamp;
		b = Runner.buffer(50);
		b.putInt(0).putInt(before - 15).putShort((short) 1).putShort((short) 0).putFloat(-1500).put((byte) 1);
		nt(b, "player1");
		r.controller.worldUpdateGoal(Runner.encode(b), 0);
		r.step(0, -2, 0, 0, 0);
		assertEquals(1, r.goals0);
		assertEquals(before + 2, r.timeStamp); // one for the goal's step, as on time

		before = r.timeStamp;
		b = Runner.buffer(12);
		b.putInt(0).putInt(before - 15).putFloat(-1500);
		r.controller.worldUpdateOvertime(Runner.encode(b), 0);
		r.step(0, -2, 0, 0, 0);
		assertEquals(before + 2, r.timeStamp);

		before = r.timeStamp;
		b = Runner.buffer(10);
		b.putInt(0).putInt(before - 15);
		// A powerup message 15 steps old moves the clock as the goal and overtime ones did.
		r.controller.worldUpdatePowerup(Runner.encode(b), 0);
		r.step(0, -2, 0, 0, 0);
		assertEquals(before + 2, r.timeStamp);
	}

	@Test
	public void aMagneticBallPullsTowardsThePlayerWhoTookIt() throws InterruptedException {
		Runner r = started();
		ByteBuffer b = Runner.buffer(13);
		b.putInt(0).putInt(r.timeStamp).put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 1); // player 1 takes powerup 0
		assertEquals(r.timeStamp, Runner.decode(r.controller.worldUpdatePowerup(Runner.encode(b), 0)).getInt());
		for (int i = 0; i < 60; i++) r.step(0, -2, 0, 0, 0);
		// The ball is pulled from 1120 towards player 1 at 2020.
		assertTrue(r.ballX > 1120 + 20);
	}
}
