/*
 * Opens OptionsActivity, a preference screen reached from the menu's Options sprite or from the
 * pause panel. The tests click its list rows and the entries of its dialogs, then check that each
 * change lands in the Conf fields, in the stored settings, in the row summaries and in a running
 * game. The index constants are row positions on the screen, so they follow its order.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends GameTestBase {
	/**
	 * Positions of the rows the tests use; reordering the preference screen means updating these.
	 */
	private static final int MUSIC = 0, TURN_LEFT = 5, SENSITIVITY = 7, BUTTON_MODE = 8, DELAY = 9, REPEAT = 10,
			ARRANGE = 11;
	private ActivityController<OptionsActivity> options;

	/**
	 * The tap only records the Options intent under Robolectric, so the activity is built from
	 * that same intent and brought up to resumed.
	 */
	private OptionsActivity openOptions() {
		tap((CCSprite) field(scene(), "mOptions"));
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		options = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
		return options.get();
	}

	private Preference preference(int index) {
		return options.get().getPreferenceScreen().getPreference(index);
	}

	/** A tap on a row of the screen; a list setting's dialog then gets a tap on one entry. */
	private void choose(int index, int entry) {
		ListView list = options.get().getListView();
		// The view argument is null and the id equals the position. A checkbox toggles on this
		// click alone, which is why an entry of -1 skips the dialog.
		list.performItemClick(null, index, index);
		if (entry >= 0) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// Picks the entry by position in the dialog's list.
			dialog.getListView().performItemClick(null, entry, entry);
			// The list closes its dialog through the dialog's window, which is not drawn here.
			dialog.dismiss();
			advance(0.05f);
		}
	}

	@Test
	public void aSettingIsStoredAndShownAgainOnReopenAndAfterARestart() {
		start();
		openOptions();
		assertTrue(((CheckBoxPreference) preference(MUSIC)).isChecked());
		choose(MUSIC, -1);
		choose(TURN_LEFT, -1);
		// Sensitivity entry 4 gives ratio 38 and the summary Highest.
		choose(SENSITIVITY, 4);
		assertFalse(Conf.musicOn);
		assertTrue(Conf.blockTurnLeft);
		assertEquals(38, Conf.sensitivityRatio);
		assertEquals("Highest", preference(SENSITIVITY).getSummary());
		assertEquals("false", Conf.loadSetting("MusicOn", ""));
		// Destroys this screen so the next one is built anew and must read the stored values.
		options.pause().stop().destroy();

		openOptions();
		assertFalse(((CheckBoxPreference) preference(MUSIC)).isChecked());
		options.pause().stop().destroy();

		// Ending the main activity and setting the Conf fields back to their defaults means the
		// values checked after start() can only come from storage.
		controller.pause().stop().destroy();
		Conf.musicOn = true;
		Conf.blockTurnLeft = false;
		start();
		openOptions();
		assertFalse(Conf.musicOn);
		assertFalse(((CheckBoxPreference) preference(MUSIC)).isChecked());
		assertTrue(((CheckBoxPreference) preference(TURN_LEFT)).isChecked());
		assertEquals("Highest", preference(SENSITIVITY).getSummary());
	}

	@Test
	public void theButtonSettingsAreEnabledOnlyInButtonMode() {
		start();
		openOptions();
		// With button mode off, all three button rows start disabled.
		assertFalse(preference(DELAY).isEnabled());
		assertFalse(preference(REPEAT).isEnabled());
		assertFalse(preference(ARRANGE).isEnabled());
		choose(BUTTON_MODE, -1);
		assertTrue(Conf.buttonModeEnabled);
		assertTrue(preference(DELAY).isEnabled());
		assertTrue(preference(REPEAT).isEnabled());
		assertTrue(preference(ARRANGE).isEnabled());
		// Delay entry 0 gives 50 and repeat entry 4 gives 10, shown as Fastest.
		choose(DELAY, 0);
		choose(REPEAT, 4);
		assertEquals(50, Conf.buttonDelayTime);
		assertEquals(10, Conf.buttonRepeatTime);
		assertEquals("Fastest", preference(REPEAT).getSummary());
	}

	@Test
	public void aChangedSensitivityReachesARunningGame() {
		ClassicScene game = startGame(game(2, 4, 15));
		// Opens the options screen from the paused game's panel rather than from the menu.
		options = optionsFromPause(game);
		// The lowest sensitivity: 470 pixels over 22 gives 21 pixels a column.
		choose(SENSITIVITY, 0);
		// Pausing options and resuming the main activity brings the paused game back before Resume
		// is tapped.
		options.pause();
		controller.resume();
		tap(game.mPsResume);
		// Six seconds covers the resume countdown, which still holds the block at 3 s in the pause
		// tests.
		advance(6);
		// A 35-pixel drag covers one whole 21-pixel column, so the block starting in column 4 ends
		// in column 5.
		drag(boardMiddle().x, boardMiddle().y, 35, 0);
		assertEquals(5, game.mSink.currBlockX);
	}
}
