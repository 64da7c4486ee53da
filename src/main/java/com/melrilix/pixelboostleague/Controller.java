/*
 * Wraps one game World and exposes it through flat calls that take only doubles and strings and
 * return a double status or a String payload. Doubles are truncated to int, and flags are usually
 * true only when equal to 1. init() fills the static data classes. A world init method must run
 * before any method that reads world, since world starts null and only changeFreePlay checks for
 * that. Neural network weights, thresholds, flags and car configs are static in
 * NeuralNetworkWeights, indexed 0 to 3, and are saved to comma-separated text files, loaded back,
 * and returned to the caller as little-endian bytes in Base64.
 */
package com.melrilix.pixelboostleague;

import ai.HumanImitation;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import zalvitro.BallData;
import zalvitro.BoostData;
import zalvitro.BulletData;
import zalvitro.Car;
import zalvitro.CarData;
import zalvitro.CareerData;
import zalvitro.GlitchDetectorData;
import zalvitro.GoalData;
import zalvitro.MapData;
import zalvitro.NeuralNetwork;
import zalvitro.NeuralNetworkWeights;
import zalvitro.ObstacleData;
import zalvitro.PetsData;
import zalvitro.WheelData;
import zalvitro.World;

import org.jbox2d.common.Vec2;

public class Controller{
	/**
	 * Current match; each init method replaces it with a new World, and it is null until the first
	 * one runs.
	 */
	private World world;
	/**
	 * Non-null only between startHumanImitationLearning and stopHumanImitationLearning.
	 */
	private HumanImitation humanImitation;
	private int FNNid;
	
	public Controller(){
		this.world = null;
		this.humanImitation = null;
		this.FNNid = 0;
	}
	
	/**
	 * Fills the static data classes in one fixed order; later methods such as worldCareerInit and
	 * all neural network methods read fields of these classes.
	 */
	public double init() {
		CarData.init();
		WheelData.init();
		BoostData.init();
		BulletData.init();
		BallData.init();
		GoalData.init();
		GlitchDetectorData.init();
		MapData.init();
		CareerData.init();
		ObstacleData.init();
		NeuralNetworkWeights.init();
		PetsData.init();
		return 1;
	}
	
	/**
	 * A Random seeded from the truncated seed gives the same sequence for the same input, e.g.
	 * 12.9 and 12.0 both seed with 12; the title screen always uses game mode 2.
	 */
	public String worldInitTitleScreen(double seed) {
		Random rand = new Random();
		rand.setSeed((long)seed);
		world = new World(2, rand);
		return world.initTitleScreenWorld();
	}
	
	/**
	 * Each of the seven doubles is truncated to int; unlike the seeded variants, no Random is
	 * passed in.
	 */
	public double worldInitDefault(double param0, double param1, double param2, double param3, double param4, double param5, double param6) {
		world = new World((int)param0, (int)param1, (int)param2, (int)param3, (int)param4, (int)param5, (int)param6);
		return 1;
	}
	
	public double worldInitDefaultWithAI(double param0, double param1, double param2, double param3, double param4, double param5, double param6, double param7, double param8, double param9, double param10, double param11) {
		world = new World((int)param0, (int)param1, (int)param2, (int)param3, (int)param4, (int)param5, (int)param6, (int)param7, (int)param8, (int)param9, (int)param10, (int)param11);
		return 1;
	}
	
	/**
	 * Uses the no-argument World and lets initWorld parse the data string; param2 is passed on as
	 * a double without truncation.
	 */
	public String worldInit(String data, double param1, double param2) {
		world = new World();
		return world.initWorld(data, (int)param1, param2);
	}
	
	/**
	 * Flags are true only for exactly 1.0, so 0.0 and 2.0 both give false; easyMode is set before
	 * initOfflineWorld runs, so that init sees it, and the seed argument is only used for the
	 * Random, not forwarded.
	 */
	public String worldOfflineInit(double gameMode, double param1, double param2, double param3, double param4, double param5, double param6, double param7, double param8, double param9, double param10, double param11, double param12, double param13, double seed, double param15, double param16, double param17, double param18, double easyMode) {
		Random rand = new Random();
		rand.setSeed((long)seed);
		world = new World((int)gameMode, rand);
		world.easyMode = easyMode == 1;
		return world.initOfflineWorld((int)param1, (int)param2, (int)param3, (int)param4, (int)param5, (int)param6, param7 == 1, param8 == 1, param9 == 1, param10 == 1, param11 == 1, param12 == 1, param13 == 1, (int)param15, param16 == 1, (int)param17, param18 == 1);
	}
	
