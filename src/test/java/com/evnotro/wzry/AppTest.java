package com.evnotro.wzry;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evnotro.wzry.util.SessionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/** Base of the tests: the server stand-in, waiting for the network, and opening screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TypingIme.class)
public abstract class AppTest {

	/** The keyboard is up while the user types in a field (Robolectric's never is). */
	@Implements(InputMethodManager.class)
	public static class TypingIme extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	@BeforeClass
	public static void startServer() {
		server.Server.start();
	}

	/** While held the queue of steeredQueue keeps each request back; while offline it fails them as a phone without network does. */
	public static volatile boolean held, offline;

	@Before
	public void steadyNetwork() {
		held = offline = false;
	}

	/** Gives the app a request queue that the held and offline flags steer. */
	public static void steeredQueue() {
		final BasicNetwork net = new BasicNetwork(new HurlStack());
		MainApplication.queue = new RequestQueue(new NoCache(), r -> {
			while (held) LockSupport.parkNanos(10000000);
			if (offline) throw new NoConnectionError();
			return net.performRequest(r);
		});
		MainApplication.queue.start();
	}

	/** Logs the seeded user "tester" (uid 1) in, keeping the session as the login screen does. */
	public static void login() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("tester", "", "1", "", "");
	}

	/** Runs the main looper until the condition holds (network replies arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the app's request queue has nothing in flight, then runs the main looper. */
	public static void awaitRequests() throws Exception {
		final Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		waitFor(() -> ((Set<?>) current.get(MainApplication.queue)).isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given one started last, with the intent it gave. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Pulls a pull-to-refresh view down (reload) or up (next page): the library's gesture ends there. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void pull(View view, boolean up) {
		PullToRefreshBase.OnRefreshListener2 l = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (up) l.onPullUpToRefresh((PullToRefreshBase) view); else l.onPullDownToRefresh((PullToRefreshBase) view);
	}

	/** The word images that image buttons show over their colour (their src), by resource name. */
	public static List<String> words(View root, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
			out.add(d == null ? null : root.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId()));
		}
		return out;
	}

	/** The texts of the visible TextViews under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (!view.isShown()) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
