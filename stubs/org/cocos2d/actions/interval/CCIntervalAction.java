// Stand-in for the cocos2d-android engine (no drawing): an action that changes its node over its
// duration, as update(t) with t going from 0 to 1.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCFiniteTimeAction {
	private float elapsed;

	protected CCIntervalAction(float duration) {
		super(duration);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		elapsed = 0;
	}

	@Override
	public float step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
		return elapsed >= duration ? elapsed - duration : -1;
	}

	public abstract void update(float t);
}
