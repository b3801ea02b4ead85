/*
 * Collects three star ratings and a text, sends them with the orderid, and then may offer to share
 * the rating to WeChat. A click on submit does one of three things: it warns about ratings below
 * full, it submits, or, once a share was offered, it only reopens the share dialog. shareOffered
 * is the state that switches between these. The success reply sets the result, then offerShare
 * locks the form, loads the server's share content into the share controller and asks the user. A
 * completed share reports evaluateid, saved by offerShare, to the server.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.landeno.customclient.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Rates a finished wash order (extras orderid and canrewash). A successful rating returns
 * RESULT_OK with the starting intent, so the detail reloads that orderid. When the server offers
 * a share (isshare 1) the rating can be shared to WeChat, and a done share is reported.
 */
public class PingjiaOrderActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "PingjiaOrderActivity";

	private RatingBar wash_zhiliang;
	private RatingBar wash_sudu;
	private RatingBar wash_taidu;
	private EditText wash_content;
	private Button btn_submit;
	private Button btn_submit_washagain;
	private String orderid;
	private Dialog warnDialog;
	/**
	 * One client is shared by the rating request and the share report.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private UMSocialService mController;
	private GridShareDialog sdl;
	/** Set once the server offered a share: the submit button then reopens the share dialog. */
	private boolean shareOffered = false;
	/**
	 * Filled from the rating reply in offerShare and read by submitEvaShareSucess; it stays null
	 * until a share is offered.
	 */
	private String evaluateid;

	/**
	 * Handles the share grid's buttons: the dialog is closed first, then imageButton1 shares to
	 * WeChat friends and imageButton2 to Moments.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wash_pingjia);
		initTopbar(this);
		setTopbarTitle("我要评价");
		// getStringExtra gives null when the extra is missing, and orderid is then sent as is in
		// the rating request.
		orderid = getIntent().getStringExtra("orderid");
		wash_zhiliang = (RatingBar) findViewById(R.id.wash_zhiliang);
		wash_sudu = (RatingBar) findViewById(R.id.wash_sudu);
		wash_taidu = (RatingBar) findViewById(R.id.wash_taidu);
		wash_content = (EditText) findViewById(R.id.wash_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_submit_washagain = (Button) findViewById(R.id.btn_submit_washagain);
		btn_submit_washagain.setOnClickListener(this);
		// An order that can be rewashed offers it instead of a low rating.
		btn_submit_washagain.setVisibility(getIntent().getIntExtra("canrewash", 0) == 0
				? View.INVISIBLE : View.VISIBLE);

		// The controller gets both WeChat handlers, friends and Moments (setToCircle), before any
		// share content exists; offerShare adds the content later.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().closeToast();
		UMWXHandler wxHandler = new UMWXHandler(this, HuodongWebViewActivity.WX_APP_ID,
				HuodongWebViewActivity.WX_APPSECRET);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, HuodongWebViewActivity.WX_APP_ID,
				HuodongWebViewActivity.WX_APPSECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// After a share offer the rating is already saved, so this button never submits a
			// second time.
			if (shareOffered) {
				showShareDialog();
			} else if ((int) wash_zhiliang.getRating() != 5 || (int) wash_sudu.getRating() != 5
					|| (int) wash_taidu.getRating() != 5) {
				// Ratings are cut to int before the check, so 4.5 stars counts as 4. Any of the
				// three below 5 brings the warning, and only three full ratings submit directly.
				showWarnDialog();
			} else {
				submit();
			}
			break;
		case R.id.btn_submit_washagain:
			// The rewash screen gets the same orderid this rating was for.
			UIUtils.startRewashBy999FaDanHuodongActivity(this, orderid);
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}

	private void showWarnDialog() {
		// Built once. Its confirm button calls submit, which still checks the text.
		if (warnDialog == null) {
			warnDialog = createSimpleOkCacelDialog("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			}, "取消", null, "亲，评价前一定确认相关服务是否到位！如有任何问题，请联系客服或者要求反洗。评价后，小吉视为您对本次服务无争议的确认！", "请注意！");
		}
		warnDialog.show();
	}

	private void submit() {
		String info = wash_content.getText().toString();
		// Text of only line breaks and spaces counts as empty: "\r\n  " loses the \r, trims to ""
		// and stops with a toast before any request.
		if (TextUtils.isEmpty(info.replace("\r", "").trim())) {
			showToast("还是写点内容吧！");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		// Ratings go as whole numbers: attitude from wash_taidu, dispatch from wash_sudu and wash
		// from wash_zhiliang.
		params.put("attitude", (int) wash_taidu.getRating());
		params.put("dispatch", (int) wash_sudu.getRating());
		params.put("wash", (int) wash_zhiliang.getRating());
		params.put("content", info);
		Logger.i(TAG, params.toString());
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络不给力！");
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// The result is set before any share step, so leaving through the share dialog
				// still tells the caller to reload.
				setResult(RESULT_OK, getIntent());
				showToast(response.optString("msg"));
				// Only isshare 1 keeps the screen open for the share offer; any other value, or a
				// missing one, goes to finisDelay.
				if (response.optInt("isshare") == 1) {
					offerShare(response);
				} else {
					finisDelay();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				// A refused rating only shows the server's message; the form stays editable for
				// another try.
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.D23_custom(this, asyncHttpClient, params, response);
	}

	/**
	 * The rating is saved: the form is locked and the server's share content is offered.
	 */
	private void offerShare(JSONObject response) {
		shareOffered = true;
		evaluateid = response.optString("evaluateid");
		btn_submit.setText("继续分享");
		btn_submit_washagain.setVisibility(View.INVISIBLE);
		// The inputs are disabled because the rating is stored; from now on the button only opens
		// the share dialog.
		wash_content.setEnabled(false);
		wash_zhiliang.setEnabled(false);
		wash_sudu.setEnabled(false);
		wash_taidu.setEnabled(false);

		String title = response.optString("title");
		String content = response.optString("content");
		String linkurl = response.optString("linkurl");
		// One image object from imgurl serves both the friends and the Moments content.
		UMImage urlImage = new UMImage(this, response.optString("imgurl"));
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(linkurl);
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		circleMedia.setTargetUrl(linkurl);
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);

		// This dialog is not kept, so each call builds a new one. Declining calls finisDelay, and
		// accepting opens the share grid.
		createSimpleOkCacelDialog("我要分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		}, "不分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finisDelay();
			}
		}, response.optString("sharenotice"), "分享").show();
	}

	private void showShareDialog() {
		// The grid dialog is built on first use and reused afterwards.
		if (sdl == null) {
			sdl = new GridShareDialog(this, 0, oncliclk, true, true, false, false);
		}
		sdl.show();
	}

	private void share(SHARE_MEDIA type) {
		// Codes other than 200 do nothing here, so the screen stays and the submit button can
		// reopen the share dialog.
		mController.postShare(this, type, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only a done share (200) is reported; the screen then closes.
				if (eCode == 200) {
					Toast.makeText(PingjiaOrderActivity.this, "操作成功.", Toast.LENGTH_SHORT).show();
					submitEvaShareSucess();
					finisDelay();
				}
			}
		});
	}

	/**
	 * The report has no progress or failure handling; its reply is only logged.
	 */
	private void submitEvaShareSucess() {
		RequestParams params = new RequestParams();
		params.put("evaluateid", evaluateid);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.d(TAG, response.toString());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.d(TAG, response.toString());
			}
		};
		YxhdHttpImpl.usershareevaluate(this, asyncHttpClient, params, response);
	}
}
