/*
 * A translucent GL view that draws sixteen team cards on a ring and lets the user spin it by
 * dragging, tapping the screen edges or pressing the D-pad. The angle move runs from 0 to 360 in
 * 22.5-degree slots; each frame moveMenu adds a tenth of the speed dx, lowers dx by one toward
 * zero when not dragging, then nudges the angle toward the nearest slot and reports that slot to
 * the activity. Loading waits one frame and then runs on the GL thread, and a tap in the screen's
 * centre picks the current slot.
 */
package soccer.champseuroinfinit.graphic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import soccer.champseuroinfinit.ChooseTeamActivity;
import soccer.champseuroinfinit.R;
import soccer.champseuroinfinit.TempSettings;

/**
 * The context must be a ChooseTeamActivity, since loading, turning and tapping call back into it
 * by cast.
 */
public class ChooseTeamRender extends GLSurfaceView implements GLSurfaceView.Renderer {
	private int oldX;
	private int dx;
	private float move;
	private float slotOffset;
	/**
	 * One card per slot; the index times 22.5 degrees is its place on the ring before move is
	 * added.
	 */
	private Square square[] = new Square[16];
	private boolean isMove = false;
	private int boundLeft, boundRight;
	private int xArea, yArea;
	private Context context;
	/**
	 * -1 before the first frame, 0 after it, 1 once the cards are built; onDrawFrame steps through
	 * these.
	 */
	public int loaded = -1;

	public ChooseTeamRender(Context context) {
		super(context);
		// Request an RGBA8888 config with a 16-bit depth buffer
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// A translucent surface drawn above the window, so with the clear colour's zero alpha the
		// window beneath shows around the cards.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
		setRenderer(this);
		requestFocus();
		setFocusableInTouchMode(true);
		this.context = context;
	}

	public ChooseTeamRender(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Request an RGBA8888 config with a 16-bit depth buffer
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
		setRenderer(this);
		requestFocus();
		setFocusableInTouchMode(true);
		this.context = context;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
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
	
	public float getMove(){
		return move;
	}
	
	public void loadResources(GL10 gl){	
		// Edge zones are the outer 20% of the width, e.g. on a 480-wide screen x under 96 or over
		// 384; xArea and yArea split the screen into fifths and thirds for the centre tap test.
		boundLeft = (int) (TempSettings.getInstance().getResolution(0) * 0.2f);
		boundRight = TempSettings.getInstance().getResolution(0) - boundLeft;
		xArea = TempSettings.getInstance().getResolution(0) / 5;
		yArea = TempSettings.getInstance().getResolution(1) / 3;
		TextureLoader.getInstance(gl).clearAndReload();

		square[0] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_irl);
		square[1] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_hol);
		square[2] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_his);
		square[3] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_gre);
		square[4] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_fra);
		square[5] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_dan);
		square[6] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_cze);
		square[7] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_cho);
		square[8] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_ang);
		square[9] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_wlo);
		square[10] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_ukr);
		square[11] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_szw);
		square[12] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_rus);
		square[13] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_por);
		square[14] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_pol);
		square[15] = new Square(context, gl, 0.3015f, 0.738f, R.drawable.team_nie);
		// Set before endLoading so the next frame draws.
		loaded = 1;
		((ChooseTeamActivity) context).endLoading();
	}

	private void moveMenu() {
		// e.g. dx 23 turns the ring 2.3 degrees this frame.
		move = move + dx * 0.1f;
		// Taken before wrapping, so a negative move gives a negative offset and no snap until the
		// next frame.
		slotOffset = move % (360f / 16f);
		if (move >= 360) {
			move = move - 360;
		} else if (move < 0) {
			move = 360 + move;
		}
		// Once the finger is up, speed falls by one per frame toward zero; while dragging it stays
		// as the last touch set it.
		if (!isMove && dx > 0) {
			dx--;
		} else if (!isMove && dx < 0) {
			dx++;
		}

		// At rest, an offset from 0.5 to 11.25 degrees steps back and one between 11.25 and 22
		// steps forward, half a degree per frame, until within half a degree of a slot edge; e.g.
		// an offset of 3 takes five frames back to 0.5.
		if (!isMove && dx == 0) {
			if (slotOffset <= (360f / 16f) / 2 && slotOffset > 0.5f) {
				move -= 0.5f;
			} else if (slotOffset > (360f / 16f) / 2 && slotOffset < (360f / 16f) - 0.5f) {
				move += 0.5f;
			}
		}
		((ChooseTeamActivity) context).showFlag(Math.round(move/(360f / 16f)));
	}
	
	public void onDrawFrame(GL10 gl) {
		// The first frame only moves loaded to 0, the second builds the cards, and drawing starts
		// with the third.
		if (loaded == 1) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			
			moveMenu();
			//Draw the team squares
			gl.glTranslatef(0f, -0.25f, -34f);
			for (int i = 0; i < square.length; i++) {
				square[i].draw(gl, i * (360f / 16f) + move, 2.95f);
			}
			gl.glTranslatef(0f, 0.25f, 34f);

		} else {
			if (loaded == -1) {
				loaded = 0;
			} else {
				loadResources(gl);
			}
		}

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Keeps the aspect-ratio division below from dividing by zero.
		if (height == 0)
			height = 1;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// A 5-degree field of view with the far plane at 34.5, just past the cards drawn at depth
		// 34.
		GLU.gluPerspective(gl, 5.0f, (float) width / height, 0.1f, 34.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key codes 21 and 22 are the D-pad left and right keys; 23 spins one slot, since 23 + 22
		// + ... + 1 is 276 tenths, about 27.6 degrees before snapping. Other keys, Back among
		// them, go on to the activity.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			dx = -23;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			dx = 23;
		}
		return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Speed is the horizontal distance since the last event: moves under 3 pixels count as
			// none and the rest are clamped to ±50, e.g. a 70-pixel jump gives 50, turning the
			// ring 5 degrees per frame.
			dx = x - oldX;
			if (Math.abs(dx) < 3) {
				dx = 0;
			} else if (dx > 50) {
				dx = 50;
			} else if (dx < -50) {
				dx = -50;
			}
			isMove = true;
		}

		// For a tap without a drag, the centre zone chooses the current slot only while the ring
		// is still, and the edge zones spin one slot as the D-pad does.
		if (event.getAction() == MotionEvent.ACTION_UP && isMove == false) {
			if (x > xArea*2 && x < xArea*3 && y > yArea && y < yArea*2 && dx == 0) {
				((ChooseTeamActivity)context).chooseTeam(Math.round(move/(360f / 16f)));
			} 
			if (x < boundLeft) {
				dx = -23;
			} else if (x > boundRight) {
				dx = 23;
			}
		}

		// Cleared after the tap check, so the lift that ends a drag is not taken as a tap; the
		// drag's speed then decays in moveMenu.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isMove = false;
		}
		// Kept on every event, including the down, so a new drag measures from where the finger
		// landed.
		oldX = x;
		return true;
	}
}