	/**
	 * Same argument handling as worldOfflineInit but without easyMode and the last flag.
	 */
	public String worldDebugInit(double gameMode, double param1, double param2, double param3, double param4, double param5, double param6, double param7, double param8, double param9, double param10, double param11, double param12, double param13, double seed, double param15, double param16, double param17) {
		Random rand = new Random();
		rand.setSeed((long)seed);
		world = new World((int)gameMode, rand);
		return world.initDebugWorld((int)param1, (int)param2, (int)param3, (int)param4, (int)param5, (int)param6, param7 == 1, param8 == 1, param9 == 1, param10 == 1, param11 == 1, param12 == 1, param13 == 1, (int)param15, param16 == 1, (int)param17);
	}
	
	/**
	 * The game mode is looked up by career index in CareerData.careerGameMode, so an index outside
	 * that array throws ArrayIndexOutOfBoundsException before any world is built.
	 */
	public String worldCareerInit(double career, double param1, double param2, double param3, double param4, double param5, double param6, double param7, double param8, double param9, double param10, double param11, double param12, double seed) {
		Random rand = new Random();
		rand.setSeed((long)seed);
		world = new World(CareerData.careerGameMode[(int)career], rand);
		return world.initCareerWorld((int)career, (int)param1, (int)param2, (int)param3, (int)param4, (int)param5, param6 == 1, param7 == 1, param8 == 1, param9 == 1, param10 == 1, param11 == 1, param12 == 1);
	}
	
	public double worldAddPlayer(double player, String name, double param1, double param2, double param3, double param4, double param5, double param6, double param7) {
		// param3 is truncated before the compare, so 1.7 counts as true here, unlike the exact ==1
		// checks elsewhere; the sixth argument is fixed to false.
		world.addPlayer((int)player, name, (int)param1, (int)param2, (int)param3==1, false, (int)param4, (int)param5, (int)param6, (int)param7);
		return 1;
	}
	
	public double worldRemovePlayer(double player) {
		// Maps the World's boolean result to 1 for removed and -1 otherwise.
		if (world.removePlayer((int)player)) return 1;
		return -1;
	}
	
	public String worldStep(String data) {
		return world.step(data);
	}
	
	public double startTestPrediction(double param) {
		world.startTestPrediction((int)param);
		return 1;
	}
	
	public double worldUpdate(String data) {
		world.updateWorld(data);
		return 1;
	}
	
	public String worldUpdatePlayer(String data, double param) {
		return world.updateWorldPlayer(data, (int)param);
	}
	
	public String worldUpdateGoal(String data, double param) {
		return world.updateWorldGoal(data, (int)param);
	}
	
	public String worldUpdateOvertime(String data, double param) {
		return world.updateWorldOvertime(data, (int)param);
	}
	
	public String worldUpdatePowerup(String data, double param) {
		return world.updatePowerups(data, (int)param);
	}
	
	public double replacePlayerCar(double player, double car, double flag) {
		// The flag is truncated to int first, so any value from 1.0 up to just below 2.0 is true.
		world.replacePlayerCar((int)player, (int)car, (int)flag == 1);
		return 1;
	}
	
	public double replacePlayerWheels(double player, double wheels, double flag) {
		world.replacePlayerWheels((int)player, (int)wheels, (int)flag == 1);
		return 1;
	}
	
	public double replacePlayerBoost(double player, double boost) {
		world.replacePlayerBoost((int)player, (int)boost);
		return 1;
	}
	
	public double replacePlayerWeapon(double player, double weapon) {
		world.replacePlayerWeapon((int)player, (int)weapon);
		return 1;
	}
	
	public double replacePlayerPet(double player, double pet) {
		world.replacePlayerPet((int)player, (int)pet);
		return 1;
	}
	
	public double replaceFullCar(double player, double param1, double param2, double param3, double param4, double param5, double flag) {
		world.replaceFullCar((int)player, (int)param1, (int)param2, (int)param3, (int)param4, (int)param5, (int)flag == 1);
		return 1;
	}
	
