/*
 * Simulates one game ball as a JBox2D body and adds custom per-step forces and timed effects on
 * top of the physics engine. The constructor picks a spawn point and shape from BallData (and
 * CareerData in career mode), and then creates the body. Each step, executeStep snapshots the
 * state, applies spin, magnet, damping and antigravity, and ticks the effect timers down. It also
 * respawns the ball if it falls below the room and applies any queued offset. For online play,
 * 12-slot ring buffers keyed by timeStamp % 12 store physics and effect state so earlier steps can
 * be restored and replayed, and a decaying error term tracks how far a resimulated pose moved from
 * the shown one.
 */
package zalvitro;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

public class Ball implements DynamicObject, Impact {

    //world
    private World worldController;

    //physics
    public Body body;
    /**
     * Per-step velocity multipliers derived in the constructor from BallData. They replace Box2D's
     * own damping, which is set to zero.
     */
    private float linearDamping;
    private float angularDamping;

    //spawn
    public int ballType;
    public float spawnX;
    public float spawnY;

    /**
     * Counter compared against zero in fixBallOnGround. Any positive value enables the
     * ground-settling correction.
     */
    public int hitWall = 0;
    public int hitFloor = 0;
    public float impact = 0;
    public float nextRandomSpawnSpeed = 0;

    public boolean aerialHit = false;
    public boolean glitched = false;

    //offset applied at the end of the next step
    private float moveXnextFrame = 0;
    private float moveYnextFrame = 0;

    public int hittingPlayer = 0;
    public int hittingNonPlayer = 0;

    //online "physics"
    public boolean initialHit;
    /**
     * Starts at 200 in initInitialHit. It only counts down while initialHit is false.
     */
    public int initialHitCd; //steps left until initialHit is set

    /**
     * Career-mode spawn base point, random spread and launch velocity, all in world units and
     * already mirrored by the live player's direction. They stay zero outside career mode.
     */
    private float spawnPosX = 0;
    private float spawnPosY = 0;
    private float spawnRandomX = 0;
    private float spawnRandomY = 0;
    private float spawnVelX = 0;
    private float spawnVelY = 0;
    private float spawnVelRandomX = 0;
    private float spawnVelRandomY = 0;

    /**
     * Ring buffers of 12 slots, indexed by timeStamp % 12, so only the latest 12 steps can be
     * restored. For example, step 25 overwrites the slot written at step 13.
     */
    private float[] circleBufferPosX;
    private float[] circleBufferPosY;
    private float[] circleBufferRot;
    private float[] circleBufferVelX;
    private float[] circleBufferVelY;
    private float[] circleBufferAngVel;

    private boolean[] circleBufferInitialHit;
    private int[] circleBufferInitialHitCd;

    /**
     * Timed effects. A TimeLeft of -1 means no countdown is running, so an effect set without a
     * timer stays active until changed elsewhere.
     */
    public float permaSpin = 0;
    public float magneticPower = 0;
    // index into activePlayer, -1 = none
    public int magneticTowards = -1;
    public int magneticTimeLeft = -1;
    public int spinTimeLeft = -1;
    public float superDamping = 1;
    public int superDampingTimeLeft = -1;
    public boolean stuckInAir = false;
    public int stuckInAirTimeLeft = -1;
    public boolean antigravity = false;
    public int antigravityTimeLeft = -1;

    private float[] circleBufferPermaSpin;
    private float[] circleBufferMagneticPower;
    private int[] circleBufferMagneticTowards;
    private int[] circleBufferMagneticTimeLeft;
    private int[] circleBufferSpinTimeLeft;
    private float[] circleBufferSuperDamping;
    private int[] circleBufferSuperDampingTimeLeft;
    private boolean[] circleBufferStuckInAir;
    private int[] circleBufferStuckInAirTimeLeft;
    private boolean[] circleBufferAntigravity;
    private int[] circleBufferAntigravityTimeLeft;

    public float lastRandomSpawnSpeed = 0;

