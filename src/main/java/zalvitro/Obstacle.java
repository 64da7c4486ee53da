/*
 * Builds one JBox2D body per obstacle from the per-type tables in ObstacleData, with a circle, a
 * fan of triangles or a single polygon as its shape, and then drives it each step. The owning
 * World supplies the physics world, the scale factor and the live player's car. The car sets the
 * mirroring direction and the spin direction. Each executeStep keeps the body awake and records
 * prevY. It then applies spin, the manual damping, the out-of-room reset and any queued one-frame
 * move, in that order. fixObstacleOnGround uses the prevY recorded there.
 */
package zalvitro;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

public class Obstacle implements DynamicObject, Impact {

	/**
	 * Its user data points back to this Obstacle, so contact code can get from a body to its
	 * obstacle.
	 */
	public Body body;
	private World worldController;
	
	/**
	 * Spawn coordinates are in unscaled units; they are multiplied by World.SCALE both here and in
	 * resetToSpawn.
	 */
	public float spawnX;
	public float spawnY;
	private float spawnA = 0.0f;
	/**
	 * Holds the y position at the start of the latest executeStep, so fixObstacleOnGround can roll
	 * a body back to it.
	 */
	public float prevY;
	private boolean isBouncy;
	/**
	 * Cleared to 0 on every executeStep, so a value given to setImpact lasts only until the next
	 * step.
	 */
	public float impact = 0.0f;
	
	/**
	 * One-shot offset in scaled units, applied by executeStep and then cleared, so each
	 * moveNextFrame call moves the body once.
	 */
	private float moveXnextFrame = 0.0f;
	private float moveYnextFrame = 0.0f;
	/**
	 * Per-step velocity multipliers derived from the table values, used in place of Box2D's own
	 * damping, which is set to 0.
	 */
	private float linearDamping;
	private float angularDamping;
	private float spinTowardsPlayer;
	
	/**
	 * Any positive value lets fixObstacleOnGround cancel a slow upward bounce.
	 */
	public int hitWall = 0;
	
	public Obstacle(float x, float y, int type, World worldController, int dir, float spawnA) {
		
		this.worldController = worldController;

		spawnX = x;
		spawnY = y;
		this.spawnA = spawnA;
		
		spinTowardsPlayer = ObstacleData.obstacleSpinTowardsPlayer[type];
		
		// A dir of 0 means "face like the player's car"; every table x coordinate is multiplied by
		// dir, so -1 mirrors the shape horizontally.
		if(dir==0) {
			dir = this.worldController.livePlayer.car.dir;			
		}
		
		BodyDef bodyDef = new BodyDef();
		if(ObstacleData.obstacleIsStatic[type]) {
			bodyDef.type = BodyType.STATIC;
		}
		else {
			bodyDef.type = BodyType.DYNAMIC;
		}
		bodyDef.position.set(new Vec2((spawnX*World.SCALE), (spawnY*World.SCALE)));
		
		if(ObstacleData.obstacleShapeRadius[type]>0) {
			
			// Define a circle shape for our body
			CircleShape circle = new CircleShape();
			circle.m_radius = (ObstacleData.obstacleShapeRadius[type])*World.SCALE; //to metres

			// Define the fixture with the shape as "circle" and the obstacle's density
			body = this.worldController.b2World.createBody(bodyDef);
			body.createFixture(circle, ObstacleData.obstacleDensity[type]);
		}
		else if(ObstacleData.obstacleChainShapePoints[type]>0) {
			
			body = this.worldController.b2World.createBody(bodyDef);
			
			// A chain of n points gives n-1 triangles, each sharing the middle point, so type 6's
			// four points make three fixtures.
			for (int i = 0; i < ObstacleData.obstacleChainShapePoints[type]-1; i++) {
				//triangle of the center point and two neighbouring chain points
				Vec2[] vertice = new Vec2[3];
				vertice[0] = new Vec2(ObstacleData.obstacleChainShapeMiddleX[type]*dir*World.SCALE, ObstacleData.obstacleChainShapeMiddleY[type]*World.SCALE); //center
				vertice[1] = new Vec2(ObstacleData.obstacleChainShapeX[type][i]*dir*World.SCALE, ObstacleData.obstacleChainShapeY[type][i]*World.SCALE);
				vertice[2] = new Vec2(ObstacleData.obstacleChainShapeX[type][i+1]*dir*World.SCALE, ObstacleData.obstacleChainShapeY[type][i+1]*World.SCALE);
				
				PolygonShape shape = new PolygonShape();
				shape.set(vertice, 3); //3 vertices
				
				FixtureDef fixtureDef = new FixtureDef();
				fixtureDef.shape = shape;
				fixtureDef.friction = ObstacleData.obstacleFriction[type];
				fixtureDef.restitution = ObstacleData.obstacleRestitution[type];
				body.createFixture(fixtureDef);
			}
		}
		else {
			//create vertices array
			Vec2[] vertice = new Vec2[ObstacleData.obstacleShapePoints[type]];
			
			//add points from obstacle data
			for (int i = 0; i < ObstacleData.obstacleShapePoints[type]; i++) {
				vertice[i] = new Vec2(ObstacleData.obstacleShapeX[type][i]*dir*World.SCALE, ObstacleData.obstacleShapeY[type][i]*World.SCALE);
			}
			
			//polygon shape
			PolygonShape shape = new PolygonShape();
			shape.set(vertice, vertice.length);

			//fixture
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = shape;

			//create body
			this.body = this.worldController.b2World.createBody(bodyDef);
			this.body.createFixture(fixtureDef);
		}

		// Only the fixture at the head of the fixture list gets these values here; the chain
		// triangles already received theirs through each FixtureDef.
		body.getFixtureList().setRestitution(ObstacleData.obstacleRestitution[type]);
		isBouncy = (ObstacleData.obstacleRestitution[type]>0)?true:false;
		body.getFixtureList().setFriction(ObstacleData.obstacleFriction[type]);
		body.setLinearDamping(0); //no drag
		body.setAngularDamping(0); //no drag
		body.setBullet(true); //continuous collision detection
		
		// Spreads the table value's distance from 1 three times wider: 0.999 becomes 0.997 and
		// 0.99 becomes 0.97 per step.
		linearDamping = 1 - ((1-ObstacleData.obstacleLinearDamping[type])*3);
		angularDamping = 1 - ((1-ObstacleData.obstacleAngularDamping[type])*3);

		//round mass and inertia down to a multiple of 2^-20
		float e = 1048576f; //2^20
		
		// Chain shapes also have radius 0 and take this path. Circles keep the mass Box2D computed
		// from their density. For example, 0.3 becomes floor(314572.8)/1048576, about 0.29999924.
		if(ObstacleData.obstacleShapeRadius[type]==0) { //polygon shapes
			MassData massData = new MassData();
			massData.mass = (float) Math.floor(ObstacleData.obstacleMass[type]*World.SCALE*World.SCALE*e)/e;
			massData.center.set(new Vec2(0,0));
			// The inertia table entry acts as a factor on mass, scaled by SCALE to the fourth
			// power.
			massData.I = (float) Math.floor(ObstacleData.obstacleInertia[type]*ObstacleData.obstacleMass[type]*World.SCALE*World.SCALE*World.SCALE*World.SCALE*e)/e;
			
			body.setMassData(massData);
		}
		
		// Store this obstacle as the body's user data
		this.body.m_userData = this;

		// The spawn angle is applied only after the mass data is set. updatePrevValues then makes
		// prevY valid before the first step.
		this.body.setTransform(this.body.getPosition(), this.spawnA);
		updatePrevValues();
	}
	
