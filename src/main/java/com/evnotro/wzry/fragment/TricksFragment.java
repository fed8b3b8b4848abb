/*
 * Shows a hero's commentary as a list header above three rows of related heroes: best partners,
 * heroes it counters, and heroes that counter it. The hero comes from the "HeroBean" argument. Its
 * comma-separated id fields are resolved against DataConfig's hero cache, and the resulting rows
 * feed a HeroTrickAdapter.
 */
package com.evnotro.wzry.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.HeroTrickAdapter;
import com.evnotro.wzry.common.HeroTrickBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TricksFragment extends LazyFragment {
    private PullToRefreshListView mListView;
    private HeroTrickAdapter heroTrickAdapter;
    private View topView;
    private Hero_Bean heroBean;
    /**
     * Created with the fragment and only appended to; the adapter is given this same list.
     */
    private List<HeroTrickBean> heroTrickBeans = new ArrayList<>();
    private TextView strick;
    private HashMap<String, Hero_Bean> hero_beancache;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_trick);
        heroBean = (Hero_Bean) getArguments().getSerializable("HeroBean");
        initView();
        initData();
    }

    private void initView() {
        // Inflated without a parent, so it is not in the fragment's layout until it is added as a
        // list header.
        topView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.top_fragment_trick, null);
        strick = (TextView) topView.findViewById(R.id.tv_strick_con);
        mListView = (PullToRefreshListView) findViewById(R.id.lvTrick);
    }

    private void initData() {
        strick.setText(Html.fromHtml(heroBean.getComment()));
        // The cache is loaded before addTrick, which resolves ids through it.
        hero_beancache = DataConfig.getHeroFromCache();
        addTrick();
        // The header is added before setAdapter, the order that older ListView versions require
        // for header views.
        mListView.getRefreshableView().addHeaderView(topView);
        heroTrickAdapter = new HeroTrickAdapter(getActivity(), heroTrickBeans, mListView);
        mListView.setAdapter(heroTrickAdapter);
    }

    /**
     * 添加攻略数据
     */
    private void addTrick() {
        // Rows are typed 0, 1 and 2 and are appended in display order. heroTrickBeans is never
        // cleared, so calling addTrick twice would duplicate rows.
        //最佳搭档
        heroTrickBeans.add(new HeroTrickBean(0, "最佳搭档", getHeroBean(heroBean.getHelphero()), heroBean.getHelphero_detail()));
        //压制英雄
        heroTrickBeans.add(new HeroTrickBean(1, "压制英雄", getHeroBean(heroBean.getCphero()), heroBean.getCphero_detail()));
        //被压制的英雄
        heroTrickBeans.add(new HeroTrickBean(2, "被压制英雄", getHeroBean(heroBean.getHerocp()), heroBean.getHerocp_detail()));
    }

    private List<Hero_Bean> getHeroBean(String hero) {
        String[] heroArray = hero.split("[,]");
        List<Hero_Bean> heroList = new ArrayList<>();
        // Adds one entry per comma-separated part, in order. An id absent from the cache adds
        // null, so for "1,2" the list has two entries even if neither id is cached.
        for (int i = 0; i < heroArray.length; i++) {
            heroList.add(hero_beancache.get(heroArray[i]));
        }
        return heroList;
    }

    /**
     * These lifecycle overrides only delegate to LazyFragment.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
