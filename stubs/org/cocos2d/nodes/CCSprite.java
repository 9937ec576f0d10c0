// Stand-in for the cocos2d-android engine (no drawing): a node showing an image, or a region of
// one, with a colour and an opacity.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	private CGRect textureRect;
	private ccColor3B color = ccColor3B.ccWHITE;
	private int opacity = 255;

	public CCSprite(String file, CGRect rect) {
		CCTextureCache.sharedTextureCache().addImage(file);
		setAnchorPoint(0.5f, 0.5f);
		setTextureRect(rect);
	}

	protected CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public static CCSprite sprite(String file, CGRect rect) {
		return new CCSprite(file, rect);
	}

	/**
	 * Only the texture's size is read here and the sprite keeps no texture, unlike the engine,
	 * whose sprite draws from it.
	 */
	public static CCSprite sprite(CCTexture2D texture) {
		CCSprite sprite = new CCSprite();
		sprite.setTextureRect(CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height));
		return sprite;
	}

	public void setTextureRect(CGRect rect) {
		textureRect = CGRect.make(rect);
		setContentSize(rect.size);
	}

	public CGRect getTextureRect() {
		return CGRect.make(textureRect);
	}

	public void setColor(ccColor3B color) {
		this.color = color;
	}

	public ccColor3B getColor() {
		return color;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}
}
