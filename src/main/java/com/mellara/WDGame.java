/*
 * Static shared state and flow for a duel: GAME_STATE holds one of the STATE_ constants, and most
 * methods change it before touching the scene. ShowMainMenu builds the menu, the Begin button
 * opens BeginSelector, and the dialog chosen there either moves to STATE_BT or raises
 * GameStartRequested. StartGame then builds the duel scene and calls PrepareGame,
 * AnotherGameWanted counts new-game agreements, and GameGreenLight switches to STATE_GAME. Bytes
 * from the other player go through HandleIncomingByte into the locked IncomingSpells list.
 * FinishGame records the result in shared preferences and resets the duel, and announcer sounds
 * play at once or wait in two parallel queues.
 */
package com.mellara;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;

public class WDGame {
	
	/**
	 * Stays 0 until ShowMainMenu first sets STATE_MENU; the touch handlers and dialogs below check
	 * it before acting.
	 */
	public static int GAME_STATE = 0;
	public final static int STATE_MENU = 1;
	public final static int STATE_BT = 2;
	public final static int STATE_GAME = 3;
	public final static int STATE_GAMEWAIT = 4;
	public final static int STATE_PRACTICE = 5;
	public final static int STATE_HOWTO = 6;
	/**
	 * Copied into StartSoundTimer by every PrepareGame call.
	 */
	public final static int START_DELAY = 120;
	
	// Special bytes to communicate with other player
	public final static byte PLAYER_DIED = (byte) 0x80;
	/**
	 * Any received byte other than these three markers is treated as a spell number by
	 * HandleIncomingByte.
	 */
	public final static byte WANT_NEW_GAME = (byte) 0x81;
	public final static byte QUIT_GAME = (byte) 0x82;
	/**
	 * Goes up once for the local Yes or StartGame and once for each WANT_NEW_GAME received, so one
	 * request from each side gives 2. It is set straight to 2 in single player, set to -5 on quit,
	 * and reset to 0 by FinishGame and GameGreenLight.
	 */
	public static int AnotherGameWanted = 0;
	/**
	 * Raised only in multiplayer, by StartGame and by the end dialog's Yes button.
	 */
	public static boolean SendNewGameRequest = false;
	public static boolean EndGameRequested = false; // Only for the local user
	/**
	 * Set by FinishGame and shown by EndScreenDialog above its "Duel again?" question.
	 */
	public static String EndString = "";

	public static boolean _beginPressed = false; // prevents the begin dialog
													// from opening twice
	public static boolean GameStartRequested = false;

	public static WandDuelActivity mainGame;

	public static WDMenuUpdater menuUpdater;

	public static ArrayList<WDSpell> AllSpells;

	// We need the IncomingSpells array to be READ/WRITE accessible from both
	// the gameplay and bluetooth threads.
	public static ArrayList<Byte> IncomingSpells = new ArrayList<Byte>();
	/**
	 * Reset to 10 by PrepareGame, which matches the 1 to 10 range that PlayAnnouncer(int, boolean)
	 * can speak.
	 */
	public static int MyHealth;
	/**
	 * 0 means a multiplayer duel; BeginSelector resets it to 0 and the Easy button sets it to 1.
	 */
	public static int SinglePlayerDifficulty = 0;

	public static ChangeableText MenuLoss; // number of losses
	public static ChangeableText MenuWins; // number of wins
	public static ChangeableText MenuRank; // rank label

	/**
	 * While this is above zero, an incoming spell byte 11 is dropped; PrepareGame sets it back to
	 * 0.
	 */
	public static int Buff_Frozen = 0;

	public static int MyFocus = 0;

	public static int StartSoundTimer = 0;

	/**
	 * Set by any spell byte; PrepareGame clears it at the start of each duel.
	 */
	public static boolean SpellReceived = false; // Prevents recording a win or
													// loss if no spell was
													// received

	// Gameplay variables for moving and scaling the sword
	public static float gameSwordScale;
	public static float gameSwordRotation = 0;

