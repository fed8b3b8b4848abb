/*
 * Lists the user's favorited Ring_Bean entries in a pull-to-refresh list, paged by the page field
 * starting at 0. initData fetches the current page and passes the JSON to MyAddress.getListData
 * with listDataBackCall, which replaces list, builds a new RingListAdapter and toggles the list,
 * spinner and prompt. Pulling up requests the next page through initScrollData, and its
 * scrollDataBackCall appends the new rows to the same list and notifies the adapter. Both
 * callbacks send their view work as a HandlerMission message to messageHandler, which is built on
 * the main looper.
 */
package com.evnotro.wzry;

import android.content.Intent;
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
import com.evnotro.wzry.Entity.MyAddress;
import com.evnotro.wzry.Entity.Ring_Bean;
import com.evnotro.wzry.adapter.RingListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的守护
 *
 */

public class MyRingActivity extends BaseActivity {
    private ImageView ivback;
    private TextView tvname;
    private PullToRefreshListView lv_myring;
    private ProgressBar loading ;
    private TextView prompt;
    private String[] ringIds;
    private RequestQueue queue;
    private RingListAdapter adapter;
    private List<Ring_Bean> list;
    private Handler messageHandler;
    private int pageno = 1;
    /**
     * Page 0 is the first page requested; pull-down resets to it and pull-up raises it.
     */
    private int page = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myring_activity);
        queue = MainApplication.queue;
        // The handler must exist before initData, because both data callbacks post through it.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        Log.e("----22222-----", "http://content.example/plus/app/wzry.php?type=strategy&flag=favring&from=l&uid=" + uid);
        initView();
        initListener();
        initData();
        initBackListener();
    }

    private void initData() {
        Log.e("----55555555-----", "" +DataConfig.getFavHRListUrl("strategy", "favring", uid, "l", page));
        queue.add(new CharsetJsonRequest(DataConfig.getFavHRListUrl("strategy", "favring", uid, "l", page), null,
                new Response.Listener<JSONObject>() {
                    JSONArray array;
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("----22222-----", "" + response);
                        list = new ArrayList<Ring_Bean>();
                        // The callbacks cast the delivered option to Object[] and read the parsed
                        // list from its element 0.
                        MyAddress.getListData(listDataBackCall, response);
                    }
                }, new Response.ErrorListener() {
            // A failed first load does nothing, so the spinner stays shown.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    @Override
    protected void initView() {
        ivback = (ImageView) findViewById(R.id.ivback);
        tvname = (TextView) findViewById(R.id.tvname);
        prompt = (TextView) findViewById(R.id.prompt);
        lv_myring = (PullToRefreshListView) findViewById(R.id.lv_myring);
        loading = (ProgressBar) findViewById(R.id.loading);
        lv_myring.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表头部占一个位置
                int i = position - 1;
                Log.e("_______2222", "------" + i);
                Intent intent = new Intent(MyRingActivity.this, RingDetailActivity.class);
                // For example, tapping the first data row gives position 1, which reads list index
                // 0.
                intent.putExtra("ID", list.get(i).getHeroId());
                intent.putExtra("RID",list.get(i).getRingId());
                startActivity(intent);
            }
        });

    }
    @Override
    protected void initListener() {
        lv_myring.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Going back to page 0 and rerunning initData rebuilds the list and adapter from
                // scratch rather than appending.
                page = 0;
                initData();
                // The refresh indicator is cleared after a fixed 1000 ms, whether or not the
                // response has arrived.
                lv_myring.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_myring.onRefreshComplete();
                    }
                }, 1000);

                Log.e("-----------下拉", page + "------------------");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The page is raised before the request and lowered again if the request fails, so
                // the next pull-up asks for the failed page again.
                page++;
                Log.e("-----------上拉", page + "------------------");
                initScrollData();
            }
        });
    }
    private void initScrollData() {
        // The request uses the same URL builder as initData, with the page already raised by the
        // pull-up.
        queue.add(new CharsetJsonRequest(DataConfig.getFavHRListUrl("strategy", "favring", uid, "l", page), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("TAG", "wwwwwwww======" + response);
                        MyAddress.getListData(scrollDataBackCall, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                page--;
                // This clears the pull-up indicator on failure; after a successful load it is
                // cleared in scrollDataBackCall.
                lv_myring.onRefreshComplete();
            }
        }));
    }

    private void initBackListener() {
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRingActivity.this.finish();
            }
        });
    }

    private final GetDataBackcall listDataBackCall = new GetDataBackcall() {

        @Override
        public void backcall(Object option) {
            // list is assigned before the message is sent, so exec reads the freshly parsed rows.
            list = (List<Ring_Bean>) ((Object[])option)[0];
            Log.e("-----------call:", "newsListDatas:" + String.valueOf(list));
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // A null or empty result, for example a user with no favorites, hides the list
                    // and shows the prompt.
                    if (list != null && list.size() != 0) {
                        lv_myring.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.GONE);
                        // A new adapter is built on every full load, so a pull-down replaces the
                        // rows rather than adding to them.
                        adapter = new RingListAdapter(getApplicationContext(), list, lv_myring
                        );
                        Log.e("Main", "listAdapter" + String.valueOf(adapter));
                        lv_myring.setAdapter(adapter);
                    } else {
                        lv_myring.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        prompt.setVisibility(View.VISIBLE);
                    }
                }
            };
            messageHandler.sendMessage(msg);

        }

        // Parse errors are ignored here, so the spinner stays visible.
        @Override
        public void errorBackcall(Object option) {
        }

        // The List overload is not used by this screen.
        @Override
        public void backcall(List<?> option) {

        }
    };
    private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {

        @Override
        public void backcall(final Object option) {
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // Rows are appended to the same list object the adapter was built with, so
                    // notifyDataSetChanged shows them. This relies on a first load having already
                    // created the adapter.
                    list.addAll((List<Ring_Bean>) ((Object[])option)[0]);
                    adapter.notifyDataSetChanged();
                    lv_myring.onRefreshComplete();
                }
            };
            messageHandler.sendMessage(msg);

        }

        // Errors reported here leave page at its raised value.
        @Override
        public void errorBackcall(Object option) {

        }

        @Override
        public void backcall(List<?> option) {

        }
    };

}
