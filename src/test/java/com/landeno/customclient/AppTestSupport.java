package com.landeno.customclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.BackendServer;

/** What the job tests share: the backend stand-in, waiting for replies, starting screens as the app does. */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.stop();
		BackendServer.start(9009);
	}

	/** Each test environment has its own copy of the stand-in's classes, so each frees the port it took. */
	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	/** Runs the main looper (and the time it is asked to wait) until the condition holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another screen and returns that intent. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("a screen started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(type, intent);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		Assert.assertTrue("clickable " + a.getResources().getResourceEntryName(id), v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
