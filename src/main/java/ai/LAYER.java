/*
 * Runs one fully connected layer of a feedforward network: the caller fills Input, FeedForward
 * turns it into every NODE's Output, and OutputVector hands those outputs back in node order. Each
 * NODE carries one weight per input and a threshold added as a bias.
 */
package ai;

public class LAYER {

    public double[] Input;
    public NODE[] Node;

    public LAYER(int nodes, int inputs) {
        this.Input = new double[inputs];
        this.Node = new NODE[nodes];
        // Each node is built with inputs weights, the same length as Input, so FeedForward's index
        // j stays within both arrays.
        for (int i = 0; i < nodes; i++)
            this.Node[i] = new NODE(inputs);
    }

    // net = threshold + weighted inputs; tanh on hidden layers, linear on the output layer
    public void FeedForward(boolean hidden) {
        for (NODE node : this.Node) {
            double net = node.Threshold;
            for (int j = 0; j < this.Input.length; j++)
                net += this.Input[j] * node.Weight[j];
            node.Output = hidden ? Math.tanh(net) : net;
        }
    }

    public double[] OutputVector() {
        double[] vector = new double[this.Node.length];
        for (int i = 0; i < this.Node.length; i++)
            vector[i] = this.Node[i].Output;
        return vector;
    }

    public static class NODE {
        public double Output, Threshold, ThresholdDiff, SignalError;
        public double[] Weight, WeightDiff;

        // weights and threshold start random in [-1, 1]: all zero would never train
        public NODE(int inputs) {
            this.Weight = new double[inputs];
            this.WeightDiff = new double[inputs];
            for (int j = 0; j < inputs; j++)
                this.Weight[j] = Math.random() * 2 - 1;
            this.Threshold = Math.random() * 2 - 1;
        }
    }
}
