// Stand-in for the cocos2d engine's scene node (not served; the engine is not rebuilt): keeps its
// children, position, scale, rotation and size; no action or scheduled method runs and nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;

public class CCNode {
	private final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private CCNode parent;
	private CGPoint position = CGPoint.ccp(0, 0);
	private final CGSize contentSize = new CGSize();
	private float scale = 1, rotation, anchorX = 0.5f, anchorY = 0.5f;

	public void addChild(CCNode child) {
		children.add(child);
		child.parent = this;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (children.remove(child))
			child.parent = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : children)
			c.parent = null;
		children.clear();
	}

	public void removeSelf() {
		removeFromParentAndCleanup(true);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	public void setParent(CCNode parent) {
		this.parent = parent;
	}

	public CCAction runAction(CCAction action) {
		return action;
	}

	public void stopAction(CCAction action) {
	}

	public void stopAllActions() {
	}

	/** Names a method to run every interval seconds; the stand-in has no engine clock, so it never runs. */
	public void schedule(String method, float interval) {
	}

	public void unschedule(String method) {
	}

	public void onExit() {
	}

	public void cleanup() {
	}

	public void setPosition(CGPoint p) {
		position = CGPoint.ccp(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setAnchorPoint(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public void setContentSize(float width, float height) {
		contentSize.width = width;
		contentSize.height = height;
	}

	public CGSize getContentSize() {
		return contentSize;
	}
}
