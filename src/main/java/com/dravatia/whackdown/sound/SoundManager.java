/*
 * Plays game audio through two channels: a SoundPool for short effects loaded per group, and one
 * looping MediaPlayer for background music. loadSounds fills the effect IDs, which stay in public
 * fields for playSound and unloadSounds; only the play group loads anything. Background music
 * starts on the UI thread. curBackgroundSoundID is shared between the calling thread and that
 * posted task so stale or repeated requests are dropped. Both music and effects obey the on/off
 * settings in renderer.dataSource.
 */
package com.dravatia.whackdown.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.GameActivity;
import com.dravatia.whackdown.R;

public class SoundManager {
	
	public static final int SOUND_GROUP_COMMON = 1;
	public static final int SOUND_GROUP_OTHER = 2;
	public static final int SOUND_GROUP_PLAY = 3;
	
	private static final String TAG = "SoundManager";
	
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer;
	
	private GL2GameSurfaceRenderer renderer;
	
	public int ballThrowID;
	public int ballHitBoxID;
	public int ballHitPlatformID;
	public int boxHitBoxID;
	public int boxHitPlatformID;
	public int levelCompletedID;
	public int levelFailedID;
	
	public int menuBackgroundID;
	
	/**
	 * -1 means no track. It is volatile because the caller's thread writes it and the task posted
	 * to the UI thread reads it.
	 */
	private volatile int curBackgroundSoundID = -1;
	
	public SoundManager(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		// At most 5 effects play at once, on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void loadAndPlayBackgroundSound(final int resourceID) {
		if(!renderer.dataSource.getIsMusicOn()) return;
		// Asking for the track already chosen does nothing, so repeated calls do not restart it.
		if(curBackgroundSoundID == resourceID) return;
		
		// stopping resets the current id, so it is set afterwards
		stopBackgroundSound();
		curBackgroundSoundID = resourceID;

        ((GameActivity)renderer.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A stop or another request since this was posted leaves nothing to start here.
				if(curBackgroundSoundID != resourceID || mediaPlayer != null) return;
				mediaPlayer = MediaPlayer.create(renderer.context, resourceID);
		        
		        // create() returns the player already prepared, so it is started here.
		        if(mediaPlayer != null) {
		        	mediaPlayer.setLooping(true);
		        	mediaPlayer.start();
		        }
			}
		});
	}
	
	public void stopBackgroundSound() {
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Resetting to -1 lets the next request for any track go ahead, and makes a still-pending
		// start task return early.
		curBackgroundSoundID = -1;
	}
	
	public void loadSounds(int soundGroup) {
		switch(soundGroup) {
			case SOUND_GROUP_COMMON:
				break;
			case SOUND_GROUP_OTHER:
				break;
			case SOUND_GROUP_PLAY:
				Log.d(TAG, "SOUND_GROUP_PLAY");
				
				ballThrowID = soundPool.load(renderer.context, R.raw.ball_throw_sound, 1);
				ballHitBoxID = soundPool.load(renderer.context, R.raw.ball_hit_box_sound, 1);
				ballHitPlatformID = soundPool.load(renderer.context, R.raw.ball_hit_platform_sound, 1);
				boxHitBoxID = soundPool.load(renderer.context, R.raw.box_hit_box_sound, 1);
				boxHitPlatformID = soundPool.load(renderer.context, R.raw.box_hit_platform_sound, 1);
				levelCompletedID = soundPool.load(renderer.context, R.raw.level_completed, 1);
				levelFailedID = soundPool.load(renderer.context, R.raw.level_lost, 1);
				break;
		}
	}
	
	public void unloadSounds(int soundGroup) {
		switch(soundGroup) {
			case SOUND_GROUP_COMMON:
				break;
			case SOUND_GROUP_OTHER:
				break;
			case SOUND_GROUP_PLAY:
				soundPool.unload(ballThrowID);
				soundPool.unload(ballHitBoxID);
				soundPool.unload(ballHitPlatformID);
				soundPool.unload(boxHitBoxID);
				soundPool.unload(boxHitPlatformID);
				soundPool.unload(levelCompletedID);
				soundPool.unload(levelFailedID);
				break;
		}
	}
	
	public void playSound(int soundID, boolean isLoop, float volume) {
		// Only the upper bound is clamped; for example, 1.5 becomes 1.0 for both channels.
		if(volume > 1.0f) volume = 1.0f;
		if(renderer.dataSource.getIsSoundsOn()){
			// A loop count of -1 repeats until stopped and 0 plays once, both at normal rate and
			// lowest priority.
			if(isLoop) soundPool.play(soundID, volume, volume, 0, -1, 1.0f);
			else soundPool.play(soundID, volume, volume, 0, 0, 1.0f);			
		}
	}
}
