/*
 * Puts a GLES 2.0 surface driven by GL2GameSurfaceRenderer in a frame layout with a banner view
 * stacked over it, then hands lifecycle, touch and back events to the renderer. The renderer calls
 * back into the public ad methods, and all but isInterstitialAdLoaded post their work to the UI
 * thread through runOnUiThread. A closed interstitial reaches the renderer through the Runnable
 * given to InterstitialAd.
 */
package com.dravatia.whackdown;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ads.AdView;
import ads.InterstitialAd;

/**
 * Holds the game's GL surface with the banner over it. The renderer calls the ad methods from the
 * GL thread, so they do their work on the UI thread.
 */
public class GameActivity extends Activity {
	
	private GLSurfaceView surfaceView;
	private GL2GameSurfaceRenderer renderer;
	private AdView adView;
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		renderer = new GL2GameSurfaceRenderer(this);
		surfaceView = new GLSurfaceView(this);
		surfaceView.setEGLContextClientVersion(2);
		// This asks to keep the EGL context across pauses so that textures and programs need not
		// be rebuilt, though a device may still lose it.
		surfaceView.setPreserveEGLContextOnPause(true);
		// The client version has to be set first, because GLSurfaceView rejects
		// setEGLContextClientVersion once a renderer is set.
		surfaceView.setRenderer(renderer);
		
		adView = new AdView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(surfaceView);
		// The banner is added after the surface so that it draws on top. It starts at bottom-left,
		// and changeAdPosition later changes only its gravity.
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
		setContentView(layout);
		
		interstitialAd = new InterstitialAd(this, new Runnable() {
			@Override
			public void run() {
				renderer.onInterstitialAdClosed();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.onResume();
		renderer.onSurfaceResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();
		renderer.onSurfacePaused();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		renderer.onTouchEvent(event);
		return true;
	}
	
	/**
	 * The game answers back itself, with its quit popup on the start screen.
	 */
	@Override
	public void onBackPressed() {
		renderer.onBackPressed();
	}
	
	public void changeAdPosition(final int gravity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cast holds because the banner was added with FrameLayout params.
				// setLayoutParams is called again so that the layout runs again with the new
				// gravity.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)adView.getLayoutParams();
				params.gravity = gravity;
				adView.setLayoutParams(params);
			}
		});
	}
	
	public void showHideAdView(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	public boolean isInterstitialAdLoaded() {
		// This runs on the caller's thread, which may be the GL thread, since it posts nothing.
		return interstitialAd.isLoaded();
	}
	
	public void triggerInterstitialAdLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitialAd.load();
			}
		});
	}
	
	public void showInterstitial() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitialAd.show();
			}
		});
	}
}
