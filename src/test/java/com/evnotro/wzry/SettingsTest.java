/*
 * Robolectric tests for the settings screens and for sharing. They cover the push switch and its
 * stored preference, the cache size and clearing, the update check for both the latest and a newer
 * release, the about and feedback screens, and the image network choice and its effect on message
 * list pictures. Sharing is checked on an article opened from a news message. Row, text, click,
 * toast and typing helpers come from AccountTest's static members. network() and picture() are
 * package-level helpers that set the active connection and read the first gift message's picture.
 */
package com.evnotro.wzry;

import static com.evnotro.wzry.AccountTest.click;
import static com.evnotro.wzry.AccountTest.icon;
import static com.evnotro.wzry.AccountTest.messages;
import static com.evnotro.wzry.AccountTest.rows;
import static com.evnotro.wzry.AccountTest.started;
import static com.evnotro.wzry.AccountTest.text;
import static com.evnotro.wzry.AccountTest.toast;
import static com.evnotro.wzry.AccountTest.type;
import static com.evnotro.wzry.AccountTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CompoundButton;

import com.evnotro.wzry.util.PreferencesUtils;
import com.evnotro.wzry.util.UpdateManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import server.Server;

/** Settings, the image network setting and sharing. */
public class SettingsTest extends AppTest {

	@Test
	public void settingsPushCacheUpdateAboutAndFeedback() throws Exception {
		login();
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
		FileOutputStream out = new FileOutputStream(cached);
		// 1572864 bytes is 1.5 × 1048576, so the size label reads "1.5MB".
		out.write(new byte[1572864]);
		out.close();
		SetActivity set = open(SetActivity.class, new Intent());
		CompoundButton push = (CompoundButton) set.findViewById(R.id.stpush);
		assertTrue(push.isChecked());
		push.performClick();
		// The switch tap stores isPush as false, and a newly opened SetActivity reads it back as
		// unchecked.
		assertFalse(PreferencesUtils.getBoolean(set, "isPush", true));
		assertFalse(((CompoundButton) open(SetActivity.class, new Intent()).findViewById(R.id.stpush)).isChecked());

		View root = set.getWindow().getDecorView();
		assertEquals("1.5MB", text(root, R.id.tvsize));
		click(set, R.id.rvclean);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要清除缓存(1.5MB)吗？", text(d.getWindow().getDecorView(), R.id.tvtip));
		// Confirming deletes the cache file and resets the label to 0MB, while the logged-in
		// account stays.
		d.findViewById(R.id.tvreset).performClick();
		assertEquals("0MB", text(root, R.id.tvsize));
		assertFalse(cached.exists());
		assertEquals("tester", user().get("account"));

		click(set, R.id.rvversion);
		// The first tap starts the check. Once UpdateManager reports the latest version, a second
		// tap answers with the up-to-date toast.
		waitFor(() -> new UpdateManager(RuntimeEnvironment.getApplication()).isLatest());
		click(set, R.id.rvversion);
		toast("已经是最新版了!");

		click(set, R.id.rvabout);
		assertEquals("V1.1.4", text(next(set, AboutActivity.class).getWindow().getDecorView(), R.id.tvversion));
		click(set, R.id.rvsuggest);
		CustomActivity fb = next(set, CustomActivity.class);
		click(fb, R.id.fb_send_btn);
		toast("请输入反馈内容!");
		type(fb, R.id.fb_send_content, "好用");
		click(fb, R.id.fb_send_btn);
		toast("感谢您的反馈!");
		assertTrue(fb.isFinishing());
	}

	@Test
	public void newerReleaseIsOfferedAndDownloaded() throws Exception {
		// The newer release is reset in finally, so later tests see the default release again.
		Server.release(8, "1.2.0");
		try {
			SetActivity set = open(SetActivity.class, new Intent());
			click(set, R.id.rvversion);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本 1.2.0", shadowOf(offer).getTitle().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			waitFor(() -> app.peekNextStartedActivity() != null);
			Intent install = app.getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The accepted offer downloads a 256 × 1024 = 262144-byte file and starts an install
			// intent with the APK MIME type.
			assertEquals(256 * 1024, new File(install.getData().getPath()).length());
		} finally {
			Server.resetState();
		}
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Marks a connected network of the given ConnectivityManager type as active; picture()
		// results depend on it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The picture of the first gift message row, once the list shows. */
	static int picture() throws Exception {
		final MessageListActivity list = messages("活动礼包", 1);
		waitFor(() -> !rows(list, 0).isEmpty());
		return icon(rows(list, 0).get(0), R.id.ivlitpic);
	}

	@Test
	public void imageNetworkSettingIsKeptAndObeyed() throws Exception {
		SetActivity set = open(SetActivity.class, new Intent());
		click(set, R.id.rvpic);
		SetPicActivity pic = next(set, SetPicActivity.class);
		View root = pic.getWindow().getDecorView();
		assertEquals(R.drawable.set_an3, icon(root, R.id.ivnet));
		click(pic, R.id.rvwifi);
		root = open(SetPicActivity.class, new Intent()).getWindow().getDecorView();
		// The new SetPicActivity shows set_an3 on ivwifi and set_an4 on ivnet, so the choice was
		// stored.
		assertEquals(R.drawable.set_an4, icon(root, R.id.ivnet));
		assertEquals(R.drawable.set_an3, icon(root, R.id.ivwifi));

		network(ConnectivityManager.TYPE_MOBILE);
		// With that choice on a mobile network, the row keeps the hero_bg2 picture. On wifi it
		// loads another, and the rvdown option brings hero_bg2 back even on wifi.
		assertEquals(R.drawable.hero_bg2, picture());
		network(ConnectivityManager.TYPE_WIFI);
		final MessageListActivity list = messages("活动礼包", 1);
		waitFor(() -> !rows(list, 0).isEmpty() && icon(rows(list, 0).get(0), R.id.ivlitpic) != R.drawable.hero_bg2);
		click(pic, R.id.rvdown);
		assertEquals(R.drawable.hero_bg2, picture());
	}

	@Test
	public void articleFromNewsMessageIsShared() throws Exception {
		final MessageListActivity list = messages("最新资讯", 2);
		waitFor(() -> !rows(list, 0).isEmpty());
		rows(list, 0).get(0).findViewById(R.id.rlread).performClick();
		Intent article = started(ArticleActivity.class);
		// The read tap starts ArticleActivity with aid 1. Its share icon starts a chooser whose
		// EXTRA_INTENT is an ACTION_SEND ending with the article link.
		assertEquals(1, article.getIntExtra("aid", 0));
		ArticleActivity a = open(ArticleActivity.class, article);
		click(a, R.id.ivfx);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://www.portal.example/news/1.html"));
	}
}
