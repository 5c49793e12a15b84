/*
 * Keeps GL texture ids in arrays, one array per screen or popup. Each array is filled in the order
 * of its resource list, so the indices that screens use depend on that order. Common textures are
 * loaded once and have no unload, while every other group has a load and unload pair that is
 * called around its screen. A group must be loaded on the GL thread before any screen reads it,
 * and unload deletes the GL names but leaves the old ids in the array.
 */
package com.dravatia.whackdown.data;

import android.content.Context;
import android.opengl.GLES20;

import com.dravatia.whackdown.OpenGLUtils;
import com.dravatia.whackdown.R;

/**
 * GL texture ids of the images, loaded for the whole game (common) or while a screen shows.
 */
public class TextureSource {
	
	/**
	 * The context is used only to reach resources when decoding bitmaps.
	 */
	private Context context;
	
	/**
	 * 0 star, 1 empty star, 2 lock, 3 level button, 4 platform, 5 box, 6 ball, 7 shade under popups.
	 */
	public int[] commonTextures;
	public int[] startScreenTextures;
	public int[] creditScreenTextures;
	/**
	 * 0 background, then the level numbers from 1.
	 */
	public int[] levelScreenTextures;
	public int[] playScreenTextures;
	/**
	 * The popup of each type: 0 completed, 1 failed, 2 paused.
	 */
	public int[] levelTransitionPopupTextures;
	public int[] quitPopupTextures;
	/**
	 * 0 popup, 1 switch on, 2 switch off.
	 */
	public int[] settingsPopupTextures;
	public int[] helpPopupTextures;
	
	public TextureSource(Context context) {
		this.context = context;
	}
	
	private int[] load(int... resourceIDs) {
		// There is one id per resource, in argument order, so the order of the lists below fixes
		// each texture's index.
		int[] textures = new int[resourceIDs.length];
		for(int i = 0; i < resourceIDs.length; ++i)
			textures[i] = OpenGLUtils.loadTexture(context, resourceIDs[i]);
		return textures;
	}
	
	private void unload(int[] textures) {
		// All ids of a group are deleted in a single call, and GL skips zero and any name that is
		// not a texture.
		GLES20.glDeleteTextures(textures.length, textures, 0);
	}
	
	public void loadCommonTextures() {
		// These stay loaded for the whole run, because the level screen, the popups and the play
		// screen all index into them.
		commonTextures = load(R.drawable.star, R.drawable.star_empty, R.drawable.lock, R.drawable.level_button,
				R.drawable.platform, R.drawable.box, R.drawable.ball, R.drawable.shade);
	}
	
	public void loadStartScreenTextures() {
		startScreenTextures = load(R.drawable.start_screen);
	}
	
	public void unloadStartScreenTextures() {
		unload(startScreenTextures);
	}
	
	public void loadCreditScreenTextures() {
		creditScreenTextures = load(R.drawable.credit_screen);
	}
	
	public void unloadCreditScreenTextures() {
		unload(creditScreenTextures);
	}
	
	public void loadLevelScreenTextures() {
		// LevelSelectionScreen reads index 1 + i as the number of level i, so there must be one
		// number image for each level; there are five here.
		levelScreenTextures = load(R.drawable.level_screen, R.drawable.number_1, R.drawable.number_2,
				R.drawable.number_3, R.drawable.number_4, R.drawable.number_5);
	}
	
	public void unloadLevelScreenTextures() {
		unload(levelScreenTextures);
	}
	
	public void loadPlayScreenTextures() {
		playScreenTextures = load(R.drawable.play_screen);
	}
	
	public void unloadPlayScreenTextures() {
		unload(playScreenTextures);
	}
	
	public void loadLevelTransitionPopupTextures() {
		// The order follows popup type minus one, because LevelTransitionPopup reads index type -
		// 1.
		levelTransitionPopupTextures = load(R.drawable.level_completed_popup, R.drawable.level_failed_popup, R.drawable.level_paused_popup);
	}
	
	public void unloadLevelTransitionPopupTextures() {
		unload(levelTransitionPopupTextures);
	}
	
	public void loadQuitPopupTextures() {
		quitPopupTextures = load(R.drawable.quit_popup);
	}
	
	public void unloadQuitPopupTextures() {
		unload(quitPopupTextures);
	}
	
	public void loadSettingsPopupTextures() {
		settingsPopupTextures = load(R.drawable.settings_popup, R.drawable.switch_on, R.drawable.switch_off);
	}
	
	public void unloadSettingsPopupTextures() {
		unload(settingsPopupTextures);
	}
	
	public void loadHelpPopupTextures() {
		helpPopupTextures = load(R.drawable.help_popup);
	}
	
	public void unloadHelpPopupTextures() {
		unload(helpPopupTextures);
	}
}
