/*
 * Binds rune plan entries to rows of lv_myrune_item_view, showing the plan's hero id as the title
 * and its praise count. Clicking a row opens RunePlanActivity with the plan id and the flag "show"
 * as extras. The click listener is set on the row view itself on every bind. The Volley image
 * loader built in the constructor has its own request queue rather than a shared one.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.R;
import com.evnotro.wzry.RunePlanActivity;
import com.evnotro.wzry.common.RunePlanListData;
import com.evnotro.wzry.util.BitmapCache;

import java.util.List;

public class RunePlanListAdapter extends ArrayAdapter<RunePlanListData>{

  private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (id != -1) {
				RunePlanListData runePlanListData = getItem(position);
				Intent intent = new Intent(getContext(), RunePlanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", runePlanListData.getId());
				intent.putExtras(bundle);
				((Activity) getContext()).startActivity(intent);
			}
		}
	};
  private ImageLoader mImageLoader;
 
  public RunePlanListAdapter(Activity context, List<RunePlanListData> DataList,
			PullToRefreshListView mPullRefreshListView) {
		super(context, 0, DataList);
		RequestQueue mQueue = Volley.newRequestQueue(getContext());
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RunePlanListData runePlanListData = getItem(position);  
        // The context must be an Activity for the inflater; the constructor accepts only one.
        Activity activity = (Activity) getContext();
        View rowView = convertView;
        if(rowView == null)
        {	            
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.lv_myrune_item_view, null);
            ViewCache viewCache = new ViewCache(rowView);             
            rowView.setTag(viewCache);         
        }
        else
        {
            ViewCache viewCache = (ViewCache) rowView.getTag();               
        }
        TextView titleView = (TextView) rowView.findViewById(R.id.title);
        
		     // The title shows the hero id as given, not a name looked up from it.
		     titleView.setText(runePlanListData.getHeroid());
		
			TextView ckView = (TextView) rowView.findViewById(R.id.tvdigg);
		 
			ckView.setText(runePlanListData.getPraise());
        // 获取图标
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        imageView.setTag(runePlanListData.getHeroid());      
        
       
      
          // A fresh listener is made for each bind and captures this row's data, so a recycled row
          // opens the plan it currently shows. The null check guards a position with no item. The
          // Activity cast works because the constructor only takes an Activity.
          rowView.setOnClickListener(new View.OnClickListener()
          {
		   @Override
		   public void onClick(View v)
		     {
		    	if(runePlanListData!=null)
				 {
					Intent intent = new Intent(getContext(), RunePlanActivity.class);
					Bundle bundle = new Bundle();
					// The extras carry the plan id under "id" and the mode string "show" under
					// "flag".
					bundle.putString("id",runePlanListData.getId());
					 bundle.putString("flag","show");
					intent.putExtras(bundle);
					((Activity) getContext()).startActivity(intent);
				}
		     }
          });
        return rowView;

    }
}
