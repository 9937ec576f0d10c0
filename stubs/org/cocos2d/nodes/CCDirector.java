// Stand-in for the cocos2d-android engine (no drawing): runs the scene stack and a main loop on
// the UI looper, which advances scheduled methods and actions by the SystemClock time passed.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static final long FRAME_MILLIS = 16;
	private static final CCDirector shared = new CCDirector();

	/**
	 * The main loop runs on the UI looper every FRAME_MILLIS in this stub, unlike the engine,
	 * whose frames are driven by its GL render thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable mainLoop = new Runnable() {
		public void run() {
			mainLoop();
		}
	};
	private final ArrayList<CCScene> scenes = new ArrayList<CCScene>();
	private Activity activity;
	private CCScene runningScene, nextScene;
	private boolean cleanupRunningScene;
	private boolean paused = true;
	private long lastTime;

	public static CCDirector sharedDirector() {
		return shared;
	}

	/**
	 * Only the view's activity is kept here and any scenes ended; no renderer is set up, unlike
	 * the engine, which attaches itself to the GL view to draw into it.
	 */
	public void attachInView(View view) {
		end();
		activity = (Activity) view.getContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public CGSize displaySize() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	/** Turns a point of the view, y downwards, into GL coordinates, y upwards. */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, displaySize().height - p.y);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	/**
	 * In this stub the scene is only queued: nothing runs until resume() starts the loop, and a
	 * second call while a scene runs is not refused, unlike the engine, which asserts no scene is
	 * running and starts its animation here.
	 */
	public void runWithScene(CCScene scene) {
		pushScene(scene);
	}

	public void pushScene(CCScene scene) {
		scenes.add(scene);
		nextScene = scene;
		cleanupRunningScene = false;
	}

	public void replaceScene(CCScene scene) {
		scenes.set(scenes.size() - 1, scene);
		nextScene = scene;
		cleanupRunningScene = true;
	}

	public void popScene() {
		scenes.remove(scenes.size() - 1);
		if (scenes.isEmpty()) {
			end();
		} else {
			nextScene = scenes.get(scenes.size() - 1);
			cleanupRunningScene = true;
		}
	}

	/** Leaves every scene and stops the main loop. */
	public void end() {
		pause();
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		runningScene = nextScene = null;
		scenes.clear();
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(mainLoop);
	}

	public void resume() {
		if (paused) {
			paused = false;
			lastTime = SystemClock.uptimeMillis();
			handler.post(mainLoop);
		}
	}

	private void mainLoop() {
		long now = SystemClock.uptimeMillis();
		float dt = (now - lastTime) / 1000f;
		lastTime = now;
		if (nextScene != null) {
			if (runningScene != null) {
				runningScene.onExit();
				if (cleanupRunningScene)
					runningScene.cleanup();
			}
			runningScene = nextScene;
			nextScene = null;
			runningScene.onEnter();
		}
		if (runningScene != null) {
			ArrayList<CCNode> nodes = new ArrayList<CCNode>();
			collect(runningScene, nodes);
			for (CCNode node : nodes)
				node.tick(dt);
		}
		if (!paused)
			handler.postDelayed(mainLoop, FRAME_MILLIS);
	}

	private static void collect(CCNode node, ArrayList<CCNode> nodes) {
		nodes.add(node);
		for (CCNode child : node.getChildren())
			collect(child, nodes);
	}
}
