package soccer.champseuroinfinit.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import soccer.champseuroinfinit.R;

/**
 * Класс, предназначенный для загрузки и хранения информации о загружаемых текстурах.
 */
public class TextureLoader {
	
	/**
	 * This is static yet assigned by the constructor, so it holds the gl passed on first creation.
	 */
	static GL10 gl;
	/** Единственный экземпляр загрузчика. */
	private static volatile TextureLoader instance = null;
	/**
	 * Тип фильтрования текстур.
	 * 0 - GL_NEAREST.
	 * 1 - GL_LINEAR с mipmap.
	 * 2 - GL_LINEAR.
	 */
	private static int filtering = 2;
	
	private static int resolution = 0;
	
	/** Папка с текстурами на sd-карте. */
	private String TEXTURES_DIR = "/sdcard/gamestudio/soccerChampsUK/textures/";
	
	private int MAG_FILTER = GL10.GL_NEAREST;
	private int MIN_FILTER = GL10.GL_NEAREST;
	private HashMap<String, Texture> textureTable;
	private IntBuffer textureIDBuffer;
	
	/**
	 * Конструктор. Запоминает gl и устанавливает фильтрацию.
	 * @param gl
	 */
	public TextureLoader(GL10 gl) {
		textureTable = new HashMap<String, Texture>();
		textureIDBuffer = IntBuffer.allocate(1);
		// This writes the static field, so every later load uses this gl.
		this.gl = gl;
		setFiltering();
	}
	
	/**
	 * The gl argument is used only when the instance is first created. Later calls ignore it and
	 * keep the original gl.
	 */
	public static TextureLoader getInstance(GL10 gl) {
		// double-checked pattern
        TextureLoader localInstance = instance;
        if (localInstance == null) {
            synchronized (TextureLoader.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new TextureLoader(gl);
                }
            }
        }
        return localInstance;
	}
	
	/**
	 * The one-element buffer is reused, so the ID is read at index 0 right after generation.
	 */
	private int createTextureID() {
		gl.glGenTextures(1, textureIDBuffer);
		return textureIDBuffer.get(0);
	}
	
	/**
	 * This only empties the cache. It does not call glDeleteTextures, so the GL names stay
	 * allocated.
	 */
	public void clear() {
		this.textureTable.clear();
	}
	
	/**
	 * This re-reads the static filtering value so textures loaded afterwards use the current mode.
	 */
	public void clearAndReload() {
		this.textureTable.clear();
		setFiltering();
	}
	
	/**
	 * filtering 2 maps to linear, 1 to linear with mipmaps, and any other value to nearest.
	 */
	private void setFiltering() {
		if(filtering == 2) {
			MAG_FILTER = GL10.GL_LINEAR;
			MIN_FILTER = GL10.GL_LINEAR; 
		}
		else if(filtering == 1) {
			MAG_FILTER = GL10.GL_LINEAR;
			MIN_FILTER = GL10.GL_LINEAR_MIPMAP_LINEAR;
		}
		else {
			MAG_FILTER = GL10.GL_NEAREST;
			MIN_FILTER = GL10.GL_NEAREST;
		}
	}
	
	public Texture getTexture(Context context, int resourceId) throws IOException {
		// The key is the resource entry name, so it shares one map with the String overload. A
		// file on the SD card with the same name would hit the same entry.
		Texture tex = textureTable.get(context.getResources().getResourceEntryName(resourceId));
		
		if (tex == null) {
			  tex = loadGLTextureFromResources(context, gl, resourceId);
			  textureTable.put(context.getResources().getResourceEntryName(resourceId), tex);
		  }
		return tex;
	}
	
	public Texture getTexture(Context context, String resourceName) throws IOException {
		Texture tex = textureTable.get(resourceName);
		
		// если нет данной текстуры в памяти, то загружаем ее
		if (tex == null) {
			// загружаем текстуру с sd-карты
			tex = loadGLTextureFromSD(context, gl, resourceName);
			  
			// On a missing file, the transparent fallback is cached under the requested name, so
			// the file is not looked up again until clear().
			textureTable.put(resourceName, tex);
		}
		
		return tex;
	}
	
	/**
	 * Загружает текстуру из ресурсов приложения.
	 * @param context Context приложения.
	 * @param gl
	 * @param resourceId Идентификатор ресурса, из которого производится считывание текстуры.
	 * @return Возвращает текстуру, полученную из ресурса.
	 */
	public Texture loadGLTextureFromResources(Context context, GL10 gl, int resourceId) {
		  
		// открывает ресурс с картинкой
		InputStream is = context.getResources().openRawResource(resourceId);
		
		// если такого ресурса не нашлось
		if (is == null) {
			// открываем прозрачную текстуру
			is = context.getResources().openRawResource(R.drawable.transparent);
		}
		Bitmap bitmap;
		// заносит информацию из потока в Bitmap
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			// после считывания закрываем поток
			try {
				is.close();
			} catch(IOException e) {
				// Ignore.
			}
		}
		  
		// A fresh GL name is generated on each load. Repeated loads of the same image are avoided
		// only by the cache in getTexture.
		int textureID = this.createTextureID();
		int size = bitmap.getHeight();
		
		// привязывает текстуру
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		
		// устанавливает качество текстуры
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, MAG_FILTER);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, MIN_FILTER);
		
		// загружает картинку в текстуру
		if (filtering == 1) {
			// GL_GENERATE_MIPMAP is set before texImage2D so the mipmap levels are built during
			// upload. Mode 1's minifying filter needs them.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		else {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		
		Texture texture = new Texture(GL10.GL_TEXTURE_2D, textureID, bitmap.getHeight(), size);
		  
		// The pixels are already uploaded to GL, so the Bitmap can be freed here.
		bitmap.recycle();
		  
		return texture;
	  }
	
	/**
	 * Метод загружает текстуру с sd-карты.
	 * @param context
	 * @param gl
	 * @param resourceName Имя файла в папке текстур, в котором находится загружаемое изображение.
	 * @return Возвращает текстуру с уже занесенной в нее информацией.
	 */
	public Texture loadGLTextureFromSD(Context context, GL10 gl, String resourceName) {
		Texture texture = null;
		
		// выбирает картинку из файла
		String TEXTURE_PATH = TEXTURES_DIR + resourceName;
		// decodeFile returns null if the file is missing or cannot be decoded. Both cases fall
		// back to the transparent resource.
		Bitmap bitmap = BitmapFactory.decodeFile(TEXTURE_PATH);
		
		// если файла не нашлось, возвращаем прозрачную текстуру
		if (bitmap == null) {
			// This fallback reuses the resource loader and generates a new GL name each time it is
			// reached.
			return loadGLTextureFromResources(context, gl, R.drawable.transparent);
		}
		else {
			  
			int textureID = this.createTextureID();
			int size = bitmap.getHeight();
			
			// привязывает текстуру
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			
			// устанавливает качество текстуры
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, MAG_FILTER);
		    
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, MIN_FILTER);
			
			// загружает картинку в текстуру
			if (filtering == 1) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
			else {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		  
			texture = new Texture(GL10.GL_TEXTURE_2D, textureID, bitmap.getHeight(), size);
		  
			bitmap.recycle();
		  
			return texture;
		}
	}

}
