/*
 * Shows one hero's story, video entry and attribute sheet, filled from a Hero_Bean passed in the
 * fragment's arguments. Lazy view creation inflates the layout, looks up the views, builds a
 * Volley ImageLoader on the application's shared request queue, and then CacheShow pushes the
 * bean's values into the views in one pass. The story text switches between three ellipsized lines
 * and full length through a click listener that keeps its own state. Tapping play starts the video
 * activity at once on Wi-Fi and otherwise asks first in a dialog; the remaining lifecycle
 * overrides only log.
 */
package com.evnotro.wzry.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.PLVideoViewActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.NetWork;

/**
 * 英雄介绍与属性
 */
public class IntroduceFragment extends LazyFragment {

	/**
	 * Attribute labels filled once in CacheShow; tv_jiannum2, tv_mjiannum2 and tv_magicnum2 are
	 * declared but never looked up, so they stay null.
	 */
	private TextView iv_context, tv_hpnum,// 血量
			tv_mpnum,// 蓝量
			tv_phynum,// 物理攻击
			tv_magicnum,// 法术攻击
			tv_defensenum,// 防御力
			tv_jiannum,
			tv_jiannum2,
			tv_mdefensenum,// 魔法防御
			tv_mjiannum,
			tv_mjiannum2,
			tv_yisunum,// 移动速度
			tv_jcnum,// 攻速
			tv_hunum,// 护甲穿透
			tv_baojinum,// 暴击
			tv_fahunum,// 法术穿透
			tv_baonum,// 暴击伤害
			tv_phyxinum,// 物理吸血
			tv_magicxinum,// 魔法吸血
			tv_suojiannum, tv_fanweinum,// 范围
			tv_tenacitynum,// 韧性
			tv_regennum,// 生命回复
			tv_fahuinum,// 法力回复
			tv_magicnum2,
			herovideo
					;
	private RelativeLayout show_more,rlvideo;
	private ImageView spread, shrink_up, image, imageView_bo;

	private ImageLoader imageLoader;// ==volley图片加载类
	private RequestQueue mqueue;// ==volley
	private Hero_Bean heroBean;
	
