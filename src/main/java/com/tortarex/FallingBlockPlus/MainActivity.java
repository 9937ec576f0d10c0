package com.tortarex.FallingBlockPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

/**
 * The start: sets up the engine view, the ad banner, the settings, the sounds and the
 * leaderboard, then runs the stored game or the main menu.
 */
public class MainActivity extends Activity {
	// Scenes run on the engine's thread, so they post their UI work through this handler.
	public static Handler mainActivityHandler;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full screen with no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_activity);

		mainActivityHandler = new Handler();
		ViewGroup layout = (ViewGroup) findViewById(R.id.myLayout);
		CCGLSurfaceView surfaceView = new CCGLSurfaceView(this);
		layout.addView(surfaceView);
		Conf.adView = new View(this);
		layout.addView(Conf.adView);

		Conf.loadSettings(this);
		Conf.openGameMode = null;
		ScoreloopManagerSingleton.init(this, new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});

		CCDirector.sharedDirector().attachInView(surfaceView);
		SoundHelper.initialize(this);

		GameStateWrapper gsw = null;
		String gameState = Conf.loadSetting("GameState", "");
		if (gameState.length() > 0) {
			gsw = (GameStateWrapper) SerializationHelper.deserializeObjectFromString(gameState);
		}
		CCDirector.sharedDirector().runWithScene(gsw != null ? new ClassicScene(gsw) : new MenuScene());
	}

	public static void replaceScene(CCScene scene) {
		CCDirector.sharedDirector().replaceScene(scene);
	}

	// Shown while a score is sent to the leaderboard; the leaderboard's report closes it.
	public void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, null, "Submitting score...", true);
	}

	@Override
	public void onPause() {
		super.onPause();
		CCDirector.sharedDirector().pause();
		SoundHelper.pauseMusic();

		// A game that is running, or under the menu, is paused and stored for the next start.
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		ClassicScene game = Conf.openGameMode;
		if (scene instanceof ClassicScene && !((ClassicScene) scene).mGoLayer.isTouchEnabled()) {
			game = (ClassicScene) scene;
		}
		if (game != null) {
			game.pauseGame();
			game.saveGameState();
		} else {
			Conf.saveSetting("GameState", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CCDirector.sharedDirector().resume();
		SoundHelper.startMusic();

		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene instanceof ClassicScene) {
			((ClassicScene) scene).reloadPreference();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer start may already have taken the engine over.
		if (CCDirector.sharedDirector().getActivity() == this) {
			CCDirector.sharedDirector().end();
			SoundHelper.releaseMusic();
		}
	}
}
