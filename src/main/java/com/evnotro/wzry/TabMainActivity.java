/*
 * Hosts the app's five main tabs in a pager with an indicator bar, and overlays a Baidu banner ad
 * just above that bar. On creation it reads the "from" extra to pick the starting tab and
 * "intent_int_index" to pass into the news tab. It also checks for updates and sets up Umeng
 * feedback and push. Fragments switch tabs through the CallDataListener method call. Leaving with
 * back takes two presses within 2000 ms, tracked by the static isExit flag, which mHandler clears.
 */
package com.evnotro.wzry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ssp.mobile.AdBaiduLayout;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.fragment.BoonFragment;
import com.evnotro.wzry.fragment.FindFragment;
import com.evnotro.wzry.fragment.MainFragment;
import com.evnotro.wzry.fragment.MyFragment;
import com.evnotro.wzry.fragment.NewsFragment;
import com.evnotro.wzry.util.PreferencesUtils;
import com.evnotro.wzry.util.UpdateManager;

import java.util.List;

public class TabMainActivity extends FragmentActivity implements  CallDataListener{
	private static final String TAG =TabMainActivity.class.getSimpleName();
    private IndicatorViewPager indicatorViewPager;
	public Indicator indicator;
	public SViewPager viewPager;
	private CallDataListener cListener;
	private UpdateManager mUpdateManager;
	//umeng
	private FeedbackAgent fb;
	private long firstTime;
	
	/**
	 * Static, so every instance shares it. It is true only during the 2000 ms window that follows
	 * a first back press.
	 */
	private static boolean isExit = false;
	private int from=0;
	private int postion=0;
	/**
	 * Taken from the launching intent and handed to the news tab in its arguments.
	 */
	private int subindex=0;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_tabmain);
		viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
        indicator = (Indicator) findViewById(R.id.tabmain_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        from=getIntent().getIntExtra("from", 0);
        subindex=getIntent().getIntExtra("intent_int_index", 0);
        Log.e("tab", "现在的值是:"+from);
        // Tab 0 is already shown by default, so only a positive "from" value moves the pager.
        if(from>0){
        	indicatorViewPager.setCurrentItem(from, true);
        }
        indicatorViewPager.setPageOffscreenLimit(0);
        
        mUpdateManager = new UpdateManager(this);
        mUpdateManager.checkUpdateInfo();
   
        setUpUmengFeedback();
        
        //bd ad
        RelativeLayout layout=new RelativeLayout(this);
        // addContentView layers this full-screen RelativeLayout over the tab layout, so the banner
        // floats above the pages instead of taking space from them.
        addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        AdBaiduLayout baidulayout=new AdBaiduLayout(this, "YOUR_BAIDU_BANNER_AD_ID");
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int buttom=MainFragment.dip2px(this,48);//tab标签的高度
        // The bottom margin equals the tab bar's height, so the bottom-aligned banner sits right
        // on top of the tabs.
        layoutParams.setMargins(0, 0, 0, buttom);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(baidulayout,layoutParams);
	}


	/**
	 * tabNames and tabIcons run in parallel: index i gives the label and the selector drawable for
	 * tab i. getCount takes its size from tabNames.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    	private String[] tabNames = {"主页","资讯","发现","福利","我的"};
    	private LayoutInflater inflater;
    	private int[] tabIcons={R.drawable.maintab_1_selector,R.drawable.maintab_2_selector,R.drawable.maintab_3_selector,R.drawable.maintab_4_selector,R.drawable.maintab_5_selector};
    	
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
            
        }
        
        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A given convertView is reused; otherwise tab_main is inflated, and its root must be
            // a TextView for the cast to succeed.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            }
            textView.setText(tabNames[position]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position],0,0);
            return textView;
        }
        

        
        @Override
        public Fragment getFragmentForPage(int position) {
        	LazyFragment mFragment=null;
        	switch (position) {
			case 0:
				// MainFragment takes its argument as a string, which is "0~" here.
				mFragment=MainFragment.newInstance(position+"~");
				
				break;
			case 1:
				mFragment=NewsFragment.newInstance(position);
				// This bundle becomes the news fragment's arguments, carrying its tab label and
				// the subindex from the launching intent.
				Bundle b=new Bundle();
				b.putString("intent_String_tabname", tabNames[position]);
				b.putInt("intent_int_index", subindex);//inner id, used to enter the detail
				mFragment.setArguments(b);
				break;
			case 2:
				mFragment=FindFragment.newInstance(position);
				break;
			case 3:
				mFragment=BoonFragment.newInstance(position);
				break;
			case 4:
				mFragment=MyFragment.newInstance(position);
				break;
			default:
				break;
			}
            return mFragment;
        }

    }


	@Override
	public void call(int intdex,int pos) {
		Log.e("test", "call由Fragment传输过来的信息"+intdex+"pos"+pos);
		postion=pos;
		indicatorViewPager.setCurrentItem(intdex, true);
		
	}


	@Override
	public void callRune(List<RuneListData> runeList, int id) {
		Log.e("test", "callRune由Fragment传输过来的信息");
	}

	 /**
	  * Syncs feedback conversations and turns on audio feedback and feedback push. It then enables
	  * Umeng push unless the isPush preference is false; a missing value counts as true.
	  */
	 private void setUpUmengFeedback() {
			
			fb = new FeedbackAgent(this);
			fb.sync();// 同步对话
					
			fb.openAudioFeedback();
			fb.openFeedbackPush();
			
			//set push
			if(PreferencesUtils.getBoolean(getApplicationContext(),"isPush", true)){
				PushAgent.getInstance(this).setDebugMode(false);
				PushAgent.getInstance(this).enable();
			}
			
			// Runs updateUserInfo on a new thread so that sending contact info to the Umeng server
			// stays off the UI thread.
			new Thread( new Runnable(){
					
				@Override
				public void run() {
					// 这行代码是向Umeng的服务器提交你在反馈里面设置的联系方式.
					fb.updateUserInfo();
					
				}
				
			 }).start();
		}
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// exit() handles back, and the method returns false for it. Every other key gets the
			// default handling.
			boolean retVal = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exit();
				retVal=false;
				break;

			default:
				retVal = super.onKeyDown(keyCode, event);
				break;
			}
			return retVal;
		}
		
		/**
		 *退出程序 
		 */
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isExit = false; 
			}
		};
		
		/**
		 * For example, a press at 0 ms sets isExit and shows the toast. A second press at 1500 ms
		 * goes to the home screen and finishes this activity. A press at 2500 ms instead finds
		 * isExit cleared and starts the cycle again.
		 */
		private void exit(){
			if (!isExit) {  
	            isExit = true;  
	            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	            mHandler.sendEmptyMessageDelayed(0, 2000);  
	        } else {  
	            Intent intent = new Intent(Intent.ACTION_MAIN);  
	            intent.addCategory(Intent.CATEGORY_HOME);    
	            startActivity(intent);  
	            finish();  
	        }  
		}
}
