/*
 * Shows the user's favorited heroes in a pull-to-refresh grid. One request returns a
 * comma-separated id string. A non-empty string is mapped through the DataConfig hero cache into
 * Hero_Bean entries for the grid, and an empty one hides the grid and shows the prompt. Tapping a
 * cell opens that hero's detail screen.
 */
package com.evnotro.wzry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.adapter.GrideAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.CharsetJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的英雄
 */
public class MyHeroActivity extends BaseActivity {
	private ImageView ivback;
	private TextView tvname;
	private PullToRefreshGridView myhero;
	private GrideAdapter adapter;
	private RequestQueue mqueue;
	private List<Hero_Bean> list;
	private ProgressBar loading ;
	private TextView prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhero_activity);
		// The queue must be set before initData adds its request.
		mqueue = MainApplication.queue;
		initView();
		// initView must come first, since the response handlers toggle the grid, spinner and
		// prompt that it looks up.
		initData();
		initBackListener();
	}

	private void initData() {

		mqueue.add(new CharsetJsonRequest("http://content.example/plus/app/wzry.php?type=strategy&flag=favhero&from=h&uid=" + uid, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String[] idata;
						try {
							String ids = response.getString("data");
							// "12,35" splits into {"12","35"}. The emptiness test below checks ids
							// rather than idata because an empty string still splits into one
							// empty element.
							idata = ids.split("\\,");
							Log.e("----22222-----", ids+"!"+idata);
							if (!ids.equals("")) {
								initHeroGrid(idata);
								myhero.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								prompt.setVisibility(View.GONE);
							}else {
								myhero.setVisibility(View.GONE);
								loading.setVisibility(View.GONE);
								prompt.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the spinner and prompt are both hidden, and the grid keeps
						// whatever visibility the layout gave it.
						loading.setVisibility(View.GONE);
						prompt.setVisibility(View.GONE);
					}
				}));
	}

	private void initHeroGrid(String[] data) {
		// The list is rebuilt on every call, and its order follows the order of the ids in the
		// response.
		list = new ArrayList<Hero_Bean>();
		if (data != null) {
			HashMap<String, Hero_Bean> hero_beancache = DataConfig.getHeroFromCache();
			for (int i = 0; i < data.length; i++) {
				// An id not found in the cache adds null, which keeps grid positions aligned with
				// the ids.
				Hero_Bean m = hero_beancache.get(data[i]);
				list.add(m);
			}
			adapter = new GrideAdapter(this, list, myhero);
			if (list != null) {
				myhero.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		tvname = (TextView) findViewById(R.id.tvname);
		prompt = (TextView) findViewById(R.id.prompt);
		myhero = (PullToRefreshGridView) findViewById(R.id.myhero);
		loading = (ProgressBar) findViewById(R.id.loading);
		myhero.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This grid has no header row, so position is used as the index unchanged. A
				// placeholder (a hero missing from the cache) opens nothing.
				if (list.get(position) == null) {
					return;
				}
				Intent intent = new Intent(MyHeroActivity.this,HeroDetailAcitvity.class);
				// The detail screen receives both the hero id and the display name.
				intent.putExtra("ID",list.get(position).getHeroId());
				intent.putExtra("NAME",list.get(position).getName());
				startActivity(intent);

			}
		});
	}

	/**
	 * Left empty; the back icon is wired in initBackListener instead.
	 */
	@Override
	protected void initListener() {

	}

	

	private void initBackListener() {
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHeroActivity.this.finish();
			}
		});
	}
}
