/*
 * Shows a pull-to-refresh list of posts fetched page by page over HTTP, with a footer row that
 * signals whether more pages remain. onCreate reads the intent extras that choose the list
 * variant, wires the list and adapter, then requests page 1. Pull-to-refresh and a matching
 * activity result reload page 1, and stopping a scroll on the last row calls loadMore for the next
 * page. Both request paths add pages to one shared Topics object, notify the adapter, and post the
 * resulting page state to footHandler, which attaches or detaches the footer and sets the empty
 * text.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.EntryConstnt;
import com.h.app.model.Topic;
import com.h.app.model.Topics;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as its own refresh, item-click and top-bar click listener, so these
 * callbacks all share the fields below.
 */
public class TucaoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>
        , AdapterView.OnItemClickListener, View.OnClickListener {

    private final static String TAG = "TucaoActivity.class";
    private View emptyView;
    /**
     * Single page accumulator for the activity's lifetime; loadData and loadMore both add
     * responses to it, and its current state drives the footer and the early return in loadMore.
     */
    private Topics data = new Topics();
    private TopicItemAdapter adapter;
    private View ev_can;
    private View viewFooter;
    private PullToRefreshListFragment mPullRefreshListFragment;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Intent extra that picks the variant: "pingjia" and "housekeeping" get the rating title and
     * the order-list button, "housekeeping" also changes the request parameters, and any other
     * value gets the comment screen.
     */
    private String from;

    /**
     * Pauses the image queue during a fling so flinging does not start downloads, resumes it in
     * every other state, and pages forward when scrolling comes to rest at the bottom.
     */
    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (imageLoader != null)
                    imageLoader.stopProcessingQueue();
            } else {
                if (imageLoader != null)
                    imageLoader.startProcessingQueue();
            }
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        loadMore();
                    }
                    break;
                case SCROLL_STATE_FLING:
                    break;
            }
        }
    };

    /**
     * Created in onCreate; the scroll listener null-checks it before use.
     */
    private ImageLoader imageLoader;
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    /**
     * Built as a field, so it is bound to the main thread and every footer change runs on the UI
     * thread. msg.what is always a value returned by data.getCurrentStat().
     */
    private Handler footHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case EntryConstnt.CURRENT_STAT_MORE:// 可以加载更多
                    viewFooter.setVisibility(View.VISIBLE);

                    // Removing before adding keeps at most one copy of the footer attached when
                    // MORE arrives for several pages in a row.
                    mPullRefreshListView.getRefreshableView()
                            .removeFooterView(viewFooter);
                    mPullRefreshListView.getRefreshableView()
                            .addFooterView(viewFooter);
                    break;
                case EntryConstnt.CURRENT_STAT_FULL://不能开满载更多
                    viewFooter.setVisibility(View.GONE);

                    mPullRefreshListView.getRefreshableView()
                            .removeFooterView(viewFooter);
                    break;
                // Same footer removal as FULL, plus the empty-view text chosen by the "from"
                // variant.
                case EntryConstnt.CURRENT_STAT_EMPTY: // 无数据
                    viewFooter.setVisibility(View.GONE);
                    mPullRefreshListView.getRefreshableView()
                            .removeFooterView(viewFooter);
                    if ("pingjia".equalsIgnoreCase(from)) {
                        ((TextView)emptyView.findViewById(R.id.empty_text)).setText("暂无评价！");
                    }else{
                        ((TextView)emptyView.findViewById(R.id.empty_text)).setText("暂无吐槽！");
                    }
                    break;
                default:
                    break;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Logged-in users go to the compose screen; everyone else is sent to login first.
     */
    private View.OnClickListener addCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
                UIUtils.startSendTucaoActivity(TucaoActivity.this);
            } else {
                UIUtils.startLoginActivity(TucaoActivity.this);
            }
        }
    };
    /**
     * Default is replaced in onCreate by the "listtype" extra, which is null when the intent does
     * not carry it; it is sent with every request and passed to Topics.parseJson.
     */
    private String listtype = "1";
    /**
     * Same login gate as addCommentListener, but a logged-in user is taken to the order list
     * instead.
     */
    private View.OnClickListener pingjiaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
                UIUtils.startMyOrderActivity(TucaoActivity.this);
            } else {
                UIUtils.startLoginActivity(TucaoActivity.this);
            }
        }
    };
    /**
     * -1 means the top-level list; any other value narrows requests to one topic, hides the
     * per-row "more" marker and turns off drill-in on item click.
     */
    private int topicId = -1;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tucao);

        // Caps decoded images at 200x200 and fades them in only where hasHoneycombMR1 is true.
        imageLoader = new ImageLoader(this, R.drawable.defalut)
                .setMaxImageSize(200, 200)
                .setFadeInImage(UIUtils.hasHoneycombMR1());

        // 获取列表Fragment
        mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frag_ptr_list);

        // 空视图
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_normal, null);
        // Panel for the count and rate values; refreshEvInfo decides whether it is shown.
        ev_can = findViewById(R.id.ev_can);
        mPullRefreshListView = mPullRefreshListFragment
                .getPullToRefreshListView();

        mPullRefreshListView.setEmptyView(emptyView);
        // 设置刷新样式为下拉式
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 用户刷新事件
        mPullRefreshListView.setOnItemClickListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(listener);
        // 设置listview分割线高度
        mPullRefreshListView.getRefreshableView().setDividerHeight(0);

        mPullRefreshListView.getRefreshableView().setCacheColorHint(0);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        p.rightMargin = getResources().getDimensionPixelSize(
                R.dimen.indicator_right_padding);
        p.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // 保存页脚视图
        viewFooter = LayoutInflater.from(this).inflate(R.layout.view_footer,
                null);

        // Extras are read here, before the adapter is built, because topicId is passed to the
        // adapter and all three values are needed by loadData(1) below.
        Intent intent = getIntent();
        listtype = intent.getStringExtra("listtype");
        topicId = intent.getIntExtra("topicid", -1);
        from = intent.getStringExtra("from");
        // 添加页脚
        mPullRefreshListView.getRefreshableView().addFooterView(viewFooter);

        // 为listview 添加适配器
        adapter = new TopicItemAdapter(this, imageLoader, data.getEntity(), topicId);

        final ListView actualListView = mPullRefreshListView
                .getRefreshableView();

        // The footer is added before setAdapter so the list wraps the adapter in one that supports
        // footers; older platform versions accept addFooterView later only when such a wrapper
        // already exists.
        actualListView.setAdapter(adapter);
        // Detached straight away so nothing shows until footHandler posts MORE after the first
        // page arrives.
        mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
        // 标题栏返回
        initTopbar(this);
        TextView tv = (TextView) findViewById(R.id.topbar_right);
        // "pingjia" and "housekeeping" set up the same top bar; only the request parameters in
        // loadData and loadMore tell them apart.
        if ("pingjia".equalsIgnoreCase(from)) {
            setTopbarTitle("评价");
            tv.setVisibility(View.VISIBLE);
            tv.setText("评价");
            tv.setOnClickListener(pingjiaListener);
        } else if ("housekeeping".equalsIgnoreCase(from)) {
            setTopbarTitle("评价");
            tv.setVisibility(View.VISIBLE);
            tv.setText("评价");
            tv.setOnClickListener(pingjiaListener);
        } else {
            setTopbarTitle("吐槽");
            tv.setText("留言");
            tv.setOnClickListener(addCommentListener);
        }
        // First page is requested here; later reloads of page 1 come from onRefresh and
        // onActivityResult.
        loadData(1);
    }

    /**
     * Shows the panel only when isshowrate is 1 and the variant is not "tucao". With isshowrate 1
     * and from "tucao" the values are written, then the panel is hidden again in the same call, so
     * it never appears.
     */
    protected void refreshEvInfo(String evalueatecount,
                                 String evalueaterate, int isshowrate) {
        if (isshowrate == 1) {
            ev_can.setVisibility(View.VISIBLE);
            TextView ev_count = (TextView) ev_can.findViewById(R.id.ev_count);
            TextView ev_rate = (TextView) ev_can.findViewById(R.id.ev_rate);
            ev_count.setText(evalueatecount);
            ev_rate.setText(evalueaterate);
            if ("tucao".equalsIgnoreCase(from)) {
                ev_can.setVisibility(View.GONE);
            }
        } else {
            ev_can.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the given page and, on success, parses pagecount, pageindex and the "data" array
     * into Topics, refreshes the panel and posts the new page state to footHandler. A failure
     * reply only reposts the current state.
     */
    public void loadData(int pageIndex) {
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onFinish() {
                // The reply can arrive after the fragment has been removed, so the refresh spinner
                // and list visibility are updated only while it is still added.
                if (mPullRefreshListFragment.isAdded()) {
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListFragment.setListShown(true);
                }
                super.onFinish();
            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                                     JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    int pagecount = response.optInt("pagecount", 0);
                    int pageindex = response.optInt("pageindex", 0);
                    // Missing fields fall back to "0" and "100%", and isshowrate falls back to 0,
                    // which hides the panel.
                    refreshEvInfo(response.optString("evalueatecount", "0"), response.optString("evalueaterate", "100%"), response.optInt("isshowrate"));
                    ArrayList<Topic> entityList = Topics.parseJson(response
                            .getJSONArray("data"), listtype);
                    // The pageindex echoed by the server is stored, not the requested one, and
                    // loadMore computes its next page from it.
                    data.addList(entityList, pagecount, pageindex);
                    adapter.notifyDataSetChanged();
                    footHandler.sendEmptyMessage(data.getCurrentStat());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                                      JSONObject response) {
                // Leaves the data as it was and reposts its state, so the footer still matches the
                // existing rows.
                footHandler.sendEmptyMessage(data.getCurrentStat());
            }

        };
        // Page size is fixed at 10 and usertype at "1" in both branches.
        RequestParams params = new RequestParams();
        // The housekeeping list sends its service id as housekeepingevaluate and never sends topicid.
        if ("housekeeping".equalsIgnoreCase(from)) {
            params.put("pageindex", pageIndex);
            params.put("pagesize", 10);
            params.put("usertype", "1");
            params.put("housekeepingevaluate", listtype);
        } else {
            params.put("pageindex", pageIndex);
            params.put("pagesize", 10);
            params.put("usertype", "1");
            params.put("listtype", listtype);
            // -1 is the "no topic" sentinel, so the parameter is left out for the top-level list.
            if (topicId != -1) {
                params.put("topicid", topicId);
            }
        }
        YxhdHttpImpl.E1_custom(this, asyncHttpClient, params,
                response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10586 with RESULT_OK reloads page 1; any other result just falls
        // through to super.
        if (requestCode == 10586
                && resultCode == RESULT_OK) {
            loadData(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh always starts again from page 1.
        loadData(1);
    }

    /**
     * Requests the page after the last one stored, e.g. a stored index of 2 requests page 3.
     * Unlike loadData, its onFinish leaves the refresh spinner and list visibility untouched,
     * since no pull gesture is in progress.
     */
    protected void loadMore() {
        // FULL is the only state that stops paging; EMPTY and MORE both let a request through.
        if (data.getCurrentStat() == EntryConstnt.CURRENT_STAT_FULL)
            return;
        int pageIndex = data.getCurrentPageIndex() + 1;
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                                     JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    int pagecount = response.optInt("pagecount", 0);
                    int pageindex = response.optInt("pageindex", 0);
                    refreshEvInfo(response.optString("evalueatecount", "0"), response.optString("evalueaterate", "100%"), response.optInt("isshowrate"));
                    ArrayList<Topic> entityList = Topics.parseJson(response
                            .getJSONArray("data"), listtype);
                    data.addList(entityList, pagecount, pageindex);
                    adapter.notifyDataSetChanged();
                    footHandler.sendEmptyMessage(data.getCurrentStat());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                                      JSONObject response) {
                footHandler.sendEmptyMessage(data.getCurrentStat());
            }

        };
        RequestParams params = new RequestParams();
        // Same parameter split as loadData: housekeeping sends listtype under the
        // housekeepingevaluate key and never sends topicid.
        if ("housekeeping".equalsIgnoreCase(from)) {
            params.put("pageindex", pageIndex);
            params.put("pagesize", 10);
            params.put("usertype", "1");
            params.put("housekeepingevaluate", listtype);
            YxhdHttpImpl.E1_custom(this, asyncHttpClient, params,
                    response);
        } else {
            params.put("pageindex", pageIndex);
            params.put("pagesize", 10);
            params.put("usertype", "1");
            params.put("listtype", listtype);
            if (topicId != -1) {
                params.put("topicid", topicId);
            }
            YxhdHttpImpl.E1_custom(this, asyncHttpClient, params,
                    response);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back control is handled here; other ids are ignored.
        switch (v.getId()) {
            case R.id.topbar_left:
                this.finisDelay();
                break;
            default:
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Logger.i(TAG, "id = " + id + " ----- , position = " + position);
        // The id is used rather than the position because the footer-aware wrapper reports adapter
        // ids, and getItemId returns the adapter position, so header offsets do not shift the
        // lookup.
        int idInt = (int) id;

        // Drill-in happens only from the top-level "tucao" list; topic and rating lists ignore
        // clicks.
        if (topicId == -1 && "tucao".equalsIgnoreCase(from)) {
            // Clicking the footer gives an id of -1, so getItem fails with an index error, which
            // this empty catch absorbs.
            try {
                Topic topic = (Topic) adapter.getItem(idInt);
                // Opens another instance of this screen with the clicked topic's id, which loads
                // that topic's thread and, because topicId is then set, disables further drill-in.
                Intent intent = new Intent(this, TucaoActivity.class);
                intent.putExtra("from", "tucao");
                intent.putExtra("listtype", listtype);
                intent.putExtra("topicid", topic.getTopicid());
                startActivity(intent);
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Renders the shared topic list with two row layouts and rebuilds each row's image strips on
     * every bind. It keeps one image tile size for all rows, and that size only ever grows.
     */
    public static class TopicItemAdapter extends BaseAdapter {
        private static final int type_pj = 0;
        private static final int type_tc = 1;
        protected ArrayList<Topic> entityList;
        private Context context;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        private int topicId = -1;
        /**
         * Starts at 0 and is only raised by Math.max in the two image loaders; reply tiles use
         * whatever value it holds when they are built.
         */
        private int imageWidth;

        public TopicItemAdapter(Context context, ImageLoader imageLoader,
                                ArrayList<Topic> entityList, int topicid) {
            this.inflater = LayoutInflater.from(context);
            this.entityList = entityList;
            this.imageLoader = imageLoader;
            this.context = context;
            this.topicId = topicid;
        }

        @Override
        public int getCount() {
            return entityList.size();
        }

        @Override
        public Object getItem(int position) {
            return entityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal adapter positions, which onItemClick relies on to find the clicked topic.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            final Topic item = (Topic) getItem(position);
            // Topic types 1 and 4 use the rating layout (type 0) and any other type uses the
            // comment layout (type 1), e.g. type 4 gives 0 and type 2 gives 1.
            return (item.getTopictype() == 1 || item.getTopictype() == 4) ? type_pj : type_tc;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay 2 and match the two type constants, since the list recycles a convertView
            // only into rows of the same type and each layout's holder has different fields set.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Topic topic = (Topic) getItem(position);
            final String imgs = topic.getImages();
            int type = getItemViewType(position);

            // The rating layout shows the address as the title, the content in tv_reply_info_pj
            // and the score on the rating bar.
            if (type == type_pj) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_topic_list_pj,
                            null);

                    holder = new ViewHolder();
                    holder.tv_title = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    holder.tv_nick = (TextView) convertView
                            .findViewById(R.id.tv_nick);
                    holder.tv_reply_info = (TextView) convertView
                            .findViewById(R.id.tv_reply_info);
                    holder.pj_imgs_can = (LinearLayout) convertView
                            .findViewById(R.id.pj_imgs_can);
                    holder.reply_pj_imgs_can = (LinearLayout) convertView
                            .findViewById(R.id.reply_pj_imgs_can);
                    holder.tv_reply_can = convertView.findViewById(R.id.tv_reply_can);
                    holder.tv_reply_can_line = convertView.findViewById(R.id.tv_reply_can_line);
                    holder.tv_reply_info_pj = (TextView) convertView
                            .findViewById(R.id.tv_reply_info_pj);

                    holder.tv_nick_date = (TextView) convertView
                            .findViewById(R.id.tv_nick_date);
                    holder.tv2_reply_can_line = convertView.findViewById(R.id.tv2_reply_can_line);

                    holder.rate = (RatingBar) convertView.findViewById(R.id.rate);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv_nick.setText(topic.getNick());
                holder.tv_nick_date.setText(topic.getShowdate());
                holder.tv_title.setText(topic.getAddress());
                holder.tv_reply_info_pj.setText(topic.getContent());
                holder.rate.setRating(topic.getScore());
                // 设置回复
                String reply = topic.getReply();

                // An empty or null reply hides the reply block; the divider is made invisible
                // rather than gone, so it still takes up its space.
                if (TextUtils.isEmpty(reply)) {
                    holder.tv_reply_can.setVisibility(View.GONE);
                    holder.tv2_reply_can_line.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_reply_info.setText(reply);
                    holder.tv_reply_can.setVisibility(View.VISIBLE);
                    holder.tv2_reply_can_line.setVisibility(View.VISIBLE);
                }

                // 加载评价图片
                loadPjImages(position, holder, topic, imgs);

                laodReplyImages(position, holder, topic);

            } else if (type == type_tc) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_topic_list_tc,
                            null);

                    holder = new ViewHolder();
                    holder.tv_nick = (TextView) convertView
                            .findViewById(R.id.tv_nick);
                    holder.tv_title = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    holder.tv_reply_info_pj = (TextView) convertView
                            .findViewById(R.id.tv_reply_info_pj);
                    holder.tv3_pj_can_line = convertView.findViewById(R.id.tv3_pj_can_line);
                    holder.tv_nick_date = (TextView) convertView
                            .findViewById(R.id.tv_nick_date);
                    holder.tv_pj_can = convertView.findViewById(R.id.tv_pj_can);
                    holder.tc_imgs_can = (LinearLayout) convertView.findViewById(R.id.tc_imgs_can);
                    holder.reply_pj_imgs_can = (LinearLayout) convertView.findViewById(R.id.reply_pj_imgs_can);
                    holder.tv_more = convertView.findViewById(R.id.tv_more);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The comment layout shows the content as the title, and the reply text reuses
                // tv_reply_info_pj in red.
                holder.tv_title.setText(topic.getContent());
                holder.tv_nick.setText(topic.getNick());
                holder.tv_nick_date.setText(topic.getShowdate());
                // The "more" marker appears only in the top-level list, where a row click opens
                // the topic.
                if (topicId < 0) {
                    holder.tv_more.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_more.setVisibility(View.INVISIBLE);
                }
                // 设置回复
                String reply = topic.getReply();
                // Both branches set visibility because a recycled comment row may still show the
                // previous topic's reply block.
                if (TextUtils.isEmpty(reply)) {
                    holder.tv_pj_can.setVisibility(View.GONE);
                    holder.tv3_pj_can_line.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_reply_info_pj.setText(topic.getReply());
                    holder.tv_pj_can.setVisibility(View.VISIBLE);
                    holder.tv_reply_info_pj.setTextColor(Color.RED);
                    holder.tv3_pj_can_line.setVisibility(View.VISIBLE);
                }
                // 加载吐槽图片
                laoTcImages(position, holder, topic, imgs);

                laodReplyImages(position, holder, topic);
            }

            return convertView;
        }

        /**
         * Builds one tile per reply image URL and also collects the URLs as a JSON array of
         * {"img": url} objects, which the container's click handler passes to the gallery.
         */
        private void laodReplyImages(final int position, ViewHolder holder,
                                     Topic topic) {
            ArrayList<String> relayImages = topic.getReplyImages();
            // Both branches set visibility because a recycled row keeps whatever visibility it
            // had before.
            if (relayImages.size() > 0) {
                holder.reply_pj_imgs_can.setVisibility(View.VISIBLE);
            } else {
                holder.reply_pj_imgs_can.setVisibility(View.GONE);
            }
            // A recycled container still holds the previous row's tiles, so it is emptied before
            // new ones are added.
            holder.reply_pj_imgs_can.removeAllViews();
            final JSONArray imgArry = new JSONArray();
            for (final String img : relayImages) {
                try {
                    JSONObject imgJson = new JSONObject();
                    imgJson.put("img", img);
                    imgArry.put(imgJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final View v = inflater.inflate(
                        R.layout.view_tem_grid_picture, null);
                holder.reply_pj_imgs_can.addView(v);

                // 加载照片
                ImageView imageView = (ImageView) v
                        .findViewById(R.id.imageView_pic);
                imageLoader.get(img, imageView);

                // 设置图片大小
                ViewGroup.LayoutParams param = imageView.getLayoutParams();
                // Tiles take the shared size; before any strip has been measured, imageWidth is
                // still 0 and the tiles get zero size.
                param.height = imageWidth;
                param.width = imageWidth;
                imageView.requestLayout();
            }
            holder.reply_pj_imgs_can.invalidate();
            holder.reply_pj_imgs_can.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),
                            GalleryImageActivity.class);
                    intent.putExtra("imgs", imgArry.toString());
                    intent.putExtra(SysConfig.PIC_PREVIEW_TYPE,
                            "preview");
                    v.getContext().startActivity(intent);
                }
            });
            notifyDataSetChanged();
        }

        /**
         * Parses topic.getImages() as a JSON array of objects with an "img" field and fills
         * tc_imgs_can with one tile each; a tap anywhere on the container opens the gallery with
         * the raw image string.
         */
        private void laoTcImages(int position, ViewHolder holder, Topic topic,
                                 final String imgs) {
            setImages(holder.tc_imgs_can,topic.getImages());
            Logger.i(TAG, position + "---"+holder.tc_imgs_can.getWidth());
            try {
                JSONArray jarry = new JSONArray(topic.getImages());
                if (jarry != null) {
                    // Uses 30% of the container width less 30 pixels: a width of 330 gives (330 -
                    // 30) * 0.3 = 90. An unmeasured width of 0 gives -9, which Math.max discards.
                    int wid = (int) ((holder.tc_imgs_can.getWidth() - 30) * 0.3f);
                    imageWidth = Math.max(imageWidth, wid);

                    final int len = jarry.length();

                    holder.tc_imgs_can.removeAllViews();
                    // Shown whenever parsing succeeds, including an empty array, unlike
                    // loadPjImages, which hides it when there are no images.
                    holder.tc_imgs_can.setVisibility(View.VISIBLE);
                    for (int i = 0; i < len; i++) {
                        final View v = inflater.inflate(
                                R.layout.view_tem_grid_picture, null);
                        holder.tc_imgs_can.addView(v);

                        // 加载照片
                        JSONObject jo = jarry.getJSONObject(i);
                        ImageView imageView = (ImageView) v
                                .findViewById(R.id.imageView_pic);
                        // An element without "img" yields an empty string, which is still handed
                        // to the loader.
                        imageLoader.get(jo.optString("img"), imageView);

                        // 设置图片大小
                        ViewGroup.LayoutParams param = imageView
                                .getLayoutParams();
                        param.height = imageWidth;
                        param.width = imageWidth;
                        imageView.requestLayout();

                    }
                }

                holder.tc_imgs_can.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),
                                GalleryImageActivity.class);
                        intent.putExtra("imgs", imgs);
                        intent.putExtra(SysConfig.PIC_PREVIEW_TYPE,
                                "preview");
                        v.getContext().startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                holder.tc_imgs_can.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        /**
         * Same parsing and sizing as laoTcImages, except the strip is hidden when there are no
         * images and each tile opens the gallery at its own index.
         */
        private void loadPjImages(int position, ViewHolder holder,
                                  final Topic topic, final String imgs) {
            setImages(holder.pj_imgs_can, topic.getImages());
            try {
                JSONArray jarry = new JSONArray(topic.getImages());
                if (jarry != null) {
                    int wid = (int) ((holder.pj_imgs_can.getWidth() - 30) * 0.3f);
                    imageWidth = Math.max(imageWidth, wid);

                    final int len = jarry.length();

                    if (len > 0) {
                        holder.pj_imgs_can.setVisibility(View.VISIBLE);
                    } else {
                        holder.pj_imgs_can.setVisibility(View.GONE);
                    }
                    holder.pj_imgs_can.removeAllViews();
                    for (int i = 0; i < len; i++) {
                        final View v = inflater.inflate(
                                R.layout.view_tem_grid_picture, null);
                        holder.pj_imgs_can.addView(v);

                        // 加载照片
                        JSONObject jo = jarry.getJSONObject(i);
                        ImageView imageView = (ImageView) v
                                .findViewById(R.id.imageView_pic);
                        String img = jo.optString("img");
                        imageLoader.get(img, imageView);

                        // 设置图片大小
                        ViewGroup.LayoutParams param = imageView
                                .getLayoutParams();
                        param.height = imageWidth;
                        param.width = imageWidth;
                        imageView.requestLayout();
                        // Copied into a final local so each tile's listener keeps its own index,
                        // e.g. the third tile sends index 2.
                        final int index = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(),
                                        GalleryImageActivity.class);
                                intent.putExtra("imgs", imgs);
                                intent.putExtra("index", index);
                                intent.putExtra(SysConfig.PIC_PREVIEW_TYPE,
                                        "preview");
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                    holder.pj_imgs_can.requestLayout();
                    holder.pj_imgs_can.invalidate();
                }

                // Replaces the listener left on a recycled container with one that does nothing,
                // so only taps on the tiles open the gallery.
                holder.pj_imgs_can.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            } catch (JSONException e) {
                holder.pj_imgs_can.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        private void setImages(LinearLayout tc_imgs_can, String images) {

        }

        /**
         * Shared by both row layouts: the rating layout fills title, nick, date, reply fields,
         * both image containers and the rating bar, the comment layout fills its own subset
         * including tc_imgs_can and tv_more, and every other field stays null for that layout.
         */
        public static class ViewHolder {
            public TextView tv_reply_pj;
            public TextView tv_title, tv_title_infp, tv_address_icon;
            public TextView tv_nick;
            public TextView tv_nick_date;
            public View tv2_reply_can_line;
            public TextView tv_reply;
            public TextView tv_reply_info;
            public TextView tv_reply_info_pj;
            public View tv3_pj_can_line;
            public LinearLayout pj_imgs_can, tc_imgs_can;
            public LinearLayout reply_pj_imgs_can;
            public RatingBar rate;
            public View tv_more, tv_reply_can, tv_reply_can_line;
            public View tv_pj_can;
        }
    }
}
