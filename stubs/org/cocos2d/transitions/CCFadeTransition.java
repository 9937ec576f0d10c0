// Stand-in for the cocos2d-android engine (no drawing): with nothing drawn there is no fade to
// show, so the transition is the new scene itself.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCFadeTransition {
	public static CCScene transition(float duration, CCScene scene) {
		return scene;
	}
}
