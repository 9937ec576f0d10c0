// Stand-in for the cocos2d-android engine (no drawing): turns its node by an angle in degrees,
// clockwise.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateBy extends CCIntervalAction {
	protected float startAngle, angle;

	protected CCRotateBy(float duration, float angle) {
		super(duration);
		this.angle = angle;
	}

	public static CCRotateBy action(float duration, float angle) {
		return new CCRotateBy(duration, angle);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		startAngle = target.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + angle * t);
	}
}
