/*
 * Shows a hero's equipment tactics list taken from a Hero_Bean passed in the fragment arguments
 * under the key "HeroBean". onCreateViewLazy reads the bean, creates a main-looper MessageHandler
 * and binds views, then initData posts a HandlerMission that sets a HeroEpAdapter over the tactics
 * list. No network request is made, so the data comes entirely from the bean.
 */
package com.evnotro.wzry.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.Entity.TacticsBean;
import com.evnotro.wzry.R;
import com.evnotro.wzry.adapter.HeroEpAdapter;
import com.evnotro.wzry.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class EqFragment extends LazyFragment {

	private List<TacticsBean> showdata = new ArrayList<TacticsBean>();
	private ListView lv_equip;
	private Hero_Bean hero_bean;
	private Handler messageHandler;
	private RelativeLayout rlloading;
	private List<TacticsBean> tactics;


	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_ep);
		// The arguments must carry a serializable Hero_Bean under "HeroBean"; if getArguments()
		// returns null this call throws.
		hero_bean = (Hero_Bean) getArguments().getSerializable("HeroBean");
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Views are bound before initData because the posted mission uses lv_equip and rlloading.
		initView();
		initData();
	}

	private void initData() {
		
		tactics = hero_bean.getTactics();
		Message message = Message.obtain();
		// Sent through the handler rather than run inline, so the list is filled on a later pass
		// of the main loop.
		message.obj = new MessageHandler.HandlerMission() {

			@Override
			public void exec() {
				// 显示英雄的出装数据
				if (tactics != null && tactics.size() != 0) {
					if (tactics.size() > 0) {
						lv_equip
								.setAdapter(new HeroEpAdapter(getActivity(), tactics,lv_equip));
						rlloading.setVisibility(View.GONE);//取消进度圈显示，显示数据控件
						lv_equip.setVisibility(View.VISIBLE);
					}
				} else {
					// With no tactics the loading spinner stays visible, since nothing else in
					// this class changes these views.
					lv_equip.setVisibility(View.GONE);
					rlloading.setVisibility(View.VISIBLE);//显示加载进度圆
				}

			}
		};
		messageHandler.sendMessage(message);

	}

	private void initView() {
		lv_equip = (ListView) findViewById(R.id.lv_eq);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
	}

	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
