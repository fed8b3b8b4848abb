/*
 * Shows one item-build strategy. On create it reads the flag, from, id and title extras, opens the
 * local database, binds the views and sets the praise icon from stored click state, then queues a
 * JSON request for the strategy detail. When the response arrives, its data object is mapped to a
 * rune plan. The plan's pipe-separated item ids are resolved against the cached item table to fill
 * the grid. Each item's attributes are then summed per attribute and unit into attrNormal, which
 * is shown as two alternating HTML columns. Click handlers cover back, share, favorite after a
 * login check, and a one-time praise.
 */
package com.evnotro.wzry;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.adapter.ItemStrategyAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.AttributeData;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.common.RunePlanListData;
import com.evnotro.wzry.db.DatabaseHelper;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ItemstrategyActivity extends BaseActivity {
    private Handler messageHandler;
    private boolean isfavorited;
    /**
     * Set from stored click state in initView and set to true after the first praise tap, so later
     * taps only show a toast.
     */
    private boolean isclicked;
    private ImageLoader mImageLoader;
    private TextView tvwriter, tvhero, tvrname, tvpraise,tvnormal,tvnormal2;
    private ImageView ivback, ivpraise, ivhero, ivfav,ivfx;
    private View topView;
    private RequestQueue queue;
    private String from, id, flag, title;
    private RunePlanListData plan;
    private GridView gvitem;
    private ItemStrategyAdapter listAdapter;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    /**
     * Plan items in plan order, skipping ids that are missing from the item cache; the grid
     * adapter is built over this list.
     */
    private List<ItemListData> resultListData = new ArrayList<ItemListData>();
    private HashMap<String, ItemListData> itemListDataHashMap;
    private RelativeLayout rlloading;
    private AttributeData attribute;
    /**
     * Summed attributes across all plan items, holding one entry per attribute name and matching
     * unit; statistics fills it and showResult reads it.
     */
    List<ItemListData.AttrBean> attrNormal = new ArrayList<>();
    /**
     * Order matters: the layout must be set before initView looks up views, and initView must run
     * before initData because the response handler writes into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = MainApplication.queue;
        messageHandler = new MessageHandler(getMainLooper());
        mImageLoader = new ImageLoader(this.queue, new BitmapCache());
        /* 获取Activity传过来的值*/
        flag = getIntent().getExtras().getString("flag");
        // getExtras() is used without a null check, so the launching intent must carry extras;
        // flag and id build the detail URL, and id also keys the favorite, praise and click
        // lookups.
        from = getIntent().getExtras().getString("from");
        id = getIntent().getExtras().getString("id");
        title = getIntent().getExtras().getString("title");
        MainApplication.getInstance().configPlatforms(ItemstrategyActivity.this,getString(R.string.app_name), "http://www.portal.example/app/taglist/app.php?v=wzry");

        Log.e("strategy", "flag" + flag + "id" + id + "from" + from);
        setContentView(R.layout.activity_itemstrategy);
        // The helper is opened at database version 1, and db stays open for addClicks.
        dbHelper = new DatabaseHelper(getApplicationContext(), DataConfig.DATABASE, null, 1);
        db = dbHelper.getWritableDatabase();
        initView();
        initData();
        // Asks DataConfig for this id's favorite state under type "i" for the current uid, and
        // updates ivfav to match.
        DataConfig.showFavoriteStatus(id + "", "i", this.queue, this.uid, this.ivfav);
        initListener();
    }

    public void initView() {
        tvrname = (TextView) findViewById(R.id.tvrname);
        tvwriter = (TextView) findViewById(R.id.tvwriter);
        tvhero = (TextView) findViewById(R.id.tvhero);
        tvpraise = (TextView) findViewById(R.id.tvpraise);
        tvnormal = (TextView) findViewById(R.id.attrNormal);
        tvnormal2 = (TextView) findViewById(R.id.attrNormal2);
        gvitem = (GridView) findViewById(R.id.gvitem);
        ivback = (ImageView) findViewById(R.id.ivback);
        ivfx = (ImageView) findViewById(R.id.ivfx);
        ivhero = (ImageView) findViewById(R.id.ivhero);
        ivpraise = (ImageView) findViewById(R.id.ivpraise);
        ivfav = (ImageView) findViewById(R.id.ivfav);
        rlloading = (RelativeLayout) findViewById(R.id.rlloading);
        // Praise state is read locally for this id with type "1", the same type later passed to
        // addContextPraise on tap.
        isclicked = DataConfig.showContextClickStatus(context, id, "1");
        Log.e("TAG", "lalll====" + isclicked + "=====rid=====" + id);
        if (isclicked) {
            ivpraise.setImageResource(R.drawable.music_an1_pressed);
        } else {
            ivpraise.setImageResource(R.drawable.music_an1_normal);
        }
    }

    /*
         * 请求攻略详情数据
         */
    public void initData() {
        // Volley delivers onResponse on the main thread, so the handler can change views directly.
        queue.add(new CharsetJsonRequest(
                DataConfig.getStrageDetailUrl("strategy", flag, id), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A non-null response hides the loading overlay and only its data
                            // object is parsed; any exception from parsing or from initBackData is
                            // caught and printed, which can leave the screen partly filled.
                            if (response != null) {
                                rlloading.setVisibility(View.GONE);
                                JSONObject obj = response.getJSONObject("data");
                                String json = obj.toString();
                                Gson gson = new Gson();
                                plan = gson.fromJson(json, RunePlanListData.class);
                                initBackData(plan);
                            } else {
                                rlloading.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            // Network errors are ignored here, so the loading overlay keeps whatever state it had.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    /*
     * 接收返回数据
     */
    public void initBackData(RunePlanListData data) {
        // Reached from the response handler; it also replaces title, which the favorite tap later
        // sends.
        Log.e("hot", "------" + data.getName() + data.getId() + plan+plan.getWriter()+data.getPlan());
        title = data.getName();
        tvrname.setText(data.getName());
        tvwriter.setText(data.getWriter());
        // The hero name and icon both come from the in-memory hero cache keyed by heroid; if
        // heroid is not in the cache, get returns null and the call throws, and the caller's catch
        // absorbs it.
        tvhero.setText(DataConfig.getHeroFromCacheById(data.getHeroid()).getName());
        tvpraise.setText(data.getPraise());
        /*
         * 获取内存的英雄信息
         */
        HashMap<String, Hero_Bean> hero_beancache;
		/* 获取英雄缓存 */
        hero_beancache = DataConfig.getHeroFromCache();
        String image = hero_beancache.get(data.getHeroid()).getImg_icon();
        if (image != null) {
            NetWork.isShowDefaultImage(this.getApplicationContext(), ivhero, mImageLoader, image, R.drawable.pic_hero7);
        } else {
            ivhero.setImageResource(R.drawable.pic_hero7);
        }

        //获取缓存的物品信息
        itemListDataHashMap = DataConfig.getItemByIdFromCache();
        Log.e("item","!!"+itemListDataHashMap+itemListDataHashMap.size());
        // The plan is a pipe-separated list of item ids, and split takes a regex, so the pipe is
        // escaped. For example, "101|205|999" looks up three ids, and if 999 is not cached, the
        // grid shows two items.
        String[] strPlan = data.getPlan().split("\\|");
        //通过ID获取展示的信息内容
        for (int i = 0; i < strPlan.length; i++) {
            ItemListData itemData = itemListDataHashMap.get(strPlan[i]);
            if (itemData != null) resultListData.add(itemData);
        }
        JSONUtils jsonUtils = new JSONUtils();
        attribute = jsonUtils.parseAttributeFromJson(DataConfig.AttributeJSONS);
        listAdapter = new ItemStrategyAdapter(this, resultListData,gvitem);
        gvitem.setAdapter(listAdapter);
        // statistics must run after resultListData is filled and before showResult, which reads
        // attrNormal.
        statistics();
        showResult();
    }

    //统计
    public void statistics(){
        // For the first occurrence of an attribute and unit pair, a new bean is copied so the
        // cached item is left unchanged; later occurrences add to that bean's value. Values must
        // be integer strings, or parseInt throws. For example, items with attack 40 and attack 60
        // give one entry of 100.
        for (int j = 0; j < resultListData.size(); j++) {
            ItemListData obj=resultListData.get(j);
            List<ItemListData.AttrBean> attrList=obj.getAttr();
            for (int i = 0; i < attrList.size(); i++) {
                ItemListData.AttrBean attr=attrList.get(i);
                int index=checkAttr(attr,attrNormal);
                if(index==-1){
                    ItemListData.AttrBean temp=new ItemListData.AttrBean();
                    temp.setAttribute(attr.getAttribute());
                    int now= Integer.parseInt(attr.getValue());
                    temp.setValue(now+"");
                    temp.setUnit(attr.getUnit());
                    attrNormal.add(temp);
                }else{
                    int old= Integer.parseInt(attrNormal.get(index).getValue().toString());
                    int now= Integer.parseInt(attr.getValue());
                    int current=old+now;
                    Log.e("result","risk---------原来值"+old+"要添加:"+current+"结果:"+current);
                    attrNormal.get(index).setValue(current+"");
                }
            }
        }
    }
    /**
     * Returns the index of the first entry whose attribute equals attr's and whose unit contains
     * attr's unit as a substring, or -1 when no entry matches; this is a linear scan over the
     * list.
     */
    public int checkAttr(ItemListData.AttrBean attr,List<ItemListData.AttrBean> attrArray){
        int index=-1;
        for (int i = 0; i < attrArray.size(); i++) {Log.e("result","属性对比:"+attrArray.get(i).getAttribute()+"--"+attr.getAttribute());
            if(attrArray.get(i).getAttribute().equals(attr.getAttribute())){
                Log.e("result","匹配的结果:"+attrArray.get(i).getAttribute().contains(attr.getAttribute()));
                if(attrArray.get(i).getUnit().contains(attr.getUnit())){
                    index=i;
                    break;
                }
            }
        }
        Log.e("result","index"+index);
        return index;
    }
    /**
     * Splits attrNormal into columns by position: entries at indexes 0, 2, 4… go to tvnormal and
     * those at 1, 3… go to tvnormal2, so five entries give three lines and two lines. Each line is
     * an HTML grey label and a green value plus unit, with both names mapped through DataConfig.
     */
    public  void    showResult(){
        String  normalResult="";
        String  normalResult2="";
        for (int i = 0; i <attrNormal.size() ; i++) {
            if((i+1)%2==0){
                normalResult2+="<font  color=\"#DDDDDD\">"+DataConfig.getAttr(attrNormal.get(i).getAttribute().toString())+"：</font><font color=\"#9AFF41\">"+attrNormal.get(i).getValue().toString()+DataConfig.getUnit(attrNormal.get(i).getUnit()).toString()+"</font><br/>";
            }else{
                normalResult+="<font  color=\"#DDDDDD\">"+DataConfig.getAttr(attrNormal.get(i).getAttribute().toString())+"：</font><font color=\"#9AFF41\">"+attrNormal.get(i).getValue().toString()+DataConfig.getUnit(attrNormal.get(i).getUnit()).toString()+"</font><br/>";
            }
        }
        Log.e("1",normalResult);
        Log.e("2",normalResult2);
        tvnormal.setText(Html.fromHtml(normalResult));
        tvnormal2.setText(Html.fromHtml(normalResult2));
    }
    @Override
    public void initListener() {
        ivback.setOnClickListener(listener);
        ivfx.setOnClickListener(listener);
        ivpraise.setOnClickListener(listener);
        ivfav.setOnClickListener(listener);
    }
    /**
     * One listener serves all four buttons and dispatches on view id.
     */
    private final View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivback:
                    finish();
                    break;
                case R.id.ivfav:
                    // Favoriting needs a logged-in user; checkLogin and uid come from
                    // BaseActivity.
                    if (checkLogin()) {
                        DataConfig.addContextFavorite(id + "", "i", queue, ivfav, uid, getApplicationContext(), title);
                    }
                    break;
                case R.id.ivfx:
                    // share
                    MainApplication.getInstance().shareApp(ItemstrategyActivity.this);
                    break;
                case R.id.ivpraise:
                    // Praise is allowed once per screen: the flag is set as soon as
                    // addContextPraise returns, whatever its outcome.
                    if (isclicked) {
                        Toast.makeText(getApplicationContext(), "您已经点赞过!", Toast.LENGTH_SHORT).show();
                    } else {
                        DataConfig.addContextPraise(id, "1", queue, ivpraise, tvpraise, context);
                        isclicked = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Toggles a local click row. If a row with this id and type exists, the rows with this id (any
     * type) are deleted and -1 is returned; otherwise a row is inserted and 1 is returned. A toast
     * reports each case.
     */
    public int addClicks(String id, String type){
        int  result;
        Cursor c = db.rawQuery("select gameid from wzry_clicks where id = ? and type = ?", new String[] {id, type});
        if (c.moveToFirst()) {
            String[] args = { id };
            db.delete("wzry_clicks", "id=?", args);
            Toast.makeText(getApplicationContext(), "您已经取消点赞!", Toast.LENGTH_SHORT).show();
            result=-1;
        } else {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("type", type);
            db.insert("wzry_clicks", null, values);
            Toast.makeText(getApplicationContext(), "您已经成功点赞!", Toast.LENGTH_SHORT).show();
            result=1;
        }
        return result;
    }
}
