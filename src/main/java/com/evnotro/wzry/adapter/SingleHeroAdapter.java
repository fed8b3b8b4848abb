/*
 * Shows a hero's skills as rows of skill_list_item with name, detail, comment text and an icon.
 * Data arrives through setData, which swaps the list and triggers a redraw; until then the adapter
 * reports no rows. Row views are obtained and filled through the ViewHolder helper. Icons go to
 * NetWork with a Volley ImageLoader over the shared MainApplication.queue.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.Entity.SkillBean;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class SingleHeroAdapter extends BaseAdapter {

	private List<SkillBean> mList;
	private Context mContext;
	private final RequestQueue queue;
	private final ImageLoader mImageLoader;

	public SingleHeroAdapter(Context context) {
		mContext = context;
		queue = MainApplication.queue;
		mImageLoader = new ImageLoader(queue, new BitmapCache());
	}

	/**
	 * The list is held by reference, not copied, so later changes to it need another setData or
	 * notifyDataSetChanged to show.
	 */
	public void setData(List<SkillBean> mlist) {
		this.mList = mlist;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mList is non-null here because getCount returns 0 before setData, so no row is requested
		// until then.
		SkillBean skillBean = mList.get(position);
		// ViewHolder.get receives the recycled convertView, and the view returned at the end comes
		// from the same holder.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
                                 R.layout.skill_list_item, position);
		viewHolder.setText(R.id.tv_skill_2, skillBean.getName());
		viewHolder.setText(R.id.tv_skillone_con2, skillBean.getDetail());
		viewHolder.setText(R.id.tv_context,skillBean.getComment());
		
		ImageView	imageView = (ImageView) viewHolder.getView(R.id.iv_skilltwo);
		
		if (skillBean.getIcon() != null) {
			NetWork.isShowDefaultImage(mContext, imageView, mImageLoader, skillBean.getIcon(), R.drawable.pic_bg5b);
		} else {
			imageView.setImageResource(R.drawable.pic_bg5b);
		}

		return viewHolder.getConvertView();
	}
}
