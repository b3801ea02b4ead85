/*
 * Shows a three-page image pager and, as soon as it is created, opens a consent dialog over it
 * that cannot be cancelled. Pressing cancel in that dialog ends the process. Pressing agree only
 * closes the dialog. To leave the guide, the agree_tip checkbox must be checked; this is tested by
 * button1, by the last page's image and by its join button. goHome then either finishes the
 * activity or routes to the main or area-selection screen, depending on the "from" extra. Links in
 * both the screen and the dialog open the privacy and agreement pages in WebViewActivity.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.WebViewActivity;
import com.h.app.util.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	private ViewPager mViewPager;
	private CirclePageIndicator indic;
	private Button button1;
	private CheckBox reg_agree_tip;
	private boolean isShowCompet;
	/**
	 * Kept so onDestroy can dismiss the dialog if it is still showing, which avoids leaking its
	 * window when the activity is destroyed.
	 */
	private AlertDialog mConsentDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useUmeng = false;
		setContentView(R.layout.activity_guide);
		mViewPager = (ViewPager) findViewById(R.id.vp_guide);
		indic = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(golistener);
		reg_agree_tip = (CheckBox) findViewById(R.id.agree_tip);
		// Both link handlers pass "web_url" and "title" extras, matching the two clickable spans
		// in the consent dialog.
		findViewById(R.id.agree1_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(GuideActivity.this, "《隐私政策》", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", "http://app-host.example:9001/Privacy.htm");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);
			}
		});
		findViewById(R.id.agree2_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(GuideActivity.this, "《用户协议》", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", "http://app-host.example:9001/Agreement.htm");
				intent.putExtra("title", "注册协议");
				startActivity(intent);
			}
		});

		YxhdCustomApp app = YxhdCustomApp.getApp();
		// Runs on every creation of this screen, including when it is opened with from="more".
		app.updateInsatllOrUpdateFlag();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the index of the leftmost visible page, so with three pages it equals 2
				// only when the last page fills the screen. While the user drags from page 1
				// toward page 2, arg0 stays 1 and button1 stays hidden until the scroll settles.
				if (arg0 == 2) {
					button1.setVisibility(View.VISIBLE);
				} else {
					button1.setVisibility(View.INVISIBLE);
				}
			}
			
			public void onPageSelected(int arg0) {
			}
		});

		isShowCompet = getIntent().getBooleanExtra("isShowCompet", false);
		
		// Builds the pager and then shows the consent dialog, so the dialog appears on top of the
		// first page.
		initDialog();
	}

	private void initDialog() {
			// The order of this list sets the page order. instantiateItem indexes both this list
			// and views by position, so the two must stay the same size.
			pageImageIds = new ArrayList<Integer>(3);
			pageImageIds.add(R.drawable.page_one);
			pageImageIds.add(R.drawable.page_two);
			pageImageIds.add(R.drawable.page_three);
			LayoutInflater mLi = LayoutInflater.from(this);
			View view1 = mLi.inflate(R.layout.activity_guide_view, null);
			View view2 = mLi.inflate(R.layout.activity_guide_view, null);
			View view3 = mLi.inflate(R.layout.activity_guide_view, null);
//            需要对画面进行展示
			ArrayList<View> views = new ArrayList<View>();
			views.add(view1);
			views.add(view2);
			views.add(view3);
			// The three views are inflated once and reused: instantiateItem returns the view
			// itself as the page key, and isViewFromObject compares by identity.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
				
				public int getCount() {
					return views.size();
				}
				
				// Detaches the same instance so it can be added again later; a view that still has
				// a parent cannot be added to another one.
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(views.get(position));
				}
				
				public Object instantiateItem(View container, final int position) {
					((ViewPager) container).addView(views.get(position));
					View view = views.get(position);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_guide);
					final Button join = (Button) view.findViewById(R.id.join);
					join.setVisibility(View.GONE);
					// An alpha of 200 out of 255 leaves the join button's background about 78%
					// opaque.
					join.getBackground().setAlpha(200);
					iv.setImageDrawable(getResources().getDrawable(pageImageIds.get(position)));
					// True only for position 2, so only the last page shows join and gets the
					// consent-checking click handlers.
					if (position == pageImageIds.size() -1) {
						join.setVisibility(View.VISIBLE);
						iv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (reg_agree_tip.isChecked()) {
									goHome();
								} else {
									showToast("您还未同意隐私政策和用户协议！");
								}
							}
						});
						join.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
                                // Unlike the image tap, join also shows a blocking explanation
                                // dialog whose single button does nothing beyond closing it.
                                if (reg_agree_tip.isChecked()) {
                                	goHome();
                                } else {
                                	showToast("您还未同意隐私政策和用户协议！");
                                	AlertDialog.Builder builder = new AlertDialog.Builder(GuideActivity.this);
                                	builder.setMessage("您还未同意隐私政策和用户协议！点击页面下方【同意】才能继续使用！");
                                	builder.setCancelable(false);
                                	builder.setPositiveButton("知道了",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											});
                                	builder.show();
                                }
							}
						});
					}
					return view;
				}
			};
			mViewPager.setAdapter(mPagerAdapter);
			indic.setViewPager(mViewPager);
			startDialog();
	}

	private ArrayList<Integer> pageImageIds;
	
	private void goHome(){			
		// "more" is compared ignoring case, and in that case the activity just finishes. Any other
		// value, or null, routes onward and then finishes, so pressing back does not return here.
		String from = getIntent().getStringExtra("from");
		if("more".equalsIgnoreCase(from)){
			finish();
		} else{
			// Goes straight to the main screen when isValiateSArea() is true; otherwise it opens
			// area selection tagged with from="splash".
			if(YxhdCustomApp.getApp().getCoreManager().isValiateSArea()){
				UIUtils.startMainActivity(GuideActivity.this);
			} else{
				Intent intent = new Intent();
				intent.putExtra("from", "splash");
				UIUtils.startAreaSelectActivity(GuideActivity.this, intent);
			}
			finish();
		}
	}
	
	private View.OnClickListener golistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (reg_agree_tip.isChecked()) {
				goHome();
			} else {
				showToast("您还未同意隐私政策和用户协议！");
			}
		}
    };

    @Override
    protected void onDestroy() {
        // Only a dialog still on screen needs dismissing; the reference is cleared either way.
        if (mConsentDialog != null && mConsentDialog.isShowing()) {
            mConsentDialog.dismiss();
        }
        mConsentDialog = null;
        super.onDestroy();
    }

    private void startDialog() {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            mConsentDialog = alertDialog;
            // Shown before its content is replaced, because AlertDialog installs its own layout
            // while it is first shown and would overwrite content set earlier.
            alertDialog.show();
            // Back presses and outside touches cannot close it, so the user has to press one of
            // the two buttons.
            alertDialog.setCancelable(false);
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_initmate);
                window.setGravity(Gravity.CENTER);

                TextView tvContent = window.findViewById(R.id.tv_content);
                TextView tvCancel = window.findViewById(R.id.tv_cancel);
                TextView tvAgree = window.findViewById(R.id.tv_agree);

                String text = "感谢您对易邻生活的支持!我们非常重视您的个人信息和隐私保护。\n" +
                        "为了更好地保障您的个人权益，在您使用前，请务必审慎阅读《隐私政策》和《用户许可协议》内的所有条款，包括但不限于:\n" +
                        "为了向您推荐附近的服务点和活动，给您提供良好的服务，我们需要收集您的定位、设备信息、操作日志等个人信息。\n" +
                        "您可以在“设置”中查看、变更、删除个人信息并管理您的授权。您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n" +
                        "如您同意，请点击“同意”，开始使用我们的产品和服务!";

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(text);

                // The first 《 opens "《隐私政策》", which is 6 characters, so the span covers the title
                // and both brackets. If the text lost its 《, indexOf would return -1 and setSpan
                // would throw; the catch below would absorb it while the dialog is already shown.
                int starIndext = text.indexOf("《");
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link text green without an underline, replacing the span's
                        // default link styling.
                        ds.setColor(getResources().getColor(R.color.green));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Toast.makeText(GuideActivity.this, "《隐私政策》", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
                        intent.putExtra("web_url", "http://app-host.example:9001/Privacy.htm");
                        intent.putExtra("title", "隐私政策");
                        startActivity(intent);
                    }
                }, starIndext, starIndext + 6, 0);

                // The last 《 opens "《用户许可协议》", which is 8 characters, hence the end offset of
                // starIndext + 8. Editing either title in text means updating these offsets.
                starIndext = text.lastIndexOf("《");
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.green));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Toast.makeText(GuideActivity.this, "《用户协议》", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
                        intent.putExtra("web_url", "http://app-host.example:9001/Agreement.htm");
                        intent.putExtra("title", "注册协议");
                        startActivity(intent);
                    }
                }, starIndext, starIndext + 8, 0);

                // Without LinkMovementMethod, taps on the TextView would not reach the
                // ClickableSpan onClick handlers.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setText(ssb, TextView.BufferType.SPANNABLE);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        // setUseCount(1) is recorded before System.exit(0) ends the whole process.
                        YxhdCustomApp.getApp().getMyAccountManager().setUseCount(1);
                        System.exit(0);
                    }
                });

                tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the dialog; the agree_tip checkbox still has to be checked
                        // separately before the guide can be left.
                        alertDialog.cancel();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building the dialog is only printed, and the guide beneath it
            // stays usable.
            e.printStackTrace();
        }
    }

}
