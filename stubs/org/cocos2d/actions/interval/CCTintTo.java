// Stand-in for the cocos2d-android engine (no drawing): changes the colour of its sprite.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCIntervalAction {
	private final ccColor3B end;
	private ccColor3B from;

	private CCTintTo(float duration, ccColor3B color) {
		super(duration);
		end = color;
	}

	public static CCTintTo action(float duration, ccColor3B color) {
		return new CCTintTo(duration, color);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		from = ((CCSprite) target).getColor();
	}

	@Override
	public void update(float t) {
		((CCSprite) target).setColor(ccColor3B.ccc3((int) (from.r + (end.r - from.r) * t),
				(int) (from.g + (end.g - from.g) * t), (int) (from.b + (end.b - from.b) * t)));
	}
}
