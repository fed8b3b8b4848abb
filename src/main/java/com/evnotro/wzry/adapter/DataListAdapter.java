/*
 * Binds a list of NewsListData items to news rows, each showing the full title, publish date, a
 * read count and a thumbnail. ArrayAdapter holds the list and supplies getItem. getView fills a
 * list_item_view row through ViewHolder and hands the thumbnail URL to NetWork.isShowDefaultImage
 * together with this adapter's Volley ImageLoader.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.NewsListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.util.List;

public class DataListAdapter extends ArrayAdapter<NewsListData> {

	private Context mContext;
	private ImageLoader mImageLoader;

	public DataListAdapter(Context context, List<NewsListData> DataList,
			PullToRefreshListView mPullRefreshListView) {
		// Resource id 0 is passed because getView builds every row itself and never falls back to
		// ArrayAdapter's own inflation.
		super(context, 0, DataList);
		mContext = context;
		// Each adapter instance creates its own RequestQueue and a new BitmapCache instance for
		// the loader that all of its rows use.
		RequestQueue mQueue = Volley.newRequestQueue(getContext());
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListData newsListData = getItem(position);
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.list_item_view, position);
		viewHolder.setText(R.id.title, newsListData.getFulltitle());
		viewHolder.setText(R.id.pubdate, newsListData.getPubdate());
		// The click count is joined to a fixed suffix, so a count of 25 shows as 25人阅读.
		viewHolder.setText(R.id.click, newsListData.getClick()+"人阅读");
		ImageView imageView = viewHolder.getView(R.id.image);
		// A null thumbnail URL skips the network call and sets li_pic1 directly; the same drawable
		// is the fallback handed to the loader.
		if (newsListData.getLitpic() != null) {
			NetWork.isShowDefaultImage(getContext(), imageView, mImageLoader,
					newsListData.getLitpic(), R.drawable.li_pic1);			
		} else {
			imageView.setImageResource(R.drawable.li_pic1);
		}
		return viewHolder.getConvertView();
	}
}
