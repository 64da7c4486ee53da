/*
 * Contract that gives an implementer's Car, its team number and a live-player-car-part flag.
 */
package zalvitro;

public interface CarPart {
	
	public Car getCar();
	
	public int getTeam();
	
	public boolean isLivePlayerCarPart();
}
