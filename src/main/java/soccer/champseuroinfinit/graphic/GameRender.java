/*
 * Draws and runs a penalty-kick scene as a GL surface view that is its own renderer. Each
 * onDrawFrame measures the frame delta and, while unpaused, advances the activity counter, the
 * ball flight and the crosshair, then draws the background, keeper, ball, hit marker and shooter.
 * setShoot fixes the crosshair as the target, decides whether the shot is on target, picks the
 * keeper pose and whether it catches; moveBall flies the ball and ends in setGoal or setMissed,
 * whose sliding banner finishes in resetState. The hosting context must be a GameActivity, because
 * the code casts to it and calls back into it.
 */
package soccer.champseuroinfinit.graphic;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import soccer.champseuroinfinit.GameActivity;
import soccer.champseuroinfinit.R;

public class GameRender extends GLSurfaceView implements GLSurfaceView.Renderer 
{
	Context context;
	
	/**
	 * Set at construction, so the first frame's delta includes the time from construction to the
	 * first draw.
	 */
	private long lastLoopTime = System.currentTimeMillis();
	private long delta;
	private long totalTime = 0;
	
    private boolean paused = true;
    
    /**
     * Load state read by onDrawFrame: -1 before the first frame, 0 means load on the next frame, 1
     * means the sprites exist and the scene is drawn.
     */
    public int loaded = -1;
    
    Random rand = new Random();
	
	/**
	 * Keeper pose index from 0 to 9, passed to goalkeeper.drawAt.
	 */
	private int gk = 0;
	
	private boolean animGame = false;
	private boolean shoot = false;
	private boolean missedAnim = false;
	private boolean goalAnim = false;
	private boolean goalIn = false;
	private boolean catched = false;
	private boolean hitAnim = false;
	
	private float[] ballPos = new float[3];
	private float[] ballDist = new float[3];
	private float[] ballMax = new float[3];
	/**
	 * Milliseconds of frame time that moveBall waits after a shot before the ball moves;
	 * resetState restores 600.
	 */
	private int shootDelay = 600;
	
	private float[] hitPos = new float[2];
	private float[] crosshairPos = new float[2];
	
	/**
	 * Banner x positions; they slide from 1 down to -1 before the state resets.
	 */
	private float missedAnimX = 1;
	private float goalAnimX = 1;
	
	/**
	 * ballP is the arc height added to the ball's y when drawn, ballZ runs through the flight as
	 * the arc's parameter, and ballY scales the arc.
	 */
	private float ballP, ballY, ballZ;
    
    private SpriteAnimated footballer;
    private SpriteAnimatedCrosshair crosshair;
    private SpriteAnimatedHit hit;
    private SpriteAnimatedGoalkeeper goalkeeper;
    private Sprite background;
    private Sprite ball;
    private Sprite goal;
    private Sprite missed;
    
    //gameplay
    private float HIT_Z_POS = 13;
    /**
     * World positions as x, y, z; Sprite negates z, so a larger z is farther from the camera.
     */
    private float[] FB_POS = {-0.4f, -0.38f, 2};
    private float[] BALL_POS = {0, -2f, 10};
    private float[] GK_POS = {0, 1.7f, 13.1f};
    /**
     * Limits that moveCrosshair clamps the crosshair to.
     */
    private float CROSSHAIR_MAX_X = 5.3f;
    private float CROSSHAIR_MAX_TOP = 4.8f;
    private float CROSSHAIR_MAX_BOTTOM = 1.15f;
    private float CROSSHAIR_Z_POS = 13;

	public GameRender(Context context) 
	{
		super(context);
		setRenderer(this);
		requestFocus();
		setFocusableInTouchMode(true);
		
		this.context = context;
		
	}
	
	public GameRender(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setRenderer(this);
		requestFocus();
		setFocusableInTouchMode(true);
		
		this.context = context;
	}
	
	public void setPause(boolean set) 
	{
	    paused = set;
	}

	public long getTotalGameTime()
	{
		return totalTime;
	}

