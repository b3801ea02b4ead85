package com.landeno.customclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h.app.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does (build/start.sh runs it): the manifest's launcher activity under
 * Robolectric, following each screen it opens, then prints the screen it reaches and its visible texts.
 * It talks to the stand-ins that build/start.sh has started.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int hop = 0; hop < 5; hop++) {
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("opens " + next.getComponent().getClassName());
			screen = AppTestSupport.open(next);
		}
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getName() + "\nVisible texts:" + texts);
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
