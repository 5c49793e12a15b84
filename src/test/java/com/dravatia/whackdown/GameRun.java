/*
 * Replays a session of commands from a text file against a GameHost and, after each command it
 * acts on, prints a line of what a user would see or hear. That line lists the screens that exist,
 * ball and box counts, the end popup's kind, where the banner sits, whether an interstitial is up,
 * any link that was opened, the music state, the stored progress, and whether the activity is
 * finishing.
 */
package com.dravatia.whackdown;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dravatia.whackdown.screen.LevelTransitionPopup;
import com.dravatia.whackdown.screen.PlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: runs the game under Robolectric from the input file named by -Dinput (README), one
 * command a line, and after each prints what a user would notice. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
	
	private GameHost host;
	
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		int width = 800, height = 480;
		for(String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
			// A blank line splits into one empty word, which falls to the default case and prints
			// nothing.
			String[] words = line.trim().split("\\s+");
			switch(words[0]) {
				case "surface": // surface WIDTH HEIGHT: starts the game on a surface of that size
				// Falls through with the surface case, so restart reuses the last width and
				// height, 800x480 if none was given.
				case "restart": // the activity is closed and started again
					// The previous activity goes through pause, stop and destroy before a new host
					// builds a fresh one.
					if(host != null) host.controller.pause().stop().destroy();
					if(words[0].equals("surface")) {
						width = Integer.parseInt(words[1]);
						height = Integer.parseInt(words[2]);
					}
					host = new GameHost(width, height);
					break;
				case "frames": host.frames(Integer.parseInt(words[1])); break;
				case "tap": host.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2])); break;
				case "back": host.back(); break;
				case "leave": host.controller.pause().stop(); break;
				// Brings back an activity stopped by leave, as returning to the app would.
				case "return": host.controller.restart().resume(); break;
				case "closead": host.closeAd(); break;
				// Unknown first words, comment lines among them, are skipped without a printed
				// line.
				default: continue;
			}
			System.out.println("> " + line + " | " + notice());
		}
	}
	
	private String notice() throws Exception {
		// Runs the work posted to the main looper first, so the report shows what the command
		// caused.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		// Each renderer field whose type lives in a screen package and is currently non-null is
		// named, which lists the open screens and popups.
		for(Field field : GL2GameSurfaceRenderer.class.getDeclaredFields())
			if(field.getType().getName().contains(".screen.") && host.screen(field.getName()) != null)
				shown.append(field.getName()).append(' ');
		PlayScreen play = (PlayScreen)host.screen("playScreen");
		if(play != null)
			shown.append("| balls left ").append(GameHost.field(play, "ballsLeft")).append(", boxes left ")
					.append(((List<?>)GameHost.field(play, "boxes")).size()).append(' ');
		LevelTransitionPopup popup = (LevelTransitionPopup)host.screen("levelTransitionPopup");
		// The popup's type, from 1 to 3, picks the label: 1 is completed with the play screen's
		// stars, 2 is failed, 3 is paused.
		if(popup != null)
			shown.append("| ").append(new String[] {"completed, " + play.successStar + " stars", "failed", "paused"}[popup.getType() - 1]).append(' ');
		
		View banner = (View)GameHost.field(host.activity, "adView");
		int gravity = ((FrameLayout.LayoutParams)banner.getLayoutParams()).gravity;
		// Resolving for left-to-right turns START and END into LEFT and RIGHT, so START | BOTTOM
		// is reported as bottom-left.
		int horizontal = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
		shown.append("| banner ").append(banner.getVisibility() == View.VISIBLE ? "shown " : "hidden ")
				.append((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top-" : "bottom-")
				.append(horizontal == Gravity.LEFT ? "left" : horizontal == Gravity.RIGHT ? "right" : "center");
		if(host.shownAd() != null) shown.append(" | interstitial ad shown");
		
		// The started intent is taken from the queue, so each opened link is reported once.
		Intent link = shadowOf(host.activity).getNextStartedActivity();
		if(link != null) shown.append(" | link opened: ").append(link.getData());
		Object music = GameHost.field(host.renderer.soundManager, "mediaPlayer");
		// A released player is null and is reported as off.
		shown.append(" | music ").append(music != null && ((android.media.MediaPlayer)music).isPlaying() ? "playing" : "off");
		shown.append(" | stored ").append(host.activity.getSharedPreferences("whackdown", 0).getAll());
		if(host.activity.isFinishing()) shown.append(" | activity finished");
		return shown.toString();
	}
}
