/*
 * Shows activity_test and keeps a reference to its Workspace view, which nothing else here uses.
 */
package com.h.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.h.app.ui.widget.Workspace;
import com.landeno.customclient.R;

public class TestActivity extends Activity{
	Workspace workspace;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		workspace=(Workspace)findViewById(R.id.workspace);
	};
}
