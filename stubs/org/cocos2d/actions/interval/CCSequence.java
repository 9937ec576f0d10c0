// Stand-in for the cocos2d-android engine (no drawing): runs actions one after the other, each
// started when the one before it ends.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private int current;

	private CCSequence(CCFiniteTimeAction[] actions) {
		// The duration stays zero here, while the engine's is the sum of its actions.
		super(0);
		this.actions = actions;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] actions = new CCFiniteTimeAction[rest.length + 1];
		actions[0] = first;
		System.arraycopy(rest, 0, actions, 1, rest.length);
		return new CCSequence(actions);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		current = 0;
		actions[0].start(target);
	}

	@Override
	public float step(float dt) {
		float left = actions[current].step(dt);
		while (left >= 0 && ++current < actions.length) {
			actions[current].start(target);
			left = actions[current].step(left);
		}
		return left;
	}

	@Override
	public void update(float t) {
	}
}
