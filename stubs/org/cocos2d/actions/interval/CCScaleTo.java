// Stand-in for the cocos2d-android engine (no drawing): scales its node to a factor.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	private final float end;
	private float startX, startY;

	private CCScaleTo(float duration, float scale) {
		super(duration);
		end = scale;
	}

	public static CCScaleTo action(float duration, float scale) {
		return new CCScaleTo(duration, scale);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		startX = target.getScaleX();
		startY = target.getScaleY();
	}

	@Override
	public void update(float t) {
		target.setScaleX(startX + (end - startX) * t);
		target.setScaleY(startY + (end - startY) * t);
	}
}
