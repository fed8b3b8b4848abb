/*
 * Shows a pull-to-refresh list of news items for one tag, fetched page by page through the shared
 * Volley queue. The tag comes from the "NAME" argument and is URL-encoded in initView before any
 * request is built. A pull down resets page to 0 and refetches through initNewsData, whose
 * callback replaces newsListData and the adapter. A pull up fetches the next page through
 * initScrollData, whose callback appends to that same list. Both callbacks move their view changes
 * onto the main looper through messageHandler, and a tapped row opens either the video or the
 * plain article screen.
 */
package com.evnotro.wzry.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.ArticleActivity;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.X5VideoArticleActivity;
import com.evnotro.wzry.adapter.DataListAdapter;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class StrategyFragment extends LazyFragment {
    private PullToRefreshListView mZxListView;
    private DataListAdapter listAdapter;
    private RequestQueue mQueue;
    /**
     * Fixed column flag passed as the second part of every list URL; nothing here changes it.
     */
    private String flags = "hero";//栏目tag
    /**
     * Stays "null" when the argument is absent; initNewsData treats both "null" and an empty value
     * as no tag.
     */
    private String tag = "null"; // 资讯标签
    private int page = 0; //资讯页数
    /**
     * Shared by both callbacks and the click listener: replaced when a first page arrives,
     * extended by later pages, and indexed on item clicks.
     */
    private List<NewsListData> newsListData;//资讯List
    private Handler messageHandler;
    private ProgressBar progress;//进度条
    private TextView tvTip;


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.strategyfragment);
        // Read before initView, whose encoding step rewrites this value in place.
        tag = getArguments().getString("NAME", "null"); // 获取标签
        Log.e("tag","-----"+tag);
        initView();
        mQueue = MainApplication.queue;
        // The response callbacks hand their view updates to this main-looper handler, so it is
        // created before initNewsData sends the first request.
        messageHandler = new MessageHandler(Looper.getMainLooper());

        initNewsData();
        initListener();
    }

    private void initView() {
        progress = (ProgressBar) findViewById(R.id.loading);
        mZxListView = (PullToRefreshListView) findViewById(R.id.lv_strategy);
        tvTip = (TextView) findViewById(R.id.tvTip);
        try {
            // Encoding leaves plain letters unchanged, so "null" stays "null" and the check in
            // initNewsData still recognizes it; a tag with spaces or non-ASCII text becomes a
            // percent-escaped UTF-8 string for the URL. UTF-8 is always supported by Java, so the
            // catch branch does not run in practice.
            tag = URLEncoder.encode(tag,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private void initNewsData() {
        // With no usable tag no request is sent; the tip text is shown instead and the spinner is
        // hidden.
        if (!TextUtils.isEmpty(tag) && !tag.equals("null")) {
            mQueue.add(new CharsetJsonRequest(DataConfig.getNewsByTagUrl("list", flags, tag, page), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DataConfig.getListData(listDataBackCall, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure only the spinner is hidden; the list and the tip keep
                    // their current visibility.
                    progress.setVisibility(View.GONE);
                }
            }));
        } else {
            tvTip.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

    private final GetDataBackcall listDataBackCall = new GetDataBackcall() {

        @Override
        public void backcall(List<?> option) {
        }

        @Override
        public void backcall(Object option) {
            // The parsed result arrives as an Object array whose first element is the list. It
            // replaces any earlier list, so a pull down discards pages appended before it.
            newsListData = (List<NewsListData>) ((Object[]) option)[0];
            Log.e("-----------call:", "newsListDatas:" + newsListData);
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // An empty or null page hides the list and shows the tip; otherwise a new
                    // adapter is built over the list and set on the view.
                    if (null != newsListData && newsListData.size() != 0) {
                        listAdapter = new DataListAdapter(getApplicationContext(), newsListData, mZxListView);
                        Log.e("Main", "listAdapter" + listAdapter);
                        mZxListView.setAdapter(listAdapter);
                        mZxListView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    } else {
                        mZxListView.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                    }

                }
            };
            messageHandler.sendMessage(msg);
        }

        // A parsing failure only hides the spinner, leaving page and the list as they were.
        @Override
        public void errorBackcall(Object option) {
            progress.setVisibility(View.GONE);
        }
    };

    private void initListener() {
        mZxListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新，设置页数为0，重新加载数据
                page = 0;
                initNewsData();
                //设置刷新视图的完成效果
                mZxListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mZxListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request and stepped back when it fails; a pull
                // down resets it to 0.
                page++;
                initScrollData();
            }

        });

        mZxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // Positions count a header row ahead of the news rows, so one is subtracted to
                // index newsListData; a tap on the first news row arrives as 1 and reads element
                // 0.
                int position = itemPosition - 1;
                Bundle bundle = new Bundle();
                // The id must parse as an int. A tag of "v", in any letter case, picks the video
                // article screen.
                bundle.putInt("aid", Integer.parseInt(newsListData.get(position).getId()));
                bundle.putString("url", newsListData.get(position).getUrl());
                if (newsListData.get(position).getTag().equalsIgnoreCase("v")) {
                    Utility.jumpIntentData(getApplicationContext(), X5VideoArticleActivity.class, bundle);
                } else {
                    Utility.jumpIntentData(getApplicationContext(), ArticleActivity.class, bundle);
                }
            }

        });
    }


    public void initScrollData() {
        // Uses the same URL builder as initNewsData, with the page already advanced by the pull
        // up.
        mQueue.add(new CharsetJsonRequest(DataConfig.getNewsByTagUrl("list", flags, tag, page), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("list", "------" + response);
                DataConfig.getListData(scrollDataBackCall, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                // Undoes the increment made before the request, so the next pull up asks for the
                // same page again.
                page--;
                mZxListView.onRefreshComplete();
            }
        }));
    }

    private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
        @Override
        public void backcall(Object option) {
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    List<NewsListData> data = (List<NewsListData>) ((Object[]) option)[0];
                    // A page is appended only after a first page has loaded; otherwise it is
                    // dropped. Appending to the list the adapter holds, then notifying, keeps
                    // earlier rows in place.
                    if (null != data && null != newsListData) {
                        newsListData.addAll(data);
                        listAdapter.notifyDataSetChanged();
                    }
                    mZxListView.onRefreshComplete();
                }
            };
            messageHandler.sendMessage(msg);
        }

        @Override
        public void backcall(List<?> option) {

        }

        // Parsing failures roll back the page and close the indicator just like network errors.
        @Override
        public void errorBackcall(Object option) {
            progress.setVisibility(View.GONE);
            page--;
            mZxListView.onRefreshComplete();
        }
    };

    /**
     * These lifecycle overrides only delegate to LazyFragment.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
