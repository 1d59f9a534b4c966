/*
 * Runs the practice screen. ShowPractice rebuilds the scene with a sword, a shield and a
 * horizontal focus bar, all stored in the shared WDGame fields. onUpdate then passes movements
 * through WDCastControl.TryAction each update, showing attack names and toggling the shield.
 * Because the state is practice, TryAction sends nothing to a peer or the AI, and the handler
 * returns to the menu once the state becomes STATE_MENU.
 */
package com.mellara;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class WDPractice implements IUpdateHandler {
	public static byte lastAction;
	public static WandDuelActivity mainGame;
	public static ChangeableText DetectedMovements;
	
	public static void ShowPractice() {
		WandDuelActivity.myScene.clearTouchAreas();
		WandDuelActivity.myScene.clearUpdateHandlers();
		WandDuelActivity.myScene.detachChildren();
		
		mainGame.SetHelpBackground("gfx/pracbg.png");
		
		if (WandDuelActivity.myPractice == null) {
			WandDuelActivity.myPractice = new WDPractice();
		}
		
		WDGame.gameSword = new Sprite(WandDuelActivity.CAMERA_WIDTH*0.3f,WandDuelActivity.CAMERA_HEIGHT*0.22f,WandDuelActivity.trsword);
		WDGame.gameSword.setSize(WandDuelActivity.CAMERA_WIDTH*0.4f,WandDuelActivity.CAMERA_HEIGHT*0.65f);
		WDGame.gameShield = new Sprite(WandDuelActivity.CAMERA_WIDTH*0.2f,WandDuelActivity.CAMERA_HEIGHT*0.22f,WandDuelActivity.trsshield);
		WDGame.gameShield.setSize(WandDuelActivity.CAMERA_WIDTH*0.6f,WandDuelActivity.CAMERA_HEIGHT*0.65f);
		WDGame.gameShield.setVisible(false);
		WDGame.gameFocus = new Sprite(WandDuelActivity.CAMERA_WIDTH*0.48125f,WandDuelActivity.CAMERA_HEIGHT*.8782f,WandDuelActivity.trwbox);
		
		
		// In AndEngine the length of the initial string sets how many characters the text can
		// later hold, so it bounds labels such as a move name plus "\n(LOW FOCUS)".
		DetectedMovements = new ChangeableText(5, WandDuelActivity.CAMERA_HEIGHT * 0.166f, WDGame.swordFont, "AMBELSWING(OFC) H...");
		DetectedMovements.setText("NONE");
		
		WandDuelActivity.myScene.attachChild(WDGame.gameSword);
		WandDuelActivity.myScene.attachChild(WDGame.gameShield);
		WandDuelActivity.myScene.attachChild(WDGame.gameFocus);
		WandDuelActivity.myScene.attachChild(DetectedMovements);
		
		
		WandDuelActivity.myScene.registerUpdateHandler(WandDuelActivity.myPractice);
		
		WDAccelControl.ClearHistory();
		WDAccelControl.pauseData = false;
		// TryAction ignores movements while StartSoundTimer is above zero, so clearing it lets
		// practice react at once.
		WDGame.StartSoundTimer = 0;
	}
	
	public void onUpdate(float pSecondsElasped) {
		if (WDGame.GAME_STATE == WDGame.STATE_MENU)
			WDGame.ShowMainMenu();
		else {
			if (WDGame.AnnouncerTimer > 0)
				WDGame.AnnouncerTimer--;
			// Both lists are trimmed together so they stay paired by index, even though the
			// speaker flag is not used here.
			if (WDGame.AnnouncerTimer <= 0 && WDGame.soundQueue.size() > 0) {
				WDGame.soundQueue.get(0).play();
				WDGame.soundQueue.remove(0);
				WDGame.soundOtherPlayer.remove(0);
				WDGame.AnnouncerTimer = WDGame.ANNOUNCER_OFFSET;
			}
			// Bar width is scaled against 120, so focus 120 fills 0.521 of the screen width and
			// focus 60 fills half of that.
			WDGame.gameFocus.setSize(
					WDGame.MyFocus/120.0f
					*WandDuelActivity.CAMERA_WIDTH*0.521f,WandDuelActivity.CAMERA_HEIGHT * 0.0445f);
			
			// Above 100, which ApplySpell can set to 120, the bar turns white.
			if (WDGame.MyFocus < 20)
				WDGame.gameFocus.setColor(1,0.2f,0.2f);
			else if (WDGame.MyFocus < 40)
				WDGame.gameFocus.setColor(1,0.5f,0);
			else if (WDGame.MyFocus < 60)
				WDGame.gameFocus.setColor(1,1,0);
			else if (WDGame.MyFocus < 80)
				WDGame.gameFocus.setColor(0.5f,1,0);
			else if (WDGame.MyFocus <= 100) 
				WDGame.gameFocus.setColor(0,0.9f,0);
			else
				WDGame.gameFocus.setColor(1,1,1);
			
			lastAction = WDCastControl.TryAction();
			
			// Sword attack movements
			if (lastAction == WDAccelControl.SWORD_ACTION.IMPALE ||
				lastAction == WDAccelControl.SWORD_ACTION.SMALL_SLASH ||
				lastAction == WDAccelControl.SWORD_ACTION.LARGE_SLASH) {
				
				// TryAction sets lowFocus on the same call, so this label marks an attack that
				// fizzled. Attacks blocked below 40 focus come back as NOTHING_NEW and leave the
				// label unchanged.
				if (WDCastControl.lowFocus)
					DetectedMovements.setText(WDAccelControl.getMoveName(lastAction) + "\n(LOW FOCUS)");
				else 
					DetectedMovements.setText(WDAccelControl.getMoveName(lastAction));			
			}
			
			
			// NOTHING_NEW keeps the shield in its current state.
			if (lastAction == WDAccelControl.SWORD_ACTION.BLOCK) {
				WDGame.gameShield.setVisible(true);
			} else if (lastAction != WDAccelControl.SWORD_ACTION.NOTHING_NEW) {
				WDGame.gameShield.setVisible(false);
			}
		}
	}
	
	
	public void reset() {
		
	}
}
