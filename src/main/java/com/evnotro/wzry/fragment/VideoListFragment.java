/*
 * Shows a pageable, searchable grid of videos for one tab. The tab index picks a server flag, and
 * each load sends a Volley request built from that flag, the search keyword and the page number.
 * DataConfig.getListData parses each response into a callback: listDataBackCall replaces the
 * grid's adapter, and scrollDataBackCall appends a page. Both success paths post their view
 * changes through a main-looper MessageHandler. Pull-down resets to page 0, pull-up advances one
 * page, and the Enter key runs a search.
 */
package com.evnotro.wzry.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.adapter.VideoDataListAdapter;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class VideoListFragment extends LazyFragment {

	private RequestQueue mQueue;
	private JsonObjectRequest jsrequest;
	private PullToRefreshGridView mgvvideo;
	private VideoDataListAdapter listAdapter;
	private ProgressBar prgload;
	private String tabName;
	private RelativeLayout rlBrokenNet;
	private int position;
	private EditText search_input;
	private RelativeLayout game_search_bar;
	private ProgressBar progressBar;
	private TextView tvRefresh,tvTip;
	/**
	 * URL-encoded search keyword sent with every request; it stays set after a search, so later
	 * refreshes and pull-ups keep showing search results.
	 */
	private String keyString = "";
	/**
	 * Page last requested: 0 after creation, pull-down or search, raised by each pull-up and
	 * lowered again when that page fails, e.g. 2, then pull-up gives 3, then an error gives 2.
	 */
	private int page = 0;
	/**
	 * Server flag for this tab, read from DataConfig.SERVER_VIDEO_FLAG by the tab index.
	 */
	private String flags;
	/**
	 * Rows currently shown; replaced by each full load and grown in place by each appended page.
	 */
	private List<NewsListData> newsListData;
	private Handler messageHandler;
	/**
	 * Handles a full load (first load, retry, pull-down or search) by replacing the adapter with
	 * the new rows.
	 */
	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		
		@Override
		public void backcall(Object option) {
			Object[] objects = (Object[]) option;
			// The field is set as soon as the result arrives, and the posted mission reads it
			// later when the handler runs it.
			newsListData = (List<NewsListData>) objects[0];
			Log.e("-----------call:", "newsListDatas:" + newsListData);
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// An empty or missing result hides the grid and shows the tip; the loading bar
					// and broken-net view keep their current visibility.
					if (newsListData == null||newsListData.size()==0) {
						mgvvideo.setVisibility(View.GONE);
						tvTip.setVisibility(View.VISIBLE);
					}else{
						mgvvideo.setVisibility(View.VISIBLE);
						prgload.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);
						tvTip.setVisibility(View.GONE);
						// A new adapter is built on every full load, and scrollDataBackCall
						// appends to this list and notifies this adapter.
						listAdapter = new VideoDataListAdapter(getActivity(), newsListData,
								mgvvideo);
						Log.e("Main", "listAdapter" + listAdapter);
						mgvvideo.setAdapter(listAdapter);
					}
				}
			};
			// The view changes run on the main looper's thread through MessageHandler.
			messageHandler.sendMessage(msg);
		}

		@Override
		public void backcall(List<?> option) {

		}

		@Override
		public void errorBackcall(Object option) {
			rlBrokenNet.setVisibility(View.VISIBLE);
			prgload.setVisibility(View.INVISIBLE);
			mgvvideo.setVisibility(View.INVISIBLE);
		
			
		}
	};
	/**
	 * Appends the next page to the current list. Rows are appended only after an earlier non-empty
	 * load has set newsListData and listAdapter; otherwise, as when the page can't be read, the
	 * page number steps back so that the page is asked for again.
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		
		@Override
		public void backcall(Object option) {
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					Object[] objects = (Object[]) option;
					if (newsListData != null && listAdapter != null) {
						newsListData.addAll((List<NewsListData>) objects[0]);
						listAdapter.notifyDataSetChanged();
					} else {
						page--;
					}
					mgvvideo.onRefreshComplete();
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void backcall(List<?> option) {

		}

		@Override
		public void errorBackcall(Object option) {
			page--;
			mgvvideo.onRefreshComplete();
		}
	};
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// The creator must supply both arguments, and position must be a valid index into
		// SERVER_VIDEO_FLAG.
		tabName = getArguments().getString("intent_String_tabname");
		position = getArguments().getInt("intent_int_index");
		setContentView(R.layout.fragment_video_list);
		Log.e("fragment", tabName+"--"+position);
		flags = DataConfig.SERVER_VIDEO_FLAG[position];
		mQueue = MainApplication.queue;
		// Assigned before initVideoData sends the first request, so any callback finds the handler
		// set.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// initView must run first: the request's error listener and the callbacks use the views it
		// looks up, and initListener attaches to the grid it finds.
		initView();
		initVideoData();
		initListener();
	}
	public void initView() {
		
		search_input = (EditText) findViewById(R.id.search_input);
		search_input.setHint(R.string.search_video);
		String hintString = getResources().getString(R.string.search_video);
		search_input.clearFocus();
		search_input.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard and runs search only while the input method is active;
				// the key is consumed either way.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						search();
					}
					return true;
				}
				return false;
			}
		});
		mgvvideo = (PullToRefreshGridView) findViewById(R.id.gvvideo);
		rlBrokenNet = (RelativeLayout) findViewById(R.id.rlBrokenNet);
		prgload = (ProgressBar) findViewById(R.id.loading);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		tvTip = (TextView) findViewById(R.id.tvTip);
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initVideoData();
			}
		});
	}

	/**
	 * Loads the current page with the current keyword and hands the rows to listDataBackCall,
	 * which replaces the grid; the broken-net refresh link also calls it.
	 */
	private void initVideoData() {
		mQueue.add(new CharsetJsonRequest(
				DataConfig.getSearchListUrl("list", flags, keyString, page), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DataConfig.getListData(listDataBackCall, response);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						rlBrokenNet.setVisibility(View.VISIBLE);
						prgload.setVisibility(View.INVISIBLE);
						mgvvideo.setVisibility(View.INVISIBLE);
					

					}
				}));

	}

	private void initListener() {
		mgvvideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				// Resets to the first page; the refresh indicator closes at once, before the
				// response arrives, and the later response replaces the adapter.
				page = 0;
				initVideoData();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				mgvvideo.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Raised before the request so initScrollData asks for the next page;
				// scrollDataBackCall or the error listener lowers it again if the page is not
				// added.
				page++;
				initScrollData();
			}
		});
	}

	/**
	 * Sends the same request as initVideoData, but scrollDataBackCall appends the result and
	 * closes the pull-up indicator.
	 */
	public void initScrollData() {
		mQueue.add(new CharsetJsonRequest(
				DataConfig.getSearchListUrl("list", flags, keyString, page), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DataConfig.getListData(scrollDataBackCall, response);
						
						

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page was raised for this request; step it back so the next pull-up
						// asks for the same page again.
						page--;
						mgvvideo.onRefreshComplete();
					}
				}));

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			
		}
	};

	private void search() {
		keyString = search_input.getText().toString();
		try {
			// The text is encoded as UTF-8 before it goes into the URL; if encoding fails, the raw
			// text is kept.
			keyString = URLEncoder.encode(keyString,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (keyString != null) {
			// A search restarts paging at page 0 and replaces the grid through listDataBackCall.
			page = 0;
			mQueue.add(new CharsetJsonRequest(
					DataConfig.getSearchListUrl("list", flags, keyString, page), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("list", "点击后的结果哦:------" + response);
							DataConfig.getListData(listDataBackCall, response);


						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							rlBrokenNet.setVisibility(View.VISIBLE);
							prgload.setVisibility(View.INVISIBLE);
							mgvvideo.setVisibility(View.INVISIBLE);
						}
					}));

		} else {
			Toast.makeText(getApplicationContext(), "请输入关键词!",
					Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}
}
