/*
 * Collects a service evaluation for an order (three star ratings, free text and up to three
 * photos) and uploads it as one request. Photos come from the gallery or the camera through a
 * chooser dialog. onActivityResult resolves the file path, and savePic scales it, rotates it by
 * its EXIF orientation and writes a JPEG copy into subpictures. refreshPicPanel redraws the
 * thumbnail strip from that list. Sending needs the acceptance checkbox, then a confirmation
 * dialog, then non-blank text in submit; a success response sets RESULT_OK and finishes the
 * activity.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.BitmapUtils;
import com.h.app.util.CameraPhotoUtils;
import com.h.app.util.FileUtils;
import com.h.app.util.UIUtils;
import com.h.app.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ThreePingjiaOrderActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Request code passed when starting the rewash flow; no result handling for it appears in this
	 * class.
	 */
	private static final int REWASH_REQUEST = 0x2a25;
	private CheckBox agree_tip;
	String orderid;
	String TAG = "ThreePingjiaOrderActivity.CLASS";
	private RatingBar wash_zhiliang;
	private RatingBar wash_sudu;
	private RatingBar wash_taidu;
	private int speed = 5;
	private int service = 5;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private EditText wash_content;
	/**
	 * Read from the launching intent's canrewash extra, 0 when the extra is absent.
	 */
	private int canrewash = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hskp_eva);
		// tmpPath is restored first so that a camera result delivered after the activity was
		// recreated still knows which file the camera wrote to.
		if (null != savedInstanceState) {
			tmpPath = savedInstanceState.getString("tmpPath");
		}

		image_can = (LinearLayout) findViewById(R.id.image_can);
		inflater = LayoutInflater.from(this);
		mContentResolver = getContentResolver();

		// pictures holds one placeholder entry standing for the add-more slot, and refreshPicPanel
		// inflates one clickable add tile per entry in it. At this point subpictures is empty, so
		// the first refresh shows only that tile.
		pictures.clear();
		SendTucaoActivity.Picture addmore = new SendTucaoActivity.Picture();
		addmore.id = 0;
		addmore.url = null;
		addmore.type = SendTucaoActivity.GridPicAdapter.type_addmore;
		pictures.add(addmore);
		refreshPicPanel();

		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		canrewash = intent.getIntExtra("canrewash", 0);

		findViewById(R.id.btn_submit).setOnClickListener(this);
		// Each quick-phrase button appends a space plus its own label to the text, so "Good"
		// becomes "Good Fast"; on an empty field the result starts with a space.
		findViewById(R.id.btn_1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String textString = wash_content.getText().toString();
				textString += " "
						+ ((Button) findViewById(R.id.btn_1)).getText()
								.toString();
				wash_content.setText(textString);

			}
		});

		findViewById(R.id.btn_2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String textString = wash_content.getText().toString();
				textString += " "
						+ ((Button) findViewById(R.id.btn_2)).getText()
								.toString();
				wash_content.setText(textString);

			}
		});

		findViewById(R.id.btn_3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String textString = wash_content.getText().toString();
				textString += " "
						+ ((Button) findViewById(R.id.btn_3)).getText()
								.toString();
				wash_content.setText(textString);

			}
		});

		findViewById(R.id.btn_4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String textString = wash_content.getText().toString();
				textString += " "
						+ ((Button) findViewById(R.id.btn_4)).getText()
								.toString();
				wash_content.setText(textString);

			}
		});

		findViewById(R.id.agree_info).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dispAgreement();
			}
		});
		agree_tip = (CheckBox) findViewById(R.id.agree_tip);
		// The rating bars and text field are looked up here, after the listeners above are
		// attached; those listeners only read wash_content when clicked, by which time it is set.
		initAllview();
		initTopbar(this);
		setTopbarTitle("我要评价");
	}

	private LinearLayout image_can;
	private ArrayList<SendTucaoActivity.Picture> pictures = new ArrayList<SendTucaoActivity.Picture>(
			4);
	/**
	 * Chosen photos, each pointing at a scaled copy on external storage; the panel stops offering
	 * the add tile once this holds three.
	 */
	private ArrayList<SendTucaoActivity.Picture> subpictures = new ArrayList<SendTucaoActivity.Picture>(
			3);

	private void refreshPicPanel() {
		// The whole strip is rebuilt on every change: clear it, add one tile per photo whose
		// thumbnail decodes, then add the add tiles.
		image_can.removeAllViews();
		final int len = subpictures.size();
		for (int i = 0; i < len; i++) {
			final SendTucaoActivity.Picture pic = subpictures.get(i);
			View v = inflater.inflate(R.layout.view_image_pic_item, null);
			final ImageView imgview = (ImageView) v
					.findViewById(R.id.imageView1);

			String path = pic.url;
			if (!TextUtils.isEmpty(path)) {
				// A photo whose thumbnail fails to decode gets no tile but stays in subpictures,
				// so it still counts toward the limit of three and is still uploaded.
				Bitmap bm = BitmapUtils.makeBitmapThumb(path);
				if (bm != null) {
					image_can.addView(v);
					v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
					v.findViewById(R.id.delete).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes this exact Picture object and redraws; the saved
									// JPEG stays on disk.
									subpictures.remove(pic);
									refreshPicPanel();
								}
							});
					imgview.setImageBitmap(bm);
				}
			}
		}
		// no "add more" slot once three pictures are chosen
		if (len >= 3) {
			return;
		}
		// One add tile per placeholder in pictures, with its delete icon hidden; tapping it opens
		// the image source chooser.
		for (SendTucaoActivity.Picture picture : pictures) {
			View v = inflater.inflate(R.layout.view_image_pic_item, null);
			v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			image_can.addView(v);
			v.setOnClickListener(addmorePicClick);
		}
	}

	private OnClickListener addmorePicClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			addImageClick();
		}
	};
	private LayoutInflater inflater;
	private static final int ADD_IMAGE_CHOOSE_DLG = 9809;

	protected void addImageClick() {
		showDialog(ADD_IMAGE_CHOOSE_DLG);

	}

	private static final int PICK_FROM_PICTURE = 12530;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private ContentResolver mContentResolver;
	private static final int PICK_FROM_CAMERA = 12531;
	protected String tmpPath;

	protected void pickFromCamera() {
		dismissDialog(ADD_IMAGE_CHOOSE_DLG);
		// The target file is created before the camera opens, and its path is kept in tmpPath
		// because onActivityResult reads it back from there. If creation returns null, the dialog
		// is still dismissed but no camera is started.
		File file = FileUtils.createRandomFile(this);
		if (null != file) {
			tmpPath = file.getAbsolutePath();

		} else {
			return;
		}

		CameraPhotoUtils.openCamera(this, PICK_FROM_CAMERA, file);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate reads back.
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

	@Override
	@Deprecated
	protected android.app.Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ADD_IMAGE_CHOOSE_DLG:
			dialog = new ChooseImageDialog(this, new OnClickListener() {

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
	};

	private void dispAgreement() {
		// Opens WebViewActivity with a page URL and a title as extras, showing the service
		// acceptance checklist.
		Intent intent = new Intent(ThreePingjiaOrderActivity.this,
				WebViewActivity.class);
		intent.putExtra("web_url", "http://app-server.example:9001/hskpsure.htm");
		intent.putExtra("title", "服务验收清单");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			{
				int wash = (int) wash_zhiliang.getRating();
				int speed = (int) wash_sudu.getRating();
				int service = (int) wash_taidu.getRating();
				// submit reads the ratings again at confirmation time, so the values sent are the
				// ones shown when the user confirms.
				showdlg();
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

	private Dialog phoneDialg;

	private void showdlg() {
		// Sending is blocked until the acceptance checkbox is ticked; otherwise only a toast is
		// shown.
		if (!agree_tip.isChecked()) {
			Toast.makeText(this, "请确认对服务完成验收", 100).show();
		} else {
			// The confirmation dialog is built once and reused. Its confirm button calls submit,
			// and its cancel handler has an empty body.
			if (phoneDialg == null) {
				String noticeString = "亲，评价前一定确认相关服务是否到位，物品无任何损坏和丢失！"
						+ "提交后，小吉视为您对本次服务无争议的确认！";
				phoneDialg = createSimpleOkCacelDialog("确定",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								submit();
							}
						}, "取消", new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}, noticeString, "请注意！");
			}
			if (phoneDialg != null) {
				phoneDialg.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the path is resolved from the returned intent, and an empty path is
		// ignored.
		if (requestCode == PICK_FROM_PICTURE && resultCode == RESULT_OK) {
			if (null != data) {
				Logger.i(TAG, data);
				String path = CameraPhotoUtils
						.getPhotoPathByLocalUri(this, data);
				Logger.d(path, path);
				if (!TextUtils.isEmpty(path)) {
					savePic(path);
				}
			}
		}
		// Camera result: the returned intent is not used and the file comes from tmpPath. Its file
		// URI is queried for the DATA column, and when the resolver gives no cursor the URI's own
		// path, which is tmpPath, is used.
		if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
			File file = new File(tmpPath);
			Uri uri = Uri.fromFile(file);
			String path = "";
			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = mContentResolver.query(uri, proj, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				path = cursor.getString(0);
				cursor.close();
			} else {
				path = uri.getPath();
			}

			savePic(path);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void savePic(String path) {
		Bitmap mBitmap = null;
		if (null != path) {

			int orientation;
			// Passes 512 * 512 = 262,144 as the size limit to Util.makeBitmap.
			mBitmap = Util.makeBitmap(path, 512 * 512);
			try {
				ExifInterface exifInterface = null;
				exifInterface = new ExifInterface(path);
				// The orientation is read from the source file and is -1 when the tag is missing.
				// That matches no branch, so the matrix stays identity and the copy is unrotated.
				// Any exception here is swallowed and the unrotated decode is kept.
				orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				Matrix matrix = new Matrix();
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.preRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.preRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.preRotate(270);
				}
				// With a 90 or 270 degree matrix the new bitmap has width and height swapped;
				// filtering is enabled for the transform.
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);// 旋转后的图片
			} catch (Exception e) {
			}
		}

		if (null != mBitmap) {
			// A millisecond timestamp prefix keeps names of successive saves distinct within the
			// yxhd/custom/uploadpic folder under external storage.
			String filename = System.currentTimeMillis() + "_" + "scale"
					+ ".jpg";
			String pathsave1 = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "yxhd"
					+ File.separator
					+ "custom" + File.separator + "uploadpic";
			String pathsave = pathsave1 + File.separator + filename;
			FileUtils.saveBitmap(mBitmap, pathsave);

			SendTucaoActivity.Picture pic = new SendTucaoActivity.Picture();
			// The upload later sends this scaled copy, not the source image.
			pic.url = pathsave;
			pic.type = SendTucaoActivity.GridPicAdapter.type_pic;
			subpictures.add(pic);
			refreshPicPanel();
		}

	}

	private void washagain() {
		UIUtils.startRewashBy999FaDanHuodongActivityResult(this, REWASH_REQUEST,
				orderid);
	}

	private void initAllview() {
		wash_sudu = (RatingBar) findViewById(R.id.wash_sudu);
		wash_zhiliang = (RatingBar) findViewById(R.id.wash_zhiliang);
		wash_taidu = (RatingBar) findViewById(R.id.wash_taidu);
		wash_content = (EditText) findViewById(R.id.wash_content);
	}

	private void submit() {
		RequestParams params = new RequestParams();

		int wash = (int) wash_zhiliang.getRating();
		int sudu = (int) wash_sudu.getRating();
		int score = (int) wash_taidu.getRating();

		String info = wash_content.getText().toString();

		// Blank text, meaning empty, whitespace only, or carriage returns plus whitespace, is
		// rejected with a toast and nothing is sent.
		if (TextUtils.isEmpty(info) || TextUtils.isEmpty(info.trim())
				|| TextUtils.isEmpty(info.replace("\r", "").trim())) {
			showToast("还是写点内容吧！");
		} else {

			params.put("orderid", orderid);
			// The wash_taidu rating goes under both score and attitude, wash_sudu under dispatch,
			// and wash_zhiliang under wash, each truncated to an int (4.5 stars becomes 4).
			params.put("score", score);
			params.put("attitude", score);
			params.put("dispatch", sudu);
			params.put("wash", wash);
			params.put("content", info);
			final int len = subpictures.size();
			// Photos become img1 to img3 in panel order. If a file cannot be attached, the
			// exception is printed, that key is skipped, and the later indexes keep their numbers.
			for (int i = 0; i < len; i++) {
				final SendTucaoActivity.Picture pic = subpictures.get(i);
				String path = pic.url;
				try {
					File file = new File(path);
					Logger.i(TAG, path);
					params.put("img" + (i + 1), file);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			Logger.i(TAG, params.toString());
			// onStart and onFinish bracket the request with a progress indicator. Which success
			// callback runs is decided inside YxhdJsonHttpResponse. On the true branch the server
			// msg is shown, the original intent is returned with RESULT_OK and the activity
			// closes. On the false branch only msg is shown and the screen stays open for another
			// attempt.
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
				@Override
				public void onStart() {
					showProgress();
				};

				@Override
				public void onFinish() {
					dissProgress();
				};

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i(TAG, response.toString());
					showToast(response.optString("msg"));
					Intent newIntent = getIntent();
					setResult(RESULT_OK, newIntent);
					finisDelay();
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					showToast(response.optString("msg"));
					Logger.i(TAG, response.toString());
				}
			};

			// The request goes out through YxhdHttpImpl on the activity's single AsyncHttpClient
			// instance.
			YxhdHttpImpl.housekeeping_userevaluate(this, asyncHttpClient,
					params, response);
		}
	}
}
