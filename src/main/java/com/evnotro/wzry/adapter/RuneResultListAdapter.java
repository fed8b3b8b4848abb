/*
 * Binds the runes of a result list to rows of list_rune_result_item_view, each showing the rune
 * name with its count and the rune icon. Above API 13 the icon goes through NetWork with the
 * Volley ImageLoader; otherwise a ShutterbugManager made for each bind downloads it. pic_bg5c is
 * the placeholder when there is no icon URL. Rows carry no click listeners.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.R;
import com.evnotro.wzry.cache.ShutterbugManager;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class RuneResultListAdapter  extends ArrayAdapter<RuneListData>{

  private ImageLoader mImageLoader;
 
 
  public RuneResultListAdapter(Activity context, List<RuneListData> DataList,
			PullToRefreshListView mPullRefreshListView) {
		super(context, 0, DataList);
		RequestQueue mQueue = Volley.newRequestQueue(getContext());
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RuneListData runeListData = getItem(position);  
        Activity activity = (Activity) getContext();
        View rowView = convertView;
        if(rowView == null)
        {	            
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_rune_result_item_view, null);
            ViewCache viewCache = new ViewCache(rowView);             
            rowView.setTag(viewCache);
        }
        else
        {
            ViewCache viewCache = (ViewCache) rowView.getTag();               
        }
        TextView titleView = (TextView) rowView.findViewById(R.id.title);
        Log.e("adapter", runeListData.getName()+"~~");
		// This is plain text, not HTML: name "Fire" with count 2 shows "FireX2".
		titleView.setText(runeListData.getName()+"X"+runeListData.getRuneCount());
        Log.e("符文搭配","查看=-==="+runeListData.getName()+"X"+runeListData.getRuneCount());
        // 获取图标
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        // The image view's tag holds the rune id of the bound item and is replaced on every bind.
        imageView.setTag(runeListData.getRuneId());      
        // HONEYCOMB_MR2 is API 13, so the Volley branch runs from API 14 up.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
        {
         if(runeListData.getIcon()!=null)
           {
         	  
        	NetWork.isShowDefaultImage(activity, imageView, mImageLoader, runeListData.getIcon(), R.drawable.pic_bg5c);  	  
           }
           else{
        	   imageView.setImageResource(R.drawable.pic_bg5c);
      		
           }
        }
        else
        {
         if(runeListData.getIcon()!=null)
         {
        	 ShutterbugManager shutter = new ShutterbugManager(activity);
     		 shutter.download(runeListData.getIcon(), imageView); 
          }else{
        	  imageView.setImageResource(R.drawable.pic_bg5c);
      		
          }     
        }
        
  
        return rowView;

    }
}
