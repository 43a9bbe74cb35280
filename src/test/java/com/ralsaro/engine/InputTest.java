/*
 * Checks how touches, keys and accelerometer readings pass from Android into the engine. Before
 * each test a fake accelerometer is added to Robolectric's sensor manager, so readings can be
 * pushed to whatever listeners are registered. Touches are built as MotionEvents and dispatched to
 * the activity's view. The tests cover the order and form of the native touch and key calls, and
 * that readings reach the engine only while a positive rate is set. They also check that tilt
 * flips the requested landscape orientation and that listener registration follows the rate and
 * the activity's pause and resume.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputTest extends EngineTestBase {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
	}

	/**
	 * Sends one x, y, z reading to every listener registered for the fake accelerometer; with none
	 * registered, nothing reaches the engine.
	 */
	private void reading(float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
	}

	/**
	 * Builds one MotionEvent from x, y pairs: pointer i gets id i and the i-th pair. For example,
	 * 11, 21, 50, 60 makes two pointers with ids 0 and 1. An odd trailing value is dropped by the
	 * halving.
	 */
	private void touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesAndKeysReachTheEngineOnTheGlThread() throws Exception {
		start();
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 11, 21, 50, 60);
		// The pointer index 1 is shifted into the action bits, marking the second pointer as the
		// one going up.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 50, 60);
		touch(MotionEvent.ACTION_UP, 12, 22);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// Waits for the final key-up message before reading the list, so the check does not run
		// ahead of the last call.
		awaitEngine("GameSurfaceView.nativeKey(true, 21)");

		List<String> calls = new ArrayList<>();
		for (String message : engine())
			if (message.startsWith("GameSurfaceView."))
				calls.add(message);
		// Each pointer of a multi-pointer event becomes its own call with the pointer id first,
		// and keycode 21 is logged false for the press and true for the release.
		assertEquals(Arrays.asList(
				"GameSurfaceView.nativeTouch(0, 0, 10.0, 20.0, 0)",
				"GameSurfaceView.nativeTouch(0, 2, 11.0, 21.0, 0)",
				"GameSurfaceView.nativeTouch(1, 2, 50.0, 60.0, 0)",
				"GameSurfaceView.nativeTouch(0, 3, 11.0, 21.0, 0)",
				"GameSurfaceView.nativeTouch(1, 3, 50.0, 60.0, 0)",
				"GameSurfaceView.nativeTouch(0, 1, 12.0, 22.0, 0)",
				"GameSurfaceView.nativeKey(false, 21)",
				"GameSurfaceView.nativeKey(true, 21)"), calls);
	}

	@Test
	public void readingsReachTheEngineWhileARateIsSet() {
		start();
		reading(1, 2, 3);
		// No rate has been set yet, so this reading must not lead to any SensorHandler call.
		assertNull(lastEngine("SensorHandler."));
		SensorHandler.SetAccelerometerRate(60);
		reading(1.5f, 2, 9.8f);
		// Values are logged to two decimals, so 1.5f shows as 1.50.
		assertEquals("SensorHandler.nativeAccelerate(1.50, 2.00, 9.80)", lastEngine("SensorHandler."));
		SensorHandler.SetAccelerometerRate(0);
		// After the rate goes back to 0, this reading must leave the last logged call at the
		// earlier values.
		reading(4, 5, 6);
		assertEquals("SensorHandler.nativeAccelerate(1.50, 2.00, 9.80)", lastEngine("SensorHandler."));
	}

	@Test
	public void tiltTurnsToReverseLandscapeAndBack() {
		// Only the reading decides the request: each check follows one reading, and a reading
		// outside both ranges must keep the previous request.
		start();
		reading(0, 9.8f, 0); // 0 degrees
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		reading(0, -9.8f, 0); // 180 degrees
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		reading(0, 9.8f, 0); // 0 degrees
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		reading(9.8f, 0, 0); // 270 degrees: between the ranges, no change
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void theListenerIsRegisteredOnlyWhileAPositiveRateIsSetAndTheActivityRuns() {
		start();
		SensorHandler handler = EngineActivity.sSensorHandler;
		assertFalse(sensors.hasListener(handler));
		// Setting the same rate twice must still leave the handler registered for the
		// accelerometer. Pause removes it and resume restores it while the rate is positive, but
		// after rate 0 a pause and resume must not bring it back.
		SensorHandler.SetAccelerometerRate(30);
		SensorHandler.SetAccelerometerRate(30);
		assertTrue(sensors.hasListener(handler, accelerometer));
		controller.pause();
		assertFalse(sensors.hasListener(handler));
		controller.resume();
		assertTrue(sensors.hasListener(handler, accelerometer));
		SensorHandler.SetAccelerometerRate(0);
		assertFalse(sensors.hasListener(handler));
		controller.pause().resume();
		assertFalse(sensors.hasListener(handler));
	}
}
