package soccer.champseuroinfinit.graphic;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Quad that plays a 4x4 frame grid once at 100 ms per frame, then holds.
 */
public class SpriteAnimatedHit {

	ByteBuffer byteBuf;
	private FloatBuffer vertexBuffer; //buffer holding the vertices
	private float vertices[] = { -1.0f, -1.0f, 0.0f, //V1 - bottom left
								1.0f, -1.0f, 0.0f, //V2 - bottom right
								-1.0f, 1.0f, 0.0f, //V3 - top left
								1.0f, 1.0f, 0.0f //V4 - top right 
		};

	private ShortBuffer indicesBuffer; //buffer holding the indices

	private FloatBuffer textureBuffer; //buffer holding the texture coordinates
	/**
	 * Four 3-float coordinates, one per vertex, rewritten per frame.
	 */
	private float texcords[] = {0.0f, 0.25f, 0.0f, 0.25f, 0.25f, 0.0f, 0.0f, 0.0f, 0.0f, 0.25f, 0.0f, 0.0f};
								

	//our texture pointer
	private Texture texture;

	//the indices of the two triangles
	private short[] indices = { 0, 1, 2, 1, 3, 2 }; //Faces definition
	private float UVarray[] = new float[4];
	private float size = 0.25f;
	private int px = 0;
	private int py = 0;
	private int time = 0; // for animation
	private int totalTime = 0; // for animation


	public SpriteAnimatedHit(Context context, GL10 gl, float sizeX, float sizeY, int idres) {
		createSprite(sizeX, sizeY);
		try {
	        TextureLoader textures = TextureLoader.getInstance(gl);
			texture = textures.getTexture(context, idres); //load the texture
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

	public void drawAt(GL10 gl, long timeframe, float x, float y, float depth) {
		time += timeframe;
		// Sums accumulated time, not the frame delta, so the 7000 limit is in these summed units.
		totalTime += time;
		// After totalTime reaches 7000 the current frame stays on screen.
		if (time >= 100 && totalTime < 7000) { // change animation every 100 milliseconds
			px++;
			if (px > 3) {
				px = 0;
				py++;
			}
			texcords[0] = size*px; //modify as the image is animated
			texcords[6] = size*px; //modify as the image is animated
			texcords[7] = size*py; //modify as the image is animated
			texcords[10] = size*py; //modify as the image is animated
			// Right and bottom edges are one cell past the left and top; px=1 gives u from 0.25 to
			// 0.5.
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
			// Carries leftover time into the next frame.
			time -= 100;
		}

		//Bind our only previously generated texture in this case
		texture.bind(gl);

		//Move to the draw position and set the face rotation
		gl.glTranslatef(x, y, -depth);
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
		gl.glTranslatef(-x, -y, depth);
	}

	/**
	 * Returns to the first cell and clears both timers so the animation can replay.
	 */
	public void reset() {
		totalTime = 0;
		time = 0;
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