	private ScrollView sv;
	/**
	 * Rebuilt on every non-Wi-Fi tap of the play button; the save and cancel handlers dismiss
	 * whichever dialog is stored here.
	 */
	private AlertDialog mDialog;
	private ImageView iv_black;
	private ProgressBar pb_one,pb_two,pb_three,pb_four;
	private View view_line;
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// The steps below depend on this order: views must be found before CacheShow writes to
		// them, and the loader and bean must exist before it runs.
		setContentView(R.layout.introducefragment);
		// 初始化控件
		initView();
		mqueue = MainApplication.queue;
		// The loader is tied to the shared queue but gets a fresh BitmapCache for each fragment
		// instance.
		imageLoader = new ImageLoader(mqueue, new BitmapCache());
		// 接收传进来的英雄数据
		heroBean = (Hero_Bean) getArguments().getSerializable("HeroBean");
		CacheShow();
	}

	/**
	 * Attaches the expand/collapse toggle for the story text; CacheShow calls it after the story
	 * has been set.
	 */
	private void show_more() {

		show_more.setOnClickListener(new View.OnClickListener() {
			// 1 = 收起, 2 = 展开
			int mState = 1;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.show_more:
					// mState lives in the anonymous listener, so it begins at 1 (collapsed) on
					// every view creation, whatever the text looked like at first.
					if (mState == 2) {
						iv_context.setEllipsize(TextUtils.TruncateAt.END);
						iv_context.setLines(3);
						iv_context.requestLayout();
						shrink_up.setVisibility(View.GONE);
						spread.setVisibility(View.VISIBLE);
						mState = 1;
						// The scroll position is read and logged before the jump to the top below,
						// so it shows where the user was.
						int x=sv.getScrollX();
						int y=sv.getScrollY();
						Log.e("高度", "xxxx===="+x+"yyyy"+y);
						
					} else if (mState == 1) {
						// Clearing the ellipsis and lifting the line cap to Integer.MAX_VALUE lets
						// the whole story show; requestLayout makes the new height take effect.
						iv_context.setEllipsize(null);
						iv_context.setMaxLines(Integer.MAX_VALUE);
						iv_context.requestLayout();
						shrink_up.setVisibility(View.VISIBLE);
						spread.setVisibility(View.GONE);
						mState = 2;
						
					}
					// After either toggle the ScrollView returns to the top, so a collapse never
					// leaves the view scrolled past the shortened text.
					sv.fullScroll(ScrollView.FOCUS_UP);
					sv.scrollTo(0,0);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initView() {

		iv_context = (TextView) findViewById(R.id.iv_context);
		show_more = (RelativeLayout) findViewById(R.id.show_more);
		spread = (ImageView) findViewById(R.id.spread);
		shrink_up = (ImageView) findViewById(R.id.shrink_up);
        sv=(ScrollView) findViewById(R.id.sv);
        imageView_bo=(ImageView) findViewById(R.id.imageView_bo);
        iv_black=(ImageView) findViewById(R.id.black_bu);
         image=(ImageView) findViewById(R.id.image);
         view_line=findViewById(R.id.view);
         herovideo=(TextView) findViewById(R.id.herovideo);
         rlvideo=(RelativeLayout) findViewById(R.id.rlvideo);
         pb_one=(ProgressBar) findViewById(R.id.pb_one);
         pb_two=(ProgressBar) findViewById(R.id.pb_two);
         pb_three=(ProgressBar) findViewById(R.id.pb_three);
         pb_four=(ProgressBar) findViewById(R.id.pb_four);
		/**
		 * 属性
		 */
		tv_hpnum = (TextView) findViewById(R.id.tv_hpnum);

		tv_mpnum = (TextView) findViewById(R.id.tv_mpnum);

		tv_phynum = (TextView) findViewById(R.id.tv_phynum);

		tv_magicnum = (TextView) findViewById(R.id.tv_magicnum);
		tv_defensenum = (TextView) findViewById(R.id.tv_defensenum);

		tv_jiannum = (TextView) findViewById(R.id.tv_jiannum);

		tv_mdefensenum = (TextView) findViewById(R.id.tv_mdefensenum);

		tv_mjiannum = (TextView) findViewById(R.id.tv_mjiannum);

		tv_yisunum = (TextView) findViewById(R.id.tv_yisunum);
		tv_jcnum = (TextView) findViewById(R.id.tv_jcnum);
		tv_hunum = (TextView) findViewById(R.id.tv_hunum);
		tv_baojinum = (TextView) findViewById(R.id.tv_baojinum);
		tv_fahunum = (TextView) findViewById(R.id.tv_fahunum);
		tv_baonum = (TextView) findViewById(R.id.tv_baonum);
		tv_phyxinum = (TextView) findViewById(R.id.tv_phyxinum);
		tv_magicxinum = (TextView) findViewById(R.id.tv_magicxinum);
		tv_suojiannum = (TextView) findViewById(R.id.tv_suojiannum);
		tv_fanweinum = (TextView) findViewById(R.id.tv_fanweinum);
		tv_tenacitynum = (TextView) findViewById(R.id.tv_tenacitynum);
		tv_regennum = (TextView) findViewById(R.id.tv_regennum);
		tv_fahuinum = (TextView) findViewById(R.id.tv_fahuinum);

	}

	/**
	 * Writes every Hero_Bean value into the views in one pass; it must run only after initView and
	 * the loader setup.
	 */
	private void CacheShow() {
		// The story is parsed as HTML, so tags in it are rendered rather than shown; with a null
		// story the text view keeps its layout default.
		if (heroBean.getStory() != null) {
			iv_context.setText(Html.fromHtml(heroBean.getStory()));
		}
		/**
		 * 点击事件
		 */
		show_more();
		/**
		 * 视频背景
		 */
		// 请求图片数据，如果路径为空则默认
		if (heroBean.getImg_videobk() != null) {
			
			// A missing background path falls straight to hero_bg2; otherwise the path and that
			// same drawable are handed to NetWork.isShowDefaultImage.
			NetWork.isShowDefaultImage(getApplicationContext(), image, imageLoader,
                    heroBean.getImg_videobk(),R.drawable.hero_bg2);
		}else{//图片为空
			image.setImageResource(R.drawable.hero_bg2);
		}    
		Log.e("TAG", "tutututu====="+heroBean.getImg_videobk());
		// An empty video string hides the divider, the video title and the whole video area, and
		// no play listener is attached.
		if (heroBean.getVideo().equals("")) {// 无视频时隐藏视频区域
			view_line.setVisibility(View.GONE);
			herovideo.setVisibility(View.GONE);
			rlvideo.setVisibility(View.GONE);
		} else {
			imageView_bo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(NetWork.isWifiConnected(getActivity())){
						playVideo();
					}else{
						
						mDialog = new AlertDialog.Builder(getActivity()).create();
						// The dialog is shown before its window content is replaced, because
						// AlertDialog builds its own content when it first shows.
						mDialog.show();
						Window window = mDialog.getWindow();
						window.setContentView(R.layout.wifi_to_reminber);
						TextView tvsave = (TextView) window.findViewById(R.id.tvsave);
						tvsave.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mDialog.dismiss();
								playVideo();
							}
						});
						TextView tvcancel = (TextView) window
								.findViewById(R.id.tvcancel);
						tvcancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mDialog.dismiss();
							}
						});
						// Clearing FLAG_ALT_FOCUSABLE_IM and setting dimAmount to 0 lets the
						// custom layout use the input method and keeps the screen behind undimmed.
						window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.dimAmount = 0.0f;
						mDialog.onWindowAttributesChanged(lp);
						mDialog.setCanceledOnTouchOutside(true);
					}
					
				}
			});

		}
		/**
		 * 基础属性
		 */
		tv_hpnum.setText(heroBean.getHealth());
		tv_mpnum.setText(heroBean.getMana());
		tv_phynum.setText(heroBean.getAttack_damage());
		tv_magicnum.setText(heroBean.getAbility_power());
		tv_defensenum.setText(heroBean.getArmor());
		// Percentage stats get a "%" suffix added here; the other values are shown exactly as
		// stored.
		tv_jiannum.setText(heroBean.getArmor_percent()+"%");
		tv_mdefensenum.setText(heroBean.getMagic_resist());
		tv_mjiannum.setText(heroBean.getMagic_resist_percent()+"%");
		tv_yisunum.setText(heroBean.getMovement_speed());
		tv_jcnum.setText(heroBean.getAttack_speed());
		tv_hunum.setText(heroBean.getArmor_penetration());
		tv_baojinum.setText(heroBean.getCritical_strike_chance());
		tv_fahunum.setText(heroBean.getMagic_penetration());
		tv_baonum.setText(heroBean.getCritical_damage()+"%");
		tv_phyxinum.setText(heroBean.getLife_steal()+"%");
		tv_magicxinum.setText(heroBean.getSpell_vamp()+"%");
		tv_suojiannum.setText(heroBean.getCooldown_reduction()+"%");
		// Only the exact string "near" reads as melee (近程); any other value shows as ranged (远程).
		if(heroBean.getAttack_range().equals("near")){
			tv_fanweinum.setText("近程");
		}else{
			tv_fanweinum.setText("远程");
		}
		
		tv_tenacitynum.setText(heroBean.getTenacity()+"%");
		tv_regennum.setText(heroBean.getHealth_regen());
		tv_fahuinum.setText(heroBean.getMana_regen());
		/**
		 * 能力评分
		 */
		pb_one.incrementProgressBy(Integer.parseInt(heroBean.getAbility_hp()));
		pb_two.incrementProgressBy(Integer.parseInt(heroBean.getAbility_attack()));
		pb_three.incrementProgressBy(Integer.parseInt(heroBean.getAbility_skill()));
		pb_four.incrementProgressBy(Integer.parseInt(heroBean.getAbility_diff()));
		
	}
	/**
	 * 视频播放
	 */
	private void playVideo(){
		// Passes the bean's video path as "videoPath" and the value 0 under "mediaCodec" to the
		// player activity.
		Intent intent = new Intent(getActivity(),PLVideoViewActivity.class).putExtra("videoPath", heroBean.getVideo()).putExtra("mediaCodec",  0);
		startActivity(intent);
	}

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
