package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

/**
 * Grid of hero icons. mList may hold null entries (ids missing from the hero cache); they show
 * the li_pic2 placeholder.
 */
public class GrideAdapter extends BaseAdapter {

	public List<Hero_Bean> mList;
	protected Context mContext;
	private ImageLoader mImageLoader;

	public GrideAdapter(Context context, List<Hero_Bean> list, PullToRefreshGridView mGV) {
		mContext = context;
		mList = list;
		mImageLoader = new ImageLoader(MainApplication.queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hero_Bean hero = mList.get(position);
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.gv_item_view, position);
		ImageView imageView = viewHolder.getView(R.id.image);
		if (hero != null && hero.getImg_icon() != null) {
			NetWork.isShowDefaultImage(mContext, imageView, mImageLoader, hero.getImg_icon(), R.drawable.li_pic2);
		} else {
			imageView.setImageResource(R.drawable.li_pic2);
		}
		return viewHolder.getConvertView();
	}
}
