/*
 * Trains a NeuralNetwork in a background thread to copy recorded input and output pairs. The
 * constructor drops the last ten entries of each list and scales the nine input values per index
 * with normalizeInput9. It then starts a LearnThread that runs BackPropagation and, every 1000
 * steps, copies its weights and thresholds into the given network while holding the shared lock.
 * getStatus reports progress, and stop interrupts the thread.
 */
package ai;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import zalvitro.NeuralNetwork;
import zalvitro.NeuralNetworkWeights;
import zalvitro.World;

public class HumanImitation {

    /**
     * Static, so every instance shares one monitor for the weight copy and stop.
     */
    public static Map<Integer, Integer> lock = Collections.synchronizedMap(new HashMap<>());

    private int steps = 0;
    /**
     * Latest capped training error; it starts at the same 0.9999 cap that BackPropagation uses.
     */
    private float error = 0.9999f;
    private LearnThread learnThread;

    public HumanImitation(NeuralNetwork FNN, LinkedList<double[]> input, LinkedList<double[]> output) {
        // Fewer than ten entries give a negative size and a NegativeArraySizeException.
        double[][] in = new double[input.size() - 10][9];
        int i = 0;
        for (Iterator<double[]> it = input.iterator(); it.hasNext() && i < input.size()-10; i++) {
            // Each row is cloned before scaling, so the caller's list keeps its raw values; only
            // the first nine values are normalized.
            in[i] = it.next().clone();
            for (int j = 0; j < 9; j++) {
                in[i][j] = normalizeInput9(in[i][j], j);
            }
        }

        double[][] out = new double[output.size() - 10][7];
        i = 0;
        for (Iterator<double[]> it = output.iterator(); it.hasNext() && i < output.size()-10; i++) {
            // Output rows are stored without copying; BackPropagation copies their values into its
            // own arrays.
            out[i] = it.next();
        }

        // pozivamo da bude u thread-u da ne blokira
        learnThread = new LearnThread(in, out, FNN, this);

        learnThread.start();
    }

    public double normalizeInput9(double input, int index) {
        // per-index scaling of the nine input values
        double normalized = 0;
        switch (index) {
            case 0:
                // Positions map from 0..room width to -1..1: with a width of 800, 200 gives (0.25
                // - 0.5) × 2 = -0.5.
                normalized = (input / World.room_widthS - 0.5) * 2;
                break;
            case 1:
                normalized = (input / World.room_heightS - 0.5) * 2;
                break;
            case 2:
                normalized = input / 50.0;
                break;
            case 3:
                normalized = input / 50.0;
                break;
            case 4: // wrap the angle into [-1, 1]
                // atan2 of sine and cosine folds any angle into -π..π before the division: 3π/2
                // becomes -π/2, giving -0.5.
                normalized = (Math.atan2(Math.sin(input), Math.cos(input)) / Math.PI);
                break;
            case 5:
                normalized = (input / World.room_widthS - 0.5) * 2;
                break;
            case 6:
                normalized = (input / World.room_heightS - 0.5) * 2;
                break;
            case 7:
                normalized = input / 50.0;
                break;
            case 8:
                normalized = input / 50.0;
                break;
            // Any other index yields 0.
            default:
                break;
        }
        return normalized;
    }

    public void stop() {
        // Taking the lock makes stop wait for any weight copy in progress; the thread then exits
        // at its next interrupted check.
        synchronized(lock) {
            learnThread.interrupt();
        }
    }


    public double getStatus() {
        // The error is at most 0.9999, so the integer part is the step count and the fraction is
        // the error: 3000 steps with error 0.05 give 3000.05.
        return (double) steps+error;
    }


    private static class LearnThread extends Thread {

        private double in[][];
        private double out[][];
        private NeuralNetwork FNN;
        private HumanImitation humanImitation;

        public LearnThread(double in[][], double out[][], NeuralNetwork FNN, HumanImitation humanImitation){
            this.in = in;
            this.out = out;
            this.FNN = FNN;
            this.humanImitation = humanImitation;
        }

        @Override
        public void run() {
            FNN.SetRandomWeights(-1f, 1f); // nasumicno setujemo tezine


            // A learning rate of 0.1 decaying by 0.999992 per step falls to about 0.1 × e^-8 ≈
            // 0.000034 by the million-step limit; 0.9999 is weightDecayT.
            BackPropagation network = new BackPropagation(NeuralNetworkWeights.topology, in, out,
                    0.1
                    , 0.999992
                    , 0.9999
            );
            // Thread.interrupted also clears the flag; training ends on interrupt or after
            // 1,000,000 steps.
            while (!Thread.interrupted()) {
                if (humanImitation.steps>=1000000) {
                   break;
                }

                network.TrainNetwork();

                // Also runs at step 0, so the network receives weights right after the first
                // training step.
                if (humanImitation.steps % 1000 == 0) {
                    network.CalculateOverallError();
                    humanImitation.error = (float)network.OverallError;
                    
                    // copy the trained weights; the extra row holds the thresholds
                    synchronized(lock) {
                        for( int forward = 1; forward < network.Layer.length; forward++) {
                            // The extra row, whose index equals the previous layer's node count,
                            // carries the thresholds; FNN weights are indexed [source node][target
                            // node].
                            for( int i = 0; i < network.Layer[forward-1].Node.length+1; i++) {
                                for( int j = 0; j < network.Layer[forward].Node.length; j++) {
                                    if(i == network.Layer[forward-1].Node.length) {
                                        FNN.Layers[forward-1].Weights[i][j] = (float)network.Layer[forward].Node[j].Threshold;
                                    } else {
                                        FNN.Layers[forward-1].Weights[i][j] = (float)network.Layer[forward].Node[j].Weight[i];
                                    }
                                }
                            }
                        }
                    }
                }
                humanImitation.steps++;
            }
        }
    }
}
