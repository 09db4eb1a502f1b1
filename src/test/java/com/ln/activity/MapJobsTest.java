/*
 * Tests the party-building map screens under Robolectric: the basic-info statistics and its tabs,
 * the development stages with their steps and the members at a step, the transfer list, the
 * full-screen web map, and the WorkerManager thread pool. Most tests log in, open the map from the
 * home menu, pick one of its two entries with map and wait for replies before reading texts. stage
 * and tapStep work on the stage radio group and the grid of step rows; the pull tests swap one
 * endpoint's reply through Replies and check the status text the pull leaves.
 */
package com.ln.activity;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fetchText;
import static com.ln.TestSupport.fromMenu;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.openTab;
import static com.ln.TestSupport.pullWith;
import static com.ln.TestSupport.refreshEndsOnEveryReply;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.startBackend;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.texts;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ln.hearben.R;
import com.ln.utils.thread.WorkerManager;
import com.ln.utils.thread.WorkerTask;
import com.ln.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.Replies;

/** Issue 12, jobs J54-J59: the party-building map - statistics, log-ins, development steps, transfers, web map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/** 党建地图 on home, then one of its two entries. */
	private static Activity map(String account, int entry) {
		// The entry is a view id on the map menu; the result is whatever that click starts.
		Activity map = fromMenu(login(account, "123456"), "党建地图");
		map.findViewById(entry).performClick();
		return next(map);
	}

	/** J54 + J55: the map menu's two entries; membership counts and the bars of sex and education. */
	@Test
	public void basicInfoShowsCountsAndShares() {
		Activity map = fromMenu(login("zhangsan", "123456"), "党建地图");
		map.findViewById(R.id.party_build_map_develop).performClick();
		// The develop entry is only checked for the class it would start; it isn't opened here.
		assertEquals(PartyBuildMapDevelopActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		map.findViewById(R.id.party_build_map_basic_info).performClick();
		PartyBuildMapBasicInfoActivity info = (PartyBuildMapBasicInfoActivity) next(map);

		// The counts arrive later, so the first is awaited and the rest are read after it.
		waitFor("the counts", () -> text(info, R.id.party_count_1).equals("2"));
		assertEquals("4", text(info, R.id.party_count_2));
		assertEquals("1", text(info, R.id.party_count_3));
		// Shares print with one decimal, so a share of three quarters reads 75.0%.
		assertEquals("75.0%", text(info, R.id.percent_num_1));
		assertEquals("25.0%", text(info, R.id.percent_num_2));
		// The bar's weight sum carries the same 75 as the printed share.
		assertEquals(75f, ((LinearLayout) info.findViewById(R.id.percent_1)).getWeightSum(), 0);
		assertEquals(Arrays.asList("0.0%", "50.0%", "50.0%"), Arrays.asList(text(info, R.id.percent_num_3),
				text(info, R.id.percent_num_4), text(info, R.id.percent_num_5)));
		// Age shares are summed rather than checked one by one; they must add up to 100 within
		// 0.01 to allow for rounding.
		double ages = 0;
		for (int id : new int[] { R.id.percent_num_6, R.id.percent_num_7, R.id.percent_num_8 }) {
			ages += Double.parseDouble(text(info, id).replace("%", ""));
		}
		assertEquals(100, ages, 0.01);
		assertTrue(info.findViewById(R.id.content).isShown());
		assertFalse(info.findViewById(R.id.rl_test_nothing).isShown());
	}

	/** J56: each branch's share of party members who logged in from the app; the latest log-ins, newest first. */
	@Test
	public void logInSharesAndLatestLogins() {
		// 王五 is the only party member of 第二党支部: his log-in from the app makes it 100%
		Activity info = map("wangwu", R.id.party_build_map_basic_info);
		// Selects rb2 with page index 1.
		View shares = openTab(info, R.id.rb2, 1);
		ViewGroup rows = (ViewGroup) shares.findViewById(R.id.content);
		waitFor("the shares", () -> shows(rows, "第二党支部"));
		// Branches are laid out in lines of cells; the first line holds both branches in order.
		LinearLayout line = (LinearLayout) rows.getChildAt(0);
		assertEquals(Arrays.asList("第一党支部", "第二党支部"), Arrays.asList(texts(line.getChildAt(0)).get(0),
				texts(line.getChildAt(1)).get(0)));
		assertEquals(Arrays.asList("第二党支部", "100.0%"), texts(line.getChildAt(1)));

		View latest = openTab(info, R.id.rb3, 2);
		ViewGroup logins = (ViewGroup) latest.findViewById(R.id.ly_mLinearLayout);
		waitFor("the latest log-ins", () -> logins.getChildCount() > 0);
		// The newest log-in must be the one just made, so its time starts with today's date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(Arrays.asList("王五", "工号：2001", "第二党支部"), texts(logins.getChildAt(0)).subList(0, 3));
		assertTrue(texts(logins.getChildAt(0)).get(3).startsWith("登陆时间：" + today));
		// At most ten log-ins are listed.
		assertTrue(logins.getChildCount() <= 10);
	}

	private static View stage(Activity develop, int index) {
		RadioGroup stages = (RadioGroup) develop.findViewById(R.id.party_build_map_develop_stage);
		// Stage n is child 2n of the group, e.g. stage 1 is child 2.
		View button = stages.getChildAt(index * 2);
		button.performClick();
		return button;
	}

	private static void tapStep(Activity develop, String name) {
		// Steps are rows of TextViews; the first cell whose text matches exactly is clicked.
		ViewGroup steps = (ViewGroup) develop.findViewById(R.id.party_build_map_develop_step);
		for (int r = 0; r < steps.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) steps.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (((TextView) row.getChildAt(c)).getText().toString().equals(name)) {
					row.getChildAt(c).performClick();
					return;
				}
			}
		}
		// Fails when no cell matches, so a renamed step cannot pass unnoticed.
		throw new AssertionError("no step " + name);
	}

	/** J57: the stages and their steps; a step opens the members at that step. */
	@Test
	public void stepOpensItsMembers() {
		Activity develop = map("zhangsan", R.id.party_build_map_develop);
		ViewGroup steps = (ViewGroup) develop.findViewById(R.id.party_build_map_develop_step);
		waitFor("the first stage's steps", () -> shows(steps, "1.递交入党申请书"));
		RadioGroup stages = (RadioGroup) develop.findViewById(R.id.party_build_map_develop_stage);
		// Ten children in the stage group, the first of which is the first stage.
		assertEquals(10, stages.getChildCount());
		assertEquals("申请入党", ((TextView) stages.getChildAt(0)).getText().toString());

		assertTrue(((RadioButton) stage(develop, 1)).isChecked());
		assertEquals(Arrays.asList("1.推荐和确定入党积极分子", "2.上级党委备案", "3.指定培养联系人", "4.培养教育考察"), texts(steps));
		tapStep(develop, "4.培养教育考察");
		Activity detail = next(develop);
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ly_mLinearLayout);
		View row = waitForRow(rows, "孙七");
		assertEquals(1, rows.getChildCount());
		assertEquals(Arrays.asList("孙七", "工号：1003", "第一党支部", "4.培养教育考察", "进行中"), texts(row));
		Drawable avatar = ((ImageView) row.findViewById(R.id.develop_header)).getDrawable();
		// A member without a picture gets the su placeholder; a null drawable maps to 0 so the
		// assert fails with its message instead of throwing.
		assertEquals("the placeholder for a member without a picture", R.drawable.su,
				avatar == null ? 0 : shadowOf(avatar).getCreatedFromResId());
		assertFalse(detail.findViewById(R.id.rl_test_nothing).isShown());
	}

	/** A step nobody stands at shows the empty view. */
	@Test
	public void stepWithoutMembersShowsTheEmptyView() {
		Activity develop = map("zhangsan", R.id.party_build_map_develop);
		ViewGroup steps = (ViewGroup) develop.findViewById(R.id.party_build_map_develop_step);
		waitFor("the first stage's steps", () -> shows(steps, "2.党组织派人谈话"));
		tapStep(develop, "2.党组织派人谈话");
		Activity detail = next(develop);
		View loading = detail.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		// The loading layout hides once the reply arrives, whatever it holds.
		waitFor("the reply", () -> !loading.isShown());
		assertTrue(detail.findViewById(R.id.rl_test_nothing).isShown());
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.ly_mLinearLayout)).getChildCount());
	}

	/** A pull-up on a step nobody stands at has no page to ask for, and ends at once. */
	@Test
	public void pullUpOnAStepWithoutMembersEnds() {
		Activity develop = map("zhangsan", R.id.party_build_map_develop);
		waitFor("the first stage's steps", () -> shows(develop.findViewById(R.id.party_build_map_develop_step), "2.党组织派人谈话"));
		tapStep(develop, "2.党组织派人谈话");
		Activity detail = next(develop);
		waitFor("the reply", () -> !detail.findViewById(R.id.mPromptMessageLoadingRelativeLayout).isShown());
		View pull = detail.findViewById(R.id.mRefreshRelativeLayout);
		// From y 400 up to -200 is an upward drag, which asks for more.
		drag(pull, 400, -200);
		// With no members there is no page to ask for, and the status still reads success.
		assertEquals("加载成功", text(pull, R.id.loadstate_tv));
	}


	/** The members at a step: a refresh ends its pull on an empty page, and says it failed on a refusal or bad text. */
	@Test
	public void stepMembersEndTheirPullOnEveryReply() {
		Activity develop = map("zhangsan", R.id.party_build_map_develop);
		waitFor("the first stage's steps", () -> shows(develop.findViewById(R.id.party_build_map_develop_step), "1.递交入党申请书"));
		stage(develop, 1);
		tapStep(develop, "4.培养教育考察");
		Activity detail = next(develop);
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ly_mLinearLayout);
		waitForRow(rows, "孙七");
		View pull = detail.findViewById(R.id.mRefreshRelativeLayout);
		String path = "ReportForm2/PartyStepDetail";
		// The last reply is an empty page, which leaves no rows.
		refreshEndsOnEveryReply(pull, path);
		assertEquals(0, rows.getChildCount());
	}

	/** The latest log-ins: a refresh ends its pull on an empty page, and says it failed on a refusal or bad text. */
	@Test
	public void latestLoginsEndTheirPullOnEveryReply() {
		Activity info = map("zhangsan", R.id.party_build_map_basic_info);
		View latest = openTab(info, R.id.rb3, 2);
		ViewGroup rows = (ViewGroup) latest.findViewById(R.id.ly_mLinearLayout);
		waitFor("the latest log-ins", () -> rows.getChildCount() > 0);
		View pull = latest.findViewById(R.id.mRefreshRelativeLayout);
		String path = "ReportForm1/TheLatestLoginDetails";
		refreshEndsOnEveryReply(pull, path);
		assertEquals(0, rows.getChildCount());
	}

	/** The transfers: a load-more answered with bad text fails and the next one asks for that page again; a refresh ends on a refusal and an empty page. */
	@Test
	public void transfersEndTheirPullOnEveryReply() {
		Activity develop = map("zhangsan", R.id.party_build_map_develop);
		View page = openTab(develop, R.id.rb2, 1);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ly_mLinearLayout);
		waitFor("the first page", () -> rows.getChildCount() == 10);
		View pull = page.findViewById(R.id.mRefreshRelativeLayout);
		ScrollView scroll = (ScrollView) page.findViewById(R.id.mRefreshScrollView);
		String path = "ReportForm2/PartyTransferList";
		// Scrolling far past the end puts the list at its bottom, so the upward drag counts as
		// load-more.
		scroll.scrollTo(0, 100000);
		// A garbled load-more reports failure and adds nothing; the next one asks for page 2 again
		// and takes the rows from 10 to 12.
		assertEquals("加载失败", pullWith(pull, Replies.garble(path), 400, -200));
		scroll.scrollTo(0, 100000);
		assertEquals("加载成功", pullWith(pull, Replies.watch(path), 400, -200));
		assertEquals(12, rows.getChildCount());
		// At the top a downward drag is a refresh: a refusal reports failure, an empty page
		// success with no rows.
		scroll.scrollTo(0, 0);
		assertEquals("刷新失败", pullWith(pull, Replies.refuse(path, "出错了"), 300, 900));
		assertEquals("刷新成功", pullWith(pull, Replies.emptyPage(path), 300, 900));
		assertEquals(0, rows.getChildCount());
	}

	/** J58: the transfers into and out of the user's organisation, newest first, ten a page. */
	@Test
	public void transfersOfTheOwnOrganisationLoadPageByPage() {
		Activity develop = map("zhangsan", R.id.party_build_map_develop);
		View page = openTab(develop, R.id.rb2, 1);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ly_mLinearLayout);
		waitFor("the first page", () -> rows.getChildCount() == 10);
		assertEquals(Arrays.asList("陈明", "类型：转入", "市直机关第三党支部", "→", "第一党支部", "转移日期：2026-11-18"),
				texts(rows.getChildAt(0)));
		assertEquals(Arrays.asList("刘洋", "类型：转出", "第一党支部", "→", "第二党支部", "转移日期：2026-10-09"),
				texts(rows.getChildAt(1)));
		// This name is only on a later page, so it isn't shown yet.
		assertFalse(shows(rows, "郑华"));

		((ScrollView) page.findViewById(R.id.mRefreshScrollView)).scrollTo(0, 100000);
		// 400 - 600 ends the drag at -200, the same upward drag as the other load-more tests.
		drag(page.findViewById(R.id.mRefreshRelativeLayout), 400, 400 - 600);
		waitFor("the second page", () -> rows.getChildCount() == 12);
		assertTrue(shows(rows.getChildAt(11), "唐亮"));
	}

	/** J59: with the extra "map" the web map fills the screen; its floating button closes it. */
	@Test
	public void webMapOpensFullScreenAndClosesFromItsButton() throws Exception {
		// Started here because this test does not log in first.
		startBackend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("map", "map");
		Activity web = open(intent);
		String url = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
		assertEquals("http://app.example:71/MobileIndexes/Index", url);
		// The map extra hides the title bar.
		assertEquals(View.GONE, web.findViewById(R.id.lltitle).getVisibility());
		String page = fetchText(url);
		assertTrue(page.contains("党建地图") && page.contains("第二党支部"));

		ViewGroup rl = (ViewGroup) web.findViewById(R.id.rl);
		// The close button is the last child of rl, on top of the web view.
		View close = rl.getChildAt(rl.getChildCount() - 1);
		assertEquals("返回", ((TextView) close).getText().toString());
		close.performClick();
		// Drains the looper so the finish and the broadcast take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action.ReLoadingMySelfInfo".equals(i.getAction())));
	}

	/** WorkerManager runs a task after its delay on a worker, counts busy workers, cancels and sends them off. */
	@Test
	public void workerManagerRunsScheduledTasksAndStops() throws Exception {
		WorkerManager manager = new WorkerManager();
		CountDownLatch release = new CountDownLatch(1);
		// A one-element array lets the anonymous task record when it ran.
		long[] ranAt = new long[1];
		long start = System.currentTimeMillis();
		manager.scheduleTask("k", new WorkerTask() {
			@Override
			public void run() {
				ranAt[0] = System.currentTimeMillis();
				try {
					// Holding the task keeps its worker busy until released, so the busy count can
					// be seen.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}, 200);
		waitFor("the task to run", () -> manager.getBusyWorkerCount() == 1);
		// The task ran no earlier than its 200 ms delay.
		assertTrue(ranAt[0] - start >= 200);
		release.countDown();
		// Once the task returns, the one worker is free again.
		waitFor("the worker to be free", () -> manager.getBusyWorkerCount() == 0 && manager.getFreeWorkerCount() == 1);

		AtomicBoolean cancelled = new AtomicBoolean();
		manager.scheduleTask(null, new WorkerTask() {
			@Override
			public void run() {
				cancelled.set(true);
			}
		}, 100);
		// Cancels the task due in 100 ms before it can run.
		manager.stopAllTask();
		CountDownLatch later = new CountDownLatch(1);
		manager.scheduleTask(null, new WorkerTask() {
			@Override
			public void run() {
				later.countDown();
			}
		}, 300);
		// A task scheduled after stopAllTask still runs after its 300 ms, so the manager keeps
		// working.
		assertTrue(later.await(10, TimeUnit.SECONDS));
		// By now 300 ms have passed, well beyond the cancelled task's 100 ms, so it really never
		// ran.
		assertFalse(cancelled.get());

		// Sending all workers off leaves none free or busy.
		manager.askOutAllWorkers();
		assertEquals(0, manager.getFreeWorkerCount() + manager.getBusyWorkerCount());
	}
}
