/*
 * Search screen that sends a keyword to the search list URL, shows the first page of results in a
 * pull-to-refresh list and appends later pages when the user pulls up. onSearch and initData fetch
 * page 0 and pass the JSON to DataConfig.getListData with listDataBackCall, which replaces
 * newsListDatas and builds a new DataListAdapter. initScrollData fetches the current page with
 * scrollDataBackCall, which appends to that same list and adapter. Every request shares the fields
 * page, keyString and flag, so a new search resets page to 0 before building the URL. List updates
 * travel as messages to a handler on the main looper.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.CustomSearchView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements CustomSearchView.SearchViewListener{
	
	private List<String> autoCompleteData, dbData, hintData;//自动补全列表，数据库数据，热搜版数据
	private ArrayAdapter<String> autoCompleteAdapter, hintAdapter;//自动补全列表adapter,热搜版adapter
	private static int DEFAULT_HINT_SIZE = 4;
	private static int hintSize = DEFAULT_HINT_SIZE;// 热搜版显示个数
	private CustomSearchView mSearchView;
	/**
	 * flag stays "search" here. keyString starts as the literal text "null", which initListener
	 * treats like an empty key. onSearch replaces it with the URL-encoded query.
	 */
	private String flag="search",keyString="null";
	/**
	 * Zero-based index of the last requested page. A pull-up raises it before requesting, and a
	 * failed pull-up lowers it again.
	 */
	private int page = 0;
	private TextView searchTip;
	private ImageView broken_net_tv;
	private ProgressBar progress;
	private TextView tvTip;
	private PullToRefreshListView mPullRefreshListView;
	private LinkedList<String> mItemList;
	private DataListAdapter listAdapter;
	/**
	 * Results on screen. listDataBackCall sets this list, scrollDataBackCall extends it in place,
	 * and the item-click handler indexes into it.
	 */
	private List<NewsListData> newsListDatas;
	private RequestQueue mQueue;
	private ArrayAdapter<String> adapter;
	private Handler messageHandler;
	public SharedPreferences preferences;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mQueue = MainApplication.queue;
		// The handler is bound to the main looper, so the view work carried in messages from the
		// data callbacks runs on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		preferences =MainApplication.preferences;
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		tvTip = (TextView) findViewById(R.id.tvTip);
		searchTip = (TextView) findViewById(R.id.searchTip);
		broken_net_tv = (ImageView) findViewById(R.id.broken_net_tv);
		progress = (ProgressBar)findViewById(R.id.loading);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvzx);
		mSearchView = (CustomSearchView) findViewById(R.id.main_search_layout);
		mSearchView.setSearchViewListener(this);
	}
	
	
	//从服务器获取数据
	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		
		@Override
		public void backcall(List<?> option) {
			
		}
		
		@Override
		public void backcall(Object option) {
			// option is expected to be an Object[] whose first element is the parsed list. The
			// field is replaced before posting, so exec reads whatever list is current when it
			// runs.
			newsListDatas = (List<NewsListData>)((Object[])option)[0];
			Log.e("-----------", "newsListDatas----:"+String.valueOf(newsListDatas));
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission(){
				@Override
				public void exec() {
					// An empty or missing result hides the list and shows only tvTip. Otherwise a
					// fresh adapter is bound, which drops any pages loaded earlier.
					if(newsListDatas == null || newsListDatas.size()==0) {
						broken_net_tv.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.GONE);					
						progress.setVisibility(View.GONE);
						searchTip.setVisibility(View.GONE);
						tvTip.setVisibility(View.VISIBLE);
					}else {
						listAdapter = new DataListAdapter(SearchActivity.this, newsListDatas,mPullRefreshListView);
						mPullRefreshListView.setAdapter(listAdapter);
						mPullRefreshListView.setVisibility(View.VISIBLE);					
						progress.setVisibility(View.GONE);
						tvTip.setVisibility(View.GONE);
						searchTip.setVisibility(View.GONE);
						broken_net_tv.setVisibility(View.GONE);
					}
				}
			};
			messageHandler.sendMessage(msg);
		}
		
		@Override
		public void errorBackcall(Object option) {
			broken_net_tv.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			searchTip.setVisibility(View.GONE);
			Utility.show(SearchActivity.this, "网络异常,请稍后再试!");
		}
	};
	
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(List<?> option) {
			
		}
		
		@Override
		public void backcall(Object option) {
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission(){
				@Override
				public void exec() {
					// Appending needs listAdapter and newsListDatas to exist already from a
					// first-page load. An empty page adds nothing but still ends the refresh.
					List<NewsListData> newsListData = (List<NewsListData>)((Object[])option)[0];
					if (newsListData == null || newsListData.isEmpty()) {

					} else {
						newsListDatas.addAll(newsListData);
						listAdapter.notifyDataSetChanged();
					}
					mPullRefreshListView.onRefreshComplete();
				}
			};
			messageHandler.sendMessage(msg);
		}
		@Override
		public void errorBackcall(Object option) {
			broken_net_tv.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			searchTip.setVisibility(View.GONE);
			Utility.show(SearchActivity.this, "网络异常,请稍后再试!");
			// Steps the page back so the next pull-up asks for the same page again. For example, a
			// failure on page 2 leaves page at 1.
			page -= 1;
			mPullRefreshListView.onRefreshComplete();
		}

	};
	
	public void initData(){
		// Always reloads from page 0 with the current keyString, and the response replaces the
		// list through listDataBackCall.
		page = 0;
		mQueue.add(new CharsetJsonRequest(DataConfig.getSearchListUrl("list",flag,keyString,page), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("list", "-----------:~~~~"+response);
				DataConfig.getListData(listDataBackCall, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				broken_net_tv.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				searchTip.setVisibility(View.GONE);
				Utility.show(SearchActivity.this, "网络异常,请稍后再试!");
			}
		}));
	}
	@Override
	protected void initListener() {
		// Listeners are attached only while no real key is set. onCreate calls this while
		// keyString still holds "null", so they are registered once and stay in effect for later
		// searches.
		if (TextUtils.isEmpty(keyString) || keyString.equals("null")) {
			Log.e("tag", "---:"+keyString);

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					page = 0;
					initData();
					// The indicator is closed after 1000 ms, whatever the outcome of the request.
					mPullRefreshListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 1000);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Advanced before the request so initScrollData reads the next page number.
					// For example, page goes from 0 to 1 after the first page.
					page += 1;
					Log.e("-----------上拉", page + "------------------");
					initScrollData();
				}
			});

			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Shifts the clicked position down by one, so position 1 maps to index 0 of
					// newsListDatas.
					int i = position -1;
					Bundle bundle = new Bundle();
					bundle.putInt("aid", Integer.parseInt(newsListDatas.get(i).getId()));
					bundle.putString("url", newsListDatas.get(i).getUrl());
					Log.e("tag", i+"tag is:"+newsListDatas.get(i).getTag());
					// Items tagged "v" in any case open the video article screen, and every other
					// tag opens the plain article screen. Both screens receive the numeric id as
					// "aid" and the url.
					if (newsListDatas.get(i).getTag().equalsIgnoreCase("v")) {
						Utility.jumpIntentData(getApplicationContext(), X5VideoArticleActivity.class, bundle);
					}else {
						Utility.jumpIntentData(getApplicationContext(), ArticleActivity.class, bundle);				
					}
				}
			});
		}
	}

