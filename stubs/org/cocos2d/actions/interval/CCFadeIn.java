// Stand-in for the cocos2d-android engine (no drawing): makes its sprite opaque.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCSprite;

public class CCFadeIn extends CCIntervalAction {
	private CCFadeIn(float duration) {
		super(duration);
	}

	public static CCFadeIn action(float duration) {
		return new CCFadeIn(duration);
	}

	@Override
	public void update(float t) {
		((CCSprite) target).setOpacity((int) (255 * t));
	}
}
