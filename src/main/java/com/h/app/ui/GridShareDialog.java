/*
 * Shows a full-width dialog anchored to the bottom of the screen with up to four share buttons.
 * Each button sits with a matching ll container, and one boolean flag shows or hides both
 * together. All four buttons report clicks to the single listener the caller passes in, so that
 * listener has to tell them apart by the clicked view. The flags are fixed at construction and
 * applied once in onCreate.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.landeno.customclient.R;

/**
 * 分享列表
 */
public class GridShareDialog extends Dialog{

    private static final String TAG = "GridShareDialog";
    private View.OnClickListener oncliclk;
    /**
     * By default the first two targets are shown and the last two hidden; only the seven-argument
     * constructor overrides these.
     */
    private boolean wxVisible = true;
    private boolean wxCircleVisible = true;
    private boolean qqVisible = false;
    private boolean qqZoneVisible = false;

    public GridShareDialog(Context context, int theme, View.OnClickListener oncliclk, boolean wxVisible, boolean wxCircleVisible, boolean qqVisible, boolean qqZoneVisible) {
        super(context, theme);
        this.oncliclk = oncliclk;
        this.wxVisible = wxVisible;
        this.wxCircleVisible = wxCircleVisible;
        this.qqVisible = qqVisible;
        this.qqZoneVisible = qqZoneVisible;
    }

    /**
     * Keeps the default flags, so only imageButton1/ll1 and imageButton2/ll2 appear.
     */
    public GridShareDialog(Context context, int theme, View.OnClickListener oncliclk) {
        super(context, theme);
        this.oncliclk = oncliclk;
    }

    /**
     * With a theme of 0, Dialog falls back to the context's default dialog theme.
     */
    public GridShareDialog(Context context, View.OnClickListener oncliclk) {
        this(context, 0, oncliclk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_grid_dlg_share, null);
        setContentView(layout);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full width with content height, which together with bottom gravity turns the dialog into
        // a bottom sheet.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        findViewById(R.id.imageButton1).setOnClickListener(oncliclk);
        // GONE rather than INVISIBLE, so a hidden button and its container give up their space.
        // For example, qqVisible false collapses imageButton3 and ll3 and leaves the other items
        // in the layout.
        findViewById(R.id.imageButton1).setVisibility(wxVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll1).setVisibility(wxVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.imageButton2).setOnClickListener(oncliclk);
        findViewById(R.id.imageButton2).setVisibility(wxCircleVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll2).setVisibility(wxCircleVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.imageButton3).setOnClickListener(oncliclk);
        findViewById(R.id.imageButton3).setVisibility(qqVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll3).setVisibility(qqVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.imageButton4).setOnClickListener(oncliclk);
        findViewById(R.id.imageButton4).setVisibility(qqZoneVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll4).setVisibility(qqZoneVisible ? View.VISIBLE : View.GONE);
    }
}
