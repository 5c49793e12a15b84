/*
 * Dims the whole screen with the shade texture, draws the 512 by 512 help image at (150, 60) on
 * top of it, and reports an OK tap as isOkButtonPressed for one update. The common and help
 * textures must be loaded first.
 */
package com.dravatia.whackdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;

/**
 * How to play, with an OK hit area; the caller reads the pressed flag after update().
 */
public class HelpPopup {
	
	private GL2GameSurfaceRenderer renderer;
	
	private Background trBackground;
	private Background background;
	private InvisibleButton okButton;
	
	/**
	 * The OK area is placed relative to this corner, so moving the popup moves the button with it.
	 */
	private PointF position = new PointF(150, 60);
	
	public boolean isOkButtonPressed = false;
	
	public HelpPopup(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		
		trBackground = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.commonTextures[7]);
		background = new Background(renderer, position, new PointF(512, 512), renderer.textureSource.helpPopupTextures[0]);
		// With the popup at (150, 60), the OK area covers x from 340 to 460 and y from 340 to 400.
		okButton = new InvisibleButton(new PointF(position.x + 190, position.y + 280), new PointF(120, 60));
	}
	
	public void update() {
		isOkButtonPressed = okButton.getIsTouched();
		okButton.update();
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		// The shade is drawn first so that the popup image covers it.
		trBackground.draw(renderer);
		background.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP)
			okButton.onTouchEvent(renderer.getScaledTouchLocation(event.getX(), event.getY()));
	}
	
	public void destroy() {
		background.destroy();
		trBackground.destroy();
	}
}
