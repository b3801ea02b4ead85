// Stand-in for Umeng share's UMImage: the image of a share, given by its URL.
// Written from this app's calls only.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
