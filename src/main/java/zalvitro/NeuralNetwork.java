package zalvitro;

import ai.HumanImitation;

/*
 * This class keeps track of a neural network. 
 */
public class NeuralNetwork {

	/* 
	 * This is the network layout of the neural network like:
	 * 	7,3,2,3,1
	 * Where 7 is 7 input neurons, and 1 is 1 output neuron, and the others are the hidden layers.
	 * The order is the order of the layers itself. So if you put 4,7
	 * then the first hidden layer is 4 neurons and the second afterwards has 7 neurons.
	 */
	public int[] Topology;
	
	/* 
	 * Set to the amount of needed weights.
	 * Input neurons + bias times hidden layer neurons plus bias + output layer neurons.
	 * There is a bias neuron on every layer where a layer points to another.
	 */
	public int WeightCount;
	
	/* The layers of the network. */
	public NeuralLayer[] Layers;
	
	/*
	 * Initialise new neural network with the layout topology and weight count.
	 */
	public NeuralNetwork( int[] top ) {
		// The array is stored, not copied, and DeepCopy passes this same array on.
		Topology = top;
		
		WeightCount=0;
		
		// Example: topology 7,3,1 gives (7+1)*3 + (3+1)*1 = 28 weights.
		for(int i = 0; i < top.length-1; i++) {
			WeightCount = WeightCount + (top[i] + 1) * top[i+1];
		}
		
		Layers = new NeuralLayer[top.length];
		for(int i = 0; i < Layers.length; i++) {
			if(i < Layers.length - 1) 
			Layers[i] = new NeuralLayer(top[i], top[i + 1]);
			else 
			Layers[i] = new NeuralLayer(top[i], top[i]);
		}		
	}
	
	/*
	 * Process inputs (inputs) and calculate outputs (returns).
	 */
	public float[] ProcessInputs(float[] inputs) throws Exception {
		// Every network's processing runs under the one shared HumanImitation.lock.
		synchronized (HumanImitation.lock) {
		
		// The caller's array is scaled in place before the length check. A rejected call still
		// leaves it changed, and passing the same array twice scales it twice.
		Normalize9(inputs);
		
		if( inputs.length != Layers[0].NeuronCount ) {
			throw new Exception("Given inputs do not match network input amount.");
		}
		
		float[] c = inputs;
		// Only Layers[0] to Layers[length-2] run, so the output size is the last topology entry.
		for(int i = 0; i < Layers.length - 1; i++) {
			c = Layers[i].ProcessInputs(c);
		}
		
		return c;
		}
	}
	
	
	/* Scales the inputs in place, per input index. */
	private void Normalize9(float[] i) {
		
		// Indices 0 and 5 map X across room_widthS, and 1 and 6 map Y across room_heightS, to
		// [-1,1] inside the room. Indices 2, 3, 7 and 8 are divided by 50. Higher indices stay
		// unchanged. Example: x = room_widthS/4 gives -0.5.
		for(int j = 0; j < i.length; j++) {
			
		switch(j) {
		case 0:
			i[j] = ((i[j]/World.room_widthS - 0.5f)*2  );
			break;
		case 1:
			i[j] = ((i[j]/World.room_heightS - 0.5f)*2  );
			break;
		case 2:
			i[j] = (i[j] / 50   ) ;
			break;
		case 3:
			i[j] = (i[j] / 50);
			break;
		case 4: // angle
			// Wraps any angle into (-π, π], then scales it to (-1, 1]. Example: 3π/2 gives -0.5.
			i[j] = (float) (Math.atan2( Math.sin(i[j]), Math.cos(i[j]) ) / Math.PI );
			break;
		case 5:
			i[j] = ((i[j]/World.room_widthS - 0.5f)*2  );
			break;
		case 6:
			i[j] = ((i[j]/World.room_heightS - 0.5f)*2  );
			break;
		case 7:
			i[j] = (i[j] / 50);
			break;
		case 8:
			i[j] = (i[j] / 50);
			break;
		}
		
		}
	}
	
	private void Normalize(float[] i) {
		
		for(int j = 0; j < i.length; j++) {
			
		switch(j) {
		case 0:
			i[j] = ((i[j]/World.room_widthS - 0.5f)*2  );
			break;
		case 1:
			i[j] = ((i[j]/World.room_heightS - 0.5f)*2  );
			break;
		case 2:
			i[j] = (i[j] / 50   ) ;
			break;
		case 3:
			i[j] = (i[j] / 50);
			break;
		case 4: // angle
			i[j] = (float) (Math.atan2( Math.sin(i[j]), Math.cos(i[j]) ) / Math.PI );
			break;
		case 5:
			i[j] = ((i[j]/100 - 0.5f)*2  );
			break;
		case 6:
			i[j] = ((i[j]/100 - 0.5f)*2  );
			break;
		case 7:
			i[j] = ((i[j]/World.room_widthS - 0.5f)*2  );
			break;
		case 8:
			i[j] = ((i[j]/World.room_heightS - 0.5f)*2  );
			break;
		case 9:
			i[j] = (i[j]/50);
			break;
		case 10:
			i[j] = (i[j]/50);
			break;
		case 11:
			i[j] = ((i[j]/World.room_widthS - 0.5f)*2  );
			break;
		case 12:
			i[j] = ((i[j]/World.room_heightS - 0.5f)*2  );
			break;
		case 13:
			i[j] = (i[j]/50);
			break;
		case 14:
			i[j] = (i[j] / 50);
			break;
		case 15: // angle
			i[j] = (float) (Math.atan2( Math.sin(i[j]), Math.cos(i[j]) ) / Math.PI );
			break;
		}
		
		}
	}
	
	/* Set random weight values to the neural network. */
	public void SetRandomWeights( float min, float max ) {
		if (Layers != null) {
			for (int i = 0; i < Layers.length; i++) {
				Layers[i].SetRandomWeights(min, max);
			}
		}
	}
	
	/* Create a new deep copy of this neural network. */
	public NeuralNetwork DeepCopy() {
		// Layers are replaced with deep copies. The activation id is copied here because
		// NeuralLayer.DeepCopy drops it.
		NeuralNetwork c = new NeuralNetwork(Topology);
		for(int i = 0; i < Layers.length; i++) {
			c.Layers[i] = Layers[i].DeepCopy();
			c.Layers[i].NeuronActivationFunctionId = Layers[i].NeuronActivationFunctionId;
		}
		return c;
	}
	
	/* Return all layers in a string. */
	@Override
	public String toString() {
		String w = "";
		
		for(int i = 0; i < Layers.length; i++) {
			w = w + "Layer " + i + ":\n";
			w = w + Layers[i];
		}
		
		return w;
	}
	
}
