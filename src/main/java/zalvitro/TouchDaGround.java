/*
 * Lets contact code read and set an object's integer on-ground value.
 */
package zalvitro;

public interface TouchDaGround {
	
	public int getIsOnGround();
	
	public void setIsOnGround(int i);
	
}
