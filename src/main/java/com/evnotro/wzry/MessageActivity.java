package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心类：系统消息、活动礼包、最新资讯、会员动态
 */
public class MessageActivity extends BaseActivity {
	private RequestQueue mQueue;
	private ImageView ivback, ivxt, ivact, ivnews, ivuser;
	private RelativeLayout rlxt, rlact, rlnews, rluser;
	private TextView  tvxtmsg, tvactmsg, tvnewsmsg, tvusermsg;
	private TextView tvxttime, tvacttime, tvnewstime, tvusertime;
	/**
	 * Indexed by category: 0 system messages, 1 activity gifts, 2 news, 3 member updates. This
	 * order matches the "type" values, the "from" extra and the preference keys in showNewMsg.
	 * Each slot stays 0 until data arrives.
	 */
	private int lastIds[] = { 0, 0, 0, 0 };
	private Handler messageHandler;
	
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		mQueue = MainApplication.queue;//获取volley队列对象
		messageHandler = new MessageHandler(Looper.getMainLooper());
		initView();
		initListener();
		initData();	
	}
	
	@Override
	public void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);//返回按钮
		ivxt = (ImageView) findViewById(R.id.ivxt);//系统消息图标
		ivact = (ImageView) findViewById(R.id.ivact);//活动礼包图标
		ivnews = (ImageView) findViewById(R.id.ivnews);//最新资讯图标
		ivuser = (ImageView) findViewById(R.id.ivuser);//会员动态图标
		
		tvxtmsg = (TextView) findViewById(R.id.tvxtmsg);//系统消息文字
		tvactmsg = (TextView) findViewById(R.id.tvactmsg);//活动礼包文字
		tvnewsmsg = (TextView) findViewById(R.id.tvnewsmsg);//最新资讯文字
		tvusermsg = (TextView) findViewById(R.id.tvusermsg);//会员动态文字
		
		tvxttime = (TextView) findViewById(R.id.tvxttime);//系统消息时间
		tvacttime = (TextView) findViewById(R.id.tvacttime);//活动礼包时间
		tvnewstime = (TextView) findViewById(R.id.tvnewstime);//最新资讯时间
		tvusertime = (TextView) findViewById(R.id.tvusertime);//会员动态时间
		
		rlxt = (RelativeLayout) findViewById(R.id.rlxt);//系统消息选项
		rlact = (RelativeLayout) findViewById(R.id.rlact);//活动礼包选项
		rlnews = (RelativeLayout) findViewById(R.id.rlnews);//最新资讯选项
		rluser = (RelativeLayout) findViewById(R.id.rluser);//会员动态选项
	}

	@SuppressWarnings("static-access")
	public void initData() {
		// When a cached Message file exists, it is used and no network request is made.
		Boolean isfile= JSONUtils.isFileExist("Message");//判断Message文件是否存在
		if(isfile){//如果文件存在
			try {
				/*存在读取文件*/
				String file= JSONUtils.readJsonFile("Message");
				JSONObject jsonObject = new JSONObject(file);
				JSONArray array = jsonObject.getJSONArray("data");//data字段的数组
				handleMsgData(array);	
			} catch (Exception e) {
				Log.e("exception", "message:"+e.getMessage());
			}
		}else{	
			// The list request uses 0 for both numeric arguments. On failure nothing happens, so
			// the titles and icons keep their current state.
			mQueue.add(new CharsetJsonRequest(DataConfig.getMessageUrl(
					"message", "list", uid, 0, 0), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONArray array = response.getJSONArray("data");//data字段的数组
								handleMsgData(array);	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}));
		}
		
	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		rlxt.setOnClickListener(listener);
		rlact.setOnClickListener(listener);
		rlnews.setOnClickListener(listener);
		rluser.setOnClickListener(listener);
	}
		
	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:
				MessageActivity.this.finish();
				break;				
			case R.id.rlxt:
				// Saving the newest id before opening the list marks this category as read.
				// showNewMsg in onResume then sees equal ids and shows the plain icon.
				PreferencesUtils.putInt(getApplicationContext(), "xtLastid", lastIds[0]);
				Intent intent = new Intent(getApplicationContext(), MessageListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag","系统消息");
				bundle.putInt("from", 0);
				intent.putExtras(bundle);
				startActivity(intent);					
				break;
			case R.id.rlact:
				PreferencesUtils.putInt(getApplicationContext(), "actLastid", lastIds[1]);
				Intent actintent = new Intent(getApplicationContext(), MessageListActivity.class);
				Bundle actbundle = new Bundle();
				actbundle.putString("flag","活动礼包");
				actbundle.putInt("from", 1);
				actintent.putExtras(actbundle);
				startActivity(actintent);
				break;
			case R.id.rlnews:
				PreferencesUtils.putInt(getApplicationContext(), "newsLastid", lastIds[2]);
				Intent newsintent = new Intent(getApplicationContext(), MessageListActivity.class);
				Bundle newsbundle = new Bundle();
				newsbundle.putString("flag","最新资讯");
				newsbundle.putInt("from", 2);
				newsintent.putExtras(newsbundle);
				startActivity(newsintent);
				break;
			case R.id.rluser:
				// Member updates open only after login. Without login the id is not saved, so the
				// category stays unread.
				if(checkLogin()){//验证是否登录
					PreferencesUtils.putInt(getApplicationContext(), "userLastid", lastIds[3]);
					Intent userintent = new Intent(getApplicationContext(), MessageListActivity.class);
					Bundle userbundle = new Bundle();
					userbundle.putString("flag","会员动态");
					userbundle.putInt("from", 3);
					userintent.putExtras(userbundle);
					startActivity(userintent);					
				}				
				break;
			default:
				break;
			}
		}
	};
	
	//数据处理
	public void handleMsgData(JSONArray array) {
		// Items are applied in array order, and a later item of the same type overwrites an
		// earlier one. Unknown types are ignored. The "id" must be a decimal integer string.
		try {
			for (int j = 0; j < array.length(); j++) {
				JSONObject item = array.getJSONObject(j);
				String type= item.getString("type");
				String title=item.getString("title");
				String time=item.getString("time");
				int lastid=Integer.parseInt(item.getString("id"));
				switch(type){
				case "0"://系统消息
					lastIds[0]=lastid;
					tvxtmsg.setText(title);
					tvxttime.setText(time);
					break;
				case "1"://活动礼包
					lastIds[1]=lastid;
					tvactmsg.setText(title);
					tvacttime.setText(time);
					break;
				case "2"://最新资讯
					lastIds[2]=lastid;
					tvnewsmsg.setText(title);
					tvnewstime.setText(time);
					break;
				case "3"://会员动态
					lastIds[3]=lastid;
					tvusermsg.setText(title);
					tvusertime.setText(time);
					break;
				}
			}
			// Runs only after the whole array is parsed. A JSONException partway through skips the
			// icon update.
			showNewMsg();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every return, so a category opened from here loses its tip icon.
		showNewMsg();
	}

	    //显示提示
		public void showNewMsg() {
			// These four arrays follow the same index order as lastIds.
			String[] prfLastIds={ "xtLastid","actLastid","newsLastid","userLastid"};
			String[] ivResource={"xx_icon1","xx_icon2","xx_icon3","xx_icon4"};
			String[] ivResourceTip={"xx_icon1a","xx_icon2a","xx_icon3a","xx_icon4a"};
			ImageView[] ivIcon={ ivxt,ivact,ivnews,ivuser};
			
			for(int i=0;i<prfLastIds.length;i++){
				int prfId = PreferencesUtils.getInt(getApplicationContext(), prfLastIds[i], 0);
				int newId = lastIds[i];
				Resources res= getResources();
				int resId=res.getIdentifier(ivResource[i], "drawable", getPackageName());
				// The stored id defaults to 0, so any positive id shows the tip before the first
				// visit. Example: stored 12 and newest 15 gives the tip icon. Stored 15 and newest
				// 15 gives the plain icon.
				if (prfId < newId) {
					// Member updates never show the tip while uid is empty, even when a newer id
					// exists.
					if(i==3&&TextUtils.isEmpty(uid)){
						ivIcon[i].setImageResource(res.getIdentifier(ivResource[i], "drawable", getPackageName()));							
					}else{
						ivIcon[i].setImageResource(res.getIdentifier(ivResourceTip[i], "drawable", getPackageName()));						
					}
				} else {
					ivIcon[i].setImageResource(res.getIdentifier(ivResource[i], "drawable", getPackageName()));
				}				
			}			
	}
}
