/*
 * Builds the shade, the popup image for the type, and for type 1 three stars from the count passed
 * in. Every hit area exists for every type and takes every ACTION_UP. update() lets Level and
 * Restart count for any type, Next only for type 1, and Play and Help only for type 3.
 */
package com.dravatia.whackdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;
import com.dravatia.whackdown.component.screencomponent.Background;
import com.dravatia.whackdown.component.screencomponent.InvisibleButton;

import java.util.ArrayList;

/**
 * The popup at a level's end or pause. Type 1 completed (stars; Levels, Restart, Next), 2 failed
 * (Levels, Restart), 3 paused (Play, Levels, Restart, Help). Each clicked flag reads true for the
 * one update after its tap.
 */
public class LevelTransitionPopup {
	
	/**
	 * With the popup at (200, 80), the bottom row spans y 310 to 370 and starts at x 220, 345 and
	 * 470.
	 */
	private static final PointF BUTTON_SIZE = new PointF(110, 60);
	
	private GL2GameSurfaceRenderer renderer;
	private int type;
	
	private ArrayList<Background> images = new ArrayList<Background>();
	
	private InvisibleButton levelButton;
	private InvisibleButton restartButton;
	private InvisibleButton nextButton;
	private InvisibleButton playButton;
	private InvisibleButton helpButton;
	
	private PointF position = new PointF(200, 80);
	
	public boolean isLevelButtonClicked = false;
	public boolean isRestartButtonClicked = false;
	public boolean isNextButtonClicked = false;
	public boolean isPlayButtonClicked = false;
	public boolean isHelpButtonClicked = false;
	
	public LevelTransitionPopup(GL2GameSurfaceRenderer renderer, int type, int levelIndex, int stars) {
		this.renderer = renderer;
		this.type = type;
		
		images.add(new Background(renderer, new PointF(0, 0), new PointF(1024, 512), renderer.textureSource.commonTextures[7]));
		// Types 1 to 3 map to indices 0 to 2. Any other type throws ArrayIndexOutOfBoundsException
		// here.
		images.add(new Background(renderer, position, new PointF(512, 512), renderer.textureSource.levelTransitionPopupTextures[type - 1]));
		if(type == 1) {
			// The three 60 by 60 stars sit at x 295, 370 and 445 at y 180. With stars at 2, the
			// first two are full.
			for(int star = 0; star < 3; ++star)
				images.add(new Background(renderer, new PointF(position.x + 95 + star * 75, position.y + 100), new PointF(60, 60),
						renderer.textureSource.commonTextures[star < stars ? 0 : 1]));
		}
		
		levelButton = new InvisibleButton(new PointF(position.x + 20, position.y + 230), BUTTON_SIZE);
		restartButton = new InvisibleButton(new PointF(position.x + 145, position.y + 230), BUTTON_SIZE);
		// Next and Help share a place, as no type has both.
		nextButton = new InvisibleButton(new PointF(position.x + 270, position.y + 230), BUTTON_SIZE);
		// A tap here marks both Next and Help, and the type checks in update() decide which one
		// reports it.
		helpButton = new InvisibleButton(new PointF(position.x + 270, position.y + 230), BUTTON_SIZE);
		// Play sits above Restart, at (345, 210) to (455, 270), so it does not overlap the bottom
		// row.
		playButton = new InvisibleButton(new PointF(position.x + 145, position.y + 130), BUTTON_SIZE);
	}
	
	public int getType() {
		return type;
	}
	
	public void update() {
		isLevelButtonClicked = levelButton.getIsTouched();
		isRestartButtonClicked = restartButton.getIsTouched();
		// The type checks stop a tap from reporting a button that this popup type does not have.
		isNextButtonClicked = type == 1 && nextButton.getIsTouched();
		isPlayButtonClicked = type == 3 && playButton.getIsTouched();
		isHelpButtonClicked = type == 3 && helpButton.getIsTouched();
		
		// Every area is cleared, including ones whose flag the type blocks, so a blocked tap never
		// carries into a later update.
		levelButton.update();
		restartButton.update();
		nextButton.update();
		playButton.update();
		helpButton.update();
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		for(Background image : images)
			image.draw(renderer);
	}
	
	public void onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			levelButton.onTouchEvent(touchPos);
			restartButton.onTouchEvent(touchPos);
			nextButton.onTouchEvent(touchPos);
			playButton.onTouchEvent(touchPos);
			helpButton.onTouchEvent(touchPos);
		}
	}
	
	public void destroy() {
		for(Background image : images)
			image.destroy();
	}
}
