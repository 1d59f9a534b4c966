// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Sprite> mTouchAreas = new ArrayList<Sprite>();

	/** One child entity a layer. */
	public Scene(final int pLayerCount) {
		super(0, 0);
		for (int i = 0; i < pLayerCount; i++) {
			this.attachChild(new Entity(0, 0));
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		this.mUpdateHandlers.clear();
	}

	public void registerTouchArea(final Sprite pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public void clearTouchAreas() {
		this.mTouchAreas.clear();
	}

	/** This stand-in has no child scenes. */
	public void clearChildScene() {
	}

	/** Handlers may clear and register handlers while they are called. */
	public void onUpdate(final float pSecondsElapsed) {
		for (IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
	}

	public void onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		for (Sprite touchArea : new ArrayList<Sprite>(this.mTouchAreas)) {
			if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				touchArea.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX() - touchArea.getX(), pSceneTouchEvent.getY() - touchArea.getY());
			}
		}
	}
}
