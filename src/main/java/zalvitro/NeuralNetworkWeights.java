package zalvitro;

/*
 * The bots' neural networks.
 * The four networks a player teaches (soloist, goalie, striker, custom) start blank and are trained by
 * ai.HumanImitation or loaded by Controller.loadNeuralNetworkData.
 * The built-in bots' trained weights (getFNN*) were made outside these sources and are not in them:
 * their networks here have blank weights, a placeholder.
 */
public class NeuralNetworkWeights {

	// 9 inputs (car and ball state), one hidden layer, 7 outputs (the bot's inputs)
	public static int[] topology = {9, 16, 7};
	
	public static NeuralNetwork soloistFNN, goalieFNN, strikerFNN, customFNN;
	/**
	 * One float per network output, 7 as the topology's last entry; init sets them all to zero.
	 */
	public static float[] soloistFNNT, goalieFNNT, strikerFNNT, customFNNT;
	public static boolean forceSecondJumpOnCrashSoloist = true, forceSecondJumpOnCrashGoalie = true,
			forceSecondJumpOnCrashStriker = true, forceSecondJumpOnCrashCustom = true;
	public static boolean forceBackupSoloist = true, forceBackupGoalie = true,
			forceBackupStriker = true, forceBackupCustom = true;
	// car, wheels, boost, rocket
	public static int[] soloistCarConfig, goalieCarConfig, strikerCarConfig, customCarConfig;
	
	private static NeuralNetwork builtInSoloist, builtInSoloistKickoff, builtInSoloistKickoff2v2, builtInSoloistKickoffLow, builtInGoalie;
	
	/**
	 * Must run before anything reads these fields, since until then the networks, arrays and
	 * getters give null. Calling it again replaces every network with a blank one, which drops
	 * whatever was taught or loaded.
	 */
	public static void init() {
		soloistFNN = newNetwork();
		goalieFNN = newNetwork();
		strikerFNN = newNetwork();
		customFNN = newNetwork();
		soloistFNNT = new float[7];
		goalieFNNT = new float[7];
		strikerFNNT = new float[7];
		customFNNT = new float[7];
		soloistCarConfig = new int[4];
		goalieCarConfig = new int[4];
		strikerCarConfig = new int[4];
		customCarConfig = new int[4];
		builtInSoloist = newNetwork();
		builtInSoloistKickoff = newNetwork();
		builtInSoloistKickoff2v2 = newNetwork();
		builtInSoloistKickoffLow = newNetwork();
		builtInGoalie = newNetwork();
	}
	
	// tanh on the hidden layers and linear on the last computing layer, as ai.BackPropagation trains them
	private static NeuralNetwork newNetwork() {
		NeuralNetwork FNN = new NeuralNetwork(topology);
		// The loop stops short of index Layers.length - 2, which the next statement sets.
		for (int i = 0; i < FNN.Layers.length - 2; i++) {
			FNN.Layers[i].NeuronActivationFunctionId = 2;
		}
		FNN.Layers[FNN.Layers.length - 2].NeuronActivationFunctionId = 0;
		return FNN;
	}
	
	/**
	 * Each getter returns the one shared instance made by init, not a copy.
	 */
	public static NeuralNetwork getFNNSoloist() {
		return builtInSoloist;
	}
	
	public static NeuralNetwork getFNNSoloistKickoff() {
		return builtInSoloistKickoff;
	}
	
	public static NeuralNetwork getFNNSoloistKickoff2v2() {
		return builtInSoloistKickoff2v2;
	}
	
	public static NeuralNetwork getFNNSoloistKickoffLow() {
		return builtInSoloistKickoffLow;
	}
	
	public static NeuralNetwork getFNNGoalie() {
		return builtInGoalie;
	}
}
