/*
 * Shows a pull-to-refresh list of gift packs fetched page by page through the shared Volley queue,
 * with a loading spinner and a broken-network panel as fallback states. onCreateViewLazy binds
 * views, reads uid from the session, requests page 1 and wires listeners, in that order, because
 * the request URL needs uid and the listeners need bound views. Responses are parsed by
 * DataConfig.getGiftListData, which hands results to a GetDataBackcall, and the callbacks post a
 * HandlerMission to a main-looper MessageHandler so view changes run on the UI thread. Pull-down
 * resets page to 1 and builds a new adapter, while pull-up increments page and appends to the
 * giftListData list the adapter already holds.
 */
package com.evnotro.wzry.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.LoginActivity;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.MyBoonActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.adapter.GiftListAdapter;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.GiftListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.SessionManager;
import com.evnotro.wzry.util.Utility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 福利界面
 * 
 */
public class BoonFragment extends LazyFragment
{
	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
	/**
	 * Set by newInstance and static, so it holds the position passed to the most recently created
	 * instance and is shared by all instances.
	 */
	public static int INTENT_INT_INDEX;
	private TextView tvname, tvshow;
	private GiftListAdapter listAdapter;
	private ImageView ivclose;
	private RelativeLayout rlheader, rlBrokenNet;
	private PullToRefreshListView lvgift;
	private RequestQueue mQueue;// 网络请求
	private List<GiftListData> giftListData;// 礼包列表对象
	private Handler messageHandler;
	private ProgressBar prgload;
	private SessionManager session;
	private String userName, uid;
	private TextView tvRefresh;
	/**
	 * Page number sent in the gift list URL, starting at 1: pull-down resets it to 1, pull-up
	 * increments it, and a failed pull-up request decrements it again.
	 */
	private int page = 1;

	/**
	 * Receives the first page, where option is an Object[] whose element 0 is the parsed list. Its
	 * note says it runs on a worker thread, so the list is stored here but all view work is
	 * deferred to the main-looper handler.
	 */
	private final GetDataBackcall listDataBackCall = new GetDataBackcall()
	{// （线程里运行）

		@Override
		public void backcall(Object option)
		{
			giftListData = (List<GiftListData>) (((Object[]) option)[0]);
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission()
			{

				@Override
				public void exec()
				{
					// A null or empty list keeps the spinner showing and hides the list. A
					// non-empty one replaces any previous adapter, which is how a pull-down shows
					// fresh page 1 data instead of appending.
					if (giftListData != null && giftListData.size() != 0)
					{
						listAdapter = new GiftListAdapter(getActivity(),
								giftListData, lvgift);
						lvgift.setAdapter(listAdapter);
						lvgift.setVisibility(View.VISIBLE);
						prgload.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);
						Log.e("...", "我是来显示数据的啦");
					}
					else
					{
						lvgift.setVisibility(View.GONE);
						prgload.setVisibility(View.VISIBLE);
					}

				}
			};
			messageHandler.sendMessage(message);

		}

		@Override
		public void errorBackcall(Object option)
		{
			// Shows the broken-network panel, whose tvRefresh button retries through initGiftData.
			rlBrokenNet.setVisibility(View.VISIBLE);
			prgload.setVisibility(View.INVISIBLE);
			lvgift.setVisibility(View.INVISIBLE);
		}

