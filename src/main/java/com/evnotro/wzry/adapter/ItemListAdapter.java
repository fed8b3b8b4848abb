/*
 * Backs a grid of items in which each cell shows a name, a price and an icon, and keeps up to six
 * chosen item ids in the seleteds slots. Callers change those slots with addSelected,
 * removeSelected and cleanSelected, and they flip isEdit. getView reads both on every bind, so a
 * change shows only once the grid is redrawn. Names longer than four characters get smaller top
 * margins on the name and price rows. A cell whose id sits in a slot gets the selected background
 * instead of the normal or edit one, and icons load through a Volley ImageLoader on the app-wide
 * queue.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader mImageLoader;
    public List<ItemListData> listDatas;
    public List<String> selectedItem = new ArrayList<String>();
    //对应6格装备
    public String[] seleteds = {"", "", "", "", "", ""};
    /**
     * When true, cells that are not selected show the iviseditbg overlay.
     */
    public boolean isEdit;

    public ItemListAdapter(Context context, List<ItemListData> DataList, PullToRefreshGridView mItem) {
        mContext = context;
        listDatas = DataList;
        isEdit = false;
        // Prepare the ImageLoader
        RequestQueue mQueue = MainApplication.queue;
        // The app's shared Volley queue, with BitmapCache as the loader's cache.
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

    //添加装备到6格显示列表，如果为空格，就可以添加
    public void addSelected(String itemId) {
        //判断如果该条目内容为未选，就可以添加，否则不可以
        for (int i = 0; i < 6; i++) {
            // Takes the first free slot, so slot order follows the order of additions. With all
            // six slots filled the id is not stored, and an id already present can be added again
            // into a second slot.
            if (seleteds[i].isEmpty()) {
                seleteds[i] = itemId;
                break;
            }
        }
    }

    //还原6格装备的数据
    public void cleanSelected() {
        for (int i = 0; i < 6; i++) {
            seleteds[i] = "";
        }
    }

    //根据点击的id删除对应的装备
    public void removeSelected(String itemId) {
        // Frees the first of the six slots that holds exactly itemId.
        for (int i = 0; i < 6; i++) {
            // With duplicates only the earliest copy is cleared, and any later copy keeps the item
            // marked as selected.
            if (seleteds[i].equals(itemId)) {
                seleteds[i] = "";
                break;
            }
        }
        Log.e("item", "点击删除后长度:" + selectedItem.size());
        for (int i = 0; i < selectedItem.size(); i++) {
            Log.e("item", "目前存在:" + selectedItem.get(i));
        }
    }

    /**
     * check the given item is in the 6 selected slots or not?
     *
     * @param itemId
     * @return true:is selected
     */

    public boolean isItemSelected(String itemId) {
        boolean isExist = false;
        for (int i = 0; i < 6; i++) {
            // Linear scan over the six slots; an empty itemId matches any free slot.
            if (seleteds[i].equals(itemId)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListData itemListData = getItem(position);
        final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_grid_item_view, position);
        String itemname = itemListData.getName().toString();
        if (!itemname.isEmpty()) {
            TextView tvName = viewHolder.getView(R.id.tvname);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
            // A name of four characters or fewer gets a 13 px top margin that pushes it down,
            // while a longer one sits flush at the top; for example, a three-character name gets
            // top margin 13 and a six-character one gets 0.
            if (itemname.length() > 4) {
                params.setMargins(0, 0, 0, 0);//用来设置文本相对于左上角控件的位置的
                tvName.setLayoutParams(params);
            } else {
                params.setMargins(0, 13, 0, 0);//用来设置文本相对于左上角控件的位置的
                tvName.setLayoutParams(params);
            }
            tvName.setText(itemname);
        }
        String itemId = itemListData.getItemId();
        String price = itemListData.getPrice();
        //修改代币图片的位置，布局不一样，距离有区别，使用代码调节下。
        ImageView ivmoney = viewHolder.getView(R.id.ivmoney);

        TextView tvMoney = viewHolder.getView(R.id.tvmoney);
        RelativeLayout.LayoutParams tvparams = (RelativeLayout.LayoutParams) tvMoney.getLayoutParams();
        RelativeLayout.LayoutParams ivparams = (RelativeLayout.LayoutParams) ivmoney.getLayoutParams();
        // The same length test moves the price text and the coin icon together: top margin 0 for
        // long names and 10 for short ones, with the text always 8 px to the right.
        if (itemname.length() > 4) {
            tvparams.setMargins(8, 0, 0, 0);//用来设置文本相对于左上角控件的位置的
            tvMoney.setLayoutParams(tvparams);

            ivparams.setMargins(0, 0, 0, 0);
            ivmoney.setLayoutParams(ivparams);
        } else {
            tvparams.setMargins(8, 10, 0, 0);//用来设置文本相对于左上角控件的位置的
            ivparams.setMargins(0, 10, 0, 0);
            tvMoney.setLayoutParams(tvparams);
            ivmoney.setLayoutParams(ivparams);
        }

        tvMoney.setText(price);
        //set edit mode and not selected is show
        ImageView ivbg = viewHolder.getView(R.id.ivbg);
        ImageView iviseditbg = viewHolder.getView(R.id.iviseditbg);

        if (isEdit) {
            iviseditbg.setVisibility(View.VISIBLE);
        } else {
            iviseditbg.setVisibility(View.GONE);
        }

        ImageView iveditbg = viewHolder.getView(R.id.iveditbg);
        // Runs after the edit-mode check so that a selected cell wins: it shows iveditbg, hides
        // the plain background, and hides the edit overlay even while isEdit is true.
        if (isItemSelected(itemId)) {
            iveditbg.setVisibility(View.VISIBLE);
            ivbg.setVisibility(View.INVISIBLE);
            iviseditbg.setVisibility(View.GONE);
        } else {
            iveditbg.setVisibility(View.INVISIBLE);
            ivbg.setVisibility(View.VISIBLE);
        }

        ImageView imageView = viewHolder.getView(R.id.ivimage);
        // Without an icon URL the cell shows the pic_bg5b placeholder directly; with one,
        // NetWork.isShowDefaultImage gets the same drawable as its default.
        if (itemListData.getIcon() != null) {
            NetWork.isShowDefaultImage(mContext, imageView, mImageLoader, itemListData.getIcon(), R.drawable.pic_bg5b);
        } else {
            imageView.setImageResource(R.drawable.pic_bg5b);
        }
        return viewHolder.getConvertView();
    }
}
