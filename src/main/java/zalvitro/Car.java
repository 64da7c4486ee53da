/*
 * Simulates one car in a jbox2d world. The car is a polygon body joined to circular wheel bodies
 * by wheel joints. Each executeStep first chooses this tick's inputs, which come from local
 * fields, from networked InputValues keyed by timeStamp % 12, or from a built-in bot that is
 * either rule-based or driven by a NeuralNetwork. It then turns those inputs into jumps, flips,
 * torques, boost velocity, backing-up rotation and raycast shots, and finally advances fuel,
 * cooldowns and timed effects. In online games, 12-slot circular buffers record physics, car state
 * and inputs per timestamp so earlier ticks can be restored, and position corrections are smoothed
 * through a decaying error. The constructor must run createBodies before any step, and it
 * allocates the buffers only when the world is online.
 */
package zalvitro;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.jbox2d.callbacks.RayCastCallback;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.WheelJoint;
import org.jbox2d.dynamics.joints.WheelJointDef;

/**
 * Holds one car's tuning values, copied from the per-type data tables in the constructor, together
 * with the per-tick input, action and cooldown fields that executeStep reads and writes; most
 * fields are public so other code can feed inputs and read state.
 */
public class Car implements TouchDaGround, CarPart, DynamicObject, zalvitro.Impact
{
    public Body body;
    public Wheel[] wheel;
    /**
     * isOnGround is a contact counter written through setIsOnGround, and any value above 0 counts
     * as the body touching ground; wheels is the wheel count taken from CarData.carWheels and
     * sizes the wheel array.
     */
    public int isOnGround = 0, wheels;
    /**
     * Spawn angle in radians passed to setTransform; it stays 0 unless a career start angle
     * replaces it for the player.
     */
    private float spawnA = 0.0000000000f;
    public boolean jumped = false;
    /**
     * Both count down by 50000 per step; a jump sets jumpCd to 500000 (10 steps) and jumpTimer to
     * 1500000, while jumpTimer -1 marks the air flip as spent.
     */
    public int jumpCd = 0, jumpTimer = 0;
    public boolean inputFirstJump = false;
    /**
     * -2 means no second jump this tick; -1, 0 and 1 select the three branches of the flip switch
     * in executeStep.
     */
    public int inputSecondJump = -2;
    /**
     * Requested directions; executeStep and the bot clamp them to [-1, 1] before use.
     */
    public float inputTorqueDir = 0, inputAccelDir = 0;
    public boolean inputBackingUp = false, inputBoosting = false, inputShooting = false, inputHonk = false;
    /**
     * Resolved actions for the current tick, reset at the start of the action stage and rebuilt
     * from the input fields and the grounding state.
     */
    private boolean firstJump = false;
    private int secondJump = -2;
    private float torqueDir = 0;
    private boolean backingUp = false;
    public boolean boosting = false;
    public boolean shooting = false;
    public boolean honked = false;
    /**
     * Set to boostRefillTotalCd whenever boost fires and reduced by 50000 per step; fuel
     * regenerates only while it is 0.
     */
    public float boostRefillCd = 0;
    /**
     * Decremented once per step down to 0 and set back to 2 when moveUp lifts the car.
     */
    public int justCreated = 2;
    /**
     * moveUp lifts body and wheels by 1 physics unit in -y on the next step; while hasNewInputs is
     * false, the one-shot jump and honk inputs are cleared at the start of a step.
     */
    public boolean moveUp = false, hasNewInputs = false;
    /**
     * Both maps are cleared at the start of every executeStep, so they only hold contacts gathered
     * since the previous step.
     */
    public Map<Body, WorldManifold> hitStaticObject = new HashMap<>();
    public Map<Car, WorldManifold> hitOtherCar = new HashMap<>();
    /**
     * closestFraction is the raycast hit fraction from the last shot, or -1 for no hit; the
     * latest* fields copy it once per timestamp.
     */
    public float closestFraction = -1;
    public float latestFraction = -1;
    public int latestShotTimestamp = -1;
    public int latestShotUpdatedTimestamp = -1;
    public boolean shot = false;
    /**
     * Boost fuel stays within 0..100; weapon fuel must be at 100 to fire and drops to 0 on each
     * shot.
     */
    public float boostFuel = 100;
    public int weaponFuel = 100;
    /**
     * Engine-sound style value that chases 100 times the body speed while a wheel is grounded and
     * decays by 200 per step otherwise.
     */
    public float rpm = 0;
    public float impact = 0;
    public byte executedJump = -1; //0=bas cima, 1=bas baixo cima, 2=bas baixo baixo
    /**
     * Snapshot of body position, angle and velocities taken at the start of each step, before
     * inputs are applied.
     */
    public float prevX, prevY, prevRot, prevVelX, prevVelY, prevAngVel;
    /**
     * Delayed second jump: inputSecondJumpCd counts down once per bot step, and when it reaches 0
     * inputSecondJumpAfterCd is copied into inputSecondJump.
     */
    public int inputSecondJumpAfterCd = -2;
    public int inputSecondJumpCd = -1;
    public int isTouchingCar = 0;
    /**
     * addErr* holds the correction measured by errorCalc; updateErrors folds it into err*, which
     * decays by 0.729 per step.
     */
    public float addErrX, addErrY, addErrR,
                errX, errY, errR;
    /**
     * Position and angle saved by savePhysicsForErrorCalc for the next errorCalc comparison.
     */
    private float compareX, compareY, compareR;
    /**
     * Role flags read by the rule-based bot when it picks a target x and decides whether to chase
     * the ball.
     */
    public boolean isGoalie = false, isMidFielder = false, hatesGoalArea = true;
    /**
     * timeOnGround counts consecutive live-play steps with at least one wheel on the ground and
     * drops to 0 otherwise.
     */
    public int partsHitFloor = 0, timeOnGround = 0;
    /**
     * True only for the step in which the car passed room_heightS and was reset to spawn.
     */
    public boolean glitched = false;
    /**
     * The move offsets are applied to the body at the end of the next step and then cleared;
     * addHeight is subtracted from the car's y in the rule-based bot.
     */
    private float moveXnextFrame = 0, moveYnextFrame = 0, addHeight=0;
    /**
     * Recomputed every step: canBackup when the body is on ground and slow, canFlip when fully
     * airborne with a jump available.
     */
    public boolean canBackup = false, canFlip = false;
    public boolean botCanJump = true;
    public boolean botCanBoost = true;
    public boolean botCanShoot = true;
    /**
     * Boost direction offset in degrees; it is mirrored by dir and converted with Math.toRadians
     * when boost velocity is added.
     */
    private float boostDir = 0;
    /**
     * dir is the sign that mirrors shapes, spawn points and bot inputs; dir 1 gives team 0 and any
     * other value gives team 1.
     */
    public int dir, team;
    /**
     * offensivePlay is drawn in [5, 30) and flyingPlay in [0, 10) unless the difficulty override
     * fixes them to 15 and 5.
     */
    public float offensivePlay, flyingPlay;
    public int carType;
    public int playerId;
    private org.jbox2d.dynamics.World b2world;
    public World worldController;
    public boolean forceAIcontrol = false;
    public boolean nerfedBoost = false;
    /**
     * The three *TimeLeft counters use -1 for inactive, lose 1 per step, and switch their flag off
     * when they reach 0.
     */
    public int nerfedBoostTimeLeft = -1;
    public boolean infiniteBoost = false;
    public int infiniteBoostTimeLeft = -1;
    public boolean fasterWeapon = false;
    public int fasterWeaponTimeLeft = -1;
    /**
     * Network inputs for remote cars, keyed by timestamp modulo 12; an entry is used only when its
     * own timeStamp equals the current tick.
     */
    public Map<Integer, InputValues> inputValues = new HashMap<>();
    public boolean isPlayer, easyMode;
    /**
     * AImode is 1 when difficulty is above 0; predictedInputs counts the network inputs applied
     * while predicting outside a replay frame.
     */
    public int AImode = 0, difficulty, predictedInputs;
    /**
     * One threshold per network output, indexed 0 to 6 in the same order as outputs.
     */
    public float[] outputThresholds = new float[7];
    public boolean forceBackup=true, forceSecondJumpOnCrash=true, isStriker = false;
    public NeuralNetwork FNN;
    public boolean switchFNNrandomly = false;
    /**
     * Rerolled with the world's random source, true with probability 0.7, for difficulty-1 bots
     * and on every resetToSpawn.
     */
    private boolean kickoffStrats = false;
    public float accel, angularAccel, colAngularAccel, jumpingForce, flipPower,
            boostForce, boostConsumption, boostRefillTotalCd,
            bulletForce, bulletRange, glitchDistance;
    private float extraBoost, extraBoostPower, shootCooldownMultiplier,
            abductionPower;
    private boolean unlimitedJumps, weaponKnockback;
    public int wepPosDir, wepPosLen, bulletRate;
    private int latestHonk = 0;
    public int wheelsId, boostId, bulletId;
    private boolean jumpRelative;
    /**
     * antiGravity is 1 minus the car's gravity factor and is applied as a per-step vertical
     * velocity change when non-zero.
     */
    private float angularDamping, antiGravity;
    /**
     * Per-step multiplier applied by hand to the body's linear velocity, because Box2D damping is
     * set to 0.
     */
    private float linearDamping;
    /**
     * Circular buffers indexed by timestamp modulo CIRCLE_BUFFER_LENGTH, allocated only in online
     * games.
     */
    private float[] circleBufferPosX, circleBufferPosY, circleBufferRot,
            circleBufferVelX, circleBufferVelY, circleBufferAngVel,
            circleBufferBoostFuel, circleBufferBoostRefillCd,
            circleBufferTorqueDir, circleBufferAccelDir;
    private int[] circleBufferJumpCd, circleBufferJumpTimer,
            circleBufferWeaponFuel,
            circleBufferInputSecondJumpCd, circleBufferInputSecondJumpAfterCd,
            circleBufferNerfedBoostTimeLeft, circleBufferInfiniteBoostTimeLeft,
            circleBufferFasterWeaponTimeLeft, circleBufferJumpingOverBallCd,
            circleBufferSecondJump;
    private boolean[] circleBufferJumped, circleBufferFirstJump,
            circleBufferBackingUp, circleBufferBoosting, circleBufferShooting,circleBufferHonk,
            circleBufferNerfedBoost, circleBufferInfiniteBoost, circleBufferFasterWeapon,
            circleBufferJumpingOverBall, circleBufferFlying;
    public int petId = 0;
    private float PI = 3.1415927f;
    /**
     * Raw network outputs from the most recent network step, after the ±0.999 clamping done in
     * place.
     */
    public float[] lastOutputs;
    private Fixture closestFixture;
    /**
     * World point of the nearest raycast hit, cloned in the callback because Box2D reuses the
     * point it passes in.
     */
    public Vec2 closestPoint;
    public Vec2 latestImpact;
    /**
     * Spawn coordinates in unscaled units; every use multiplies them by World.SCALE.
     */
    public float spawnX, spawnY;
    
