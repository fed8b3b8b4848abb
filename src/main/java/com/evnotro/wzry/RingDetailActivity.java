/*
 * Shows the details of one ring and lets the user play it, download it and set it as a system
 * sound. onCreate reads the ring id, asks for the detail as JSON through the shared Volley queue,
 * and detailringlistener maps the "data" object to a Ring_Bean with Gson. It then calls DataShow,
 * which fills the views and only afterwards calls loadListener to wire play, pause, stop, download
 * and setting. The Handler on the main thread takes message 0 as a playback tick and message 1 as
 * the end of a download. RingShow registers the downloaded file in MediaStore and stores its Uri
 * in newUri, which the popup passes to RingtoneManager.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.evnotro.wzry.Entity.MyAddress;
import com.evnotro.wzry.Entity.Ring_Bean;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.HttpDownloader;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.CustomPopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 铃声详情
 */
public class RingDetailActivity extends BaseActivity {
	private ImageView ivback, dianzan, fenxiang, down, setting, shoucang, zanting, bofang, tingzhi;
	private TextView tvname, zan_num, name_hero, chupin, cate, cate2, lyric, kaishi_time, jieshu_time, biaoqian, douhao, praise;
	private ImageView backtu, heroback;
	/**
	 * Stays null until the detail response arrives. Everything that reads it is wired in
	 * loadListener, which runs after the bean is set, or checks it for null, as the favorite tap
	 * does.
	 */
	private Ring_Bean ring_bean;
	private ProgressDialog myDialog;
	private RequestQueue queue;
	/**
	 * path is the stream link set in DataShow, and it is what play uses. result holds the value
	 * returned by the downloader.
	 */
	private String result, rid, path, id;
	/**
	 * Rebuilt from ringFileName on every download or setting tap. RingShow reads the file left by
	 * the last setting tap.
	 */
	private File file;
	private int fileSize = 0;
	private SeekBar mSeekBar;
	private int currentTime, position;
	private long duration;
	MediaPlayer mediaPlayer;
	/**
	 * isclicked blocks a second praise only while this screen lives, and a new screen starts it at
	 * false again.
	 */
	private boolean isclicked, isfavorited;
	private CustomPopup mPopWindow;
	private List<Ring_Bean> ringbean;
	private ProgressBar pb_ring, loading;
	private ImageLoader imageLoader;
	/**
	 * Comma-split tags, null until DataShow runs. The cate and cate2 taps test it before indexing.
	 */
	private String[] cateArray;
	private boolean isChanged = false;
	/**
	 * Folder where the existence checks look for ring files. The download itself is given "/music"
	 * as its folder and the file name from ringFileName.
	 */
	private String pathadd = DataConfig.FILE_PATH + "music/";
	/**
	 * Content Uri of the ring's MediaStore row, set by RingShow just before each set-as-default
	 * call.
	 */
	private Uri newUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringdetail_main);
		// The launching Intent must carry a "RID" string extra. If the Intent has no extras at
		// all, getExtras() returns null and this line throws.
		this.rid = this.getIntent().getExtras().getString("RID");
		queue = MainApplication.queue;
		imageLoader = new ImageLoader(queue, new BitmapCache());
		initView();
		initData();
		// Shows whether this ring is already a favorite. uid is inherited from the base class, and
		// the type "l" must match the favorite tap.
		DataConfig.showFavoriteStatus("" + rid, "l", queue, uid, shoucang);
		initListener();

	}

	@Override
	protected void initView() {
		ivback = (ImageView) this.findViewById(R.id.ivback);
		tvname = (TextView) this.findViewById(R.id.tvname);
		name_hero = (TextView) this.findViewById(R.id.name_hero);
		chupin = (TextView) this.findViewById(R.id.chupin);
		cate = (TextView) this.findViewById(R.id.cate);
		cate2 = (TextView) this.findViewById(R.id.cate2);
		zan_num = (TextView) this.findViewById(R.id.zan_num);
		heroback = (ImageView) this.findViewById(R.id.heroback);
		lyric = (TextView) this.findViewById(R.id.lyric);
		dianzan = (ImageView) this.findViewById(R.id.dianzan);
		down = (ImageView) this.findViewById(R.id.down);
		setting = (ImageView) this.findViewById(R.id.setting);
		fenxiang = (ImageView) this.findViewById(R.id.fenxiang);
		shoucang = (ImageView) this.findViewById(R.id.shoucang);
		kaishi_time = (TextView) this.findViewById(R.id.kaishi_time);
		jieshu_time = (TextView) this.findViewById(R.id.jieshu_time);
		zanting = (ImageView) this.findViewById(R.id.zanting);
		// Play and pause sit in the same place and swap visibility, so only one is shown at a
		// time. Pause is hidden until something plays.
		zanting.setVisibility(View.INVISIBLE);
		bofang = (ImageView) this.findViewById(R.id.bofang);
		tingzhi = (ImageView) this.findViewById(R.id.tingzhi);
		mSeekBar = (SeekBar) this.findViewById(R.id.seekbar);
		biaoqian = (TextView) this.findViewById(R.id.biaoqian);
		douhao = (TextView) this.findViewById(R.id.douhao);
		praise = (TextView) this.findViewById(R.id.praise);
		loading = (ProgressBar) this.findViewById(R.id.loading);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The detail goes to detailringlistener and failures go to errorListener.
		queue.add(new CharsetJsonRequest(DataConfig.getDbRingUrl("ring", "1", rid), null, detailringlistener, errorListener));

	}

	Response.Listener<JSONObject> detailringlistener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {

				if (response != null) {
					// The spinner is hidden before parsing. A response without "data" therefore
					// throws JSONException here, which is only printed, and the screen stays
					// empty.
					loading.setVisibility(View.GONE);
					JSONObject jsonObject = response.getJSONObject("data");
					String json = jsonObject.toString();
					Gson gson = new Gson();
					ring_bean = gson.fromJson(json, Ring_Bean.class);
					DataShow();
				} else {
					loading.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		// Does nothing, so after a failed request the spinner stays, no detail is shown and the
		// player buttons are never wired.
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	// 设置监听事件
	@Override
	protected void initListener() {
		ivback.setOnClickListener(onClickListener);
		cate.setOnClickListener(onClickListener);
		cate2.setOnClickListener(onClickListener);
		fenxiang.setOnClickListener(onClickListener);
		dianzan.setOnClickListener(onClickListener);
		shoucang.setOnClickListener(onClickListener);
	}

	private void shareWindow(View v) {
		// The popup is built on first use and reused after that. Item indexes 0 to 3 match the
		// cases in mPopListener.
		if (mPopWindow == null) {
			mPopWindow = new CustomPopup(getApplicationContext());
			List<String> mlistPopItem = new ArrayList<String>();
			mlistPopItem.add("设置电话铃声");
			mlistPopItem.add("设置短信铃声");
			mlistPopItem.add("设置闹钟铃声");
			mlistPopItem.add("取消");
			mPopWindow.initPopItem(mlistPopItem);
			mPopWindow.setPopListener(mPopListener);
			mPopWindow.setOnDismissListener(mPopupwindow_onDismissListener);
		}
		mPopWindow.show(v);
	}

	CustomPopup.PopWindowListener mPopListener = new CustomPopup.PopWindowListener() {

		@Override
		public void onPopSelected(int which) {
			// Each set case first calls RingShow to refresh newUri, then makes it the default for
			// that sound type. Index 3 only closes the popup.
			switch (which) {
			case 0:
				RingShow();
				RingtoneManager.setActualDefaultRingtoneUri(RingDetailActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(RingDetailActivity.this, "设置电话铃声成功！", Toast.LENGTH_LONG).show();
				mPopWindow.dismiss();
				break;
			case 1:
				RingShow();
				RingtoneManager.setActualDefaultRingtoneUri(RingDetailActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
				Toast.makeText(RingDetailActivity.this, "设置短信铃声成功！", Toast.LENGTH_LONG).show();
				mPopWindow.dismiss();
				break;

			case 2:
				RingShow();
				RingtoneManager.setActualDefaultRingtoneUri(RingDetailActivity.this, RingtoneManager.TYPE_ALARM, newUri);
				Toast.makeText(RingDetailActivity.this, "设置闹钟铃声成功！", Toast.LENGTH_LONG).show();
				mPopWindow.dismiss();
				break;
			case 3:
				mPopWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views. Message 0 comes from the playback tick thread and message 1 from the download thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A tick still on its way when the screen is destroyed or a play fails finds no
				// player to read.
				if (isDestroyed() || mediaPlayer == null) {
					break;
				}
				position = mediaPlayer.getCurrentPosition();
				kaishi_time.setText(MyAddress.formatTime(position));
				int totalTime = mediaPlayer.getDuration();
				if (totalTime > 0) {
					// Scales the position to 0–110. For example, 30000 ms of a 60000 ms ring gives
					// 30000*110/60000 = 55. A zero or unknown duration skips the update.
					mSeekBar.setProgress((position * 110 / totalTime));
				}
				break;
			case 1:
				// Message 1 arrives 4 seconds after the download call returns, whatever that call
				// returned.
				myDialog.setMessage("下载成功！");
				myDialog.dismiss();
				break;
			}
		};
	};

	private PopupWindow.OnDismissListener mPopupwindow_onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// When the popup closes, by choice or otherwise, the setting icon goes back to
			// music_an6.
			setting.setImageDrawable(getResources().getDrawable(R.drawable.music_an6));
		}
	};

	// 创建监听事件
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:
				finish();
				break;
			case R.id.cate:
				// The tags are known only once the detail has arrived.
				if (cateArray == null) {
					break;
				}
				Intent cateintent = new Intent(RingDetailActivity.this, RingTagActivity.class);
				cateintent.putExtra("NAME", cateArray[0]);
				startActivity(cateintent);
				break;
			case R.id.cate2:
				if (cateArray == null || cateArray.length < 2) {
					break;
				}
				Intent cate2intent = new Intent(RingDetailActivity.this, RingTagActivity.class);
				cate2intent.putExtra("NAME", cateArray[1]);
				startActivity(cate2intent);
				break;
			case R.id.fenxiang:
				MainApplication.getInstance().shareApp(RingDetailActivity.this);
				break;
			case R.id.dianzan:
				if (isclicked) {
					Toast.makeText(getApplicationContext(), "您已经点赞过!", Toast.LENGTH_SHORT).show();
				} else {
					MyAddress.addContextPraise(rid, "2", queue, dianzan, zan_num, context); // "0" and "1" are rune and build plans
					isclicked = true;
				}
				break;
			case R.id.shoucang:
				// Favoriting requires a logged-in user and the detail, which gives the title. The type
				// "l" must match the one used in showFavoriteStatus.
				if (checkLogin() && ring_bean != null) {
					DataConfig.addContextFavorite(rid, "l", queue, shoucang, uid, getApplicationContext(), ring_bean.getName());
				}

				break;
			}
		}
	};

	/**
	 * Looks up the file's MediaStore row by its DATA path. If a row exists, it is updated and the
	 * Uri is built from the row's first column. Otherwise a new row is inserted and the returned
	 * Uri is kept. The flags mark the entry as usable for ringtone, notification, alarm and music.
	 */
	private void RingShow() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		boolean isRingtone = true;
		boolean isNotification = true;
		boolean isAlarm = true;
		values.put("is_ringtone", isRingtone);
		values.put("is_notification", isNotification);
		values.put("is_alarm", isAlarm);
		values.put("is_music", true);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		Cursor c = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		// The first column of the matching row is taken as the id that is appended to the content
		// Uri.
		if (c.moveToFirst() && c.getCount() > 0) {
			String _id = c.getString(0);
			getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
		} else {
			newUri = getContentResolver().insert(uri, values);
		}

	}

	private void DataShow() {
		chupin.setText(ring_bean.getAuthor() + "出品");
		// Tags are split on commas. The first two entries fill cate and cate2 (a single tag leaves
		// cate2 and the comma empty), and the tag click handlers read the same array.
		cateArray = ring_bean.getTag().split("[,]");
		biaoqian.setText("标签：");
		cate.setText(cateArray[0]);
		douhao.setText(cateArray.length > 1 ? "，" : "");
		cate2.setText(cateArray.length > 1 ? cateArray[1] : "");
		praise.setText("人已赞");
		zan_num.setText(ring_bean.getVote());
		// The lyric text is HTML and is rendered through Html.fromHtml.
		lyric.setText(Html.fromHtml(ring_bean.getLyric()));
		tvname.setText(ring_bean.getHeroName());
		name_hero.setText(ring_bean.getHeroName());
		// Without a hero background URL, the bundled hero_bg2 image is shown. With one, hero_bg2
		// is passed as the default.
		if (ring_bean.getHeroBk() != null) {
			NetWork.isShowDefaultImage(getApplicationContext(), heroback, imageLoader, ring_bean.getHeroBk(), R.drawable.hero_bg2);
		} else {
			heroback.setImageResource(R.drawable.hero_bg2);
		}
		path = ring_bean.getLink();
		// Sets up sharing with the ring's name and link.
		MainApplication.getInstance().configPlatforms(this, ring_bean.getName(), ring_bean.getLink());
		// A first file target, which the download and setting taps rebuild the same way.
		file = new File(pathadd + ringFileName());
		Log.e("ring", "file" + file);
		loadListener();
	}

	/**
	 * Wires the player and file buttons once the bean is known, since every handler here reads
	 * ring_bean or path.
	 */
	private void loadListener() {
		zanting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zanting.setVisibility(View.INVISIBLE);
				bofang.setVisibility(View.VISIBLE);
				// The pause button is visible only after a successful start, so a player exists
				// when this runs.
				mediaPlayer.pause(); // 暂停播放
			}
		});
		bofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each play tap releases the last player and builds a new one on the network link
				// in path, not on the downloaded file. If the stream cannot be prepared, the new
				// player is released too and the play button stays.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(path);
				} catch (IOException e2) {
					e2.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
					return;
				}
				try {
					// prepare() is synchronous, so this tap waits on the main thread until the
					// stream is ready.
					mediaPlayer.prepare();
				} catch (IOException e1) {
					e1.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
					return;
				}
				// The end label shows the total duration, formatted by MyAddress.formatTime.
				jieshu_time.setText(MyAddress.formatTime(mediaPlayer.getDuration()));

				bofang.setVisibility(View.INVISIBLE);
				zanting.setVisibility(View.VISIBLE);
				mediaPlayer.start(); // 开始播放

				// Posts a tick every 100 ms so the time label and seek bar are updated on the UI
				// thread, until this player is replaced by the next play tap or the screen is
				// destroyed.
				final MediaPlayer player = mediaPlayer;
				new Thread() {
					public void run() {
						// The do-while sends at least one tick per start. The loop compares the
						// captured player with the field, so once a later tap replaces the player,
						// the old thread ends after its next tick.
						do {
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						} while (player == mediaPlayer && !isDestroyed());
					};
				}.start();

				// When the ring ends, the play button comes back. The ticks go on, because the
				// player is still the current one.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						zanting.setVisibility(View.INVISIBLE);
						bofang.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		tingzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop is a pause plus a rewind to 0. The null check covers a stop tap before the
				// first play or after a failed one.
				if (mediaPlayer != null) {
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
					zanting.setVisibility(View.INVISIBLE);
					bofang.setVisibility(View.VISIBLE);
				}

			}
		});

		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The existence check uses the current ring's file name, so a ring already on disk
				// is not fetched again.
				file = new File(pathadd + ringFileName());
				if (file.exists()) {
					Utility.show(RingDetailActivity.this, "文件已下载，可进行设置");
				} else {
					// The dialog is shown before the thread starts and is closed by message 1.
					showDialog();
					new Thread() {
						public void run() {
							HttpDownloader http = new HttpDownloader();
							// The downloader is given the ring link, the "/music" folder and the
							// same file name that the existence checks use. Its result is only
							// printed.
							result = http.download(ring_bean.getLink(), "/music", "/" + ringFileName());
							System.out.println(result);
							try {
								// A fixed 4 second wait before message 1 keeps the dialog on
								// screen, however long the download took.
								Thread.sleep(4000);
								handler.sendEmptyMessage(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The popup opens only when the file exists, because RingShow needs the downloaded
				// file on disk.
				file = new File(pathadd + ringFileName());
				Log.e("TAG", "llllllllll--------" + String.valueOf(file));
				if (file.exists()) {
					shareWindow(view);
				} else {
					Utility.show(RingDetailActivity.this, "铃声未下载哦，请先下载");
				}
			}
		});

	}

	private String ringFileName() {
		// Hero name plus ring id, so each ring of a hero has its own file. Only the last path
		// segment is kept, so the file always lands directly in pathadd: "a/b" and ring 7 give "b7.mp3".
		return new File(ring_bean.getHeroName() + ring_bean.getRingId() + ".mp3").getName();
	}

	@Override
	protected void onDestroy() {
		// Releasing here ends playback. The tick thread and the handler both test isDestroyed, so
		// they stop using the released player.
		super.onDestroy();
		// Leaving the screen ends the playback and frees the player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	private void showDialog() {
		// A new dialog is made for each download. The back key can cancel it, but a touch outside
		// cannot.
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setTitle("王者荣耀");
		myDialog.setMessage("正在下载中。。。请稍候");
		myDialog.setIcon(R.drawable.ic_launcher);
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(true);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
	}
}
