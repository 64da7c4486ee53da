package com.melrilix.pixelboostleague;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

import zalvitro.CarData;
import zalvitro.World;

/*
 * Plays the GameMaker runner's part for the tests and the example: sends worldStep its inputs and
 * reads the reply as the runner does (shared FORMATS.md). The runner knows each slot's car (for the
 * wheel counts), the obstacle count and which optional blocks its world writes.
 */
class Runner {
	/**
	 * Each Runner owns its Controller and calls init on it before anything else.
	 */
	final Controller controller = new Controller();
	int[] carTypes;
	int dir, obstacles = 0;
	boolean online = false, sampling = false, testBotAI = false, gameEnd = false;

	int timeStamp, gameTimer, countdownToStartGame, countdownToSpawnReset;
	boolean updated, overtime, notifyGoal, notifyOvertime;
	int goals0, goals1, goalInto, endFlag, samples;
	float[][] cars; // per slot x, y (px), null when not in the world
	float[] botOutputs;
	float ballX, ballY;
	float[] obstacleX;
	int powerups, activated;

	Runner() {
		controller.init();
	}

	// worldOfflineInit with car 0, ball 1 and seed 7; then pairs (i, v) set parameter i: 7-13 the mutators,
	// 15 powerups, 17 bot AI mode, 18 sampling, 19 easy mode
	static Runner offline(int gameMode, int... settings) {
		// Parameters 0 (game mode), 6 (ball) and 14 (seed) come preset, and settings overwrite
		// them pairwise; an odd trailing entry throws.
		double[] p = new double[20];
		p[0] = gameMode;
		p[6] = 1;
		p[14] = 7;
		for (int i = 0; i < settings.length; i += 2) p[settings[i]] = settings[i + 1];
		Runner r = new Runner();
		ByteBuffer init = decode(r.controller.worldOfflineInit(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9],
				p[10], p[11], p[12], p[13], p[14], p[15], p[16], p[17], p[18], p[19]));
		// Slots per game mode: 2 for 1v1, 4 for mode 1, 3 for mode 2 and 4 for mode 3.
		int n = new int[] {2, 4, 3, 4}[gameMode];
		// The reply opens with the player's direction, then 5 bytes per bot slot.
		r.dir = init.get();
		r.carTypes = new int[n];
		// Slot 0 is the player, whose carTypes entry stays 0, car 0.
		for (int i = 1; i < n; i++) {
			r.carTypes[i] = init.get(); // then its wheels, boost, rocket and play style
			init.position(init.position() + 4);
		}
		r.sampling = p[18] == 1;
		r.obstacles = (int) p[19];
		return r;
	}

	// the world behind Controller, for what no reply carries (the trainer's log)
	World world() throws ReflectiveOperationException {
		// Reads the private field by name, so renaming Controller's world field breaks this.
		java.lang.reflect.Field field = Controller.class.getDeclaredField("world");
		field.setAccessible(true);
		return (World) field.get(controller);
	}

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static String encode(ByteBuffer b) {
		// Sends the whole backing array, written or not. Each buffer must be big enough, since a
		// put past the end throws, and any unwritten tail goes out as zeros.
		return Base64.getEncoder().encodeToString(b.array());
	}

	static ByteBuffer decode(String s) {
		return ByteBuffer.wrap(Base64.getDecoder().decode(s)).order(ByteOrder.LITTLE_ENDIAN);
	}

	// actions1: bit0 first jump, bit1 boost, bit2 backup; actions3: bit0 shoot, bit1 honk
	void step(int actions1, int secondJump, float torque, float accel, int actions3) {
		ByteBuffer in = buffer(15);
		// Torque and accel are scaled by 64 into a signed byte, so 1 gives 64 and -1 gives -64; 2
		// would give 128, which wraps to -128.
		in.putDouble(timeStamp).put((byte) (gameEnd ? 1 : 0)).put((byte) actions1).put((byte) secondJump)
				.put((byte) (torque * 64)).put((byte) (accel * 64)).put((byte) actions3);
		read(decode(controller.worldStep(encode(in))));
		// gameEnd stays set, so every later step sends 1.
		if (endFlag != 0) gameEnd = true;
	}

	private static float[] phys(ByteBuffer b) {
		float[] p = new float[6];
		for (int i = 0; i < 6; i++) p[i] = b.getFloat();
		return p;
	}

	private void read(ByteBuffer b) {
		b.getDouble();
		updated = b.get() == 1;
		b.get();
		timeStamp = b.getInt();
		gameTimer = b.getInt();
		b.getInt();
		countdownToStartGame = b.getInt();
		b.getInt();
		countdownToSpawnReset = b.getInt();
		overtime = b.get() == 1;
		int n = b.get();
		cars = new float[n][];
		for (int i = 0; i < n; i++) {
			if (b.get() != 1) continue;
			// An updated reply carries 24 more bytes per body here, and 48 rather than 24 per
			// wheel.
			b.position(b.position() + 12 + (updated ? 24 : 0));
			cars[i] = phys(b);
			if (testBotAI && i == 1) {
				botOutputs = new float[7];
				for (int j = 0; j < 7; j++) botOutputs[j] = b.getFloat();
			}
			b.position(b.position() + 13);
			// The second byte is read only if the first is 1, and 8 more bytes follow only if both
			// are.
			if (b.get() == 1 && b.get() == 1) b.position(b.position() + 8);
			// b.get(index) reads the entry's count without moving, so the skip covers the count
			// byte and its 8-byte items.
			for (int k = b.get(); k > 0; k--) b.position(b.position() + 1 + b.get(b.position()) * 8);
			// In this list the item count is the second byte of each entry.
			for (int k = b.get(); k > 0; k--) b.position(b.position() + 2 + b.get(b.position() + 1) * 8);
			if (i == 0) b.position(b.position() + 6); // the live player's fuel and glitch
			b.get();
			// Needs carTypes for every slot the reply lists.
			b.position(b.position() + CarData.carWheels[carTypes[i]] * (updated ? 48 : 24));
		}
		b.position(b.position() + 12 + (updated ? 24 : 0));
		float[] ball = phys(b);
		ballX = ball[0];
		ballY = ball[1];
		b.position(b.position() + 8);
		// Online replies leave out the goal flag, goalInto, the short after it, the overtime flag
		// and the end flag.
		if (!online) notifyGoal = b.get() == 1;
		goals0 = b.getShort();
		goals1 = b.getShort();
		if (!online) {
			goalInto = b.getShort();
			b.getShort();
			notifyOvertime = b.get() == 1;
			endFlag = b.get();
		}
		b.position(b.position() + 10);
		// The reply does not count its obstacles, so the runner must know how many there are; each
		// takes 16 bytes.
		obstacleX = new float[obstacles];
		for (int i = 0; i < obstacles; i++) {
			obstacleX[i] = b.getFloat();
			b.position(b.position() + 12);
		}
		powerups = b.get();
		b.position(b.position() + powerups * 9);
		activated = b.get();
		b.position(b.position() + activated);
		// The sample count is present only in sampling matches.
		if (sampling) samples = b.getInt();
	}
}
