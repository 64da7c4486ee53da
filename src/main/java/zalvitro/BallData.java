/*
 * Holds per-ball physics settings as parallel static arrays indexed by ball number 0 to 21. init()
 * writes a shared default into every slot, then overrides properties for balls 1 through 21, so
 * ball 0 keeps only the defaults. Until init() runs, the numeric arrays read 0, the boolean array
 * reads false and the shape rows are null. Balls 19 to 21 use polygon outlines instead of a circle
 * radius.
 */
package zalvitro;

public class BallData {
	/**
	 * Length of every array in this class, so valid ball numbers run from 0 to 21.
	 */
	public static final int balls = 22;

	/**
	 * The same index in each of these arrays describes one ball.
	 */
	public static final float[] ballDensity = new float[balls],
			ballRestitution = new float[balls], ballLinearDamping = new float[balls],
			ballAngularDamping = new float[balls], ballFriction = new float[balls],
			ballShapeRadius = new float[balls], ballSpin = new float[balls],
			ballMagneticPower = new float[balls];

	/**
	 * Set to true for every ball in init(); only ball 14 sets it back to false.
	 */
	public static final boolean[] ballMagneticTowardsPlayer = new boolean[balls];

	/**
	 * Polygon vertex count; 0 means the ball has no polygon and its shape rows stay null.
	 */
	public static final int[] ballShapePoints = new int[balls];

	/**
	 * Row i holds ballShapePoints[i] coordinates, and the X and Y values at the same position form
	 * one vertex; rows are allocated only for balls 19 to 21.
	 */
	public static final int[][] ballShapeX = new int[balls][], ballShapeY = new int[balls][];

