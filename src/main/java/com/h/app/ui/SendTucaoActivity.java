/*
 * Lets the user write a complaint, attach photos from the gallery or camera, and post both in one
 * request. Each picked image is decoded, turned upright from its EXIF orientation, saved as a new
 * JPEG file and appended to subpictures. refreshPicPanel rebuilds the thumbnail strip from that
 * list after every add or delete, and it appends the add tile from pictures while fewer than three
 * entries are attached. The add tile opens a chooser dialog whose buttons launch the gallery or
 * the camera, and their results come back through onActivityResult into savePic. Submitting sends
 * the text plus the attached files as a multipart request.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.BitmapUtils;
import com.h.app.util.CameraPhotoUtils;
import com.h.app.util.FileUtils;
import com.h.app.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendTucaoActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Id for the managed showDialog/onCreateDialog pair used by the add tile.
	 */
	private static final int ADD_IMAGE_CHOOSE_DLG = 9809;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes that tell gallery results from camera results in onActivityResult.
	 */
	private static final int PICK_FROM_PICTURE = 0x30f2;
	private static final int PICK_FROM_CAMERA = 0x30f3;
	protected static final String TAG = "SendTucaoActivity";
	private ContentResolver mContentResolver;
	/**
	 * Absolute path of the file the camera writes into. It is kept in the saved state because the
	 * activity can be recreated while the camera app is in front.
	 */
	protected String tmpPath;
	

	private LinearLayout image_can;
	private ImageView image_empty;
	private LayoutInflater inflater;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendtucao);
		// Restores the pending camera file path so a camera result that arrives after recreation
		// can still be read.
		if (savedInstanceState != null) {
			tmpPath = savedInstanceState.getString("tmpPath");
		}
		mContentResolver = getContentResolver();
		initTopbar(this);
		setTopbarTitle("我要吐槽");

		// The clear button doubles as the counter: its text is the number of characters left out
		// of size, so it starts at 300.
		clear=(Button)findViewById(R.id.clear);
		clear.setText(size+"");
		clear.setOnClickListener(clearClick);

		
		image_can=(LinearLayout)findViewById(R.id.image_can);
		inflater = LayoutInflater.from(this);
		// pictures holds only the "add" tile: id 0 and no url.
		pictures.clear();
		
		Picture addmore = new Picture();
		addmore.id = 0;
		addmore.url = null;
		addmore.type = GridPicAdapter.type_addmore;
		pictures.add(addmore);
		refreshPicPanel();
		
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		feedback_submit.setOnClickListener(this);
		feedback_info = (EditText) findViewById(R.id.feedback_info);
		feedback_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button once there is text. While the length is within size, the
				// counter becomes size minus length: 120 characters show 180. Past 300 the counter
				// keeps its last value.
				if (s != null) {
					final int len = s.length();
					if (len > 0) {
						clear.setVisibility(View.VISIBLE);
					}
					
					if(len<=size){
						// The update is posted so it runs on the UI thread after the current text
						// change is handled. len is final so the Runnable can capture it.
						clear.post(new Runnable() {
							@Override
							public void run() {
								clear.setText((size-len)+"");
							}
						});
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Tapping the strip opens the gallery preview in edit mode with every attached path as a
		// JSON array, such as [{"img":"/a.jpg"},{"img":"/b.jpg"}]. With nothing attached, the tap
		// does nothing.
		image_can.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONArray jarray=new JSONArray();
				for(Picture pic:subpictures){
					try {
						JSONObject json=new JSONObject();
						json.put("img", pic.url);
						jarray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(subpictures.size()>0){
					Intent intent=new Intent(v.getContext(), GalleryImageActivity.class);
					intent.putExtra("imgs", jarray.toString());
					intent.putExtra(SysConfig.PIC_PREVIEW_TYPE, "edit");
					v.getContext().startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Character budget shown by the counter. In this code only the counter text uses it.
	 */
	private int size = 300;
	/**
	 * Clearing fires the text watcher with length 0, which resets the counter to 300 before the
	 * button hides itself.
	 */
	private View.OnClickListener clearClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			feedback_info.setText("");
			clear.setVisibility(View.INVISIBLE);
		}
	};
	private AsyncHttpClient asyncHttpClient=new AsyncHttpClient();

	private Button clear;
	private EditText feedback_info;
	private Button feedback_submit;

	/**
	 * Rebuilds the strip from scratch. Each attached entry with a usable thumbnail gets a view
	 * with a delete button that removes that entry and redraws. An entry with an empty path or no
	 * thumbnail is not drawn but stays in subpictures. For example, two attached photos give two
	 * thumbnails followed by the add tile.
	 */
	private void refreshPicPanel(){
		image_can.removeAllViews();
		int len=subpictures.size();
		for(final Picture pic:subpictures){
			final View v=inflater.inflate(R.layout.view_image_pic_item, null);
			ImageView imgview=(ImageView)v.findViewById(R.id.imageView1);
			final String path=pic.url;
			if(TextUtils.isEmpty(path))
				continue;
			Bitmap bm=BitmapUtils.makeBitmapThumb(path);
			if(bm==null)
				continue;
			image_can.addView(v);
			
			v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			v.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picture does not override equals, so this removes exactly the captured
					// entry.
					subpictures.remove(pic);
					refreshPicPanel();
				}
			});
			imgview.setImageBitmap(bm);
		}
		// len counts all attached entries, including ones that were not drawn. At three or more,
		// the add tile is not drawn.
		if(len>=3){
			return;
		}

		
		// Adds one add tile per entry in pictures, which onCreate fills with a single tile. The
		// tile's delete button is hidden and its root view opens the chooser.
		for(Picture picture:pictures){
			final View v=inflater.inflate(R.layout.view_image_pic_item, null);
			v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			image_can.addView(v);
			v.setOnClickListener(addmorePicClick);
		}
	}
	
	protected void addImageClick() {
		showDialog(ADD_IMAGE_CHOOSE_DLG);
	}

	/**
	 * The managed-dialog mechanism calls this for an id the first time it is shown and reuses the
	 * dialog on later shows, so the pick methods only dismiss it.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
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
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the camera target path across recreation; onCreate reads it back.
		outState.putString("tmpPath", tmpPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery branch: the picked item is resolved to a file path, and an empty result attaches
		// nothing.
		if (requestCode == PICK_FROM_PICTURE
				&& resultCode == RESULT_OK) {
			String path = CameraPhotoUtils.getPhotoPathByLocalUri(this, data);
			if (!TextUtils.isEmpty(path)) {
				savePic(path);
			}
		}
		// Camera branch: tmpPath must still hold the path set in pickFromCamera. The file Uri is
		// queried for the media data column. When the resolver returns no cursor, the Uri's path,
		// which is tmpPath itself, is used instead.
		if (requestCode == PICK_FROM_CAMERA
				&& resultCode == RESULT_OK) {
			File file = new File(tmpPath);
			Uri uri = Uri.fromFile(file);
			String path = null;
			String[] proj = { Media.DATA };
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

	/**
	 * Makes an upright copy of the image at path, saves it, attaches the copy and redraws the
	 * strip. Nothing here caps the count; the add tile disappearing at three entries is what stops
	 * further picks.
	 */
	private void savePic(String path){
		Bitmap mBitmap=null;
		if(path!=null){
			mBitmap = Util.makeBitmap(path, 256*1024);
			try {
				// Reads the EXIF orientation, using -1 when it is absent, and rotates by 90, 180
				// or 270 degrees to match. Any other value leaves the matrix at identity, so the
				// image stays unrotated.
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				Matrix matrix = new Matrix();
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.preRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.preRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.preRotate(270);
				}
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						mBitmap.getWidth(), mBitmap.getHeight(), matrix,
						true);
			} catch (Exception e) {
				// no process
			}
		}
		// Any exception above is swallowed. mBitmap then keeps the unrotated decode, or stays null
		// when decoding gave nothing, in which case no file is saved and nothing is attached.
		if(mBitmap!=null){
			// The copy is named <millis>_scale.jpg under yxhd/custom/uploadpic on external
			// storage. Its path, not the source path, becomes the entry's url, so previews and
			// uploads use the rotated copy.
			String filename = System.currentTimeMillis() + "_scale" + ".jpg";
			String pathsave1 = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +"yxhd"+File.separator+"custom"+File.separator+"uploadpic";
			String pathsave=pathsave1+File.separator+filename;
			FileUtils.saveBitmap(mBitmap, pathsave);		
			Picture pic=new Picture();
			pic.url=pathsave;
			pic.type=GridPicAdapter.type_pic;
			subpictures.add(pic);
			refreshPicPanel();
		}
	}
	
	private void refreshGridAlbum() {
		
	}

	/**
	 * tmpPath is set before the camera starts because onActivityResult reads it. If no file could
	 * be created, the camera is not opened.
	 */
	protected void pickFromCamera() {
		dismissDialog(ADD_IMAGE_CHOOSE_DLG);
		
		File file=FileUtils.createRandomFile(this);
		if(file!=null){
			tmpPath=file.getAbsolutePath();
			CameraPhotoUtils.openCamera(this, PICK_FROM_CAMERA, file);//拍照
		}
	}

	protected void pickFromAblum() {
		dismissDialog(ADD_IMAGE_CHOOSE_DLG);
		CameraPhotoUtils.openPhotos(this, PICK_FROM_PICTURE);
	}

	/**
	 * Parcelable photo entry. writeToParcel and the Parcel constructor must keep the same field
	 * order. uri is not written, so it is null after unparcelling.
	 */
	public static class Picture implements Parcelable {
		public int id;
		public int type=0;
		public String url;
		public String info;
		public int urlType=0;
		public Uri uri;
		
		public Picture() {

		}

		public Picture(Parcel in) {
			id = in.readInt();
			type = in.readInt();
			url = in.readString();
			info = in.readString();
			urlType = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeInt(type);
			dest.writeString(url);
			dest.writeString(info);
			dest.writeInt(urlType);
		}

		public static final Creator<Picture> CREATOR = new Creator<Picture>() {

			@Override
			public Picture[] newArray(int size) {
				return new Picture[size];
			}

			@Override
			public Picture createFromParcel(Parcel source) {
				return new Picture(source);
			}
		};
	}

	/**
	 * pictures holds the add tile drawn after the thumbnails, and subpictures holds the attached
	 * saved copies. The numbers are initial capacities, not limits.
	 */
	private ArrayList<Picture> pictures=new ArrayList<Picture>(4);
	private ArrayList<Picture> subpictures=new ArrayList<Picture>(3);
	
	/**
	 * Adapter over a Picture list with two row kinds chosen by type: the add tile and a thumbnail.
	 */
	public static class GridPicAdapter extends BaseAdapter {

		public static class ViewHolder {
			public ImageView imageView_pic;
		}

		public static final int type_addmore = 0;
		public static final int type_pic = 1;

		private LayoutInflater inflater;
		private ArrayList<Picture> pics;

		public GridPicAdapter(Context context, ArrayList<Picture> pics) {
			inflater = LayoutInflater.from(context);
			this.pics=pics;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Picture pic = (Picture) getItem(position);
			return pic.type == type_addmore ? type_addmore : type_pic;
		}

		/**
		 * Must cover both values returned by getItemViewType, which are used as 0-based indices,
		 * so types 0 and 1 need a count of 2.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Picture pic = (Picture) getItem(position);
			int type = getItemViewType(position);
			if (type == type_addmore) {
				if (convertView == null) {
					ViewHolder holder = null;
					convertView = inflater.inflate(
							R.layout.view_tem_grid_picture_add, null);
					holder = new ViewHolder();
				}
			} else if (type == type_pic) {
				ViewHolder holder = null;
				// A fresh thumbnail row stores its holder in the view tag so a recycled row can
				// skip findViewById.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.view_tem_grid_picture, null);
					holder = new ViewHolder();
					holder.imageView_pic = (ImageView) convertView
							.findViewById(R.id.imageView_pic);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The placeholder background is set first, and the thumbnail is drawn over it when
				// it decodes.
				holder.imageView_pic.setBackgroundResource(R.drawable.gift3);
				String path = pic.url;
				if (path != null) {
					Bitmap bm = BitmapUtils.makeBitmapThumb(path);
					if(bm!=null){
						holder.imageView_pic.setImageBitmap(bm);
					}
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Listener attached to every add tile; it opens the image source chooser.
	 */
	private View.OnClickListener addmorePicClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			addImageClick();
		}
	};

	public static class Album{
		public String filePath;
		public int index;
		public int type=0;
	}
	
	
	@Override
	public void onClick(View v) {
		// Shared handler for the submit button and the top bar's left button.
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.feedback_submit:
			submitFeedbakcInfo();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Posts the complaint. Empty text only shows a toast and sends nothing.
	 */
	private void submitFeedbakcInfo() {
		String info=feedback_info.getText().toString();
		if(TextUtils.isEmpty(info)){
			showToast("填点内容再吐吧！");
			return;
		}
		RequestParams params=new RequestParams();
		// The same text is sent as both title and content.
		params.put("title", info);
		params.put("content", info);
		
		int len=subpictures.size();
		// Files go under keys img1, img2 and so on in attach order, so two files give img1 and
		// img2. A file that cannot be opened is logged and skipped, which leaves a gap in the
		// numbering.
		for(int i=0;i<len;i++){
			Picture pic=subpictures.get(i);
			String path=pic.url;
			try {
				File file=new File(path);
				Logger.i("SendTucaoActivity", path);
				params.put("img"+(i+1), file);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		YxhdJsonHttpResponse response=new YxhdJsonHttpResponse() {
			
			@Override
			public void onStart() {
				showProgress();
				feedback_submit.setEnabled(false);
			}
			@Override
			public void onFinish() {
				dissProgress();
				feedback_submit.setEnabled(true);
			}
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				// On success, RESULT_OK tells the caller a complaint was sent, then the screen
				// closes.
				setResult(RESULT_OK,new Intent());
				finisDelay();
			}
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				// A rejected post shows the server's msg text and keeps the screen open for
				// another try.
				showToast(response.optString("msg"));
			}
		};
		
		YxhdHttpImpl.E3_custom(this, asyncHttpClient, params , response);
		
	}
	
}
