// Stand-in for the cocos2d-android engine (no drawing): the root node of a screen.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
}
