/*
 * Lists heroes in a pull-to-refresh grid, with category filters and a name search over the same
 * in-memory list. initData loads hero_data from a cached JSON file when it exists and is less than
 * a day old; otherwise it makes a network request, writes the response to that file and parses it
 * with Gson. hero_where_data holds the current category or search result, and both paging methods
 * read from it when it is set, falling back to hero_data. Work done on background threads posts
 * MessageHandler tasks to the main looper, and the loading bar's visibility acts as a gate:
 * category taps and Enter in the search box act only when it is GONE.
 */
package com.evnotro.wzry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.adapter.HeroCategoryAdapter;
import com.evnotro.wzry.adapter.HeroNewAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英雄信息
 */
public class HeroActivity extends BaseActivity {
    // 下拉刷新
    private int total;
    /**
     * Made visible only when a name search matches nothing; category taps and page loads hide it.
     */
    private TextView tvTip;
    /**
     * hero_data is the full list every filter reads from; hero_where_data stays null until a
     * category or search runs, and showdata holds the page backData built last.
     */
    private List<Hero_Bean> hero_data = new ArrayList<>(), hero_where_data, showdata = new ArrayList<>();
    // 控件
    private PullToRefreshGridView mygridview;
    /**
     * page counts from 0, and page n covers items 20n to 20n+19 of the list shown.
     */
    private int page, pagesize = 20;
    private RequestQueue requestQueue;
    private HeroNewAdapter adapter;
    private HeroCategoryAdapter categoryadapter;
    private EditText search_input;
    private GridView gvitemcategory;
    /**
     * onItemClick uses the grid position directly as an index here, so this order must match the
     * category grid; index 0, all, returns the whole list.
     */
    private String[] itemCategory = {"all", "tank", "fighter", "support", "assassin", "mage", "marksman"};
    private String keyword, category;
    private ImageView ivback;
    private Handler messageHandler;
    private RelativeLayout rlLoading;
    private ProgressBar loading;
    private List<Hero_Bean> heroWhereData;

    AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.e("tag", "当前状态:" + loading.getVisibility() + "GONE8");
            // Taps are ignored while the loading bar is visible, so a filter cannot run before
            // hero_data has been loaded.
            if (loading.getVisibility() == View.GONE)
            {
                category = itemCategory[position];
                // 设置选中效果
                categoryadapter.addSelected(position);
                categoryadapter.notifyDataSetChanged();
                tvTip.setVisibility(View.GONE);
                // The filter runs on a new thread and only the adapter update is posted back to
                // the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // For all, getHeroDataByWhere returns hero_data itself rather than a new
                        // list, so the two fields then refer to the same list.
                        hero_where_data = getHeroDataByWhere(category,  "category");
                        total = hero_where_data.size();
                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {
                            public void exec() {
                                if ((hero_where_data.size() > 0) | (hero_where_data != null)) {
                                    // The existing adapter is given the new list and notified,
                                    // unlike backData, which builds a new adapter.
                                    adapter.mList = hero_where_data;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utility.show(HeroActivity.this, "正在加载数据..");
                                }
                            }
                        };
                        messageHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero);
        requestQueue = MainApplication.queue;
        messageHandler = new MessageHandler(Looper.getMainLooper());
        initView();
        initData();
        initListener();
        DataConfig.isdownData(requestQueue, getApplicationContext());

    }

    private void initData() {
        Boolean flag = false;
        categoryadapter = new HeroCategoryAdapter(this, gvitemcategory);
        gvitemcategory.setAdapter(categoryadapter);
        keyword = search_input.getText().toString();
        search_input.setHint("输入英雄的名字");
        // Both values are in seconds; a file written 3 hours ago gives 10800, below 86400, so flag
        // is true and the cache is used.
        long time = System.currentTimeMillis() / 1000;
        long filetime = JSONUtils.getFileLastModifiedTime("Hero");
        //设置超过1天才更新数据
        if ((time - filetime) < 24 * 60 * 60) {
            flag = true;
        }
        //判断文件在不在
        Boolean isfile = JSONUtils.isFileExist("Hero");
        // Both conditions are needed, since a recent timestamp alone does not show that the file
        // is present.
        if ((isfile) && (flag)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 获取英雄列表数据
                    hero_data = DataConfig.getHeroListFromCache();
                    total = hero_data.size();
                    backData();
                }
            }).start();
        } else {
            // The whole response is saved before parsing, so a launch within the next day reads it
            // from the file.
            requestQueue.add(new CharsetJsonRequest(DataConfig.getDbUrl("heros", "", 0), null, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    // 提取json数据存入本地
                    JSONUtils.writeJSONObjectToSdCard(response, "Hero");
                    try {
                        // Each element of data becomes one Hero_Bean appended to hero_data; a
                        // JSONException stops at the failing item and keeps those already added.
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            String json = item.toString();
                            Gson gson = new Gson();
                            Hero_Bean itemData = gson.fromJson(json, Hero_Bean.class);
                            hero_data.add(itemData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    total = hero_data.size();
                    // Unlike the cache path, this path shows the whole list at once rather than
                    // the first page built by backData.
                    adapter = new HeroNewAdapter(HeroActivity.this, hero_data, mygridview);
                    mygridview.setAdapter(adapter);
                    // Hiding the loading bar here is what enables the category and search
                    // handlers.
                    loading.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On failure only a toast appears and the loading bar stays visible, so
                    // filters and search stay disabled.
                    Toast.makeText(HeroActivity.this, "异常错误请稍后再试!", Toast.LENGTH_LONG).show();
                }
            }));
        }
    }

    /**
     * 线程数据
     */

    private void backScrollData() {

        tvTip.setVisibility(View.GONE);
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            public void exec() {
                // Pull-up widens the range from the top: with total 45, page 1 gives start 20 and
                // end 40, page 2 gives end 45, and page 3 gives start 60, so the list is left
                // unchanged and only the refresh ends.
                int start = pagesize * page;
                if (start < total) {
                    int end = pagesize + start;
                    if (total < end) {
                        end = total;
                    }
                    //设置下拉刷新的位置 前面的值始终为0 后面的值确定
                    List<Hero_Bean> scrollData = (hero_where_data != null ? hero_where_data : hero_data).subList(0, end);
                    Log.e("xx", "sc:" + scrollData.size());
                    if ((adapter.mList != null) && (scrollData != null) && (scrollData.size() > 0)) {
                        adapter.mList = scrollData;
                        adapter.notifyDataSetChanged();
                    }
                }
                // onRefreshComplete runs whether or not the list changed, so the pull-up indicator
                // stops even past the last page.
                mygridview.onRefreshComplete();
            }
        };
        messageHandler.sendMessage(msg);
    }

    /**
     * 线程数据
     */

    private void backData() {

        tvTip.setVisibility(View.GONE);
        //设置下拉刷新的位置 前面的值始终为0 后面的值确定
        int start = pagesize * page;
        // With pagesize 20 and total 45, page 0 shows items 0 to 19. showdata is a subList view of
        // the list shown (the chosen category or search, else hero_data), and it keeps its previous
        // value when start is past total.
        if (start < total) {
            // The range stops at total, so the last page may hold fewer than 20 items.
            showdata = (hero_where_data != null ? hero_where_data : hero_data).subList(start, Math.min(start + pagesize, total));
        }
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            public void exec() {
                // An empty page hides the grid and shows the loading bar, which also disables
                // filters and search until a later load hides it.
                if (showdata != null && showdata.size() != 0) {
                    if (showdata.size() > 0) {
                        adapter = new HeroNewAdapter(HeroActivity.this, showdata, mygridview);
                        mygridview.setAdapter(adapter);
                        loading.setVisibility(View.GONE);
                        mygridview.setVisibility(View.VISIBLE);
                    }
                } else {
                    mygridview.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                }
            }
        };
        messageHandler.sendMessage(msg);
    }

    protected void initView() {
        search_input = (EditText) findViewById(R.id.search_input);
        ivback = (ImageView) findViewById(R.id.ivback);
        mygridview = (PullToRefreshGridView) findViewById(R.id.gv_one);
        gvitemcategory = (GridView) findViewById(R.id.gvitemcategory);
        loading = (ProgressBar) findViewById(R.id.loading);
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvTip.setVisibility(View.GONE);


    }

    protected void initListener() {
        ivback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Log.e("tag", "当前状态:" + loading.getVisibility() + "GONE8");
        gvitemcategory.setOnItemClickListener(itemlistener);
        KeywordInput();
        mygridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down returns to the first page of the list shown and ends the refresh animation
                // after 500 ms.
                page = 0;
                if (total > 0) backData(); // an empty search keeps its tip
                mygridview.postDelayed(new Runnable() {
                    public void run() {
                        mygridview.onRefreshComplete();
                    }
                }, 500);
                Log.e("-----------下拉", "" + page + "------------------");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // page is not capped; backScrollData ignores pages that start past total.
                page++;
                Log.e("-----------上拉", "" + page + "------------------");
                backScrollData();
            }
        });
    }

    /**
     * 关键字寻找英雄
     */


    private void KeywordInput() {
        search_input.clearFocus();
        search_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                boolean state = false;
                // Enter is handled only once loading is GONE; in every other case state stays
                // false and the key is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) & (loading.getVisibility() == View.GONE)) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // If the input method is not active, nothing is filtered but the key is still
                    // reported as consumed.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        //隐藏后的动作
                        keyword = search_input.getText().toString();
                        //设置类型取消选中
                        categoryadapter.addSelected(0);
                        categoryadapter.notifyDataSetChanged();
                        // This search runs on the main thread as a case-sensitive substring match
                        // over hero_data; an empty keyword matches every hero, and total is
                        // updated so paging covers the result.
                        hero_where_data = getHeroDataByWhere(keyword,  "name");
                        total = hero_where_data.size();
                        if (hero_where_data.size() > 0) {
                            tvTip.setVisibility(View.GONE);
                        } else {
                            tvTip.setVisibility(View.VISIBLE);
                        }
                        if ((hero_where_data != null) && (adapter.mList != null)) {
                            adapter.mList = hero_where_data;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    //已经消费
                    state = true;
                }
                return state;
            }

        });

    }

    /**
     * 获取英雄列表数据
     */
    private List<Hero_Bean> getHeroDataByWhere(String item, String type) {
        // type is matched with contains, so it selects category or name mode; in category mode a
        // hero is kept when its category string contains item.
        List<Hero_Bean> resultHeroData = new ArrayList<Hero_Bean>();
        if ((type.contains("category")) && (item.contains("all"))) {
            // With category all, the shared hero_data list itself is returned, so changes made to
            // the result also change the full list.
            resultHeroData = hero_data;
        } else {
            for (Hero_Bean data : hero_data) {
                if (type.contains("category")) {
                    if (data.getCategory().contains(item)) {
                        resultHeroData.add(data);
                    }
                } else if (type.contains("name")) {
                    if (data.getName().contains(item)) {
                        resultHeroData.add(data);
                    }
                }
            }
        }
        // Any other type leaves the result empty, because the loop adds nothing.
        return resultHeroData;
    }
}
