// Stand-in for the cocos2d-android engine (no drawing): an RGB colour, 0-255 each.
package org.cocos2d.types;

public class ccColor3B {
	public static final ccColor3B ccWHITE = new ccColor3B(255, 255, 255);
	public static final ccColor3B ccGRAY = new ccColor3B(166, 166, 166);

	public final int r, g, b;

	private ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r, g, b);
	}
}
