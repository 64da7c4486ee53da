/*
 * Builds the static jbox2d boundary of a playing field: two vertical side walls, a horizontal edge
 * at y 0, a floor, and on each side either a goal with a curved wall or, with no goal, a taller
 * curved wall. init lays out the fixed edges and a floor whose ends depend on each side's goal
 * type, then calls createGoals. createGoals and deleteGoals share the goal, curve and detector
 * fields, so goals are rebuilt by calling deleteGoals and then createGoals.
 */
package zalvitro;

import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;

public class WorldWalls {
    public Body floor;
    public Goal leftGoalInstance = null;
    public Goal rightGoalInstance = null;
    private Body leftParable = null;
    private Body rightParable = null;
    private GlitchDetector leftGoalGlitchDetectorInstance = null;
    private GlitchDetector rightGoalGlitchDetectorInstance = null;
    private GlitchDetector leftParableGlitchDetectorInstance = null;
    private GlitchDetector rightParableGlitchDetectorInstance = null;
    private World worldController;
    private org.jbox2d.dynamics.World world;
    public int playersPerSide;
    
    /**
     * Whether each side gets a goal; a custom value of -1 lets goalType pick the default from
     * playersPerSide.
     */
    public boolean leftGoal, rightGoal;
    public int customLeftGoal, customRightGoal;

    public WorldWalls(org.jbox2d.dynamics.World world, int playersPerSide, boolean leftGoal, boolean rightGoal, int customLeftGoal, int customRightGoal, World worldController){
        this.worldController = worldController;
        this.world = world;
        this.playersPerSide = playersPerSide;
        this.leftGoal = leftGoal;
        this.rightGoal = rightGoal;
        this.customLeftGoal = customLeftGoal;
        this.customRightGoal = customRightGoal;
    }

    public void init(){
        createLine(new Vec2(0f, 0f), new Vec2(0f, 14.375f));
        createLine(new Vec2(World.room_widthS, 0f), new Vec2(World.room_widthS, 14.375f));
        createLine(new Vec2(0f, 0f), new Vec2(World.room_widthS, 0f));

        new GlitchDetector(0f, -3f, 1f, 1f, 0, world);

        // The floor stops short of each side's curved wall, e.g. a left goal of type 1 starts it
        // at 12 px, another type at 31 px, and no goal at 148 px.
        float floorLeftEdge = leftGoal
            ? goalType(customLeftGoal) == 1
                ? 12f
                : 31f
            : 148f;

        float floorRightEdge = rightGoal
            ? goalType(customRightGoal) == 1
                ? 2228f
                : 2209f
            : 2092f;

        // Only the x ends are pixels scaled by World.SCALE; the y of 14.375 is already in world
        // units, like the side walls' height.
        floor = createLine(new Vec2(floorLeftEdge * World.SCALE, 14.375f),new Vec2(floorRightEdge * World.SCALE, 14.375f));

        new GlitchDetector(0f, 923f, 1f, 1f, 4,world);

        createGoals();
    }

    // A side's goal type: its custom type, or by default 0 with one player per side and 1 with more
    private int goalType(int customGoal) {
        return customGoal == -1 ? (playersPerSide == 1 ? 0 : 1) : customGoal;
    }

    public void createGoals(){

        // -1 marks a side with no goal, so it falls through to the else branch below, as does any
        // goal type other than 0 or 1.
        int goalLeft = leftGoal ? goalType(customLeftGoal) : -1;
        int goalRight = rightGoal ? goalType(customRightGoal) : -1;

        if (goalLeft == 0) {
            leftParable = createParable(0f, 800f, 3f, 150, 20,10);
            leftGoalInstance = new Goal(80f, 858f, 0, 1,world,worldController);
            leftGoalGlitchDetectorInstance = new GlitchDetector(77f, 858f, 1f, 1f, 2,world);
            leftParableGlitchDetectorInstance = new GlitchDetector(-3f, 3f, 1f, 1f, 3, world);
        } else if (goalLeft == 1) {
            leftParable = createParable(0f, 762f, 3f, 150, 20, 10);
            leftGoalInstance = new Goal(80f, 858f, 1, 1,world,worldController);
            leftGoalGlitchDetectorInstance = new GlitchDetector(77f, 858f, 1f, 1f, 5,world);
            leftParableGlitchDetectorInstance = new GlitchDetector(-3f, 3f, 1f, 1f, 6, world);
        } else {
            // With no goal the curve is 250 px wide instead of 150, and 80 + 841 puts its base at
            // 921 px, matching the right side.
            leftParable = createParable(0f, 80f + 841f, 3f, 250,20,10);
            leftParableGlitchDetectorInstance = new GlitchDetector(-3f, 122f, 250f/150f, 1f, 3, world);
        }

        if (goalRight == 0) {
            // A negative wallHeight makes x step leftward from 2240, mirroring the left curve; 800
            // + -38 below gives 762, the same base as the left type 1 curve.
            rightParable = createParable(2240f, 800 + 0f, 3f, -150,20,10);
            // 80 + 2080 = 2160 places the goal 80 px in from the 2240 px right edge, as the left
            // goal sits 80 px from x 0.
            rightGoalInstance = new Goal(80f + 2080f, 858f, 0, -1,world,worldController);
            rightGoalGlitchDetectorInstance = new GlitchDetector(2163f, 858f, -1f, 1f, 2,world);
            rightParableGlitchDetectorInstance = new GlitchDetector(2243f, 3f, -1f, 1f, 3, world);
        } else if (goalRight == 1) {
            rightParable = createParable(2240f, 800 + -38f, 3f, -150, 20, 10);
            rightGoalInstance = new Goal(80f + 2080f, 858f, 1, -1,world,worldController);
            rightGoalGlitchDetectorInstance = new GlitchDetector(2163f, 858f, -1f, 1f, 5,world);
            rightParableGlitchDetectorInstance = new GlitchDetector(2243f, 3f, -1f, 1f, 6, world);
        } else {
            rightParable = createParable(2240f, 921f, 3f, -250,20,10);
            rightParableGlitchDetectorInstance = new GlitchDetector(3f + 2160f + 80f, 122f, -250f/150f, 1f, 3, world);
        }

    }

