/*
 * A ten-cell row of bit images drawn as a label atlas from all_bits.png with 30-pixel cells; each
 * character position shows one cell, and setImage turns a "bit_NN" key into the matching atlas
 * character.
 */
package com.tortarex.FallingBlockPlus;

import org.cocos2d.nodes.CCLabelAtlas;

public class BlockLineAtlas extends CCLabelAtlas
{
	private StringBuffer mAtlasString;
	private static final String INIT_STRING = "          ";
	private static final char START_CHAR = ' ';
	
	private BlockLineAtlas(String fileName, int itemWidth) 
	{
		super(INIT_STRING, fileName, itemWidth, itemWidth, START_CHAR);
		mAtlasString = new StringBuffer(INIT_STRING);
		setContentSize(itemWidth * 10, itemWidth);
		ViewHelper.scaleSprite(this);
	}
	
	public BlockLineAtlas()
	{
		this("all_bits.png", 30);
	}
	
	// imgName 形如 "bit_NN", 编号 NN 映射到图集中的字符
	public void setImage(int position, String imgName)
	{
		// Reads the two digits after "bit_": "bit_07" gives 7 and the character ' ' + 9. Shorter
		// or non-numeric names throw.
		int idx = Integer.parseInt(imgName.substring(4, 6));
		mAtlasString.setCharAt(position, (char)(START_CHAR + 2 + idx));
		setString(mAtlasString.toString());
	}
	
	public void setImage(String[] imgNames)
	{
		// Only the first ten entries are read; a null keeps that cell's current character, and an
		// array shorter than ten throws.
		for(int x = 0; x < 10; ++x)
		{
			if(imgNames[x] != null)
			{
				setImage(x, imgNames[x]);
			}
		}
	}
}
