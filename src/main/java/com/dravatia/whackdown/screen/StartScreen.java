/*
 * Runs the title screen: it draws one background and maps released taps onto three invisible
 * regions, for play, settings and a store search. After onTouchEvent marks the touched regions,
 * update() sets the pressed flags for the owner to read and opens the store page itself. Play and
 * settings also set enabled false, so later touches are ignored.
 */
package com.dravatia.whackdown.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;

public class StartScreen {
	
	private static final String TAG = "StartScreen";
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	private InvisibleButton playButton;
	private InvisibleButton settingsButton;
	private InvisibleButton moreGamesButton;
	
	public boolean isPlayButtonPressed = false;
	public boolean isSettingsButtonPressed = false;
	public boolean enabled = true;
	
	public StartScreen(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		
		background = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.startScreenTextures[0]);
		 
		playButton = new InvisibleButton(new PointF(507, 179), new PointF(200, 80));
		settingsButton = new InvisibleButton(new PointF(522, 283), new PointF(164, 64));
		moreGamesButton = new InvisibleButton(new PointF(524, 361), new PointF(164, 60));
	}
	
	public void update() {
		// Cleared on each call, so a pressed flag is true for one update() only.
		isPlayButtonPressed = false;
		isSettingsButtonPressed = false;
		
		// These checks are independent ifs, unlike the settings popup's chain, so several regions
		// touched before one update() are all handled in that call.
		if(playButton.getIsTouched()) {
			isPlayButtonPressed = true;
			enabled = false;
			playButton.update();
		}
		if(settingsButton.getIsTouched()) {
			isSettingsButtonPressed = true;
			enabled = false;
			settingsButton.update();
		} 
		if(moreGamesButton.getIsTouched()) {
			moreGamesButton.update();
			
			Uri uri = Uri.parse("market://search?q=pub:sample_publisher");
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        // Launch failures are only logged, and the screen stays as it is.
	        try {
	            renderer.context.startActivity(intent);
	        } catch (SecurityException e) {
	        	Log.d(TAG, "SecurityException Error");
	        } catch (ActivityNotFoundException e) {
	        	Log.d(TAG, "ActivityNotFoundException Error");
	        }
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		background.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		if(enabled) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Region rectangles are in the 1024x512 layout, so the raw screen point is scaled
				// by the renderer before testing.
				PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
				playButton.onTouchEvent(touchPos);
				settingsButton.onTouchEvent(touchPos);
				moreGamesButton.onTouchEvent(touchPos);
			}
		}
	}
	
	public void destroy() {
		background.destroy();
	}
}
