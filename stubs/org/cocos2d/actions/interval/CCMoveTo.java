// Stand-in for the cocos2d-android engine (no drawing): moves its node to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	private final CGPoint end;
	protected CGPoint startPosition, delta;

	protected CCMoveTo(float duration, CGPoint end) {
		super(duration);
		this.end = end;
	}

	public static CCMoveTo action(float duration, CGPoint position) {
		return new CCMoveTo(duration, position);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		startPosition = target.getPosition();
		delta = CGPoint.ccp(end.x - startPosition.x, end.y - startPosition.y);
	}

	@Override
	public void update(float t) {
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + delta.y * t);
	}
}
