// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// It keeps the tree and the state the game sets and reads.
package org.anddev.andengine.entity;

import java.util.ArrayList;

/**
 * Holds children, position, one shared scale with its centre, red, alpha and visibility; rotation
 * and blend calls are ignored and setColor keeps only red, whereas AndEngine stores rotation and
 * all three colour channels.
 */
public class Entity {
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	protected float mX;
	protected float mY;
	protected float mScale = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	private float mRed = 1;
	private float mAlpha = 1;
	private boolean mVisible = true;

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public void attachChild(final Entity pEntity) {
		this.mChildren.add(pEntity);
	}

	public boolean detachChild(final Entity pEntity) {
		return this.mChildren.remove(pEntity);
	}

	public void detachChildren() {
		this.mChildren.clear();
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public Entity getFirstChild() {
		return this.mChildren.get(0);
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getScaleX() {
		return this.mScale;
	}

	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	public void setRotation(final float pRotation) {
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
	}

	public float getRed() {
		return this.mRed;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}
}
