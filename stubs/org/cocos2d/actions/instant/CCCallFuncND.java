// Stand-in for the cocos2d-android engine (no drawing): calls a named method of its own target
// with the node that runs it and a given datum.
package org.cocos2d.actions.instant;

public class CCCallFuncND extends CCCallFunc {
	private final Object data;

	private CCCallFuncND(Object callbackTarget, String selector, Object data) {
		super(callbackTarget, selector, Object.class, Object.class);
		this.data = data;
	}

	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	@Override
	protected Object[] arguments() {
		return new Object[] { target, data };
	}
}
