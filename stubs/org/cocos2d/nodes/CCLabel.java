// Stand-in for the cocos2d-android engine (no drawing): a text in a font, each character half
// as wide as the font size.
package org.cocos2d.nodes;

public class CCLabel extends CCLabelAtlas {
	private CCLabel(String string, float fontSize) {
		super(string, fontSize / 2, fontSize);
	}

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		// fontName is ignored here, while the engine renders the text in that font.
		return new CCLabel(string, fontSize);
	}
}
