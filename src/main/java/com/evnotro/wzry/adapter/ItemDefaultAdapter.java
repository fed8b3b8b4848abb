/*
 * Supplies six category icons for an item-filter grid and draws the one at selindex in its pressed
 * form. The caller sets the position with addSelected. getView chooses between normal and pressed
 * drawables from two parallel arrays. The first slot reuses the hero_icon1 pair.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evnotro.wzry.R;
import com.evnotro.wzry.util.BitmapCache;

public class ItemDefaultAdapter extends BaseAdapter
{
	private Context context;
	private ImageLoader mImageLoader;
	public ItemDefaultAdapter(Context context,GridView gv)
	{
		this.context = context;
		RequestQueue mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}
	/**
	 * Defaults to 0, so the first category is drawn pressed before any selection is made.
	 */
	public int selindex;
	/**
	 * Stores the index only; the grid shows it after notifyDataSetChanged or a rebind.
	 */
	public void addSelected(int position)
	{
		this.selindex = position;
	}
	public int[] defaultIcon = { R.drawable.hero_icon1, R.drawable.wup_icon2_normal, R.drawable.wup_icon3_normal, R.drawable.wup_icon4_normal, R.drawable.wup_icon5_normal,
			R.drawable.wup_icon6_normal};
	/**
	 * Parallel to defaultIcon, since both are indexed by the same position; the two arrays must
	 * keep the same order and length.
	 */
	public int[] selecteddefaultIcon = { R.drawable.hero_icon1a, R.drawable.wup_icon2_pressed, R.drawable.wup_icon3_pressed, R.drawable.wup_icon4_pressed, R.drawable.wup_icon5_pressed,
		R.drawable.wup_icon6_pressed};
	@Override
	public int getCount()
	{
		return defaultIcon == null ? 0 : defaultIcon.length;
	}
	@Override
	public Object getItem(int position)
	{
		return defaultIcon[position];
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		ViewCache viewCache;
		// New cells are inflated with a null parent and tagged with a ViewCache; reused cells read
		// the tag back.
		if (convertView == null) {
			int layout = R.layout.item_grid_default_category;
			convertView = LayoutInflater.from(context).inflate(layout, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
				
        // The icon view is looked up directly from convertView on every bind.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivimage);
        if(selindex == position)
		{
			imageView.setImageResource(selecteddefaultIcon[position]);
		}else
		{
			imageView.setImageResource(defaultIcon[position]);
		}
        
		return convertView;
	}

}
