// Stand-in for the cocos2d-android engine (no drawing): makes its sprite transparent.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCSprite;

public class CCFadeOut extends CCIntervalAction {
	private CCFadeOut(float duration) {
		super(duration);
	}

	public static CCFadeOut action(float duration) {
		return new CCFadeOut(duration);
	}

	@Override
	public void update(float t) {
		((CCSprite) target).setOpacity((int) (255 * (1 - t)));
	}
}
