package zalvitro;

import java.lang.reflect.Array;
import java.util.Random;

/* 
 *	Layer of a neural network, holds neuron count (input), the weights, and the output layer count.
 *	Neuron count is amount of input neurons it takes.
 *	Weights are amount of input neurons plus one bias times output count.
 *  Output count decides the amount of output neurons it returns.
 */
public class NeuralLayer {

	/**
	 * One unseeded Random is shared by all layers, so random weights differ on every run.
	 */
	private static Random randomizer = new Random();
	
	/* Input neurons. */
	public int NeuronCount;
	/* Output neurons. */
	public int OutputCount;
	
	/* 
	 * Weights (input count * output count). 
	 * Input neurons plus one bias times output count.
	 */
	public float[][] Weights;
	
	/*
	 * Activation method setting. If it is 0, no activation function (linear).
	 * If 1 uses sigmoid, if 2 tanh.
	 */
	public int NeuronActivationFunctionId = 0;
	
	public NeuralLayer(int _neuronCount, int _outputCount) {
		NeuronCount = _neuronCount;
		OutputCount = _outputCount;
		
		// The extra row, at index NeuronCount, holds the bias weights. Example: 3 inputs and 2
		// outputs give a 4×2 array.
		Weights = (float[][]) Array.newInstance(float.class, NeuronCount + 1, OutputCount);
		
	}
	
	/**
	 * Any id other than 1 or 2 is treated as linear.
	 */
	public float NeuronActivationFunction(float x) {
		if( NeuronActivationFunctionId == 1 ) {
			return 1F / (1F + (float) Math.exp(-x));
		}
		else if( NeuronActivationFunctionId == 2 ) {
			return (float)Math.tanh(x);
		}
		else {
			return x;
		}
	}
	
	
	/*
	 *  Set weights to the layer.
	 *  inputW is the weights (input count + 1 * output count).
	 */
	public void SetWeights(float[] inputW) throws Exception {
		// Weights fill row by row, so inputW[i * OutputCount + j] lands in Weights[i][j]. The last
		// OutputCount values are the bias weights.
		if( inputW.length != Weights.length * Weights[0].length ) {
			throw new Exception("Input weights do not match layer weight count.");
		}
		int c = 0;
		for(int i = 0; i < Weights.length; i++) {
			for(int j = 0; j < Weights[0].length; j++) {
				Weights[i][j] = inputW[c];
				c = c + 1;
			}
		}
	}
	
	/*
	 * Process inputs (inputX), returns the outputs.
	 * x is input neurons (input count).
	 */
	public float[] ProcessInputs(float[] inputX) throws Exception {
		if( inputX.length != NeuronCount ) {
			throw new Exception("Given xValues do not match layer input count.");
		}
		
		float[] outputY = new float[OutputCount];
		float[] inputY = new float[inputX.length + 1];
		
		for(int i = 0; i < NeuronCount; i++) {
			inputY[i] = inputX[i];
		}
		// Bias input
		inputY[inputX.length] = 1;
			
		// Each output is a full weighted sum over inputs and bias before the activation is
		// applied.
		for(int i = 0; i < Weights[0].length; i++) {
			for(int j = 0; j < Weights.length; j++) {
				outputY[i] = outputY[i] + inputY[j] * Weights[j][i];
			}
		}
		
		for(int i = 0; i < OutputCount; i++) {
			outputY[i] = NeuronActivationFunction(outputY[i]);
		}
		
		return outputY;
		
	}
	
	/*
	 * Creates a new layer that is a deep copy from this layer.
	 * Does not copy activation function!
	 */
	public NeuralLayer DeepCopy() {
		
		float[][] Wnew = (float[][]) Array.newInstance(float.class, Weights.length, Weights[0].length);
		for (int i = 0; i < Weights.length; i++) {
			for (int j = 0; j < Weights[0].length; j++) {
				Wnew[i][j] = Weights[i][j];
			}
		}
		
		// The new layer keeps activation id 0; callers must copy it themselves.
		NeuralLayer newLayer = new NeuralLayer(NeuronCount, OutputCount);
		newLayer.Weights = Wnew;
		return newLayer;
		
	}
	
	/*
	 * Initialise layer weights with random values in the given range.
	 */
	public void SetRandomWeights( float min, float max ) {
		float range = Math.abs(min - max);
		for (int i = 0; i < Weights.length; i++) {
			for (int j = 0; j < Weights[0].length; j++) {
				// Values fall in [min, min + |min - max|).
				Weights[i][j] = (float)( randomizer.nextDouble() * range ) + min;
			}
		}
	}
	
	/*
	 * Returns all neurons and weights of the layer as string.
	 */
	@Override
	public String toString() {
		String w = "";
		for (int i = 0; i < Weights.length; i++) {
			for (int j = 0; j < Weights[0].length; j++) {
				w = w + "[" + i + "," + j + "]: " + Weights[i][j];
			}
			w = w + "\n";
		}
		return w;
	}
	
}
