/*
 * Checks the rules that the game's flows rest on, one at a time. These are swing detection from
 * the accelerometer history, the focus cost of each action, spell delays and the shield, control
 * bytes from the peer, the announcer's queue and the AI. It also checks a Bluetooth duel's
 * messages and that each refused request or failed socket leads back to the menu. feed pushes
 * samples straight into the activity's sensor callback without an update, so nothing reads the
 * history before the test does. The NoListening and NoSocket shadows make listening and socket
 * creation fail for the one test configured with them.
 */
package com.mellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The rules that the game's flows rest on. */
public class RulesTest extends GameTest {

	/** Samples reach the history as the sensor would hand them on, without an update. */
	void feed(float x, float... ys) {
		for (float y : ys) {
			// No tick follows, so no update consumes these samples before PastAction is called.
			game.onAccelerometerChanged(new AccelerometerData(x, y, 0));
		}
	}

	void clearedHistory() {
		WDAccelControl.ClearHistory();
		// The read markers and the pause flag are reset along with the history, so PastAction
		// starts from nothing.
		WDAccelControl.lastRead = WDAccelControl.skipTo = 0;
		WDAccelControl.pauseData = false;
	}

	@Test
	public void pastActionTellsFocusBlockAndEachSwingOnce() throws Exception {
		launch();
		clearedHistory();
		assertEquals(WDAccelControl.SWORD_ACTION.NOTHING_NEW, WDAccelControl.PastAction());
		feed(0, UPRIGHT);
		assertEquals(WDAccelControl.SWORD_ACTION.FOCUS, WDAccelControl.PastAction());
		// An action is reported once; asking again before new samples yields NOTHING_NEW.
		assertEquals(WDAccelControl.SWORD_ACTION.NOTHING_NEW, WDAccelControl.PastAction());
		// x at gravity with y at 0 is the block pose.
		feed(UPRIGHT, 0);
		assertEquals(WDAccelControl.SWORD_ACTION.BLOCK, WDAccelControl.PastAction());
		feed(0, -2, 15, 20);
		assertEquals(WDAccelControl.SWORD_ACTION.SMALL_SLASH, WDAccelControl.PastAction());
		feed(0, UPRIGHT);
		assertEquals(WDAccelControl.SWORD_ACTION.FOCUS, WDAccelControl.PastAction());
		feed(0, -10, 15, 30);
		assertEquals(WDAccelControl.SWORD_ACTION.LARGE_SLASH, WDAccelControl.PastAction());
	}

	@Test
	public void slopesNeedBothExtremesAndTheHistoryWraps() throws Exception {
		launch();
		clearedHistory();
		feed(0, UPRIGHT, 5, 15, 20);
		// A rise from upright to 20 with no low dip first does not count as a slope.
		assertEquals(0, WDAccelControl.significantSlope(WDAccelControl.Yhistory, WDAccelControl.GRAVITY, 1, 1), 0);
		feed(0, -2, 12, 14);
		// A dip to −2 followed by a peak of only 14 does not count either, where 20 does in the
		// small slash.
		assertEquals(0, WDAccelControl.significantSlope(WDAccelControl.Yhistory, WDAccelControl.GRAVITY, 1, 1), 0);
		// The two bounds lie at equal distances either side of 0, and the test asserts that this
		// case deviates.
		assertTrue(WDAccelControl.Deviates(-1.9542f, 0, 1.9542f));

		clearedHistory();
		// 203 writes into a ring of 200 fill it and wrap to slot 3. The newest sample sits in slot
		// 2, and five back from it wraps to 197.
		feed(0, new float[203]);
		assertEquals(3, WDAccelControl.historyPos);
		assertEquals(200, WDAccelControl.historyCollected);
		assertEquals(197, WDAccelControl.HistoryIndex(5));
	}

