// Stand-in for the cocos2d-android engine (no drawing): an image from the assets, of which only
// the size is read.
package org.cocos2d.opengl;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;

public class CCTexture2D {
	private final CGSize size;

	public CCTexture2D(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(file)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalArgumentException("no image " + file, e);
		}
		size = CGSize.make(options.outWidth, options.outHeight);
	}

	public CGSize getContentSize() {
		return CGSize.make(size.width, size.height);
	}
}
