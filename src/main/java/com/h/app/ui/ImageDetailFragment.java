/*
 * Shows one picture with its caption in a fragment built by newInstance, which packs url, urlType
 * and info into the arguments bundle. onCreate unpacks them, onCreateView inflates the layout,
 * keeps the ImageView and fills the caption, and onActivityCreated then loads the picture into
 * that kept view, so the view must exist before loading starts.
 */
package com.h.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeno.customclient.R;

import java.io.File;

/**
 * One page of ImageDetailActivity: the picture and its info text. urlType 1 is a remote picture
 * loaded through the activity's ImageLoader; urlType 0 is a local file path or URI.
 */
public class ImageDetailFragment extends Fragment {

	private String url;
	private int urlType;
	private String info;
	private ImageView imageView;

	public static ImageDetailFragment newInstance(String url, int urlType, String info) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putInt("urlType", urlType);
		args.putString("info", info);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			url = getArguments().getString("url");
			// A missing urlType reads as 1, so the picture is then treated as remote.
			urlType = getArguments().getInt("urlType", 1);
			info = getArguments().getString("info");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		TextView tv = (TextView) v.findViewById(R.id.info);
		tv.setText(TextUtils.isEmpty(info) ? "" : info);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty url leaves the ImageView blank, and no loader call is made.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The cast requires the host to be ImageDetailActivity; any other activity throws
		// ClassCastException here.
		if (urlType == 1) {
			((ImageDetailActivity) getActivity()).getImageLoader().get(url, imageView,
					getResources().getDrawable(R.drawable.defalut));
		} else {
			imageView.setImageURI(url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url));
		}
	}
}
