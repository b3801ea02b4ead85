package com.landeno.customclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.h.app.ui.GuideActivity;
import com.h.app.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstLaunchLeadsFromSplashToGuide() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		open(next);
	}
}
