/*
 * Holds spell codes, how long each incoming spell takes to land, and what each spell or sword hit
 * does to the local player. WDCastControl applies codes with zero delay at once and counts the
 * rest down one at a time before calling ApplySpell. ApplySpell changes focus, health, frozen time
 * and the on-screen health.
 */
package com.mellara;

import java.util.ArrayList;

public class WDSpell {
	/**
	 * WDCastControl counts this down once per update and blocks actions until it reaches zero, so
	 * a freeze lasts 240 updates.
	 */
	public static final int FREEZE_TIMER = 120 * 2;
	
	public ArrayList<ArrayList<Integer>> Recipes = new ArrayList<ArrayList<Integer>>();
	public String Name;
	public byte SpellLabel;
	
	public WDSpell(byte label, String _name) {
		Name = _name;
		SpellLabel = label;
	}
	
	/**
	 * Only the IMPALE movement counts.
	 */
	public static boolean FullOnly(byte label) {
		return label == WDAccelControl.SWORD_ACTION.IMPALE;
	}
	
	/**
	 * Single-byte codes that go to the peer through sendByte, for example LIFEUP after a life
	 * drain lands.
	 */
	public static class SPELLS {
		public static final byte FIREBALL = 0x01;
		public static final byte LIGHTNINGBOLT = 0x02;
		public static final byte DEFLECT = 0x03;
		public static final byte INTERUPT = 0x04;
		public static final byte SUPERFIREBALL = 0x05;
		public static final byte SUPERLIGHTNING = 0x06;
		public static final byte DEFENSESHIELD = 0x07;
		public static final byte DEFLECTSHIELD = 0x08;
		public static final byte LIFEDRAIN = 0x09;
		public static final byte SHIELDBUSTER = 0x0A;
		public static final byte FREEZE = 0x0B;
		public static final byte REFLECT = 0x0C;
		public static final byte HEAL = 0x0D;
		public static final byte LIFEUP = 0x0E;
		public static final byte MAX_SPELL = 0x0D;
	}
	
	/**
	 * Returns the number of updates before a spell lands; codes not listed return 0 and are
	 * applied in the same update. A fireball's 120 updates also beep on every tenth count.
	 */
	public static int IncomingSpellDelay(byte Spell) {
		int delay = 0;
		
		switch(Spell) {
		case SPELLS.FIREBALL: 
			delay = 120;
			break;
		case SPELLS.LIGHTNINGBOLT:
			delay = 60;
			break;
		case SPELLS.SUPERFIREBALL: 
			delay = 105;
			break;
		case SPELLS.SUPERLIGHTNING:
			delay = 45;
			break;
		case SPELLS.LIFEDRAIN:
			delay = 90;
			break;
		case SPELLS.SHIELDBUSTER:
			delay = 30;
			break;
		case SPELLS.FREEZE:
			delay = 90;
			break;
		}
		return delay;
	}
	
	
	/**
	 * Takes spell codes and also the sword movements SMALL_SLASH, LARGE_SLASH and IMPALE, which
	 * deal 1, 2 and 3 physical damage. Codes not listed, such as HEAL, reach the shield check with
	 * zero damage.
	 */
	public static void ApplySpell(int Spell) {
		boolean physicalDamage = false;
		int DamageDone = 0;
		
		// SMALL_SLASH, LARGE_SLASH, IMPALE: sword attacks
		switch(Spell) {
		case WDAccelControl.SWORD_ACTION.SMALL_SLASH:
			physicalDamage = true;
			DamageDone = 1;
			break;
		case WDAccelControl.SWORD_ACTION.LARGE_SLASH:
			physicalDamage = true;
			DamageDone = 2 ;
			break;
		case WDAccelControl.SWORD_ACTION.IMPALE:
			physicalDamage = true;
			DamageDone = 3;
			break;
		case SPELLS.FIREBALL: 
			DamageDone = 2;
			WDGame.sndBurst.play();
			break;
		case SPELLS.DEFLECT:
			return;
		case SPELLS.SUPERFIREBALL: 
			DamageDone = 3;
			WDGame.sndBurst.play();
			break;
		case SPELLS.LIGHTNINGBOLT:
			DamageDone = 1;
			WDGame.sndSpark.play();
			break;
		case SPELLS.DEFENSESHIELD:
		case SPELLS.DEFLECTSHIELD:
			return;
		case SPELLS.SUPERLIGHTNING:
			DamageDone = 2;
			WDGame.sndSpark.play();
			break;
		case SPELLS.LIFEDRAIN:
			DamageDone = 2;
			WDGame.sndBurst.play();
			break;
		case SPELLS.INTERUPT:
			// For example, focus 60 drops to 0 and focus 90 drops to 15.
			WDGame.MyFocus -= 75;
			if (WDGame.MyFocus < 0)
				WDGame.MyFocus = 0;
			
			WandDuelActivity.vib.vibrate(100);
			WDGame.sndUnsheath.play();
			return;
		case SPELLS.SHIELDBUSTER:
			return;
		case SPELLS.FREEZE:
			// A raised shield with focus above 50 stops the freeze outright; otherwise the player
			// is frozen.
			if (WDGame.MyFocus > 50	&& WDGame.gameShield.isVisible()) {
				if (WandDuelActivity.rand.nextBoolean())
					WDGame.tweakPlay(WDGame.sndClang1);
				else
					WDGame.tweakPlay(WDGame.sndClang2);
				return;
			}
			else {
				WDGame.Buff_Frozen = FREEZE_TIMER;
				WDGame.sndFreezing.play();
				return;
			}
		case SPELLS.REFLECT:
			return;
		}
		
		// Each focus threshold removes one point. An IMPALE of 3 against focus 80 loses all three
		// and deals nothing, while at focus 40 only one is removed and 2 land. At 75 or more the
		// block also sets focus to 120.
		if (WDGame.gameShield.isVisible()) {
			if (WDGame.MyFocus > 25) {
				DamageDone--;
			 
				if (WandDuelActivity.rand.nextBoolean())
					WDGame.tweakPlay(WDGame.sndClang1);
				else
					WDGame.tweakPlay(WDGame.sndClang2);
			} 
			
			if (WDGame.MyFocus > 50)
				DamageDone--;
			if (WDGame.MyFocus >= 75) {
				DamageDone--;
				WDGame.MyFocus = 120;
			}
		}
		
		// The shield reductions can push DamageDone below zero, which this check treats as no hit.
		if (DamageDone > 0) {
			WDGame.MyHealth -= DamageDone;
			WDGame.gameDamageFlash.setAlpha(1.0f);
			if (WDGame.MyHealth < 0)
				WDGame.MyHealth = 0;
			WDGame.TextHealth.setText(Integer.toString(WDGame.MyHealth));	
			WDGame.PlayAnnouncer(WDGame.MyHealth, false);
			// Spell hits already played their sound in the switch, so only sword hits add a damage
			// sound here.
			if (physicalDamage) {
				if (WandDuelActivity.rand.nextBoolean())
					WDGame.tweakPlay(WDGame.sndDamage1);
				else
					WDGame.tweakPlay(WDGame.sndDamage2);
			}
		}
}
}