	// Creates a changeable text with its font glyphs preloaded
	public static ChangeableText SuperPreloadText(float x, float y,
			String startText, Font useFont) {
		// Setting the alphabet, the digits, a colon and a space in turn makes the font build those
		// glyphs now, so later setText calls need no new glyphs; the start text is uppercased so
		// that it stays within that set.
		ChangeableText ctext = new ChangeableText(x, y, useFont, "ABCDEFGHIJKLMNOPQRSTUV");
		ctext.setText("WXYZ01234567890: "); //So next characters (like "P" for ":P") will display quickly
		ctext.setText(startText.toUpperCase());
		return ctext;
	}
	
	// Sound effect randomization (rate 0.8 plus up to 7 steps of 0.05)
	public static void tweakPlay(Sound snd)
	{
		// nextInt(8) gives 0 to 7, so the rate is one of 0.80, 0.85 up to 1.15.
		snd.setRate(0.8f + 0.05f*WandDuelActivity.rand.nextInt(8));
		snd.play();
	}
	public static void tweakPlay(Sound snd, float offset)
	{
		// Only the base is scaled: an offset of 1.25 gives rates from 1.0 to 1.35.
		snd.setRate(offset * 0.8f + 0.05f*WandDuelActivity.rand.nextInt(8));
		snd.play();
	}

	/**
	 * Loaded into AnnouncerTimer after each sound that plays; any announcement made while the
	 * timer is above zero is queued instead.
	 */
	public static final int ANNOUNCER_OFFSET = 45;
	public static int AnnouncerTimer = 0;
	/**
	 * soundQueue and soundOtherPlayer are parallel lists, where index i in both describes one
	 * queued announcement, so entries must always be added and removed as a pair.
	 */
	public static ArrayList<Sound> soundQueue = new ArrayList<Sound>();
	public static ArrayList<Boolean> soundOtherPlayer = new ArrayList<Boolean>();

	// For health points, only run this function if it will queue properly. If
	// multiple sounds are generated in one moment,
	// the queue gets clogged. So do some cleanup to get rid of other health
	// characters.
	public static void PlayAnnouncer(int health, boolean otherPlayer) {
		// Drops queued health numbers for the same side so that only the newest is spoken. i--
		// keeps the loop on the entry that shifted into slot i. Example: with [sndFive(other),
		// sndReady(self), sndFour(other)] and a new health of 3 for the other side, both numbers
		// go and sndReady stays.
		for (int i = 0; i < soundQueue.size(); i++) {
			if (soundOtherPlayer.get(i) == otherPlayer) {
				Sound snd = soundQueue.get(i);
				if ((snd == sndTen) || (snd == sndNine) || (snd == sndEight)
						|| (snd == sndSeven) || (snd == sndSix)
						|| (snd == sndFive) || (snd == sndFour)
						|| (snd == sndThree) || (snd == sndTwo)
						|| (snd == sndOne)) {
					soundOtherPlayer.remove(i);
					soundQueue.remove(i);
					i--;
				}
			}
		}
		// Health outside 1 to 10 speaks nothing, but the stale numbers above are still purged.
		switch (health) {
		case 1:
			PlayAnnouncer(sndOne, otherPlayer);
			break;
		case 2:
			PlayAnnouncer(sndTwo, otherPlayer);
			break;
		case 3:
			PlayAnnouncer(sndThree, otherPlayer);
			break;
		case 4:
			PlayAnnouncer(sndFour, otherPlayer);
			break;
		case 5:
			PlayAnnouncer(sndFive, otherPlayer);
			break;
		case 6:
			PlayAnnouncer(sndSix, otherPlayer);
			break;
		case 7:
			PlayAnnouncer(sndSeven, otherPlayer);
			break;
		case 8:
			PlayAnnouncer(sndEight, otherPlayer);
			break;
		case 9:
			PlayAnnouncer(sndNine, otherPlayer);
			break;
		case 10:
			PlayAnnouncer(sndTen, otherPlayer);
			break;
		}
	}

