/*
 * Lays out a row of 100 by 100 buttons, one per level. Each is stacked from the shared button
 * image, its number, a lock if it is locked, and three stars filled from the saved count. All
 * images and the open level are fixed in the constructor, so a new unlock or star shows only on a
 * new instance. Taps on ACTION_UP mark the hit areas, and update() turns them into
 * selectedLevelIndex, skipping locked levels, and into isBackButtonPressed. The number of buttons
 * is levels.length.
 */
package com.dravatia.whackdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;
import com.dravatia.whackdown.data.TextureSource;

import java.util.ArrayList;

/**
 * One button a level with its number and stars, and a lock on each level after the last open one;
 * the caller reads the selected index and the back flag after update().
 */
public class LevelSelectionScreen {
	
	private static final PointF BUTTON_SIZE = new PointF(100, 100);
	private static final PointF STAR_SIZE = new PointF(30, 30);
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	/**
	 * The level buttons with their numbers, stars and locks, in drawing order.
	 */
	private ArrayList<Background> images = new ArrayList<Background>();
	
	private InvisibleButton backButton;
	private InvisibleButton[] levelButtons;
	
	private int lastOpenLevelIndex;
	/**
	 * This is -1 until an open level is tapped, and nothing here resets it afterwards, so the
	 * caller keeps reading the same index.
	 */
	private int selectedLevelIndex = -1;
	
	public boolean isBackButtonPressed = false;
	
	public LevelSelectionScreen(GL2GameSurfaceRenderer renderer, int[][][] levels) {
		this.renderer = renderer;
		TextureSource textures = renderer.textureSource;
		// This is read only once, so a level unlocked while the screen is alive stays locked both
		// in the drawing and in the tap check.
		lastOpenLevelIndex = renderer.dataSource.getLastOpenLevelIndex();
		
		background = new Background(renderer, new PointF(0, 0), new PointF(1024, 512), textures.levelScreenTextures[0]);
		backButton = new InvisibleButton(new PointF(30, 390), new PointF(140, 60));
		
		levelButtons = new InvisibleButton[levels.length];
		for(int i = 0; i < levels.length; ++i) {
			// Level i sits at x = 90 + 130i, so with five levels the buttons run from x 90 to 710,
			// each 100 wide with gaps of 30 that keep the hit areas apart.
			PointF position = new PointF(90 + i * 130, 160);
			levelButtons[i] = new InvisibleButton(position, BUTTON_SIZE);
			images.add(new Background(renderer, position, BUTTON_SIZE, textures.commonTextures[3]));
			images.add(new Background(renderer, position, BUTTON_SIZE, textures.levelScreenTextures[1 + i]));
			// The check matches the one in update(): with lastOpenLevelIndex 1, levels 0 and 1 are
			// open and level 2 onward shows a lock.
			if(i > lastOpenLevelIndex)
				images.add(new Background(renderer, position, BUTTON_SIZE, textures.commonTextures[2]));
			
			int stars = renderer.dataSource.getLevelStar(i);
			// With stars at 2, stars 0 and 1 are full and star 2 is empty. They sit at offsets 3,
			// 35 and 67, each 30 wide, 10 below the button.
			for(int star = 0; star < 3; ++star)
				images.add(new Background(renderer, new PointF(position.x + 3 + star * 32, position.y + 110), STAR_SIZE,
						textures.commonTextures[star < stars ? 0 : 1]));
		}
	}
	
	public int getSelectedLevelIndex() {
		return selectedLevelIndex;
	}
	
	public void update() {
		isBackButtonPressed = backButton.getIsTouched();
		backButton.update();
		
		// A tap on a locked level does nothing.
		for(int i = 0; i < levelButtons.length; ++i) {
			if(levelButtons[i].getIsTouched() && i <= lastOpenLevelIndex)
				selectedLevelIndex = i;
			// Every button is cleared, locked ones included, so a tap on a locked level is not
			// held over.
			levelButtons[i].update();
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		background.draw(renderer);
		for(Background image : images)
			image.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			backButton.onTouchEvent(touchPos);
			for(InvisibleButton button : levelButtons)
				button.onTouchEvent(touchPos);
		}
	}
	
	public void destroy() {
		background.destroy();
		for(Background image : images)
			image.destroy();
	}
}
