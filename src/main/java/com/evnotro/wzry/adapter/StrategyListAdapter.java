/*
 * Lists strategy entries with a title, a praise count and the icon of the hero each entry refers
 * to. Hero icons come from a map keyed by hero id, read once from DataConfig.getHeroFromCache when
 * the adapter is built. They go to NetWork with a Volley ImageLoader over the shared
 * MainApplication.queue. getItem logs every lookup before returning the entry at that position.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.ItemstrategyActivity;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.StrategyListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.HashMap;
import java.util.List;

public class StrategyListAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	private List<StrategyListData> listDatas;
	private Context context;
	/**
	 * Maps a hero id string to its Hero_Bean; only getImg_icon is read from each bean.
	 */
	private HashMap<String, Hero_Bean> Hero_Beans;

	public StrategyListAdapter(Context context,
			List<StrategyListData> DataList,
			PullToRefreshListView mPullRefreshListView) {
		this.context = context;
		listDatas = DataList;
		RequestQueue mQueue = MainApplication.queue;
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		Hero_Beans = DataConfig.getHeroFromCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StrategyListData listData = getItem(position);
		// The context passed in must be an Activity, as its layout inflater is used.
		Activity activity = (Activity) context;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.lv_strategy_item_view, null);
			ViewCache viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			ViewCache viewCache = (ViewCache) rowView.getTag();
		}
		TextView titleView = (TextView) rowView.findViewById(R.id.title);
		titleView.setText(listData.getName());
		TextView ckView = (TextView) rowView.findViewById(R.id.tvdigg);

		ckView.setText(listData.getPraise());
		// 获取图标
		ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
		imageView.setTag(listData.getHeroid());
		// A blank hero id leaves the image view as it was. Otherwise the id must be numeric, since
		// parseInt throws NumberFormatException on other text.
		if (!listData.getHeroid().isEmpty()) {
			String icon="";
			// An icon URL is taken only for a positive id found in the map. An id of "0", a
			// negative id or an unknown id keeps icon at its empty start value, which still goes
			// to NetWork because it is not null.
			if(Integer.parseInt(listData.getHeroid())>0&& Hero_Beans.get(listData.getHeroid())!=null)
			{
				 icon=Hero_Beans.get(listData.getHeroid()).getImg_icon();
			}
			
			
			// The placeholder branch runs only when a found bean's getImg_icon is null.
			if (icon != null) {
				NetWork.isShowDefaultImage(context, imageView, mImageLoader,
						icon, R.drawable.pic_bga);
			} else {
				imageView.setImageResource(R.drawable.pic_bga);
			}
		}
		
		return rowView;
	}

	@Override
	public int getCount() {
		// No copy is made: the count is read from the list handed to the constructor.
		return listDatas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public StrategyListData getItem(int position) {
		Log.e("...", listDatas.size() + "!" + position + "--"
				+ listDatas.get(position).getId());
		return listDatas.get(position);
	}

	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("strate", "啦啦:" + position);
			if(position>0)
			position=position-1;
			Log.e("strate", "啦啦2:" + position);
			if (id != -1) {
				StrategyListData listData = StrategyListAdapter.this
						.getItem(position);
				Intent intent = new Intent(context, ItemstrategyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", listData.getId());
				bundle.putString("title", listData.getName());
				bundle.putString("flag", "show");
				bundle.putString("from", "i");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	};
}