    /**
     * Body state captured at the start of each executeStep, before forces are applied.
     * checkStuckInAir and fixBallOnGround roll back to these values.
     */
    public float prevX;
    public float prevY;
    public float prevRot;
    public float prevVelX;
    public float prevVelY;
    public float prevAngVel;
    /**
     * Pose recorded by savePhysicsForErrorCalc. errorCalc subtracts the current pose from it to
     * get addErr.
     */
    private float compareX;
    private float compareY;
    private float compareR;
    public float addErrX;
    public float addErrY;
    public float addErrR;
    /**
     * Accumulated visual error in physics units. It decays every non-catchup online step and is
     * cleared on respawn.
     */
    public float errX;
    public float errY;
    public float errR;

    // init

    public Ball(float x, float y, int ballType, World worldController) {
        this.worldController = worldController;
        this.ballType = ballType;
        // Spin is mirrored by the live player's car direction, so the same ball data curls the
        // same way relative to that player on either side.
        permaSpin = BallData.ballSpin[ballType] * this.worldController.livePlayer.car.dir;
        magneticPower = BallData.ballMagneticPower[ballType];
        // Chooses slot 0 or 1 of worldController.activePlayer as the attraction target.
        if (BallData.ballMagneticTowardsPlayer[ballType]) {
            magneticTowards = 0;
        } else {
            magneticTowards = 1;
        }
        if (this.worldController.careerId == -1) {
            spawnX = x;
            spawnY = y;
        } else {
            int id = this.worldController.careerId;
            int dir = this.worldController.livePlayer.car.dir;
            if (CareerData.careerBallStartX[id] != -1) {
                // Mirrors the career X around 1120. For example, careerX = 800 gives 800 when dir
                // = 1, and 1120 - 320 * -1 = 1440 when dir = -1.
                spawnPosX = 1120 - (1120 - CareerData.careerBallStartX[id]) * dir;
            } else {
                spawnPosX = x;
            }
            if (CareerData.careerBallStartY[id] != -1) {
                spawnPosY = CareerData.careerBallStartY[id];
            } else {
                spawnPosY = y;
            }
            spawnRandomX = CareerData.careerBallStartRandomX[id] * dir;
            spawnRandomY = CareerData.careerBallStartRandomY[id];
            spawnVelX = CareerData.careerBallStartVelX[id] * dir;
            spawnVelY = CareerData.careerBallStartVelY[id];
            spawnVelRandomX = CareerData.careerBallStartVelRandomX[id] * dir;
            spawnVelRandomY = CareerData.careerBallStartVelRandomY[id];
            // Sets spawnX and spawnY from the base and spread fields above, so those fields must
            // be assigned first.
            randomizeSpawn();
        }

        hitWall = 0;

        //1. body definition
        BodyDef b2BodyDef = new BodyDef();
        b2BodyDef.type = BodyType.DYNAMIC;
        // The body is first placed at the raw x and y arguments. resetToSpawn moves it to the
        // computed spawn only offline.
        b2BodyDef.position.set(new Vec2(x * World.SCALE, y * World.SCALE));

        //2. create fixture with shape
        Shape b2Shape;

        // A positive point count selects a polygon built from the per-type vertex tables.
        // Otherwise the ball is a circle with the given radius.
        if (BallData.ballShapePoints[ballType] > 0) {
            //2a. polygon shape
            int pointsCount = BallData.ballShapePoints[ballType];
            Vec2[] vertices = new Vec2[pointsCount];
            for (int i = 0; i < BallData.ballShapePoints[ballType]; i++) {
                vertices[i] = new Vec2(BallData.ballShapeX[ballType][i] * World.SCALE, BallData.ballShapeY[ballType][i] * World.SCALE);
            }
            PolygonShape polygonShape = new PolygonShape();
            polygonShape.set(vertices, pointsCount);
            b2Shape = polygonShape;
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = b2Shape;
        } else {
            //2b. circle shape
            CircleShape circleShape = new CircleShape();
            circleShape.m_radius = BallData.ballShapeRadius[ballType] * World.SCALE;
            b2Shape = circleShape;
        }

        //3. add body to world
        body = worldController.b2World.createBody(b2BodyDef);
        // The fixture is created with the density, then restitution and friction are set on it.
        // The list holds just this one fixture at that point.
        body.createFixture(b2Shape, BallData.ballDensity[ballType]);
        body.getFixtureList().setRestitution(BallData.ballRestitution[ballType]);
        body.getFixtureList().setFriction(BallData.ballFriction[ballType]);

        //4. customize body
        body.setLinearDamping(0);
        body.setAngularDamping(0);
        body.setBullet(true);

        linearDamping = BallData.ballLinearDamping[ballType];
        // Triples the per-step loss. For example, a data value of 0.99 becomes 1 - 0.01 * 3 =
        // 0.97, so about 3 percent of speed is lost each step.
        linearDamping = 1 - (1 - linearDamping) * 3;

        angularDamping = BallData.ballAngularDamping[ballType];
        angularDamping = 1 - (1 - angularDamping) * 3;

        //5. customize object
        body.m_userData = this;

        if (!(worldController.isOnline)) {
            // Pre-rolls the next respawn launch speed, which lies between -2500 and -1000 world
            // units before scaling. Online, this roll and the initial reset are skipped here.
            nextRandomSpawnSpeed = (float) (-(this.worldController.random.nextDouble() * 1500 + 1000) * World.SCALE);
            resetToSpawn();
        }
        updatePrevValues();
        initInitialHit();
        if (this.worldController.isOnline == true) {
            // Buffers are allocated only online. The buffer methods must not be reached offline,
            // because the arrays stay null there.
            initCircleBuffers();
        }
    }

