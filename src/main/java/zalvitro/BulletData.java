/*
 * Holds per-bullet settings in parallel static arrays indexed 0 to 20, with force and range as
 * floats and rate as an int. init() writes the defaults 100, 1000 and 5 everywhere, then overrides
 * indices 1 through 20, leaving index 0 at the defaults. Until init() runs, all values are 0.
 */
package zalvitro;

public class BulletData {
	public static final int bullets = 21;

	public static final float[] bulletForce = new float[bullets], bulletRange = new float[bullets];

	public static final int[] bulletRate = new int[bullets];

	public static void init(){
		int bullet;
		// This default pass must come before the overrides below, or it would overwrite them.
		for(bullet = bullets-1;bullet >= 0;bullet--){
			bulletForce[bullet] = 100.0f;
			bulletRange[bullet] = 1000.0f;
			bulletRate[bullet] = 5;
		}
		bulletForce[1] = 250.0f;
		bulletRange[1] = 500.0f;
		bulletRate[1] = 1;
		bulletForce[2] = 20.0f;
		bulletRange[2] = 1000.0f;
		// Rates across the table span 1 to 50, and this entry has the highest.
		bulletRate[2] = 50;
		bulletForce[3] = 70.0f;
		bulletRange[3] = 100.0f;
		bulletRate[3] = 20;
		bulletForce[4] = 180.0f;
		bulletRange[4] = 300.0f;
		bulletRate[4] = 4;
		bulletForce[5] = 140.0f;
		bulletRange[5] = 1600.0f;
		bulletRate[5] = 3;
		bulletForce[6] = 210.0f;
		bulletRange[6] = 1200.0f;
		bulletRate[6] = 2;
		bulletForce[7] = 180.0f;
		bulletRange[7] = 2000.0f;
		bulletRate[7] = 2;
		bulletForce[8] = 120.0f;
		bulletRange[8] = 800.0f;
		bulletRate[8] = 5;
		bulletForce[9] = 80.0f;
		bulletRange[9] = 700.0f;
		bulletRate[9] = 10;
		bulletForce[10] = 100.0f;
		bulletRange[10] = 400.0f;
		bulletRate[10] = 8;
		bulletForce[11] = 60.0f;
		bulletRange[11] = 1400.0f;
		bulletRate[11] = 12;
		bulletForce[12] = 60.0f;
		bulletRange[12] = 700.0f;
		bulletRate[12] = 15;
		bulletForce[13] = 220.0f;
		bulletRange[13] = 1500.0f;
		bulletRate[13] = 1;
		bulletForce[14] = 80.0f;
		bulletRange[14] = 1200.0f;
		bulletRate[14] = 6;
		bulletForce[15] = 120.0f;
		bulletRange[15] = 400.0f;
		bulletRate[15] = 12;
		bulletForce[16] = 150.0f;
		bulletRange[16] = 300.0f;
		bulletRate[16] = 12;
		bulletForce[17] = 210.0f;
		bulletRange[17] = 1000.0f;
		bulletRate[17] = 2;
		bulletForce[18] = 230.0f;
		bulletRange[18] = 2000.0f;
		bulletRate[18] = 1;
		// This is the only negative force in the table; every other entry is positive.
		bulletForce[19] = -200.0f;
		bulletRange[19] = 1000.0f;
		bulletRate[19] = 1;
		bulletForce[20] = 100.0f;
		bulletRange[20] = 500.0f;
		bulletRate[20] = 8;
	}
}
