/*
 * Wraps one JBox2D wheel body and its WheelJoint for a car, and applies per-step velocity damping
 * and one-shot position offsets. Online, it records body and joint state into 12-slot ring buffers
 * keyed by the world's timestamp, so updatePhysicsFromCircleBuffer can rewind the wheel to a
 * recent frame. executeStep snapshots the previous values first, then records the frame unless a
 * replay is running, then damps and moves.
 */
package zalvitro;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.WheelJoint;

public class Wheel implements TouchDaGround, CarPart, DynamicObject {
	public Car car;
	public int isOnGround = 0;
	public float torqueDir = 0.0f;
	public Body body;
	/**
	 * Factors multiplied into velocity on each step: a factor of 0.997 keeps 99.7% of the linear
	 * speed per step.
	 */
	public float linearDamping;
	public float angularDamping;
	
	/**
	 * Offsets set by moveNextFrame, applied once in the next executeStep and then cleared.
	 */
	private float moveXnextFrame = 0.0f, moveYnextFrame = 0.0f;
	
	//Per-frame physics state, kept so a replayFrame can restore an earlier step.
	private float[] circleBufferPosX;
	private float[] circleBufferPosY;
	private float[] circleBufferRot;
	private float[] circleBufferVelX;
	private float[] circleBufferVelY;
	private float[] circleBufferAngVel;
	
	/**
	 * Joint solver impulses and the axis vector d, saved so that a rewound frame also restores the
	 * joint's accumulated state.
	 */
	private float[] circleBufferJointImpulse;
	private float[] circleBufferJointMotorImpulse;
	private float[] circleBufferJointSpringImpulse;
	private float[] circleBufferJointDX;
	private float[] circleBufferJointDY;
	
	public float prevX, prevY, prevRot;
	public float prevVelX, prevVelY;
	public float prevAngVel;

	public WheelJoint joint;
	
	public Wheel(Car car){
		this.car = car;
		// The ring buffers exist only online, so the buffer methods need isOnline to be set when
		// the wheel is built.
		if(car.worldController.isOnline)
			initCircleBuffers();
	}

	private void initCircleBuffers() {
		circleBufferPosX = new float[12];
		circleBufferPosY = new float[12];
		circleBufferRot = new float[12];
		circleBufferVelX = new float[12];
		circleBufferVelY = new float[12];
		circleBufferAngVel = new float[12];
		
		circleBufferJointImpulse = new float[12];
		circleBufferJointMotorImpulse = new float[12];
		circleBufferJointSpringImpulse = new float[12];
	    circleBufferJointDX = new float[12];
	    circleBufferJointDY = new float[12];
	}
	
	public void executeStep() {
		updatePrevValues();
		
		// Skipped during a replay so that replayed steps do not overwrite the saved history.
		if(car.worldController.isOnline && !car.worldController.replayFrame)
			updateCircleBufferPhysicsBeforeStep();
		
		body.setAngularVelocity(body.getAngularVelocity()*angularDamping);
		Vec2 vel = body.getLinearVelocity();
		body.setLinearVelocity(new Vec2(vel.x*linearDamping, vel.y*linearDamping));
		
		// Teleports the body by the pending offset while keeping its angle, then clears the offset
		// so it applies only once.
		if(moveXnextFrame != 0.0f || moveYnextFrame != 0.0f){
			Vec2 pos = body.getPosition();
			body.setTransform(new Vec2(pos.x + moveXnextFrame, pos.y + moveYnextFrame),
					body.getAngle());
			resetMoveNextFrame();
		}
	}
	
	public void updatePrevValues(){
		Vec2 pos = body.getPosition();
		Vec2 vel = body.getLinearVelocity();
		prevX = pos.x;
		prevY = pos.y;
		prevRot = body.getAngle();
		prevVelX = vel.x;
		prevVelY = vel.y;
		prevAngVel = body.getAngularVelocity();
	}
	
