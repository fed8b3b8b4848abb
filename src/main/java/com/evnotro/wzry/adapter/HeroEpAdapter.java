/*
 * Renders each TacticsBean as a build card: a grid of runes with counts, a grid of items, a
 * summoner spell name and icon, a detail text and a name. getView parses the bean's rune and item
 * strings and looks up each id in maps read from the DataConfig caches in the constructor. It then
 * hands the resulting lists to a new RuneGridViewAdapter and a new ItemGridViewAdapter. Images
 * load through the application-wide MainApplication.queue.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.Entity.TacticsBean;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeroEpAdapter extends BaseAdapter {

	private List<TacticsBean> dataList;
	private Context mContext;
	private RequestQueue mQueue;

	private ImageLoader mImageLoader;
	private HashMap<String, RuneListData> runeDataMap;
	private List<RuneListData> runeList;

	private HashMap<String, ItemListData> itemDataMap;
	private List<ItemListData> itemList;

	public HeroEpAdapter(Context context, List<TacticsBean> mdata,
			ListView mItem) {
		mContext = context;
		dataList = mdata;
		mQueue = MainApplication.queue;
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// 添加符文cache
		runeDataMap = DataConfig.getRuneFromCache();
		// These lists start empty and are replaced with fresh lists on every getView call.
		runeList = new ArrayList<RuneListData>();

		// 装备信息转为map
		itemDataMap = DataConfig.getItemByIdFromCache();
		itemList = new ArrayList<ItemListData>();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public TacticsBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The rune string is id,count pairs joined by |. For example, 101,3|205,6 gives two
		// entries: rune 101 with count 3 and rune 205 with count 6. An entry with no comma and
		// count throws when the count is parsed.
		String[] planRune = getItem(position).getRune().split("\\|");
		// Each row gets its own list, which its rune grid keeps.
		runeList = new ArrayList<RuneListData>();
		for (int j = 0; j < planRune.length; j++) {
			String[] rune = planRune[j].split("[,]");
			RuneListData runeData = runeDataMap.get(rune[0]);
			
			// An id missing from the cache leaves runeData null, and that null is still added so
			// the list keeps one entry per pair in the string.
			if (runeData != null) {
				// A copy of the cached rune, so that each row keeps its own count.
				runeData = new Gson().fromJson(new Gson().toJson(runeData), RuneListData.class);
				runeData.setRuneCount(Integer.parseInt(rune[1]));
			}
			runeList.add(runeData);
		}

		// 设置Item
		itemList = new ArrayList<ItemListData>();
		// Items are plain comma-separated ids, so 1,2,3 gives three lookups; an unknown id adds a
		// null entry.
		String[] planItem = getItem(position).getItem().split("[,]");

		for (int l = 0; l < planItem.length; l++) {
			ItemListData itemData = itemDataMap.get(planItem[l]);
			itemList.add(itemData);
		}
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.listview_ep, position);

		GridView gvRune = viewHolder.getView(R.id.gv_rune);
		// New grid adapters are built on every bind because each row has its own rune and item
		// lists.
		gvRune.setAdapter(new RuneGridViewAdapter(mContext, runeList, gvRune));
		
		GridView gvItem = viewHolder.getView(R.id.gv_ep);
		gvItem.setAdapter(new ItemGridViewAdapter(mContext, itemList, gvItem));

		// A missing spell shows no name; otherwise spell must be a decimal string.
		String spell = getItem(position).getSpell();
		viewHolder.setText(R.id.tvskill, spell != null ? getSpell(Integer.parseInt(spell)) : "");
		viewHolder.setText(R.id.tvreson, getItem(position).getDetail());
		viewHolder.setText(R.id.dafa, getItem(position).getName());
		
		ImageView ivJn = viewHolder.getView(R.id.iv_ten);
		// The spell value goes unchanged into the icon URL; a null spell shows pic_bg5b and makes
		// no request.
		if (getItem(position).getSpell() != null) {
			String url = "http://db.52pk.com/wzry/image/spell/"+getItem(position).getSpell()+".png";
			NetWork.isShowDefaultImage(mContext, ivJn, mImageLoader, url,
					R.drawable.pic_bg5b);
		} else {
			ivJn.setImageResource(R.drawable.pic_bg5b);
		}

		return viewHolder.getConvertView();

	}
	/**
	 * Maps a spell number to a name. Values 1 to 10 select entries 0 to 9, so 6 gives 闪现, and 0
	 * also gives the first entry. Values above 10 or below 0 throw ArrayIndexOutOfBoundsException.
	 */
	private String getSpell(int index){
		String[] spellArray = {"惩戒","防护","干扰","净化","狂暴","闪现","幽灵疾步","晕眩","斩杀","治疗术"};
		return index>0?spellArray[index-1]:spellArray[index];
	}
	
}
