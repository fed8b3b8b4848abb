/*
 * Shows a fixed array of image URLs as a grid in which an empty string marks an empty cell. A
 * non-empty entry loads through a Volley ImageLoader with pic_bg52 as its default and shows the
 * iveditbg marker. An empty entry shows pic_bg52 with the marker hidden, and a null array gives an
 * empty grid.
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
import com.evnotro.wzry.util.NetWork;

public class ItemSelectedAdapter extends BaseAdapter {
    private Context context;
    public String[] defaultIcon;
    private ImageLoader mImageLoader;

    public ItemSelectedAdapter(Context context, String[] defaultData, GridView gv) {
        this.context = context;
        defaultIcon = defaultData;

        // Prepare the ImageLoader
        RequestQueue mQueue = Volley.newRequestQueue(context);
        // Each adapter builds its own request queue from the context instead of using the app-wide
        // one.
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    public int getCount() {
        return defaultIcon == null ? 0 : defaultIcon.length;
    }

    public Object getItem(int position) {
        return defaultIcon[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewCache viewCache;
        // Inflates a row only when no recycled view is offered; the ViewCache tag is attached
        // here, but the views below are still found with findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_item_grid_selected, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }


        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivimage);
        ImageView iveditbg = (ImageView) convertView.findViewById(R.id.iveditbg);
        String imageUrl = defaultIcon[position];

        // Entries must be non-null, since the empty string is what selects the placeholder branch.
        if (!imageUrl.isEmpty()) {
            NetWork.isShowDefaultImage(context, imageView, mImageLoader, imageUrl, R.drawable.pic_bg52);
            iveditbg.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageResource(R.drawable.pic_bg52);
            iveditbg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


}
