package com.drarovio.edmdancemusicradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher does, optionally with a station list of the test's own. */
final class Launcher {
	private Launcher() {
	}

	static MainActivity launch(String stationsXml) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		if (stationsXml != null) {
			try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "stations_edm.xml"))) {
				out.write(stationsXml.getBytes(StandardCharsets.UTF_8));
			}
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the main looper's tasks one at a time until the condition holds (the playing timer reposts itself). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(2);
			} else {
				looper.runOneTask();
			}
		}
	}
}
