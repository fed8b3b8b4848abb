/*
 * Drives a rune-plan editor with 30 slots: blue slots 0-9, green 10-19 and red 20-29. Three tabbed
 * RuneFragment pages report picks through callRune, which drops each rune into the first free slot
 * of its colour and adds its compose value to the shown total. Tapping a filled slot in gvrune
 * removes it, and the reset dialog clears every slot. When the RuneResultFragment tab has reported
 * itself visible through callBackShow, every change is pushed to it. saveRune posts the slot ids
 * to the strategy service, and the returned id unlocks the share options in the popup menu.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.adapter.HeroListAdapter;
import com.evnotro.wzry.adapter.RuneDefaultAdapter;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.RuneDataListener;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.common.SerializableRune;
import com.evnotro.wzry.fragment.RuneFragment;
import com.evnotro.wzry.fragment.RuneResultFragment;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.SessionManager;
import com.evnotro.wzry.view.CustomPopup;
import com.evnotro.wzry.view.CustomPopup.PopWindowListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the rune fragments (CallDataListener), for the result fragment
 * (RuneDataListener) and for taps on the slot grid.
 */
public class RuneActivity extends FragmentActivity implements CallDataListener, 
											RuneDataListener, OnItemClickListener {
	private EditText etname;
	public Indicator indicator;
	private GridView gvrune;

	private ImageLoader mImageLoader;
	private ProgressDialog mProDialog;
	private AlertDialog mDialog;
	
	private AlertDialog sDialog;
	
	private LayoutInflater inflate;
	private ImageView ivback;
	private ImageView ivfx;
	private ImageView ivchange;
	private ImageView ivreset;
	private ImageView ivsave;

	private CustomPopup mPopWindow;
	
	private GridView gvhero;//显示英雄的gridview
	private AlertDialog hDialog;
	private List<Hero_Bean> heroList;
	private HeroListAdapter heroListAdapter;
	/**
	 * Running compose sum. callRune and onItemClick rebuild it from the number shown in tvcompose,
	 * so that text and this field must stay in step.
	 */
	private int total;
	private TextView tvcompose;
	private ImageView image;
	public ViewPager viewPager;
	
	public RuneResultFragment resultFragment;
	private RuneDefaultAdapter runeAdapter;
	private CallDataListener cListener;
	private RuneDataListener cRuneListener;
	private CallDataListener mCallback;
	
	/**
	 * Set only through callBackShow; while false, slot changes are not pushed to cRuneListener.
	 */
	private boolean isResultFragment = false;
	/**
	 * These three structures run in parallel by slot index: icon URL, rune id and full rune record
	 * for the same slot. An empty string, or a null record, marks a free slot.
	 */
	private String[] defaultImage   = new String[30];
	private String[] defaultPositonRuneId= new String[30];
	// 定义一个符文列表变量
	private List<RuneListData> resultRuneListData = new ArrayList<RuneListData>();

	private String heroId = "";
	private String heroImage = "";
	
	private Handler messageHandler;
	
	private RequestQueue queue;
	private String from = "null";
	private IndicatorViewPager indicatorViewPager;
	private SessionManager session;
	private String uid;// 声明客户id
	private String userName;// 声明客户名称
	private String runeName;
	/**
	 * Server id of the last successful save. It stays empty until a save response arrives, and
	 * both share actions refuse to run while it is empty.
	 */
	private String saveRuneId = "";
	private String [] runePosition;
	String[] xin;
	// 管理弹出框
	private CustomPopup.PopWindowListener mPopListener = new PopWindowListener() {

		// pos follows the order of the labels added when the popup is built in the click listener:
		// share, share to library, my plans, other plans, cancel.
		@Override
		public void onPopSelected(int pos) {
			switch (pos) {
			case 0:
				// Sharing needs a server id, so the plan must have been saved earlier in this
				// activity.
				if(saveRuneId.isEmpty()){
					Toast.makeText(RuneActivity.this, "请先保存铭文后再分享！", Toast.LENGTH_LONG).show();
				}else {
					Intent pintent = new Intent(getApplicationContext(),RunePlanActivity.class);//分享
	    			pintent.putExtra("flag", "show");
	    			pintent.putExtra("id", saveRuneId);
	    			pintent.putExtra("from", "share");
	    			startActivity(pintent);
				}
				
				break;
			case 1://分享到助手库
				if(saveRuneId.isEmpty()){
					Toast.makeText(RuneActivity.this, "请先保存铭文后再分享！", Toast.LENGTH_LONG).show();
				}else {
					// isshow 1 resends the plan with saveRuneId, so the existing saved plan is
					// published rather than a new one created.
					saveRune(1);
				}
				
				break;
			case 2:// 我的铭文
				// checkLogin refreshes uid before it is put in the intent, and opens the login
				// screen instead when no account is stored.
				if(checkLogin()){
					Intent myintent = new Intent(getApplicationContext(),RuneListActivity.class);
					myintent.putExtra("flag", "myshow");
	    			myintent.putExtra("name", "我的铭文");
	    			myintent.putExtra("id", saveRuneId);
	    			myintent.putExtra("uid", uid);
	    			startActivity(myintent);
				}
				
				break;
			case 3:// 其它网友铭文
				Intent ointent = new Intent(getApplicationContext(),RuneListActivity.class);
    			ointent.putExtra("flag", "othershow");
    			ointent.putExtra("name", "铭文攻略");
    			startActivity(ointent);
				break;
			case 4:
				// Cancel only hides the popup; the instance is kept and reused on the next menu
				// tap.
				mPopWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shared by the six header buttons that initListener registers; the image and the change
	 * button both open the hero picker.
	 */
	private final OnClickListener listener = new OnClickListener() {

		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:// 关闭按钮
				finish();
				break;
			case R.id.ivfx:// 铭文方案菜单
				// The popup is built once and reused, so its items and listener are attached only
				// on the first tap.
				if (mPopWindow == null) {
					mPopWindow = new CustomPopup(getApplicationContext());
					List<String> list = new ArrayList<String>();
					list.add("分享当前方案");
					list.add("分享到王者荣耀助手库");
					list.add("查看我的方案");
					list.add("查看其它方案");
					list.add("取消");

					mPopWindow.initPopItem(list);
					mPopWindow.setPopListener(mPopListener);
				}
				mPopWindow.show(v);
				break;
			case R.id.image://选择英雄
				showHeroDialog(v);
				break;
			case R.id.ivchange://选择英雄
				showHeroDialog(v);
				break;
			case R.id.ivreset://重置铭文
				
				showResetDialog(v);
				break;
			case R.id.ivsave://保存铭文
				// The checks run in order: login first, then a hero, then at least one rune; only
				// then is the name dialog shown.
				if(checkLogin()){
					if(heroId.isEmpty()){
						Toast.makeText(RuneActivity.this, "请先选择英雄！", Toast.LENGTH_LONG).show();
					}else if(TextUtils.join("", defaultPositonRuneId).isEmpty()){
						Toast.makeText(RuneActivity.this, "请先选择铭文！", Toast.LENGTH_LONG).show();
					}else {
						showSaveDialog(v);
					}
				}
				
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up in initView before initData, which writes to image, tvcompose and
		// gvrune; listeners attach last, once all views exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rune);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		queue = MainApplication.queue;
		mImageLoader = new ImageLoader(queue, new BitmapCache());
    	Bundle bundle = getIntent().getExtras();
    	
    	from = bundle.getString("from","null");
    	
		session = new SessionManager(getApplicationContext());
		resultFragment = new RuneResultFragment();
		initView();
		getUserInfo();
		initData();
		initListener();
		try {
			// The result page reuses this single fragment instance, so slot updates sent through
			// cRuneListener reach the page the pager shows.
			cRuneListener =  (RuneDataListener) resultFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("resultFragment must implement OnHeadlineSelectedListener");
        }
		
		viewPager = (ViewPager)findViewById(R.id.tab_viewPager);
		indicator = (Indicator) findViewById(R.id.tab_indicator);
		float unSelectSize = 14;
		float selectSize = 16;

		int selectColor = getResources().getColor(R.color.white);
		int unSelectColor = getResources().getColor(R.color.runenv);
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
		// With four pages, a limit of 4 keeps every page alive, so the result fragment is not
		// destroyed when the user moves to another tab.
		viewPager.setOffscreenPageLimit(4);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

		inflate = LayoutInflater.from(getApplicationContext());

		
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		DataConfig.isdownData(queue,getApplicationContext());
	}
	
	

	public void initView(){
		ivback = (ImageView)findViewById(R.id.ivback);//返回
		ivfx = (ImageView)findViewById(R.id.ivfx);//选择铭文方案
		image = (ImageView)findViewById(R.id.image);
		ivchange = (ImageView)findViewById(R.id.ivchange);
		ivreset = (ImageView)findViewById(R.id.ivreset);
		ivsave = (ImageView)findViewById(R.id.ivsave);
		gvrune = (GridView)findViewById(R.id.gvrune);
		tvcompose = (TextView)findViewById(R.id.tvcompose);
	}
	
	
	/**
	 * Refreshes the cached rune dictionary when needed, clears all slots, then fills them from the
	 * intent when the activity was opened to show a saved plan.
	 */
	@SuppressWarnings("unchecked")
	public void initData(){
		Boolean flag = false;
		// The current time is converted to seconds and compared with the file time; a gap over
		// 86400 seconds (one day) forces a refresh.
		long time = System.currentTimeMillis()/1000;//转成秒
    	long filetime = JSONUtils.getFileLastModifiedTime("Rune");
		if(time - filetime > 86400 ){//一天第一次做一次更新
    		flag = true;
    	}
    	
    	Boolean isfile = JSONUtils.isFileExist("Rune");
    	// The download runs when the cache file is missing or stale. Its response only overwrites
    	// the file, and errors are ignored, so the current screen keeps whatever cache it already
    	// had.
    	if(!isfile||flag){
    		// 请求铭文数据
    		queue.add(new CharsetJsonRequest(
    				DataConfig.getDbUrl("rune","",31),
                    null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        	JSONUtils.writeJSONObjectToSdCard(response,"Rune");
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                    }
                    }));
    	}
    	
		// This must run before the plan loop, because the loop calls set() on resultRuneListData,
		// and set() only works once the list holds its 30 null entries.
		initDefalutData();
		// Plan mode takes the icons, the hero and the per-slot rune ids from the extras, then
		// rebuilds the rune records and the total from the dictionary cache.
		if(from.contains("plan")){//显示方案
			defaultImage = getIntent().getExtras().getStringArray("planImage");
			heroId = getIntent().getExtras().getString("heroId");
			heroImage = getIntent().getExtras().getString("heroImage");
			if(heroImage != null){
				NetWork.isShowDefaultImage(getApplicationContext(),image,mImageLoader,heroImage,R.drawable.pic_hero7);
			}else {
				image.setImageResource(R.drawable.pic_hero7);
			}
			
			Log.e("from", from+"---------"+heroId);
			runePosition = getIntent().getExtras().getStringArray("runePosition");
			@SuppressWarnings("unchecked")
			HashMap<String, RuneListData> RuneListDataMap = DataConfig.getRuneFromCache();//获取字典数据
			// Each non-empty id adds its rune's compose value to total and fills the matching
			// slot. runePosition must not be longer than 30, because resultRuneListData only has
			// 30 entries.
			for(int r = 0;r<runePosition.length;r++){
				if(!runePosition[r].isEmpty()){//判断为空铭文的情况
					total = total + Integer.parseInt(RuneListDataMap.get(runePosition[r]).getCompose());
					resultRuneListData.set(r, RuneListDataMap.get(runePosition[r]));
					defaultPositonRuneId[r] = runePosition[r];
				}else {
					resultRuneListData.set(r, null);
					defaultPositonRuneId[r] = "";
				}
			}
			Log.e("值", "kkk]====" + JSONUtils.join("|",defaultPositonRuneId) + "==-----"+defaultPositonRuneId.length);
			// tvcompose is set from total here, because later picks and removals read the
			// displayed number back as their starting point.
			tvcompose.setText(""+total);
		}
		// The adapter is handed defaultImage itself, so later changes to this array show up after
		// notifyDataSetChanged.
		runeAdapter = new RuneDefaultAdapter(this, defaultImage, gvrune);
		gvrune.setAdapter(runeAdapter);
		
	}

	//初始化一些数据
	public void initDefalutData(){
		// Empty strings, not nulls, mark free slots; callRune and onItemClick call isEmpty() on
		// these entries.
		for(int j = 0;j<30;j++){
			defaultImage[j] = "";
			defaultPositonRuneId[j] = "";
		}
		
		// Clearing and refilling with 30 nulls keeps the list the same length as the arrays, so
		// index-based set() calls stay valid after a reset.
		resultRuneListData.clear();
		for(int i = 0; i<30;i++){
			resultRuneListData.add(i, null);
		}

	}
	protected void initListener() {
		ivback.setOnClickListener(listener);
		ivfx.setOnClickListener(listener);
		ivchange.setOnClickListener(listener);
		image.setOnClickListener(listener);
		ivreset.setOnClickListener(listener);
		ivsave.setOnClickListener(listener);
		gvrune.setOnItemClickListener(this);

	}

	/**
	 * Supplies four tabs: pages 0-2 are new RuneFragment instances for blue, green and red, and
	 * page 3 is the shared resultFragment.
	 */
	private class MyAdapter extends IndicatorFragmentPagerAdapter {
		private String[] tabNames = { "蓝色", "绿色", "红色", "搭配效果" };
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			
			switch (position) {
			// The result page is given the current slot list wrapped in a SerializableRune,
			// together with its tab name and index.
			case 3:
				SerializableRune rune = new SerializableRune();
				rune.setList(resultRuneListData);
				Bundle rbundle = new Bundle();
				rbundle.putString(RuneResultFragment.INTENT_STRING_TABNAME, tabNames[position]);
				rbundle.putInt(RuneResultFragment.INTENT_INT_INDEX, position);//参数和运行索引值
				rbundle.putSerializable("runeResultList", rune);
				// setArguments is called on the same instance each time this page is requested.
				resultFragment.setArguments(rbundle);
				
				return resultFragment;
				
			default:
				// Each colour page gets its tab name and index, 0 to 2, in its arguments.
				RuneFragment runeFragment = new RuneFragment();
				Bundle bundle = new Bundle();
				bundle.putString(RuneFragment.INTENT_STRING_TABNAME, tabNames[position]);
				bundle.putInt(RuneFragment.INTENT_INT_INDEX, position);//参数和运行索引值
				runeFragment.setArguments(bundle);
				
				return runeFragment;
			}

			
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			
			// A recycled tab view is reused when there is one; otherwise tab_main is inflated as a
			// TextView.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
			}
			textView.setText(tabNames[position]);
			return textView;
		}

	}
	
	@Override
	public void call(int index, int pos) {
		
	}

	//将所选铭文放入对应颜色的第一个空位
	@Override
	public void callRune(List<RuneListData> obj,int pos) {
		
		// The rune's compose value is added to the number currently shown. For example, compose
		// "5" with "12" displayed gives total 17. The text only changes if a slot is found.
		int rcompose = Integer.parseInt(obj.get(pos).getCompose());
		int compose = Integer.parseInt(tvcompose.getText().toString());
		total = rcompose+compose;
		
		String RuneId = obj.get(pos).getRuneId();
		String icon = obj.get(pos).getIcon();
		String color = obj.get(pos).getColor();
		int cIndex = -1;
		// Each colour scans its own ten slots from the lowest index. If blue slots 0-2 are taken,
		// the rune lands in slot 3, and the icon, id and record are all written at that index.
		switch (color) {
		case "blue"://蓝色
			for(int index = 0 ;index< 10; index++){
				if(defaultImage[index].isEmpty()){
					cIndex = index;
					break;
				}
			}
			// cIndex stays -1 only when all ten slots of the colour are filled; then nothing is
			// placed and a toast reports it.
			if(cIndex == -1){
				Toast.makeText(getApplicationContext(), "蓝色铭文已经加满!", Toast.LENGTH_LONG).show();
			}else {
				defaultImage[cIndex] = icon;
				defaultPositonRuneId[cIndex] = RuneId;
				runeAdapter.notifyDataSetChanged();
				resultRuneListData.set(cIndex, obj.get(pos));
				tvcompose.setText(""+total);
			}
			
			break;
		case "green"://绿色
			for(int index = 10 ;index< 20; index++){
				if(defaultImage[index].isEmpty()){
					cIndex = index;
					break;
				}
			}
			if(cIndex == -1){
				Toast.makeText(getApplicationContext(), "绿色铭文已经加满!", Toast.LENGTH_LONG).show();
			}else {
				defaultImage[cIndex] = icon;
				defaultPositonRuneId[cIndex] = RuneId;
				runeAdapter.notifyDataSetChanged();
				resultRuneListData.set(cIndex, obj.get(pos));
				tvcompose.setText(""+total);
			}
			break;
		case "red"://红色
			for(int index = 20 ;index< 30; index++){
				// TextUtils.isEmpty also treats a null entry as free, while the blue and green
				// scans need a non-null string.
				if(TextUtils.isEmpty(defaultImage[index])){
					cIndex = index;
					break;
				}
			}
			
			if(cIndex == -1){
				Toast.makeText(getApplicationContext(), "红色铭文已经加满!", Toast.LENGTH_LONG).show();
			}else {
				defaultImage[cIndex] = icon;
				defaultPositonRuneId[cIndex] = RuneId;
				runeAdapter.notifyDataSetChanged();
				resultRuneListData.set(cIndex, obj.get(pos));
				tvcompose.setText(""+total);
			}
			break;
		default:
			break;
		}

		// A colour outside blue, green and red falls through with no change, but the list is still
		// pushed to the result page.
		if(isResultFragment){
			cRuneListener.callBackRune(resultRuneListData);
		}
	}

	@Override
	public void callBackRune(List<RuneListData> obj) {//在结果fragment，返回所选铭文数据
	}

	/**
	 * Called back with whether the result page is showing; this gates every later push of slot
	 * data.
	 */
	@Override
	public void callBackShow(boolean isShow) {
		isResultFragment = isShow;
	}

	//点击某个铭文视图，删除铭文
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Only a filled slot is cleared. Its compose value is subtracted from the displayed total,
		// and the record, icon and id for that index are all reset.
		if(!defaultImage[position].isEmpty()){
			int rcompose = Integer.parseInt(resultRuneListData.get(position).getCompose());
			int compose = Integer.parseInt(tvcompose.getText().toString());
			total = compose - rcompose;
			// The shown value never drops below zero. For example, 3 displayed minus compose 5
			// gives -2, so "0" is shown, though total keeps -2.
			if(total > 0){
				tvcompose.setText(""+total);
			}else {
				tvcompose.setText("0");
			}
			resultRuneListData.set(position, null);
			defaultImage[position]= "";//设置为空
			defaultPositonRuneId[position] = "";
		}
		// The grid is refreshed and the list pushed even when an empty slot was tapped.
		runeAdapter.notifyDataSetChanged();
		if(isResultFragment){
			cRuneListener.callBackRune(resultRuneListData);
			Log.e("rune", "返回数据:"+resultRuneListData);
		}
		
	}
	
	//显示英雄选择框
	public void showHeroDialog(View v){
		// A dialog is built only while hDialog is null. Cancel, close and a hero pick all reset it
		// to null, so the next tap builds a fresh one.
		if(hDialog == null){
			AlertDialog.Builder heroDialog = new AlertDialog.Builder(RuneActivity.this);
	    	hDialog = heroDialog.create();
	    	hDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hDialog = null;
				}
			});
			// The custom layout is set on the window after show(), so it replaces the content the
			// AlertDialog builds when shown.
			hDialog.show();
			// 获得指定的组件
			Window window = hDialog.getWindow();
			window.setContentView(R.layout.hero_dialog);
			
			gvhero = (GridView) window.findViewById(R.id.gvhero);
			ProgressBar loading = (ProgressBar) window.findViewById(R.id.loading);
			heroList = DataConfig.getHeroListFromCache();
			heroListAdapter = new HeroListAdapter(this, heroList,gvhero);
			gvhero.setAdapter(heroListAdapter);
			
			// The hero list comes from the local cache; the loading spinner stays visible when
			// that cache is empty.
			if (heroList.size() > 0) {
				loading.setVisibility(View.GONE);
				gvhero.setVisibility(View.VISIBLE);
			}
	    	
			ImageView colse = (ImageView) window.findViewById(R.id.ivclose);
			colse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hDialog.dismiss();
					hDialog = null;
				}
			});
			
			gvhero.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen hero's id and icon are kept for saveRune. A null icon falls back
					// to the default picture.
					heroId = heroList.get(position).getHeroId();
					heroImage = heroList.get(position).getImg_icon();
					
					if(heroImage != null){
						NetWork.isShowDefaultImage(getApplicationContext(),image,mImageLoader,heroImage,R.drawable.pic_hero7);
					}else {
						image.setImageResource(R.drawable.pic_hero7);
					}
					
					hDialog.dismiss();
					hDialog = null;
				}
			});

			// Clearing FLAG_ALT_FOCUSABLE_IM lets views inside this custom dialog bring up the
			// soft keyboard.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			WindowManager.LayoutParams lp = window.getAttributes();
			// The area behind the dialog is dimmed to half strength; the save and reset dialogs
			// use 0, so nothing is dimmed.
			lp.dimAmount = 0.5f;
			hDialog.onWindowAttributesChanged(lp);

			hDialog.setCanceledOnTouchOutside(false);
		}
		
	}

	//保存铭文
	public void showSaveDialog(View v){
		// Builds the name prompt once per opening; its EditText is stored in etname, which
		// saveRune reads.
		if(mDialog == null){
			AlertDialog.Builder dialog = new AlertDialog.Builder(RuneActivity.this);
	    	mDialog = dialog.create();
	    	mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mDialog = null;
				}
			});
	    	mDialog.show();
	    	// 获得指定的组件
	    	Window window = mDialog.getWindow();
	    	window.setContentView(R.layout.rune_save_dialog);
	    	
	    	etname = (EditText) window.findViewById(R.id.etname);
	    	TextView tvsave = (TextView) window.findViewById(R.id.tvsave);
	    	tvsave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves as a private plan (isshow 0) and closes the dialog right away, without
					// waiting for the server reply.
					saveRune(0);
					mDialog.dismiss();
					mDialog = null;
				}
			});
	    	
	    	TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
	    	tvcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					mDialog = null;
				}
			});

	    	window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	    	WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.0f;
			mDialog.onWindowAttributesChanged(lp);

	    	mDialog.setCanceledOnTouchOutside(false);
		}
		
	}
	
	//重置铭文
	public void showResetDialog(View v){
		// The reset dialog follows the same build-once pattern as the other dialogs and clears its
		// reference on every exit path.
		if(sDialog == null){
			AlertDialog.Builder dialog = new AlertDialog.Builder(RuneActivity.this);
	    	sDialog = dialog.create();
	    	sDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sDialog = null;
				}
			});
	    	sDialog.show();
	    	// 获得指定的组件
	    	Window window = sDialog.getWindow();
	    	window.setContentView(R.layout.rune_reset_dialog);
	    	
	    	TextView tvreset = (TextView) window.findViewById(R.id.tvreset);
	    	tvreset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming zeroes the display, clears all 30 slots, redraws the grid and, if
					// showing, sends the empty list to the result page.
					tvcompose.setText("0");
					initDefalutData();
					runeAdapter.notifyDataSetChanged();
					if(isResultFragment){
						cRuneListener.callBackRune(resultRuneListData);
					}
					
					sDialog.dismiss();
					sDialog = null;
				}
			});
	    	
	    	TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
	    	tvcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sDialog.dismiss();
					sDialog = null;
				}
			});

	    	window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	    	WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.0f;
			sDialog.onWindowAttributesChanged(lp);

			sDialog.setCanceledOnTouchOutside(false);
		}
		
	}
	
	//提交铭文数据,是否公开
	public void saveRune(final int isshow){
		// Reads the plan name from etname. Sharing (isshow 1) is reachable only after a save
		// response set saveRuneId, and that save required the name dialog, which is where etname
		// is found.
		runeName  = etname.getText().toString();

		// The checks run in order: login, hero, plan name. Any failure shows a toast and sends
		// nothing.
		if(userName.equals("")){//没有登陆
			Toast.makeText(this, "没有登录无法提交铭文方案！", Toast.LENGTH_LONG).show();
			
		}else if(heroId.isEmpty()){//没有选择英雄
			
			Toast.makeText(this, "请先选择英雄！", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(runeName) || runeName.equals("null")){//没有指定方案名
			
			Toast.makeText(this, "方案名称不能为空！", Toast.LENGTH_LONG).show();
		}else {
			// While a save is in progress, a second tap returns early, so only one request is sent
			// at a time. The progress dialog is dismissed when the response or the error arrives.
			if (mProDialog == null) {
				mProDialog = ProgressDialog.show(this, null, "正在保存数据,请稍等...", true, true);
			} else if (mProDialog.isShowing()) {
				return;
			}
			
			Log.e("eoeoe值", "kkk]====" + JSONUtils.join("|",defaultPositonRuneId) + "==-----"+defaultPositonRuneId.length);
			// When the network is available, a POST is sent through the shared Volley queue, and
			// its form fields are built in getParams when the request runs.
			if(NetWork.isNetworkAvailable(this)){
				
				StringRequest  stringRequest = new StringRequest(
						Method.POST,
						DataConfig.getStrategyUrl("strategy","save"),
                        new Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            	Log.e("url", "结果:"+response);
                            	try {
                            		JSONObject json = new JSONObject(response);
                    				String msg = json.get("msg").toString();
                    				// On success, the returned id goes into saveRuneId, which
                    				// unlocks both share actions, and the server's message is
                    				// shown. A JSON error closes the progress dialog and shows the
                    				// failure toast.
                    				Integer.parseInt(json.get("status").toString());
                    				saveRuneId = json.get("id").toString();
                    				Log.e("TAG", "保存-----"+saveRuneId);
                    				if (mProDialog != null && mProDialog.isShowing()) {
                        				mProDialog.dismiss();
                        				mProDialog = null;
                        			}
                    				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									if (mProDialog != null && mProDialog.isShowing()) {
										mProDialog.dismiss();
										mProDialog = null;
									}
									Toast.makeText(RuneActivity.this, "请检查网络是否正常,提交失败", Toast.LENGTH_LONG).show();
								}
                            	
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            	if (mProDialog != null && mProDialog.isShowing()) {
                    				mProDialog.dismiss();
                    				mProDialog = null;
                    			}
                            	Toast.makeText(RuneActivity.this, "请检查网络是否正常,提交失败", Toast.LENGTH_LONG).show();
                            }
                        }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("from", "0");
                            params.put("uid", uid);
                            // Only a share sends the existing id; a plain save omits it.
                            if(isshow == 1){
                            	params.put("id", saveRuneId);
                            }
                            params.put("name", runeName);
                            params.put("isshow",""+ isshow);
                            params.put("heroid", heroId);
                            params.put("writer", userName);
                            // The plan is the 30 slot rune ids joined with "|", in slot order
                            // blue, green, red.
                            params.put("plan", JSONUtils.join("|",defaultPositonRuneId));
                            params.put("effect", "<很好>");
                            return params;
                        }
                };
				queue.add(stringRequest);
			}else {//无网络提示
				// With no network, the progress dialog just opened is closed, and the failure
				// toast is posted as a HandlerMission to messageHandler, which was built on the
				// main looper in onCreate.
				if(mProDialog == null || mProDialog.isShowing()){
					if (mProDialog !=null){
						mProDialog.dismiss();
						mProDialog = null;
					}
					
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission(){
						@Override
						public void exec() {
							Toast.makeText(RuneActivity.this, "请检查网络是否正常,提交失败", Toast.LENGTH_LONG).show();
						}
					};
					messageHandler.sendMessage(msg);
				}
					
			}
		}
		
	
	}
	
	private void getUserInfo() {

		// Loads uid and account from the stored session once at start-up; checkLogin later
		// refreshes the same fields.
		HashMap<String, String> user = session.getUserDetails();
		uid = user.get("uid");// 用户id
		userName = user.get("account");// 用户名
	}
	
	/**
	 * Re-reads the session each time, so a login finished in LoginActivity takes effect on the
	 * next tap. It returns false and opens the login screen when no account name is stored.
	 */
	public boolean checkLogin() {// 检查是否登录 
		Boolean isChecked = false;
		SessionManager session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		uid = user.get("uid");// 用户id
		userName = user.get("account");// 用户名
		if (userName == null || userName.length() == 0) {
			// 没登录跳转到登录界面
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent);
		}else {
			isChecked = true;
		}
		return isChecked;
	}
}
