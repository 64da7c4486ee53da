/*
 * Trains a layered network by stochastic backpropagation on a fixed set of input and
 * expected-output pairs. The constructor copies the samples and builds one LAYER per topology
 * entry. Each TrainNetwork call picks a random sample and runs FeedForward. It then records that
 * sample's outputs and lets UpdateWeights compute signal errors from the output layer backwards
 * before applying weight and threshold changes. Learning rate and weight decay change after every
 * step, and CalculateOverallError averages squared error over the samples trained so far.
 */
package ai;

public class BackPropagation extends Thread {

    private int NumberOfLayers;
    private int SampleNumber;
    private double[][] Input;
    private double[][] ExpectedOutput;
    public double[][] ActualOutput;
    private int NumberOfSamples;
    /**
     * Count of distinct samples trained at least once; CalculateOverallError divides by it.
     */
    private int outputsTestedAmount = 0;

    private double LearningRate;

    private double LearningRateDecay;

    /**
     * Multiplier applied to every weight and threshold after each update; it starts at 1, meaning
     * no shrink, and TrainNetwork recomputes it.
     */
    private double weightDecay = 1;

    /**
     * Blend factor between no decay and a decay tied to the learning rate; see TrainNetwork.
     */
    private double weightDecayT;

    public LAYER[] Layer;
    /**
     * Marks which samples have a recorded ActualOutput row.
     */
    private boolean[] OutputTested;
    public double OverallError = Double.MAX_VALUE;
    long delay = 0;
    boolean die = false;


    public BackPropagation(int[] Topology, double[][] InputVectors, double[][] Output, double learningRate, double learningRateDecay, double weightDecayT) {
        this.NumberOfSamples = InputVectors.length;
        this.LearningRate = learningRate;
        this.LearningRateDecay = learningRateDecay;

        this.NumberOfLayers = Topology.length;
        this.weightDecayT = weightDecayT;
        this.Layer = new LAYER[this.NumberOfLayers];

        // The input layer takes its own size as fan-in; in FeedForward its nodes only pass the
        // sample values through.
        this.Layer[0] = new LAYER(Topology[0], Topology[0]);

        // Each later layer takes the previous layer's node count as its input width, which
        // BackPropagateError relies on when it indexes Layer[layer-1].Node[j].
        for (int layer = 1; layer < this.NumberOfLayers; layer++)
            this.Layer[layer] = new LAYER(Topology[layer], Topology[layer - 1]);

        int InputNeuronCount = this.Layer[0].Node.length;
        this.Input = new double[this.NumberOfSamples][InputNeuronCount];

        InputNeuronCount = this.Layer[this.NumberOfLayers-1].Node.length;
        this.ExpectedOutput = new double[this.NumberOfSamples][InputNeuronCount];

        InputNeuronCount = this.Layer[this.NumberOfLayers-1].Node.length;
        this.ActualOutput = new double[this.NumberOfSamples][InputNeuronCount];
        this.OutputTested = new boolean[this.NumberOfSamples];

        // Only the first Node.length values of each given row are copied, so longer rows are cut
        // short and shorter ones throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.NumberOfSamples; i++) {
            for (int j = 0; j < this.Layer[0].Node.length; j++) {
                this.Input[i][j] = InputVectors[i][j];
            }
        }

