/*
 * Runs a two-sided car-and-ball match on a jbox2d world. Cars belong to Player objects in the
 * activePlayer map, next to one Ball, optional Obstacles, goal walls and timed powerups. An init
 * method builds a scene and returns a Base64 summary. After that, each step() call decodes the
 * local player's input, advances everything through executeStep and returns a Base64 snapshot.
 * Positions cross the boundary in pixels and degrees but are held in physics units (pixels times
 * SCALE) and radians. When online, incoming snapshots overwrite state, and 12-slot circle buffers
 * indexed by timeStamp % 12 let the world rewind and replay on a WorldPredictionThread. Most
 * public entry points lock activePlayer, so stepping, updates and replay threads run one at a
 * time.
 */
package zalvitro;

import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.jbox2d.collision.WorldManifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class World extends Thread {
	public final static boolean logError = false;
	public final static boolean logTimeDeltas = false;
	
	/**
	 * Target step rate. executeStep advances the physics by 1/fps*speed seconds, about 0.0167 s at
	 * speed 1.
	 */
	public final static int fps = 60;
	/**
	 * Length of one 60 fps frame in microseconds, 1000000/60 ≈ 16666.7. updateDelta is the same
	 * figure for 20 updates per second, 50000.
	 */
	public final static float fixedDelta = 1000000f/60f;
	public final static int updateFps = 20;
	public final static float updateDelta = 1000000f/20f;
	public final static int additionalFutureSteps = 1;
	public final static boolean enablePrediction = true;
	
	/**
	 * Wall-clock milliseconds of the latest executeStep. It stays -1 until initGamemode or one of
	 * the default-mode setups stamps it with System.currentTimeMillis().
	 */
	private long time = -1;
	/**
	 * Running drift against the 50 ms interval. The update at the end of executeStep works out to
	 * timeOffset + 50 - elapsed, so a 60 ms gap starting from 0 leaves -10.
	 */
	private double timeOffset = 0;

	/**
	 * Pixels to physics units, 1/64. The 2240 x 1080 room becomes 35 x 16.875, which are the
	 * values of room_widthS and room_heightS. rSCALE undoes the conversion whenever pixels are
	 * written out.
	 */
	public static final float SCALE = 0.015625f;
	public static final float rSCALE = 64;
	public static final float interval = 50;
	
	/**
	 * Both multipliers derive from a 5-pixel length in physics units, 0.078125. Its cube times 24
	 * gives about 0.01144 here, and its fourth power times 144 gives about 0.005364 for torqueMul.
	 */
	public static float forceMul = (float) Math.pow(5 * SCALE, 3) * 8 * 3;
	public static float torqueMul = (float) Math.pow(5 * SCALE, 4) * 16 * 3 * 3;
	
	public final static int room_width = 2240;
	public final static int room_height = 1080;
	public final static float room_widthS = 35;
	public final static float room_heightS = 16.875f;
	
	/**
	 * Walls and goals, rebuilt by each init path. executeStep asks the left and right goal
	 * instances to check for goals whenever either one exists.
	 */
	private WorldWalls worldWalls;
	
	/**
	 * Holds obstacleAmount entries. Only easy-mode offline games and career levels fill it, and
	 * step() writes 16 bytes per entry.
	 */
	private Obstacle[] obstacles;
	
	/**
	 * Pixels per second squared. The b2World gravity vector is (0, 4500 * SCALE) = (0, 70.3125) in
	 * physics units, pointing along +y.
	 */
	public static final int GRAVITY = 4500;
	
    public final org.jbox2d.dynamics.World b2World;
    
    /**
     * Step counter. executeStep adds one per step, the update methods move it to the sender's
     * count, and timeStamp % circleBufferSize picks the circle buffer slot.
     */
    public int timeStamp = 0;
	/**
	 * Seat count, not a count of live players: ids 0..activePlayers-1 are looked up, and any of
	 * them may map to null.
	 */
	public int activePlayers = 0;
	/**
	 * Seat id to Player, with null marking an empty seat. The map also serves as the monitor that
	 * every synchronized block in this class locks.
	 */
	public Map<Integer, Player> activePlayer = Collections.synchronizedMap(new HashMap<Integer, Player>());
	/**
	 * gameTimer is the match clock in steps, compared against matchTime. It only advances once the
	 * ball's initial hit has happened (or is ignored), or during overtime. realTimer counts every
	 * playing step.
	 */
	public int gameTimer = 0;
	public int realTimer = 0;
	/**
	 * Indexes 0 and 1 hold the two sides' goals. goal(team) credits the other index, so a goal
	 * into team 0 raises goalCounter[1].
	 */
	private int[] goalCounter = {0, 0};
	/**
	 * Countdowns hold -1 when idle. countdownToStartGame runs before kickoff, countdownGo runs for
	 * 10 steps after kickoff, and countdownToSpawnReset runs for 60 steps after a goal.
	 */
	public int countdownToStartGame = -1;
	private int countdownGo = -1;
	public int countdownToSpawnReset = -1;
	public int playersPerSide;
	
	/**
	 * Static, so it is shared by all worlds. When false in the sandbox (gameMode -1), replaceBall
	 * and updateFreePlay put the ball, and in updateFreePlay also the live car, back on their
	 * spawns.
	 */
	public static boolean freePlay = false;
	/**
	 * The player whose inputs step() decodes and whose boost and weapon fuel it reports. step()
	 * reads livePlayer.car unconditionally, so an init path has to set it before the first frame.
	 */
	public Player livePlayer = null;
	
	public final static int lerpSteps = 3;
	
	/**
	 * Offset between this world's step count and the caller's clock, kept as a double. step()
	 * returns timeStamp - clientTime - timeStampOffset; initWorld and syncTime set the offset.
	 */
	private double timeStampOffset = 0;
	
	public Ball activeBall;
	
	/**
	 * Set only during the first warm-up step of a prediction replay. While it is true, executeStep
	 * skips writing arena state into the circle buffer.
	 */
	public boolean replayFrame = false;
	/**
	 * Sent in every step() packet. Set when a spawn reset or overtime respawn happens; only live
	 * steps clear it at their start.
	 */
	private boolean justResetted = false;
	public boolean overtime = false;
	/**
	 * One-shot switch: errorCalcAll skips the error calculation once and clears it.
	 * updateWorldOvertime sets it around the overtime respawn.
	 */
	private boolean ignoreError = false;
	/**
	 * Set by matchEnd, but also overwritten from every step() packet. While true, executeStep
	 * skips the countdown and rule blocks, goal detection and the clocks.
	 */
	public boolean gameEnd = false;
	/**
	 * True once a server snapshot has been applied. The next step() then adds previous-state
	 * blocks for cars, wheels and ball, and clears the flag.
	 */
	public boolean updatedWorld = false;
	/**
	 * Team index a goal was detected for during this step, or -1. executeStep turns it into a
	 * goal() call and resets it.
	 */
	public int triggeredGoal = -1;
	/**
	 * -1 is the sandbox and 0..6 are match layouts with their own seat counts. initWorld stores
	 * -2, which matches none of the cases in initGamemode.
	 */
	public int gameMode;
	public boolean isOnline = false;
	
	/**
	 * One-shot flags for offline play. They are written into the next step() packet and cleared
	 * there.
	 */
	private boolean notifyGoal = false;
	private boolean notifyOvertime = false;
	private boolean notifyGameEnd = false;
	
	/**
	 * Rule switches checked in executeStep. Each failing rule stores its own gameFailedId before
	 * ending the match.
	 */
	private boolean noOwnGoalsMode = false;
	public boolean ballPossesionMode = false;
	public boolean ownSideMode = false;
	public boolean lavaMode = false;
	public boolean noScratchMode = false;
	public boolean noCountdownMode = false;
	/**
	 * 0 means a normal end. The own-goal, own-side and lava rules set 2, 4 and 5, and step() sends
	 * that value instead of 1 when the game has ended.
	 */
	public int gameFailedId = 0;
	
	/**
	 * Maps a team index to the other team's index.
	 */
	private int[] oppositeTeam = {1, 0};
	
	/**
	 * Team currently in possession, or -1. Each playing step adds one to that team's entry in
	 * teamBallPossessionTime.
	 */
	public int teamBallPossession = -1;
	private int[] teamBallPossessionTime = {0, 0};
	
	//Career Data
	public int matchTime = 20*60;
	/**
	 * matchTime above is counted in gameTimer steps: 20*60 = 1200 by default, and careerTime * 20
	 * in careers. hasOvertime lets a draw at full time go to overtime instead of ending.
	 */
	public boolean hasOvertime = true;
	public int careerId = -1;
	/**
	 * Career rule flags read from CareerData. At these defaults the initial hit counts, any end
	 * needs no goal, and the match may end while the ball is still in the air before its first
	 * touch.
	 */
	private boolean ignoreInitBallHit = false;
	private boolean needsGoalToEnd = false;
	private boolean resetBallBeforeInitialHit = false;
	private boolean endsAfterGoal = false;
	private boolean canEndInAirBeforeInitialHit = true;
	
	/**
	 * Source for all setup and powerup randomness. The (int, Random) constructor lets a caller
	 * pass a seeded instance.
	 */
	public Random random = new Random();
	private boolean resetPlayerAtCountdown = false;
	/**
	 * Career limits checked when a goal's reset pause ends; -1 disables them. Exceeding either
	 * limit ends the match.
	 */
	private int maxGoalsEnemy = -1;
	private int maxGoals = -1;
	private int obstacleAmount = 0;
	/**
	 * When set, any ball contact with a non-player ends the match while play is running.
	 */
	private boolean ballOnlyHitPlayer = false;

	// Powerups
	private final static int maxPowerups = 5;
	/**
	 * maxPowerups caps every powerup array, both on the field and in the activated list. A spawned
	 * powerup lives 600 steps.
	 */
	private final static int powerupSpawnLength = 10*60;
	/**
	 * spawnPowerups picks a type from 0..8, matching the nine cases of activatePowerup.
	 */
	private final static int powerupTypes = 9;
	/**
	 * Pickup distance in physics units, which is 64 pixels.
	 */
	private final static float powerupRadius = 1;
	/**
	 * 0 disables powerups. Any positive value runs updatePowerups every step, and 2 also shortens
	 * powerupFrequency to 300.
	 */
	private int powerupMode = 0;
	/**
	 * Base number of steps between spawns; each spawn adds 0..199 random steps on top.
	 */
	private int powerupFrequency = 700;
	private int timeUntilNextPowerupSpawn = 300;
	/**
	 * Only the first activePowerups slots of the four parallel arrays below are valid. Removing an
	 * entry shifts the later ones down.
	 */
	private int activePowerups = 0;
	private int[] activePowerup = new int[maxPowerups];
	private float[] activePowerupX = new float[maxPowerups];
	private float[] activePowerupY = new float[maxPowerups];
	private int[] activePowerupTimeLeft = new int[maxPowerups];
	/**
	 * Activations since the last step() packet. step() writes them and resets the count; enemy
	 * activations are stored as -type-1.
	 */
	private int activatedPowerups = 0;
	private int[] activatedPowerup = new int[maxPowerups];
	/**
	 * goal() drops goals into this team while ignoreGoalTeamTimeLeft counts down; -1 means no team
	 * is shielded.
	 */
	private int ignoreGoalTeam = -1;
	private int ignoreGoalTeamTimeLeft = -1;
	private boolean noPlayerPowerups = false;
	
	/**
	 * Sampling mode appends the size of gameLogInputs to each step() packet.
	 */
	public boolean sampling = false;
	public int sampleCd = 0;
	/**
	 * Endless mode stops gameTimer and makes decideOvertime, startOvertime and matchEnd do
	 * nothing.
	 */
	private boolean endlessMode = false;
	/**
	 * Skips the 60-step pause after a goal by zeroing the countdown at once.
	 */
	private boolean fastGoalResets = false;
	public LinkedList<double[]> gameLogInputs = new LinkedList<double[]>();
	public LinkedList<double[]> gameLogOutputs = new LinkedList<double[]>();
	
	public boolean unlimitedBoost = false;
	/**
	 * When set, step() adds the seven last outputs of seat 1's car, 28 bytes, right after its
	 * velocity.
	 */
	public boolean testBotAI = false;
	public float playerError = 0;
	public float overallError = 0;
	
	/**
	 * Steps since kickoff. executeStep zeroes it when the start countdown finishes and adds one
	 * every step.
	 */
	public int stepsAfterKickoff = 0;
	
	/**
	 * Multiplies the physics time step: 0.5 halves the 1/60 s step.
	 */
	public float speed = 1;
	
	/**
	 * In offline games, adds one obstacle in front of the human's spawn.
	 */
	public boolean easyMode = false;
	
	//circle buffers of the arena state, used to rewind for prediction replays
	public final static int circleBufferSize = 12;
	/**
	 * circleBufferSize gives twelve slots indexed by timeStamp % 12, so a rewind reaches at most
	 * eleven steps back; the update methods replay only gaps of 1..10. These arrays are per-slot
	 * copies of the arena fields with the same names.
	 */
	private int[] circleBufferGameTimer;
	private int[] circleBufferCountdownToStartGame;
	private int[] circleBufferCountdownGo;
	private int[] circleBufferCountdownToSpawnReset;
	private boolean[] circleBufferOvertime;
	private int[] circleBufferTeamBallPossession;
	private int[][] circleBufferTeamBallPossessionTime;
	private int[] circleBufferActivePowerups;
	private int[][] circleBufferActivePowerup;
	private float[][] circleBufferActivePowerupX;
	private float[][] circleBufferActivePowerupY;
	private int[][] circleBufferActivePowerupTimeLeft;
	private int[] circleBufferIgnoreGoalTeam;
	private int[] circleBufferIgnoreGoalTeamTimeLeft;
	
	
	/**
	 * Last possessing car per team. goal() takes the scorer from here, and goals, respawns and
	 * overtime clear both entries.
	 */
	public Car[] teamBallPossessionPlayer = {null, null};

	/**
	 * Target team and scorer id of the last goal, -1 when unknown. Offline step() packets carry
	 * both.
	 */
	private int goalInto = -1;
	private int scorePlayerId = -1;
	
	/**
	 * Creates only the physics world and the circle buffers. Walls, players and ball come from a
	 * later init call, and step() needs activeBall and livePlayer to be set.
	 */
	public World() {
		b2World = new org.jbox2d.dynamics.World(new Vec2(0, GRAVITY * SCALE));
		initCircleBuffer();
	}
	
	/**
	 * Sandbox with one keyboard player. The circle buffers are not allocated here;
	 * updateCircleBufferArena only touches them when isOnline is set.
	 */
	public World(int dir, int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType, int playerPetType, int ballType) {
		b2World = new org.jbox2d.dynamics.World(new Vec2(0, GRAVITY * SCALE));
		initGamemodeDefault(dir, playerCarType, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType, ballType);
	}
	
	/**
	 * Sandbox with the human and one neural-network bot on a field without goals; aiMode picks the
	 * bot's network.
	 */
	public World(int dir, int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType, int playerPetType, int ballType,
			int aiCarType, int aiCarWheelType, int aiCarBoostType, int aiCarRocketType, int aiMode) {
		b2World = new org.jbox2d.dynamics.World(new Vec2(0, GRAVITY * SCALE));
		initGamemodeDefaultAI(dir, playerCarType, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType, ballType,
				aiCarType, aiCarWheelType, aiCarBoostType, aiCarRocketType, aiMode);
	}
	
	/**
	 * Stores the mode and its seat layout without building walls (resetWorld is false), so an
	 * init*World call has to build them next.
	 */
	public World(int gameMode, Random random) {
		this.random = random;
		b2World = new org.jbox2d.dynamics.World(new Vec2(0, GRAVITY * SCALE));
		initCircleBuffer();
		initGamemode(gameMode, false);
	}
	
	/**
	 * Builds the full online state from a server snapshot and returns a Base64 reply describing
	 * what was built, or an empty string if anything throws. The parameter timeStampOffset is a
	 * step gap and shadows the field of the same name, which only this.timeStampOffset reaches;
	 * timeNow is the caller's clock. Every value is read into locals first, so a short or
	 * malformed buffer fails before anything other than isOnline changes.
	 */
	public String initWorld(String encodedData, int timeStampOffset, double timeNow) {
		synchronized(activePlayer) {
		isOnline = true;
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			//Read Initial World
			byteBuffer.getInt();
			// The leading int is skipped; this int is the server's step count.
			int b_timeStamp = byteBuffer.getInt();
			int b_matchTime = byteBuffer.getShort();
			int b_gameTimer = byteBuffer.getInt();
			int b_countdownToStartGame = byteBuffer.getShort();
			int b_countdownToSpawnReset = byteBuffer.getShort();
			boolean b_overtime = byteBuffer.get() == 1;
			int[] b_goalCounter = {byteBuffer.getShort(), byteBuffer.getShort()};
			int b_ignoreGoalTeam = byteBuffer.get();
			int b_ignoreGoalTeamTimeLeft = byteBuffer.getShort();
			
			// Unsigned byte, 0..255. Every seat below this count has an existence byte in the loop
			// below.
			int b_activePlayers = (byteBuffer.get() & 0xFF);
			// Seat of the local player. Its record is parsed even when its existence byte is 0.
			int b_livePlayer = (byteBuffer.get() & 0xFF);
			
			boolean[] b_exists = new boolean[b_activePlayers];
			
			String[] b_playerIp = new String[b_activePlayers];
			String[] b_playerIpLocal = new String[b_activePlayers];
			String[] b_playerUsername = new String[b_activePlayers];
			int[] b_playerPort = new int[b_activePlayers];
			
			int[] b_carDir = new int[b_activePlayers];
			int[] b_playerType = new int[b_activePlayers];
			int[] b_carType = new int[b_activePlayers];
			int[] b_carWheelType = new int[b_activePlayers];
			int[] b_carBoostType = new int[b_activePlayers];
			int[] b_levelId = new int[b_activePlayers];
			int[] b_carRocketType = new int[b_activePlayers];
			int[] b_carAccessoryType = new int[b_activePlayers];
			int[] b_carPetType = new int[b_activePlayers];
			int[][] b_playerStats = new int[b_activePlayers][10];
			int[] b_offensivePlay = new int[b_activePlayers];
			int[] b_flyingPlay = new int[b_activePlayers];
			int[] b_playerFlags = new int[b_activePlayers];
			
			float[] b_carSpawnX = new float[b_activePlayers];
			float[] b_carSpawnY = new float[b_activePlayers];
			float[] b_carX = new float[b_activePlayers];
			float[] b_carY = new float[b_activePlayers];
			float[] b_carR = new float[b_activePlayers];
			float[] b_carVX = new float[b_activePlayers];
			float[] b_carVY = new float[b_activePlayers];
			float[] b_carVR = new float[b_activePlayers];
			
			boolean[] b_inputFirstJump = new boolean[b_activePlayers];
			int[] b_inputSecondJump = new int[b_activePlayers];
			int[] b_directionalTorque = new int[b_activePlayers];
			int[] b_directionalAccel = new int[b_activePlayers];
			boolean[] b_rbumper_backup = new boolean[b_activePlayers];
			boolean[] b_lbumper_boost = new boolean[b_activePlayers];
			boolean[] b_square_shoot = new boolean[b_activePlayers];
			boolean[] b_b_honk = new boolean[b_activePlayers];
			
			int[] b_inputValuesSize = new int[b_activePlayers];
			int[][] b_inputValueTimeStamp = new int[b_activePlayers][];
			boolean[][] b_inputValueFirstJump = new boolean[b_activePlayers][];
			int[][] b_inputValueSecondJump = new int[b_activePlayers][];
			int[][] b_inputValueTorque = new int[b_activePlayers][];
			int[][] b_inputValueAccel = new int[b_activePlayers][];
			boolean[][] b_inputValueBackup = new boolean[b_activePlayers][];
			boolean[][] b_inputValueBoost = new boolean[b_activePlayers][];
			boolean[][] b_inputValueShoot = new boolean[b_activePlayers][];
			boolean[][] b_inputValueHonk = new boolean[b_activePlayers][];
			
			int[] b_jumpCd = new int[b_activePlayers];
			boolean[] b_jumped = new boolean[b_activePlayers];
			int[] b_jumpTimer = new int[b_activePlayers];
			float[] b_boostFuel = new float[b_activePlayers];
			float[] b_boostRefillCd = new float[b_activePlayers];
			int[] b_weaponFuel = new int[b_activePlayers];
			boolean[] b_jumpingOverBall = new boolean[b_activePlayers];
			int[] b_jumpingOverBallCd = new int[b_activePlayers];
			boolean[] b_flying = new boolean[b_activePlayers];
			int[] b_inputSecondJumpAfterCd = new int[b_activePlayers];
			int[] b_inputSecondJumpCd = new int[b_activePlayers];
			boolean[] b_nerfedBoost = new boolean[b_activePlayers];
			int[] b_nerfedBoostTimeLeft = new int[b_activePlayers];
			boolean[] b_infiniteBoost = new boolean[b_activePlayers];
			int[] b_infiniteBoostTimeLeft = new int[b_activePlayers];
			boolean[] b_fasterWeapon = new boolean[b_activePlayers];
			int[] b_fasterWeaponTimeLeft = new int[b_activePlayers];
			
			float[][] b_wheelX = new float[b_activePlayers][];
			float[][] b_wheelY = new float[b_activePlayers][];
			float[][] b_wheelR = new float[b_activePlayers][];
			float[][] b_wheelVX = new float[b_activePlayers][];
			float[][] b_wheelVY = new float[b_activePlayers][];
			float[][] b_wheelVR = new float[b_activePlayers][];
			
			for (int id = 0; id < b_activePlayers; id++) {
				b_exists[id] = byteBuffer.get() == 1;

				if (b_exists[id] || id == b_livePlayer) {
					b_playerIp[id] = Tools.getNTstringFromBuffer(byteBuffer);
					// Drops the seven-character IPv4-mapped prefix, so the plain IPv4 form is
					// stored and echoed back.
					if (b_playerIp[id].startsWith("::ffff:")) b_playerIp[id] = b_playerIp[id].substring(7);
					b_playerPort[id] = byteBuffer.getInt();
					b_playerIpLocal[id] = Tools.getNTstringFromBuffer(byteBuffer);
					Log.i("yoyo", "Player is in world with IP: " + b_playerIp[id] + " Port: " + b_playerPort[id] + " LocalIP: " + b_playerIpLocal[id]);
					
					// Skipped: this byte is neither stored nor echoed.
					byteBuffer.get(); //address flag
					b_carDir[id] = byteBuffer.get();
					b_playerType[id] = byteBuffer.get();
					b_carType[id] = byteBuffer.get() & 0xFF;
					b_carWheelType[id] = byteBuffer.get() & 0xFF;
					b_carBoostType[id] = byteBuffer.get() & 0xFF;
					b_levelId[id] = byteBuffer.get() & 0xFF;
					b_carRocketType[id] = byteBuffer.get() & 0xFF;
					b_carAccessoryType[id] = byteBuffer.get() & 0xFF;
					b_carPetType[id] = byteBuffer.get() & 0xFF;
					for (int k = 0; k < 10; k++) {
						b_playerStats[id][k] = byteBuffer.getInt();
					}
					b_offensivePlay[id] = byteBuffer.get() & 0xFF;
					b_flyingPlay[id] = byteBuffer.get() & 0xFF;
					b_playerFlags[id] = byteBuffer.get() & 0xFF;
					b_playerUsername[id] = Tools.getNTstringFromBuffer(byteBuffer);
					b_carSpawnX[id] = byteBuffer.getFloat();
					b_carSpawnY[id] = byteBuffer.getFloat();
					
					// Pixels times SCALE, and degrees to radians: an x of 1120 px becomes 17.5,
					// and 90 degrees becomes about 1.5708.
					b_carX[id] = byteBuffer.getFloat()*SCALE;
					b_carY[id] = byteBuffer.getFloat()*SCALE;
					b_carR[id] = (float) Math.toRadians(byteBuffer.getFloat());
					b_carVX[id] = byteBuffer.getFloat()*SCALE;
					b_carVY[id] = byteBuffer.getFloat()*SCALE;
					b_carVR[id] = (float) Math.toRadians(byteBuffer.getFloat());
					
					b_inputFirstJump[id] = byteBuffer.get() == 1;
					b_inputSecondJump[id] = byteBuffer.get();
					b_directionalTorque[id] = byteBuffer.get();
					b_directionalAccel[id] = byteBuffer.get();
					b_rbumper_backup[id] = byteBuffer.get() == 1;
					b_lbumper_boost[id] = byteBuffer.get() == 1;
					b_square_shoot[id] = byteBuffer.get() == 1;
					b_b_honk[id] = byteBuffer.get() == 1;
					
					// Unsigned count of buffered inputs. Each entry takes 12 bytes: a 4-byte step
					// number and eight 1-byte values.
					b_inputValuesSize[id] = byteBuffer.get() & 0xFF;
					b_inputValueTimeStamp[id] = new int[b_inputValuesSize[id]];
					b_inputValueFirstJump[id] = new boolean[b_inputValuesSize[id]];
					b_inputValueSecondJump[id] = new int[b_inputValuesSize[id]];
					b_inputValueTorque[id] = new int[b_inputValuesSize[id]];
					b_inputValueAccel[id] = new int[b_inputValuesSize[id]];
					b_inputValueBackup[id] = new boolean[b_inputValuesSize[id]];
					b_inputValueBoost[id] = new boolean[b_inputValuesSize[id]];
					b_inputValueShoot[id] = new boolean[b_inputValuesSize[id]];
					b_inputValueHonk[id] = new boolean[b_inputValuesSize[id]];
					for (int k = 0; k < b_inputValuesSize[id]; k++) {
						b_inputValueTimeStamp[id][k] = byteBuffer.getInt();
						b_inputValueFirstJump[id][k] = byteBuffer.get() == 1;
						b_inputValueSecondJump[id][k] = byteBuffer.get();
						b_inputValueTorque[id][k] = byteBuffer.get();
						b_inputValueAccel[id][k] = byteBuffer.get();
						b_inputValueBackup[id][k] = byteBuffer.get() == 1;
						b_inputValueBoost[id][k] = byteBuffer.get() == 1;
						b_inputValueShoot[id][k] = byteBuffer.get() == 1;
						b_inputValueHonk[id][k] = byteBuffer.get() == 1;
					}
					
					b_jumpCd[id] = byteBuffer.getInt();
					b_jumped[id] = byteBuffer.get() == 1;
					b_jumpTimer[id] = byteBuffer.getInt();
					b_boostFuel[id] = byteBuffer.getFloat();
					b_boostRefillCd[id] = byteBuffer.getFloat();
					b_weaponFuel[id] = byteBuffer.get();
					b_jumpingOverBall[id] = byteBuffer.get() == 1;
					b_jumpingOverBallCd[id] = byteBuffer.getShort();
					b_flying[id] = byteBuffer.get() == 1;
					b_inputSecondJumpAfterCd[id] = byteBuffer.get();
					b_inputSecondJumpCd[id] = byteBuffer.get();
					b_nerfedBoost[id] = byteBuffer.get() == 1;
					b_nerfedBoostTimeLeft[id] = byteBuffer.getShort();
					b_infiniteBoost[id] = byteBuffer.get() == 1;
					b_infiniteBoostTimeLeft[id] = byteBuffer.getShort();
					b_fasterWeapon[id] = byteBuffer.get() == 1;
					b_fasterWeaponTimeLeft[id] = byteBuffer.getShort();
					
					// The number of wheel blocks comes from CarData for the sent car type. Sender
					// and receiver must agree on that table, or every later read shifts.
					int wheels = CarData.carWheels[b_carType[id]];
					b_wheelX[id] = new float[wheels];
					b_wheelY[id] = new float[wheels];
					b_wheelR[id] = new float[wheels];
					b_wheelVX[id] = new float[wheels];
					b_wheelVY[id] = new float[wheels];
					b_wheelVR[id] = new float[wheels];
					for (int j = 0; j < wheels; j++) {
						b_wheelX[id][j] = byteBuffer.getFloat()*SCALE;
						b_wheelY[id][j] = byteBuffer.getFloat()*SCALE;
						b_wheelR[id][j] = (float) Math.toRadians(byteBuffer.getFloat());
						b_wheelVX[id][j] = byteBuffer.getFloat()*SCALE;
						b_wheelVY[id][j] = byteBuffer.getFloat()*SCALE;
						b_wheelVR[id][j] = (float) Math.toRadians(byteBuffer.getFloat());
					}
				}
			}
			
			// Signed bytes. playersPerSide is applied after the players; worldFlags is only
			// echoed.
			int b_playersPerSide = byteBuffer.get();
			int b_worldFlags = byteBuffer.get();
			
			//Ball
			int b_ballType = byteBuffer.get() & 0xFF;
			// Ball block: the spawn stays in pixels, while pose and velocity are converted the
			// same way as the cars'.
			float b_spawnX = byteBuffer.getFloat();
			float b_spawnY = byteBuffer.getFloat();
			float b_ballX = byteBuffer.getFloat()*SCALE;
			float b_ballY = byteBuffer.getFloat()*SCALE;
			float b_ballR = (float) Math.toRadians(byteBuffer.getFloat());
			float b_ballVX = byteBuffer.getFloat()*SCALE;
			float b_ballVY = byteBuffer.getFloat()*SCALE;
			float b_ballVR = (float) Math.toRadians(byteBuffer.getFloat());
			boolean b_initialHit = byteBuffer.get() == 1;
			short b_initialHitCd = byteBuffer.getShort();
			float b_nextRandomSpawnSpeed = byteBuffer.getFloat()*SCALE;
			float b_permaSpin = byteBuffer.getFloat();
			float b_magneticPower = byteBuffer.getFloat();
			int b_magneticTowards = byteBuffer.get();
			short b_magneticTimeLeft = byteBuffer.getShort();
			short b_spinTimeLeft = byteBuffer.getShort();
			float b_superDamping = byteBuffer.getFloat();
			short b_superDampingTimeLeft = byteBuffer.getShort();
			boolean b_stuckInAir = byteBuffer.get() == 1;
			short b_stuckInAirTimeLeft = byteBuffer.getShort();
			boolean b_antigravity = byteBuffer.get() == 1;
			short b_antigravityTimeLeft = byteBuffer.getShort();
			
			int[] b_teamBallPossessionTime = {byteBuffer.getInt(), byteBuffer.getInt()};
			
			// Unsigned count, but it is copied into arrays of maxPowerups entries. More than 5
			// throws in the copy loop and the method returns the empty string.
			int b_activePowerups = byteBuffer.get() & 0xFF;
			int[] b_activePowerup = new int[b_activePowerups];
			int[] b_activePowerupTimeLeft = new int[b_activePowerups];
			float[] b_activePowerupX = new float[b_activePowerups];
			float[] b_activePowerupY = new float[b_activePowerups];
			for (int i = 0; i < b_activePowerups; i++) {
				b_activePowerup[i] = byteBuffer.get() & 0xFF;
				// Read without SCALE. Stored powerup positions are in physics units, which is why
				// step() multiplies them by rSCALE when writing.
				b_activePowerupX[i] = byteBuffer.getFloat();
				b_activePowerupY[i] = byteBuffer.getFloat();
				b_activePowerupTimeLeft[i] = byteBuffer.getShort();
			}
			
			// Only echoed in the reply.
			int b_mapId = byteBuffer.get() & 0xFF;
			
			//apply the world
			timeStamp = b_timeStamp;
			// Field offset = server step - caller clock + gap + 1. For example, server step 500,
			// timeNow 480.0 and a gap of 3 give 24.0.
			this.timeStampOffset = b_timeStamp - timeNow + timeStampOffset + 1;
			// A gap of 12 or more is beyond the circle buffer, so the count jumps straight ahead
			// instead of replaying. Gaps of 1..11 are replayed further below, and a gap of 0 or
			// less does neither.
			if (timeStampOffset >= circleBufferSize) {
				timeStamp = b_timeStamp + timeStampOffset;
			}
			matchTime = b_matchTime;
			gameTimer = b_gameTimer;
			countdownToStartGame = b_countdownToStartGame;
			countdownToSpawnReset = b_countdownToSpawnReset;
			overtime = b_overtime;
			goalCounter[0] = b_goalCounter[0];
			goalCounter[1] = b_goalCounter[1];
			ignoreGoalTeam = b_ignoreGoalTeam;
			ignoreGoalTeamTimeLeft = b_ignoreGoalTeamTimeLeft;
			activePlayers = b_activePlayers;
			
			// Raised by one while cars and ball are built and saved, so saveAllNewPhysics fills
			// the slot after the snapshot's step. It is lowered again before the arena is recorded
			// at the snapshot's own slot.
			timeStamp++;
			
			for (int id = 0; id < activePlayers; id++) {
				// Empty seats are stored as null, so later loops can index every id below
				// activePlayers.
				if (!b_exists[id] && id != b_livePlayer) {
					activePlayer.put(id, null);
					continue;
				}
				
				Player player = new Player(id);
				activePlayer.put(id, player);
				// The Car constructor takes pixels, hence the *rSCALE. The exact pose and
				// velocities are then set on the body directly.
				Car c = new Car(b_carX[id]*rSCALE, b_carY[id]*rSCALE, b_carDir[id], b_carType[id], id, this, b_carWheelType[id], b_carBoostType[id], b_carRocketType[id], b_carPetType[id], true, 0);
				player.joinWorld(this, c);
				
				if (id == b_livePlayer) livePlayer = player;
				
				c.offensivePlay = b_offensivePlay[id];
				c.flyingPlay = b_flyingPlay[id];
				c.spawnX = b_carSpawnX[id];
				c.spawnY = b_carSpawnY[id];
				c.body.setTransform(new Vec2(b_carX[id], b_carY[id]), b_carR[id]);
				c.body.setLinearVelocity(new Vec2(b_carVX[id], b_carVY[id]));
				c.body.setAngularVelocity(b_carVR[id]);
				
				c.inputFirstJump = b_inputFirstJump[id];
				c.inputSecondJump = b_inputSecondJump[id];
				// Signed byte divided by 64: 32 gives 0.5 and -64 gives -1, so the full byte range
				// spans -2 to about 1.98.
				c.inputTorqueDir = (b_directionalTorque[id] / (float) (1 << 6));
				c.inputAccelDir = (b_directionalAccel[id] / (float) (1 << 6));
				c.inputBackingUp = b_rbumper_backup[id];
				c.inputBoosting = b_lbumper_boost[id];
				c.inputShooting = b_square_shoot[id];
				c.inputHonk = b_b_honk[id];
				c.hasNewInputs = true;
				
				for (int k = 0; k < b_inputValuesSize[id]; k++) {
					// Keyed by step % 12, so an input twelve steps newer replaces an older one in
					// the same slot. The InputValues keeps the full step number, so readers can
					// tell the two apart.
					c.inputValues.put(b_inputValueTimeStamp[id][k]%circleBufferSize, new InputValues(b_inputValueFirstJump[id][k], b_inputValueSecondJump[id][k],
							b_inputValueTorque[id][k] / (float) (1 << 6), b_inputValueAccel[id][k] / (float) (1 << 6), b_inputValueBackup[id][k],
							b_inputValueBoost[id][k], b_inputValueShoot[id][k], b_inputValueHonk[id][k], b_inputValueTimeStamp[id][k]));
				}
				
				c.jumpCd = b_jumpCd[id];
				c.jumped = b_jumped[id];
				c.jumpTimer = b_jumpTimer[id];
				c.boostFuel = b_boostFuel[id];
				c.boostRefillCd = b_boostRefillCd[id];
				c.weaponFuel = b_weaponFuel[id];
				c.jumpingOverBall = b_jumpingOverBall[id];
				c.jumpingOverBallCd = b_jumpingOverBallCd[id];
				c.flying = b_flying[id];
				c.inputSecondJumpAfterCd = b_inputSecondJumpAfterCd[id];
				c.inputSecondJumpCd = b_inputSecondJumpCd[id];
				c.nerfedBoost = b_nerfedBoost[id];
				c.nerfedBoostTimeLeft = b_nerfedBoostTimeLeft[id];
				c.infiniteBoost = b_infiniteBoost[id];
				c.infiniteBoostTimeLeft = b_infiniteBoostTimeLeft[id];
				c.fasterWeapon = b_fasterWeapon[id];
				c.fasterWeaponTimeLeft = b_fasterWeaponTimeLeft[id];
				
				// Records the freshly set values as the car's previous ones, once every state
				// field is in place.
				c.updatePrevValues();
				
				for (int j = 0; j < c.wheels; j++) {
					Wheel wheel = c.wheel[j];
					wheel.body.setTransform(new Vec2(b_wheelX[id][j], b_wheelY[id][j]), b_wheelR[id][j]);
					wheel.body.setLinearVelocity(new Vec2(b_wheelVX[id][j], b_wheelVY[id][j]));
					wheel.body.setAngularVelocity(b_wheelVR[id][j]);
					wheel.updatePrevValues();
				}
			}
			
			activeBall = new Ball(b_ballX*rSCALE, b_ballY*rSCALE, b_ballType, this);
			activeBall.spawnX = b_spawnX;
			activeBall.spawnY = b_spawnY;
			activeBall.body.setTransform(new Vec2(b_ballX, b_ballY), b_ballR);
			activeBall.body.setLinearVelocity(new Vec2(b_ballVX, b_ballVY));
			activeBall.body.setAngularVelocity(b_ballVR);
			activeBall.updatePrevValues();
			activeBall.initialHit = b_initialHit;
			activeBall.initialHitCd = b_initialHitCd;
			activeBall.nextRandomSpawnSpeed = b_nextRandomSpawnSpeed;
			activeBall.permaSpin = b_permaSpin;
			activeBall.magneticPower = b_magneticPower;
			activeBall.magneticTowards = b_magneticTowards;
			activeBall.magneticTimeLeft = b_magneticTimeLeft;
			activeBall.spinTimeLeft = b_spinTimeLeft;
			activeBall.superDamping = b_superDamping;
			activeBall.superDampingTimeLeft = b_superDampingTimeLeft;
			activeBall.stuckInAir = b_stuckInAir;
			activeBall.stuckInAirTimeLeft = b_stuckInAirTimeLeft;
			activeBall.antigravity = b_antigravity;
			activeBall.antigravityTimeLeft = b_antigravityTimeLeft;
			
			teamBallPossessionTime[0] = b_teamBallPossessionTime[0];
			teamBallPossessionTime[1] = b_teamBallPossessionTime[1];
			
			// Turns powerup updates on. Because isOnline is set, spawnPowerups never runs, so only
			// the server's list below exists.
			powerupMode = 1;
			activePowerups = b_activePowerups;
			for (int i = 0; i < b_activePowerups; i++) {
				activePowerup[i] = b_activePowerup[i];
				activePowerupX[i] = b_activePowerupX[i];
				activePowerupY[i] = b_activePowerupY[i];
				activePowerupTimeLeft[i] = b_activePowerupTimeLeft[i];
			}
			
			// Buffers all physics, states, inputs and arena into the slot after the snapshot, then
			// takes the error baseline. Afterwards the arena is stored again at the snapshot's own
			// slot.
			saveAllNewPhysics();
			saveAllPhysicsForErrorCalc();
			timeStamp--;
			updateCircleBufferArena();
			
			// initGamemode(-2) matches no case and so keeps this playersPerSide. With resetWorld
			// it builds walls with both goals, installs the contact listener, restarts the timing
			// fields and sets countdownToStartGame to 160.
			playersPerSide = b_playersPerSide;
			initGamemode(-2, true);
			
			// Replays the gap in steps. A gap of 5 sets timeStamp to the snapshot's step and runs
			// a WorldPredictionThread for 5 steps.
			if (timeStampOffset > 0 && timeStampOffset < circleBufferSize) {
				startPrediction(b_timeStamp, b_timeStamp + timeStampOffset, 1);
			}
			
			//reply with the world as it was built here
			int replySize = activePlayers + 42;
			// replySize is 42 fixed bytes plus one existence byte per seat. Each present player
			// adds 73 fixed bytes, 3 more beyond the three strings' getBytes lengths, the strings
			// themselves and 12 bytes per wheel.
			for (int id = 0; id < activePlayers; id++) {
				Player player = activePlayer.get(id);
				if (player != null) {
					replySize += b_playerIp[id].getBytes().length + 76 + b_playerIpLocal[id].getBytes().length + b_playerUsername[id].getBytes().length + player.car.wheels*12;
				}
			}
			
			ByteBuffer byteBuffer_return = ByteBuffer.allocate(replySize);
			byteBuffer_return.order(ByteOrder.LITTLE_ENDIAN);
			
			// Echoes the step after the snapshot, then the gap minus one.
			byteBuffer_return.putInt(b_timeStamp+1);
			byteBuffer_return.putShort((short) b_matchTime);
			byteBuffer_return.putShort((short) b_mapId);
			byteBuffer_return.putInt(timeStampOffset-1);
			byteBuffer_return.put((byte) playersPerSide);
			byteBuffer_return.put((byte) b_worldFlags);
			byteBuffer_return.putInt(activePlayers);
			
			// Per seat: an existence byte, then address data, pose in pixels and degrees, loadout
			// as shorts, stats, flags, name, car angle and each wheel's pose.
			for (int id = 0; id < activePlayers; id++) {
				Player player = activePlayer.get(id);
				byteBuffer_return.put((player != null)?((byte) 1):((byte) 0));
				
				if (player == null) continue;
				
				Car c = player.car;
				Vec2 carPos = c.body.getPosition();
				
				Tools.writeNTstringToBuffer(byteBuffer_return, b_playerIp[id]);
				byteBuffer_return.putInt(b_playerPort[id]);
				Tools.writeNTstringToBuffer(byteBuffer_return, b_playerIpLocal[id]);
				byteBuffer_return.putFloat(carPos.x*rSCALE);
				byteBuffer_return.putFloat(carPos.y*rSCALE);
				byteBuffer_return.put((byte) c.dir);
				byteBuffer_return.put((byte) b_playerType[id]);
				byteBuffer_return.putShort((short) c.carType);
				byteBuffer_return.putShort((short) c.wheelsId);
				byteBuffer_return.putShort((short) c.boostId);
				byteBuffer_return.putShort((short) b_levelId[id]);
				byteBuffer_return.putShort((short) c.bulletId);
				byteBuffer_return.putShort((short) b_carAccessoryType[id]);
				byteBuffer_return.putShort((short) c.petId);
				for (int k = 0; k < 10; k++) {
					byteBuffer_return.putInt(b_playerStats[id][k]);
				}
				byteBuffer_return.put((byte) b_playerFlags[id]);
				Tools.writeNTstringToBuffer(byteBuffer_return, b_playerUsername[id]);
				byteBuffer_return.putFloat((float) Math.toDegrees(c.body.getAngle()));
				
				for (int j = 0; j < c.wheels; j++) {
					Wheel wheel = c.wheel[j];
					Vec2 wheelPos = wheel.body.getPosition();
					byteBuffer_return.putFloat(wheelPos.x*rSCALE);
					byteBuffer_return.putFloat(wheelPos.y*rSCALE);
					byteBuffer_return.putFloat((float) Math.toDegrees(wheel.body.getAngle()));
				}
			}
			
			byteBuffer_return.putShort((short) b_livePlayer);
			
			Vec2 ballPos = activeBall.body.getPosition();
			byteBuffer_return.putFloat(ballPos.x*rSCALE);
			byteBuffer_return.putFloat(ballPos.y*rSCALE);
			byteBuffer_return.putShort((short) activeBall.ballType);
			byteBuffer_return.putFloat((float) Math.toDegrees(activeBall.body.getAngle()));
			byteBuffer_return.putInt(teamBallPossessionTime[0]);
			byteBuffer_return.putInt(teamBallPossessionTime[1]);
			
			return Base64.encodeToString(byteBuffer_return.array(), Base64.NO_WRAP);
		}
		catch(Exception e) {
			Log.i("yoyo", "Something went wrong in InitWorld");
			return "";
		}
		}
	}
	
	/**
	 * Builds an offline match against bots for the gameMode field as already set (0 unless
	 * initGamemode changed it). It returns Base64 holding the human's direction byte, five bytes
	 * per bot (car, wheels, boost, weapon, play value) and the ball's y in pixels. Bots take seats
	 * 1..activePlayers-1. The human takes seat 0 and is created last, because a coop keeper choice
	 * changes the human's spawn distance.
	 */
	public String initOfflineWorld(int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType,
			int playerPetType, int ballType, boolean startWithGoals, boolean noOwnGoalsMode, boolean ballPossesionMode,
			boolean ownSideMode, boolean lavaMode, boolean noScratchMode, boolean noCountdownMode, int powerupMode, boolean noPlayerPowerups, int aiMode, boolean samplingMode) {
		// Uses the playersPerSide set by initGamemode; both goals are built.
		worldWalls = new WorldWalls(b2World, playersPerSide, true, true, -1, -1, this);
		worldWalls.init();
		
		this.noOwnGoalsMode = noOwnGoalsMode;
		this.ballPossesionMode = ballPossesionMode;
		this.ownSideMode = ownSideMode;
		this.lavaMode = lavaMode;
		this.noScratchMode = noScratchMode;
		this.noCountdownMode = noCountdownMode;
		this.powerupMode = powerupMode;
		this.noPlayerPowerups = noPlayerPowerups;
		// Mode 2 spawns powerups more often: 300 plus 0..199 random steps instead of 700 plus
		// that.
		if (powerupMode == 2) {
			powerupFrequency = 300;
		}
		
		// Seat counts per layout. Any other mode keeps the current activePlayers, and playerPlay
		// below needs at least one seat.
		switch (gameMode) {
		case 0:
			activePlayers = 2;
			break;
		case 1:
			activePlayers = 4;
			break;
		case 2:
			activePlayers = 3;
			break;
		case 3:
			activePlayers = 4;
			break;
		}
		
		// Sampling runs endless, with instant goal resets, unlimited boost and a 60-step start
		// countdown.
		if (samplingMode) {
			sampling = true;
			endlessMode = true;
			fastGoalResets = true;
			countdownToStartGame = 60;
			unlimitedBoost = true;
		}
		
		int dir;
		// Side of the human, +1 or -1 with equal chance. Opponents face -dir.
		if (random.nextDouble() < 0.5) {
			dir = 1;
		}
		else {
			dir = -1;
		}
		
		int[] playerPlay = new int[activePlayers-1];
		boolean firstAttack = true;
		
		for (int i = 1; i < activePlayers; i++) {
			// In mode 1, seat 2 is the human's teammate and faces the same way.
			boolean isCoop = gameMode == 1 && i == 2;
			
			Player player = new Player(i);
			activePlayer.put(i, player);
			
			int carDir;			
			if (isCoop) carDir = dir;
			else carDir = -dir;
			
			int carType, carWheelType, carBoostType, carRocketType;
			if (samplingMode) {
				carType = 0;
				carWheelType = 0;
				carBoostType = 0;
				carRocketType = 0;
			}
			else {
				// Car 0..15 with 12 re-rolled into 0..11, wheels 0..26 with 13 and 14 re-rolled
				// into 0..12, boost 0..14 and weapon 0..18.
				carType = (int) (random.nextDouble()*16);
				if (carType == 12) carType = (int) (random.nextDouble()*12);
				carWheelType = (int) (random.nextDouble()*27);
				if (carWheelType == 13 || carWheelType == 14) carWheelType = (int) (random.nextDouble()*13);
				carBoostType = (int) (random.nextDouble()*15);
				carRocketType = (int) (random.nextDouble()*19);
			}
			
			// A value of 0..39 that is only sent back in the summary.
			playerPlay[i-1] = (int) (random.nextDouble()*40);
			boolean isPrimeKeeper;
			// Seat 1 keeps goal whenever there are two or more players per side. The coop mate
			// keeps goal half the time; in that case it spawns 900 from the center and the human
			// takes 750.
			if ((playersPerSide > 1 && i == 1) || (isCoop && random.nextDouble() < 0.5)) {
				isPrimeKeeper = true;
				if (isCoop) firstAttack = false;
			}
			else {
				isPrimeKeeper = false;
			}
			
			float spawnX;
			if (isCoop && !firstAttack) spawnX = 900;
			else spawnX = spawnPoints[gameMode][i];

			// Network mode picks fixed loadouts by role: keeper, the mode-3 seat-3 striker, or
			// soloist for every other non-coop bot.
			if (aiMode == 2 && !isCoop) {
				if (isPrimeKeeper) {
					carType = NeuralNetworkWeights.goalieCarConfig[0];
					carWheelType = NeuralNetworkWeights.goalieCarConfig[1];
					carBoostType = NeuralNetworkWeights.goalieCarConfig[2];
					carRocketType = NeuralNetworkWeights.goalieCarConfig[3];
				}
				else {
					if (gameMode == 3) {
						if (i == 3) {
							carType = NeuralNetworkWeights.strikerCarConfig[0];
							carWheelType = NeuralNetworkWeights.strikerCarConfig[1];
							carBoostType = NeuralNetworkWeights.strikerCarConfig[2];
							carRocketType = NeuralNetworkWeights.strikerCarConfig[3];
						}
						else {
							carType = NeuralNetworkWeights.soloistCarConfig[0];
							carWheelType = NeuralNetworkWeights.soloistCarConfig[1];
							carBoostType = NeuralNetworkWeights.soloistCarConfig[2];
							carRocketType = NeuralNetworkWeights.soloistCarConfig[3];
						}
					}
					else {
						carType = NeuralNetworkWeights.soloistCarConfig[0];
						carWheelType = NeuralNetworkWeights.soloistCarConfig[1];
						carBoostType = NeuralNetworkWeights.soloistCarConfig[2];
						carRocketType = NeuralNetworkWeights.soloistCarConfig[3];
					}
				}
			}
			
			// x = 1120 - carDir*spawnX pixels, with spawnX taken from spawnPoints by mode and
			// seat. With dir 1, an opponent at 900 starts at 2020 and the human at 220. The last
			// argument is 0 for the coop mate. Otherwise it is aiMode, plus 2 for a keeper or 3
			// for the mode-3 striker when aiMode is 1.
			Car car = new Car(room_width/2-carDir*spawnX, 864+40, carDir, carType, i, this, carWheelType, carBoostType, carRocketType, 0, false, isCoop ? 0 : (aiMode + ((aiMode == 1 && (isPrimeKeeper || (gameMode == 3 && i == 3))) ? (isPrimeKeeper ? 2 : 3) : 0)));
			
			if (isCoop) car.easyMode = false; 
			
			// Network mode gives every bot the soloist network first; keeper and striker replace
			// it below.
			if (aiMode == 2) {
				car.FNN = NeuralNetworkWeights.soloistFNN;
				car.outputThresholds = NeuralNetworkWeights.soloistFNNT;
			}
			
			car.isGoalie = isPrimeKeeper;
			if (car.isGoalie) {
				if (aiMode == 2) {
					car.FNN = NeuralNetworkWeights.goalieFNN;
					car.outputThresholds = NeuralNetworkWeights.goalieFNNT;
				}
				else if (aiMode == 1) {
					// With aiMode 1, keepers get their network from getFNNGoalie instead.
					car.FNN = NeuralNetworkWeights.getFNNGoalie();
				}
				car.hatesGoalArea = false;
				// Random play values per role. Keepers get 5..10 offensive and 0..2 flying.
				car.offensivePlay = (float) random.nextDouble()*5+5;
				car.flyingPlay = (float) random.nextDouble()*2f;
			}
			else {
				if (gameMode == 3) {
					if (i == 3) {
						car.isStriker = true;
						// Strikers get 15..30 offensive and 0..4 flying, raised to 5..10 flying
						// when aiMode is 1.
						car.offensivePlay = (float) random.nextDouble()*15+15f;
						car.flyingPlay = (float) random.nextDouble()*4f;
						
						if (aiMode == 2) {
							car.FNN = NeuralNetworkWeights.strikerFNN;
							car.outputThresholds = NeuralNetworkWeights.strikerFNNT;
						}
						else if (aiMode == 1) {
							car.flyingPlay = (float) random.nextDouble()*5+5f;
						}
					}
					else if (i == 2){
						if (aiMode == 2) {
							car.FNN = NeuralNetworkWeights.soloistFNN;
							car.outputThresholds = NeuralNetworkWeights.soloistFNNT;
						}
						// Seat 2 in mode 3 is the midfielder, with 5..15 offensive and 5..10
						// flying.
						car.isMidFielder = true;
						car.offensivePlay = (float) random.nextDouble()*10+5;
						car.flyingPlay = (float) random.nextDouble()*5 + 5;
					}
				}
			}
			
			// In one-on-one, and for the coop mate, the car never avoids the goal area.
			if (gameMode == 0 || isCoop) car.hatesGoalArea = false;
			
			player.joinWorld(this, car);
		}
		
		Player player = new Player(0);
		activePlayer.put(0, player);
		
		float spawnX;
		// 900 from the center, unless the coop mate took goal.
		if (firstAttack) spawnX = 900;
		else spawnX = 750;
		
		Car car = new Car(room_width/2-dir*spawnX, 864+40, dir, playerCarType, 0, this, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType, true, 0);
		player.joinWorld(this, car);
		livePlayer = player;
		
		// Ball on the center line at the same height as the cars.
		activeBall = new Ball(room_width/2, 864+40, ballType, this);
		
		// Gives ten goals to counter index 1 when the human faces +1, otherwise to index 0.
		if (startWithGoals) {
			if (dir == 1) {
				goalCounter[1] = 10;
			}
			else {
				goalCounter[0] = 10;
			}
		}
		
		// Easy mode places one obstacle 70 pixels beyond seat 0's spawnPoints distance on the
		// human's side, facing -dir.
		if (easyMode) {
			obstacleAmount = 1;
			obstacles = new Obstacle[obstacleAmount];
			
			obstacles[0] = new Obstacle(room_width/2-dir*(spawnPoints[gameMode][0]+70), 864+6, 9, this, -dir, 0);
		}
		
		// Layout: 1 direction byte, 5 bytes per bot, then the 4-byte ball y.
		ByteBuffer byteBuffer = ByteBuffer.allocate(activePlayers*5+1);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		byteBuffer.put((byte) activePlayer.get(0).car.dir);
		
		for (int i = 1; i < activePlayers; i++) {
			Car c = activePlayer.get(i).car;
			
			byteBuffer.put((byte) c.carType);
			byteBuffer.put((byte) c.wheelsId);
			byteBuffer.put((byte) c.boostId);
			byteBuffer.put((byte) c.bulletId);
			byteBuffer.put((byte) playerPlay[i-1]);
		}
		
		byteBuffer.putFloat(activeBall.body.getPosition().y*rSCALE);
		
		String encodedData = Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
		
		return encodedData;
	}
	
	/**
	 * Same setup as initOfflineWorld, except that every bot gets one fixed loadout and fixed play
	 * values, with no role networks, no sampling and no easy-mode obstacle. In mode 3, seat 3
	 * becomes a midfielder here. Returns the same Base64 layout.
	 */
	public String initDebugWorld(int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType,
			int playerPetType, int ballType, boolean startWithGoals, boolean noOwnGoalsMode, boolean ballPossesionMode,
			boolean ownSideMode, boolean lavaMode, boolean noScratchMode, boolean noCountdownMode, int powerupMode, boolean noPlayerPowerups, int aiMode) {
		worldWalls = new WorldWalls(b2World, playersPerSide, true, true, -1, -1, this);
		worldWalls.init();
		
		this.noOwnGoalsMode = noOwnGoalsMode;
		this.ballPossesionMode = ballPossesionMode;
		this.ownSideMode = ownSideMode;
		this.lavaMode = lavaMode;
		this.noScratchMode = noScratchMode;
		this.noCountdownMode = noCountdownMode;
		this.powerupMode = powerupMode;
		this.noPlayerPowerups = noPlayerPowerups;
		if (powerupMode == 2) {
			powerupFrequency = 300;
		}
		
		switch (gameMode) {
		case 0:
			activePlayers = 2;
			break;
		case 1:
			activePlayers = 4;
			break;
		case 2:
			activePlayers = 3;
			break;
		case 3:
			activePlayers = 4;
			break;
		}
		
		int dir;
		if (random.nextDouble() < 0.5) {
			dir = 1;
		}
		else {
			dir = -1;
		}
		
		int[] playerPlay = new int[activePlayers-1];
		boolean firstAttack = true;
		
		for (int i = 1; i < activePlayers; i++) {
			boolean isCoop = gameMode == 1 && i == 2;
			
			Player player = new Player(i);
			activePlayer.put(i, player);
			
			int carDir;			
			if (isCoop) carDir = dir;
			else carDir = -dir;
			
			int carType, carWheelType, carBoostType, carRocketType;
			carType = 15;
			carWheelType = 5;
			carBoostType = 2;
			carRocketType = 2;
			
			playerPlay[i-1] = (int) (random.nextDouble()*40);
			boolean isPrimeKeeper;
			if ((playersPerSide > 1 && i == 1) || (isCoop && random.nextDouble() < 0.5)) {
				isPrimeKeeper = true;
				if (isCoop) firstAttack = false;
			}
			else {
				isPrimeKeeper = false;
			}
			
			float spawnX;
			if (isCoop && !firstAttack) spawnX = 900;
			else spawnX = spawnPoints[gameMode][i];
			
			// The raw aiMode is passed for every bot, the coop mate included.
			Car car = new Car(room_width/2-carDir*spawnX, 864+40, carDir, carType, i, this, carWheelType, carBoostType, carRocketType, 0, false, aiMode);
			
			car.offensivePlay = 7.627465f;
			car.flyingPlay = 8.560895f;
			
			car.isGoalie = isPrimeKeeper;
			if (car.isGoalie) {
				car.hatesGoalArea = false;
			}
			else {
				if (gameMode == 3 && i == 3) {
					car.isMidFielder = true;
				}
			}
			
			if (gameMode == 0 || isCoop) car.hatesGoalArea = false;
			
			player.joinWorld(this, car);
		}
		
		Player player = new Player(0);
		activePlayer.put(0, player);
		
		float spawnX;
		if (firstAttack) spawnX = 900;
		else spawnX = 750;
		
		Car car = new Car(room_width/2-dir*spawnX, 864+40, dir, playerCarType, 0, this, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType, true, 0);
		player.joinWorld(this, car);
		livePlayer = player;
		
		activeBall = new Ball(room_width/2, 864+40, ballType, this);
		
		if (startWithGoals) {
			if (dir == 1) {
				goalCounter[1] = 10;
			}
			else {
				goalCounter[0] = 10;
			}
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(activePlayers*5+1);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		byteBuffer.put((byte) activePlayer.get(0).car.dir);
		
		for (int i = 1; i < activePlayers; i++) {
			Car c = activePlayer.get(i).car;
			
			byteBuffer.put((byte) c.carType);
			byteBuffer.put((byte) c.wheelsId);
			byteBuffer.put((byte) c.boostId);
			byteBuffer.put((byte) c.bulletId);
			byteBuffer.put((byte) playerPlay[i-1]);
		}
		
		byteBuffer.putFloat(activeBall.body.getPosition().y*rSCALE);
		
		String encodedData = Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
		
		return encodedData;
	}
	
	/**
	 * Builds a demo with no goals and three AI cars, the live seat included. Returns five bytes
	 * per car: loadout and play value. needsGoalToEnd keeps the end-of-time check in executeStep
	 * from ending it.
	 */
	public String initTitleScreenWorld() {
		countdownToStartGame = -1;
		hasOvertime = false;
		needsGoalToEnd = true;
		
		worldWalls = new WorldWalls(b2World, playersPerSide, false, false, -1, -1, this);
		worldWalls.init();
		
		activePlayers = 3;
		int[] playerPlay = new int[activePlayers];
		// Seat 0 faces +1 and seats 1 and 2 face -1, each with a random loadout drawn like the
		// offline bots'.
		for (int i = 0; i < activePlayers; i++) {
			Player player = new Player(i);
			activePlayer.put(i, player);
			
			int carDir;			
			if (i == 0) carDir = 1;
			else carDir = -1;
			
			int carType, carWheelType, carBoostType, carRocketType;
			carType = (int) (random.nextDouble()*16);
			if (carType == 12) carType = (int) (random.nextDouble()*12);
			carWheelType = (int) (random.nextDouble()*27);
			if (carWheelType == 13 || carWheelType == 14) carWheelType = (int) (random.nextDouble()*13);
			carBoostType = (int) (random.nextDouble()*15);
			carRocketType = (int) (random.nextDouble()*19);
			
			playerPlay[i] = (int) (random.nextDouble()*40);
			
			// Fixed pixel positions per seat. activePlayers is 3, so the switch covers every seat.
			Car car = null;
			switch (i) {
			case 0:
				car = new Car(450, 820, carDir, carType, i, this, carWheelType, carBoostType, carRocketType, 0, false, 0);
				break;
				
			case 1:
				car = new Car(1200, 860, carDir, carType, i, this, carWheelType, carBoostType, carRocketType, 0, false, 0);
				break;
				
			case 2:
				car = new Car(1000, 880, carDir, carType, i, this, carWheelType, carBoostType, carRocketType, 0, false, 0);
				break;
			}
			
			// All three cars start flagged as flying, with high flying and offensive play values.
			car.flyingPlay = 10f;
			car.offensivePlay = 30f;
			car.flying = true;

			car.hatesGoalArea = false;
			
			player.joinWorld(this, car);
		}
		
		livePlayer = activePlayer.get(0);
		livePlayer.car.isPlayer = true;
		// The live seat is flagged as the player but is still steered by the AI.
		livePlayer.car.forceAIcontrol = true;
		
		activeBall = new Ball(720, 720, 5, this);
		// Ball thrown along -y at 1000 px/s, which is -15.625 in physics units.
		activeBall.body.setLinearVelocity(new Vec2(0f, -1000f * SCALE));
		
		Body body = activePlayer.get(0).car.body;
		Vec2 carPos = body.getPosition();
		// Each car is re-posed with a fixed angle in radians while keeping its position.
		body.setTransform(new Vec2(carPos.x, carPos.y), -0.9424778f);
		
		body = activePlayer.get(1).car.body;
		carPos = body.getPosition();
		body.setTransform(new Vec2(carPos.x, carPos.y), 2.8274333f);
		
		body = activePlayer.get(2).car.body;
		carPos = body.getPosition();
		body.setTransform(new Vec2(carPos.x, carPos.y), 1.8849556f);
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(activePlayers*5);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < activePlayers; i++) {
			Car c = activePlayer.get(i).car;
			
			byteBuffer.put((byte) c.carType);
			byteBuffer.put((byte) c.wheelsId);
			byteBuffer.put((byte) c.boostId);
			byteBuffer.put((byte) c.bulletId);
			byteBuffer.put((byte) playerPlay[i]);
		}
		
		String encodedData = Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
		
		return encodedData;
	}
	
	/**
	 * Sets up a career level from the CareerData row careerId: timing and end rules, the goals the
	 * walls build, allies and enemies with roles and loadouts, the ball and the obstacles. Returns
	 * 17 bytes in Base64: the human's direction, then the pixel positions of the human's car and
	 * of the ball.
	 */
	public String initCareerWorld(int careerId, int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType,
			int playerPetType, boolean startWithGoals, boolean noOwnGoalsMode, boolean ballPossesionMode,
			boolean ownSideMode, boolean lavaMode, boolean noScratchMode, boolean noCountdownMode) {
		this.careerId = careerId;
		
		// careerTime is in units of 20 steps, so 60 gives 1200.
		matchTime = (int) (CareerData.careerTime[careerId]*20);
		hasOvertime = CareerData.careerHasOvertime[careerId];
		ignoreInitBallHit = CareerData.careerBallIgnoreInitBallHit[careerId];
		needsGoalToEnd = CareerData.careerNeedsGoalToEnd[careerId];
		endsAfterGoal = CareerData.careerEndsAfterGoal[careerId];
		resetBallBeforeInitialHit = CareerData.careerResetBallBeforeInitialHit[careerId];
		canEndInAirBeforeInitialHit = CareerData.careerCanEndInAirBeforeInitialHit[careerId];
		resetPlayerAtCountdown = CareerData.careerResetPlayerAtCountdown[careerId];
		boolean disableOwnGoal = CareerData.careerDisableOwnGoal[careerId];
		boolean disableOppositeGoal = CareerData.careerDisableOppositeGoal[careerId];
		int customOwnGoal = CareerData.careerCustomOwnGoal[careerId];
		int customOppositeGoal = CareerData.careerCustomOppositeGoal[careerId];
		maxGoalsEnemy = CareerData.careerStarMaxGoalsEnemy[careerId];
		maxGoals = CareerData.careerStarMaxGoals[careerId];
		
		this.noOwnGoalsMode = noOwnGoalsMode;
		this.ballPossesionMode = ballPossesionMode;
		this.ownSideMode = ownSideMode;
		this.lavaMode = lavaMode;
		this.noScratchMode = noScratchMode;
		this.noCountdownMode = noCountdownMode;
		ballOnlyHitPlayer = CareerData.careerBallOnlyHitPlayer[careerId];
		
		// Modes 4..6 are career-only layouts with 1, 2 and 3 seats.
		switch (gameMode) {
		case 0:
			activePlayers = 2;
			break;
		case 1:
			activePlayers = 4;
			break;
		case 2:
			activePlayers = 3;
			break;
		case 3:
			activePlayers = 4;
			break;
			
		case 4:
			activePlayers = 1;
			break;
		case 5:
			activePlayers = 2;
			break;
		case 6:
			activePlayers = 3;
			break;
		}
		
		int dir;
		if (random.nextDouble() < 0.5) {
			dir = 1;
		}
		else {
			dir = -1;
		}
		
		// Goals are placed relative to the human's side; with dir 1, the human's own goal is the
		// left one. Example: dir 1 with the own goal disabled and the opposite goal enabled gives
		// no left goal and a right goal. The custom goal ids are mirrored the same way.
		worldWalls = new WorldWalls(b2World, playersPerSide, (!disableOwnGoal && dir == 1) || (!disableOppositeGoal && dir == -1), (!disableOwnGoal && dir == -1) || (!disableOppositeGoal && dir == 1), dir == 1 ? customOwnGoal : customOppositeGoal, dir == -1 ? customOwnGoal : customOppositeGoal, this);
		worldWalls.init();
		
		boolean firstAttack = true; //true -> first attack
		
		for (int i = 1; i < activePlayers; i++) {
			int isAllyIdx;
			int enemyIdx;
			// Modes 1 and 6: seat 2 is ally 0, and seats 1 and 3 are enemies (i-1)/2, that is 0
			// and 1. Mode 5: seat 1 is ally 0. In other modes, seat i is enemy i-1.
			if (gameMode == 1 || gameMode == 6) {
				if (i == 2) {
					isAllyIdx = 0;
					enemyIdx = -1;
				}
				else {
					isAllyIdx = -1;
					enemyIdx = (i-1)/2;
				}
			}
			else if (gameMode == 5 && i == 1) {
				isAllyIdx = 0;
				enemyIdx = -1;
			}
			else {
				isAllyIdx = -1;
				enemyIdx = i-1;
			}
			
			boolean isAlly = isAllyIdx != -1;
			
			Player player = new Player(i);
			activePlayer.put(i, player);
			
			int carDir;			
			if (isAlly) carDir = dir;
			else carDir = -dir;
			
			int carType, carWheelType, carBoostType, carRocketType;
			
			boolean isPrimeKeeper, isMidFielder, canJump, canBoost, canShoot;
			
			if (isAlly) {
				isPrimeKeeper = CareerData.careerAllyIsGoalie[careerId][isAllyIdx];
				// An ally keeper sends the human forward to the 750 spawn.
				if (isPrimeKeeper) firstAttack = false;
				isMidFielder = CareerData.careerAllyIsMidFielder[careerId][isAllyIdx];
				
				canJump = CareerData.careerAllyCanJump[careerId][isAllyIdx];
				canBoost = CareerData.careerAllyCanBoost[careerId][isAllyIdx];
				canShoot = CareerData.careerAllyCanShoot[careerId][isAllyIdx];
				
				carType = CareerData.careerAllyCar[careerId][isAllyIdx];
				carWheelType =  CareerData.careerAllyWheel[careerId][isAllyIdx];
				carBoostType =  CareerData.careerAllyBoost[careerId][isAllyIdx];
				carRocketType =  CareerData.careerAllyWeapon[careerId][isAllyIdx];
			}
			else {
				isPrimeKeeper = CareerData.careerEnemyIsGoalie[careerId][enemyIdx];
				isMidFielder = CareerData.careerEnemyIsMidFielder[careerId][enemyIdx];
				
				canJump = CareerData.careerEnemyCanJump[careerId][enemyIdx];
				canBoost = CareerData.careerEnemyCanBoost[careerId][enemyIdx];
				canShoot = CareerData.careerEnemyCanShoot[careerId][enemyIdx];
				
				carType = CareerData.careerEnemyCar[careerId][enemyIdx];
				carWheelType =  CareerData.careerEnemyWheel[careerId][enemyIdx];
				carBoostType =  CareerData.careerEnemyBoost[careerId][enemyIdx];
				carRocketType =  CareerData.careerEnemyWeapon[careerId][enemyIdx];
			}
			
			float spawnX;
			if (isAlly && !firstAttack) spawnX = 900;
			else spawnX = spawnPoints[gameMode][i];
			
			// A car whose side's goal is disabled starts 100 pixels nearer the center.
			if ((isAlly && disableOwnGoal) || (!isAlly && disableOppositeGoal)) {
				spawnX -= 100;
			}
			
			Car car = new Car(room_width/2-carDir*spawnX, 864+40, carDir, carType, i, this, carWheelType, carBoostType, carRocketType, 0, false, 0);
			
			car.isGoalie = isPrimeKeeper;
			// Keepers, allies and one-on-one cars never avoid the goal area.
			if (car.isGoalie || gameMode == 0 || isAlly) {
				car.hatesGoalArea = false;
			}
			
			car.isMidFielder = isMidFielder;
			car.botCanJump = canJump;
			car.botCanBoost = canBoost;
			car.botCanShoot = canShoot;
			
			if (isAlly) {
				car.offensivePlay = CareerData.careerAllyOffensivePlay[careerId][isAllyIdx];
				car.flyingPlay = CareerData.careerAllyFlyingPlay[careerId][isAllyIdx];
			}
			else {
				car.offensivePlay = CareerData.careerEnemyOffensivePlay[careerId][enemyIdx];
				car.flyingPlay = CareerData.careerEnemyFlyingPlay[careerId][enemyIdx];
			}
			
			player.joinWorld(this, car);
		}
		
		Player player = new Player(0);
		activePlayer.put(0, player);
		
		float spawnX;
		if (firstAttack) spawnX = 900;
		else spawnX = 750;
		
		// The human also moves 100 pixels in when its own goal is disabled.
		if (disableOwnGoal) spawnX-=100;
		
		Car car = new Car(room_width/2-dir*spawnX, 864+40, dir, playerCarType, 0, this, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType, true, 0);
		player.joinWorld(this, car);
		livePlayer = player;
		
		int ballType = CareerData.careerBall[careerId];
		// -1 means use the ball of the level's map.
		if (ballType == -1) ballType = MapData.mapBall[CareerData.careerMap[careerId]];
		
		activeBall = new Ball(room_width/2, 864+40, ballType, this);
		
		if (startWithGoals) {
			if (dir == 1) {
				goalCounter[1] = 10;
			}
			else {
				goalCounter[0] = 10;
			}
		}
		
		obstacleAmount = CareerData.careerObstacles[careerId];
		obstacles = new Obstacle[obstacleAmount];
		for (int i = 0; i < obstacleAmount; i++) {
			// Obstacle x is stored for dir 1 and mirrored around the center otherwise: an x of 300
			// stays 300 for dir 1 and becomes 1940 for dir -1.
			obstacles[i] = new Obstacle(room_width/2-dir*(room_width/2 - CareerData.careerObstacleX[careerId][i]), CareerData.careerObstacleY[careerId][i],
					CareerData.careerObstacle[careerId][i], this, CareerData.careerObstacleDir[careerId][i], CareerData.careerObstacleA[careerId][i]);
		}
		
		// 1 direction byte plus four floats.
		ByteBuffer byteBuffer = ByteBuffer.allocate(17);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		byteBuffer.put((byte) activePlayer.get(0).car.dir);
		byteBuffer.putFloat(livePlayer.car.body.getPosition().x*rSCALE);
		byteBuffer.putFloat(livePlayer.car.body.getPosition().y*rSCALE);
		byteBuffer.putFloat(activeBall.body.getPosition().x*rSCALE);
		byteBuffer.putFloat(activeBall.body.getPosition().y*rSCALE);
		
		String encodedData = Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
		
		return encodedData;
	}
	
	/**
	 * Sandbox setup: one keyboard player spawned 8 pixels from the center on its dir side, and the
	 * ball at the center. Both goals are built.
	 */
	private void initGamemodeDefault(int dir, int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType, int playerPetType, int ballType) {
		playersPerSide = 1;
		gameMode = -1;
		worldWalls = new WorldWalls(b2World, playersPerSide, true, true, -1, -1, this);
		b2World.setContactListener(new ContactListener(this));
		
		time = System.currentTimeMillis();
		timeOffset = 0;
		
		// addPlayer runs before worldWalls.init and sets livePlayer, because keyboard is true.
		addPlayer(0, "", playerCarType, dir, true, true, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType);
		
		worldWalls.init();
		
		activeBall = new Ball(room_width/2, 864+6, ballType, this);
	}
	
	/**
	 * Sandbox without goals: the human plus an AI car in seat 1 facing -dir. The bot gets
	 * difficulty 2, and aiMode picks its network.
	 */
	private void initGamemodeDefaultAI(int dir, int playerCarType, int playerCarWheelType, int playerCarBoostType, int playerCarRocketType,
			int playerPetType, int ballType, int aiCarType, int aiCarWheelType, int aiCarBoostType, int aiCarRocketType, int aiMode) {
		playersPerSide = 1;
		gameMode = -1;
		worldWalls = new WorldWalls(b2World, playersPerSide, false, false, -1, -1, this);
		b2World.setContactListener(new ContactListener(this));
		
		time = System.currentTimeMillis();
		timeOffset = 0;
		
		addPlayer(0, "", playerCarType, dir, true, true, playerCarWheelType, playerCarBoostType, playerCarRocketType, playerPetType);
		addPlayer(1, "", aiCarType, -dir, false, false, aiCarWheelType, aiCarBoostType, aiCarRocketType, 0);
		Car c = activePlayer.get(1).car;
		c.AImode = 1;
		Vec2 pos = c.body.getPosition();
		// addPlayer put the bot at 1120 + dir*900 pixels; this moves it back 100 pixels, to 1120 +
		// dir*800, which is 1920 for dir 1.
		c.body.setTransform(new Vec2(pos.x-dir*100*SCALE, pos.y), 0);
		c.difficulty = 2;
		//FNN
		if (aiMode == 0) {
			// aiMode 0..3 picks the soloist, goalie, striker or custom network; other values
			// assign none here.
			c.FNN = NeuralNetworkWeights.soloistFNN;
			c.outputThresholds = NeuralNetworkWeights.soloistFNNT;
		}
		else if (aiMode == 1) {
			c.FNN = NeuralNetworkWeights.goalieFNN;
			c.outputThresholds = NeuralNetworkWeights.goalieFNNT;
		}
		else if (aiMode == 2) {
			c.FNN = NeuralNetworkWeights.strikerFNN;
			c.outputThresholds = NeuralNetworkWeights.strikerFNNT;
		}
		else if (aiMode == 3) {
			c.FNN = NeuralNetworkWeights.customFNN;
			c.outputThresholds = NeuralNetworkWeights.customFNNT;
		}
		
		// Bot-test switches: every step() packet then also carries seat 1's seven outputs.
		unlimitedBoost = true;
		testBotAI = true;
		
		worldWalls.init();
		
		activeBall = new Ball(room_width/2, 864+6, ballType, this);
	}
	
	/**
	 * Maps a mode to playersPerSide (unknown modes such as -2 keep the current value), optionally
	 * rebuilds walls with both goals, installs the contact listener and restarts step timing. The
	 * sandbox also adds a default player and ball. Every other mode only starts the kickoff
	 * countdown: 60 steps for mode 4 and 160 otherwise.
	 */
	private void initGamemode(int gameMode, boolean resetWorld) {
		switch (gameMode) {
		case -1:
			playersPerSide = 1;
			break;
		
		case 0:
			playersPerSide = 1;
			break;
			
		case 1:
			playersPerSide = 2;
			break;
			
		case 2:
			playersPerSide = 2;
			break;
			
		case 3:
			playersPerSide = 3;
			break;
			
		case 4:
			playersPerSide = 1;
			break;
			
		case 5:
			playersPerSide = 2;
			break;
			
		case 6:
			playersPerSide = 2;
			break;
		}
		this.gameMode = gameMode;
		
		if (resetWorld) {
			worldWalls = new WorldWalls(b2World, playersPerSide, true, true, -1, -1, this);
			worldWalls.init();
		}
		
		b2World.setContactListener(new ContactListener(this));
		
		time = System.currentTimeMillis();
		timeOffset = 0;
		
		if (gameMode == -1) {
			addPlayer(0, "", 2, 1, true, true, 0, 0, 0, 0);
			activeBall = new Ball(room_width/2, 864+6, 1, this);
		}
		else {
			if (gameMode == 4) {
				countdownToStartGame = 60;
			}
			else {
				countdownToStartGame = 160;
			}
		}
	}

	//spawn distances from the center per game mode and player
	public final static float[][] spawnPoints = {
			{900, 900},
			{900, 900, 750, 750},
			{900, 900, 750},
			{900, 900, 750, 600},
			
			{900},
			{900, 750},
			{900, 900, 750}
			
	};
	
	/**
	 * Allocates one slot per buffered step for every arena field, then sets the idle values.
	 */
	private void initCircleBuffer() {
		circleBufferGameTimer = new int[circleBufferSize];
		circleBufferCountdownToStartGame = new int[circleBufferSize];
		circleBufferCountdownGo = new int[circleBufferSize];
		circleBufferCountdownToSpawnReset = new int[circleBufferSize];
		circleBufferOvertime = new boolean[circleBufferSize];
		circleBufferTeamBallPossession = new int[circleBufferSize];
		circleBufferTeamBallPossessionTime = new int[circleBufferSize][2];
		circleBufferActivePowerups = new int[circleBufferSize];
		circleBufferActivePowerup = new int[circleBufferSize][maxPowerups];
		circleBufferActivePowerupX = new float[circleBufferSize][maxPowerups];
		circleBufferActivePowerupY = new float[circleBufferSize][maxPowerups];
		circleBufferActivePowerupTimeLeft = new int[circleBufferSize][maxPowerups];
		circleBufferIgnoreGoalTeam = new int[circleBufferSize];
		circleBufferIgnoreGoalTeamTimeLeft = new int[circleBufferSize];
		
		fillCircleBuffer();
	}
	
	/**
	 * Idle values per slot: counters at -1 or 0, no overtime, no possession and no powerups. The
	 * per-powerup slot arrays are not touched, since a count of 0 means they are never read.
	 */
	private void fillCircleBuffer() {
		for (int i = 0; i < circleBufferSize; i++) {
			circleBufferGameTimer[i] = 0;
			circleBufferCountdownToStartGame[i] = -1;
			circleBufferCountdownGo[i] = -1;
			circleBufferCountdownToSpawnReset[i] = -1;
			circleBufferOvertime[i] = false;
			circleBufferTeamBallPossession[i] = -1;
			circleBufferTeamBallPossessionTime[i][0] = 0;
			circleBufferTeamBallPossessionTime[i][1] = 0;
			circleBufferActivePowerups[i] = 0;
			circleBufferIgnoreGoalTeam[i] = -1;
			circleBufferIgnoreGoalTeamTimeLeft[i] = -1;
		}
	}
	
	/**
	 * One frame for the caller: applies the local inputs, runs executeStep(false) and returns the
	 * whole frame as Base64. The buffer is sized up front from the same flags and counts that
	 * decide what gets written, so any new field has to be added to both.
	 */
	public String step(String encodedData) {
		synchronized(activePlayer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// The caller's clock, used only in the first double of the reply.
		double clientTime = byteBuffer.getDouble();
		
		// The caller decides gameEnd each frame, overriding a matchEnd from the previous step.
		gameEnd = (byteBuffer.get() == 1 ? true: false);
		
		// The input bytes are present only while the local player is in the world.
		if (livePlayer != null && livePlayer.isInWorld) {
			byte actions1 = byteBuffer.get();
			byte actions2 = byteBuffer.get();
			// actions1 bits: 0 first jump, 1 boost, 2 backing up. For example, 6 gives no jump,
			// boost and backing up. The multiply-and-cast forms act as right shifts for
			// non-negative bytes.
			livePlayer.car.inputFirstJump = (actions1 % 2 == 1);
			livePlayer.car.inputSecondJump = actions2;
			// Signed byte over 64, so 64 is full strength.
			livePlayer.car.inputTorqueDir = (byteBuffer.get() / (float) (1 << 6));
			livePlayer.car.inputAccelDir = (byteBuffer.get() / (float) (1 << 6));
			livePlayer.car.inputBoosting = (int)(actions1*(1/2f))%2 == 1; // >> 1
			livePlayer.car.inputBackingUp = (int)(actions1*(1/4f))%2 == 1; // >> 2
			// actions3 bits: 0 shoot, 1 honk.
			byte actions3 = byteBuffer.get();
			livePlayer.car.inputShooting = (actions3 % 2 == 1);
			livePlayer.car.inputHonk = (int)(actions3*(1/2f)) % 2 == 1; // >> 1
			
			livePlayer.car.hasNewInputs = true;
		}
		
		executeStep(false);
		
		// 100 covers the fixed frame fields, plus one existence byte per seat. updatedWorld adds
		// the ball's 24-byte previous state and offline play adds 7 event bytes. Obstacles,
		// powerups, and the optional sampling and bot-output blocks add their own sizes.
		int newBufferSize = activePlayers + 100
				+ ((updatedWorld)?(24):(0)) //event based
				+ ((isOnline)?(0):(7)) //event based friends in lobby
				+ obstacleAmount*16
				+ activePowerups*9
				+ activatedPowerups
				+ ((sampling)?(4):(0)) //log for next artifical generation
				+ ((testBotAI)?(32):(0)); //bot AI verification
		
		for (int i = 0; i < activePlayers; i++) {
			Player player = activePlayer.get(i);
			
			if (player != null && player.isInWorld) {
				Car c = player.car;
				
				// Per car: 53 fixed bytes (errors 12, pose and velocity 24, rpm and impact 8, six
				// flag bytes, two hit counts, honk) and 24 per wheel. When updatedWorld is set, a
				// 24-byte previous-state copy is added for the car and for each wheel.
				newBufferSize += 53 + ((updatedWorld)?(24):(0)) //event based
						+ (((updatedWorld)?(24):(0)) + 24)*c.wheels;
				
				// Shot block: one byte, plus two floats when the shot hit something.
				if (c.shot) {
					newBufferSize++;
					if (c.latestFraction != -1) {
						newBufferSize += 8;
					}
				}
				
				// Each manifold costs a point-count byte, plus a car id byte for car hits, and 8
				// bytes per point.
				for (WorldManifold manifold : c.hitStaticObject.values()) {
					newBufferSize += manifold.points.length*8+1;
				}
				
				for (Car otherCar : c.hitOtherCar.keySet()) {
					WorldManifold manifold = c.hitOtherCar.get(otherCar);
					newBufferSize += manifold.points.length*8+2;
				}
				
				if (player == livePlayer) {
					newBufferSize+=3;
				}
			}
		}
		
		ByteBuffer bb = ByteBuffer.allocate(newBufferSize);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		// Time difference for the caller: this world's step count minus the caller's clock minus
		// the stored offset.
		bb.putDouble(timeStamp-clientTime - timeStampOffset);
		
		bb.put((updatedWorld)?((byte) 1):((byte) 0));
		bb.put((justResetted)?((byte) 1):((byte) 0));
		
		bb.putInt(timeStamp);
		bb.putInt(gameTimer);
		bb.putInt(realTimer);
		bb.putInt(countdownToStartGame);
		bb.putInt(countdownGo);
		bb.putInt(countdownToSpawnReset);
		bb.put((overtime)?((byte) 1):((byte) 0));
		
		bb.put((byte) activePlayers);
		for (int i = 0; i < activePlayers; i++) {
			Player player = activePlayer.get(i);
			
			if (player == null) {
				bb.put((byte) 0);
				continue;
			}
			
			bb.put((player.isInWorld)?((byte) 1):((byte) 0));
			
			if (!player.isInWorld) continue;
			
			Car car = player.car;
			
	        Vec2 pos = car.body.getPosition();
	        Vec2 vel = car.body.getLinearVelocity();
	        
	        // Correction offsets from the last errorCalc, multiplied by rSCALE like the positions.
	        bb.putFloat(car.errX*rSCALE);
	        bb.putFloat(car.errY*rSCALE);
	        bb.putFloat(car.errR*rSCALE);
	        
			// Readers must check the updatedWorld byte written earlier to know whether these six
			// floats are present.
			if (updatedWorld) {
		        bb.putFloat(car.prevX*rSCALE);
		        bb.putFloat(car.prevY*rSCALE);
		        bb.putFloat((float) Math.toDegrees(car.prevRot));
		        bb.putFloat(car.prevVelX*rSCALE);
		        bb.putFloat(car.prevVelY*rSCALE);
		        bb.putFloat((float) Math.toDegrees(car.prevAngVel));
			}
			
	        bb.putFloat(pos.x*rSCALE);
	        bb.putFloat(pos.y*rSCALE);
	        bb.putFloat((float) Math.toDegrees(car.body.getAngle()));
	        bb.putFloat(vel.x*rSCALE);
	        bb.putFloat(vel.y*rSCALE);
	        bb.putFloat((float) Math.toDegrees(car.body.getAngularVelocity()));

	        // The bot output block is written only when testing bots, and only for seat 1.
	        if (testBotAI && i == 1) {
		        for (int outputId = 0; outputId < 7; outputId++) {
		        	bb.putFloat(car.lastOutputs[outputId]);
		        }
	        }
	        
	        bb.putFloat(car.rpm);
	        bb.putFloat(car.impact*rSCALE);
	        
	        bb.put((car.jumped)?((byte) 1):((byte) 0));
	        // 1 when jumpTimer is -1.
	        bb.put((car.jumpTimer == -1)?((byte) 1):((byte) 0));
	        bb.put((car.isTouchingCar > 0)?((byte) 1):((byte) 0));
	        bb.put((car.boosting)?((byte) 1):((byte) 0));
	        bb.put(car.executedJump);
	        bb.put((car.shot)?((byte) 1):((byte) 0));
	        if (car.shot) { //Bullet Raytest
		        bb.put((car.latestFraction != -1)?((byte) 1):((byte) 0));
	        	if (car.latestFraction != -1) {
			        bb.putFloat(car.latestImpact.x*rSCALE);
			        bb.putFloat(car.latestImpact.y*rSCALE);
	        	}
	        	// Cleared once sent, so a shot is reported in one frame; honked below works the
	        	// same way.
	        	car.shot = false;
	        }
	        
	        // Static hits: a count, then for each contact a point count and the points in pixels.
	        bb.put((byte)(car.hitStaticObject.size()));
	        for (WorldManifold manifold : car.hitStaticObject.values()) {
	        	bb.put((byte) manifold.points.length);
				for (int j = 0; j < manifold.points.length; j++) {
			        bb.putFloat(manifold.points[j].x*rSCALE);
			        bb.putFloat(manifold.points[j].y*rSCALE);
				}
			}
	        
	        // Car hits add the other car's seat before its points.
	        bb.put((byte)(car.hitOtherCar.size()));
			for (Car otherCar : car.hitOtherCar.keySet()) {
				bb.put((byte) otherCar.playerId);
				
				WorldManifold manifold = car.hitOtherCar.get(otherCar);
				bb.put((byte) manifold.points.length);
				for (int j = 0; j < manifold.points.length; j++) {
			        bb.putFloat(manifold.points[j].x*rSCALE);
			        bb.putFloat(manifold.points[j].y*rSCALE);
				}
			}
	        
			// Only the local car reports boost fuel, weapon fuel and the glitched flag.
			if (player == livePlayer) {
				bb.putFloat(car.boostFuel);
				bb.put((byte) (car.weaponFuel));
				bb.put((car.glitched)?((byte) 1):((byte) 0));
			}
	        bb.put((car.honked)?((byte) 1):((byte) 0));
			car.honked = false;
	        
	        for (int j = 0; j < car.wheels; j++) {
	        	Wheel wheel = car.wheel[j];
	        	
	        	Vec2 wheelPos = wheel.body.getPosition();
	        	Vec2 wheelVel = wheel.body.getLinearVelocity();
	        	
	        	if (updatedWorld) {
			        bb.putFloat(wheel.prevX*rSCALE);
			        bb.putFloat(wheel.prevY*rSCALE);
			        bb.putFloat((float) Math.toDegrees(wheel.prevRot));
			        bb.putFloat(wheel.prevVelX*rSCALE);
			        bb.putFloat(wheel.prevVelY*rSCALE);
			        bb.putFloat((float) Math.toDegrees(wheel.prevAngVel));
	        	}
	        	
		        bb.putFloat(wheelPos.x*rSCALE);
	            bb.putFloat(wheelPos.y*rSCALE);
	            bb.putFloat((float) Math.toDegrees(wheel.body.getAngle()));
	            bb.putFloat(wheelVel.x*rSCALE);
	            bb.putFloat(wheelVel.y*rSCALE);
	            bb.putFloat((float) Math.toDegrees(wheel.body.getAngularVelocity()));
			}
		}
		
		Ball b = activeBall;
		Vec2 pos = b.body.getPosition();
		Vec2 vel = b.body.getLinearVelocity();
		
        // Ball block in the same order as a car's: errors, the optional previous state, then the
        // current pose and velocity.
        bb.putFloat(b.errX*rSCALE);
        bb.putFloat(b.errY*rSCALE);
        bb.putFloat(b.errR*rSCALE);
        if (updatedWorld) {
	        bb.putFloat(b.prevX*rSCALE);
	        bb.putFloat(b.prevY*rSCALE);
	        bb.putFloat((float) Math.toDegrees(b.prevRot));
	        bb.putFloat(b.prevVelX*rSCALE);
	        bb.putFloat(b.prevVelY*rSCALE);
	        bb.putFloat((float) Math.toDegrees(b.prevAngVel));
        }
        bb.putFloat(pos.x*rSCALE);
        bb.putFloat(pos.y*rSCALE);
        bb.putFloat((float) Math.toDegrees(b.body.getAngle()));
        bb.putFloat(vel.x*rSCALE);
        bb.putFloat(vel.y*rSCALE);
        bb.putFloat((float) Math.toDegrees(b.body.getAngularVelocity()));
        
		bb.putFloat(b.impact*rSCALE);
		// The ball contact counters are written as single bytes.
		bb.put((byte) b.hittingPlayer);
		bb.put((byte) b.hittingNonPlayer);
		bb.put((b.aerialHit)?((byte) 1):((byte) 0));
		bb.put((b.glitched)?((byte) 1):((byte) 0));
		
		// Offline-only event bytes; notifyGoal is cleared once written.
		if (!isOnline) {
			bb.put((notifyGoal)?((byte) 1):((byte) 0));
			notifyGoal = false;
		}
		
		for (int i = 0; i < 2; i++) {
			bb.putShort((short) goalCounter[i]);
		}
		
		if (!isOnline) {
			bb.putShort((short) goalInto);
			bb.putShort((short) scorePlayerId);
			
			bb.put((notifyOvertime)?((byte) 1):((byte) 0));
			notifyOvertime = false;
			
			// End byte: 0 while playing, gameFailedId when a rule failed, otherwise 1.
			if (notifyGameEnd) {
				if (gameFailedId != 0) {
					bb.put((byte) gameFailedId);
				}
				else {
					bb.put((byte) 1);
				}
			}
			else {
				bb.put((byte) 0);
			}
			notifyGameEnd = false;
		}
		
		bb.putInt(teamBallPossessionTime[0]);
		bb.putInt(teamBallPossessionTime[1]);

		// Both flags come from the live car, so livePlayer must be set.
		bb.put((livePlayer.car.canFlip)?((byte) 1):((byte) 0));
		bb.put((livePlayer.car.canBackup)?((byte) 1):((byte) 0));

		// Obstacles in array order: pose in pixels and degrees, plus impact.
		for (int i = 0; i < obstacleAmount; i++) {
			Obstacle o = obstacles[i];
			Body b2 = obstacles[i].body;
			Vec2 pos2 = b2.getPosition();

	        bb.putFloat(pos2.x*rSCALE);
	        bb.putFloat(pos2.y*rSCALE);
	        bb.putFloat((float) Math.toDegrees(b2.getAngle()));
	        bb.putFloat(o.impact*rSCALE);
		}
		
		bb.put((byte) activePowerups);
		for (int i = 0; i < activePowerups; i++) {
			bb.put((byte) activePowerup[i]);
			bb.putFloat(activePowerupX[i]*rSCALE);
			bb.putFloat(activePowerupY[i]*rSCALE);
		}
		
		// Powerups activated since the previous frame; the list is then emptied.
		bb.put((byte) activatedPowerups);
		for (int i = 0; i < activatedPowerups; i++) {
			bb.put((byte) activatedPowerup[i]);
		}
		activatedPowerups = 0;


		if (sampling) {
			bb.putInt(gameLogInputs.size());
		}
		
        // Online frames end with the opponent's predictedInputs. That is seat 1 when the local
        // player is seat 0, otherwise seat 0; an empty seat writes 0.
        if (isOnline) {
			int playerId = (livePlayer!=null) ? livePlayer.playerId : -1;
			Car c = null;
			if (playerId == 0) {
				if (activePlayer.get(1) != null) {
					c = activePlayer.get(1).car;
				}
			}
			else {
				if (activePlayer.get(0) != null) {
					c = activePlayer.get(0).car;
				}
			}
			
			if (c != null) {
				bb.put((byte) c.predictedInputs);
			}
			else {
				bb.put((byte) 0);
			}
        }

		// Previous-state blocks go out once per applied server snapshot.
		updatedWorld = false;

		encodedData = Base64.encodeToString(bb.array(), Base64.NO_WRAP);
		
		return encodedData;
		}
	}
	
	/**
	 * Advances the world by one step. Order: countdowns and rule checks, entity steps, powerups,
	 * goal detection, clocks, the end-of-time check, the jbox2d step and post-step fixes, and
	 * finally the circle buffer and error baseline when online. problematicReplay marks replay
	 * steps: it is passed to every entity's step, keeps justResetted as found and skips the error
	 * baseline.
	 */
	private void executeStep(boolean problematicReplay) {
	synchronized (activePlayer) {
		if (!problematicReplay){
			// Only live steps clear the reset flag; replay steps leave it as they find it or set
			// it.
			justResetted = false;
		}
		// Counted first, so every save later in this step uses the new step number.
		timeStamp++;
		if (!gameEnd) {
			if (countdownToStartGame != -1) { //Countdown to start game
				// The ball gets its kickoff speed when the countdown reads 20, and after that the
				// pin-to-spawn near the end of this method no longer applies. Trace: from 21 the
				// countdown drops to 20 and the ball stays pinned; the next step launches it and
				// drops the countdown to 19.
				if (countdownToStartGame == 20) {
					activeBall.startRandomSpawnSpeed();
				}
				// At zero the start countdown goes idle and a 10-step countdownGo begins.
				if (--countdownToStartGame <= 0) {
					countdownToStartGame = -1;
					countdownGo = 10;
					stepsAfterKickoff = 0;
				}
			}
			
			if (countdownToSpawnReset != -1) { //Countdown after a goal
				// Fast resets skip the 60-step pause.
				if (fastGoalResets) {
					countdownToSpawnReset = 0;
				}
				else {
					countdownToSpawnReset--;
				}
				if (countdownToSpawnReset <= 0) {
					countdownToSpawnReset = -1;
					// Outcomes when a goal pause ends, first match wins. Exceeding a career goal
					// limit ends the match. With noOwnGoalsMode, any goal counted for the live
					// player's opposite team fails it with id 2. endsAfterGoal ends it. Time up
					// goes to decideOvertime offline. During overtime, offline play ends.
					// Otherwise everyone respawns and a 60-step countdown restarts play.
					if ((maxGoalsEnemy != -1 && goalCounter[oppositeTeam[livePlayer.car.team]] > maxGoalsEnemy) || (maxGoals != -1 && goalCounter[livePlayer.car.team] > maxGoals)) {
						matchEnd();
					}
					else if (noOwnGoalsMode && goalCounter[oppositeTeam[livePlayer.car.team]] > 0) {
						gameFailedId = 2; //Own goals blocked
						matchEnd();
					}
					else if (endsAfterGoal) {
						matchEnd();
					}
					else if (!overtime && gameTimer >= matchTime) {
						if (!isOnline && !endlessMode) {
							decideOvertime();
						}
					}
					else if (overtime) {
						if (!isOnline && !endlessMode) {
							matchEnd();
						}
					}
					else {
						resetAllToSpawn();
						
						justResetted = true;
						
						countdownToStartGame = 60;
					}
				}
			}
			
			if (countdownGo != -1) {
				if (--countdownGo <= 0) {
					countdownGo = -1;
				}
			}
			
			// Own-side rule: once play runs, touching the floor past the center line (x 17.5, half
			// of room_widthS) in the car's dir fails the match with id 4. For dir 1 that means x >
			// 17.5; for dir -1, x < 17.5.
			if (ownSideMode) {
				if (countdownToStartGame == -1 && countdownToSpawnReset == -1) {
					Car c = livePlayer.car;
					Vec2 pos = c.body.getPosition();
					if (pos.x*c.dir > c.dir*17.5 && c.partsHitFloor > 0) {
						gameFailedId = 4; //trespassed with car
						matchEnd();
					}
				}
			}

			// Lava rule: more than 20 steps on the ground fails the match with id 5.
			if (lavaMode) {
				if (countdownToStartGame == -1 && countdownToSpawnReset == -1) {
					Car c = livePlayer.car;
					if (c.timeOnGround > 20) {
						gameFailedId = 5; //touched lava
						matchEnd();
					}
				}
			}
			
			if (ballOnlyHitPlayer) {
				if (activeBall.hittingNonPlayer > 0 && countdownToStartGame == -1 && countdownToSpawnReset == -1) {
					matchEnd();
				}
			}
		}
		
		// Ball, obstacles and cars step before powerups and goal checks, and all of them before
		// the physics step below.
		activeBall.executeStep(problematicReplay);

		for (int i = 0; i < obstacleAmount; i++) {
			obstacles[i].executeStep(problematicReplay);
		}
		
		for (int i = 0; i < activePlayers; i++) {
			Player player = activePlayer.get(i);
			if (player != null && player.isInWorld) {
				player.executeStep(problematicReplay);
			}
		}
		
		// Only offline worlds spawn powerups; online worlds get the list from
		// updatePowerups(String).
		if (powerupMode > 0) {
			if (!isOnline) spawnPowerups();
			updatePowerups();
		}
		
		// The shield against goals into one team expires when its countdown runs out.
		if (ignoreGoalTeamTimeLeft != -1) {
			if (--ignoreGoalTeamTimeLeft <= 0) {
				ignoreGoalTeam = -1;
				ignoreGoalTeamTimeLeft = -1;
			}
		}
		
		// Possession time only counts during play.
		if (teamBallPossession != -1 && countdownToSpawnReset == -1 && countdownToStartGame == -1 && !gameEnd) {
			teamBallPossessionTime[teamBallPossession]++;
		}
		
			// Goals are detected locally only offline and only during play; online, they arrive
			// through updateWorldGoal.
			if (!isOnline && !gameEnd) {
				if (countdownToStartGame == -1 && countdownToSpawnReset == -1) {
					if (worldWalls.leftGoalInstance != null) worldWalls.leftGoalInstance.checkGoal();
					if (worldWalls.rightGoalInstance != null) worldWalls.rightGoalInstance.checkGoal();
					
					if (triggeredGoal != -1) {
						goal(triggeredGoal);
						triggeredGoal = -1;
					}
				}
			}
	
		if (!gameEnd && gameMode != -1) {
			if (countdownToStartGame == -1 && countdownToSpawnReset == -1) {
				// The match clock only runs in a match (not the sandbox) during play: in overtime,
				// or once the ball was hit (or the hit requirement is off) with time left, and
				// never in endless mode.
				if ((overtime || ((activeBall.initialHit || ignoreInitBallHit) && gameTimer < matchTime)) && !endlessMode) gameTimer++;
				realTimer++;
			}
		}
		
		if (!isOnline) {
			// End of regulation time waits until the ball touches the floor, unless the ball may
			// end things in the air before its first hit. The two empty branches mean no end yet:
			// either a goal is required, or time is left or overtime runs.
			if (activeBall.hitFloor > 0 || (canEndInAirBeforeInitialHit && !activeBall.initialHit)) {
				if (!gameEnd) {
					if (needsGoalToEnd) {
					}
					else if (overtime || gameTimer < matchTime) {
					}
					else {
						// Skipped while a goal pause is pending; that path calls decideOvertime
						// itself.
						if (countdownToSpawnReset == -1 && !endlessMode) decideOvertime();
					}
				}
			}
		}

		
		// jbox2d step with 10 velocity and 10 position iterations.
		b2World.step(1f/fps*speed, 10, 10);
		
		activeBall.fixBallOnGround();
		
		for (int i = 0; i < obstacleAmount; i++) {
			obstacles[i].fixObstacleOnGround();
		}
		
		activeBall.checkStuckInAir();

		// Forces applied during this step must not carry over into the next one.
		b2World.clearForces();
		
		// The ball stays pinned to its spawn while the start countdown is 20 or more, or until its
		// first hit in careers that require it.
		if (countdownToStartGame >= 20 || (resetBallBeforeInitialHit && !activeBall.initialHit)) {
			activeBall.resetToSpawn();
		}

		if (resetPlayerAtCountdown && countdownToStartGame != -1) {
			livePlayer.car.resetToSpawn();
		}
		
		stepsAfterKickoff++;
		
		// Online: records the arena under this step's number unless the game has ended or this is
		// the replay warm-up frame. The error baseline is refreshed on live steps only.
		if (isOnline) {
			if (!gameEnd && !replayFrame) updateCircleBufferArena();
			if (!problematicReplay) {
				saveAllPhysicsForErrorCalc();
			}
		}

		
		// Drift bookkeeping; the expression below reduces to timeOffset + 50 - elapsed
		// milliseconds.
		long newTime = System.currentTimeMillis();
		timeOffset = interval - ((newTime-time)-timeOffset-interval) - interval;
		time = newTime;
	}
	}
	
	/**
	 * Scores a goal into team: the other side's counter rises, a 60-step reset pause starts, and
	 * the scorer is taken from the other team's possession slot. Ignored in the sandbox, after the
	 * end, or while that team is shielded by the powerup.
	 */
	private void goal(int team) {
		if (gameMode == -1 || gameEnd || team == ignoreGoalTeam) return;

		if (team == 0) {
			goalCounter[1]++;
		}
		else {
			goalCounter[0]++;
		}
		countdownToSpawnReset = 60;
		
		if (!isOnline) notifyGoal = true;
		
		goalInto = team;
		scorePlayerId = -1;
		// A goal into team 0 is credited to team 1's possessor and vice versa; with no possessor,
		// scorePlayerId stays -1.
		if (team == 0) {
			if (teamBallPossessionPlayer[1] != null) {
				scorePlayerId = teamBallPossessionPlayer[1].playerId;
			}
		}
		else {
			if (teamBallPossessionPlayer[0] != null) {
				scorePlayerId = teamBallPossessionPlayer[0].playerId;
			}
		}
		teamBallPossessionPlayer[0] = null;
		teamBallPossessionPlayer[1] = null;
	}
	
	/**
	 * Applies a server snapshot on a new thread and returns at once. The caller's lock covers only
	 * clearing updatedWorld and starting the thread. The thread then waits for the same lock, so
	 * it applies after the current holder releases it. Parse failures and apply failures both set
	 * updatedWorld and log.
	 */
	public void updateWorld(String encodedData) {
	synchronized (activePlayer) {
		updatedWorld = false;
		
		// All decoding and applying happen on this thread, which captures the encodedData
		// parameter.
		Thread t = new Thread() {
			@Override
			public void run() {
			synchronized (activePlayer) {
				int b_timeStamp;
				int b_gameTimer;
				int b_countdownToStartGame;
				int b_countdownToSpawnReset;
				boolean b_overtime;
				int b_activePlayers;
				
				int[] b_carPlayerId;
				float[] b_carX;
				float[] b_carY;
				float[] b_carR;
				float[] b_carVX;
				float[] b_carVY;
				float[] b_carVR;
				
				boolean[] b_inputFirstJump;
				int[] b_inputSecondJump;
				int[] b_directionalTorque;
				int[] b_directionalAccel;
				boolean[] b_rbumper_backup;
				boolean[] b_lbumper_boost;
				boolean[] b_square_shoot;
				boolean[] b_b_honk;
				
				int[] b_inputValuesSize;
				int[][] b_inputValueTimeStamp;
				boolean[][] b_inputValueFirstJump;
				int[][] b_inputValueSecondJump;
				int[][] b_inputValueTorque;
				int[][] b_inputValueAccel;
				boolean[][] b_inputValueBackup;
				boolean[][] b_inputValueBoost;
				boolean[][] b_inputValueShoot;
				boolean[][] b_inputValueHonk;
				
				int[] b_jumpCd;
				boolean[] b_jumped;
				int[] b_jumpTimer;
				float[] b_boostFuel;
				float[] b_boostRefillCd;
				int[] b_weaponFuel;
				boolean[] b_jumpingOverBall;
				int[] b_jumpingOverBallCd;
				boolean[] b_flying;
				int[] b_inputSecondJumpAfterCd;
				int[] b_inputSecondJumpCd;
				
				int[] b_latestShotTimestamp;
				boolean[] b_shot;
				boolean[] b_latestShotHasImpact;
				float[] b_latestImpactX;
				float[] b_latestImpactY;
				
				float[][] b_carWheelX;
				float[][] b_carWheelY;
				float[][] b_carWheelR;
				float[][] b_carWheelVX;
				float[][] b_carWheelVY;
				float[][] b_carWheelVR;
				
				boolean b_ballExists;
				float b_ballX, b_ballY, b_ballR, b_ballVX, b_ballVY, b_ballVR;
				boolean b_ballInitialHit;
				short b_ballInitialHitCd;
				int[] b_teamBallPossessionTime;
				
				try {
					ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					
					// The leading int is skipped, as in the other packets.
					byteBuffer.getInt();
					b_timeStamp = byteBuffer.getInt();
					b_gameTimer = byteBuffer.getInt();
					b_countdownToStartGame = byteBuffer.getShort();
					b_countdownToSpawnReset = byteBuffer.getShort();
					b_overtime = byteBuffer.get() == 1;
					
					// Number of car records, not the seat count; each record names its own seat.
					b_activePlayers = (byteBuffer.get() & 0xFF);
					
					b_carPlayerId = new int[b_activePlayers];
					b_carX = new float[b_activePlayers];
					b_carY = new float[b_activePlayers];
					b_carR = new float[b_activePlayers];
					b_carVX = new float[b_activePlayers];
					b_carVY = new float[b_activePlayers];
					b_carVR = new float[b_activePlayers];
					
					b_inputFirstJump = new boolean[b_activePlayers];
					b_inputSecondJump = new int[b_activePlayers];
					b_directionalTorque = new int[b_activePlayers];
					b_directionalAccel = new int[b_activePlayers];
					b_rbumper_backup = new boolean[b_activePlayers];
					b_lbumper_boost = new boolean[b_activePlayers];
					b_square_shoot = new boolean[b_activePlayers];
					b_b_honk = new boolean[b_activePlayers];
					
					b_inputValuesSize = new int[b_activePlayers];
					b_inputValueTimeStamp = new int[b_activePlayers][];
					b_inputValueFirstJump = new boolean[b_activePlayers][];
					b_inputValueSecondJump = new int[b_activePlayers][];
					b_inputValueTorque = new int[b_activePlayers][];
					b_inputValueAccel = new int[b_activePlayers][];
					b_inputValueBackup = new boolean[b_activePlayers][];
					b_inputValueBoost = new boolean[b_activePlayers][];
					b_inputValueShoot = new boolean[b_activePlayers][];
					b_inputValueHonk = new boolean[b_activePlayers][];
					
					b_jumpCd = new int[b_activePlayers];
					b_jumped = new boolean[b_activePlayers];
					b_jumpTimer = new int[b_activePlayers];
					b_boostFuel = new float[b_activePlayers];
					b_boostRefillCd = new float[b_activePlayers];
					b_weaponFuel = new int[b_activePlayers];
					b_jumpingOverBall = new boolean[b_activePlayers];
					b_jumpingOverBallCd = new int[b_activePlayers];
					b_flying = new boolean[b_activePlayers];
					b_inputSecondJumpAfterCd = new int[b_activePlayers];
					b_inputSecondJumpCd = new int[b_activePlayers];
					
					b_latestShotTimestamp = new int[b_activePlayers];
					b_shot = new boolean[b_activePlayers];
					b_latestShotHasImpact = new boolean[b_activePlayers];
					b_latestImpactX = new float[b_activePlayers];
					b_latestImpactY = new float[b_activePlayers];
					
					b_carWheelX = new float[b_activePlayers][];
					b_carWheelY = new float[b_activePlayers][];
					b_carWheelR = new float[b_activePlayers][];
					b_carWheelVX = new float[b_activePlayers][];
					b_carWheelVY = new float[b_activePlayers][];
					b_carWheelVR = new float[b_activePlayers][];
					
					for(int i = 0; i < b_activePlayers; i++) {
						b_carPlayerId[i] = (byteBuffer.get() & 0xFF);
						// A record for a seat outside activePlayers, or for an empty seat, aborts
						// the whole update before anything except updatedWorld is applied.
						if (b_carPlayerId[i] >= activePlayers) {
							throw new Exception("ExtPacketWorldUpdate: Invalid b_carPlayerId["+i+"] " + b_carPlayerId[i]);
						} 
						
						Player player = activePlayer.get(b_carPlayerId[i]);
						if (player == null) { 
							throw new Exception("ExtPacketWorldUpdate: b_carPlayerId["+i+"] " + b_carPlayerId[i] + " is not in the world");
						}
						
						b_carX[i] = byteBuffer.getFloat()*SCALE;
				        b_carY[i] = byteBuffer.getFloat()*SCALE;
				        b_carR[i] = (float) Math.toRadians(byteBuffer.getFloat());
				        b_carVX[i] = byteBuffer.getFloat()*SCALE;
				        b_carVY[i] = byteBuffer.getFloat()*SCALE;
				        b_carVR[i] = (float) Math.toRadians(byteBuffer.getFloat());
				        
				        b_inputFirstJump[i] = byteBuffer.get() == 1;
				        b_inputSecondJump[i] = byteBuffer.get();
				        b_directionalTorque[i] = byteBuffer.get();
				        b_directionalAccel[i] = byteBuffer.get();
				        b_rbumper_backup[i] = byteBuffer.get() == 1;
				        b_lbumper_boost[i] = byteBuffer.get() == 1;
				        b_square_shoot[i] = byteBuffer.get() == 1;
				        b_b_honk[i] = byteBuffer.get() == 1;
				        
				        b_inputValuesSize[i] = (byteBuffer.get() & 0xFF);
				        b_inputValueTimeStamp[i] = new int[b_inputValuesSize[i]];
				        b_inputValueFirstJump[i] = new boolean[b_inputValuesSize[i]];
				        b_inputValueSecondJump[i] = new int[b_inputValuesSize[i]];
				        b_inputValueTorque[i] = new int[b_inputValuesSize[i]];
				        b_inputValueAccel[i] = new int[b_inputValuesSize[i]];
				        b_inputValueBackup[i] = new boolean[b_inputValuesSize[i]];
				        b_inputValueBoost[i] = new boolean[b_inputValuesSize[i]];
				        b_inputValueShoot[i] = new boolean[b_inputValuesSize[i]];
				        b_inputValueHonk[i] = new boolean[b_inputValuesSize[i]];
				        for(int k = 0; k < b_inputValuesSize[i]; k++) {
				        	b_inputValueTimeStamp[i][k] = byteBuffer.getInt();
				        	b_inputValueFirstJump[i][k] = byteBuffer.get() == 1;
				        	b_inputValueSecondJump[i][k] = byteBuffer.get();
				        	b_inputValueTorque[i][k] = byteBuffer.get();
				        	b_inputValueAccel[i][k] = byteBuffer.get();
				        	b_inputValueBackup[i][k] = byteBuffer.get() == 1;
				        	b_inputValueBoost[i][k] = byteBuffer.get() == 1;
				        	b_inputValueShoot[i][k] = byteBuffer.get() == 1;
				        	b_inputValueHonk[i][k] = byteBuffer.get() == 1;
				        }
				        
				        b_jumpCd[i] = byteBuffer.getInt();
				        b_jumped[i] = byteBuffer.get() == 1;
				        b_jumpTimer[i] = byteBuffer.getInt();
				        b_boostFuel[i] = byteBuffer.getFloat();
				        b_boostRefillCd[i] = byteBuffer.getFloat();
				        b_weaponFuel[i] = byteBuffer.get();
				        b_jumpingOverBall[i] = byteBuffer.get() == 1;
				        b_jumpingOverBallCd[i] = byteBuffer.getShort();
				        b_flying[i] = byteBuffer.get() == 1;
				        b_inputSecondJumpAfterCd[i] = byteBuffer.get();
				        b_inputSecondJumpCd[i] = byteBuffer.get();
				        
				        b_latestShotTimestamp[i] = byteBuffer.getInt();
				        // Optional shot block: a has-impact byte and, if it is set, the impact
				        // point.
				        b_shot[i] = byteBuffer.get() == 1; //Bullet Raytest
				        if (b_shot[i]) {
				        	b_latestShotHasImpact[i] = byteBuffer.get() == 1;
				        	if (b_latestShotHasImpact[i]) {
				        		b_latestImpactX[i] = byteBuffer.getFloat()*SCALE;
				        		b_latestImpactY[i] = byteBuffer.getFloat()*SCALE;
				        	}
				        }
				        
				        // The number of wheel blocks follows the existing car's wheel count, not
				        // CarData.
				        int wheels = player.car.wheels;
				        b_carWheelX[i] = new float[wheels];
				        b_carWheelY[i] = new float[wheels];
				        b_carWheelR[i] = new float[wheels];
				        b_carWheelVX[i] = new float[wheels];
				        b_carWheelVY[i] = new float[wheels];
				        b_carWheelVR[i] = new float[wheels];
				        for (int j = 0; j < wheels; j++) {
				        	b_carWheelX[i][j] = byteBuffer.getFloat()*SCALE;
				        	b_carWheelY[i][j] = byteBuffer.getFloat()*SCALE;
				        	b_carWheelR[i][j] = (float) Math.toRadians(byteBuffer.getFloat());
				        	b_carWheelVX[i][j] = byteBuffer.getFloat()*SCALE;
				        	b_carWheelVY[i][j] = byteBuffer.getFloat()*SCALE;
				        	b_carWheelVR[i][j] = (float) Math.toRadians(byteBuffer.getFloat());
				        }
					}
					
					// Without a ball block the local ball is left untouched; the zeros below are
					// never applied.
					b_ballExists = byteBuffer.get() == 1;
					if (b_ballExists) {
						b_ballX = byteBuffer.getFloat()*SCALE;
						b_ballY = byteBuffer.getFloat()*SCALE;
						b_ballR = (float) Math.toRadians(byteBuffer.getFloat());
						b_ballVX = byteBuffer.getFloat()*SCALE;
						b_ballVY = byteBuffer.getFloat()*SCALE;
						b_ballVR = (float) Math.toRadians(byteBuffer.getFloat());
						b_ballInitialHit = byteBuffer.get() == 1;
						b_ballInitialHitCd = byteBuffer.getShort();
					}
					else {
						b_ballX = 0;
						b_ballY = 0;
						b_ballR = 0;
						b_ballVX = 0;
						b_ballVY = 0;
						b_ballVR = 0;
						b_ballInitialHit = false;
						b_ballInitialHitCd = 0;
					}
					
					b_teamBallPossessionTime = new int[] {byteBuffer.getInt(), byteBuffer.getInt()};
				}
				catch(Exception e) {
					updatedWorld = true;
					Log.i("yoyo", "Something went wrong in WorldUpdate");
					return;
				}
				
				try {
		        //all values are read, now apply changes
		        	
					int timeStampDiff = timeStamp-b_timeStamp;
					
					// timeStampDiff is positive when this world ran ahead of the snapshot. A gap
					// of 1..10 is rewound and replayed. 0 or less just snaps to the snapshot. 11
					// or more snaps and then jumps ahead by the gap.
					boolean problematicReplay = false;
					if (timeStampDiff > 0 && timeStampDiff < 11) {
						problematicReplay = true;
						// Restores the slot one after the snapshot, which the snapshot values
						// below then overwrite.
						setStatesBackToTimestamp(b_timeStamp+1);
					}
					// Snapshot values are stored under the step after the snapshot, the same slot
					// initWorld uses.
					timeStamp = b_timeStamp+1;
					
					gameTimer = b_gameTimer;
					countdownToStartGame = b_countdownToStartGame;
					countdownToSpawnReset = b_countdownToSpawnReset;
					overtime = b_overtime;
					
					for (int i = 0; i < b_activePlayers; i++) {
						int playerId = b_carPlayerId[i];
						
						Player player = activePlayer.get(playerId);
						Car car = player.car;
						
				        car.body.setTransform(new Vec2(b_carX[i], b_carY[i]), b_carR[i]);
				        car.body.setLinearVelocity(new Vec2(b_carVX[i], b_carVY[i]));
				        car.body.setAngularVelocity(b_carVR[i]);

				        // The local player's inputs are kept; only remote cars take the snapshot's
				        // inputs and input history.
				        if (player != livePlayer) {
					        car.inputFirstJump = b_inputFirstJump[i];
					        car.inputSecondJump = b_inputSecondJump[i];
					        car.inputTorqueDir = (b_directionalTorque[i] / (float) (1 << 6));
					        car.inputAccelDir = (b_directionalAccel[i] / (float) (1 << 6));
					        
					        car.inputBackingUp = b_rbumper_backup[i];
					        car.inputBoosting = b_lbumper_boost[i];
					        car.inputShooting = b_square_shoot[i];
					        car.inputHonk = b_b_honk[i];
					        
					        // A shot is replayed only when it is newer than the last one applied
					        // to this car. latestFraction 1 or -1 only marks whether an impact
					        // point is set.
					        if (b_shot[i] && b_latestShotTimestamp[i] > car.latestShotUpdatedTimestamp) {
					        	car.latestShotUpdatedTimestamp = b_latestShotTimestamp[i];
					        	car.shot = true;
					        	car.latestFraction = b_latestShotHasImpact[i] ? 1 : -1;
					        	if (b_latestShotHasImpact[i]) {
					        		car.latestImpact = new Vec2(b_latestImpactX[i], b_latestImpactY[i]);
					        	}
					        }
							
					        car.hasNewInputs = true;
					        
					        for (int k = 0; k < b_inputValuesSize[i]; k++) {
					        	car.inputValues.put(b_inputValueTimeStamp[i][k]%circleBufferSize, new InputValues(b_inputValueFirstJump[i][k], b_inputValueSecondJump[i][k],
					        			b_inputValueTorque[i][k] / (float) (1 << 6), b_inputValueAccel[i][k] / (float) (1 << 6), b_inputValueBackup[i][k],
					        			b_inputValueBoost[i][k], b_inputValueShoot[i][k], b_inputValueHonk[i][k], b_inputValueTimeStamp[i][k]));
					        }
						}

				        car.jumpCd = b_jumpCd[i];
				        car.jumped = b_jumped[i];
				        car.jumpTimer = b_jumpTimer[i];
				        car.boostFuel = b_boostFuel[i];
				        car.boostRefillCd = b_boostRefillCd[i];
				        car.weaponFuel = b_weaponFuel[i];
				        car.jumpingOverBall = b_jumpingOverBall[i];
				        car.jumpingOverBallCd = b_jumpingOverBallCd[i];
				        car.flying = b_flying[i];
				        
				        car.inputSecondJumpAfterCd = b_inputSecondJumpAfterCd[i];
				        car.inputSecondJumpCd = b_inputSecondJumpCd[i];
				        
				        // Writes the corrected car into the current slot so replays start from it.
				        car.updateCircleBufferPhysicsBeforeStep();
				        car.updateCircleBufferCarState();
				        car.updateCircleBufferInputs();
				        
				        for (int j = 0; j < car.wheels; j++) {
				        	Wheel wheel = car.wheel[j];
				        	wheel.body.setTransform(new Vec2(b_carWheelX[i][j], b_carWheelY[i][j]), b_carWheelR[i][j]);
				        	wheel.body.setLinearVelocity(new Vec2(b_carWheelVX[i][j], b_carWheelVY[i][j]));
				        	wheel.body.setAngularVelocity(b_carWheelVR[i][j]);
				        	
				        	wheel.updateCircleBufferPhysicsBeforeStep();
						}
					}
					
					if (b_ballExists) {
				        activeBall.body.setTransform(new Vec2(b_ballX, b_ballY), b_ballR);
				        activeBall.body.setLinearVelocity(new Vec2(b_ballVX, b_ballVY));
				        activeBall.body.setAngularVelocity(b_ballVR);
				        activeBall.initialHit = b_ballInitialHit;
				        activeBall.initialHitCd = b_ballInitialHitCd;

				        activeBall.updateCircleBufferPhysicsBeforeStep();
						activeBall.updateCircleBufferBallState();
					}
					
					teamBallPossessionTime[0] = b_teamBallPossessionTime[0];
					teamBallPossessionTime[1] = b_teamBallPossessionTime[1];
					
					// Arena fields go to the snapshot's own slot.
					timeStamp--;
					
					updateCircleBufferArena();
					
					// The replay thread sets updatedWorld and redoes the error baselines when it
					// finishes.
					if (problematicReplay) {
						startPrediction(b_timeStamp, b_timeStamp + timeStampDiff, 1);
						return;
					}
					
					updatedWorld = true;
					// Without a replay, a gap of 11 or more moves the count forward by the gap.
					// errorCalcAll measures the jump against the saved baseline before a new
					// baseline is taken.
					if (timeStampDiff > 0) {
						timeStamp += timeStampDiff;
					}
					
					errorCalcAll();
					saveAllPhysicsForErrorCalc();
				}
				catch(Exception e) {
					updatedWorld = true;
					Log.i("yoyo", "Something went wrong in WorldUpdate");
					return;
				}
			}
			}
		};
		
		t.start();
		}
	}
	
	/**
	 * Adds or removes one seat from a server packet. Returns Base64 holding the step, seat count,
	 * result (0 removed, 1 unchanged, 2 added), seat id and, when added, the new player's details.
	 * A present seat that already exists is left untouched. Any failure returns an empty string.
	 */
	public String updateWorldPlayer(String encodedData, int pos) {
		synchronized (activePlayer) {
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			byteBuffer.getInt();
			int b_timeStamp = byteBuffer.getInt();
			
			int b_activePlayers = byteBuffer.get();
			int b_playerId = byteBuffer.get() & 0xFF;
			boolean b_exists = byteBuffer.get() == 1;
			
			//local variables where we need to copy stuff to
			String b_playerIp = "";
			String b_playerIpLocal = "";
			String b_playerUsername = "";
			int b_playerPort = 0;
			
			int b_carDir = 0;
			int b_playerType = -1;
			int b_carType = 0;
			int b_carWheelType = 0;
			int b_carBoostType = 0;
			int b_levelId = 0;
			int b_carRocketType = 0;
			int b_carAccessoryType = 0;
			int b_carPetType = 0;
			int[] b_playerStats = new int[10];
			int b_playerFlags = 0;
			
			float b_carSpawnX = 0;
			float b_carSpawnY = 0;
			float b_carX = 0;
			float b_carY = 0;
			float b_carR = 0;
			float b_carVX = 0;
			float b_carVY = 0;
			float b_carVR = 0;
			
			boolean b_inputFirstJump = false;
			int b_inputSecondJump = 0;
			int b_directionalTorque = 0;
			int b_directionalAccel = 0;
			boolean b_rbumper_backup = false;
			boolean b_lbumper_boost = false;
			boolean b_square_shoot = false;
			boolean b_b_honk = false;
			
			int b_jumpCd = 0;
			boolean b_jumped = false;
			int b_jumpTimer = 0;
			float b_boostFuel = 0;
			float b_boostRefillCd = 0;
			int b_weaponFuel = 0;
			boolean b_jumpingOverBall = false;
			int b_jumpingOverBallCd = 0;
			boolean b_flying = false;
			int b_inputSecondJumpAfterCd = 0;
			int b_inputSecondJumpCd = 0;
			
			float[] b_carWheelX = null;
			float[] b_carWheelY = null;
			float[] b_carWheelR = null;
			float[] b_carWheelVX = null;
			float[] b_carWheelVY = null;
			float[] b_carWheelVR = null;
			
			if (b_exists) {
				b_playerIp = Tools.getNTstringFromBuffer(byteBuffer);
				if (b_playerIp.startsWith("::ffff:")) b_playerIp = b_playerIp.substring(7);
				b_playerPort = byteBuffer.getInt();
				b_playerIpLocal = Tools.getNTstringFromBuffer(byteBuffer);
				Log.i("yoyo", "Player is in world with IP: " + b_playerIp + " Port: " + b_playerPort + " LocalIP: " + b_playerIpLocal);
				
				byteBuffer.get(); //address flag
				b_carDir = byteBuffer.get();
				b_playerType = byteBuffer.get();
				b_carType = byteBuffer.get() & 0xFF;
				b_carWheelType = byteBuffer.get() & 0xFF;
				b_carBoostType = byteBuffer.get() & 0xFF;
				b_levelId = byteBuffer.get() & 0xFF;
				b_carRocketType = byteBuffer.get() & 0xFF;
				b_carAccessoryType = byteBuffer.get() & 0xFF;
				b_carPetType = byteBuffer.get() & 0xFF;
				for (int k = 0; k < 10; k++) {
					b_playerStats[k] = byteBuffer.getInt();
				}
				b_playerFlags = byteBuffer.get() & 0xFF;
				b_playerUsername = Tools.getNTstringFromBuffer(byteBuffer);
				b_carSpawnX = byteBuffer.getFloat();
				b_carSpawnY = byteBuffer.getFloat();
				
				b_carX = byteBuffer.getFloat()*SCALE;
		        b_carY = byteBuffer.getFloat()*SCALE;
		        b_carR = (float) Math.toRadians(byteBuffer.getFloat());
		        b_carVX = byteBuffer.getFloat()*SCALE;
		        b_carVY = byteBuffer.getFloat()*SCALE;
		        b_carVR = (float) Math.toRadians(byteBuffer.getFloat());
		        
		        b_inputFirstJump = byteBuffer.get() == 1;
		        b_inputSecondJump = byteBuffer.get();
		        b_directionalTorque = byteBuffer.get();
		        b_directionalAccel = byteBuffer.get();
		        b_rbumper_backup = byteBuffer.get() == 1;
		        b_lbumper_boost = byteBuffer.get() == 1;
		        b_square_shoot = byteBuffer.get() == 1;
		        b_b_honk = byteBuffer.get() == 1;
		        
		        b_jumpCd = byteBuffer.getInt();
		        b_jumped = byteBuffer.get() == 1;
		        b_jumpTimer = byteBuffer.getInt();
		        b_boostFuel = byteBuffer.getFloat();
		        b_boostRefillCd = byteBuffer.getFloat();
		        b_weaponFuel = byteBuffer.get();
		        b_jumpingOverBall = byteBuffer.get() == 1;
		        b_jumpingOverBallCd = byteBuffer.getShort();
		        b_flying = byteBuffer.get() == 1;
		        b_inputSecondJumpAfterCd = byteBuffer.get();
		        b_inputSecondJumpCd = byteBuffer.get();
		        
		        int wheels = CarData.carWheels[b_carType];
		        b_carWheelX = new float[wheels];
		        b_carWheelY = new float[wheels];
		        b_carWheelR = new float[wheels];
		        b_carWheelVX = new float[wheels];
		        b_carWheelVY = new float[wheels];
		        b_carWheelVR = new float[wheels];
		        for (int j = 0; j < wheels; j++) {
		        	b_carWheelX[j] = byteBuffer.getFloat()*SCALE;
		        	b_carWheelY[j] = byteBuffer.getFloat()*SCALE;
		        	b_carWheelR[j] = (float) Math.toRadians(byteBuffer.getFloat());
		        	b_carWheelVX[j] = byteBuffer.getFloat()*SCALE;
		        	b_carWheelVY[j] = byteBuffer.getFloat()*SCALE;
		        	b_carWheelVR[j] = (float) Math.toRadians(byteBuffer.getFloat());
		        }
			}
			
			// timeStamp moves to the packet's step first. A gap of 1..10 restores the next slot
			// and is replayed at the end.
			int timeStampDiff = timeStamp-b_timeStamp;
			boolean startPrediction = false;
			timeStamp = b_timeStamp;
			if (timeStampDiff < 11) {
				if (timeStampDiff > 0) {
					setStatesBackToTimestamp(b_timeStamp+1);
					startPrediction = true;
				}
			}
			
			int prevActivePlayers = activePlayers;
			// The seat count follows the packet even when this seat did not change.
			activePlayers = b_activePlayers;
			
			//0 = removed, 1 = unchanged, 2 = added
			int b_result;
			
			if (b_exists) {
				// Raised while the car is built, so its buffered state lands in the slot after the
				// packet's step.
				timeStamp++;
				
				// An existing seat is never updated here.
				if (activePlayer.get(b_playerId) == null) { //can only be added, not changed
					Player player = new Player(b_playerId);
					activePlayer.put(b_playerId, player);
					Car c = new Car(b_carX*rSCALE, b_carY*rSCALE, b_carDir, b_carType, b_playerId, this, b_carWheelType, b_carBoostType, b_carRocketType, b_carPetType, true, 0);
					
					player.joinWorld(this, c);
					
					c.spawnX = b_carSpawnX;
					c.spawnY = b_carSpawnY;
					c.body.setTransform(new Vec2(b_carX, b_carY), b_carR);
					c.body.setLinearVelocity(new Vec2(b_carVX, b_carVY));
					c.body.setAngularVelocity(b_carVR);
					c.inputFirstJump = b_inputFirstJump;
					c.inputSecondJump = b_inputSecondJump;
					c.inputTorqueDir = (b_directionalTorque / (float) (1 << 6));
					c.inputAccelDir = (b_directionalAccel / (float) (1 << 6));
					c.inputBackingUp = b_rbumper_backup;
					c.inputBoosting = b_lbumper_boost;
					c.inputShooting = b_square_shoot;
					c.inputHonk = b_b_honk;
					
					c.hasNewInputs = true;
					
			        c.jumpCd = b_jumpCd;
			        c.jumped = b_jumped;
			        c.jumpTimer = b_jumpTimer;
			        c.boostFuel = b_boostFuel;
			        c.boostRefillCd = b_boostRefillCd;
			        c.weaponFuel = b_weaponFuel;
			        c.jumpingOverBall = b_jumpingOverBall;
			        c.jumpingOverBallCd = b_jumpingOverBallCd;
			        c.flying = b_flying;
			        c.inputSecondJumpAfterCd = b_inputSecondJumpAfterCd;
			        c.inputSecondJumpCd = b_inputSecondJumpCd;
			        
			        c.updatePrevValues();
			        c.updateCircleBufferPhysicsBeforeStep();
			        c.updateCircleBufferCarState();
			        c.updateCircleBufferInputs();

			        for (int j = 0; j < c.wheels; j++) {
			        	Wheel wheel = c.wheel[j];
			        	wheel.body.setTransform(new Vec2(b_carWheelX[j], b_carWheelY[j]), b_carWheelR[j]);
			        	wheel.body.setLinearVelocity(new Vec2(b_carWheelVX[j], b_carWheelVY[j]));
			        	wheel.body.setAngularVelocity(b_carWheelVR[j]);
			        	
			        	wheel.updatePrevValues();
			        	wheel.updateCircleBufferPhysicsBeforeStep();
					}
			        
					// The new car gets its own error baseline immediately.
					c.savePhysicsForErrorCalc();
					b_result = 2;
				}
				else {
					b_result = 1;
				}
			}
			else if (b_playerId < prevActivePlayers && activePlayer.get(b_playerId) != null) {
				// Removal happens only for a seat below the previous count that is still filled;
				// the map keeps a null entry.
				activePlayer.get(b_playerId).removeFromWorld();
				activePlayer.put(b_playerId, null);
				b_result = 0;
			}
			else {
				b_result = 1;
			}
			
			timeStamp--;
			
			// 10 fixed bytes, plus for an added player 69 fixed bytes and 3 more beyond the three
			// strings.
			ByteBuffer byteBuffer_return = ByteBuffer.allocate(10 + ((b_result == 2) ? (b_playerIp.getBytes().length + 72 + b_playerIpLocal.getBytes().length + b_playerUsername.getBytes().length) : 0));
			byteBuffer_return.order(ByteOrder.LITTLE_ENDIAN);
			
			// timeStamp is back at the packet's step here.
			byteBuffer_return.putInt(timeStamp);
			byteBuffer_return.putInt(activePlayers);
			byteBuffer_return.put((byte) b_result);
			byteBuffer_return.put((byte) b_playerId);
			
			if (b_result == 2) {
				Tools.writeNTstringToBuffer(byteBuffer_return, b_playerIp);
				byteBuffer_return.putInt(b_playerPort);
				Tools.writeNTstringToBuffer(byteBuffer_return, b_playerIpLocal);
				byteBuffer_return.put((byte) b_carDir);
				byteBuffer_return.put((byte) b_playerType);
				byteBuffer_return.putShort((short) b_carType);
				byteBuffer_return.putShort((short) b_carWheelType);
				byteBuffer_return.putShort((short) b_carBoostType);
				byteBuffer_return.putShort((short) b_levelId);
				byteBuffer_return.putShort((short) b_carRocketType);
				byteBuffer_return.putShort((short) b_carAccessoryType);
				byteBuffer_return.putShort((short) b_carPetType);
				for (int k = 0; k < 10; k++) {
					byteBuffer_return.putInt(b_playerStats[k]);
				}
				byteBuffer_return.put((byte) b_playerFlags);
				byteBuffer_return.putFloat(b_carX*rSCALE);
				byteBuffer_return.putFloat(b_carY*rSCALE);
				Tools.writeNTstringToBuffer(byteBuffer_return, b_playerUsername);
			}
			
			//replay the world
			if (startPrediction) {
				// Replays from the packet's step for the full gap.
				startPrediction(b_timeStamp, b_timeStamp + timeStampDiff, 1);
			}
			else {
				if (timeStampDiff > 0) {
					timeStamp += timeStampDiff;
				}
				errorCalcAll();
				saveAllPhysicsForErrorCalc();
			}
			
			return Base64.encodeToString(byteBuffer_return.array(), Base64.NO_WRAP);
		}
		catch(Exception e) {
			Log.i("yoyo", "Something went wrong in PlayerUpdate");
			return "";
		}
		}
	}
	
	/**
	 * Applies a goal announced by the server. When this world is 1..10 steps ahead, it restores
	 * the state two steps after the packet's step. It then sets both counters and the 60-step
	 * reset pause at the step after the packet's, and replays the rest of the gap. The reply
	 * echoes the step, counters, scorer id and name.
	 */
	public String updateWorldGoal(String encodedData, int pos) {
		synchronized (activePlayer) {
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			byteBuffer.getInt();
			int b_timeStamp = byteBuffer.getInt();
			int[] b_goalCounter = {byteBuffer.getShort(), byteBuffer.getShort()};
			float b_nextRandomSpawnSpeed = byteBuffer.getFloat()*SCALE;
			int b_playerId = byteBuffer.get();
			
			String b_playerUsername = Tools.getNTstringFromBuffer(byteBuffer);
			
			int timeStampDiff = timeStamp - b_timeStamp;
			boolean startPrediction = false;
			timeStamp = b_timeStamp;
			if (timeStampDiff < 11) {
				if (timeStampDiff > 0) {
					setStatesBackToTimestamp(b_timeStamp+2);
					startPrediction = true;
				}
			}

			goalCounter[0] = b_goalCounter[0];
			goalCounter[1] = b_goalCounter[1];
			// The arena with the new score is stored under the step after the packet's step.
			timeStamp++;
			countdownToSpawnReset = 60;
			updateCircleBufferArena();
			
			activeBall.nextRandomSpawnSpeed = b_nextRandomSpawnSpeed;
			
			ByteBuffer byteBuffer_return = ByteBuffer.allocate(4 + 2 + 2 + 2 + b_playerUsername.getBytes().length + 1);
			byteBuffer_return.order(ByteOrder.LITTLE_ENDIAN);
			
			byteBuffer_return.putInt(b_timeStamp);
			byteBuffer_return.putShort((short) goalCounter[0]);
			byteBuffer_return.putShort((short) goalCounter[1]);
			byteBuffer_return.putShort((short) b_playerId);
			Tools.writeNTstringToBuffer(byteBuffer_return, b_playerUsername);
			
			//replay the world
			if (startPrediction) {
				// The replay starts from that step, so a gap of 4 replays 3 steps.
				startPrediction(b_timeStamp+1, b_timeStamp + timeStampDiff, 1);
			}
			else {
				if (timeStampDiff > 0) {
					timeStamp += timeStampDiff;
				}
				errorCalcAll();
				saveAllPhysicsForErrorCalc();
			}
			
			return Base64.encodeToString(byteBuffer_return.array(), Base64.NO_WRAP);
		}
		catch(Exception e) {
			Log.i("yoyo", "Something went wrong in WorldGoal");
			return "";
		}
		}
	}
	
	/**
	 * Starts overtime at the step after the packet's step, using the ball's next kickoff speed
	 * from the packet, then replays any 1..10-step gap.
	 */
	public String updateWorldOvertime(String encodedData, int pos) {
		synchronized (activePlayer) {
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			byteBuffer.getInt();
			int b_timeStamp = byteBuffer.getInt();
			float b_nextRandomSpawnSpeed = byteBuffer.getFloat()*SCALE;

			int timeStampDiff = timeStamp - b_timeStamp;
			boolean startPrediction = false;
			timeStamp = b_timeStamp;
			if (timeStampDiff < 11) {
				if (timeStampDiff > 0) {
					setStatesBackToTimestamp(b_timeStamp+2);
					startPrediction = true;
				}
			}

			activeBall.nextRandomSpawnSpeed = b_nextRandomSpawnSpeed;
			startOvertime();
			// The overtime respawn is a teleport, so the next errorCalcAll skips measuring it.
			ignoreError = true;
			// Bodies are buffered two steps after the packet's step, and the arena one step after
			// it.
			timeStamp += 2;
			saveAllNewPhysics();
			timeStamp--;
			updateCircleBufferArena();
			
			ByteBuffer byteBuffer_return = ByteBuffer.allocate(4);
			byteBuffer_return.order(ByteOrder.LITTLE_ENDIAN);
			
			byteBuffer_return.putInt(b_timeStamp);
			
			//replay the world
			if (startPrediction) {
				startPrediction(b_timeStamp+1, b_timeStamp + timeStampDiff, 1);
			}
			else {
				if (timeStampDiff > 0) {
					timeStamp += timeStampDiff;
				}
				errorCalcAll();
				saveAllPhysicsForErrorCalc();
			}
			
			return Base64.encodeToString(byteBuffer_return.array(), Base64.NO_WRAP);
		}
		catch(Exception e) {
			Log.i("yoyo", "Something went wrong in WorldOvertime");
			return "";
		}
		}
	}
	
	/**
	 * Replaces the field powerups with the server's list and applies its activations by seat, then
	 * replays any 1..10-step gap. The reply is just the packet's step.
	 */
	public String updatePowerups(String encodedData, int pos) {
		synchronized (activePlayer) {
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			byteBuffer.getInt();
			int b_timeStamp = byteBuffer.getInt();
			int b_activePowerups = byteBuffer.get() & 0xFF;
			int[] b_activePowerup = new int[b_activePowerups];
			int[] b_activePowerupTimeLeft = new int[b_activePowerups];
			float[] b_activePowerupX = new float[b_activePowerups];
			float[] b_activePowerupY = new float[b_activePowerups];
			for (int i = 0; i < b_activePowerups; i++) {
				b_activePowerup[i] = byteBuffer.get() & 0xFF;
				b_activePowerupX[i] = byteBuffer.getFloat();
				b_activePowerupY[i] = byteBuffer.getFloat();
				b_activePowerupTimeLeft[i] = byteBuffer.getShort();
			}
			int b_activatedPowerups = byteBuffer.get() & 0xFF;
			int[] b_activatedPowerup = new int[b_activatedPowerups];
			int[] b_activatedPowerupId = new int[b_activatedPowerups];
			for (int i = 0; i < b_activatedPowerups; i++) {
				b_activatedPowerup[i] = byteBuffer.get() & 0xFF;
				b_activatedPowerupId[i] = byteBuffer.get() & 0xFF;
			}
			
			int timeStampDiff = timeStamp - b_timeStamp;
			boolean startPrediction = false;
			timeStamp = b_timeStamp;
			if (timeStampDiff < 11) {
				if (timeStampDiff > 0) {
					setStatesBackToTimestamp(b_timeStamp+2);
					startPrediction = true;
				}
			}
			
			// Counts above 5 overflow the fixed arrays and end in the empty-string reply.
			activePowerups = b_activePowerups;
			for (int i = 0; i < b_activePowerups; i++) {
				activePowerup[i] = b_activePowerup[i];
				activePowerupX[i] = b_activePowerupX[i];
				activePowerupY[i] = b_activePowerupY[i];
				activePowerupTimeLeft[i] = b_activePowerupTimeLeft[i];
			}
			// Activations run two steps after the packet's step, so their buffer writes land in
			// the same slot as the restored state.
			timeStamp += 2;
			for (int i = 0; i < b_activatedPowerups; i++) {
				Player player = activePlayer.get(b_activatedPowerupId[i]);
				if (player != null && player.isInWorld) {
					// forcedOnline makes these activations show up in the activated list of the
					// next frame.
					activatePowerup(b_activatedPowerup[i], player, true);
				}
			}
			timeStamp--;
			updateCircleBufferArena();
			
			ByteBuffer byteBuffer_return = ByteBuffer.allocate(4);
			byteBuffer_return.order(ByteOrder.LITTLE_ENDIAN);
			
			byteBuffer_return.putInt(b_timeStamp);
			
			//replay the world
			if (startPrediction) {
				startPrediction(b_timeStamp+1, b_timeStamp + timeStampDiff, 1);
			}
			else {
				if (timeStampDiff > 0) {
					timeStamp += timeStampDiff;
				}
				errorCalcAll();
				saveAllPhysicsForErrorCalc();
			}
			
			return Base64.encodeToString(byteBuffer_return.array(), Base64.NO_WRAP);
		}
		catch(Exception e) {
			Log.i("yoyo", "Something went wrong in Powerups");
			return "";
		}
		}
	}
	
	/**
	 * Moves the step count by timeDiff. A timeOffset of 0 re-anchors the offset to the caller's
	 * clock; any other value is added to it. The parameter shadows the field timeOffset, which
	 * stays unchanged.
	 */
	public void syncTime(int timeDiff, double timeOffset, double timeNow) {
		synchronized (activePlayer) {
		timeStamp+=timeDiff;
		if (timeOffset == 0) {
			timeStampOffset = timeStamp - timeNow;
		}
		else {
			timeStampOffset += timeOffset;
		}
		}
	}
	
	/**
	 * Adds a seat only if its id has no map entry; a key mapped to null also counts as taken.
	 * spawnNearGoal puts the car 8 pixels from the center on its dir side, otherwise 900 pixels
	 * the other way; for dir 1 that is x 1128 or 220. The seat count grows to id + 1 when needed,
	 * and a keyboard player becomes livePlayer.
	 */
	public void addPlayer(int id, String username, int carType, int dir, boolean keyboard, boolean spawnNearGoal, int wheelType, int boostType, int rocketType, int petType) {
		synchronized (activePlayer) {
		if (!activePlayer.containsKey(id)) {
			Player player = new Player(id);
			activePlayer.put(id, player);
			
			float spawnX = (room_width/2);
			if (spawnNearGoal) {
				spawnX += dir*8;
			}
			else {
				spawnX -= dir*900;
			}
			
			player.joinWorld(this, new Car(spawnX, 864+40, dir, carType, id, this, wheelType, boostType, rocketType, petType, keyboard, 0));
			
			if (id >= activePlayers) activePlayers = id + 1;
			
			if (keyboard) livePlayer = player;
		}
		}
	}
	
	/**
	 * Takes the player's car out of the world but keeps the map entry. Returns false for an
	 * unknown or empty seat.
	 */
	public boolean removePlayer(int id) {
		synchronized (activePlayer) {
        Player player = activePlayer.get(id);
		if (player != null) {
	        player.removeFromWorld();
	        return true;
		}
		return false;
		}
	}
	
	/**
	 * Swaps a seat's car for another type, keeping the rest of the loadout. With destroy, the new
	 * car starts at the old spawn values. Otherwise it gets the old pose and velocities, and each
	 * wheel is placed at its CarData offset rotated by the car angle.
	 */
	public void replacePlayerCar(int id, int carType, boolean destroy) {
		Player player = activePlayer.get(id);
		Car c = player.car;
		
		c.destroy();
		if (destroy) {
			player.car = new Car(c.spawnX, c.spawnY, c.dir, carType, id, this, c.wheelsId, c.boostId, c.bulletId, c.petId, c.isPlayer, 0);
		}
		else {
	        Vec2 pos = c.body.getPosition();
			Vec2 vel = c.body.getLinearVelocity();
			float b_carX = pos.x;
	        float b_carY = pos.y;
	        float b_carR = c.body.getAngle();
	        float b_carVX = vel.x;
	        float b_carVY = vel.y;
	        float b_carVR = c.body.getAngularVelocity();
	        
	        int b_carDir = c.dir;
	        
			float b_carSpawnX = c.spawnX;
			float b_carSpawnY = c.spawnY;
			int b_carWheelType = c.wheelsId;
			int b_carBoostType = c.boostId;
			int b_carRocketType = c.bulletId;
			int b_carPetType = c.petId;
	        
			player.car = new Car(b_carX*rSCALE, b_carY*rSCALE, b_carDir, carType, id, this, b_carWheelType, b_carBoostType, b_carRocketType, b_carPetType, c.isPlayer, 0);
			
			player.car.spawnX = b_carSpawnX;
			player.car.spawnY = b_carSpawnY;
			
			Body body = player.car.body;
			body.setTransform(new Vec2(b_carX, b_carY), b_carR);
			body.setLinearVelocity(new Vec2(b_carVX, b_carVY));
			body.setAngularVelocity(b_carVR);
			
			for (int i = 0; i < player.car.wheels; i++) {
				body = player.car.wheel[i].body;
				
				// Offset (X*dir, Y)*SCALE rotated by the car angle R. At R = 0, a wheel sits at
				// the car position plus (X*dir*SCALE, Y*SCALE). Wheels take the car's angle but
				// get no velocity.
				double wheelX = b_carX + CarData.carWheelX[carType][i]*SCALE*b_carDir*Math.cos(b_carR) - CarData.carWheelY[carType][i]*SCALE*Math.sin(b_carR);
				double wheelY = b_carY + CarData.carWheelY[carType][i]*SCALE*Math.cos(b_carR) + CarData.carWheelX[carType][i]*SCALE*b_carDir*Math.sin(b_carR);
				body.setTransform(new Vec2((float) wheelX, (float) wheelY), b_carR);
			}
			
		}
	}
	
	/**
	 * keepTint rebuilds the whole car at its spawn. Otherwise the stats are recomputed in place
	 * and every wheel body is refitted.
	 */
	public void replacePlayerWheels(int id, int wheelType, boolean keepTint) {
		Player player = activePlayer.get(id);
		Car c = player.car;
		
		if (keepTint) {
			c.destroy();
			player.car = new Car(c.spawnX, c.spawnY, c.dir, c.carType, id, this, wheelType, c.boostId, c.bulletId, c.petId, c.isPlayer, 0);
		}
		else {
			// Stats scale with total mass over 1200: a car mass of 1000 with two wheels of 50
			// gives 1100/1200 ≈ 0.917.
			c.jumpingForce = (WheelData.wheelJumpingForce[wheelType] + PetsData.petExtraJump[c.petId]) * ( (CarData.carMass[c.carType] + WheelData.wheelMass[wheelType]*CarData.carWheels[c.carType]) / 1200f );
			c.accel = (CarData.carAccel[c.carType] + WheelData.wheelAccel[wheelType] + PetsData.petExtraAccel[c.petId]) * ( (CarData.carMass[c.carType] + WheelData.wheelMass[wheelType]*CarData.carWheels[c.carType]) / 1200f ) * WheelData.wheelShapeRadius[wheelType] / 8f;
			c.angularAccel = (CarData.carAngularAccel[c.carType] + PetsData.petExtraAgilty[c.petId]) * ( (CarData.carMass[c.carType] + WheelData.wheelMass[wheelType]*CarData.carWheels[c.carType]) / 1200f );
			c.colAngularAccel = 0.2f * ( (CarData.carMass[c.carType] + WheelData.wheelMass[wheelType]*CarData.carWheels[c.carType]) / 1200f );
			c.flipPower = ( (CarData.carMass[c.carType] + WheelData.wheelMass[wheelType]*CarData.carWheels[c.carType]) / 1200f ) * 0.1f;
			
			c.wheelsId = wheelType;
			for (int i = 0; i < c.wheels; i++) {
				Wheel wheel = c.wheel[i];
				Body body = wheel.body;
				
				// Replaces the wheel's first fixture with a circle of the new radius and density
				// 0.5.
				body.destroyFixture(body.getFixtureList());
				
				CircleShape circleShape = new CircleShape();
				circleShape.m_radius = WheelData.wheelShapeRadius[wheelType]*SCALE;
				body.createFixture(circleShape, 0.5f);
				
				body.getFixtureList().setRestitution(WheelData.wheelRestitution[wheelType]);
				

                body.getFixtureList().setFriction(WheelData.wheelFriction[wheelType]);
                
                wheel.linearDamping = WheelData.wheelLinearDamping[wheelType];
                // Damping is stretched away from 1 by a factor of three: a table value of 0.9
                // becomes 0.7.
                wheel.linearDamping = 1-(1-wheel.linearDamping)*3f;
                wheel.angularDamping = WheelData.wheelAngularDamping[wheelType];
                wheel.angularDamping = 1-(1-wheel.angularDamping)*3f;
                
                //mass and inertia are rounded to a 2^-20 grid
                MassData massData = new MassData();
                // For example, a wheel mass of 50 gives 50 * SCALE * SCALE = 0.01220703125, which
                // already lies on the grid, so floor keeps it exactly.
                massData.mass = (float) Math.floor(WheelData.wheelMass[wheelType]*SCALE*SCALE*1048576f) / 1048576f;
                massData.center.set(new Vec2(0f, 0f));
                massData.I = (float) Math.floor(WheelData.wheelInertia[wheelType]*WheelData.wheelMass[wheelType]*SCALE*SCALE*SCALE*SCALE*1048576f) / 1048576f;
                body.setMassData(massData);
                
                // Suspension frequency is three times the table value.
                wheel.joint.setSpringFrequencyHz(WheelData.wheelSuspensionForce[wheelType]*3f);
                wheel.joint.setSpringDampingRatio(WheelData.wheelSuspensionDamping[wheelType]);
			}
			
		}
	}
	
	/**
	 * Reloads boost stats from BoostData for the current car. The pet bonus divides consumption
	 * with truncation: 10 with a 0.5 bonus gives 6.
	 */
	public void replacePlayerBoost(int id, int boostType) {
		Car c = activePlayer.get(id).car;
		
		c.boostId = boostType;
		
		c.boostForce = BoostData.boostForce[boostType];
		c.boostConsumption = (int) ( BoostData.boostConsumption[boostType] / (PetsData.petExtraBoost[c.petId] + 1f) );
		c.boostRefillTotalCd = BoostData.boostRefillCd[boostType];
		
	}
	
	/**
	 * Reloads weapon stats from BulletData; the pet adds to the force.
	 */
	public void replacePlayerWeapon(int id, int weaponType) {
		Car c = activePlayer.get(id).car;
		
		c.bulletId = weaponType;
		
		c.bulletForce = BulletData.bulletForce[weaponType] + PetsData.petExtraShootingPower[c.petId];
		c.bulletRange = BulletData.bulletRange[weaponType];
		c.bulletRate = BulletData.bulletRate[weaponType];
	}
	
	/**
	 * Recomputes every stat that includes a pet bonus, for the current car and wheels. Collision
	 * angular acceleration and flip power have no pet term and are left as they are.
	 */
	public void replacePlayerPet(int id, int petType) {
		Car c = activePlayer.get(id).car;

		float sizeScale = (CarData.carMass[c.carType] + WheelData.wheelMass[c.wheelsId]*CarData.carWheels[c.carType]) / 1200f;
		
		c.petId = petType;
		
		c.jumpingForce = (WheelData.wheelJumpingForce[c.wheelsId] + PetsData.petExtraJump[c.petId]) * sizeScale;
		c.accel = (CarData.carAccel[c.carType] + WheelData.wheelAccel[c.wheelsId] + PetsData.petExtraAccel[c.petId]) * sizeScale * WheelData.wheelShapeRadius[c.wheelsId] / 8f;
		c.angularAccel = (CarData.carAngularAccel[c.carType] + PetsData.petExtraAgilty[c.petId]) * sizeScale;
	
        c.boostConsumption = (int) ( BoostData.boostConsumption[c.boostId] / (PetsData.petExtraBoost[c.petId] + 1f) );
        c.bulletForce = BulletData.bulletForce[c.bulletId] + PetsData.petExtraShootingPower[c.petId];
	}
	
	/**
	 * wheelsId is set first because replacePlayerCar hands the old car's wheelsId to the new one.
	 * The other replacements then act on the new car.
	 */
	public void replaceFullCar(int id, int carType, int wheelType, int boostType, int weaponType, int petType, boolean destroy) {
		Car c = activePlayer.get(id).car;
		
		c.wheelsId = wheelType;
		replacePlayerCar(id, carType, destroy);
		replacePlayerBoost(id, boostType);
		replacePlayerWeapon(id, weaponType);
		replacePlayerPet(id, petType);
		
	}
	
	/**
	 * Swaps the ball type and carries over pose and velocities. In the sandbox without free play,
	 * the new ball goes back to its spawn.
	 */
	public void replaceBall(int ballType) {
		Ball b = activeBall;

	    Body body = b.body;
		Vec2 pos = body.getPosition();
		Vec2 vel = body.getLinearVelocity();
		float b_ballX = pos.x;
	    float b_ballY = pos.y;
	    float b_ballR = body.getAngle();
	    float b_ballVX = vel.x;
	    float b_ballVY = vel.y;
	    float b_ballVR = body.getAngularVelocity();
	    
	    b.destroy();
	    
	    activeBall = new Ball(b_ballX*rSCALE, b_ballY*rSCALE, ballType, this);
	    
	    body = activeBall.body;
	    body.setTransform(new Vec2(b_ballX, b_ballY), b_ballR);
	    body.setLinearVelocity(new Vec2(b_ballVX, b_ballVY));
	    body.setAngularVelocity(b_ballVR);
	    
		if (!freePlay && gameMode == -1) {
			activeBall.resetToSpawn();
		}
	    
	}
	
	/**
	 * Career games draw a new ball spawn first. Every car respawns with boost refilled to 100,
	 * obstacles respawn and possession is cleared.
	 */
	private void resetAllToSpawn() {
		if (careerId != -1) {
			activeBall.randomizeSpawn();
		}
		activeBall.resetToSpawn();
		for (int i = 0; i < activePlayers; i++) {
			Player player = activePlayer.get(i);
			if (player != null && player.isInWorld) {
				player.car.resetToSpawn();
				player.car.boostFuel = 100;
			}
		}
		
		for (int i = 0; i < obstacleAmount; i++) {
			obstacles[i].resetToSpawn();
		}
		
		teamBallPossessionPlayer[0] = null;
		teamBallPossessionPlayer[1] = null;
		
	}
	
	/**
	 * Rewinds to triggerTimeStamp if it lies within the last 10 steps and replays up to the
	 * current step. The restored slot is the trigger's own (statesAhead 0).
	 */
	public void startTestPrediction(int triggerTimeStamp) {
		synchronized(activePlayer) {
		if (triggerTimeStamp > timeStamp-11) {
			setStatesBackToTimestamp(triggerTimeStamp);
			startPrediction(triggerTimeStamp, timeStamp, 0);
		}
		}
	}
	
	/**
	 * Sets timeStamp to the trigger and starts a replay thread for the gap. Callers hold the
	 * activePlayer lock, so the thread runs once they release it.
	 */
	public void startPrediction(int triggerTimeStamp, int toTimeStamp, int relCircleBuffer) {
		timeStamp = triggerTimeStamp;
		
		Thread t;
		t = new WorldPredictionThread(toTimeStamp - timeStamp, relCircleBuffer);
		t.start();
	}
	/**
	 * Replay thread: steps is the number of replay steps, and statesAhead says which slot after
	 * the trigger is restored.
	 */
	private class WorldPredictionThread extends Thread {
		private final int steps;
		private final int statesAhead;
		
		public WorldPredictionThread(int steps, int statesAhead) {
			this.steps = steps;
			this.statesAhead = statesAhead;
		}
		
		/**
		 * Runs two warm-up steps, each followed by undoing the count and restoring the slot
		 * trigger + statesAhead. The first runs with replayFrame set, so only the second records
		 * arena state. Each replay step then feeds the live car its buffered input for the step it
		 * is about to run. Finally, errors and baselines are refreshed and updatedWorld is set.
		 */
		@Override
		public void run() {
		synchronized (activePlayer) {
			Math.random();
			int storedTimeStamp = timeStamp;
			updatedWorld = false;
			replayFrame = true;
			executeStep(true);
			timeStamp--;
			setStatesBackToTimestamp(storedTimeStamp+statesAhead); 
			executeStep(true);
			replayFrame = false;
			timeStamp--;
			setStatesBackToTimestamp(storedTimeStamp+statesAhead);
			
			int playerId = (livePlayer!=null) ? livePlayer.playerId : -1;
			Car c = null;
			if (playerId == 0) {
				if (activePlayer.get(1) != null) {
					c = activePlayer.get(1).car;
				}
			}
			else {
				if (activePlayer.get(0) != null) {
					c = activePlayer.get(0).car;
				}
			}
			
			if (c != null) {
				// The opponent's predicted-input count restarts for this replay.
				c.predictedInputs = 0;
			}
			for (int i = 0; i < steps; i++) {
				if (livePlayer != null && livePlayer.isInWorld) {
					// Uses timeStamp+1 because executeStep counts up before it steps.
					livePlayer.car.updateInputsFromCircleBuffer(timeStamp+1);
					livePlayer.car.hasNewInputs = true;
				}
				executeStep(true);
			}
			
			errorCalcAll();
			saveAllPhysicsForErrorCalc();
			updatedWorld = true;
		}
		}
	}
	
	public void setTimeStamp(int replayId) {
		synchronized (activePlayer) {
		timeStamp = replayId;
		}
	}
	
	/**
	 * Loads ball, car, input and wheel state from the slot of the given step, and arena state from
	 * the slot before it. The parameter shadows the field. Adding circleBufferSize keeps the index
	 * non-negative: step 0 reads slot 11.
	 */
	private void setStatesBackToTimestamp(int timeStamp) {
		activeBall.updatePhysicsFromCircleBuffer(timeStamp);
		activeBall.updateBallStateFromCircleBuffer(timeStamp);
		for (int i = 0; i < activePlayers; i++) {
			Player player = activePlayer.get(i);
			if (player != null && player.isInWorld) {
				player.car.updatePhysicsFromCircleBuffer(timeStamp);
				player.car.updateCarStateFromCircleBuffer(timeStamp);
				player.car.updateInputsFromCircleBuffer(timeStamp);
				
		        for (int j = 0; j < player.car.wheels; j++) {
		        	player.car.wheel[j].updatePhysicsFromCircleBuffer(timeStamp);
				}
			}
		}
		
		updateArenaFromCircleBuffer(timeStamp-1+circleBufferSize);
	}
	
	/**
	 * Online only: copies the arena fields into slot timeStamp % 12, including only the first
	 * activePowerups powerup entries.
	 */
	private void updateCircleBufferArena() {
		if (isOnline) {
			int bufferId = timeStamp % circleBufferSize;
			circleBufferGameTimer[bufferId] = gameTimer;
			circleBufferCountdownToStartGame[bufferId] = countdownToStartGame;
			circleBufferCountdownGo[bufferId] = countdownGo;
			circleBufferCountdownToSpawnReset[bufferId] = countdownToSpawnReset;
			circleBufferOvertime[bufferId] = overtime;
			
			circleBufferTeamBallPossession[bufferId] = teamBallPossession;
			circleBufferTeamBallPossessionTime[bufferId][0] = teamBallPossessionTime[0];
			circleBufferTeamBallPossessionTime[bufferId][1] = teamBallPossessionTime[1];

			circleBufferActivePowerups[bufferId] = activePowerups;
			for (int i = 0; i < activePowerups; i++) {
				circleBufferActivePowerup[bufferId][i] = activePowerup[i];
				circleBufferActivePowerupX[bufferId][i] = activePowerupX[i];
				circleBufferActivePowerupY[bufferId][i] = activePowerupY[i];
				circleBufferActivePowerupTimeLeft[bufferId][i] = activePowerupTimeLeft[i];
			}
			circleBufferIgnoreGoalTeam[bufferId] = ignoreGoalTeam;
			circleBufferIgnoreGoalTeamTimeLeft[bufferId] = ignoreGoalTeamTimeLeft;
		}
	}
	
	/**
	 * Inverse of updateCircleBufferArena. Its parameter shadows the field, and the value passed in
	 * is already offset by circleBufferSize.
	 */
	private void updateArenaFromCircleBuffer(int timeStamp) {
		int bufferId = timeStamp % circleBufferSize;
		
		gameTimer = circleBufferGameTimer[bufferId];
		countdownToStartGame = circleBufferCountdownToStartGame[bufferId];
		countdownGo = circleBufferCountdownGo[bufferId];
		countdownToSpawnReset = circleBufferCountdownToSpawnReset[bufferId];
		overtime = circleBufferOvertime[bufferId];
		
		teamBallPossession = circleBufferTeamBallPossession[bufferId];
		teamBallPossessionTime[0] = circleBufferTeamBallPossessionTime[bufferId][0];
		teamBallPossessionTime[1] = circleBufferTeamBallPossessionTime[bufferId][1];
		
		activePowerups = circleBufferActivePowerups[bufferId];
		for (int i = 0; i < activePowerups; i++) {
			activePowerup[i] = circleBufferActivePowerup[bufferId][i];
			activePowerupX[i] = circleBufferActivePowerupX[bufferId][i];
			activePowerupY[i] = circleBufferActivePowerupY[bufferId][i];
			activePowerupTimeLeft[i] = circleBufferActivePowerupTimeLeft[bufferId][i];
		}
		ignoreGoalTeam = circleBufferIgnoreGoalTeam[bufferId];
		ignoreGoalTeamTimeLeft = circleBufferIgnoreGoalTeamTimeLeft[bufferId];
	}
	
	/**
	 * Online only: buffers every body, state and input at the current slot, then the arena.
	 */
	private void saveAllNewPhysics() {
		if (isOnline) {
			activeBall.updateCircleBufferPhysicsBeforeStep();
			activeBall.updateCircleBufferBallState();
			for (int i = 0; i < activePlayers; i++) {
				Player player = activePlayer.get(i);
				if (player != null && player.isInWorld) {
					player.car.updateCircleBufferPhysicsBeforeStep();
					player.car.updateCircleBufferCarState();
					player.car.updateCircleBufferInputs();
					
			        for (int j = 0; j < player.car.wheels; j++) {
			        	player.car.wheel[j].updateCircleBufferPhysicsBeforeStep();
					}
				}
			}
			updateCircleBufferArena();
		}
	}
	
	/**
	 * Baseline that the next errorCalcAll compares against.
	 */
	private void saveAllPhysicsForErrorCalc() {
		activeBall.savePhysicsForErrorCalc();
		for (int i = 0; i < activePlayers; i++) {
			Player player = activePlayer.get(i);
			if (player != null && player.isInWorld) {
				player.car.savePhysicsForErrorCalc();
			}
		}
	}
	
	/**
	 * Measures every body's error against its baseline, unless ignoreError asks to skip once.
	 */
	private void errorCalcAll() {
		if (!ignoreError) {
			activeBall.errorCalc();
			for (int i = 0; i < activePlayers; i++) {
				Player player = activePlayer.get(i);
				if (player != null && player.isInWorld) {
					player.car.errorCalc();
				}
			}
		}
		else {
			ignoreError = false;
		}
	}
	
	/**
	 * Returns true only when the match ended. A draw with overtime allowed starts overtime and
	 * returns false, and so does endless mode.
	 */
	public boolean decideOvertime() {
		if (!endlessMode) {
		if (hasOvertime && goalCounter[0] == goalCounter[1]) {
			startOvertime();
			return false;
		}
		else {
			matchEnd();
			return true;
		}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Respawns everyone, restarts play with a 100-step countdown, and drops any pending goal or
	 * spawn reset.
	 */
	private void startOvertime() {
		if (!endlessMode) {
		overtime = true;
		resetAllToSpawn();
		
		justResetted = true;
		
		countdownToStartGame = 100;
        countdownToSpawnReset = -1;

		triggeredGoal = -1;
		
		if (!isOnline) notifyOvertime = true;
		teamBallPossessionPlayer[0] = null;
		teamBallPossessionPlayer[1] = null;
		}
	}
	
	/**
	 * Outside endless mode, ends the game and drops a pending goal; offline, it also flags the end
	 * for the next frame.
	 */
	public void matchEnd() {
		if (!endlessMode) {
		gameEnd = true;
		triggeredGoal = -1;
		if (!isOnline) notifyGameEnd = true;
		}
	}
	
	/**
	 * Re-applies a career level's obstacles, wall layout and spawns to the current world, using
	 * the live car's direction. resetPosition picks the near-center sandbox spawn instead of the
	 * match spawn.
	 */
	public void syncCareer(int careerId, boolean resetPosition) {
		for (int i = 0; i < obstacleAmount; i++) {
			obstacles[i].destroy();
		}
		obstacleAmount = CareerData.careerObstacles[careerId];
		obstacles = new Obstacle[obstacleAmount];
		for (int i = 0; i < obstacleAmount; i++) {
			obstacles[i] = new Obstacle(room_width/2-livePlayer.car.dir*(room_width/2 - CareerData.careerObstacleX[careerId][i]), CareerData.careerObstacleY[careerId][i],
					CareerData.careerObstacle[careerId][i], this, CareerData.careerObstacleDir[careerId][i], CareerData.careerObstacleA[careerId][i]);
		}
		
		switch (CareerData.careerGameMode[careerId]) {
		case 0:
			// Same seat layout per mode as initGamemode.
			worldWalls.playersPerSide = 1;
			break;
		case 1:
			worldWalls.playersPerSide = 2;
			break;
		case 2:
			worldWalls.playersPerSide = 2;
			break;
		case 3:
			worldWalls.playersPerSide = 3;
			break;
			
		case 4:
			worldWalls.playersPerSide = 1;
			break;
		case 5:
			worldWalls.playersPerSide = 2;
			break;
		case 6:
			worldWalls.playersPerSide = 2;
			break;
			
		case -1:
			worldWalls.playersPerSide = 1;
			break;
		}

		int playerDir = livePlayer.car.dir;

		worldWalls.leftGoal = (!CareerData.careerDisableOwnGoal[careerId] && playerDir == 1) || (!CareerData.careerDisableOppositeGoal[careerId] && playerDir == -1);
		worldWalls.rightGoal = (!CareerData.careerDisableOwnGoal[careerId] && playerDir == -1) || (!CareerData.careerDisableOppositeGoal[careerId] && playerDir == 1) ? true : false;
		worldWalls.customLeftGoal = playerDir == 1 ? CareerData.careerCustomOwnGoal[careerId] : CareerData.careerCustomOppositeGoal[careerId];
		worldWalls.customRightGoal = playerDir == -1 ? CareerData.careerCustomOwnGoal[careerId] : CareerData.careerCustomOppositeGoal[careerId];
		
		// New goal settings only take effect once the goals are deleted and recreated.
		worldWalls.deleteGoals();
		worldWalls.createGoals();
		
		if (resetPosition) {
			livePlayer.car.spawnX = room_width/2+playerDir*8;
			livePlayer.car.spawnY = 864+40;
			activeBall.spawnX = room_width/2;
			activeBall.spawnY = 864+6;
		}
		else {
			// Match spawn: 900 pixels out, or 750 when the own goal is disabled.
			float spawnX = CareerData.careerDisableOwnGoal[careerId] ? 750 : 900;
			livePlayer.car.spawnX = room_width/2-playerDir*spawnX;
			livePlayer.car.spawnY = 864+40;
			activeBall.spawnX = room_width/2;
			activeBall.spawnY = 864+40;
		}

		livePlayer.car.resetToSpawn();
		activeBall.resetToSpawn();
		
		if (!resetPosition) activeBall.body.setTransform(new Vec2(activeBall.spawnX*SCALE, activeBall.spawnY*SCALE), 0);
	}
	
	/**
	 * In the sandbox without free play, puts the live car and the ball back on their spawns.
	 */
	public void updateFreePlay() {
		if (gameMode == -1 && !freePlay) {
			livePlayer.car.resetToSpawn();
			activeBall.resetToSpawn();
		}
	}
	
	/**
	 * Counts down; at zero it reschedules powerupFrequency plus 0..199 steps. If fewer than 5 are
	 * out, it adds a random type at x 7..28 and y 5.0625..13.5 physics units (448..1792 by
	 * 324..864 pixels) lasting 600 steps. A full field still uses up the spawn turn.
	 */
	private void spawnPowerups() {
		timeUntilNextPowerupSpawn--;
		if (timeUntilNextPowerupSpawn <= 0) {
			timeUntilNextPowerupSpawn = powerupFrequency + random.nextInt(200);
			if (activePowerups < maxPowerups) { 
				activePowerup[activePowerups] = random.nextInt(powerupTypes);
				activePowerupX[activePowerups] = random.nextFloat()*room_width*0.6f*SCALE + 7;
				activePowerupY[activePowerups] = random.nextFloat()*room_height*0.5f*SCALE + 5.0625f;
				activePowerupTimeLeft[activePowerups] = powerupSpawnLength;
				activePowerups++;
			}
		}
	}
	
	/**
	 * Offline, the first car within 1 unit picks a powerup up; cars are checked in map order,
	 * skipping the live player's team when noPlayerPowerups is set. Its time drops to 0, so the
	 * decrement below removes it in the same step. Removal shifts later entries down and checks
	 * the same index again.
	 */
	private void updatePowerups() {
		for (int i = 0; i < activePowerups; i++) {
			if (!isOnline) {
				for (Player player : activePlayer.values()) {
					if (player != null && player.isInWorld) {
						if (noPlayerPowerups && player.car.team == livePlayer.car.team) {
							continue;
						}
						Vec2 pos = player.car.body.getPosition();
						float diffX = activePowerupX[i] - pos.x;
						float diffY = activePowerupY[i] - pos.y;
						double dist = Math.sqrt(diffX*diffX+diffY*diffY);
						if (dist < powerupRadius) {
							activatePowerup(activePowerup[i], player, false);
							
							activePowerupTimeLeft[i] = 0;
							
							break;
						}
					}
				}
			}

			activePowerupTimeLeft[i]--;
			if (activePowerupTimeLeft[i] <= 0) {
				activePowerups--;
				for (int j = i; j < activePowerups; j++) {
					activePowerup[j] = activePowerup[j+1];
					activePowerupX[j] = activePowerupX[j+1];
					activePowerupY[j] = activePowerupY[j+1];
					activePowerupTimeLeft[j] = activePowerupTimeLeft[j+1];
				}
				i--;
			}
		}
	}
	
	/**
	 * Applies an effect by type and writes the changed ball or car state into the circle buffer at
	 * once, so rewinds keep it. Durations are in steps, for example 10*20 = 200.
	 */
	private void activatePowerup(int type, Player player, boolean forcedOnline) {
		switch (type) {
			case 0: //Magnetic ball
				activeBall.magneticPower = 500;
				activeBall.magneticTowards = player.playerId;
				activeBall.magneticTimeLeft = 5*60;
				
				activeBall.updateCircleBufferBallState();
				break;
			case 1: //nerfed boost of enemies
				for (Player enemyPlayer : activePlayer.values()) {
					if (enemyPlayer != null && enemyPlayer.isInWorld) {
						if (player.car.team != enemyPlayer.car.team) {
							enemyPlayer.car.nerfedBoost = true;
							enemyPlayer.car.nerfedBoostTimeLeft = 10*20;
							
							enemyPlayer.car.updateCircleBufferCarState();
						}
					}
				}
				break;
			case 2: //goals into own side are ignored
				ignoreGoalTeam = player.car.team;
				ignoreGoalTeamTimeLeft = 10*20;
				break;
				
			case 3: //ball spin
				activeBall.permaSpin = 100*player.car.dir;
				activeBall.spinTimeLeft = 10*20;
				
				activeBall.updateCircleBufferBallState();

				break;
			case 4: //ball damping
				activeBall.superDamping = -0.8f*player.car.dir;
				activeBall.superDampingTimeLeft = 10*20;
				
				activeBall.updateCircleBufferBallState();
				break;
				
			case 5: //infinite boost
				player.car.infiniteBoost = true;
				player.car.infiniteBoostTimeLeft = 20*20;
				
				player.car.updateCircleBufferCarState();
				break;
			case 6: //faster weapon
				player.car.fasterWeapon = true;
				player.car.fasterWeaponTimeLeft = 10*20;
				
				player.car.updateCircleBufferCarState();
				break;
			case 7: //ball hold
				activeBall.stuckInAir = true;
				activeBall.stuckInAirTimeLeft = 5*20;
				
				activeBall.updateCircleBufferBallState();
				break;
			case 8: //antigravity
				activeBall.antigravity = true;
				activeBall.antigravityTimeLeft = 15*20;
				
				activeBall.updateCircleBufferBallState();
				break;
		}
		// Reported offline, or online when the server forced it. The sign follows the live
		// player's view, so an enemy's type 3 is stored as -4.
		if (!isOnline || forcedOnline) {
			if (activatedPowerups < maxPowerups) {
				if (player.car.team == livePlayer.car.team) {
					activatedPowerup[activatedPowerups] = type;
				}
				else {
					activatedPowerup[activatedPowerups] = -type-1; //negative values for enemy activation
				}
				activatedPowerups++;
			}
		}
	}
	
	/**
	 * Stores a remote player's input in the car's history for its step, unless that slot already
	 * holds the same step. Unknown or absent seats are ignored.
	 */
	public void informPlayerInputs(String encodedData) {
		synchronized (activePlayer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(encodedData, Base64.NO_WRAP));
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		byteBuffer.getInt();
		int b_playerId = byteBuffer.get();
		
		Player player = activePlayer.get(b_playerId);
		if (player != null && player.isInWorld) {
			int b_timeStamp = byteBuffer.getInt();
			Car car = player.car;
			
			if (!car.inputValues.containsKey(b_timeStamp%circleBufferSize) || car.inputValues.get(b_timeStamp%circleBufferSize).timeStamp != b_timeStamp) {
				// One byte is skipped before the action bytes.
				byteBuffer.get();
				byte actions1 = byteBuffer.get();
				int b_inputSecondJump = byteBuffer.get();
				int b_directionalTorque = byteBuffer.get();
				int b_directionalAccel = byteBuffer.get();
				byte actions2 = byteBuffer.get();
				
				// actions1 bits: 0 jump, 1 boost, 2 backing up. actions2 bits: 0 shoot, 1 honk.
				boolean b_inputFirstJump = (actions1 % 2 == 1);
				boolean b_rbumper_backup = (int)(actions1*(1/4f))%2 == 1; // >> 2
				boolean b_lbumper_boost = (int)(actions1*(1/2f))%2 == 1; // >> 1
				boolean b_square_shoot = (actions2 % 2 == 1);
				boolean b_b_honk = (int)(actions2*(1/2f))%2 == 1; // >> 1
				
				car.inputValues.put(b_timeStamp%circleBufferSize, new InputValues(b_inputFirstJump, b_inputSecondJump,
						b_directionalTorque / (float) (1 << 6), b_directionalAccel / (float) (1 << 6), b_rbumper_backup, b_lbumper_boost, b_square_shoot, b_b_honk, b_timeStamp));
			}
		}
		}
	}
}
