// Stand-in for Umeng share's UMSocialService: no share service is reachable here, so every share is
// reported to its listener as not done (a code other than 200). Written from this app's calls only.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** The code a post listener gets: the share was not done. */
	static final int NOT_DONE = 40000;

	private final Config config = new Config();
	private BaseShareContent shareMedia;

	public Config getConfig() {
		return config;
	}

	/** Keeps the content of the last share set up. */
	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_DONE, new SocializeEntity());
	}

	public static class Config {

		/** The stand-in shows no toasts of its own, so there is nothing to switch off. */
		public void closeToast() {
		}
	}
}
