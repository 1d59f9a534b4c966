// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private float mVolume = 1f;
	private float mRate = 1f;

	Sound(final SoundManager pSoundManager, final int pSoundID) {
		this.mSoundManager = pSoundManager;
		this.mSoundID = pSoundID;
	}

	public void play() {
		this.mSoundManager.getSoundPool().play(this.mSoundID, this.mVolume, this.mVolume, 1, 0, this.mRate);
	}

	public void setRate(final float pRate) {
		this.mRate = pRate;
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}
}
