// Stand-in for xUtils 2.x HttpUtils: a small working replacement with the member this app calls,
// a file download over HttpURLConnection on a background thread (resumed with a Range header when
// autoResume is set and the file exists), its callbacks delivered on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * autoRename is ignored here and the file is always written to target; xUtils 2.x, given
	 * autoRename, names the file from the response's Content-Disposition header.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		class Post implements Runnable {
			final int what;
			final long total, current;
			final IOException error;

			Post(int what, long total, long current, IOException error) {
				this.what = what;
				this.total = total;
				this.current = current;
				this.error = error;
			}

			@Override
			public void run() {
				if (handler.isCancelled()) {
					return;
				}
				if (what == 0) {
					callBack.onStart();
				} else if (what == 1) {
					callBack.onLoading(total, current, false);
				} else if (what == 2) {
					callBack.onSuccess(new ResponseInfo<File>(new File(target)));
				} else {
					callBack.onFailure(new HttpException(error.toString()), error.toString());
				}
			}
		}
		main.post(new Post(0, 0, 0, null));
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					long current = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (current > 0) {
						conn.setRequestProperty("Range", "bytes=" + current + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						throw new IOException("HTTP " + code);
					}
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						current = 0;
					}
					long total = current + conn.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, current > 0);
					try {
						byte[] buffer = new byte[8192];
						long last = 0;
						int n;
						while (!handler.isCancelled() && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - last >= 1000 || current == total) {
								last = now;
								main.post(new Post(1, total, current, null));
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					main.post(new Post(2, 0, 0, null));
				} catch (IOException e) {
					main.post(new Post(3, 0, 0, e));
				}
			}
		}.start();
		return handler;
	}
}
