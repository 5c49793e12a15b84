/*
 * Shows a settings dialog over a full-screen layer and turns taps into actions: opening a policy
 * page, raising about or close flags, and toggling the sound and music settings. onTouchEvent
 * passes released touch points to the buttons. The next update() call then acts on at most one
 * button, saving toggles through renderer.dataSource and starting or stopping music through
 * renderer.soundManager. The owner reads the public flags after update(). About and close also set
 * enabled false, so later touches no longer reach the buttons.
 */
package com.dravatia.whackdown.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.R;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;
import com.dravatia.whackdown.component.screencomponent.OnOffButton;

public class SettingsPopup {
	
	private static final String TAG = "SettingsPopup";
	
	private GL2GameSurfaceRenderer renderer;
	
	private Background trBackground;
	private Background background;
	
	private InvisibleButton privacyPolicyButton;
	private InvisibleButton aboutButton;
	private InvisibleButton closeButton;
	
	private OnOffButton soundsButton;
	private OnOffButton musicButton;
	
	/**
	 * Top-left corner of the popup in the 1024x512 layout. Every button position is an offset from
	 * it; for example, the close button sits at (160+416, 80+0) = (576, 80).
	 */
	private PointF position = new PointF(160, 80);
	
	public boolean isAboutButtonClicked = false;
	public boolean isCloseButtonClicked = false;
	public boolean enabled = true;
	
	public SettingsPopup(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		
		// Spans the whole 1024x512 layout, behind the popup panel.
		trBackground = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.commonTextures[7]);
		background = new Background(renderer, position, new PointF(512, 512), renderer.textureSource.settingsPopupTextures[0]);
		
		privacyPolicyButton = new InvisibleButton(new PointF(position.x + 149, position.y + 183), new PointF(192, 44));
		aboutButton =  new InvisibleButton(new PointF(position.x + 149, position.y + 236), new PointF(192, 44));
		closeButton = new InvisibleButton(new PointF(position.x + 416, position.y + 0), new PointF(76, 76));
		soundsButton = new OnOffButton(renderer, new PointF(position.x + 290, position.y + 99), new PointF(80, 32), renderer.dataSource.getIsSoundsOn(), new PointF(128, 32), renderer.textureSource.settingsPopupTextures[1], renderer.textureSource.settingsPopupTextures[2]);
		musicButton = new OnOffButton(renderer, new PointF(position.x + 290, position.y + 137), new PointF(80, 32), renderer.dataSource.getIsMusicOn(), new PointF(128, 32), renderer.textureSource.settingsPopupTextures[1], renderer.textureSource.settingsPopupTextures[2]);
	}
	
	public void update() {
		// The flags are cleared first, so a true value lasts only until the next update() call.
		isAboutButtonClicked = false;
		isCloseButtonClicked = false;
		
		// The else-if chain handles one button per call, in this order; any other touched button
		// is not handled in this call.
		if(privacyPolicyButton.getIsTouched()) {
			privacyPolicyButton.update();
			
			Uri uri = Uri.parse("https://docs.example/privacy-policy");
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        // Launch failures are caught and logged, so a missing handler or a refused launch does
	        // not end the game.
	        try {
	            renderer.context.startActivity(intent);
	        } catch (SecurityException e) {
	        	Log.d(TAG, "SecurityException Error");
	        } catch (ActivityNotFoundException e) {
	        	Log.d(TAG, "ActivityNotFoundException Error");
	        }
		} else
		if(aboutButton.getIsTouched()) {
			isAboutButtonClicked = true;
			enabled = false;
			aboutButton.update();
		} else
		if(closeButton.getIsTouched()) {
			isCloseButtonClicked = true;
			enabled = false;
			closeButton.update();
		} else
		if(soundsButton.getIsStateChanged()) {
			soundsButton.update();
			renderer.dataSource.setIsSoundsOn(soundsButton.getIsOn());
		} else
		if(musicButton.getIsStateChanged()) {
			musicButton.update();
			// The setting is saved before the music call because loadAndPlayBackgroundSound
			// returns at once while the stored music flag is off.
			renderer.dataSource.setIsMusicOn(musicButton.getIsOn());
			
			if(musicButton.getIsOn()) 
				renderer.soundManager.loadAndPlayBackgroundSound(R.raw.background);
			else 
				renderer.soundManager.stopBackgroundSound();
		}
	}
	
	/**
	 * The full-screen layer is drawn first so the panel and toggle images paint over it; the
	 * invisible buttons have nothing to draw.
	 */
	public void draw(GL2GameSurfaceRenderer renderer) {
		trBackground.draw(renderer);
		background.draw(renderer);
		soundsButton.draw(renderer);
		musicButton.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		if(enabled) {
			// Only ACTION_UP events reach the buttons, and all five receive the same point,
			// converted by the renderer into layout coordinates.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
				privacyPolicyButton.onTouchEvent(touchPos);
				aboutButton.onTouchEvent(touchPos);
				closeButton.onTouchEvent(touchPos);
				soundsButton.onTouchEvent(touchPos);
				musicButton.onTouchEvent(touchPos);
			}
		}
	}
	
	public void destroy() {
		background.destroy();
		trBackground.destroy();
	}
}
