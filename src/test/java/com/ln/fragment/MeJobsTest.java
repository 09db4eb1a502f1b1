/*
 * Tests the Me tab and the settings screen it opens. me() logs in, switches to the Me tab and
 * waits for the user's name; each test then clicks entries and checks the screens, web pages,
 * dialogs and toasts that follow. Views are found through visible(), which searches only the
 * visible MyselfFragment, because the fragment manager can hold other fragments using the same
 * ids. The main field holds the activity from the current login and every helper reads it, so me()
 * must run first. Shared stub data such as the server version or login records is changed inside
 * tests, and the version is reset in finally blocks.
 */
package com.ln.fragment;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fetchText;
import static com.ln.TestSupport.pullWith;
import static com.ln.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ln.TestSupport;
import com.ln.activity.HelpActivity;
import com.ln.activity.HelpDetailActivity;
import com.ln.activity.LoadingActivity;
import com.ln.activity.MyLoginActivity;
import com.ln.activity.PersonInfoActivity;
import com.ln.activity.QuitActivity;
import com.ln.data.Basic;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import stub.Accounts;
import stub.Backend;
import stub.Courses;
import stub.Points;
import stub.Replies;

/** Issue 13: the Me tab and the settings screen (J3, J26, J60-J63, J67-J70). */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	/**
	 * Set by me(); the helpers below dereference it, so none of them can be used before me() runs.
	 */
	private MainActivity main;

	/** Logs in and opens the Me tab, waiting for its summary. */
	private void me(String account, String name) {
		main = TestSupport.login(account, "123456");
		main.findViewById(R.id.ly_main_Myself).performClick();
		// The expected name in the name field marks the tab as loaded for this user, so later
		// reads see this user's data.
		TestSupport.waitFor("the Me tab", () -> shown(R.id.tv_person_Name, name));
	}

	private boolean shown(int id, String text) {
		TextView t = visible(id);
		return t != null && t.getText().toString().equals(text);
	}

	/** The view with this id in the visible Me tab (hidden or old tabs are skipped). */
	@SuppressWarnings("unchecked")
	private <T extends View> T visible(int id) {
		// Returns null when no MyselfFragment is visible with a view, and shown() treats that as
		// not loaded yet.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyselfFragment && f.isVisible() && f.getView() != null) {
				// The cast is unchecked, so a wrong view type fails only where the caller uses the
				// result.
				return (T) f.getView().findViewById(id);
			}
		}
		return null;
	}

	/**
	 * Clicks the view in the visible tab and returns the activity that the click started.
	 */
	private Activity click(int id) {
		visible(id).performClick();
		return TestSupport.next(main);
	}

	private QuitActivity settings() {
		return (QuitActivity) click(R.id.ly_ShiZhi);
	}

	private static String url(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
	}

	@Test
	public void meTabShowsTheSummaryAndReloadsOnBroadcast() {
		me("zhangsan", "张三");
		assertEquals("第一党支部", ((TextView) visible(R.id.tv_person_BuMen)).getText().toString());
		assertEquals("正式党员", ((TextView) visible(R.id.tv_person_JiaoSe)).getText().toString());
		// Count and points come from the same stub data the server reads; points use two decimals,
		// so 12.5 shows as 12.50.
		assertEquals(String.valueOf(Courses.courseCount("u1")),
				((TextView) visible(R.id.tv_person_ShuLiang)).getText().toString());
		assertEquals(new DecimalFormat("###0.00").format(Points.total("u1")),
				((TextView) visible(R.id.tv_person_JiFen)).getText().toString());
		// Loading the tab also fills the shared Basic.UserName.
		assertEquals("张三", Basic.UserName);

		// The name is cleared first, so only the reload caused by the broadcast can set it again.
		Basic.UserName = null;
		main.sendBroadcast(new Intent("action.ReLoadingMySelfInfo"));
		TestSupport.waitFor("the summary reloaded", () -> "张三".equals(Basic.UserName));
	}

	@Test
	public void lastCourseOpensItsCoursePage() {
		me("zhangsan", "张三");
		// The lesson card shows the last learnt course and its position text, and clicking opens
		// that course's learning page for user u1.
		JsonObject last = Courses.lastLearnt("u1");
		assertTrue(visible(R.id.ly_my_lesson).isShown());
		assertEquals(last.get("CourseName").getAsString(),
				((TextView) visible(R.id.tv_my_lesson_title)).getText().toString());
		assertEquals(last.get("LastLocationFormat").getAsString(),
				((TextView) visible(R.id.tv_my_lesson_content)).getText().toString());
		Activity web = click(R.id.ly_my_lesson);
		assertTrue(web instanceof WebViewActivity);
		assertEquals("http://app.example:72/HtmlView/LearnCourse?CourseId=" + last.get("CourseId").getAsString()
				+ "&UserId=u1", url(web));
	}

	@Test
	public void personInfoShowsTheUsersDetails() {
		me("wangwu", "王五");
		Activity info = click(R.id.rl_personinfo);
		assertTrue(info instanceof PersonInfoActivity);
		TestSupport.waitFor("the details", () -> "王五".equals(text(info, R.id.tv_UserName)));
		assertEquals("女", text(info, R.id.tv_SexName));
		assertEquals("wangwu@example.org", text(info, R.id.tv_Email));
		assertEquals("第二党支部", text(info, R.id.tv_PartyOrganizationName));
		assertEquals("张三", text(info, R.id.tv_ReferralUserName));
		// An unset date shows as empty text.
		assertEquals("", text(info, R.id.tv_PositiveTime));
	}

	@Test
	public void loginRecordsListTheUsersLogInsPaged() {
		me("sunqi", "孙七");
		// Adds twelve older PC logins for u6 so that the records run past the ten-row first page.
		for (int i = 10; i < 22; i++) {
			Accounts.logins().add(Backend.obj("UserId", "u6", "LoginTime", "2020-01-01 08:00:" + i, "ClientDevice",
					"AdminPC"));
		}
		MyLoginActivity records = (MyLoginActivity) click(R.id.ly_DengLuJiLu);
		LinearLayout list = (LinearLayout) records.findViewById(R.id.ly_report_mLinearLayout);
		TestSupport.waitFor("the first page", () -> list.getChildCount() == 10);
		View first = list.getChildAt(0);
		// The newest record is the mobile login just made, so it heads the list with today's date.
		assertEquals("移动端", ((TextView) first.findViewById(R.id.tv_loginway)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.tv_logintime)).getText().toString()
				.startsWith(Backend.now("yyyy-MM-dd")));

		// scroll to the end and pull up: the next page is appended
		ScrollView scroll = (ScrollView) records.findViewById(R.id.mRefreshScrollView);
		View pull = records.findViewById(R.id.mRefreshRelativeLayout);
		// The scroll can only reach the end once the list has a laid-out height.
		TestSupport.waitFor("the list laid out", () -> list.getHeight() > 0);
		scroll.scrollTo(0, list.getHeight());
		int total = 0;
		// Counts u6's records in the stub; the second page can bring the list to at most 20, so
		// with 15 records it grows to 15.
		for (com.google.gson.JsonElement e : Accounts.logins()) {
			total += e.getAsJsonObject().get("UserId").getAsString().equals("u6") ? 1 : 0;
		}
		int expected = Math.min(20, total);
		// An upward drag of 500 pixels at the bottom loads the next page.
		drag(pull, 600, 100);
		TestSupport.waitFor("the second page", () -> list.getChildCount() == expected);
		// The last shown row is one of the older PC logins added above.
		View older = list.getChildAt(expected - 1);
		assertEquals("PC端", ((TextView) older.findViewById(R.id.tv_loginway)).getText().toString());
		assertTrue(((TextView) older.findViewById(R.id.tv_logintime)).getText().toString().startsWith("2020-01-01"));
	}

	/** The login records end their pull on an empty page (the empty view, until rows come again) and on a refusal or bad text (failed). */
	@Test
	public void loginRecordsEndTheirPullOnEveryReply() {
		me("lisi", "李四");
		MyLoginActivity records = (MyLoginActivity) click(R.id.ly_DengLuJiLu);
		LinearLayout list = (LinearLayout) records.findViewById(R.id.ly_report_mLinearLayout);
		TestSupport.waitFor("the first page", () -> list.getChildCount() > 0);
		View pull = records.findViewById(R.id.mRefreshRelativeLayout);
		View nothing = records.findViewById(R.id.rl_report_nothing);
		String path = "Users/MyLoginRecord";
		// Each pullWith pulls down from 300 to 900 with the given reply installed and yields the
		// status text; an empty page still counts as a successful refresh, emptying the list and
		// showing the empty view.
		assertEquals("刷新成功", pullWith(pull, Replies.emptyPage(path), 300, 900));
		assertEquals(0, list.getChildCount());
		assertTrue(nothing.isShown());
		// A refusal and a garbled reply both end the refresh as failed.
		assertEquals("刷新失败", pullWith(pull, Replies.refuse(path, "出错了"), 300, 900));
		assertEquals("刷新失败", pullWith(pull, Replies.garble(path), 300, 900));
		// A normal reply brings rows back and hides the empty view again.
		assertEquals("刷新成功", pullWith(pull, Replies.watch(path), 300, 900));
		assertTrue(list.getChildCount() > 0);
		assertFalse(nothing.isShown());
	}


	@Test
	public void duesOpenThePaymentPage() {
		me("zhangsan", "张三");
		Activity web = click(R.id.ly_DangFeiJiaoNa);
		// The dues entry loads the URL held in Basic.
		assertEquals(Basic.basic_dfndurl, url(web));
	}

	@Test
	public void updateCheckWhenCurrentAndWhenNot() throws Exception {
		me("zhangsan", "张三");
		QuitActivity quit = settings();
		// The settings screen shows the app's version, and with the server on the same version the
		// check reports it is current.
		assertEquals(Basic.version, text(quit, R.id.tv_updata));
		quit.findViewById(R.id.ly_updata).performClick();
		TestSupport.waitFor("已是最新版本", () -> TestSupport.shows(quit.getWindow().getDecorView(), "已是最新版本"));

		JsonObject version = Accounts.root().getAsJsonObject("version");
		// VersionCode 99 is newer, so the check offers an update; finally resets it to 1 even when
		// the dialog never appears.
		version.addProperty("VersionCode", "99");
		try {
			quit.findViewById(R.id.ly_updata).performClick();
			TestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_yes) != null);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_yes).performClick();
		} finally {
			version.addProperty("VersionCode", "1");
		}
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.findViewById(R.id.update_progress) != null);
		Intent[] install = new Intent[1];
		TestSupport.waitFor("the install intent", () -> (install[0] = shadowOf(quit).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The stub download is 64 KB, and the saved file must have that exact size when the done
		// toast appears.
		assertEquals(64 * 1024, new File(install[0].getData().getPath()).length());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cacheSizeDropsAfterClearing() throws Exception {
		me("zhangsan", "张三");
		// A 300 KB file in the cache directory makes the shown cache size non-zero and given in
		// KB.
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk" + System.nanoTime());
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[300 * 1024]);
		out.close();
		QuitActivity quit = settings();
		String before = text(quit, R.id.tv_number);
		assertTrue(before, before.endsWith("KB"));
		quit.findViewById(R.id.tv_clean).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除缓存？", ((TextView) ask.findViewById(R.id.tv_dialogtitle)).getText().toString());
		ask.findViewById(R.id.tv_yes).performClick();
		// The toast repeats the size shown before clearing; the file is then gone and the size
		// text has changed.
		assertEquals("清除了" + before + "缓存", ShadowToast.getTextOfLatestToast());
		assertFalse(junk.exists());
		assertFalse(before.equals(text(quit, R.id.tv_number)));
	}

	@Test
	public void aboutUsShowsTheContactPage() throws Exception {
		me("zhangsan", "张三");
		// The started intent is opened here, and the page it loads must come back from the stub
		// backend with the about title and a phone line.
		Activity web = TestSupport.open(shadowOf(settingsClick(R.id.rl_AboutUS)).getNextStartedActivity());
		assertEquals("http://app.example:72/HtmlView/ContactUs", url(web));
		String page = fetchText(url(web));
		assertTrue(page, page.contains("关于我们") && page.contains("电话"));
	}

	/**
	 * Returns the settings screen rather than what the click started, so the caller can take the
	 * next activity from it.
	 */
	private QuitActivity settingsClick(int id) {
		QuitActivity quit = settings();
		quit.findViewById(id).performClick();
		return quit;
	}

	@Test
	public void helpTopicsOpenTheirDetail() {
		me("zhangsan", "张三");
		Activity help = TestSupport.next(settingsClick(R.id.rl_Help));
		assertTrue(help instanceof HelpActivity);
		LinearLayout topics = (LinearLayout) help.findViewById(R.id.mLinearLayout);
		// The first topic's text becomes the detail screen's title, and the detail lists five
		// items.
		String topic = ((TextView) topics.getChildAt(0)).getText().toString();
		topics.getChildAt(0).performClick();
		Activity detail = TestSupport.next(help);
		assertTrue(detail instanceof HelpDetailActivity);
		assertEquals(topic, text(detail, R.id.tv_help_name));
		assertEquals(5, ((LinearLayout) detail.findViewById(R.id.mLinearLayout)).getChildCount());
	}

	@Test
	public void logOutForgetsTheSavedUserAndDoesNotLogInAgain() {
		me("zhangsan", "张三");
		QuitActivity quit = settingsClick(R.id.tv_quit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认退出？", ((TextView) ask.findViewById(R.id.tv_dialogtitle)).getText().toString());
		// Confirming leaves for the loading screen, clears the user id both in Basic and in the
		// saved preferences, finishes main and leaves the name box empty.
		ask.findViewById(R.id.tv_yes).performClick();
		Activity back = TestSupport.next(quit);
		assertTrue(back instanceof LoadingActivity);
		assertEquals("", Basic.UserId);
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.getString("userId", null));
		assertTrue(main.isFinishing());
		assertEquals("", ((EditText) back.findViewById(R.id.et_Loading_UserName)).getText().toString());
		// An always-true wait gives pending work a turn, after which the loading screen must have
		// started nothing, so no automatic login follows.
		TestSupport.waitFor("idle", () -> true);
		assertNull(shadowOf(back).getNextStartedActivity());
	}
}
