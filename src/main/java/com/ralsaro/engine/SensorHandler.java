/*
 * Forwards accelerometer readings to native code and, when enabled, flips a landscape activity
 * between landscape and reverse landscape by device angle. Accelerometer listening is driven by
 * setFrequency, which can be reached statically through sInstance, the most recently constructed
 * handler. resume and pause re-register or drop both listeners along with the activity lifecycle.
 */
package com.ralsaro.engine;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class SensorHandler implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private int mSensorFrequency = 0;
	/**
	 * Tracks whether this object is registered with the SensorManager, so that resume does not
	 * register twice.
	 */
	boolean listening = false;
	private OrientationEventListener mOrientationListener;
	private boolean mLandscape;
	private int mCurrentOrientation;

	/**
	 * Set by each constructor, so SetAccelerometerRate acts on the latest handler and throws a
	 * NullPointerException if none has been built.
	 */
	static SensorHandler sInstance;
	
	public SensorHandler(SensorManager sensorManager, boolean isOrientationNATV, boolean isLandscape) {
		sInstance = this;
		mSensorManager = sensorManager;
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mLandscape = isLandscape;
		
		if (isOrientationNATV) {
			mOrientationListener= new OrientationEventListener(EngineActivity.getInstance()) {
				@Override
				public void onOrientationChanged(int orientation) {
					if (orientation == ORIENTATION_UNKNOWN) {
						return;
					}

					// From LANDSCAPE, an angle strictly between 150 and 210 switches to reverse.
					// From any other orientation, 0 to 29 or above 330 switches back. The gaps
					// between the ranges keep the orientation from flapping near the edges.
					if (mLandscape) {
						if ( mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							if (orientation > 150 && orientation < 210) {
								EngineActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							}
						} else {
							if ( ( orientation < 30 && orientation >= 0) || orientation > 330 ){
								EngineActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							}
						}
					}
				}
			};
			// The starting state is whatever orientation the activity currently requests.
			mCurrentOrientation = EngineActivity.getInstance().getRequestedOrientation();
			mOrientationListener.enable();
		}
	}

	public void resume() {
		// Registers only if a positive rate was set earlier.
		if (mSensorFrequency > 0 && !listening) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			listening = true;
		}
		if(mOrientationListener != null){
			mOrientationListener.enable();
		}
	}

	public void pause() {
		if (listening) {
			mSensorManager.unregisterListener(this);
			listening = false;
		}
		if(mOrientationListener != null){
			mOrientationListener.disable();
		}

	}

	private static native void nativeAccelerate(float x, float y, float z);

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The raw x, y and z values go to native code unchanged.
			nativeAccelerate(event.values[0], event.values[1], event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Any positive rate maps to the same game delay; the value of rate sets no finer interval.
	 */
	private int rateToType(final int rate) {
		if (rate > 0) {
			return SensorManager.SENSOR_DELAY_GAME;
		} else {
			return -1;
		}
	}

	public void setFrequency(final int rate) {
		// A repeated rate is ignored. A new rate first unregisters, then registers again only if
		// it is positive, so 0 turns the sensor off.
		if (rate != mSensorFrequency) {
			if (listening) {
				mSensorManager.unregisterListener(this);
			}
			mSensorFrequency = rate;
			if (mSensorFrequency > 0) {
				mSensorManager.registerListener(this, mAccelerometer, rateToType(rate));
				listening = true;
			}
		}
	}

	public static void SetAccelerometerRate(int rate) {
		sInstance.setFrequency(rate);
	}
}
