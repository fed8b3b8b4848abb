/*
 * Shows a chosen set of runes as a list of distinct runes with counts, under a header with summed
 * attribute bonuses split into risk and normal groups. The runes arrive in the arguments bundle
 * when the view is lazily built, and again later through callBackRune. Both paths read the first
 * 30 slots, skip nulls and merge equal rune ids into one counted entry. statistics then multiplies
 * each attribute value by that count and adds it into attrRisk or attrNormal, and showResult
 * renders both as HTML into the header text views.
 */
package com.evnotro.wzry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.evnotro.wzry.R;
import com.evnotro.wzry.RuneActivity;
import com.evnotro.wzry.adapter.RuneResultListAdapter;
import com.evnotro.wzry.common.AttributeData;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.RuneAttrBean;
import com.evnotro.wzry.common.RuneDataListener;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.common.SerializableRune;
import com.evnotro.wzry.util.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RuneDataListener itself so the host can push new rune lists in; isResultFragment
 * decides whether such a push also refreshes the views.
 */
public class RuneResultFragment extends LazyFragment implements RuneDataListener{

	
	/**
	 * Argument keys read in onCreateViewLazy; the value under INTENT_INT_INDEX indexes tabNames,
	 * so it must be 0 to 3 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	public final static String INTENT_STRING_TABNAME = "intent_String_tabname";
	public final static String INTENT_INT_INDEX = "intent_int_index";
	private IndicatorViewPager indicatorViewPager;
	private String tabName;
	private LayoutInflater inflate;
	private int position;
	private int index;
	private String[] tabNames = { "blue", "green","red","result" };
	/**
	 * The argument is only logged; the caller must still set the arguments bundle, since
	 * onCreateViewLazy reads the tab name, index and runeResultList from it.
	 */
	public static RuneResultFragment newInstance(String postion) {
		Log.e("test", postion);
		RuneResultFragment fragment = new RuneResultFragment();
		return fragment;
	}
	/**
	 * Static, so it holds the color of whichever instance last built its view, shared across all
	 * instances.
	 */
	private static String currentColor;
	private TextView tvTip,tvnormal,tvrisk;
	private RelativeLayout xiaoguo;
	private View topView;
	private PullToRefreshListView lvrune;
	private GridView gvlist;
	private List<RuneListData> runeListDatas;
	/**
	 * Raw rune slots; each merge reads indices 0 to 29, so this list must hold at least 30
	 * entries, with null for an empty slot.
	 */
	private List<RuneListData> resultRuneListData;
	/**
	 * Distinct runes with runeCount set; this list is the one given to the adapter, so it is
	 * cleared and refilled in place and then notifyDataSetChanged is called.
	 */
	private List<RuneListData> resultReciveRuneListData=new ArrayList<RuneListData>();
	private RuneResultListAdapter listAdapter;
	private RequestQueue mQueue;
	private Button btnClick;
	private int width;
	private int height;
	private JsonObjectRequest jsrequest;
	private Handler messageHandler;
	/**
	 * Totals keyed by attribute plus unit, each holding its sum as a decimal string; attrRisk gets
	 * types containing "risk", attrNormal all others.
	 */
	List<RuneAttrBean> attrRisk=new ArrayList<RuneAttrBean>();
	List<RuneAttrBean> attrNormal=new ArrayList<RuneAttrBean>();
	/**
	 * Set true in onFragmentStartLazy and never reset in this class; until then callBackRune
	 * rebuilds the data without touching any view.
	 */
	public boolean isResultFragment=false;
	/**
	 * Host activity, set in onAttach and used in onFragmentStartLazy.
	 */
	private RuneDataListener mCallback;

