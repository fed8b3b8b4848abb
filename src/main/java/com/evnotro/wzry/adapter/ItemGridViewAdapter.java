/*
 * Shows a small grid of items, each as an icon with its name, from a list of ItemListData supplied
 * by the caller. It inflates gv_rune_item_view through the hosting Activity's inflater and keeps
 * the image and title views in a tagged ViewCache for reuse. Icons load through an ImageLoader on
 * the shared MainApplication.queue.
 */
package com.evnotro.wzry.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class ItemGridViewAdapter extends ArrayAdapter<ItemListData> {

    private Context mContext;
    RequestQueue mQueue;
    private ImageLoader mImageLoader;

    public ItemGridViewAdapter(Context context, List<ItemListData> DataList,
                                 GridView mGridView) {
        super(context, 0, DataList);
        mContext = context;
        // Uses the shared MainApplication.queue. HeroEpAdapter builds one of these adapters on
        // every row bind, and each one still gets its own BitmapCache instance.
        mQueue = MainApplication.queue;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListData itemListData = getItem(position);
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity mActivity = (Activity) getContext();
        ViewCache viewCache;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.gv_rune_item_view, null);
            viewCache = new ViewCache();
            viewCache.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewCache.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        // A null name leaves the title as it is, so a reused cell keeps its earlier text.
        if (itemListData.getName() != null) {
            viewCache.titleView.setText(itemListData.getName());
        }

        // A null icon sets pic_bg5c directly and makes no request.
        if (itemListData.getIcon() != null) {
            NetWork.isShowDefaultImage(mContext, viewCache.imageView,
                    mImageLoader, itemListData.getIcon(), R.drawable.pic_bg5c);
        } else {
            viewCache.imageView.setImageResource(R.drawable.pic_bg5c);
        }

        return convertView;
    }

    /**
     * Holds the two child views, found once when the cell is inflated.
     */
    public class ViewCache {
        private ImageView imageView;
        private TextView titleView;
    }

}
