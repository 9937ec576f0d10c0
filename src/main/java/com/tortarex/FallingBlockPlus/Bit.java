/*
 * A single block cell drawn as a sprite cut from game.png, remembering its image key so the
 * texture region can be switched later.
 */
package com.tortarex.FallingBlockPlus;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

//方块的小块
public class Bit extends CCSprite
{
	public Bit(String img, CGSize bitSize){
		// The texture region comes from the "game" section map keyed by img.
		super("game.png", 
				ViewHelper.sections.get("game").get(img));
		setScale(ViewHelper.viewRatio);
		this.img = img;
	}
	
	public String img;

	//设置小块的图片, bitSize 未使用
	public void setImage(String img, CGSize bitSize)
	{
		this.img = img;
		// Only the texture rectangle changes; the sheet stays game.png.
		setTextureRect(ViewHelper.sections.get("game").get(img));
	}
}
