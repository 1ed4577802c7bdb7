/*
 * Wraps one MediaPlayer and scales its stereo volume by a master volume, so each channel plays at
 * master times the channel value. A master of zero keeps play from starting, and setMasterVolume
 * pauses or restarts playback to match.
 */
package soccer.champseuroinfinit.audio;

import android.media.MediaPlayer;

public class Music {
	private final MediaPlayer mediaPlayer;
	private float masterVolume = 1.0f; 
	private float leftVolume = 1.0f;
	private float rightVolume = 1.0f;

	public Music(MediaPlayer mplayer, float vol) {
		mediaPlayer = mplayer;
		masterVolume = vol;
		// Applied at once, e.g. a 0.5 master gives 0.5 on both channels.
		mediaPlayer.setVolume(masterVolume*leftVolume, masterVolume*rightVolume);
	}

	public void play() {
		if(masterVolume > 0.0f){
			mediaPlayer.start();	
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		mediaPlayer.stop();
	}

	public void setLooping(boolean l) {
		mediaPlayer.setLooping(l);
	}

	/**
	 * Only the channel share changes; e.g. master 0.5 with vol 0.4 plays at 0.2 per channel.
	 */
	public void setVolume(float vol) {
		leftVolume = vol;
		rightVolume = vol;
		mediaPlayer.setVolume(masterVolume*leftVolume, masterVolume*rightVolume);
	}

	public void setMasterVolume(float vol){
		masterVolume = vol;
		mediaPlayer.setVolume(masterVolume*leftVolume, masterVolume*rightVolume);
		if(masterVolume == 0.0f){
			mediaPlayer.pause();
		} else{
			mediaPlayer.start();
		}
	}
	/**
	 * Unlike setMasterVolume, this pauses whatever vol is.
	 */
	public void setMute(float vol) {
		masterVolume = vol;
		mediaPlayer.setVolume(masterVolume*leftVolume, masterVolume*rightVolume);
		mediaPlayer.pause();
	}
	
	public void release(){
		mediaPlayer.release();
	}
}