    /**
     * Builds the car in order: bot mode, spawn point, team, random play style, difficulty
     * overrides, derived tuning, physics bodies and, when online, the buffers; createBodies needs
     * carType, ids, dir and spawn already assigned.
     */
    public Car(float spawnX, float spawnY, int dir, int carType, int playerId,
            World worldController, int wheelsId, int boostId, int bulletId, int petId,
            boolean isPlayer, int difficulty)
    {
        this.worldController = worldController;
        this.difficulty = difficulty;
        this.easyMode = worldController.easyMode;
        AImode = (difficulty > 0 ? 1 : 0);
        // The career start position replaces the passed spawn only for the player car in a career
        // game that has a custom position.
        if(this.worldController.careerId != -1 && isPlayer)
        {
            int careerId = this.worldController.careerId;
            if(CareerData.careerPlayerHasCustomPosition[careerId])
            {
                // The career x is mirrored around 1120 by dir; for example a start x of 800 stays
                // 800 with dir 1 and becomes 1120 - 320 * -1 = 1440 with dir -1.
                this.spawnX = 1120f - (1120f - CareerData.careerPlayerStartX[careerId]) * dir;
                this.spawnY = CareerData.careerPlayerStartY[careerId];
                spawnA = CareerData.careerPlayerStartA[careerId];
            }else
            {
                this.spawnX = spawnX;
                this.spawnY = spawnY;
            }
        }else
        {
            this.spawnX = spawnX;
            this.spawnY = spawnY;
        }
        this.dir = dir;
        if(dir == 1)
        {
            team = 0;
        }else
        {
            team = 1;
        }
        // Both random draws happen before the difficulty override, so the world's random source
        // advances by two draws for every car whatever its difficulty.
        offensivePlay = (float)this.worldController.random.nextDouble()*25+5;
        flyingPlay = (float)this.worldController.random.nextDouble()*10;
        // Bots at difficulty 1, 3 or 4 get a fixed play style and a forced car, and difficulty 3
        // also forces bulletId 2.
        if(!isPlayer && (difficulty == 1 || difficulty == 3 || difficulty == 4))
        {
            offensivePlay = 15f;
            flyingPlay = 5;
            if(difficulty == 4)
            {
                carType = 3;
            }else if(difficulty == 3)
            {
                carType = 15;
                bulletId = 2;
            }else
            {
                carType = 10;
                switchFNNrandomly = true;
                // 30% of draws turn kickoff networks off and 70% turn them on.
                if(this.worldController.random.nextDouble() >= 0.7)
                {
                    kickoffStrats = false;
                }else
                {
                    kickoffStrats = true;
                }
                // These assignments change the parameters, which are copied into the fields below,
                // so the forced ids take effect.
                wheelsId = 0;
                boostId = 0;
                bulletId = 0;
            }
        }
        // Assigned after the override block so a forced carType is the one used for every table
        // lookup below.
        this.carType = carType;
        this.playerId = playerId;
        this.b2world = worldController.b2World;
        this.wheelsId = wheelsId;
        this.boostId = boostId;
        this.bulletId = bulletId;
        this.petId = petId;
        this.isPlayer = isPlayer;
        // Mass of body plus all wheels divided by 1200; for example a 1000 body with two 100
        // wheels gives 1200/1200 = 1, and heavier builds scale every force up by the same ratio.
        float totalWeightFactor = (CarData.carMass[carType] + WheelData.wheelMass[wheelsId]*CarData.carWheels[carType])/1200;
        // Wheel drive torque grows with total weight and wheel radius, so larger wheels get more
        // torque.
        accel = (CarData.carAccel[carType]+WheelData.wheelAccel[wheelsId]+PetsData.petExtraAccel[petId])*totalWeightFactor*WheelData.wheelShapeRadius[wheelsId]/8;
        angularAccel = (CarData.carAngularAccel[carType]+PetsData.petExtraAgilty[petId])*totalWeightFactor;
        colAngularAccel = 0.2f*totalWeightFactor;
        jumpingForce = (WheelData.wheelJumpingForce[wheelsId]+PetsData.petExtraJump[petId])*totalWeightFactor;
        flipPower = 0.1f*totalWeightFactor;
        boostForce = BoostData.boostForce[boostId];
        // Pet boost bonus lowers consumption, floored to a whole number; for example 30 / (1 +
        // 0.5) = 20.
        boostConsumption = (float)Math.floor(BoostData.boostConsumption[boostId]/(1f+PetsData.petExtraBoost[petId]));
        boostRefillTotalCd = BoostData.boostRefillCd[boostId];
        boostDir = CarData.carBoostDir[carType];
        bulletForce = BulletData.bulletForce[bulletId]+PetsData.petExtraShootingPower[petId];
        bulletRange = BulletData.bulletRange[bulletId];
        bulletRate = BulletData.bulletRate[bulletId];
        wepPosLen = CarData.carWepPosLen[carType];
        wepPosDir = CarData.carWepPosDir[carType];
        // Converted with rSCALE, unlike the spawn values, which are multiplied by SCALE.
        this.addHeight = CarData.carAddHeight[carType]/World.rSCALE;
        jumpRelative = CarData.carJumpRelative[carType];
        antiGravity = 1-CarData.carGravity[carType];
        extraBoost = CarData.carBoost[carType];
        extraBoostPower = CarData.carExtraBoostPower[carType];
        glitchDistance = CarData.carGlitchDistance[carType];
        shootCooldownMultiplier = CarData.carShootCooldownMultiplier[carType];
        unlimitedJumps = CarData.carUnlimitedJumps[carType];
        weaponKnockback = CarData.carWeaponKnockback[carType];
        abductionPower = CarData.carAbductionPower[carType];
        // These fields are declared at the end of the class; they are set here so each new car
        // starts with no jump-over and no flying state.
        jumpingOverBall = false;
        jumpingOverBallCd = -1;
        flying = false;
        if(AImode == 1)
        {
            // Only AImode 1 loads a network; the network branch in executeStep is also guarded by
            // AImode == 1.
            FNN = NeuralNetworkWeights.getFNNSoloist();
        }
        createBodies();
        if(this.worldController.isOnline)
        {
            // Every circle-buffer method indexes these arrays, so in offline games none of them
            // may be called.
            initCircleBuffers();
        }
    }
    
    /**
     * Allocates every buffer with 12 slots, matching CIRCLE_BUFFER_LENGTH, and seeds them so that
     * restoring any slot before it has been written gives the spawn physics and inactive sentinels
     * instead of zeros.
     */
    private void initCircleBuffers()
    {
        circleBufferPosX = new float[12];
        circleBufferPosY = new float[12];
        circleBufferRot = new float[12];
        circleBufferVelX = new float[12];
        circleBufferVelY = new float[12];
        circleBufferAngVel = new float[12];
        circleBufferJumpCd = new int[12];
        circleBufferJumped = new boolean[12];
        circleBufferJumpTimer = new int[12];
        circleBufferBoostFuel = new float[12];
        circleBufferBoostRefillCd = new float[12];
        circleBufferWeaponFuel = new int[12];
        circleBufferFirstJump = new boolean[12];
        circleBufferSecondJump = new int[12];
        circleBufferTorqueDir = new float[12];
        circleBufferAccelDir = new float[12];
        circleBufferBackingUp = new boolean[12];
        circleBufferBoosting = new boolean[12];
        circleBufferShooting = new boolean[12];
        circleBufferHonk = new boolean[12];
        circleBufferNerfedBoost = new boolean[12];
        circleBufferNerfedBoostTimeLeft = new int[12];
        circleBufferInfiniteBoost = new boolean[12];
        circleBufferInfiniteBoostTimeLeft = new int[12];
        circleBufferFasterWeapon = new boolean[12];
        circleBufferFasterWeaponTimeLeft = new int[12];
        circleBufferJumpingOverBall = new boolean[12];
        circleBufferJumpingOverBallCd = new int[12];
        circleBufferFlying = new boolean[12];
        circleBufferInputSecondJumpAfterCd = new int[12];
        circleBufferInputSecondJumpCd = new int[12];
        fillCircleBufferPhysics();
        fillCircleBufferCarState();
        fillCircleBufferInputs();
    }
    
