// Stand-in for the cocos2d-android engine (no drawing): moves its node to a position in a number
// of parabolic jumps of a height.
package org.cocos2d.actions.interval;

import org.cocos2d.types.CGPoint;

public class CCJumpTo extends CCMoveTo {
	private final float height;
	private final int jumps;

	private CCJumpTo(float duration, CGPoint position, float height, int jumps) {
		super(duration, position);
		this.height = height;
		this.jumps = jumps;
	}

	public static CCJumpTo action(float duration, CGPoint position, float height, int jumps) {
		return new CCJumpTo(duration, position, height, jumps);
	}

	@Override
	public void update(float t) {
		float frac = t * jumps % 1f;
		float y = height * 4 * frac * (1 - frac) + delta.y * t;
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + y);
	}
}
