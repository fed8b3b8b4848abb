/*
 * Exercises the main screen's discover tab: its shortcut rows and the intents they start, the game
 * apk download with its pause, resume and install states, and the call-blocking and notification
 * switches. findTab opens a new main screen on tab 2 each time and stores it in the static main,
 * which click and the assertions read. Every findTab call therefore changes which screen later
 * checks look at. Download progress is observed through the isFinished preference and the file at
 * APK, which each download test deletes first.
 */
package com.evnotro.wzry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Discover shortcuts, game apk, assist switches. */
public class DiscoverTest extends AppTest {

	static final File APK = new File(DataConfig.FILE_PATH + "portalwzry.apk");

	static TabMainActivity main;

	/** The discover tab's fragment, as the main screen opens it on its tab 2. */
	static Fragment findTab() {
		main = open(TabMainActivity.class, new Intent().putExtra("from", 2));
		// FragmentPagerAdapter tags its pages as android:switcher, then the pager id, then the
		// position, so position 2 finds the discover tab without a reference from the activity.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":2");
	}

	static Intent click(View tab, int id) {
		tab.findViewById(id).performClick();
		// This consumes main's next started intent and returns null when the click started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	static boolean shown(View tab, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE are both false, and parents are not checked.
		return tab.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The 256 KB the server serves for the apk. */
	static byte[] apkBytes() {
		byte[] b = new byte[256 * 1024];
		// The cast wraps the index, so byte 256 is 0 and byte 300 is 44. A file written from the
		// wrong offset cannot equal this array.
		for (int i = 0; i < b.length; i++) b[i] = (byte) i;
		return b;
	}

	@Test
	public void shortcutsOpenTheirScreensWithTheirExtras() throws Exception {
		View tab = findTab().getView();
		assertEquals(HeroActivity.class.getName(), click(tab, R.id.rlhero).getComponent().getClassName());
		assertEquals(ItemActivity.class.getName(), click(tab, R.id.rlitem).getComponent().getClassName());
		assertEquals(RingActivity.class.getName(), click(tab, R.id.rlring).getComponent().getClassName());
		Intent i = click(tab, R.id.rlrune);
		// The class name and the extra are joined so a single assertion checks both.
		assertEquals(RuneActivity.class.getName() + " find", i.getComponent().getClassName() + " " + i.getStringExtra("from"));
		i = click(tab, R.id.rlitemnews);
		assertEquals(ItemListActivity.class.getName() + " othershow 出装攻略", i.getComponent().getClassName() + " " + i.getStringExtra("flag") + " " + i.getStringExtra("name"));
		i = click(tab, R.id.rlrunenews);
		assertEquals(RuneListActivity.class.getName() + " othershow 铭文攻略", i.getComponent().getClassName() + " " + i.getStringExtra("flag") + " " + i.getStringExtra("name"));
		i = click(tab, R.id.rlheronews);
		assertEquals(TabMainActivity.class.getName() + " 1 2", i.getComponent().getClassName() + " " + i.getIntExtra("from", 0) + " " + i.getIntExtra("intent_int_index", 0));
		// The hero-news intent reopens the main screen, which selects page 1 from it.
		assertEquals(1, open(TabMainActivity.class, i).viewPager.getCurrentItem());
		tab.findViewById(R.id.rlgift).performClick();
		final MessageListActivity gifts = next(main, MessageListActivity.class);
		waitFor(() -> texts(gifts.getWindow().getDecorView()).contains("新手礼包上线"));
		assertTrue(texts(gifts.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("活动礼包", "周末活动")));
		tab.findViewById(R.id.rllqgift).performClick();
		// This row switches the main screen's pager to page 3 instead of starting a new screen.
		assertEquals(3, main.viewPager.getCurrentItem());
	}

	@Test
	public void apkDownloadsAfterAskingOffWifiThenInstallsAndLaunchesWhenInstalled() throws Exception {
		APK.delete();
		final View tab = findTab().getView();
		assertTrue(shown(tab, R.id.download));
		assertEquals("[b_w_download, b_w_pause, b_w_goon, b_w_install, b_w_start]",
				words(tab, R.id.download, R.id.shutdown, R.id.goon, R.id.install, R.id.start).toString());
		tab.findViewById(R.id.download).performClick();
		// The active network is not Wi-Fi, so the download waits for this dialog, and tvsave goes
		// ahead.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在使用非Wi-Fi网络下载将产生流量消耗", ((TextView) ask.findViewById(R.id.tvtip)).getText().toString());
		ask.findViewById(R.id.tvsave).performClick();
		assertTrue(shown(tab, R.id.shutdown));
		waitFor(() -> PreferencesUtils.getBoolean(main, "isFinished"));
		assertEquals("100%", ((TextView) tab.findViewById(R.id.my_precent)).getText().toString());
		assertArrayEquals(apkBytes(), Files.readAllBytes(APK.toPath()));
		// On completion the tab starts the package installer for the downloaded file.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + APK.getPath(),
				install.getAction() + " " + install.getType() + " " + install.getData().getPath());
		assertTrue(shown(tab, R.id.install) && !shown(tab, R.id.shutdown));

		// Installed: the tab offers to start the game, which opens its launcher screen.
		String pkg = ReflectionHelpers.getField(findTab(), "apkpackagename");
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(main.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
		View again = findTab().getView();
		assertTrue(shown(again, R.id.start));
		assertEquals(pkg + ".Main", click(again, R.id.start).getComponent().getClassName());
	}

	@Test
	public void apkOnWifiStartsAtOnceCancelsAndResumesFromWhereItStopped() throws Exception {
		APK.delete();
		// Starting from true proves that a cancelled download clears the flag.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFinished", true); // an earlier download's
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi active, no dialog is shown and the download begins on the first click.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		View tab = findTab().getView();
		tab.findViewById(R.id.download).performClick();
		tab.findViewById(R.id.shutdown).performClick();
		assertTrue(shown(tab, R.id.goon) && !shown(tab, R.id.shutdown));
		waitFor(() -> APK.exists()); // the cancelled transfer has opened its file and stopped
		// This waits out the transfer thread, then runs the looper, so a late completion or
		// install start would already show up in the checks below.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferencesUtils.getBoolean(main, "isFinished"));
		assertNull(shadowOf(main).getNextStartedActivity());

		APK.getParentFile().mkdirs();
		// 100000 bytes is 390 full runs of 256 plus 160, so the resumed part must begin with byte
		// 160 for the whole file to match.
		FileOutputStream out = new FileOutputStream(APK); // say it stopped after 100000 bytes
		out.write(apkBytes(), 0, 100000);
		out.close();
		// reopened, the row offers to go on, not to install the unfinished file
		tab = findTab().getView();
		// A partial file offers to continue rather than install, even though the flag was set
		// earlier.
		assertTrue(shown(tab, R.id.goon) && !shown(tab, R.id.install));
		tab.findViewById(R.id.goon).performClick();
		waitFor(() -> PreferencesUtils.getBoolean(main, "isFinished"));
		assertArrayEquals(apkBytes(), Files.readAllBytes(APK.toPath()));
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction()); // its install

		// Destroying the tab while it downloads stops the download.
		APK.delete();
		Fragment find = findTab();
		find.getView().findViewById(R.id.download).performClick();
		main.getSupportFragmentManager().beginTransaction().remove(find).commit();
		// Executing now destroys the tab right away, while its transfer is still running.
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> APK.exists());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferencesUtils.getBoolean(main, "isFinished"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void blockingCallsKeepsALogAndNotificationScreenOpens() throws Exception {
		View tab = findTab().getView();
		View phone = tab.findViewById(R.id.sbtn_close_phone);
		phone.performClick();
		// Every second click on this row opens the block log dialog; with no call caught yet it
		// reports no records.
		phone.performClick();
		assertEquals("无记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		phone.performClick();
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call with a number is what the log records between the third and fourth
		// clicks.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
		phone.performClick();
		// The title and message are joined; each logged number ends with a newline.
		assertEquals("拦截记录 13800000000\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tab.findViewById(R.id.sbtn_close_notification).performClick();
		Activity n = next(main, NotificationActivity.class);
		assertTrue(texts(n.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("通知栏设置", "打开通知设置")));
		n.findViewById(R.id.setting).performClick();
		Intent settings = shadowOf(n).getNextStartedActivity();
		// The settings intent names this app through the package extra.
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + " " + main.getPackageName(),
				settings.getAction() + " " + settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
		n.findViewById(R.id.ivback).performClick();
		assertTrue(n.isFinishing());
	}
}