    /**
     * Creates the dynamic body and its wheels in the world, sets mass and inertia by hand, places
     * the wheels rotated by the spawn angle, and links each wheel with a suspension joint.
     */
    private void createBodies()
    {
        BodyDef BDef = new BodyDef();
        BDef.type = BodyType.DYNAMIC;
        BDef.position.set(new org.jbox2d.common.Vec2(spawnX*World.SCALE,spawnY*World.SCALE)); //x,y do mundo de fisica
        org.jbox2d.common.Vec2[] shapePoints = new org.jbox2d.common.Vec2[CarData.carShapePoints[carType]];
        for(int j=0;j<CarData.carShapePoints[carType];j++)
        {
            // Shape x is multiplied by dir, so a dir -1 car is the mirror image of its table
            // shape.
            shapePoints[j] = new org.jbox2d.common.Vec2(CarData.carShapeX[carType][j]*dir*World.SCALE,CarData.carShapeY[carType][j]*World.SCALE);
        }
        PolygonShape bodyShape = new PolygonShape();
        bodyShape.set(shapePoints, shapePoints.length);
        FixtureDef FrameFDef = new FixtureDef();
        FrameFDef.shape = bodyShape;
        body = b2world.createBody(BDef);
        body.createFixture(FrameFDef);
        body.getFixtureList().setRestitution(CarData.carRestitution[carType]);
        body.getFixtureList().setFriction(CarData.carFriction[carType]);
        // Box2D damping is switched off here and replaced by the per-step velocity multipliers
        // computed below, 1 - (1 - f) * 3; for example f = 0.99 gives 0.97.
        body.setLinearDamping(0);
        body.setAngularDamping(0);
        body.setBullet(true);
        float f = CarData.carLinearDamping[carType];
        this.linearDamping = 1-(1-f)*3;
        f = CarData.carAngularDamping[carType];
        this.angularDamping = 1-(1-f)*3;
        // Raycasts and contact code recognise the car through this userData; shootBullet uses it
        // to skip the shooter's own body.
        body.m_userData = this;
        MassData md = new MassData();
        // Mass scales with SCALE squared and is floored to a multiple of 1/1048576 (2^-20), so it
        // takes the same value on every device.
        md.mass = (float)(Math.floor(CarData.carMass[carType]*World.SCALE*World.SCALE*1048576)/1048576);
        md.center.set(new org.jbox2d.common.Vec2(CarData.carMassShiftX[carType]*World.SCALE*dir,CarData.carMassShiftY[carType]*World.SCALE));
        // Moment of inertia is the table factor times mass times SCALE to the fourth power,
        // quantised the same way.
        md.I = (float)(Math.floor(CarData.carInertia[carType]*CarData.carMass[carType]*World.SCALE*World.SCALE*World.SCALE*World.SCALE*1048576)/1048576);
        body.setMassData(md);
        // The spawn angle is applied after the mass data so the body rotates around the shifted
        // centre.
        body.setTransform(body.getPosition(), spawnA);
        this.updatePrevValues();
        wheels = CarData.carWheels[carType];
        wheel = new Wheel[wheels];
        for(int j=0;j<wheels;j++)
        {
            wheel[j] = new Wheel(this);
            BodyDef EDef1 = new BodyDef();
            EDef1.type = BodyType.DYNAMIC;
            // Wheel position is the spawn point plus the table offset (wheelX * dir, wheelY)
            // rotated by spawnA; with spawnA 0 it is simply (spawnX + wheelX * dir, spawnY +
            // wheelY), scaled.
            EDef1.position.set(new org.jbox2d.common.Vec2((spawnX+(float)Math.cos(spawnA)*CarData.carWheelX[carType][j]*dir-(float)Math.sin(spawnA)*CarData.carWheelY[carType][j])*World.SCALE,(spawnY+(float)Math.sin(spawnA)*CarData.carWheelX[carType][j]*dir+(float)Math.cos(spawnA)*CarData.carWheelY[carType][j])*World.SCALE));
            CircleShape wheelPoly = new CircleShape();
            wheelPoly.m_radius = WheelData.wheelShapeRadius[wheelsId]*World.SCALE;
            wheel[j].body = b2world.createBody(EDef1);
            // The 0.5 density only creates the fixture; setMassData below overrides the resulting
            // mass.
            wheel[j].body.createFixture(wheelPoly, 0.5f);
            wheel[j].body.getFixtureList().setRestitution(WheelData.wheelRestitution[wheelsId]);
            wheel[j].body.getFixtureList().setFriction(WheelData.wheelFriction[wheelsId]);
            wheel[j].body.setLinearDamping(0);
            wheel[j].body.setAngularDamping(0);
            wheel[j].body.setBullet(true);
            f = WheelData.wheelLinearDamping[wheelsId];
            wheel[j].linearDamping = 1-(1-f)*3;
            wheel[j].angularDamping = WheelData.wheelAngularDamping[wheelsId];
            // The wheel angular damping is converted with the same 1 - (1 - f) * 3 formula as the
            // body's.
            wheel[j].angularDamping = 1-(1-wheel[j].angularDamping)*3;
            wheel[j].body.m_userData = wheel[j];
            MassData md0 = new MassData();
            md0.mass = (float)(Math.floor(WheelData.wheelMass[wheelsId]*World.SCALE*World.SCALE*1048576)/1048576);
            md0.center.set(new org.jbox2d.common.Vec2(0,0));
            md0.I = (float)(Math.floor(WheelData.wheelInertia[wheelsId]*WheelData.wheelMass[wheelsId]*World.SCALE*World.SCALE*World.SCALE*World.SCALE*1048576)/1048576);
            wheel[j].body.setMassData(md0);
            wheel[j].updatePrevValues();
            WheelJointDef wheelJD0 = new WheelJointDef();
            // initialize takes the axis in world coordinates, here (0, 1), and stores it relative
            // to the car body as the suspension direction.
            org.jbox2d.common.Vec2 axis = new org.jbox2d.common.Vec2(0,1);
            wheelJD0.initialize(body, wheel[j].body, wheel[j].body.getWorldCenter(), axis);
            // Suspension stiffness from the wheel table tripled; damping ratio comes from the
            // table unchanged.
            wheelJD0.frequencyHz = WheelData.wheelSuspensionForce[wheelsId]*3;
            wheelJD0.dampingRatio = WheelData.wheelSuspensionDamping[wheelsId];
            wheelJD0.motorSpeed = 0;
            // The motor is enabled but has zero torque and speed; drive comes from the applyTorque
            // calls in executeStep.
            wheelJD0.maxMotorTorque = 0;
            wheelJD0.enableMotor = true;
            wheelJD0.collideConnected = false;
            wheel[j].joint = (WheelJoint)b2world.createJoint(wheelJD0);
            if(worldController.isOnline)
            {
                wheel[j].fillCircleBufferPhysics();
            }
        }
        
    }
    
