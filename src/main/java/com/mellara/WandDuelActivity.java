/*
 * Hosts a portrait AndEngine duel game. It builds an engine and camera sized to the screen, loads
 * shared textures, fonts and sounds into public statics that the WD classes read, and hands those
 * classes a back reference through their mainGame fields. AndEngine calls onLoadEngine,
 * onLoadResources, onLoadScene and onLoadComplete in that order, so later steps rely on
 * CAMERA_WIDTH and objects set earlier. Accelerometer samples are copied into WDAccelControl's
 * history arrays. Back presses and Bluetooth dialog results change WDGame and WDBTControl state,
 * and a handler created with the activity shows toasts requested through makeToast.
 */
package com.mellara;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Random;

import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.LimitedFPSEngine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.sensor.SensorDelay;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.AccelerometerSensorOptions;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Registers itself as the accelerometer listener in onLoadResources and again on every onResume,
 * so onAccelerometerChanged below keeps receiving samples.
 */
public class WandDuelActivity extends BaseGameActivity implements IAccelerometerListener {
	
	public static final boolean FREE_VERSION = true;
	
	/**
	 * Obtained once in onLoadEngine and shared statically.
	 */
	public static Vibrator vib;
	
	/**
	 * Screen size in pixels, read in onLoadEngine; the camera, the help background size and the
	 * font scale in onLoadResources all derive from these.
	 */
	public static int CAMERA_WIDTH;
	public static int CAMERA_HEIGHT;
	
	/**
	 * Holds the 480 px baseline only until onLoadResources overwrites it with the width-scaled
	 * size.
	 */
	public static int FONT_SIZE = 30;
	public static int FONT_YOFFSET;

	public static Camera mCamera;
	/**
	 * The single scene returned by onLoadScene, which SetHelpBackground adds sprites beneath.
	 */
	public static Scene myScene;
	
	public static Random rand;
	
	public static float Handed = 9.771f;
	
	public static WDPractice myPractice;
	
	/**
	 * Created in onLoadResources, so the Bluetooth branches of onActivityResult need resources to
	 * have loaded first.
	 */
	public static WDBTControl BTController;
	
	public static WDHowTo myHowTo;
	public static WDGame myGame;
	
	/**
	 * Its contents are replaced by each SetHelpBackground call, so only one help image lives on it
	 * at a time.
	 */
	public static Texture thelp;
	public static Texture tmenuButtons, tmenuBackground, tgameSprites;
	public static Texture tfont;
	public static Texture tBigfont;
	
	public static TextureRegion trhelpBG, trgameBG;
	
	public static Sprite helpBG;
	
	/**
	 * Each region is cut from one of the shared textures at a fixed pixel offset in
	 * onLoadResources.
	 */
	public static TextureRegion trwbox, trice, trsword, trsshield, trswordFlash, trmenuBackground, trmenuBeginButton, trmenuHowToButton, trmenuPracticeButton, trsband, trbluetooth;
	
	
	
	/**
	 * Packs the text under the key "msg", which is the key toaster reads back, and posts it to the
	 * handler instead of building the Toast here.
	 */
	public void makeToast(String msg){
		Message aMsg = toaster.obtainMessage();
    	Bundle b = new Bundle();
    	b.putString("msg", msg);
    	aMsg.setData(b);
    	toaster.sendMessage(aMsg);
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the thread
	 * constructing the activity, so every toast is shown from that thread.
	 */
	public Handler toaster = new Handler(){
    	public void handleMessage(Message msg){
    		String mesg = msg.getData().getString("msg");
    		// The connection-waiting message is shown in the middle of the screen; any other text
    		// uses the default toast position.
    		if(mesg.matches("Awaiting connection...")){
    			Toast tm = Toast.makeText(getBaseContext(), mesg, Toast.LENGTH_LONG);
    			tm.setGravity(Gravity.CENTER, 0, 0);
        		tm.show();
    		} else{
    			Toast.makeText(getBaseContext(),
	                mesg, Toast.LENGTH_LONG).show();
    		}
    	}
    };
	
	/**
	 * Runs after onLoadScene, so the main menu is built on a scene and resources that already
	 * exist.
	 */
	public void onLoadComplete(){
		WDGame.ShowMainMenu();
	}
	
	/**
	 * Loads the named asset onto thelp at its origin and reloads that texture, then puts a
	 * full-screen sprite of it in place of the previous one.
	 */
	public void SetHelpBackground(String Filename){
		trhelpBG = TextureRegionFactory.createFromAsset(thelp, this, Filename, 0, 0);
		this.mEngine.getTextureManager().loadTexture(thelp);
		// Only one help sprite is kept; the previous one is detached before the new one is
		// created.
		if(helpBG != null){
			myScene.detachChild(helpBG);
		}
		helpBG = new Sprite(0,0,trhelpBG);
		helpBG.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		// Scene(1) in onLoadScene gives the scene one child, so normally the else branch runs and
		// the sprite goes under that first child.
		if(myScene.getChildCount() == 0){
			myScene.attachChild(helpBG);
		} else{
			myScene.getFirstChild().attachChild(helpBG);
		}
	}
	
	/**
	 * Built in onLoadResources with this activity as its context.
	 */
	public AlertDialog.Builder dialog;
	
	@Override //GET SCREEN DIMENSIONS, CAMERA, ENGINE, VIBRATOR, MULTI TOUCH
	public LimitedFPSEngine onLoadEngine() {
		
		// Set before anything else so the other classes can call back into this activity while it
		// loads.
		WDBTControl.mainGame = this;
		WDAccelControl.mainGame = this;
		WDCastControl.mainGame = this;
		WDGame.mainGame = this;
		WDMenuUpdater.mainGame = this;
		WDPractice.mainGame = this;
		WDHowTo.mainGame = this;
		
		myGame = new WDGame();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		CAMERA_WIDTH = displayMetrics.widthPixels;
		CAMERA_HEIGHT = displayMetrics.heightPixels;

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		rand = new Random(); 
		
		// The first argument requests fullscreen; FillResolutionPolicy stretches the camera to
		// fill the whole surface.
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), mCamera);
		engineOptions.setNeedsSound(true);
		
