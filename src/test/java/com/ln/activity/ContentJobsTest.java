/*
 * Runs the content jobs end to end against Backend under Robolectric. Each test logs in or opens a
 * list screen directly, waits for rows built from content.json, then taps through to the article
 * page or drives the pull-to-refresh layout. Expected titles and ids are read from the same data
 * Backend serves (titles, idOf), so the assertions follow the seed instead of fixed strings.
 * Replies objects answer one route while open and count its hits; tests nest them in
 * try-with-resources so each override ends before the next step. The pull helpers wait on those
 * hits and on the indicator text, then idle the looper so the next drag starts from a settled
 * layout.
 */
package com.ln.activity;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fetchText;
import static com.ln.TestSupport.fromMenu;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.openTab;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForPullFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ln.TestSupport;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;
import com.quaranix.android.widget.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.Backend;
import stub.Replies;

/** Jobs J6-J16: the content lists of the home menu, their pager hosts, and the articles they open. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	@Test
	public void dynamicsListOpensItsArticle() throws Exception {
		Activity list = fromMenu(login("zhangsan", "123456"), "党建动态");
		assertEquals("党建动态", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
		// titles is newest first, so get(0) is the top row; read also checks the header name on
		// the article page, here the list's own name.
		read(list, titles("Type", "3").get(0), "党建动态");
	}

	@Test
	public void noticeListOpensItsArticle() throws Exception {
		read(fromMenu(login("zhangsan", "123456"), "通知公告"), titles("Type", "2").get(0), "通知公告");
	}

	@Test
	public void directivesListOpensItsArticle() throws Exception {
		// get(1) picks the second-newest directive, so the tap lands on a row other than the
		// first.
		read(fromMenu(login("zhangsan", "123456"), "指示精神"), titles("Type", "1").get(1), "指示精神");
	}

	@Test
	public void threeMeetingsListOpensItsArticle() throws Exception {
		Activity list = fromMenu(login("zhangsan", "123456"), "三会一课");
		assertEquals("三会一课", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
		// The article opened from this list carries the 党建动态 header name, so read is given that
		// name instead of the list's.
		read(list, titles("Type", "4").get(0), "党建动态");
	}

	@Test
	public void onlineHallListOpensItsArticle() throws Exception {
		read(fromMenu(login("zhangsan", "123456"), "网上展厅"), titles("Type", "15").get(0), "网上展厅");
	}

	@Test
	public void linkageTabsLoadTheirTypes() throws Exception {
		Activity host = fromMenu(login("zhangsan", "123456"), "党群联动");
		// The host first shows the Type 18 rows; clicking rb3 must bring up the Type 16 rows that
		// read looks for.
		waitFor("志愿服务 rows", () -> shows(host.getWindow().getDecorView(), titles("Type", "18").get(0)));
		host.findViewById(R.id.rb3).performClick();
		read(host, titles("Type", "16").get(0), "社团活动");
	}

	@Test
	public void educationTabsLoadTheirTypes() throws Exception {
		Activity host = fromMenu(login("zhangsan", "123456"), "主题教育");
		waitFor("党课 rows", () -> shows(host.getWindow().getDecorView(), titles("EducationType", "1").get(0)));
		host.findViewById(R.id.rb5).performClick();
		read(host, titles("EducationType", "5").get(0), "主题教育");
	}

	@Test
	public void twoLearnTabsLoadTheirTypes() throws Exception {
		Activity host = fromMenu(login("zhangsan", "123456"), "两学一做");
		waitFor("指导文件 rows", () -> shows(host.getWindow().getDecorView(), titles("Type", "6").get(0)));
		host.findViewById(R.id.rb4).performClick();
		read(host, titles("Type", "5").get(0), "主题教育");
	}

	@Test
	public void partyHistorySwipeLoadsItsPage() throws Exception {
		Activity host = fromMenu(login("zhangsan", "123456"), "党史百科");
		waitFor("红色精神 rows", () -> shows(host.getWindow().getDecorView(), titles("Type", "9").get(0)));
		((ViewPager) host.findViewById(R.id.vp)).setCurrentItem(2);
		assertTrue(((RadioButton) host.findViewById(R.id.rb3)).isChecked());
		read(host, titles("Type", "11").get(1), "主题教育");
	}

	@Test
	public void specialTopicTabsLoadTheirTypes() throws Exception {
		MainActivity main = login("zhangsan", "123456");
		// iv_sjd on the main screen opens this host directly, not through the home menu.
		main.findViewById(R.id.iv_sjd).performClick();
		Activity host = next(main);
		waitFor("指示精神 rows", () -> shows(host.getWindow().getDecorView(), titles("Type", "12").get(0)));
		host.findViewById(R.id.rb2).performClick();
		read(host, titles("Type", "13").get(0), "权威解读");
	}

	/** J16: the notice with a .pdf attachment; its link goes to WPS when installed, else a toast asks for WPS. */
	@Test
	public void attachmentLinkGoesToWpsOrAsksForIt() throws Exception {
		WebViewActivity web = read(fromMenu(login("zhangsan", "123456"), "通知公告"), "关于召开年度组织生活会的通知",
				"通知公告");
		// The article HTML is fetched at the URL the WebView loaded, and the first href ending in
		// .pdf is taken as the attachment link.
		Matcher m = Pattern.compile("href=\"([^\"]+\\.pdf)\"").matcher(fetchText(loadedUrl(web)));
		assertTrue("the article links its attachment", m.find());
		String link = m.group(1);
		WebView view = (WebView) web.findViewById(R.id.mWebView);

		// With no handler installed, the WebView client still takes the link (returns true), shows
		// the install toast and starts nothing.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals("请到应用市场安装WPS", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getNextStartedActivity());

		// A launcher activity registered for the package through the shadow package manager makes
		// it resolvable, so the same link must now start that package with the link as the intent
		// data.
		ComponentName wps = new ComponentName("cn.wps.moffice_eng", "cn.wps.moffice_eng.Main");
		shadowOf(web.getPackageManager()).addActivityIfNotPresent(wps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(web.getPackageManager()).addIntentFilterForActivity(wps, launcher);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		Intent started = shadowOf(web).getNextStartedActivity();
		assertNotNull("WPS was not started", started);
		assertEquals("cn.wps.moffice_eng", started.getComponent().getPackageName());
		assertEquals(link, started.getDataString());

		// WPS in front pauses the page: it stays, and 返回 then asks the Me tab to reload.
		new Instrumentation().callActivityOnPause(web);
		assertFalse(web.isFinishing());
		new Instrumentation().callActivityOnResume(web);
		web.findViewById(R.id.ly_return).performClick();
		assertTrue(web.isFinishing());
		// The reload request must be the last broadcast sent, so it is read from the end of the
		// list.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("action.ReLoadingMySelfInfo", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void emptyListShowsTheEmptyView() {
		TestSupport.startBackend();
		// The Type 15 articles are collected first and removed afterwards, because a JsonArray is
		// not changed while it is being iterated; the finally block adds them back, so the removal
		// lasts only for this test.
		JsonArray articles = Backend.data("content.json").getAsJsonObject().getAsJsonArray("articles");
		List<JsonElement> hall = new ArrayList<>();
		for (JsonElement a : articles) {
			if (a.getAsJsonObject().has("Type") && "15".equals(a.getAsJsonObject().get("Type").getAsString())) {
				hall.add(a);
			}
		}
		try {
			for (JsonElement a : hall) {
				articles.remove(a);
			}
			Activity list = open(new Intent(RuntimeEnvironment.getApplication(), OnlineActivity.class));
			waitFor("the empty view", () -> list.findViewById(R.id.rl_lesson_nothing).getVisibility() == View.VISIBLE);
			assertEquals(0, ((ViewGroup) list.findViewById(R.id.ly_newsEventLinearLayout)).getChildCount());
		} finally {
			for (JsonElement a : hall) {
				articles.add(a);
			}
		}
	}

	@Test
	public void loadMoreAppendsTheNextPageAndStopsAtTheLast() {
		TestSupport.startBackend();
		// The seed must give one full page of 10 and a partial second page: for example, 14 Type 3
		// titles give 10 rows after the first load and 14 after the load-more.
		int total = titles("Type", "3").size();
		assertTrue("the seed gives 党建动态 a second page", total > 10 && total <= 20);
		Activity list = open(new Intent(RuntimeEnvironment.getApplication(), DynamicsActivity.class));
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ly_newsEventLinearLayout);
		waitFor("page 1", () -> rows.getChildCount() == 10);
		View first = rows.getChildAt(0);

		View ptr = list.findViewById(R.id.mRefreshRelativeLayout);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) list.findViewById(R.id.mRefreshScrollView);
		// Scrolling to the bottom first puts the scroll view where an upward drag counts as a
		// load-more.
		scroll.fullScroll(View.FOCUS_DOWN);
		drag(ptr, 400, 100);
		waitFor("page 2 appended", () -> rows.getChildCount() == total);
		// This compares identity, not text: the first row must be the same object, so page 2 was
		// appended and the list was not rebuilt.
		assertTrue("page 1 stays", rows.getChildAt(0) == first);
		assertTrue(shows(rows.getChildAt(total - 1), titles("Type", "3").get(total - 1)));
		// isLoadMore is read straight from the scroll view; false means the load-more has ended.
		assertFalse(scroll.isLoadMore);

		// The result is first let clear; at the last page the second pull-up must neither show the
		// loading text nor add rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		scroll.fullScroll(View.FOCUS_DOWN);
		drag(ptr, 400, 100);
		assertFalse("no load past the last page", shows(ptr, "正在加载"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(total, rows.getChildCount());
	}

	@Test
	public void tabSwitchLoadsItsPageOnce() {
		TestSupport.startBackend();
		Activity host = open(new Intent(RuntimeEnvironment.getApplication(), EducationActivity.class));
		View root = host.getWindow().getDecorView();
		String second = titles("EducationType", "2").get(0);
		// The wait needs the first tab's rows shown and the loading text gone, so the next
		// assertion sees a finished state in which the second tab's rows are not there yet.
		waitFor("党课 rows", () -> shows(root, titles("EducationType", "1").get(0)) && !shows(root, "正在加载"));
		assertFalse("only the shown page loads", shows(root, second));

		host.findViewById(R.id.rb2).performClick();
		// This is checked right after the click with no looper pass, so the tab must start its
		// load synchronously.
		assertTrue("the tab starts its load", shows(root, "正在加载"));
		waitFor("警示 rows", () -> shows(root, second) && !shows(root, "正在加载"));
		// Switching away and back must reuse the loaded page: rb2 shows its rows again at once,
		// with no loading text.
		host.findViewById(R.id.rb1).performClick();
		host.findViewById(R.id.rb2).performClick();
		assertFalse("a loaded tab does not load again", shows(root, "正在加载"));
		assertTrue(shows(root, second));
	}

	/** 主题教育 pages 2-5 (EducationType 2-5): a pull ends on every reply, and the empty view follows the rows. */
	@Test
	public void educationPagesEndEveryPull() {
		pullsEndOnEveryReply(EducationActivity.class, "CMSContent/ThemeEducation", R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5);
	}

	/** 两学一做 pages (Type 6, 7, 8, 5). */
	@Test
	public void twoLearnPagesEndEveryPull() {
		pullsEndOnEveryReply(TwolearnActivity.class, "CMSContent/CMSContentList", R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4);
	}

	/** 党史百科 pages (Type 9, 10, 11). */
	@Test
	public void partyHistoryPagesEndEveryPull() {
		pullsEndOnEveryReply(DangShiBaiKeActivity.class, "CMSContent/CMSContentList", R.id.rb1, R.id.rb2, R.id.rb3);
	}

	/** On each of those pages, a pull-up after a failed first load ends at once: there is no page to fetch. */
	@Test
	public void pullUpAfterAFailedFirstLoadEnds() {
		pullUpAfterAFailedFirstLoad(EducationActivity.class, "CMSContent/ThemeEducation", R.id.rb2, R.id.rb3, R.id.rb4,
				R.id.rb5);
		pullUpAfterAFailedFirstLoad(TwolearnActivity.class, "CMSContent/CMSContentList", R.id.rb1, R.id.rb2, R.id.rb3,
				R.id.rb4);
		pullUpAfterAFailedFirstLoad(DangShiBaiKeActivity.class, "CMSContent/CMSContentList", R.id.rb1, R.id.rb2,
				R.id.rb3);
	}

	/**
	 * One garbled reply stays open for every tab of the host, so each tab's first load fails; hits
	 * count requests from all tabs, so for later tabs it is the prompt check that does the
	 * waiting.
	 */
	private static void pullUpAfterAFailedFirstLoad(Class<? extends Activity> hostClass, String route, int... tabs) {
		TestSupport.startBackend();
		try (Replies failed = Replies.garble(route)) {
			Activity host = open(new Intent(RuntimeEnvironment.getApplication(), hostClass));
			ViewGroup menu = (ViewGroup) host.findViewById(R.id.rg_menu);
			for (int tab : tabs) {
				// The tab's position in rg_menu is taken as its pager index, which assumes the
				// group's children are in page order.
				TestSupport.pullUpEndsWithoutAPage(openTab(host, tab, menu.indexOfChild(host.findViewById(tab))),
						failed);
			}
		}
	}

	/** The detail screen that nothing starts yet shows the article its ContentId names. */
	@Test
	public void detailScreenShowsItsArticle() {
		TestSupport.startBackend();
		// The screen gets only the ContentId of the second-newest notice and must show its title
		// in two views, the second one prefixed with the list name.
		String title = titles("Type", "2").get(1);
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity_h.class)
				.putExtra("ContentId", idOf(title)));
		waitFor("the article", () -> shows(detail.findViewById(R.id.tv_title_h), title));
		assertTrue(shows(detail.findViewById(R.id.tv_title_content), "通知公告：" + title));
	}

	@Test
	public void dynamicsPullsEndAndKeepTheirPage() throws Exception {
		pullsEndAndKeepTheirPage(DynamicsActivity.class);
	}

	@Test
	public void noticePullsEndAndKeepTheirPage() throws Exception {
		pullsEndAndKeepTheirPage(NoticeActivity.class);
	}

	@Test
	public void directivesPullsEndAndKeepTheirPage() throws Exception {
		pullsEndAndKeepTheirPage(NewsEventActivity.class);
	}

	@Test
	public void threeMeetingsPullsEndAndKeepTheirPage() throws Exception {
		pullsEndAndKeepTheirPage(ThreeMeetingActivity.class);
	}

	@Test
	public void onlineHallPullsEndAndKeepTheirPage() throws Exception {
		pullsEndAndKeepTheirPage(OnlineActivity.class);
	}

	// ---- helpers ---------------------------------------------------------------------------

	/**
	 * On each tab's page: a refused or garbled refresh ends as failed; a refresh with no list or an
	 * empty one ends (and, where the page has an empty view, leaves no rows but that view); rows hide
	 * it again; a refused load-more ends as failed, and the next load-more is still sent and ends.
	 */
	private static void pullsEndOnEveryReply(Class<? extends Activity> hostClass, String route, int... tabs) {
		TestSupport.startBackend();
		Activity host = open(new Intent(RuntimeEnvironment.getApplication(), hostClass));
		for (int tab : tabs) {
			// Every page reuses the same view ids, so the views below are looked up under the
			// opened page only.
			ViewGroup menu = (ViewGroup) host.findViewById(R.id.rg_menu);
			View page = openTab(host, tab, menu.indexOfChild(host.findViewById(tab)));
			View ptr = page.findViewById(R.id.mRefreshRelativeLayout);
			ViewGroup rows = (ViewGroup) page.findViewById(R.id.ly_mLinearLayout);
			View nothing = page.findViewById(R.id.rl_lesson_nothing);
			// The page's own first load must have shown rows before the overrides start.
			waitFor("the first rows", () -> rows.getChildCount() > 0);
			try (Replies r = Replies.refuse(route, "拒绝")) {
				pull(ptr, true, r, R.string.refresh_fail);
			}
			try (Replies r = Replies.garble(route)) {
				pull(ptr, true, r, R.string.refresh_fail);
			}
			// An empty page answer is still a success; a page with no empty view (nothing null) is
			// not checked for rows.
			try (Replies r = Replies.answer(route, req -> Backend.ok(Backend.page(new ArrayList<JsonObject>(), req)))) {
				pull(ptr, true, r, R.string.refresh_succeed);
				assertTrue("no list leaves no rows", nothing == null || rows.getChildCount() == 0);
			}
			// The one-element array lets the reply see the switch flipped below. CurrentPage 1
			// always answers one row of TotalPage 2; any later page is refused until refuse[0] is
			// false, and is then answered with a null dataList.
			boolean[] refuse = { true };
			JsonArray one = new JsonArray();
			one.add(Backend.obj("ContentId", "p1", "Title", "第一页", "partyOrgName", "", "ReleaseDateTime", "", "Img", ""));
			try (Replies r = Replies.answer(route, req -> req.get("CurrentPage").equals("1")
					? Backend.ok(Backend.obj("TotalPage", 2, "TotalRecord", 11, "dataList", one))
					: refuse[0] ? Backend.fail("拒绝")
							: Backend.ok(Backend.obj("TotalPage", 2, "TotalRecord", 11, "dataList", null)))) {
				pull(ptr, true, r, R.string.refresh_succeed);
				assertTrue("rows hide the empty view", nothing == null || nothing.getVisibility() != View.VISIBLE);
				try (Replies empty = Replies.emptyPage(route)) {
					pull(ptr, true, empty, R.string.refresh_succeed);
					assertTrue("an empty list shows the empty view",
							nothing == null || nothing.getVisibility() == View.VISIBLE);
				}
				// A fresh refresh resets the list to page 1 before the load-mores: the first is
				// refused and must end as failed, and the next is still sent and ends as loaded,
				// even with a null list.
				pull(ptr, true, r, R.string.refresh_succeed);
				pull(ptr, false, r, R.string.load_fail);
				refuse[0] = false;
				pull(ptr, false, r, R.string.load_succeed);
			}
		}
	}

	/** Pulls the list down (refresh) or up (load more); waits for the reply and the indicator's result. */
	private static void pull(View ptr, boolean down, Replies reply, int result) {
		// hits is sampled before the drag, so the wait needs a new request and not one left from
		// an earlier pull on the same reply.
		int before = reply.hits();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) ptr.findViewById(R.id.mRefreshScrollView);
		// The scroll view must be at the top for a down drag to refresh, and at the bottom for an
		// up drag to load more.
		scroll.fullScroll(down ? View.FOCUS_UP : View.FOCUS_DOWN);
		drag(ptr, down ? 300 : 400, down ? 900 : 100);
		String want = ptr.getContext().getString(result);
		int state = down ? R.id.state_tv : R.id.loadstate_tv;
		waitFor(want, () -> reply.hits() > before && text(ptr, state).equals(want));
		// Two seconds of looper time let the result text clear before the next pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static final String LIST = "CMSContent/CMSContentList";

	/**
	 * A list screen's pulls end on a refused, bad or empty reply; a load-more pulled while the first page
	 * loads, or refused, leaves the next page to the next load-more; rows hide the empty view.
	 */
	private static void pullsEndAndKeepTheirPage(Class<? extends Activity> screen) throws Exception {
		TestSupport.startBackend();
		List<JsonObject> all = new ArrayList<>();
		// Twenty-five items make the three pages the row counts below expect: 10 after page 1, 20
		// after page 2 and 25 after page 3.
		for (int i = 1; i <= 25; i++) {
			all.add(Backend.obj("ContentId", "p" + i, "Title", "条目" + i, "partyOrgName", "", "ReleaseDateTime", "",
					"Img", ""));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The first screen's load is refused, so its pull-up must end with no page known; that
		// screen is left as it is and a second one is opened from the same intent.
		try (Replies refused = Replies.refuse(LIST, "服务忙")) {
			TestSupport.pullUpEndsWithoutAPage(open(intent).getWindow().getDecorView(), refused);
		}
		// The latch holds the first-page reply for up to five seconds, so a pull-up can be made
		// while page 1 is still loading; the finally block releases it if the test fails before
		// countDown.
		CountDownLatch held = new CountDownLatch(1);
		try (Replies list = Replies.answer(LIST, req -> {
			try {
				held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return Backend.ok(Backend.page(all, req));
		})) {
			Activity a = open(intent);
			View ptr = a.findViewById(R.id.mRefreshRelativeLayout);
			ViewGroup rows = (ViewGroup) a.findViewById(R.id.ly_newsEventLinearLayout);
			View nothing = a.findViewById(R.id.rl_lesson_nothing);
			// Exactly one hit means the first page request is being held.
			waitFor("the first page asked", () -> list.hits() == 1);
			// This pull-up comes during the held first load; once released, only page 1 arrives
			// (10 rows), and the next pull-up must still ask for page 2.
			pullAgain(ptr, true);
			held.countDown();
			waitFor("page 1", () -> rows.getChildCount() == 10);
			pullAgain(ptr, true);
			waitFor("page 2", () -> rows.getChildCount() == 20);
			assertTrue(shows(rows.getChildAt(10), "条目11"));

			// A refused load-more must not move the page on: the pull-up after it still brings
			// page 3, rows 21 to 25.
			try (Replies r = Replies.refuse(LIST, "服务忙")) {
				pullAgain(ptr, true);
				waitFor("the refused load-more to end", () -> r.hits() > 0 && text(ptr, R.id.loadstate_tv).equals(
						a.getString(R.string.load_fail)));
			}
			pullAgain(ptr, true);
			waitFor("page 3", () -> rows.getChildCount() == 25);
			assertTrue(shows(rows.getChildAt(20), "条目21"));
			try (Replies r = Replies.garble(LIST)) {
				// With up false this is a refresh at the top; a garbled reply must end it as
				// failed.
				pullAgain(ptr, false);
				waitFor("the bad refresh to end", () -> r.hits() > 0 && text(ptr, R.id.state_tv).equals(
						a.getString(R.string.refresh_fail)));
			}

			// A refresh answered with no rows shows the empty view; the normal refresh after it
			// brings page 1 back and sets the view to GONE.
			try (Replies r = Replies.answer(LIST, req -> Backend.ok(Backend.page(new ArrayList<JsonObject>(), req)))) {
				pullAgain(ptr, false);
				waitFor("the empty view", () -> r.hits() > 0 && nothing.getVisibility() == View.VISIBLE);
			}
			pullAgain(ptr, false);
			waitFor("page 1 again", () -> rows.getChildCount() == 10);
			assertEquals("rows hide the empty view", View.GONE, nothing.getVisibility());
			// emptyPage must clear the rows, and the empty view is checked only after the pull
			// indicator has finished.
			try (Replies r = Replies.emptyPage(LIST)) {
				pullAgain(ptr, false);
				waitFor("the empty page", () -> r.hits() > 0 && rows.getChildCount() == 0);
				waitForPullFinished(ptr);
				assertEquals(View.VISIBLE, nothing.getVisibility());
			}
		} finally {
			held.countDown();
		}
	}

	/** After the last pull's result has gone, pulls up at the bottom (load more) or down at the top (refresh). */
	private static void pullAgain(View ptr, boolean up) {
		// Idling first lets the previous result text clear, so the drag is not swallowed by a pull
		// still showing its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) ptr.findViewById(R.id.mRefreshScrollView);
		if (up) {
			scroll.fullScroll(View.FOCUS_DOWN);
			drag(ptr, 400, 100);
		} else {
			// scrollTo(0, 0) puts the scroll view at the top, where a down drag refreshes.
			scroll.scrollTo(0, 0);
			drag(ptr, 300, 900);
		}
	}

	/** Waits for the row with this title, taps it and checks the article page that opens. */
	private static WebViewActivity read(Activity list, String title, String name) throws Exception {
		View root = list.getWindow().getDecorView();
		// The row may appear only after the list's load, so its lookup is repeated inside the
		// wait.
		waitFor("the row " + title, () -> row(root, title) != null);
		row(root, title).performClick();
		WebViewActivity web = (WebViewActivity) next(list);
		assertEquals(name, ((TextView) web.findViewById(R.id.tv_name)).getText().toString());
		String url = loadedUrl(web);
		// The WebView must have loaded the article URL built from the title's ContentId, and the
		// page served there must contain the title.
		assertEquals("http://app.example:72/HtmlView/CMSContentInfo?ContentId=" + idOf(title), url);
		assertTrue("the article page shows its title", fetchText(url).contains(title));
		return web;
	}

	/** The list row (a child of a list container under root) that shows the title. */
	private static View row(View root, String title) {
		// Only children of the two list containers count as rows; the search never descends inside
		// a container, so text in headers or tabs elsewhere cannot match.
		if (root.getId() == R.id.ly_newsEventLinearLayout || root.getId() == R.id.ly_mLinearLayout) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), title)) {
					return ((ViewGroup) root).getChildAt(i);
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String loadedUrl(WebViewActivity web) {
		// getLastLoadedUrl reports the URL of the latest loadUrl call on the WebView.
		return shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
	}

	/** The titles the backend holds for key=value, newest first as the lists show them. */
	private static List<String> titles(String key, String value) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : Backend.data("content.json").getAsJsonObject().getAsJsonArray("articles")) {
			JsonObject a = e.getAsJsonObject();
			if (a.has(key) && value.equals(a.get(key).getAsString())) {
				found.add(a);
			}
		}
		// ReleaseDateTime is compared as a string, newest first, which follows date order only for
		// a fixed-width format with the year first; every matching article must carry that field.
		found.sort((x, y) -> y.get("ReleaseDateTime").getAsString().compareTo(x.get("ReleaseDateTime").getAsString()));
		List<String> out = new ArrayList<>();
		for (JsonObject a : found) {
			out.add(a.get("Title").getAsString());
		}
		return out;
	}

	private static String idOf(String title) {
		for (JsonElement e : Backend.data("content.json").getAsJsonObject().getAsJsonArray("articles")) {
			// The first article with the title wins, and every article must carry a Title, or
			// getAsString fails on it.
			if (title.equals(e.getAsJsonObject().get("Title").getAsString())) {
				return e.getAsJsonObject().get("ContentId").getAsString();
			}
		}
		throw new AssertionError("no article " + title);
	}
}