    /**
     * Advances the car one tick in five stages: bookkeeping, input selection (network, bot or
     * existing fields), resolving inputs into actions from the grounding state, applying forces
     * and velocity changes, and updating counters; predicting skips error smoothing and counts
     * predicted network inputs.
     */
    public void executeStep(boolean predicting)
    {
        // Wheels step first so their state is current before the car reads their isOnGround
        // counters below.
        for(int s=0;s<wheels;s++)
        {
            wheel[s].executeStep();
        }
        resetCollisionMaps();
        // The prev* snapshot and, online, the buffer slot for this timestamp capture the state
        // before this tick changes anything.
        updatePrevValues();
        if(worldController.isOnline)
        {
            // During a replay frame the buffers are left alone, so re-simulating a tick does not
            // overwrite the recorded state it started from.
            if(!worldController.replayFrame)
            {
                updateCircleBufferPhysicsBeforeStep();
                updateCircleBufferCarState();
                updateCircleBufferInputs();
            }
            if(!predicting)
            {
                updateErrors();
            }
        }
        float diffX,diffY;
        // Abduction pulls the ball toward the car within 200 unscaled units; beyond 100 on an axis
        // the pull is power/diff, inside it is 0.01 * power with the sign of diff, and both give
        // 0.01 * power at exactly 100.
        if(((World.freePlay || worldController.gameMode != -1) && abductionPower > 0))
        {
            Vec2 ballBodyPos = worldController.activeBall.body.getPosition(),
            carBodyPos = body.getPosition();
            diffX = carBodyPos.x - ballBodyPos.x;
            diffY = carBodyPos.y - ballBodyPos.y;
            // Dividing by SCALE turns the physics distance into the unscaled units the 200 and 100
            // limits use.
            diffX /= World.SCALE;
            diffY /= World.SCALE;
            if(Math.sqrt(diffX*diffX+diffY*diffY) < 200)
            {
                float xf, yf;
                if(Math.abs(diffX) > 100)
                {
                    xf = (1/diffX) * abductionPower;
                }else
                {
                    xf = abductionPower * 0.01f * Math.signum(diffX);
                }
                if(Math.abs(diffY) > 100)
                {
                    yf = (1/diffY) * abductionPower;
                }else
                {
                    yf = abductionPower * 0.01f * Math.signum(diffY);
                }
                worldController.activeBall.body.applyForceToCenter(new Vec2(xf,yf));
            }
        }
        // frozen during the countdown for the cars it applies to
        boolean canMove = true;
        if(worldController.countdownToStartGame != -1)
        {
            // During the countdown the player and its team are frozen, and any other car is frozen
            // unless noCountdownMode is on.
            if(isPlayer || team == worldController.livePlayer.car.team || !worldController.noCountdownMode)
            {
                canMove = false;
            }
        }
        // After the game ends every car except the live player's loses its held inputs.
        if(worldController.gameEnd && playerId != worldController.livePlayer.playerId)
        {
            inputAccelDir = 0;
            inputBackingUp = false;
            inputBoosting = false;
            inputShooting = false;
            inputTorqueDir = 0;
            inputHonk = false;
        }
        // Manual damping is applied before any new force, so forces added this tick are not damped
        // until the next one.
        body.setAngularVelocity(body.getAngularVelocity()*angularDamping);
        Vec2 v = body.getLinearVelocity();
        body.setLinearVelocity(new Vec2(v.x*linearDamping, v.y*linearDamping));
        // Jump and honk are one-shot: unless new inputs were flagged since the last step, they are
        // cleared; the flag is consumed either way.
        if(!this.hasNewInputs)
        {
            inputFirstJump = false;
            inputSecondJump = -2;
            inputHonk = false;
        }else
        {
            this.hasNewInputs = false;
        }
        if(worldController.isOnline)
        {
            // Remote cars take inputs from the network map when an entry exists for this tick.
            if(playerId != worldController.livePlayer.playerId)
            {
                if(inputValues.containsKey(worldController.timeStamp % 12))
                {
                    InputValues iv = inputValues.get(worldController.timeStamp % 12);
                    // Slots are reused every 12 ticks, so the stored timestamp must match; for
                    // example ticks 13 and 25 share slot 1.
                    if(iv.timeStamp == worldController.timeStamp)
                    {
                        inputFirstJump = iv.inputFirstJump;
                        inputSecondJump = iv.inputSecondJump;
                        inputTorqueDir = iv.inputTorqueDir;
                        inputAccelDir = iv.inputAccelDir;
                        inputBackingUp = iv.inputBackingUp;
                        inputBoosting = iv.inputBoosting;
                        inputShooting = iv.inputShooting;
                        // latestHonk lets a honk through only once per timestamp, so re-simulating
                        // an earlier tick cannot sound it again.
                        if(worldController.timeStamp > latestHonk)
                        {
                            inputHonk = iv.inputHonk;
                            latestHonk = worldController.timeStamp;
                        }
                        if(predicting && !worldController.replayFrame)
                        {
                            predictedInputs++;
                        }
                    }
                }
            }
        }
        // Up to wheels - 2 wheels may be off the ground while the car still counts as grounded;
        // with 4 wheels a third lifted wheel ungrounds it, with 2 either wheel does, and a
        // wheelless car is never grounded and always airborne.
        boolean isGrounded = wheels != 0;
        int k = wheels-2;
        boolean isAirborne = true;
        for(int u=0;u<wheels;u++)
        {
            if(wheel[u].isOnGround > 0)
            {
                isAirborne = false;
            }else
            {
                if(k>0)
                {
                    k--;
                }else
                {
                    isGrounded = false;
                }
            }
        }
        // Bot control for non-player cars or when forced; inputs are cleared first so every bot
        // decision starts from zero.
        if(!isPlayer || forceAIcontrol)
        {
            if(!worldController.gameEnd)
            {
                inputTorqueDir = 0;
                inputAccelDir = 0;
                inputBackingUp = false;
                inputBoosting = false;
                inputShooting = false;
                // The bot acts only when the car can move and no spawn-reset countdown is running.
                if(canMove && worldController.countdownToSpawnReset == -1)
                {
                    Vec2 vec = body.getPosition();
                    float carX, carY, carR;
                    carX = vec.x;
                    float ballX = worldController.activeBall.body.getPosition().x;
                    // The rule-based bot runs for AImode 0, when the car is past the ball on its
                    // own dir side, or for a striker; difficulty 2 never uses it and goes to the
                    // network branch.
                    if((AImode == 0 || this.dir*carX > this.dir*ballX || isStriker) && difficulty != 2)
                    {
                        carY = vec.y-addHeight;
                        carR = body.getAngle();
                        vec = body.getLinearVelocity();
                        float carVelX = vec.x, carVelY = vec.y;
                        float ballY = worldController.activeBall.body.getPosition().y,
                        ballVelX = worldController.activeBall.body.getLinearVelocity().x,
                        ballVelY = worldController.activeBall.body.getLinearVelocity().y;
                        boolean ballNearBounds = false;
                        // Ball within 4 units of the left wall side or beyond 31 counts as near
                        // the bounds and blocks the jump-over and flying manoeuvres.
                        if(ballX < 4 || ballX > 31)
                        {
                            ballNearBounds = true;
                        }
                        // Angle wrapped into [0, 2π); for example -0.5 becomes about 5.78.
                        carR = mod(carR, PI*2);
                        // The jump-over manoeuvre expires after its countdown; setting the
                        // countdown to 0 elsewhere ends it on the next step.
                        if(jumpingOverBallCd != -1)
                        {
                            jumpingOverBallCd--;
                            if(jumpingOverBallCd<=0)
                            {
                                jumpingOverBallCd = -1;
                                jumpingOverBall = false;
                            }
                        }
                        // When the delay runs out the scheduled flip direction becomes this tick's
                        // second-jump input.
                        if(inputSecondJumpCd != -1)
                        {
                            inputSecondJumpCd--;
                            if(inputSecondJumpCd<=0)
                            {
                                inputSecondJumpCd = -1;
                                inputSecondJump = inputSecondJumpAfterCd;
                            }
                        }
                        // The bot chases unless it is a goalie with the ball past the threshold,
                        // or the ball is moving in dir faster than offensivePlay while the car is
                        // not close to it; otherwise it falls back.
                        if(!(isGoalie && this.dir*ballX > this.dir*(1120-this.dir*(280+280))*World.SCALE)
                            && !(this.dir*ballVelX > offensivePlay && (Math.abs(carX-ballX) > 1 || Math.abs(carY-ballY) > 3)))
                        {
                            // The 0.01 keeps the divisor non-zero; offensivePlay 15 gives extraKP
                            // near 1, and lower values make the push stronger.
                            float extraKP = (15f/(offensivePlay+0.01f));
                            float pushForce = 0;
                            if(this.dir*ballX > this.dir*(1120-this.dir*448)*World.SCALE)
                            {
                                // Near the threshold the bot adds push based on ball vertical
                                // speed and on the x-speed difference times the height gap.
                                pushForce = Math.abs(0.15f*ballVelY) + Math.abs(carVelX-ballVelX)*Math.abs(carY-ballY)*0.2f*extraKP;
                            }
                            float targetPosX;
                            // Midfielders hold a fixed x when the ball is deep on one side,
                            // goal-area-averse bots hold another fixed x on the other side, and
                            // all others aim at the ball's x.
                            if(isMidFielder && this.dir*ballX > this.dir*(1120+this.dir*336)*World.SCALE)
                            {
                                targetPosX = (1120+this.dir*(280+56))*World.SCALE;
                            }else if(hatesGoalArea && this.dir*ballX < this.dir*(1120-this.dir*224)*World.SCALE)
                            {
                                targetPosX = (1120-this.dir*(280-56))*World.SCALE;
                            }
                            else
                            {
                                targetPosX = ballX;
                            }
                            // Proportional drive toward the target with a dir bias; for example
                            // carX 10, target 12, dir 1 and no push give 2 - 1.25 = 0.75, while a
                            // 3-unit gap gives 1.75, later clamped to 1.
                            inputAccelDir = -(carX - targetPosX) - this.dir*(0.25f+pushForce);
                        }else if(hatesGoalArea)
                        {
                            // fall back towards the own goal
                            inputAccelDir = -(carX - (1120-this.dir*World.room_width*0.1f)*World.SCALE);
                        }else
                        {
                            // Without goal-area aversion the bot retreats to a point farther along
                            // the room width than the one above.
                            inputAccelDir = -(carX - (1120-this.dir*World.room_width*0.4f)*World.SCALE);
                        }
                        if(easyMode)
                        {
                            // Easy bots drive at half strength and never boost.
                            inputAccelDir *= 0.5;
                        }else if(botCanBoost)
                        {
                            // Compared before the clamp, so the raw drive must exceed 75 /
                            // offensivePlay; with offensivePlay 15 the car must be more than 5
                            // units from its target.
                            if(isGrounded && boostFuel > 75 && inputAccelDir*dir > (75/(offensivePlay+0.01f)))
                            {
                                inputBoosting = true;
                            }
                        }
                        if(inputAccelDir>1)
                        {
                            inputAccelDir=1;
                        }else if(inputAccelDir<-1)
                        {
                            inputAccelDir=-1;
                        }
                        inputAccelDir = inputAccelDir>1?1:(inputAccelDir<-1?-1:inputAccelDir);
                        // Easy bots try jump logic on only about 10% of steps, drawing from
                        // Math.random, not the world's random source.
                        if(botCanJump && (!easyMode || Math.random() < 0.1))
                        {
                            // Jump at an incoming ball that is more than 0.7 above (smaller y),
                            // closing faster than 8 and due to arrive within the window, or at a
                            // ball almost straight overhead while the car is not moving backward
                            // faster than 3.
                            if(ballY+0.7 < carY && dir*(ballVelX-carVelX)<-8 && Math.abs(ballX-carX)+Math.abs(ballVelY*0.2)<Math.abs(ballVelX-carVelX) * 0.3 || Math.abs(ballX-carX)<0.7 && ballY+ballVelY*0.2f+0.05 < carY && dir*carVelX>-3)
                            {
                                // Only if the ball is no more than 1.5 above and at least 0.2
                                // ahead in dir.
                                if(ballY+1.5 > carY && dir*(ballX-carX)>0.2)
                                {
                                    inputFirstJump = true;
                                    if(!easyMode)
                                    {
                                        // In this zone the bot double-jumps straight up when the
                                        // ball is more than 1 above, otherwise it schedules a
                                        // forward flip 8 steps later.
                                        if(dir*ballX < (1120-dir*784)*dir*World.SCALE)
                                        {
                                            if(ballY+1<carY)
                                            {
                                                inputSecondJump = 0;
                                            
                                            }else if(inputSecondJumpCd == -1)
                                            {
                                                inputSecondJumpAfterCd = dir;
                                                inputSecondJumpCd = 8;
                                            }
                                        }else
                                        if(dir*carVelX>3)
                                        {
                                            if(ballY+1<carY)
                                            {
                                                inputSecondJump = 0;
                                            }else if(ballY + 0.5 > carY && Math.abs(ballX-carX)>1 && inputSecondJumpCd == -1)
                                            {
                                                inputSecondJumpAfterCd = dir;
                                                inputSecondJumpCd = 5;
                                            }
                                        }
                                        else if(inputSecondJumpCd == -1)
                                        {
                                            inputSecondJumpAfterCd = dir;
                                            inputSecondJumpCd = 5;
                                        }
                                    }
                                }
                            }
                            // Jump over a ball that is behind the car, not rising or falling fast,
                            // and closing within 0.3 s of relative speed or already within 1 unit.
                            if(!ballNearBounds && ballY+1.5 > carY && (Math.abs(ballVelY)<10) &&
                            dir*(ballX-carX)<-0.2 &&
                            ((ballVelX-carVelX)*dir>1 ||
                            this.dir*ballVelX<0 && (ballVelX-carVelX)*dir>-1) &&
                            (Math.abs(ballX-carX)<Math.abs(ballVelX-carVelX)*0.3 ||
                            Math.abs(ballX-carX)<1))
                            {
                                inputFirstJump = true;
                                if((ballVelX-carVelX)*dir>-10)
                                {
                                    inputSecondJump = 0;
                                }
                                if((ballVelX-carVelX)*dir>-7)
                                {
                                    // The jump-over state lasts 40 steps from the ground and 20
                                    // from the air.
                                    jumpingOverBall = true;
                                    if(isGrounded)
                                    {
                                        jumpingOverBallCd = 40;
                                    }else
                                    {
                                        jumpingOverBallCd = 20;
                                    }
                                }
                            }
                            // While jumping over, non-easy bots rotate toward upside down (angle
                            // π), boost once within 1.5 rad of it, and end the manoeuvre as soon
                            // as the ball is ahead again.
                            if(jumpingOverBall)
                            {
                                if(!easyMode)
                                {
                                    if(Math.abs(carR - PI)>1)
                                    {
                                        if(carR < PI)
                                        {
                                            inputTorqueDir = (-Math.abs(carR)/PI)*dir;
                                        }else
                                        {
                                            inputTorqueDir = -dir;
                                        }
                                    }
                                    if(Math.abs(carR - PI)<1.5)
                                    {
                                        inputBoosting = true;
                                    }
                                }
                                if((ballX-carX)*dir > 0)
                                {
                                    jumpingOverBallCd = 0;
                                }
                            }
                            // Touching another car while driving makes the bot jump and schedule a
                            // flip 3 steps later in the direction it is driving.
                            if(isTouchingCar > 0 && inputAccelDir != 0)
                            {
                                inputFirstJump = true;
                                if(inputSecondJumpCd == -1)
                                {
                                    if(inputAccelDir > 0)
                                    {
                                        inputSecondJumpAfterCd = 1;
                                        inputSecondJumpCd = 3;
                                    }else
                                    {
                                        inputSecondJumpAfterCd = -1;
                                        inputSecondJumpCd = 3;
                                    }
                                }
                            }
                        }
                        // Backing up is always requested; executeStep grants it only when
                        // canBackup holds.
                        inputBackingUp = true;
                        // When the body touches ground at an angle between 0.4π and 1.6π, the bot
                        // torques in dir to right the car.
                        if(isOnGround > 0 && carR < PI*1.6 && carR > PI*0.4)
                        {
                            inputTorqueDir = dir;
                        }
                        // Flying state persists until any wheel touches ground; it starts only
                        // with fuel above 50, no jump-over in progress, and the ball ahead within
                        // flyingPlay + 2 horizontally and flyingPlay + 4 vertically.
                        if(!easyMode && flyingPlay > 0)
                        {
                            if(!isAirborne)
                            {
                                flying = false;
                            }
                            if(!ballNearBounds && (
                            flying || boostFuel>50 && !jumpingOverBall && (Math.abs(carX-ballX)<flyingPlay+2 &&
                            (ballX-carX)*dir>carVelX*0.1*dir &&
                            (Math.signum(carVelX-ballVelX)!=Math.signum(carX-ballX)||Math.abs(carVelX-ballVelX)<0.1) &&
                            carY - ballY < flyingPlay+4)))
                            {
                                flying = true;
                                // A ball more than 2 above, not falling fast, triggers a double
                                // jump when the car's x speed is small compared with the height
                                // gap.
                                if(ballY+2 < carY && ballVelY < 10 && Math.abs(carVelX) < ballY-carY+10)
                                {
                                    inputFirstJump = true;
                                    inputSecondJump = 0;
                                }
                                if(isAirborne)
                                {
                                float a = 0.1f;
                                
                                // The lead factor for the ball's vertical relative speed doubles
                                // to 0.2 unless the ball moves toward +y.
                                if(ballVelY > 0)
                                {
                                    a = 0.1f;
                                }else
                                {
                                    a = 0.2f;
                                }
                                float targetAngle;
                                if(!((ballX-carX)*dir>-0.5))
                                {
                                    // Aim at the ball's predicted position, offset by 0.3
                                    // horizontally and vertically when the ball is behind the car
                                    // and by 0.1 otherwise.
                                    targetAngle = (float)Math.atan2((ballVelY-carVelY)*a+ballY+0.3f-carY, ballX+(ballVelX-carVelX)*0.2f-this.dir*0.3f-carX);
                                }else
                                {
                                    targetAngle = (float)Math.atan2((ballVelY-carVelY)*a+ballY-0.1f-carY, ballX+(ballVelX-carVelX)*0.2f-this.dir*0.1f-carX);
                                }
                            
                                // Converts the aim into an angle relative to the car's facing and
                                // wraps it into [-π, π); for dir -1 the facing offset is -π, so
                                // the car angle is measured as if mirrored.
                                targetAngle = mod(targetAngle - (body.getAngle() - ((this.dir*PI-PI)*0.5f)) + PI, PI*2) - PI;
                                // Boost and turn when the ball is less than 1 above the car in y,
                                // or when the aim is within 1 rad and the ball is ahead; turn
                                // strength is the clamped angle.
                                if((ballY-1<carY) ||    
                                (Math.abs(targetAngle)<1 && (ballX-carX)*dir>0))
                                {
                                    inputBoosting = true;
                                    inputTorqueDir = targetAngle>1?1:(targetAngle < -1?-1:targetAngle);
                                }
                            }
                            }
                        }
                        
                        
                        // With no other rotation request, an airborne car moving toward +y
                        // (opposite the jump force) is torqued back toward angle 0.
                        if(!jumpingOverBall && inputTorqueDir==0 && isAirborne && carVelY>0.1)
                        {
                            // rotate back towards angle 0
                            if(carR < PI)
                            {
                                // For example carR = π/2 gives -0.5 and carR = 3π/2 gives (2π -
                                // 3π/2)/π = 0.5.
                                inputTorqueDir = -carR/PI;
                            }else
                            {
                                inputTorqueDir = (PI+PI-carR)/PI;
                            }
                        }
                        // The rule-based bot fires while grounded when fast in dir or when driving
                        // against dir.
                        if(botCanShoot && (carVelX*this.dir>10 || inputAccelDir*this.dir < 0) && isGrounded)
                        {
                            inputShooting = true;
                        }
                    }else
                    {
                        if(AImode == 1)
                        {
                            NeuralNetwork FNNToUse = FNN;
                            // During the first 50 steps after kickoff, kickoff networks replace
                            // the default one when kickoffStrats is set: the low variant unless
                            // lastRandomSpawnSpeed is below -22, otherwise a solo or multi-player
                            // one chosen by playersPerSide.
                            if(kickoffStrats && switchFNNrandomly && worldController.stepsAfterKickoff < 50)
                            {
                                if(worldController.activeBall.lastRandomSpawnSpeed < -22)
                                {
                                    if(worldController.playersPerSide == 1)
                                    {
                                        FNNToUse = NeuralNetworkWeights.getFNNSoloistKickoff();
                                    }else
                                    {
                                        FNNToUse = NeuralNetworkWeights.getFNNSoloistKickoff2v2();
                                    }
                                }else
                                {
                                    FNNToUse = NeuralNetworkWeights.getFNNSoloistKickoffLow();
                                }
                            }
                            Vec2 botPos = body.getPosition(), ballPos = worldController.activeBall.body.getPosition();
                            Vec2 botVelVec = body.getLinearVelocity(), ballVelVec = worldController.activeBall.body.getLinearVelocity();
                            try
                            {
                               // Nine inputs mirrored for dir -1 (x measured from room_widthS, x
                               // speeds and angle negated) so the network always sees a dir 1 car;
                               // the layout must match the sampling log written later in this
                               // method.
                               float[] inputs = new float[]{(dir==1?botPos.x:(World.room_widthS-botPos.x)), (botPos.y),
                                   (dir*botVelVec.x), (botVelVec.y), (dir*body.getAngle()),
                                   (dir==1?ballPos.x:(World.room_widthS-ballPos.x)), (ballPos.y),
                                   (dir*ballVelVec.x), (ballVelVec.y)};
                                float[] outputs = FNNToUse.ProcessInputs(inputs);
                                lastOutputs = outputs;
                                // A goalie stays still for its first 10 steps after kickoff.
                                boolean goalieCannotMove = isGoalie && worldController.stepsAfterKickoff < 10;
                                if(goalieCannotMove)
                                {
                                    inputAccelDir = 0;
                                    inputTorqueDir = 0;
                                    inputFirstJump = false;
                                    inputSecondJump = -2;
                                    inputBoosting = false;
                                }else
                                {
                                    // Output times dir, clamped, shifted by twice its threshold,
                                    // clamped again; for example output 0.6 with threshold 0.1 and
                                    // dir 1 gives 0.4.
                                    inputAccelDir = outputs[0]*dir;
                                    if(inputAccelDir<-1)
                                    {
                                        inputAccelDir=-1;
                                    }
                                    if(inputAccelDir>1)
                                    {
                                        inputAccelDir=1;
                                    }
                                    inputAccelDir -= outputThresholds[0]*2*dir;
                                    if(inputAccelDir<-1)
                                    {
                                        inputAccelDir=-1;
                                    }
                                    if(inputAccelDir>1)
                                    {
                                        inputAccelDir=1;
                                    }
                                    inputTorqueDir = outputs[1]*dir;
                                    if(inputTorqueDir<-1)
                                    {
                                        inputTorqueDir=-1;
                                    }
                                    if(inputTorqueDir>1)
                                    {
                                        inputTorqueDir=1;
                                    }
                                    inputTorqueDir -= outputThresholds[1]*2*dir;
                                    if(inputTorqueDir<-1)
                                    {
                                        inputTorqueDir=-1;
                                    }
                                    if(inputTorqueDir>1)
                                    {
                                        inputTorqueDir=1;
                                    }
                                    // Boolean outputs are clamped to ±0.999 in place, which also
                                    // changes lastOutputs, and then compared with their
                                    // thresholds.
                                    if(outputs[2] < -0.999f)
                                    {
                                        outputs[2] = -0.999f;
                                    }
                                    if(outputs[2] > 0.999f)
                                    {
                                        outputs[2] = 0.999f;
                                    }
                                    boolean b2 = outputs[2] > outputThresholds[2];
                                    inputFirstJump = b2;
                                    if(outputs[3] < -0.999f)
                                    {
                                        outputs[3] = -0.999f;
                                    }
                                    if(outputs[3] > 0.999f)
                                    {
                                        outputs[3] = 0.999f;
                                    }
                                    b2 = outputs[3] > outputThresholds[3];
                                    if(b2)
                                    {
                                        if(outputs[4] < -0.999f)
                                        {
                                            outputs[4] = -0.999f;
                                        }
                                        if(outputs[4] > 0.999f)
                                        {
                                            outputs[4] = 0.999f;
                                        }
                                        // Three-way flip choice: with threshold 0 the bands are
                                        // below -0.5 for -dir, above 0.5 for dir, and neutral in
                                        // between.
                                        if(outputs[4] < -(-outputThresholds[4]+1)*0.5)
                                        {
                                            inputSecondJump = dir*-1;
                                        }else if(outputs[4] > (outputThresholds[4]+1)*0.5)
                                        {
                                            inputSecondJump = dir*1;
                                        }else
                                        {
                                            inputSecondJump = 0;
                                        }
                                    }else
                                    {
                                        inputSecondJump = -2;
                                    }
                                    if(outputs[5] < -0.999f)
                                    {
                                        outputs[5] = -0.999f;
                                    }
                                    if(outputs[5] > 0.999f)
                                    {
                                        outputs[5] = 0.999f;
                                    }
                                    b2 = outputs[5] > outputThresholds[5];
                                    inputBoosting = b2;
                                }
                                // A goalie may not shoot during the first 50 steps after kickoff.
                                if(isGoalie && worldController.stepsAfterKickoff < 50)
                                {
                                    inputShooting = false;
                                }else
                                {
                                    if(outputs[6] < -0.999f)
                                    {
                                        outputs[6] = -0.999f;
                                    }
                                    if(outputs[6] > 0.999f)
                                    {
                                        outputs[6] = 0.999f;
                                    }
                                    inputShooting = outputs[6] > outputThresholds[6];
                                }
                                // The delayed second jump is counted down here too, since this
                                // branch skips the rule-based countdown.
                                if(inputSecondJumpCd != -1)
                                {
                                    inputSecondJumpCd--;
                                    if(inputSecondJumpCd <= 0)
                                    {
                                        inputSecondJumpCd = -1;
                                        inputSecondJump = inputSecondJumpAfterCd;
                                    }
                                }
                                // After step 50 of a kickoff, touching a car while driving
                                // triggers the same jump-and-flip response as in the rule-based
                                // bot.
                                if(worldController.stepsAfterKickoff > 50 && forceSecondJumpOnCrash)
                                {
                                    if(isTouchingCar > 0 && inputAccelDir != 0)
                                    {
                                        inputFirstJump = true;
                                        if(inputSecondJumpCd == -1)
                                        {
                                            if(inputAccelDir > 0)
                                            {
                                                inputSecondJumpAfterCd = 1;
                                                inputSecondJumpCd = 3;
                                            }else
                                            {
                                                inputSecondJumpAfterCd = -1;
                                                inputSecondJumpCd = 3;
                                            }
                                        }
                                    }
                                }
                                if(forceBackup)
                                {
                                    inputBackingUp = true;
                                }
                            } catch (Exception e)
                            {
                                Log.i("yoyo", e.getMessage());
                                for(StackTraceElement se : e.getStackTrace())
                                {
                                    Log.i("yoyo", se.toString());
                                }
                            }
                            
                        }
                    }
                }
            }
        }
        // Action stage: the per-tick actions and wheel torques are reset and then rebuilt from
        // inputs and the grounding state.
        firstJump = false;
        secondJump = -2;
        torqueDir = 0;
        for(int s=0;s<wheels;s++)
        {
            wheel[s].torqueDir = 0;
        }
        canBackup = false;
        canFlip = false;
        backingUp = false;
        boosting = false;
        shooting = false;
        if(isGrounded)
        {
            // With the cooldown expired, a grounded car regains its jump and clears the flip
            // marker.
            if(jumpCd == 0)
            {
                jumped = false;
                jumpTimer = 0;
            }
            if(inputFirstJump && jumpCd == 0)
            {
                firstJump = true;
                jumped = true;
                // 500000 at 50000 per step is a 10-step jump cooldown.
                jumpCd = 500000;
                jumpTimer = 1500000;
            }
        }else
        {
            // Partly grounded but not fully airborne: the car counts as having jumped with a zero
            // timer, so once it lifts off completely it can still flip.
            if(!isAirborne)
            {
                jumped = true;
                jumpTimer = 0;
            }
            if(isOnGround > 0)
            {
                float speed = (float)Math.sqrt(body.getLinearVelocity().x*body.getLinearVelocity().x+body.getLinearVelocity().y*body.getLinearVelocity().y);
                // Backing up is only possible when the body touches ground and the speed is below
                // 3.125.
                if(speed < 3.125f)
                {
                    canBackup = true;
                    if(inputBackingUp)
                    {
                        backingUp = true;
                    }
                }
            }else
            {
                // A flip needs a prior jump, full airborne state and an unspent timer; taking it
                // clears jumped and sets the timer to -1, so only one flip is possible per
                // airtime.
                if(jumped && isAirborne && jumpTimer >= 0)
                {
                    canFlip = true;
                    if(inputSecondJump != -2)
                    {
                        secondJump = inputSecondJump;
                        jumped = false;
                        jumpTimer = -1;
                    }
                }
            }
            // Air rotation input applies only when no wheel touches ground.
            if(isAirborne)
            {
                torqueDir = inputTorqueDir;
            }
        }
        // Unlimited-jump player cars are re-armed every step, so the flip check passes on each
        // step while airborne.
        if(unlimitedJumps)
        {
            if(isPlayer)
            {
                jumped = true;
                jumpTimer = 0;
            }
        }
        
        // Drive torque goes only to wheels touching ground, and foundGroundedWheel feeds the rpm
        // update below.
        boolean foundGroundedWheel = false;
        for(int j=0;j<wheels;j++)
        {
            if(wheel[j].isOnGround > 0)
            {
                wheel[j].torqueDir = inputAccelDir;
                foundGroundedWheel = true;
            }
        }
        if(canMove)
        {
            // Boost needs fuel unless infinite; drain happens only with wheels, without infinite
            // or world-unlimited boost, and during play; for example consumption 20 and extraBoost
            // 1 drain 1 per step.
            if(inputBoosting && (infiniteBoost || boostFuel > 0))
            {
                boosting = true;
                if(1==1)
                {
                    boostRefillCd = boostRefillTotalCd;
                    if(wheels > 0 && !infiniteBoost && !worldController.unlimitedBoost && (World.freePlay || worldController.gameMode != -1))
                    {
                        boostFuel -= boostConsumption*0.05/extraBoost;
                    }
                    boostFuel = boostFuel<0?0:boostFuel;
                }
            }
            // A shot fires only at full weapon fuel and empties it.
            if(inputShooting && weaponFuel >= 100)
            {
                weaponFuel = 0;
                shooting = true;
            }
        }
        // honked stays true once set; this method never clears it.
        if(inputHonk)
        {
            honked = true;
        }
        // Sampling logs training pairs for player 0 during live play; inputs use the same mirrored
        // layout as the network, and outputs are multiplied by dir so they match raw network
        // outputs.
        if(worldController.sampling && playerId == 0 &&
        worldController.countdownToSpawnReset == -1 && worldController.countdownToStartGame == -1)
        {
            if(worldController.sampleCd > 0)
            {
                worldController.sampleCd--;
            }else
            {
                Vec2 botPos = body.getPosition(), ballPos = worldController.activeBall.body.getPosition();
                Vec2 botVelVec = body.getLinearVelocity(), ballVelVec = worldController.activeBall.body.getLinearVelocity();
                // Jump targets also count the jumped and spent-flip states, so held jumps are
                // logged as 1.
                boolean isFirstJumpInput = inputFirstJump || jumped,
                isSecondJumpInput = inputSecondJump != -2 || jumpTimer == -1;
                worldController.gameLogInputs.add(new double[]
                {
                    (dir==1?botPos.x:(World.room_widthS-botPos.x)), (botPos.y),
                   (dir*botVelVec.x), (botVelVec.y), (dir*body.getAngle()),
                   (dir==1?ballPos.x:(World.room_widthS-ballPos.x)), (ballPos.y),
                   (dir*ballVelVec.x), (ballVelVec.y)
                });
                worldController.gameLogOutputs.add(new double[]
                {
                    dir*inputAccelDir, dir*inputTorqueDir,
                    isFirstJumpInput ? 1d : -1d, isSecondJumpInput ? 1d : -1d,
                    inputSecondJump != -2 ? dir*inputSecondJump : 0d,
                    inputBoosting ? 1d : -1d,
                    inputShooting ? 1d : -1d
                });
            }
        }
        // All parts are kept awake every step so Box2D never puts an idle car to sleep.
        body.setAwake(true);
        for(int j=0;j<wheels;j++)
        {
            wheel[j].body.setAwake(true);
        }
        if(antiGravity != 0)
        {
            v = body.getLinearVelocity();
            // The anti-gravity change scales with the world speed and is added to body and wheels
            // alike, so the joints are not stretched.
            double s = antiGravity*-1.0986328f*worldController.speed;
            body.setLinearVelocity(new Vec2(v.x, (float)(v.y+s)));
            for(int j=0;j<wheels;j++)
            {
                v = wheel[j].body.getLinearVelocity();
                wheel[j].body.setLinearVelocity(new Vec2(v.x, (float)(v.y+s)));
            }
        }
        // executedJump stays -1 unless a jump or flip below sets it.
        executedJump = -1;
        if(canMove)
        {
            // Forces, torques, boost, backing up and jumps apply only in free play or when a game
            // mode is set.
            if(World.freePlay || worldController.gameMode != -1)
            {
            if(firstJump)
            {
                if(jumpRelative)
                {
                    // A relative jump pushes along the car's own up direction (angle + π/2 with a
                    // negative force); otherwise it pushes along world -y.
                    applyLocalForce(-(jumpingForce+4000)*zalvitro.World.forceMul, body.getPosition(), 0.0f, (float)(body.getAngle()+Math.PI/2));
                }else
                {
                    body.applyForce(new Vec2(0, -(jumpingForce+4000)*zalvitro.World.forceMul), body.getPosition());
                }
                executedJump = 0;
            }
            switch(secondJump)
            {
                
                case -1: //cima, baixo cima
                {
                    // Flip -1 pushes with twice the jump force along the body's -x and adds
                    // negative spin; executedJump records which side it was relative to dir.
                    applyLocalForce(jumpingForce*zalvitro.World.forceMul*2, body.getPosition(), 0.0f, (float)(body.getAngle()-Math.PI));
                    body.applyTorque((-flipPower*zalvitro.World.torqueMul*600000));
                    if(dir==-1)
                    {
                        executedJump = 1;
                    }else
                    {
                        executedJump = 2;
                    }
                    break;
                }
                case 0: //cima, cima
                {
                    // Flip 0 is a second straight jump along the car's up direction with no spin.
                    applyLocalForce(-jumpingForce*zalvitro.World.forceMul, body.getPosition(), 0.0f, (float)(body.getAngle()+Math.PI/2));
                    executedJump = 0;
                    break;
                }
                case 1: //cima, baixo baixo
                {
                    // Flip 1 pushes with twice the jump force along the body's +x and adds
                    // positive spin, mirroring case -1.
                    applyLocalForce(-jumpingForce*zalvitro.World.forceMul*2, body.getPosition(), 0.0f, (float)(body.getAngle()+Math.PI));
                    body.applyTorque((flipPower*zalvitro.World.torqueMul*600000));
                    if(dir==1)
                    {
                        executedJump = 1;
                    }else
                    {
                        executedJump = 2;
                    }
                    break;
                }
            }
            // On body contact the rotation uses the larger of colAngularAccel and angularAccel; in
            // the air it uses angularAccel.
            if(torqueDir != 0)
            {
                float extraPower = 0;
                if(isOnGround > 0)
                {
                    extraPower = colAngularAccel;
                    extraPower = extraPower<angularAccel?angularAccel:extraPower;
                }else
                {
                    extraPower = angularAccel;
                }
                body.applyTorque((torqueDir*extraPower*zalvitro.World.torqueMul*16666.666f));
            }
            for(int j=0;j<wheels;j++)
            {
                if(wheel[j].torqueDir != 0)
                {
                    wheel[j].body.applyTorque((wheel[j].torqueDir*accel*zalvitro.World.torqueMul*16666.666f));
                }
            }
            if(boosting)
            {
                // Boost strength grows with extraBoostPower, is capped at 20 for wheelless cars
                // and halved while nerfed.
                float boostForceBack = boostForce;
                boostForceBack *= (extraBoostPower+1);
                if(wheels == 0 && boostForceBack > 20)
                {
                    boostForceBack = 20;
                }
                if(nerfedBoost)
                {
                    boostForceBack *= 0.5;
                }
                v = body.getLinearVelocity();
                // Velocity change along the body angle minus the boost offset, mirrored by dir; it
                // is added equally to wheels so the joints are not stretched.
                double xv = dir*Math.cos(body.getAngle()-Math.toRadians(boostDir)*dir)*boostForceBack*World.SCALE*3*3;
                double yv = dir*Math.sin(body.getAngle()-Math.toRadians(boostDir)*dir)*boostForceBack*World.SCALE*3*3;
                body.setLinearVelocity(new Vec2((float)(v.x+xv), (float)(v.y+yv)));
                for(int j=0;j<wheels;j++)
                {
                    v = wheel[j].body.getLinearVelocity();
                    wheel[j].body.setLinearVelocity(new Vec2((float)(v.x+xv), (float)(v.y+yv)));
                }
            }
            if(backingUp)
            {
                // Each backing-up step turns the car a further 30 degrees in dir.
                body.setTransform(body.getPosition(), (float)(body.getAngle()+Math.toRadians(30)*dir));
            }
            }
            // Shooting lies outside the play check above; shootBullet repeats that check before
            // applying forces.
            if(shooting)
            {
                shootBullet();
            }
        }
        Vec2 velVec = body.getLinearVelocity();
        float speed = (float)Math.sqrt(velVec.x*velVec.x+velVec.y*velVec.y);
        if(foundGroundedWheel)
        {
            // rpm rises by 500 and, once past 100 times speed, falls back to at least that value;
            // for speed 3, 0 goes to 500, then 500 - 1000 = -500, which is raised to 300.
            rpm += 500;
            if(rpm > (float)100*speed)
            {
                rpm -= 1000;
                if(rpm < (float)100*speed)
                {
                    rpm = (float)100*speed;
                }
            }
        }else
        {
            rpm -= 200;
            if(rpm < 0)
            {
                rpm = 0;
            }
        }
        if(justCreated > 0)
        {
            justCreated--;
        }
        // Lifting also resets justCreated to 2, and the wheels take the body's angle.
        if(moveUp)
        {
            Vec2 v2 = body.getPosition();
            body.setTransform(new Vec2(v2.x, v2.y-1), body.getAngle());
            for(int j=0;j<wheels;j++)
            {
                v2 = wheel[j].body.getPosition();
                wheel[j].body.setTransform(new Vec2(v2.x, v2.y-1), body.getAngle());
            }
            justCreated = 2;
            moveUp = false;
        }
        // int compound assignment with a float narrows back to int; 500000 reaches 0 after 10
        // steps.
        if(jumpCd > 0)
        {
            jumpCd -= 50000f;
            if(jumpCd < 0)
            {
                jumpCd = 0;
            }
        }
        if(jumpTimer > 0)
        {
            jumpTimer -= 50000f;
            if(jumpTimer < 0)
            {
                jumpTimer = 0;
            }
        }
        // Fuel refills by 1 per step only after the refill cooldown has reached 0, or instantly to
        // 100 with infinite boost.
        if(boostRefillCd > 0)
        {
            boostRefillCd -= 50000f;
            if(boostRefillCd < 0)
            {
                boostRefillCd = 0;
            }
        }else
        {
            if(boostFuel < 100)
            {
                if(infiniteBoost)
                {
                    boostFuel = 100;
                }else
                {
                    boostFuel++;
                }
            }
        }
        // Weapon fuel rises by bulletRate times the multiplier each step, tripled while faster;
        // for example rate 5 and multiplier 1 refill in 20 steps, and the sum is truncated to int
        // and capped at 100.
        if(weaponFuel < 100)
        {
            if(fasterWeapon)
            {
                weaponFuel += bulletRate*3*shootCooldownMultiplier;
            }else
            {
                weaponFuel += bulletRate*shootCooldownMultiplier;
            }
            weaponFuel = weaponFuel>100?100:weaponFuel;
        }
        if(nerfedBoostTimeLeft != -1)
        {
            nerfedBoostTimeLeft--;
            if(nerfedBoostTimeLeft <= 0)
            {
                nerfedBoost = false;
                nerfedBoostTimeLeft = -1;
            }
        }
        if(infiniteBoostTimeLeft != -1)
        {
            infiniteBoostTimeLeft--;
            if(infiniteBoostTimeLeft <= 0)
            {
                infiniteBoost = false;
                infiniteBoostTimeLeft = -1;
            }
        }
        if(fasterWeaponTimeLeft != -1)
        {
            fasterWeaponTimeLeft--;
            if(fasterWeaponTimeLeft <= 0)
            {
                fasterWeapon = false;
                fasterWeaponTimeLeft = -1;
            }
        }
        // impact holds a value only between setImpact and the end of the next step.
        impact = 0;
        if(worldController.countdownToStartGame == -1 && worldController.countdownToSpawnReset == -1 && !worldController.gameEnd)
        {
            if(!isAirborne)
            {
                timeOnGround++;
            }else
            {
                timeOnGround = 0;
            }
        }else
        {
            timeOnGround = 0;
        }
        glitched = false;
        // A car past room_heightS is returned to spawn and flagged glitched for this step.
        if(body.getPosition().y > World.room_heightS)
        {
            resetToSpawn();
            glitched = true;
        }
        // A deferred move set through moveNextFrame is applied after the physics changes and then
        // cleared.
        if(moveXnextFrame != 0 || moveYnextFrame != 0)
        {
            Vec2 pos = body.getPosition();
            body.setTransform(new Vec2(pos.x+moveXnextFrame, pos.y+moveYnextFrame), body.getAngle());
            resetMoveNextFrame();
        }
    }
    
