/*
 * Drives the whole activity under Robolectric through GameHost: startup with music and the banner,
 * the letterboxed projection and touch mapping on surfaces wider and taller than the game area,
 * and the timing rule for interstitials after a level ends. Each test builds its own host, and
 * taps are given in device pixels.
 */
package com.dravatia.whackdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	
	@Test
	public void startShowsStartScreenWithMusicAndBannerBottomLeft() {
		GameHost host = new GameHost(800, 480);
		host.frames(2);
		
		assertNotNull(host.screen("startScreen"));
		assertTrue(((MediaPlayer)GameHost.field(host.renderer.soundManager, "mediaPlayer")).isPlaying());
		View banner = (View)GameHost.field(host.activity, "adView");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.START | Gravity.BOTTOM, ((FrameLayout.LayoutParams)banner.getLayoutParams()).gravity);
	}
	
	@Test
	public void gameAreaIsLetterboxedAndTouchesMappedOnWideAndTallSurfaces() {
		GameHost wide = new GameHost(1280, 720); // scale 1.5, bars of 40 left and right
		float[] corner = new float[4];
		// Game point (800, 480), the bottom-right corner, is world point (-800, -480).
		Matrix.multiplyMV(corner, 0, wide.renderer.m_fVPMatrix, 0, new float[] {-800, -480, 0, 1}, 0);
		// Dividing by w gives normalized device coordinates, so x of 1 and y of -1 mean the game's
		// corner lands exactly on the surface's bottom-right edge.
		assertEquals(1, corner[0] / corner[3], 1e-4);
		assertEquals(-1, corner[1] / corner[3], 1e-4);
		// The Play button at game point (607, 219) becomes device point (950.5, 328.5) once it is
		// scaled by 1.5 and shifted past the left bar.
		wide.tap(40 + 1.5f * 607, 1.5f * 219); // Play
		assertNotNull(wide.screen("levelSelectionScreen"));
		
		GameHost tall = new GameHost(1024, 768); // scale 1.28, bars of 76 above and below
		// Here the bar is added to y instead: (607, 219) becomes about (777, 356).
		tall.tap(1.28f * 607, 76 + 1.28f * 219);
		assertNotNull(tall.screen("levelSelectionScreen"));
	}
	
	@Test
	public void interstitialAfterLevelEndAtMostEvery40SecondsThenEndPopup() throws Exception {
		GameHost host = new GameHost(800, 480);
		host.openFirstLevel();
		completeLevel(host);
		// None is loaded at the first end: the popup shows and an ad is asked for.
		assertNull(host.shownAd());
		assertNotNull(host.screen("levelTransitionPopup"));
		
		// Restart on the level-end popup sends the next completeLevel through level 1 again.
		host.tap(400, 340); // Restart
		completeLevel(host);
		assertNull("loaded, but 40 s have not passed", host.shownAd());
		
		Field lastTime = GL2GameSurfaceRenderer.class.getDeclaredField("lastTimeOfFullScreenAd");
		lastTime.setAccessible(true);
		// Moving the last shown time back by 41 seconds lets this third level end pass the
		// 40-second gap without waiting.
		lastTime.set(host.renderer, System.currentTimeMillis() - 41000);
		host.tap(400, 340);
		completeLevel(host);
		assertNotNull(host.shownAd());
		// While the ad covers the screen, the end popup is held back and appears only after the ad
		// is closed.
		assertNull(host.screen("levelTransitionPopup"));
		
		host.closeAd();
		assertNotNull(host.screen("levelTransitionPopup"));
	}
	
	private static void completeLevel(GameHost host) {
		// Level 1 holds a single box, so one throw at it followed by 100 frames is enough to end
		// the level.
		host.tap(600, 300); // the box of level 1
		host.frames(100);
	}
}
