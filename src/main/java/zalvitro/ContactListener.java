/*
 * Turns JBox2D contact callbacks into game state by reading each body's m_userData and branching
 * on its type. beginContact and endContact keep paired counters: ground contacts, balls in goal,
 * car-to-car touches, wall, floor and ball hits. Each counter goes up on begin and down on end, so
 * it holds the number of contacts active at that moment. beginContact also applies glitch detector
 * offsets, records ball possession on the shared World, and can end the match in the no-scratch
 * and possession modes. preSolve stores contact manifolds for cars against walls and other cars,
 * and postSolve passes the largest normal impulse to Impact objects.
 */
package zalvitro;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Contact Event Listener (Game Object Interactions)
 */

public class ContactListener implements org.jbox2d.callbacks.ContactListener {
	/**
	 * Shared game controller; it is read for mode flags and countdowns and written for possession
	 * and match failure.
	 */
	private World worldController;

	public ContactListener(World worldController) {
		this.worldController = worldController;
	}

	public void beginContact(Contact contact) {
		Body body1 = contact.getFixtureA().getBody();
		Body body2 = contact.getFixtureB().getBody();

		Object obj1 = body1.m_userData;
		Object obj2 = body2.m_userData;
		// Only the other fixture's sensor flag matters. Touching a sensor such as a GlitchDetector
		// chain never counts toward isOnGround, while a sensor fixture on the counted object
		// itself still can count.
		boolean notSensor1 = contact.getFixtureA().isSensor() == false;
		boolean notSensor2 = contact.getFixtureB().isSensor() == false;
		boolean walls1 = body1.m_userData instanceof WorldWalls;
		boolean walls2 = body2.m_userData instanceof WorldWalls;

		// Each qualifying contact adds one and endContact subtracts one. With two floor contacts
		// the count is 2, and it stays above zero until both have ended.
		if (obj1 instanceof TouchDaGround && notSensor2) {
			TouchDaGround obj = (TouchDaGround) obj1;
			obj.setIsOnGround(obj.getIsOnGround() + 1);
		}

		if (obj2 instanceof TouchDaGround && notSensor1) {
			TouchDaGround obj = (TouchDaGround) obj2;
			obj.setIsOnGround(obj.getIsOnGround() + 1);
		}

		// Goal hit with Ball
		boolean goal1 = obj1 instanceof Goal;
		// Handles either fixture order; a Goal touching anything other than a Ball leaves
		// ballsInGoal unchanged.
		if ((goal1 && obj2 instanceof Ball) || (obj1 instanceof Ball && obj2 instanceof Goal)) {
			if (goal1) {
				((Goal) obj1).ballsInGoal++;
			} else {
				((Goal) obj2).ballsInGoal++;
			}
		}

		boolean car2 = obj2 instanceof Car;

		// Car hit with Car
		if (obj2 instanceof Car && obj1 instanceof Car) {
			Car c1 = (Car) obj1;
			Car c2 = (Car) obj2;

			c1.isTouchingCar++;
			c2.isTouchingCar++;

			// Only one car gets moveUp per contact; when both have justCreated > 0, c1 is the one
			// flagged.
			if (c1.justCreated > 0)
				c1.moveUp = true;
			else if (c2.justCreated > 0)
				c2.moveUp = true;

			// Applies only once both countdowns are -1 and before gameEnd. A contact between cars
			// of different teams, where either car is a live player car part, then fails the match
			// with id 6.
			if (worldController.noScratchMode && worldController.countdownToStartGame == -1
					&& worldController.countdownToSpawnReset == -1 && worldController.gameEnd == false) {
				if (!(c1.isLivePlayerCarPart() || c2.isLivePlayerCarPart())) {
				} else {
					if (c1.team != c2.team) {
						worldController.gameFailedId = 6;
						worldController.matchEnd();
					}
				}
			}
		}

		boolean ball1 = obj1 instanceof Ball;

		// Ball hit with WorldWalls
		if (ball1 && walls2) {
			Ball ball = (Ball) obj1;
			ball.hitWall++;
			// The floor is one specific body held by the WorldWalls object, so a floor contact
			// counts in both hitWall and hitFloor.
			if (((WorldWalls) obj2).floor == body2) {
				ball.hitFloor++;
			}
		}

		boolean ball2 = obj2 instanceof Ball;

		if (ball2 && walls1) {
			Ball ball = (Ball) obj2;
			ball.hitWall++;
			if (((WorldWalls) obj1).floor == body1) {
				ball.hitFloor++;
			}
		}

		// Obstacle hit with WorldWalls
		if (obj1 instanceof Obstacle && walls2) {
			((Obstacle) obj1).hitWall++;
		}

		if (obj2 instanceof Obstacle && walls1) {
			((Obstacle) obj2).hitWall++;
		}

		// Ball hit car part
		if (ball1) {
			Ball ball = (Ball) obj1;
			// Any car part touch sets initialHit. Contacts with anything that is not a car part,
			// walls included, only add to hittingNonPlayer.
			if (obj2 instanceof CarPart) {
				ball.initialHit = true;
				CarPart c2 = (CarPart) obj2;
				if (c2.isLivePlayerCarPart()) {
					// A hit by the live player's part is flagged aerial when the ball's y is less
					// than 700f * World.SCALE, compared in physics units.
					if (ball.body.getPosition().y < (700f * World.SCALE))
						ball.aerialHit = true;
					ball.hittingPlayer++;
				} else {
					// In possession mode, after the countdowns and before game end, a non-player
					// part whose team differs from the live player's car ends the match with id 3.
					// The hit is still counted below.
					if (worldController.ballPossesionMode && worldController.countdownToStartGame == -1
							&& worldController.countdownToSpawnReset == -1 && worldController.gameEnd == false
							&& c2.getTeam() != (worldController.livePlayer.car.team)) {
						worldController.gameFailedId = 3;
						worldController.matchEnd();
					}

					ball.hittingNonPlayer++;
				}
				// The last team to touch the ball takes possession. The touching car is stored
				// only for teams 0 and 1; any other team value leaves the array unchanged.
				worldController.teamBallPossession = c2.getTeam();
				if (worldController.teamBallPossession == 0)
					worldController.teamBallPossessionPlayer[0] = c2.getCar();
				else if (worldController.teamBallPossession == 1)
					worldController.teamBallPossessionPlayer[1] = c2.getCar();
			} else {
				// Ball hit other objects
				ball.hittingNonPlayer++;
			}
		}

		// Car part hit ball

		if (ball2) {
			// Mirror of the block above with the fixtures swapped, because the Ball may be either
			// fixture of the contact.
			Ball ball = (Ball) obj2;
			if (obj1 instanceof CarPart) {
				ball.initialHit = true;
				CarPart c1 = (CarPart) obj1;
				if (c1.isLivePlayerCarPart()) {
					if (ball.body.getPosition().y < (700f * World.SCALE))
						ball.aerialHit = true;
					ball.hittingPlayer++;
				} else {
					if (worldController.ballPossesionMode && worldController.countdownToStartGame == -1
							&& worldController.countdownToSpawnReset == -1 && worldController.gameEnd == false
							&& c1.getTeam() != (worldController.livePlayer.car.team)) {
						worldController.gameFailedId = 3;
						worldController.matchEnd();
					}

					ball.hittingNonPlayer++;
				}
				worldController.teamBallPossession = c1.getTeam();
				if (worldController.teamBallPossession == 0)
					worldController.teamBallPossessionPlayer[0] = c1.getCar();
				else if (worldController.teamBallPossession == 1)
					worldController.teamBallPossessionPlayer[1] = c1.getCar();
			} else {
				// Ball hit other objects
				ball.hittingNonPlayer++;
			}
		}

		// Glitch move detected
		if (obj1 instanceof DynamicObject && obj2 instanceof GlitchDetector) {
			// The detector's offset is applied once, on first contact. A car part scales it by its
			// car's glitchDistance, so a moveX of 0.5 with glitchDistance 2 becomes 1.0.
			GlitchDetector dir = (GlitchDetector) obj2;

			float x = dir.moveX;
			float y = dir.moveY;

			if (obj1 instanceof CarPart) {
				CarPart part = (CarPart) obj1;
				x *= part.getCar().glitchDistance;
				y *= part.getCar().glitchDistance;
			}

			((DynamicObject) obj1).moveNextFrame(x, y);
			// Moving a car also moves each of its c.wheels wheels, and moving a wheel moves its
			// car, so the linked bodies shift by the same offset.
			if (obj1 instanceof Car) {
				Car c = (Car) obj1;
				for (int i = 0, size = c.wheels; i < size; i++)
					c.wheel[i].moveNextFrame(x, y);
			} else if (obj1 instanceof Wheel) {
				Wheel w = (Wheel) obj1;
				w.car.moveNextFrame(x, y);
			}
		}

		if (obj2 instanceof DynamicObject && obj1 instanceof GlitchDetector) {
			GlitchDetector dir = (GlitchDetector) obj1;

			float x = dir.moveX;
			float y = dir.moveY;

			if (obj2 instanceof CarPart) {
				CarPart part = (CarPart) obj2;
				x *= part.getCar().glitchDistance;
				y *= part.getCar().glitchDistance;
			}

			((DynamicObject) obj2).moveNextFrame(x, y);
			// car2 was computed above from obj2 and is reused here.
			if (car2) {
				Car c = (Car) obj2;
				for (int i = 0, size = c.wheels; i < size; i++)
					c.wheel[i].moveNextFrame(x, y);
			} else if (obj2 instanceof Wheel) {
				Wheel w = (Wheel) obj2;
				w.car.moveNextFrame(x, y);
			}
		}

		// Counts floor contacts per car across all of its parts, so partsHitFloor can exceed one
		// when several parts touch the floor.
		if (obj1 instanceof CarPart && walls2) {
			if (((WorldWalls) obj2).floor == body2) {
				((CarPart) obj1).getCar().partsHitFloor++;
			}
		}

		if (obj2 instanceof CarPart && walls1) {
			if (((WorldWalls) obj1).floor == body1) {
				((CarPart) obj2).getCar().partsHitFloor++;
			}
		}
	}

