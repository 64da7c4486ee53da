/*
 * Holds only the horn count, 40, as a shared constant.
 */
package zalvitro;

public class HornData {

	public static final int horns = 40;

}
