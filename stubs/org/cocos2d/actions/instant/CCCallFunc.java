// Stand-in for the cocos2d-android engine (no drawing): calls a named method of its own target,
// whichever node runs it.
package org.cocos2d.actions.instant;

import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCCallFunc extends CCFiniteTimeAction {
	private final Object callbackTarget;
	private final Method method;

	protected CCCallFunc(Object callbackTarget, String selector, Class<?>... parameterTypes) {
		super(0);
		this.callbackTarget = callbackTarget;
		try {
			method = callbackTarget.getClass().getMethod(selector, parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(selector, e);
		}
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public float step(float dt) {
		try {
			method.invoke(callbackTarget, arguments());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return dt;
	}

	protected Object[] arguments() {
		return new Object[0];
	}
}
