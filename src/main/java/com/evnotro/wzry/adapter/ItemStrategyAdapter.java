/*
 * Binds a list of items to a grid of name-and-icon cells, with no selection or price. getView
 * reuses a recycled cell when one is offered and sets the name only when the item has one. It
 * picks the image loader by platform version: a Volley ImageLoader on a queue owned by this
 * adapter, or a ShutterbugManager. An item without an icon URL shows the pic_bg5b placeholder on
 * either path.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evnotro.wzry.R;
import com.evnotro.wzry.cache.ShutterbugManager;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class ItemStrategyAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader mImageLoader;
    public List<ItemListData> listDatas;

    public ItemStrategyAdapter(Context context,  List<ItemListData> DataList,  GridView mItem) {
        this.context = context;
        listDatas = DataList;

        // Prepare the ImageLoader
        RequestQueue mQueue = Volley.newRequestQueue(context);
        // Each adapter instance gets a new request queue, and the ImageLoader and its BitmapCache
        // live as long as the adapter.
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    public int getCount() {
        return listDatas.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public ItemListData getItem(int position) {
        return listDatas.get(position); 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListData itemListData = getItem(position);

        ViewCache viewCache;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_strategy_detail_view, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }

        // The name is set only when present; a null name leaves the TextView untouched.
        if (itemListData.getName() != null) {
            String itemname = itemListData.getName().toString();
            TextView tvName = (TextView) convertView.findViewById(R.id.tvname);
            tvName.setText(itemname);
        }

        String itemId = itemListData.getItemId();
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivimage);
        // SDK_INT above HONEYCOMB_MR2 (13) means API 14 (Android 4.0) and later, which load through Volley with
        // pic_bg5b as the fallback. Older versions use ShutterbugManager instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (itemListData.getIcon() != null) {
                NetWork.isShowDefaultImage(context, imageView, mImageLoader, itemListData.getIcon(), R.drawable.pic_bg5b);
            } else {
                imageView.setImageResource(R.drawable.pic_bg5b);
            }
        } else {
            if (itemListData.getIcon() != null) {
                // A new ShutterbugManager is made on each bind, and unlike the Volley path no
                // placeholder drawable is passed to it.
                ShutterbugManager shutter = new ShutterbugManager(context);
                shutter.download(itemListData.getIcon(), imageView);
            } else {
                imageView.setImageResource(R.drawable.pic_bg5b);
            }
        }
        return convertView;
    }
}