	public static void PlayAnnouncer(Sound snd, boolean otherPlayer) {
		// A timer of zero or less plays the sound now; the 1.2 rate marks the other side's
		// announcements with the higher pitch that the difficulty dialog mentions.
		if (AnnouncerTimer <= 0) {
			if (otherPlayer)
				snd.setRate(1.2f);
			else
				snd.setRate(1.0f);
			snd.play();
			// Restarts the gap, so the next call within ANNOUNCER_OFFSET is queued.
			AnnouncerTimer = ANNOUNCER_OFFSET;
		} else {
			soundOtherPlayer.add(otherPlayer);
			soundQueue.add(snd);
		}
	}

	// Sound effects
	public static Sound sndOne, sndTwo, sndThree, sndFour, sndFive, sndSix, sndSeven, sndEight, sndNine, sndTen;
	public static Sound sndReady, sndDuel, sndVictory, sndDefeat;
	public static Sound sndMenuClick;
	public static Sound sndClang1, sndClang2;
	public static Sound sndFreezing, sndBurst, sndSpark;
	public static Sound sndBeep;
	public static Sound sndUnsheath;
	public static Sound sndDamage1, sndDamage2;
	public static Sound sndWhooshFast, sndWhooshSlow, sndWhooshImpale;

	// Graphics
	public static Sprite menuBackground, gameBG;
	public static Sprite gameSword, gameShield, gameFocus;
	public static Sprite gameICE, gameSwordFlash, gameDamageFlash;
	public static Sprite menuBeginButton, menuPracticeButton, menuHowToButton, menuBluetooth;

	public static Font swordFont;
	public static Font swordBigFont;

	// Text labels
	public static ChangeableText TextHealth;
	public static ChangeableText TextAIHealth;

	public static boolean CancelBTRequested = false;

	public static void HandleIncomingByte(byte data) {
		// PLAYER_DIED means the other player lost, so the local side wins.
		if (data == PLAYER_DIED) {
			FinishGame(true);
		} else if (data == WANT_NEW_GAME) {
			AnotherGameWanted++;
		} else if (data == QUIT_GAME) {
			// -5 stays negative even after four later increments.
			AnotherGameWanted = -5;
		} else {
			// Marks that the opponent really attacked, which FinishGame needs before it counts a
			// win or loss.
			SpellReceived = true;
			if ((data != 11) || (Buff_Frozen <= 0)) // spell 11 is dropped
													// while frozen
			{
				// Locked because the list is shared with the gameplay thread; PrepareGame clears
				// it under the same lock.
				synchronized (IncomingSpells) {
					IncomingSpells.add(data);
				}
			}
		}
	}

	public static void FinishGame(boolean win) {
		GAME_STATE = STATE_GAMEWAIT;
		WDAccelControl.pauseData = true;
		int winChange = 0;
		int lossChange = 0;
		AnotherGameWanted = 0;
		// Emptying both queues and zeroing the timer makes the victory or defeat sound below play
		// at once instead of waiting behind queued numbers.
		soundQueue.clear();
		soundOtherPlayer.clear();
		AnnouncerTimer = 0;

		if (!win) {
			PlayAnnouncer(sndDefeat, false);
			EndString = "You have been defeated! Even the best knights can't win all duels!";
			if (SpellReceived)
				lossChange = 1;
		} else {
			PlayAnnouncer(sndVictory, false);
			EndString = "You are victorious! Your practice has paid off.";
			if (SpellReceived)
				winChange = 1;
		}

		// Record winning or losing if the other guy bothered to cast an attack
		// (ie, not just disconnected)
		SharedPreferences winloss = mainGame.getSharedPreferences(
				"swordduel", 0);
		SharedPreferences.Editor winlossEdit = winloss.edit();
		// Read, add and write back: 4 stored wins with winChange 1 becomes 5. Without a received
		// spell both changes are 0, so the counts stay the same. commit writes the values to
		// storage before it returns.
		winlossEdit.putInt("wins", winloss.getInt("wins", 0) + winChange);
		winlossEdit.putInt("loss", winloss.getInt("loss", 0) + lossChange);
		winlossEdit.commit();

		// PrepareGame uses the sprites and TextHealth made in StartGame, so this must only run
		// after a StartGame call.
		PrepareGame();
		if (WDGame.SinglePlayerDifficulty > 0) {
			WDAIPlayer.Reset();
		}

		// Raised only here.
		EndGameRequested = true;
	}