	/**
	 * Turns the current crosshair into the shot target, always at depth 3. Example: crosshair y 2
	 * gives ballDist[1] = 2 - (-2) = 4 and ballY = 4/6 ≈ 0.67.
	 */
	public void setShoot(boolean set, int counter)
	{
		shoot = set;
		animGame = true;
		
		GameActivity.playShoot();
		
		ballMax[0] = crosshairPos[0];
		ballMax[1] = crosshairPos[1];
		ballMax[2] = 3;
		
		ballDist[0] = ballMax[0];
		ballDist[1] = ballMax[1] - BALL_POS[1];
		ballDist[2] = ballMax[2];
		
		// ballZ starts at -1.5 and moves by 1.5 per 1.5 of depth, so the arc -ballY*ballZ² +
		// 2.25*ballY is 0 at depth 0 and depth 3 and peaks at 2.25*ballY midway.
		ballZ = -(ballDist[2] / 2);
		ballP = 0;
		ballY = ballDist[1] / 6;
		
		int tempgk = 0;
		
		// On-target box: |x| < 4.7 and 0.4 < y < 3.5.
		if ((Math.abs(ballMax[0]) < 4.7f) && (ballMax[1] > 0.4f && ballMax[1] < 3.5f))
		{
			goalIn = true;
		
			hitPos[0] = crosshairPos[0];
			hitPos[1] = crosshairPos[1];					
			
			// The spread shrinks as crosshair.getProb() nears counter; with spread 1 or 2, nextInt
			// always returns 0 or 1, so the keeper always dives the right way and catches.
			int spread = counter - crosshair.getProb();
			if (spread < 1) spread = 1;
			int roll = rand.nextInt(spread);
			
			// Zones split x at -2, 0 and 2 and y at 1.4 and 2.4; the later ifs run outside the
			// else chain and cover the upper and lower corners; a point in no zone, such as x
			// exactly 0, keeps pose 0.
			if ((ballMax[0] < -2) && (ballMax[1] > 1.4f && ballMax[1] < 2.4f)) tempgk = 0;
			else if ((ballMax[0] > 2) && (ballMax[1] > 1.4f && ballMax[1] < 2.4f)) tempgk = 1;
			else if ((ballMax[0] < 0 && ballMax[0] > -2) && (ballMax[1] > 1.4f && ballMax[1] < 2.4f)) tempgk = 2;
			else if ((ballMax[0] > 0 && ballMax[0] < 2) && (ballMax[1] > 1.4f && ballMax[1] < 2.4f)) tempgk = 3;			
			
			else if ((ballMax[0] < 0 && ballMax[0] > -2) && (ballMax[1] > 2.4f)) tempgk = 6;
			else if ((ballMax[0] > 0 && ballMax[0] < 2) && (ballMax[1] > 2.4f)) tempgk = 7;
			
			if ((ballMax[0] < -2 && ballMax[0] > -4.2f) && (ballMax[1] > 2.4f)) tempgk = 4;
			if ((ballMax[0] > 2 && ballMax[0] < 4.2f) && (ballMax[1] > 2.4f)) tempgk = 5;
			
			if ((ballMax[0] < -2) && (ballMax[1] < 1.4f)) tempgk = 8;
			else if((ballMax[0] > 2) && (ballMax[1] < 1.4f)) tempgk = 9;
			
			
			// Otherwise the keeper takes a random pose and catches only if it equals the target
			// pose, one chance in ten.
			if (roll == 0 || roll == 1)
			{
				gk = tempgk;
				
				catched = true;
			}
			else
			{
				gk = rand.nextInt(10);
				
				if (gk == tempgk)
					catched = true;
				else
					catched = false;
			}
		}
		else
		{
			// Off target: catched stays false from resetState, and the pose is only for show.
			goalIn = false;
			gk = rand.nextInt(10);
		}
		
	}
	
	/**
	 * Starts the goal banner that onDrawFrame slides across until resetState.
	 */
	public void setGoal()
	{
		goalAnim = true;
		missedAnim = false;
		
		GameActivity.playGoal();
	}
	
	public void setMissed()
	{
		goalAnim = false;
		missedAnim = true;
		
		GameActivity.playBoo();
	}
	
	/**
	 * Runs once a banner has left the screen and prepares the next shot; hitPos is parked at 20,
	 * 20 until an on-target shot sets it.
	 */
	private void resetState()
	{		
		GameActivity.resetCounter();

		animGame = false;
		shoot = false;
		
		footballer.reset();
		goalkeeper.reset();
		hit.reset();
		
		missedAnim = false;
		goalAnim = false;
		goalIn = false;
		catched = false;
		
		missedAnimX = 1;
		goalAnimX = 1;
		
		hitAnim = false;
		
		ballPos[2] = ballPos[1] = ballPos[0] = ballP = 0;
		shootDelay = 600;
		
		hitPos[1] = hitPos[0] = 20;
		crosshairPos[0] = crosshairPos[1] = 0;	

	}
	
	
	/**
	 * The blend of GL_ONE with ONE_MINUS_SRC_ALPHA expects textures with premultiplied alpha.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 0);
		gl.glEnable(GL10.GL_CULL_FACE);
		
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	
	/**
	 * Called from onDrawFrame on the GL thread, so it can rebuild every texture after the loader
	 * cache is cleared.
	 */
	public void loadResources(GL10 gl)
	{
	    TextureLoader.getInstance(gl).clearAndReload();
	    
		background = new Sprite(context, gl, 17.08f, 9.6f, R.drawable.game_background, false);		
		
		crosshair = new SpriteAnimatedCrosshair(context, gl, 0.5f, 0.5f, R.drawable.game_crosshair_anim);

		hitPos[1] = hitPos[0] = 20;		
		hit = new SpriteAnimatedHit(context, gl, 0.5f, 0.5f, R.drawable.game_hit);
		
		ball = new Sprite(context, gl, 0.2f, 0.2f, R.drawable.game_ball, true);		
		
		footballer = new SpriteAnimated(context, gl, 0.3f, 0.3f, ((GameActivity)context).getTeamTxd());		
		
		goalkeeper = new SpriteAnimatedGoalkeeper(context, gl, 2f, 2f);
		
		goal = new Sprite(context, gl, 0.41f, 0.1715f, R.drawable.game_goal, false);
		missed = new Sprite(context, gl, 0.41f, 0.1715f, R.drawable.game_missed, false);
		
		((GameActivity)context).endLoading();
	}
	
