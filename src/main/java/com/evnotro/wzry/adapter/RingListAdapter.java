/*
 * Lists ringtone entries with their vote count, lyric text, hero name and icon, and a "newest"
 * tag. Hero details come from a map that is read once from DataConfig's cache and looked up by the
 * entry's hero id. The tag appears when the entry's datetime, turned into epoch seconds by
 * parseStringTime, falls after the start of today as given by getTimesMorning. Both methods cut a
 * millisecond timestamp down to its first ten digits to get seconds.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.Entity.Ring_Bean;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RingListAdapter extends ArrayAdapter<Ring_Bean> {
	public List<Ring_Bean> DataList;// 数据源
	private Context mContext;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	/**
	 * Read once in the constructor. Heroes missing from it show no name and the placeholder icon.
	 */
	private final HashMap<String, Hero_Bean> Hero_Beans;

	public RingListAdapter(Context context, List<Ring_Bean> DataList,
                           PullToRefreshListView mPullRefreshListView) {
		super(context, 0, DataList);
		mContext = context;
		// Prepare the ImageLoader
		mQueue = MainApplication.queue;
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// first get the hero list cache
		Hero_Beans = DataConfig.getHeroFromCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Ring_Bean ringBean = getItem(position);// 数据源bean
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.ringlist_item, position);
		if (ringBean != null) {

			viewHolder.setText(R.id.zan_num, ringBean.getVote());
			// The lyric is stored as HTML, and fromHtml strips the markup so the row shows plain
			// text.
			String content = Html.fromHtml(ringBean.getLyric()).toString();
			viewHolder.setText(R.id.comment, content);
			if (Hero_Beans.get(ringBean.getHeroId()) != null) {
				viewHolder.setText(R.id.heroname, Hero_Beans.get(ringBean.getHeroId())
						.getName());
				// 设置图片
				ImageView gviv_one = viewHolder.getView(R.id.gviv_one);
				String heroImage = Hero_Beans.get(ringBean.getHeroId()).getImg_icon();
				// A hero found in the map but without an icon URL still gets the li_pic2
				// placeholder.
				if (heroImage != null) {
					NetWork.isShowDefaultImage(getContext(),
							gviv_one, mImageLoader, heroImage, R.drawable.li_pic2);
				} else {
					gviv_one.setImageResource(R.drawable.li_pic2);
				}

			} else {
				viewHolder.setText(R.id.heroname, "");
				((ImageView) viewHolder.getView(R.id.gviv_one)).setImageResource(R.drawable.li_pic2);
			}
			// setNewestTagView
			ImageView newest = viewHolder.getView(R.id.newest);
			long strtime = parseStringTime(ringBean.getDatetime());
			long mortime = getTimesMorning();
			// Only times strictly after midnight count as new, so an entry stamped exactly at
			// midnight, or one whose date failed to parse to 0, keeps the tag hidden.
			if (mortime < strtime) {
				newest.setVisibility(View.VISIBLE);
			} else {
				newest.setVisibility(View.INVISIBLE);
			}
		}
		return viewHolder.getConvertView();
	}
 
	/*
	 * 解析日期为int数值的秒钟；
	 */ 
	public long parseStringTime(String time) {// 字符串转换为秒钟数值
		// Here kk is the 1–24 hour field, so input must follow yyyy-MM-dd kk:mm:ss; any failure is
		// caught and the method returns 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		Date date;
		long l = 0;
		try {
			date = sdf.parse(time);
			long timeStamp = date.getTime();
			// Keeps the first ten digits of the millisecond value, so 1234567890123 becomes
			// 1234567890, which is the same as dividing by 1000 while the value has 13 digits.
			l = Integer.parseInt(String.valueOf(timeStamp).substring(0, 10));
			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/*
	 * 获取今天零点的时间戳
	 */
	public long getTimesMorning() {
		// Uses the device's default time zone, so "today" starts at local midnight. Clearing hour,
		// minute, second and millisecond leaves that instant, and the same ten-digit cut turns it
		// into seconds.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return Integer
				.parseInt(String.valueOf(cal.getTimeInMillis()).substring(0, 10));
	}

}
