/*
 * A base for Robolectric tests that start the game as its launcher entry does and drive it. launch
 * must come first: it tears down any earlier activity, resets the game's static state, adds an
 * accelerometer and sets controller, game and sensors. The other helpers move engine time forward
 * on the main looper, dispatch touches and back presses, press dialog buttons and send
 * accelerometer samples. duelOverBluetooth plays the remote peer through the shadow socket's
 * streams, and it is the only place that sets fromGame and toGame for received and send.
 */
package com.mellara;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as its launcher entry does and drives it as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * The y reading, in m/s², of a device held upright; samples near it read as the resting pose.
	 */
	static final float UPRIGHT = 9.8f;
	ActivityController<? extends Activity> controller;
	WandDuelActivity game;
	SensorManager sensors;
	Sensor accelerometer;
	/**
	 * The peer's ends of the game's socket: fromGame reads what the game writes, and toGame feeds
	 * what the game reads.
	 */
	InputStream fromGame;
	OutputStream toGame;

	/** A Random whose every draw is the same: 0 blocks and attacks, a large one never does. */
	static Random always(final int draw) {
		return new Random() {
			// min(draw, bound − 1) keeps the result inside [0, bound): always(9) with nextInt(4)
			// gives 3, and with nextInt(20) gives 9.
			@Override public int nextInt(int bound) { return Math.min(draw, bound - 1); }
			// True for any positive draw and false only at 0.
			@Override public boolean nextBoolean() { return draw > 0; }
		};
	}

	void launch() throws Exception {
		if (controller != null) {
			// The old activity must be torn down so its engine updates and its sensor listener
			// stop, since both tests share the main looper and the sensor manager.
			controller.pause().stop().destroy();
		}
		// The game keeps its state in static fields, which outlive one test
		WDGame.GAME_STATE = 0;
		// Nulled so that later asserts see only sprites built by the new launch.
		WDGame.menuBackground = WDGame.menuBluetooth = WDGame.menuBeginButton = null;
		WDGame.menuHowToButton = WDGame.menuPracticeButton = null;
		WDGame.gameBG = WDGame.gameICE = WDGame.gameSwordFlash = WDGame.gameDamageFlash = null;
		WDGame.MenuWins = WDGame.MenuLoss = WDGame.MenuRank = null;
		WDGame.AnotherGameWanted = WDGame.AnnouncerTimer = WDGame.Buff_Frozen = WDGame.MyFocus = 0;
		WDGame.CancelBTRequested = WDGame.GameStartRequested = WDGame.EndGameRequested = WDGame.SendNewGameRequest = false;
		WDGame.soundQueue.clear();
		WDGame.soundOtherPlayer.clear();
		WDMenuUpdater.showBluetooth = 0;
		WandDuelActivity.helpBG = null;
		WDBTControl.mBluetoothAdapter = null;
		WDBTControl.BTAcceptor = null;
		WDBTControl.BTConnector = null;
		WDBTControl.BTConnected = null;
		WDAccelControl.lastRead = WDAccelControl.skipTo = 0;
		WDCastControl.backupAction = WDAccelControl.SWORD_ACTION.NOTHING_NEW;

		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager offers no accelerometer until one is added.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mellara");
		// Resolves the launcher activity from the manifest; get(0) takes the first match and
		// throws if there is none.
		String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		// setup runs create, start, resume and makes the activity visible.
		controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup();
		game = (WandDuelActivity) controller.get();
	}

	static SharedPreferences record() {
		// The game's saved wins and losses; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("swordduel", 0);
	}

	/** From the menu: Begin, Single, Easy, and the duel against the AI begins. */
	void easyDuel() {
		touch(WDGame.menuBeginButton);
		answer(AlertDialog.BUTTON_POSITIVE); // Single
		answer(AlertDialog.BUTTON_POSITIVE); // Easy
		tick(2);
		assertEquals(WDGame.STATE_GAME, WDGame.GAME_STATE);
	}

	/** Lets the engine run this many updates. */
	void tick(int updates) {
		// Assumes an update every 33 ms: tick(25) idles the looper for 825 ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(33L * updates));
	}

	void touch(Sprite sprite) {
		// A down event at the sprite's centre, sent to the first child of the content view, which
		// is where the game's view sits; no up event follows.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2, 0);
		((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(down);
	}

	void back() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	String dialogMessage() {
		// Reads the newest dialog only, so it must be called before another dialog opens.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the click posted, such as the next dialog appearing.
		shadowOf(getMainLooper()).idle();
	}

	/** One accelerometer sample, then one update. */
	void sample(float x, float y) {
		// Every sample has the same timestamp and z at 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, 0}).setTimestamp(1).build());
		tick(1);
	}

	void move(float... ys) {
		for (float y : ys) {
			sample(0, y);
		}
	}

	/** Waits for the game's Bluetooth threads, letting the engine run meanwhile. */
	void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep and one update: about 5 s of real time and 16.5 s of
		// engine time. The sleep gives the game's own threads time to run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			tick(1);
		}
		// Checked once more so that a timeout fails the test.
		assertTrue(condition.getAsBoolean());
	}

	/** Started with Bluetooth off: Begin, then Multiplayer. */
	void multiplayer() throws Exception {
		// Bluetooth starts off, so the game has to ask for it to be turned on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		tick(25);
		touch(WDGame.menuBeginButton);
		// The negative button on the first dialog is Multiplayer.
		answer(AlertDialog.BUTTON_NEGATIVE);
	}

	/** On to the Bluetooth role dialog, with Bluetooth turned on when the game asks. */
	void toRoleDialog() throws Exception {
		multiplayer();
		// Three updates let the game start the enable request.
		tick(3);
		IntentForResult enable = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(WDBTControl.BT_REQUEST, enable.requestCode);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is enabled before the OK result arrives, as the system would have done.
		shadowOf(game).receiveResult(enable.intent, Activity.RESULT_OK, null);
	}

	/** Listen, a peer accepted and the rematch handshake: a Bluetooth duel has begun. */
	void duelOverBluetooth() throws Exception {
		toRoleDialog();
		answer(AlertDialog.BUTTON_POSITIVE); // Listen
		IntentForResult discoverable = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(WDBTControl.BTD_REQUEST, discoverable.requestCode);
		// For a discoverable request the result code is the granted duration in seconds, here 300,
		// rather than RESULT_OK.
		shadowOf(game).receiveResult(discoverable.intent, 300, null);
		await(() -> WDBTControl.BTAcceptor.isAlive());
		// Reaches the acceptor's server socket by its field name, so renaming that field breaks
		// this helper.
		BluetoothServerSocket server = ReflectionHelpers.getField(WDBTControl.BTAcceptor, "mmServerSocket");
		// The shadow hands this socket to the acceptor's pending accept as an incoming connection.
		BluetoothSocket peer = shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		fromGame = shadowOf(peer).getOutputStreamSink();
		toGame = shadowOf(peer).getInputStreamFeeder();
		// The game opens by asking for a new game, and answering in kind starts the duel.
		assertEquals(WDGame.WANT_NEW_GAME, received());
		send(WDGame.WANT_NEW_GAME);
		await(() -> WDGame.GAME_STATE == WDGame.STATE_GAME);
	}

	/** The next byte the game sends to its peer. */
	byte received() throws Exception {
		await(() -> {
			try {
				// Wrapped because a BooleanSupplier cannot throw IOException.
				return fromGame.available() > 0;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		return (byte) fromGame.read();
	}

	/** The messages in one write, as a peer's quick messages may come in one read. */
	void send(int... messages) throws IOException {
		byte[] bytes = new byte[messages.length];
		for (int i = 0; i < messages.length; i++) {
			// Each int keeps only its low 8 bits.
			bytes[i] = (byte) messages[i];
		}
		toGame.write(bytes);
		toGame.flush();
	}

	void slash() {
		// A dip to −2 and a rise to 20 make the shape RulesTest reads as SMALL_SLASH.
		move(UPRIGHT, -2, 15, 20, UPRIGHT);
	}

	void bigSwing() {
		// A deeper dip to −10 and a higher peak of 30 read as LARGE_SLASH.
		move(UPRIGHT, -10, 15, 30, UPRIGHT);
	}
}