    /**
     * Teleports body and wheels to the spawn pose with zero velocity, clears the joints' stored
     * impulses and spring state so none of them is applied after the teleport, zeroes smoothed
     * errors and rerolls kickoffStrats.
     */
    public void resetToSpawn()
    {
        body.setTransform(new Vec2(spawnX*World.SCALE, spawnY*World.SCALE), spawnA);
        body.setLinearVelocity(new Vec2(0, 0));
        body.setAngularVelocity(0);
        for(int a=0;a<wheels;a++)
        {
            // Wheel positions use the same rotated offset as createBodies, but their angle is set
            // to 0.
            wheel[a].body.setTransform(new Vec2((spawnX+(float)Math.cos(spawnA)*CarData.carWheelX[carType][a]*dir-(float)Math.sin(spawnA)*CarData.carWheelY[carType][a])*World.SCALE,
                    (spawnY+(float)Math.sin(spawnA)*CarData.carWheelX[carType][a]*dir+(float)Math.cos(spawnA)*CarData.carWheelY[carType][a])*World.SCALE),0.0f);
            wheel[a].body.setLinearVelocity(new Vec2(0, 0));
            wheel[a].body.setAngularVelocity(0);
            Wheel.jointField(wheel[a].joint, "m_impulse", 0f);
            Wheel.jointField(wheel[a].joint, "m_motorImpulse", 0f);
            Wheel.jointField(wheel[a].joint, "m_springImpulse", 0f);
            ((Vec2) Wheel.jointField(wheel[a].joint, "d", null)).x = 0;
            ((Vec2) Wheel.jointField(wheel[a].joint, "d", null)).y = 0;
        }
        errX = 0;
        errY = 0;
        errR = 0;

        // Draws from the world's random source on every reset, for every car, whatever its
        // difficulty.
        if(worldController.random.nextDouble() >= 0.7)
        {
            kickoffStrats = false;
        }else
        {
            kickoffStrats = true;
        }
    }
    
