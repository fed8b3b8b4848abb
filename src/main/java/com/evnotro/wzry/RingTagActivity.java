/*
 * Shows a pull-to-refresh list of ringtones for the name passed in the launching intent's NAME
 * extra, fetched ten rows per page through the shared Volley queue. initData loads the current
 * page, and listDataBackCall swaps in a new list and adapter on the main thread through
 * MessageHandler. A pull-up raises page, and initScrollData appends the next page to that same
 * list. Failures show the broken-network layout or close the pull indicator, and tapping a row
 * opens RingDetailActivity with that row's hero and ring ids. onCreate must set name before
 * initView and initData, which both read it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.Entity.Ring_Bean;
import com.evnotro.wzry.adapter.RingListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.Entity.MyAddress;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 铃声界面
 */
public class RingTagActivity extends BaseActivity {
	/**
	 * 返回按钮
	 */
	private ImageView ivback;
	/**
	 * 标题按钮
	 */
	private TextView tvname;
	/**
	 * 标题
	 */
	private String name;
	/**
	 * 按钮
	 */
	private ImageView ivfx;
	/**
	 * 页码
	 */
	private int page = 1;
	/**
	 * 加载图标
	 */
	private ProgressBar loading;
	/**
	 * Taken from the static MainApplication.queue, so this screen's requests join the
	 * application-wide queue.
	 */
	private RequestQueue queue;
	/**
	 * 消息处理器
	 */
	private Handler messageHandler;
	/**
	 * 铃声列表数据
	 */
	private List<Ring_Bean> ringbean;

	/**
	 * Clicking it reruns initData with whatever value page holds at that moment.
	 */
	private TextView tvRefresh;

	/**
	 * 断网
	 */
	private RelativeLayout rlBrokenNet;
	private PullToRefreshListView lv_ringtag;
	private RingListAdapter adapter;
	/**
	 * The name URL-encoded with every '+' removed, kept so pull-up requests ask for the same tag
	 * as the first load; a name "a b" encodes to "a+b" and is stored as "ab".
	 */
	private String dname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtag_activity);

		// getExtras returns null when the intent carries no extras, so the launcher must always
		// supply NAME.
		Bundle extras = getIntent().getExtras();
		name = extras.getString("NAME");

		// Network callbacks hand their UI work to this main-looper handler as HandlerMission
		// objects rather than touching views directly.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		queue = MainApplication.queue;

		initView();
		initListener();
		initData();

		initBackListener();

	}

	private void initData() {
		dname = URLEncoder.encode(name).replace("+", "");
		// Asks for ten rows of type "ring" on the current page; initScrollData builds the same URL
		// with a later page.
		String tagRingUrl = MyAddress.getAll_Ring("ring", "10", page,
				dname);
		queue.add(new CharsetJsonRequest(tagRingUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("TAG", "response=============++++++"
								+ MyAddress.getAll_Ring("ring", "10", page,
										URLEncoder.encode(name)));
						Log.e("TAG", "response=============++++++" + response);

						// ringbean is replaced by an empty list before parsing, so until
						// listDataBackCall runs, taps and pull-up appends see no rows.
						ringbean = new ArrayList<Ring_Bean>();
						MyAddress.getListData(listDataBackCall, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// A failed first load hides the list and spinner and shows the
						// broken-network layout, whose refresh view runs initData again.
						rlBrokenNet.setVisibility(View.VISIBLE);
						loading.setVisibility(View.INVISIBLE);
						lv_ringtag.setVisibility(View.INVISIBLE);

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
			// The parsed rows come as element 0 of an Object array; this list becomes ringbean, so
			// later pull-up pages are appended to it.
			ringbean = ((List<Ring_Bean>) ((Object[]) option)[0]);
			Log.e("-----------call:", "newsListDatas:"
					+ String.valueOf(ringbean));
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// A null or empty result hides the list and spinner but leaves the
					// broken-network layout as it was.
					if (ringbean == null || ringbean.size() == 0) {
						lv_ringtag.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
					} else {
						lv_ringtag.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);

						// Each full load builds a fresh adapter, dropping any rows an earlier
						// pull-up appended.
						adapter = new RingListAdapter(getApplicationContext(),
								ringbean, lv_ringtag);
						Log.e("Main", "listAdapter" + String.valueOf(adapter));
						lv_ringtag.setAdapter(adapter);
					}

				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object error) {
			rlBrokenNet.setVisibility(View.VISIBLE);
			loading.setVisibility(View.INVISIBLE);
			lv_ringtag.setVisibility(View.INVISIBLE);

		}

	};

	@Override
	protected void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		tvname = (TextView) findViewById(R.id.tvname);
		tvname.setText(name);
		ivfx = (ImageView) findViewById(R.id.ivfx);

		loading = (ProgressBar) findViewById(R.id.loading);

		tvRefresh = (TextView) findViewById(R.id.tvRefresh);

		rlBrokenNet = (RelativeLayout) findViewById(R.id.rlBrokenNet);

		lv_ringtag = (PullToRefreshListView) findViewById(R.id.lv_ringtag);
		// ringbean is still null here because no load has run; the list only receives an adapter
		// in listDataBackCall.
		adapter = new RingListAdapter(getApplicationContext(), ringbean,
				lv_ringtag);
		lv_ringtag
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The refreshable list counts its header row as position 0, so one is
						// subtracted to index ringbean; a tap on position 1 reads ringbean.get(0).
						position = position - 1;
						Intent intent = new Intent(RingTagActivity.this,
								RingDetailActivity.class);
						intent.putExtra("ID", ringbean.get(position)
								.getHeroId());
						intent.putExtra("RID", ringbean.get(position)
								.getRingId());
						startActivity(intent);
					}
				});

	}

	@Override
	protected void initListener() {
		// The broken-network view's refresh loads the first page again.
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});

		lv_ringtag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets to the first page and reloads it; the indicator is closed after a fixed
				// second, whatever the request's outcome.
				page = 1;
				initData();

				lv_ringtag.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_ringtag.onRefreshComplete();
					}
				}, 1000);
				Log.e("-----------下拉", page + "------------------");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// page is raised before the request is built, so 1 becomes 2; the error listener
				// in initScrollData takes it back to 1 if that fetch fails.
				page += 1;

				Log.e("-----------上拉", page + "------------------");
				initScrollData();

			}

		});
	}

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
					// Appends to the list installed by the last full load, which was also passed
					// to the current adapter, so notifyDataSetChanged shows the new rows.
					ringbean.addAll(((List<Ring_Bean>) ((Object[]) option)[0]));

					adapter.notifyDataSetChanged();
					// The pull-up indicator is closed here, or by the error listener if the request fails.
					lv_ringtag.onRefreshComplete();
				}
			};
			messageHandler.sendMessage(msg);

		}
		@Override
		public void errorBackcall(Object error) {

		}
	};

	private void initScrollData() {
		// Reuses dname from the last initData so every later page stays on the same tag.
		queue.add(new CharsetJsonRequest(MyAddress.getAll_Ring("ring", "10",
				page, dname), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("TAG", "wwwwwwww======" + response);

				MyAddress.getListData(scrollDataBackCall, response);

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// The rows already shown stay; the page is stepped back so the next pull-up asks
				// for it again.
				page -= 1;
				lv_ringtag.onRefreshComplete();

			}
		}));

	}

	private void initBackListener() {
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

}
