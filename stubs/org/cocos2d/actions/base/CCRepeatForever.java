// Stand-in for the cocos2d-android engine (no drawing): runs an action again each time it ends.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCIntervalAction other;

	private CCRepeatForever(CCIntervalAction other) {
		this.other = other;
	}

	public static CCRepeatForever action(CCIntervalAction other) {
		return new CCRepeatForever(other);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		other.start(target);
	}

	@Override
	public float step(float dt) {
		float left = other.step(dt);
		while (left >= 0) {
			other.start(target);
			left = left > 0 ? other.step(left) : -1;
		}
		return -1;
	}
}