	public double replaceBall(double ball) {
		world.replaceBall((int)ball);
		return 1;
	}
	
	public double syncTime(double param0, double param1, double param2) {
		world.syncTime((int)param0, param1, param2);
		return 1;
	}
	
	public double worldUpdateTimeStamp(double timeStamp) {
		world.setTimeStamp((int)timeStamp);
		return 1;
	}
	
	public double syncCareer(double param0, double param1) {
		// Any positive param1 counts as true, unlike the ==1 checks in the other methods.
		world.syncCareer((int)param0, param1 > 0);
		return 1;
	}
	
	public double changeFreePlay(double freePlay) {
		// The static flag is set even with no world, so a world built later can read it; the world
		// is only told to refresh when one exists.
		World.freePlay = (int)freePlay == 1;
		if (world != null) world.updateFreePlay();
		return 1;
	}
	
	public double informPlayerInputs(String inputs) {
		world.informPlayerInputs(inputs);
		return 1;
	}
	
	/**
	 * Types 0 to 3 pick a static network; any other value passes a null network to HumanImitation
	 * together with the world's input and output logs.
	 */
	public double startHumanImitationLearning(double nnType) {
		NeuralNetwork FNN = null;
		switch ((int)nnType) {
		case 0:
			FNN = NeuralNetworkWeights.soloistFNN;
			break;
		case 1:
			FNN = NeuralNetworkWeights.goalieFNN;
			break;
		case 2:
			FNN = NeuralNetworkWeights.strikerFNN;
			break;
		case 3:
			FNN = NeuralNetworkWeights.customFNN;
			break;
		}
		humanImitation = new HumanImitation(FNN, world.gameLogInputs, world.gameLogOutputs);
		return 1;
	}
	
	public double getHumanImitationLearningStatus() {
		// -1 signals that no learning session exists.
		if (humanImitation == null) return -1;
		return humanImitation.getStatus();
	}
	
	/**
	 * Requires a running session; with none, humanImitation is null and the call throws
	 * NullPointerException.
	 */
	public double stopHumanImitationLearning() {
		humanImitation.stop();
		humanImitation = null;
		return 1;
	}
	 
	/**
	 * Each call stores fresh arrays, so the per-type static thresholds and the car keep separate
	 * copies of the seven values.
	 */
	public double updateOutputThresholds(double nnType, double threshold0, double threshold1, double threshold2, double threshold3, double threshold4, double threshold5, double threshold6, double secondJumpOnCrash, double backup) {
		switch ((int)nnType) {
		case 0:
			NeuralNetworkWeights.soloistFNNT = new float[]{(float)threshold0, (float)threshold1, (float)threshold2, (float)threshold3, (float)threshold4, (float)threshold5, (float)threshold6};
			NeuralNetworkWeights.forceSecondJumpOnCrashSoloist = secondJumpOnCrash == 1;
			NeuralNetworkWeights.forceBackupSoloist = backup == 1;
			break;
		case 1:
			NeuralNetworkWeights.goalieFNNT = new float[]{(float)threshold0, (float)threshold1, (float)threshold2, (float)threshold3, (float)threshold4, (float)threshold5, (float)threshold6};
			NeuralNetworkWeights.forceSecondJumpOnCrashGoalie = secondJumpOnCrash == 1;
			NeuralNetworkWeights.forceBackupGoalie = backup == 1;
			break;
		case 2:
			NeuralNetworkWeights.strikerFNNT = new float[]{(float)threshold0, (float)threshold1, (float)threshold2, (float)threshold3, (float)threshold4, (float)threshold5, (float)threshold6};
			NeuralNetworkWeights.forceSecondJumpOnCrashStriker = secondJumpOnCrash == 1;
			NeuralNetworkWeights.forceBackupStriker = backup == 1;
			break;
		case 3:
			NeuralNetworkWeights.customFNNT = new float[]{(float)threshold0, (float)threshold1, (float)threshold2, (float)threshold3, (float)threshold4, (float)threshold5, (float)threshold6};
			NeuralNetworkWeights.forceSecondJumpOnCrashCustom = secondJumpOnCrash == 1;
			NeuralNetworkWeights.forceBackupCustom = backup == 1;
			break;
		}
		
		// The car at index 1 of activePlayer is updated whatever nnType is, so that player must
		// exist.
		Car car = world.activePlayer.get(1).car;
		car.outputThresholds = new float[]{(float)threshold0, (float)threshold1, (float)threshold2, (float)threshold3, (float)threshold4, (float)threshold5, (float)threshold6};
		car.forceSecondJumpOnCrash = secondJumpOnCrash == 1;
		car.forceBackup = backup == 1;
		return 1;
	}
	