    private void initInitialHit() {
        initialHit = false;
        initialHitCd = 200;
    }

    private void initCircleBuffers() {
        circleBufferPosX = new float[12];
        circleBufferPosY = new float[12];
        circleBufferRot = new float[12];
        circleBufferVelX = new float[12];
        circleBufferVelY = new float[12];
        circleBufferAngVel = new float[12];
        circleBufferInitialHit = new boolean[12];
        circleBufferInitialHitCd = new int[12];
        circleBufferPermaSpin = new float[12];
        circleBufferMagneticPower = new float[12];
        circleBufferMagneticTowards = new int[12];
        circleBufferMagneticTimeLeft = new int[12];
        circleBufferSpinTimeLeft = new int[12];
        circleBufferSuperDamping = new float[12];
        circleBufferSuperDampingTimeLeft = new int[12];
        circleBufferStuckInAir = new boolean[12];
        circleBufferStuckInAirTimeLeft = new int[12];
        circleBufferAntigravity = new boolean[12];
        circleBufferAntigravityTimeLeft = new int[12];
        fillCircleBufferPhysics();
        fillCircleBufferBallState();
    }

    // updates

    public void executeStep(boolean catchup) {
        // Cleared every step. It is a per-step flag that must be set again during the step if
        // needed.
        aerialHit = false;

        if (worldController.isOnline) {
            // During replayed frames, the stored slots are kept unchanged, so a resimulation does
            // not overwrite the history it is reading from.
            if (!(worldController.replayFrame)) {
                updateCircleBufferPhysicsBeforeStep();
                updateCircleBufferBallState();
            }
            if (!catchup) {
                // Catchup steps skip the error decay, so the visual error only fades on steps that
                // are actually shown.
                updateErrors();
            }
        }

        body.setAwake(true);

        // Captures the pre-step state before any force or velocity change, so later rollbacks undo
        // this whole step.
        updatePrevValues();

        //spin
        if (permaSpin != 0) {
            body.applyTorque(permaSpin);
        }

        //magnetic power
        if (magneticPower != 0) {
            Vec2 pos = body.getPosition();
            Player p = worldController.activePlayer.get(magneticTowards);
            if (p != null) {
                if (p.isInWorld) {
                    Vec2 pPos = p.car.body.getPosition();
                    float a;
                    // Works in world units. Beyond 100 units, the pull falls off as magneticPower
                    // / distance. Within 100 units, it is a constant 0.01 * magneticPower toward
                    // the target. Both formulas give the same value at exactly 100 units.
                    float px = (pPos.x - pos.x) / World.SCALE;
                    if (Math.abs(px) > 100) {
                        a = 1 / px * magneticPower;
                    } else {
                        a = magneticPower * 0.01f * Math.signum(px);
                    }
                    float b;
                    float py = (pPos.y - pos.y) / World.SCALE;
                    if (Math.abs(py) > 100) {
                        b = 1 / py * magneticPower;
                    } else {
                        b = magneticPower * 0.01f * Math.signum(py);
                    }
                    body.applyForceToCenter(new Vec2(a, b));
                }
            }
        }

        //damping
        body.setAngularVelocity(body.getAngularVelocity() * angularDamping);
        Vec2 velt = body.getLinearVelocity();
        if (superDamping != 1) {
            // The extra factor applies only when superDamping has the same sign as the horizontal
            // velocity. If the signs differ, neither axis is damped on this step.
            if (Math.signum(superDamping) == Math.signum(velt.x)) {
                body.setLinearVelocity(new Vec2(velt.x * linearDamping * Math.abs(superDamping), velt.y * linearDamping));
            }
        } else {
            body.setLinearVelocity(new Vec2(velt.x * linearDamping, velt.y * linearDamping));
        }

        if (antigravity) {
            Vec2 vel = body.getLinearVelocity();
            // Changes vertical velocity by a fixed amount every step while the effect lasts,
            // independent of the ball's mass.
            body.setLinearVelocity(new Vec2(vel.x, (float) (vel.y + -1.0986328125)));
        }

        //cooldowns
        if (!(initialHit)) {
            initialHitCd--;
            if (initialHitCd <= 0) {
                initialHit = true;
            }
        }
        // Each timer counts down once per step. When it reaches zero, its effect is reset to the
        // neutral value and the timer goes back to -1. A timer set to 1 therefore ends on the next
        // step.
        if (magneticTimeLeft != -1) {
            magneticTimeLeft--;
            if (magneticTimeLeft <= 0) {
                magneticPower = 0;
                magneticTowards = -1;
                magneticTimeLeft = -1;
            }
        }
        if (spinTimeLeft != -1) {
            spinTimeLeft--;
            if (spinTimeLeft <= 0) {
                permaSpin = 0;
                spinTimeLeft = -1;
            }
        }
        if (superDampingTimeLeft != -1) {
            superDampingTimeLeft--;
            if (superDampingTimeLeft <= 0) {
                superDamping = 1;
                superDampingTimeLeft = -1;
            }
        }
        if (stuckInAirTimeLeft != -1) {
            stuckInAirTimeLeft--;
            if (stuckInAirTimeLeft <= 0) {
                stuckInAir = false;
                stuckInAirTimeLeft = -1;
            }
        }
        if (antigravityTimeLeft != -1) {
            antigravityTimeLeft--;
            if (antigravityTimeLeft <= 0) {
                antigravity = false;
                antigravityTimeLeft = -1;
            }
        }

        //reset
        impact = 0;
        glitched = false;
        // Falling below the room respawns and relaunches the ball. glitched reports this for the
        // current step only.
        if (body.getPosition().y > World.room_heightS) {
            resetToSpawn();
            startRandomSpawnSpeed();
            glitched = true;
        }

        //pending move
        if (moveXnextFrame != 0 || moveYnextFrame != 0) {
            Vec2 currentPos = body.getPosition();
            body.setTransform(new Vec2(currentPos.x + moveXnextFrame, currentPos.y + moveYnextFrame), body.getAngle());
            resetMoveNextFrame();
        }
    }

