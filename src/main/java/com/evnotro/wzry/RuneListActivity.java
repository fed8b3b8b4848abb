/*
 * Lists rune strategy plans in a pull-to-refresh list, in one of three modes chosen by the
 * intent's flag extra: the public list with a search bar ("othershow"), the favourites for uid
 * ("favrune"), or otherwise the list for uid. initParamer turns flag, uid and the search keyword
 * into requestUrl and a paged dataUrl. initData fetches that URL, and listDataBackCall swaps in a
 * new adapter on the main thread. scrollDataBackCall appends pull-up pages. page starts at 0 and
 * is shared by pull-down, pull-up and search. Tapping a row opens RunePlanActivity, and a long
 * press offers to delete that row locally and on the server.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.adapter.StrategyListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.StrategyListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RuneListActivity extends BaseActivity{
	private ImageView ivback;
    private TextView tvname;
	private ProgressBar loading;
	private RequestQueue queue;
    private SessionManager session;
    private TextView prompt;
   //列表请求地址
    private String requestUrl;
	//搜索关键词
	private String keyString = null;
	private EditText search_input;
	private RelativeLayout game_search_bar;

	private PullToRefreshListView lvruneplan;
	private List<StrategyListData> runeListData;

	private StrategyListAdapter runePlanListAdapter;

	/**
	 * requestUrl followed by "&page=" and the page number as it stood when initParamer last ran,
	 * so page 0 gives a suffix of "&page=0".
	 */
	private String dataUrl;

	/**
	 * Zero-based page index: pull-down and search reset it to 0, and pull-up adds one before
	 * asking and takes it back on failure.
	 */
	private int page = 0;

	private Handler messageHandler;
	
	/**
	 * Mode string from the intent; initParamer matches it with contains, testing "othershow"
	 * before "favrune".
	 */
	private String flag;
	private  String name;

	private TextView click_refresh;
	
	private String saveRuneId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = MainApplication.queue;
		messageHandler = new MessageHandler(Looper.getMainLooper());
		session = new SessionManager(getApplicationContext());

		Log.e("rune", "请求地址:" + requestUrl);
		setContentView(R.layout.activity_runelist);
		// initView must run before initParamer, which sets the visibility of game_search_bar that
		// initView looks up.
		initView();
		
		// The extras must hold flag, since initParamer calls contains on it.
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getString("flag");
		name=bundle.getString("name");
		//获取请求参数
		initParamer();
		initData();
		initListener();
		DataConfig.isdownData(queue,getApplicationContext());

	}

	private void initParamer() {

		// Only the public list passes an empty uid and keeps the search bar visible; keyString
		// stays null until a search runs.
		if (flag.contains("othershow")) {
			requestUrl = DataConfig.getStrageListUrl("strategy", "list", "", 0,
					keyString);
			Log.e("AAAA", "yong户" + requestUrl);
			game_search_bar.setVisibility(View.VISIBLE);

		} else if (flag.contains("favrune")) {  // 我收藏的天赋
			requestUrl = DataConfig.getStrageListUrl("strategy", "favrune", uid, 0,
					keyString);
			Log.e("AAAA", "yong户" + requestUrl);
			game_search_bar.setVisibility(View.GONE);

		} else {      // 我分享的天赋
			requestUrl = DataConfig.getStrageListUrl("strategy", "list", uid, 0,
					keyString);
			Log.e("YYY", "yong户" + uid);
			game_search_bar.setVisibility(View.GONE);

		}
		//拼接请求地址
		dataUrl = requestUrl + "&page=" + page;
		}

		@Override
		public void initView() {
			ivback = (ImageView) findViewById(R.id.ivback);
			tvname = (TextView) findViewById(R.id.tvname);
			prompt=(TextView) findViewById(R.id.prompt);
			loading = (ProgressBar) findViewById(R.id.loading);
			lvruneplan = (PullToRefreshListView) findViewById(R.id.lvruneplan);

			game_search_bar = (RelativeLayout) findViewById(R.id.game_search_bar);
			search_input = (EditText) findViewById(R.id.search_input);
			// 设置hint
			search_input.setHint(R.string.search_rune);
			search_input.clearFocus();
			// 设置搜索监听事件
			search_input.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter is always consumed, but the search only runs while the input method is
					// active; any other key passes through.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						InputMethodManager imm = (InputMethodManager) v.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
									0);
							// 关键字
							search();
							return true;
						}
						return true;
					}
					return false;
				}
			});

		}
		
		/**
		 * 搜索
		 */
		private void search() {
			// The typed text is URL-encoded as UTF-8; if encoding throws, keyString keeps the raw
			// text.
			keyString = search_input.getText().toString();
			try {
			keyString = URLEncoder.encode(keyString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			if(keyString !=null){
				// Returns to page 0 and rebuilds requestUrl and dataUrl with the encoded keyword
				// before sending the request.
				page = 0;
				initParamer();

				queue.add(new CharsetJsonRequest(dataUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("list", "点击后的结果哦:------"+response);
						// Search results go through listDataBackCall, so they replace the current
						// rows and adapter.
						DataConfig.getStragegyListData(listDataBackCall,
								response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
			}else {
				Toast.makeText(getApplicationContext(), "请输入关键词!", Toast.LENGTH_LONG).show();
			}
		}

	//请求数据
		public void initData() {
			// dataUrl is only rebuilt by initParamer, which runs only while page is 0, so this
			// always fetches the first page of the current mode and keyword.
			tvname.setText(name);
		queue.add(new CharsetJsonRequest(dataUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("hot", "------"+response);
						DataConfig.getStragegyListData(listDataBackCall,
								response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures reuse listDataBackCall's error path so the spinner stops.
						listDataBackCall.errorBackcall(error);
					}
				}));
	}

	@SuppressWarnings("unchecked")
	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(List<?> newsListDatas) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void backcall(final Object option) {

			// The parsed rows come as element 0 of an Object array; this list replaces
			// runeListData and is the one pull-up later appends to.
			runeListData = ((List<StrategyListData>) ((Object[]) option)[0]);

			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// An adapter is only made when rows exist, so after an empty first load
					// runePlanListAdapter can still be null.
					if (runeListData == null || runeListData.size() == 0) {
						lvruneplan.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						prompt.setVisibility(View.VISIBLE);

					} else {
						lvruneplan.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						prompt.setVisibility(View.GONE);
						// Each full load makes a new adapter over the new list, dropping rows
						// appended by earlier pull-ups.
						runePlanListAdapter = new StrategyListAdapter(RuneListActivity.this, runeListData,
								lvruneplan);
						lvruneplan.setAdapter(runePlanListAdapter);
					}

				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object error) {
			// A failed load stops the spinner. With no rows loaded yet, the prompt shows, and the
			// list stays so that a pull-down can load again.
			loading.setVisibility(View.GONE);
			if (runeListData == null) {
				prompt.setVisibility(View.VISIBLE);
			}
		}
	};

	//上拉加载更多数据
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(List<?> detailsListDatas) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void backcall(final Object option) {
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// This appends to the list and adapter from the first load. When that load
					// brought no rows, these rows are shown as the list instead.
					if (runePlanListAdapter == null) {
						listDataBackCall.backcall(option);
					} else {
						runeListData
								.addAll(((List<StrategyListData>) ((Object[]) option)[0]));
						runePlanListAdapter.notifyDataSetChanged();
					}
					// Closes the pull-up indicator for the request that delivered these rows;
					// errorBackcall does the same on failure.
					lvruneplan.onRefreshComplete();
				}
			};
			messageHandler.sendMessage(msg);

		}

		@Override
		public void errorBackcall(Object error) {
			// The failed page is asked for again by the next pull-up.
			page -= 1;
			lvruneplan.onRefreshComplete();
		}
	};

	@Override
	public void initListener() {
		ivback.setOnClickListener(listener);

		lvruneplan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Log.e("Item","当前所在位置:"+i);
				// The refreshable list puts one header row before the data, so positions above 0
				// are lowered by one to index the adapter; position 1 reads item 0.
				if(i >0){
					i = i-1;
				}
				StrategyListData item = runePlanListAdapter.getItem(i);
				Intent intent = new Intent(getApplicationContext(),RunePlanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", item.getId());
				bundle.putString("flag","show");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		lvruneplan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets to page 0 and reloads; the indicator closes after a fixed second
				// regardless of the result.
				page = 0;
				initData();
				lvruneplan.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         lvruneplan.onRefreshComplete();
                     }
                 }, 1000);
				Log.e("-----------下拉", page + "------------------");
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page rises before initScrollData reads it, so it asks for the next page; on
				// failure scrollDataBackCall lowers it again, for example 0 to 1 and back to 0.
				page += 1;
				Log.e("-----------上拉", page + "------------------");
				initScrollData();
			}
		});

		// Set on the inner ListView from getRefreshableView, whose positions also count the header
		// row, hence position - 1 below.
		lvruneplan.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final AlertDialog mDialog = new AlertDialog.Builder(RuneListActivity.this).create();
				// show() comes first because an AlertDialog installs its own layout when first
				// shown, which would replace a content view set earlier.
				mDialog.show();

				Window window = mDialog.getWindow();
				window.setContentView(R.layout.message_reset_dialog);


				TextView tv = (TextView)window.findViewById(R.id.tvtip);
				tv.setText("确定要删除吗？");

				TextView tvreset = (TextView) window.findViewById(R.id.tvreset);
				tvreset.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The id is read before the row is removed below, so getParams still sends
						// the deleted row's id.
						final String ids = runeListData.get(position - 1)
								.getId();
						Log.e("TAG", "ids-----"
								+ runeListData.get(position - 1)
								.getId());
						// Without a network connection nothing is removed or sent, and the dialog
						// just closes.
						if (NetWork.isNetworkAvailable(RuneListActivity.this)) {
							StringRequest stringRequest = new StringRequest(Request.Method.POST, DataConfig.getStrategyUrl(
									"strategy", "delete"), new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.e("url", "结果:" + response);
									try {
										JSONObject json = new JSONObject(response);
										final String msg = json.get("msg").toString();
										Integer.parseInt(json.get("status").toString());
										Log.e("TAG", "保存-----" + saveRuneId);
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
									} catch (JSONException e) {

									}

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							}) {
								// The POST body carries "from" as "0", the uid field and the row's
								// id under "ids".
								@Override
								protected Map<String, String> getParams() {
									Map<String, String> map = new HashMap<>();
									map.put("from", "0");
									map.put("uid", uid);
									map.put("ids", ids);
									Log.e("TAG", "保v-----" + saveRuneId);
									return map;
								}
							};
							// The row leaves the list and the adapter is refreshed right away,
							// without waiting for the server's reply.
							runeListData.remove(position - 1);
							runePlanListAdapter.notifyDataSetChanged();
							queue.add(stringRequest);
						}
						mDialog.dismiss();
					}
				});

				TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
				tvcancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the input
				// method, and the screen behind it is dimmed to half.
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.dimAmount = 0.5f;
				mDialog.onWindowAttributesChanged(lp);

				mDialog.setCanceledOnTouchOutside(true);
				return true;
			}
		});
	}

	private void initScrollData() {
		// Builds the URL from requestUrl and the current page rather than dataUrl, so each pull-up
		// asks for the page just raised with the same mode and keyword.
		queue.add(new CharsetJsonRequest(requestUrl + "&page=" + page, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG", "wwwwwwww======" + response);
						DataConfig.getStragegyListData(scrollDataBackCall,
								response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						scrollDataBackCall.errorBackcall(error);
					}
				}));
	}

	//点击事件
	private final View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Only the back button is routed to this listener, and it closes the screen.
			switch (v.getId()) {
			case R.id.ivback:
				finish();
				break;
			}
		}
	};

	/**
	 * Copies "uid" and "account" from the session's stored user details into the uid and userName
	 * fields.
	 */
	private void getUserInfo() {
        HashMap<String,String> user = session.getUserDetails();
        uid = user.get("uid");
        userName = user.get("account");
    }
}
