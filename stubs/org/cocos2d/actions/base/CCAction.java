// Stand-in for the cocos2d-android engine (no drawing): something a node runs over time.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;

	public void start(CCNode target) {
		this.target = target;
	}

	/** Advances by dt seconds; gives the time left over once done, or a negative value before. */
	public abstract float step(float dt);
}
