/*
 * Shows gift entries as rows with a title and a ProgressWheel whose text, colors and progress show
 * one of three states: already claimed, 淘号 or 领号. getView picks the state from getIsgetkanum and
 * getTao. It also attaches a click handler that puts the gift id in a Bundle and opens
 * BoonDetailActivity through Utility.jumpIntentData. The list given to the constructor is kept by
 * reference, so the caller's later changes show once the adapter is notified.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.BoonDetailActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.GiftListData;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.ProgressWheel;

import java.util.List;

public class GiftListAdapter extends BaseAdapter{

    private Context mContext;
    private List<GiftListData> giftList;

    public GiftListAdapter (Context context, List<GiftListData> DataList,
                            PullToRefreshListView mListView) {
        mContext = context;
        giftList = DataList;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so a null list throws here.
        return giftList.size();
    }

    @Override
    public GiftListData getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftListData giftListData = getItem(position);
            ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.lv_boon_item_view, position);
            viewHolder.setText(R.id.title, giftListData.getTitle());


                ProgressWheel pwgift = viewHolder.getView(R.id.pwgift);
                // The order of the checks matters: a getIsgetkanum of 1 wins even when getTao also
                // contains a 1. Every branch sets the text, the progress and all three colors,
                // because the row view may be a reused one that still carries the previous row's
                // look.
                if(giftListData.getIsgetkanum()==1){//说明已经领取了
                    String text = "已领";
                    pwgift.setProgress(360);
                    pwgift.setText(text);
                    pwgift.setRimColor(0xFFFCF200);
                    pwgift.setBarColor(0xFFFCF200);
                    pwgift.setTextColor(0xFFFCF200);
                    Log.e("gift","已领");
                }else {
                    Log.e("boon", "-------name:" + giftListData.getTitle() + "statsu:" + giftListData.getTao());
                    // contains matches any getTao string that holds a 1, such as 1 or 10; a null
                    // getTao throws here.
                    if (giftListData.getTao().contains("1")) {
                        String text = "淘号";
                        pwgift.setProgress(360);
                        pwgift.setRimColor(0xFF0FBFCC);
                        pwgift.setBarColor(0xFF0FBFCC);
                        pwgift.setTextColor(0xFF0FBFCC);
                        pwgift.setText(text);
                        Log.e("gift","去掏");
                    } else {
                        String text = "领号";
                        pwgift.setText(text);
                        pwgift.setTextColor(0xFFFEB800);
                        pwgift.setBarColor(0xFFFEB800);
                        pwgift.setRimColor(0xFF000000);
                        // Only this state draws partial progress. It takes getGiftCircle truncated
                        // to an int, so 187.9 becomes 187.
                        pwgift.setProgress((int) giftListData.getGiftCircle());
                        Log.e("gift","未领");
                    }
                }

        View rlBoon = viewHolder.getView(R.id.rlBoon);
            // A new listener replaces the old one each time the row is bound, so a reused row
            // always opens the gift it now shows.
            rlBoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftListData != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", giftListData.getId());//传递Gift ID
                        Utility.jumpIntentData(mContext,
                                BoonDetailActivity.class, bundle);

                    }
                }

            });

        return viewHolder.getConvertView();
    }
}
