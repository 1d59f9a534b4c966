package com.mellara;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * Per-update duel driver: plays queued announcer sounds, redraws the focus bar, reads movements
 * and counts down incoming spells.
 */
public class WDCastControl implements IUpdateHandler {
	
	public final static int MIN_CAST_COOLDOWN = 45;
	public static byte backupAction = WDAccelControl.SWORD_ACTION.NOTHING_NEW;
	public static byte lastSpell;
	public static int IncomingSpellTimer;
	public static WandDuelActivity mainGame;
	public static float DshieldPulse;
	public static float DFshieldPulse;
	
	public static int actionCounter;
	public static boolean lowFocus;
	public static int spellCount;
	
	/**
	 * Returns the detected movement, or NOTHING_NEW when there was none or the move is blocked.
	 * Focus costs and whoosh sounds are applied here.
	 */
	public static byte TryAction() {
		actionCounter++;
		byte lastAction = WDAccelControl.PastAction();
		
		// backupAction keeps the last real movement, so holding FOCUS regains one focus per call
		// and holding BLOCK drains one per call.
		if (backupAction == WDAccelControl.SWORD_ACTION.FOCUS && WDGame.MyFocus < 100) {
			WDGame.MyFocus++;
			
			if (WDGame.MyFocus > 100) 
				WDGame.MyFocus = 100;
		}
		else if (backupAction == WDAccelControl.SWORD_ACTION.BLOCK) {
			WDGame.MyFocus--;
			// Above 100, a coin flip gives the point back, so over-full focus drains at about half
			// speed.
			if (WDGame.MyFocus > 100)
				if (WandDuelActivity.rand.nextBoolean())
					WDGame.MyFocus++;
			if (WDGame.MyFocus < 0)
				WDGame.MyFocus = 0;
		}
		
		// Below 40 focus the phone buzzes every 13th call and the sword tilts with the current X
		// reading.
		if (WDGame.MyFocus < 40) {
			if (actionCounter % 13 == 0) {
				WandDuelActivity.vib.vibrate(50);
				actionCounter = 0;
			}
			if (WDGame.gameSword != null)
				WDGame.gameSword.setRotation(-2.0f * WDAccelControl.Xhistory[WDAccelControl.HistoryIndex(0)]);
		}
		else
			if (WDGame.gameSword != null)
				WDGame.gameSword.setRotation(0);
		
		// Only a real movement replaces backupAction; calls that return NOTHING_NEW leave it
		// unchanged.
		if (lastAction != WDAccelControl.SWORD_ACTION.NOTHING_NEW) {
			backupAction = lastAction;
			
			if (WDGame.MyFocus < 40 || WDGame.Buff_Frozen > 0 || WDGame.StartSoundTimer > 0) { //No action while focus is low, frozen or before the duel starts
				lastAction = WDAccelControl.SWORD_ACTION.NOTHING_NEW;
			} else {
				lowFocus = false;
				
				switch (lastAction) {
					case WDAccelControl.SWORD_ACTION.SMALL_SLASH:
						// Swinging below the cost fizzles with chance 2/3 here, and 3/4 and 4/5
						// for the heavier moves. Over-full focus is clipped to 100 instead of
						// being charged, e.g. 120 becomes 100.
						lowFocus = (WDGame.MyFocus < 55) && WandDuelActivity.rand.nextInt(3) > 0;
						if (WDGame.MyFocus > 100)
							WDGame.MyFocus = 100;
						else
							WDGame.MyFocus -= 55;
						
						WDGame.tweakPlay(WDGame.sndWhooshFast);
						break;
					case WDAccelControl.SWORD_ACTION.LARGE_SLASH:
						lowFocus = (WDGame.MyFocus < 75) && WandDuelActivity.rand.nextInt(4) > 0;
						if (WDGame.MyFocus > 100)
							WDGame.MyFocus = 100;
						else
							WDGame.MyFocus -= 75;
						
						WDGame.tweakPlay(WDGame.sndWhooshSlow,1.75f);
						break;
					case WDAccelControl.SWORD_ACTION.IMPALE:
						lowFocus = (WDGame.MyFocus < 90) && WandDuelActivity.rand.nextInt(5) > 0;
						if (WDGame.MyFocus > 100)
							WDGame.MyFocus = 100;
						else
							WDGame.MyFocus -= 90;
						
						WDGame.tweakPlay(WDGame.sndWhooshImpale);
						break;
				}	
				
				if (WDGame.MyFocus < 0)
					WDGame.MyFocus = 0;
			
				// Practice never sends anything. Only attacks that did not fizzle go
				// out: to the Bluetooth peer if one is connected, else to the AI.
				if (WDGame.GAME_STATE != WDGame.STATE_PRACTICE)
					if (!lowFocus && lastAction != WDAccelControl.SWORD_ACTION.BLOCK
							&& lastAction != WDAccelControl.SWORD_ACTION.FOCUS) {
						WDGame.gameSwordFlash.setAlpha(0.8f);
						
						if (WDBTControl.BTConnected != null) {	
							WDBTControl.BTConnected.sendByte(lastAction);
						}
						else {
							WDAIPlayer.TakeAction(lastAction);
						}	
					}
			}
		}
		
		return lastAction; 
	}
	