    /**
     * Applies force along the direction angle at point, offset by pointX along the perpendicular
     * (angle + π/2); every caller passes pointX 0, so the force acts at the body position.
     */
    private void applyLocalForce(float force, Vec2 point, float pointX,
            float angle)
    {
        Vec2 nVec = new Vec2((float)(Math.cos(Math.PI/2+angle)*pointX*World.SCALE), (float)(Math.sin(Math.PI/2+angle)*pointX*World.SCALE));
        point.x += nVec.x;
        point.y += nVec.y;
        Vec2 finalForce = new Vec2((float)(Math.cos(angle)*force), (float)(Math.sin(angle)*force));
        body.applyForce(finalForce, point);
    }
    
    /**
     * Removes body and wheel bodies from the world; Box2D also destroys the joints attached to a
     * destroyed body.
     */
    public void destroy()
    {
        b2world.destroyBody(body);
        for(int a=0;a<wheels;a++)
        {
            b2world.destroyBody(wheel[a].body);
        }
    }
    
    /**
     * Must equal the 12-slot sizes used in initCircleBuffers, since every index is timestamp
     * modulo this value.
     */
    private final int CIRCLE_BUFFER_LENGTH = 12;
    public void updatePrevValues()
    {
        Vec2 vec = body.getPosition(), vel = body.getLinearVelocity();
        prevX = vec.x;
        prevY = vec.y;
        prevRot = body.getAngle();
        prevVelX = vel.x;
        prevVelY = vel.y;
        prevAngVel = body.getAngularVelocity();
    }
    
