/*
 * Turns a list of strings into cards, with each string shown as a card's title. Tapping a card
 * hands that string to FileUtil.copyText with the adapter's context.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.evnotro.wzry.R;
import com.evnotro.wzry.util.FileUtil;

import java.util.ArrayList;

public class TaoCardListAdapter extends ArrayAdapter<String> {

	private Context ctx;
	public ArrayList<String> taoCards;

	public TaoCardListAdapter(Context context, ArrayList<String> DataList) {
		super(context, 0, DataList);
		ctx = context;
		taoCards = DataList;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// 获取数据
		final String data = getItem(position);
		// ViewHolder.get is given the context, the recycled view, the parent, the card layout and
		// the position; the view it holds is what this method returns.
		final ViewHolder viewHolder = ViewHolder.get(ctx, convertView, parent, R.layout.taocard_item, position);
		viewHolder.setText(R.id.tvtitle, data);
		LinearLayout llCard = viewHolder.getView(R.id.llCard);

		llCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null item gives a tappable card that copies nothing.
				if (data != null) {
					new FileUtil().copyText(ctx, data);
				}
			}
		});

		return viewHolder.getConvertView();
	}

}