    /**
     * Restores the snapshot taken at the start of executeStep. If called after the world step,
     * this cancels that step's motion and keeps the ball frozen in place.
     */
    public void checkStuckInAir() {
        if (stuckInAir) {
            body.setTransform(new Vec2(prevX, prevY), prevRot);
            body.setLinearVelocity(new Vec2(prevVelX, prevVelY));
            body.setAngularVelocity(prevAngVel);
        }
    }

    /**
     * When the wall counter is positive and the upward speed is small (between -3.125 and 0
     * physics units), the vertical motion is dropped and Y is pinned to its pre-step value. This
     * stops tiny bounces.
     */
    public void fixBallOnGround() {
        Vec2 velt = body.getLinearVelocity();
        Vec2 post = body.getPosition();
        if (hitWall > 0 && velt.y < 0 && velt.y > -3.125f) {
            body.setLinearVelocity(new Vec2(velt.x, 0));
            body.setTransform(new Vec2(post.x, prevY), body.getAngle());
        }
    }

    public void randomizeSpawn() {
        // nextDouble is in [0, 1), so the offset lies between zero and the spread and has the
        // spread's sign. A spread of -40 gives offsets in (-40, 0].
        spawnX = (float) (spawnPosX + worldController.random.nextDouble() * spawnRandomX);
        spawnY = (float) (spawnPosY + worldController.random.nextDouble() * spawnRandomY);
    }

