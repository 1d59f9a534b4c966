// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
package org.anddev.andengine.sensor.accelerometer;

import org.anddev.andengine.sensor.SensorDelay;

public class AccelerometerSensorOptions {
	private final SensorDelay mSensorDelay;

	public AccelerometerSensorOptions(final SensorDelay pSensorDelay) {
		this.mSensorDelay = pSensorDelay;
	}

	public SensorDelay getSensorDelay() {
		return this.mSensorDelay;
	}
}
