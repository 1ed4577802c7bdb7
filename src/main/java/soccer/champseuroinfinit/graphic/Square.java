package soccer.champseuroinfinit.graphic;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Предназначен для прорисовки текстурных квадратов.
 */
public class Square {
	
	/**
	 * Значение ZOOM определяет степень приближения игрока. Используется
	 * в качестве сдвига по оси 'z', когда игрок находится в сечении.
	 */
	private int ZOOM = 7;
	
	/** Не используется. */
	private float animZ;
	
	/** Не используется. */
	private float animRot;
	
	/** Не используется. */
	private float animY;
	
	
	/**
	 * Сдвиг по оси 'y' фигуры игрока при приближении к точке зрения.
	 */
	private float SHIFT = ZOOM/50f;
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ShortBuffer indicesBuffer;
	/**
	 * Содержит вершины (x,y,z) квадрата размером 2x2 с центром в точке (0,0).
	 * По оси 'z' всегда равна нулю.
	 */
	private float[] vertices = {
	  -1.f, -1.f,  0.0f,
	   1.f, -1.f,  0.0f,
	  -1.f,  1.f,  0.0f,
	   1.f,  1.f,  0.0f };
	/** Значения текстурных координат, соответствующих вершинам треугольников. */
	private float[] texcords = { 0.0f, 1.0f,
	                            0.0f, 1.0f,
	                            1.0f, 0.0f,
	                            0.0f, 0.0f,
	           				    0.0f, 1.0f,
	           				    0.0f, 0.0f };
	/** Индексы вершин двух треугольников, составляющих квадрат. */
	private short[] indices = {0,1,2, 1,3,2};
	/** Текстура, привязанная к квадрату. */
	private Texture texture;
	
	
	/**
	 * Scales the vertex data before the texture is fetched. If loading throws IOException, texture
	 * stays null and draw() will fail at texture.bind().
	 */
	public Square(Context context, GL10 gl, float wScale, float hScale, int imageID) {
		makeSquare(wScale, hScale);
		try {
			this.texture = TextureLoader.getInstance(gl).getTexture(context,imageID);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Масштабирует вершины и строит FloatBuffer-ы вершин и текстурных
	 * координат и ShortBuffer индексов.
	 * @param wScale значение ширины.
	 * @param hScale значение высоты.
	 */
	private void makeSquare(float wScale, float hScale) {
		
		/* Задаем значения масштабов w и h. */
		for(int x=0; x < 12; x+=3) {
			// Only x and y are scaled; z stays 0. With wScale 0.5 and hScale 2, the quad spans x
			// from -0.5 to 0.5 and y from -2 to 2.
			vertices[x] = vertices[x] * wScale;
			vertices[x + 1] = vertices[x + 1] * hScale;
		}
		/* Строим vertexBuffer.. */
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		// GL reads the direct buffer as raw memory, so the byte order must match the native order.
		byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        // GL reads from the current position, so it must be rewound to 0 after put().
        vertexBuffer.position(0);
        /* textureBuffer.. */
        byteBuf = ByteBuffer.allocateDirect(texcords.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuf.asFloatBuffer();
        textureBuffer.put(texcords);
        textureBuffer.position(0);
        /* indicesBuffer. Он будет требоваться для метода glDrawElements. */
        indicesBuffer = ShortBuffer.allocate(indices.length);
        // This buffer is non-direct, unlike the vertex and texture buffers.
        indicesBuffer.put(indices);
        indicesBuffer.position(0);
        
	}
	
	/**
	 * Метод прорисовки одного квадрата с игроком.
	 * @param gl
	 * @param rot Степень поворота игрока. Число может быть анимируемым.
	 * @param z Показывает величину сдвига по оси 'z'.
	 */
	public void draw(GL10 gl, float rot, float z) {
		/*
		 * При rot около 180 (|quadsToMove| < 1) игрок плавно
		 * приближается к точке зрения.
		 */
		float quadsToMove = (Math.abs(rot - 360.0f) - 180.0f) / 10.0f;
		
		// This binds the texture before drawing. The texture must already exist in this GL
		// context.
		texture.bind(gl);
		
		// Everything up to glPopMatrix changes only this square's placement, not the caller's
		// matrix.
		gl.glPushMatrix();
		
		// Rotating, translating by -z, then rotating back moves the quad along the turned
		// direction while the quad itself still faces the camera unrotated.
		gl.glRotatef(rot, 0.0f, 1.0f, 0.0f);
		gl.glTranslatef(0.0f, 0.0f, -z);
		gl.glRotatef(-rot, 0.0f, 1.0f, 0.0f);
		
		// анимированный сдвиг, если игрок попадает в сечение
		if (quadsToMove < 1.0f && quadsToMove > -1.0f) {
			// The factor 1-|quadsToMove| goes from 0 at the window edge to 1 at the centre. At rot
			// 180 it is 1, so the shift is y=SHIFT (0.14) and z=ZOOM (7). At rot 175, quadsToMove
			// is 0.5, so the shift is y 0.07 and z 3.5. Only rot strictly between 170 and 190 (or
			// 530 and 550) gets this shift.
			gl.glTranslatef(0.0f, (-Math.abs(quadsToMove)+1.0f)*SHIFT, (-Math.abs(quadsToMove)+1.0f)*ZOOM);
		}
		
		
		/* Устанавливаем порядок, в котором образуются лицевые треугольники. */
		gl.glFrontFace(GL10.GL_CCW);
		
		/* Передаем координаты вершин. */
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		/* Передаем текстурные координаты. */
		gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, textureBuffer);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// отрисовка квадрата
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		
		/* ..а после отключаем. */
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		
		// This must pair with glPushMatrix above, or later draws inherit this transform.
		gl.glPopMatrix();
	}

}
