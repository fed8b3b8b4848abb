/*
 * Runs a screen for browsing game items in a grid, filtering them by category or by name, paging
 * them with pull-to-refresh, and building a six-slot item plan for a chosen hero that can be saved
 * and shared. The item list comes either from a cached file younger than a day, read on a worker
 * thread, or from a Volley request whose response is cached and parsed into itemList. Filters
 * write itemWhereData, and paging cuts showdata or a growing prefix from whichever list is active.
 * Worker threads never touch views themselves; they post MessageHandler.HandlerMission objects to
 * messageHandler, which runs on the main looper. In edit mode a hero pick fills two parallel
 * six-slot arrays from the hero's default build: item IDs in the list adapter and icon URLs for
 * the slot strip.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.shizhefei.view.indicator.Indicator;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.adapter.HeroListAdapter;
import com.evnotro.wzry.adapter.ItemDefaultAdapter;
import com.evnotro.wzry.adapter.ItemListAdapter;
import com.evnotro.wzry.adapter.ItemSelectedAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.CustomPopup;
import com.evnotro.wzry.view.HeroPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出装
 */
public class ItemActivity extends BaseActivity {
	private ImageView ivback,ivfx,ivchange,ivedit,ivsave,ivrestore,ivcancel,image;
	private ProgressBar loading;
	private PullToRefreshGridView gvitem;//物品列表
	private GridView gvitemcategory;//物品类型
	private GridView gvselectitem;//已经选择的物品
	private GridView gvhero;//英雄
	/**
	 * When true, tapping an item fills the first free slot; when false, the tap opens the item
	 * detail screen.
	 */
	private boolean isEdit=false;//是否编辑状态
	private EditText search_input;//搜索内容
	private ProgressDialog mProDialog;
	/**
	 * saveItemId holds the id returned by the last save response; while it is empty the share
	 * options refuse to share.
	 */
	private String category,strategyName,saveItemId="";//收藏分类id或者其他的
	private RequestQueue queue;
	private JSONObject params;
	private ItemListAdapter itemListAdapter;//已经进行选择的物品框列表
	private ItemDefaultAdapter itemAdapter;//所有装备类型
	private ItemSelectedAdapter selectAdapter;//选择的装备标签框
	/**
	 * Indexes match positions in the category grid; "all" makes getItemDataByWhere return the
	 * whole itemList.
	 */
	private String[] itemCategory = {"all","gongji", "fashu", "fangyu", "yidong", "daye"};//装备分类
	private HeroListAdapter heroListAdapter;
	public List<ItemListData> itemList=new ArrayList<ItemListData>();//原始数据
	public Indicator indicator;
    /**
     * Stays null until a search or category filter runs; after that, paging reads from it instead
     * of itemList.
     */
    public  List<ItemListData> itemWhereData;//单个过滤后的数据
    public List<ItemListData> showdata=new ArrayList<ItemListData>();//展示的数据
	private AlertDialog mDialog;//弹出层
	 private HeroPopup mHeroPopWindow;
	 private Handler messageHandler;
	 private List<Hero_Bean> heroList;//英雄数据列表，便于加载图标和赛选
	 private String heroId="",heroImage="";//当前选中的英雄ID
	 private ImageLoader mImageLoader;
	 private EditText etname;
	 private String keyword;//关键词
	 /**
	  * Size of the list currently being paged (itemList or the active filter), used to clamp page
	  * bounds.
	  */
	 private int total;//总条目
	 /**
	  * Six icon URLs, one per slot, where an empty string marks a free slot; each index matches
	  * the same slot in itemListAdapter.seleteds.
	  */
	 private String[] itemSelectedDefault = new String[]{"","","","","",""};//装备既定选择
	 /**
	  * Maps a hero ID to its default build, with joined item IDs at index 0 and joined icon URLs
	  * at index 1.
	  */
	 private HashMap<String, String[]> heroItem;//英雄既定装备
	 private TextView tvTip;//提示文字
	 