    /**
     * Writes the current body physics into every slot, so any rollback before new writes restores
     * this pose.
     */
    public void fillCircleBufferPhysics()
    {
        Vec2 pos = body.getPosition(), vel = body.getLinearVelocity();
        float rot = body.getAngle(), angVel = body.getAngularVelocity();
        for(int i=0;i<CIRCLE_BUFFER_LENGTH;i++)
        {
            circleBufferPosX[i] = pos.x;
            circleBufferPosY[i] = pos.y;
            circleBufferRot[i] = rot;
            circleBufferVelX[i] = vel.x;
            circleBufferVelY[i] = vel.y;
            circleBufferAngVel[i] = angVel;
        }
    }
    
    /**
     * Seeds timers with the inactive -1 and the delayed flip with -2 in every slot; the other
     * state slots keep Java defaults.
     */
    public void fillCircleBufferCarState()
    {
        for(int i=0;i<CIRCLE_BUFFER_LENGTH;i++)
        {
            circleBufferNerfedBoostTimeLeft[i] = -1;
            circleBufferInfiniteBoostTimeLeft[i] = -1;
            circleBufferFasterWeaponTimeLeft[i] = -1;
            circleBufferJumpingOverBallCd[i] = -1;
            circleBufferInputSecondJumpCd[i] = -1;
            circleBufferInputSecondJumpAfterCd[i] = -2;
        }
    }
    
    /**
     * -2 marks no second jump in every slot.
     */
    public void fillCircleBufferInputs()
    {
        for(int i=0;i<CIRCLE_BUFFER_LENGTH;i++)
        {
            circleBufferSecondJump[i] = -2;
        }
    }
    
    /**
     * Stores the body state for the current timestamp slot; executeStep calls it before applying
     * this tick's inputs.
     */
    public void updateCircleBufferPhysicsBeforeStep()
    {
        if(worldController.isOnline)
        {
            int index = worldController.timeStamp % CIRCLE_BUFFER_LENGTH;
            Vec2 pos = body.getPosition(), vel = body.getLinearVelocity();
            circleBufferPosX[index] = pos.x;
            circleBufferPosY[index] = pos.y;
            circleBufferRot[index] = body.getAngle();
            circleBufferVelX[index] = vel.x;
            circleBufferVelY[index] = vel.y;
            circleBufferAngVel[index] = body.getAngularVelocity();
        }
    }
    
