/*
 * checkUpdateInfo queues a JSON request on the shared Volley queue. The answer sets the static
 * latest flag, and if the offered version is newer it shows a dialog whose download button calls
 * download. download shows a progress dialog that can't be cancelled and streams the apk to a
 * fixed file on a background thread. It then posts back to the main thread, which dismisses the
 * dialog and either opens the installer or shows a failure toast. isLatest only reads the flag,
 * which stays false until an answer arrives.
 */
package com.evnotro.wzry.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.evnotro.wzry.BuildConfig;
import com.evnotro.wzry.MainApplication;
import com.evnotro.wzry.R;
import com.evnotro.wzry.common.DataConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Contract: GET http://www.portal.example/wzry/update.json answers
 * {"versionCode":int,"versionName":String,"url":apk url,"desc":String}; a versionCode above
 * BuildConfig.VERSION_CODE offers the apk at "url" for download.
 */
public class UpdateManager {
	// Result of the last check (TabMainActivity checks at start), read by isLatest().
	private static Boolean latest = false;
	/**
	 * Used for the dialogs, the inflater, the toast and starting the installer, so it must be able
	 * to show dialogs.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		MainApplication.queue.add(new CharsetJsonRequest("http://www.portal.example/wzry/update.json", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						// optInt gives 0 for a missing or non-numeric versionCode, so such a reply
						// counts as latest and shows no dialog. With VERSION_CODE 12, an answer of
						// 12 is latest and 13 offers the update.
						latest = response.optInt("versionCode") <= BuildConfig.VERSION_CODE;
						if (!latest) {
							new AlertDialog.Builder(mContext).setTitle("发现新版本 " + response.optString("versionName"))
									.setMessage(response.optString("desc"))
									.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											download(response.optString("url"));
										}
									}).setNegativeButton("以后再说", null).show();
						}
					}
				}, null));
	}

	/**
	 * True when this build is the latest, as of the last answer.
	 */
	public Boolean isLatest() {
		return latest;
	}

	private void download(final String url) {
		// Inflated without a parent because the dialog takes it through setView.
		final ProgressBar bar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.view_progress_update, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(bar)
				.setCancelable(false).show();
		new Thread() {
			@Override
			public void run() {
				// Every download writes to the same file name under DataConfig.FILE_PATH,
				// replacing the previous one.
				final File apk = new File(DataConfig.FILE_PATH, "wzry_update.apk");
				boolean ok;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// The bar's maximum is the Content-Length in bytes, so progress is measured in
					// bytes received.
					bar.setMax(conn.getContentLength());
					apk.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int n, count = 0;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						// count accumulates bytes written so far. For a 10,000-byte apk, reads of
						// 4096, 4096 and 1808 move the bar to 4096, 8192 and 10000.
						bar.setProgress(count += n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					// A bad URL or any network or file error ends here and leads to the failure
					// toast.
					ok = false;
				}
				// The posted Runnable can only capture an effectively final value, hence the copy
				// of ok.
				final boolean done = ok;
				// The dialog and the activity start must run on the main thread, so the result is
				// posted to its looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// NEW_TASK lets the installer start even when mContext is not an
							// Activity.
							mContext.startActivity(intent);
						} else {
							Utility.show(mContext, "下载失败");
						}
					}
				});
			}
		}.start();
	}
}
