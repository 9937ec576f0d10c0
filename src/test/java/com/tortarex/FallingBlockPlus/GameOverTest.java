package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest extends GameTestBase {
	@Test
	public void aBlockLockedAboveTheTopEndsTheGameAndTheBestIsKeptPerLevel() {
		store("BestScores", "0,0,50,0,0,0,0,0");
		ClassicScene game = loseGame(2, 100);
		assertTrue(game.mStopFalling);
		assertNull(Conf.openGameMode);
		assertEquals("Congratulation!", game.mGoScore.getString());
		assertEquals("Highest Score: 120", game.mGoBest.getString());
		assertEquals("- Classic : ADVANCED -", game.mGoDifficulty.getString());
		assertEquals("0,0,120,0,0,0,0,0", Conf.loadSetting("BestScores", ""));
		assertTrue(game.mGoRetry.getPosition().y < game.mGoBackground.getContentSize().height);

		game = loseGame(2, 0);
		assertEquals("Your Score: 20", game.mGoScore.getString());
		assertEquals("Best Score: 120", game.mGoBest.getString());
		assertEquals("0,0,120,0,0,0,0,0", Conf.loadSetting("BestScores", ""));
	}

	@Test
	public void retryStartsAFreshGameAtTheSameLevelAndMainMenuGoesToTheMenu() {
		ClassicScene game = loseGame(1, 0);
		tap(game.mGoRetry);
		advance(0.05f);
		ClassicScene retry = scene();
		assertNotSame(game, retry);
		assertEquals(1, retry.mGameLevel);
		assertEquals(0, retry.mScores);

		game = loseGame(1, 0);
		tap(game.mGoMainMenu);
		advance(0.05f);
		assertTrue(scene() instanceof MenuScene);
	}

	@Test
	public void submitSendsTheBestScoreAndScoresListsThemHighestFirst() {
		ClassicScene game = loseGame(3, 0);
		tap(game.mGoSubmit);
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		advance(0.05f);
		assertFalse(progress.isShowing());
		assertEquals("3", Conf.loadSetting("LastGameLevel", ""));

		game = loseGame(3, 300);
		tap(game.mGoSubmit);
		advance(0.05f);
		tap(game.mGoMainMenu);
		advance(0.05f);
		tap((CCSprite) field(scene(), "mScores"));
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(3, intent.getIntExtra("mode", -1));
		LeaderboardsScreenActivity board = Robolectric.buildActivity(LeaderboardsScreenActivity.class, intent).setup().get();
		ListAdapter rows = board.getListAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("1. 320", rows.getItem(0));
		assertEquals("2. 20", rows.getItem(1));
	}
}
