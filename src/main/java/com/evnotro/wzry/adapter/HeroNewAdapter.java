package com.evnotro.wzry.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.HeroDetailAcitvity;

import java.util.List;

/**
 * Hero list grid. HeroActivity replaces mList when it filters or pages; a tap opens the hero's
 * detail page with "ID" and "NAME".
 */
public class HeroNewAdapter extends GrideAdapter {

	public HeroNewAdapter(Context context, List<Hero_Bean> list, PullToRefreshGridView mGV) {
		super(context, list, mGV);
		mGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Hero_Bean hero = mList.get(position);
				Intent intent = new Intent(mContext, HeroDetailAcitvity.class);
				intent.putExtra("ID", hero.getHeroId());
				intent.putExtra("NAME", hero.getName());
				mContext.startActivity(intent);
			}
		});
	}
}
