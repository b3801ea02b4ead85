/*
 * Sets up WeChat friends and Moments sharing of the config's apkurl with a fixed title and text,
 * then opens the share dialog at once. Picking a target in the dialog runs share, which records
 * the target in shareobject before posting. The post callback reads that field to report the share
 * and then calls finisDelay. The page button reopens the same dialog after it is dismissed.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

/**
 * Shares the app's download link to WeChat friends or Moments through ShareDialog, and reports a
 * completed share to the server.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private static final String SHARE_TITLE = "示例生活";
	private static final String SHARE_CONTENT = "洗衣取送、家政服务，手机一键下单。";

	private UMSocialService mController;
	private ShareDialog sdl;
	/**
	 * Written in share just before each post and read in its callback; it starts as "1".
	 */
	private String shareobject = "1";

	/**
	 * The dialog is dismissed before posting, so after a failed share only the page button brings
	 * it back.
	 */
	private View.OnClickListener oncliclk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sdl != null && sdl.isShowing()) {
				sdl.dismiss();
			}
			switch (v.getId()) {
			case R.id.imageButton1:
				share(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.imageButton2:
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_app);
		initTopbar(this);
		setTopbarTitle("分享");
		findViewById(R.id.share_app_btn).setOnClickListener(this);

		// Both handlers are added before any postShare, so friends and Moments are both available.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().closeToast();
		UMWXHandler wxHandler = new UMWXHandler(this, HuodongWebViewActivity.WX_APP_ID,
				HuodongWebViewActivity.WX_APPSECRET);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, HuodongWebViewActivity.WX_APP_ID,
				HuodongWebViewActivity.WX_APPSECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// The link is the download address from the config.
		String targetUrl = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().apkurl;
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(SHARE_CONTENT);
		weixinContent.setTitle(SHARE_TITLE);
		weixinContent.setTargetUrl(targetUrl);
		mController.setShareMedia(weixinContent);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(SHARE_CONTENT);
		circleMedia.setTitle(SHARE_TITLE);
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);

		// The dialog opens as soon as the screen is built, without a button press.
		showShareDialog();
	}

	private void showShareDialog() {
		if (sdl == null) {
			sdl = new ShareDialog(this, oncliclk);
		}
		sdl.show();
	}

	/**
	 * WeChat is reported as 1 and Moments as 2, as on the web pages' share.
	 */
	protected void share(SHARE_MEDIA type) {
		// Any type other than WEIXIN_CIRCLE, WEIXIN included, maps to "1".
		shareobject = type == SHARE_MEDIA.WEIXIN_CIRCLE ? "2" : "1";
		mController.postShare(this, type, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(ShareActivity.this, "操作成功.", Toast.LENGTH_SHORT).show();
					submitShareSucess("1", shareobject, SHARE_TITLE);
					finisDelay();
				} else {
					// A share that did not complete leaves the screen open so the user can try
					// again.
					showToast("分享未完成");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_app_btn:
			showShareDialog();
			break;
		default:
			// Other ids go to the BaseActivity onClick.
			super.onClick(v);
			break;
		}
	}
}
