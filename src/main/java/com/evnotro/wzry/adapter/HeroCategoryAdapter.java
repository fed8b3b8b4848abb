/*
 * Drives a grid of seven hero-category icons in which one position shows a highlighted drawable.
 * The caller records the chosen position with addSelected. getView compares each position with
 * selindex and picks from one of two parallel drawable arrays. Cell views are reused through a
 * ViewHolder kept in the view's tag.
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

public class HeroCategoryAdapter extends BaseAdapter
{
	private Context context;
	private ImageLoader mImageLoader;
	public HeroCategoryAdapter(Context context,GridView gv)
	{
		this.context = context;
		RequestQueue mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	/**
	 * Starts at 0, so the first icon is highlighted until addSelected is called; a position
	 * outside 0 to 6 highlights none.
	 */
	public int selindex;

	/**
	 * Only stores the index; the grid shows the change after the caller calls notifyDataSetChanged
	 * or the cells are bound again.
	 */
	public void addSelected(int position)
	{
		this.selindex = position;
	}

	public int[] defaultIcon = { R.drawable.hero_icon1, R.drawable.hero_icon2, R.drawable.hero_icon3, R.drawable.hero_icon4, R.drawable.hero_icon5,
			R.drawable.hero_icon6, R.drawable.hero_icon7};
	
	/**
	 * Must keep the same order as defaultIcon and be at least as long, because getView indexes
	 * both arrays with the same position while getCount follows defaultIcon.
	 */
	public int[] selecteddefaultIcon = { R.drawable.hero_icon1a, R.drawable.hero_icon2a, R.drawable.hero_icon3a, R.drawable.hero_icon4a, R.drawable.hero_icon5a,
		R.drawable.hero_icon6a, R.drawable.hero_icon7a};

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
    class ViewHolder{
        ImageView ivimage;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's XML layout params are not applied, so
			// the GridView supplies its own.
			convertView = LayoutInflater.from(context).inflate(R.layout.herocategory_gvitem,null);
			holder.ivimage = (ImageView) convertView.findViewById(R.id.ivimage);
			
			convertView.setTag(holder);
		
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(selindex == position)
		{
			holder.ivimage.setImageResource(selecteddefaultIcon[position]);
		}else
		{
			holder.ivimage.setImageResource(defaultIcon[position]);
		}
		return convertView;
		}
	
}
