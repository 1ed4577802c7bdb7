/*
 * Draws a textured quad centred on the origin, sized by sX and sY, at a given position by shifting
 * the modelview matrix and shifting it back afterwards. Sprites built as blurred remember up to
 * five recent positions and draw shrinking, slightly farther copies there before the current quad.
 * The texture comes from the shared TextureLoader; if it throws IOException the texture stays
 * null.
 */
package soccer.champseuroinfinit.graphic;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class Sprite 
{
	private FloatBuffer textureBuffer;
	private ShortBuffer indicesBuffer;
	private FloatBuffer vertexBuffer;	

	/**
	 * Unit quad from -1 to 1, scaled in place per instance by createSprite, so the drawn width is
	 * 2*sX.
	 */
	private float vertices[] = 
	{
	        -1.0f, -1.0f,  0.0f,
	         1.0f, -1.0f,  0.0f,
	        -1.0f,  1.0f,  0.0f,
	         1.0f,  1.0f,  0.0f,	    
	};
	
	/**
	 * Three components per vertex; t is 0 at the quad's top edge, which keeps the image upright.
	 */
	private float[] texcords = 
	{
	    0.0f, 1.0f,  0.0f,
	    1.0f, 1.0f,  0.0f,
	    0.0f, 0.0f,  0.0f,
	    1.0f, 0.0f,  0.0f,
	};
	
	/**
	 * Two counter-clockwise triangles, matching glFrontFace(GL_CCW) with face culling on.
	 */
	private short[] indices = {0, 1, 2, 1, 3, 2};
	
	//blur props
	private float scale;
	private float shiftZ;
	/**
	 * Created only for blurred sprites, so drawBlurredAt needs blurred set to true.
	 */
	private Stack<v3f> blur;
	
	private Texture texture;

	public Sprite(Context context, GL10 gl, float sX, float sY, int textureID, boolean blurred)
	{		
		if (blurred)
		{
			blur = new Stack<v3f>();
			
			scale = 1.0f;
			shiftZ = 0.0f;
		}
		
	    createSprite(sX, sY);   

	    try 
	    {
			texture = TextureLoader.getInstance(gl).getTexture(context, textureID);
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	}
	
	/**
	 * GL reads vertex and texture pointers from native memory, hence direct buffers in native byte
	 * order, rewound to 0.
	 */
	private void createSprite(float size_x, float size_y)
	{
	    for (int i = 0; i < 12; i += 3)
	    {
	        vertices[i] = vertices[i] * size_x;
	        vertices[i + 1] = vertices[i + 1] * size_y;
	    }
	    
	    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    vertexBuffer = byteBuffer.asFloatBuffer();
	    vertexBuffer.put(vertices);
	    vertexBuffer.position(0);
	
	    byteBuffer = ByteBuffer.allocateDirect(texcords.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    textureBuffer = byteBuffer.asFloatBuffer();
	    textureBuffer.put(texcords);
	    textureBuffer.position(0);
	    
	    indicesBuffer = ShortBuffer.allocate(indices.length);
	    indicesBuffer.put(indices);
	    indicesBuffer.position(0);
	}
	
	/**
	 * Translates by negated z so positive depths go into the screen, then undoes the shift,
	 * leaving the caller's matrix unchanged for the next sprite.
	 */
	public void drawAt(GL10 gl, float trans_x, float trans_y, float trans_z)
	{
		texture.bind(gl);	
		
		gl.glTranslatef(trans_x, trans_y, -trans_z);
		
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, textureBuffer);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glTranslatef(-trans_x, -trans_y, trans_z);
	}
	
	public void drawBlurredAt(GL10 gl, float trans_x, float trans_y, float trans_z)
	{
		scale = 1;
		shiftZ = 0.0f;
		
		texture.bind(gl);	
		
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, textureBuffer);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// Walks from the newest stored position down to index 1 and skips the oldest; with five
		// stored, four copies are drawn at scales 1, 0.9, 0.81 and 0.729, each 0.1 farther.
		for (int i = blur.size() - 1; i > 0; i--)
		{
			gl.glPushMatrix();
			gl.glTranslatef(blur.elementAt(i).x, blur.elementAt(i).y, -blur.elementAt(i).z - shiftZ);

			gl.glScalef(scale, scale, 1.0f);
			
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
			
			gl.glPopMatrix();
			
			shiftZ += 0.1f;
			scale *= 0.9f;
		}
		
		gl.glTranslatef(trans_x, trans_y, -trans_z);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);			
		gl.glTranslatef(-trans_x, -trans_y, trans_z);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		v3f point = new v3f();
		point.x = trans_x;
		point.y = trans_y;
		point.z = trans_z;
			
		// Stores this frame's position for the trail; the oldest is dropped beyond five.
		blur.push(point);			
		
		if (blur.size() > 5)
			blur.remove(blur.firstElement());
	}
	
	public class v3f
	{
		float x,y,z;
	}
}
