/*
 * Holds the physical description of every obstacle type in parallel static arrays indexed by type
 * number: mass, inertia, restitution, damping, friction and outline. Obstacle reads one column of
 * these arrays per body it builds. Which arrays matter depends on the shape: a positive radius
 * makes a circle whose mass comes from density. A positive chain count makes a fan of triangles
 * around a middle point. Otherwise the polygon outline is used. init must run before any Obstacle
 * is built, because until then the outline rows are null and every number is zero.
 */
package zalvitro;

public class ObstacleData {
	
	/**
	 * Number of types and the length of every array below; valid type numbers run 0 to 13.
	 */
	public static final int obstacles = 14;
	
	/**
	 * Used only for non-circle types, where Obstacle multiplies them by SCALE squared and replaces
	 * the computed mass data.
	 */
	public static final float[] obstacleMass = new float[obstacles];
	public static final float[] obstacleInertia = new float[obstacles];
	public static final float[] obstacleRestitution = new float[obstacles];
	public static final float[] obstacleLinearDamping = new float[obstacles];
	public static final float[] obstacleAngularDamping = new float[obstacles];
	public static final float[] obstacleFriction = new float[obstacles];
	
	/**
	 * Outline points are in unscaled units around the body origin. Obstacle mirrors x by the spawn
	 * direction and multiplies by World.SCALE.
	 */
	public static final int[] obstacleShapePoints = new int[obstacles];
	public static final float[][] obstacleShapeX = new float[obstacles][];
	public static final float[][] obstacleShapeY = new float[obstacles][];
	/**
	 * Any value above 0 selects the circle branch in Obstacle, and the polygon and mass entries
	 * for that type are then ignored.
	 */
	public static final int[] obstacleShapeRadius = new int[obstacles];
	/**
	 * Read only for circles, where Box2D derives mass from it.
	 */
	public static final float[] obstacleDensity = new float[obstacles];
	
	/**
	 * A chain of n points is turned into n-1 triangles, each joining two neighbouring points with
	 * the middle point given below.
	 */
	public static final int[] obstacleChainShapePoints = new int[obstacles];
	public static final float[][] obstacleChainShapeX = new float[obstacles][];
	public static final float[][] obstacleChainShapeY = new float[obstacles][];
	public static final float[] obstacleChainShapeMiddleX = new float[obstacles];
	public static final float[] obstacleChainShapeMiddleY = new float[obstacles];
	
	/**
	 * Torque per step, applied with a sign set by which side of the player's car the obstacle is
	 * on; 0 disables spinning.
	 */
	public static final float[] obstacleSpinTowardsPlayer = new float[obstacles];
	
	/**
	 * Static bodies get no mass override.
	 */
	public static final boolean[] obstacleIsStatic = new boolean[obstacles];
	
	/**
	 * Every entry is reset to the barrel defaults before the per-type overrides, so a type keeps
	 * any default it does not overwrite. Calling init again restores the same values.
	 */
	public static void init() {
		
		//o0 barrel (also defaults for all obstacles)
		for (int i = obstacles-1; i >= 0; i--) {
			obstacleMass[i] = 500f;
			obstacleInertia[i] = 562.57f;
			obstacleRestitution[i] =  0.0f;
			obstacleLinearDamping[i] = 0.999f;
			obstacleAngularDamping[i] = 0.99f;
			obstacleFriction[i] = 2f; //default: 0.2f

			// Type 0 keeps exactly these values. Circle types also keep this outline, unused, and
			// chain type 6 keeps it too, but its chain values take precedence.
			obstacleShapePoints[i] = 7;
			obstacleShapeX[i] = new float[obstacleShapePoints[i]];
			obstacleShapeY[i] = new float[obstacleShapePoints[i]];
			obstacleShapeX[i][0] =  27f; obstacleShapeY[i][0] =   6f;
			obstacleShapeX[i][1] =   1f; obstacleShapeY[i][1] =  13f;
			obstacleShapeX[i][2] = -25f; obstacleShapeY[i][2] =  13f;
			obstacleShapeX[i][3] = -39f; obstacleShapeY[i][3] =   2f;
			obstacleShapeX[i][4] =   1f; obstacleShapeY[i][4] = -10f;
			obstacleShapeX[i][5] =  36f; obstacleShapeY[i][5] = -14f;
			obstacleShapeX[i][6] =  40f; obstacleShapeY[i][6] =  -9f;
			obstacleShapeRadius[i] = 0;
			obstacleDensity[i] = 0.07f;
			
			obstacleChainShapePoints[i] = 0;

			obstacleSpinTowardsPlayer[i] = 0f;

			obstacleIsStatic[i] = false;
		}
		
		// From here i counts up once per type, so each block's type number depends on its
		// position; inserting a block shifts every later type.
		int i = 1;
		//o1 brick
		obstacleMass[i] = 200f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.0f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 10f; //default: 0.2f

		// Seven points, the same outline that type 4 reuses.
		obstacleShapePoints[i] = 7;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] =  19f; obstacleShapeY[i][0] = -11f;
		obstacleShapeX[i][1] =  13f; obstacleShapeY[i][1] =  48f;
		obstacleShapeX[i][2] =  -8f; obstacleShapeY[i][2] =  48f;
		obstacleShapeX[i][3] = -18f; obstacleShapeY[i][3] =  25f;
		obstacleShapeX[i][4] = -20f; obstacleShapeY[i][4] = -10f;
		obstacleShapeX[i][5] =  -4f; obstacleShapeY[i][5] = -47f;
		obstacleShapeX[i][6] =  18f; obstacleShapeY[i][6] = -44f;

