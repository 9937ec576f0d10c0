/*
 * Drives the main menu scene with taps and simulated time. Play slides the items one page to the
 * difficulty page and Back slides them back. A difficulty opens the tutorial or, once
 * ShowTipClassic is stored as false, a classic game at that level. Help opens a dialog while the
 * music is paused. Star and Share start the rating and share intents. Each test starts the
 * activity, keeps the running scene in menu and reads the scene's sprites by their field names.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTestBase {
	/**
	 * The scene under test; it must be set after start(), since item() reads its fields.
	 */
	private MenuScene menu;

	/**
	 * Looks up a sprite of menu by field name, so a renamed field on MenuScene breaks the lookup
	 * here.
	 */
	private CCSprite item(String name) {
		return field(menu, name);
	}

	private void openDifficultyPage() {
		start();
		menu = scene();
		tap(item("mPlay"));
		// A quarter second is enough for the slide to finish, as the first test shows.
		advance(0.25f);
	}

	@Test
	public void playSlidesToTheDifficultyPageAndBackSlidesBack() {
		start();
		menu = scene();
		// The slide moves each item by exactly one display width, so the expected positions are
		// the starting ones less this width.
		float width = CCDirector.sharedDirector().displaySize().width;
		float playX = item("mPlay").getPosition().x;
		float easyX = item("mEasy").getPosition().x;
		tap(item("mPlay"));
		// At 0.1 s the slide is still under way, so Easy has not yet reached its final spot.
		advance(0.1f);
		assertTrue(item("mEasy").getPosition().x > easyX - width);
		// With 0.25 s in all the slide has ended; 0.01 absorbs float error.
		advance(0.15f);
		assertEquals(easyX - width, item("mEasy").getPosition().x, 0.01f);
		assertEquals(playX - width, item("mPlay").getPosition().x, 0.01f);
		// No game is open, so Continue stays off the page.
		assertTrue(item("mContinue").getPosition().x >= width);

		tap(item("mBack"));
		advance(0.25f);
		assertEquals(playX, item("mPlay").getPosition().x, 0.01f);
		assertEquals(easyX, item("mEasy").getPosition().x, 0.01f);
	}

	@Test
	public void aDifficultyStartsTheTutorialTheFirstTime() {
		openDifficultyPage();
		// Advanced gives level 2 here, Difficult gives 3 below, and Medium gives 1 in the tutorial
		// tests.
		tap(item("mAdvanced"));
		advance(0.05f);
		assertTrue(scene() instanceof TutorialScene);
		assertEquals(2, Conf.gameLevel);
	}

	@Test
	public void aDifficultyStartsAClassicGameAtThatLevelOnceTheTutorialIsDone() {
		// Stored false, the tip setting counts as the tutorial being done, so the difficulty goes
		// straight to a game.
		store("ShowTipClassic", "false");
		openDifficultyPage();
		tap(item("mDifficult"));
		advance(0.05f);
		ClassicScene game = scene();
		assertEquals(3, game.mGameLevel);
		assertEquals(3, Conf.gameLevel);
	}

	@Test
	public void helpShowsHowToPlayAndPausesTheMusicUntilCancelled() {
		MainActivity activity = start();
		menu = scene();
		tap(item("mHelp"));
		advance(0.05f);
		// The dialog opened last is the one Help showed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The how-to text is the first child of the dialog's layout_root view.
		TextView text = (TextView) ((ViewGroup) dialog.findViewById(R.id.layout_root)).getChildAt(0);
		assertEquals(activity.getString(R.string.string1a), text.getText().toString());
		assertEquals(ShadowMediaPlayer.State.PAUSED, music());

		// Cancelling the dialog, rather than dismissing it, is the path whose music restart is
		// checked here.
		dialog.cancel();
		advance(0.05f);
		assertEquals(ShadowMediaPlayer.State.STARTED, music());
	}

	@Test
	public void starRatesAndShareOpensTheChooser() {
		MainActivity activity = start();
		menu = scene();
		tap(item("mStar"));
		// Started intents are taken in order, so this call uses up the rating intent and the next
		// one sees Share's.
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.tortarex.FallingBlockPlus", rate.getDataString());

		tap(item("mShare"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Falling Block Plus"));
	}

	@Test
	public void starWithNoStoreAppLeavesTheMenuOpen() {
		MainActivity activity = start();
		menu = scene();
		// From here on, Robolectric makes startActivity throw when no activity matches the intent,
		// as with no store app installed.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(item("mStar"));
		// The failed rating start must leave the same menu running.
		assertEquals(menu, CCDirector.sharedDirector().getRunningScene());
	}
}
