/*
 * Checks that UploadLocatonService sends the device's latest location to the backend for the
 * logged-in user. The location is first simulated on the shadow LocationManager and requested
 * through the app's location manager, and the test waits until getLastestLocaiont returns it. The
 * service is then created and started, its next scheduled alarm is fired at once, and
 * BackendServer is polled until it holds the same coordinates for the account.
 */
package com.h.app.loc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.YxhdCustomApp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.server.BackendServer;

/** The location upload service sends the device's latest fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends AppTestSupport {

	/** As in a fresh process: no location manager or fix left by an earlier test's application. */
	@Before
	public void fresh() throws Exception {
		freshApp();
	}

	@Test
	public void startedServiceSendsTheDevicesLatestFix() throws Exception {
		// The upload is looked up on the server under 13800138000, the account login() signs in,
		// so the service must run while logged in.
		login();
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.657);
		fix.setLongitude(104.081);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation gives the platform manager a location at 30.657, 104.081, stamped with
		// the current time.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		YxhdCustomApp.getApp().getLocationManager().requestLocation(); // as the splash and home screens ask
		waitFor("the fix", () -> YxhdCustomApp.getApp().getLocationManager().getLastestLocaiont() != null);

		ServiceController<UploadLocatonService> service = Robolectric.buildService(UploadLocatonService.class).create().startCommand(0, 1);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Firing the alarm the service scheduled triggers the upload without waiting for its
		// interval to pass.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// Both coordinates must match exactly: {30.657, 104.081} as stored for the account.
		waitFor("location on the server", () -> Arrays.equals(new double[] { 30.657, 104.081 }, BackendServer.userLocation("13800138000")));
		// Destroying the service ends the test so it is not left running.
		service.destroy();
	}
}
