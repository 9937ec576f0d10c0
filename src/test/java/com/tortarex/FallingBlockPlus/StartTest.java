/*
 * Checks that startup loads the stored settings into Conf and runs the menu with its music
 * started, and that with MusicOn false the player is only prepared.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {
	@Test
	public void startLoadsTheSettingsAndRunsTheMainMenuWithItsMusic() {
		// Stored before start(), so only the startup loading can set these Conf values.
		store("ShadowOn", "false");
		store("SensitivityRatio", "38");
		start();
		assertTrue(scene() instanceof MenuScene);
		assertEquals(ShadowMediaPlayer.State.STARTED, music());
		assertFalse(Conf.shadowOn);
		assertEquals(38, Conf.sensitivityRatio);
	}

	@Test
	public void musicStaysOffWhenTurnedOff() {
		store("MusicOn", "false");
		start();
		assertTrue(scene() instanceof MenuScene);
		assertEquals(ShadowMediaPlayer.State.PREPARED, music());
	}
}
