package com.mellara;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class WDHowTo implements IUpdateHandler {
	public static WandDuelActivity mainGame;
	/**
	 * Clears the scene and installs the one shared handler, which waits for STATE_MENU to return to
	 * the menu.
	 */
	public static void ShowHowTo() {
		WandDuelActivity.myScene.clearTouchAreas();
		WandDuelActivity.myScene.clearUpdateHandlers();
		WandDuelActivity.myScene.detachChildren();
		
		mainGame.SetHelpBackground("gfx/howtobg.png");
		
		if (WandDuelActivity.myHowTo == null) {
			WandDuelActivity.myHowTo = new WDHowTo();
		}
		WandDuelActivity.myScene.registerUpdateHandler(WandDuelActivity.myHowTo);
	}

	public void onUpdate(float pSecondsElasped) {
		if (WDGame.GAME_STATE == WDGame.STATE_MENU)
			WDGame.ShowMainMenu();
	}
	
	public void reset() {
		
	}
}
