/*
 * Holds seven static glitch detector shapes and move offsets in unscaled units, which
 * GlitchDetector multiplies by World.SCALE and the render scales. init fills the arrays and must
 * run before any GlitchDetector is built; until then every point count is 0 and every shape row is
 * null. A default pass gives every entry a two-point segment and an offset of (0, 25). Entries 1
 * to 6 then overwrite these defaults, so only entry 0 keeps them.
 */
package zalvitro;

/**
 * Store glitch detector shapes and move offsets in arrays
 */

public class GlitchDetectorData {
	public static final int glitchDetectors = 7;

	/**
	 * Number of chain points per entry; it sizes the shape rows here and the Vec2 array in
	 * GlitchDetector.
	 */
	public static final int[] glitchDetectorShapePoints = new int[glitchDetectors];

	/**
	 * Rows are allocated in init because the entries differ in length: 2, 3 or 9 points.
	 */
	public static final float[][] glitchDetectorShapeX = new float[glitchDetectors][];
	public static final float[][] glitchDetectorShapeY = new float[glitchDetectors][];
	public static final float[] glitchDetectorMoveX = new float[glitchDetectors];
	public static final float[] glitchDetectorMoveY = new float[glitchDetectors];

	public static void init() {
		// 0 (defaults for all)
		for (int i = (glitchDetectors - 1); i >= 0; i--) {
			glitchDetectorShapePoints[i] = 2;
			glitchDetectorShapeX[i] = new float[glitchDetectorShapePoints[i]];
			glitchDetectorShapeY[i] = new float[glitchDetectorShapePoints[i]];
			glitchDetectorShapeX[i][0] = 0f;
			glitchDetectorShapeY[i][0] = 0f;
			glitchDetectorShapeX[i][1] = 2240f;
			glitchDetectorShapeY[i][1] = 0f;
			glitchDetectorMoveX[i] = 0;
			glitchDetectorMoveY[i] = 25;

		}

		// 1
		glitchDetectorShapePoints[1] = 2;
		glitchDetectorShapeX[1] = new float[glitchDetectorShapePoints[1]];
		glitchDetectorShapeY[1] = new float[glitchDetectorShapePoints[1]];
		glitchDetectorShapeX[1][0] = 40f;
		glitchDetectorShapeY[1][0] = 0f;
		// 88 * 25 = 2200, so entry 1 spans x from 40 to 2200 and uses the negated y offset, -25.
		glitchDetectorShapeX[1][1] = 88f * 25f;
		glitchDetectorShapeY[1][1] = 0f;
		glitchDetectorMoveX[1] = 0;
		glitchDetectorMoveY[1] = -25;

		// 2
		glitchDetectorShapePoints[2] = 3;
		// Three-point chains need fresh rows, because the default two-element rows would overflow
		// at index 2.
		glitchDetectorShapeX[2] = new float[glitchDetectorShapePoints[2]];
		glitchDetectorShapeY[2] = new float[glitchDetectorShapePoints[2]];
		glitchDetectorShapeX[2][0] = -50f;
		glitchDetectorShapeY[2][0] = 64f;
		glitchDetectorShapeX[2][1] = 9f;
		glitchDetectorShapeY[2][1] = -53.5f;
		glitchDetectorShapeX[2][2] = 71f;
		glitchDetectorShapeY[2][2] = -53.5f;
		glitchDetectorMoveX[2] = 25;
		glitchDetectorMoveY[2] = 0;

		// 3
		glitchDetectorShapePoints[3] = 9;
		glitchDetectorShapeX[3] = new float[glitchDetectorShapePoints[3]];
		glitchDetectorShapeY[3] = new float[glitchDetectorShapePoints[3]];
		glitchDetectorShapeX[3][0] = 0f;
		glitchDetectorShapeY[3][0] = 0f;
		glitchDetectorShapeX[3][1] = 0f;
		glitchDetectorShapeY[3][1] = 622f;
		glitchDetectorShapeX[3][2] = 22.5f;
		glitchDetectorShapeY[3][2] = 671f;
		glitchDetectorShapeX[3][3] = 45f;
		glitchDetectorShapeY[3][3] = 713f;
		glitchDetectorShapeX[3][4] = 67.5f;
		glitchDetectorShapeY[3][4] = 747f;
		glitchDetectorShapeX[3][5] = 90f;
		glitchDetectorShapeY[3][5] = 772f;
		glitchDetectorShapeX[3][6] = 112.5f;
		glitchDetectorShapeY[3][6] = 790f;
		glitchDetectorShapeX[3][7] = 135f;
		glitchDetectorShapeY[3][7] = 800f;
		glitchDetectorShapeX[3][8] = 150f;
		glitchDetectorShapeY[3][8] = 801f;
		glitchDetectorMoveX[3] = 25;
		glitchDetectorMoveY[3] = 0;

		// 4
		glitchDetectorShapePoints[4] = 2;
		glitchDetectorShapeX[4] = new float[glitchDetectorShapePoints[4]];
		glitchDetectorShapeY[4] = new float[glitchDetectorShapePoints[4]];
		glitchDetectorShapeX[4][0] = 20f;
		glitchDetectorShapeY[4][0] = 0f;
		// Entry 4 spans x from 20 to 2220, also with y offset -25.
		glitchDetectorShapeX[4][1] = 2220f;
		glitchDetectorShapeY[4][1] = 0f;
		glitchDetectorMoveX[4] = 0;
		glitchDetectorMoveY[4] = -25;

		// 5
		glitchDetectorShapePoints[5] = 3;
		glitchDetectorShapeX[5] = new float[glitchDetectorShapePoints[5]];
		glitchDetectorShapeY[5] = new float[glitchDetectorShapePoints[5]];
		// Entry 5 has entry 2's layout, with the first x at -69 instead of -50 and the lower edge
		// at -91.5 instead of -53.5.
		glitchDetectorShapeX[5][0] = -69f;
		glitchDetectorShapeY[5][0] = 64f;
		glitchDetectorShapeX[5][1] = 9f;
		glitchDetectorShapeY[5][1] = -91.5f;
		glitchDetectorShapeX[5][2] = 71f;
		glitchDetectorShapeY[5][2] = -91.5f;
		glitchDetectorMoveX[5] = 25;
		glitchDetectorMoveY[5] = 0;

		// 6
		glitchDetectorShapePoints[6] = 9;
		glitchDetectorShapeX[6] = new float[glitchDetectorShapePoints[6]];
		glitchDetectorShapeY[6] = new float[glitchDetectorShapePoints[6]];
		glitchDetectorShapeX[6][0] = 0f;
		glitchDetectorShapeY[6][0] = 0f;
		glitchDetectorShapeX[6][1] = 0f;
		// Uses the same x steps as entry 3, with every y after the first point 38 lower; for
		// example, 622 becomes 584.
		glitchDetectorShapeY[6][1] = 584f;
		glitchDetectorShapeX[6][2] = 22.5f;
		glitchDetectorShapeY[6][2] = 633f;
		glitchDetectorShapeX[6][3] = 45f;
		glitchDetectorShapeY[6][3] = 675f;
		glitchDetectorShapeX[6][4] = 67.5f;
		glitchDetectorShapeY[6][4] = 709f;
		glitchDetectorShapeX[6][5] = 90f;
		glitchDetectorShapeY[6][5] = 734f;
		glitchDetectorShapeX[6][6] = 112.5f;
		glitchDetectorShapeY[6][6] = 752f;
		glitchDetectorShapeX[6][7] = 135f;
		glitchDetectorShapeY[6][7] = 762f;
		glitchDetectorShapeX[6][8] = 150f;
		glitchDetectorShapeY[6][8] = 763f;
		glitchDetectorMoveX[6] = 25;
		glitchDetectorMoveY[6] = 0;
	}
}
