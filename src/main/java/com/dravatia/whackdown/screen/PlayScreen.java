package com.dravatia.whackdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.data.DataSource;
import com.dravatia.whackdown.sound.SoundManager;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.ArrayList;

/**
 * A level on JBox2D: boxes stand on static platforms and taps throw balls at them. Knocking every
 * box off the screen completes the level; running out of balls with boxes left fails it. The world
 * is in metres, SCALE game units each, with y down as on screen.
 */
public class PlayScreen implements ContactListener {
	
	private static final int BALL = 2;
	private static final float SCALE = 30f;
	private static final float GRAVITY = 10f;
	/**
	 * One frame period of the renderer, as update() is called once a frame.
	 */
	private static final float TIME_STEP = 1f / 50;
	private static final float BALL_SIZE = 24;
	/**
	 * Metres a second along the line to the tapped point.
	 */
	private static final float BALL_SPEED = 20;
	private static final PointF LAUNCH_POSITION = new PointF(60, 420);
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	private Background ballsLeftImage;
	
	private World world;
	private ArrayList<Body> platforms = new ArrayList<Body>();
	private ArrayList<Body> boxes = new ArrayList<Body>();
	private ArrayList<Body> balls = new ArrayList<Body>();
	private int ballsLeft;
	/**
	 * Set by a tap on the UI thread; the next update throws a ball there.
	 */
	private volatile PointF throwTarget;
	
	private int levelStatus = 1;
	private int levelFinishStatus = 0;
	public int successStar = 0;
	