	/**
	 * Inputs and outputs are removed in pairs, so both logs must stay the same length; with 250
	 * samples 150 remain, and with 40 the loop stops after 40 removals.
	 */
	public double removeLast100Samples() {
		for (int i=0; i<100; i++) {
			if (world.gameLogInputs.isEmpty()) break;
			world.gameLogInputs.removeLast();
			world.gameLogOutputs.removeLast();
		}
		// Sets the log's sample countdown to 20 after trimming.
		world.sampleCd = 20;
		return 1;
	}
	
	/**
	 * Force and torque multipliers are scaled by old speed over new speed, so going from speed 1
	 * to speed 2 halves both.
	 */
	public double setSpeed(double speed) {
		float prevSpeed = world.speed;
		world.speed = (float)speed;
		world.forceMul *= prevSpeed / world.speed;
		world.torqueMul *= prevSpeed / world.speed;
		return 1;
	}
	
	/**
	 * Returns 1 on success and 0 when any exception is caught; an nnType outside 0 to 3 leaves FNN
	 * and writer null, the loop then throws and the result is 0.
	 */
	public double saveNeuralNetworkDataFNN(double nnType, String path) {
		// 0 = soloist
		// 1 = goalie
		// 2 = striker
		// 3 = custom
		BufferedWriter writer = null;
		try {
			NeuralNetwork FNN = null;
			switch ((int)nnType) {
			case 0:
				FNN = NeuralNetworkWeights.soloistFNN;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNN_Soloist_v2")));
				break;
			case 1:
				FNN = NeuralNetworkWeights.goalieFNN;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNN_Goalie_v2")));
				break;
			case 2:
				FNN = NeuralNetworkWeights.strikerFNN;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNN_Striker_v2")));
				break;
			case 3:
				FNN = NeuralNetworkWeights.customFNN;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNN_Custom_v2")));
				break;
			}
			// Writes every layer but the last, row by row, with a comma after each value; a 2x3
			// matrix gives six values and a trailing comma, all on one line with no newline. Every
			// row is assumed to have the length of row 0.
			for (int layer=0; layer<FNN.Layers.length-1; layer++) {
				for (int i=0; i<FNN.Layers[layer].Weights.length; i++) {
					for (int j=0; j<FNN.Layers[layer].Weights[0].length; j++) {
						writer.write(new Float(FNN.Layers[layer].Weights[i][j]).toString()+",");
					}
				}
			}
			writer.flush();
		}
		catch (Exception e) {
			Log.i("yoyo", "SAVING FNN FAILED");
			Log.i("yoyo", e.getMessage());
			e.printStackTrace();
			return 0;
		}
		finally {
			try {
				// writer may still be null here; the empty catch swallows that and any close
				// failure.
				writer.close();
			} catch (Exception e) {}
		}
		return 1;
	}
	