	/**
	 * Fills all 12 slots with the current body state, so a rewind to any frame yields this state
	 * until real frames overwrite the slots.
	 */
	public void fillCircleBufferPhysics(){
		Vec2 pos = body.getPosition();
		Vec2 vel = body.getLinearVelocity();
		float rotVal = body.getAngle();
		float angVel = body.getAngularVelocity();
		for(int i = 0; i < 12; i++){
			circleBufferPosX[i] = pos.x;
			circleBufferPosY[i] = pos.y;
			circleBufferRot[i] = rotVal;
			circleBufferVelX[i] = vel.x;
			circleBufferVelY[i] = vel.y;
			circleBufferAngVel[i] = angVel;
		}
	}
	
	public void updateCircleBufferPhysicsBeforeStep(){
		if(car.worldController.isOnline){
			// The slot is timeStamp modulo 12: timeStamp 25 writes slot 1, and timeStamp 37 later
			// overwrites it.
			int index = car.worldController.timeStamp%12;
			Vec2 pos = body.getPosition();
			Vec2 vel = body.getLinearVelocity();
			circleBufferPosX[index] = pos.x;
			circleBufferPosY[index] = pos.y;
			circleBufferRot[index] = body.getAngle();
			circleBufferVelX[index] = vel.x;
			circleBufferVelY[index] = vel.y;
			circleBufferAngVel[index] = body.getAngularVelocity();
			circleBufferJointImpulse[index] = (Float) jointField(joint, "m_impulse", null);
			circleBufferJointMotorImpulse[index] = (Float) jointField(joint, "m_motorImpulse", null);
			circleBufferJointSpringImpulse[index] = (Float) jointField(joint, "m_springImpulse", null);
			circleBufferJointDX[index] = ((Vec2) jointField(joint, "d", null)).x;
			circleBufferJointDY[index] = ((Vec2) jointField(joint, "d", null)).y;
		}
	}
	
	public void updatePhysicsFromCircleBuffer(int frame){
		// Only the last 12 recorded frames are distinct; asking for frame 3 after frame 15 was
		// recorded in slot 3 restores frame 15.
		int index = frame%12;
		body.setTransform(new Vec2(circleBufferPosX[index], circleBufferPosY[index]), 
				circleBufferRot[index]);
		body.setLinearVelocity(new Vec2(circleBufferVelX[index], circleBufferVelY[index]));
		body.setAngularVelocity(circleBufferAngVel[index]);
		
		jointField(joint, "m_impulse", circleBufferJointImpulse[index]);
		jointField(joint, "m_motorImpulse", circleBufferJointMotorImpulse[index]);
		jointField(joint, "m_springImpulse", circleBufferJointSpringImpulse[index]);
		((Vec2) jointField(joint, "d", null)).x = circleBufferJointDX[index];
		((Vec2) jointField(joint, "d", null)).y = circleBufferJointDY[index];
	}
	
	//JBox2D 2.2.1.1 keeps these WheelJoint fields private: read (and, given a value, write) them by reflection
	static Object jointField(WheelJoint joint, String name, Float value) {
		// Looks the field up on every call; a given value is written before the read, so the
		// return is the new value. For d, the returned Vec2 is the joint's own object, so callers
		// set its x and y in place.
		try {
			java.lang.reflect.Field field = WheelJoint.class.getDeclaredField(name);
			field.setAccessible(true);
			if (value != null) field.setFloat(joint, value);
			return field.get(joint);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public int getIsOnGround(){
		return isOnGround;
	}
	
	@Override
	public void setIsOnGround(int isOnGround){
		this.isOnGround = isOnGround;
	}

	/**
	 * Delegates the live-part and team checks to the owning car.
	 */
	@Override
	public boolean isLivePlayerCarPart() {
		return car.isLivePlayerCarPart();
	}

	@Override
	public int getTeam() {
		return car.team;
	}

	@Override
	public void resetMoveNextFrame() {
		moveXnextFrame = 0.0f;
		moveYnextFrame = 0.0f;
	}

	/**
	 * Replaces, rather than adds to, any pending offset from an earlier call in the same step.
	 */
	@Override
	public void moveNextFrame(float x, float y) {
		moveXnextFrame = x;
		moveYnextFrame = y;
	}

	@Override
	public Car getCar() {
		return car;
	}
}
