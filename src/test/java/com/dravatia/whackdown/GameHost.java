package com.dravatia.whackdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The host's part under Robolectric, whose GL thread never gets a surface: GameActivity is built as
 * Android builds it, and the GL thread's calls and the user's input are made from here.
 */
public class GameHost {
	
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final GL2GameSurfaceRenderer renderer;
	
	public GameHost(int width, int height) {
		// Robolectric's MediaPlayer plays only media that the host has registered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dravatia.whackdown/" + R.raw.background),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		renderer = (GL2GameSurfaceRenderer)field(activity, "renderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		idle();
	}
	
	/**
	 * Draws frames as the GL thread does, at the game's pace.
	 */
	public void frames(int count) {
		for(int i = 0; i < count; ++i) {
			renderer.onDrawFrame(null);
			idle();
		}
	}
	
	/**
	 * A tap at device pixels through the activity's touch path, then a frame.
	 */
	public void tap(float x, float y) {
		touch(x, y);
		frames(1);
	}
	
	/**
	 * A tap at device pixels through the activity's touch path, with no frame after it.
	 */
	public void touch(float x, float y) {
		long time = SystemClock.uptimeMillis();
		for(int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
	}
	
	public void back() {
		activity.onBackPressed();
		frames(1);
	}
	
	public Dialog shownAd() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
	
	public void closeAd() {
		((ViewGroup)shownAd().findViewById(android.R.id.content)).getChildAt(0).performClick();
		idle();
		frames(1);
	}
	
	/**
	 * Play, level 1, OK on its help.
	 */
	public void openFirstLevel() {
		tap(607, 219);
		tap(140, 210);
		tap(400, 370);
	}
	
	public boolean wasPlayed(int soundResourceID) {
		return shadowOf((SoundPool)field(renderer.soundManager, "soundPool")).wasResourcePlayed(soundResourceID);
	}
	
	public Object screen(String name) {
		return field(renderer, name);
	}
	
	public static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch(ReflectiveOperationException e) {
			throw new IllegalArgumentException(name, e);
		}
	}
	
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
