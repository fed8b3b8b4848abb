/*
 * Grid adapter for video entries. Each cell shows a title cut to 24 characters, a viewer count,
 * the publish time, the duration, a "最新" tip and a thumbnail. The constructor attaches the click
 * listener to the grid. On Wi-Fi a click opens X5VideoArticleActivity with the entry's numeric id
 * and url. Off Wi-Fi a reminder dialog opens first: its save button does the same launch and its
 * cancel button only closes it. The mDialog field is shared state between the click handler and
 * the dialog's buttons.
 */
package com.evnotro.wzry.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.X5VideoArticleActivity;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class VideoDataListAdapter extends ArrayAdapter<NewsListData> {
    private Context mContext;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    /**
     * Each click off Wi-Fi replaces this with a new dialog; both buttons dismiss whatever it holds
     * when they are tapped.
     */
    private AlertDialog mDialog;

    public VideoDataListAdapter(Context mContext, List<NewsListData> DataList, PullToRefreshGridView mVideoGridListView) {
        super(mContext, 0, DataList);
        this.mContext = mContext;
        // Field initializers run before the constructor body, so listener is already set here.
        mVideoGridListView.setOnItemClickListener(listener);
        mQueue = MainApplication.queue;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取数据
        NewsListData newsListData = getItem(position);
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.gridview_video_item_view, position);
        //设置标题
        String title = newsListData.getTitle();
        // Only titles over 24 characters are cut. A 30-character title shows its first 24 plus
        // "...", while one of exactly 24 is kept whole.
        if (title.length()>24){
            title = title.substring(0,24)+"...";
        }
        viewHolder.setText(R.id.title, title);
        viewHolder.setText(R.id.click, newsListData.getClick()+"人观看");
        String pubtime = newsListData.getPubdate();
        viewHolder.setText(R.id.pubTime, pubtime);
        TextView textView = (TextView) viewHolder.getView(R.id.newtip);
        viewHolder.setText(R.id.tvtime, newsListData.getVideotime());
        // Publish times given in hours get the tip. Other cells hide it with GONE, so it takes no
        // space in the cell.
        if (pubtime.contains("小时")){
            textView.setText("最新");
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
        ImageView imageView = viewHolder.getView(R.id.image);
        //显示图片
        if (newsListData.getLitpic()!=null){
            NetWork.isShowDefaultImage(getContext(),imageView,mImageLoader,newsListData.getLitpic(),R.drawable.iv_video);
        }else{
            imageView.setImageResource(R.drawable.iv_video);
        }

        return viewHolder.getConvertView();
    }

    private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
            if (NetWork.isWifiConnected(getContext())){
                // A click whose id is -1 starts nothing, on this path and in the dialog's save
                // button alike.
                if (id != -1) {
                    NewsListData newsListData = getItem(position);

                    Intent intent = new Intent(getContext(), X5VideoArticleActivity.class);
                    Bundle bundle = new Bundle();
                    // getId must hold a decimal int, or parseInt throws before the activity
                    // starts.
                    bundle.putInt("aid", Integer.parseInt(newsListData.getId()));
                    bundle.putString("url", newsListData.getUrl());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }else{
                // The content view is set after show(), because showing an AlertDialog installs
                // its own layout, which would replace a view set earlier.
                mDialog = new AlertDialog.Builder(getContext()).create();
                mDialog.show();
                Window window = mDialog.getWindow();
                window.setContentView(R.layout.wifi_to_reminber);
                TextView tvsave = (TextView) window.findViewById(R.id.tvsave);
                tvsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        // position and id are final, so this later tap uses the values of the
                        // click that opened the dialog.
                        if (id != -1) {
                            NewsListData newsListData = getItem(position);

                            Intent intent = new Intent(getContext(), X5VideoArticleActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("aid", Integer.parseInt(newsListData.getId()));
                            bundle.putString("url", newsListData.getUrl());
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                });
                TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lp = window.getAttributes();
                // dimAmount 0 leaves the screen behind the dialog undimmed; passing lp to
                // onWindowAttributesChanged applies it to the window that is already shown.
                lp.dimAmount = 0.0f; //设置背景全透明
                mDialog.onWindowAttributesChanged(lp);
                // A tap outside the dialog closes it without launching anything, just as cancel
                // does.
                mDialog.setCanceledOnTouchOutside(true);
            }
        }

    };


}
