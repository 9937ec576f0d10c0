package com.tortarex.FallingBlockPlus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MainActivity and drives it as a player: loop time passes and the engine view is touched. */
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	private long downTime;

	protected MainActivity start() {
		// Robolectric plays no media unless told how long it is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		advance(0.05f);
		return controller.get();
	}

	/** Starts and picks a difficulty, such as "mEasy", on the main menu's second page. */
	protected <T extends CCScene> T chooseDifficulty(String item) {
		start();
		MenuScene menu = scene();
		tap((CCSprite) field(menu, "mPlay"));
		advance(0.25f);
		tap((CCSprite) field(menu, item));
		advance(0.05f);
		return scene();
	}

	/** Pauses the game and opens the options screen from the pause panel, as the game is left. */
	protected ActivityController<OptionsActivity> optionsFromPause(ClassicScene game) {
		tap(game.mLayout.get("PauseArea"));
		tap(game.mPsOptions);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause();
		return Robolectric.buildActivity(OptionsActivity.class, intent).setup();
	}

	/** Starts with a stored game and plays through its countdown. */
	protected ClassicScene startGame(GameStateWrapper gsw) {
		store("GameState", SerializationHelper.serializeObjectToString(gsw));
		start();
		advance(6);
		return scene();
	}

	/**
	 * A level-0 game: rows from the bottom up, '#' a filled cell; the current block is the given
	 * pattern (its second pattern from BlockBOM) at a column and row, and the next ones are pattern 0.
	 */
	protected static GameStateWrapper game(int pattern, int x, int y, String... rows) {
		GameStateWrapper gsw = new GameStateWrapper();
		gsw.allBitImgs = new String[10][20];
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 10; c++)
				if (rows[r].charAt(c) == '#')
					gsw.allBitImgs[c][r] = "bit_00";
		gsw.currBlockPatternIdx = pattern;
		gsw.currBlockPatternIdx2 = BlockBOM.getPatternIdx2(pattern);
		gsw.currBlockIsMain = true;
		gsw.currBlockX = x;
		gsw.currBlockY = y;
		gsw.nextBlockPatternIdxes = new ArrayList<Integer>(Arrays.asList(0, 0, 0));
		gsw.nextBlockPatternIdx2es = new ArrayList<Integer>(Arrays.asList(1, 1, 1));
		gsw.currFallingSpeed = 55;
		gsw.level = 1;
		return gsw;
	}

	/** A game of the level whose block is dropped onto columns that reach the top. */
	protected ClassicScene loseGame(int level, int scores) {
		String[] rows = new String[20];
		Arrays.fill(rows, "...###....");
		GameStateWrapper gsw = game(2, 4, 21, rows);
		gsw.gameLevel = level;
		gsw.scores = scores;
		ClassicScene game = startGame(gsw);
		CGPoint middle = boardMiddle();
		drag(middle.x, middle.y, 0, -90);
		advance(6);
		return game;
	}

	protected static void store(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("FallingBlockPlus", Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	protected void advance(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	@SuppressWarnings("unchecked")
	protected <T extends CCScene> T scene() {
		return (T) CCDirector.sharedDirector().getRunningScene();
	}

	/** Sends a touch to the engine view at a point in GL coordinates (y upwards). */
	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		float height = CCDirector.sharedDirector().displaySize().height;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, height - y, 0);
		engineView().dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	protected void tap(CGRect rect) {
		tap(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
	}

	/** Taps a sprite placed by its lower-left corner, as the scenes' hit tests take it. */
	protected void tap(CCNode node) {
		tap(CGRect.make(node.getPosition(), node.getContentSize()));
	}

	/** A finger put down, moved by (dx, dy) in six quick steps and lifted. */
	protected void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 6; i++)
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 6, y + dy * i / 6);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** The middle of the board, in GL coordinates, where gestures are made. */
	protected static CGPoint boardMiddle() {
		CGRect sink = ViewHelper.layout.get("Sink");
		return CGPoint.ccp(sink.origin.x + sink.size.width / 2, sink.origin.y + sink.size.height / 2);
	}

	/** A private field of the game's code, such as a menu item of MenuScene. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static ShadowMediaPlayer.State music() {
		MediaPlayer player = field(SoundHelper.class, "mediaPlayer");
		return shadowOf(player).getState();
	}

	protected View engineView() {
		return ((ViewGroup) controller.get().findViewById(R.id.myLayout)).getChildAt(0);
	}
}
