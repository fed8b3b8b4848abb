/*
 * Shows a pull-to-refresh list of strategy entries loaded as JSON pages, with the launch Intent's
 * "flag" choosing between a searchable general list, a favourites list and the user's own list.
 * onCreate builds the base request URL in initParamer, and initData fetches the first page into
 * listDataBackCall. Each pull-up asks initScrollData for the next page, which scrollDataBackCall
 * appends to the same listData. Search, pull-down and pull-up all share the page counter, and list
 * view changes are sent to messageHandler on the main looper. Long-pressing a row removes it
 * locally and posts a delete request.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略列表页面
 */
public class ItemListActivity extends BaseActivity{
	
	private ImageView ivback;
    private TextView tvname;
    private RequestQueue queue;
	private TextView prompt;
	/**
	 * Base list URL without a page parameter; initScrollData appends "&page=" and the current page
	 * to it.
	 */
	private String requestUrl;	
	/**
	 * First-page URL, fixed when initParamer runs; page is 0 at each call from onCreate and
	 * search, so it ends in "&page=0", and initData always requests it.
	 */
	private String dataUrl;	
	/**
	 * 攻略列表数据
	 */
	private List<StrategyListData> listData;
	private StrategyListAdapter listAdapter;
	private PullToRefreshListView lvplan;
	
	private TextView tvTip;
	private RelativeLayout game_search_bar;	
	private TextView search_input;
	/**
	 * UTF-8 URL-encoded search text, null until the first search; initParamer passes it into the
	 * list URL, so later pages keep the same filter.
	 */
	private String keyString=null;
	
	private ProgressBar loading;
	/**
	 * 页数记录
	 */
	private int page=0;
	
	private String name;
	private String flag;
	private TextView click_refresh;
	
