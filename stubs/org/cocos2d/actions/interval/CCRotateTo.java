// Stand-in for the cocos2d-android engine (no drawing): turns its node the short way round to an
// angle in degrees.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCRotateBy {
	private final float end;

	private CCRotateTo(float duration, float angle) {
		super(duration, 0);
		end = angle;
	}

	public static CCRotateTo action(float duration, float angle) {
		return new CCRotateTo(duration, angle);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		startAngle %= 360;
		angle = end - startAngle;
		if (angle > 180)
			angle -= 360;
		if (angle < -180)
			angle += 360;
	}
}
