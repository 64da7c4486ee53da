/*
 * Builds one static sensor chain body from entry i of GlitchDetectorData and stores that entry's
 * scaled move offset, which ContactListener applies to touching dynamic objects on first contact.
 */
package zalvitro;

import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

/**
 * Glitch move detector: static sensor chain that moves dynamic objects
 * touching it by a fixed offset.
 */

public class GlitchDetector {

	public float moveX = 0;
	public float moveY = 0;
	public int team;
	public Body body;

	public GlitchDetector(float x, float y, float renderScaleX, float renderScaleY, int i,
			org.jbox2d.dynamics.World world) {

		// Offsets take World.SCALE and the render scale; entry 2 gives moveX = 25 * SCALE *
		// renderScaleX and moveY = 0.
		moveX = GlitchDetectorData.glitchDetectorMoveX[i] * World.SCALE * renderScaleX;
		moveY = GlitchDetectorData.glitchDetectorMoveY[i] * World.SCALE * renderScaleY;

		ChainShape chainShape = new ChainShape();
		Vec2[] vec2 = new Vec2[GlitchDetectorData.glitchDetectorShapePoints[i]];

		for (int j = 0; j < GlitchDetectorData.glitchDetectorShapePoints[i]; j++) {
			vec2[j] = new Vec2((GlitchDetectorData.glitchDetectorShapeX[i][j] * World.SCALE) * renderScaleX,
					(GlitchDetectorData.glitchDetectorShapeY[i][j] * World.SCALE) * renderScaleY);
		}

		// Builds an open chain: two points make a single edge, and more points make a polyline.
		chainShape.createChain(vec2, GlitchDetectorData.glitchDetectorShapePoints[i]);
		// Create fixture
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = chainShape;

		// Create body
		BodyDef boxBodyDef = new BodyDef();
		boxBodyDef.type = BodyType.STATIC;
		// The position uses World.SCALE only, while the vertices and offsets also take the render
		// scales.
		boxBodyDef.position.set(new Vec2(x * World.SCALE, y * World.SCALE));

		// Attach body to world and attach fixture
		body = world.createBody(boxBodyDef);
		// A sensor reports contacts without a collision response, and ContactListener never counts
		// it as ground.
		body.createFixture(fixtureDef).setSensor(true);
		// ContactListener finds this detector and its offset through m_userData.
		body.m_userData = this;
	}
}