	/**
	 * Undoes each counter change that beginContact made for the same pair, so counters return to
	 * zero once contacts end. Glitch moves, possession and match endings are not reversed.
	 */
	public void endContact(Contact contact) {

		Body body1 = contact.getFixtureA().getBody();
		Body body2 = contact.getFixtureB().getBody();

		Object obj1 = body1.m_userData;
		Object obj2 = body2.m_userData;

		boolean notSensor1 = contact.getFixtureA().isSensor() == false;
		boolean notSensor2 = contact.getFixtureB().isSensor() == false;
		boolean walls1 = body1.m_userData instanceof WorldWalls;
		boolean walls2 = body2.m_userData instanceof WorldWalls;

		if (obj1 instanceof TouchDaGround && notSensor2) {
			TouchDaGround obj = (TouchDaGround) obj1;
			obj.setIsOnGround(obj.getIsOnGround() - 1);
		}

		if (obj2 instanceof TouchDaGround && notSensor1) {
			TouchDaGround obj = (TouchDaGround) obj2;
			obj.setIsOnGround(obj.getIsOnGround() - 1);
		}

		// Goal hit with Ball
		boolean goal1 = obj1 instanceof Goal;
		if ((goal1 && obj2 instanceof Ball) || (obj1 instanceof Ball && obj2 instanceof Goal)) {
			if (goal1) {
				((Goal) obj1).ballsInGoal--;
			} else {
				((Goal) obj2).ballsInGoal--;
			}
		}

		// Car hit with Car
		if (obj2 instanceof Car && obj1 instanceof Car) {
			Car c1 = (Car) obj1;
			Car c2 = (Car) obj2;

			c1.isTouchingCar--;
			c2.isTouchingCar--;
		}

		boolean ball1 = obj1 instanceof Ball;

		// Ball hit with WorldWalls
		if (ball1 && walls2) {
			Ball ball = (Ball) obj1;
			ball.hitWall--;
			if (((WorldWalls) obj2).floor == body2) {
				ball.hitFloor--;
			}
		}

		boolean ball2 = obj2 instanceof Ball;

		if (ball2 && walls1) {
			Ball ball = (Ball) obj2;
			ball.hitWall--;
			if (((WorldWalls) obj1).floor == body1) {
				ball.hitFloor--;
			}
		}

		// Obstacle hit with WorldWalls
		if (obj1 instanceof Obstacle && walls2) {
			((Obstacle) obj1).hitWall--;
		}

		if (obj2 instanceof Obstacle && walls1) {
			((Obstacle) obj2).hitWall--;
		}

		// Ball hit car part
		if (ball1 && obj2 instanceof CarPart) {
			Ball ball = (Ball) obj1;
			CarPart c2 = (CarPart) obj2;
			if (c2.isLivePlayerCarPart()) {

				ball.hittingPlayer--;
			} else
				ball.hittingNonPlayer--;
		} else if (ball1) {
			// Ball hit other objects
			Ball ball = (Ball) obj1;
			ball.hittingNonPlayer--;
		}

		if (ball2 && obj1 instanceof CarPart) {
			Ball ball = (Ball) obj2;
			CarPart c1 = (CarPart) obj1;
			if (c1.isLivePlayerCarPart()) {

				ball.hittingPlayer--;
			} else
				ball.hittingNonPlayer--;
		} else if (ball2) {
			// Ball hit other objects
			Ball ball = (Ball) obj2;
			ball.hittingNonPlayer--;
		}

		if (obj1 instanceof CarPart && walls2) {
			if (((WorldWalls) obj2).floor == body2) {
				((CarPart) obj1).getCar().partsHitFloor--;
			}
		}

		if (obj2 instanceof CarPart && walls1) {
			if (((WorldWalls) obj1).floor == body1) {
				((CarPart) obj2).getCar().partsHitFloor--;
			}
		}
	}

