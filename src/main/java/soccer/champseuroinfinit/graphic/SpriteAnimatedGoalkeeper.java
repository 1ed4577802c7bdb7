package soccer.champseuroinfinit.graphic;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import soccer.champseuroinfinit.R;

/**
 * Goalkeeper quad with ten animations; txd picks the texture, slide step, frame delay and end
 * time.
 */
public class SpriteAnimatedGoalkeeper {

	ByteBuffer byteBuf;
	private FloatBuffer vertexBuffer; //buffer holding the vertices
	private float vertices[] = { -1.0f, -1.0f, 0.0f, //V1 - bottom left
								1.0f, -1.0f, 0.0f, //V2 - bottom right
								-1.0f, 1.0f, 0.0f, //V3 - top left
								1.0f, 1.0f, 0.0f //V4 - top right 
		};

	private ShortBuffer indicesBuffer; //buffer holding the indices

	private FloatBuffer textureBuffer; //buffer holding the texture coordinates
	private float texcords[] = {0.0f, 0.25f, 0.0f, 0.25f, 0.25f, 0.0f, 0.0f, 0.0f, 0.0f, 0.25f, 0.0f, 0.0f};
								

	//our texture pointers, one per goalkeeper animation
	private Texture[] texture;

	//the indices of the two triangles
	private short[] indices = { 0, 1, 2, 1, 3, 2 }; //Faces definition
	private float UVarray[] = new float[4];
	private float size = 0.25f;
	private int px = 0;
	private int py = 0;
	private float animX;
	private int time = 0; // for animation
	private int totalTime = 0; // for animation
	/**
	 * Per-animation slide per frame, subtracted from animX; indices pair left and right with
	 * opposite signs.
	 */
	private float[] animTable = {0.6f, -0.6f, 
								 0.1f, -0.1f, 
								 0.38f, -0.38f, 
								 0.0f, 0.0f, 
								 0.5f, -0.5f};
	/**
	 * totalTime at which frame changes stop for each animation.
	 */
	private int[] timeTable = {14000, 14000, 
							   14000, 14000, 
							   14000, 14000, 
							   14000, 14000, 
							   13500, 13500};
	/**
	 * Milliseconds between frames for each animation.
	 */
	private int[] delayTable = {160, 160, 
								180, 180, 
								110, 110, 
								130, 130, 
								120, 120};

	public SpriteAnimatedGoalkeeper(Context context, GL10 gl, float sizeX, float sizeY) {
		createSprite(sizeX, sizeY);
		try {
			// Ten textures, so txd must lie in 0..9 to index these and the three tables.
			texture = new Texture[10];
			texture[0] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper1_left); //load the texture
			texture[1] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper1_right); //load the texture
			texture[2] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper2_left); //load the texture
			texture[3] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper2_right); //load the texture
			texture[4] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper3_left); //load the texture
			texture[5] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper3_right); //load the texture
			texture[6] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper4_left); //load the texture
			texture[7] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper4_right); //load the texture
			texture[8] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper5_left); //load the texture
			texture[9] = TextureLoader.getInstance(gl).getTexture(context, R.drawable.goalkeeper5_right); //load the texture
		} catch (IOException e) {
			e.printStackTrace();
		}

		//first two are the u and v of the first coord (top left), then width and height
		UVarray[0] = size*px;
		UVarray[1] = size*py;
		UVarray[2] = size;
		UVarray[3] = size;
	}	
	private void createSprite(float sizeX, float sizeY) {

		// Scales vertices in place; a second call would scale them again.
		for (int i = 0; i < 12; i+=3) {
			vertices[i] *= sizeX;
			vertices[i+1] *= sizeY;
		}
		// Four bytes per float in native order for GL.
		byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		byteBuf = ByteBuffer.allocateDirect(texcords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(texcords);
		textureBuffer.position(0);

		indicesBuffer = ShortBuffer.allocate(indices.length);
		indicesBuffer.put(indices);
		indicesBuffer.position(0);		
	}

	public void drawAt(GL10 gl, long timeframe, float x, float y, float depth, int txd) {
		time += timeframe;
		// Sums accumulated time, not the frame delta, so the thresholds are in these summed units.
		totalTime += time;
		// Frames only change while totalTime is between 10000 and the animation's end time, giving
		// a start delay before the dive.
		if (time >= delayTable[txd] && totalTime > 10000 && totalTime < timeTable[txd]) { // change animation frame after this animation's delay
			// For txd 0, each frame moves the keeper 0.6 left; for txd 1, 0.6 right.
			animX -= animTable[txd];
			px++;
			if (px > 3) {
				px = 0;
				py++;
			}
			texcords[0] = size*px; //modify as the image is animated
			texcords[6] = size*px; //modify as the image is animated
			texcords[7] = size*py; //modify as the image is animated
			texcords[10] = size*py; //modify as the image is animated
			// Right and bottom edges are one cell past the left and top.
			texcords[3] = size+texcords[0]; //modify
			texcords[9] = size+texcords[0]; //modify
			texcords[1] = size+texcords[7]; //modify
			texcords[4] = size+texcords[7]; //modify
			// New direct buffer so GL reads the updated coordinates.
			byteBuf = ByteBuffer.allocateDirect(texcords.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			textureBuffer = byteBuf.asFloatBuffer();
			textureBuffer.put(texcords);
			textureBuffer.position(0);
			// Subtracts this animation's own delay so leftover time carries over.
			time -= delayTable[txd];
		}

		//Bind the texture of the selected animation
		texture[txd].bind(gl);

		//Move to the draw position and set the face rotation
		gl.glTranslatef(animX+x, y, -depth);
		gl.glFrontFace(GL10.GL_CCW);

		//Point to our buffers
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		// Three components per coordinate, matching texcords.
		gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, textureBuffer);

		//Enable the vertex and texture state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);

		//Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Reverses the translation so the caller's matrix is unchanged.
		gl.glTranslatef(-x-animX, -y, depth);
	}

	/**
	 * Returns to the first cell, zero slide and a fresh timer, so the start delay applies again.
	 */
	public void reset() {
		totalTime = 0;
		time = 0;
		animX = 0;
		px = 0;
		py = 0;
		texcords[0] = texcords[6] = texcords[7] = texcords[10] = 0;
		texcords[9] = texcords[3] = texcords[4] = texcords[1] = 0.25f;
		byteBuf = ByteBuffer.allocateDirect(texcords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(texcords);
		textureBuffer.position(0);
	}
}