	private final View.OnClickListener listener=new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			// Clicking the ivrune view opens RuneActivity.
			case R.id.ivrune:
				Intent intent=new Intent(getApplicationContext(),RuneActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		tabName = getArguments().getString(INTENT_STRING_TABNAME);
		position = getArguments().getInt(INTENT_INT_INDEX);
		currentColor = tabNames[position];
		// The bundle must hold a SerializableRune under "runeResultList"; any other type fails the
		// cast.
		SerializableRune rune = (SerializableRune) getArguments().get("runeResultList");
		resultRuneListData = rune.getList();
		Log.e("ARRR", "sssqq"+resultRuneListData);
		// merge identical runes into one entry with a count. A view created again for this same
		// instance starts from empty lists, as callBackRune does, so counts and sums don't add up.
		resultReciveRuneListData.clear();
		attrRisk.clear();
		attrNormal.clear();
		// For each non-null slot, the first occurrence of a rune id is added itself with count 1,
		// and later ones only raise that entry's count. Example: slots A, B, A, null give entries
		// A(2), B(1).
		for(int j=0;j<30;j++){
			RuneListData res=resultRuneListData.get(j);
			boolean ishave=false;
			if(res!=null){
				if(resultReciveRuneListData.size()>0){
					for(int i=0;i<resultReciveRuneListData.size();i++){
					
						RuneListData rec=resultReciveRuneListData.get(i);
						
						if(rec.getRuneId().equals(res.getRuneId())){
							
							Log.e("ARRR", "sss"+rec.getRuneId());
							rec.setRuneCount(rec.getRuneCount()+1);
							ishave=true;
							break;
						}
					}
					if(!ishave){
						res.setRuneCount(1);
						resultReciveRuneListData.add(res);
					}
				}else{
					res.setRuneCount(1);
					resultReciveRuneListData.add(res);
				}
				
				
			}
		}
		Log.e("result", "获取的数据是长度:-----"+resultReciveRuneListData.size());
		Log.e("fragment", tabName + "--" + position + "-color:" + currentColor);
		// The layout must be set before initView looks up lvrune in it.
		setContentView(R.layout.fragment_rune_result_list);
		this.initView();
		this.initRuneData();
	}
	/**
	 * 初始化布局 
	 */
	public void initView() {
		// The header is inflated without a parent; initRuneData adds it to the list, so it scrolls
		// with the rows.
		topView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_rune_result_top_list,null);
		this.lvrune= (PullToRefreshListView) this.findViewById(R.id.lvrune);
		this.tvnormal=(TextView) topView.findViewById(R.id.tvnormal);
		this.tvrisk=(TextView) topView.findViewById(R.id.tvrisk);
		this.tvTip=(TextView) topView.findViewById(R.id.tvTip);
		this.xiaoguo=(RelativeLayout) topView.findViewById(R.id.xiaoguo);
	}
	/**
	 * 初始化数据
	 */
	public void initRuneData() {
		JSONUtils jsonUtils=new JSONUtils();
		attribute=jsonUtils.parseAttributeFromJson(DataConfig.AttributeJSONS);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		lvrune.getRefreshableView().addHeaderView(topView);
		
		
		// Shows the totals block when any rune was merged, otherwise the tip text.
		if(resultReciveRuneListData.size()>0){
			xiaoguo.setVisibility(View.VISIBLE);
			tvTip.setVisibility(View.GONE);
		}else{
			xiaoguo.setVisibility(View.GONE);
			tvTip.setVisibility(View.VISIBLE);
		}
		
		listAdapter=new RuneResultListAdapter(this.getActivity(),resultReciveRuneListData,lvrune);
		lvrune.setAdapter(listAdapter);
		// statistics must run first, because showResult only reads the attrRisk and attrNormal
		// lists it fills.
		this.statistics();
		this.showResult();
	}
	private  AttributeData attribute;
	
	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		
		Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy "+this);
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		// Later callBackRune calls refresh the views from here on; mCallback must already have
		// been set by onAttach.
		isResultFragment=true;
		mCallback.callBackShow(isResultFragment);
		
		Log.d("cccc", "result Fragment 显示 "+this+isResultFragment);
	}

	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		Log.d("cccc", " result Fragment 掩藏 "+this+isResultFragment);
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy "+this);
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		
		Log.d("cccc", "Fragment View将被销毁 "+this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("cccc", "Fragment 所在的Activity onDestroy "+this);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching fails with ClassCastException when the host activity doesn't implement
		// RuneDataListener.
		try {  
			mCallback = (RuneDataListener) activity; 
		} catch (ClassCastException e) {  
			throw new ClassCastException(activity.toString()+" must implement OnHeadlineSelectedListener");  
		}  
	}
	@Override
	public void callBackShow(boolean isShow) {
		Log.e("result", "isshow:"+isShow);
	}
	@Override
	public void callBackRune(List<RuneListData> obj) {
		// Repeats the merge from onCreateViewLazy, starting from cleared lists so counts and
		// totals restart instead of adding onto old ones.
		resultRuneListData=obj;
		Log.e("result", "获取的数据是2:-----"+resultRuneListData.size());
		resultReciveRuneListData.clear();
		attrRisk.clear();
		attrNormal.clear();
		for(int j=0;j<30;j++){
			RuneListData res=resultRuneListData.get(j);
			boolean ishave=false;
			if(res!=null){
				if(resultReciveRuneListData.size()>0){
					for(int i=0;i<resultReciveRuneListData.size();i++){
					
						RuneListData rec=resultReciveRuneListData.get(i);
						if(rec.getRuneId().equals(res.getRuneId())){
							Log.e("rrrccc", "ee"+rec.getRuneId());
							rec.setRuneCount(rec.getRuneCount()+1);
							ishave=true;
							break;
						}
					}
					if(!ishave){
						res.setRuneCount(1);
						resultReciveRuneListData.add(res);
					}
				}else{
					res.setRuneCount(1);
					resultReciveRuneListData.add(res);
				}
				
				
			}
		}
		Log.e("rune", "我现在是否展示更新数据:"+isResultFragment);
		Log.e("result", "获取的数据是22:-----"+resultReciveRuneListData.size());
		// When the page hasn't started yet, the totals stay empty after the clears above until a
		// later call arrives with the page shown.
		if(isResultFragment){
			if(resultReciveRuneListData.size()>0){
				xiaoguo.setVisibility(View.VISIBLE);
				tvTip.setVisibility(View.GONE);
			}else{
				xiaoguo.setVisibility(View.GONE);
				tvTip.setVisibility(View.VISIBLE);
			}
			listAdapter.notifyDataSetChanged();
			this.statistics();
			this.showResult();
		}
		
	}
	/**
	 * 统计属性
	 */
	public void statistics(){
		// Adds into attrRisk and attrNormal without clearing them, so callers clear both first or
		// every total would count twice.
		List<RuneAttrBean> attrList;
		for(int j=0;j<resultReciveRuneListData.size();j++){
			RuneListData obj=resultReciveRuneListData.get(j);
			attrList=obj.getAttr();
			for (int i = 0; i < attrList.size(); i++) {
				RuneAttrBean attr=attrList.get(i);
				// The group is chosen by substring, so any type text containing "risk" lands in
				// attrRisk.
				if(attr.getType().toString().contains("risk")){
						
						int index=checkAttr(attr,attrRisk);
						Log.e("result", "冒险属性:"+attr.getAttribute()+"对比结果:"+index);
						if(index==-1){
							RuneAttrBean temp=new RuneAttrBean();
							temp.setAttribute(attr.getAttribute());
							// A new entry starts at value times count, e.g. value "0.7" on a rune
							// with count 3 gives "2.1".
							BigDecimal now=new BigDecimal(attr.getValue());
							BigDecimal num=new BigDecimal(obj.getRuneCount());
							BigDecimal tnow=now.multiply(num);

							temp.setValue(tnow.toString());
							temp.setUnit(attr.getUnit());
							attrRisk.add(temp);
						}else{
							// An existing entry grows by value times count, e.g. "2.1" plus "1.6"
							// from a rune with count 2 gives "5.3".
							BigDecimal old=new BigDecimal(attrRisk.get(index).getValue().toString());
							Log.e("result", "risk"+"---------"+"原来值"+attrRisk.get(index).getValue().toString());
							BigDecimal now=new BigDecimal(attr.getValue());
							Log.e("result", "risk"+"---------"+"新值"+attr.getValue());
							BigDecimal num=new BigDecimal(obj.getRuneCount());
							Log.e("result", "risk"+"---------"+"数值"+obj.getRuneCount());
							BigDecimal tnow=now.multiply(num);
							// Totals stay strings and are parsed back to BigDecimal on each
							// addition, so sums stay exact.
							BigDecimal current=old.add(tnow);
							Log.e("result", "risk"+"---------"+"原来值"+old+"要添加:"+current+"结果:"+current);
							attrRisk.get(index).setValue(current.toString());
						}
					}else{
						int index=checkAttr(attr,attrNormal);
						Log.e("result", "一般属性:"+attr.getAttribute()+"对比结果:"+index);
						if(index==-1){
							RuneAttrBean temp=new RuneAttrBean();
							temp.setAttribute(attr.getAttribute());
							BigDecimal now=new BigDecimal(attr.getValue());
							BigDecimal num=new BigDecimal(obj.getRuneCount());
							BigDecimal tnow=now.multiply(num);
							temp.setValue(tnow.toString());
							temp.setUnit(attr.getUnit());
							attrNormal.add(temp);
						}else{
							BigDecimal old=new BigDecimal(attrNormal.get(index).getValue().toString());
							BigDecimal now=new BigDecimal(attr.getValue());
							BigDecimal num=new BigDecimal(obj.getRuneCount());
							BigDecimal tnow=now.multiply(num);
							BigDecimal current=old.add(tnow);
							Log.e("result", "原来值"+old+"要添加:"+current+"结果:"+current);
							attrNormal.get(index).setValue(current.toString());
						}
					}
			    }
		}
		
	}
	/**
	 * Returns the index of the first entry whose attribute and unit equal the given ones, or -1 if
	 * none match.
	 */
	public int  checkAttr(RuneAttrBean attr, List<RuneAttrBean> attrArray){
		Log.e("lalalal", "我执行了吗");
		int index=-1;
		for(int i=0;i<attrArray.size();i++){
			
			Log.e("result", "属性对比:"+attrArray.get(i).getAttribute()+"--"+attr.getAttribute());
			if(attrArray.get(i).getAttribute().equals(attr.getAttribute())){
				Log.e("result", "匹配的结果:"+attrArray.get(i).getAttribute().equals(attr.getAttribute()));
			
				// An entry with the same attribute but another unit doesn't stop the scan, so the
				// same attribute in two units stays as two separate totals.
				if(attrArray.get(i).getUnit().equals(attr.getUnit())){
					index=i;
				break;
			}
			}
		}
		Log.e("result", "index"+index);
		return index;
	}
	/**
	 * Rebuilds both header texts from scratch on each call; an empty list yields empty text.
	 */
	public void showResult(){
		int j;
		String riskResult="";
		String normalResult="";
		for(j=0;j<attrRisk.size();j++){
			// Each line is a grey label from DataConfig.getAttr, then the green total followed by
			// the unit text from DataConfig.getUnit, then a line break.
			riskResult+="<font  color=\"#DDDDDD\">"+DataConfig.getAttr(attrRisk.get(j).getAttribute().toString())+":</font><font color=\"#9AFF41\">"+attrRisk.get(j).getValue().toString()+DataConfig.getUnit(attrRisk.get(j).getUnit()).toString()+"</font><br/>";
		}
		tvrisk.setText(Html.fromHtml(riskResult));
		
		for(j=0;j<attrNormal.size();j++){
			normalResult+="<font  color=\"#DDDDDD\">"+DataConfig.getAttr(attrNormal.get(j).getAttribute().toString())+":</font><font color=\"#9AFF41\">"+attrNormal.get(j).getValue().toString()+DataConfig.getUnit(attrNormal.get(j).getUnit()).toString()+"</font><br/>";
		}
		Log.e("result:", "Normalresult:");
		tvnormal.setText(Html.fromHtml(normalResult));
	}
	
	
	/**
	 * Pager adapter with four fixed pages, each a new SecondLayerFragment carrying this tab name
	 * and the page position.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			if (convertView == null) {
				// A view is inflated only when none is offered for reuse; tab_top's root must be a
				// TextView for the cast below.
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabName + " " + position);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			SecondLayerFragment fragment = new SecondLayerFragment();
			Bundle bundle = new Bundle();
			
			bundle.putString("intent_String_tabName", tabName);
			bundle.putInt("intent_int_position", position);
			fragment.setArguments(bundle);
			return fragment;
		}



	}
}
