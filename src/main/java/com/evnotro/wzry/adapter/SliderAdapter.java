/*
 * Feeds a GalleryExt banner with news images that repeat without end. getCount reports
 * Integer.MAX_VALUE, and every index is folded onto the list with position % list.size(): position
 * 7 over 3 items shows item 1. The constructor also installs the gallery's item click handler,
 * which opens either an in-app article or an external link for the tapped item.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.ArticleActivity;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.Log;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.view.GalleryExt;

import java.util.List;

public class SliderAdapter extends BaseAdapter {
	private final Context context;
	private final List<NewsListData> list;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader ;
	/**
	 * Banner width in pixels; each image is sized wide by wide/2, so 720 gives 720 by 360.
	 */
	private final int wide;
	private final GalleryExt gallery;
	public SliderAdapter(final Context context,final List<NewsListData> list, int wide, GalleryExt gallery) {
		super();
		this.context = context;
		this.list = list;
		this.requestQueue = MainApplication.queue;
		this.imageLoader = new ImageLoader(requestQueue, new BitmapCache());
		this.wide = wide;
		this.gallery = gallery;
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// An id of -1 is skipped; ids from getItemId are never negative.
				if(id!=-1)
				{
					NewsListData lData = list.get(position%list.size());
					Log.e("tag", "-----------:"+lData.getAndroidUrl()+(lData.getAndroidUrl()==null));
					// A missing link, or the literal text "null", opens ArticleActivity with the
					// id as int "aid" plus the url and title. In that case getId must be numeric,
					// or parseInt throws. Any other value is opened as a URI with ACTION_VIEW.
					if(lData.getAndroidUrl()==null || lData.getAndroidUrl().equals("null"))
				    {
					  Log.e("tag", "-----------:"+lData.getTitle());
					  Intent intent = new Intent(context, ArticleActivity.class);
					  Bundle bundle = new Bundle();	
					  bundle.putInt("aid",Integer.parseInt(lData.getId()));
					  bundle.putString("url", lData.getUrl());
					  bundle.putString("name", lData.getTitle());
					  intent.putExtras(bundle);
					  context.startActivity(intent);					
				  }
					else{
						Uri uri = Uri.parse(lData.getAndroidUrl()); //指定网址
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);          //指定Action 
					context.startActivity(intent); 
					}
				}
				
			}
		});
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for an empty list instead of taking a remainder by zero.
		return list.size()>0 ? position%list.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v ==null)
		{
			// A recycled view is reused as is; only the image size and source are set again below.
			v = View.inflate(context, R.layout.slide_item_view, null);
		}
		NewsListData data = list.get(position%list.size());
		ImageView sView = (ImageView) v.findViewById(R.id.image);
		sView.getLayoutParams().width = wide;
		sView.getLayoutParams().height = wide/2;
		sView.setScaleType(ImageView.ScaleType.FIT_XY);
		NetWork.isShowDefaultImage(context,sView,imageLoader,data.getLitpic(),R.drawable.li_pic1);
		return v;
	}
}
