/*
 * Shows a quit confirmation over a full-screen layer and turns released touches into Yes and No
 * flags. onTouchEvent passes each scaled release point to both invisible hit areas, update()
 * copies their touched state into the public flags, and draw() paints only the two backgrounds, so
 * the Yes and No labels come from the popup texture itself.
 */
package com.dravatia.whackdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;

/**
 * Asks whether to quit, with Yes and No hit areas; the caller reads the pressed flags after update().
 */
public class QuitPopup {
	
	private GL2GameSurfaceRenderer renderer;
	
	private Background trBackground;
	private Background background;
	
	private InvisibleButton yesButton;
	private InvisibleButton noButton;
	
	/**
	 * Top-left corner of the popup box, which the two hit areas below are placed against.
	 */
	private PointF position = new PointF(200, 120);
	
	public boolean isYesButtonPressed = false;
	public boolean isNoButtonPressed = false;
	
	public QuitPopup(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		
		// Drawn first and sized 1024x512 from the origin, so it lies under the popup box.
		trBackground = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.commonTextures[7]);
		background = new Background(renderer, position, new PointF(512, 256), renderer.textureSource.quitPopupTextures[0]);
		
		// With the box at (200, 120), Yes covers x 260 to 380 and y 270 to 330, and No covers x
		// 420 to 540 over the same rows.
		yesButton = new InvisibleButton(new PointF(position.x + 60, position.y + 150), new PointF(120, 60));
		noButton = new InvisibleButton(new PointF(position.x + 220, position.y + 150), new PointF(120, 60));
	}
	
	public void update() {
		// The flags are read before each button's update(), so they carry the touches that
		// onTouchEvent recorded ahead of this call.
		isYesButtonPressed = yesButton.getIsTouched();
		isNoButtonPressed = noButton.getIsTouched();
		yesButton.update();
		noButton.update();
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		trBackground.draw(renderer);
		background.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		// Only the lifted finger counts, so one tap marks a button at most once.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Device pixels are mapped to game units before hit-testing, so the areas above stay
			// in the 800x480 layout on any surface.
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			yesButton.onTouchEvent(touchPos);
			noButton.onTouchEvent(touchPos);
		}
	}
	
	public void destroy() {
		background.destroy();
		trBackground.destroy();
	}
}
