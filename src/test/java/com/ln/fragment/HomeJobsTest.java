/*
 * Drives the main screen under Robolectric after a login. Each test starts from home(), which logs
 * in and waits for the first five news rows. It then clicks, scrolls, drags or sends keys, and
 * asserts on the views, started intents, dialogs and toasts that follow. Asynchronous replies are
 * awaited with waitFor, and posted or delayed main-thread work is released by idling the main
 * looper, sometimes for a set span of clock time. Tests that change shared stub data, such as the
 * server version or scripted replies, restore it in finally or try-with-resources blocks so later
 * tests see the defaults.
 */
package com.ln.fragment;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fetch;
import static com.ln.TestSupport.fetchText;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ln.TestSupport;
import com.ln.activity.SearchActivity;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.silde.CycleViewPager;
import com.ln.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.Accounts;
import stub.Backend;
import stub.Replies;

/** Issue 4: the main screen's tabs, the home feed, its menu and search, the forced update, leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Looked up by id on every call; its adapter count is read as the number of news rows loaded
	 * so far.
	 */
	private static ListView news(Activity main) {
		return (ListView) main.findViewById(R.id.lv);
	}

	/** Logs in and waits until the home feed shows its first page of news. */
	private static MainActivity home() {
		MainActivity main = login("zhangsan", "123456");
		// The adapter is null until the feed has loaded, so it is checked before its count; five
		// rows is the size of the first page.
		waitFor("the home news", () -> news(main).getAdapter() != null && news(main).getAdapter().getCount() == 5);
		return main;
	}

	/**
	 * Gives the resource id the view's drawable was created from, so tab states are compared by
	 * drawable id, not by pixels.
	 */
	private static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Dispatches both halves of a key press, so a handler that reacts to either the down or the up
	 * action sees it.
	 */
	private static void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void tabsSwitchAndShowWhichIsSelected() {
		MainActivity main = home();
		ImageView homeIcon = (ImageView) main.findViewById(R.id.iv_main_HomePage);
		ImageView testIcon = (ImageView) main.findViewById(R.id.iv_main_Test);
		// Before any click the home tab holds its ...1 drawable and the test tab its ...2
		// drawable; the later asserts show 1 marks the selected tab and 2 the others.
		assertEquals(R.drawable.main_shouye1, drawable(homeIcon));
		assertEquals(R.drawable.main_kaoshi2, drawable(testIcon));

		main.findViewById(R.id.ly_main_Test).performClick();
		// Runs the work posted by the click, such as the fragment switch, before the asserts read
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.main_shouye2, drawable(homeIcon));
		assertEquals(R.drawable.main_kaoshi1, drawable(testIcon));
		// The selected label takes one exact color and the others a grey, compared as color ints,
		// so any change to either color fails here.
		assertEquals(Color.rgb(240, 21, 1), ((TextView) main.findViewById(R.id.tv_main_Test)).getCurrentTextColor());
		assertEquals(Color.rgb(99, 99, 99), ((TextView) main.findViewById(R.id.tv_main_HomePage)).getCurrentTextColor());
		assertFalse(news(main).isShown());

		main.findViewById(R.id.ly_main_Myself).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.main_wo1, drawable((ImageView) main.findViewById(R.id.iv_main_Myself)));
		// Moving from the test tab to the me tab puts the test icon back to its unselected
		// drawable.
		assertEquals(R.drawable.main_kaoshi2, drawable(testIcon));

		main.findViewById(R.id.ly_main_HomePage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.main_shouye1, drawable(homeIcon));
		assertTrue(news(main).isShown());
	}

	/** J5 (and J66 with matching versions: no dialog): banner turns, news rows open their article page. */
	@Test
	public void homeFeedShowsBannerAndNewsAndOpensAnArticle() throws Exception {
		MainActivity main = home();
		// With the server's version equal to the app's, no update dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shows(news(main), "第一党支部开展主题党日活动"));

		CycleViewPager banner = (CycleViewPager) main.getFragmentManager().findFragmentById(
				R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) banner.getView().findViewById(R.id.viewPager);
		// Three banner entries plus two more pages give five adapter items, and the pager starts
		// at item 1, not 0.
		assertEquals(3 + 2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Advancing the looper clock just past three seconds must trigger exactly one automatic
		// turn, moving the pager from item 1 to item 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(2, pager.getCurrentItem());

		// Clicking the first row starts the web activity; next(main) is cast to that activity.
		news(main).getChildAt(0).performClick();
		WebViewActivity web = (WebViewActivity) next(main);
		String url = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
		// The URL ends with the first row's content id, and fetching it from the stub backend must
		// return a page holding the same title as the row.
		assertEquals("http://app.example:72/HtmlView/CMSContentInfo?ContentId=n6", url);
		assertTrue(fetchText(url).contains("第一党支部开展主题党日活动"));
	}

	@Test
	public void loadMoreStopsAtTheLastPage() {
		MainActivity main = home();
		View refresh = main.findViewById(R.id.mRefreshRelativeLayout);
		ScrollView scroll = (ScrollView) main.findViewById(R.id.mRefreshScrollView);
		// Each pull-up at the bottom appends one page: five rows grow to ten, then to thirteen,
		// since the last page has only three.
		for (int rows : new int[] { 10, 13 }) {
			// A large y scrolls to the bottom; the drag then runs from 400 to -200, an upward pull
			// of 600 pixels.
			scroll.scrollTo(0, 100000);
			drag(refresh, 400, 400 - 600);
			waitFor(rows + " news rows", () -> news(main).getAdapter().getCount() == rows);
			// Lets the pull view finish closing before the next drag starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		assertTrue(shows(news(main), "支部开展谈心谈话活动"));
		// A third pull-up past the last page must add nothing: after half a second of looper time
		// the count is still 13.
		scroll.scrollTo(0, 100000);
		drag(refresh, 400, 400 - 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(13, news(main).getAdapter().getCount());
	}

	@Test
	public void menuCellsAndEntriesOpenTheirScreens() {
		MainActivity main = home();
		// The fourteen target screens in menu order, eight on the first menu page and six on the
		// second.
		String[] screens = { "DynamicsActivity", "NoticeActivity", "NewsEventActivity", "ThreeMeetingActivity",
				"OnlineLessonActivity", "EducationActivity", "TwolearnActivity", "NotesActivity",
				"ConnectionActivity", "DangShiBaiKeActivity", "RankingListActivity", "PartyBuildMapActivity",
				"OnlineActivity", "LinkageActivity" };
		ViewPager menu = (ViewPager) main.findViewById(R.id.viewpager);
		for (int i = 0; i < screens.length; i++) {
			// Cell i lives on page i / 8 at position i % 8; for example i = 9 gives page 1,
			// position 1.
			menu.setCurrentItem(i / 8);
			shadowOf(Looper.getMainLooper()).idle();
			GridView grid = null;
			// The pager can keep more than one page as a child, so the grid is picked by its first
			// item id, which equals the page's first cell index, 0 or 8.
			for (int c = 0; c < menu.getChildCount(); c++) {
				GridView g = (GridView) menu.getChildAt(c);
				if (g.getAdapter().getItemId(0) == i / 8 * 8) {
					grid = g;
				}
			}
			View cell = grid.getChildAt(i % 8);
			assertEquals(i < 8 ? 8 : 6, grid.getAdapter().getCount());
			// The item index is passed as the row id; the started intent must name the matching
			// activity class.
			grid.performItemClick(cell, i % 8, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals("com.ln.activity." + screens[i], started.getComponent().getClassName());
		}
		// After all cells were tried, the menu still shows this label from the second page.
		assertTrue(shows(menu, "党群联动"));
		main.findViewById(R.id.rl_HomePage_Sorting).performClick();
		assertEquals("com.ln.activity.SortingActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.iv_sjd).performClick();
		assertEquals("com.ln.activity.SjdActivity", shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		((EditText) main.findViewById(R.id.et_Serach)).setText("党课");
		// The search icon starts the search screen and passes the box's text as the Text extra.
		main.findViewById(R.id.iv_Serach).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("党课", search.getStringExtra("Text"));
	}

	/** J64: Enter in the home search box searches; a new search there; a row opens the article. */
	@Test
	public void searchFromHomeShowsTheMatchesAndSearchesAgain() {
		MainActivity main = home();
		EditText box = (EditText) main.findViewById(R.id.et_Serach);
		box.setText("主题党日");
		// Enter in the box starts the same search as the icon.
		key(box, KeyEvent.KEYCODE_ENTER);
		SearchActivity search = (SearchActivity) next(main);
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.ly_mLinearLayout);
		waitFor("two results", () -> rows.getChildCount() == 2);
		assertTrue(shows(rows, "关于开展主题党日活动的公告"));
		assertTrue(shows(rows, "第一党支部开展主题党日活动"));
		// The home box is emptied once the search screen has started.
		assertEquals("", box.getText().toString());

		((EditText) search.findViewById(R.id.et_SouSuo)).setText("支委会");
		search.findViewById(R.id.iv_search).performClick();
		// The second search replaces the earlier rows, leaving exactly one.
		waitFor("the new result", () -> rows.getChildCount() == 1 && shows(rows, "第二党支部召开支委会"));
		rows.getChildAt(0).performClick();
		WebViewActivity web = (WebViewActivity) next(search);
		// The web page takes its title from the search screen, and its URL ends with that row's
		// content id.
		assertEquals("党建搜索", ((TextView) web.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("ContentId=n7"));
	}

	@Test
	public void searchWithoutResultShowsTheEmptyView() {
		MainActivity main = home();
		// nanoTime makes a keyword that no stub row matches; the space and ampersand check that it
		// reaches the server unchanged.
		String keyword = "无此 内容&" + System.nanoTime();
		((EditText) main.findViewById(R.id.et_Serach)).setText(keyword);
		SearchActivity search;
		View nothing;
		// While this block runs, requests to the search path are recorded, so the keyword can be
		// checked as the Title field of the last one.
		try (Replies searches = Replies.watch("CMSContent/CMSSerach")) {
			main.findViewById(R.id.iv_Serach).performClick();
			search = (SearchActivity) next(main);
			nothing = search.findViewById(R.id.rl_shouye_sousuo_nothing);
			waitFor("the empty view", nothing::isShown);
			assertEquals(keyword, searches.last().get("Title"));
		}
		// The empty view repeats the keyword, the empty-text view stays hidden, and no rows are
		// added.
		assertEquals(keyword, ((TextView) search.findViewById(R.id.tv_info)).getText().toString());
		assertFalse(search.findViewById(R.id.tv_null).isShown());
		assertEquals(0, ((LinearLayout) search.findViewById(R.id.ly_mLinearLayout)).getChildCount());

		((EditText) search.findViewById(R.id.et_SouSuo)).setText("");
		// Searching with empty text shows the empty-text view instead and hides the info line.
		search.findViewById(R.id.iv_search).performClick();
		waitFor("the empty-text view", () -> search.findViewById(R.id.tv_null).isShown());
		assertFalse(search.findViewById(R.id.ly_info).isShown());
	}

	/** A new search while the last one is answering shows its own rows; a bad load-more or refused refresh ends. */
	@Test
	public void newSearchWhileOneRunsShowsItsRowsAndPullsEnd() throws Exception {
		TestSupport.startBackend();
		CountDownLatch held = new CountDownLatch(1);
		// Every search is answered with fifteen rows titled from its keyword, so results of
		// different searches can be told apart.
		try (Replies found = Replies.answer("CMSContent/CMSSerach", req -> {
			List<JsonObject> rows = new ArrayList<>();
			for (int i = 1; i <= 15; i++) {
				rows.add(Backend.obj("ContentId", "s" + i, "Title", req.get("Title") + "结果" + i, "PartyOrganizationName",
						"", "ReleaseDateTime", "", "Img", ""));
			}
			try {
				// The old keyword blocks up to five seconds on the latch; any other returns at
				// once, since a zero wait never blocks.
				held.await(req.get("Title").equals("旧") ? 5 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return Backend.ok(Backend.page(rows, req));
		})) {
			SearchActivity search = (SearchActivity) open(new Intent(RuntimeEnvironment.getApplication(),
					SearchActivity.class).putExtra("Text", "旧"));
			LinearLayout rows = (LinearLayout) search.findViewById(R.id.ly_mLinearLayout);
			waitFor("the first search asked", () -> found.hits() == 1);
			((EditText) search.findViewById(R.id.et_SouSuo)).setText("新");
			search.findViewById(R.id.iv_search).performClick();
			// Releasing the latch only after the new search was sent makes the old reply arrive
			// second, so the screen must ignore it.
			held.countDown();
			// The first page shows ten of the fifteen rows.
			waitFor("the new search's rows", () -> found.hits() == 2 && rows.getChildCount() == 10
					&& shows(rows, "新结果1"));
			// Gives the released old reply time to arrive, then idles the looper so anything it
			// posted runs before the check.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse("the earlier search's reply is dropped", shows(rows, "旧结果"));

			View pull = search.findViewById(R.id.mRefreshRelativeLayout);
			ScrollView scroll = (ScrollView) search.findViewById(R.id.mRefreshScrollView);
			// Inside this block replies are garbled, so a pull-up at the bottom must end on the
			// load-failed text instead of staying open.
			try (Replies bad = Replies.garble("CMSContent/CMSSerach")) {
				scroll.fullScroll(View.FOCUS_DOWN);
				drag(pull, 400, 100);
				waitFor("the bad load-more to end", () -> bad.hits() > 0 && text(pull, R.id.loadstate_tv).equals(
						search.getString(R.string.load_fail)));
			}
			// Two seconds of looper time let the failed pull view close before the next drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			scroll.fullScroll(View.FOCUS_DOWN);
			drag(pull, 400, 100);
			// With normal replies again, page two appends the last five rows, putting the eleventh
			// result at index 10.
			waitFor("page 2", () -> rows.getChildCount() == 15 && shows(rows.getChildAt(10), "新结果11"));
			try (Replies refused = Replies.refuse("CMSContent/CMSSerach", "没有找到相关内容")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				scroll.scrollTo(0, 0);
				// A downward drag from the top, 300 to 900, refreshes; the refusal within this
				// block must end it on the refresh-failed text.
				drag(pull, 300, 900);
				waitFor("the refused refresh to end", () -> refused.hits() > 0 && text(pull, R.id.state_tv).equals(
						search.getString(R.string.refresh_fail)));
			}
		} finally {
			// Releasing again ensures a blocked reply handler is freed even when the test fails
			// before the earlier release.
			held.countDown();
		}
	}

	/** J66: a newer VersionCode on the server holds the feed back and offers the update, which downloads. */
	@Test
	public void newerVersionShowsTheUpdateDialogAndDownloads() throws Exception {
		// A server VersionCode of 2 triggers the update offer; finally sets it back to 1, since
		// the stub data is shared with other tests.
		Accounts.root().getAsJsonObject("version").addProperty("VersionCode", "2");
		try {
			MainActivity main = login("zhangsan", "123456");
			waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The feed stays unloaded while the update dialog is open.
			assertNull(news(main).getAdapter());
			dialog.findViewById(R.id.tv_yes).performClick();
			assertFalse(dialog.isShowing());
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(progress.isShowing() && progress.findViewById(R.id.update_progress) != null);
			Intent[] install = new Intent[1];
			// The lambda cannot assign a local variable, so the started intent is kept in a
			// one-element array.
			waitFor("the installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The saved file must be as long as the package served by the stub backend, and the
			// progress dialog must be closed afterwards.
			assertEquals(fetch("http://app.example:72/download/app.apk").length,
					new File(install[0].getData().getPath()).length());
			assertFalse(progress.isShowing());
		} finally {
			Accounts.root().getAsJsonObject("version").addProperty("VersionCode", "1");
		}
	}

	/** J4: one Back only warns; a second within two seconds leaves. */
	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = home();
		// Keys go to the window's decor view so they pass through the activity's key handling.
		View root = main.getWindow().getDecorView();
		key(root, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the warning toast and keeps the activity; the second, sent
		// right after, finishes it.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		key(root, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}
}
