/*
 * Backs a pull-to-refresh list with HeroTrickBean rows. Each row shows an icon chosen by the
 * bean's id, a name, plain-text reason text, and a nested grid built from the bean's hero list.
 * Views are obtained and filled through the ViewHolder helper.
 */
package com.evnotro.wzry.common;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.R;
import com.evnotro.wzry.adapter.GrideAdapter;
import com.evnotro.wzry.adapter.ViewHolder;

import java.util.List;

public class HeroTrickAdapter extends BaseAdapter {

	private Context mContext;
	private List<HeroTrickBean> dataList ;

	/**
	 * Indexed by HeroTrickBean.getId, so ids must be 0 to 2 or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int []defaultIcon =  {R.drawable.hero_li2,R.drawable.hero_li3,R.drawable.hero_li4};

	public HeroTrickAdapter(Context context, List<HeroTrickBean> mdata, PullToRefreshListView mItem) {
		mContext = context ;
		dataList = mdata;

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public HeroTrickBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by item id.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext,convertView,parent,R.layout.lv_trick_item_view,position);
		ImageView ivHero =  (ImageView) viewHolder.getView(R.id.ivHeroIcon);
		ivHero.setImageResource(defaultIcon[dataList.get(position).getId()]);
		viewHolder.setText(R.id.tvHero,getItem(position).getName());
		// Html.fromHtml parses the reason as HTML, and toString drops the markup, leaving plain
		// text.
		viewHolder.setText(R.id.tvComment, Html.fromHtml(getItem(position).getReason()).toString());

		final PullToRefreshGridView gvHero = (PullToRefreshGridView) viewHolder.getView(R.id.gvHero);

		// A new GrideAdapter is built on every getView call, including for recycled rows.
		gvHero.setAdapter(new GrideAdapter(mContext,	getItem(position).getBeans(), gvHero));
		return viewHolder.getConvertView();
	}

}
