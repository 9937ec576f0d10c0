/*
 * Walks the tutorial that a first choice of difficulty opens. GoNext and GoPrev step through its
 * seven steps, each setting up its own board and current block. Prev on step 1 returns to the
 * menu, and Next on step 7 starts a level-1 classic game and stores ShowTipClassic as false. The
 * board of a step takes real moves, turns and hold.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends GameTestBase {
	@Test
	public void nextAndPrevStepThroughTheTutorialAndNextOnTheLastStartsTheGame() {
		// With no tip setting stored, Medium opens the tutorial at step 1.
		TutorialScene tutorial = chooseDifficulty("mMedium");
		assertEquals(1, tutorial.mTutorialId);
		for (int step = 2; step <= 7; step++) {
			tap(tutorial.mLayout.get("GoNextArea"));
			assertEquals(step, tutorial.mTutorialId);
		}
		// Step 7 sets block pattern 15 and step 6 sets pattern 14, so each step sets its own block
		// on the way back too.
		assertEquals(15, tutorial.mSink.currBlock.patternIdx);
		tap(tutorial.mLayout.get("GoPrevArea"));
		assertEquals(6, tutorial.mTutorialId);
		assertEquals(14, tutorial.mSink.currBlock.patternIdx);
		tap(tutorial.mLayout.get("GoNextArea"));
		// Back to step 7, then Next past the last step.
		tap(tutorial.mLayout.get("GoNextArea"));
		advance(0.05f);

		ClassicScene game = scene();
		assertEquals(1, game.mGameLevel);
		assertEquals("false", Conf.loadSetting("ShowTipClassic", "true"));
	}

	@Test
	public void prevOnTheFirstStepGoesBackToTheMenu() {
		TutorialScene tutorial = chooseDifficulty("mMedium");
		tap(tutorial.mLayout.get("GoPrevArea"));
		advance(0.05f);
		assertTrue(scene() instanceof MenuScene);
		// Leaving through Prev leaves the tip setting reading true, so the tutorial comes up again
		// next time.
		assertEquals("true", Conf.loadSetting("ShowTipClassic", "true"));
	}

	@Test
	public void movesCanBeTriedOnAStepsBoard() {
		TutorialScene tutorial = chooseDifficulty("mMedium");
		tap(tutorial.mLayout.get("GoNextArea"));
		tap(tutorial.mLayout.get("GoNextArea"));
		tap(tutorial.mLayout.get("GoNextArea"));
		// Step 4 fills the board; the overlay goes with the first touch on the board.
		assertEquals(4, tutorial.mTutorialId);
		assertTrue(tutorial.mSink.allBits[0][0] != null);
		int x = tutorial.mSink.currBlockX;
		// At the default sensitivity a 35-pixel drag covers two columns, against one at the
		// lowest.
		drag(boardMiddle().x, boardMiddle().y, -35, 0);
		assertNull(tutorial.mTutorial);
		assertEquals(x - 2, tutorial.mSink.currBlockX);

		tap(boardMiddle().x, boardMiddle().y);
		assertEquals(90f, tutorial.mSink.currBlockAngle, 0);

		tap(tutorial.mLayout.get("HoldArea"));
		// Hold keeps the current block, pattern 2, and brings in pattern 12.
		assertEquals(2, tutorial.mHoldBlock.patternIdx);
		assertEquals(12, tutorial.mSink.currBlock.patternIdx);
		// A second hold on the same block changes nothing.
		tap(tutorial.mLayout.get("HoldArea"));
		assertEquals(12, tutorial.mSink.currBlock.patternIdx);

		// Step 5 clears the board step 4 filled.
		tap(tutorial.mLayout.get("GoNextArea"));
		assertNull(tutorial.mSink.allBits[0][0]);
		// The new step also makes hold usable again.
		assertFalse(tutorial.mHeld);
	}
}