    public void resetToSpawn() {
        // Outside free play, when gameMode is -1, the spawn is a fixed point 160 world units from
        // 1120 on the live player's side. The Y value of 14.125 is already in physics units.
        if (World.freePlay || worldController.gameMode != -1) {
            body.setTransform(new Vec2(spawnX * World.SCALE, spawnY * World.SCALE), 0);
        } else {
            body.setTransform(new Vec2((1120 + worldController.livePlayer.car.dir * 160) * World.SCALE, 14.125f), 0);
        }
        body.setLinearVelocity(new Vec2(0, 0));
        body.setAngularVelocity(0);
        errX = 0;
        errY = 0;
        errR = 0;
        // A respawn also restarts the initial-hit cooldown, clears the smoothing error and drops
        // team possession.
        initInitialHit();
        worldController.teamBallPossession = -1;
    }

    /**
     * Call this after resetToSpawn, since resetToSpawn zeroes the velocity. Outside career mode,
     * it launches vertically with the pre-rolled speed and then re-rolls offline. In career mode,
     * it uses the configured velocity plus a random spread.
     */
    public void startRandomSpawnSpeed() {
        if (worldController.careerId == -1) {
            body.setLinearVelocity(new Vec2(0, nextRandomSpawnSpeed));
            if (!(worldController.isOnline)) {
                nextRandomSpawnSpeed = (float) (-(worldController.random.nextDouble() * 1500 + 1000) * World.SCALE);
            }
        } else {
            body.setLinearVelocity(new Vec2((float) (spawnVelX + worldController.random.nextDouble() * spawnVelRandomX) * World.SCALE, (float) (spawnVelY + worldController.random.nextDouble() * spawnVelRandomY) * World.SCALE));
        }
        // Records the vertical launch speed that was actually applied, for either branch.
        lastRandomSpawnSpeed = body.getLinearVelocity().y;
    }

    public void updatePrevValues() {
        Vec2 pos = body.getPosition();
        Vec2 vel = body.getLinearVelocity();
        prevX = pos.x;
        prevY = pos.y;
        prevRot = body.getAngle();
        prevVelX = vel.x;
        prevVelY = vel.y;
        prevAngVel = body.getAngularVelocity();
    }

    public void fillCircleBufferPhysics() {
        Vec2 pos = body.getPosition();
        Vec2 vel = body.getLinearVelocity();
        float rot = body.getAngle();
        float angVel = body.getAngularVelocity();
        // Copies the current state into all 12 slots, so a restore at any timestamp has valid data
        // before the history fills up.
        for (int i = 0; i < 12; i++) {
            circleBufferPosX[i] = pos.x;
            circleBufferPosY[i] = pos.y;
            circleBufferRot[i] = rot;
            circleBufferVelX[i] = vel.x;
            circleBufferVelY[i] = vel.y;
            circleBufferAngVel[i] = angVel;
        }
    }

    /**
     * Resets the buffered effect timers and initial-hit values to the same defaults that
     * initInitialHit and the field initialisers use.
     */
    public void fillCircleBufferBallState() {
        for (int i = 0; i < 12; i++) {
            circleBufferInitialHit[i] = false;
            circleBufferInitialHitCd[i] = 200;
            circleBufferMagneticTowards[i] = -1;
            circleBufferMagneticTimeLeft[i] = -1;
            circleBufferSpinTimeLeft[i] = -1;
            circleBufferSuperDamping[i] = 1;
            circleBufferSuperDampingTimeLeft[i] = -1;
            circleBufferStuckInAirTimeLeft[i] = -1;
            circleBufferAntigravityTimeLeft[i] = -1;
        }
    }

    public void updateCircleBufferPhysicsBeforeStep() {
        if (worldController.isOnline) {
            // Written before forces are applied, so the slot holds the state at the start of step
            // timeStamp.
            int index = worldController.timeStamp % 12;
            Vec2 pos = body.getPosition();
            Vec2 vel = body.getLinearVelocity();
            circleBufferPosX[index] = pos.x;
            circleBufferPosY[index] = pos.y;
            circleBufferRot[index] = body.getAngle();
            circleBufferVelX[index] = vel.x;
            circleBufferVelY[index] = vel.y;
            circleBufferAngVel[index] = body.getAngularVelocity();
        }
    }

