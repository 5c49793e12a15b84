package com.dravatia.whackdown.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The levels, and the settings and progress kept across restarts in SharedPreferences.
 */
public class DataSource {
	
	public static final int PLATFORM = 0;
	public static final int BOX = 1;
	
	/**
	 * One entry a level: first {balls}, then {PLATFORM or BOX, x, y, width, height} in game units,
	 * from the top-left, y down.
	 */
	public final int[][][] levels = {
		{ {3}, {PLATFORM, 560, 320, 80, 20}, {BOX, 580, 280, 40, 40} },
		{ {4}, {PLATFORM, 440, 340, 60, 20}, {BOX, 450, 300, 40, 40}, {PLATFORM, 640, 260, 60, 20}, {BOX, 650, 220, 40, 40} },
		{ {4}, {PLATFORM, 560, 320, 60, 20}, {BOX, 570, 280, 40, 40}, {BOX, 570, 240, 40, 40} },
		{ {5}, {PLATFORM, 420, 360, 60, 20}, {BOX, 430, 320, 40, 40}, {PLATFORM, 560, 280, 60, 20}, {BOX, 570, 240, 40, 40},
			{PLATFORM, 680, 200, 60, 20}, {BOX, 690, 160, 40, 40} },
		{ {6}, {PLATFORM, 520, 340, 60, 20}, {BOX, 530, 300, 40, 40}, {BOX, 530, 260, 40, 40}, {BOX, 530, 220, 40, 40},
			{PLATFORM, 680, 220, 60, 20}, {BOX, 690, 180, 40, 40} },
	};
	
	private SharedPreferences preferences;
	
	public DataSource(Context context) {
		preferences = context.getSharedPreferences("whackdown", Context.MODE_PRIVATE);
	}
	
	public boolean getIsSoundsOn() {
		return preferences.getBoolean("soundsOn", true);
	}
	
	public void setIsSoundsOn(boolean isOn) {
		preferences.edit().putBoolean("soundsOn", isOn).apply();
	}
	
	public boolean getIsMusicOn() {
		return preferences.getBoolean("musicOn", true);
	}
	
	public void setIsMusicOn(boolean isOn) {
		preferences.edit().putBoolean("musicOn", isOn).apply();
	}
	
	public int getLevelStar(int index) {
		return preferences.getInt("levelStar" + index, 0);
	}
	
	/**
	 * Keeps the best result.
	 */
	public void saveLevelStar(int index, int stars) {
		if(stars > getLevelStar(index))
			preferences.edit().putInt("levelStar" + index, stars).apply();
	}
	
	public int getLastOpenLevelIndex() {
		return preferences.getInt("lastOpenLevelIndex", 0);
	}
	
	/**
	 * A replayed early level never locks a later one again.
	 */
	public void saveLastOpenLevelIndex(int index) {
		if(index > getLastOpenLevelIndex())
			preferences.edit().putInt("lastOpenLevelIndex", index).apply();
	}
}
