/*
 * Holds per-boost settings in three parallel static arrays indexed 0 to 16. init() sets shared
 * defaults in every slot and then overrides indices 1 through 16, so index 0 keeps the defaults.
 * Before init() runs, every value is 0.
 */
package zalvitro;

public class BoostData {
	/**
	 * Length of each array, so valid boost numbers are 0 to 16.
	 */
	public static final int boosts = 17;

	public static final float[] boostForce = new float[boosts],
			boostConsumption = new float[boosts], boostRefillCd = new float[boosts];

	public static void init(){
		int boost;
		for(boost = boosts-1;boost >= 0;boost--){
			boostForce[boost] = 15.0f;
			boostConsumption[boost] = 20.0f;
			boostRefillCd[boost] = 1000000.0f;
		}
		// Each override sets all three values for one boost. Boost 9 has the lowest consumption at
		// 5, and boost 14 has the smallest refill value at 250000.
		boostForce[1] = 17.0f;
		boostConsumption[1] = 24.0f;
		boostRefillCd[1] = 800000.0f;
		boostForce[2] = 14.0f;
		boostConsumption[2] = 18.0f;
		boostRefillCd[2] = 900000.0f;
		boostForce[3] = 15.0f;
		boostConsumption[3] = 18.0f;
		boostRefillCd[3] = 1400000.0f;
		boostForce[4] = 16.0f;
		boostConsumption[4] = 20.0f;
		boostRefillCd[4] = 1300000.0f;
		boostForce[5] = 15.0f;
		boostConsumption[5] = 15.0f;
		boostRefillCd[5] = 2000000.0f;
		boostForce[6] = 15.0f;
		boostConsumption[6] = 25.0f;
		boostRefillCd[6] = 500000.0f;
		boostForce[7] = 25.0f;
		boostConsumption[7] = 50.0f;
		boostRefillCd[7] = 2000000.0f;
		boostForce[8] = 20.0f;
		boostConsumption[8] = 35.0f;
		boostRefillCd[8] = 1000000.0f;
		boostForce[9] = 10.0f;
		boostConsumption[9] = 5.0f;
		boostRefillCd[9] = 500000.0f;
		boostForce[10] = 15.0f;
		boostConsumption[10] = 22.0f;
		boostRefillCd[10] = 700000.0f;
		boostForce[11] = 23.0f;
		boostConsumption[11] = 30.0f;
		boostRefillCd[11] = 3000000.0f;
		boostForce[12] = 25.0f;
		boostConsumption[12] = 25.0f;
		boostRefillCd[12] = 5000000.0f;
		boostForce[13] = 20.0f;
		boostConsumption[13] = 25.0f;
		boostRefillCd[13] = 2000000.0f;
		boostForce[14] = 21.0f;
		boostConsumption[14] = 40.0f;
		boostRefillCd[14] = 250000.0f;
		// This force and consumption are far above every other entry: 300 and 9999.
		boostForce[15] = 300.0f;
		boostConsumption[15] = 9999.0f;
		boostRefillCd[15] = 3000000.0f;
		boostForce[16] = 16.0f;
		boostConsumption[16] = 19.0f;
		boostRefillCd[16] = 1200000.0f;
	}
}
