/*
 * Fills a hero's strategy page with its commentary text and three rows of up to three related
 * heroes, each shown by name and icon. DataShow reads the hero from the "HeroBean" argument and
 * the hero map from DataConfig's cache. An empty comment hides every section; otherwise the four
 * HTML texts are set and, when the "Hero" cache file exists, getHerocache splits the three id
 * lists. suppresshero, pinnedhero and partnerhero fill the first two slots of their rows from the
 * split arrays, which getHerocache sets first, and getHerocache itself fills or hides the third
 * slot. Icons load through a Volley ImageLoader built over the shared request queue.
 */
package com.evnotro.wzry.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.Entity.Single_Hero;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.JSONUtils;

import java.util.HashMap;
import java.util.List;

public class TrickFragment extends LazyFragment {
    /**
     * Row containers hidden as a whole when the hero has no comment.
     */
    private RelativeLayout rlsuppress, rlpinned, rlpartner;
    private TextView tv_strick_con, tv_suppress, tv_pinned, tv_partner, tv_suppress1, tv_suppress2, tv_pinned1, tv_pinned2, tv_partner1,
            tv_partner2, tv_context, tv_context1, tv_context2;
    private ImageView iv_suppress1, iv_suppress2, iv_suppress3, iv_pinned1, iv_pinned2, iv_pinned3, iv_partner1, iv_partner2, iv_partner3,
            pic_suppress3, pic_pinned3, pic_partner3;
    private String hero_id;
    private RequestQueue mQueque;
    private ImageLoader imageLoader;
    private Hero_Bean heroBean;
    private Single_Hero hero_detail;
    /**
     * Split id arrays for the helphero, cphero and herocp fields; set in getHerocache and read by
     * the three row fillers.
     */
    private String[] helphero,cp_hero,hero_cp;
    /**
     * Maps a hero id string to its cached bean; ids missing from it leave their slot unfilled.
     */
    private HashMap<String, Hero_Bean> hero_beancache;
    private List<Single_Hero> hero_com;
    private View view;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.trickfragment);
        mQueque = MainApplication.queue;
        // Image requests go through the application-wide queue. The view lookups in initView run
        // before DataShow touches any widget.
        imageLoader = new ImageLoader(mQueque, new BitmapCache());
        initView();
        DataShow();

    }


    private void DataShow() {
        // Read from the hosting activity's intent, not from the fragment arguments.
        hero_id =getActivity().getIntent().getStringExtra("ID");
        heroBean = (Hero_Bean) getArguments().getSerializable("HeroBean");
        hero_beancache = DataConfig.getHeroFromCache(); //读取Hero缓存
        // Only the comment decides whether the sections show; the three detail texts and id lists
        // are not checked here.
        if (heroBean.getComment().isEmpty()) {
            rlsuppress.setVisibility(View.INVISIBLE);
            rlpinned.setVisibility(View.INVISIBLE);
            rlpartner.setVisibility(View.INVISIBLE);
            tv_strick_con.setVisibility(View.INVISIBLE);
            tv_context1.setVisibility(View.INVISIBLE);
            tv_context.setVisibility(View.INVISIBLE);
            tv_context2.setVisibility(View.INVISIBLE);
        } else {
        tv_strick_con.setText(Html.fromHtml(heroBean.getComment()));
        // tv_context1 carries the helphero details, tv_context2 the cphero details and tv_context
        // the herocp details, matching the rows filled below.
        tv_context1.setText(Html.fromHtml(heroBean.getHelphero_detail()));
        tv_context2.setText(Html.fromHtml(heroBean.getCphero_detail()));
        tv_context.setText(Html.fromHtml(heroBean.getHerocp_detail()));
        // Without the cache file the rows are not filled, though the texts above are already set.
        Boolean isfile = JSONUtils.isFileExist("Hero");
        Log.e("hero","我是......"+isfile);
            if (isfile == true) {
                getHerocache();
            }
        }
    }

    /**
     * Each field is split on commas ("[,]" is a character class matching only ","), so
     * "105,106,107" yields three ids. A slot whose id is missing or not in the cache keeps its
     * empty layout default.
     */
    private void getHerocache() {
        //搭档英雄
        helphero = heroBean.getHelphero().split("[,]");
        // The branch taken depends only on the array length, not on i. For "105,106" the length is
        // 2, so the first two slots are filled and the third slot's name, icon and pic are hidden.
        for( int i=0;i<helphero.length;i++){
            if(helphero.length<3){
                suppresshero();
                tv_suppress2.setVisibility(View.INVISIBLE);
                iv_suppress3.setVisibility(View.INVISIBLE);
                pic_suppress3.setVisibility(View.INVISIBLE);
            }else{
                suppresshero();
                // With three or more ids only index 2 fills the third slot; any further ids are
                // not shown.
                Hero_Bean heroBean2 = hero_beancache.get(helphero[2]);
                if (heroBean2 != null) {
                    tv_suppress2.setText(heroBean2.getName());
                    ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(iv_suppress3, 0, 0);
                    imageLoader.get(heroBean2.getImg_icon(), listener2);
                }
            }
        }
        //克制英雄
        cp_hero = heroBean.getCphero().split("[,]");
        // Same pattern as the helphero row, applied to cphero ids and the pinned views.
        for( int i=0;i<cp_hero.length;i++){
            if(cp_hero.length<3){
                pinnedhero();
                tv_pinned2.setVisibility(View.INVISIBLE);
                iv_pinned3.setVisibility(View.INVISIBLE);
                pic_pinned3.setVisibility(View.INVISIBLE);
            }else{
                pinnedhero();
                Hero_Bean heroBean2 = hero_beancache.get(cp_hero[2]);
                if (heroBean2 != null) {
                    tv_pinned2.setText(heroBean2.getName());
                    ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(iv_pinned3, 0, 0);
                    imageLoader.get(heroBean2.getImg_icon(), listener2);
                }
            }
        }
        //被克制英雄
        hero_cp = heroBean.getHerocp().split("[,]");
        // Same pattern again, for herocp ids and the partner views.
        for( int i=0;i<hero_cp.length;i++){
            if(hero_cp.length<3){
                partnerhero();
                tv_partner2.setVisibility(View.INVISIBLE);
                iv_partner3.setVisibility(View.INVISIBLE);
                pic_partner3.setVisibility(View.INVISIBLE);
            }else{
                partnerhero();
                Hero_Bean heroBean2 = hero_beancache.get(hero_cp[2]);
                if (heroBean2 != null) {
                    tv_partner2.setText(heroBean2.getName());
                    ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(iv_partner3, 0, 0);
                    imageLoader.get(heroBean2.getImg_icon(), listener2);
                }
            }
        }
    }

    /**
     * Fills the first two helphero slots. Index 1 is read only when the array has a second entry,
     * so a single id fills just the first slot.
     */
    private void suppresshero() {
        Hero_Bean heroBean = hero_beancache.get(helphero[0]);
        if (heroBean != null) {
            tv_suppress.setText(heroBean.getName());
            // Zero resource ids mean no placeholder or error image is set, so the view keeps its
            // current drawable until the icon loads.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_suppress1, 0, 0);
            imageLoader.get(heroBean.getImg_icon(), listener);
        }
        Hero_Bean heroBean1 = helphero.length > 1 ? hero_beancache.get(helphero[1]) : null;
        if (heroBean1 != null) {
            tv_suppress1.setText(heroBean1.getName());
            ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(iv_suppress2, 0, 0);
            imageLoader.get(heroBean1.getImg_icon(), listener1);
        }
    }

    /**
     * Fills the first two pinned slots from cp_hero, with the same guard on a second entry.
     */
    private void pinnedhero() {
        Hero_Bean heroBean = hero_beancache.get(cp_hero[0]);
        if (heroBean != null) {
            tv_pinned.setText(heroBean.getName());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_pinned1, 0, 0);
            imageLoader.get(heroBean.getImg_icon(), listener);
        }

        Hero_Bean heroBean1 = cp_hero.length > 1 ? hero_beancache.get(cp_hero[1]) : null;
        if (heroBean1 != null) {
            tv_pinned1.setText(heroBean1.getName());
            ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(iv_pinned2, 0, 0);
            imageLoader.get(heroBean1.getImg_icon(), listener1);
        }
    }

    /**
     * Fills the first two partner slots from hero_cp.
     */
    private void partnerhero() {
        Hero_Bean heroBean = hero_beancache.get(hero_cp[0]);
        if (heroBean != null) {
            tv_partner.setText(heroBean.getName());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_partner1, 0, 0);
            imageLoader.get(heroBean.getImg_icon(), listener);
        }

        Hero_Bean heroBean1 = hero_cp.length > 1 ? hero_beancache.get(hero_cp[1]) : null;
        if (heroBean1 != null) {
            tv_partner1.setText(heroBean1.getName());
            ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(iv_partner2, 0, 0);
            imageLoader.get(heroBean1.getImg_icon(), listener1);
        }
    }

    private void initView() {
        tv_strick_con = (TextView) findViewById(R.id.tv_strick_con);
        iv_suppress1 = (ImageView) findViewById(R.id.iv_suppress1);
        tv_suppress = (TextView) findViewById(R.id.tv_suppress);
        iv_suppress2 = (ImageView) findViewById(R.id.iv_suppress2);
        tv_suppress1 = (TextView) findViewById(R.id.tv_suppress1);
        iv_suppress3 = (ImageView) findViewById(R.id.iv_suppress3);
        tv_suppress2 = (TextView) findViewById(R.id.tv_suppress2);
        tv_context1 = (TextView) findViewById(R.id.tv_context1);

        iv_pinned1 = (ImageView) findViewById(R.id.iv_pinned1);
        tv_pinned = (TextView) findViewById(R.id.tv_pinned);
        iv_pinned2 = (ImageView) findViewById(R.id.iv_pinned2);
        tv_pinned1 = (TextView) findViewById(R.id.tv_pinned1);
        iv_pinned3 = (ImageView) findViewById(R.id.iv_pinned3);
        tv_pinned2 = (TextView) findViewById(R.id.tv_pinned2);
        tv_context2 = (TextView) findViewById(R.id.tv_context2);

        iv_partner1 = (ImageView) findViewById(R.id.iv_partner1);
        tv_partner = (TextView) findViewById(R.id.tv_partner);
        iv_partner2 = (ImageView) findViewById(R.id.iv_partner2);
        tv_partner1 = (TextView) findViewById(R.id.tv_partner1);
        iv_partner3 = (ImageView) findViewById(R.id.iv_partner3);
        tv_partner2 = (TextView) findViewById(R.id.tv_partner2);
        tv_context = (TextView) findViewById(R.id.tv_context);
        // Extra pictures for each row's third slot, hidden together with that slot when a list has
        // fewer than three ids.
        pic_suppress3 = (ImageView) findViewById(R.id.pic_suppress3);
        pic_pinned3 = (ImageView) findViewById(R.id.pic_pinned3);
        pic_partner3 = (ImageView) findViewById(R.id.pic_partner3);
        //隐藏父元素
        rlsuppress = (RelativeLayout) findViewById(R.id.rlsuppress);
        rlpinned = (RelativeLayout) findViewById(R.id.rlpinned);
        rlpartner = (RelativeLayout) findViewById(R.id.rlpartner);
    }

    /**
     * The lazy lifecycle overrides below only delegate to LazyFragment and log each transition.
     */
    @Override
    protected void onResumeLazy() {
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
}
