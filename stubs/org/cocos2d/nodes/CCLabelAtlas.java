// Stand-in for the cocos2d-android engine (no drawing): a text drawn from a character sheet of
// equal cells, as wide as its text.
package org.cocos2d.nodes;

import org.cocos2d.types.CGRect;

public class CCLabelAtlas extends CCSprite {
	private final float itemWidth, itemHeight;
	private String string;

	public CCLabelAtlas(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		// startChar and the cell layout of the sheet are ignored here, while the engine maps
		// characters from startChar.
		this(string, itemWidth, itemHeight);
		CCTextureCache.sharedTextureCache().addImage(charMapFile);
	}

	CCLabelAtlas(String string, float itemWidth, float itemHeight) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		setString(string);
	}

	public static CCLabelAtlas label(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(string, charMapFile, itemWidth, itemHeight, startChar);
	}

	public void setString(String string) {
		this.string = string;
		setTextureRect(CGRect.make(0, 0, string.length() * itemWidth, itemHeight));
	}

	public String getString() {
		return string;
	}
}
