/*
 * Checks the board rules of a classic game through touch alone: a full row goes and the rows above
 * drop, scores grow with the level and with combos, sixteen lines make a new level that falls
 * faster, and five rows at once show the perfect banner. It also covers kicks away from a wall or
 * the floor on a turn, auto-rotate against a wall, and a transform with no room. Board strings
 * list rows from the bottom up, with '#' a filled cell, and allBits is indexed by column then row,
 * as the cleared-row checks show.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinkRulesTest extends GameTestBase {
	/**
	 * A 90-pixel downward drag drops the block, and half a second lets the clear and the drop of
	 * the rows above finish.
	 */
	private void dropAndSettle() {
		CGPoint middle = boardMiddle();
		drag(middle.x, middle.y, 0, -90);
		advance(0.5f);
	}

	/**
	 * Looks for a plain sprite child, not a Bit, whose texture origin matches the named image of
	 * the game sheet, which is how a banner such as level_up is shown.
	 */
	private static boolean showsHeader(Sink sink, String image) {
		CGRect rect = ViewHelper.sections.get("game").get(image);
		for (CCNode child : sink.getChildren()) {
			if (child instanceof CCSprite && !(child instanceof Bit)
					&& ((CCSprite) child).getTextureRect().origin.x == rect.origin.x
					&& ((CCSprite) child).getTextureRect().origin.y == rect.origin.y)
				return true;
		}
		return false;
	}

	@Test
	public void aFullRowGoesAndTheRowsAboveDrop() {
		// The block fills the three gaps of the bottom row, so that row goes and the row above it
		// becomes row 0.
		ClassicScene game = startGame(game(2, 8, 10, "#######...", "#.#.......", "#........."));
		dropAndSettle();
		Sink sink = game.mSink;
		assertNotNull(sink.allBits[0][0]);
		assertNull(sink.allBits[1][0]);
		assertNotNull(sink.allBits[2][0]);
		assertNotNull(sink.allBits[0][1]);
		assertNull(sink.allBits[2][1]);
		assertNull(sink.allBits[0][2]);
		assertNotNull(sink.lines[1]);
		assertNull(sink.lines[2]);
		assertEquals(1, game.mLines);
		// 20 for the drop, 100 for one line at level 1.
		assertEquals(120, game.mScores);
		assertEquals(1, sink.comboTimes);
	}

	@Test
	public void consecutiveClearsScoreACombAndSixteenLinesMakeALevelThatFallsFaster() {
		GameStateWrapper gsw = game(0, 8, 10, "########..", "########..");
		// Fifteen lines already, so the first clear here makes sixteen.
		gsw.lines = 15;
		ClassicScene game = startGame(gsw);
		dropAndSettle();
		// The first drop clears one line at level 1, 20 plus 100, and the count reaching 16 raises
		// the level to 2.
		assertEquals(120, game.mScores);
		assertEquals(2, game.mLevel);
		assertEquals(34, game.mCurrFallingSpeed);
		assertTrue(showsHeader(game.mSink, "level_up"));

		CGPoint middle = boardMiddle();
		// The 60-pixel drag to the right moves the next block over the gap left in the remaining
		// row.
		drag(middle.x, middle.y, 60, 0);
		dropAndSettle();
		// Level 2 scales by 1.125: drop 22, line 112, combo of 2 times 100 for 1 line 225.
		assertEquals(120 + 22 + 112 + 225, game.mScores);
		assertEquals(2, game.mSink.comboTimes);

		// A drop that clears nothing resets the combo count to zero.
		dropAndSettle();
		assertEquals(0, game.mSink.comboTimes);
	}

	@Test
	public void fiveLinesAtOnceShowPerfect() {
		GameStateWrapper gsw = game(15, 9, 10, "#########.", "#########.", "#########.", "#########.",
				"#########.", "#.........");
		// At 90 degrees the long bar stands in the right-hand gap, covering all five rows.
		gsw.currBlockAngle = 90;
		ClassicScene game = startGame(gsw);
		dropAndSettle();
		assertEquals(5, game.mLines);
		// 20 for the drop and 1500 for five lines at once, with no level scaling.
		assertEquals(20 + 1500, game.mScores);
		assertNotNull(game.mSink.allBits[0][0]);
		// The row with one cell drops to row 0 once the five rows below it go.
		assertNull(game.mSink.allBits[0][1]);
		assertTrue(showsHeader(game.mSink, "perfect"));
		assertFalse(showsHeader(game.mSink, "level_up"));
	}

	@Test
	public void aTurnAgainstAWallOrTheFloorKicksTheBlockAway() {
		// On an empty board the turn to 180 degrees would stick out past the left wall at column
		// 0, so the block is kicked to column 1.
		GameStateWrapper gsw = game(2, 0, 10);
		gsw.currBlockAngle = 90;
		ClassicScene game = startGame(gsw);
		CGPoint middle = boardMiddle();
		tap(middle.x, middle.y);
		assertEquals(180f, game.mSink.currBlockAngle, 0);
		assertEquals(1, game.mSink.currBlockX);


		game = startGame(game(2, 4, 0));
		tap(middle.x, middle.y);
		// Upright, the block's lowest cell would be under the floor, so it is lifted a row.
		assertEquals(90f, game.mSink.currBlockAngle, 0);
		assertEquals(1, game.mSink.currBlockY);
		assertEquals(1, game.mSink.currShiftY);
	}

	@Test
	public void withAutoRotateALongBarBlockedByAWallStandsUpAgainstIt() {
		// With auto-rotate on, the long block is turned upright instead of being stopped when the
		// drag pushes it into the wall: it ends at column 9 on the same row.
		store("AutoRotate", "true");
		ClassicScene game = startGame(game(15, 7, 10));
		CGPoint middle = boardMiddle();
		drag(middle.x, middle.y, 20, 0);
		assertEquals(9, game.mSink.currBlockX);
		assertEquals(90f, game.mSink.currBlockAngle, 0);
		assertEquals(10, game.mSink.currBlockY);
	}

	@Test
	public void aTransformThatCannotFitLeavesTheBlockAsItWas() {
		// Rows 1 to 3 are full and the bottom row has one gap, so the block at row 0 has no room
		// to change shape.
		ClassicScene game = startGame(game(2, 4, 0, "###...####", "##########", "##########", "##########"));
		CGPoint middle = boardMiddle();
		// The upward drag asks for a transform; 0.3 s lets any animation of it run before the
		// checks.
		drag(middle.x, middle.y, 0, 60);
		advance(0.3f);
		assertTrue(game.mSink.currBlock.isMainPattern);
		assertEquals(1f, game.mSink.currBlock.getScaleX(), 0);
		assertEquals(4, game.mSink.currBlockX);
		assertEquals(0, game.mSink.currBlockY);
	}
}
