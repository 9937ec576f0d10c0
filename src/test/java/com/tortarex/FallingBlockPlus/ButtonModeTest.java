package com.tortarex.FallingBlockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ButtonModeTest extends GameTestBase {
	private static void touchList(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static ArrayList<TouchLayer.BtnInfo> buttons(ClassicScene game) {
		return field(game.mTouchLayer, "mButtons");
	}

	private TouchLayer.BtnInfo button(ClassicScene game, int id) {
		for (TouchLayer.BtnInfo button : buttons(game))
			if (button.buttonId == id)
				return button;
		throw new AssertionError(id);
	}

	@Test
	public void arrangedButtonsAreStoredAndTheGameRebuildsThem() {
		ClassicScene game = startGame(game(2, 4, 15));
		OptionsActivity options = optionsFromPause(game).get();
		options.getListView().performItemClick(null, 8, 8);
		assertTrue(Conf.buttonModeEnabled);

		ActivityController<OptionsButtonActivity> arrange = Robolectric.buildActivity(OptionsButtonActivity.class,
				options.getPreferenceScreen().getPreference(11).getIntent()).setup();
		ListView list = arrange.get().getListView();
		assertEquals(7, list.getCount());
		assertEquals(controller.get().getString(R.string.move_left), arrange.get().buttons.get(0).buttonName);
		float row = list.getChildAt(0).getHeight();
		float grabber = list.getChildAt(0).findViewById(R.id.grabber_icon).getRight() / 2f;
		touchList(list, MotionEvent.ACTION_DOWN, grabber, row / 2);
		touchList(list, MotionEvent.ACTION_MOVE, grabber, row * 1.5f);
		touchList(list, MotionEvent.ACTION_MOVE, grabber, row * 2.5f);
		touchList(list, MotionEvent.ACTION_UP, grabber, row * 2.5f);
		assertEquals(R.drawable.btn_move_left, arrange.get().buttons.get(2).buttonResId);

		touchList(list, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, row * 1.5f);
		touchList(list, MotionEvent.ACTION_UP, list.getWidth() / 2f, row * 1.5f);
		assertTrue(arrange.get().buttons.get(1).buttonChecked);
		arrange.pause().stop();
		assertEquals("3T,4T,1T,7T,5F,6T,2T", Conf.loadSetting("BtnLayout", ""));

		controller.resume();
		int[] ids = { 3, 4, 1, 7, 6, 2 };
		assertEquals(ids.length, buttons(game).size());
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], buttons(game).get(i).buttonId);
	}

	@Test
	public void buttonsRunTheirCommandsAndAHeldMoveButtonRepeats() throws InterruptedException {
		store("ButtonModeEnabled", "true");
		store("ButtonDelayTime", "550");
		store("ButtonRepeatTime", "200");
		store("BtnLayout", "1T,2T,3T,4T,5T,6T,7T");
		ClassicScene game = startGame(game(2, 4, 15));
		Sink sink = game.mSink;

		tap(button(game, TouchLayer.BTN_TURN_LEFT).area);
		assertEquals(-90f, sink.currBlockAngle, 0);
		tap(button(game, TouchLayer.BTN_TURN_RIGHT).area);
		assertEquals(0f, sink.currBlockAngle, 0);
		tap(button(game, TouchLayer.BTN_MOVE_DOWN).area);
		assertEquals(14, sink.currBlockY);
		tap(button(game, TouchLayer.BTN_TRANSFORM).area);
		advance(0.3f);
		assertFalse(sink.currBlock.isMainPattern);

		touch(MotionEvent.ACTION_DOWN, button(game, TouchLayer.BTN_MOVE_RIGHT).area.origin.x + 1, 1);
		assertEquals(5, sink.currBlockX);
		Thread.sleep(150);
		advance(0.03f);
		assertEquals(5, sink.currBlockX);
		Thread.sleep(500);
		advance(0.03f);
		assertEquals(6, sink.currBlockX);
		Thread.sleep(250);
		advance(0.03f);
		assertEquals(7, sink.currBlockX);
		touch(MotionEvent.ACTION_UP, button(game, TouchLayer.BTN_MOVE_RIGHT).area.origin.x + 1, 1);
		Thread.sleep(250);
		advance(0.03f);
		assertEquals(7, sink.currBlockX);

		tap(button(game, TouchLayer.BTN_DROP_DOWN).area);
		assertEquals(20, game.mScores);
	}
}