	/**
	 * Writes the thresholds each followed by a comma, then the two flags as 1 or 0 with no
	 * trailing comma, so seven thresholds give nine fields.
	 */
	public double saveNeuralNetworkDataFNNT(double nnType, String path) {
		// 0 = soloist
		// 1 = goalie
		// 2 = striker
		// 3 = custom 
		BufferedWriter writer = null;
		try {
			float[] FNNT = null;
			boolean forceSecondJumpOnCrash = true;
			boolean forceBackup = true;
			switch ((int)nnType) {
			case 0:
				FNNT = NeuralNetworkWeights.soloistFNNT;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNNT_Soloist_v2")));
				forceSecondJumpOnCrash = NeuralNetworkWeights.forceSecondJumpOnCrashSoloist;
				forceBackup = NeuralNetworkWeights.forceBackupSoloist;
				break;
			case 1:
				FNNT = NeuralNetworkWeights.goalieFNNT;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNNT_Goalie_v2")));
				forceSecondJumpOnCrash = NeuralNetworkWeights.forceSecondJumpOnCrashGoalie;
				forceBackup = NeuralNetworkWeights.forceBackupGoalie;
				break;
			case 2:
				FNNT = NeuralNetworkWeights.strikerFNNT;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNNT_Striker_v2")));
				forceSecondJumpOnCrash = NeuralNetworkWeights.forceSecondJumpOnCrashStriker;
				forceBackup = NeuralNetworkWeights.forceBackupStriker;
				break;
			case 3:
				FNNT = NeuralNetworkWeights.customFNNT;
				writer = new BufferedWriter(new FileWriter(new File(path + "FNNT_Custom_v2")));
				forceSecondJumpOnCrash = NeuralNetworkWeights.forceSecondJumpOnCrashCustom;
				forceBackup = NeuralNetworkWeights.forceBackupCustom;
				break;
			}
			for (int i=0; i<FNNT.length; i++) {
				writer.write(new Float(FNNT[i]).toString()+",");
			}
			writer.write(new Integer(forceSecondJumpOnCrash ? 1:0).toString() + ",");
			writer.write(new Integer(forceBackup ? 1:0).toString());
			writer.flush();
		}
		catch (Exception e) {
			Log.i("yoyo", "SAVING FNNT FAILED");
			Log.i("yoyo", e.getMessage());
			e.printStackTrace();
			return 0;
		}
		finally {
			try {
				writer.close();
			} catch (Exception e) {}
		}
		return 1;
	}
	
	/**
	 * Writes the config values separated by commas with no trailing comma, e.g. four values give
	 * "a,b,c,d"; an empty array throws on index -1 and the method returns 0.
	 */
	public double saveNeuralNetworkDataCarConfig(double nnType, String path) {
		// 0 = soloist
		// 1 = goalie
		// 2 = striker 
		// 3 = custom 
		BufferedWriter writer = null;
		try {
			int[] carConfig = null;
			switch ((int)nnType) {
			case 0:
				carConfig = NeuralNetworkWeights.soloistCarConfig;
				writer = new BufferedWriter(new FileWriter(new File(path + "CarConfig_Soloist_v2")));
				break;
			case 1:
				carConfig = NeuralNetworkWeights.goalieCarConfig;
				writer = new BufferedWriter(new FileWriter(new File(path + "CarConfig_Goalie_v2")));
				break;
			case 2:
				carConfig = NeuralNetworkWeights.strikerCarConfig;
				writer = new BufferedWriter(new FileWriter(new File(path + "CarConfig_Striker_v2")));
				break;
			case 3:
				carConfig = NeuralNetworkWeights.customCarConfig;
				writer = new BufferedWriter(new FileWriter(new File(path + "CarConfig_Custom_v2")));
				break;
			}
			for (int i=0; i<carConfig.length-1; i++) {
				writer.write(new Integer(carConfig[i]).toString()+",");
			}
			writer.write(new Integer(carConfig[carConfig.length-1]).toString());
			writer.flush();
		}
		catch (Exception e) {
			Log.i("yoyo", "SAVING CARCONFIG FAILED");
			Log.i("yoyo", e.getMessage());
			e.printStackTrace();
			return 0;
		}
		finally {
			try {
				writer.close();
			} catch (Exception e) {}
		}
		return 1;
	}
	
