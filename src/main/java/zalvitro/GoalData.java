/*
 * Holds outline and sensor-area coordinates for two goal types as parallel per-type arrays, filled
 * by init(), which must run before any Goal reads them. The loop first gives both types the same
 * geometry, then index 1 is rebuilt with a taller frame and area.
 */
package zalvitro;

public class GoalData {

	public static final int goals = 2;
	
	public static final int[] goalShapePoints = new int[goals];
	public static final float[][] goalShapeX = new float[goals][];
	public static final float[][] goalShapeY = new float[goals][];
	
	public static final int[] goalAreaPoints = new int[goals];
	public static final float[][] goalAreaX = new float[goals][];
	public static final float[][] goalAreaY = new float[goals][];
	
	public static void init() {

		// Chain point order 0 to 4 defines the open outline; indices are assigned out of order,
		// but every slot gets a value.
		for(int i = goals - 1 ; i >= 0; i--) {
			goalShapePoints[i] = 5;
			
			goalShapeX[i] = new float[goalShapePoints[i]];
			goalShapeY[i] = new float[goalShapePoints[i]];

			goalShapeX[i][4] = 9;
			goalShapeY[i][4] = -50;
			goalShapeX[i][0] = -49;
			goalShapeY[i][0] = 64;
			goalShapeX[i][1] = 11;
			goalShapeY[i][1] = -57;
			goalShapeX[i][2] = 72;
			goalShapeY[i][2] = -57;
			goalShapeX[i][3] = 72;
			goalShapeY[i][3] = -50;
			
			goalAreaPoints[i] = 4;
			
			goalAreaX[i] = new float[goalAreaPoints[i]];
			goalAreaY[i] = new float[goalAreaPoints[i]];
			
			// Area corners run from (-24, 64) up to (36, -27) and (40, -27), then down to (40,
			// 64).
			goalAreaX[i][3] = 40;
			goalAreaY[i][3] = 64;
			goalAreaX[i][0] = -24;
			goalAreaY[i][0] = 64;
			goalAreaX[i][1] = 36;
			goalAreaY[i][1] = -27;
			goalAreaX[i][2] = 40;
			goalAreaY[i][2] = -27;
			
		}
		
		// Fresh arrays replace the loop's copy for type 1: upper points sit 38 units higher (-95
		// instead of -57) and the lower-left point moves from -49 to -68.
		goalShapePoints[1] = 5;
		
		goalShapeX[1] = new float[goalShapePoints[1]];
		goalShapeY[1] = new float[goalShapePoints[1]];

		goalShapeX[1][4] = 9;
		goalShapeY[1][4] = -88;
		goalShapeX[1][0] = -68;
		goalShapeY[1][0] = 64;
		goalShapeX[1][1] = 11;
		goalShapeY[1][1] = -95;
		goalShapeX[1][2] = 72;
		goalShapeY[1][2] = -95;
		goalShapeX[1][3] = 72;
		goalShapeY[1][3] = -88;
		
		goalAreaPoints[1] = 4;
		
		goalAreaX[1] = new float[goalAreaPoints[1]];
		goalAreaY[1] = new float[goalAreaPoints[1]];
		
		goalAreaX[1][3] = 40;
		goalAreaY[1][3] = 64;
		goalAreaX[1][0] = -43;
		goalAreaY[1][0] = 64;
		goalAreaX[1][1] = 36;
		goalAreaY[1][1] = -65;
		goalAreaX[1][2] = 40;
		goalAreaY[1][2] = -65;
	}
	
}
