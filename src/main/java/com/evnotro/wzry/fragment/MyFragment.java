/*
 * Builds the account tab: it shows the stored login state and routes taps to login, messages,
 * favourites, gifts, rune and item lists, feedback or a QQ group join. Every view shares one click
 * listener; except for the QQ group row, each tap first goes through checkLogin, which sends a
 * logged-out user to the login screen instead of the chosen target. getUserInfo reads the session
 * when the view is created and again on each lazy resume, so the header reflects a login done in
 * another activity; logout clears the session and resets the header at once.
 */
package com.evnotro.wzry.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.CustomActivity;
import com.evnotro.wzry.ItemListActivity;
import com.evnotro.wzry.LoginActivity;
import com.evnotro.wzry.MessageActivity;
import com.evnotro.wzry.MyBoonActivity;
import com.evnotro.wzry.MyFavoriteActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.RuneListActivity;
import com.evnotro.wzry.util.QQUtil;
import com.evnotro.wzry.util.SessionManager;
import com.evnotro.wzry.util.Utility;

import java.util.HashMap;

/**
 * 我的
 */
public class MyFragment extends LazyFragment {
	/**
	 * Static, so every MyFragment shares it; each newInstance call overwrites it.
	 */
	public static int INTENT_INT_INDEX;
	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";

	private ImageView ivlitpic, ivgift, ivfav, ivmsg;
	private TextView tvname, tvaccount, tvlogout;
	private LinearLayout lllogin;
	private RelativeLayout rlrune, rlitem, rlfeedback, rlQQGroup;

	private SessionManager session;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// The session object is created before getUserInfo, which reads it straight away.
		setContentView(R.layout.fragment_my);
		// session
		session = new SessionManager(getActivity());
		initView();

		// 读取登录信息
		getUserInfo();

		// Listeners are attached only after initView has found every view they go on.
		initListener();
	}

	public void initView() {
		tvname = (TextView) findViewById(R.id.tvname);
		tvname.setText("我的");
		tvaccount = (TextView) findViewById(R.id.tvaccount);
		tvlogout = (TextView) findViewById(R.id.tvlogout);
		ivlitpic = (ImageView) findViewById(R.id.ivlitpic);
		ivmsg = (ImageView) findViewById(R.id.ivmsg);
		ivfav = (ImageView) findViewById(R.id.ivfav);
		ivgift = (ImageView) findViewById(R.id.ivgift);
		rlrune = (RelativeLayout) findViewById(R.id.rlrune);
		rlitem = (RelativeLayout) findViewById(R.id.rlitem);
		lllogin = (LinearLayout) findViewById(R.id.lllogin);
		rlfeedback = (RelativeLayout) findViewById(R.id.rlfeedback);
		rlQQGroup = (RelativeLayout) findViewById(R.id.rl_qqgroup);
	}

	protected void initListener() {
		ivlitpic.setOnClickListener(listener);
		tvlogout.setOnClickListener(listener);
		ivmsg.setOnClickListener(listener);
		ivfav.setOnClickListener(listener);
		ivgift.setOnClickListener(listener);
		rlrune.setOnClickListener(listener);
		rlitem.setOnClickListener(listener);
		lllogin.setOnClickListener(listener);
		rlfeedback.setOnClickListener(listener);
		rlQQGroup.setOnClickListener(listener);
	}

	/**
	 * One listener for all rows, dispatched on the clicked view's id.
	 */
	private final View.OnClickListener listener = new View.OnClickListener() {

		@SuppressLint("NewApi")
        @Override
		public void onClick(View v) {
			// The QQ group row is checked first, so it works without a login.
			if (v.getId() == R.id.rl_qqgroup) {
				QQUtil.joinQQGroup(getApplicationContext(), "abc");
			} else if (checkLogin(getApplicationContext())) {
				switch (v.getId()) {
				case R.id.ivlitpic:// 头像
					Utility.jumpIntent(getApplicationContext(), LoginActivity.class);
					break;
				case R.id.ivmsg:// 消息
					Utility.jumpIntent(getApplicationContext(), MessageActivity.class);
					break;
				case R.id.ivfav:// 收藏
					Utility.jumpIntent(getApplicationContext(), MyFavoriteActivity.class);
					break;
				case R.id.ivgift:// 礼包
					Utility.jumpIntent(getApplicationContext(), MyBoonActivity.class);
					break;
				case R.id.rlrune:
					// 我的铭文
					Bundle bundle = new Bundle();
					bundle.putString("flag", "list");
					bundle.putString("name", "我的铭文");
					Utility.jumpIntentData(getApplicationContext(), RuneListActivity.class, bundle);
					break;
				case R.id.rlitem:
					// 我的出装
					Bundle rbundle = new Bundle();
					rbundle.putString("flag", "myshow");
					rbundle.putString("name", "我的出装");
					Utility.jumpIntentData(getApplicationContext(), ItemListActivity.class, rbundle);
					break;

				case R.id.tvaccount:// 登陆帐号
					Utility.jumpIntent(getApplicationContext(), LoginActivity.class);

					break;
				case R.id.tvname:// 登陆
					Utility.jumpIntent(getApplicationContext(), LoginActivity.class);
					break;
				case R.id.lllogin:
					Utility.jumpIntent(getApplicationContext(), LoginActivity.class);
					break;
				case R.id.tvlogout:// 注销
					logout();
					break;
				case R.id.rlfeedback:// 意见反馈
					Utility.jumpIntent(getApplicationContext(), CustomActivity.class);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Writes the position to the shared static field rather than to the new fragment's arguments.
	 */
	public static MyFragment newInstance(int postion) {

		MyFragment fragment = new MyFragment();

		MyFragment.INTENT_INT_INDEX = postion;

		return fragment;
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		// Runs again whenever the fragment resumes, so returning from LoginActivity refreshes the
		// account header.
		getUserInfo();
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

	// 读取帐号相关
	private void logout() {
		// Clears the session first, then puts the header back into its logged-out text, hidden
		// logout button and default avatar.
		session.logoutUser();
		tvaccount.setText("点击登录");
		tvlogout.setVisibility(View.INVISIBLE);
		ivlitpic.setImageResource(R.drawable.per_an1a);
	}

	/**
	 * Reads the account through a new SessionManager on the given context, separate from the
	 * session field; a null or empty account counts as logged out.
	 */
	private boolean checkLogin(Context context) {
		Boolean isChecked = false;
		SessionManager session = new SessionManager(context);
		HashMap<String, String> user = session.getUserDetails();
		String userName = user.get("account");
		if (userName == null || userName.length() == 0) {
			Utility.jumpIntent(getApplicationContext(), LoginActivity.class);
		} else {
			isChecked = true;
		}
		return isChecked;
	}

	// 按登录状态刷新帐号显示
	private void getUserInfo() {
		// With no account only the visibility and clickability change, so the text and avatar stay
		// whatever logout or the layout last set; with an account those views stop taking clicks
		// and the logout button appears.
		HashMap<String, String> user = session.getUserDetails();
		String name = user.get("account");
		if (name == null || name.length() == 0) {
			tvlogout.setVisibility(View.INVISIBLE);
			tvaccount.setClickable(true);
			ivlitpic.setClickable(true);
			lllogin.setClickable(true);
		} else {
			tvaccount.setText(name);
			tvaccount.setClickable(false);
			ivlitpic.setClickable(false);
			lllogin.setClickable(false);
			tvlogout.setVisibility(View.VISIBLE);
			ivlitpic.setImageResource(R.drawable.per_an1);
		}
	}

}
