/*
 * Fills list rows from Ring_Bean entries: a vote count, lyric text rendered from HTML, and the
 * hero's name and icon looked up by hero id in the hero cache. A "newest" marker is shown when the
 * entry's datetime is later than today's midnight. Both sides of that test are whole seconds,
 * produced by parseStringTime and getTimesMorning. Icons load through a Volley ImageLoader on the
 * application's shared queue.
 */
package com.evnotro.wzry.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.Entity.Ring_Bean;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.BitmapCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TestAdapter extends ArrayAdapter<Ring_Bean> {
    private final LayoutInflater inflater;
    private ImageLoader mImageLoader;
    public List<Ring_Bean> DataList;
    /**
     * Map from hero id to Hero_Bean, used to resolve each row's name and icon.
     */
    private final HashMap<String,Hero_Bean> Hero_Beans;

    public TestAdapter(Context mContext, List<Ring_Bean> DataList, PullToRefreshListView mPullRefreshListView) {
        super(mContext, 0, DataList);
        inflater = LayoutInflater.from(mContext);

        RequestQueue mQueue = MainApplication.queue;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        // The cache is read once, here. A row whose hero is not in it shows no name and no icon.
        Hero_Beans = DataConfig.getHeroFromCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取数据
        Ring_Bean Ring_Bean = getItem(position);
        View rowView = convertView;
        //缓存机制
        if (rowView == null) {
            // Inflated without a parent; every bind below finds its views by id, so fresh and
            // recycled rows are filled the same way.
            rowView = inflater.inflate(R.layout.ringlist_item, null);
            // configure view holder
            ViewCache viewCache = new ViewCache(rowView);
            TextView view = (TextView) rowView.findViewById(R.id.heroname);
            rowView.setTag(viewCache);
        } else {
            ViewCache viewCache = (ViewCache) rowView.getTag();
        }
        TextView zan_num=(TextView) rowView.findViewById(R.id.zan_num);
        Log.e("RING","-------"+Ring_Bean.getVote());
        zan_num.setText(Ring_Bean.getVote());
        TextView comment=(TextView) rowView.findViewById(R.id.comment);
        // The lyric holds HTML, so its tags are rendered as styled text instead of being shown
        // literally.
        comment.setText(Html.fromHtml(Ring_Bean.getLyric()));
        TextView heroname=(TextView) rowView.findViewById(R.id.heroname);
        Hero_Bean hero = Hero_Beans.get(Ring_Bean.getHeroId());
        heroname.setText(hero != null ? hero.getName() : "");
        ImageView gviv_one=(ImageView) rowView.findViewById(R.id.gviv_one);
        ImageView newset = (ImageView) rowView.findViewById(R.id.newest);
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(gviv_one, 0, 0);
        if (hero != null) {
            mImageLoader.get(hero.getImg_icon(), listener);
        } else {
            // Clearing the image stops a recycled row from keeping the previous hero's icon.
            gviv_one.setImageDrawable(null);
        }

        long strtime = parseStringTime(Ring_Bean.getDatetime());
        long mortime = getTimesMorning();
        // Strictly later than midnight shows the marker. An entry at 08:00 today gives a larger
        // value than midnight, so it is visible. An entry from yesterday, or a time that failed to
        // parse and so became 0, hides it.
        if(mortime < strtime){
            newset.setVisibility(View.VISIBLE);
        }else{
            newset.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
    /**
     * 将String时间转换戳为Timestamp型
     * */
    public long parseStringTime(String time) {
        // The pattern reads a date, then the hour of the day with kk, then minutes and seconds,
        // split by dashes, a space and colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");     //24时制
        long l = 0;
        try {
            Date date = sdf.parse(time);
            //单位为毫秒
            long timeStamp = date.getTime();
            // Keeping the first ten digits of a thirteen-digit millisecond value gives seconds;
            // for example 1234567890123 becomes "1234567890".
            String s = String.valueOf(timeStamp).substring(0,10);
            l = Integer.parseInt(s);

        } catch (Exception e) {
            // Any exception, from parsing or from the digit handling, leaves the result at 0.
            e.printStackTrace();
        }
        return l;
    }

    /*
    * 获取今天0点时间戳
    * */
    public long getTimesMorning(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Truncated the same way as in parseStringTime, so the two values compare in the same
        // unit.
        String s = String.valueOf(cal.getTimeInMillis()).substring(0, 10);
        return Integer.parseInt(s);
    }

}