	/**
	 * Adds the activity's movement each frame, not scaled by delta, and only while no shot is in
	 * flight.
	 */
	private void moveCrosshair()
	{
		if (!(shoot))
		{
			crosshairPos[0] += ((GameActivity)context).getMovement()[0];
			crosshairPos[1] += ((GameActivity)context).getMovement()[1];

			if (crosshairPos[0] < -CROSSHAIR_MAX_X)
				crosshairPos[0] = -CROSSHAIR_MAX_X;
			
			if (crosshairPos[0] > CROSSHAIR_MAX_X)
				crosshairPos[0] = CROSSHAIR_MAX_X;
			
			if (crosshairPos[1] < -CROSSHAIR_MAX_BOTTOM)
				crosshairPos[1] = -CROSSHAIR_MAX_BOTTOM;
			
			if (crosshairPos[1] > CROSSHAIR_MAX_TOP)
				crosshairPos[1] = CROSSHAIR_MAX_TOP;
		}
	}
	
	/**
	 * At 0.004 per ms the ball covers the depth of 3 in 3/(3*0.004) = 250 ms; after that, slower
	 * branches handle a catch, a goal, or a shot that flies too high.
	 */
	private void moveBall(long delta)
	{
		if (shoot)
		{				
			if (shootDelay <= 0)
			{
				if (ballPos[2] < ballMax[2])//trajectory
				{
					ballPos[0] += ballDist[0] * delta * 0.004f;
					ballPos[1] += ballDist[1] * delta * 0.004f;
					
					ballPos[2] += ballDist[2] * delta * 0.004f;
					
					ballZ += ballDist[2] * delta * 0.004f;

					ballP =  (-ballY * (ballZ * ballZ)) + (2.25f * ballY);
				}
				else
				{					
					// A caught ball rises 0.2 per frame until ballP reaches 5; then no branch
					// below matches and playGoal ends the shot.
					if (catched && ballP < 5)
					{				
						ballPos[0] += ballDist[0] * delta * 0.002f;
						ballP += 0.2f;
					}
					else if ((!catched && goalIn) && (ballPos[1] + ballP > 2.7f))
					{			
						ballPos[1] += ballDist[1] * delta * 0.002f;
						
						ballPos[2] += ballDist[2] * delta * 0.002f;
						
						ballZ += ballDist[2] * delta * 0.002f;
						
						ballP =  (-ballY * (ballZ * ballZ)) + (2.25f * ballY);
					}
					else if (!catched && (ballPos[1] + ballP > 5.15f))
					{
						ballP = ballPos[1] = 0;
						ballPos[2] = 25;
					}
					else if (!catched && (ballPos[1] + ballP > 2.8f))
					{			
						ballPos[0] += ballDist[0] * delta * 0.002f;
						ballPos[1] += ballDist[1] * delta * 0.002f;
						
						ballPos[2] += ballDist[2] * delta * 0.002f;
						
						ballZ += ballDist[2] * delta * 0.002f;
						
						ballP =  (-ballY * (ballZ * ballZ)) + (2.25f * ballY);
					}
					else
					{
						playGoal();
						// Clearing shoot stops moveBall; animGame stays true until resetState.
						shoot = false;
					}
				}

				// Depth 3 puts the ball at z 13, the depth at which the hit marker is drawn.
				if (!hitAnim && (ballPos[2] >= 3))
					hitAnim = true;
			}

			shootDelay -= delta;
		}
	}
	
	private void playGoal()
	{
		if (goalIn && !catched)
		{
			setGoal();
		}
		else
		{
			setMissed();
		}
	}
	
