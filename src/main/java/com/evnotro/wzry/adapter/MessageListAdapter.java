/*
 * Binds message entries to list rows that show time, title and content, plus an optional thumbnail
 * and read button. The thumbnail and button appear only when the entry has both a picture URL and
 * a link URL. Tapping the button routes by the entry's type: type "1" opens BoonDetailActivity
 * with the mid as "id", and type "2" opens ArticleActivity with the mid as an int "aid" along with
 * the url. Either type falls back to an ACTION_VIEW intent on the link when mid is "0" or empty.
 * Thumbnails load through a Volley ImageLoader on a queue owned by this adapter.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.ArticleActivity;
import com.evnotro.wzry.BoonDetailActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.MessageListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.Log;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.Utility;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Remember our context so we can use it when constructing views.
     */
    private Context mContext;
    private ImageLoader mImageLoader;
    public List<MessageListData> listDatas;

    public MessageListAdapter(Context contxt, List<MessageListData> dataList, PullToRefreshListView mPullRefreshListView) {
        mContext = contxt;
        listDatas = dataList;
        RequestQueue mQueue = Volley.newRequestQueue(mContext);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return listDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the adapter gives no per-row ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Held final so the click listener built below captures this row's entry; the listener is
        // replaced on every bind, so a recycled row does not act on the entry it showed before.
        final MessageListData listData = listDatas.get(position);

        final ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
                parent, R.layout.list_message_view, position);
        viewHolder.setText(R.id.tvtime, listData.getTime());
        viewHolder.setText(R.id.tvtitle, listData.getTitle());
        viewHolder.setText(R.id.tvcontent, listData.getContent());
        //当图片存在时，添加上我们获取链接的文本，这样就可以区分内容。
        View tV_sera = viewHolder.getView(R.id.tv_sera);
        ImageView ivlitpic = viewHolder.getView(R.id.ivlitpic);
        RelativeLayout rlread = viewHolder.getView(R.id.rlread);

        // Both URLs must be non-null; if either one is empty, the row shows only its text and no
        // click handler is set on this bind.
        if (listData.getLitpic().isEmpty() || listData.getLinkurl().isEmpty()) {
            ivlitpic.setVisibility(View.GONE);
            rlread.setVisibility(View.GONE);
        } else {
            ivlitpic.setVisibility(View.VISIBLE);
            tV_sera.setVisibility(View.GONE);

            NetWork.isShowDefaultImage(mContext, ivlitpic, mImageLoader, listData.getLitpic(), R.drawable.hero_bg2);

            rlread.setVisibility(View.VISIBLE);

            rlread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //有链接时点击根据类型跳转：活动详情、攻略或链接
                    if (listData.getType().contains("1")) {
                        //需要跳转到BoonDetailActivity
                        if (!"0".equals(listData.getMid()) && !listData.getMid().isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", listData.getMid());
                            Utility.jumpIntentData(mContext, BoonDetailActivity.class, bundle);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(listData.getLinkurl()));
                            mContext.startActivity(i);
                        }

                    } else if (listData.getType().contains("2")) {
                        //需要跳转到H5攻略界面
                        Log.e("sss", "come,,,,,,,,,,," + listData.getMid());
                        if (!"0".equals(listData.getMid()) && !listData.getMid().isEmpty()) {
                            Bundle abundle = new Bundle();
                            // The mid must be a decimal integer here; a value like "12a" makes
                            // Integer.parseInt throw NumberFormatException inside onClick.
                            abundle.putInt("aid", Integer.parseInt(listData.getMid()));
                            abundle.putString("url", listData.getLinkurl());
                            Utility.jumpIntentData(mContext, ArticleActivity.class, abundle);
                        } else if (!listData.getLinkurl().isEmpty()) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(listData.getLinkurl()));
                            mContext.startActivity(i);
                        }
                    }
                }
            });
        }
        return viewHolder.getConvertView();
    }
}