		@Override
		public void backcall(List<?> option)
		{

		}

	};

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState)
	{
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_boon);
		// Uses the application-wide queue rather than creating one per fragment.
		mQueue = MainApplication.queue;
		session = new SessionManager(getActivity());
		// Bound to the main looper so HandlerMission objects sent from the data callbacks run on
		// the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		initView();
		// Must run before initGiftData, which puts uid into the request URL.
		getUserInfo();
		initGiftData(); // 加载礼包列表数据
		initListener();
	}

	// 得到用户的信息
	private void getUserInfo()
	{
		// Reads uid and account from SessionManager. It is called again on each resume, so a login
		// completed in LoginActivity changes the uid used by later requests.
		HashMap<String, String> user = session.getUserDetails();
		uid = user.get("uid");
		userName = user.get("account");
	};

	/**
	 * 加载View
	 * 
	 */
	public void initView()
	{
		rlheader = (RelativeLayout) findViewById(R.id.rlheader);
		tvname = (TextView) findViewById(R.id.tvname);
		tvname.setText("福利");
		tvshow = (TextView) findViewById(R.id.tvshow);
		ivclose = (ImageView) findViewById(R.id.ivclose);
		lvgift = (PullToRefreshListView) findViewById(R.id.lvgift);
		prgload = (ProgressBar) findViewById(R.id.loading);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		rlBrokenNet = (RelativeLayout) findViewById(R.id.rlBrokenNet);
	}

	/**
	 * 请求网络加载礼包列表
	 * 
	 */
	private void initGiftData()
	{
		// Requests whatever page currently holds; the parsed result goes to listDataBackCall,
		// which replaces the whole list.
		mQueue.add(new CharsetJsonRequest(DataConfig.getGiftLitUrl("index", page, uid),
				null, new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						DataConfig.getGiftListData(listDataBackCall, response);
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						rlBrokenNet.setVisibility(View.VISIBLE);
						prgload.setVisibility(View.INVISIBLE);
						lvgift.setVisibility(View.INVISIBLE);
					}
				}));
	}

	protected void initListener()
	{
		tvshow.setOnClickListener(listener);
		ivclose.setOnClickListener(listener);
		tvRefresh.setOnClickListener(listener);
		lvgift.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Reset before requesting so page 1 is fetched and later pull-ups continue from
				// page 2.
				page = 1;
				initGiftData();
				// The refresh indicator is closed after a fixed 1000 ms, whether or not the
				// response has arrived.
				lvgift.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						lvgift.onRefreshComplete();
					}
				}, 1000);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Incremented before the request so initScrollData asks for the next page, e.g. 1
				// becomes 2.
				page++;
				initScrollData();
			}
		});
	}

	// init事件监听
	private View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Every click, including retry and closing the header, first requires a logged-in
			// account; otherwise checkLogin opens LoginActivity and nothing else happens.
			if (checkLogin(getApplicationContext()))
			{
				switch (v.getId())
				{
					case R.id.tvshow: // 我的礼包(跳转我的礼包)
						Utility.jumpIntent(getApplicationContext(), MyBoonActivity.class);
						break;
					case R.id.ivclose: // 关闭我的礼包头布局
						rlheader.setVisibility(View.GONE);
						break;

					case R.id.tvRefresh:
						initGiftData();

						break;

				}
			}

		}

	};

	/**
	 * 检查是否登陆
	 * 
	 */
	private boolean checkLogin(Context context)
	{
		// Returns true only when the session's account value is non-null and non-empty; in any
		// other case it starts LoginActivity and returns false.
		Boolean isChecked = false;
		SessionManager session = new SessionManager(context);
		String uid;
		HashMap<String, String> user = session.getUserDetails();
		uid = user.get("uid");
		String userName = user.get("account");
		if (userName == null || userName.length() == 0)
		{
			Utility.jumpIntent(getApplicationContext(), LoginActivity.class);
		}
		else
		{
			isChecked = true;
		}
		return isChecked;
	}

	/**
	 * 刷新数据
	 * 
	 */
	public void initScrollData()
	{
		mQueue.add(new CharsetJsonRequest(DataConfig.getGiftLitUrl("index", page, uid),
				null, new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						DataConfig.getGiftListData(scrollDataBackCall, response);
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// The failed page is asked for again on the next pull-up.
						page--;
						lvgift.onRefreshComplete();
					}
				}));
	}

	/**
	 * 滚动加载更多数据
	 * 
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall()
	{

		// The list is unpacked inside exec on the UI thread and appended to giftListData, the same
		// list the adapter holds, so notifyDataSetChanged shows the new rows. This expects a first
		// page to have already set giftListData and listAdapter.
		@Override
		public void backcall(final Object option)
		{
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission()
			{

				@Override
				public void exec()
				{
					List<GiftListData> data = (List<GiftListData>) (((Object[]) option)[0]);
					if (data != null)
					{
						giftListData.addAll(data);
						listAdapter.notifyDataSetChanged();
						lvgift.onRefreshComplete();
					}
				}
			};
			messageHandler.sendMessage(message);
		}

		@Override
		public void backcall(List<?> option)
		{

		}

		@Override
		public void errorBackcall(Object option)
		{

		}

	};

	/**
	 * The position is kept in the static INTENT_INT_INDEX rather than in fragment arguments.
	 */
	public static BoonFragment newInstance(int postion)
	{
		BoonFragment frag = new BoonFragment();
		INTENT_INT_INDEX = postion;
		return frag;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResumeLazy()
	{
		super.onResumeLazy();
		// Refreshes uid and account, for example after returning from LoginActivity.
		getUserInfo(); // 获取用户信息
	}

	@Override
	protected void onFragmentStartLazy()
	{
		super.onFragmentStartLazy();
	}

	@Override
	protected void onFragmentStopLazy()
	{
		super.onFragmentStopLazy();
	}

	@Override
	protected void onPauseLazy()
	{
		super.onPauseLazy();
	}

	@Override
	protected void onDestroyViewLazy()
	{
		super.onDestroyViewLazy();
	}

}
