/*
 * Builds a home screen: a pull-to-refresh news list whose header view holds a slide gallery with
 * indicator dots, a grid of recommended heroes and shortcut icons. When the view is created it
 * reads the screen width and the session uid, wires the views and, if the network is up, queues
 * four Volley requests on the shared application queue: messages, slides, heroes and the first
 * page of hot news. Response callbacks fill shared fields and send UI work as
 * MessageHandler.HandlerMission objects to a handler on the main looper. Any request failure shows
 * the broken-network panel, whose refresh text queues the four requests again. The page field
 * drives the news list: a pull-down resets it to 0 and replaces the list, and a pull-up advances
 * it and appends the next page.
 */
package com.evnotro.wzry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.ArticleActivity;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.HeroActivity;
import com.evnotro.wzry.HeroDetailAcitvity;
import com.evnotro.wzry.ItemActivity;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.MessageActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.RingActivity;
import com.evnotro.wzry.RuneActivity;
import com.evnotro.wzry.SearchActivity;
import com.evnotro.wzry.SetActivity;
import com.evnotro.wzry.X5VideoArticleActivity;
import com.evnotro.wzry.adapter.DataListAdapter;
import com.evnotro.wzry.adapter.HeroListAdapter;
import com.evnotro.wzry.adapter.SliderAdapter;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.PreferencesUtils;
import com.evnotro.wzry.util.SessionManager;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.GalleryExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends LazyFragment {
	/**
	 * The number of indicator views in slideIndex. onSlideItemSelectedListener lights the one of
	 * the slide shown, position % the number of slides, when it is below this.
	 */
	private final static int slideNumber = 4;
	private ImageView ivhero, ivitem, ivring, ivrune, ivset, ivmsg;
	private TextView tvTitle, tvRefresh;
	private ProgressBar loading;
	private RelativeLayout rlBrokenNet, rvslidetitle;
	private EditText svkeyword;
	private GridView gvhero, gvlist;
	private ImageView[] slideIndex;
	private GalleryExt gallery;
	/**
	 * Newest message id for each type "0" to "3", filled by initMsg. showNewMsg compares it with
	 * stored ids in the same index order. Each slot stays 0 until a response sets it.
	 */
	private int[] lastIds = new int[4];
	private CallDataListener mCallback;
	private List<NewsListData> backcallList, newsListData;
	private List<Hero_Bean> heroListData;
	private DataListAdapter listAdapter;
	private PullToRefreshListView mZxListView;
	private View topView;
	private SliderAdapter slideAdapter;
	private HeroListAdapter heroListAdapter;
	private Handler messageHandler;
	private DisplayMetrics _dm;
	/**
	 * width is passed to every SliderAdapter. gallerypisition is the gallery position the slide
	 * timer advances. page is the index of the last hot-news page requested.
	 */
	private int width, height, gallerypisition = 0, page = 0;
	private RequestQueue mQueue;
	private SessionManager session;
	private String userName, uid;
	public static final String INTENT_INT_INDEX = "intent_int_index";
	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
	private JsonObjectRequest jsrequest;
	/** Advances the slides; one at a time, cancelled when the view is destroyed. */
	private Timer autoGallery;

	/**
	 * Creates a fragment with no arguments; the string is only logged.
	 */
	public static MainFragment newInstance(String postion) {
		Log.e("test", postion);
		MainFragment fragment = new MainFragment();
		return fragment;
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_main);
		session = new SessionManager(getActivity());
		mQueue = MainApplication.queue;
		// A Handler bound to the main looper handles its messages on the UI thread, so the timer
		// and response code send their view updates through it.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）

		// Three quarters of the screen height, so a 1920 pixel tall screen gives 1440.
		height = metric.heightPixels * 3 / 4;
		initView();
		getUserInfo();
		// Requests are only made when the network is available at creation; the click listeners,
		// including the one on the retry text, are always set up.
		if (NetWork.isNetworkAvailable(getActivity())) {
			rlBrokenNet.setVisibility(View.GONE);
			mZxListView.setVisibility(View.VISIBLE);
			initMsg();
			initSlideData();
			initHeroData();
			initNewsData();
			DataConfig.isdownData(mQueue, getApplicationContext());
		} else {
			rlBrokenNet.setVisibility(View.VISIBLE);
			mZxListView.setVisibility(View.GONE);
		}
		initListener();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Views in the fragment layout are found with findViewById. The gallery, indicators, hero grid
	 * and shortcut icons belong to topView, which is inflated without a parent, so they are looked
	 * up on topView. topView is then added as a header of the inner list.
	 */
	public void initView() {
		ivset = (ImageView) findViewById(R.id.ivset);
		ivmsg = (ImageView) findViewById(R.id.ivmsg);
		loading = (ProgressBar) findViewById(R.id.loading);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		rlBrokenNet = (RelativeLayout) findViewById(R.id.rlBrokenNet);
		svkeyword = (EditText) findViewById(R.id.svkeyword);
		svkeyword.clearFocus();
		topView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_main_top, null);
		backcallList = new ArrayList<NewsListData>();
		// 轮播图对应
		gallery = (GalleryExt) topView.findViewById(R.id.slider);
		tvTitle = (TextView) topView.findViewById(R.id.tvtitle);
		slideIndex = new ImageView[] { (ImageView) topView.findViewById(R.id.position1), (ImageView) topView.findViewById(R.id.position2),
				(ImageView) topView.findViewById(R.id.position3), (ImageView) topView.findViewById(R.id.position4) };
		// Lights the first indicator before any slide has been selected.
		slideIndex[0].setImageDrawable(getResources().getDrawable(R.drawable.focus_now));
		rvslidetitle = (RelativeLayout) topView.findViewById(R.id.rvslidetitle);
		// An alpha of 180 out of 255 makes the background of the slide title strip partly
		// transparent.
		rvslidetitle.getBackground().setAlpha(180);

		// 热门英雄对应控件
		gvhero = (GridView) topView.findViewById(R.id.gvhero);

		// 推荐对应控件
		ivhero = (ImageView) topView.findViewById(R.id.ivhero);
		ivitem = (ImageView) topView.findViewById(R.id.ivitem);
		ivring = (ImageView) topView.findViewById(R.id.ivring);
		ivrune = (ImageView) topView.findViewById(R.id.ivrune);

		// 热门列表控件
		mZxListView = (PullToRefreshListView) findViewById(R.id.lvzx);
		// The header goes on the plain ListView inside the pull-to-refresh view. It is reached as
		// child 0 of the FrameLayout at child index 1.
		FrameLayout fl = (FrameLayout) mZxListView.getChildAt(1);
		ListView lv = (ListView) fl.getChildAt(0);
		lv.addHeaderView(topView);
	}

	/**
	 * Fetches the message list for uid and stores the id of each typed item in lastIds. When
	 * several items share a type, the later one overwrites the earlier, so the slot keeps the last
	 * id listed. An item with a missing field or a non-numeric id is logged and skipped. If "data"
	 * itself is missing, the stack trace is printed and showNewMsg is not reached.
	 */
	private void initMsg() {
		CharsetJsonRequest cjsrequest = new CharsetJsonRequest(DataConfig.getMessageUrl("message", "list", uid, 0, 0), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// 解析JSON Array
				JSONUtils.writeJSONObjectToSdCard(response, "Message");
				JSONArray array;
				try {
					array = response.getJSONArray("data");
					for (int j = 0; j < array.length(); j++) {
						try {
							JSONObject item = array.getJSONObject(j);
							String type = item.getString("type");
							int lastid = Integer.parseInt(item.getString("id"));
							switch (type) {
							case "0":
								lastIds[0] = lastid;
								break;
							case "1":
								lastIds[1] = lastid;
								break;
							case "2":
								lastIds[2] = lastid;
								break;
							case "3":
								lastIds[3] = lastid;
								break;
							default:
								break;
							}

						} catch (Exception e) {
							Log.e("exception", e.getMessage());
						}
					}
					showNewMsg();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				rlBrokenNet.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mZxListView.setVisibility(View.GONE);
			}
		});
		mQueue.add(cjsrequest);

	}

	/**
	 * Loads the slides into backcallList and sets an adapter at once. The mission sent to the main
	 * thread sets a fresh adapter, the selection listener and the auto-scroll timer. The timer
	 * fires first after 3000 ms and then every 3000 ms on its own thread. Each tick advances
	 * gallerypisition and sends a setSelection mission back to the main thread.
	 */
	private void initSlideData() {

		jsrequest = new CharsetJsonRequest(DataConfig.getUrl("list", "slide", 0), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				backcallList = DataConfig.getSlideData(response);
				slideAdapter = new SliderAdapter(getActivity(), backcallList, width, gallery);
				gallery.setAdapter(slideAdapter);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						try {
							gallery.setAdapter(new SliderAdapter(getActivity(), backcallList, width, gallery));
							gallery.setFadingEdgeLength(0);
							// 轮播图选中照片
							gallery.setOnItemSelectedListener(onSlideItemSelectedListener);// 为gallery加载监听器
							// A retry's slides replace the earlier timer rather than adding one
							if (autoGallery != null) {
								autoGallery.cancel();
							}
							autoGallery = new Timer();
							autoGallery.schedule(new TimerTask() {

								@Override
								public void run() {
									// At Integer.MAX_VALUE the position wraps to 0 instead of
									// overflowing to a negative value.
									if (gallerypisition < Integer.MAX_VALUE) {
										gallerypisition = gallerypisition + 1;
									} else {
										gallerypisition = 0;
									}
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {

										@Override
										public void exec() {
											gallery.setSelection(gallerypisition);
										}
									};
									messageHandler.sendMessage(message);
								}
							}, 3000, 3000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				messageHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				rlBrokenNet.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mZxListView.setVisibility(View.GONE);
			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// A 2500 ms timeout with zero retries and a backoff multiplier of 1.0, so one
				// timeout goes straight to the error listener.
				return new DefaultRetryPolicy(2500, 0, 1.0f);
			}
		};
		// Lets Volley answer this request from its cache when a cached response is there.
		jsrequest.setShouldCache(true);
		mQueue.add(jsrequest);

	}

	private void initHeroData() {
		// Each response builds a new heroListData, so grid click positions always index the list
		// the current adapter was built from. An item that lacks heroId, icon or name is skipped
		// without a log.
		CharsetJsonRequest jsrequest = new CharsetJsonRequest(DataConfig.getDbUrl("heroRec", "", 0), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				heroListData = new ArrayList<Hero_Bean>();
				// 解析JSON Array
				JSONArray array;
				try {
					array = response.getJSONArray("data");
					for (int j = 0; j < array.length(); j++) {
						try {
							JSONObject item = array.getJSONObject(j);
							// 英雄ID
							String heroId = item.getString("heroId");
							// 英雄头像
							String icon = item.getString("icon");
							// 英雄名字
							String name = item.getString("name");
							Hero_Bean bean = new Hero_Bean();
							bean.setHeroId(heroId);
							bean.setImg_icon(icon);
							bean.setName(name);
							heroListData.add(bean);
						} catch (Exception e) {
						}
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (heroListData.size() > 0 && heroListData != null) {
					heroListAdapter = new HeroListAdapter(getActivity(), heroListData, gvhero);
					Log.e("Main", "heroListAdapter" + String.valueOf(heroListAdapter));
					// The grid's adapter is only set when at least one hero was parsed, so an
					// empty response leaves the grid as it was.
					gvhero.setAdapter(heroListAdapter);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				rlBrokenNet.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mZxListView.setVisibility(View.GONE);
			}
		});
		mQueue.add(jsrequest);

	}

	private void initNewsData() {
		// Requests the current page; DataConfig.getListData parses it and passes the result to
		// listDataBackCall, which replaces the list. It serves the first load, the retry text and
		// pull-down.
		CharsetJsonRequest jsrequest = new CharsetJsonRequest(DataConfig.getUrl("list", "hot", page), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DataConfig.getListData(listDataBackCall, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				rlBrokenNet.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mZxListView.setVisibility(View.GONE);
			}
		});

		mQueue.add(jsrequest);
	}

	protected void initListener() {
		ivmsg.setOnClickListener(listener);
		ivhero.setOnClickListener(listener);
		ivitem.setOnClickListener(listener);
		ivring.setOnClickListener(listener);
		ivrune.setOnClickListener(listener);
		ivset.setOnClickListener(listener);
		tvRefresh.setOnClickListener(listener);
		svkeyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utility.jumpIntent(getApplicationContext(), SearchActivity.class);
			}
		});
		gvhero.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), HeroDetailAcitvity.class);
				Bundle bundle = new Bundle();
				// position indexes heroListData directly because the grid's adapter was built from
				// that same list.
				bundle.putString("ID", heroListData.get(position).getHeroId());
				bundle.putString("NAME", heroListData.get(position).getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mZxListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				page = 0;
				initNewsData();
				// The refresh indicator closes after 500 ms, whether or not the request has
				// finished.
				mZxListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mZxListView.onRefreshComplete();
					}
				}, 500);
				Log.e("-----------下拉", page + "------------------");

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上滑
				page++;
				Log.e("-----------上拉", page + "------------------");
				initScrollData();
			}
		});
		mZxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.e("main", "位置1" + position);
				// 减去下拉刷新头和顶部视图两个头部
				int newsIndex = position - 2;
				if (newsIndex > -1) {
					Log.e("main", "位置2" + newsIndex + newsListData.get(newsIndex).getId());
					Bundle bundle = new Bundle();
					// The id must parse as an int. A tag of "v", in either case, opens the video
					// activity and any other tag opens the article activity.
					bundle.putInt("aid", Integer.parseInt(newsListData.get(newsIndex).getId()));
					bundle.putString("url",newsListData.get(newsIndex).getUrl());
					bundle.putString("name",new NewsListFragment().tabName);
					Log.e("main", "位置" + newsIndex + ":" + newsListData.get(newsIndex).getTag().equalsIgnoreCase("v")
							+ Integer.parseInt(newsListData.get(newsIndex).getId()));
					if (newsListData.get(newsIndex).getTag().equalsIgnoreCase("v")) {
						Utility.jumpIntentData(getActivity(), X5VideoArticleActivity.class, bundle);
					} else {
						Utility.jumpIntentData(getActivity(), ArticleActivity.class, bundle);
					}
				}

			}

		});
	}

	/**
	 * Chooses the screen to open from the clicked view's id; only the rune screen gets an extra,
	 * from = "main". The refresh text queues the four initial requests again without a network
	 * check and without DataConfig.isdownData.
	 */
	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivhero:
				// 英雄
				Intent intent = new Intent(getApplicationContext(), HeroActivity.class);
				startActivity(intent);
				break;
			case R.id.ivitem:
				// 物品
				Intent wuintent = new Intent(getApplicationContext(), ItemActivity.class);
				startActivity(wuintent);
				break;
			case R.id.ivrune:
				// 符文
				Intent rintent = new Intent(getApplicationContext(), RuneActivity.class);
				rintent.putExtra("from", "main");
				startActivity(rintent);
				break;
			case R.id.ivring:
				// 铭文
				Intent ringintent = new Intent(getApplicationContext(), RingActivity.class);
				startActivity(ringintent);
				break;
			case R.id.ivmsg:
				// 消息
				Intent msgintent = new Intent(getApplicationContext(), MessageActivity.class);
				startActivity(msgintent);
				break;
			case R.id.ivset:
				// 设置
				Intent setintent = new Intent(getApplicationContext(), SetActivity.class);
				startActivity(setintent);
				break;
			case R.id.tvRefresh:
				initMsg();
				initSlideData();
				initHeroData();
				initNewsData();
				break;
			}
		}
	};

	public void initScrollData() {
		// Fetches the page set by the pull-up and passes it to scrollDataBackCall, which appends
		// it to the shown list.
		CharsetJsonRequest jsrequest = new CharsetJsonRequest(DataConfig.getUrl("list", "hot", page), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DataConfig.getListData(scrollDataBackCall, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				rlBrokenNet.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mZxListView.setVisibility(View.GONE);
				// The page was advanced for this request; step it back so that neither the next
				// pull-up nor the retry skips it.
				page--;
				mZxListView.onRefreshComplete();
			}
		});
		mQueue.add(jsrequest);

	}

	/**
	 * Appends a further page of news. The list overload is empty, and the object overload expects
	 * an Object[] whose first element is the list.
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(List<?> option) {
		}

		@Override
		public void backcall(final Object option) {
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					@SuppressWarnings("unchecked")
					List<NewsListData> data = (List<NewsListData>) ((Object[]) option)[0];
					// Appending needs listAdapter, which only exists once listDataBackCall has
					// shown a non-empty first page; otherwise the page is dropped.
					if (data != null && listAdapter != null) {
						newsListData.addAll(data);
						listAdapter.notifyDataSetChanged();
						mZxListView.onRefreshComplete();
					}
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object option) {
			rlBrokenNet.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			mZxListView.setVisibility(View.GONE);
		}
	};

	/**
	 * Replaces the news list. newsListData is assigned on the calling thread before the mission is
	 * sent, and the adapter is built on the main thread. Because the adapter wraps newsListData,
	 * the scroll callback can later append to that list and call notifyDataSetChanged.
	 */
	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		/**
		 * 根据回调获取数据
		 * 
		 * @param option
		 *            要加载的数据
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void backcall(final Object option) {
			newsListData = (List<NewsListData>) ((Object[]) option)[0];
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// An empty or null list hides both the list and the broken-network panel and
					// shows only the loading spinner.
					if (newsListData == null || newsListData.size() == 0) {
						mZxListView.setVisibility(View.GONE);
						rlBrokenNet.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
					} else {
						if (newsListData.size() > 0) {
							listAdapter = new DataListAdapter(getActivity(), newsListData, mZxListView);
							mZxListView.setAdapter(listAdapter);
							mZxListView.setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							rlBrokenNet.setVisibility(View.GONE);
						}
					}
				}
			};
			messageHandler.sendMessage(msg);
		}

		/**
		 * 请求成功后获取数据错误的回调
		 */
		@Override
		public void errorBackcall(Object option) {
			rlBrokenNet.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			mZxListView.setVisibility(View.GONE);
		}

		@Override
		public void backcall(List<?> option) {
		}
	};

	private AdapterView.OnItemSelectedListener onSlideItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The auto-scroll timer keeps raising the gallery position without bound, so the
			// modulo maps it onto the slides as SliderAdapter does. For example, position 9 of
			// four slides selects slide and indicator 1. A slide past the indicators lights none.
			final int slidePostion = position % backcallList.size();
			tvTitle.setText(backcallList.get(slidePostion).getTitle());
			if (slidePostion < slideNumber) {
				// Lights the current indicator.
				slideIndex[slidePostion].setImageDrawable(getResources().getDrawable(R.drawable.focus_now));
			}
			// Dims every other indicator. The index check skips the current slide, so a slide past
			// the dots leaves all four dimmed.
			for (int i = 0; i < slideIndex.length; i++) {
				if (i != slidePostion) {
					slideIndex[i].setImageDrawable(getResources().getDrawable(R.drawable.focus_an));
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * fragment第一次显示
	 */
	@Override
	protected void onResumeLazy() {
		// Checks the message icon against the stored ids again. Before initMsg's response arrives
		// every lastIds entry is 0, so no stored id can be lower.
		super.onResumeLazy();
		showNewMsg();
		Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
	}

	/**
	 * fragment第一次和第n次显示
	 */
	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		Log.d("cccc", "Fragment 显示 " + this);
	}

	/**
	 * fragment第一次和第n次隐藏
	 */
	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		Log.d("cccc", "Fragment 掩藏 " + this);
	}

	/**
	 * fragment第一次隐藏
	 */
	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
	}

	/**
	 * fragment的页面将被销毁
	 */
	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		// Cancelling stops the timer thread from sending further setSelection missions for a
		// gallery whose view is gone.
		if (autoGallery != null) {
			autoGallery.cancel();
		}
		Log.d("cccc", "Fragment View将被销毁 " + this);
	}

	/**
	 * Fragment所在的Activity的onDestroy走完, 所以Fragment将要被销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
		try {
			mCallback = (CallDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * 根据是否有新消息切换消息图标
	 */
	public void showNewMsg() {
		// The key order must match the type slots "0" to "3" that initMsg fills.
		String[] prfLastIds = { "xtLastid", "actLastid", "newsLastid", "userLastid" };
		for (int i = 0; i < lastIds.length; i++) {
			int prfId = PreferencesUtils.getInt(getApplicationContext(), prfLastIds[i], 0);
			int newId = lastIds[i];
			Log.e("tag", "old:" + prfId + "new" + newId);
			if (prfId < newId) {
				ivmsg.setImageResource(R.drawable.topicon2);
				break;
			} else {
				ivmsg.setImageResource(R.drawable.topicon2a);
			}

		}
	}

	/**
	 * Reads uid and account from the session map; a key absent from the map gives null, which
	 * initMsg then puts in the message URL.
	 */
	private void getUserInfo() {
		// get user data from session
		HashMap<String, String> user = session.getUserDetails();

		// get uid
		uid = user.get("uid");
		// get account
		userName = user.get("account");
	}
}
