// Stand-in for the cocos2d-android engine (no drawing): an action with a duration.
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
	protected final float duration;

	protected CCFiniteTimeAction(float duration) {
		this.duration = duration;
	}

	public float getDuration() {
		return duration;
	}
}
