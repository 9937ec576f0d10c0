/*
 * Checks the pause panel of a running classic game. Pausing shows the panel and freezes the
 * falling block, and Resume moves the panel off screen and counts down before the block falls
 * again. Options starts OptionsActivity, and Main Menu shows the menu, whose Continue item returns
 * to the same game, still paused. pausedGame starts a block at column 4, row 15 and taps the pause
 * area.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest extends GameTestBase {
	private ClassicScene pausedGame() {
		ClassicScene game = startGame(game(2, 4, 15));
		tap(game.mLayout.get("PauseArea"));
		return game;
	}

	@Test
	public void pauseShowsThePanelAndResumeCountsDownAndPlaysOn() {
		ClassicScene game = pausedGame();
		float height = CCDirector.sharedDirector().displaySize().height;
		assertTrue(game.mGamePaused);
		assertTrue(game.mPsResume.getVisible());
		// The panel is on screen while its y is below the display height; after Resume it moves to
		// that height or above.
		assertTrue(game.mPsResume.getPosition().y < height);
		int y = game.mSink.currBlockY;
		advance(2);
		// Two seconds paused leave the block on the same row.
		assertEquals(y, game.mSink.currBlockY);

		tap(game.mPsResume);
		assertTrue(game.mPsResume.getPosition().y >= height);
		// Three seconds after Resume the block is still held; by 6.5 s the game is unpaused and
		// the row number has dropped, so the block has fallen.
		advance(3);
		assertTrue(game.mStopFalling);
		advance(3.5f);
		assertFalse(game.mGamePaused);
		assertTrue(game.mSink.currBlockY < y);
	}

	@Test
	public void optionsOpensTheOptionsScreen() {
		ClassicScene game = pausedGame();
		tap(game.mPsOptions);
		assertEquals(OptionsActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainMenuPushesTheMenuWhoseContinueReturnsToTheGame() {
		ClassicScene game = pausedGame();
		tap(game.mPsMainMenu);
		advance(0.05f);
		MenuScene menu = scene();
		tap((CCSprite) field(menu, "mPlay"));
		advance(0.25f);
		CCSprite resume = field(menu, "mContinue");
		// Continue slides onto the page only because a game is open, unlike on a fresh start.
		assertTrue(resume.getPosition().x < CCDirector.sharedDirector().displaySize().width);
		tap(resume);
		advance(0.05f);
		// The game is the same object as before, not a new one.
		assertSame(game, scene());
		assertTrue(game.mGamePaused);

		tap(game.mPsResume);
		advance(6);
		assertFalse(game.mStopFalling);
	}
}
