// Stand-in for the cocos2d-android engine (no drawing): a rectangle from its lower-left corner.
package org.cocos2d.types;

public class CGRect {
	public final CGPoint origin;
	public final CGSize size;

	private CGRect(float x, float y, float width, float height) {
		origin = CGPoint.make(x, y);
		size = CGSize.make(width, height);
	}

	public static CGRect make(float x, float y, float width, float height) {
		return new CGRect(x, y, width, height);
	}

	public static CGRect make(CGPoint origin, CGSize size) {
		return new CGRect(origin.x, origin.y, size.width, size.height);
	}

	public static CGRect make(CGRect rect) {
		return make(rect.origin, rect.size);
	}

	public boolean contains(float x, float y) {
		return x >= origin.x && x < origin.x + size.width && y >= origin.y && y < origin.y + size.height;
	}
}
