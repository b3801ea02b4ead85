/*
 * Lets a user rate a finished car-wash order on three star bars, write a review, attach up to
 * three photos and submit them, then optionally share the result. Photos come from the album or
 * camera through a managed chooser dialog, and onActivityResult hands each path to savePic.
 * savePic rotates, rescales and saves a copy, appends it to subpictures, and refreshPicPanel then
 * redraws the thumbnails. When the server answers a submit with isshare 1, the form locks and a
 * share prompt leads through shareNormal and setShare to the Umeng SDK, whose success callback
 * reports the evaluation id back. tmpPath survives recreation through the saved-instance bundle.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.SendTucaoActivity.Picture;
import com.h.app.util.BitmapUtils;
import com.h.app.util.CameraPhotoUtils;
import com.h.app.util.FileUtils;
import com.h.app.util.UIUtils;
import com.h.app.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.landeno.customclient.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class CarPingjiaOrderActivity extends BaseActivity implements
		View.OnClickListener {

	String TAG = "CarPingjiaOrderActivity.CLASS";
	/**
	 * Request code for the rewash screen. It differs from the two picker codes, so
	 * onActivityResult never mistakes a rewash result for a photo.
	 */
	private static final int REWASH_REQUEST = 10789;
	private RatingBar wash_sudu;
	private RatingBar wash_zhiliang;
	private RatingBar wash_taidu;
	private int speed = 5;
	private int service = 5;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private int canrewash = 0;
	private EditText wash_content;
	String orderid;
	/**
	 * Holds only the single "add more" tile seeded in onCreate; refreshPicPanel draws one add
	 * button per entry here.
	 */
	private ArrayList<Picture> pictures = new ArrayList<SendTucaoActivity.Picture>(
			4);
	/**
	 * Photos the user has picked, in the order they are uploaded as img1, img2, img3.
	 */
	private ArrayList<Picture> subpictures = new ArrayList<SendTucaoActivity.Picture>(
			3);

	/** 创建用来与二级窗口比对的rquestCode */
	private static final int PICK_FROM_PICTURE = 12530;
	private static final int PICK_FROM_CAMERA = 12531;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	private ContentResolver mContentResolver;
	private Dialog phoneDialg;
	protected String evaluateid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_pingjia);
		// Restores the camera target path so a camera result that arrives after the activity was
		// recreated can still find its file.
		if (savedInstanceState != null) {
			tmpPath = savedInstanceState.getString("tmpPath");
		}
		image_can = (LinearLayout) findViewById(R.id.image_can);
		inflater = LayoutInflater.from(this);
		mContentResolver = getContentResolver();
		// The panel needs image_can and inflater, which are set just above, before refreshPicPanel
		// can run; the list starts with exactly one add tile.
		pictures.clear();
		Picture addmore = new Picture();
		addmore.id = 0;
		addmore.url = null;
		addmore.type = SendTucaoActivity.GridPicAdapter.type_addmore;
		pictures.add(addmore);
		refreshPicPanel();
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		canrewash = intent.getIntExtra("canrewash", 0);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		btn_submit_washagain = (Button) findViewById(R.id.btn_submit_washagain);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit_washagain.setOnClickListener(this);
		// canrewash defaults to 0 when the extra is absent, which hides the rewash button.
		if (canrewash == 0) {
			btn_submit_washagain.setVisibility(View.INVISIBLE);
		} else {
			btn_submit_washagain.setVisibility(View.VISIBLE);
		}
		initAllview();
		initTopbar(this);
		setTopbarTitle("我要评价");
		initShareConfig();
	}

	/**
	 * Registers four Umeng platforms that share one WeChat app id: WeChat, WeChat Moments (the
	 * same handler type with setToCircle), QQ and QZone.
	 */
	private void initShareConfig() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().closeToast();
		String appId = WX_APP_ID;
		String appSecret = WX_APPSECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 添加QQ空间平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	private UMSocialService mController;

	String sharetype = "1";
	String shareobject = "2";

	/**
	 * Maps the platform to a code in shareobject (WeChat 1, Moments 2, QQ 3, QZone 4, anything
	 * else 1) and posts the content prepared by setShare.
	 */
	protected void share(SHARE_MEDIA meidatype) {

		shareobject = "1";
		if (meidatype == SHARE_MEDIA.WEIXIN) {
			shareobject = "1";

		} else if (meidatype == SHARE_MEDIA.WEIXIN_CIRCLE) {
			shareobject = "2";

		} else if (meidatype == SHARE_MEDIA.QQ) {
			shareobject = "3";

		} else if (meidatype == SHARE_MEDIA.QZONE) {
			shareobject = "4";

		} else {
			shareobject = "1";

		}
		mController.postShare(this, meidatype, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only a 200 result counts as a successful share; it then reports evaluateid,
				// which submit stored from the server reply.
				if (eCode == 200) {
					Toast.makeText(CarPingjiaOrderActivity.this, "操作成功.",
							Toast.LENGTH_SHORT).show();
					submitEvaShareSucess(evaluateid);
				}
			}
		});
	}

	/**
	 * Tells the server which evaluation was shared; a network failure is ignored, and either
	 * server verdict shows its msg.
	 */
	public void submitEvaShareSucess(String evaluateid) {
		RequestParams params = new RequestParams();
		params.put("evaluateid", evaluateid);
		Logger.i(TAG, params.toString());
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {

			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.d(TAG, response.toString());
				showToast(response.optString("msg"));
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
				Logger.d(TAG, response.toString());
			}
		};
		YxhdHttpImpl.carservice_usershareevaluate(this, asyncHttpClient,
				params, response);
	}

	/**
	 * The arguments are reordered on each hop. Traced from submit: setShare receives the server
	 * title as shareyqm, its content as url, the image as imgUrl and linkurl as content.
	 */
	private void shareNormal(String shareyqm, String imgUrl, String url,
			String content) {
		setShare(content, shareyqm, imgUrl, url);
		// The dialog's platform buttons are routed to oncliclk.
		sdl = new GridShareDialog(this, 0, oncliclk, false, true, false, true);
		if (sdl != null) {
			sdl.show();
		}
	}

	public GridShareDialog sdl;
	private View.OnClickListener oncliclk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before sharing; a RuntimeException from dismiss is ignored
			// so the share still goes ahead.
			int id = v.getId();
			if (sdl != null) {
				if (sdl.isShowing()) {
					try {
						sdl.dismiss();
					} catch (RuntimeException e) {

					}

				}
			}
			switch (id) {
			case R.id.imageButton1:

				share(SHARE_MEDIA.WEIXIN);

				break;
			case R.id.imageButton2:

				share(SHARE_MEDIA.WEIXIN_CIRCLE);

				break;

			case R.id.imageButton3:

				share(SHARE_MEDIA.QQ);

				break;
			case R.id.imageButton4:

				share(SHARE_MEDIA.QZONE);

				break;

			default:
				break;
			}

		}
	};
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static final String WX_APPSECRET = "YOUR_WX_APP_SECRET";
	private LayoutInflater inflater;
	private LinearLayout image_can;
	private Button btn_submit_washagain;
	private Button btn_submit;

	String sharetitle;

	/**
	 * Builds the same text, title, image and target link for all four platforms, reusing one
	 * UMImage; setShare must run before share so postShare has content to send.
	 */
	protected void setShare(String shareyqm, String url, String imgUrl,
			String content) {

		sharetitle = url;
		// 设置微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareyqm);
		weixinContent.setTitle(url);
		weixinContent.setTargetUrl(content);
		UMImage urlImage = new UMImage(this, imgUrl);
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);
		// 设置微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareyqm);
		circleMedia.setTitle(url);
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(content);
		mController.setShareMedia(circleMedia);
		// 设置QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareyqm);
		qqShareContent.setTitle(url);
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setTargetUrl(content);
		mController.setShareMedia(qqShareContent);
		// 设置QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareyqm);
		qzone.setTargetUrl(content);
		qzone.setTitle(url);
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);
	}

	/**
	 * Rebuilds the whole strip from scratch on every change. A picked photo whose thumbnail fails
	 * to decode is not drawn but still counts toward the three-photo limit below.
	 */
	private void refreshPicPanel() {
		image_can.removeAllViews();
		int len = subpictures.size();
		for (final Picture pic : subpictures) {
			View v = inflater.inflate(R.layout.view_image_pic_item, null);
			ImageView imgview = (ImageView) v.findViewById(R.id.imageView1);
			String path = pic.url;
			if (!TextUtils.isEmpty(path)) {
				Bitmap bm = BitmapUtils.makeBitmapThumb(path);
				if (bm != null) {
					image_can.addView(v);
					v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
					v.findViewById(R.id.delete).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removing by object identity and redrawing brings the add
									// tile back once fewer than three photos remain.
									subpictures.remove(pic);
									refreshPicPanel();
								}
							});
					imgview.setImageBitmap(bm);
				}
			}
		}
		
		// Once three pictures are chosen, no add tile is drawn; the add-tile list is kept for
		// when one is deleted.
		if (len >= 3) {
			return;
		}
		for (Picture picture : pictures) {
			View v = inflater.inflate(R.layout.view_image_pic_item, null);
			v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			image_can.addView(v);
			v.setOnClickListener(addmorePicClick);
			
		}
	}

	private View.OnClickListener addmorePicClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addImageClick();
		}
	};

	private static final int ADD_IMAGE_CHOOSE_DLG = 9809;

	/**
	 * Uses the platform's managed dialog, so onCreateDialog builds the chooser once and later
	 * calls reuse it.
	 */
	protected void addImageClick() {
		showDialog(ADD_IMAGE_CHOOSE_DLG);
	}

	protected String tmpPath;

	/**
	 * The camera writes into the random file, and tmpPath lets onActivityResult read it back; if
	 * no file can be created, nothing opens.
	 */
	protected void pickFromCamera() {
		dismissDialog(ADD_IMAGE_CHOOSE_DLG);
		File file = FileUtils.createRandomFile(this);
		if (file != null) {
			tmpPath = file.getAbsolutePath();
			CameraPhotoUtils.openCamera(this, PICK_FROM_CAMERA, file);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Persisting tmpPath covers the case where the system kills the activity while the camera
		// app is in front.
		outState.putString("tmpPath", tmpPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void pickFromAblum() {
		dismissDialog(ADD_IMAGE_CHOOSE_DLG);
		CameraPhotoUtils.openPhotos(this, PICK_FROM_PICTURE);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ADD_IMAGE_CHOOSE_DLG:// 选择图片来源（相册或拍照）的对话框
			// button1 opens the album and button2 opens the camera; both first dismiss this
			// dialog.
			dialog = new ChooseImageDialog(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.button1:
						pickFromAblum();
						break;
					case R.id.button2:
						pickFromCamera();
						break;
					default:
						break;
					}
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// After a share-enabled submit, the button only reopens the share prompt.
			if (shareConifmDlg != null) {
				shareConifmDlg.show();
				break;
			}
			// Ratings are truncated to whole stars. If any bar is below 5, a warning must be
			// confirmed first; three fives submit at once.
			int wash = (int) wash_zhiliang.getRating();
			int sudu = (int) wash_sudu.getRating();
			int score = (int) wash_taidu.getRating();
			if (wash != 5 || sudu != 5 || score != 5) {
				showdlg();
			} else {
				submit();
			}

			break;

		case R.id.btn_submit_washagain:
			washagain();
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}

	/**
	 * The warning dialog is built lazily once and reused; only its OK button submits, and cancel
	 * adds no action.
	 */
	private void showdlg() {
		if (phoneDialg == null) {
			phoneDialg = createSimpleOkCacelDialog("确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CarPingjiaOrderActivity.this.submit();
						}
					}, "取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}, "亲，评价前一定确认相关服务是否到位！如有任何问题，请联系客服或者要求反洗。评价后，小吉视为您对本次服务无争议的确认！", "请注意！");
		}
		if (phoneDialg != null) {
			phoneDialg.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// An album result is ignored unless it returns RESULT_OK with data and a non-empty path.
		if (requestCode == PICK_FROM_PICTURE) {
			if (resultCode == RESULT_OK && null != data) {// 从相册
				Logger.i(TAG, data);
				String path = CameraPhotoUtils
						.getPhotoPathByLocalUri(this, data);
				Logger.d(path, path);
				if (!TextUtils.isEmpty(path)) {
					savePic(path);
				}
			}
		}
		if (requestCode == PICK_FROM_CAMERA
				&& RESULT_OK == resultCode) {
			// The camera file's path is looked up through the MediaStore DATA column; when the
			// query gives no cursor, the file Uri's own path is used.
			String path;
			File file = new File(tmpPath);
			Uri imageUri = Uri.fromFile(file);
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContentResolver.query(imageUri, proj, null, null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				path = cursor.getString(0);
				cursor.close();
			} else {
				path = imageUri.getPath();
			}
			savePic(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Produces the stored copy that is later uploaded; the original photo is never changed.
	 */
	private void savePic(String path) {
		Bitmap mBitmap = null;
		if (path != null) {
			// The limit passed to Util.makeBitmap is 256 * 1024 = 262144.
			mBitmap = Util.makeBitmap(path, 256 * 1024);
			// 有部分手机获取的图片旋转了，需要根据照片里面的属性旋转图片
			try {
				ExifInterface mExif = new ExifInterface(path);
				// Standard EXIF orientation values: 6 rotates 90°, 3 rotates 180° and 8 rotates
				// 270°. A missing tag reads as -1 and leaves the matrix as identity.
				int tag = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						-1);
				Matrix matrix = new Matrix();
				if (tag == 6) {
					matrix.preRotate(90);
				} else if (tag == 3) {
					matrix.preRotate(180);
				} else if (tag == 8) {
					matrix.preRotate(270);
				}
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			} catch (Exception e) {
			}

		}
		if (mBitmap != null) {
			// The name is the current time in milliseconds plus "_scale.jpg", e.g.
			// "<millis>_scale.jpg", under yxhd/custom/uploadpic on external storage.
			String filename = System.currentTimeMillis() + "_scale"
					+ ".jpg";
			String pathsave1 = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "yxhd"
					+ File.separator
					+ "custom"
					+ File.separator + "uploadpic";
			String pathsave = pathsave1 + File.separator + filename;
			FileUtils.saveBitmap(mBitmap, pathsave);
			Picture pic = new Picture();
			pic.url = pathsave;
			pic.type = SendTucaoActivity.GridPicAdapter.type_pic;
			subpictures.add(pic);
			refreshPicPanel();
		}
	}

	/**
	 * Starts the rewash screen for this order under REWASH_REQUEST; onActivityResult has no case
	 * for that code and only passes it to super.
	 */
	private void washagain() {
		// 跳转到反洗
		UIUtils.startRewashBy999FaDanHuodongActivityResult(this,
				REWASH_REQUEST, orderid);
	}

	/**
	 * Must run in onCreate before any click, because onClick and submit read these views directly.
	 */
	private void initAllview() {
		wash_sudu = (RatingBar) findViewById(R.id.wash_sudu);
		wash_zhiliang = (RatingBar) findViewById(R.id.wash_zhiliang);
		wash_taidu = (RatingBar) findViewById(R.id.wash_taidu);
		wash_content = (EditText) findViewById(R.id.wash_content);
	}

	/**
	 * Validates the review text, then posts the three ratings, the text and up to three image
	 * files; ratings map as taidu to attitude, sudu to dispatch and zhiliang to wash.
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		int wash = (int) wash_zhiliang.getRating();
		int sudu = (int) wash_sudu.getRating();
		int score = (int) wash_taidu.getRating();
		String info = wash_content.getText().toString();
		// Text that is empty or only whitespace, line breaks included, is rejected with the same
		// toast in both branches.
		if (!TextUtils.isEmpty(info) && !TextUtils.isEmpty(info.trim())) {
			if (!TextUtils.isEmpty(info.replace("\r", "").trim())) {
				params.put("orderid", orderid);
				params.put("attitude", score);
				params.put("dispatch", sudu);
				params.put("wash", wash);
				params.put("content", info);
				// 增加3张图片进行上传
				int len = subpictures.size();
				for (int i = 0; i < len; i++) {
					Picture pic = subpictures.get(i);
					String path = pic.url;
					try {
						File file = new File(path);
						Logger.i(TAG, path);
						// A file that cannot be attached is logged and skipped, and later images
						// keep their numbered keys; for example, if the second of three fails,
						// img1 and img3 are sent.
						params.put("img" + (i + 1), file);
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				Logger.i(TAG, params.toString());
				YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

					@Override
					public void onStart() {
						CarPingjiaOrderActivity.this.showProgress();
					}

					@Override
					public void onFinish() {
						CarPingjiaOrderActivity.this.dissProgress();
					}

					@Override
					public void onSucessTrue(int statusCode, Header[] headers,
							JSONObject response) {
						Logger.i(TAG, response.toString());
						// The caller receives RESULT_OK with the original intent, whether or not a
						// share follows.
						Intent newIntent = getIntent();
						CarPingjiaOrderActivity.this.setResult(
								RESULT_OK, newIntent);
						int isshare = response.optInt("isshare");
						// isshare 1 locks the form and turns the submit button into a share
						// reopener; 0 closes the screen; any other value leaves the screen as it
						// is.
						if (isshare == 1) {

							evaluateid = response.optString("evaluateid");
							String sharenotice = response
									.optString("sharenotice");
							final String linkurl = response.optString("linkurl");
							final String title = response.optString("title");
							final String imgurl = response.optString("imgurl");
							final String content = response
									.optString("content");
							showShareConifrmDlg(sharenotice, imgurl, linkurl,
									title, content);

							btn_submit.setText("继续分享");
							wash_content.setEnabled(false);
							wash_sudu.setEnabled(false);
							wash_zhiliang.setEnabled(false);
							wash_taidu.setEnabled(false);
							btn_submit_washagain
									.setVisibility(View.INVISIBLE);
						} else if (isshare == 0) {
							finisDelay();
						}
					}

					@Override
					public void onSucessFalse(int statusCode, Header[] headers,
							JSONObject response) {
						showToast(response.optString("msg"));
						Logger.i(TAG, response.toString());
					}

				};

				YxhdHttpImpl.carservice_userevaluate(this, asyncHttpClient,
						params, response);
			} else {
				showToast("还是写点内容吧！");
			}
		} else {
			showToast("还是写点内容吧！");
		}
	}

	/**
	 * Non-null only after a submit answered with isshare 1, which is what makes btn_submit reopen
	 * this prompt instead of submitting again.
	 */
	Dialog shareConifmDlg;

	/**
	 * Any showing prompt is dismissed and replaced, so only one exists. The accept button opens
	 * the platform grid, and the decline button dismisses the prompt and closes the screen.
	 */
	protected void showShareConifrmDlg(String shareyqm, final String imgUrl,
			final String url, final String content, final String shareString) {
		// 弹出确认，进入分享

		if (shareConifmDlg != null) {
			if (shareConifmDlg.isShowing()) {
				shareConifmDlg.dismiss();
			}
		}
		shareConifmDlg = createSimpleOkCacelDialog("我要分享",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareNormal(shareString, imgUrl, url, content);
					}
				}, "不分享", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (shareConifmDlg != null) {
							shareConifmDlg.dismiss();
						}
						finisDelay();
					}
				}, shareyqm, "分享");
		shareConifmDlg.show();
	}
}
