/*
 * Shows a favorites hub screen that binds six category rows, wires one shared click listener and
 * sends a single request for the newest favorited title in each category. The JSON response fills
 * newFavInformation, keyed by a one-letter type, and initTitle then copies those titles into the
 * six message views. Tapping a row starts the matching list screen; four of the rows pass a flag
 * and a display name as extras, and the back icon finishes the activity.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.evnotro.wzry.util.MessageHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity {
	private Handler messageHandler;
	private ImageView ivback;
	private TextView tvname;
	private TextView tvheromsg;
	private TextView tvitemmsg;
	private TextView tvrunemsg;
	private TextView tvnewsmsg;
	private TextView tvvideomsg;
	private TextView tvringmsg;
	private RelativeLayout rlnews;
	private RelativeLayout rlvideo;
	private RelativeLayout rlhero;
	private RelativeLayout rlrune;
	private RelativeLayout rlitem;
	private RelativeLayout rlring;
	private  RequestQueue mQueue;
	// 最新收藏
	private HashMap<String, String> newFavInformation = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// The shared application queue must be assigned before initData adds its request to it.
		mQueue = MainApplication.queue;
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// initView runs first because initListener attaches listeners to the views it looks up,
		// and the response handler later writes into them.
		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		tvname = (TextView) findViewById(R.id.tvname);
		tvname.setText("我的收藏");
		tvnewsmsg = (TextView) findViewById(R.id.tvnewsmsg);
		tvvideomsg = (TextView) findViewById(R.id.tvvideomsg);
		tvheromsg = (TextView) findViewById(R.id.tvheromsg);
		tvrunemsg = (TextView) findViewById(R.id.tvrunemsg);
		tvitemmsg = (TextView) findViewById(R.id.tvitemmsg);
		tvringmsg =(TextView) findViewById(R.id.tvringmsg);
		rlnews = (RelativeLayout) findViewById(R.id.rlnews);
		rlvideo = (RelativeLayout) findViewById(R.id.rlvideo);
		rlhero = (RelativeLayout) findViewById(R.id.rlhero);
		rlrune = (RelativeLayout) findViewById(R.id.rlrune);
		rlitem = (RelativeLayout) findViewById(R.id.rlitem);
		rlring =(RelativeLayout) findViewById(R.id.rlring);
	}

	/**
	 * Each key maps one category to its view: n news, v video, h hero, r rune, i item, l ring. A
	 * category absent from the response leaves get returning null for its view.
	 */
	private void initTitle() {
		tvnewsmsg.setText(newFavInformation.get("n"));
		tvvideomsg.setText(newFavInformation.get("v"));
		tvheromsg.setText(newFavInformation.get("h"));
		tvrunemsg.setText(newFavInformation.get("r"));
		tvitemmsg.setText(newFavInformation.get("i"));
		tvringmsg.setText(newFavInformation.get("l"));
	}

	// 获取各类最新收藏的标题
	public void initData() {
		// Asks for page 0 of the favorites list for the current uid; only the title and type of
		// each entry are used here.
		mQueue.add(new CharsetJsonRequest(DataConfig.getFavNewsListUrl(
				"strategy", "favorite", uid, 0), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("mesage", "message:" + response);

							// A response without a "data" array throws here, goes to the outer
							// catch, and initTitle is never called, so the rows keep their layout
							// text.
							JSONArray array = response.getJSONArray("data");
							for (int j = 0; j < array.length(); j++) {
								// The inner catch skips only the one item that lacks a title or
								// type, so the other items are still stored.
								try {
									JSONObject item = array.getJSONObject(j);
									String title = item.getString("title");
									String type = item.getString("type");
									Log.e("mesage", "message:" + title + "type" + type);
									// A type seen twice keeps the later title: two "n" items with
									// titles A then B leave B shown on the news row.
									newFavInformation.put(type, title);

								} catch (Exception e) {

								}
							}
							initTitle();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// A network failure changes nothing, so every row keeps the text set in the
					// layout.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}));

	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		rlnews.setOnClickListener(listener);
		rlvideo.setOnClickListener(listener);
		rlhero.setOnClickListener(listener);
		rlrune.setOnClickListener(listener);
		rlitem.setOnClickListener(listener);
		rlring.setOnClickListener(listener);

	}

	/**
	 * The field is initialized when the activity is constructed, so it already exists when
	 * onCreate calls initListener.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// The clicked view's id picks the target screen, and each screen is started from the
			// application context.
			switch (v.getId()) {
			case R.id.ivback:
				// 返回
				MyFavoriteActivity.this.finish();
				break;
			case R.id.rlnews:
				// 我的资讯
				Intent intent = new Intent(getApplicationContext(), MyFavNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "favnews");
				bundle.putString("name", "我收藏的资讯攻略");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rlvideo:
				// 我的视频
				Intent vintent = new Intent(getApplicationContext(), MyFavVideoActivity.class);
				Bundle vbundle = new Bundle();
				vbundle.putString("flag", "favsp");
				vbundle.putString("name", "我收藏的游戏视频");
				vintent.putExtras(vbundle);
				startActivity(vintent);
				break;
			case R.id.rlhero:
				// 我的英雄
				Intent hintent = new Intent(getApplicationContext(), MyHeroActivity.class);
				// No extras are passed here; the hero screen builds its request from uid alone.
				startActivity(hintent);
				break;
			case R.id.rlrune:
				// 我的铭文
				Intent rintent = new Intent(getApplicationContext(), RuneListActivity.class);
				Bundle rbundle = new Bundle();
				rbundle.putString("flag", "favrune");
				rbundle.putString("name", "我收藏的铭文攻略");
				rintent.putExtras(rbundle);
				startActivity(rintent);
				break;
			case R.id.rlitem:
				// 我的装备
				Intent iintent = new Intent(getApplicationContext(), ItemListActivity.class);
				// putExtra puts these values into the same extras that putExtras fills from a
				// Bundle in the other cases.
				iintent.putExtra("flag", "favitem");
				iintent.putExtra("name", "我收藏的出装攻略");
				startActivity(iintent);
				break;
			case R.id.rlring:
				// As with the hero row, the ring screen is started without a flag or name.
				Intent lintent = new Intent(getApplicationContext(), MyRingActivity.class);
				startActivity(lintent);
				break;
			default:
				break;
			}
		}
	};

}
