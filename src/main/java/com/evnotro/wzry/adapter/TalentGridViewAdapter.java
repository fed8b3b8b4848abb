/*
 * Grid adapter whose number of cells follows a Talent_Skill list, while each cell's icon, name and
 * count come from the tactic's rune string and the rune cache. getView inflates a cell or reuses
 * one through its ViewHolder tag. It then calls getRunecache only when the "Rune" file exists. The
 * viewHolder field is state shared by the two methods: getView stores the current cell's holder
 * there and getRunecache writes into it, so getRunecache must run after getView has set it. Icons
 * load through a Volley ImageLoader built on the application's shared request queue.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.Entity.Hero_Tactics;
import com.evnotro.wzry.Entity.Talent_Skill;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.JSONUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter over a Talent_Skill list. Cell n shows the n-th rune of the given tactic, filled
 * from the rune cache.
 */
public class TalentGridViewAdapter extends  BaseAdapter {
	private final LayoutInflater layoutInflater;
	/**
	 * Holder of the cell being bound right now; getRunecache fills whatever holder getView stored
	 * here last.
	 */
	ViewHolder viewHolder;
	private final ImageLoader imageLoader;
	private final RequestQueue requestQueue;
	private List<Talent_Skill> ts_list;
	private Talent_Skill talent_skill;
	private Hero_Tactics heroTactics;
	private String[] herorune;

	public TalentGridViewAdapter(Context context, Hero_Tactics tactics) {
		layoutInflater = LayoutInflater.from(context);
		heroTactics = tactics;
		requestQueue = MainApplication.queue;
		// One loader per adapter, backed by BitmapCache, so repeated icons can be served from
		// memory.
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}

	/**
	 * Replacing the list and notifying makes the grid call getCount again; a null list gives zero
	 * cells.
	 */
	public void setData(List<Talent_Skill> list) {
		ts_list = list;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return ts_list == null ? 0 : ts_list.size();
	}

	@Override
	public Object getItem(int position) {
		return ts_list == null ? null : ts_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			viewHolder = new ViewHolder();

			// 导入布局并赋值给convertView

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.equip_grid_item, null);

			viewHolder.iv_one=(ImageView) convertView.findViewById(R.id.iv_one);
			viewHolder.tv_yincang=(TextView) convertView.findViewById(R.id.tv_yincang);
			viewHolder.tv_funum_one=(TextView) convertView.findViewById(R.id.tv_funum_one);
			// The tag carries the holder, so a recycled cell skips the three findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Without the "Rune" file nothing is filled: a fresh cell keeps its layout defaults and a
		// recycled cell keeps what an earlier position showed.
		Boolean isfile=JSONUtils.isFileExist("Rune");
		Log.e("hero","我是......"+isfile);
		if (isfile){
			getRunecache(position);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView iv_one;
		public TextView tv_yincang;
		public TextView tv_funum_one;
	}

	// 读取铭文缓存并显示图标、名称和数量
	private void getRunecache(int position) {
				// "|" and "," both act as separators, so "a,2|b,3" becomes [a, 2, b, 3]. Cell n
				// shows element 2n as the cache key and element 2n+1 as the count.
				herorune = heroTactics.getRune().replace("|",",").split("[,]");
				Log.e("TAG","数组========="+herorune);
				for(int i=0;i < herorune.length;i++){
					Log.e("TAG","数zi========="+herorune[0]);
					HashMap<String,RuneListData> runeDataMap = DataConfig.getRuneFromCache();
					RuneListData runeListData =runeDataMap.get(herorune[2 * position]);
					// Zero for both resource ids means the listener sets no placeholder and no
					// error image, only the loaded bitmap.
					ImageLoader.ImageListener listener= ImageLoader.getImageListener(viewHolder.iv_one, 0, 0);
					imageLoader.get(runeListData.getIcon(), listener);
					viewHolder.tv_yincang.setText(runeListData.getName());
					viewHolder.tv_funum_one.setText(herorune[2 * position + 1]);
				}
	}
}
