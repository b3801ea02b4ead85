/*
 * Shows the user's saved addresses in a pull-to-refresh list that loads ten entries per page from
 * the server and appends further pages when the user scrolls to the bottom. Each page request goes
 * through initData, whose response handler feeds the shared Addresses model, refreshes the adapter
 * and posts the model's current state to footHandler. That handler shows, re-adds or drops the
 * footer row, or sets the empty-view text. Tapping a row either returns that address to the
 * caller, when started with "from" set to "choose", or opens it for editing. A successful result
 * from a child screen reloads page one.
 */
package com.h.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.AddressEntry;
import com.h.app.model.Addresses;
import com.h.app.model.EntryConstnt;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddresslistActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {

    /**
     * Log tag used for the raw JSON of each page response.
     */
    protected static final String TAG = "AddresslistActivity.class";
    /**
     * Shown by the pull-to-refresh list whenever the adapter has no rows; its text is set only
     * once the model reports the empty state.
     */
    private View emptyView;
    private PullToRefreshListView listview;
    private AddressAdapter adapter;
    /**
     * Intent extra that picks the tap behavior: "choose" (any case) returns the address to the
     * caller, any other value opens the edit screen.
     */
    private String from;
    private PullToRefreshListFragment mPullRefreshListFragment;
    /**
     * Holds every address loaded so far plus the page count and current page index that loadMore
     * checks before asking for the next page.
     */
    private Addresses adds = new Addresses();
    private View viewFooter;
    /**
     * Runs on the main thread and turns the model's state code into footer handling: full hides
     * and detaches the footer, more attaches it, empty detaches it and sets the empty-view
     * message.
     */
    private Handler footHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
            case EntryConstnt.CURRENT_STAT_FULL:
                viewFooter.setVisibility(View.GONE);
                listview.getRefreshableView().removeFooterView(viewFooter);
                break;
            case EntryConstnt.CURRENT_STAT_MORE:
                viewFooter.setVisibility(View.VISIBLE);
                // Removing before adding keeps a second CURRENT_STAT_MORE message from attaching
                // the same footer twice.
                listview.getRefreshableView().removeFooterView(viewFooter);
                listview.getRefreshableView().addFooterView(viewFooter);
                break;
            case EntryConstnt.CURRENT_STAT_EMPTY:
                viewFooter.setVisibility(View.GONE);
                listview.getRefreshableView().removeFooterView(viewFooter);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无常用地址！");
                break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        Intent intent = getIntent();
        // May be null; equalsIgnoreCase on the literal then returns false, so the list acts in
        // edit mode.
        from = intent.getStringExtra("from");
        if ("choose".equalsIgnoreCase(from)) {
            TextView topbar_right = (TextView) findViewById(R.id.topbar_right);
            topbar_right.setText("添加");
            topbar_right.setOnClickListener(this);
        } else {
            TextView topbar_right = (TextView) findViewById(R.id.topbar_right);
            topbar_right.setText("添加");
            topbar_right.setOnClickListener(this);
        }
        mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(
                R.id.frag_ptr_list);
        mPullRefreshListFragment.setListShown(true);
        // The fragment's list is the one used for refresh, footer and item clicks; the layout must
        // contain frag_ptr_list or this lookup yields null.
        listview = mPullRefreshListFragment.getPullToRefreshListView();
        // 只允许下拉刷新
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_normal, null);
        listview.setEmptyView(emptyView);
        // The adapter shows the list adds.getEntity() returned when it was built, so new pages
        // appear through notifyDataSetChanged rather than by building a new adapter.
        adapter = new AddressAdapter(this, adds.getEntity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.indicator_right_padding);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        viewFooter = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        // A footer added before setAdapter makes the ListView wrap the adapter so footers can be
        // added later. It is removed again right after until a state message asks for it.
        listview.getRefreshableView().addFooterView(viewFooter);
        listview.setOnRefreshListener(this);
        listview.setAdapter(adapter);
        listview.getRefreshableView().removeFooterView(viewFooter);
        listview.setOnScrollListener(listener);
        listview.setOnItemClickListener(this);
        // Loads page one at once; later pages come only through loadMore.
        initData(1);
        initTopbar(this);
        setTopbarTitle("常用地址");
    }

    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // getCount includes any header and footer rows, so this fires when the last row of
                // the whole list, not the last address, is fully reached and scrolling has
                // stopped.
                if (view.getLastVisiblePosition() == view.getCount() - 1)
                    loadMore();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Requests one page of ten addresses; pageindex is 1-based, as page one is what onCreate,
     * pull-to-refresh and returning screens ask for.
     */
    private void initData(final int pageindex) {
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onFinish() {
                // Ends the pull-to-refresh spinner whatever the outcome, including a failed
                // request.
                listview.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject json) {
                Logger.i(TAG, json.toString());
                try {
                    int pagecount = json.optInt("pagecount", 0);
                    // Shadows the requested page number; the model is updated with the page index
                    // the server reports, not the one sent.
                    int pageindex = json.optInt("pageindex", 0);
                    ArrayList<AddressEntry> entityList = Addresses.parseJson(json.getJSONArray("data"));
                    adds.addList(entityList, pagecount, pageindex);
                    adapter.notifyDataSetChanged();
                    listview.onRefreshComplete();
                    // The model's state after the merge decides the footer, so this must follow
                    // addList.
                    footHandler.sendEmptyMessage(adds.getCurrentStat());
                } catch (Exception e) {
                    // A response missing the "data" array lands here, leaving the list and footer
                    // as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
                listview.onRefreshComplete();
                // Even on a false result the footer is resynced to whatever state the model
                // already holds.
                footHandler.sendEmptyMessage(adds.getCurrentStat());
            }
        };
        RequestParams params = new RequestParams();
        params.put("pageindex", pageindex);
        params.put("pagesize", 10);
        params.put("version", 1);
        YxhdHttpImpl.C9_custom(this, asyncHttpClient, params, response);
    }

    /**
     * Asks for the page after the last one loaded, only while pages remain. For example, with page
     * 2 of 3 loaded it requests page 3; with page 3 of 3 loaded, 4 > 3 and nothing is sent.
     */
    protected void loadMore() {
        int pageIndex = adds.getCurrentPageIndex() + 1;
        if (pageIndex <= adds.getPageCount()) {
            initData(pageIndex);
        }
    }

    /**
     * Binds each AddressEntry to an item_address row, reusing recycled rows through a ViewHolder
     * stored as the row's tag.
     */
    public static class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AddressEntry> data;

        public AddressAdapter(Context ctx, List<AddressEntry> ds) {
            this.data = ds;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // holder from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_address, parent, false);
                holder = new ViewHolder();
                holder.mRlItemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mTvTelnum = (TextView) convertView.findViewById(R.id.tv_telnum);
                holder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AddressEntry entry = data.get(position);
            holder.mTvName.setText(entry.getName());
            holder.mTvTelnum.setText(entry.getMobile());
            // City, area and street address are joined with no separator, e.g. "CityAreaNo.5
            // Street".
            holder.mTvAddress.setText(new StringBuilder().append(entry.getCity()).append(entry.getArea())
                    .append(entry.getAddress()).toString());
            return convertView;
        }

        static class ViewHolder {
            ImageView mIvIcon;
            TextView mTvName;
            TextView mTvTelnum;
            TextView mTvAddress;
            RelativeLayout mRlItemRight;
            RelativeLayout mRlItemLeft;
            TextView mTvItemRightTxt;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_left:
            finisDelay();
            break;
        case R.id.topbar_right:
            // Opens the add-address screen with mode 1 and no entry.
            UIUtils.startAddAddressActivity(this, 1, null);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes lead to the same reload from page one when the child screen reports
        // success; any other result is ignored.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            initData(1);
        }
        if (requestCode == 1235 && resultCode == Activity.RESULT_OK) {
            initData(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row has no address behind it, so taps on it are dropped before indexing into
        // the data.
        if (view == viewFooter) {
            return;
        }
        // Subtracts one to turn the ListView position into an index in the adapter's data, which
        // takes the list as having one row ahead of the first address.
        AddressEntry ae = (AddressEntry) adapter.getItem(position - 1);
        if ("choose".equalsIgnoreCase(from)) {
            Intent data = new Intent();
            // The caller receives mobile, area, name and address as string extras; city is not
            // passed back.
            data.putExtra("mobile", ae.getMobile());
            data.putExtra("area", ae.getArea());
            data.putExtra("name", ae.getName());
            data.putExtra("address", ae.getAddress());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Outside choose mode the tapped entry is handed to the edit screen with mode 2.
            UIUtils.startAddAddressActivity(this, 2, ae);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull from the top always requests page one.
        initData(1);
    }
}