    /**
     * Stores cooldowns, fuel, timed effects and bot manoeuvre state for the current timestamp
     * slot.
     */
    public void updateCircleBufferCarState()
    {
        if(worldController.isOnline)
        {
            int index = worldController.timeStamp % CIRCLE_BUFFER_LENGTH;
            circleBufferJumpCd[index] = jumpCd;
            circleBufferJumped[index] = jumped;
            circleBufferJumpTimer[index] = jumpTimer;
            circleBufferBoostFuel[index] = boostFuel;
            circleBufferBoostRefillCd[index] = boostRefillCd;
            circleBufferWeaponFuel[index] = weaponFuel;
            circleBufferNerfedBoost[index] = nerfedBoost;
            circleBufferNerfedBoostTimeLeft[index] = nerfedBoostTimeLeft;
            circleBufferInfiniteBoost[index] = infiniteBoost;
            circleBufferInfiniteBoostTimeLeft[index] = infiniteBoostTimeLeft;
            circleBufferFasterWeapon[index] = fasterWeapon;
            circleBufferFasterWeaponTimeLeft[index] = fasterWeaponTimeLeft;
            circleBufferJumpingOverBall[index] = jumpingOverBall;
            circleBufferJumpingOverBallCd[index] = jumpingOverBallCd;
            circleBufferFlying[index] = flying;
            circleBufferInputSecondJumpAfterCd[index] = inputSecondJumpAfterCd;
            circleBufferInputSecondJumpCd[index] = inputSecondJumpCd;
        }
    }
    
    /**
     * Stores this tick's inputs, honk included, for the current timestamp slot.
     */
    public void updateCircleBufferInputs()
    {
        if(worldController.isOnline)
        {
            int index = worldController.timeStamp % CIRCLE_BUFFER_LENGTH;
            circleBufferFirstJump[index] = inputFirstJump;
            circleBufferSecondJump[index] = inputSecondJump;
            circleBufferTorqueDir[index] = inputTorqueDir;
            circleBufferAccelDir[index] = inputAccelDir;
            circleBufferBackingUp[index] = inputBackingUp;
            circleBufferBoosting[index] = inputBoosting;
            circleBufferShooting[index] = inputShooting;
            circleBufferHonk[index] = inputHonk;
        }
    }
    
    /**
     * Restores only the car body's pose and velocities for timestamp ts; the caller must use a ts
     * whose slot has not been overwritten by a later one.
     */
    public void updatePhysicsFromCircleBuffer(int ts)
    {
        int index = ts % CIRCLE_BUFFER_LENGTH;
        body.setTransform(new Vec2(circleBufferPosX[index], circleBufferPosY[index]), circleBufferRot[index]);
        body.setLinearVelocity(new Vec2(circleBufferVelX[index], circleBufferVelY[index]));
        body.setAngularVelocity(circleBufferAngVel[index]);
    }
    
    /**
     * Restores the car state fields recorded by updateCircleBufferCarState for timestamp ts.
     */
    public void updateCarStateFromCircleBuffer(int ts)
    {
        int index = ts % CIRCLE_BUFFER_LENGTH;
        jumpCd = circleBufferJumpCd[index];
        jumped = circleBufferJumped[index];
        jumpTimer = circleBufferJumpTimer[index];
        boostFuel = circleBufferBoostFuel[index];
        boostRefillCd = circleBufferBoostRefillCd[index];
        weaponFuel = circleBufferWeaponFuel[index];
        nerfedBoost = circleBufferNerfedBoost[index];
        nerfedBoostTimeLeft = circleBufferNerfedBoostTimeLeft[index];
        infiniteBoost = circleBufferInfiniteBoost[index];
        infiniteBoostTimeLeft = circleBufferInfiniteBoostTimeLeft[index];
        fasterWeapon = circleBufferFasterWeapon[index];
        fasterWeaponTimeLeft = circleBufferFasterWeaponTimeLeft[index];
        jumpingOverBall = circleBufferJumpingOverBall[index];
        jumpingOverBallCd = circleBufferJumpingOverBallCd[index];
        flying = circleBufferFlying[index];
        inputSecondJumpAfterCd = circleBufferInputSecondJumpAfterCd[index];
        inputSecondJumpCd = circleBufferInputSecondJumpCd[index];
    }
    
    /**
     * Restores the inputs recorded for timestamp ts; honk is not among them.
     */
    public void updateInputsFromCircleBuffer(int ts)
    {
        int index = ts % CIRCLE_BUFFER_LENGTH;
        inputFirstJump = circleBufferFirstJump[index];
        inputSecondJump = circleBufferSecondJump[index];
        inputTorqueDir = circleBufferTorqueDir[index];
        inputAccelDir = circleBufferAccelDir[index];
        inputBackingUp = circleBufferBackingUp[index];
        inputBoosting = circleBufferBoosting[index];
        inputShooting = circleBufferShooting[index];
    }
    
    /**
     * Call before a correction, then errorCalc after it, to measure how far the body moved.
     */
    public void savePhysicsForErrorCalc()
    {
        Vec2 vec = body.getPosition();
        compareX = vec.x;
        compareY = vec.y;
        compareR = body.getAngle();
    }
    
    public void errorCalc()
    {
        Vec2 vec = body.getPosition();
        // Error is old minus new; for example a body moved from x 5 to 4.8 gives addErrX 0.2.
        addErrX = compareX - vec.x;
        addErrY = compareY - vec.y;
        addErrR = compareR - body.getAngle();
    }
    
    /**
     * Decays the smoothed error by 0.729 per step and adds the latest correction once; an error of
     * 1 becomes 0.729, then about 0.531 after two steps.
     */
    private void updateErrors()
    {
        errX *= 0.729;
        errY *= 0.729;
        errR *= 0.729;
        errX += addErrX;
        errY += addErrY;
        errR += addErrR;
        addErrX = 0;
        addErrY = 0;
        addErrR = 0;
    }
    
    /**
     * Called at the start of each step, so contact maps never carry entries from earlier steps.
     */
    private void resetCollisionMaps()
    {
        hitStaticObject.clear();
        hitOtherCar.clear();
    }
    
    @Override
    public int getIsOnGround()
    {
        return this.isOnGround;
    }

    @Override
    public void setIsOnGround(int a)
    {
        this.isOnGround = a;
    }
    
    /**
     * Fires a hitscan shot: raycasts from the weapon mount along the body angle, pushes the
     * nearest ball or obstacle, marks ball possession, optionally knocks the car back, and records
     * the shot once per timestamp.
     */
    private void shootBullet()
    {
        RayCastCallback callback = new RayCastCallback()
        {
            @Override
            public float reportFixture(Fixture fixture, Vec2 point, Vec2 normal, float fraction)
            {
                // Sensors and the shooter's own body are skipped by returning -1; returning the
                // hit fraction clips the ray, so later reports can only be nearer hits.
                if (!fixture.m_isSensor)
                {
                    if (fixture.m_body.m_userData != Car.this &&
                       (closestFraction == -1 || fraction < closestFraction))
                    {
                        closestFraction = fraction;
                        closestPoint = point.clone();
                        closestFixture = fixture;
                        return fraction;
                    }
                }
                return -1;
            }
        };
        // Start is the weapon mount, wepPosLen along the body angle turned by wepPosDir degrees
        // and mirrored by dir; end is bulletRange further along the body angle.
        Vec2 vec = body.getPosition(),
        startVec = new Vec2((float)(vec.x+dir*Tools.lengthdir_x(wepPosLen*World.SCALE, body.getAngle()+dir*(float)Math.toRadians(-wepPosDir))),
        (float)(vec.y+dir*Tools.lengthdir_y(wepPosLen*World.SCALE, body.getAngle()+dir*(float)Math.toRadians(-wepPosDir)))),
        endVec = new Vec2((float)(startVec.x+dir*Tools.lengthdir_x(bulletRange*World.SCALE, body.getAngle())),
        (float)(startVec.y+dir*Tools.lengthdir_y(bulletRange*World.SCALE, body.getAngle())));
        // Reset before each cast so a miss leaves -1 and no old hit is reused.
        closestFraction = -1;
        b2world.raycast(callback, startVec, endVec);
        if(World.freePlay || worldController.gameMode != -1)
        {
        if(closestFraction != -1)
        {
            // Only balls and obstacles receive the bullet force, applied along the body angle at
            // the hit point.
            if(closestFixture.m_body.m_userData instanceof zalvitro.Ball ||
            closestFixture.m_body.m_userData instanceof zalvitro.Obstacle)
            {
            closestFixture.m_body.applyForce(new Vec2((float)(dir*Tools.lengthdir_x(bulletForce, body.getAngle())), (float)(dir*Tools.lengthdir_y(bulletForce, body.getAngle()))), closestPoint);
            }
            if(closestFixture.m_body.m_userData instanceof zalvitro.Ball)
            {
                ((zalvitro.Ball)closestFixture.m_body.m_userData).initialHit = true;
                worldController.teamBallPossessionPlayer[team] = this;
            }
        }
        // Knockback applies twice the bullet force backward at the weapon mount, whether or not
        // anything was hit.
        if(weaponKnockback)
        {
            body.applyForce(new Vec2((float)(dir*Tools.lengthdir_x(bulletForce*2, body.getAngle()-PI)), (float)(dir*Tools.lengthdir_y(bulletForce*2, body.getAngle()-PI))), startVec);
        }
        }
        // Recorded only when the timestamp moves past the last shot, so re-simulating an earlier
        // tick does not record the shot again.
        if(worldController.timeStamp > latestShotTimestamp)
        {
            shot = true;
            latestShotTimestamp = worldController.timeStamp;
            latestShotUpdatedTimestamp = latestShotTimestamp;
            latestImpact = closestPoint;
            latestFraction = closestFraction;
        }
    }
    
    /**
     * Bot jump-over and flying state, set in the constructor and saved in the circular buffers.
     */
    public boolean jumpingOverBall = false;
    public int jumpingOverBallCd = -1;
    public boolean flying = false;

    @Override
    public boolean isLivePlayerCarPart()
    {
        return this == worldController.livePlayer.car;
    }

    @Override
    public int getTeam() {
        return team;
    }

    @Override
    public void resetMoveNextFrame() {
        moveXnextFrame = 0;
        moveYnextFrame = 0;
    }

    /**
     * The offsets are applied at the end of the next executeStep and then cleared.
     */
    @Override
    public void moveNextFrame(float moveXnextFrame, float moveYnextFrame) {
        this.moveXnextFrame = moveXnextFrame;
        this.moveYnextFrame = moveYnextFrame;
    }
    
    @Override
    public void setImpact(float a)
    {
        this.impact = a;
    }
    
    /**
     * Remainder that is never negative for positive b; for example mod(-0.5, 2π) is about 5.78.
     */
    private float mod(float a, float b)
    {
        return ((a%b)+b)%b;
    }

    @Override
    public Car getCar()
    {
        return this;
    }
}
