/*
 * Checks what the renderer sends to the engine as the GL surface is created, resized and drawn,
 * and that too small a screen warns without stopping startup. The renderer callbacks are called
 * directly with null GL objects, and only GameRenderer messages are collected, in the order they
 * were logged.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends EngineTestBase {
	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void firstSurfaceInitsTheEngineAndLaterOnesReload() {
		start();
		assertTrue(activity.mView.isShown());
		GameRenderer renderer = activity.mRenderer;
		// The first creation must send nativeInit with the APK path, the files directory and the
		// expansion file name, and nothing else may come before the resize and the render.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		String files = activity.getFilesDir().toString();
		String apk = activity.getApplicationInfo().sourceDir;
		assertEquals("GameRenderer.nativeInit(" + apk + ", " + files + ", " + EngineActivity.getMainExpansionAPKFileName() + ")", rendererCalls().get(0));
		assertTrue(EngineActivity.getMainExpansionAPKFileName().endsWith("main.1.com.ralsaro.engine.obb"));
		assertEquals("GameRenderer.nativeResize(800, 480)", rendererCalls().get(1));
		assertEquals("GameRenderer.nativeRender()", rendererCalls().get(2));
		idle();
		// 800 by 480 at mdpi must raise no warning dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second creation must reload GL resources instead of starting again, adding exactly one
		// call.
		renderer.onSurfaceCreated(null, null);
		assertEquals("GameRenderer.nativeReloadGLResources()", rendererCalls().get(3));
		assertEquals(4, rendererCalls().size());
	}

	private static List<String> rendererCalls() {
		List<String> calls = new ArrayList<>();
		for (String message : engine())
			if (message.startsWith("GameRenderer."))
				calls.add(message);
		return calls;
	}

	@Test
	public void smallScreenWarnsAndStartGoesOn() {
		start();
		activity.mRenderer.onSurfaceCreated(null, null);
		// 470 by 320 must bring up a warning, yet the resize must still reach the engine.
		activity.mRenderer.onSurfaceChanged(null, 470, 320);
		idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(warning);
		assertTrue(warning.isShowing());
		assertTrue(engine().contains("GameRenderer.nativeResize(470, 320)"));
	}
}
