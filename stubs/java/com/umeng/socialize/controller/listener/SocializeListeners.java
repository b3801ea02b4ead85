// Stand-in for Umeng share's SocializeListeners: the callback a share reports to.
// Written from this app's calls only.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/** eCode 200 means the share was done. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
