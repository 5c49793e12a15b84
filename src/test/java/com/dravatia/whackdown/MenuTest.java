/*
 * Covers the start screen's buttons and the popups and screens they open: the store link, the
 * settings switches and their storage, the privacy link, credits, and the quit confirmation with
 * its back-key shortcut. Taps are in game units on an 800x480 surface, so they hit the layout
 * positions directly.
 */
package com.dravatia.whackdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.dravatia.whackdown.screen.StartScreen;
import com.dravatia.whackdown.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Taps in game units on an 800x480 surface, where they are device pixels too.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	
	@Test
	public void startScreenOpensMarketSettingsAndLevelSelection() {
		GameHost host = new GameHost(800, 480);
		host.tap(606, 391); // More games
		Intent link = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link uses the market scheme, so it opens the app store rather than a web page.
		assertEquals("market", link.getData().getScheme());
		
		host.tap(604, 315); // Settings
		assertNotNull(host.screen("settingsPopup"));
		host.back();
		assertNull(host.screen("settingsPopup"));
		
		host.tap(607, 219); // Play
		assertNotNull(host.screen("levelSelectionScreen"));
		assertNull(host.screen("startScreen"));
	}
	
	@Test
	public void quitPopupNoReturnsYesOrBackEndsTheGame() {
		GameHost host = new GameHost(800, 480);
		// Back on the start screen opens the quit popup instead of finishing.
		host.back();
		assertNotNull(host.screen("quitPopup"));
		// (480, 300) lies inside the No area, which runs from x 420 to 540 and y 270 to 330.
		host.tap(480, 300); // No
		assertNull(host.screen("quitPopup"));
		// Closing the popup must enable the start screen again so that its buttons respond.
		assertTrue(((StartScreen)host.screen("startScreen")).enabled);
		
		host.back();
		host.tap(320, 300); // Yes
		assertTrue(host.activity.isFinishing());
		// Quitting also releases the music player, leaving the field null.
		assertNull(GameHost.field(host.renderer.soundManager, "mediaPlayer"));
		
		GameHost again = new GameHost(800, 480);
		again.back();
		// A second back while the quit popup is up finishes the activity, just as Yes does.
		again.back();
		assertTrue(again.activity.isFinishing());
	}
	
	@Test
	public void settingsSwitchesAreStoredAndObeyedAndPrivacyPolicyOpens() {
		GameHost host = new GameHost(800, 480);
		host.tap(604, 315); // Settings
		host.tap(490, 195); // Sounds off
		host.tap(490, 233); // Music off
		// Turning music off releases the player at once instead of pausing it.
		assertNull(GameHost.field(host.renderer.soundManager, "mediaPlayer"));
		host.tap(405, 285); // Privacy policy
		assertEquals("https", shadowOf(host.activity).getNextStartedActivity().getData().getScheme());
		host.tap(614, 118); // Close
		assertNotNull(host.screen("startScreen"));
		
		GameHost again = new GameHost(800, 480);
		// The new host reads music off from storage and never creates a player.
		assertNull(GameHost.field(again.renderer.soundManager, "mediaPlayer"));
		SoundManager sounds = again.renderer.soundManager;
		sounds.loadSounds(SoundManager.SOUND_GROUP_PLAY);
		sounds.playSound(sounds.ballHitBoxID, false, 1.0f);
		// With sounds stored as off, playSound leaves no trace in the sound pool.
		assertFalse(again.wasPlayed(R.raw.ball_hit_box_sound));
		
		again.tap(604, 315);
		again.touch(490, 233); // Music on
		// The player plays from the frame that turns music on, with no later prepared event.
		again.renderer.onDrawFrame(null);
		assertTrue(((MediaPlayer)GameHost.field(sounds, "mediaPlayer")).isPlaying());
	}
	
	@Test
	public void aboutOpensCreditsAndBothBacksReturn() {
		GameHost host = new GameHost(800, 480);
		host.tap(604, 315); // Settings
		host.tap(405, 338); // About
		assertNotNull(host.screen("creditScreen"));
		assertNull(host.screen("startScreen"));
		host.tap(100, 420); // Back
		assertNotNull(host.screen("startScreen"));
		assertNull(host.screen("creditScreen"));
		
		host.tap(604, 315);
		host.tap(405, 338);
		// Back from credits returns to the start screen, as the on-screen Back button does.
		host.back();
		assertNotNull(host.screen("startScreen"));
	}
}