	/**
	 * Built on the main looper; the data callbacks send their view updates through it instead of
	 * touching the views directly.
	 */
	private Handler messageHandler;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_itemlist);
            
            initView();
            
            queue= MainApplication.queue;
            messageHandler = new MessageHandler(Looper.getMainLooper());
            //获取intent的信息
            flag=getIntent().getExtras().getString("flag");
            name=getIntent().getExtras().getString("name");
            
            // initParamer needs the search bar found by initView, and initData needs queue and
            // dataUrl, so this order must stay.
            initParamer();
            initData();
            initListener();
            DataConfig.isdownData(queue, getApplicationContext());
	 }
	 
	 private void initParamer() {
		 // Checked with contains, so a flag holding both words takes the "othershow" branch; only
		 // this branch passes an empty uid and leaves the search bar visible.
		 if(flag.contains("othershow")){
	            //获取列表的url
	            requestUrl = DataConfig.getStrageListUrl("strategy","list","",1,keyString);
	        }else if(flag.contains("favitem")){
	            //获取列表的url
	            requestUrl = DataConfig.getStrageListUrl("strategy","favitem",uid,1,keyString);
	            game_search_bar.setVisibility(View.GONE);
	        }else {
	            //获取列表的url
	            requestUrl = DataConfig.getStrageListUrl("strategy","list",uid,1,keyString);
	            game_search_bar.setVisibility(View.GONE);
	        }
		// Example: with page 0 this gives requestUrl followed by "&page=0".
		dataUrl = requestUrl +"&page="+page;
	}


	@Override
	    public void initView() {
			ivback= (ImageView)findViewById(R.id.ivback);
	        tvname=(TextView)findViewById(R.id.tvname);
	        
	        prompt=(TextView)findViewById(R.id.prompt);
	        
	        loading=(ProgressBar)findViewById(R.id.loading);

	        game_search_bar=(RelativeLayout)findViewById(R.id.game_search_bar);
			search_input=(EditText) findViewById(R.id.search_input);
			search_input.setHint(R.string.search_item);
			//禁止一加载软键盘
	         search_input.clearFocus();
			// Enter hides the soft keyboard and runs search, but only while the input method is
			// active; returning true consumes every Enter event, and other keys fall through to
			// the EditText.
			search_input.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v
									.getApplicationWindowToken(), 0);
							//进行搜索
							search();
						}
						flag = true;
					}
					return flag;
				}
			});
	        lvplan=(PullToRefreshListView)findViewById(R.id.lvplan);
	}
	 
	 
	 /**
	  * Rebuilds both URLs with the typed keyword and loads the first page of the filtered list.
	  */
	 private void search() {
			keyString=search_input.getText().toString();
			try {
				// Encoding keeps spaces and non-ASCII text valid inside the query string.
				keyString = URLEncoder.encode(keyString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(keyString!=null){
				// Resetting page before initParamer makes the new dataUrl start at page 0, and the
				// next pull-up asks for page 1 of the filtered results.
				page=0;
				initParamer();
				queue.add(new CharsetJsonRequest(dataUrl, null,
						new Response.Listener<JSONObject>() {
							
							@Override
							public void onResponse(JSONObject response) {
								Log.e("list", "点击后的结果哦:------" + response);
								// Results go through listDataBackCall, so search results replace
								// the current list and adapter instead of being added to them.
								DataConfig.getStragegyListData(listDataBackCall, response);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

							}
						}));
				
			}else{
				Toast.makeText(getApplicationContext(), "请输入关键词!", Toast.LENGTH_LONG).show();
			}
			
		}
	 
	/**
	 * 获取数据
	 */
	public void initData() {
		// 设置标题名字
		tvname.setText(name);
		// 加载列表数据
		queue.add(new CharsetJsonRequest(dataUrl, null,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						Log.e("hot", "------" + response);
						// Pull-down refresh also calls initData; dataUrl keeps the page value from
						// initParamer, so a refresh reloads the first page.
						DataConfig.getStragegyListData(listDataBackCall, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}));
	}
	 
	 

	 /**
	  * 事件处理
	  */
	 private final View.OnClickListener listener = new View.OnClickListener() {

		 @SuppressLint("NewApi")
		 @Override
		 public void onClick(View v) {
			 switch (v.getId()) {
			 case R.id.ivback:
				 finish();
				 break;
			 default:
				 break;
			 }
		 }
	 };


	 /**
	  * 获取列表数据后的回调处理
	  *
	  */
	 private final GetDataBackcall listDataBackCall=new GetDataBackcall() {

		 @Override
		 public void backcall(Object option) {
			 // The parsed result arrives as an Object[] whose first element is the page's list; it
			 // replaces listData, so later pull-ups append to this new list.
			 listData=(List<StrategyListData>) ((Object[]) option)[0];
			 Message msg=Message.obtain();
	         msg.obj=new MessageHandler.HandlerMission(){
	             @Override
	             public void exec() {
	            	 // A null or empty list hides the ListView and shows the prompt text instead.
	            	 if(listData==null||listData.size()==0) {
	            		 lvplan.setVisibility(View.GONE);
		                 loading.setVisibility(View.GONE);
		                 prompt.setVisibility(View.VISIBLE);
		               } else {
		                 lvplan.setVisibility(View.VISIBLE);
		                 loading.setVisibility(View.GONE);
		                 prompt.setVisibility(View.GONE);
		                 //加载
		                 listAdapter=new StrategyListAdapter(ItemListActivity.this, listData,lvplan);
		                 lvplan.setAdapter(listAdapter);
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
		 }
	 };


	 /**
	  * 上拉获得数据后的回调处理
	  *
	  */
	 private final GetDataBackcall scrollDataBackCall=new GetDataBackcall() {

		 @Override
		 public void backcall(Object option) {
			 Message message=Message.obtain();
			 message.obj=new MessageHandler.HandlerMission(){
				 @Override
				 public void exec() {
					// Appends to the list object the adapter holds, so notifyDataSetChanged shows
					// the new rows below the old ones; onRefreshComplete then closes the pull-up
					// spinner.
					listData.addAll((List<StrategyListData>)((Object[]) option)[0]);
					listAdapter.notifyDataSetChanged();
					lvplan.onRefreshComplete();
				 }
			 };
			 messageHandler.sendMessage(message);
		 }

		 @Override
		 public void backcall(List<?> option) {

		 }

		 @Override
		 public void errorBackcall(Object option) {
			 // Undoes the increment from onPullUpToRefresh, so the same page is requested again on
			 // the next pull-up.
			 page--;
			 lvplan.onRefreshComplete();
		 }
	 };
	/**
	 * 初始化监听事件
	 */
	@Override
	public void initListener() {

		ivback.setOnClickListener(listener);
		
		
		lvplan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Log.e("Item", "当前所在位置:"+position);
				//因为有一个下拉位置，所以每个位置比原来多1
				if(position>0){
					position=position-1;
				}
				// Example: tapping the first entry gives position 1 because of the header row, so
				// getItem(0) is used; position 0 is left as it is and also maps to item 0.
				StrategyListData data=listAdapter.getItem(position);
				Intent datailplan=new Intent(getApplicationContext(),ItemstrategyActivity.class);
				Bundle intentMes=new Bundle();
				intentMes.putString("id", data.getId());
				//以展示模式打开详情
				intentMes.putString("flag", "show");
				// The detail screen gets the entry id and opens in show mode, with "from" marking
				// the list as its caller.
				intentMes.putString("from", "list");
				datailplan.putExtras(intentMes);
				startActivity(datailplan);
			}
		});
		

		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
		lvplan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// 1.下拉获得最新的数据，并清空原来的数据
					page=0;
					// Reloads page 0 through dataUrl and replaces listData via listDataBackCall;
					// the spinner below closes after one second whether or not the response has
					// arrived.
					initData();
				// 2. 延迟1秒结束刷新
				lvplan.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 3.刷新完成后，重置标志
						lvplan.onRefreshComplete();
					}
				}, 1000);
				Log.e("-----------下拉", page+"------------------");
			}

			/**
			 * 上拉操作
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Example: after the first load page is 0, so the first pull-up requests page 1
				// and the next one page 2; a failed request steps back by one.
				page++;
				Log.e("-----------上拉", page+"------------------");
				initScrollData();
				
			}
		});
		
		//长按删除攻略
				lvplan.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
						// show() comes before getWindow().setContentView because the AlertDialog
						// installs its own content when shown, which would replace a layout set
						// earlier.
						final AlertDialog mDialog = new AlertDialog.Builder(ItemListActivity.this).create();
						mDialog.show();
						final Window window = mDialog.getWindow();
						window.setContentView(R.layout.message_reset_dialog);
						((TextView) window.findViewById(R.id.tvtip)).setText("确定要删除吗？");
						TextView tvreset = (TextView) window.findViewById(R.id.tvreset);
						tvreset.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// This listener is on the inner ListView, whose positions include
								// the pull-to-refresh header, so position - 1 is the index in
								// listData; ids is final so getParams can read it.
								final String ids = listData.get(position - 1).getId();
								Log.e("TAG", "ids-----"+listData.get(position - 1).getId());
								// With no network the dialog just closes and the row stays.
								if (NetWork.isNetworkAvailable(ItemListActivity.this)) {
								//提交删除请求
								StringRequest stringRequest = new StringRequest(Request.Method.POST,
										DataConfig.getStrategyUrl("strategy", "delete"),
										new Response.Listener<String>() {

											@Override
											public void onResponse(String response) {
												Log.e("url", "结果:" + response);
												try {
													// The reply is parsed as JSON and its msg text is
													// shown as a toast; a reply that is not JSON shows
													// nothing.
													JSONObject json = new JSONObject(response);
													String msg = json.get("msg").toString();
													Integer.parseInt(json.get("status").toString());
													Toast.makeText(getApplicationContext(), msg,
																Toast.LENGTH_LONG).show();
												} catch (JSONException e) {
													
												}
											}

										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(VolleyError error) {

											}
										}) {
									@Override
									protected Map<String, String> getParams() {
										// Form fields sent in the POST body: a fixed "from" value,
										// the current uid and the id of the pressed entry.
										Map<String, String> params = new HashMap<String, String>();
										params.put("from", "1");
										params.put("uid", uid);
										params.put("ids", ids);
										return params;
									}
								};
									// The row is removed from listData and the view before the
									// request is queued, so it disappears even if the server later
									// fails to delete it.
									listData.remove(position - 1);
									listAdapter.notifyDataSetChanged();
									queue.add(stringRequest);
								}
								// The dialog closes after confirm whether or not a request was
								// sent.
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
						//清除输入法相关标志
						window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						// A dim amount of 0.5 darkens what lies behind the dialog by half;
						// onWindowAttributesChanged applies it to the dialog that is already
						// showing.
						WindowManager.LayoutParams lp = window.getAttributes();  
		                lp.dimAmount = 0.5f;  
		                mDialog.onWindowAttributesChanged(lp);
						//点击屏幕任意处取消
						mDialog.setCanceledOnTouchOutside(true);
						// Returning true consumes the long press, so the item click listener does
						// not also open the detail screen.
						return true;

					}
				});
		
	}
	
	
	/**
	 * 上拉刷新获取数据
	 */
	private void initScrollData() {
		// 加载列表数据
		queue.add(new CharsetJsonRequest(requestUrl + "&page=" + page, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Results go to scrollDataBackCall, which appends them instead of
						// replacing the list.
						Log.i("TAG", "wwwwwwww======" + response);
						DataConfig.getStragegyListData(scrollDataBackCall, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The page was not loaded, so the next pull-up asks for it again.
						page--;
						// Closes the pull-up spinner, which would otherwise stay open after a
						// failed request.
						lvplan.onRefreshComplete();
					}
				}));
	}
}