        for (int i = 0; i < this.NumberOfSamples; i++) {
            for (int j = 0; j < this.Layer[this.NumberOfLayers-1].Node.length; j++) {
                this.ExpectedOutput[i][j] = Output[i][j];
            }
        }
    }


    public void FeedForward() {
        int 	layer;

        // The input layer's outputs are the raw sample values, which BackPropagateError reads as
        // the previous-layer outputs for layer 1.
        for (int i = 0; i < this.Layer[0].Node.length; i++)
            this.Layer[0].Node[i].Output = this.Layer[0].Input[i];

        // Layer 1 shares the same array as Layer 0's input, so FeedForward needs at least two
        // layers.
        this.Layer[1].Input = this.Layer[0].Input;

        for (layer = 1; layer < this.NumberOfLayers; layer++) {
            if (layer == this.NumberOfLayers-1)
                this.Layer[layer].FeedForward(false);
            else
                this.Layer[layer].FeedForward(true);

            // Each layer's output vector becomes the next layer's input, chaining activations
            // forward.
            if (layer !=  this.NumberOfLayers-1)
                this.Layer[layer+1].Input = this.Layer[layer].OutputVector();
        }
    }

    public void UpdateWeights() {
        // All signal errors are computed before any weight changes, because hidden errors read the
        // downstream weights as they were during the forward pass.
        this.CalculateSignalErrors();
        this.BackPropagateError();
    }

    private void CalculateSignalErrors() {
        double 	Sum, Output;

        int outputLayer = this.NumberOfLayers-1;

        // Output error is simply expected minus actual for the current SampleNumber, with no
        // derivative factor.
        for (int i = 0; i < this.Layer[outputLayer].Node.length; i++)
            this.Layer[outputLayer].Node[i].SignalError = this.ExpectedOutput[this.SampleNumber][i] - this.Layer[outputLayer].Node[i].Output;

        // Walks hidden layers from the last one down to 1; layer 0 has no weights and gets no
        // error.
        for (int layer = this.NumberOfLayers-2; layer > 0; layer--)
            for (int i = 0; i < this.Layer[layer].Node.length; i++) {
                Sum = 0;

                for (int j = 0; j < this.Layer[layer+1].Node.length; j++)
                    Sum += this.Layer[layer+1].Node[j].Weight[i] * this.Layer[layer+1].Node[j].SignalError;

                // The error is scaled by 1 - tanh(Output)^2, computed on the node's stored Output.
                Output = Math.tanh(this.Layer[layer].Node[i].Output);

                this.Layer[layer].Node[i].SignalError = Sum * (1 - Output*Output);
            }
    }

    private void BackPropagateError() {
        // Each change is learning rate times signal error, and for weights also times the previous
        // layer's output; the result is then shrunk by weightDecay.
        for (int layer = this.NumberOfLayers-1; layer > 0; layer--)
            for (int i = 0; i < this.Layer[layer].Node.length; i++) {
                this.Layer[layer].Node[i].ThresholdDiff = this.LearningRate * this.Layer[layer].Node[i].SignalError;
                this.Layer[layer].Node[i].Threshold    += this.Layer[layer].Node[i].ThresholdDiff;
                this.Layer[layer].Node[i].Threshold *= weightDecay;

                for (int j = 0; j < this.Layer[layer].Input.length; j++) {
                    this.Layer[layer].Node[i].WeightDiff[j] = this.LearningRate * this.Layer[layer].Node[i].SignalError * this.Layer[layer-1].Node[j].Output;
                    this.Layer[layer].Node[i].Weight[j]    += this.Layer[layer].Node[i].WeightDiff[j];
                    this.Layer[layer].Node[i].Weight[j]    *= weightDecay;
                }
            }
    }

    public void CalculateOverallError() {
        // With no trained sample the error is pinned at 0.9999 instead of dividing by zero.
        if (this.outputsTestedAmount == 0) {
            this.OverallError = 0.9999f;
        } else {
            double 	ErrorValue = 0;

            for (int i = 0; i < this.NumberOfSamples; i++) {
                if (this.OutputTested[i]) {
                    for (int j = 0; j < this.Layer[this.NumberOfLayers-1].Node.length; j++) {
                        double divergence = this.ExpectedOutput[i][j] - this.ActualOutput[i][j];
                        ErrorValue += 0.5*divergence*divergence;
                    }
                }
            }

            // Mean over trained samples and output nodes: one sample with two outputs off by 0.2
            // and 0.4 gives (0.02 + 0.08) / 1 / 2 = 0.05.
            this.OverallError = ErrorValue / this.outputsTestedAmount / this.Layer[this.NumberOfLayers-1].Node.length;

            // Capped so the value stays below 1.
            if (this.OverallError > 0.9999f) {
                this.OverallError = 0.9999f;
            }
        }
    }

    public void TrainNetwork() {
        // Math.random() is below 1, so the index stays in 0..NumberOfSamples-1; samples are drawn
        // with replacement.
        this.SampleNumber = (int) (Math.random()*this.NumberOfSamples);

        for (int i = 0; i < this.Layer[0].Node.length; i++)
            this.Layer[0].Input[i] = this.Input[this.SampleNumber][i];

        FeedForward();

        for (int i = 0; i < this.Layer[this.NumberOfLayers-1].Node.length; i++) {
            this.ActualOutput[this.SampleNumber][i] = this.Layer[this.NumberOfLayers-1].Node[i].Output;
            // Counted only on the first output of a sample's first visit, because the flag is set
            // right after.
            if (!this.OutputTested[this.SampleNumber])
                this.outputsTestedAmount++;
            this.OutputTested[this.SampleNumber] = true;
        }
        UpdateWeights();
        // LearningRate shrinks geometrically, and weightDecay moves toward 1 along with it: with
        // weightDecayT 0.9999 and a rate of 0.1 it is 0.9999 + 0.9 × 0.0001 = 0.99999.
        this.LearningRate *= this.LearningRateDecay;
        this.weightDecay = 1 * weightDecayT + (1-this.LearningRate)*(1-weightDecayT);
    }
}
