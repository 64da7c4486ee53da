/*
 * Links a player id to the car it drives and forwards each simulation step to that car.
 */
package zalvitro;

public class Player {

	public int playerId;
	public Car car = null;
	public boolean isInWorld = false;
	
	public Player(int playerId){
		this.playerId = playerId;
	}
	
	public void joinWorld(World world, Car car){
		this.car = car;
		isInWorld = true;
	}
	
	public void removeFromWorld() {
		if(car != null){
			car.destroy();
		}
		car = null;
		isInWorld = false;
	}

	/**
	 * Needs a car from joinWorld; after removeFromWorld the car is null.
	 */
	public void executeStep(boolean isOnline) {
		car.executeStep(isOnline);
		
	}
}