	 /**
	  * Index into heroList of the last hero picked in the dialog; -1 means none yet, which the
	  * restore button checks.
	  */
	 private int positionHero=-1;	//当前英雄位置	 	 
	 private int pagesize = 20;// 每页大小
	 private int page = 0;// 当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);
		// Bound to the main looper, so missions posted from worker threads run where views may be
		// changed.
		messageHandler =new MessageHandler(Looper.getMainLooper());	
		queue = MainApplication.queue;
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		// initView must run first, because initData reads search_input and sets adapters on the
		// grids it finds.
		initView();
		initData();
		initListener();
		DataConfig.isdownData(queue,getApplicationContext());
	}
	
	@Override
	public void initView(){
		ivback=(ImageView)findViewById(R.id.ivback);
		ivfx=(ImageView)findViewById(R.id.ivfx);
		loading=(ProgressBar)findViewById(R.id.loading);
		ivchange=(ImageView)findViewById(R.id.ivchange);
		ivedit=(ImageView)findViewById(R.id.ivedit);
		ivrestore=(ImageView)findViewById(R.id.ivrestore);
		ivsave=(ImageView)findViewById(R.id.ivsave);
		ivcancel=(ImageView)findViewById(R.id.ivcancel);
		gvitem=(PullToRefreshGridView)findViewById(R.id.gvitem);
		gvitemcategory=(GridView)findViewById(R.id.gvitemcategory);
		gvselectitem=(GridView)findViewById(R.id.gvselectitem);
		
		search_input=(EditText)findViewById(R.id.search_input);
		image=(ImageView)findViewById(R.id.image);
		tvTip=(TextView)findViewById(R.id.tvTip);
		tvTip.setVisibility(View.GONE);//初始化的时候
	}
	
	
	public void initData() {

		keyword=search_input.getText().toString();//初始化
		search_input.setHint(R.string.search_item);

		Boolean flag = false;//缓存是否有效
		// Both times are in seconds: with a file written 3600 s ago the difference is 3600, under
		// 86400, so the cache counts as valid.
		long time = System.currentTimeMillis() / 1000;
		long filetime = JSONUtils.getFileLastModifiedTime("Item");
		if (time - filetime < 86400L ) {//说明是有效
			flag = true;
		}
		Boolean isfile=JSONUtils.isFileExist("Item");
		Log.e("hot", "------缓存" + isfile + "--" + flag + (time - filetime)+"间隔86400");
		// The cache is used only when the file exists and is under a day old; otherwise a fresh
		// download replaces it.
		if (isfile && flag) {
			Log.e("hot", "------缓存");
			  // Reading the cache happens off the main thread, and backData hands the view updates
			  // back through messageHandler.
			  new Thread(new Runnable() {
				public void run() {
					 itemList = DataConfig.getItemListFromCache();
					 total=itemList.size();
					 backData();
				}
			}).start();
		}else{
	    queue.add(new CharsetJsonRequest(DataConfig.getDbUrl("item", "",31), null,
	            new Response.Listener<JSONObject>() {
	                public void onResponse(JSONObject response) {
	                	Log.e("hot", "------"+response);
	                	// Writing the raw response first means the next start within a day takes
	                	// the cache path.
	                	JSONUtils.writeJSONObjectToSdCard(response, "Item");//首先缓存
	        			try{
	        				JSONArray array = response.getJSONArray("data");
	        				// Each element of "data" is turned into an ItemListData by Gson and
	        				// appended to itemList.
	        				for (int j = 0; j < array.length(); j++) {
	        					JSONObject item = array.getJSONObject(j);
	        					String json = item.toString();
	        					Gson gson = new Gson();
	        					ItemListData itemData = gson.fromJson(json, ItemListData.class);
	        					itemList.add(itemData);
	        				}
	        				total=itemList.size();
	     		        // This path shows the whole downloaded list in one go; paging by pagesize
	     		        // applies only after a pull.
	     		        itemListAdapter = new ItemListAdapter(ItemActivity.this, itemList, gvitem);		
	     		 		gvitem.setAdapter(itemListAdapter);
	     		 		loading.setVisibility(View.GONE);
	 		                gvitem.setVisibility(View.VISIBLE);
	     			  } catch (Exception e) {
	    				e.printStackTrace();
	    			}				
	     			
	   
	                }
	            }, new Response.ErrorListener() {
	                // A failed request leaves the spinner visible and itemListAdapter null, so the
	                // listeners' "loading" guards stay active.
	                public void onErrorResponse(VolleyError error) {	                	
	                }
	            }));
		}	   
        // The category grid and slot strip are set up whichever way the items load; selectAdapter
        // receives the same itemSelectedDefault array.
        itemAdapter = new ItemDefaultAdapter(this,gvitemcategory);
		gvitemcategory.setAdapter(itemAdapter);	
		selectAdapter = new ItemSelectedAdapter(this,itemSelectedDefault,gvselectitem);		
		gvselectitem.setAdapter(selectAdapter);	
	}
	
	/**
	 * 处理一些初始化福值和分页数据显示以之后通讯 逻辑
	 */
	private void backData(){
		tvTip.setVisibility(View.GONE);//先取消出现
		// //重新计算分页 和起始位置
		int start = pagesize*page;// start大于end的话将返回空集合
		if(start<total){//否则不渲染在页面上
			int end = pagesize+start;//要注意结束位置
			end =  total < end ? total : end;
			// subList returns a view over the list shown (the chosen category or search, else
			// itemList), not a copy.
			showdata =  (itemWhereData != null ? itemWhereData : itemList).subList(start, end);
		}
		 // Posted as a mission because backData is also called from the cache-reading worker
		 // thread.
		 Message msg=Message.obtain();
			  msg.obj=new MessageHandler.HandlerMission(){
						public void exec() {
								// An empty page shows the spinner instead of an empty grid.
								if(showdata==null || showdata.size()==0){
									gvitem.setVisibility(View.GONE);
									loading.setVisibility(View.VISIBLE);
								}else if(showdata.size()>0){
										 // A reload keeps the adapter, so edit mode and the six slots stay.
										 if(itemListAdapter==null) itemListAdapter = new ItemListAdapter(ItemActivity.this, showdata, gvitem);
										 itemListAdapter.listDatas = showdata;
					            		 gvitem.setAdapter(itemListAdapter);
					                     loading.setVisibility(View.GONE);
					                     gvitem.setVisibility(View.VISIBLE);
					            }
				        }					
				};
		messageHandler.sendMessage(msg);//已经完成
	}
	
	/**
	 * 上拉刷新 加载更多数据
	 */
	private void backScrollData(){ 
		tvTip.setVisibility(View.GONE);//先取消出现
		// //重新计算分页 和起始位置
		Message msg=Message.obtain();
		  msg.obj=new MessageHandler.HandlerMission(){
					public void exec() {	
						// Unlike backData this takes from 0 to end, so each pull-up grows the
						// list: with page 1 and total 45 it shows items 0–39, and with page 2 it
						// shows 0–44.
						int start = pagesize*page;// start大于end的话将返回空集合
						if(start<total){//否则不渲染在页面上
							int end = pagesize+start;//要注意结束位置
							end =  total < end ? total : end;								
							List<ItemListData> scrollData =  (itemWhereData != null ? itemWhereData : itemList).subList(0,end);
							Log.e("xx","sc:"+scrollData.size());
							if(scrollData!=null && scrollData.size()>0){
								itemListAdapter.listDatas = scrollData;
								 itemListAdapter.notifyDataSetChanged();	
							}					
						}
					// Called in every case, including when start has passed total, so the pull
					// indicator stops.
					gvitem.onRefreshComplete();					 
				  }			
			};
		messageHandler.sendMessage(msg);//已经完成
	}
	

     //初始化监听器
	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		ivfx.setOnClickListener(listener);
		ivedit.setOnClickListener(listener);
		ivchange.setOnClickListener(listener);
		image.setOnClickListener(listener);
		ivrestore.setOnClickListener(listener);
		ivsave.setOnClickListener(listener);
		ivcancel.setOnClickListener(listener);

		search_input.clearFocus();
		search_input.setOnKeyListener(new View.OnKeyListener() {// 输入完后按键盘上的搜索键
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {

		        // The Enter key on the search box starts a name search over the full itemList.
		        if (keyCode == KeyEvent.KEYCODE_ENTER) {// 修改回车键功能
		            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
		                    Context.INPUT_METHOD_SERVICE);
		            if (imm.isActive()) {
		            // 先隐藏键盘
		            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	                if(itemListAdapter==null){//列表尚未加载
	                	Utility.show(ItemActivity.this, "正在加载数据..");
	                	return true;
	                }
	                keyword=search_input.getText().toString();//全部条件 
	                Log.e("item", "啊" + itemList.size()+keyword);                
	                // Resets the category grid to "all" because the search ignores the current
	                // category.
	                itemAdapter.addSelected(0);//默认选择全部
	                itemAdapter.notifyDataSetChanged();
	                // Substring match on the name; an empty keyword matches every item, since
	                // String.contains("") is true.
	                itemWhereData=getItemDataByWhere(keyword,"name");
	                // total follows the search result, so later pulls page through the matches.
	                total=itemWhereData.size();
	                if(itemWhereData.size()>0){
	            		tvTip.setVisibility(View.GONE); 	            		
	            	}else{
	            		tvTip.setVisibility(View.VISIBLE); 
	            	}
	         		// Search results are shown in full, not cut to a page.
	         		itemListAdapter.listDatas=itemWhereData;
	                Log.e("item", "共计" + itemList.size()+keyword);
	         		itemListAdapter.notifyDataSetChanged();
		            }
		        	            
		            // Returning true consumes Enter so the view does no default handling of it.
		            return true;
		        }
		        return false;
		    }
		});
		//物品类别分类
		gvitemcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选择对应的分类
	        public void onItemClick(AdapterView<?> parent, final View view,
	                final int position, long id) {
	        	 if(itemListAdapter==null){//列表尚未加载
	        		 Utility.show(ItemActivity.this, "正在加载数据..");
	        		 return;
	        	 }
	        	 // position indexes itemCategory, so the grid order must match that array.
	        	 category=itemCategory[position];
	        	 itemAdapter.addSelected(position);
	        	 itemAdapter.notifyDataSetChanged();
	        	 tvTip.setVisibility(View.GONE); 
	 				// Filtering runs on a worker thread; only the adapter update is posted back to
	 				// the main looper.
	 				new Thread(new Runnable() {
	 					public void run() {
		 				    itemWhereData=getItemDataByWhere(category,"category");
		 				    total=itemWhereData.size();
		 					 Message msg=Message.obtain();
		 					 msg.obj=new MessageHandler.HandlerMission(){
		 						 public void exec() {
		 							    if(itemWhereData.size()>0){
		 			         				itemListAdapter.listDatas=itemWhereData;
		 			         				itemListAdapter.notifyDataSetChanged();
		 			         			}else{
		 			         				Utility.show(ItemActivity.this, "正在加载数据..");
		 			         			}		
		 						 }
		 					 };
		 					 messageHandler.sendMessage(msg);//过滤结束
	 		        }}).start();  		        		           
	     }});
		
		gvitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {//某个物品选中添加到对应的内容
	        public void onItemClick(AdapterView<?> adapterView, final View view,
	                final int position, long id) {
	        	// position indexes the adapter's current list, which may be a page, a prefix,
	        	// search results or a category.
	        	String itemId=itemListAdapter.listDatas.get(position).getItemId();
	        	String imageUrl=itemListAdapter.listDatas.get(position).getIcon();
	        	int cIndex=-1;//第一个空的物品框位置
	        	Log.e("item", "我选中了"+itemId+imageUrl);
	        	if(isEdit){//如果是编辑状态则添加到选择列表	        		
		               if(!heroId.isEmpty()){//如果英雄不为空
		            	   // Finds the first empty slot among the six item IDs; cIndex stays -1
		            	   // when all six are taken.
		            	   for (int i = 0; i < 6; i++) {//检查添加过的物品
		            		   if(itemListAdapter.seleteds[i].isEmpty()){
		            			   cIndex=i;
		            			   break;
		            		   }
		   				}
		            	   
		            	   if(cIndex==-1){
		            		   Toast.makeText(getApplicationContext(),
			  		                    "物品框已加满啦！", Toast.LENGTH_LONG).show(); 
		            		   return;
		            	   }      	   
		            	   itemListAdapter.addSelected(itemId);
		            	   itemListAdapter.notifyDataSetChanged();
	            		   // The icon goes into the first empty icon slot, which is searched
	            		   // separately from the ID slots.
	            		   for (int i = 0; i < 6; i++) {//检查添加过的物品
	            			   if(itemSelectedDefault[i].isEmpty()){
	            				   itemSelectedDefault[i]=imageUrl;
	            				   break;
	            			    }
	            		   }
		            	   selectAdapter.defaultIcon=itemSelectedDefault;
		            	   selectAdapter.notifyDataSetChanged();
		   			 }else {  
	 					Utility.show(ItemActivity.this,"请先选择英雄!"); 
	 				   }
	        	}else{
	               // Outside edit mode a tap opens the detail screen for that item's ID.
	               Intent intent = new Intent(getApplicationContext(), ItemDetailActivity.class);
	 				Bundle bundle = new Bundle();
	 				bundle.putString("itemId",itemId);// 出装id
	 				intent.putExtras(bundle);
	 				startActivity(intent);
	        	}
	           
	            }
	       });
		gvitem.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pulling down resets to the first page.
				page=0;
				if(total>0) backData(); // an empty search keeps its tip
				// backData does not end the pull itself, so the indicator is stopped after 500 ms.
				gvitem.postDelayed(new Runnable() {                    
                    @Override
                    public void run() {                  	
                    	gvitem.onRefreshComplete();
                    }
                }, 500);
				
				Log.e("-----------下拉", page+"------------------");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// page is advanced before backScrollData reads it, so the first pull-up shows up
				// to 40 items.
				page++;	
				Log.e("-----------上拉", page+"------------------");
					backScrollData();

			}
		});
		
			gvselectitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {//删除某个列表
		        public void onItemClick(AdapterView<?> adapterView, final View view,
		                final int position, long id) {
		        	 // Tapping a filled slot clears the icon and the item ID at the same index;
		        	 // tapping an empty slot does nothing.
		        	 if(!itemSelectedDefault[position].isEmpty()){
		        		    itemSelectedDefault[position]="";
		        		    selectAdapter.defaultIcon=itemSelectedDefault;
		        		    selectAdapter.notifyDataSetChanged(); 
		        		    itemListAdapter.seleteds[position]="";
		                	itemListAdapter.notifyDataSetChanged();
		        	 }
		            }
		       });
		}
	
	//根据分类生成对应的数据列表
	private List<ItemListData> getItemDataByWhere(String item,String type){
		List<ItemListData> resultItemData = new ArrayList<ItemListData>();
						// For category "all" the master itemList itself is returned rather than a
						// new list, so sublists taken later read the master list.
						if (type.contains("category") && item.contains("all")) {							
							resultItemData = itemList;
						} else {
							for (ItemListData data : itemList) {
								// Example: type "category" with item "fashu" keeps every item
								// whose category text contains "fashu".
								if (type.contains("category")) {// 包含在其中
									if (data.getCategory().contains(item)) {
										resultItemData.add(data);
									}									
								}else if(type.contains("name")){
									if (data.getName().contains(item)) {
										resultItemData.add(data);
									}									
								}
							}
						}
		  return resultItemData;
	}
	// Listener监听器
	View.OnClickListener listener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:
				 finish();
				break;
			case R.id.ivfx:
				shareWindow(ivfx);				
				break;
			case R.id.ivedit://进入编辑状态
				// Edit mode can only start once the item list has loaded and its adapter exists.
				if(itemListAdapter!=null){
					isEdit=true;
					ivchange.setVisibility(View.VISIBLE);//切换按钮
					ivsave.setVisibility(View.VISIBLE);//保持按钮
					ivrestore.setVisibility(View.VISIBLE);//更换出装按钮
					ivcancel.setVisibility(View.VISIBLE);//退出编辑状态
					itemListAdapter.isEdit=isEdit;
					itemListAdapter.notifyDataSetChanged();//重新绘制界面
					ivedit.setVisibility(View.INVISIBLE);//开始隐藏
					}							
				break;
			case R.id.ivchange:
				showHeroDialog(v);
				break;
			case R.id.image://替换英雄则清除之前的英雄
			// Tapping the hero portrait changes hero only in edit mode.
			if(isEdit){
	                showHeroDialog(v);
			}else{
				Toast.makeText(getApplicationContext(),
	                    "请先进入出装编辑状态！", Toast.LENGTH_SHORT).show(); 
			}

				break;
			case R.id.ivcancel:
				quiteEdit();
				break;
			case R.id.ivrestore://回复之前的出装
				// Restore applies the picked hero's default build again, replacing any slots
				// changed by hand.
				if(positionHero==-1){//没有添加英雄
					Toast.makeText(getApplicationContext(),
		                    "请先选择英雄！", Toast.LENGTH_LONG).show();
				} else {
					getHeroCommondItem(positionHero);//默认恢复
				}	
				break;
			case R.id.ivsave:	//保存					
					saveItemData();				
				break;				
			default:
				break;
			}
		}
	
	};
	
	private void quiteEdit(){//退出编辑状态
		isEdit=false;
		ivchange.setVisibility(View.INVISIBLE);//切换按钮
		ivsave.setVisibility(View.INVISIBLE);//保持按钮
		ivrestore.setVisibility(View.INVISIBLE);//更换出装按钮
		ivcancel.setVisibility(View.INVISIBLE);//退出编辑状态
		ivedit.setVisibility(View.VISIBLE);//显示编辑按钮
		heroId="";//清空英雄ID
		image.setImageResource(R.drawable.pic_hero7);
		// Cleared in place, so the array selectAdapter receives below holds the cleared values.
		for (int i = 0; i < 6; i++) {//清空已选的物品
			itemSelectedDefault[i]="";
		}
		selectAdapter.defaultIcon=itemSelectedDefault;
		selectAdapter.notifyDataSetChanged();
		itemListAdapter.isEdit=isEdit;
		itemListAdapter.cleanSelected();
		itemListAdapter.notifyDataSetChanged();//重新绘制界面
	}
	
	/**
	 * The popup is built once, and the hero list is read from cache only on that first call.
	 */
	public void showHeroDialogNew(View v){
		if (mHeroPopWindow == null) {
			mHeroPopWindow = new HeroPopup(getApplicationContext());		
			heroList = DataConfig.getHeroListFromCache();
			mHeroPopWindow.initData(heroList);
		}
		mHeroPopWindow.show(v);
	}
	public void showHeroDialog(View v) {
		 // Only one hero dialog exists at a time. Once mDialog is closed, picked from or dismissed
		 // in any other way, the next call rebuilds it and reads the hero cache again.
		 if(mDialog==null || !mDialog.isShowing()){
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			Window window = mDialog.getWindow();
			window.setContentView(R.layout.hero_dialog);//设置弹出内容
			gvhero=(GridView)window.findViewById(R.id.gvhero);
			loading=(ProgressBar)window.findViewById(R.id.loading);			
				  // The hero cache is read on a worker thread, and the grid is filled through a
				  // posted mission.
				  new Thread(new Runnable() {
						public void run() {
							 heroList=DataConfig.getHeroListFromCache();
							 Message msg=Message.obtain();
							 msg.obj=new MessageHandler.HandlerMission(){
								 public void exec() {
									  if(heroList.size()>0){
										    heroListAdapter = new HeroListAdapter(ItemActivity.this, heroList,gvhero );	                   
							                gvhero.setAdapter(heroListAdapter);
						 	                loading.setVisibility(View.GONE);
						 	                gvhero.setVisibility(View.VISIBLE);
									  }else{//读取失败
						 	                loading.setVisibility(View.VISIBLE);
						 	                gvhero.setVisibility(View.GONE);
									  }
								 }
							 };
							 messageHandler.sendMessage(msg);
					 }}).start();					
						
			// Read on the main thread when the dialog opens; getHeroCommondItem needs it before
			// any hero can be picked.
			heroItem=DataConfig.getHeroItemFromCache();//默认的装备
			ImageView colse = (ImageView) window.findViewById(R.id.ivclose);
			colse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				 mDialog.dismiss();
				 mDialog=null;
				}
			});
			gvhero.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选择对应的英雄
		        public void onItemClick(AdapterView<?> parent, final View view,
		                final int position, long id) {
		        	// Saving the position lets the restore button apply this hero's defaults again
		        	// later.
		        	positionHero=position;
		        	getHeroCommondItem(position);
		        	 mDialog.dismiss();
					 mDialog=null;
		        	
		     }});
			// 允许弹出层中使用输入法
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Dims the screen behind the dialog by half.
			lp.dimAmount = 0.5f;
			mDialog.onWindowAttributesChanged(lp);

			mDialog.setCanceledOnTouchOutside(false);
		 }
	}
	
	public void getHeroCommondItem(int position){
		
 		// position indexes heroList as filled by the dialog's worker thread.
 		heroId=heroList.get(position).getHeroId();
 		Log.e("heroId", "heroId" + heroId);
 		heroImage=heroList.get(position).getImg_icon();//没选择一个英雄
 		// Each heroItem value holds item IDs at [0] and icon URLs at [1], each joined with "|",
 		// six entries each; a hero without a default build gets six free slots.
 		String[] heroItems=heroItem.get(heroId);
 		// The fallback "|||||" splits with limit -1 into six empty strings; a build such as
 		// "a|b||||" gives ["a","b","","","",""]. Limit -1 keeps the trailing empties that a plain
 		// split would drop, so every slot exists.
 		if(heroItems==null || heroItems.length<2) heroItems=new String[]{"|||||","|||||"};//没有既定装备
 		if(heroItems.length>0){
 			// Replaces the adapter's ID slots with a new array rather than editing the old one.
 			itemListAdapter.seleteds=heroItems[0].split("\\|", -1);
 			itemListAdapter.notifyDataSetChanged();//重新绘制界面
 		}
 		// The icon slots and selectAdapter.defaultIcon get separate arrays split from the same
 		// string; later slot edits reassign defaultIcon from itemSelectedDefault.
 		itemSelectedDefault = heroItems[1].split("\\|", -1);//默认选中
		selectAdapter.defaultIcon=heroItems[1].split("\\|", -1);
		selectAdapter.notifyDataSetChanged();//重新绘制界面	
 		// A missing icon URL falls back to the default portrait drawable.
 		if(heroImage!=null){
 			NetWork.isShowDefaultImage(getApplicationContext(),image,mImageLoader,heroImage,R.drawable.pic_hero7);
 		}else{
 		   image.setImageResource(R.drawable.pic_hero7);
 		}					
	}
	
	//保存方案对话框
	public void showSaveDialog(){
		
		// The name dialog reuses mDialog, so it takes the place of any hero dialog reference held
		// there.
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.rune_save_dialog);//设置弹出内容
		etname = (EditText) window.findViewById(R.id.etname);
		TextView tvsave = (TextView) window.findViewById(R.id.tvsave);
		tvsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// saveItem(0) saves a private plan, which needs a hero and the name typed in
				// etname.
				saveItem(0);//先收藏，后续操作
				mDialog.dismiss();
				mDialog=null;
			}
		});
		TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
		tvcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {							
				mDialog.dismiss();
			}
		});
		// 允许弹出层中使用输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// No dimming behind this dialog, unlike the hero dialog.
		lp.dimAmount = 0.0f;
		mDialog.onWindowAttributesChanged(lp);

		mDialog.setCanceledOnTouchOutside(true);//点击外面取消
	}

	public void saveItem(final int isshow) {  
		// Reads etname, so showSaveDialog must have run at least once before any saveItem call.
		strategyName=etname.getText().toString();               
		//出装
		if(heroId.isEmpty() && isshow==0){
			Toast.makeText(this,  "请选择装备英雄！", Toast.LENGTH_LONG).show();	
		}else if(TextUtils.isEmpty(strategyName) || strategyName.equals("null")){
			Toast.makeText(this,  "方案名称不能为空！", Toast.LENGTH_LONG).show();
		}else {
		     // If a progress dialog is already showing, the call returns, so a second tap does not
		     // send a second request.
		     if(mProDialog==null){
		    	 mProDialog = ProgressDialog.show(ItemActivity.this, null, "正在保存数据,请稍等...", true, true);
		      }else if(mProDialog.isShowing()){
					return;
		      }			
		if (NetWork.isNetworkAvailable(ItemActivity.this)) {// now可以接入网络		
			StringRequest stringRequest = new StringRequest(Request.Method.POST,DataConfig.getStrategyUrl("strategy", "save"), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
						Log.e("url", "结果:" + response);
						try {
							// The response must carry msg, status and id; status 1 counts as
							// success and ends edit mode.
							JSONObject json=new JSONObject(response);
							String msg = json.get("msg").toString();
							int status = Integer.parseInt(json.get("status").toString());
							// Every parsed response overwrites saveItemId, which the share menu
							// then uses.
							saveItemId = json.get("id").toString();
							if (mProDialog != null) {//取消加载
								mProDialog.dismiss();
								mProDialog = null;
							}
							Toast.makeText(getApplicationContext(),msg ,  Toast.LENGTH_LONG).show();
							if(status==1){
								quiteEdit();//保存成功退出编辑状态
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}  
				}
			}, new Response.ErrorListener() {				
				// A network error only shows a message.
				public void onErrorResponse(VolleyError error) {
					Utility.show(ItemActivity.this, "网络异常，请稍后再尝试!");
				}
			}){  
	                @Override
	                protected Map<String,String> getParams(){  
	                Map<String,String> params = new HashMap<String, String>();  
	                    params.put("from", "1");  //表头  
	                    params.put("uid", uid);
	                    params.put("name", strategyName);
	                    params.put("isshow",isshow+"");  //是否公共方案
	                    // Publishing sends only the saved plan's id along with the common fields;
	                    // hero, writer and plan are not sent again.
	                    if(isshow==1){ // publishes the saved plan, which keeps its hero and items
	                    	params.put("id", saveItemId);
	                    	return params;
	                    }
	                    params.put("heroid",heroId);  //英雄ID
	                    params.put("writer",userName);  //方案作者
	                    // The six slot IDs are joined with "|", with empty slots kept as empty
	                    // strings, matching the format read from heroItem.
	                    params.put("plan", JSONUtils.join("|", itemListAdapter.seleteds));  //装备ID
	                    return params;  
	                }  
	            };
	            queue.add(stringRequest);
	      
			} else {
				// With no network, any progress dialog is closed and the failure message is posted
				// through messageHandler.
				if (mProDialog == null || mProDialog.isShowing()) {
		    	if(mProDialog!=null){
					mProDialog.dismiss();
					mProDialog = null;
					}
					 Message msg=Message.obtain();
				    	  msg.obj=new MessageHandler.HandlerMission(){
							public void exec() {	
									Toast.makeText(ItemActivity.this,
			                                "请检查网络是否正常,提交失败",
			                                Toast.LENGTH_LONG).show();
							     
							  }
						};
					    messageHandler.sendMessage(msg);
				}			    		    	      			
			}
		}
	}
	
	private CustomPopup mPopWindow;
	/**
	 * The popup is built once and reused; each option's index is handled in mPopListener.
	 */
	public void shareWindow(final View v) {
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

			mPopWindow.setOnDismissListener(mPopupwindow_onDismissListener);
		}
		mPopWindow.show(v);
	}

			private PopupWindow.OnDismissListener mPopupwindow_onDismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Log.e("我就是做个测试", "我执行了么?");
				}
			};

			private CustomPopup.PopWindowListener mPopListener = new CustomPopup.PopWindowListener() {
				public void onPopSelected(int which) {
					// which is the index of the option in the list built in shareWindow.
					switch (which) {
					case 0: // 点击了第一个
						// Sharing the current plan needs the id from an earlier successful save.
						if(saveItemId.isEmpty()){
							Toast.makeText(ItemActivity.this, "请先保存方案后再分享！", Toast.LENGTH_LONG).show();
							return;
						}else{
							Intent pintent = new Intent(getApplicationContext(), ItemstrategyActivity.class);
							pintent.putExtra("flag", "show");
							pintent.putExtra("id", saveItemId);//物品
							pintent.putExtra("from", "share"); //Activity从哪里跳转过去的
							startActivity(pintent);
						}					
						break;
					case 1: //分享到王者荣耀助手库//先保存后在分享
						if(!saveItemId.isEmpty()){//有ID
							// Already saved: publishes that plan (its id, isshow 1), using the name
							// still in etname.
							saveItem(1);
						}else{
							saveItemData();
						}
						break;
					case 2: //查看我的方案
						// Viewing your own plans needs a login; checkLogin decides whether to
						// continue.
						if (checkLogin()) {
							Intent myintent = new Intent(getApplicationContext(), ItemListActivity.class);
							myintent.putExtra("flag", "myshow");
							myintent.putExtra("name","我的出装");
							startActivity(myintent);
						}				
						break;
					case 3: //查看其它方案
						Intent ointent = new Intent(getApplicationContext(), ItemListActivity.class);
						ointent.putExtra("flag", "othershow");
						ointent.putExtra("name","出装攻略");
						startActivity(ointent);
						break;
					case 4: //取消
						mPopWindow.dismiss();
						break;
					}
					Log.e("rune", "我点击了:" + which);
				}
			};
			
				
				private void saveItemData() {//保存收藏数据
					// Saving needs a picked hero and a login, then the name dialog collects the
					// plan name.
					if(!heroId.isEmpty()){//判断是否有英雄
						if(checkLogin()){
							showSaveDialog();
						}
							
					}else{
						 Toast.makeText(getApplicationContext(),
				                    "请先选择对应的英雄！", Toast.LENGTH_SHORT).show();
					}
					} 	
}