	public void onUpdate(float pSecondsElasped) {
		if (WDGame.EndGameRequested) {
			WDGame.EndGameRequested = false;
			if (WDBTControl.BTConnected != null) {
				// PLAYER_DIED tells the peer this side lost; the WANT_NEW_GAME below asks it for a
				// rematch.
				if (WDGame.EndString.contains("defeated"))
					WDBTControl.BTConnected.sendByte(WDGame.PLAYER_DIED);
			}
			mainGame.runOnUiThread(new WDGame.EndScreenDialog());
		}
		else {
		// A value of 2 or more starts the next game. A negative value means the peer left, and the
		// rest of this update is skipped.
		if (WDGame.AnotherGameWanted >= 2)
			 WDGame.GameGreenLight();
		else if (WDGame.AnotherGameWanted < 0) {
			WDGame.AnotherGameWanted = 0;
			mainGame.makeToast("Player has left the game.");
			WDGame.CancelGame(true);
			return;
		}
		if (WDGame.SendNewGameRequest) {
			WDBTControl.BTConnected.sendByte(WDGame.WANT_NEW_GAME);
			WDGame.SendNewGameRequest = false;
		}
		
		if (WDGame.AnnouncerTimer > 0)
			WDGame.AnnouncerTimer--;
		// soundQueue and soundOtherPlayer are parallel lists and must be removed together. The
		// other player's sounds play faster, and each sound holds the queue for 45 updates.
		if (WDGame.AnnouncerTimer <= 0 && WDGame.soundQueue.size() > 0) {
			Sound snd = WDGame.soundQueue.get(0);
			if (WDGame.soundOtherPlayer.get(0)) {
				snd.setRate(1.2f);
			} else {
				snd.setRate(1.0f);
			}
			snd.play();
			WDGame.soundQueue.remove(0);
			WDGame.soundOtherPlayer.remove(0);
			WDGame.AnnouncerTimer = WDGame.ANNOUNCER_OFFSET;
		}
		
		// While waiting for a duel to start the whole duel update is skipped.
		if (WDGame.GAME_STATE != WDGame.STATE_GAMEWAIT) {
			if (WDGame.StartSoundTimer > 0) {
				WDGame.StartSoundTimer--;
				if (WDGame.StartSoundTimer == 0)
					WDGame.PlayAnnouncer(WDGame.sndDuel, false);
			}
			
			if (WDGame.MyHealth > 0) {
				if (WDGame.SinglePlayerDifficulty > 0)
					WDAIPlayer.Update();
				// Height is MyFocus/120 of 41% of the screen, so 120 fills the bar and 60 fills
				// half. The bottom edge stays fixed while the bar grows upward.
				WDGame.gameFocus.setSize(WandDuelActivity.CAMERA_WIDTH * 0.08333f,
						WDGame.MyFocus/120.0f
						*WandDuelActivity.CAMERA_HEIGHT*0.41f);
				WDGame.gameFocus.setPosition(WDGame.gameFocus.getX(),
						WandDuelActivity.CAMERA_HEIGHT *0.4883f
						-WDGame.gameFocus.getHeight());
				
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
				
				byte lastAction = TryAction();
				// NOTHING_NEW leaves the shield as it was, so it stays up until another movement arrives.
				if (lastAction == WDAccelControl.SWORD_ACTION.BLOCK) {
					WDGame.gameShield.setVisible(true);
				} else if (lastAction != WDAccelControl.SWORD_ACTION.NOTHING_NEW) {
					WDGame.gameShield.setVisible(false);
				}
				
				if (IncomingSpellTimer > 0) {
					// Beeps on every 10th update while an incoming spell counts down.
					if (IncomingSpellTimer % 10 == 0)
						WDGame.sndBeep.play();
				}
				
				if (WDGame.Buff_Frozen > 0) {
					if (WDGame.gameICE.getAlpha() == 0)
						WDGame.gameICE.setAlpha(0.6f);
					
					WDGame.Buff_Frozen--;
					
					if (WDGame.Buff_Frozen <= 0) {
						WDGame.Buff_Frozen = 0;
						WDGame.gameICE.setAlpha(0);
					}
				}
				
				final float gsfa = WDGame.gameSwordFlash.getAlpha();
				// A sword flash set to 0.8 fades out in 40 updates.
				if (gsfa > 0)
					WDGame.gameSwordFlash.setAlpha(gsfa - 0.02f);			
				
				final float gdfa = WDGame.gameDamageFlash.getAlpha();
				if (gdfa > 0) 
					WDGame.gameDamageFlash.setAlpha(gdfa - 0.025f);
				
				//Manage Spell effects
				synchronized (WDGame.IncomingSpells) {
					// Spells with zero delay, sword attacks included, hit right away; the rest
					// wait in order.
					for (int i = 0; i < WDGame.IncomingSpells.size(); i++) {
						final byte Spell = WDGame.IncomingSpells.get(i);
						final int delay = WDSpell.IncomingSpellDelay(Spell);
					
						if (delay == 0) {
							WDSpell.ApplySpell(Spell);
							//Notice the i-- in order to not skip an index
							//This is due to the shift of the ArrayList when removing an element
							//next element squishes into i index
							WDGame.IncomingSpells.remove(i);
							i--;
						}
					}
				
					if (WDGame.IncomingSpells.size() > 0) {
						final byte Spell = WDGame.IncomingSpells.get(0);
						final int delay = WDSpell.IncomingSpellDelay(Spell);
						// Only the head of the queue counts down. A zero timer means the head's
						// delay still has to be loaded.
						if (IncomingSpellTimer == 0)
							IncomingSpellTimer = delay;
						else {
							IncomingSpellTimer--;
							if (IncomingSpellTimer == 0) {
								WDGame.IncomingSpells.remove(0);
								WDSpell.ApplySpell(Spell);
								// After a life drain lands, the peer is sent LIFEUP.
								if (Spell == WDSpell.SPELLS.LIFEDRAIN && WDBTControl.BTConnected != null)
									WDBTControl.BTConnected.sendByte(WDSpell.SPELLS.LIFEUP);
							}
						}
					}
				}
			}
			else {
				WDGame.FinishGame(false);
			}
		}	
		}
	}
	
	
	public void reset() {
		
	}
}
