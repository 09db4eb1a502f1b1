/*
 * Drives the points screens under Robolectric against the stub backend: the ranking activity
 * opened from the home menu with its rules, per-type and management tabs, and the personal points
 * activity with its year popup. Each test logs in, waits through waitFor for the asynchronous
 * load, then reads the built rows back as lists of their texts. Expected dates, totals and the
 * popup length are built from the current calendar year. The last test holds one stubbed reply on
 * a latch to check that a late reply for an earlier year does not replace the year picked after
 * it.
 */
package com.ln.activity;

import static com.ln.TestSupport.fromMe;
import static com.ln.TestSupport.fromMenu;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.openTab;
import static com.ln.TestSupport.refreshEndsOnEveryReply;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.texts;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ln.hearben.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.Backend;
import stub.Replies;

/** Issue 11, jobs J49-J52: points rules, rankings per type, points management, my points. */
@RunWith(RobolectricTestRunner.class)
public class PointJobsTest {

	/**
	 * Read once when the class loads; the expected record dates and the year popup's entry count
	 * (YEAR - 2016 + 1) are all derived from it.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** 积分排行 from the home menu, once its nine tabs are built from the point types. */
	private static Activity ranking() {
		Activity ranking = fromMenu(login("zhangsan", "123456"), "积分排行");
		ViewPager vp = (ViewPager) ranking.findViewById(R.id.vp);
		// The pager's adapter is filled asynchronously from the point types, so the tests wait for
		// all nine pages before opening any tab by its index.
		waitFor("the nine pages", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == 9);
		return ranking;
	}

	/** J49: the first tab shows the points rules image that the server names. */
	@Test
	public void firstTabShowsTheRulesImage() {
		Activity ranking = ranking();
		ImageView image = (ImageView) ranking.findViewById(R.id.content_img);
		// The wait passes only for a bitmap that was not created from the defaultimg resource, so
		// the placeholder shown before the reply arrives never satisfies it.
		waitFor("the rules image", () -> image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.defaultimg);
	}

	/** J50: a type's tab ranks the members by their points of that type (spent points count against them). */
	@Test
	public void typeTabRanksMembersByPoints() {
		Activity ranking = ranking();
		// In the stub data, page 3 is a point type held by exactly three members.
		View page = openTab(ranking, R.id.rb3, 3);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ly_Ranking_mLinearLayout);
		waitFor("three ranked members", () -> rows.getChildCount() == 3);
		// A row reads as rank, name, branch and points with two decimals, and the rows run from
		// most to fewest points: 18.00, 6.00, 4.00.
		assertEquals(Arrays.asList("NO.1", "管理员", "第一党支部", "18.00"), texts(rows.getChildAt(0)));
		assertEquals(Arrays.asList("NO.2", "李四", "第一党支部", "6.00"), texts(rows.getChildAt(1)));
		assertEquals(Arrays.asList("NO.3", "张三", "第一党支部", "4.00"), texts(rows.getChildAt(2)));
		assertFalse(page.findViewById(R.id.rl_ranking_nothing).isShown());

