package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicPlayTest extends GameTestBase {
	private final CGPoint middle = CGPoint.zero();

	private ClassicScene play(int pattern) {
		ClassicScene game = startGame(game(pattern, 4, 15));
		middle.x = boardMiddle().x;
		middle.y = boardMiddle().y;
		return game;
	}

	@Test
	public void afterTheCountdownTheBlockFallsRowByRow() {
		store("ShowTipClassic", "false");
		ClassicScene game = chooseDifficulty("mEasy");
		advance(3);
		int y = game.mSink.currBlockY;
		assertTrue(game.mStopFalling);
		assertNull(Conf.openGameMode);

		advance(2.5f);
		assertFalse(game.mStopFalling);
		assertSame(game, Conf.openGameMode);
		assertEquals(y, game.mSink.currBlockY);
		int top = y;
		for (int i = 0; i < 30; i++) {
			advance(0.1f);
			assertTrue(y - game.mSink.currBlockY <= 1);
			y = game.mSink.currBlockY;
		}
		assertTrue(top - y >= 2);
	}

	@Test
	public void aDragMovesTheBlockAColumnPerSensitivityStepUpToTheWall() {
		ClassicScene game = play(2);
		// The larger side of the 320x470 screen over a ratio of 30 gives 15 pixels a column.
		drag(middle.x, middle.y, 35, 0);
		assertEquals(6, game.mSink.currBlockX);
		drag(middle.x, middle.y, -50, 0);
		assertEquals(3, game.mSink.currBlockX);
		drag(middle.x, middle.y, -150, 0);
		assertEquals(1, game.mSink.currBlockX);
		assertEquals(0f, game.mSink.currBlockAngle, 0);
	}

	@Test
	public void aDragDownMovesTheBlockDown() {
		ClassicScene game = play(2);
		drag(middle.x, middle.y, 0, -31);
		assertEquals(13, game.mSink.currBlockY);
		assertEquals(4, game.mSink.currBlockX);
	}

	@Test
	public void aTapTurnsTheBlockRightOrLeftAsSet() {
		ClassicScene game = play(2);
		tap(middle.x, middle.y);
		assertEquals(90f, game.mSink.currBlockAngle, 0);
		Conf.blockTurnLeft = true;
		tap(middle.x, middle.y);
		tap(middle.x, middle.y);
		assertEquals(-90f, game.mSink.currBlockAngle, 0);
	}

	@Test
	public void aFlickDownDropsAndLocksTheBlockAndTheNextOneComes() {
		ClassicScene game = play(2);
		game.mNextBlocks.get(0).patternIdx = 5;
		ArrayList<BlockT> next = new ArrayList<BlockT>(game.mNextBlocks);
		drag(middle.x, middle.y, 0, -90);
		assertEquals(20, game.mScores);
		assertNotNull(game.mSink.allBits[3][0]);
		assertNotNull(game.mSink.allBits[4][0]);
		assertNotNull(game.mSink.allBits[5][0]);
		assertSame(next.get(0), game.mSink.currBlock);
		assertEquals(Arrays.asList(next.get(1), next.get(2)), game.mNextBlocks.subList(0, 2));
		assertEquals(3, game.mNextBlocks.size());
	}

	@Test
	public void aFlickUpTransformsTheBlockAndASecondFlickTurnsItBack() {
		ClassicScene game = play(2);
		drag(middle.x, middle.y, 0, 60);
		advance(0.3f);
		BlockT block = game.mSink.currBlock;
		assertFalse(block.isMainPattern);
		assertEquals(1f, block.getScaleX(), 0);
		// Pattern 3: (0,0), (1,0), (1,1).
		assertEquals(3, block.bitCount());
		assertEquals(1, block.bits.get(2).x);
		assertEquals(1, block.bits.get(2).y);

		drag(middle.x, middle.y, 0, 60);
		advance(0.3f);
		assertTrue(block.isMainPattern);
		assertEquals(-1, block.bits.get(2).x);
		assertEquals(0, block.bits.get(2).y);
	}

	@Test
	public void aTapOnTheHoldAreaHoldsTheBlockOncePerBlock() {
		ClassicScene game = play(2);
		BlockT first = game.mSink.currBlock;
		BlockT next = game.mNextBlocks.get(0);
		tap(game.mLayout.get("HoldArea"));
		assertSame(first, game.mHoldBlock);
		assertSame(next, game.mSink.currBlock);
		advance(0.4f);
		assertFalse(game.mStopFalling);

		tap(game.mLayout.get("HoldArea"));
		assertSame(first, game.mHoldBlock);
		assertSame(next, game.mSink.currBlock);

		drag(middle.x, middle.y, 0, -90);
		advance(0.5f);
		tap(game.mLayout.get("HoldArea"));
		assertSame(first, game.mSink.currBlock);
		assertNotSame(first, game.mHoldBlock);
	}

	@Test
	public void theShadowShowsWhereTheBlockLands() {
		ClassicScene game = startGame(game(2, 4, 15, "##########", "####...###"));
		Bit[] shadow = game.mSink.shadowBits;
		float cell = game.mSink.bitSize.height;
		// The middle cell lands on the first row's filled cells, the ends do not fit lower.
		for (int i = 0; i < 3; i++) {
			assertTrue(shadow[i].getVisible());
			assertEquals(2 * cell, shadow[i].getPosition().y, 0.01f);
		}
		assertFalse(shadow[3].getVisible());
	}
}