		//o2 pole
		i++;
		obstacleMass[i] = 120f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.0f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 10f; //default: 0.2f

		obstacleShapePoints[i] = 6;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] =  -2f; obstacleShapeY[i][0] = -29f;
		obstacleShapeX[i][1] =  12f; obstacleShapeY[i][1] = -14f;
		obstacleShapeX[i][2] =  12f; obstacleShapeY[i][2] =   7f;
		obstacleShapeX[i][3] =   7f; obstacleShapeY[i][3] =  30f;
		obstacleShapeX[i][4] = -10f; obstacleShapeY[i][4] =  30f;
		obstacleShapeX[i][5] = -10f; obstacleShapeY[i][5] = -29f;
		
		//o3 waterjug
		i++;
		obstacleMass[i] = 150f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.0f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 10f; //default: 0.2f

		obstacleShapePoints[i] = 6;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] =  11f; obstacleShapeY[i][0] = -36f;
		obstacleShapeX[i][1] =  13f; obstacleShapeY[i][1] =  38f;
		obstacleShapeX[i][2] =  -4f; obstacleShapeY[i][2] =  38f;
		obstacleShapeX[i][3] = -11f; obstacleShapeY[i][3] =  15f;
		obstacleShapeX[i][4] = -13f; obstacleShapeY[i][4] =  -7f;
		obstacleShapeX[i][5] =   2f; obstacleShapeY[i][5] = -35f;

		//o4 bucket
		i++;
		// Same outline as type 1 but 50 times its mass (10000 against 200).
		obstacleMass[i] = 10000f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.0f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 10f; //default: 0.2f

		obstacleShapePoints[i] = 7;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] =  19f; obstacleShapeY[i][0] = -11f;
		obstacleShapeX[i][1] =  13f; obstacleShapeY[i][1] =  48f;
		obstacleShapeX[i][2] =  -8f; obstacleShapeY[i][2] =  48f;
		obstacleShapeX[i][3] = -18f; obstacleShapeY[i][3] =  25f;
		obstacleShapeX[i][4] = -20f; obstacleShapeY[i][4] = -10f;
		obstacleShapeX[i][5] =  -4f; obstacleShapeY[i][5] = -47f;
		obstacleShapeX[i][6] =  18f; obstacleShapeY[i][6] = -44f;
		
		//o5 stone ball
		i++;
		// Density replaces mass here because the radius of 15 selects the circle branch.
		// Restitution 0.8 marks it bouncy, so fixObstacleOnGround acts on it.
		obstacleDensity[i] = 0.5f;
		obstacleRestitution[i] =  0.8f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		obstacleShapeRadius[i] = 15;
				
		//o6 small wooden crate
		i++;
		obstacleMass[i] = 500f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.0f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 10f; //default: 0.2f
		
		// Four points give three triangles: for example (0,7),(29,-6),(7,14) is the first, and
		// (0,7),(-7,14),(-28,-6) the last.
		obstacleChainShapePoints[i] = 4;
		obstacleChainShapeX[i] = new float[obstacleChainShapePoints[i]];
		obstacleChainShapeY[i] = new float[obstacleChainShapePoints[i]];
		obstacleChainShapeX[i][0] =  29f; obstacleChainShapeY[i][0] = -6f;
		obstacleChainShapeX[i][1] =  7f; obstacleChainShapeY[i][1] = 14f;
		obstacleChainShapeX[i][2] = -7f; obstacleChainShapeY[i][2] = 14f;
		obstacleChainShapeX[i][3] = -28f; obstacleChainShapeY[i][3] = -6f;
		// The middle point sits inside the arch of the chain, so each fan triangle has area.
		obstacleChainShapeMiddleX[i] = 0f; obstacleChainShapeMiddleY[i] = 7f;
		
		
		//o7 big wooden crate
		i++;
		obstacleMass[i] = 10000f;
		obstacleInertia[i] = 562.57f;
		// Any restitution above 0 marks a type bouncy; types 5, 7, 8, 9, 10, 11 and 12 are.
		obstacleRestitution[i] =  0.2f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		
		obstacleShapePoints[i] = 4;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] =  16f; obstacleShapeY[i][0] = 14f;
		obstacleShapeX[i][1] = -12f; obstacleShapeY[i][1] = 14f;
		obstacleShapeX[i][2] = -27f; obstacleShapeY[i][2] = -13f;
		obstacleShapeX[i][3] =  26f; obstacleShapeY[i][3] = -12f;
		
		// The only type with spin, so only this type is turned toward the player each step.
		obstacleSpinTowardsPlayer[i] = 100f;
		
		//o8 dumpster
		i++;
		obstacleMass[i] = 5000f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.2f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		
		// Only three points, the fewest a polygon outline can have.
		obstacleShapePoints[i] = 3;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] =  21f; obstacleShapeY[i][0] =  10f;
		obstacleShapeX[i][1] = -19f; obstacleShapeY[i][1] =  10f;
		obstacleShapeX[i][2] =  21f; obstacleShapeY[i][2] = -10f;
		
		//o9 boondock saints car
		i++;
		// Heaviest type; like the others its inertia is 562.57 times its mass before scaling.
		obstacleMass[i] = 50000f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.2f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		
		obstacleShapePoints[i] = 4;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		// A narrow wedge: one edge is almost vertical from (-20,40) to (-19,-39), closed by a long
		// diagonal to (21,40).
		obstacleShapeX[i][0] = -20f; obstacleShapeY[i][0] =  40f;
		obstacleShapeX[i][1] = -20f; obstacleShapeY[i][1] = -39f;
		obstacleShapeX[i][2] = -19f; obstacleShapeY[i][2] = -39f;
		obstacleShapeX[i][3] =  21f; obstacleShapeY[i][3] =  40f;

		//o10 medium solid wooden ball
		i++;
		// Circle of radius 14 whose mass comes from this density, lighter per area than the stone
		// ball's 0.5.
		obstacleDensity[i] = 0.2f;
		obstacleRestitution[i] =  0.7f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		obstacleShapeRadius[i] = 14;

		//o11 big solid wooden ball
		i++;
		// Largest circle, radius 24, with the highest density and low bounce.
		obstacleDensity[i] = 1f;
		obstacleRestitution[i] =  0.2f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		obstacleShapeRadius[i] = 24;
		
		//o12 shipping box
		i++;
		obstacleMass[i] = 300f;
		obstacleInertia[i] = 562.57f;
		obstacleRestitution[i] =  0.2f;
		obstacleLinearDamping[i] = 0.999f;
		obstacleAngularDamping[i] = 0.99f;
		obstacleFriction[i] = 2f; //default: 0.2f
		
		obstacleShapePoints[i] = 4;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		obstacleShapeX[i][0] = -15f; obstacleShapeY[i][0] =   9f;
		obstacleShapeX[i][1] =  12f; obstacleShapeY[i][1] = -14f;
		obstacleShapeX[i][2] =  16f; obstacleShapeY[i][2] = -10f;
		obstacleShapeX[i][3] = -11f; obstacleShapeY[i][3] =  14f;

		//o13 sound stage
		i++;
		// Mass, inertia, damping and friction are all zero.
		obstacleMass[i] = 0;
		obstacleInertia[i] = 0;
		obstacleRestitution[i] =  0.0f;
		obstacleLinearDamping[i] = 0.0f;
		obstacleAngularDamping[i] = 0.0f;
		obstacleFriction[i] = 0f;
		obstacleShapePoints[i] = 4;
		obstacleShapeX[i] = new float[obstacleShapePoints[i]];
		obstacleShapeY[i] = new float[obstacleShapePoints[i]];
		// Every point has y above 0, so the shape lies entirely to one side of the body origin
		// rather than around it.
		obstacleShapeX[i][0] = -70f; obstacleShapeY[i][0] =  46f;
		obstacleShapeX[i][1] =  70f; obstacleShapeY[i][1] =  46f;
		obstacleShapeX[i][2] =  39f; obstacleShapeY[i][2] =  79f;
		obstacleShapeX[i][3] = -39f; obstacleShapeY[i][3] =  79f;

		// The only static type, so it is created as a STATIC body that the simulation does not
		// move.
		obstacleIsStatic[i] = true;
	}

}