	@Test
	public void tryActionChargesFocusAndLowFocusFizzles() throws Exception {
		launch();
		WDGame.GAME_STATE = WDGame.STATE_PRACTICE;
		// Practice state with no start-sound wait, so TryAction acts on each swing at once.
		WDGame.StartSoundTimer = 0;
		WandDuelActivity.rand = always(1);
		clearedHistory();

		WDGame.MyFocus = 120;
		feed(0, UPRIGHT, -2, 15, 20);
		assertEquals(WDAccelControl.SWORD_ACTION.SMALL_SLASH, WDCastControl.TryAction());
		// A small slash at 120 costs 20.
		assertEquals(100, WDGame.MyFocus);
		assertFalse(WDCastControl.lowFocus);

		WDGame.MyFocus = 60;
		feed(0, UPRIGHT, -10, 15, 30);
		assertEquals(WDAccelControl.SWORD_ACTION.LARGE_SLASH, WDCastControl.TryAction());
		assertTrue(WDCastControl.lowFocus);
		// A large slash with only 60 focus still goes through, flagged as low focus, and leaves
		// focus at 0.
		assertEquals(0, WDGame.MyFocus);

		WDGame.MyFocus = 30;
		feed(0, UPRIGHT, -2, 15, 20);
		// At 30 focus a small slash is not cast.
		assertEquals(WDAccelControl.SWORD_ACTION.NOTHING_NEW, WDCastControl.TryAction());
		feed(0, UPRIGHT);
		WDCastControl.TryAction();
		WDCastControl.TryAction();
		// The second TryAction finds NOTHING_NEW, so one upright pose adds 1 focus, from 30 to 31.
		assertEquals(31, WDGame.MyFocus);
		feed(UPRIGHT, 0);
		WDCastControl.TryAction();
		WDCastControl.TryAction();
		// Blocking leaves focus unchanged.
		assertEquals(31, WDGame.MyFocus);
	}

	@Test
	public void spellsWaitFreezeAndTheShieldCutsDamage() throws Exception {
		launch();
		tick(25);
		easyDuel();
		// A swing such as IMPALE has no travel delay, while the spells do.
		assertEquals(120, WDSpell.IncomingSpellDelay(WDSpell.SPELLS.FIREBALL));
		assertEquals(90, WDSpell.IncomingSpellDelay(WDSpell.SPELLS.FREEZE));
		assertEquals(0, WDSpell.IncomingSpellDelay(WDAccelControl.SWORD_ACTION.IMPALE));

		WDGame.gameShield.setVisible(true);
		WDGame.MyFocus = 60;
		WDSpell.ApplySpell(WDSpell.SPELLS.SUPERFIREBALL);
		// Behind the shield, a super fireball at 60 focus costs 1 health, from 10 to 9.
		assertEquals(9, WDGame.MyHealth);
		WDGame.MyFocus = 80;
		WDSpell.ApplySpell(WDSpell.SPELLS.SUPERFIREBALL);
		assertEquals(9, WDGame.MyHealth);
		// At 80 focus the shield takes the whole hit and raises focus to 120.
		assertEquals(120, WDGame.MyFocus);
		WDSpell.ApplySpell(WDSpell.SPELLS.FREEZE);
		// The shield also keeps off a freeze.
		assertEquals(0, WDGame.Buff_Frozen);

		WDGame.gameShield.setVisible(false);
		WDSpell.ApplySpell(WDSpell.SPELLS.SUPERFIREBALL);
		// Unshielded, a super fireball costs 3, from 9 to 6, and the text follows.
		assertEquals(6, WDGame.MyHealth);
		assertEquals("6", WDGame.TextHealth.getText());
		WDSpell.ApplySpell(WDSpell.SPELLS.FREEZE);
		assertEquals(WDSpell.FREEZE_TIMER, WDGame.Buff_Frozen);
		WDSpell.ApplySpell(WDSpell.SPELLS.INTERUPT);
		// An interrupt brings focus from 120 to 45.
		assertEquals(45, WDGame.MyFocus);
	}

