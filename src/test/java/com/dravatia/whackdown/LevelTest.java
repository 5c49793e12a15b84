/*
 * Plays level 1 through the activity to check the lock on later levels, the help that opens the
 * first level, completion with stars and sounds, failure once the balls run out, and the pause
 * popup's buttons. It also checks that stored progress only grows. A second GameHost within the
 * same test reads what the first stored, since both share one application's preferences.
 */
package com.dravatia.whackdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravatia.whackdown.data.DataSource;
import com.dravatia.whackdown.screen.LevelTransitionPopup;
import com.dravatia.whackdown.screen.PlayScreen;

import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Taps in game units on an 800x480 surface, where they are device pixels too.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	
	@Test
	public void lockedLevelDoesNotOpenAndFirstLevelStartsBehindHelp() {
		GameHost host = new GameHost(800, 480);
		host.tap(607, 219); // Play
		// Level 2 starts locked, so the tap leaves the level list on screen.
		host.tap(270, 210); // level 2, locked
		assertNotNull(host.screen("levelSelectionScreen"));
		
		host.tap(140, 210); // level 1
		PlayScreen play = (PlayScreen)host.screen("playScreen");
		// The level stays in status 2 while its help popup is up and moves to 1 only after OK.
		assertEquals(2, play.getLevelStatus());
		assertNotNull(host.screen("helpPopup"));
		host.tap(400, 370); // OK
		assertEquals(1, play.getLevelStatus());
		assertNull(host.screen("helpPopup"));
	}
	
	@Test
	public void knockingEveryBoxOffCompletesWithStarsAndOpensTheNextLevel() {
		GameHost host = new GameHost(800, 480);
		host.openFirstLevel();
		host.tap(600, 300); // the box
		// 100 frames give the thrown ball time to knock the single box off and the end check time
		// to run.
		host.frames(100);
		
		LevelTransitionPopup popup = (LevelTransitionPopup)host.screen("levelTransitionPopup");
		assertEquals(1, popup.getType());
		assertEquals(3, ((PlayScreen)host.screen("playScreen")).successStar);
		assertTrue(host.wasPlayed(R.raw.ball_throw_sound));
		assertTrue(host.wasPlayed(R.raw.ball_hit_box_sound));
		assertTrue(host.wasPlayed(R.raw.level_completed));
		
		// A fresh activity reads the stars and the unlocked level back from storage.
		GameHost again = new GameHost(800, 480);
		assertEquals(3, again.renderer.dataSource.getLevelStar(0));
		again.tap(607, 219);
		// Only the first level opens behind its help, so level 2 is in status 1 at once.
		again.tap(270, 210); // level 2, open now, with no help
		assertEquals(1, ((PlayScreen)again.screen("playScreen")).getLevelStatus());
	}
	
	@Test
	public void usingUpTheBallsWithBoxesLeftFailsAndBackGoesToLevels() {
		GameHost host = new GameHost(800, 480);
		host.openFirstLevel();
		// All three balls are thrown at the corner, away from the box, leaving the box standing.
		for(int i = 0; i < 3; ++i) {
			host.tap(0, 0); // away from the box
			host.frames(10);
		}
		host.frames(100);
		
		assertEquals(2, ((LevelTransitionPopup)host.screen("levelTransitionPopup")).getType());
		assertTrue(host.wasPlayed(R.raw.level_lost));
		// A failed level unlocks nothing, so the last open index stays at the first level.
		assertEquals(0, host.renderer.dataSource.getLastOpenLevelIndex());
		host.back();
		assertNotNull(host.screen("levelSelectionScreen"));
	}
	
	@Test
	public void pauseStopsTheWorldAndItsPopupResumesHelpsRestartsAndLeaves() {
		GameHost host = new GameHost(800, 480);
		host.openFirstLevel();
		PlayScreen play = (PlayScreen)host.screen("playScreen");
		host.tap(600, 300);
		host.frames(5);
		host.back();
		assertEquals(3, ((LevelTransitionPopup)host.screen("levelTransitionPopup")).getType());
		Body ball = ((List<Body>)GameHost.field(play, "balls")).get(0);
		float x = ball.getPosition().x;
		host.frames(10);
		// A delta of 0 asks for the exact same position, so the world must not step at all while
		// paused.
		assertEquals(x, ball.getPosition().x, 0);
		
		host.tap(525, 340); // Help
		assertNotNull(host.screen("helpPopup"));
		host.tap(400, 370); // OK
		assertEquals(1, play.getLevelStatus());
		
		// Going to the background while paused keeps the pause popup rather than resuming play.
		host.controller.pause(); // leaving the foreground
		host.frames(1);
		assertEquals(3, ((LevelTransitionPopup)host.screen("levelTransitionPopup")).getType());
		host.tap(400, 240); // Play
		assertEquals(1, play.getLevelStatus());
		
		host.back();
		host.tap(400, 340); // Restart
		// Restart puts back all three balls and the level's single box.
		assertEquals(3, GameHost.field(play, "ballsLeft"));
		assertEquals(1, ((List<Body>)GameHost.field(play, "boxes")).size());
		
		host.back();
		host.tap(275, 340); // Levels
		assertNotNull(host.screen("levelSelectionScreen"));
	}
	
	@Test
	public void progressNeverLocksALevelAgainAndKeepsTheBestStars() {
		DataSource data = new DataSource(RuntimeEnvironment.getApplication());
		data.saveLastOpenLevelIndex(3);
		data.saveLastOpenLevelIndex(1);
		// Saving a lower index after a higher one keeps 3, and the same holds for stars below.
		assertEquals(3, data.getLastOpenLevelIndex());
		data.saveLevelStar(0, 3);
		data.saveLevelStar(0, 1);
		assertEquals(3, data.getLevelStar(0));
	}
}
