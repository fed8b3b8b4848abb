/*
 * Builds a discovery screen of tiles that open other activities, plus toggles for call, message
 * and notification settings, and a panel that downloads an APK, shows its progress, pauses and
 * resumes it, installs it and launches the installed app. onCreateViewLazy fetches a download
 * address with Volley into down_url, wires every view through initView, and initView ends with
 * initInstall, which picks the visible panel button from three facts: whether the target package
 * is installed, whether the APK file has bytes on disk, and the "isFinished" preference. down()
 * starts a resumable xUtils download into apkFilePath. Its progress callback stores downTotal and
 * downCurrent and posts to handler, which redraws the percentage; success sets the preference and
 * opens the installer. onAttach must run first and requires the host activity to implement
 * CallDataListener, because one tile calls mCallback.
 */
package com.evnotro.wzry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.HeroActivity;
import com.evnotro.wzry.ItemActivity;
import com.evnotro.wzry.ItemListActivity;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.MessageListActivity;
import com.evnotro.wzry.NotificationActivity;
import com.evnotro.wzry.R;
import com.evnotro.wzry.RingActivity;
import com.evnotro.wzry.RuneActivity;
import com.evnotro.wzry.RuneListActivity;
import com.evnotro.wzry.TabMainActivity;
import com.evnotro.wzry.common.CallDataListener;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.DownloadManagerPro;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.PreferencesUtils;
import com.evnotro.wzry.view.SwitchButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends LazyFragment {

	/**
	 * Tiles that open the hero, item, rune and ring screens; their clicks are all routed through
	 * the shared listener below.
	 */
	private RelativeLayout rlhero, rlitem, rlrune, rlring;
	private ImageView bTdownload, bTshutdown, bTgoon, bTinstall,bTstart;
	/**
	 * Copy of the "isFinished" preference, reloaded on each initInstall call; true only after a
	 * download has reported success.
	 */
	private Boolean isFinished;
	/**
	 * Written by the download progress callback and read by handler to compute the percentage
	 * shown in my_precent.
	 */
	private long downTotal, downCurrent;
	private Handler messageHandler;
	private AlertDialog mDialog;
	private TextView my_precent;
	private File file;
	
	private static final String URL_STRING = "https://www.portal.example/app/game_20160524.apk";	
	private String DOWNLOAD_FOLDER_NAME;

	private DownloadManagerPro downloadManagerPro;

	private String DOWNLAD_FILE_NAME = "portalwzry.apk";
	private String apkFilePath;	
	/**
	 * Compared with the download id carried by DownloadManager completion broadcasts in
	 * CompleteReceiver.
	 */
	private int downloadId = 0;
	/**
	 * Filled asynchronously by downUrl from the "data" field of the JSON reply; it stays null
	 * until that reply arrives and keeps its old value if the request fails.
	 */
	private String down_url;
	private String apkpackagename = "com.tencent.tmgp.sgame";
	/**
	 * Handle to the current transfer; shutdown and onDestroy cancel it, and each call to down()
	 * replaces it.
	 */
	private HttpHandler<File> downHandler;
	private RequestQueue mQueue;
	private ImageView ivback;

	private String result;

	private RelativeLayout rlheronews, rlitemnews, rlrunenews, rlgift,rllqgift;
	private SwitchButton sbtnCloseMsg, sbtnClosePhone;
	private Button sbtnCloseNotification;
	private CallDataListener mCallback;

	/**
	 * Static, so it is shared by every instance; newInstance overwrites it and the last call wins.
	 */
	public static int INTENT_INT_INDEX=0;
	public static final String INTENT_STRING_TABNAME = "intent_String_tabname";

	/** KB与Byte的倍数 */
	public static final int KB_2_BYTE = 1024;
	/** MB与Byte的倍数 */
	public static final int MB_2_BYTE = 1024 * 1024;

	/**
	 * Prints up to two decimals and drops trailing zeros, so 1.50 prints as "1.5" and 3.00 as "3".
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	private boolean isDownloading = false;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {

		setContentView(R.layout.fragment_find);

		super.onCreateViewLazy(savedInstanceState);

		// The queue must be set before downUrl runs, because downUrl adds its request to mQueue.
		mQueue = MainApplication.queue; 
		downUrl();
		initView();		
		DOWNLOAD_FOLDER_NAME = getActivity().getPackageName();
		// Assigned only after initView returns, which is why initInstall builds the same path
		// itself instead of reading this field.
		apkFilePath = DataConfig.FILE_PATH + DOWNLAD_FILE_NAME;

		// 关闭来电提醒SwitchButton
		sbtnClosePhone = (SwitchButton) findViewById(R.id.sbtn_close_phone);

		// 关闭信息箱提醒SwitchButton
		sbtnCloseMsg = (SwitchButton) findViewById(R.id.sbtn_close_msg);

		// 关闭通知栏按钮SetNotification
		sbtnCloseNotification = (Button) findViewById(R.id.sbtn_close_notification);

		sbtnClosePhone
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checked on: the application records that calls should be closed. Checked
						// off: it clears the flag and shows the recorded entries, one per line, or
						// a "no records" message when the list is empty.
						if (sbtnClosePhone.isChecked()) {
							Log.i("辅助功能", "Close Phone");
							MainApplication.getInstance().setClosePhone(true);
						} else {
							Log.i("辅助功能", "Open Phone");
							MainApplication.getInstance().setClosePhone(false);
							ArrayList<String> cpal = MainApplication
									.getInstance().getClosePhoneArrayList();

							if (!cpal.isEmpty()) {
								String cpals = "";
								for (int i = 0; i < cpal.size(); i++) {
									cpals += cpal.get(i) + "\n";
								}
								new AlertDialog.Builder(getActivity())
										.setTitle("拦截记录")
										.setIcon(R.drawable.topicon2)
										.setMessage(cpals)
										.setPositiveButton("我知道了", null)
										.create().show();
							} else {
								new AlertDialog.Builder(getActivity())
										.setTitle("拦截记录")
										.setIcon(R.drawable.topicon2a)
										.setMessage("无记录")
										.setPositiveButton("我知道了", null)
										.create().show();
							}
						}
					}
				});
		// Only logs the new state; it does not touch application state.
		sbtnCloseMsg
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (sbtnCloseMsg.isChecked()) {
							Log.i("辅助功能", "Close Msg");
						} else {
							Log.i("辅助功能", "Open Msg");
						}
					}
				});
		sbtnCloseNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("辅助功能", "Set Notification");
				Intent intent = new Intent(getApplicationContext(),
						NotificationActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Sends a JSON GET through Volley. A missing "data" key is caught and printed, and a network
	 * error is ignored, so in both cases down_url is left unchanged.
	 */
	private void downUrl() {
		CharsetJsonRequest request =new CharsetJsonRequest("http://content.portal.example/plus/app/wzry.php?type=downurl", null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject msg) {
				try {
					down_url=msg.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				}
		});
		mQueue.add(request);
	}

	/**
	 * Treats pending, running and paused as still in progress; successful and failed statuses
	 * return false.
	 */
	public static boolean isDownloading(int downloadManagerStatus) {
		return (downloadManagerStatus == DownloadManager.STATUS_RUNNING)
				|| (downloadManagerStatus == DownloadManager.STATUS_PAUSED)
				|| (downloadManagerStatus == DownloadManager.STATUS_PENDING);
	}

	/**
	 * Each view gets listener.get(); since all of these calls run on the UI thread, the
	 * ThreadLocal hands back the same OnClickListener instance, and that listener dispatches on
	 * the view id.
	 */
	public void initView() {
		bTdownload = (ImageView) findViewById(R.id.download);
		bTdownload.setOnClickListener(listener.get());
		bTshutdown = (ImageView) findViewById(R.id.shutdown);
		bTshutdown.setOnClickListener(listener.get());
		bTgoon = (ImageView) findViewById(R.id.goon);
		bTgoon.setOnClickListener(listener.get());
		bTinstall = (ImageView) findViewById(R.id.install);
		bTinstall.setOnClickListener(listener.get());
		bTstart = (ImageView) findViewById(R.id.start);
		bTstart.setOnClickListener(listener.get());
		my_precent = (TextView) findViewById(R.id.my_precent);

		rlhero = (RelativeLayout) findViewById(R.id.rlhero);
		rlhero.setOnClickListener(listener.get());

		rlitem = (RelativeLayout) findViewById(R.id.rlitem);
		rlitem.setOnClickListener(listener.get());

		rlrune = (RelativeLayout) findViewById(R.id.rlrune);
		rlrune.setOnClickListener(listener.get());

		rlring = (RelativeLayout) findViewById(R.id.rlring);
		rlring.setOnClickListener(listener.get());

		rlheronews = (RelativeLayout) findViewById(R.id.rlheronews);
		rlheronews.setOnClickListener(listener.get());
		rlitemnews = (RelativeLayout) findViewById(R.id.rlitemnews);
		rlitemnews.setOnClickListener(listener.get());
		rlrunenews = (RelativeLayout) findViewById(R.id.rlrunenews);
		rlrunenews.setOnClickListener(listener.get());
		rlgift = (RelativeLayout) findViewById(R.id.rlgift);
		rlgift.setOnClickListener(listener.get());
		rllqgift = (RelativeLayout) findViewById(R.id.rllqgift);
		rllqgift.setOnClickListener(listener.get());
		// Must run last, because it changes the visibility of the button views that were just
		// looked up.
		initInstall();
	}

	private void initInstall() {		
		file = new File(DataConfig.FILE_PATH +DOWNLAD_FILE_NAME);	
		// The preference is false when missing, so a file with no record of completing is treated
		// as partial and gets the continue button.
		isFinished = PreferencesUtils.getBoolean(
				getApplicationContext(), "isFinished", false);		
		Log.e("panduan", "sdsdsd12121   "+isFinished);
		
		// 已安装，显示启动；文件存在且下载完毕，显示安装；文件存在且下载未完毕，显示继续下载；否则显示下载
			if (isPkgInstalled(getApplicationContext(), apkpackagename)) {		
				bTstart.setVisibility(View.VISIBLE);
				bTshutdown.setVisibility(View.INVISIBLE);
				bTinstall.setVisibility(View.INVISIBLE);
			}else {
				// A file that exists but is empty falls through to the download branch. In that
				// branch the other buttons are not hidden here, so they keep whatever visibility
				// the layout or an earlier call gave them.
				if (file.exists() && file.length()>0 && isFinished ) {					
					bTinstall.setVisibility(View.VISIBLE);					
				bTshutdown.setVisibility(View.INVISIBLE);
				bTstart.setVisibility(View.INVISIBLE);
				bTgoon.setVisibility(View.INVISIBLE);
			}else if(file.exists() && file.length()>0 &&!isFinished ){
				bTgoon.setVisibility(View.VISIBLE);	
				bTinstall.setVisibility(View.INVISIBLE);		
				bTshutdown.setVisibility(View.INVISIBLE);
				bTstart.setVisibility(View.INVISIBLE);
			}else {			
				bTdownload.setVisibility(View.VISIBLE);
			}
			}
	}
	
		    /**
		     * Each call starts a new transfer to apkFilePath; the download is created with
		     * autoResume true and autoRename false, so an existing partial file is continued
		     * rather than restarted or renamed.
		     */
		    private void down(){
		    	// The flag is cleared before any byte arrives, so if the transfer is stopped
		    	// partway, initInstall shows continue rather than install.
		    	PreferencesUtils.putBoolean(getApplicationContext(), "isFinished", false);
		    	HttpUtils httpUtils = new HttpUtils();
		    	downHandler = httpUtils.download(URL_STRING, apkFilePath, true, false, new RequestCallBack<File>() {
					
					@Override
					public void onStart() {
						Log.e("jindu", "start=====");
						super.onStart();
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						Log.e("jindu", "loading=====");
						super.onLoading(total, current, isUploading);	
						// These values are kept in fields so the message posted to handler can
						// read them when it is processed.
						downTotal=total;
						downCurrent=current;
						Message message= handler.obtainMessage();
						message.what=0;
						handler.sendMessage(message);
					        
							// Percentage uses whole-number long arithmetic: current 512 of total
							// 2048 gives 51200 / 2048 = 25, shown as "25%".
							my_precent.setText((int) (current*100/total)+"%");
							 my_precent.setVisibility(View.VISIBLE);
							 Log.e("jindu", "shu====="+(int) (current*100/total));
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The flag is set before the installer opens, so a later initInstall shows
						// the install button even if the user backs out of the installer.
						PreferencesUtils.putBoolean(getApplicationContext(), "isFinished",true);
						Log.e("jindu", "onSuccess");
						
						installApk(apkFilePath);
						 my_precent.setVisibility(View.INVISIBLE);
						 bTgoon.setVisibility(View.INVISIBLE);
						bTshutdown.setVisibility(View.INVISIBLE);
						bTdownload.setVisibility(View.INVISIBLE);
						
					}
					
					@Override
					public void onFailure(HttpException e, String msg) {
						// The failure message is not shown; the flag stays false, so the partial
						// file leads to the continue button.
						PreferencesUtils.putBoolean(getApplicationContext(), "isFinished",false);
						
					}
				});
		    }
	
	/**
	 * Picks the largest unit the size reaches: 3145728 gives "3M", 1536 gives 1536 / 1024 =
	 * "1.5K", 500 gives "500B", and zero or a negative value gives "0M".
	 */
	public static CharSequence getAppSize(long size) {
		final StringBuffer sb = new StringBuffer(16);
		if (size <= 0) {
			sb.append("0M");
		} else if (size >= MB_2_BYTE) {
			sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE));
			sb.append("M");
		} else if (size >= KB_2_BYTE) {
			sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE));
			sb.append("K");
		} else {
			sb.append(size);
			sb.append("B");
		}
		return sb;
	}
	/**
	 * Returns "0%" unless both values are positive, and caps the rate at 100 when progress exceeds
	 * max. For example, 30 of 120 gives 0.25 × 100 = "25%".
	 */
	public static String getNotiPercent(long progress, long max) {
        int rate = 0;
        if (progress > 0 && max > 0) {
            if (progress > max) {
                rate = 100;
            } else {
                rate = (int) (((double) progress / (max)) * 100);
            }
        }
        final StringBuffer sb = new StringBuffer(16);
        sb.append(rate);
        sb.append("%");
        return sb.toString();
    }
	private String getFilePath() {
		return DOWNLAD_FILE_NAME;
	}

	private void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File apkfile = new File(filePath);
		
		Log.e("install", "apk:"+apkfile);
		// The file must exist, be a regular file and have bytes; otherwise a toast asks the user
		// to download again and nothing is launched.
		if (apkfile != null && apkfile.length() > 0 && apkfile.exists() && apkfile.isFile()) {
			Log.e("install", "apk存在"+apkfile);
			intent.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			// NEW_TASK runs the package installer as its own task, with the APK passed as a file
			// Uri and the package-archive MIME type.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			bTinstall.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(getActivity(), "文件不存在，请重新选择下载!",
					Toast.LENGTH_LONG).show();
		}

	}

	// 打开apk
	private void openApk(Context context, String url) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity; in that case the tap does nothing.
		Intent localIntent = context.getPackageManager()
				.getLaunchIntentForPackage(apkpackagename);
		if (localIntent != null) {
			startActivity(localIntent);
		}
	}

	// 判断是否安装
	private boolean isAppInstalled(String packageName) {
		// Any package the PackageManager can resolve counts as installed; NameNotFoundException
		// maps to false.
		PackageManager pm = getActivity().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	public boolean isPkgInstalled(Context context,String packageName)  
    {  
        // A null or empty name returns false without querying the PackageManager; an unknown name
        // is caught and also returns false.
        boolean installed = false;  
        
        if (packageName != null && !"".equals(packageName))  
        {  
            try  
            {  
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);  
                if (info != null){  
                    installed = true;  
                }  
            }  
            catch (PackageManager.NameNotFoundException e)  
            {  
            }
        }
		return installed;
    }

	// 广播监听下载的各个状态
	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 stands in when the broadcast has no download id extra. Installation only starts
			// when the id matches downloadId and downloadManagerPro reports that id as successful.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (completeDownloadId == downloadId
					&& downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {

				installApk(apkFilePath);

			}
		}
	}
	// 内容观察者
	class DownloadChangeObserver extends ContentObserver {

		/**
		 * Change callbacks are delivered through handler, the same main-thread Handler that
		 * redraws progress; onChange takes no action.
		 */
		public DownloadChangeObserver() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}

	/**
	 * initialValue runs once per thread that calls get(), building a single listener that routes
	 * every tile and panel button by view id.
	 */
	private final ThreadLocal<View.OnClickListener> listener = new ThreadLocal<View.OnClickListener>() {

		@Override
		protected View.OnClickListener initialValue() {
			return new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.download:
						// On Wi-Fi the download starts at once. Otherwise a custom dialog warns
						// about mobile data use, and only its confirm button starts the download.
						if(NetWork.isWifiConnected(getActivity())){
							down();
							bTdownload.setVisibility(View.INVISIBLE);							
							bTshutdown.setVisibility(View.VISIBLE);			
						}else{
							mDialog = new AlertDialog.Builder(getActivity())
							.create();
					       mDialog.show();
					       Window window = mDialog.getWindow();			       
					       window.setContentView(R.layout.wifi_to_reminber);									       
					       TextView t=(TextView) window.findViewById(R.id.tvtip);
					       t.setText("正在使用非Wi-Fi网络下载将产生流量消耗");
					       TextView tvsave = (TextView) window.findViewById(R.id.tvsave);
							tvsave.setText("确定");
							tvsave.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									mDialog.dismiss();
									down();
									my_precent.setVisibility(View.VISIBLE);
									bTdownload.setVisibility(View.INVISIBLE);							
									bTshutdown.setVisibility(View.VISIBLE);
								}
							});
							TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
							tvcancel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									mDialog.dismiss();									
								}
							});
							// Clearing ALT_FOCUSABLE_IM lets views inside the custom dialog layout
							// interact with the soft keyboard.
							window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);					
							//设置透明度不变
							WindowManager.LayoutParams lp = window.getAttributes();
							// A dim amount of zero leaves the screen behind the dialog undimmed;
							// tapping outside the dialog dismisses it.
							lp.dimAmount = 0.0f;					
							mDialog.onWindowAttributesChanged(lp);
							mDialog.setCanceledOnTouchOutside(true); 
						}
				
						break;
					case R.id.rlhero:
						Intent herointent = new Intent(getApplicationContext(), HeroActivity.class);
						startActivity(herointent);
						break;
					case R.id.rlitem:
						Intent itemintent = new Intent(getApplicationContext(), ItemActivity.class);
						startActivity(itemintent);
						break;
					case R.id.rlring:

						Intent ringintent = new Intent(getApplicationContext(), RingActivity.class);
						startActivity(ringintent);
						break;
					case R.id.rlheronews:
						Intent tintent = new Intent(getApplicationContext(),
								TabMainActivity.class);
						// TabMainActivity receives "from" and a tab index through extras rather
						// than through the static INTENT_INT_INDEX.
						tintent.putExtra("from", 1);
						tintent.putExtra("intent_int_index", 2);
						startActivity(tintent);

						break;
					case R.id.rlitemnews:

						Intent ointent = new Intent(getApplicationContext(),
								ItemListActivity.class);
						ointent.putExtra("flag", "othershow");
						ointent.putExtra("name", "出装攻略");
						startActivity(ointent);

						break;
					case R.id.rlrune:
						Intent runeintent = new Intent(getApplicationContext(),
								RuneActivity.class);
						runeintent.putExtra("from", "find");
						startActivity(runeintent);
						break;
					case R.id.rlrunenews:
						Intent rintent = new Intent(getApplicationContext(),
								RuneListActivity.class);						
						rintent.putExtra("flag", "othershow");						
						rintent.putExtra("name", "铭文攻略");
						startActivity(rintent);

						break;	
					case R.id.rlgift:
						
						Intent actintent = new Intent(getApplicationContext(),
								MessageListActivity.class);
						Bundle actbundle=new Bundle();
						actbundle.putString("flag", "活动礼包");
						actbundle.putInt("from", 1);
						actintent.putExtras(actbundle);						
						startActivity(actintent);

						break;
				
					case R.id.rllqgift:
						
						// This tile is handled by the host activity through the callback that
						// onAttach installed.
						mCallback.call(3,0);
						break;
					case R.id.goon://继续下载
						// Resuming is a fresh call to down(); because autoResume is on, the
						// transfer continues from the bytes already in apkFilePath.
						down();	
						my_precent.setVisibility(View.VISIBLE);								
						bTshutdown.setVisibility(View.VISIBLE);
						bTgoon.setVisibility(View.INVISIBLE);
						
						break;
					case R.id.shutdown://暂停下载					
						// Cancelling keeps the partial file and leaves isFinished false, so the
						// continue button is the right next step both here and after a restart.
						downHandler.cancel();
						my_precent.setVisibility(View.VISIBLE);							
						bTshutdown.setVisibility(View.INVISIBLE);
						bTgoon.setVisibility(View.VISIBLE);						
						break;
					case R.id.install://安装
						// The download, continue and pause buttons are hidden after installApk
						// returns, whether or not it found a usable file.
						installApk(apkFilePath);	
						bTgoon.setVisibility(View.INVISIBLE);		
						bTshutdown.setVisibility(View.INVISIBLE);
						bTdownload.setVisibility(View.INVISIBLE);
						break;
					case R.id.start://启动
						// Launches the installed package named by apkpackagename; down_url is
						// passed but the method looks the app up only by package name.
						openApk(getActivity(),down_url);
						bTinstall.setVisibility(View.INVISIBLE);
						bTstart.setVisibility(View.VISIBLE);
						bTgoon.setVisibility(View.INVISIBLE);		
						bTshutdown.setVisibility(View.INVISIBLE);
						bTdownload.setVisibility(View.INVISIBLE);
						break;	
					
					default:
						break;
					}
				}
			};
		}
	};
	/**
	 * Created on the thread that builds the fragment, so messages from the download callback are
	 * handled on the UI thread, where my_precent can be updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				// Same integer formula as in onLoading: downCurrent 300 of downTotal 1200 shows
				// "25%".
				my_precent.setText((int) (downCurrent*100/downTotal)+"%");
				Log.e("zhi", "==="+(int) (downCurrent*100/downTotal)+"%");
				break;			

			default:
				break;
			}
		}
	};

	public static FindFragment newInstance(int postion) {
		FindFragment fragment = new FindFragment();
		// The position goes into the shared static field rather than into fragment arguments, so
		// every instance sees the value from the latest call.
		INTENT_INT_INDEX = postion;
		return fragment;
	}
	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		// Recomputing the buttons here means that after the user returns from the system
		// installer, the start button appears once the package is installed.
		initInstall();
		
		Log.e("cccc", "Fragment所在的Activity onResume, onResumeLazy------------ " + FindFragment.this);
	}
	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		
		Log.d("cccc", "Fragment 显示 " + FindFragment.this);
	}
	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		Log.d("cccc", "Fragment 掩藏 " + FindFragment.this);
	}
	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + FindFragment.this);
	}
	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		Log.d("cccc", "Fragment View将被销毁 " + FindFragment.this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// downHandler is null when no download was ever started, so cancel is called only after at
		// least one down().
		if (downHandler != null) {
			downHandler.cancel();
		}
		Log.d("cccc", "Fragment 所在的Activity onDestroy " + FindFragment.this);
	}

	/*
	 * 当Fragment与Activity结合时调用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attaching fails with ClassCastException when the host activity does not implement
			// CallDataListener.
			mCallback = (CallDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()	+ " must implement OnHeadlineSelectedListener");
		}
	}
}