	@Test
	public void controlBytesAndSpellsFromThePeer() throws Exception {
		launch();
		WDGame.HandleIncomingByte(WDGame.WANT_NEW_GAME);
		assertEquals(1, WDGame.AnotherGameWanted);
		WDGame.HandleIncomingByte(WDGame.QUIT_GAME);
		// QUIT_GAME sets AnotherGameWanted to −5 whatever it was before.
		assertEquals(-5, WDGame.AnotherGameWanted);

		WDGame.IncomingSpells.clear();
		WDGame.SpellReceived = false;
		WDGame.Buff_Frozen = 10;
		WDGame.HandleIncomingByte(WDSpell.SPELLS.FREEZE);
		assertTrue(WDGame.IncomingSpells.isEmpty());
		// While frozen, an incoming freeze is not queued, but it still marks a spell as received.
		assertTrue(WDGame.SpellReceived);
		WDGame.HandleIncomingByte(WDSpell.SPELLS.FIREBALL);
		assertEquals(Arrays.asList(WDSpell.SPELLS.FIREBALL), WDGame.IncomingSpells);
	}

	@Test
	public void announcerKeepsOnlyTheNewestHealthOfEachSide() throws Exception {
		launch();
		tick(25);
		WDGame.PlayAnnouncer(5, true);
		// The first call plays at once and starts the timer, so nothing is queued.
		assertEquals(WDGame.ANNOUNCER_OFFSET, WDGame.AnnouncerTimer);
		assertTrue(WDGame.soundQueue.isEmpty());
		WDGame.PlayAnnouncer(4, true);
		WDGame.PlayAnnouncer(WDGame.sndReady, false);
		WDGame.PlayAnnouncer(9, false);
		WDGame.PlayAnnouncer(3, true);
		// A newer health call for a side replaces that side's earlier one: 4 gives way to 3 for
		// the player's side. The ready sound and the other side's 9 stay, in order.
		assertEquals(Arrays.asList(WDGame.sndReady, WDGame.sndNine, WDGame.sndThree), WDGame.soundQueue);
		// soundOtherPlayer runs parallel to soundQueue, one flag per queued sound.
		assertEquals(Arrays.asList(false, false, true), WDGame.soundOtherPlayer);

		// Practice plays what is left, and drops each sound's side with it
		touch(WDGame.menuPracticeButton);
		// 200 updates are long enough to play out the queue.
		tick(200);
		assertTrue(WDGame.soundQueue.isEmpty());
		assertTrue(WDGame.soundOtherPlayer.isEmpty());
	}

	@Test
	public void theAiBlocksTakesDamageAndAttacksUntilDefeat() throws Exception {
		launch();
		tick(25);
		easyDuel();
		WandDuelActivity.rand = always(9);
		WDAIPlayer.TakeAction(WDAccelControl.SWORD_ACTION.LARGE_SLASH);
		// One large slash against an AI that never blocks costs it 2, from 10 to 8.
		assertEquals(8, WDAIPlayer.Health);
		assertEquals("AI HEALTH: 8", WDGame.TextAIHealth.getText());

		// At 0 every draw blocks, and the AI attacks as soon as it may
		WandDuelActivity.rand = always(0);
		WDAIPlayer.TakeAction(WDAccelControl.SWORD_ACTION.LARGE_SLASH);
		assertEquals(8, WDAIPlayer.Health);
		// 140 updates let the first AI attack land: 10 becomes 9.
		tick(140);
		assertEquals(9, WDGame.MyHealth);
		// 819 updates leave room for nine more such hits to use up the remaining 9 health.
		tick(91 * 9);
		assertTrue(dialogMessage().startsWith("You have been defeated!"));
		answer(AlertDialog.BUTTON_NEGATIVE); // No more
		tick(1);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
	}

