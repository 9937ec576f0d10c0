// Stand-in for the cocos2d-android engine (no drawing): a node of the scene graph with its
// children, transform values, scheduled methods and running actions.
package org.cocos2d.nodes;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
	private final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private final ArrayList<CCAction> actions = new ArrayList<CCAction>();
	private final ArrayList<Timer> timers = new ArrayList<Timer>();
	private int zOrder;
	private boolean running;
	private boolean visible = true;
	/**
	 * Anchor point, relative anchor point, scale, rotation and visibility are only stored in this
	 * stub and affect nothing else, unlike the engine, which builds the node's transform from them
	 * and skips drawing invisible nodes.
	 */
	private boolean relativeAnchorPoint = true;
	private CGPoint position = CGPoint.zero();
	private CGPoint anchorPoint = CGPoint.zero();
	private CGSize contentSize = CGSize.zero();
	private float scaleX = 1, scaleY = 1, rotation;

	private class Timer {
		final Method method;
		final float interval;
		float elapsed;

		Timer(String selector, float interval) {
			try {
				method = CCNode.this.getClass().getMethod(selector, float.class);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(selector, e);
			}
			this.interval = interval;
		}
	}

	public void addChild(CCNode child) {
		addChild(child, child.zOrder);
	}

	/**
	 * No parent is recorded or checked in this stub, unlike the engine, which asserts the child
	 * has no parent yet and sets this node as its parent.
	 */
	public void addChild(CCNode child, int z) {
		child.zOrder = z;
		int i = children.size();
		while (i > 0 && children.get(i - 1).zOrder > z)
			i--;
		children.add(i, child);
		if (running)
			child.onEnter();
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children.remove(child))
			return;
		if (running)
			child.onExit();
		if (cleanup)
			child.cleanup();
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<CCNode>(children))
			removeChild(child, cleanup);
	}

	public void reorderChild(CCNode child, int z) {
		children.remove(child);
		addChild(child, z);
	}

	/**
	 * Gives a copy in this stub, so adding to or removing from the returned list leaves the node's
	 * children unchanged, unlike the engine, which returns its own list.
	 */
	public ArrayList<CCNode> getChildren() {
		return new ArrayList<CCNode>(children);
	}

	public void onEnter() {
		for (CCNode child : new ArrayList<CCNode>(children))
			child.onEnter();
		running = true;
	}

	public void onExit() {
		running = false;
		for (CCNode child : new ArrayList<CCNode>(children))
			child.onExit();
	}

	/** Stops the actions and scheduled methods of this node and of its children. */
	public void cleanup() {
		stopAllActions();
		timers.clear();
		for (CCNode child : new ArrayList<CCNode>(children))
			child.cleanup();
	}

	public boolean isRunning() {
		return running;
	}

	public void schedule(String selector, float interval) {
		timers.add(new Timer(selector, interval));
	}

	public CCAction runAction(CCAction action) {
		action.start(this);
		actions.add(action);
		return action;
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** Advances the scheduled methods and the actions of this running node by dt seconds. */
	void tick(float dt) {
		for (Timer timer : new ArrayList<Timer>(timers)) {
			timer.elapsed += dt;
			if (running && timers.contains(timer) && timer.elapsed >= timer.interval) {
				float elapsed = timer.elapsed;
				timer.elapsed = 0;
				try {
					timer.method.invoke(this, elapsed);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		for (CCAction action : new ArrayList<CCAction>(actions)) {
			if (running && actions.contains(action) && action.step(dt) >= 0)
				actions.remove(action);
		}
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint = CGPoint.ccp(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint = CGPoint.ccp(x, y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.ccp(anchorPoint.x, anchorPoint.y);
	}

	public void setRelativeAnchorPoint(boolean relative) {
		relativeAnchorPoint = relative;
	}

	public boolean getRelativeAnchorPoint() {
		return relativeAnchorPoint;
	}

	public void setContentSize(CGSize size) {
		setContentSize(size.width, size.height);
	}

	public void setContentSize(float width, float height) {
		contentSize = CGSize.make(width, height);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setScale(float scale) {
		scaleX = scaleY = scale;
	}

	public void setScaleX(float scale) {
		scaleX = scale;
	}

	public void setScaleY(float scale) {
		scaleY = scale;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float angle) {
		rotation = angle;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}
}
