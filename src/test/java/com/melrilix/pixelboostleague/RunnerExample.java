package com.melrilix.pixelboostleague;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * The start: plays GameMaker's Android runner's part, and no more, for one offline 1v1 against a bot.
 * Android runs here only under Robolectric, so this is a JUnit class that surefire's patterns leave out:
 *   mvn -B -ntp test -Dtest=RunnerExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerExample {

	@Test
	public void offlineMatch() {
		Runner runner = Runner.offline(0); // Controller.init(), then worldOfflineInit: 1v1, seed 7, a heuristic bot
		int dir = runner.dir;
		for (int frame = 0; !runner.gameEnd; frame++) {
			// drive at the opponent's goal, backing off every few seconds; boost, jump and shoot now and then
			float accel = frame % 300 < 240 ? dir : -dir;
			// Jump for 8 of every 90 frames, boost for 30 of every 120, and shoot once every 70.
			runner.step((frame % 90 < 8 ? 1 : 0) | (frame % 120 < 30 ? 2 : 0), -2, 0, accel, frame % 70 == 0 ? 1 : 0);
			// Frames are counted at 60 a second, so this prints once a second.
			if (frame % 60 == 0) {
				System.out.printf("%3d s  timer %4d  ball (%4.0f, %4.0f)  score %d - %d%n", frame / 60, runner.gameTimer,
						runner.ballX, runner.ballY, runner.goals0, runner.goals1);
			}
		}
		runner.step(0, -2, 0, 0, 0); // the end flag is answered with gameEnd = 1
		System.out.printf("final score %d - %d%s%n", runner.goals0, runner.goals1, runner.overtime ? " after overtime" : "");
	}
}
