/*
 * Shows the user's gift codes as list rows, each with a title, the code after a label, and a copy
 * button. Rows come from the ArrayAdapter's own list through getItem, and a row view is inflated
 * only when no recycled one is offered. The copy button passes the row's code and the application
 * context to FileUtil.copyText.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.MyGiftData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.FileUtil;

import java.util.List;

public class MyGiftListAdapter extends ArrayAdapter<MyGiftData> {
    private CallDataListener mCallback;
    private List<MyGiftData> giftList;
    private Context context;
    private ImageLoader mImageLoader;

    public MyGiftListAdapter(Activity activity, List<MyGiftData> DataList, PullToRefreshListView mListView) {
        super(activity, 0, DataList);
        this.giftList = DataList;
        // The application context is kept for the copy action, while getView casts getContext()
        // back to Activity for its LayoutInflater; the cast holds because the constructor passes
        // an Activity to super.
        context = activity.getApplicationContext();
        // Prepare the ImageLoader
        mImageLoader = new ImageLoader(MainApplication.queue, new BitmapCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyGiftData giftListData = getItem(position);
        Activity activity = (Activity) getContext();
        View rowView = convertView;

        if (rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();

            rowView = inflater.inflate(R.layout.lv_myboon_item_view, null);
            ViewCache viewCache = new ViewCache(rowView);
            rowView.setTag(viewCache);
        } else {
            ViewCache viewCache = (ViewCache) rowView.getTag();
        }
        TextView titleView = (TextView) rowView.findViewById(R.id.tvtitle);
        titleView.setText(giftListData.getTitle());

        TextView tvCard = (TextView) rowView.findViewById(R.id.tvcard);
        tvCard.setText("激活码:" + giftListData.getCard());

        ImageView ivcopy = (ImageView) rowView.findViewById(R.id.ivcopy);
        // A new listener is set on each bind so the copy button always uses the code of the entry
        // the row shows now, not one from before the view was recycled.
        ivcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FileUtil fcopy = new FileUtil();
                fcopy.copyText(context, giftListData.getCard());

            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftListData != null) {
                }
            }
        });

        return rowView;
    }
}
