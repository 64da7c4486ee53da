/*
 * Keeps a static table of per-pet bonuses in five parallel arrays, one slot per pet index, for
 * agility, acceleration, boost, jump and shooting power; init zeroes every slot and then writes
 * the nonzero bonuses.
 */
package zalvitro;

public class PetsData {
	public static final int pets = 13;
	public static final float[] petExtraAgilty = new float[pets];
	public static final float[] petExtraAccel = new float[pets];
	public static final float[] petExtraBoost = new float[pets];
	public static final int[] petExtraJump = new int[pets];
	public static final int[] petExtraShootingPower = new int[pets];
	
	public static void init(){
		// Counts down from 12, which covers every slot while pets is 13.
		for(int i = 12; i >= 0; i--){
			petExtraAgilty[i] = 0;
			petExtraAccel[i] = 0;
			petExtraBoost[i] = 0;
			petExtraJump[i] = 0;
			petExtraShootingPower[i] = 0;
		}
		
		// Index 0 keeps every bonus at zero, while indices such as 6 and 9 get several bonuses at
		// once.
		petExtraAgilty[1] = 0.015f;
		petExtraAccel[2] = 0.002f;
		petExtraBoost[3] = 0.10f;
		petExtraJump[4] = 2000;
		petExtraShootingPower[5] = 10;
		petExtraAgilty[6] = 0.01f;
		petExtraAccel[6] = 0.001f;
		petExtraBoost[7] = 0.06f;
		petExtraShootingPower[7] = 6;
		petExtraBoost[8] = 0.06f;
		petExtraAccel[8] = 0.0015f;
		petExtraAgilty[9] = 0.01f;
		petExtraAccel[9] = 0.001f;
		petExtraBoost[9] = 0.05f;
		petExtraJump[9] = 1000;
		petExtraShootingPower[9] = 5;
		petExtraBoost[10] = 0.07f;
		petExtraJump[10] = 1000;
		petExtraBoost[11] = 0.06f;
		petExtraAgilty[11] = 0.01f;
		petExtraShootingPower[12] = 6;
		petExtraAccel[12] = 0.0015f;
	}
}
