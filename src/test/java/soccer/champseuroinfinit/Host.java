package soccer.champseuroinfinit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the device gives the app in a test: GL, sounds, its windows and the passing of time. */
final class Host {

	/**
	 * Shared by every proxy; ++ makes the first id 1, never GL's 0 for no texture.
	 */
	private static int textures = 0;

	/** A GL10 that answers glGenTextures with a new texture id and does nothing else. */
	static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Only the IntBuffer form gets an id, and only at index 0; the int[] form gets
					// nothing.
					if (method.getName().equals("glGenTextures") && args[1] instanceof IntBuffer)
						((IntBuffer) args[1]).put(0, ++textures);
					// Any GL10 method with a primitive result, such as glGetError, would throw
					// NullPointerException on this null.
					return null;
				});
	}

	/** Starts a renderer as the device's GL does, and waits until the scene has loaded and its loading view is gone. */
	static void load(GLSurfaceView.Renderer render, GL10 gl, final View loading) throws Exception {
		// The device's order: created, sized to the screen, then drawn.
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, TempSettings.getInstance().getResolution(0), TempSettings.getInstance().getResolution(1));
		render.onDrawFrame(gl);
		render.onDrawFrame(gl);
		waitFor(() -> loading.getVisibility() == View.GONE);
	}

	/** Registers the raw sounds that MediaPlayer plays, as the device holds them (an hour long: a loop never ends in a test). */
	static void sounds(Context context) {
		// Names must match the raw resources; MediaInfo is a duration of 3600000 ms with no
		// preparation delay.
		for (String name : new String[] { "noise", "start", "shoot", "gol", "boo" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
					Uri.parse("android.resource://soccer.champseuroinfinit/raw/" + name)),
					new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	static void idle(long ms) {
		// Runs every task due within ms and moves the looper clock on by ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until what the app's own threads post has made the condition true. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 100 tries of 20 ms, about 2 s of real time, since the app's threads do not
		// follow the looper clock.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertTrue(condition.call());
	}

	/** The view with this id in the newest shown window (a popup above its activity). */
	static View shown(int id) {
		// The newest window is last in the list, so a popup is searched before the activity
		// beneath it.
		for (int i = WindowManagerGlobal.getInstance().getWindowViews().size() - 1; i >= 0; i--) {
			View found = WindowManagerGlobal.getInstance().getWindowViews().get(i).findViewById(id);
			if (found != null)
				return found;
		}
		return null;
	}
}
