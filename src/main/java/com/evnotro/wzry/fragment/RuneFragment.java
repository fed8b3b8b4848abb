/*
 * Shows the runes of one colour tab as a list. The tab index from the arguments picks a colour
 * name, and the rune JSON comes from a stored file named Rune when JSONUtils reports it exists,
 * otherwise from the server. DataConfig.getRuneData is given that JSON and the colour, and it
 * calls listDataBackCall, which posts the adapter setup to a main-looper handler. The host
 * activity must implement CallDataListener: onAttach stores it as mCallback, the adapter receives
 * it, and onItemClick calls it with the loaded list and the tapped position.
 */
package com.evnotro.wzry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.RuneActivity;
import com.evnotro.wzry.adapter.RuneListAdapter;
import com.evnotro.wzry.common.AttributeData;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;

import java.util.List;

import org.json.JSONObject;

public class RuneFragment extends LazyFragment implements CallDataListener,AdapterView.OnItemClickListener {

	private int height;
	private int width;
	private ListView lvrune;
	private String tabName;
	private Button btnClick;
	private RuneListAdapter listAdapter;
	private int index;
	private List<RuneListData> runeListDatas;
	private RequestQueue mQueue;
	private GridView gvlist;
	private LayoutInflater inflate;
	private View topView;
	private JsonObjectRequest jsrequest;
	private Handler messageHandler;
	/**
	 * The colour of this tab, read when its response arrives and when its adapter is built.
	 */
	private String  currentColor;
	private int position;
	private IndicatorViewPager indicatorViewPager;
	private CallDataListener mCallback;

	/**
	 * Colour names indexed by tab position, so the index from the arguments must be 0 to 3.
	 */
	private String[] tabNames = { "blue", "green", "red", "result" };
	
	public static final String INTENT_INT_INDEX = "intent_int_index";
	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
	/**
	 * Returns a fragment with no arguments. The caller must set a Bundle carrying INTENT_INT_INDEX
	 * and INTENT_STRING_TABNAME before the view is created, because onCreateViewLazy reads both.
	 */
	public static RuneFragment newInstance(String postion) {
		Log.e("test", postion);
		RuneFragment fragment = new RuneFragment();
		return fragment;
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		tabName = getArguments().getString(INTENT_STRING_TABNAME);
		position = getArguments().getInt(INTENT_INT_INDEX);
		// e.g. index 2 gives "red", which is then passed to both getRuneData and the adapter.
		currentColor=tabNames[position];
		Log.e("fragment", tabName + "--" + position+"-color:"+currentColor);
		this.setContentView(R.layout.fragment_rune_list);
		initView();
		getResources();
		mQueue = MainApplication.queue;
		// Created before initRuneData, whose stored-file branch hands data to listDataBackCall
		// within the same call, so it may post through this handler straight away.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		initRuneData();
		initListener();
	}

	public void initView() {

		lvrune = (ListView) findViewById(R.id.lvrune);
		// for test json
		JSONUtils jsonUtils = new JSONUtils();
		// Parses the constant DataConfig.AttributeJSONS and prints its armor value; the rune list
		// does not use the result.
		AttributeData ad=jsonUtils.parseAttributeFromJson(DataConfig.AttributeJSONS);
		System.out.println("Armor:"+ad.getArmor());
	}

	private void initRuneData() {
		
		// The stored file is preferred, and the rune endpoint is requested only when the file is
		// absent.
		Boolean isfile=JSONUtils.isFileExist("Rune");
		Log.e("rune", "我是来自于"+isfile);
		if(isfile){
				try {
					// Any exception while reading or parsing the file is printed. No adapter is
					// set then, and the network is not tried.
					DataConfig.getRuneData(listDataBackCall, new JSONObject(JSONUtils.readJsonFile("Rune")),currentColor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				mQueue.add(new CharsetJsonRequest(DataConfig.getDbUrl("rune", "", 31), null, new Response.Listener<JSONObject>() {
		
					@Override
					public void onResponse(JSONObject response) {
						Log.e("hot", "------" + response);
						// The whole response is passed on together with this tab's colour.
						DataConfig.getRuneData(listDataBackCall, response,currentColor);
		
					}
				}, new Response.ErrorListener() {
		
					// Network errors are ignored, leaving the list without an adapter.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
		
				}));
		}
		
	}

	protected void initListener() {

	}

	private final GetDataBackcall listDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(Object option) {
			// The first slot of the Object[] holds the parsed rune list.
			runeListDatas = (List<RuneListData>) ((Object[]) option)[0];
			Log.e("rune", "----------:"+String.valueOf(runeListDatas));
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// A tab whose screen is gone (Back or a rotation before the runes came) shows nothing.
					if (getActivity() == null) {
						return;
					}
					if (runeListDatas != null && runeListDatas.size() != 0) {
						lvrune.setVisibility(View.VISIBLE);
						// The adapter receives this tab's colour and the host callback stored by
						// onAttach.
						listAdapter = new RuneListAdapter(getActivity(), runeListDatas, lvrune, currentColor, mCallback);
						lvrune.setAdapter(listAdapter);
					} else {
						// A null or empty result hides the list view.
						lvrune.setVisibility(View.GONE);
					}
				}
			};
			messageHandler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object option) {
		}

		@Override
		public void backcall(List<?> option) {
		}
	};

// ---------------------------click event
	private final View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Only a view with id ivrune reacts, by opening RuneActivity; other ids do nothing.
			switch (v.getId()) {
			case R.id.ivrune:
				 Intent intent = new Intent(getApplicationContext(), RuneActivity.class);
				 startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("db", "RuneFragment。。。点击" + position);
		// Needs listAdapter set by a successful load. The compose value must be an integer string,
		// or parseInt throws.
		String runeId = listAdapter.getItem(position).getRuneId();
		String icon = listAdapter.getItem(position).getIcon();
		String name = listAdapter.getItem(position).getName();
		int num = Integer.parseInt(listAdapter.getItem(position).getCompose());
		Log.e("db", "RuneFragment。。。点击" + position + ":" + runeId+"name:"+name);
		// The host receives the whole loaded list and the tapped position, not the single rune.
		mCallback.callRune(runeListDatas, position);
	}
	
	// 生命周期监听
		@Override
		protected void onResumeLazy() {
			// Each lazy lifecycle override here only logs after calling its superclass.
			super.onResumeLazy();
			Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
		}

		@Override
		protected void onFragmentStartLazy() {
			super.onFragmentStartLazy();
			Log.d("cccc", "Fragment 显示 " + this);
		}

		@Override
		protected void onFragmentStopLazy() {
			super.onFragmentStopLazy();
			Log.d("cccc", "Fragment 掩藏 " + this);
		}

		@Override
		protected void onPauseLazy() {
			super.onPauseLazy();
			Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
		}

		@Override
		protected void onDestroyViewLazy() {
			super.onDestroyViewLazy();
			Log.d("cccc", "Fragment View将被销毁 " + this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
		}

		//---------------事件传递部分------------
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// The host activity must implement CallDataListener; otherwise attaching fails
				// with a ClassCastException that names that activity.
				mCallback = (CallDataListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
			}
		}

		@Override
		public void call(int index, int pos) {
			// Both CallDataListener methods only log in this fragment.
			Log.e("test", "由Fragment传输过来的信息"+index+pos);
		}

		@Override
		public void callRune(List<RuneListData> obj,int id) {
			Log.e("test", "由Activity传输过来的信息");
		}
}
