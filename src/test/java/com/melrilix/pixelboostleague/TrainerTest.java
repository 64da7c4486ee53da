/*
 * Checks the learning path: sampled plays an offline match with sampling on, whose steps log input
 * and output rows. Controller trains a taught network from that log in a background thread and
 * reports its status, and getPlayerInputsFNNdecision gives the network's answer. Other tests copy
 * a BackPropagation network into customFNN to compare answers, and save and reload network files
 * through Controller.
 */
package com.melrilix.pixelboostleague;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ai.BackPropagation;
import zalvitro.NeuralNetwork;
import zalvitro.NeuralNetworkWeights;
import zalvitro.World;

@RunWith(RobolectricTestRunner.class)
public class TrainerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a sampling match in which the player drives, turns, jumps and boosts by turns
	static Runner sampled(int steps) {
		// Parameter 17 sets bot AI mode 1 and parameter 18 turns sampling on, which makes Runner
		// read the sample count.
		Runner r = Runner.offline(0, 17, 1, 18, 1);
		for (int i = 0; i < steps; i++) {
			// Jump for 3 of every 40 steps, otherwise boost for 30 of every 100; torque flips
			// between 0.5 and -0.5 every 50 steps and accel between dir and -dir every 150.
			r.step(i % 40 < 3 ? 1 : i % 100 < 30 ? 2 : 0, -2, (i / 50) % 2 == 0 ? 0.5f : -0.5f,
					r.dir * ((i / 150) % 2 == 0 ? 1 : -1), 0);
		}
		return r;
	}

	@Test
	public void aSampledMatchTeachesTheCustomBot() throws Exception {
		Runner r = sampled(1500);
		int samples = r.samples;
		r.step(0, -2, 0, 0, 0);
		assertEquals(samples + 1, r.samples); // one sample a step once the countdown is over
		r.controller.removeLast100Samples();
		r.step(0, -2, 0, 0, 0);
		assertEquals(samples - 99, r.samples); // 100 taken, and the next step waits out the sample cooldown
		World world = r.world();
		// Every sample logs one input row and one output row, and removal takes both.
		assertEquals(world.gameLogInputs.size(), world.gameLogOutputs.size());

		// Index 3 is the custom network, the fourth of soloist, goalie, striker and custom.
		r.controller.startHumanImitationLearning(3);
		double status;
		do {
			Thread.sleep(100);
			status = r.controller.getHumanImitationLearningStatus();
		} while (status < 100000);
		assertTrue(status % 1 < 0.9999); // the error part has fallen from its start
		Thread.sleep(100);
		assertTrue(r.controller.getHumanImitationLearningStatus() > status); // and steps on
		r.controller.stopHumanImitationLearning();
		assertEquals(-1, r.controller.getHumanImitationLearningStatus(), 0);

		// Seven output thresholds and two flags, the same nine values the saved FNNT file holds in
		// the last test.
		r.controller.updateOutputThresholds(3, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0, 1);
		ByteBuffer decision = Runner.decode(r.controller.getPlayerInputsFNNdecision(3));
		float[] outputs = new float[7];
		for (int i = 0; i < 7; i++) outputs[i] = decision.getFloat();
		assertNotEquals(0, outputs[0] * outputs[1] * outputs[5], 0);
		// After the seven floats (28 bytes), byte 29 holds -2, the value Runner.step sends for no
		// second jump.
		assertEquals(-2, decision.get(29)); // no second jump pending
	}

	@Test
	public void teachingTwiceLeavesTheLogAsLogged() throws Exception {
		Runner r = sampled(300);
		List<double[]> logged = new ArrayList<>();
		for (double[] row : r.world().gameLogInputs) logged.add(row.clone());
		for (int i = 0; i < 2; i++) {
			r.controller.startHumanImitationLearning(i);
			Thread.sleep(100);
			r.controller.stopHumanImitationLearning();
		}
		for (int i = 0; i < logged.size(); i++) assertArrayEquals(logged.get(i), r.world().gameLogInputs.get(i), 0);
	}

	@Test
	public void aTaughtNetworkAnswersAsBackPropagationComputed() throws Exception {
		new Controller().init();
		int[] topology = NeuralNetworkWeights.topology;
		double[][] in = new double[50][9], out = new double[50][7];
		for (int i = 0; i < 50; i++) {
			for (int j = 0; j < 9; j++) in[i][j] = Math.sin(i * 9 + j);
			for (int j = 0; j < 7; j++) out[i][j] = Math.cos(i * 7 + j);
		}
		BackPropagation network = new BackPropagation(topology, in, out, 0.1, 0.999992, 0.9999);
		for (int i = 0; i < 5000; i++) network.TrainNetwork();
		// HumanImitation's copy: one row per input, then the thresholds as the bias row
		NeuralNetwork taught = NeuralNetworkWeights.customFNN;
		// Weights[i][j] takes the weight from input i to node j; the extra row topology[layer -
		// 1], row 9 for the first layer and row 16 for the second, holds each node's threshold.
		for (int layer = 1; layer < topology.length; layer++) {
			for (int j = 0; j < topology[layer]; j++) {
				for (int i = 0; i < topology[layer - 1]; i++) {
					taught.Layers[layer - 1].Weights[i][j] = (float) network.Layer[layer].Node[j].Weight[i];
				}
				taught.Layers[layer - 1].Weights[topology[layer - 1]][j] = (float) network.Layer[layer].Node[j].Threshold;
			}
		}
		// raw inputs whose normalised values are n: positions over the pitch, speeds over 50, the angle over pi
		double[] n = {0.2, -0.4, 0.6, -0.1, 0.5, -0.7, 0.3, 0.8, -0.9};
		double[] scale = {35, 16.875, 0, 0, 0, 35, 16.875, 0, 0};
		float[] raw = new float[9];
		for (int j = 0; j < 9; j++) {
			// For example n = 0.2 with scale 35 gives (0.1 + 0.5) × 35 = 21, n = 0.6 with no scale
			// gives 0.6 × 50 = 30, and the angle n = 0.5 gives 0.5π.
			raw[j] = (float) (j == 4 ? n[j] * Math.PI : scale[j] > 0 ? (n[j] / 2 + 0.5) * scale[j] : n[j] * 50);
			// BackPropagation gets the normalised values directly while customFNN gets raw ones,
			// so equal answers show ProcessInputs normalises as the scales assume.
			network.Layer[0].Input[j] = n[j];
		}
		network.FeedForward();
		float[] answer = taught.ProcessInputs(raw);
		for (int j = 0; j < 7; j++) assertEquals(network.Layer[topology.length - 1].Node[j].Output, answer[j], 1e-4);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void savedNetworksLoadBackAsTheyWere() throws Exception {
		Runner r = Runner.offline(0);
		File from = folder.newFolder("from"), to = folder.newFolder("to");
		StringBuilder weights = new StringBuilder();
		// Each weight is (k % 7 - 3) / 10, one of -0.3 to 0.3, each followed by a comma.
		for (int k = 0; k < NeuralNetworkWeights.customFNN.WeightCount; k++) weights.append((k % 7 - 3) / 10f).append(',');
		Files.write(new File(from, "FNN_Custom_v2").toPath(), weights.toString().getBytes());
		Files.write(new File(from, "FNNT_Custom_v2").toPath(), "0.1,0.2,0.3,0.4,0.5,0.6,0.7,0,1".getBytes());
		Files.write(new File(from, "CarConfig_Custom_v2").toPath(), "5,6,7,8".getBytes());

		ByteBuffer loaded = Runner.decode(r.controller.loadNeuralNetworkData(from.getPath() + "/"));
		// 138 = 3 × 46: each block is seven threshold floats, two flag bytes and four car setting
		// ints.
		loaded.position(3 * 46); // the custom network's block follows the soloist's, goalie's and striker's
		for (int i = 1; i <= 7; i++) assertEquals(i / 10f, loaded.getFloat(), 0);
		assertEquals(0, loaded.get());
		assertEquals(1, loaded.get());
		for (int i = 5; i <= 8; i++) assertEquals(i, loaded.getInt());
		String decision = r.controller.getPlayerInputsFNNdecision(3);

		r.controller.saveNeuralNetworkDataFNN(3, to.getPath() + "/");
		r.controller.saveNeuralNetworkDataFNNT(3, to.getPath() + "/");
		r.controller.saveNeuralNetworkDataCarConfig(3, to.getPath() + "/");
		for (String name : from.list()) assertEquals(read(new File(from, name)), read(new File(to, name)));

		// a folder with nothing saved in it leaves the networks as they were
		String reply = r.controller.loadNeuralNetworkData(from.getPath() + "/nothing/");
		assertEquals(Runner.encode(loaded), reply);
		assertEquals(decision, r.controller.getPlayerInputsFNNdecision(3));
		r.controller.changeNeuralNetworkDataCarConfig(3, 1, 1, 1, 1);
		// Once a car setting changes, the same empty-folder load answers differently, so its reply
		// reflects the current settings.
		assertNotEquals(reply, r.controller.loadNeuralNetworkData(from.getPath() + "/nothing/"));
	}
}
