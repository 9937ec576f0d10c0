// Stand-in for the cocos2d-android engine (no drawing): hands the engine view's touches to the
// touch-enabled layers of the running scene, the most recently enabled first, until one takes it.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
	private static final CCTouchDispatcher shared = new CCTouchDispatcher();
	private final ArrayList<CCLayer> delegates = new ArrayList<CCLayer>();

	public static CCTouchDispatcher sharedDispatcher() {
		return shared;
	}

	public void addDelegate(CCLayer layer) {
		delegates.remove(layer);
		delegates.add(0, layer);
	}

	public void removeDelegate(CCLayer layer) {
		delegates.remove(layer);
	}

	public void removeAllDelegates() {
		delegates.clear();
	}

	/** Down is a touch began, up and cancel end it, and any other change is a move. */
	public void dispatch(MotionEvent event) {
		int action = event.getActionMasked();
		for (CCLayer layer : new ArrayList<CCLayer>(delegates)) {
			boolean taken;
			if (action == MotionEvent.ACTION_DOWN)
				taken = layer.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				taken = layer.ccTouchesEnded(event);
			else
				taken = layer.ccTouchesMoved(event);
			if (taken)
				return;
		}
	}
}
