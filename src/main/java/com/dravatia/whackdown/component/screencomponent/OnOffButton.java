/*
 * The hit area uses size and the two images use textureSize, both from the same top-left corner,
 * so a picture can be larger or smaller than the area that reacts to taps.
 */
package com.dravatia.whackdown.component.screencomponent;

import android.graphics.PointF;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;

/**
 * A switch that shows its on or off image; a touch flips it and marks it changed until update().
 */
public class OnOffButton {
	
	private InvisibleButton button;
	private Background onImage;
	private Background offImage;
	private boolean isOn;
	private boolean isStateChanged = false;
	
	public OnOffButton(GL2GameSurfaceRenderer renderer, PointF position, PointF size, boolean isOn, PointF textureSize, int onTexture, int offTexture) {
		this.isOn = isOn;
		button = new InvisibleButton(position, size);
		onImage = new Background(renderer, position, textureSize, onTexture);
		offImage = new Background(renderer, position, textureSize, offTexture);
	}
	
	public boolean getIsOn() {
		return isOn;
	}
	
	public boolean getIsStateChanged() {
		return isStateChanged;
	}
	
	public void update() {
		isStateChanged = false;
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		if(isOn) onImage.draw(renderer);
		else offImage.draw(renderer);
	}
	
	public void onTouchEvent(PointF touchPos) {
		button.onTouchEvent(touchPos);
		// The inner flag is cleared as soon as it is read, so each tap inside flips the state only
		// once and leaves nothing over for the next event.
		if(button.getIsTouched()) {
			button.update();
			isOn = !isOn;
			isStateChanged = true;
		}
	}
}
