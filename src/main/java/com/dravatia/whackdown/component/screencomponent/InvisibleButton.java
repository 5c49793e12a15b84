package com.dravatia.whackdown.component.screencomponent;

import android.graphics.PointF;

/**
 * A hit area in game units, from its top-left corner; it is never drawn.
 */
public class InvisibleButton {
	
	private PointF position;
	private PointF size;
	private boolean isTouched = false;
	
	public InvisibleButton(PointF position, PointF size) {
		this.position = position;
		this.size = size;
	}
	
	public boolean getIsTouched() {
		return isTouched;
	}
	
	/**
	 * Clears the touch, once the owner has acted on it.
	 */
	public void update() {
		isTouched = false;
	}
	
	public void onTouchEvent(PointF touchPos) {
		if(touchPos.x >= position.x && touchPos.x <= position.x + size.x
				&& touchPos.y >= position.y && touchPos.y <= position.y + size.y)
			isTouched = true;
	}
}