		// Caps rendering and updates at 30 frames per second.
		LimitedFPSEngine MyEngine = new LimitedFPSEngine(engineOptions,30);
		
		vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// If multi-touch is unsupported or the check throws, the engine keeps its default touch
		// controller.
		try {
			if(MultiTouch.isSupported(this)) {
				MyEngine.setTouchController(new MultiTouchController());
			}
		} catch (final MultiTouchException e) {}
		
		return MyEngine;
		
	}

	@Override //LETS BT CONTROLLER KNOW WHAT HAS HAPPENED AFTER USER RETURNS FROM ACTIVITY
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		// This case tests whether Bluetooth is now ready rather than reading resultCode; the other
		// two requests act on RESULT_CANCELED.
		case WDBTControl.BT_REQUEST: //Bluetooth enable request
			if(!WDBTControl.BTReady()){
				// Any refused step sets CancelBTRequested and starts nothing further.
				WDGame.CancelBTRequested = true;
			} else{ //If we are here then we have confirmed bluetooth is enabled for this device
				//Finally, begin looking for an opponent
				BTController.FindSecondPlayer();
			}
			break;
		case WDBTControl.BTD_REQUEST: //Discoverable request
			if(resultCode == RESULT_CANCELED){
				WDGame.CancelBTRequested = true;
			} else{
				BTController.startServer();
			}
			break;
		case WDBTControl.BTC_REQUEST: //Device picked to connect to
			if(resultCode == RESULT_CANCELED){
				WDGame.CancelBTRequested = true;
			} else{
				BTController.startClient(data);
			}
			break;
		}
	}

	public WDCastControl castControl;
	
	@Override //SETUP THE COMMON ELEMENTS SUCH AS TEXTURES, BLUETOOTH CONTROL, SOUND EFFECTS
	public void onLoadResources() {
		
		// SensorDelay.GAME gives a faster sample rate than the normal or UI delays.
		enableAccelerometerSensor(this, new AccelerometerSensorOptions(SensorDelay.GAME));
		
		
		castControl =  new WDCastControl();
		WDAccelControl.Init();
		
		// Sizes are powers of two, as the textures in this engine expect.
		thelp = new Texture(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		tmenuButtons = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tmenuBackground = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tgameSprites = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		tfont = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tBigfont = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Every region below must land at its own offset; two regions whose areas overlap on one
		// texture would draw over each other's pixels.
		trgameBG = TextureRegionFactory.createFromAsset(tgameSprites, this, "gfx/swordbg.png", 0, 0);
		trice = TextureRegionFactory.createFromAsset(tgameSprites, this, "gfx/ice.png", 481, 0);
		trwbox = TextureRegionFactory.createFromAsset(tgameSprites, this, "gfx/whitebox.png", 0,855); //Load onto gameSprites texture
		trsword = TextureRegionFactory.createFromAsset(tmenuButtons, this, "gfx/sword.png", 257, 0);
		trsshield = TextureRegionFactory.createFromAsset(tmenuButtons, this, "gfx/block.png", 513, 0);
		trsband = TextureRegionFactory.createFromAsset(tgameSprites, this, "gfx/shield.png", 1020, 0);
		trswordFlash = TextureRegionFactory.createFromAsset(tgameSprites, this, "gfx/swordflash.png", 11,855);
		
		trmenuBackground = TextureRegionFactory.createFromAsset(tmenuBackground, this, "gfx/sd_title.png", 0, 0);
		trbluetooth = TextureRegionFactory.createFromAsset(tmenuBackground, this, "gfx/bluetooth.png", 481, 0);
		
		trmenuBeginButton = TextureRegionFactory.createFromAsset(tmenuButtons, this, "gfx/menu_begin.png", 0, 0);
		// Each button is placed directly below the previous one by adding that region's Y position
		// and height, so the stack follows whatever the image heights are.
		trmenuHowToButton = TextureRegionFactory.createFromAsset(tmenuButtons, this, "gfx/menu_howto.png", 0, trmenuBeginButton.getTexturePositionY() + trmenuBeginButton.getHeight());
		trmenuPracticeButton = TextureRegionFactory.createFromAsset(tmenuButtons, this, "gfx/menu_practice.png", 0, trmenuHowToButton.getTexturePositionY() + trmenuHowToButton.getHeight());
		
		// Relies on CAMERA_WIDTH from onLoadEngine. On a 720 px wide screen 30 becomes 45,
		// FONT_YOFFSET is 6 (6.75 truncated) and the big font is floor(67.5) = 67. The 30 is
		// scaled afresh each time, as a recreated activity finds FONT_SIZE already scaled.
		FONT_SIZE = (int)(30 * (CAMERA_WIDTH / 480.0f));
		FONT_YOFFSET = (int)(FONT_SIZE * 0.15);
		WDGame.swordFont = new Font(tfont, Typeface.createFromAsset(this.getAssets(), "dkcf.ttf"), FONT_SIZE, true, Color.WHITE);
		WDGame.swordBigFont = new Font(tBigfont, Typeface.createFromAsset(this.getAssets(), "dkcf.ttf"), (float)Math.floor(FONT_SIZE * 1.5f), true, Color.WHITE);
		
		// Regions only record positions; the textures and fonts must be handed to the managers
		// before their pixels reach the GPU.
		this.mEngine.getTextureManager().loadTexture(tmenuButtons);
		this.mEngine.getTextureManager().loadTexture(tmenuBackground);
		this.mEngine.getTextureManager().loadTexture(tgameSprites);
		
		this.mEngine.getTextureManager().loadTexture(tfont);
		this.mEngine.getTextureManager().loadTexture(tBigfont);

		this.mEngine.getFontManager().loadFont(WDGame.swordFont);
		this.mEngine.getFontManager().loadFont(WDGame.swordBigFont);
		
		dialog = new AlertDialog.Builder(this);
		// Created after the dialog builder and textures, so it exists before any Bluetooth request
		// result can come back.
		BTController = new WDBTControl();
		
		
		// Each file name below is resolved under the sfx folder.
		SoundFactory.setAssetBasePath("sfx/");
	      // The loads run in order inside one try, so if one throws, the loads after it are
	      // skipped and those sounds stay unset.
	      try {
	    	  WDGame.sndClang1 = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "clang1.ogg");
	    	  WDGame.sndClang2 = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "clang2.ogg");
	    	  WDGame.sndDamage1 = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "damage1.ogg");
	    	  WDGame.sndDamage2 = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "damage2.ogg");
	    	  WDGame.sndUnsheath = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "unsheath.ogg");
	    	  WDGame.sndWhooshFast = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "whooshfast.ogg");
	    	  // Volumes are set only where a sound should play below full level, for example 0.6
	    	  // for the fast whoosh.
	    	  WDGame.sndWhooshFast.setVolume(0.6f);
	    	  WDGame.sndWhooshSlow = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "whooshslow.ogg");
	    	  WDGame.sndWhooshImpale = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "whooshimpale.ogg");
	    	  WDGame.sndWhooshImpale.setVolume(0.6f);
	    	  WDGame.sndBeep = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "blip.ogg");
	    	  WDGame.sndBeep.setVolume(0.5f);
	    	  WDGame.sndBurst = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "burst.ogg");
	    	  WDGame.sndBurst.setVolume(0.3f);
	    	  WDGame.sndMenuClick = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "click.ogg");
	    	  WDGame.sndMenuClick.setVolume(0.2f);
	    	  WDGame.sndDefeat = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "defeat.ogg");
	    	  WDGame.sndDuel = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "duel.ogg");
	    	  WDGame.sndEight = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "eight.ogg");
	    	  WDGame.sndFive = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "five.ogg");
	    	  WDGame.sndFour = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "four.ogg");
	    	  WDGame.sndFreezing = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "freezing.ogg");
	    	  WDGame.sndNine = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "nine.ogg");
	    	  WDGame.sndOne = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "one.ogg");
	    	  WDGame.sndSeven = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "seven.ogg");
	    	  WDGame.sndSix = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "six.ogg");
	    	  WDGame.sndSpark = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "spark.ogg");
	    	  WDGame.sndSpark.setVolume(0.2f);
	    	  WDGame.sndThree = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "three.ogg");
	    	  WDGame.sndTwo = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "two.ogg");
	    	  WDGame.sndVictory = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "victory.ogg");
	    	  // Loads unsheath.ogg a second time as its own Sound object, separate from
	    	  // sndUnsheath.
	    	  WDGame.sndReady = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "unsheath.ogg");
	      } catch(Exception e) { }
		
	}

	@Override //CREATE BLANK SCENES FOR USE BY OTHER MENU/GAME SCREENS TO FILL WITH OBJECTS
	public Scene onLoadScene() {
		// The scene starts with one child entity, which SetHelpBackground later attaches help
		// sprites to.
		myScene = new Scene(1);
		// Points the hardware volume keys at the music stream, the one the game sounds use.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		return myScene;
	}
	
	@Override //PAUSES ANY SENSORS AND SUCH FOR WHEN THE CELLPHONE LOSES FOCUS
	public void onPause() {
		// The sensor is stopped before the engine pauses, and on resume it is restarted only after
		// super.onResume has run.
		this.disableAccelerometerSensor();
		super.onPause();
	}
	
	@Override //ENABLES SENSORS FOR WHEN THE GAME IS REMOVED FROM IDLE/PAUSED STATE
	public void onResume() {
		super.onResume();
		this.enableAccelerometerSensor(this, new AccelerometerSensorOptions(SensorDelay.GAME));
	}
	
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent){
		if(pKeyCode == KeyEvent.KEYCODE_BACK){
			//Handle what to do when back is pressed based on which section of the program we are in
			// Back never reaches the default handler; in states not listed it ends the whole
			// process.
			switch(WDGame.GAME_STATE){
			case WDGame.STATE_BT: //Waiting for a bluetooth connection
				WDGame.CancelBTRequested = true;
				break;
			case WDGame.STATE_GAME:
			case WDGame.STATE_GAMEWAIT: //In a game
				// A first back press in a live duel drops MyHealth to 0; only a later press, or a
				// press while AnotherGameWanted is positive, sets it to -5. For example, with
				// health 40 and AnotherGameWanted 0, one press sets health to 0 and sends nothing,
				// and a second press sets -5 and sends QUIT_GAME.
				if(WDGame.AnotherGameWanted > 0){
					WDGame.AnotherGameWanted = -5;
				} else{
					if(WDGame.MyHealth > 0){
						WDGame.MyHealth = 0;
					} else{
						WDGame.AnotherGameWanted = -5;
					}
				}
				// QUIT_GAME goes out only after a negative value is set and while a Bluetooth link
				// exists; practice with no link changes local state alone.
				if(WDGame.AnotherGameWanted < 0 && WDBTControl.BTConnected != null){
					WDBTControl.BTConnected.sendByte(WDGame.QUIT_GAME);
				}
				break;
			case WDGame.STATE_PRACTICE:
			case WDGame.STATE_HOWTO: //Back to the menu
				// Both screens return to the menu just by changing GAME_STATE.
				WDGame.GAME_STATE = WDGame.STATE_MENU;
				break;
			default:
				System.exit(0);
			}
			return true;
		} else{
			return super.onKeyDown(pKeyCode, pEvent);
		}
	}

	@Override //CONTINUOUS UPDATE WITH NEW ACCELERATION DATA
	public void onAccelerometerChanged(AccelerometerData pAccelerometerData) {
		// While pauseData is set, incoming samples are dropped rather than stored.
		if(!WDAccelControl.pauseData){
			WDAccelControl.Xhistory[WDAccelControl.historyPos] = pAccelerometerData.getX();
			WDAccelControl.Yhistory[WDAccelControl.historyPos] = pAccelerometerData.getY();
			WDAccelControl.Zhistory[WDAccelControl.historyPos] = pAccelerometerData.getZ();
			// The write index moves on after each sample, and historyCollected stops growing once
			// the arrays are full, so it never exceeds HISTORY_COUNT.
			WDAccelControl.historyPos++;
			//History is a ring buffer of 200 samples
			if(WDAccelControl.historyCollected < WDAccelControl.HISTORY_COUNT){
				WDAccelControl.historyCollected++;
			}
			// After the last slot is written, the index returns to 0 and the next sample replaces
			// the oldest one.
			if(WDAccelControl.historyPos >= WDAccelControl.HISTORY_COUNT){
				WDAccelControl.historyPos = 0;
			}
		}
	}
	
}
