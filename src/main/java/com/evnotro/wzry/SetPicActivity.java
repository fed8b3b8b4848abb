/*
 * Screen for choosing when images may be downloaded: on all networks, only on Wi-Fi, or never. The
 * choice is stored under the "currentNetwork" preference as "all", "wifi" or "close". Each row tap
 * highlights its own icon and writes the matching value at once. On create, initListener first
 * highlights the all-networks icon, then the stored value (default "all") is read and
 * showImageViewState redraws the icons from it, so the saved choice wins.
 */
package com.evnotro.wzry;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.util.PreferencesUtils;

/**
 * 设置页面
 *
 */
public class SetPicActivity extends BaseActivity {

	private RelativeLayout rvnet,rvwifi,rvdown;
	private ImageView ivnet,ivwifi,ivdown,ivback;
	private String currentNetwork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		initView();
		initListener();
		currentNetwork = PreferencesUtils.getString(getApplicationContext(), "currentNetwork", "all");
		showImageViewState();
	}

	@Override
	protected void initView() {
		ivback =(ImageView)findViewById(R.id.ivback) ;
		rvnet = (RelativeLayout)findViewById(R.id.rvnet);
		rvwifi = (RelativeLayout)findViewById(R.id.rvwifi);
		rvdown = (RelativeLayout)findViewById(R.id.rvdown);
		
		ivnet = (ImageView)findViewById(R.id.ivnet);
		ivwifi = (ImageView)findViewById(R.id.ivwifi);
		ivdown = (ImageView)findViewById(R.id.ivdown);

	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		rvnet.setOnClickListener(listener);
		rvwifi.setOnClickListener(listener);
		rvdown.setOnClickListener(listener);
		setImageViewState(ivnet);

	}


	
	//点击事件
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.ivback:
					SetPicActivity.this.finish();
					break;
				// 所有网络下都可下载图单
				case R.id.rvnet:
					setImageViewState(ivnet);
					PreferencesUtils.putString(getApplicationContext(), "currentNetwork", "all");
					break;
				// 仅wifi可下载图单
				case R.id.rvwifi:
					setImageViewState(ivwifi);
					PreferencesUtils.putString(getApplicationContext(), "currentNetwork", "wifi");
					break;
				// 禁止下载图片
				case R.id.rvdown:
					setImageViewState(ivdown);
					PreferencesUtils.putString(getApplicationContext(), "currentNetwork", "close");
					break;
			}
		}
	};
	
	
	//设置选择状态
	public void setImageViewState(ImageView iv){
		// Gives the passed icon the selected image and each of the other two the unselected image.
		ImageView[] ivs = {ivnet,ivwifi,ivdown};
		String[] ss = {"all","wifi","close"};
		for(ImageView img:ivs){
			if(img.equals(iv)){
				img.setImageResource(R.drawable.set_an3);
			}else{
				img.setImageResource(R.drawable.set_an4);
			}
		}
	} 
	//将之前选择的网络设置显示出来
	public void showImageViewState(){
		String[] checked = {"all","wifi","close"};
		ImageView[] ivs = {ivnet,ivwifi,ivdown};
		for(int index=0;index<checked.length;index++){
			// Uses contains rather than equals, so every option whose word appears in the stored
			// text is marked selected.
			if(currentNetwork.contains(checked[index])){
				ivs[index].setImageResource(R.drawable.set_an3);
			}else{
				ivs[index].setImageResource(R.drawable.set_an4);
			}
		}
	}
	
}
