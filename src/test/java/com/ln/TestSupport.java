/*
 * Drives the app's screens under Robolectric the way a user would, for the job tests. Every helper
 * runs on the test thread and moves the main looper itself through waitFor, which polls a
 * condition between idle passes until it holds or ten seconds pass. The screen helpers (login,
 * fromMenu, fromMe, next, openTab) chain through waitFor and open, turning each intent an activity
 * started into a created, started and resumed activity. The view helpers search visible view trees
 * by text or by layout position, and the pull helpers send synthetic drags and then wait on the
 * indicator texts. startBackend must run before any screen or fetch, so that no saved log-in or
 * Basic.UserId carries over.
 */
package com.ln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ln.activity.LoadingActivity;
import com.ln.data.Basic;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.Backend;
import stub.Replies;

/** What the job tests share: the backend replacement, the log-in as a user does it, and waiting for the screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend replacement (once per JVM) and forgets any saved log-in. */
	public static void startBackend() {
		Backend.start();
		// Clearing the UserInfo preferences and Basic.UserId together means no log-in survives
		// from an earlier test in the same JVM; commit writes synchronously, so the cleared state
		// is in place before the next screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().clear()
				.commit();
		Basic.UserId = "";
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline counts real time, and the condition is checked after each idle pass, so a
		// condition that already holds returns after one pass without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so the last idle pass still gets
			// its chance; fail throws an AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives work on other threads time to post results before the next
				// idle pass; an interrupt is flagged again instead of lost, and the loop goes on
				// until the condition holds or the deadline passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Types an account and password on the login screen, clicks 登录 and returns the main screen it opens. */
	public static MainActivity login(String account, String password) {
		startBackend();
		// setup() runs create, start and resume and makes the activity visible, so the login views
		// exist and are attached before they are filled in.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		((EditText) loading.findViewById(R.id.et_Loading_UserName)).setText(account);
		((EditText) loading.findViewById(R.id.et_Loading_Password)).setText(password);
		loading.findViewById(R.id.btn_Loading).performClick();
		// The one-element array lets the lambda keep the intent it found, because lambdas capture
		// only effectively final locals; getNextStartedActivity removes the intent from the queue,
		// so it must be kept on the call that returns it.
		Intent[] started = new Intent[1];
		waitFor("the main screen", () -> (started[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return (MainActivity) open(started[0]);
	}

	/** Creates, starts and resumes the activity that an intent names, as the system would. */
	public static Activity open(Intent intent) {
		assertNotNull("no screen was started", intent);
		try {
			// The intent's component class is loaded by name, so any explicit intent can be
			// opened; the intent must name a component.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent()
					.getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes an AssertionError, so the test fails without declaring a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another screen and opens it. */
	public static Activity next(Activity from) {
		// Each call consumes one started intent, so two calls need two starts.
		Intent[] started = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	/** Every text shown under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped with its whole subtree, and empty texts are left
		// out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		// The walk is depth-first with the parent before its children, which gives layout order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Whether some visible view under root shows the text. */
	public static boolean shows(View root, String text) {
		// Matching is by substring, so a short title also matches any longer text that contains
		// it.
		for (String t : texts(root)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The text of the TextView with this id in the activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id under the view. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types the text into the EditText with this id. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The drawable resource that the ImageView with this id shows, 0 when it shows none. */
	public static int imageResource(Activity a, int id) {
		ImageView v = (ImageView) a.findViewById(id);
		// A view with no drawable gives 0 and never reaches shadowOf.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Taps the home menu cell with this title, on its page, and returns the screen it opens. */
	public static Activity fromMenu(MainActivity main, String title) {
		ViewPager menu = (ViewPager) main.findViewById(R.id.viewpager);
		// The wait lasts until every adapter page has a child view. Each child is then cast to
		// GridView, so every page must be one.
		waitFor("the home menu", () -> menu.getAdapter() != null && menu.getChildCount() == menu.getAdapter().getCount());
		for (int c = 0; c < menu.getChildCount(); c++) {
			GridView grid = (GridView) menu.getChildAt(c);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each cell is built fresh from the adapter with no convertView, only to read its
				// text; the click passes that view, its position and the adapter's id to the grid,
				// as an item click listener would receive them.
				View cell = grid.getAdapter().getView(i, null, grid);
				if (shows(cell, title)) {
					// The page holding the cell is selected first, as if the user had swiped to
					// it.
					menu.setCurrentItem(c);
					grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
					return next(main);
				}
			}
		}
		throw new AssertionError("no menu cell " + title);
	}

	/** Opens the Me tab, taps its entry and returns the screen it opens. */
	public static Activity fromMe(MainActivity main, int entry) {
		main.findViewById(R.id.ly_main_Myself).performClick();
		// The entry belongs to the Me tab's content, so it must both exist and be shown before it
		// is clicked.
		waitFor("the Me tab", () -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
		main.findViewById(entry).performClick();
		return next(main);
	}

	/** Waits until a child of the list container shows the text, and returns that row. */
	public static View waitForRow(ViewGroup rows, String text) {
		// rowOf runs once more after the wait, and the condition guarantees it finds a row at that
		// moment.
		waitFor("the row " + text, () -> rowOf(rows, text) != null);
		return rowOf(rows, text);
	}

	/** The child of the list container that shows the text, or null. */
	public static View rowOf(ViewGroup rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (shows(rows.getChildAt(i), text)) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks a tab of the host and returns the page that its pager (R.id.vp) then shows at the index. */
	public static View openTab(Activity host, int tab, int index) {
		host.findViewById(tab).performClick();
		// The tab click must move the pager at once: the index is asserted straight after
		// performClick, with no looper pass.
		ViewPager vp = (ViewPager) host.findViewById(R.id.vp);
		assertEquals(index, vp.getCurrentItem());
		View[] page = new View[1];
		// The wait lasts until layout has placed the page; for example, index 2 on a 480-wide
		// pager is the child whose left edge is at 960.
		waitFor("page " + index, () -> (page[0] = pageAt(vp, index)) != null);
		return page[0];
	}

	/** The page of the pager at the index, once it is laid out (pages sit side by side, each one pager wide). */
	public static View pageAt(ViewPager vp, int index) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			View child = vp.getChildAt(i);
			// Pager children are not held in page order, so the page is found by its left edge;
			// before layout the width is 0 and nothing is returned.
			if (vp.getWidth() > 0 && child.getLeft() == index * vp.getWidth()) {
				return child;
			}
		}
		return null;
	}

	/** A finger drag on the view from fromY to toY in ten moves (up to load more, down to refresh). */
	public static void drag(View v, float fromY, float toY) {
		// All events share the down time t; the moves come 10 ms apart and the up comes at t+110.
		// From 300 to 900 the moves fall at 360, 420 and so on up to 900, 60 apart, while x stays
		// at 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Waits until the pull-to-refresh layout is no longer refreshing or loading more (its header and footer say so). */
	public static void waitForPullFinished(View pull) {
		// The busy texts come from the app's string resources, so the wait follows the resource
		// wording; both the header and the footer must have left theirs.
		String refreshing = pull.getContext().getString(R.string.refreshing);
		String loading = pull.getContext().getString(R.string.loading);
		waitFor("the pull indicator to finish", () -> !text(pull, R.id.state_tv).equals(refreshing)
				&& !text(pull, R.id.loadstate_tv).equals(loading));
	}

	/** Drags the pull layout from fromY to toY while the reply answers (closed after), waits for its request and the pull's end, and returns what the pull then says. */
	public static String pullWith(View pull, Replies reply, float fromY, float toY) {
		// The reply is closed once the pull has ended, before the result is read and before the
		// pause below.
		try (Replies r = reply) {
			drag(pull, fromY, toY);
			waitFor("the request", () -> r.hits() > 0);
			waitForPullFinished(pull);
		}
		// A downward drag (toY above fromY) is a refresh and reports in the header's state_tv; an
		// upward drag is a load-more and reports in the footer's loadstate_tv. The text is read
		// before the idle below, which may let it change.
		String said = text(pull, toY > fromY ? R.id.state_tv : R.id.loadstate_tv);
		// Moving the looper clock on by a second lets delayed work from the pull layout run, so
		// the next pull starts from a settled layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return said;
	}

	/** Refreshes the list while the path refuses, answers bad text and then an empty page: the first two end as failed, the last as done. */
	public static void refreshEndsOnEveryReply(View pull, String path) {
		// Each pull drags down from 300 to 900, which is a refresh; the failing replies must still
		// end it.
		assertEquals("刷新失败", pullWith(pull, Replies.refuse(path, "出错了"), 300, 900));
		assertEquals("刷新失败", pullWith(pull, Replies.garble(path), 300, 900));
		assertEquals("刷新成功", pullWith(pull, Replies.emptyPage(path), 300, 900));
	}

	/**
	 * Waits until the view's loading prompt has gone after the path answered, then pulls the list up with no page
	 * known yet (its first load failed) and checks that the pull ends at once instead of loading for ever.
	 */
	public static void pullUpEndsWithoutAPage(View screen, Replies failed) {
		View prompt = screen.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		// The first load counts as done only once the failing reply has been hit and the loading
		// prompt is no longer shown.
		waitFor("the failed first load", () -> failed.hits() > 0 && !prompt.isShown());
		View pull = screen.findViewById(R.id.mRefreshRelativeLayout);
		// A drag from 400 up to 100 is a load-more; the assertion runs with no looper pass, so the
		// footer must report its end while the touch is still being handled.
		drag(pull, 400, 100);
		assertEquals(pull.getContext().getString(R.string.load_succeed), text(pull, R.id.loadstate_tv));
		// Two seconds of looper time let the footer's result clear before the caller pulls again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The bytes that the backend replacement serves at the URL (reached through the proxy that it set). */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream; the loop stops on any count not above 0
			// and copies only the n bytes each read filled.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** What the backend replacement serves at the URL, as UTF-8 text. */
	public static String fetchText(String url) throws Exception {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}
}
