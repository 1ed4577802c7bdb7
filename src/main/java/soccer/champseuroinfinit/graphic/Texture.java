/*
 * Keeps the GL target and texture name that TextureLoader generates, plus two sizes; bind makes it
 * current so the next draw, such as Square's, samples it.
 */
package soccer.champseuroinfinit.graphic;

import javax.microedition.khronos.opengles.GL10;

/**
 * Класс, предназначенный для хранения информации о текстуре.
 */
public class Texture {
	
	private int target, textureID, size;
	
	private int nominalSize;
		
	/**
	 * TextureLoader passes the bitmap height as both size and nominalSize.
	 */
	public Texture(int target, int textureID, int size, int nominalSize) {
		this.target = target;
		this.textureID = textureID;
		this.size = size;
		this.nominalSize = nominalSize;
	}
	
	public void bind(GL10 gl) {
		gl.glBindTexture(target, textureID);
	}
	
	public int getSize() {
		return size;
	}
	
	public int getNominalSize() {
		return nominalSize;
	}
}