    public void updateCircleBufferBallState() {
        if (worldController.isOnline) {
            int index = worldController.timeStamp % 12;
            circleBufferInitialHit[index] = initialHit;
            circleBufferInitialHitCd[index] = initialHitCd;
            circleBufferPermaSpin[index] = permaSpin;
            circleBufferMagneticPower[index] = magneticPower;
            circleBufferMagneticTowards[index] = magneticTowards;
            circleBufferMagneticTimeLeft[index] = magneticTimeLeft;
            circleBufferSpinTimeLeft[index] = spinTimeLeft;
            circleBufferSuperDamping[index] = superDamping;
            circleBufferSuperDampingTimeLeft[index] = superDampingTimeLeft;
            circleBufferStuckInAir[index] = stuckInAir;
            circleBufferStuckInAirTimeLeft[index] = stuckInAirTimeLeft;
            circleBufferAntigravity[index] = antigravity;
            circleBufferAntigravityTimeLeft[index] = antigravityTimeLeft;
        }
    }

    /**
     * Restores the state saved at the start of the given step. If more than 12 steps have passed
     * since then, the slot holds a newer step's data.
     */
    public void updatePhysicsFromCircleBuffer(int timeStamp) {
        int index = timeStamp % 12;
        body.setTransform(new Vec2(circleBufferPosX[index], circleBufferPosY[index]), circleBufferRot[index]);
        body.setLinearVelocity(new Vec2(circleBufferVelX[index], circleBufferVelY[index]));
        body.setAngularVelocity(circleBufferAngVel[index]);
    }

    /**
     * Restores the effect state to match the physics restored by updatePhysicsFromCircleBuffer.
     * The two methods are normally used together.
     */
    public void updateBallStateFromCircleBuffer(int timeStamp) {
        int index = timeStamp % 12;
        initialHit = circleBufferInitialHit[index];
        initialHitCd = circleBufferInitialHitCd[index];
        permaSpin = circleBufferPermaSpin[index];
        magneticPower = circleBufferMagneticPower[index];
        magneticTowards = circleBufferMagneticTowards[index];
        magneticTimeLeft = circleBufferMagneticTimeLeft[index];
        spinTimeLeft = circleBufferSpinTimeLeft[index];
        superDamping = circleBufferSuperDamping[index];
        superDampingTimeLeft = circleBufferSuperDampingTimeLeft[index];
        stuckInAir = circleBufferStuckInAir[index];
        stuckInAirTimeLeft = circleBufferStuckInAirTimeLeft[index];
        antigravity = circleBufferAntigravity[index];
        antigravityTimeLeft = circleBufferAntigravityTimeLeft[index];
    }

    /**
     * Call this before a rollback and resimulation. errorCalc is called after it, so the
     * difference measures how far the resimulation moved the ball.
     */
    public void savePhysicsForErrorCalc() {
        Vec2 pos = body.getPosition();
        compareX = pos.x;
        compareY = pos.y;
        compareR = body.getAngle();
    }

    public void errorCalc() {
        Vec2 pos = body.getPosition();
        // The sign is saved minus current, so adding err to the body pose gives roughly the
        // previously shown pose.
        addErrX = compareX - pos.x;
        addErrY = compareY - pos.y;
        addErrR = compareR - body.getAngle();
    }

    private void updateErrors() {
        // Old error shrinks by 27 percent per call before the new error is added. For example, a
        // single error of 1 reads 1, then 0.729, then about 0.531.
        double decay = 0.729;
        errX *= decay;
        errY *= decay;
        errR *= decay;
        errX += addErrX;
        errY += addErrY;
        errR += addErrR;
        addErrX = 0;
        addErrY = 0;
        addErrR = 0;
    }

    // destroy

    public void destroy() {
        // Removes the body from the Box2D world. The Ball should not be stepped after this.
        worldController.b2World.destroyBody(body);
    }

    // pending move

    @Override
    public void resetMoveNextFrame() {
        // Called at the end of executeStep once the offset has been applied, so a queued move is
        // used only once.
        moveXnextFrame = 0;
        moveYnextFrame = 0;
    }

    @Override
    public void moveNextFrame(float x, float y) {
        // Takes physics units, since the values are added directly to the body position.
        moveXnextFrame = x;
        moveYnextFrame = y;
    }

    @Override
    public void setImpact(float impact) {
        // Overwrites any earlier value, so only the last impact set during a step is kept.
        this.impact = impact;
    }

}
