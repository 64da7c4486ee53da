/*
 * Contract for bodies that ContactListener shifts by a glitch detector's offset.
 */
package zalvitro;

public interface DynamicObject {
	public void moveNextFrame(float x, float y);

	public void resetMoveNextFrame();
}
