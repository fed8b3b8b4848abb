/*
 * Shows the entries selected by the flag extra for uid in a pull-to-refresh grid, loaded page by
 * page through the shared Volley queue. The first page passes through DataConfig.getListData into
 * listDataBackCall, which keeps it in newsListData and posts a HandlerMission to messageHandler
 * that either shows the empty prompt or builds a VideoDataListAdapter. Pull-ups advance page and
 * route later pages to scrollDataBackCall, which appends to newsListData, while a pull-down resets
 * page to 0 and reloads the first page. The page counter and newsListData are the state both paths
 * share, and onCreate must set messageHandler and the views before the first request.
 */
package com.evnotro.wzry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.adapter.VideoDataListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyFavVideoActivity extends BaseActivity {

    private String flag;
    private String name;
    private TextView tvname, prompt;
    private ImageView ivback;
    private VideoDataListAdapter listAdapter;
    private List<NewsListData> newsListData;
    /**
     * Zero-based page index sent with every grid request; pull-ups add one and failed later pages
     * subtract one.
     */
    private int page = 0;
    private RequestQueue mQueue;
    private ProgressBar loading;
    private Handler messageHandler;
    private PullToRefreshGridView gvvideo;

    /**
     * Receives the first page as element 0 of an Object[] and stores it in newsListData before
     * posting, so exec reads the field.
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
                    // Null and empty both hide the grid and spinner and show the prompt.
                    if (newsListData == null || newsListData.size() == 0) {
                        gvvideo.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.VISIBLE);

                    } else {
                        gvvideo.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.GONE);

                        // A new adapter is built for each non-empty first page, so a pull-down
                        // drops pages appended by earlier pull-ups.
                        listAdapter = new VideoDataListAdapter(MyFavVideoActivity.this,newsListData,gvvideo);
                        Log.e("Main", "listAdapter" + listAdapter);
                        gvvideo.setAdapter(listAdapter);
                    }

                }
            };
            messageHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object option) {
        }

    };

    /**
     * Handles later pages by appending to newsListData, refreshing the grid and ending the pull-up
     * spinner. A failed page is taken back, so the next pull-up asks for it again.
     */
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
                    // page is taken back and a pull-down loads the first one.
                    if (listAdapter == null) {
                        page = page - 1;
                        gvvideo.onRefreshComplete();
                        return;
                    }
                    // Appends to newsListData, the same list handed to the adapter when it was
                    // built, then tells the adapter to redraw and ends the pull-up spinner.
                    newsListData.addAll((List<NewsListData>) ((Object[]) option)[0]);
                    listAdapter.notifyDataSetChanged();
                    gvvideo.onRefreshComplete();
                }
            };
            messageHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object option) {
            // E.g. a pull-up raised page from 0 to 1 and the request failed: page returns to 0,
            // and the next pull-up asks for 1 again.
            page = page - 1;
            gvvideo.onRefreshComplete();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favvideo_activity);
        // getExtras() is used without a check, so the launching intent must carry an extras
        // bundle; a missing key only leaves flag or name null.
        flag = getIntent().getExtras().getString("flag");
        name = getIntent().getExtras().getString("name");
        mQueue = MainApplication.queue;
        messageHandler = new MessageHandler(Looper.getMainLooper());

        // Views and messageHandler are ready before initNewsData, whose callbacks use both.
        initView();
        initNewsData();
        initListener();
    }

    @Override
    public void initView() {
        ivback = (ImageView) findViewById(R.id.ivback);
        tvname = (TextView) findViewById(R.id.tvname);
        tvname.setText(name);

        prompt = (TextView) findViewById(R.id.prompt);
        loading = (ProgressBar) findViewById(R.id.loading);

        gvvideo=(PullToRefreshGridView)findViewById(R.id.gvvideo);
    }

    /**
     * 1、登录账号的收藏
     2、flag填list
     3、收藏默认fav 视频vedio
     4、收藏page填0
     */
    private void initNewsData() {
       // flag selects which list is fetched; page is 0 here on the first load and after a
       // pull-down.
       mQueue.add(new CharsetJsonRequest(DataConfig.getFavNewsListUrl("list", flag,uid, page), null,
                       new Response.Listener<JSONObject>() {

                           @Override
                           public void onResponse(JSONObject response) {
                               Log.e("hot", "------" + response);
                               DataConfig.getListData(listDataBackCall, response);

                           }
                       }, new Response.ErrorListener() {

                   @Override
                   public void onErrorResponse(VolleyError error) {
                       // A first-page network failure hides both the spinner and the prompt, and
                       // the grid keeps its current visibility.
                       loading.setVisibility(View.GONE);
                       prompt.setVisibility(View.GONE);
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

        gvvideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resets page and reloads the first page; the spinner is stopped at once, before
                // the response arrives, unlike the 1000 ms delay used by the two list screens.
                page=0;
                initNewsData();
                gvvideo.onRefreshComplete();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The counter is advanced before the request; a failed request takes it back.
                page=page+1;
                initScrollData();

            }
    });

    }

    public void initScrollData(){
        // Same query as initNewsData with page already advanced by the pull-up handler; the result
        // goes to scrollDataBackCall for appending.
        mQueue.add(new CharsetJsonRequest(DataConfig.getFavNewsListUrl("list", flag,uid, page), null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                DataConfig.getListData(scrollDataBackCall, response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures go through errorBackcall, so the page step-back and the
                        // spinner stop stay in one place.
                        scrollDataBackCall.errorBackcall(error);
                    }
                }));
    }
}