	/**
	 * Passed to runOnUiThread; clears FLAG_FORCE_NOT_FULLSCREEN so the window can return to full
	 * screen.
	 */
	public static class ReturnFullScreen implements Runnable {
	public void run() {
		mainGame.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	}

	/**
	 * Stops discovery and cancels the acceptor, connector and connected objects, nulling each so
	 * later null checks see it gone. The menu is rebuilt only when the bluetooth overlay is
	 * visible (alpha above zero) or forceMainMenu is set.
	 */
	public static void CancelGame(boolean forceMainMenu) {
		if (WDBTControl.mBluetoothAdapter != null)
			WDBTControl.mBluetoothAdapter.cancelDiscovery();

		if (WDBTControl.BTAcceptor != null) {
			WDBTControl.BTAcceptor.cancel();
			WDBTControl.BTAcceptor = null;
		}

		if (WDBTControl.BTConnector != null) {
			WDBTControl.BTConnector.cancel();
			WDBTControl.BTConnector = null;
		}

		if (WDBTControl.BTConnected != null) {
			WDBTControl.BTConnected.cancel();
			WDBTControl.BTConnected = null;
		}
		
		mainGame.runOnUiThread(new ReturnFullScreen());
		if ((menuBluetooth.getAlpha() > 0) || (forceMainMenu)) {
			ShowMainMenu();
		}
	}

	public static void EnableMenuButtons() {
		// ShowMainMenu clears all touch areas just before this, so the buttons are never
		// registered twice.
		WandDuelActivity.myScene.registerTouchArea(menuBeginButton);
		WandDuelActivity.myScene.registerTouchArea(menuPracticeButton);
		WandDuelActivity.myScene.registerTouchArea(menuHowToButton);
	}

	public static class BluetoothDialog implements Runnable  {
		public void run() {
			// Looks for the second player only when EnableBT returns true.
			if (WandDuelActivity.BTController.EnableBT()) {
				WandDuelActivity.BTController.FindSecondPlayer();
			}
		}
	}

