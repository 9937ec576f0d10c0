// Stand-in for the cocos2d-android engine (no drawing): runs another action with its time bent
// by an easing curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction {
	private final CCIntervalAction other;

	protected CCEaseAction(CCIntervalAction other) {
		super(other.getDuration());
		this.other = other;
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		other.start(target);
	}

	@Override
	public void update(float t) {
		other.update(ease(t));
	}

	protected abstract float ease(float t);
}
