package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest extends GameTestBase {
	@Test
	public void aGameLeftMidwayComesBackOnTheNextStart() {
		store("ShowTipClassic", "false");
		ClassicScene game = chooseDifficulty("mMedium");
		advance(6);
		CGPoint middle = boardMiddle();
		drag(middle.x, middle.y, 0, -90);
		advance(0.5f);
		tap(game.mLayout.get("HoldArea"));
		advance(0.5f);
		tap(middle.x, middle.y);
		controller.pause().stop().destroy();

		start();
		advance(6);
		ClassicScene restored = scene();
		assertEquals(1, restored.mGameLevel);
		assertEquals(game.mScores, restored.mScores);
		assertEquals(game.mLines, restored.mLines);
		assertEquals(game.mLevel, restored.mLevel);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 20; y++)
				assertEquals(game.mSink.allBits[x][y] == null ? null : game.mSink.allBits[x][y].img,
						restored.mSink.allBits[x][y] == null ? null : restored.mSink.allBits[x][y].img);
		assertEquals(game.mSink.currBlock.patternIdx, restored.mSink.currBlock.patternIdx);
		assertEquals(game.mSink.currBlockAngle, restored.mSink.currBlockAngle, 0);
		assertEquals(game.mSink.currBlockX, restored.mSink.currBlockX);
		for (int i = 0; i < game.mSink.currBlock.bitCount(); i++) {
			assertEquals(game.mSink.currBlock.bits.get(i).x, restored.mSink.currBlock.bits.get(i).x);
			assertEquals(game.mSink.currBlock.bits.get(i).y, restored.mSink.currBlock.bits.get(i).y);
		}
		for (int i = 0; i < 3; i++)
			assertEquals(game.mNextBlocks.get(i).patternIdx, restored.mNextBlocks.get(i).patternIdx);
		assertEquals(game.mHoldBlock.patternIdx, restored.mHoldBlock.patternIdx);
		assertTrue(restored.mHeld);
	}

	@Test
	public void aRestoredGameCountsDownBeforeItFalls() {
		GameStateWrapper gsw = game(2, 4, 15);
		store("GameState", SerializationHelper.serializeObjectToString(gsw));
		start();
		ClassicScene game = scene();
		advance(4);
		assertTrue(game.mStopFalling);
		assertEquals(15, game.mSink.currBlockY);
		advance(3);
		assertFalse(game.mStopFalling);
		assertEquals(14, game.mSink.currBlockY);
	}

	@Test
	public void aFinishedGameIsNotKept() {
		loseGame(0, 0);
		controller.pause();
		assertEquals("", Conf.loadSetting("GameState", "?"));
	}
}