	/**
	 * Keeping the body awake lets the velocity writes below act every step. prevY is taken before
	 * any change made in this step.
	 */
	public void executeStep(boolean isFixedTimeStep) {
		
		body.setAwake(true); //sleepfix
		
		updatePrevValues();

		if(spinTowardsPlayer!=0) {
			
			int dir;
			// Obstacles left of the car get dir 1 and those at or right of it get -1, so the
			// torque and the extra turn point toward the player's side.
			if(body.getPosition().x < worldController.livePlayer.car.body.getPosition().x) {
				dir = 1;
			}
			else {
				dir = -1;
			}
			
			float torque = dir * spinTowardsPlayer;
			body.applyTorque(torque);
			float degree = 4.9999995f;
			// Besides the torque, the angle is forced forward by about 0.0873 rad (4.9999995
			// degrees) every step in that direction.
			this.body.setTransform(this.body.getPosition(), (float) (this.body.getAngle()+Math.toRadians(degree)*dir));
		}

		//manual damping of angular and linear velocity
		body.setAngularVelocity(body.getAngularVelocity()*angularDamping);
		Vec2 vel = body.getLinearVelocity();
		body.setLinearVelocity(new Vec2(vel.x*linearDamping,vel.y*linearDamping));

		impact = 0.0f;

		//check and reset if fallen below ground
		if(body.getPosition().y>World.room_heightS) {
			resetToSpawn();
		}
		
		// The queued move is applied after the fall check, so a body reset this step is still
		// shifted by any pending offset.
		if(moveXnextFrame!=0 || moveYnextFrame!=0) {
			Vec2 currentPosition = body.getPosition();
			body.setTransform(new Vec2(currentPosition.x+moveXnextFrame, currentPosition.y+moveYnextFrame), body.getAngle());
			resetMoveNextFrame();
		}
	}
	
	/**
	 * Example: with hitWall 1, vel.y -2 is zeroed and y restored to prevY, while vel.y -4 or any
	 * positive vel.y is left alone.
	 */
	public void fixObstacleOnGround() {
		//for bouncy obstacles touching a wall: cancel slow upward bounces and restore the previous y
		if(isBouncy) { 
			Vec2 vel = body.getLinearVelocity();
			Vec2 pos = body.getPosition();
			if ((hitWall>0 && vel.y<0) && (vel.y > -3.125f)) {
				body.setLinearVelocity(new Vec2(vel.x, 0.0f));
				body.setTransform(new Vec2(pos.x, prevY), body.getAngle());
			}
		}
	}
	
	public void updatePrevValues() {
		prevY = body.getPosition().y;
	}	
	
	/**
	 * Velocities are cleared as well as position and angle, so a fallen body does not keep its
	 * falling speed.
	 */
	public void resetToSpawn() {
		this.body.setTransform(new Vec2(spawnX*World.SCALE, spawnY*World.SCALE), this.spawnA);
		this.body.setLinearVelocity(new Vec2(0,0));
		this.body.setAngularVelocity(0.0f);
	}
	
	/**
	 * Removes the body from the shared b2World.
	 */
	public void destroy() {
		this.worldController.b2World.destroyBody(body);
	}
	
	@Override
	public void resetMoveNextFrame() {
		moveXnextFrame = 0.0f;
		moveYnextFrame = 0.0f;		
	}

	/**
	 * Replaces rather than adds to any move already queued for this frame.
	 */
	@Override
	public void moveNextFrame(float x, float y) {
		moveXnextFrame = x;
		moveYnextFrame = y;
	}
	
	@Override
	public void setImpact(float impactValue) {
		impact = impactValue;
	}
}
