// Stand-in for the cocos2d-android engine (no drawing): images loaded once by file name.
package org.cocos2d.nodes;

import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	public CCTexture2D addImage(String file) {
		CCTexture2D texture = textures.get(file);
		if (texture == null) {
			texture = new CCTexture2D(file);
			textures.put(file, texture);
		}
		return texture;
	}

	public void removeUnusedTextures() {
		// Every texture is dropped here, while the engine keeps those still in use.
		textures.clear();
	}
}