//	搜索结果上拉发送数据
	public void initScrollData(){
		// Uses the page already advanced by onPullUpToRefresh, and the result is appended through
		// scrollDataBackCall. A failed request steps the page back and closes the indicator.
		mQueue.add(new CharsetJsonRequest(DataConfig.getSearchListUrl("list",flag,keyString,page), null,new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			DataConfig.getListData(scrollDataBackCall, response);
		}
		}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			broken_net_tv.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			searchTip.setVisibility(View.GONE);
			Utility.show(SearchActivity.this, "网络异常,请稍后再试!");
			page -= 1;
			mPullRefreshListView.onRefreshComplete();
		}
	}));
}
	@Override
	public void onRefreshAutoComplete(String text) {
						
	}

	@Override
	public void onSearch(String text) {
		try {
			// The query is URL-encoded as UTF-8 before it goes into the URL. If encoding throws,
			// keyString keeps its previous value.
			keyString = URLEncoder.encode(text,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (keyString != null) {
			// A new search restarts paging from page 0, and its response replaces the whole list
			// through listDataBackCall.
			page = 0;
			mQueue.add(new CharsetJsonRequest(DataConfig.getSearchListUrl("list",flag,keyString,page), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e("list", "点击后的结果哦:------"+response);
					DataConfig.getListData(listDataBackCall, response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					broken_net_tv.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					searchTip.setVisibility(View.GONE);
					Utility.show(SearchActivity.this, "网络异常,请稍后再试!");
				}
			}));
		}else {
			Utility.show(SearchActivity.this, "请输入搜索关键词!");
		}
		
	}

}