	/**
	 * Runs for touching contacts before the solver each step. A fresh WorldManifold per call holds
	 * the normal and points in world coordinates. It is keyed by the wall body or the other car
	 * and replaces any earlier entry for that key.
	 */
	public void preSolve(Contact contact, Manifold oldManifold) {
		// Called before Engine resolves the collision

		Body body1 = contact.getFixtureA().getBody();
		Body body2 = contact.getFixtureB().getBody();

		Object obj1 = body1.m_userData;
		Object obj2 = body2.m_userData;

		boolean walls1 = contact.getFixtureA().getBody().m_userData instanceof WorldWalls;
		boolean walls2 = contact.getFixtureB().getBody().m_userData instanceof WorldWalls;

		if (obj1 instanceof Car && walls2) {
			Car obj = (Car) obj1;
			WorldManifold worldManifold = new WorldManifold();
			contact.getWorldManifold(worldManifold);
			obj.hitStaticObject.put(body2, worldManifold);
		}

		if (obj2 instanceof Car && walls1) {
			Car obj = (Car) obj2;
			WorldManifold worldManifold = new WorldManifold();
			contact.getWorldManifold(worldManifold);
			obj.hitStaticObject.put(body1, worldManifold);
		}

		if (obj2 instanceof Car && obj1 instanceof Car) {
			Car c2 = (Car) obj2;
			WorldManifold worldManifold = new WorldManifold();
			contact.getWorldManifold(worldManifold);
			Car c1 = (Car) obj1;
			// Both cars share the same manifold object. Its normal points from fixture A to
			// fixture B, so its direction is relative to c1.
			c1.hitOtherCar.put(c2, worldManifold);
			c2.hitOtherCar.put(c1, worldManifold);
		}
	}

