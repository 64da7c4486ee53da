/*
 * Builds one goal in the jbox2d world from a GoalData shape index: a static chain-shaped frame and
 * a static sensor polygon, both mirrored horizontally by look. The sensor body's user data points
 * back to this Goal, and checkGoal reports team to the game World while ballsInGoal is positive.
 */
package zalvitro;

import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

public class Goal {

	public Body body;
	public Body bodyArea;
	
	public World world;
	
	public int ballsInGoal;
	
	public int team;
	
	
	public Goal(float centerX, float centerY, int type, int look, org.jbox2d.dynamics.World w, World world) {
		ballsInGoal = 0;
		
		this.world = world;
		
		// look acts as a horizontal sign: 1 gives team 0 and any other value gives team 1, and it
		// also multiplies every x offset below.
		if( look == 1 ) {
			team = 0;
		}
		else {
			team = 1;
		}
		
		ChainShape sd = new ChainShape();
		Vec2[] shapePoints = new Vec2[GoalData.goalShapePoints[type]];
		for(int i = 0; i < GoalData.goalShapePoints[type]; i++) {
			// Frame points are absolute: the x offset is mirrored and added to centerX, then
			// scaled; e.g. type 0 point 0 with look -1 and centerX 100 gives x = (49 + 100) *
			// SCALE.
			shapePoints[i] = new Vec2( (GoalData.goalShapeX[type][i] * look + centerX ) * World.SCALE , (GoalData.goalShapeY[type][i] + centerY) * World.SCALE );
		}
		sd.createChain( shapePoints , GoalData.goalShapePoints[type] );
	
		// Create a body
		BodyDef bd = new BodyDef();
		bd.type = BodyType.STATIC;
		
		body = w.createBody(bd);
		body.createFixture( sd , 0.0f );
		body.getFixtureList().setRestitution(0.0f);
		body.getFixtureList().setFriction(0.2f);
		
		// Create a body
		BodyDef bd2 = new BodyDef();
		bd2.type = BodyType.STATIC;
		bd2.position.set( new Vec2( centerX * World.SCALE , centerY * World.SCALE ) );
		
		// Goal area polygon, used as a sensor
		Vec2[] areaPoints = new Vec2[GoalData.goalAreaPoints[type]];
		for(int i = 0; i < GoalData.goalAreaPoints[type]; i++) {
			// Area points stay relative, because the body itself sits at the scaled centre, so
			// only look and SCALE apply.
			areaPoints[i] = new Vec2( GoalData.goalAreaX[type][i] * look * World.SCALE , GoalData.goalAreaY[type][i] * World.SCALE );
		}
		PolygonShape as = new PolygonShape();
		as.set(areaPoints, GoalData.goalAreaPoints[type] );

		FixtureDef fd2 = new FixtureDef();
		fd2.shape = as;
		bodyArea = w.createBody(bd2);
		// A sensor reports overlap without collision response, so balls can enter the area.
		bodyArea.createFixture(fd2).setSensor(true);
		
		// Lets contact handling reach this Goal from the sensor body.
		bodyArea.m_userData = this;
	}
	
	public void checkGoal() {
		// A zero count leaves world.triggeredGoal unchanged.
		if( ballsInGoal > 0 ) {
			world.triggeredGoal = team;
		}
	}
	
}
