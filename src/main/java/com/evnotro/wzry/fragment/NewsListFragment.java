/*
 * Shows one news category as a pull-to-refresh list filled from JSON requests on the
 * application-wide Volley queue MainApplication.queue. DataConfig.getListData parses each response
 * and reports to one of two GetDataBackcall objects. On success they post a HandlerMission to a
 * main-looper handler, which either replaces the rows or appends a page, and switches the loading,
 * broken-network and empty-result views. A first page comes from initNewsData or search, and a
 * following page from initScrollData. The shared fields page and keyString decide which page and
 * which query are asked for next, and tapping a row opens a video or an article screen.
 */
package com.evnotro.wzry.fragment;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class NewsListFragment extends LazyFragment {

	private PullToRefreshListView mZxListView;
	private EditText search_input;
	private List<NewsListData> newsListData;
	/**
	 * Index of the page last requested, where 0 is the first. Pull-down and search reset it to 0,
	 * a pull-up raises it before asking, and a failed pull-up lowers it again.
	 */
	private int page = 0;
	private RequestQueue mQueue;
	private DataListAdapter listAdapter;
	private Handler messageHandler;
	private RelativeLayout rlBrokenNet;
	private TextView click_refresh;
	private ProgressBar progress;
	private TextView textView;
	private TextView tvRefresh,tvTip;
	public String tabName;
	private String flags;
	/**
	 * Hint string resources indexed by the tab position, so position must be 0 to 2 when initView
	 * sets the hint.
	 */
	private int search[] = { R.string.search_news, R.string.search_press, R.string.search_strategy };
	/**
	 * URL-encoded keyword of the list shown, or null for the plain list; initScrollData builds its
	 * search URL from it.
	 */
	public String keyString;
	private int position;
	private JsonObjectRequest jsrequest;

	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {

		@Override
		public void backcall(Object option) {
			// The first slot of the Object[] holds the parsed list. It replaces newsListData, the
			// list that row clicks and later page appends read.
			newsListData = (List<NewsListData>) ((Object[]) option)[0];
			// The view changes are wrapped in a HandlerMission and posted to the main-looper
			// handler, so they run on the main thread whichever thread calls backcall.
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					// A null or empty result hides the list and shows tvTip in its place.
					if (newsListData!=null&&newsListData.size()!=0) {
						// A fresh adapter is built for every first-page load, so a search or
						// pull-down replaces the rows rather than adding to them.
						listAdapter = new DataListAdapter(getApplicationContext(), newsListData, mZxListView);
						mZxListView.setAdapter(listAdapter);
						mZxListView.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);
						tvTip.setVisibility(View.GONE);
					} else {
						mZxListView.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);
						progress.setVisibility(View.GONE);
						tvTip.setVisibility(View.VISIBLE);
						
					}
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void backcall(List<?> option) {
		}

		@Override
		public void errorBackcall(Object option) {
			// Unlike the success path, this runs directly rather than through the handler, and
			// shows the broken-network panel whose refresh label calls initNewsData.
			rlBrokenNet.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	};

	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {

		@Override
		public void backcall(Object option) {
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					// Appends to the list and adapter made by an earlier first-page load; with no
					// such load (it failed) the page number steps back so the page is asked for
					// again. The pull-up indicator is closed either way.
					List<NewsListData> data = (List<NewsListData>) ((Object[]) option)[0];
					if (data != null && listAdapter != null) {
						newsListData.addAll(data);
						listAdapter.notifyDataSetChanged();
					} else {
						page--;
					}
					mZxListView.onRefreshComplete();
				}
			};
			messageHandler.sendMessage(msg);

		}

		@Override
		public void backcall(List<?> option) {

		}

		@Override
		public void errorBackcall(Object option) {
			// A failed following page undoes the page step taken in onPullUpToRefresh and closes
			// the pull-up indicator.
			rlBrokenNet.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			page--;
			mZxListView.onRefreshComplete();
		}

	};

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// The tab name and index come from the arguments Bundle; position selects both the server
		// flag and the search hint.
		tabName = getArguments().getString("intent_String_tabname");
		position = getArguments().getInt("intent_int_index");
		this.setContentView(R.layout.fragment_news_list);
		flags = DataConfig.SERVER_NEWS_FLAG[position];
		mQueue = MainApplication.queue;
		// Must exist before initNewsData runs, because the response callbacks post through it.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// initView has to run first: the request error listener and initListener use the views it
		// looks up, such as rlBrokenNet and mZxListView.
		initView();
		initNewsData();
		initListener();
	}

	public void initView() {
		rlBrokenNet = (RelativeLayout) findViewById(R.id.rlBrokenNet);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		tvTip=(TextView) findViewById(R.id.tvTip);
		progress = (ProgressBar) findViewById(R.id.loading);
		tvRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the plain list at the current value of page, which is not reset here.
				initNewsData();
			}
		});
		search_input = (EditText) findViewById(R.id.search_input);
		search_input.setHint(search[position]);
		search_input.clearFocus();
		search_input.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				// Enter hides the keyboard and starts the search, but only while the input method
				// is active. The Enter event is consumed by returning true, and other keys pass
				// through.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						search();
					}
					state = true;
				}
				return state;
			}
		});
		mZxListView = (PullToRefreshListView) findViewById(R.id.lvzx);
	}

	private void initNewsData() {
		// The plain list has no keyword, so the pull-ups that follow page it rather than an
		// earlier search.
		keyString = null;
		// The response goes to listDataBackCall, which replaces the shown rows.
		mQueue.add(new CharsetJsonRequest(DataConfig.getUrl("list", flags, page), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("hot", "------" + response);
				DataConfig.getListData(listDataBackCall, response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				rlBrokenNet.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
		}));
	}

	private void initListener() {

		mZxListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at the first page of the plain list, and initNewsData clears
				// any search keyword.
				page = 0;
				initNewsData();
				// The indicator is closed after a fixed 1000 ms, whether or not the request has
				// answered by then.
				mZxListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mZxListView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. The search URL carries the keyword of
				// the list shown (none for the plain list), so paging continues the current query.
				page++;
				initScrollData();

			}
		});

		mZxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The list view's position is one ahead of the data index, e.g. position 1 reads
				// newsListData.get(0).
				int dataIndex = position - 1;
				Bundle bundle = new Bundle();
				// The id must parse as an int, or NumberFormatException is thrown.
				bundle.putInt("aid", Integer.parseInt(newsListData.get(dataIndex).getId()));
				bundle.putString("url", newsListData.get(dataIndex).getUrl());
				bundle.putString("name", tabName);
				Log.e("tag", dataIndex+"tag is:" + newsListData.get(dataIndex).getTag());
				
				// A tag of "v", in any letter case, opens X5VideoArticleActivity; any other tag
				// opens ArticleActivity.
				if(newsListData.get(dataIndex).getTag().equalsIgnoreCase("v")){
					Utility.jumpIntentData(getActivity(), X5VideoArticleActivity.class, bundle);
				}else {
					Utility.jumpIntentData(getActivity(), ArticleActivity.class, bundle);
				}
			}
		});
	}

	public void initScrollData() {
		// keyString is null for the plain list and the encoded keyword after a search, so one URL
		// builder serves both.
		mQueue.add(new CharsetJsonRequest(DataConfig.getSearchListUrl("list", flags, keyString, page), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("list", "------" + response);
				DataConfig.getListData(scrollDataBackCall, response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progress.setVisibility(View.GONE);
				// The page was advanced for this request; step it back so the next pull-up asks
				// for the same page again.
				page--;
				mZxListView.onRefreshComplete();
			}
		}));
	}

	private void search() {
		keyString = search_input.getText().toString();
		try {
			// The keyword is encoded as UTF-8 for the query string; e.g. "a b" becomes "a+b".
			keyString = URLEncoder.encode(keyString, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (keyString != null) {
			// A search starts again at page 0, and keyString stays set so later pull-ups page
			// through the search results.
			page = 0;
			String url = DataConfig.getSearchListUrl("list", flags, keyString, page);
			mQueue.add(new CharsetJsonRequest(url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.e("list", "点击后的结果哦:------" + response);
					// Results replace the shown list through the same callback as a plain
					// first-page load.
					DataConfig.getListData(listDataBackCall, response);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					rlBrokenNet.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}));
		} else {
			Toast.makeText(getApplicationContext(), "请输入关键词!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

}
