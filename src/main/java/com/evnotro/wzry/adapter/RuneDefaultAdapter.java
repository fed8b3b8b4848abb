/*
 * Shows a grid of rune images from an array of URLs, with one of three background drawables as the
 * default for each cell. On newer platforms an image loads through a Volley ImageLoader on the
 * app-wide queue with the background as its default, and on older ones a ShutterbugManager
 * downloads it. A null URL shows the background on either path, and addSelected only records a
 * position in selindex.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.cache.ShutterbugManager;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

public class RuneDefaultAdapter extends BaseAdapter {
    private Context context;
    /**
     * The default is picked by position / 10, so this array covers positions 0 through 29.
     */
    public int[] defaultIcon = {R.drawable.fuw_bg1, R.drawable.fuw_bg1a, R.drawable.fuw_bg1b};
    public String[] defaultImage;
    private ImageLoader mImageLoader;

    public  int selindex ;

    public void addSelected(int position){
        selindex = position;
    }

    public RuneDefaultAdapter(Context context, String[] defaultData, GridView gv) {
        this.context = context;
        defaultImage = defaultData;

        // Prepare the ImageLoader on the application-wide Volley queue
        RequestQueue mQueue = MainApplication.queue;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    public int getCount() {
        return defaultImage == null ? 0 : defaultImage.length;
    }

    public Object getItem(int position) {
        return defaultImage[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewCache viewCache;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rune_grid_item, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivimage);


        // every 10 positions share one default background
        int index = position / 10;
        String iconUrl = defaultImage[position];
        Log.e("iconUrl","!"+iconUrl+"~~~~~~~~~~~~");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

            if (iconUrl != null) {
                NetWork.isShowDefaultImage(context, imageView, mImageLoader, iconUrl, defaultIcon[index]);

            } else {
                imageView.setImageResource(defaultIcon[index]);
            }
        } else {
            if (iconUrl != null) {
                // This path takes no default drawable, so here the background appears only when
                // the URL is null.
                ShutterbugManager shutter = new ShutterbugManager(context);
                shutter.download(iconUrl, imageView);
            } else {
                imageView.setImageResource(defaultIcon[index]);
            }
        }
        return convertView;
    }


}
