/*
 * Runs the game end to end as a player would, through GameTest's helpers. Each test calls launch,
 * which resets the game's static fields and starts a fresh activity. It then lets engine updates
 * pass, touches menu sprites, presses back, answers dialogs, feeds accelerometer samples or plays
 * a Bluetooth peer. It asserts on the static fields the game exposes, on toasts and on the saved
 * record. The covered flows are the menu, how-to, practice, a duel against the AI, forfeiting, the
 * sensor listener across pause, a Bluetooth duel and the device picker.
 */
package com.mellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class GameFlowTest extends GameTest {

	@Test
	public void startShowsTheMenuWithTheRecord() throws Exception {
		// The record is written before launch so the menu can read it; commit writes
		// synchronously.
		record().edit().putInt("wins", 3).putInt("loss", 2).commit();
		launch();
		// 40 updates of 33 ms give the menu 1.32 s to bring its background colour and button scale
		// up to at least 1.
		tick(40);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
		assertTrue(WDGame.menuBackground.getRed() >= 1f);
		assertTrue(WDGame.menuBeginButton.getScaleX() >= 1f);
		assertEquals("3 WINS", WDGame.MenuWins.getText());
		assertEquals("2 LOSSES", WDGame.MenuLoss.getText());
		assertEquals("FREE VERSION", WDGame.MenuRank.getText());
		int fontSize = WandDuelActivity.FONT_SIZE;
		// The second launch destroys the first activity and resets the statics, so the font size
		// must come out the same when it is worked out again.
		launch(); // recreated in the same process
		assertEquals(fontSize, WandDuelActivity.FONT_SIZE);
	}

	@Test
	public void howToOpensAndBackReturnsToTheMenu() throws Exception {
		launch();
		tick(25);
		touch(WDGame.menuHowToButton);
		assertEquals(WDGame.STATE_HOWTO, WDGame.GAME_STATE);
		// One update lets the scene swap to the help background before its first child is checked.
		tick(1);
		assertSame(WandDuelActivity.helpBG, WandDuelActivity.myScene.getFirstChild());
		back();
		tick(1);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
		assertSame(WDGame.menuBackground, WandDuelActivity.myScene.getFirstChild());
	}

	@Test
	public void practiceShowsSwingsAndTheShield() throws Exception {
		launch();
		tick(25);
		touch(WDGame.menuPracticeButton);
		tick(1);
		assertEquals("NONE", WDPractice.DetectedMovements.getText());
		// With always(1), nextInt(bound) returns 1 for any bound above 1 and nextBoolean returns
		// true.
		WandDuelActivity.rand = always(1);
		move(UPRIGHT);
		// About 3.6 s held upright must charge focus to exactly 100.
		tick(110);
		assertEquals(100, WDGame.MyFocus);
		bigSwing();
		assertEquals("BIG SWING", WDPractice.DetectedMovements.getText());
		tick(20);
		// Only 20 updates after the big swing, so the slash is reported as low focus.
		slash();
		assertEquals("SLASH\n(LOW FOCUS)", WDPractice.DetectedMovements.getText());
		move(UPRIGHT);
		tick(60);
		// x at gravity with y at 0 is the block pose that RulesTest maps to BLOCK, and it must
		// show the shield.
		sample(UPRIGHT, 0);
		assertTrue(WDGame.gameShield.isVisible());
		back();
		tick(1);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
	}

	@Test
	public void duelAgainstTheEasyAi() throws Exception {
		launch();
		tick(25);
		touch(WDGame.menuBeginButton);
		answer(AlertDialog.BUTTON_POSITIVE); // Single
		answer(AlertDialog.BUTTON_NEGATIVE); // Hard
		tick(2);
		// The free version refuses Hard and stays on the menu, so easyDuel can start from there.
		assertEquals("Free version only includes 'Easy' difficulty.", ShadowToast.getTextOfLatestToast());
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
		easyDuel();
		WandDuelActivity.rand = always(9); // the AI neither blocks nor attacks
		move(UPRIGHT);
		tick(130);
		// The AI starts at 10, and each big swing takes 2, so four swings leave 2 and the fifth
		// ends the duel.
		for (int swing = 0; swing < 4; swing++) {
			bigSwing();
			// 80 updates between swings, against the 20 in practice, give focus time to build
			// back.
			tick(80);
		}
		assertEquals(2, WDAIPlayer.Health);
		bigSwing();
		tick(2);
		assertTrue(dialogMessage().startsWith("You are victorious!"));
		answer(AlertDialog.BUTTON_POSITIVE); // Duel again
		tick(1);
		assertEquals(WDGame.STATE_GAME, WDGame.GAME_STATE);
		// Accepting the rematch restores the AI's health.
		assertEquals(10, WDAIPlayer.Health);
	}

	@Test
	public void backInADuelForfeitsThenLeaves() throws Exception {
		launch();
		tick(25);
		easyDuel();
		// Back during a duel counts as the player's defeat.
		back();
		tick(2);
		assertTrue(dialogMessage().startsWith("You have been defeated!"));
		answer(AlertDialog.BUTTON_POSITIVE);
		tick(1);
		assertEquals(WDGame.STATE_GAME, WDGame.GAME_STATE);
		// Two back presses in the rematch leave for the menu with the left-the-game toast.
		back();
		back();
		tick(2);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
		assertEquals("Player has left the game.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseStopsTheAccelerometerAndResumeStartsIt() throws Exception {
		launch();
		// The resume in setup registers exactly one accelerometer listener, and pause must remove
		// it.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void bluetoothDuelAsTheListener() throws Exception {
		duelOverBluetooth();
		// Both bytes go out in one write, so both slashes must be read from a single read: 2
		// damage each brings 10 down to 6.
		send(WDAccelControl.SWORD_ACTION.LARGE_SLASH, WDAccelControl.SWORD_ACTION.LARGE_SLASH);
		await(() -> WDGame.MyHealth == 6);
		send(WDGame.PLAYER_DIED);
		// The peer's PLAYER_DIED must count as a saved win; await polls because the bytes are
		// handled off the main thread.
		await(() -> record().getInt("wins", 0) == 1);
		assertTrue(WDGame.EndString.startsWith("You are victorious!"));
	}

	@Test
	public void devicePickerReturnsTheChosenDevice() throws Exception {
		toRoleDialog();
		answer(AlertDialog.BUTTON_NEGATIVE); // Connect
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(WDBTControl.BTC_REQUEST, pick.requestCode);
		// The picker is built from the very intent the game started, as the system would do.
		ActivityController<DeviceListActivity> picker = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup();
		assertEquals(picker.get().getString(R.string.scanning), picker.get().getTitle());
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		// The shadow adapter has no bonded devices here, so the found device becomes row 0.
		picker.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		picker.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Broadcasts are delivered on the main looper, so idling runs the receiver for both.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picker.get().getString(R.string.select_device), picker.get().getTitle());
		ListView devices = picker.get().findViewById(R.id.new_devices);
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		Intent result = shadowOf(picker.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
		assertEquals("00:11:22:33:44:66", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		// The game gets the picker's result and connects on its own thread, hence the await.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, result);
		await(() -> WDBTControl.BTConnected != null);
	}
}