	public PlayScreen(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		background = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.playScreenTextures[0]);
		ballsLeftImage = new Background(renderer, new PointF(0, 0), new PointF(BALL_SIZE, BALL_SIZE), renderer.textureSource.commonTextures[6]);
		renderer.soundManager.loadSounds(SoundManager.SOUND_GROUP_PLAY);
	}
	
	/**
	 * Builds the level's world and starts play.
	 */
	public void loadLevel(int[][] level) {
		world = new World(new Vec2(0, GRAVITY));
		world.setContactListener(this);
		ballsLeft = level[0][0];
		for(int i = 1; i < level.length; ++i) {
			int[] item = level[i];
			Body body = createBody(item[0], item[1] + item[3] / 2f, item[2] + item[4] / 2f, item[3], item[4]);
			if(item[0] == DataSource.BOX) boxes.add(body);
			else platforms.add(body);
		}
		throwTarget = null;
		levelStatus = 1;
		levelFinishStatus = 0;
		successStar = 0;
	}
	
	/**
	 * A body of the kind (DataSource.PLATFORM, DataSource.BOX or BALL), centred at (x, y) in game units.
	 */
	private Body createBody(int kind, float x, float y, float width, float height) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = kind == DataSource.PLATFORM ? BodyType.STATIC : BodyType.DYNAMIC;
		bodyDef.position.set(x / SCALE, y / SCALE);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = 1;
		fixtureDef.friction = 0.5f;
		fixtureDef.userData = kind;
		if(kind == BALL) {
			// Heavy enough to knock a box over, and rolling to a stop so that the level can end.
			CircleShape shape = new CircleShape();
			shape.m_radius = width / 2 / SCALE;
			fixtureDef.shape = shape;
			fixtureDef.density = 3;
			fixtureDef.restitution = 0.3f;
			bodyDef.angularDamping = 2;
		} else {
			PolygonShape shape = new PolygonShape();
			shape.setAsBox(width / 2 / SCALE, height / 2 / SCALE);
			fixtureDef.shape = shape;
		}
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		// Platform, box and ball images are common textures 4, 5 and 6.
		body.setUserData(new Background(renderer, new PointF(0, 0), new PointF(width, height), renderer.textureSource.commonTextures[4 + kind]));
		return body;
	}
	
	/**
	 * Throws the next ball so that its arc passes through the target.
	 */
	private void throwBall(PointF target) {
		ballsLeft--;
		Body ball = createBody(BALL, LAUNCH_POSITION.x, LAUNCH_POSITION.y, BALL_SIZE, BALL_SIZE);
		float dx = (target.x - LAUNCH_POSITION.x) / SCALE;
		float dy = (target.y - LAUNCH_POSITION.y) / SCALE;
		float time = Math.max(0.1f, (float)Math.hypot(dx, dy) / BALL_SPEED);
		ball.setLinearVelocity(new Vec2(dx / time, dy / time - GRAVITY * time / 2));
		balls.add(ball);
		renderer.soundManager.playSound(renderer.soundManager.ballThrowID, false, 1.0f);
	}
	
	/**
	 * Advances the level by one frame period while it is playing.
	 */
	public void update() {
		if(levelStatus != 1) return;
		
		PointF target = throwTarget;
		throwTarget = null;
		if(target != null && ballsLeft > 0) throwBall(target);
		
		world.step(TIME_STEP, 8, 3);
		removeFallen(boxes);
		removeFallen(balls);
		
		if(boxes.isEmpty()) {
			levelStatus = 3;
			levelFinishStatus = 2;
			successStar = Math.min(3, ballsLeft + 1);
		} else if(ballsLeft == 0 && !isAnyAwake(balls) && !isAnyAwake(boxes)) {
			// The last ball has done all it can once everything is at rest.
			levelStatus = 3;
			levelFinishStatus = 1;
		}
	}
	
	/**
	 * Destroys the bodies that have left the screen below or at the sides.
	 */
	private void removeFallen(ArrayList<Body> bodies) {
		for(int i = bodies.size() - 1; i >= 0; --i) {
			Vec2 position = bodies.get(i).getPosition().mul(SCALE);
			if(position.y > GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT + 100 || position.x < -100
					|| position.x > GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH + 100)
				world.destroyBody(bodies.remove(i));
		}
	}
	
	private boolean isAnyAwake(ArrayList<Body> bodies) {
		for(Body body : bodies)
			if(body.isAwake()) return true;
		return false;
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		background.draw(renderer);
		drawBodies(platforms);
		drawBodies(boxes);
		drawBodies(balls);
		for(int i = 0; i < ballsLeft; ++i) {
			ballsLeftImage.moveTo(30 + i * 30, 30, 0);
			ballsLeftImage.draw(renderer);
		}
	}
	
	private void drawBodies(ArrayList<Body> bodies) {
		for(Body body : bodies) {
			Background image = (Background)body.getUserData();
			image.moveTo(body.getPosition().x * SCALE, body.getPosition().y * SCALE, body.getAngle());
			image.draw(renderer);
		}
	}
	
	public void onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP)
			throwTarget = renderer.getScaledTouchLocation(event.getX(), event.getY());
	}
	
	public void pause() {
		if(levelStatus == 1) levelStatus = 2;
	}
	
	public void resume() {
		if(levelStatus == 2) levelStatus = 1;
	}
	
	/**
	 * Drops the level's world, so that loadLevel can build it again.
	 */
	public void reset() {
		world = null;
		platforms.clear();
		boxes.clear();
		balls.clear();
	}
	
	public void destroy() {
		reset();
		background.destroy();
		ballsLeftImage.destroy();
		renderer.soundManager.unloadSounds(SoundManager.SOUND_GROUP_PLAY);
	}
	
	/**
	 * 1 playing, 2 paused, 3 finished.
	 */
	public int getLevelStatus() {
		return levelStatus;
	}
	
	/**
	 * 2 completed, 1 failed.
	 */
	public int getLevelFinishStatus() {
		return levelFinishStatus;
	}
	
	/**
	 * Plays the hit sound of the two kinds that meet; resting contacts, such as boxes set on their
	 * platforms, make none.
	 */
	@Override
	public void beginContact(Contact contact) {
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
		if(a.getLinearVelocity().sub(b.getLinearVelocity()).length() < 1) return;
		
		int kindA = (Integer)contact.getFixtureA().getUserData();
		int kindB = (Integer)contact.getFixtureB().getUserData();
		int low = Math.min(kindA, kindB);
		int high = Math.max(kindA, kindB);
		SoundManager sounds = renderer.soundManager;
		int soundID;
		if(high == DataSource.BOX) soundID = low == DataSource.BOX ? sounds.boxHitBoxID : sounds.boxHitPlatformID;
		else if(low == DataSource.BOX) soundID = sounds.ballHitBoxID;
		else if(low == DataSource.PLATFORM) soundID = sounds.ballHitPlatformID;
		else return; // ball on ball
		sounds.playSound(soundID, false, 1.0f);
	}
	
	@Override
	public void endContact(Contact contact) {
	}
	
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}
	
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
