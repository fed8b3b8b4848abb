/*
 * Screen that lists rings from a paged remote source, with keyword search and pull-to-refresh.
 * Datadown, search and initScrollData each queue a CharsetJsonRequest whose address
 * MyAddress.getAll_Ring builds from "ring", "10", the page counter and a keyword.
 * MyAddress.getListData then passes the parsed result to one of two callbacks. listDataBackCall
 * replaces ringbean and builds a new adapter, while scrollDataBackCall appends to ringbean and
 * refreshes the existing adapter. Both make their view changes through a main-looper handler, and
 * all three request paths share the page and keyword fields.
 */
package com.evnotro.wzry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingActivity extends BaseActivity {

	private List<Ring_Bean> hero_data = new ArrayList<Ring_Bean>();
	private ImageView ivback, searhc_icon,ivfx;
	private PullToRefreshListView lv_ring;
	private TextView tvname;
	private RingListAdapter adapter;
	private Ring_Bean ring_bean;
	private EditText search_input;
	/**
	 * This is the list last handed to RingListAdapter. listDataBackCall replaces it,
	 * scrollDataBackCall extends it, and item clicks index into it.
	 */
	private List<Ring_Bean> ringbean;
	private Handler handler = new Handler();
	private View topView;
	// 上拉加载更多，帮助上传参数
	private int page = 1;
	private JSONArray array;
	private RequestQueue queue;
	private ProgressBar loading;
	private RelativeLayout rlBrokenNet;
	private TextView tvRefresh, tvTip;
	/**
	 * Holds the URL-encoded search text, or "" after Datadown; later pull-ups reuse it.
	 */
	private String keyword;
    private TextView click_refresh;
	/**
	 * 消息处理器
	 */
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_activity);
		queue = MainApplication.queue;
		messageHandler = new MessageHandler(Looper.getMainLooper());
		MainApplication.getInstance().configPlatforms(this,
				getString(R.string.app_name), "http://www.site.example/app/taglist/shareapp.php?v=wzry");
		initView();
		// Datadown runs after initView because it sets search_input's hint and its error path
		// touches the loading and broken-net views.
		Datadown();
		initListener();
		initBackListener();
		DataConfig.isdownData(queue, getApplicationContext());
	}

	/**
	 * volley请求数据
	 */

	private void Datadown() {
		// This request lists without a filter at the current page, so the pull-ups after it ask
		// for the same empty keyword.
		keyword = "";
		search_input.setHint(R.string.search_hero);
		queue.add(new CharsetJsonRequest(MyAddress.getAll_Ring("ring", "10",
				page, ""), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("TAG", "wwwwwwww======" + response);
				MyAddress.getListData(listDataBackCall, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This shows the broken-net panel, whose tvRefresh link calls Datadown again.
				rlBrokenNet.setVisibility(View.VISIBLE);
				loading.setVisibility(View.INVISIBLE);
				lv_ring.setVisibility(View.INVISIBLE);
			}
		}));
	}

	@Override
	protected void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		tvname = (TextView) findViewById(R.id.tvname);
		lv_ring = (PullToRefreshListView) findViewById(R.id.lv_ring);
		// ET
		search_input = (EditText) findViewById(R.id.search_input);
		searhc_icon = (ImageView) findViewById(R.id.searhc_icon);
		loading = (ProgressBar) findViewById(R.id.loading);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		tvTip = (TextView) findViewById(R.id.tvTip);
		// The tip stays hidden until listDataBackCall receives an empty or null list.
		tvTip.setVisibility(View.GONE);
		rlBrokenNet = (RelativeLayout) findViewById(R.id.rlBrokenNet);
	}


	@Override
	protected void initListener() {
		// 找网络
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Datadown();
			}
		});

		// ListView项点击事件
		lv_ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RingActivity.this,RingDetailActivity.class);
				// Positions are offset by one for the header row the pull-to-refresh list places
				// above the items. The item at position 1 therefore maps to ringbean index 0.
				intent.putExtra("RID",ringbean.get(position-1).getRingId());
				startActivity(intent);
			}
		});
		KeywordInput();
		
		// 获取更多数据
		lv_ring.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page 1. The spinner is dismissed after a fixed 1000 ms,
				// whether or not the response has arrived.
				page = 1;
				Datadown();
				// 延迟1秒之后执行括号里面的方法
				lv_ring.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 刷新完成时调用此方法
						lv_ring.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter advances before the request. For example, if page 2 loads, the next
				// pull asks for 3; if it fails, the error handler steps back to 2.
				page++;
				initScrollData();
			}
		});

	}

	/*
	 * 添加键盘功能
	 */
	private void KeywordInput() {

		search_input.clearFocus();
		search_input.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Returning true consumes Enter so the EditText does not receive it. A search runs
				// only while the input method reports itself active.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// 隐藏键盘
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						search();
					}
					
					flag = true;
				}

				return flag;

			}
		});
	}

	/**
	 * PullToRefreshListView 向上拉刷新数据
	 */
	private void initScrollData() {
		queue.add(new CharsetJsonRequest(MyAddress.getAll_Ring("ring", "10",
				page, keyword), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				MyAddress.getListData(scrollDataBackCall, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The failed page is asked for again by the next pull-up.
				page--;
				lv_ring.onRefreshComplete();
			}

		}));

	}
	/**
	 * 按关键词搜索
	 */
	private void search() {
		keyword = search_input.getText().toString();
		try {
			// Encoding keeps spaces and non-ASCII characters intact in the query string. If
			// encoding throws, keyword keeps the raw text.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		if (keyword != null) {
			// Search starts at page 1, like the initial load and pull-down, so a later pull-up
			// asks for page 2 of the same keyword.
			page = 1;
			queue.add(new CharsetJsonRequest(MyAddress.getAll_Ring("ring", "10",
					page, keyword), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Search results go through listDataBackCall, so they replace the current list
					// instead of being appended to it.
					MyAddress.getListData(listDataBackCall, response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}));
		} else {
			Toast.makeText(getApplicationContext(), "请输入关键词!", Toast.LENGTH_LONG).show();
		}
	
	}

	/**
	 * 提交事件，输入框为空时提示用户输入
	 */
	private void submit() {
		// validate
		String input = search_input.getText().toString().trim();
		// Because the input is trimmed first, text of only spaces counts as empty.
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(this, "input不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 点击返回
	 */
	private void initBackListener() {
		ivback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	};

	// =====================================DataCallBack======================

	/**
	 * 获取数据的回调函数
	 */
	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		public void backcall(Object option) {
			// getListData passes an Object[] whose element 0 is the list; the cast is unchecked.
			ringbean = (List<Ring_Bean>) ((Object[]) option)[0];

			// View changes are wrapped as a HandlerMission and sent to the main-looper handler.
			// They run on the main thread whichever thread delivered the callback.
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					if (ringbean == null || ringbean.size() == 0) {
						// 没有数据时显示的界面
						lv_ring.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						tvTip.setVisibility(View.VISIBLE);
					} else {
						lv_ring.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);
						tvTip.setVisibility(View.GONE);
						// Each full load builds a fresh adapter. Later pull-ups notify this latest
						// one through the adapter field.
						adapter = new RingListAdapter(getApplicationContext(),
								ringbean, lv_ring);
					    lv_ring.setAdapter(adapter);
					}
				}
			};
			messageHandler.sendMessage(msg);

		};

		@Override
		public void errorBackcall(Object option) {
			rlBrokenNet.setVisibility(View.VISIBLE);
			loading.setVisibility(View.INVISIBLE);
			lv_ring.setVisibility(View.INVISIBLE);
		}

		@Override
		public void backcall(List<?> option) {
		}
	};

	/**
	 * Scroll获取数据的回调函数
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		public void backcall(Object option) {

			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// 网络传来的数据，必须是List<***类型
					List<Ring_Bean> data = (List<Ring_Bean>) ((Object[]) option)[0];
					if (data != null) {
						// This needs ringbean and adapter already set by a full load. It appends
						// to the list last passed to RingListAdapter, then asks the adapter to
						// redraw.
						ringbean.addAll((List<Ring_Bean>) ((Object[]) option)[0]);
						adapter.notifyDataSetChanged();
						lv_ring.onRefreshComplete();
					}
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object option) {
		}

		@Override
		public void backcall(List<?> option) {
		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}

}
