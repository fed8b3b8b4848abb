/*
 * Binds runes to expandable list rows showing name, compose text, icon, and two HTML blocks of
 * attributes split by type. The icon is loaded through NetWork with a Volley ImageLoader on newer
 * platforms and through a ShutterbugManager on older ones. Tapping the icon hands the whole list
 * and the row position to the CallDataListener given at construction. Each row's attribute panel
 * starts collapsed and opens or closes with the add and reduce buttons, whose listeners are set
 * again on every bind.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evnotro.wzry.R;
import com.evnotro.wzry.cache.ShutterbugManager;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.RuneAttrBean;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class RuneListAdapter  extends ArrayAdapter<RuneListData>{

  private ImageLoader mImageLoader;
  /**
   * The same list passed to ArrayAdapter, kept so the click callback can receive it whole.
   */
  private List<RuneListData> RunListDatas;
  private CallDataListener mCallback;

  public RuneListAdapter(Activity context, List<RuneListData> DataList,
			ListView mListView, String type, CallDataListener mcall) {
		super(context, 0, DataList);
		mCallback = mcall;
		RunListDatas = DataList;
		// A new Volley queue is made for each adapter instance, unlike the shared
		// MainApplication.queue used by the grid adapter.
		RequestQueue mQueue = Volley.newRequestQueue(getContext());
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RuneListData runeListData = getItem(position);  
        // The cast requires the adapter's context to be an Activity; the constructor only accepts
        // one.
        Activity activity = (Activity) getContext();
        View rowView = convertView;
        if(rowView == null)
        {	            
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_rune_item_view, null);
            ViewCache viewCache = new ViewCache(rowView);             
            rowView.setTag(viewCache);
        }
        else
        {
            ViewCache viewCache = (ViewCache) rowView.getTag();               
        }
        TextView titleView = (TextView) rowView.findViewById(R.id.title);
        
		titleView.setText(runeListData.getName());
	
		TextView tvcompose = (TextView) rowView.findViewById(R.id.tvcompose);
		 
		tvcompose.setText(runeListData.getCompose());
        // 获取图标
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        imageView.setTag(runeListData.getRuneId());      
        // Above API 13 the Volley path is used, with pic_bg8 as the default. On API 13 and below,
        // Shutterbug downloads the icon, and a new manager is made for each bind.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
        {
         if(runeListData.getIcon()!=null)
           {
         	  
        	NetWork.isShowDefaultImage(activity, imageView, mImageLoader, runeListData.getIcon(), R.drawable.pic_bg8);  	  
           }
           else
           {
        	  imageView.setImageResource(R.drawable.pic_bg8);
      		
           }
        }
        else
        {
         if(runeListData.getIcon()!=null)
         {
        	 ShutterbugManager shutter = new ShutterbugManager(activity);
     		 shutter.download(runeListData.getIcon(), imageView); 
          }else{
        	  imageView.setImageResource(R.drawable.pic_bg8);
      		
          }     
        }
        // The listener closes over this bind's position and data. It is replaced on each bind, so
        // a recycled row reports the item it currently shows.
        imageView.setOnClickListener(new View.OnClickListener()     
          {
		      @Override
		      public void onClick(View arg0)
		      {

			      Log.e("db", "RuneFragment。。。点击" + position +"name" +runeListData.getName()+ runeListData.getRuneId());
		      	 mCallback.callRune(RunListDatas,position);
		      }
          });
       
        
        TextView tvrisk = (TextView) rowView.findViewById(R.id.tvrisk);
        TextView tvnormal = (TextView) rowView.findViewById(R.id.tvnormal);
		String tvriskResult = "";
		String tvnormalResult ="";
		// Each attribute goes into one of two HTML strings: a type containing "risk" lands in
		// tvrisk, and any other type in tvnormal. An entry is the label from DataConfig.getAttr, a
		// full-width colon, then value and unit in green, ending in <br/>. For example, value 5
		// with a unit that maps to "%" adds "label：5%" and a line break. An empty attribute list
		// leaves both views with empty text.
		for(int i=0;i<runeListData.getAttr().size();i++)
		{
			RuneAttrBean RuneAttr=runeListData.getAttr().get(i);
			Log.e("TTT", "zhhab"+runeListData.getAttr().get(i));
			if(RuneAttr.getType().contains("risk"))
			{
				tvriskResult+="<font  color=\"#DDDDDD\" size=\"48\">"+DataConfig.getAttr(RuneAttr.getAttribute().toString())+"："+"</font>"+
						"<font color=\"#9AFF41\" size=\"32\">"+RuneAttr.getValue().toString()+DataConfig.getUnit(RuneAttr.getUnit()).toString()+"</font><br/>";
			}else{
				tvnormalResult+="<font  color=\"#DDDDDD\" size=\"32\">"+DataConfig.getAttr(RuneAttr.getAttribute().toString())+"："+"</font>"+
						"<font color=\"#9AFF41\" size=\"32\">"+RuneAttr.getValue().toString()+DataConfig.getUnit(RuneAttr.getUnit()).toString()+"</font><br/>";
			}
			
		}
		tvrisk.setText(Html.fromHtml(tvriskResult));
		tvnormal.setText(Html.fromHtml(tvnormalResult));
		final RelativeLayout rvattr = (RelativeLayout) rowView.findViewById(R.id.rvattr);
    	final ImageView ivadd=(ImageView) rowView.findViewById(R.id.ivadd);
    	final ImageView ivreduce=(ImageView) rowView.findViewById(R.id.ivreduce);
    	// The panel is reset to collapsed on every bind, so a recycled row never shows the
    	// expanded state of its previous item. Expansion is therefore lost when a row scrolls
    	// away.
    	rvattr.setVisibility(View.GONE);
    	ivadd.setVisibility(View.VISIBLE);
    	ivreduce.setVisibility(View.INVISIBLE);
    	// Expanding shows the panel and swaps the add button for the reduce button; the reduce
    	// listener below undoes exactly these three changes.
    	ivadd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				rvattr.setVisibility(View.VISIBLE);
		    	ivadd.setVisibility(View.INVISIBLE);
		    	ivreduce.setVisibility(View.VISIBLE);
			}
    		
    	});
    	ivreduce.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				rvattr.setVisibility(View.GONE);
		    	ivadd.setVisibility(View.VISIBLE);
		    	ivreduce.setVisibility(View.INVISIBLE);
			}
    		
    	});
        
        return rowView;

    }
}
