/*
 * Stores one mapBall value for each of six maps; init() must run before reading, e.g. map 4 gets
 * 15.
 */
package zalvitro;

public class MapData {

	public static final int maps = 6;
	
	public static final int[] mapBall = new int[maps];
	
	public static void init() {
		
		for(int i = maps - 1 ; i >= 0; i--) {
			mapBall[i] = 0;
		}
		
		mapBall[0] = 1;
		mapBall[1] = 2;
		mapBall[2] = 3;
		mapBall[3] = 4;
		mapBall[4] = 15;
		mapBall[5] = 16;
		
	}
	

	
}