	public static class EndScreenDialog implements Runnable  {
		public void run() {
			DialogInterface.OnClickListener retListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// In multiplayer, No sends QUIT_GAME before marking the quit locally. Yes
					// raises SendNewGameRequest and shows the waiting toast only if the other side
					// hasn't asked yet: a value of 1 from an earlier WANT_NEW_GAME becomes 2 with
					// no toast. Single player jumps straight to 2.
					switch (which) {
					case Dialog.BUTTON_NEGATIVE:
						if (SinglePlayerDifficulty == 0)
							WDBTControl.BTConnected.sendByte(QUIT_GAME); // leave
						AnotherGameWanted = -5;
						break;
					case Dialog.BUTTON_POSITIVE:
						if (SinglePlayerDifficulty == 0)
						{
							SendNewGameRequest = true;
							if (AnotherGameWanted == 0)
								mainGame.makeToast("Awaiting other player...");
						AnotherGameWanted++;
						}
						else
						{
							AnotherGameWanted=2;
						}
						break;
					}
				}
			};
			// The shared dialog builder keeps buttons from earlier dialogs, so the neutral button
			// is cleared here; setCancelable(false) forces a No or Yes choice.
			mainGame.dialog.setMessage(EndString + "\n\nDuel again?")
					.setNegativeButton("No", retListener)
					.setPositiveButton("Yes", retListener).setNeutralButton(null, null)
					.setCancelable(false).show();
		}
	}

	/**
	 * Any button in the first dialog clears _beginPressed so Begin works again. Multiplayer enters
	 * STATE_BT, shows the bluetooth overlay and hides the score texts, while Single opens a
	 * second, difficulty dialog on the same builder.
	 */
	public static void BeginSelector() {
		SinglePlayerDifficulty = 0;
		DialogInterface.OnClickListener retListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_beginPressed = false;
				switch (which) {
				case Dialog.BUTTON_NEUTRAL: // cancel
					break;
				case Dialog.BUTTON_NEGATIVE: // multiplayer
					GAME_STATE = STATE_BT;
					WDMenuUpdater.showBluetooth = 1;
					menuBluetooth.setAlpha(1f);
					MenuWins.setVisible(false);
					MenuLoss.setVisible(false);
					MenuRank.setVisible(false);
					break;
				case Dialog.BUTTON_POSITIVE: // single player
					DialogInterface.OnClickListener difficultyListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case Dialog.BUTTON_NEUTRAL:
								mainGame.makeToast("Free version only includes 'Easy' difficulty.");
								break;
							case Dialog.BUTTON_NEGATIVE:
								mainGame.makeToast("Free version only includes 'Easy' difficulty.");
								break;
							case Dialog.BUTTON_POSITIVE:
								SinglePlayerDifficulty = 1;
							// The positive case falls through into default, so Easy both sets
							// difficulty 1 and raises GameStartRequested; Normal and Hard only
							// show a toast.
							default:
								GameStartRequested = true;
								break;
							}
						}
					};
					mainGame.dialog
							.setMessage(
									"Spells will be cast at you with a higher-pitched announcer.\n\nDifficulty?")
							.setNegativeButton("Hard", difficultyListener)
							.setPositiveButton("Easy", difficultyListener)
							.setNeutralButton("Normal", difficultyListener)
							.setCancelable(true).show();
					break;
				}
			}
		};
		// Not cancelable, so the user must press one of the three buttons, and that press is what
		// resets _beginPressed.
		mainGame.dialog
				.setMessage(
						"Multiplayer gameplay is best! You can fight Super Wand Duel players.\n\nSingle or Multiplayer game?")
				.setNegativeButton("Multiplayer", retListener)
				.setPositiveButton("Single", retListener)
				.setNeutralButton("Cancel", retListener).setCancelable(false)
				.show();

		// pull up the multiplayer/singleplayer, cancel options.
	}

	public static void ShowMainMenu() {
		GAME_STATE = STATE_MENU;
		_beginPressed = false;
		WDAccelControl.pauseData = true;
		if (menuBluetooth != null)
			menuBluetooth.setAlpha(0f);

		// Static sprites survive between calls, so the scene is emptied first to avoid attaching
		// them twice.
		WandDuelActivity.myScene.clearUpdateHandlers();
		WandDuelActivity.myScene.detachChildren();
		WandDuelActivity.myScene.clearTouchAreas();
		WandDuelActivity.myScene.clearChildScene();

		// ----------------------------------
		// Create sprites if needed

		float buttonSizeX = 0.6f * WandDuelActivity.CAMERA_WIDTH;
		float buttonSizeY = 0.11f * WandDuelActivity.CAMERA_HEIGHT;

		if (menuUpdater == null) {
			menuUpdater = new WDMenuUpdater();
		}

		// Each sprite and text is created only once, on the first call; later calls reuse it.
		if (menuBackground == null) {
			menuBackground = new Sprite(0, 0, WandDuelActivity.trmenuBackground);
			menuBackground.setSize(WandDuelActivity.CAMERA_WIDTH,
					WandDuelActivity.CAMERA_HEIGHT);
			menuBackground.setColor(0, 0, 0);
		}

		if (menuBluetooth == null) {
			menuBluetooth = new Sprite(0, 0, WandDuelActivity.trbluetooth);
			menuBluetooth.setSize(WandDuelActivity.CAMERA_WIDTH,
					WandDuelActivity.CAMERA_HEIGHT);
			menuBluetooth.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			menuBluetooth.setAlpha(0f);
		}

		if (menuBeginButton == null) {
			menuBeginButton = new Sprite(0.2f * WandDuelActivity.CAMERA_WIDTH, 0.3f
					* WandDuelActivity.CAMERA_HEIGHT + 2*buttonSizeY, WandDuelActivity.trmenuBeginButton) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// Reacts only in the menu state and only once until a dialog button clears
					// _beginPressed; returning false leaves the touch unconsumed.
					if (GAME_STATE == STATE_MENU) {
						if (!_beginPressed) {
							_beginPressed = true;
							sndMenuClick.play();
							BeginSelector();
						}
					}
					return false;
				}
			};
			menuBeginButton.setSize(buttonSizeX, buttonSizeY);
			menuBeginButton.setScaleCenter(buttonSizeX * 0.5f, buttonSizeY * 0.5f);
			// Starts at scale 0 around its own centre, so it draws as nothing until it is scaled
			// up.
			menuBeginButton.setScale(0);
		}

		if (menuPracticeButton == null) {
			menuPracticeButton = new Sprite(0.2f * WandDuelActivity.CAMERA_WIDTH, 0.3f
					* WandDuelActivity.CAMERA_HEIGHT + buttonSizeY, WandDuelActivity.trmenuPracticeButton) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (GAME_STATE == STATE_MENU) {
						sndMenuClick.play();
						GAME_STATE = STATE_PRACTICE;
					}
					return false;
				}
			};
			menuPracticeButton.setSize(buttonSizeX, buttonSizeY);
			menuPracticeButton.setScaleCenter(buttonSizeX * 0.5f, buttonSizeY * 0.5f);
			menuPracticeButton.setScale(0);
		}
		
		if (menuHowToButton == null) {
			menuHowToButton = new Sprite(0.2f * WandDuelActivity.CAMERA_WIDTH, 0.3f
					* WandDuelActivity.CAMERA_HEIGHT, WandDuelActivity.trmenuHowToButton) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (GAME_STATE == STATE_MENU) {
						sndMenuClick.play();
						GAME_STATE = STATE_HOWTO;
					}
					return false;
				}
			};
			menuHowToButton.setSize(buttonSizeX, buttonSizeY);
			menuHowToButton.setScaleCenter(buttonSizeX * 0.5f, buttonSizeY * 0.5f);
			menuHowToButton.setScale(0);
		}

		if (MenuWins == null) {
			// The three score lines step down by FONT_SIZE below the Begin button, each starting
			// fully transparent.
			MenuWins = SuperPreloadText(20, 0.31f * WandDuelActivity.CAMERA_HEIGHT + 3*buttonSizeY + 2, "XXX WINS", swordFont);
			MenuWins.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			MenuWins.setColor(0.25f, 1f, 0.25f);
			MenuWins.setAlpha(0f);
		}

		if (MenuLoss == null) {
			MenuLoss = SuperPreloadText(20,
					0.32f * WandDuelActivity.CAMERA_HEIGHT + 3*buttonSizeY + 2
							+ WandDuelActivity.FONT_SIZE, "XXX LOSSES", swordFont);
			MenuLoss.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			MenuLoss.setColor(1f, 0.25f, 0.25f);
			MenuLoss.setAlpha(0f);
		}

		if (MenuRank == null) {
			MenuRank = SuperPreloadText(20,
					0.33f * WandDuelActivity.CAMERA_HEIGHT + 3*buttonSizeY + 2
							+ WandDuelActivity.FONT_SIZE * 2, "RANK: LEGENDARY", swordFont);
			MenuRank.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			MenuRank.setColor(1f, 1f, 1f);
			MenuRank.setAlpha(0f);
		}

		// ----------------------------------
		// Attach children

		WandDuelActivity.myScene.attachChild(menuBackground);
		WandDuelActivity.myScene.attachChild(menuBeginButton);
		WandDuelActivity.myScene.attachChild(menuHowToButton);
		WandDuelActivity.myScene.attachChild(menuPracticeButton);
		WandDuelActivity.myScene.attachChild(menuBluetooth);

		WandDuelActivity.myScene.attachChild(MenuWins);
		MenuWins.setVisible(true);
		WandDuelActivity.myScene.attachChild(MenuLoss);
		MenuLoss.setVisible(true);
		WandDuelActivity.myScene.attachChild(MenuRank);
		MenuRank.setVisible(true);

		WandDuelActivity.myScene.registerUpdateHandler(menuUpdater);

		// WINS, LOSSES, RANK
		SharedPreferences mySettings = mainGame.getSharedPreferences(
				"swordduel", 0);
		// Both counts default to 0 before any result has been recorded.
		int wins = mySettings.getInt("wins", 0), loss = mySettings.getInt(
				"loss", 0);

		MenuWins.setText(Integer.toString(wins) + " WINS");
		MenuLoss.setText(Integer.toString(loss) + " LOSSES");
		MenuRank.setText("FREE VERSION");

		EnableMenuButtons();
	}

	/**
	 * Unlike the other methods, this one is an instance method. It waits in STATE_GAMEWAIT,
	 * empties the scene, and makes TextHealth, the sword, the focus box and the shield anew on
	 * each call, while the background, ice and flash sprites are made once.
	 */
	public void StartGame() {
		GAME_STATE = STATE_GAMEWAIT;
		
		mainGame.runOnUiThread(new ReturnFullScreen());

		if (menuBluetooth != null)
			menuBluetooth.setAlpha(0f);

		WandDuelActivity.myScene.clearUpdateHandlers();
		WandDuelActivity.myScene.clearTouchAreas();
		WandDuelActivity.myScene.clearChildScene();
		WandDuelActivity.myScene.detachChildren();

		TextHealth = SuperPreloadText(WandDuelActivity.CAMERA_WIDTH * 0.14f,
				WandDuelActivity.FONT_YOFFSET + 0.9f * WandDuelActivity.CAMERA_HEIGHT,
				Integer.toString(MyHealth), swordBigFont);
		TextHealth.setColor(1f, 0.25f, 0.25f);

		if (gameBG == null) {
			gameBG = new Sprite(0, 0, WandDuelActivity.trgameBG);
			gameBG.setSize(WandDuelActivity.CAMERA_WIDTH,
					WandDuelActivity.CAMERA_HEIGHT);
		}

		if (gameICE == null) {
			gameICE = new Sprite(0, 0, WandDuelActivity.trice);
			gameICE.setSize(WandDuelActivity.CAMERA_WIDTH,
					WandDuelActivity.CAMERA_HEIGHT);
			gameICE.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			gameICE.setAlpha(0f);
		}

		gameSword = new Sprite(0.3f * WandDuelActivity.CAMERA_WIDTH, 0.07377f * WandDuelActivity.CAMERA_HEIGHT,
				WandDuelActivity.trsword);
		// Before setSize, getHeight returns the texture's own height, which is scaled by
		// CAMERA_HEIGHT/854: the same height at 854 and half of it at 427.
		gameSword.setSize(0.4f * WandDuelActivity.CAMERA_WIDTH, gameSword.getHeight() * WandDuelActivity.CAMERA_HEIGHT/854);
		gameSword.setScaleCenter(gameSword.getWidth() * 0.5f,
				gameSword.getHeight() * 0.5f);
		gameSword.setRotationCenter(gameSword.getWidth() * 0.5f,
				gameSword.getHeight() * 0.5f);

		gameFocus = new Sprite(0.02f * WandDuelActivity.CAMERA_WIDTH,
				0.4848f * WandDuelActivity.CAMERA_HEIGHT, WandDuelActivity.trwbox);
		// The focus box starts at zero size.
		gameFocus.setSize(0, 0);

		gameShield = new Sprite(0.25f * WandDuelActivity.CAMERA_WIDTH, 0.3f * WandDuelActivity.CAMERA_HEIGHT,
				WandDuelActivity.trsshield);
		gameShield.setSize(0.5f * WandDuelActivity.CAMERA_WIDTH, 0.4f * WandDuelActivity.CAMERA_HEIGHT);
		gameShield.setVisible(false);

		if (gameSwordFlash == null) {
			gameSwordFlash = new Sprite(WandDuelActivity.CAMERA_WIDTH/2 - 0.25f*WandDuelActivity.CAMERA_WIDTH,
					WandDuelActivity.CAMERA_HEIGHT/2 - 0.4f*WandDuelActivity.CAMERA_HEIGHT, WandDuelActivity.trswordFlash);
			gameSwordFlash.setSize(0.5f * WandDuelActivity.CAMERA_WIDTH,
					0.25f * WandDuelActivity.CAMERA_HEIGHT);
			gameSwordFlash.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			gameSwordFlash.setAlpha(0f);
		}

		if (gameDamageFlash == null) {
			gameDamageFlash = new Sprite(WandDuelActivity.CAMERA_WIDTH/2 - 0.4f*WandDuelActivity.CAMERA_WIDTH,
					WandDuelActivity.CAMERA_HEIGHT/2 - 0.4f*WandDuelActivity.CAMERA_HEIGHT, WandDuelActivity.trsband);
			gameDamageFlash.setSize(0.8f * WandDuelActivity.CAMERA_WIDTH,
					0.8f * WandDuelActivity.CAMERA_HEIGHT);
			gameDamageFlash.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			gameDamageFlash.setColor(1f, 0.2f, 0.2f);
			gameDamageFlash.setAlpha(0f);
		}

		WandDuelActivity.myScene.attachChild(gameBG);
		WandDuelActivity.myScene.attachChild(gameSword);
		WandDuelActivity.myScene.attachChild(gameFocus);
		WandDuelActivity.myScene.attachChild(gameShield);
		WandDuelActivity.myScene.attachChild(gameICE);
		WandDuelActivity.myScene.attachChild(gameSwordFlash);
		WandDuelActivity.myScene.attachChild(gameDamageFlash);

		// The AI health label exists only in single player.
		if (SinglePlayerDifficulty > 0) {
			TextAIHealth = SuperPreloadText(0,
					WandDuelActivity.FONT_YOFFSET, "AI HEALTH: 10",
					swordFont);
			TextAIHealth.setColor(1f, 0.5f, 0.5f);
			WandDuelActivity.myScene.attachChild(TextAIHealth);
		}
		WandDuelActivity.myScene.attachChild(TextHealth);

		// Registered after clearUpdateHandlers, so during the duel this is the scene's only update
		// handler.
		WandDuelActivity.myScene.registerUpdateHandler(mainGame.castControl);

		// Called after the sprites above exist, since it resets their alpha, rotation and scale.
		PrepareGame();
		if (SinglePlayerDifficulty == 0) {
			AnotherGameWanted++;
			SendNewGameRequest = true;
			// Shows the toast only if the other player had not already asked: 0 becomes 1 here,
			// while 1 becomes 2 with no toast.
			if (AnotherGameWanted < 2)
				mainGame.makeToast("Awaiting other player...");
		} else {
			WDAIPlayer.Reset();
			AnotherGameWanted = 2;
		}
	}

	/**
	 * Resets all per-duel state: health 10, no frost, no focus, an empty spell list, cast
	 * counters, the start timer, hidden effects, and the sword back at rotation 0 and scale 1.
	 */
	public static void PrepareGame() {
		SpellReceived = false;
		MyHealth = 10;
		TextHealth.setText(Integer.toString(MyHealth));
		Buff_Frozen = 0;
		MyFocus = 0;

		// Uses the same lock as HandleIncomingByte, so a byte arriving mid-reset either lands
		// before the clear or after it.
		synchronized (IncomingSpells) {
			IncomingSpells.clear();
		}
		WDCastControl.lastSpell = -1;
		WDCastControl.spellCount = 0;
		StartSoundTimer = START_DELAY;
		WDCastControl.IncomingSpellTimer = 0;

		gameICE.setAlpha(0);
		gameSwordFlash.setAlpha(0);
		gameDamageFlash.setAlpha(0);

		gameSword.setRotation(0);
		gameSword.setScale(1);

		WDAccelControl.ClearHistory();
	}

	public static void GameGreenLight() {
		// Zeroing the counter makes the next round's agreement count start again from 0.
		AnotherGameWanted = 0;
		WDAccelControl.pauseData = false;
		// The ready sound plays as data resumes and the state switches to STATE_GAME.
		PlayAnnouncer(sndReady, false);
		GAME_STATE = STATE_GAME;
	}
}
