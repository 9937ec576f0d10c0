// Stand-in for the cocos2d-android engine (no drawing): a node that can take touches while it
// runs and its touches are enabled.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
	private boolean touchEnabled;

	public void setIsTouchEnabled(boolean enabled) {
		if (touchEnabled != enabled && isRunning()) {
			if (enabled)
				CCTouchDispatcher.sharedDispatcher().addDelegate(this);
			else
				CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	@Override
	public void onEnter() {
		if (touchEnabled)
			CCTouchDispatcher.sharedDispatcher().addDelegate(this);
		super.onEnter();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}
}
