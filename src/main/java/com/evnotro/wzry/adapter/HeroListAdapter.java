/*
 * Fills a grid of hero portraits from Hero_Bean items, one gv_item_view cell each. Each cell loads
 * getImg_icon through a Volley ImageLoader and falls back to the li_pic2 drawable.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.R;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class HeroListAdapter extends ArrayAdapter<Hero_Bean> {

	private Context mContext;
	private ImageLoader mImageLoader;

	public HeroListAdapter(Context context, List<Hero_Bean> DataList,
							 GridView mGV) {
		// Resource id 0 is passed because getView never defers to ArrayAdapter's own inflation.
		super(context, 0, DataList);
		mContext = context;

		// Each adapter creates its own RequestQueue and BitmapCache instance for its loader.
		RequestQueue mQueue = Volley.newRequestQueue(getContext());
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hero_Bean heroListData = getItem(position);

		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.gv_item_view, position);

		ImageView imageView = viewHolder.getView(R.id.image);
		// With no icon URL, the placeholder is set directly and no request is made.
		if (heroListData.getImg_icon() != null) {
			NetWork.isShowDefaultImage(getContext(), imageView, mImageLoader,
					heroListData.getImg_icon(), R.drawable.li_pic2);
		} else {
			imageView.setImageResource(R.drawable.li_pic2);
		}

		return viewHolder.getConvertView();
	}

}
