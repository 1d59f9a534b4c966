// Stand-in for AndEngine (GLES1), which no registry serves: only what the game calls; it draws nothing.
// onCreate loads engine, resources and scene, then onLoadComplete; the engine ticks between
// onResume and onPause, and a plain View hands its touches to the engine.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.AccelerometerSensorOptions;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;

/**
 * Drives one engine through the activity lifecycle and turns raw accelerometer readings into
 * AccelerometerData for one listener at a time; loading happens in onCreate here, whereas
 * AndEngine loads resources and the scene on the first resume.
 */
public abstract class BaseGameActivity extends Activity {
	protected Engine mEngine;
	private SensorEventListener mAccelerometerListener;

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onLoadEngine();
		this.onLoadResources();
		this.mEngine.setScene(this.onLoadScene());
		this.setContentView(new View(this) {
			@Override
			public boolean onTouchEvent(final MotionEvent pMotionEvent) {
				return BaseGameActivity.this.mEngine.onTouchEvent(pMotionEvent);
			}
		});
		this.onLoadComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mEngine.start();
	}

	@Override
	protected void onPause() {
		this.mEngine.stop();
		super.onPause();
	}

	public SoundManager getSoundManager() {
		return this.mEngine.getSoundManager();
	}

	public boolean enableAccelerometerSensor(final IAccelerometerListener pAccelerometerListener, final AccelerometerSensorOptions pAccelerometerSensorOptions) {
		this.disableAccelerometerSensor();
		final SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			return false;
		}
		this.mAccelerometerListener = new SensorEventListener() {
			public void onSensorChanged(final SensorEvent pEvent) {
				pAccelerometerListener.onAccelerometerChanged(new AccelerometerData(pEvent.values[0], pEvent.values[1], pEvent.values[2]));
			}

			public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
			}
		};
		return sensorManager.registerListener(this.mAccelerometerListener, accelerometer, pAccelerometerSensorOptions.getSensorDelay().getDelay());
	}

	public boolean disableAccelerometerSensor() {
		if (this.mAccelerometerListener == null) {
			return false;
		}
		((SensorManager) this.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this.mAccelerometerListener);
		this.mAccelerometerListener = null;
		return true;
	}
}
