/*
 * Lists game items in a GridView with a name and icon for each, and opens ItemDetailActivity for a
 * tapped item. The constructor registers the adapter as the grid's item click listener, so one
 * object both fills the grid and handles its taps. onItemClick reads the item id from the same
 * listDatas that getView renders. Icons load through Volley on newer platforms and through
 * ShutterbugManager on older ones.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evnotro.wzry.ItemDetailActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.cache.ShutterbugManager;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Public and held by reference; changes made by callers show on the next redraw after
	 * notifyDataSetChanged.
	 */
	public List<ItemListData> listDatas;
	private Context mContext;
	private RequestQueue mQueue;

	private ImageLoader mImageLoader;

	// 1,装备的ID
	public List<String> selectedItem = new ArrayList<String>();
	/**
	 * Fixed at six entries, so a write past index 5 throws.
	 */
	public String[] seleteds = new String[]{"","","","","",""};
	public ItemDetailAdapter(Context context, List<ItemListData> DataList,GridView mItem) {
		mContext = context;
		listDatas = DataList;
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Registering the listener here sets the grid's click handling as soon as the adapter
		// exists, even before setAdapter is called.
		mItem.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ItemListData getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListData itemListData = getItem(position);

		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_grid_detail_item_view, position);
		viewHolder.setText(R.id.tvname, itemListData.getName());

		ImageView imageView = viewHolder.getView(R.id.ivimage);
		// HONEYCOMB_MR2 is API 13. Newer platforms use this adapter's ImageLoader, with pic_bg5b
		// as both the null-URL image and the loader fallback.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { // 自3.2以后采用强大的volley
			if (itemListData.getIcon() != null) {
				NetWork.isShowDefaultImage(mContext, imageView, mImageLoader,
						itemListData.getIcon(), R.drawable.pic_bg5b);
			} else {
				imageView.setImageResource(R.drawable.pic_bg5b);
			}
		} else { // 自3.2以前采用老旧的
			if (itemListData.getIcon() != null) {
				// On older platforms, a new ShutterbugManager is created for every row that is
				// bound.
				ShutterbugManager shutter = new ShutterbugManager(mContext);
				shutter.download(itemListData.getIcon(), imageView);
			} else {
				imageView.setImageResource(R.drawable.pic_bg5b);
			}

		}
		return viewHolder.getConvertView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes straight into listDatas, so the list must not change between layout
		// and the tap.
		String itemId = listDatas.get(position).getItemId();
		Intent intent = new Intent(mContext,ItemDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("itemId", itemId);
		intent.putExtras(bundle);
		// No FLAG_ACTIVITY_NEW_TASK is set, so mContext needs to be an Activity for this start to
		// succeed.
		mContext.startActivity(intent);
	}
}