	/**
	 * Advances the scene only when loaded is 1; loaded goes -1, 0, 1 over the first two frames, so
	 * loading happens on the second frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl) 
	{		
		delta = System.currentTimeMillis() - lastLoopTime;
		totalTime += delta;
		
		lastLoopTime = System.currentTimeMillis();
		
        if (loaded == 1)
        {       	
    		if (!paused)
    		{				
    			((GameActivity)context).updateCounter(delta);
    			moveBall(delta);			
    			moveCrosshair();
    		}	
	    	
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);			
			
			gl.glLoadIdentity();   		
			
			background.drawAt(gl, 0, 0, 23f);
			
			// During a shot the keeper and shooter animate with delta; before it they get 0 so
			// they hold still, and the crosshair is shown.
			if (animGame)
			{
				// When the ball is behind the keeper it is drawn first, so blending draws the far
				// sprite before the near one.
				if (BALL_POS[2] + ballPos[2] > GK_POS[2])
				{
					ball.drawBlurredAt(gl, BALL_POS[0] + ballPos[0], BALL_POS[1] + ballPos[1] + ballP, BALL_POS[2] + ballPos[2]);
					goalkeeper.drawAt(gl, delta, GK_POS[0], GK_POS[1], GK_POS[2], gk);					
					
					if (hitAnim)
						hit.drawAt(gl, delta, hitPos[0], hitPos[1], HIT_Z_POS);
					
					footballer.drawAt(gl, delta, FB_POS[0], FB_POS[1], FB_POS[2]);			
				}
				else
				{
					goalkeeper.drawAt(gl, delta, GK_POS[0], GK_POS[1], GK_POS[2], gk);
					ball.drawBlurredAt(gl, BALL_POS[0] + ballPos[0], BALL_POS[1] + ballPos[1] + ballP, BALL_POS[2] + ballPos[2]);
					
					if (hitAnim)
						hit.drawAt(gl, delta, hitPos[0], hitPos[1], HIT_Z_POS);
					
					footballer.drawAt(gl, delta, FB_POS[0], FB_POS[1], FB_POS[2]);	
				}
			}		
			else 
	        {				
				if (BALL_POS[2] + ballPos[2] > GK_POS[2])
				{
					ball.drawBlurredAt(gl, BALL_POS[0] + ballPos[0], BALL_POS[1] + ballPos[1] + ballP, BALL_POS[2] + ballPos[2]);
					
					goalkeeper.drawAt(gl, 0, GK_POS[0], GK_POS[1], GK_POS[2], gk);
					crosshair.drawAt(gl, delta, crosshairPos[0], crosshairPos[1], CROSSHAIR_Z_POS);

					if (hitAnim)
						hit.drawAt(gl, delta, hitPos[0], hitPos[1], HIT_Z_POS);
					
					footballer.drawAt(gl, 0, FB_POS[0], FB_POS[1], FB_POS[2]);			
				}
				else
				{
					goalkeeper.drawAt(gl, 0, GK_POS[0], GK_POS[1], GK_POS[2], gk);	
					crosshair.drawAt(gl, delta, crosshairPos[0], crosshairPos[1], CROSSHAIR_Z_POS);

					ball.drawBlurredAt(gl, BALL_POS[0] + ballPos[0], BALL_POS[1] + ballPos[1] + ballP, BALL_POS[2] + ballPos[2]);
			        
					if (hitAnim)
						hit.drawAt(gl, delta, hitPos[0], hitPos[1], HIT_Z_POS);
			        
					footballer.drawAt(gl, 0, FB_POS[0], FB_POS[1], FB_POS[2]);	
				}
	        }
	        
			// The banner moves 0.0008 per ms, so crossing from 1 to -1 takes 2/0.0008 = 2500 ms
			// before resetState.
			if (missedAnim)
			{
				if (missedAnimX > -1)
				{
					missed.drawAt(gl, missedAnimX, 0, 0.9f);
					missedAnimX -= delta * 0.0008f;
				}
				else
					resetState();
			}
			
			if (goalAnim)
			{
				if (goalAnimX > -1)
				{
					goal.drawAt(gl, goalAnimX, 0, 0.9f);
					goalAnimX -= delta * 0.0008f;
				}
				else
					resetState();
			}
		}
        else if (loaded == -1)
        {
        	loaded = 0;
        }
        else
        {
        	loadResources(gl);
        	loaded = 1;
        }
	}
	
	/**
	 * Height 0 becomes 1 to avoid dividing by zero in the aspect ratio; the far plane of 23.1 lies
	 * just beyond the background at depth 23.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		if (height == 0) { 
			height = 1;
		}

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluPerspective(gl, 45.0f, (float)width / height, 0.1f, 23.1f);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
}
