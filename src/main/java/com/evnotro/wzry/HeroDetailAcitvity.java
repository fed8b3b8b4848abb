/*
 * Shows one hero's detail screen. onCreate reads the hero id from the launching intent, loads that
 * hero's cached record, and fills the header with name, nickname, role icon and label, tag, gold
 * and ticket prices and background image. It also builds a five-tab pager: the first four pages
 * receive the whole record and the last receives only the hero name. The user id and account from
 * the session are shared by the favorite status check and the favorite tap, and checkLogin
 * refreshes them before a favorite is added. The music button plays the hero's default ring link
 * through one MediaPlayer, which onDestroy releases.
 */
package com.evnotro.wzry;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.Entity.RingBean;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.fragment.EqFragment;
import com.evnotro.wzry.fragment.IntroduceFragment;
import com.evnotro.wzry.fragment.SkillsFragment;
import com.evnotro.wzry.fragment.StrategyFragment;
import com.evnotro.wzry.fragment.TricksFragment;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 英雄详情页，包括底部的tab内容页，以及上面的英雄简介和 点券、金币等情况
 */
public class HeroDetailAcitvity extends FragmentActivity {

    /**
     * Views looked up in initView; iv_biao receives the favorite state from DataConfig and its
     * taps add a favorite, and xianshi replaces the two price rows for heroes priced at zero.
     */
    private ImageView iv_biao, iv_bankground, iv_category, ivback, ivfx;
    private TextView tv_hero_nickname, tv_EnglishCategory, tvname, tv_hero_name,
            tv_category, tv_hero_tag, tv_money, tv_money2, tv_num, tv_num2,xianshi;
    private LayoutInflater inflate;
    /**
     * uid and userName are filled from the session by getUserInfo at creation and refreshed by
     * checkLogin; category holds the raw role string from the hero record.
     */
    private String heroId, userName, uid, category;
    /**
     * Starts empty and is overwritten by the first ring whose default flag contains "1"; if no
     * ring matches, the previous value is kept, which is empty on the first tap.
     */
    private String mLink = "";
    private ViewPager pager;
    private RequestQueue mqueue;
    private ImageLoader mImageLoader;
    private SessionManager session;
    /**
     * Set by CacheDataShow, which runs after setViewPager in onCreate; the adapter reads it when
     * it builds each page, and openMusic reads its ring list.
     */
    private Hero_Bean heroBean;
    private RelativeLayout rl_jinbi, rl_dianque;
    /**
     * Null while no sound is loaded; openMusic creates, stops and releases it, and onDestroy
     * releases whatever is left.
     */
    private MediaPlayer mediaPlayer;
    public Indicator indicator;
    private IndicatorViewPager indicatorViewPager;
    private ImageView music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hero_detail);
        mqueue = MainApplication.queue;
        // Image loads go through the application's shared request queue, with a BitmapCache in
        // front of it.
        mImageLoader = new ImageLoader(mqueue, new BitmapCache());
        session = new SessionManager(getApplicationContext());
        // The launching intent must carry the hero id under "ID"; it keys the cache lookup and
        // both favorite calls.
        heroId = getIntent().getStringExtra("ID");

        String appName = getString(R.string.app_name);
        String url = "http://www.portal.example/app/taglist/portalapp.php?v=wzry";
        MainApplication.getInstance().configPlatforms(HeroDetailAcitvity.this,appName,url);
        // Must come after session is created above, because it reads the user details from it.
        getUserInfo();
        // initView must run first, because setViewPager, CacheDataShow and initListener all use
        // the views it looks up.
        initView(); // 初始化视图
        setViewPager(); // 底部viewpager
        CacheDataShow();
        initListener();
    }

    /**
     * Fills the header from the cached record for heroId. The category string picks both a role
     * icon and a Chinese label, compared without regard to case, so "Mage" and "MAGE" both pick
     * the mage icon; an empty, "null" or unrecognised value leaves both as laid out.
     */
    private void CacheDataShow() {
        // 缓存当中取出英雄详细数据
       heroBean = DataConfig.getHeroFromCacheById(heroId);

            tvname.setText(heroBean.getName());

            tv_hero_nickname.setText(heroBean.getNickname());
            tv_hero_name.setText(heroBean.getName());
            category = heroBean.getCategory();
            // A category equal to the text "null" is skipped in the same way as an empty one.
            if (!TextUtils.isEmpty(category)&&!category.equals("null")) {
                if ("mage".equalsIgnoreCase(category)) {
                    iv_category.setBackgroundResource(R.drawable.hero_tub6);
                    tv_category.setText("法师");
                } else if ("tank".equalsIgnoreCase(category)) {
                    iv_category.setBackgroundResource(R.drawable.hero_tub2);
                    tv_category.setText("坦克");
                } else if ("fighter".equalsIgnoreCase(category)) {
                    iv_category.setBackgroundResource(R.drawable.hero_tub3);
                    tv_category.setText("战士");
                } else if ("assassin".equalsIgnoreCase(category)) {
                    iv_category.setBackgroundResource(R.drawable.hero_tub5);
                    tv_category.setText("刺客");
                } else if ("marksman".equalsIgnoreCase(category)) {
                    iv_category.setBackgroundResource(R.drawable.hero_tub7);
                    tv_category.setText("射手");
                } else if ("support".equalsIgnoreCase(category)) {
                    iv_category.setBackgroundResource(R.drawable.hero_tub4);
                    tv_category.setText("辅助");
                }
            }

            // Builds the English label by swapping the case of each letter and dropping every
            // non-letter. For example, "Mage" becomes "mAGE" and "tank" becomes "TANK"; a null
            // category gives an empty label.
            StringBuffer sb = new StringBuffer();
            if (category!= null){
                for (int i = 0; i < category.length(); i++) {
                    char c = category.charAt(i);
                    if (Character.isUpperCase(c)) {
                        sb.append(Character.toLowerCase(c));
                    } else if (Character.isLowerCase(c)) {
                        sb.append(Character.toUpperCase(c));
                    }
                }
            }
        tv_EnglishCategory.setText(sb.toString());
            tv_hero_tag.setText(heroBean.getTag());
            // The price rows are touched only when both gold and ticket are non-empty. When both
            // are exactly "0", the rows are hidden and the getSp_get text is shown in their place;
            // gold "13888" with ticket "0" instead shows both numbers.
            if (!TextUtils.isEmpty(heroBean.getGold()) && heroBean.getGold() != null && heroBean.getTicket() != null && !TextUtils.isEmpty(heroBean.getTicket())) {
                    if (heroBean.getGold().equals("0") && heroBean.getTicket().equals("0")) {
                    xianshi.setVisibility(View.VISIBLE);
                    xianshi.setText(heroBean.getSp_get());
                    rl_jinbi.setVisibility(View.GONE);
                    rl_dianque.setVisibility(View.GONE);
                } else {
                    tv_num.setText(heroBean.getGold());
                    tv_num2.setText(heroBean.getTicket());
                }
            }
            // With no background URL the bundled image is set directly; otherwise the same bundled
            // image is passed to NetWork as the fallback for the remote one.
            if (heroBean.getImg_bk() != null) {
                NetWork.isShowDefaultImage(getApplicationContext(), iv_bankground, mImageLoader, heroBean.getImg_bk(), R.drawable.hero_bg2);
            } else {
                iv_bankground.setImageResource(R.drawable.hero_bg2);
            }


    }

    /**
     * The music button toggles playback. With no player, it builds one and prepares it in the
     * background, starting it once prepared; a player that fails is released, so the next tap
     * builds a new one. While playing, it stops and releases the player, so the next tap starts
     * from the beginning. Otherwise it resumes the existing player.
     */
    private void openMusic() {
        // The ring list is scanned in order on every tap, before the player check. Because
        // contains is used, a flag such as "10" also matches.
        List<RingBean> ringBean = heroBean.getRing();
        for (int i = 0; i < ringBean.size(); i++) {
            RingBean rBean = ringBean.get(i);
            if ((rBean.getDefaultX()).contains("1")) {
                mLink = rBean.getLink();
                break;
            }
        }
        // With no player, a new one is created for the chosen link; playback begins later, from
        // the prepared listener, not when this method returns.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mLink);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Returning true marks the error as handled, so MediaPlayer does not go on to
                // report a completion for this failure.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mp.release();
                        mediaPlayer = null;
                        return true;
                    }
                });
                // prepareAsync returns at once and loads the source in the background.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {

                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Supplies the five tabs. Each tab view is inflated from tab_main and labelled from tabNames,
     * and getCount follows tabNames. Positions 0 to 3 each have their own fragment and every other
     * position falls to the default branch, so a sixth label would open another strategy page.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames = { "介绍", "技能", "出装", "技巧", "攻略" };
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_main, container, false);
            }
            // The cast relies on tab_main's root view being a TextView.
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            return textView;
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        /**
         * Builds a new fragment on each call. The first four pages get the whole hero record as a
         * serializable argument under "HeroBean", and the strategy page gets only the hero name
         * under "NAME".
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            LazyFragment fragment = null;
            switch (position) {
                case 0:
                    IntroduceFragment introduceFragment = new IntroduceFragment();
                    fragment = introduceFragment;
                    Bundle ibundle = new Bundle();
                    ibundle.putSerializable("HeroBean", heroBean);
                    introduceFragment.setArguments(ibundle);
                    break;
                case 1:
                    SkillsFragment skillsFragment = new SkillsFragment();
                    Bundle sbundle = new Bundle();
                    sbundle.putSerializable("HeroBean", heroBean);
                    skillsFragment.setArguments(sbundle);
                    fragment=skillsFragment;
                    break;
                case 2:
                    EqFragment eqFragment = new EqFragment();
                    Bundle ebundle = new Bundle();
                    ebundle.putSerializable("HeroBean", heroBean);
                    eqFragment.setArguments(ebundle);
                    fragment = eqFragment;
                    break;
                case 3:
                    TricksFragment tricksFragment = new TricksFragment();
                    Bundle tbundle = new Bundle();
                    tbundle.putSerializable("HeroBean", heroBean);
                    tricksFragment.setArguments(tbundle);
                    fragment = tricksFragment;
                    break;
                default:
                    StrategyFragment strategyFragment = new StrategyFragment();
                    Bundle stbundle = new Bundle();
                    stbundle.putString("NAME", heroBean.getName());
                    strategyFragment.setArguments(stbundle);
                    fragment = strategyFragment;
                    break;
            }
            return fragment;
        }

    }

    /**
     * Looks up every header and pager view. xianshi starts hidden and CacheDataShow shows it only
     * for heroes whose gold and ticket are both "0".
     */
    protected void initView() {
        indicator = (Indicator) this.findViewById(R.id.tab_indicator);
        ivback = (ImageView) this.findViewById(R.id.ivback);
        tvname = (TextView) this.findViewById(R.id.tvname);
        ivfx = (ImageView) this.findViewById(R.id.ivfx);
        iv_bankground = (ImageView) this.findViewById(R.id.iv_background);
        tv_hero_nickname = (TextView) this.findViewById(R.id.tv_hero_nickname);
        tv_EnglishCategory = (TextView) this.findViewById(R.id.tv_EnglishCategory);
        music = (ImageView) this.findViewById(R.id.music);
        tv_hero_name = (TextView) this.findViewById(R.id.tv_hero_name);
        iv_category = (ImageView) this.findViewById(R.id.iv_category);
        tv_category = (TextView) this.findViewById(R.id.tv_category);
        tv_hero_tag = (TextView) this.findViewById(R.id.tv_hero_tag);
        tv_money = (TextView) this.findViewById(R.id.tv_money);
        tv_num = (TextView) this.findViewById(R.id.tv_num);
        tv_money2 = (TextView) this.findViewById(R.id.tv_money2);
        tv_num2 = (TextView) this.findViewById(R.id.tv_num2);
        iv_biao = (ImageView) this.findViewById(R.id.iv_biao);
        pager = (ViewPager) this.findViewById(R.id.pager);
        xianshi = (TextView) this.findViewById(R.id.xianshi);
        xianshi.setVisibility(View.GONE);
        rl_jinbi = (RelativeLayout) this.findViewById(R.id.rl_jinbi);
        rl_dianque = (RelativeLayout) this.findViewById(R.id.rl_dianque);
    }


    /**
     * Routes all four tappable images to one listener, then asks DataConfig to show this hero's
     * current favorite state on iv_biao, passing the tag "h" and the session uid.
     */
    private void initListener() {
        ivfx.setOnClickListener(listener);
        iv_biao.setOnClickListener(listener);
        ivback.setOnClickListener(listener);
        music.setOnClickListener(listener);
        // Concatenating with "" turns a null heroId into the text "null".
        DataConfig.showFavoriteStatus(""+heroId, "h",mqueue,uid,iv_biao);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_biao:
                    // A favorite needs a logged-in user; checkLogin opens the login screen
                    // otherwise and returns false, so this tap does nothing more.
                    if (checkLogin()) {
                        // Proceeds only when isClickAllowed returns true; otherwise a toast
                        // asks the user to wait.
                        if (DataConfig.isClickAllowed()) {
                            DataConfig.addContextFavorite(""+heroId, "h",mqueue,iv_biao,uid,getApplicationContext(),heroBean.getName());
                        }else {
                            Toast.makeText(getApplicationContext(),"休息下^_^，再点击呗！",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.ivback:
                    finish();
                    break;
                case R.id.ivfx:
                    // Sharing is handed to the application object, which was configured in
                    // onCreate.
                    MainApplication.getInstance().shareApp(HeroDetailAcitvity.this);
                    break;
                case R.id.music:
                    // Music taps go through the same isClickAllowed check as favorite taps and
                    // show the same wait toast when refused.
                    if (DataConfig.isClickAllowed()) {
                        openMusic();
                    }else {
                        Toast.makeText(getApplicationContext(),"休息下^_^，再点击呗！",Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };

    /**
     * Rereads the session on every call instead of relying on getUserInfo, so a login made after
     * this screen opened is picked up. uid and userName are updated even when the check fails. A
     * missing or empty account counts as logged out, starts LoginActivity and returns false.
     */
    public boolean checkLogin() {
        Boolean isChecked = false;
        SessionManager session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        userName = user.get("account");
        if (userName == null || userName.length() == 0) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            isChecked = true;
        }
        return isChecked;
    }
    /**
     * Selected tab labels are drawn white at size 16 and unselected ones in the runenv colour at
     * 14, and the transition listener animates between the two while swiping.
     */
    private void setViewPager() { // viewpager
        float unSelectSize = 14;
        float selectSize = 16;
        int selectColor = getResources().getColor(R.color.white);
        int unSelectColor = getResources().getColor(R.color.runenv);
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
        // A limit of 4 on each side covers all five pages, so once a page is created it is kept
        // and switching tabs does not rebuild it.
        pager.setOffscreenPageLimit(4); // 4个为缓存
        indicatorViewPager = new IndicatorViewPager(indicator, pager);
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }


    /**
     * Copies uid and account from the session into the shared fields; getUserInfo runs once at
     * creation, and initListener's favorite status check uses the uid it stores.
     */
    private void getUserInfo() {
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        userName = user.get("account");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here stops any sound when the screen closes, and the null keeps later code
        // from touching the released player.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }
}
