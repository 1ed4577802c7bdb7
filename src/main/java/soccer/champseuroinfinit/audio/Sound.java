/*
 * Holds one sample in its own SoundPool and plays it at master volume times the channel volumes,
 * with the loop count set by setLooping. Volume and loop changes only take effect on the next
 * play; a zero master stops the latest stream and keeps play and playV from starting any.
 */
package soccer.champseuroinfinit.audio;

import android.media.SoundPool;

public class Sound {
	private final SoundPool soundPool;
	private final int soundID;
	/** The stream of the latest play, which pause and stop act on. */
	private int streamID = 0;
	private float masterVolume = 1.0f;
	private float leftVolume = 1.0f;
	private float rightVolume = 1.0f;
	private int loop = 0;

	public Sound(SoundPool pool, int id, float vol) {
		soundPool = pool;
		soundID = id;
		masterVolume = vol;
	}

	public void play() {
		if(masterVolume > 0.0f){
			// The returned stream ID is kept so pause and stop reach this play; priority 1, normal
			// rate 1.0.
			streamID = soundPool.play(soundID, masterVolume*leftVolume, masterVolume*rightVolume, 1, loop, 1.0f);
		}
	}
	
	/**
	 * The given channel values apply to this play only; the stored ones stay as they are.
	 */
	public void playV(float leftVol, float rightVol) {
		if(masterVolume > 0.0f){
			streamID = soundPool.play(soundID, masterVolume*leftVol, masterVolume*rightVol, 1, loop, 1.0f);
		}
	}
	
	public void pause() {
		soundPool.pause(streamID);
	}

	public void stop() {
		soundPool.stop(streamID);
	}

	/**
	 * Passed to the pool as its loop count: 0 plays once, -1 loops until stopped.
	 */
	public void setLooping(int l) {
		loop = l;
	}

	public void setVolume(float vol) {
		leftVolume = vol;
		rightVolume = vol;
	}
	
	public void setVolume(float leftVol, float rightVol) {
		leftVolume = leftVol;
		rightVolume = rightVol;
	}

	public void setMasterVolume(float vol){
		masterVolume = vol;
		if(masterVolume == 0.0f){
			soundPool.stop(streamID);
		}
	}
	
	public void release(){
		soundPool.release();
	}
}