	public String loadNeuralNetworkData(String path) {
		// 0 = soloist
		// 1 = goalie
		// 2 = striker
		// 3 = custom
		for (int nn=0; nn<4; nn++) {
			// One reader variable is reused for the three files of each type, and each file has
			// its own try, so a missing or bad file only skips that part and the values already in
			// memory stay in use.
			BufferedReader reader = null;
			try {
				NeuralNetwork FNN = null;
				switch (nn) {
				case 0:
					reader = new BufferedReader(new FileReader(new File(path+"FNN_Soloist_v2")));
					FNN = NeuralNetworkWeights.soloistFNN;
					break;
				case 1:
					reader = new BufferedReader(new FileReader(new File(path+"FNN_Goalie_v2")));
					FNN = NeuralNetworkWeights.goalieFNN;
					break;
				case 2:
					reader = new BufferedReader(new FileReader(new File(path+"FNN_Striker_v2")));
					FNN = NeuralNetworkWeights.strikerFNN;
					break;
				case 3:
					reader = new BufferedReader(new FileReader(new File(path+"FNN_Custom_v2")));
					FNN = NeuralNetworkWeights.customFNN;
					break;
				}
				// Only the first line is read, and split drops the trailing empty field left by
				// the final comma; values are read back in the same layer, row and column order in
				// which saveNeuralNetworkDataFNN writes them.
				String[] data = reader.readLine().split(",");
				int current = 0;
				for (int layer=0; layer<FNN.Layers.length-1; layer++) {
					for (int i=0; i<FNN.Layers[layer].Weights.length; i++) {
						for (int j=0; j<FNN.Layers[layer].Weights[0].length; j++) {
							// Weights are overwritten in place as they are parsed, so a file with
							// too few values leaves the earlier weights replaced and the rest
							// unchanged.
							FNN.Layers[layer].Weights[i][j] = Float.parseFloat(data[current]);
							current++;
						}
					}
				}
			}
			catch (Exception e) {
				Log.i("yoyo", "LOADING FNN FAILED");
				Log.i("yoyo", e.getMessage());
			}
			finally {
				try {
					reader.close();
				} catch (Exception e) {}
			}
			try {
				float[] FNNT = null;
				switch (nn) {
				case 0:
					reader = new BufferedReader(new FileReader(new File(path+"FNNT_Soloist_v2")));
					FNNT = NeuralNetworkWeights.soloistFNNT;
					break;
				case 1:
					reader = new BufferedReader(new FileReader(new File(path+"FNNT_Goalie_v2")));
					FNNT = NeuralNetworkWeights.goalieFNNT;
					break;
				case 2:
					reader = new BufferedReader(new FileReader(new File(path+"FNNT_Striker_v2")));
					FNNT = NeuralNetworkWeights.strikerFNNT;
					break;
				case 3:
					reader = new BufferedReader(new FileReader(new File(path+"FNNT_Custom_v2")));
					FNNT = NeuralNetworkWeights.customFNNT;
					break;
				}
				String[] data = reader.readLine().split(",");
				// The length of the array already in memory decides how many thresholds are read,
				// and the two flags are taken from the next two fields.
				for (int i=0; i<FNNT.length; i++) {
					FNNT[i] = Float.parseFloat(data[i]);
				}
				switch (nn) {
				case 0:
					NeuralNetworkWeights.forceSecondJumpOnCrashSoloist = Integer.parseInt(data[FNNT.length]) == 1;
					NeuralNetworkWeights.forceBackupSoloist = Integer.parseInt(data[FNNT.length+1]) == 1;
					break;
				case 1:
					NeuralNetworkWeights.forceSecondJumpOnCrashGoalie = Integer.parseInt(data[FNNT.length]) == 1;
					NeuralNetworkWeights.forceBackupGoalie = Integer.parseInt(data[FNNT.length+1]) == 1;
					break;
				case 2:
					NeuralNetworkWeights.forceSecondJumpOnCrashStriker = Integer.parseInt(data[FNNT.length]) == 1;
					NeuralNetworkWeights.forceBackupStriker = Integer.parseInt(data[FNNT.length+1]) == 1;
					break;
				case 3:
					NeuralNetworkWeights.forceSecondJumpOnCrashCustom = Integer.parseInt(data[FNNT.length]) == 1;
					NeuralNetworkWeights.forceBackupCustom = Integer.parseInt(data[FNNT.length+1]) == 1;
					break;
				}
			}
			catch (Exception e) {
				Log.i("yoyo", "LOADING FNNT FAILED");
				Log.i("yoyo", e.getMessage());
			}
			finally {
				try {
					reader.close();
				} catch (Exception e) {}
			}
			try {
				int[] carConfig = null;
				switch (nn) {
				case 0:
					reader = new BufferedReader(new FileReader(new File(path+"CarConfig_Soloist_v2")));
					carConfig = NeuralNetworkWeights.soloistCarConfig;
					break;
				case 1:
					reader = new BufferedReader(new FileReader(new File(path+"CarConfig_Goalie_v2")));
					carConfig = NeuralNetworkWeights.goalieCarConfig;
					break;
				case 2:
					reader = new BufferedReader(new FileReader(new File(path+"CarConfig_Striker_v2")));
					carConfig = NeuralNetworkWeights.strikerCarConfig;
					break;
				case 3:
					reader = new BufferedReader(new FileReader(new File(path+"CarConfig_Custom_v2")));
					carConfig = NeuralNetworkWeights.customCarConfig;
					break;
				}
				String[] data = reader.readLine().split(",");
				// The config is parsed into the existing array in place, so its length comes from
				// that array, not from the file.
				for (int i=0; i<carConfig.length; i++) {
					carConfig[i] = Integer.parseInt(data[i]);
				}
			}
			catch (Exception e) {
				Log.i("yoyo", "LOADING CARCONFIG FAILED");
				Log.i("yoyo", e.getMessage());
			}
			finally {
				try {
					reader.close();
				} catch (Exception e) {}
			}
		}
		
		// thresholds and car configs of all four networks, plus two flag bytes per network
		ByteBuffer buf = ByteBuffer.allocate(NeuralNetworkWeights.soloistFNNT.length*4*4 + 8 + NeuralNetworkWeights.soloistCarConfig.length*4*4);
		// With seven thresholds and four config entries, the lengths set by updateOutputThresholds
		// and changeNeuralNetworkDataCarConfig, the buffer is 112 + 8 + 64 = 184 bytes. The size
		// assumes all four networks have the soloist's array lengths. Each network is written in
		// turn as thresholds, the second-jump flag byte, the backup flag byte and then its config
		// ints.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		for (int i=0; i<NeuralNetworkWeights.soloistFNNT.length; i++) buf.putFloat(NeuralNetworkWeights.soloistFNNT[i]);
		buf.put(NeuralNetworkWeights.forceSecondJumpOnCrashSoloist?(byte)1:(byte)0);
		buf.put(NeuralNetworkWeights.forceBackupSoloist?(byte)1:(byte)0);
		for (int i=0; i<NeuralNetworkWeights.soloistCarConfig.length; i++) buf.putInt(NeuralNetworkWeights.soloistCarConfig[i]);
		for (int i=0; i<NeuralNetworkWeights.goalieFNNT.length; i++) buf.putFloat(NeuralNetworkWeights.goalieFNNT[i]);
		buf.put(NeuralNetworkWeights.forceSecondJumpOnCrashGoalie?(byte)1:(byte)0);
		buf.put(NeuralNetworkWeights.forceBackupGoalie?(byte)1:(byte)0);
		for (int i=0; i<NeuralNetworkWeights.goalieCarConfig.length; i++) buf.putInt(NeuralNetworkWeights.goalieCarConfig[i]);
		for (int i=0; i<NeuralNetworkWeights.strikerFNNT.length; i++) buf.putFloat(NeuralNetworkWeights.strikerFNNT[i]);
		buf.put(NeuralNetworkWeights.forceSecondJumpOnCrashStriker?(byte)1:(byte)0);
		buf.put(NeuralNetworkWeights.forceBackupStriker?(byte)1:(byte)0);
		for (int i=0; i<NeuralNetworkWeights.strikerCarConfig.length; i++) buf.putInt(NeuralNetworkWeights.strikerCarConfig[i]);
		for (int i=0; i<NeuralNetworkWeights.customFNNT.length; i++) buf.putFloat(NeuralNetworkWeights.customFNNT[i]);
		buf.put(NeuralNetworkWeights.forceSecondJumpOnCrashCustom?(byte)1:(byte)0);
		buf.put(NeuralNetworkWeights.forceBackupCustom?(byte)1:(byte)0);
		for (int i=0; i<NeuralNetworkWeights.customCarConfig.length; i++) buf.putInt(NeuralNetworkWeights.customCarConfig[i]);
		
		// NO_WRAP keeps the Base64 text on one line without line breaks.
		return Base64.encodeToString(buf.array(), Base64.NO_WRAP);
	}
	
