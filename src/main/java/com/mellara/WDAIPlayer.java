/*
 * Runs a computer opponent for single-player duels, using static state that WDGame reads and
 * writes. TakeAction turns the player's detected swing into damage unless a random block happens.
 * Update is stepped repeatedly: it waits out AttackTimer, then randomly queues attacks into
 * WDGame.IncomingSpells, and on death reports PLAYER_DIED and resets. Reset must run before the
 * first Update because it sets the health and the timer.
 */
package com.mellara;

public class WDAIPlayer {
	public static int AttackTimer, Health;
	
	public static void Reset() {
		Health = 10;
		// Initial grace period in Update steps; after each attack the wait is only 90.
		AttackTimer = 135;
		WDGame.TextAIHealth.setText("AI HEALTH: " + Integer.toString(Health));
	}
	
	public static void TakeAction(byte _action) {
		int _damage = 0;
		switch(_action) {
			case WDAccelControl.SWORD_ACTION.SMALL_SLASH:
				_damage = 1;
				break;
			case WDAccelControl.SWORD_ACTION.LARGE_SLASH:
				_damage = 2;
				break;
			case WDAccelControl.SWORD_ACTION.IMPALE:
				_damage = 3;
			default:
		}
		// Block chance is 1 in (6 - difficulty), e.g. difficulty 2 gives nextInt(4), a 25% block;
		// difficulty must stay below 6 or nextInt throws.
		int _blocked = WandDuelActivity.rand.nextInt(6 - WDGame.SinglePlayerDifficulty);
		if (_blocked == 0) {
			if (WandDuelActivity.rand.nextBoolean()) WDGame.tweakPlay(WDGame.sndClang1);
			else WDGame.tweakPlay(WDGame.sndClang2);
		} else if (_damage > 0) {
			if (WandDuelActivity.rand.nextBoolean()) WDGame.tweakPlay(WDGame.sndDamage1);
			else WDGame.tweakPlay(WDGame.sndDamage2);
			Health-= _damage;
			WDGame.TextAIHealth.setText("AI HEALTH: " + Integer.toString(Health));
			// The announcer gets the remaining health.
			WDGame.PlayAnnouncer(Health, true);
		}
	}
	
	public static void Update() {
		if (Health <= 0) { //crap, I DIED
			// Feeds PLAYER_DIED through the handler used for bytes from the remote player, then
			// restores full health.
			WDGame.HandleIncomingByte(WDGame.PLAYER_DIED);
			Reset();
		} else if (AttackTimer > 0) AttackTimer--;
		else {
			// Example: difficulty 3 gives 90, so each step after the timer runs out has a 1-in-90
			// chance to attack; difficulty must stay below 5 or nextInt throws.
			int _attackChance = (5 - WDGame.SinglePlayerDifficulty) * 45;
			if (WandDuelActivity.rand.nextInt(_attackChance) == 0) {
				switch(WandDuelActivity.rand.nextInt(4)) {
					case 0:
					case 1:
						//Small slashes are twice as likely as the other attacks
						WDGame.IncomingSpells.add(WDAccelControl.SWORD_ACTION.SMALL_SLASH);
						break;
					case 2:
						WDGame.IncomingSpells.add(WDAccelControl.SWORD_ACTION.LARGE_SLASH);
						break;
					case 3:
						WDGame.IncomingSpells.add(WDAccelControl.SWORD_ACTION.IMPALE);
						break;
					default:
				}
				AttackTimer = 90;
			}
		}
	}
}
