// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.sensor;

import android.hardware.SensorManager;

public enum SensorDelay {
	GAME(SensorManager.SENSOR_DELAY_GAME);

	private final int mDelay;

	SensorDelay(final int pDelay) {
		this.mDelay = pDelay;
	}

	public int getDelay() {
		return this.mDelay;
	}
}
