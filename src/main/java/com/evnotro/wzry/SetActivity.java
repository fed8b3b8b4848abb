/*
 * Settings screen that shows the app's data size, toggles the "isPush" preference, and routes taps
 * to the image-download, feedback, update-check and about screens. initView reads the size into
 * cacheSize before initListener attaches one shared click listener to the back button and each
 * row. showResetDialog uses cacheSize in its prompt and, on confirm, clears the app data and
 * resets the shown size. The push switch writes its state to preferences on every change.
 */
package com.evnotro.wzry;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.util.DataCleanManager;
import com.evnotro.wzry.util.PreferencesUtils;
import com.evnotro.wzry.util.UpdateManager;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.SwitchButton;

/**
 * 设置页面
 *
 */
public class SetActivity extends BaseActivity {
	private ImageView ivback,ivversion,ivfeedback,ivfx,ivclean,ivpj;
	private SwitchButton stpush;
	private RelativeLayout rvpush,rvpic,rvclean,rvsuggest,rvversion,rvabout;
	private TextView tvSize;
	private String cacheSize;
	/**
	 * Created in onCreate after initView and before initListener, so it exists before the version
	 * row can be tapped.
	 */
	private UpdateManager mUpdateManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
		mUpdateManager = new UpdateManager(this);
		initListener();
	}

	@Override
	protected void initView() {
		ivback = (ImageView)findViewById(R.id.ivback);
		stpush = (SwitchButton)findViewById(R.id.stpush);
		rvpush = (RelativeLayout)findViewById(R.id.rvpush);
		rvpic = (RelativeLayout)findViewById(R.id.rvpic);
		rvclean = (RelativeLayout)findViewById(R.id.rvclean);
		tvSize = (TextView)findViewById(R.id.tvsize);
		try {
			// If reading the size throws, the exception is printed and cacheSize keeps its prior
			// value.
			cacheSize = DataCleanManager.getApplicationDataSize(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvSize.setText(""+cacheSize);
		
		rvsuggest = (RelativeLayout)findViewById(R.id.rvsuggest);
		
		rvversion = (RelativeLayout)findViewById(R.id.rvversion);
		
		rvabout = (RelativeLayout)findViewById(R.id.rvabout);
		// The switch defaults to on when "isPush" has never been stored.
		stpush.setChecked(PreferencesUtils.getBoolean(getApplicationContext(), "isPush", true));
	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		rvpush.setOnClickListener(listener);
		rvpic.setOnClickListener(listener);
		rvclean.setOnClickListener(listener);
		rvsuggest.setOnClickListener(listener);
		rvversion.setOnClickListener(listener);
		rvabout.setOnClickListener(listener);
		stpush.setOnClickListener(listener);
		stpush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the switch's current checked state, so the stored flag matches what the
				// switch shows after each change.
				if(stpush.isChecked()){
					PreferencesUtils.putBoolean(getApplicationContext(), "isPush", true);
				}else {
					PreferencesUtils.putBoolean(getApplicationContext(), "isPush", false);
				}
			}
		});
	}


	
	//点击事件
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views with no case here, such as rvpush and stpush, pass through without action.
			switch(v.getId()){
				case R.id.ivback:
					SetActivity.this.finish();
					break;
				case R.id.rvpic://离线设置
					Intent picintent = new Intent(getApplicationContext(),SetPicActivity.class);
					startActivity(picintent);
					break;
				case R.id.rvclean://清空缓存
					showResetDialog(v);
					break;
				// 意见反馈
				case R.id.rvsuggest:
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),CustomActivity.class);
					startActivity(intent);
					break;
				// 检查新版本
				case R.id.rvversion:
					// The toast below appears only when isLatest returns true right after
					// checkUpdateInfo.
					mUpdateManager.checkUpdateInfo();
					Boolean latest = mUpdateManager.isLatest();
					if(latest){
						Utility.show(SetActivity.this, "已经是最新版了!");
					}
					break;
				// 关于我们
				case R.id.rvabout:
					Intent aboutintent = new Intent(getApplicationContext(),
							AboutActivity.class);
					startActivity(aboutintent);
					break;
			}
		}
	};

	
	/**
	 * 弹出对话框  确认是否重置
	 */
	public void showResetDialog(View v){
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		// 显示dialog.必须在window设置之前（上面与下面的先后顺序不能乱）
		mDialog.show();
		// 设置window
		Window window = mDialog.getWindow();
		// 为确认是否重置信息的对话框指定布局
		window.setContentView(R.layout.message_reset_dialog);
		TextView tvtip = (TextView)window.findViewById(R.id.tvtip);
		// The prompt embeds the size string read in initView, or "0KB" after a clean done on this
		// screen.
		tvtip.setText("确定要清除缓存("+cacheSize+")吗？");
		TextView tvreset = (TextView)window.findViewById(R.id.tvreset);
		tvreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After clearing, the label shows "0MB" while cacheSize becomes "0KB" for any
				// later prompt.
				DataCleanManager.cleanApplicationData(getApplicationContext());
				tvSize.setText("0MB");
				cacheSize = "0KB";
				mDialog.dismiss();
			}
		});
		TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
		tvcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		//清除FLAG_ALT_FOCUSABLE_IM，使对话框可以弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置window和dialog背景色透明度一致
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dims the activity behind the dialog to half strength.
		lp.dimAmount = 0.5f;
		//使dialog背景透明部分为给window背景色的透明度
		mDialog.onWindowAttributesChanged(lp);
		// 设定点击屏幕dialog消失
		mDialog.setCanceledOnTouchOutside(true);
	}

	
	
}
