/*
 * Binds a list of RuneListData to grid cells, each showing the rune name with a coloured count
 * beside its icon. getView inflates gv_rune_item_view only when no recycled cell is given. It
 * keeps the image and title views in a ViewCache stored as the cell's tag, so later binds skip
 * findViewById. Icons go to NetWork.isShowDefaultImage together with a Volley ImageLoader built
 * over the app-wide MainApplication.queue.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class RuneGridViewAdapter  extends ArrayAdapter<RuneListData>{

	private Context mContext;
	private RequestQueue mQueue;
    private ImageLoader mImageLoader;
  
	public RuneGridViewAdapter(Context context, List<RuneListData> DataList,
			GridView mGridView) {
		super(context, 0, DataList);
		 mContext=context;
		 mQueue = MainApplication.queue;
         mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		 
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RuneListData runeListData = getItem(position);
        // The adapter's context must be an Activity because its layout inflater is used; any other
        // Context makes this cast throw ClassCastException.
        Activity activity = (Activity) getContext();
        ViewCache viewCache;        
        if(convertView == null)
        {	            
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.gv_rune_item_view, null);
            viewCache = new ViewCache();
            viewCache.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewCache.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewCache);
        }
        else
        {
            viewCache = (ViewCache) convertView.getTag();               
        }
        // The title is rendered as HTML: name "Fire" with count 3 gives "FireX3" with the 3 in
        // green. A null name skips the update.
        if(runeListData.getName()!=null)
        viewCache.titleView.setText(Html.fromHtml(runeListData.getName()+"X"+"<font color='#9aff41'>"+runeListData.getRuneCount()+"</font>"));
        if(runeListData.getIcon()!=null)
        {
      	  
      	NetWork.isShowDefaultImage(mContext, viewCache.imageView, mImageLoader, runeListData.getIcon(), R.drawable.pic_bg5b);  	  
        }else{
      	  // With no icon URL, the placeholder pic_bg5b is set directly instead of going through
      	  // NetWork.
      	  viewCache.imageView.setImageResource(R.drawable.pic_bg5b);
  		
        }     
        return convertView;

    }
    /**
     * Holder stored in the cell's tag, so a recycled convertView hands back its child views
     * without another lookup.
     */
    public class ViewCache
    {
    	private ImageView imageView;
        private TextView titleView; 

    }
}
