package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.adapter.MessageListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.MessageListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.Utility;

import java.util.List;

import org.json.JSONObject;

/**
 * 官方消息活动资讯动态类
 */
public class MessageListActivity extends BaseActivity {
	private List<MessageListData> msgListDatas; // 列表数据
	private RequestQueue mQueue;
	private String flag;
	private Handler messageHandler;
	private PullToRefreshListView lvmessage;
	private MessageListAdapter listAdapter;
	private ProgressBar progress;
	private ImageView ivback, ivdel;// 返回按钮和删除按钮
	private TextView tvname, tvTip;// 标题和提示
	private int page = 0;//分页
	private int from;// 消息分类编号，具体内容参考MessageActivity
	private AlertDialog mDialog;

	// 消息列表回调函数
	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		// 回调，一定要在使用判空处理
		@Override
		public void backcall(Object option) {
			// The option is an Object[] whose first element is the list. The list may be null,
			// which the empty check below handles.
			msgListDatas = (List<MessageListData>) ((Object[]) option)[0];
			Log.e("-----------", "newsListDatas----:"
					+ String.valueOf(msgListDatas));
			Message msg = Message.obtain();
			// The view updates are wrapped as a HandlerMission and sent to messageHandler, which
			// was created on the main looper.
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// A null or empty first page hides the list and spinner and shows the tip text
					// instead.
					if ((null == msgListDatas) || (msgListDatas.size() == 0)) {
						Log.e("-----------", "none-----");
						lvmessage.setVisibility(View.GONE);
						progress.setVisibility(View.GONE);
						tvTip.setVisibility(View.VISIBLE);// 没数据就显示提示
					} else {
						lvmessage.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						listAdapter = new MessageListAdapter(
								MessageListActivity.this, msgListDatas,
								lvmessage);
						lvmessage.setAdapter(listAdapter);
						// The delete button is shown only for category 3, member updates.
						if(from==3){
							ivdel.setVisibility(View.VISIBLE);
						}else{
							ivdel.setVisibility(View.GONE);					
						}
						tvTip.setVisibility(View.GONE);
					}
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void backcall(List<?> option) {
		}

		// 错误回调
		@Override
		public void errorBackcall(Object option) {
			Utility.show(MessageListActivity.this, "网络异常，请稍后再试!");
		}
	};

	// 上拉加载数据回调函数，一定要在使用判空处理
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(Object option) {
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// Without a first page (its load failed) there is nothing to append to: the page
					// is taken back and a pull-down loads the first one. A null list appends nothing.
					final List<MessageListData> listDatas = (List<MessageListData>) ((Object[]) option)[0];
					if (listAdapter == null) {
						page = page - 1;
						lvmessage.onRefreshComplete();
						return;
					}
					if (listDatas != null) {
						msgListDatas.addAll(listDatas);
					}
					listAdapter.notifyDataSetChanged();
					lvmessage.onRefreshComplete();

					// A new adapter is built over the combined list after each appended page.
					listAdapter = new MessageListAdapter(
							MessageListActivity.this, msgListDatas, lvmessage);
					lvmessage.setAdapter(listAdapter);
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void backcall(List<?> option) {
		}

		// A failed page is taken back, so the next pull-up asks for it again.
		@Override
		public void errorBackcall(Object option) {
			page = page - 1;
			lvmessage.onRefreshComplete();
			Utility.show(MessageListActivity.this, "网络异常，请稍后再试!");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		mQueue = MainApplication.queue;
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Expects extras carrying "flag" (the title) and "from" (category 0 to 3), as sent by
		// MessageActivity.
		flag = getIntent().getExtras().getString("flag");// 接收传值标记
		from = getIntent().getExtras().getInt("from");// 接收分类编号
		Log.e("strategy", "flag:" + flag + "from:" + from);
		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		lvmessage = (PullToRefreshListView) findViewById(R.id.lvmessage);
		progress = (ProgressBar) findViewById(R.id.loading);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivdel=(ImageView) findViewById(R.id.ivdel);
		tvname = (TextView) findViewById(R.id.tvname);
		tvTip = (TextView) findViewById(R.id.tvTip);
	}

	public void initData() {
		tvname.setText(flag);// 设置标题
		Log.e("TAG",
				"lala"+ DataConfig.getMessageUrl("message", "show",
						uid, from, page));
		// The request uses the current page. Pull-down sets page to 0 before calling this, so the
		// first page is reloaded and replaces the list.
		mQueue.add(new CharsetJsonRequest(DataConfig.getMessageUrl("message",
				"show", uid, from, page), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DataConfig.getMessageList(listDataBackCall, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utility.show(MessageListActivity.this, "网络异常，请稍后再试!");
					}
				}));
	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		ivdel.setOnClickListener(listener);
		// 刷新监听器
		lvmessage
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 0;
						Log.e("-----------下拉", page + "------------------");
						initData();
						// The refresh indicator closes after 500 ms whether or not the response
						// has arrived.
						lvmessage.postDelayed(new Runnable() {
							@Override
							public void run() {
								lvmessage.onRefreshComplete();
							}
						}, 500);
					}

					// 上拉加载更多
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page advances before the request is sent; a failed request takes it back.
						page = page+1;
						Log.e("-----------上拉", page + "------------------");
						initScrollData();
					}
				});
	}

	public void initScrollData() {
		mQueue.add(new CharsetJsonRequest(DataConfig.getMessageUrl("message","show", uid, from, page), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DataConfig.getMessageList(scrollDataBackCall, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						scrollDataBackCall.errorBackcall(error);
					}
				}));
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:
				MessageListActivity.this.finish();
				break;
			case R.id.ivdel:
				showResetDialog(v);
				break;
			default:
				break;
			}
		}
	};

	/*显示对话框*/
	public void showResetDialog(View v) {
		// The custom layout is set on the window after show(), replacing the default alert
		// content.
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.message_reset_dialog);
		TextView tvreset = (TextView) window.findViewById(R.id.tvreset);
		tvreset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Local rows are cleared before the server delete is sent, so the list empties
				// without waiting for the result. With no rows left, only a notice is shown and
				// the dialog stays open.
				if(listAdapter.listDatas.size()>0){
					listAdapter.listDatas.clear();//释放ListView里面的所有数据
					listAdapter.notifyDataSetChanged();
					delMessage(); // 删除服务器上的消息
					mDialog.dismiss();
				}else{
					Utility.show(MessageListActivity.this, "数据已经全部删除!");
				}
			}
		});
		TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
		tvcancel.setOnClickListener(new View.OnClickListener() {
			// 添加onClick()方法
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// Clearing this flag lets views in the dialog window interact with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 清除掉dialog的半透明背景
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.0f;
		mDialog.onWindowAttributesChanged(lp);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void delMessage() {
		mQueue.add(new CharsetJsonRequest(DataConfig.getMessageUrl("message","delmsg", uid, 0, page), null,
				new Response.Listener<JSONObject>() {
					// The delete result is only logged; the local list is not changed again.
					@Override
					public void onResponse(JSONObject response) {
						Log.e("message", "删除结果是:"+response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utility.show(MessageListActivity.this, "网络异常，请稍后再试!");
					}
				}));
	}
}
