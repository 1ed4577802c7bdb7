package soccer.champseuroinfinit.graphic;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a textured quad whose texture coordinates step through a 4x4 grid of frames while the quad
 * drifts by a fixed offset per frame.
 */
public class SpriteAnimated {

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
	 * Twelve floats read as four 3-component coordinates, one per vertex; drawAt rewrites the u
	 * and v slots on each frame change.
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
	private float animX;
	private float animY;
	private int time = 0; // for animation
	private int totalTime = 0; // for animation


	public SpriteAnimated(Context context, GL10 gl, float sizeX, float sizeY, int idres) {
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

		// Scales x and y of each of the four vertices in place; calling createSprite twice would
		// scale them twice.
		for (int i = 0; i < 12; i+=3) {
			vertices[i] *= sizeX;
			vertices[i+1] *= sizeY;
		}
		// Four bytes per float, in native byte order, as GL reads the buffer directly.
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
		totalTime += timeframe;
		// Frames stop advancing once totalTime reaches 4800, leaving the last frame and drift in
		// place.
		if (time >= 100 && totalTime < 4800) { // change animation every 100 milliseconds
			// Drift per frame change; for example, after 10 changes the sprite sits 0.64 right and
			// 0.35 up.
			animX += 0.064f;
			animY += 0.035f;
			px++;
			if (px > 3) {
				px = 0;
				py++;
			}
			texcords[0] = size*px; //modify as the image is animated
			texcords[6] = size*px; //modify as the image is animated
			texcords[7] = size*py; //modify as the image is animated
			texcords[10] = size*py; //modify as the image is animated
			// Right and bottom edges are one cell past the left and top; for px=2, u runs from 0.5
			// to 0.75.
			texcords[3] = size+texcords[0]; //modify
			texcords[9] = size+texcords[0]; //modify
			texcords[1] = size+texcords[7]; //modify
			texcords[4] = size+texcords[7]; //modify
			// A new direct buffer is built each time so GL sees the rewritten coordinates.
			byteBuf = ByteBuffer.allocateDirect(texcords.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			textureBuffer = byteBuf.asFloatBuffer();
			textureBuffer.put(texcords);
			textureBuffer.position(0);
			// Keeps the leftover milliseconds so frame timing does not drift.
			time -= 100;
			// Pushes totalTime past 4800 when the last grid cell is reached, freezing the
			// animation.
			if (px == 3 && py == 3) totalTime = 5000;
		}

		//Bind our only previously generated texture in this case
		texture.bind(gl);

		//Move to the draw position and set the face rotation
		gl.glTranslatef(animX+x, animY+y, -depth);
		gl.glFrontFace(GL10.GL_CCW);

		//Point to our buffers
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		// Size 3 matches the three floats per vertex in texcords.
		gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, textureBuffer);

		//Enable the vertex and texture state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);

		//Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Undoes the translation so the caller's matrix is left as it was.
		gl.glTranslatef(-x-animX, -y-animY, depth);
	}
	/**
	 * Restores the first frame and zero drift so the animation can replay.
	 */
	public void reset() {
		totalTime = 0;
		time = 0;
		animX = 0;
		animY = 0;
		px = 0;
		py = 0;
		texcords[0] = texcords[6] = texcords[7] = texcords[10] = 0;
		// Back to one cell width, matching the initial texcords.
		texcords[9] = texcords[3] = texcords[4] = texcords[1] = 0.25f;
		byteBuf = ByteBuffer.allocateDirect(texcords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(texcords);
		textureBuffer.position(0);
	}
}