	/**
	 * Reports the contact's peak normal impulse to each Impact side, except a Car touching a Ball.
	 * The scan starts at 0, so impulses {1.5, 4.0} give 4.0 and an impulse with no points gives 0.
	 */
	public void postSolve(Contact contact, ContactImpulse impulse) {
		Body body1 = contact.getFixtureA().getBody();
		Body body2 = contact.getFixtureB().getBody();

		Object obj1 = body1.m_userData;
		Object obj2 = body2.m_userData;

		if (obj1 instanceof Impact && !((obj1 instanceof Car) && obj2 instanceof Ball)) {
			float maxImpulse = 0;
			for (int i = 0; i < impulse.count; i++) {
				if (impulse.normalImpulses[i] > maxImpulse) {
					maxImpulse = impulse.normalImpulses[i];
				}
			}

			((Impact) obj1).setImpact(maxImpulse);
			// Only car-to-car impacts above 300, after scaling by World.rSCALE, mark a non-player
			// car as honked.
			if (maxImpulse * World.rSCALE > 300f && obj1 instanceof Car && obj2 instanceof Car) {
				Car car = (Car) obj1;
				if (!car.isPlayer) {
					car.honked = true;
				}
			}
		}

		if (obj2 instanceof Impact && !((obj2 instanceof Car) && obj1 instanceof Ball)) {
			float maxImpulse = 0;
			for (int i = 0; i < impulse.count; i++) {
				if (impulse.normalImpulses[i] > maxImpulse) {
					maxImpulse = impulse.normalImpulses[i];
				}
			}

			((Impact) obj2).setImpact(maxImpulse);
			if (maxImpulse * World.rSCALE > 300f && obj1 instanceof Car && obj2 instanceof Car) {
				Car car = (Car) obj2;
				if (!car.isPlayer) {
					car.honked = true;
				}
			}
		}
	}
}