	public static void init(){
		int ball;
		// Runs downward, but the order does not matter because each slot is written independently.
		for(ball = balls-1;ball >= 0;ball--){
			ballDensity[ball] = 0.07f;
			ballRestitution[ball] = 0.8f;
			ballLinearDamping[ball] = 0.999f;
			ballAngularDamping[ball] = 0.99f;
			ballFriction[ball] = 2.0f;
			ballShapeRadius[ball] = 31.0f;
			ballShapePoints[ball] = 0;
			ballSpin[ball] = 0.0f;
			ballMagneticPower[ball] = 0.0f;
			ballMagneticTowardsPlayer[ball] = true;
		}
		// Each block overrides one ball; any property a block does not set keeps the loop default,
		// so ball 1 has spin 0 and magnetic power 0.
		ballDensity[1] = 0.3f;
		ballRestitution[1] = 0.8f;
		ballLinearDamping[1] = 0.999f;
		ballAngularDamping[1] = 0.99f;
		ballFriction[1] = 2.0f;
		ballShapeRadius[1] = 15.0f;
		
		ballDensity[2] = 0.3f;
		ballRestitution[2] = 0.9f;
		ballLinearDamping[2] = 0.999f;
		ballAngularDamping[2] = 0.99f;
		ballFriction[2] = 2.0f;
		ballShapeRadius[2] = 15.0f;
		
		ballDensity[3] = 0.5f;
		ballRestitution[3] = 0.8f;
		ballLinearDamping[3] = 0.999f;
		ballAngularDamping[3] = 0.99f;
		ballFriction[3] = 2.0f;
		ballShapeRadius[3] = 15.0f;
		
		ballDensity[4] = 0.3f;
		ballRestitution[4] = 0.5f;
		ballLinearDamping[4] = 0.999f;
		ballAngularDamping[4] = 0.99f;
		ballFriction[4] = 2.0f;
		ballShapeRadius[4] = 15.0f;
		
		ballDensity[5] = 0.3f;
		ballRestitution[5] = 0.8f;
		ballLinearDamping[5] = 0.999f;
		ballAngularDamping[5] = 0.99f;
		ballFriction[5] = 2.0f;
		ballShapeRadius[5] = 15.0f;
		
		ballDensity[6] = 0.1f;
		ballRestitution[6] = 0.8f;
		ballLinearDamping[6] = 0.999f;
		ballAngularDamping[6] = 0.99f;
		ballFriction[6] = 2.0f;
		ballShapeRadius[6] = 15.0f;
		
		ballDensity[7] = 1.0f;
		ballRestitution[7] = 0.8f;
		ballLinearDamping[7] = 0.999f;
		ballAngularDamping[7] = 0.99f;
		ballFriction[7] = 2.0f;
		ballShapeRadius[7] = 15.0f;
		
		ballDensity[8] = 0.3f;
		ballRestitution[8] = 0.8f;
		ballLinearDamping[8] = 0.999f;
		ballAngularDamping[8] = 0.99f;
		ballFriction[8] = 0.01f;
		ballShapeRadius[8] = 15.0f;
		
		ballDensity[9] = 0.5f;
		ballRestitution[9] = 0.8f;
		ballLinearDamping[9] = 0.999f;
		ballAngularDamping[9] = 0.99f;
		ballFriction[9] = 2.0f;
		ballShapeRadius[9] = 7.0f;
		
		ballDensity[10] = 0.7f;
		ballRestitution[10] = 0.8f;
		ballLinearDamping[10] = 0.999f;
		ballAngularDamping[10] = 0.99f;
		ballFriction[10] = 1000.0f;
		ballShapeRadius[10] = 15.0f;
		// Only balls 10 and 11 get a nonzero spin, and their signs are opposite.
		ballSpin[10] = -100.0f;
		
		ballDensity[11] = 0.2f;
		ballRestitution[11] = 0.8f;
		ballLinearDamping[11] = 0.999f;
		ballAngularDamping[11] = 0.99f;
		ballFriction[11] = 1000.0f;
		ballShapeRadius[11] = 15.0f;
		ballSpin[11] = 0.5f;
		
		ballDensity[12] = 0.3f;
		ballRestitution[12] = 0.8f;
		ballLinearDamping[12] = 0.999f;
		ballAngularDamping[12] = 0.99f;
		ballFriction[12] = 2.0f;
		ballShapeRadius[12] = 15.0f;
		// Only balls 12 to 14 have magnetic power; ball 13 flips the sign, and ball 14 differs
		// from ball 12 only in ballMagneticTowardsPlayer.
		ballMagneticPower[12] = 450.0f;
		
		ballDensity[13] = 0.3f;
		ballRestitution[13] = 0.8f;
		ballLinearDamping[13] = 0.999f;
		ballAngularDamping[13] = 0.99f;
		ballFriction[13] = 2.0f;
		ballShapeRadius[13] = 15.0f;
		ballMagneticPower[13] = -450.0f;
		
		ballDensity[14] = 0.3f;
		ballRestitution[14] = 0.8f;
		ballLinearDamping[14] = 0.999f;
		ballAngularDamping[14] = 0.99f;
		ballFriction[14] = 2.0f;
		ballShapeRadius[14] = 15.0f;
		ballMagneticPower[14] = 450.0f;
		ballMagneticTowardsPlayer[14] = false;
		
		ballDensity[15] = 0.2f;
		ballRestitution[15] = 0.7f;
		ballLinearDamping[15] = 0.999f;
		ballAngularDamping[15] = 0.99f;
		ballFriction[15] = 2.0f;
		ballShapeRadius[15] = 14.0f;
		
		ballDensity[16] = 0.4f;
		ballRestitution[16] = 0.8f;
		ballLinearDamping[16] = 0.999f;
		ballAngularDamping[16] = 0.99f;
		ballFriction[16] = 2.0f;
		ballShapeRadius[16] = 14.0f;
		
		ballDensity[17] = 0.7f;
		ballRestitution[17] = 0.8f;
		ballLinearDamping[17] = 0.999f;
		ballAngularDamping[17] = 0.99f;
		ballFriction[17] = 2.0f;
		ballShapeRadius[17] = 31.0f;
		
		ballDensity[18] = 1.0f;
		ballRestitution[18] = 0.8f;
		ballLinearDamping[18] = 0.999f;
		ballAngularDamping[18] = 0.99f;
		ballFriction[18] = 2.0f;
		ballShapeRadius[18] = 6.0f;
		
		ballDensity[19] = 0.3f;
		ballRestitution[19] = 0.8f;
		ballLinearDamping[19] = 0.999f;
		ballAngularDamping[19] = 0.99f;
		ballFriction[19] = 2.0f;
		// Radius 0 with a nonzero point count marks a polygon ball; the rows are sized from
		// ballShapePoints, so the count and the array lengths agree.
		ballShapeRadius[19] = 0.0f;
		ballShapePoints[19] = 8;
		ballShapeX[19] = new int[ballShapePoints[19]];
		ballShapeY[19] = new int[ballShapePoints[19]];
		// Eight vertices in order around the outline, forming an octagon that is symmetric about
		// both axes.
		ballShapeX[19][0] = -16;
		ballShapeY[19][0] = -7;
		ballShapeX[19][1] = -7;
		ballShapeY[19][1] = -16;
		ballShapeX[19][2] = 7;
		ballShapeY[19][2] = -16;
		ballShapeX[19][3] = 16;
		ballShapeY[19][3] = -7;
		ballShapeX[19][4] = 16;
		ballShapeY[19][4] = 7;
		ballShapeX[19][5] = 7;
		ballShapeY[19][5] = 16;
		ballShapeX[19][6] = -7;
		ballShapeY[19][6] = 16;
		ballShapeX[19][7] = -16;
		ballShapeY[19][7] = 7;
		
		ballDensity[20] = 0.3f;
		ballRestitution[20] = 0.8f;
		ballLinearDamping[20] = 0.999f;
		ballAngularDamping[20] = 0.99f;
		ballFriction[20] = 2.0f;
		ballShapeRadius[20] = 0.0f;
		ballShapePoints[20] = 6;
		ballShapeX[20] = new int[ballShapePoints[20]];
		ballShapeY[20] = new int[ballShapePoints[20]];
		// Six vertices; this outline is not mirror-symmetric left to right, with x running from
		// -14 to 15.
		ballShapeX[20][0] = -14;
		ballShapeY[20][0] = -7;
		ballShapeX[20][1] = 0;
		ballShapeY[20][1] = -16;
		ballShapeX[20][2] = 15;
		ballShapeY[20][2] = -8;
		ballShapeX[20][3] = 15;
		ballShapeY[20][3] = 8;
		ballShapeX[20][4] = 1;
		ballShapeY[20][4] = 16;
		ballShapeX[20][5] = -14;
		ballShapeY[20][5] = 7;
		
		ballDensity[21] = 0.2f;
		ballRestitution[21] = 0.2f;
		ballLinearDamping[21] = 0.999f;
		ballAngularDamping[21] = 0.99f;
		ballFriction[21] = 10.0f;
		ballShapeRadius[21] = 0.0f;
		ballShapePoints[21] = 4;
		ballShapeX[21] = new int[ballShapePoints[21]];
		ballShapeY[21] = new int[ballShapePoints[21]];
		// A 24 by 24 square centred on the origin, with its corners listed in order.
		ballShapeX[21][0] = -12;
		ballShapeY[21][0] = -12;
		ballShapeX[21][1] = 12;
		ballShapeY[21][1] = -12;
		ballShapeX[21][2] = 12;
		ballShapeY[21][2] = 12;
		ballShapeX[21][3] = -12;
		ballShapeY[21][3] = 12;
	}
}
