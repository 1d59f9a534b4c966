/*
 * Animates the main menu each update, fading the background and score labels in and growing the
 * three buttons to full size. It then hands off to the practice or how-to screen, or handles
 * request flags set elsewhere, clearing each flag before acting on it.
 */
package com.mellara;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class WDMenuUpdater implements IUpdateHandler {
	public static WandDuelActivity mainGame;
	public static int showBluetooth;
	
	public void onUpdate(float pSecondsElasped) {
		float bg_color = WDGame.menuBackground.getRed();
		float buttonS = WDGame.menuBeginButton.getScaleX();
		if (bg_color < 1.0f) {
			bg_color += 0.03f;
			WDGame.menuBackground.setColor(bg_color,bg_color,bg_color);
			WDGame.MenuWins.setAlpha(bg_color);
			WDGame.MenuLoss.setAlpha(bg_color);
			WDGame.MenuRank.setAlpha(bg_color);
		}
		if (buttonS < 1.0f) {
			buttonS += 0.05f;
			WDGame.menuBeginButton.setScale(buttonS);
			WDGame.menuHowToButton.setScale(buttonS);
			WDGame.menuPracticeButton.setScale(buttonS);
		}
		
		if (WDGame.GAME_STATE == WDGame.STATE_PRACTICE)
			WDPractice.ShowPractice();
		else if (WDGame.GAME_STATE == WDGame.STATE_HOWTO)
			WDHowTo.ShowHowTo();
		else {
		
		// A nonzero value counts updates: set to 1, it reaches 3 on the second update, which opens
		// the dialog on the UI thread.
		if (showBluetooth > 0) 
			showBluetooth++;
		if (showBluetooth > 2) {
			showBluetooth = 0;
			mainGame.runOnUiThread(new WDGame.BluetoothDialog());
			return;
		}
		
		if (WDGame.CancelBTRequested) {
			WDGame.CancelBTRequested = false;
			WDGame.CancelGame(false);
		}
		else if (WDGame.GameStartRequested) {
			WDGame.GameStartRequested = false;
			WandDuelActivity.myGame.StartGame();
		}
		}
	}
	
	
	public void reset() {
		
	}
}
