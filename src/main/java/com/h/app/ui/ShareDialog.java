/*
 * Shows a full-width dialog anchored to the bottom of the screen with two image buttons. Both
 * buttons report to the one listener given by the caller, which tells them apart by view id. The
 * two-argument constructor passes theme 0, which selects the default dialog theme.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.landeno.customclient.R;

public class ShareDialog extends Dialog {

	private static final String TAG = "ShareDialog";
	private View.OnClickListener oncliclk;

	public ShareDialog(Context context, View.OnClickListener oncliclk) {
		this(context, 0,oncliclk);
	}

	public ShareDialog(Context context,int theme, View.OnClickListener oncliclk) {
		super(context, theme);
		this.oncliclk = oncliclk;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, so it follows super.onCreate but precedes the inflate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dlg_share, null);
		setContentView(view);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.imageButton1).setOnClickListener(oncliclk);
		findViewById(R.id.imageButton2).setOnClickListener(oncliclk);
	}
	
	
}