	@Test
	public void aBluetoothDuelSendsSwingsDrainsDefeatAndLeaving() throws Exception {
		duelOverBluetooth();
		WandDuelActivity.rand = always(9);
		move(UPRIGHT);
		// About 4.3 s upright charges focus before the swing.
		tick(130);
		bigSwing();
		// A swing goes out as its own action byte.
		assertEquals(WDAccelControl.SWORD_ACTION.LARGE_SLASH, received());
		send(WDSpell.SPELLS.LIFEDRAIN);
		await(() -> WDGame.MyHealth == 8);
		// A life drain from the peer costs 2, from 10 to 8, and the game answers with LIFEUP.
		assertEquals(WDSpell.SPELLS.LIFEUP, received());
		back(); // forfeit
		assertEquals(WDGame.PLAYER_DIED, received());
		// The forfeit sends PLAYER_DIED and saves a loss.
		assertEquals(1, record().getInt("loss", 0));
		answer(AlertDialog.BUTTON_NEGATIVE); // No more
		// Declining the rematch tells the peer the game is over.
		assertEquals(WDGame.QUIT_GAME, received());
		tick(1);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
	}

	/** The player turns the request down, and the game goes back to its menu. */
	void refuse(IntentForResult request) {
		// Each refusal comes back as RESULT_CANCELED with no data.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		tick(1);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
	}

	@Test
	public void everyBluetoothRefusalReturnsToTheMenu() throws Exception {
		multiplayer();
		// Back while the enable request is pending leads straight back to the menu.
		back();
		tick(2);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);

		multiplayer();
		tick(3);
		refuse(shadowOf(game).getNextStartedActivityForResult()); // turning Bluetooth on

		toRoleDialog();
		answer(AlertDialog.BUTTON_NEUTRAL); // Cancel
		tick(1);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);

		toRoleDialog();
		answer(AlertDialog.BUTTON_POSITIVE); // Listen
		refuse(shadowOf(game).getNextStartedActivityForResult()); // discoverability

		toRoleDialog();
		answer(AlertDialog.BUTTON_NEGATIVE); // Connect
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		ActivityController<DeviceListActivity> picker = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup();
		// Backing out of the picker must leave its result canceled, and the game then gets that
		// result.
		picker.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
		refuse(pick);

		toRoleDialog();
		answer(AlertDialog.BUTTON_NEGATIVE);
		pick = shadowOf(game).getNextStartedActivityForResult();
		BluetoothDevice absent = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		absent.createRfcommSocketToServiceRecord(WDBTControl.MY_UUID).close(); // its connect fails
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, absent.getAddress()));
		// The connect attempt fails on the game's own thread, so the test polls for the menu.
		await(() -> WDGame.GAME_STATE == WDGame.STATE_MENU);
	}

	/** An adapter that cannot listen, as when Bluetooth goes off meanwhile. */
	@Implements(BluetoothAdapter.class)
	public static class NoListening extends ShadowBluetoothAdapter {
		/**
		 * Any listen call on an adapter fails while this shadow is configured.
		 */
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			throw new IOException("Bluetooth is off");
		}
	}

	/** A device that no socket can be made for. */
	@Implements(BluetoothDevice.class)
	public static class NoSocket extends ShadowBluetoothDevice {
		/**
		 * Socket creation fails for any device while this shadow is configured.
		 */
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			throw new IOException("Bluetooth is off");
		}
	}

	@Test
	@Config(shadows = {NoListening.class, NoSocket.class})
	public void aSocketThatCannotOpenReturnsToTheMenu() throws Exception {
		toRoleDialog();
		answer(AlertDialog.BUTTON_POSITIVE); // Listen
		// 300 grants discoverability, so the game goes on to listen and fails there.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, 300, null);
		await(() -> WDGame.GAME_STATE == WDGame.STATE_MENU);

		toRoleDialog();
		answer(AlertDialog.BUTTON_NEGATIVE); // Connect
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:88"));
		await(() -> WDGame.GAME_STATE == WDGame.STATE_MENU);
	}
}
