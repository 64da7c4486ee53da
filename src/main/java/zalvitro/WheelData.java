/*
 * Holds a static table of wheel physics parameters in parallel arrays indexed by wheel type 0 to
 * 35. init first writes shared defaults to every index, then overrides chosen fields for
 * particular types, so any field not overridden keeps its default. init has to run before the
 * arrays are read, since before it every value is zero.
 */
package zalvitro;

public class WheelData {
	public static final int wheels = 36;
	public static final float[] wheelMass = new float[wheels];
	public static final float[] wheelInertia = new float[wheels];
	public static final float[] wheelRestitution = new float[wheels];
	public static final float[] wheelLinearDamping = new float[wheels];
	public static final float[] wheelAngularDamping = new float[wheels];
	public static final float[] wheelFriction = new float[wheels];
	public static final float[] wheelShapeRadius = new float[wheels];
	public static final float[] wheelJumpingForce = new float[wheels];
	public static final float[] wheelSuspensionForce = new float[wheels];
	public static final float[] wheelSuspensionDamping = new float[wheels];
	public static final float[] wheelAccel = new float[wheels];
	
	public static void init(){
		
		// Defaults come first; index 0 never gets an override, so it is the plain default wheel.
		for(int i = wheels-1; i >= 0; i--){
			wheelMass[i] = 100.0f;
			wheelInertia[i] = 3.22f;
			wheelRestitution[i] = 0.0f;
			wheelLinearDamping[i] = 0.997f;
			wheelAngularDamping[i] = 0.9f;
			wheelFriction[i] = 100000.0f;
			wheelShapeRadius[i] = 8.0f;
			wheelJumpingForce[i] = 15000.0f;
			wheelSuspensionForce[i] = 10.0f;
			wheelSuspensionDamping[i] = 0.0f;
			wheelAccel[i] = 0.01f;
		}
		
		// Most overrides change only mass, jumping force and acceleration, leaving radius,
		// friction and the other fields at their defaults.
		wheelMass[1] = 120.0f;
		wheelJumpingForce[1] = 14000.0f;
		wheelAccel[1] = 0.012f;
		
		wheelMass[2] = 90.0f;
		wheelJumpingForce[2] = 16000.0f;
		wheelAccel[2] = 0.007f;
		
		wheelMass[3] = 120.0f;
		wheelJumpingForce[3] = 17000.0f;
		wheelAccel[3] = 0.005f;
		
		// Type 4 is larger and heavier: radius 10 instead of 8, and mass 220 instead of 100.
		wheelShapeRadius[4] = 10.0f;
		wheelMass[4] = 220.0f;
		wheelJumpingForce[4] = 14500.0f;
		wheelAccel[4] = 0.007f;
		
		wheelShapeRadius[5] = 6.0f;
		wheelMass[5] = 75.0f;
		wheelJumpingForce[5] = 13000.0f;
		wheelAccel[5] = 0.02f;
		
		wheelMass[6] = 95.0f;
		wheelJumpingForce[6] = 15500.0f;
		wheelAccel[6] = 0.0095f;
		
		wheelMass[7] = 90.0f;
		wheelJumpingForce[7] = 15500.0f;
		wheelAccel[7] = 0.010f;
		
		wheelMass[8] = 70.0f;
		wheelJumpingForce[8] = 16000.0f;
		wheelAccel[8] = 0.011f;
		
		wheelMass[9] = 95.0f;
		wheelJumpingForce[9] = 15000.0f;
		// A suspension force of 10 equals the default, so type 9's suspension is unchanged.
		wheelSuspensionForce[9] = 10.0f;
		wheelAccel[9] = 0.011f;
		
		wheelShapeRadius[10] = 10.0f;
		wheelMass[10] = 150.0f;
		wheelJumpingForce[10] = 20000.0f;
		// Type 10 pairs the highest jump so far, 20000, with a soft suspension of 5 and an
		// acceleration of only 0.001.
		wheelSuspensionForce[10] = 5.0f;
		wheelAccel[10] = 0.001f;
		
		wheelMass[11] = 110.0f;
		wheelJumpingForce[11] = 14500.0f;
		wheelSuspensionForce[11] = 10.0f;
		wheelAccel[11] = 0.009f;
		
		wheelMass[12] = 80.0f;
		wheelJumpingForce[12] = 15500.0f;
		wheelSuspensionForce[12] = 8.0f;
		wheelAccel[12] = 0.012f;
		
		// Type 13 differs from the defaults only in friction, 0.5 against 100000.
		wheelFriction[13] = 0.5f;
		
		wheelShapeRadius[14] = 16.0f;
		wheelJumpingForce[14] = 35000.0f;
		wheelSuspensionForce[14] = 5.0f;
		wheelMass[14] = 250.0f;
		// This second write replaces the 35000 set above, so type 14 ends with a jumping force of
		// 19000.
		wheelJumpingForce[14] = 19000.0f;
		wheelAccel[14] = 0.025f;
		
		// Types 15 and 16 set exactly the default mass, jump and acceleration, so they behave like
		// index 0.
		wheelMass[15] = 100.0f;
		wheelJumpingForce[15] = 15000.0f;
		wheelAccel[15] = 0.01f;
		
		wheelMass[16] = 100.0f;
		wheelJumpingForce[16] = 15000.0f;
		wheelAccel[16] = 0.01f;
		
		wheelMass[17] = 100.0f;
		wheelJumpingForce[17] = 16000.0f;
		wheelAccel[17] = 0.009f;
		
		wheelMass[18] = 150.0f;
		wheelJumpingForce[18] = 14000.0f;
		wheelAccel[18] = 0.008f;
		
		wheelMass[19] = 95.0f;
		wheelJumpingForce[19] = 15000.0f;
		wheelAccel[19] = 0.011f;
		
		wheelMass[20] = 100.0f;
		wheelJumpingForce[20] = 15000.0f;
		wheelAccel[20] = 0.01f;
		
		wheelMass[21] = 80.0f;
		wheelJumpingForce[21] = 14500.0f;
		wheelAccel[21] = 0.015f;
		
		wheelMass[22] = 80.0f;
		wheelJumpingForce[22] = 15500.0f;
		wheelAccel[22] = 0.012f;
		
		wheelMass[23] = 90.0f;
		wheelJumpingForce[23] = 14500.0f;
		wheelAccel[23] = 0.013f;
		
		wheelMass[24] = 140.0f;
		wheelJumpingForce[24] = 15000.0f;
		wheelAccel[24] = 0.005f;
		
		wheelMass[25] = 75.0f;
		wheelJumpingForce[25] = 14000.0f;
		wheelAccel[25] = 0.020f;
		
		wheelMass[26] = 80.0f;
		wheelJumpingForce[26] = 16500.0f;
		wheelAccel[26] = 0.007f;
		
		wheelShapeRadius[27] = 13.0f;
		wheelMass[27] = 200.0f;
		wheelJumpingForce[27] = 14000.0f;
		wheelAccel[27] = 0.002f;
		
		wheelMass[28] = 120.0f;
		wheelJumpingForce[28] = 15000.0f;
		wheelAccel[28] = 0.009f;
		
		wheelMass[29] = 80.0f;
		wheelJumpingForce[29] = 15000.0f;
		wheelAccel[29] = 0.012f;
		
		wheelMass[30] = 100.0f;
		wheelJumpingForce[30] = 18000.0f;
		wheelAccel[30] = 0.005f;
		
		// Type 31 is very heavy at 800 and is the only type with negative acceleration.
		wheelMass[31] = 800.0f;
		wheelJumpingForce[31] = 15000.0f;
		wheelAccel[31] = -0.002f;
		
		wheelMass[32] = 70.0f;
		wheelJumpingForce[32] = 15000.0f;
		wheelAccel[32] = 0.015f;
		
		wheelMass[33] = 110.0f;
		wheelJumpingForce[33] = 15500.0f;
		wheelAccel[33] = 0.012f;
		
		// Type 34 shares the lowest jumping force, 13000, with type 5.
		wheelMass[34] = 200.0f;
		wheelJumpingForce[34] = 13000.0f;
		wheelAccel[34] = 0.014f;
		
		wheelMass[35] = 100.0f;
		wheelJumpingForce[35] = 15000.0f;
		wheelAccel[35] = 0.013f;
		
	}
	
}
