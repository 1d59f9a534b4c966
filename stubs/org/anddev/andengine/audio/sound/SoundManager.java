// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.audio.sound;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private final SoundPool mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

	SoundPool getSoundPool() {
		return this.mSoundPool;
	}
}
