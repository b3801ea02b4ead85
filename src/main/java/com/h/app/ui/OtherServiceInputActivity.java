/*
 * Edits one garment's special requirements: photos, tags chosen from a recommended set, and free
 * text. The garment, its row index as a string and a JSON service list arrive in the intent
 * extras. onCreate builds mList, a sequence of ChannelBean sections in a 4-column grid: a picture
 * header, the already selected tags, an unselected title, every recommended tag, an input section
 * and a detail section. ChannelAdapter renders these sections and calls back through
 * refreshItemDecoration. Photos go through reqCamera, then pickFromCamera, then onActivityResult
 * and savePic: the image is loaded, rotated to match its EXIF orientation, saved as a new file and
 * handed to the adapter. saveInputData writes the chosen data back into the garment and returns
 * "type" and "index" to the caller.
 */
package com.h.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Layout;
import android.view.View;
import android.view.WindowManager;

import com.h.app.base.BaseActivity;
import com.h.app.model.ClothType;
import com.h.app.ui.widget.ChannelAdapter;
import com.h.app.ui.widget.ChannelBean;
import com.h.app.ui.widget.GridSpacingItemDecoration;
import com.h.app.ui.widget.ItemDragCallback;
import com.h.app.util.CameraPhotoUtils;
import com.h.app.util.FileUtils;
import com.h.app.util.JumpPermissionManagement;
import com.h.app.util.UIUtils;
import com.h.app.util.Util;
import com.landeno.customclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherServiceInputActivity extends BaseActivity implements
        View.OnClickListener,ChannelAdapter.onItemRangeChangeListener {
    /**
     * The file path handed to the camera app. It is kept in instance state so the path is still
     * known if the activity is recreated before the photo comes back.
     */
    protected String tmpPath;
    private ContentResolver mContentResolver;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int PICK_FROM_CAMERA = 12531;

    private ClothType clothType;
    /**
     * Kept as the received string and returned unchanged, so the caller can find the original row.
     */
    private String index;

    private RecyclerView mRecyclerView;
    private ChannelAdapter mAdapter;
    private List<ChannelBean> mList;
    private Layout unselect;
    /**
     * Default tags, used only when serviceList fails to parse as a JSON array.
     */
    private String[] recommend = new String[]{"奢侈品", "需要缝补", "油渍"};
    private Dialog phoneDialg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherservice_input);
        initTopbar(this);
        Intent intent = getIntent();
        Bundle bun = intent.getExtras();
        clothType = bun.getParcelable("type");
        index = bun.getString("index");
        setTopbarTitle(clothType.clothname);

        String serviceList = bun.getString("serviceList");
        try {
            JSONArray serviceListJson = new JSONArray(serviceList);
            if (serviceListJson != null) {
                int len = serviceListJson.length();
                //类型名
                String[] service = new String[len];
                // This loop variable shadows the index field; the field itself is not changed
                // here.
                for (int index = 0; index < len; index++) {
                    JSONObject json = serviceListJson.optJSONObject(index);
                    service[index] = json.optString("name");
                }
                this.recommend = service;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mList = new ArrayList<>();
        // Each bean's span size decides its width: 4 fills a whole row and 1 takes one of the four
        // cells.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mList.get(position).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(manager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300);
        animator.setRemoveDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);

        ChannelBean picture = new ChannelBean();
        picture.setLayoutId(R.layout.adapter_picture);
        // Full-width sections (picture, title, input, detail) use span 4, while tag cells use span
        // 1.
        picture.setSpanSize(4);
        mList.add(picture);


        String otherContent = "";
        ArrayList<String> select = new ArrayList<>(1);
        // Each saved text that matches a recommended tag (ignoring case) becomes a selected tag.
        // Any other text becomes the free-text value, and the last unmatched one wins. Example:
        // tags {A, B} and texts [A, foo, bar] give select = [A] and otherContent = "bar".
        for (int i = 0; i < clothType.otherserviceContents.size(); i++) {
            boolean flag = false;
            for (String bean : recommend) {
                if (bean.equalsIgnoreCase(clothType.otherserviceContents.get(i))) {
                    select.add(bean);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                otherContent = clothType.otherserviceContents.get(i);
            }
        }
        // Selected tags sit directly after the picture header, at positions 1 through
        // select.size().
        for (String bean : select) {
            mList.add(new ChannelBean(bean, 1, R.layout.adapter_channel, true));
        }

        ChannelBean untitle = new ChannelBean();
        untitle.setLayoutId(R.layout.adapter_unselecttitle);
        untitle.setSpanSize(4);
        mList.add(untitle);

        List<ChannelBean> recommendList = new ArrayList<>();

        // Every recommended tag is listed here, including those already selected above.
        for (String bean : recommend) {
            recommendList.add(new ChannelBean(bean, 1, R.layout.adapter_channel, true));
        }
        List<ChannelBean> cityList = new ArrayList<>();


        mList.addAll(recommendList);

        ChannelBean input = new ChannelBean();
        input.setLayoutId(R.layout.adapter_input);
        input.setSpanSize(4);
        mList.add(input);

        ChannelBean detail = new ChannelBean();
        detail.setLayoutId(R.layout.adapter_detail);
        detail.setSpanSize(4);
        mList.add(detail);


        mAdapter = new ChannelAdapter(this, mList, recommendList, cityList);
        mAdapter.setFixSize(0);
        // Tells the adapter how many selected-tag beans were placed after the picture header.
        mAdapter.setSelectedSize(select.size());
        mAdapter.setRecommend(true);
        mAdapter.setOnItemRangeChangeListener(this);
        mAdapter.setSubpictures(clothType.otherserviceImages);
        mAdapter.setOtherContent(otherContent);
        mRecyclerView.setAdapter(mAdapter);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Four 80dp cells, with the leftover width split into five equal gaps. Example: 1080px
        // wide at density 3 gives 240px cells, and (1080 - 960) / 5 = 24px gaps.
        int space = (width - dip2px(this, 80) * 4) / 5;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, space, false));
        ItemDragCallback callback = new ItemDragCallback(mAdapter, 2);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);
        mContentResolver = getContentResolver();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the garment's images and texts with the given ones. The free text is appended only
     * when it is not blank after trimming, and it is stored untrimmed. The edited garment and its
     * original index are then returned with RESULT_OK.
     */
    public void saveInputData(ArrayList<SendTucaoActivity.Picture> pictures, ArrayList<String> selected, String otherContent) {
        clothType.otherserviceImages.clear();
        clothType.otherserviceImages.addAll(pictures);

        clothType.otherserviceContents.clear();
        clothType.otherserviceContents.addAll(selected);
        if (otherContent != null && otherContent.trim().length() > 0) {
            clothType.otherserviceContents.add(otherContent);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("type", clothType);
        bundle.putString("index", index);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The + 0.5f rounds positive values to the nearest pixel instead of truncating; at density 3,
     * 80dp gives 240.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        System.out.println("ywxywx" + scale);
        return (int) (dpValue * scale + 0.5f);
    }


    public void addImageClick() {
        reqCamera();
    }


    /**
     * When no file can be created, nothing happens and the camera is not opened.
     */
    protected void pickFromCamera() {
        File file = FileUtils.createRandomFile(this);
        if (file != null) {
            tmpPath = file.getAbsolutePath();
            CameraPhotoUtils.openCamera(this, PICK_FROM_CAMERA, file);
        }
    }

    /**
     * Opens this app's settings page through JumpPermissionManagement. If that throws, a dialog
     * shows the exception message with manual instructions.
     */
    public void getCamera(){
        try {
            JumpPermissionManagement.getAppDetailSettingIntent(this);
        } catch (Exception e) {
            new AlertDialog.Builder(this).setTitle("请前往设置->应用权限管理->允许【吉客优家】使用相机和存储设备读写权限")
                    .setMessage(e.getMessage()+"")
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
        }
    }
    public void reqCamera(){
        // Below API 23, permissions are granted at install time, so the camera opens directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                pickFromCamera();
            } else {
                // perms holds what a system prompt is requested for.
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after "don't ask again". In those cases the dialog below, which offers to open
                // settings, is shown instead.
                List<String> perms = new ArrayList<>();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    perms.add(Manifest.permission.CAMERA);
                }
                if(!perms.isEmpty()){
                    // Request code 1 is not handled anywhere in this class, so after granting, the
                    // user taps add again to open the camera.
                    ActivityCompat.requestPermissions(this, perms.toArray(new String[0]), 1);
                } else {
                    new AlertDialog.Builder(this).setTitle("请打开相机和存储设备读写权限！")
                            .setMessage("允许APP使用相机和存储设备读写权限才能拍照哟！")
                            .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getCamera();
                                }
                            }).setNegativeButton("不打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            }
        } else {
            pickFromCamera();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is checked only for this camera request code; image data comes from the saved
        // file in tmpPath, not from the intent.
        if (requestCode == PICK_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                File file=new File(tmpPath);
                Uri uri=Uri.fromFile(file);
                String[] proj = { MediaStore.Images.Media.DATA };
                // A file: URI is queried for its DATA column. When the resolver returns no cursor,
                // the URI's own path is used.
                Cursor cursor = mContentResolver.query(uri, proj, null, null,
                        null);
                String path = null;
                if (cursor != null) {
                    cursor.moveToFirst();
                    path = cursor.getString(0);
                    cursor.close();
                } else {
                    path = uri.getPath();
                }

                savePic(path);

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void savePic(String path) {
        Bitmap mBitmap = null;
        if (path != null) {
            mBitmap = Util.makeBitmap(path, 262144);
            try {
                ExifInterface exif = new ExifInterface(path);
                // With -1 or an unrotated tag, the matrix stays identity, so createBitmap only
                // copies. Any exception here is swallowed and the unrotated bitmap from makeBitmap
                // is kept.
                int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                Matrix matrix = new Matrix();
                if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.preRotate(90f);
                } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.preRotate(180f);
                } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.preRotate(270f);
                }
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                        mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
            }
        }

        if (mBitmap != null) {

            // The name is the current time in milliseconds plus "_scale.jpg", stored under the
            // app's file root in yxhd/custom/uploadpic.
            String filename = System.currentTimeMillis() + "_scale"
                + ".jpg";
        String pathsave1 =UIUtils.getFileRoot(getApplicationContext())+File.separator+"yxhd"+File.separator+"custom"+ File.separator
                +"uploadpic";
        String pathsave=pathsave1+File.separator+filename;
        FileUtils.saveBitmap(mBitmap, pathsave);
        SendTucaoActivity.Picture pic = new SendTucaoActivity.Picture();
        pic.url = pathsave;
        // Marked with GridPicAdapter's picture type before the adapter shows it.
        pic.type = SendTucaoActivity.GridPicAdapter.type_pic;

            mAdapter.updateImageView(pic);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tmpPath", tmpPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera output path saved in onSaveInstanceState, so onActivityResult can
        // find the photo after recreation.
        tmpPath = savedInstanceState.getString("tmpPath");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void refreshItemDecoration() {
        System.out.println("ywxywx");
        mRecyclerView.invalidateItemDecorations();
    }

}
