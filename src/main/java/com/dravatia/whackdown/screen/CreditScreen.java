/*
 * Draws a 1024 by 512 background and turns an ACTION_UP inside the 140 by 60 area at (30, 390)
 * into isBackButtonPressed for a single update. The credit textures must be loaded before
 * construction.
 */
package com.dravatia.whackdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;

/**
 * Credits with a back hit area over one background; the caller reads the pressed flag after update().
 */
public class CreditScreen {
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	private InvisibleButton backButton;
	
	public boolean isBackButtonPressed = false;
	
	public CreditScreen(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		
		background = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.creditScreenTextures[0]);
		backButton = new InvisibleButton(new PointF(30, 390), new PointF(140, 60));
	}
	
	public void update() {
		// The flag is copied and then cleared, so it reflects only touches since the last update
		// and one tap reads true for exactly one update.
		isBackButtonPressed = backButton.getIsTouched();
		backButton.update();
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		background.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		// Only the finger lift counts, mapped to game units, so a drag that ends inside the area
		// still presses it.
		if(event.getAction() == MotionEvent.ACTION_UP)
			backButton.onTouchEvent(renderer.getScaledTouchLocation(event.getX(), event.getY()));
	}
	
	public void destroy() {
		background.destroy();
	}
}
