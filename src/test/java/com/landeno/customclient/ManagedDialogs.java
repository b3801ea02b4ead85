package com.landeno.customclient;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Set for all tests in robolectric.properties: Robolectric's Activity shadow builds managed dialogs with
 * onCreateDialog(int) only, where Android calls onCreateDialog(int, Bundle), which some screens override;
 * Android's own code runs here.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Real.class, real).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Real.class, real).dismissDialog(id);
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}
}
