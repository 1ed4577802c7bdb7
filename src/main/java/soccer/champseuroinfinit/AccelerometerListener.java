/*
 * Defines a callback that receives three acceleration values.
 */
package soccer.champseuroinfinit;

public interface AccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);

}