		// Page 8 is a type no member holds: its empty view turns visible and no rows are added.
		View none = openTab(ranking, R.id.rb8, 8);
		waitFor("the empty view", () -> none.findViewById(R.id.rl_ranking_nothing).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.ly_Ranking_mLinearLayout)).getChildCount());
	}

	/** J51: the management tab lists the members with their points; one opens their records of this year. */
	@Test
	public void managementListsMembersAndOpensTheirRecords() {
		Activity ranking = ranking();
		View page = openTab(ranking, R.id.rb2, 2);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ly_mLinearLayout);
		// waitForRow waits until a row showing the name exists and returns it; the count below is
		// checked only after that row has appeared.
		View zhang = waitForRow(rows, "张三");
		assertEquals(6, rows.getChildCount());
		assertTrue(shows(zhang, "正式党员") && shows(zhang, "1001") && shows(zhang, "第一党支部"));
		// This total, 40.00, is the same figure the personal points screen shows as the overall
		// total.
		assertTrue(shows(zhang, "积分：40.00"));
		assertTrue(shows(waitForRow(rows, "赵六"), "积分：1.00"));

		zhang.performClick();
		Activity detail = next(ranking);
		ViewGroup records = (ViewGroup) detail.findViewById(R.id.ly_mLinearLayout);
		// Only the current year's records are listed, which is the same six that the personal
		// screen shows for its default year.
		waitFor("this year's six records", () -> records.getChildCount() == 6);
		// A management record reads as type with parent and child names, description, time to the
		// minute and an unsigned amount, whereas the personal screen adds a + or - sign and 分.
		assertEquals(Arrays.asList("类型：党费积分 按时缴纳党费", "积分描述：按时缴纳十二月党费", YEAR + "-12-03 08:40", "2.00"),
				texts(records.getChildAt(0)));
		assertTrue(shows(records.getChildAt(1), "类型：活动积分 活动缺席"));
		assertFalse(detail.findViewById(R.id.rl_test_nothing).isShown());
	}

	/** J51: the management list ends its pull on an empty page, which empties it, and says it failed on a refusal or bad text. */
	@Test
	public void managementEndsItsPullOnEveryReply() {
		Activity ranking = ranking();
		View page = openTab(ranking, R.id.rb2, 2);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ly_mLinearLayout);
		waitForRow(rows, "张三");
		View pull = page.findViewById(R.id.mRefreshRelativeLayout);
		// The helper pulls the list once per canned reply on Point/PointList; one of those replies
		// is an empty page, which clears the rows, so none remain afterwards.
		refreshEndsOnEveryReply(pull, "Point/PointList");
		assertEquals(0, rows.getChildCount());
	}


	/**
	 * Opens the personal points screen from the Me tab and waits until the default year, the
	 * current one, shows its six records.
	 */
	private static MyJiFenActivity myPoints() {
		MyJiFenActivity mine = (MyJiFenActivity) fromMe(login("zhangsan", "123456"), R.id.ly_WoDeJiFen);
		waitFor("this year's records", () -> ((ViewGroup) mine.findViewById(R.id.ly_report_mLinearLayout))
				.getChildCount() == 6);
		return mine;
	}

	/** Picks a year in the year popup under 年份. */
	private static void pickYear(Activity mine, int year) {
		// R.id.ll is the 年份 control whose click opens the year popup that Robolectric then reports
		// as the latest popup window.
		mine.findViewById(R.id.ll).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView years = (ListView) popup.getContentView();
		// The popup holds one entry per year from 2016 through YEAR, so with YEAR 2026 it has 11
		// entries and a year's position is year - 2016, putting 2016 at 0.
		assertEquals(YEAR - 2016 + 1, years.getAdapter().getCount());
		int position = year - 2016;
		// performItemClick is given the adapter's own view for that position to imitate a tap; the
		// popup must close once the year is chosen.
		years.performItemClick(years.getAdapter().getView(position, null, years), position, position);
		assertFalse(popup.isShowing());
	}

	/** J52: my total, this year's total and each record with its sign; another year reloads. */
	@Test
	public void myPointsShowTotalsAndRecordsOfTheChosenYear() {
		MyJiFenActivity mine = myPoints();
		ViewGroup rows = (ViewGroup) mine.findViewById(R.id.ly_report_mLinearLayout);
		assertEquals("40.00", ((TextView) mine.findViewById(R.id.tv_allscore)).getText().toString());
		// The yearly total 16.00 plus last year's 24.00 makes the overall 40.00, which is why 2016
		// can show 0.00 later.
		assertEquals("16.00", ((TextView) mine.findViewById(R.id.tv_yearscore)).getText().toString());
		assertEquals(Arrays.asList("党费积分-按时缴纳党费", "按时缴纳十二月党费", YEAR + "-12-03 08:40", "+2.00分"),
				texts(rows.getChildAt(0)));
		// a spent record shows "-"
		assertEquals(Arrays.asList("活动积分-活动缺席", "缺席十一月主题党日", YEAR + "-11-08 09:00", "-2.00分"),
				texts(rows.getChildAt(1)));

		// Picking a year reloads the records and the yearly total only; the overall total stays at
		// 40.00.
		pickYear(mine, YEAR - 1);
		assertEquals(String.valueOf(YEAR - 1), ((TextView) mine.findViewById(R.id.tv_year)).getText().toString());
		waitFor("last year's records", () -> shows(rows, "完成课程《党章学习》"));
		assertEquals(5, rows.getChildCount());
		assertEquals("24.00", ((TextView) mine.findViewById(R.id.tv_yearscore)).getText().toString());
		assertEquals("40.00", ((TextView) mine.findViewById(R.id.tv_allscore)).getText().toString());
		// A record without a description shows 暂无积分描述 in its place.
		assertEquals(Arrays.asList("党费积分-按时缴纳党费", "暂无积分描述", (YEAR - 1) + "-12-05 08:45", "+2.00分"),
				texts(rows.getChildAt(0)));
		assertFalse(mine.findViewById(R.id.rl_report_nothing).isShown());
	}

	/** A year without records shows the empty view; the totals are still shown. */
	@Test
	public void yearWithoutRecordsShowsTheEmptyView() {
		MyJiFenActivity mine = myPoints();
		// 2016 is the first popup entry and has no records in the stub data.
		pickYear(mine, 2016);
		waitFor("the empty view", () -> mine.findViewById(R.id.rl_report_nothing).isShown());
		assertEquals(0, ((ViewGroup) mine.findViewById(R.id.ly_report_mLinearLayout)).getChildCount());
		assertEquals("0.00", ((TextView) mine.findViewById(R.id.tv_yearscore)).getText().toString());
		assertEquals("40.00", ((TextView) mine.findViewById(R.id.tv_allscore)).getText().toString());
	}

	/** After a year without records, a year with them hides the empty view; a year picked while another loads shows its own records. */
	@Test
	public void pickedYearShowsItsOwnRecords() {
		MyJiFenActivity mine = myPoints();
		ViewGroup rows = (ViewGroup) mine.findViewById(R.id.ly_report_mLinearLayout);
		pickYear(mine, 2016);
		waitFor("the empty view", () -> mine.findViewById(R.id.rl_report_nothing).isShown());
		pickYear(mine, YEAR);
		waitFor("this year's records", () -> rows.getChildCount() == 6);
		assertFalse(mine.findViewById(R.id.rl_report_nothing).isShown());

		// 2016's reply is held until the year picked after it has shown its own
		CountDownLatch hold = new CountDownLatch(1);
		// For the length of the try block this handler answers Users/MyPointList instead of the
		// stub data; only the 2016 request blocks on the latch, for at most ten seconds, while
		// every other year waits zero seconds and answers at once.
		try (Replies r = Replies.answer("Users/MyPointList", req -> {
			String year = req.get("Year");
			try {
				hold.await(year.equals("2016") ? 10 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared, and the handler still answers
				// afterwards.
				Thread.currentThread().interrupt();
			}
			JsonArray list = new JsonArray();
			// Every reply carries one record whose description and date name the requested year,
			// so the visible row tells which reply was drawn.
			list.add(Backend.obj("ParentName", "党费积分", "ChildName", "按时缴纳党费", "PointDescription", "记录" + year,
					"CreatedDateTime", year + "-01-01 08:00", "UseType", "1", "PointAmount", "1.00"));
			return Backend.ok(Backend.obj("PointDetailList", list, "TotalPointAmount", 1, "YearPointAmount", 1));
		})) {
			pickYear(mine, 2016);
			// Guarantees the 2016 request is in flight and blocked before the second year is
			// picked.
			waitFor("the first request", () -> r.hits() == 1);
			pickYear(mine, YEAR - 1);
			waitFor("the second year's records", () -> shows(rows, "记录" + (YEAR - 1)));
			// The 2016 reply is released only after the later year's records are already on
			// screen.
			hold.countDown();
			// Gives the released 2016 reply about a second of wall time to arrive and be handled
			// before the final checks.
			long until = System.currentTimeMillis() + 1000;
			waitFor("2016's late reply", () -> System.currentTimeMillis() > until);
		}
		// One row and the later year's label mean the late 2016 reply did not overwrite the year
		// picked after it.
		assertEquals(1, rows.getChildCount());
		assertEquals(String.valueOf(YEAR - 1), ((TextView) mine.findViewById(R.id.tv_year)).getText().toString());
	}
}
