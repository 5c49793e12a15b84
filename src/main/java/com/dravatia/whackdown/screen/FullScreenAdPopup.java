package com.dravatia.whackdown.screen;

import android.view.MotionEvent;

/**
 * The renderer's upper popup slot for a full-screen ad. Nothing opens it: interstitials are shown
 * by GameActivity, so touches have nothing to act on here.
 */
public class FullScreenAdPopup {
	
	public void onTouchEvent(MotionEvent event) {
	}
}