    /**
     * Destroys every goal, curve and detector body still held, but not the walls or floor from
     * init; createGoals overwrites these fields without destroying old bodies, so call this first.
     */
    public void deleteGoals(){
        if (leftGoalInstance != null) {
            world.destroyBody(leftGoalInstance.body);
            world.destroyBody(leftGoalInstance.bodyArea);
        }
        if (rightGoalInstance != null) {
            world.destroyBody(rightGoalInstance.body);
            world.destroyBody(rightGoalInstance.bodyArea);
        }
        if (leftParable != null) {
            world.destroyBody(leftParable);
        }
        if (rightParable != null) {
            world.destroyBody(rightParable);
        }
        if (leftGoalGlitchDetectorInstance != null) {
            world.destroyBody(leftGoalGlitchDetectorInstance.body);
        }
        if (rightGoalGlitchDetectorInstance != null) {
            world.destroyBody(rightGoalGlitchDetectorInstance.body);
        }
        if (leftParableGlitchDetectorInstance != null) {
            world.destroyBody(leftParableGlitchDetectorInstance.body);
        }
        if (rightParableGlitchDetectorInstance != null) {
            world.destroyBody(rightParableGlitchDetectorInstance.body);
        }

        // Clearing the references makes a repeated call do nothing and keeps the destroyed bodies
        // from being destroyed twice.
        leftGoalInstance = null;
        rightGoalInstance = null;
        leftParable = null;
        rightParable = null;
        
        leftGoalGlitchDetectorInstance = null;
        rightGoalGlitchDetectorInstance = null;
        leftParableGlitchDetectorInstance = null;
        rightParableGlitchDetectorInstance = null;
    }

    private Body createLine(Vec2 point1, Vec2 point2) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;

        EdgeShape groundEdge = new EdgeShape();
        groundEdge.set(point1, point2);

        Body body = world.createBody(bodyDef);
        body.createFixture(groundEdge, 0.0f);
        body.getFixtureList().setRestitution(0.0f); 
        body.getFixtureList().setFriction(0.2f);

        // Tags the edge with this WorldWalls instance, so code reading a fixture's body user data
        // can tell these lines apart.
        body.m_userData = this;

        return body;
    }

    // Builds a curved static wall as a chain of points; coordinates are in pixels, scaled by 1/64.
    private Body createParable(float xOffset, float yOffset, float wallWidth, int wallHeight, int bumpiness, int resolution){
        // wallHeight / resolution is integer division, so a height not a multiple of resolution is
        // truncated before the float conversion; 150 / 10 gives 15 exactly.
        float width = wallWidth / resolution;
        float height = wallHeight / resolution;

        ChainShape chain = new ChainShape();
        Vec2[] verts = new Vec2[resolution];
        float x,y;
        for (int i = 0; i < resolution; ++i){
            x = xOffset + i * height;
            // The drop shrinks quadratically toward the last point; with wallWidth 3, resolution
            // 10 and bumpiness 20, i = 0 gives yOffset - 180 and i = 9 gives yOffset - 1.8, while
            // x runs from xOffset to xOffset + 135.
            y = yOffset - (width * (float) (resolution - i) * width * (float) (resolution - i) * bumpiness);
            verts[i] = new Vec2(x * World.SCALE, y * World.SCALE);
        }

        // Only resolution points are written, so verts has exactly as many entries as the chain
        // uses.
        chain.createChain(verts, resolution);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;

        Body body = world.createBody(bodyDef);
        body.createFixture(chain, 0.0f);
        body.getFixtureList().setRestitution(0.0f);
        body.getFixtureList().setFriction(0.2f);
        
        return body;

    }

}
