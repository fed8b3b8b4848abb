/*
 * Shows the gift list for uid in a pull-to-refresh list, loaded page by page from a JSON endpoint
 * through the shared Volley queue. A first-page response goes to DataConfig.getMyGiftListData with
 * listDataBackCall, which keeps the parsed list in giftData and posts a HandlerMission to
 * messageHandler that chooses between the list, the spinner and the empty prompt. Pull-down resets
 * page to 0 and repeats that load, building a new adapter. Pull-up advances page and goes through
 * initScrollData and scrollDataBackCall, which append to the adapter already set. The page counter
 * is the state both paths share.
 */
package com.evnotro.wzry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.adapter.MyGiftListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.MyGiftData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的礼包
 */
public class MyBoonActivity extends BaseActivity {

    private PullToRefreshListView lvboon;
    private String flag;
    private String name;
    private TextView tvname, prompt;
    private ImageView ivback;
    private MyGiftListAdapter listAdapter;
    private List<MyGiftData> giftData;
    /**
     * Zero-based page index sent with each request: 0 on the first load and after a pull-down,
     * plus one per pull-up.
     */
    private int page = 0;
    private RequestQueue mQueue;
    private ProgressBar loading;
    private Handler messageHandler;

    /**
     * Receives the first page: option is read as an Object[] whose element 0 is the gift list. The
     * list is stored in giftData before the mission is posted, so exec reads the field, not the
     * argument.
     */
    private final GetDataBackcall listDataBackCall = new GetDataBackcall() {

        public void backcall(List<?> option) {
        }

        public void backcall(Object option) {

            giftData = (List<MyGiftData>) ((Object[]) option)[0];
            // View changes are wrapped in a HandlerMission and sent to messageHandler, which
            // onCreate builds on the main looper.
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                public void exec() {
                    // Null and empty both count as no gifts: the list and the spinner are hidden
                    // and the prompt is shown instead.
                    if (giftData == null || giftData.size() == 0) {
                        lvboon.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.VISIBLE);

                    } else {
                        lvboon.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.GONE);

                        // A new adapter is built for each non-empty first page, so a pull-down
                        // replaces every row shown, including pages appended by earlier pull-ups.
                        listAdapter = new MyGiftListAdapter(MyBoonActivity.this, giftData, lvboon);
                        Log.e("Main", "listAdapter" + listAdapter);
                        lvboon.setAdapter(listAdapter);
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
     * Appends a later page to the current adapter instead of rebuilding it, then ends the pull-up
     * spinner.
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
                    // Needs listAdapter to have been set by an earlier non-empty first page; the
                    // items come from element 0 of the Object[] as in listDataBackCall.
                    listAdapter.addAll((List<MyGiftData>) ((Object[]) option)[0]);
                    listAdapter.notifyDataSetChanged();
                    lvboon.onRefreshComplete();
                }
            };
            messageHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object option) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_boon_activity);
        mQueue = MainApplication.queue;
        // messageHandler has to exist before initGiftData runs, since the response callback posts
        // to it.
        messageHandler = new MessageHandler(Looper.getMainLooper());

        // Views are looked up first because the request callbacks change their visibility; the
        // listeners are attached last.
        initView();
        initGiftData();
        initListener();
    }

    @Override
    public void initView() {
        ivback = (ImageView) findViewById(R.id.ivback);
        tvname = (TextView) findViewById(R.id.tvname);
        tvname.setText("我的礼包");

        prompt = (TextView) findViewById(R.id.prompt);
        loading = (ProgressBar) findViewById(R.id.loading);

        lvboon = (PullToRefreshListView) findViewById(R.id.lvboon);
    }

    /**
     * 登录账号的礼包记录
     * 
     * 备注 : flag 填 mycard
     */
    private void initGiftData() {
        // Reads page at call time, so the same method serves the first load and each pull-down
        // after page is reset to 0.
        mQueue.add(new CharsetJsonRequest(DataConfig.getGiftLitUrl("mycard", page, uid), null,
                new Response.Listener<JSONObject>() {
                    JSONArray array;

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("hot", "------" + response);
                        DataConfig.getMyGiftListData(listDataBackCall, response);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure on the first page shows the prompt, the same state as
                        // an empty result.
                        lvboon.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.VISIBLE);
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

        lvboon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the first page is fetched again; e.g. after two
                // pull-ups page is 2, and this asks for page 0.
                page = 0;
                initGiftData();
                // The spinner is stopped on a fixed 1000 ms timer, whether or not the response has
                // arrived by then.
                lvboon.postDelayed(new Runnable() { // 延时更新圆圈动画

                    @Override
                    public void run() {

                        lvboon.onRefreshComplete();
                    }
                }, 1000);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The counter is advanced before the request is made. The error listener steps it
                // back, so a failed page is not skipped.
                page += 1;
                initScrollData();

            }
        });

    }

    public void initScrollData() {

        // Same endpoint and flag as initGiftData, with page already advanced by the pull-up
        // handler; the result goes to scrollDataBackCall instead.
        mQueue.add(new CharsetJsonRequest(DataConfig.getGiftLitUrl("mycard", page, uid), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DataConfig.getMyGiftListData(scrollDataBackCall, response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failed page is asked for again on the next pull-up.
                        page -= 1;
                        // Without this call the pull-up spinner would keep running, since only
                        // scrollDataBackCall stops it on success.
                        lvboon.onRefreshComplete();
                    }
                }));
    }

}
