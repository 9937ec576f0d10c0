/*
 * Checks that sound effects and vibration follow the SoundOn and VibrationOn settings. The test
 * clears one line with both off, then again in a new activity with both on. It reads what
 * Robolectric's shadows recorded for the SoundPool held in SoundHelper and for the system
 * Vibrator.
 */
package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameTestBase {
	private ClassicScene clearALine() {
		ClassicScene game = startGame(game(2, 8, 10, "#######..."));
		CGPoint middle = boardMiddle();
		drag(middle.x, middle.y, 0, -90);
		advance(0.5f);
		return game;
	}

	private static boolean played(int resId) {
		// soundPool is a static field of SoundHelper, read by name.
		SoundPool pool = field(SoundHelper.class, "soundPool");
		return shadowOf(pool).wasResourcePlayed(resId);
	}

	private long vibrated() {
		// The length of the last vibration in milliseconds, 0 if there was none.
		return shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void effectsAndVibrationFollowTheirSettings() {
		store("SoundOn", "false");
		store("VibrationOn", "false");
		ClassicScene game = clearALine();
		assertEquals(1, game.mLines);
		assertFalse(played(R.raw.snd_drop_down));
		assertFalse(played(R.raw.snd_remove_line));
		assertEquals(0, vibrated());

		store("SoundOn", "true");
		store("VibrationOn", "true");
		// Ends the first activity so the second clear runs in a new one that reads the changed
		// settings.
		controller.pause().stop().destroy();
		game = clearALine();
		assertEquals(1, game.mLines);
		assertTrue(played(R.raw.snd_drop_down));
		assertTrue(played(R.raw.snd_remove_line));
		// One line clear gives a 50 ms vibration.
		assertEquals(50, vibrated());
	}
}
