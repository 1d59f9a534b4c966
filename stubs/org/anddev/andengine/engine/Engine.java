// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// It ticks the scene's update handlers on the main looper and hands touches to the scene.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final long mTickMilliseconds;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private Scene mScene;

	private final Runnable mTick = new Runnable() {
		public void run() {
			Engine.this.mHandler.postDelayed(this, Engine.this.mTickMilliseconds);
			if (Engine.this.mScene != null) {
				Engine.this.mScene.onUpdate(Engine.this.mTickMilliseconds / 1000f);
			}
		}
	};

	Engine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		this.mTickMilliseconds = 1000 / pFramesPerSecond;
		this.mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
	}

	public void start() {
		this.mHandler.removeCallbacks(this.mTick);
		this.mHandler.postDelayed(this.mTick, this.mTickMilliseconds);
	}

	public void stop() {
		this.mHandler.removeCallbacks(this.mTick);
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		if (this.mScene != null) {
			this.mScene.onSceneTouchEvent(new TouchEvent(pMotionEvent.getX(), pMotionEvent.getY()));
		}
		return true;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	/** Touches reach the scene the same way with or without a controller. */
	public void setTouchController(final MultiTouchController pTouchController) {
	}
}