	/**
	 * Feeds the live player's car and the active ball into the chosen network and packs its
	 * outputs with the second-jump and backup decisions.
	 */
	public String getPlayerInputsFNNdecision(double nnType) throws Exception {
		NeuralNetwork FNN = null;
		switch ((int)nnType) {
		case 0:
			FNN = NeuralNetworkWeights.soloistFNN;
			break;
		case 1:
			FNN = NeuralNetworkWeights.goalieFNN;
			break;
		case 2:
			FNN = NeuralNetworkWeights.strikerFNN;
			break;
		case 3:
			FNN = NeuralNetworkWeights.customFNN;
			break;
		}
		Car car = world.livePlayer.car;
		Vec2 p1pos = car.body.getPosition();
		Vec2 p2pos = car.worldController.activeBall.body.getPosition();
		Vec2 p1vel = car.body.getLinearVelocity();
		Vec2 p2vel = car.worldController.activeBall.body.getLinearVelocity();
		float[] inputs = new float[9];
		// When dir is not 1, x positions are mirrored as room_widthS minus x, and x velocities and
		// the angle are multiplied by dir; with a width of 20 and a car at x 5, the input is 15.
		inputs[0] = car.dir == 1 ? p1pos.x : (World.room_widthS-p1pos.x);
		inputs[1] = p1pos.y;
		inputs[2] = car.dir * p1vel.x;
		inputs[3] = p1vel.y;
		inputs[4] = car.dir * car.body.getAngle();
		inputs[5] = car.dir == 1 ? p2pos.x : (World.room_widthS-p2pos.x);
		inputs[6] = p2pos.y;
		inputs[7] = car.dir * p2vel.x;
		inputs[8] = p2vel.y;
		float[] outputs = FNN.ProcessInputs(inputs);
		// -2 means no delayed second jump fires on this call.
		byte secondJump = -2;
		// A pending countdown is lowered once per call, and when it reaches 0 the stored direction
		// is sent and the countdown is cleared to -1.
		if (car.inputSecondJumpCd != -1) {
			car.inputSecondJumpCd--;
			if (car.inputSecondJumpCd <= 0) {
				car.inputSecondJumpCd = -1;
				secondJump = (byte)car.inputSecondJumpAfterCd;
			}
		}
		byte secondJumpFlag = (byte)0;
		// When the car touches another car while accelerating, the flag is set and, if nothing is
		// pending, a jump in the sign of the acceleration is scheduled. With a countdown of 3, it
		// fires on the third following call.
		if (car.forceSecondJumpOnCrash && car.isTouchingCar > 0) {
			if (car.inputAccelDir != 0) {
				secondJumpFlag = (byte)1;
				if (car.inputSecondJumpCd == -1) {
					if (car.inputAccelDir > 0) {
						car.inputSecondJumpAfterCd = 1;
						car.inputSecondJumpCd = 3;
					}
					else {
						car.inputSecondJumpAfterCd = -1;
						car.inputSecondJumpCd = 3;
					}
				}
			}
		}
		byte backupFlag = (byte)(car.forceBackup?1:0);
		
		// Layout: each output as a little-endian float, then the second-jump flag, the second-jump
		// value and the backup flag, one byte each.
		ByteBuffer buf = ByteBuffer.allocate(outputs.length*4+3);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		for (int i=0; i<outputs.length; i++) buf.putFloat(outputs[i]);
		buf.put(secondJumpFlag);
		buf.put(secondJump);
		buf.put(backupFlag);
		
		return Base64.encodeToString(buf.array(), Base64.NO_WRAP);
	}
	
	/**
	 * Replaces the chosen type's array with a new four-entry array; an nnType outside 0 to 3
	 * changes nothing but still returns 1.
	 */
	public double changeNeuralNetworkDataCarConfig(double nnType, double config0, double config1, double config2, double config3) {
		// 0 = soloist
		// 1 = goalie
		// 2 = striker 
		// 3 = custom 
		switch ((int)nnType) {
		case 0:
			NeuralNetworkWeights.soloistCarConfig = new int[]{(int)config0, (int)config1, (int)config2, (int)config3};
			break;
		case 1:
			NeuralNetworkWeights.goalieCarConfig = new int[]{(int)config0, (int)config1, (int)config2, (int)config3};
			break;
		case 2:
			NeuralNetworkWeights.strikerCarConfig = new int[]{(int)config0, (int)config1, (int)config2, (int)config3};
			break;
		case 3:
			NeuralNetworkWeights.customCarConfig = new int[]{(int)config0, (int)config1, (int)config2, (int)config3};
			break;
		}
		return 1;
	}
}
