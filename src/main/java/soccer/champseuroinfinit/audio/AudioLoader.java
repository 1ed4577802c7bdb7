/*
 * Loads and caches audio players by key: music as MediaPlayer instances from the app's raw
 * resources or a fixed SD-card directory, and short sounds as one SoundPool each, wrapped in Music
 * and Sound. Each getter looks in its table and loads only on a miss, so a key returns the same
 * wrapper until clearMusic, clearSound or clearAll releases every player and empties the table.
 * The master volumes are kept here, handed to each new wrapper, and pushed by the setters to every
 * cached wrapper.
 */
package soccer.champseuroinfinit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches one Music per resource name and one Sound per resource ID or file name, so repeated
 * lookups reuse the same player until cleared. The sound table is used under this loader's lock:
 * GameActivity loads its sounds on a worker thread while its onResume sets their volume.
 */
public class AudioLoader {

	private static final String TAG = "AudioLoader";
	/**
	 * At most this many streams of one sound can play at once, since each sound gets its own
	 * SoundPool.
	 */
	private static final int MAX_STREAMS = 3;
	
	/**
	 * Joined directly to file names, so it must end with a slash.
	 */
	private String SOUNDS_DIR = "/sdcard/mobi-net/soccerChampsEURO/sounds/";
	private static volatile AudioLoader instance;
	private HashMap<String, Music> musicTable;
	private HashMap<String, Sound> soundTable;
	/**
	 * Passed to each wrapper when it is built, so players loaded after a volume change start at
	 * the new level.
	 */
	private float musicMasterVolume = 1.0f;
	private float soundMasterVolume = 1.0f;

	
	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * loader, and the second check under the class lock keeps two threads from both creating one.
	 */
	public static AudioLoader getInstance() {
		if(instance == null){
			synchronized(AudioLoader.class){
				if (instance == null) {
					instance = new AudioLoader();
				}
				return instance;
			}
		}
		return instance;
	}

	public AudioLoader() {
		musicTable = new HashMap<String, Music>();
		soundTable = new HashMap<String, Sound>();
	}
	
	/**
	 * On a miss the player is built and stored under the name even if preparing it failed, since
	 * the IOException is only logged.
	 */
	public Music getMusic(Context context, String resourceName){
		Music music = musicTable.get(resourceName);
		if(music == null){
			music = loadMusicFromRaw(context, resourceName);
			musicTable.put(resourceName, music);
		}
		return music;
	}
	
	public Music getMusic(String resourceName){
		Music music = musicTable.get(resourceName);
		if(music == null){
			music = loadMusicFromSD(resourceName);
			musicTable.put(resourceName, music);
		}
		return music;
	}
	
	/**
	 * With play true each cached Music gets setMasterVolume, which starts it at a non-zero volume
	 * or pauses it at zero; with play false each is set to vol and paused either way.
	 */
	public void setMusicMasterVolume(float vol, boolean play){
		musicMasterVolume = vol;
		for (Map.Entry<String, Music> entry : musicTable.entrySet()) {
		    if(play == true){
		    	entry.getValue().setMasterVolume(vol);
		    } else{
		    	entry.getValue().setMute(vol);
		    }
		}
	}
	
	private Music loadMusicFromRaw(Context context, String resourceName){
		MediaPlayer mediaPlayer = new MediaPlayer();
		
		// Getting the file from Raw DIRECTORY
		try {
			Uri uri = Uri.parse("android.resource://soccer.champseuroinfinit/raw/"+resourceName);
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e(TAG, "Error while reading audio file.");
			e.printStackTrace();
		}
		return new Music(mediaPlayer, musicMasterVolume);
	}
	
	private Music loadMusicFromSD(String resourceName){
		MediaPlayer mediaPlayer = new MediaPlayer();
		
		// Getting the file from the SD card sounds directory
		try {
			mediaPlayer.setDataSource(SOUNDS_DIR + resourceName);
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e(TAG, "Error while reading .ogg file");
			e.printStackTrace();
		}
		return new Music(mediaPlayer, musicMasterVolume);
	}
	
	/**
	 * Every player is released before the table is emptied, so any Music handed out earlier can no
	 * longer play.
	 */
	public void clearMusic(){
		for (Map.Entry<String, Music> entry : musicTable.entrySet()) {
		    entry.getValue().release();
		}
		musicTable.clear();
	}
	
	public synchronized Sound getSound(Context context, int resourceID){
		// Resource IDs are keyed by their decimal string, in the same table as SD-card file names.
		Sound sound = soundTable.get(Integer.toString(resourceID));
		if(sound == null){
			sound = loadSoundFromRaw(context, resourceID);
			soundTable.put(Integer.toString(resourceID), sound);
		}
		return sound;
	}
	
	public synchronized Sound getSound(String resourceName){
		Sound sound = soundTable.get(resourceName);
		if(sound == null){
			sound = loadSoundFromSD(resourceName);
			soundTable.put(resourceName, sound);
		}
		return sound;
	}
	
	public synchronized void setSoundMasterVolume(float vol){
		soundMasterVolume = vol;
		for (Map.Entry<String, Sound> entry : soundTable.entrySet()) {
		    entry.getValue().setMasterVolume(vol);
		}
	}
	
	private Sound loadSoundFromRaw(Context context, int resourceID){
		// One pool per sound, on the music stream, so releasing a Sound releases only its own
		// pool.
		SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		// load returns the sample ID that Sound passes back to this pool on every play; priority
		// 1.
		int soundID = soundPool.load(context, resourceID, 1);
		return new Sound(soundPool, soundID, soundMasterVolume);
	}
	
	private Sound loadSoundFromSD(String resourceName){
		SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		int soundID = soundPool.load(SOUNDS_DIR+resourceName, 1);
		return new Sound(soundPool, soundID, soundMasterVolume);
	}
	
	public synchronized void clearSound(){
		for (Map.Entry<String, Sound> entry : soundTable.entrySet()) {
		    entry.getValue().release();
		}
		soundTable.clear();
	}
	
	/**
	 * Music first, then sounds; only clearSound takes the loader's lock.
	 */
	public void clearAll(){
		clearMusic();
		clearSound();
	}
}
