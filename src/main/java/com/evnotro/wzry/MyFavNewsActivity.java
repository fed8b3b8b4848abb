/*
 * Shows the entries selected by the flag extra for uid in a pull-to-refresh list, loaded page by
 * page through the shared Volley queue. The first page goes through DataConfig.getListData into
 * listDataBackCall, which stores it in newsListData and posts a HandlerMission to messageHandler
 * that builds the adapter or shows the empty tip. Pull-ups advance page and send later pages to
 * scrollDataBackCall, which appends them to newsListData; a pull-down resets page to 0 and
 * reloads. newsListData is shared by the first-page path, the append path and the item click
 * handler, which opens a video or article screen for the tapped row.
 */
package com.evnotro.wzry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.adapter.DataListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.fragment.NewsListFragment;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.Utility;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyFavNewsActivity extends BaseActivity {

    private PullToRefreshListView lvzx;
    private String flag;
    private String name;
    private TextView tvname, tvTip;
    /**
     * broken_net_tv is the view shown when a load fails; it stays hidden on every successful
     * result.
     */
    private ImageView ivback, broken_net_tv;
    private DataListAdapter listAdapter;
    private List<NewsListData> newsListData;
    /**
     * Zero-based page index used by both requests; pull-ups advance it and failed later pages step
     * it back.
     */
    private int page = 0;
    private RequestQueue mQueue;
    private ProgressBar loading;
    private Handler messageHandler;

    /**
     * Receives the first page as element 0 of an Object[]; the list replaces newsListData before
     * the mission is posted, so a pull-down discards rows appended earlier.
     */
    private final GetDataBackcall listDataBackCall = new GetDataBackcall() {

        public void backcall(List<?> option) {
        }

        public void backcall(Object option) {

            newsListData = (List<NewsListData>) ((Object[]) option)[0];
            Log.e("-----------call:", "newsListDatas:" + newsListData);
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                public void exec() {
                    // Null or empty shows only tvTip, hiding the list, the spinner and the failure
                    // view.
                    if (newsListData == null || newsListData.size() == 0) {

                        broken_net_tv.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        lvzx.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);

                    } else {
                        // A fresh adapter is built from the new newsListData on each non-empty
                        // first page, so the list and the click handler index the same data.
                        listAdapter = new DataListAdapter(MyFavNewsActivity.this, newsListData, lvzx);
                        Log.e("Main", "listAdapter" + listAdapter);
                        lvzx.setAdapter(listAdapter);
                        lvzx.setVisibility(View.VISIBLE);
                        broken_net_tv.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        tvTip.setVisibility(View.GONE);
                    }

                }
            };
            messageHandler.sendMessage(msg);
        }

        // Unlike backcall, this changes views directly rather than posting through messageHandler,
        // and it leaves the list's visibility as it was.
        @Override
        public void errorBackcall(Object option) {
            broken_net_tv.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
        }

    };

    private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {

        @Override
        public void backcall(List<?> option) {
        }

        @Override
        public void backcall(Object option) {
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                public void exec() {
                    // Without a first page (its load failed) there is nothing to append to: the
                    // page is taken back and a pull-down loads the first one. The new items are
                    // appended after the existing ones.
                    if (listAdapter == null) {
                        page -= 1;
                        lvzx.onRefreshComplete();
                        return;
                    }
                    // New items go into newsListData, the list the click handler indexes, so rows
                    // added by a pull-up can be opened by position.
                    newsListData.addAll((List<NewsListData>) ((Object[]) option)[0]);
                    listAdapter.notifyDataSetChanged();
                    lvzx.onRefreshComplete();
                }
            };
            messageHandler.sendMessage(msg);
        }

        // A failed page is taken back, so the next pull-up asks for it again.
        @Override
        public void errorBackcall(Object option) {
            // E.g. a pull-up raised page from 1 to 2 and the request failed: page is back to 1,
            // and the next pull-up asks for 2 again.
            page -= 1;
            lvzx.onRefreshComplete();
            broken_net_tv.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favnews_activity);
        // getExtras() is dereferenced without a check, so the launching intent must carry an
        // extras bundle; a missing key only leaves flag or name null.
        flag = getIntent().getExtras().getString("flag");
        name = getIntent().getExtras().getString("name");
        mQueue = MainApplication.queue;
        messageHandler = new MessageHandler(Looper.getMainLooper());

        // initView must run before initNewsData because the callbacks and error listener change
        // the views it looks up.
        initView();
        initNewsData();
        initListener();
    }

    @Override
    public void initView() {
        ivback = (ImageView) findViewById(R.id.ivback);
        tvname = (TextView) findViewById(R.id.tvname);
        tvname.setText(name);

        loading = (ProgressBar) findViewById(R.id.loading);
        tvTip = (TextView) findViewById(R.id.tvTip);
        broken_net_tv = (ImageView) findViewById(R.id.broken_net_tv);
        lvzx = (PullToRefreshListView) findViewById(R.id.lvzx);
    }

    /**
     * 1、登录账号的收藏 2、登录账号的回复
     * 
     *  3、flag填list 4、收藏page填0，回复page填0
     */
    private void initNewsData() {

        // flag selects which list is fetched; page is 0 here on the first load and after a
        // pull-down.
        mQueue.add(new CharsetJsonRequest(DataConfig.getFavNewsListUrl("list", flag, uid, page), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("hot", "------" + response);
                        DataConfig.getListData(listDataBackCall, response);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A first-page network failure shows the failure view and hides the tip,
                        // but does not hide the list.
                        broken_net_tv.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        tvTip.setVisibility(View.GONE);
                    }
                }));
    }

    @Override
    public void initListener() {
        ivback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvzx.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset so the reload fetches the first page; the new result then replaces
                // newsListData and the adapter.
                page = 0;

                initNewsData();

                // The spinner is stopped after a fixed 1000 ms, independent of when the response
                // arrives.
                lvzx.postDelayed(new Runnable() { // 延时更新圆圈动画

                    @Override
                    public void run() {

                        lvzx.onRefreshComplete();
                    }
                }, 1000);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The counter is advanced before the request; a failed request takes it back.
                page += 1;
                initScrollData();

            }
        });

        lvzx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first position
                position = position - 1;
                Bundle bundle = new Bundle();

                // E.g. tapping the first row gives position 1, which becomes index 0. The id must
                // be numeric, otherwise Integer.parseInt throws.
                bundle.putInt("aid", Integer.parseInt(newsListData.get(position).getId()));
                bundle.putString("url", newsListData.get(position).getUrl());
                bundle.putString("name", new NewsListFragment().tabName);
                Log.e("tag",position+ "tag is:" + newsListData.get(position).getTag());
                // A tag of v in any letter case opens the video screen; any other tag opens the
                // article screen. A null tag would throw at this call.
                if (newsListData.get(position).getTag().equalsIgnoreCase("v")) {
                    Utility.jumpIntentData(getApplicationContext(), X5VideoArticleActivity.class, bundle);
                } else {
                    Utility.jumpIntentData(getApplicationContext(), ArticleActivity.class, bundle);
                }
            }
        });

    }

    public void initScrollData() {

        // Same query as initNewsData with page already advanced by the pull-up handler; results
        // are appended through scrollDataBackCall.
        mQueue.add(new CharsetJsonRequest(DataConfig.getFavNewsListUrl("list", flag, uid, page), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DataConfig.getListData(scrollDataBackCall, response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures reuse errorBackcall, so the page step-back, the spinner
                        // stop and the failure view are handled in one place.
                        scrollDataBackCall.errorBackcall(error);
                    }
                }));
    }

}
