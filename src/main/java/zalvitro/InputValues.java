/*
 * Bundles one tick's player controls into a plain value object: jump flags, torque and
 * acceleration directions, and backing-up, boost, shoot and honk switches, tagged with timeStamp.
 * The constructor copies each argument into its matching public field.
 */
package zalvitro;

public class InputValues {

	public boolean inputFirstJump;
	public int inputSecondJump;
	public float inputTorqueDir;
	public float inputAccelDir;
	public boolean inputBackingUp;
	public boolean inputBoosting;
	public boolean inputShooting;
	public boolean inputHonk;
	public int timeStamp;
	
	public InputValues(boolean inputFirstJump, int inputSecondJump,
			float inputTorqueDir, float inputAccelDir, boolean inputBackingUp,
			boolean inputBoosting, boolean inputShooting, boolean inputHonk, int timeStamp) {
		this.inputFirstJump = inputFirstJump;
		this.inputSecondJump = inputSecondJump;
		this.inputTorqueDir = inputTorqueDir;
		this.inputAccelDir = inputAccelDir;
		this.inputBackingUp = inputBackingUp;
		this.inputBoosting = inputBoosting;
		this.inputShooting = inputShooting;
		this.inputHonk = inputHonk;
		this.timeStamp = timeStamp;
	}
}
