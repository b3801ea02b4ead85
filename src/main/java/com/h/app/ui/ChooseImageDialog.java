/*
 * A dialog anchored to the bottom of the screen, with no title, full width, wrap-content height
 * and the `dialogWindowAnim` window animation. `button1` and `button2` both use the single
 * listener given by the caller, which must tell them apart by view id. `button3` only dismisses
 * the dialog.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.landeno.customclient.R;

public class ChooseImageDialog extends Dialog {
	private static final String TAG = "ShareDialog";
	private View.OnClickListener oncliclk;
	
	public ChooseImageDialog(Context context, View.OnClickListener oncliclk) {
		// A theme id of 0 makes `Dialog` use the context's default dialog theme.
		this(context,0, oncliclk);
	}

	public ChooseImageDialog(Context context, int theme, View.OnClickListener oncliclk) {
		super(context, theme);
		this.oncliclk = oncliclk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `requestWindowFeature` has to be called before `setContentView`, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_dlg_chooseimg, null);
		setContentView(view);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		findViewById(R.id.button1).setOnClickListener(oncliclk);
		findViewById(R.id.button2).setOnClickListener(oncliclk);
		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any `RuntimeException` thrown by `dismiss` is swallowed, so pressing the cancel
				// button cannot crash the host.
				try {
					dismiss();
				} catch (RuntimeException e) {
				}
			}
		});
	}
	
}
