/*
 * Drives the activities tab, the details screen, the 我的活动 list and the QR sign-in through the real
 * screens under Robolectric, logged in against the stub backend. Each test checks both what the
 * views show and the join and sign records the stub keeps. Expected list contents come from the
 * stub's seeded activities through byDate and titles, and join, sign and find look records up by
 * activity id and user id. Tests that leave a join outside the seed remove it in a finally block.
 * Replies limits a changed backend answer to its try-with-resources block, so later tests get the
 * normal backend.
 */
package com.ln.fragment;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fromMe;
import static com.ln.TestSupport.imageResource;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.rowOf;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ln.activity.BuildingActivity;
import com.ln.activity.DetailActivityActivity;
import com.ln.activity.MyActivityActivity;
import com.ln.commonpages.ActionStartPage;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.Activities;
import stub.Backend;
import stub.Replies;

/** Jobs J17-J21: the activities tab (open and finished), an activity's details, my activities, the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

	/** J17: a row's button signs up and cancels by its IsJoin; the open list pages on pull-up. */
	@Test
	public void openListButtonFollowsIsJoinAndPages() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.ly_main_Activity).performClick();
		ViewGroup rows = list(main, R.id.tv_RunningActivity);
		// Page 1 holds ten rows, so the organisation needs more than ten open activities for the
		// pull-up below to append anything; the order is soonest start first, as byDate sorts it.
		List<String> open = titles(openIn("org1"));
		assertTrue("the seed has a second page", open.size() > 10);
		waitFor("page 1", () -> rows.getChildCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertTrue(open.get(i), shows(rows.getChildAt(i), open.get(i)));
		}

		// The row view is kept so the wait below can spot the reload: after the sign-up, the row
		// with this title must be a different view instance, not the same one with new text.
		View row = rowOf(rows, "党章党规知识竞赛");
		TextView button = (TextView) row.findViewById(R.id.tv_baoming);
		// The join count before the click; the reloaded row must show one more, e.g. a shown 3
		// must become 4.
		int count = Integer.parseInt(((TextView) row.findViewById(R.id.tv_Activity_num)).getText().toString());
		assertEquals("报名参加", button.getText().toString());
		button.performClick();
		waitFor("报名成功", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stub now holds a join record for a08 and u1. After the cancel below it must be gone
		// again, which leaves the seed as it was.
		assertNotNull(join("a08", "u1"));
		waitFor("the reloaded row", () -> rowOf(rows, "党章党规知识竞赛") != null
				&& rowOf(rows, "党章党规知识竞赛") != row);
		View joined = rowOf(rows, "党章党规知识竞赛");
		assertEquals("取消参加", ((TextView) joined.findViewById(R.id.tv_baoming)).getText().toString());
		assertEquals(String.valueOf(count + 1), ((TextView) joined.findViewById(R.id.tv_Activity_num)).getText()
				.toString());

		joined.findViewById(R.id.tv_baoming).performClick();
		waitFor("已取消报名", () -> "已取消报名".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(join("a08", "u1"));
		waitFor("the reloaded row", () -> rowOf(rows, "党章党规知识竞赛") != null
				&& rowOf(rows, "党章党规知识竞赛") != joined);
		assertEquals("报名参加", ((TextView) rowOf(rows, "党章党规知识竞赛").findViewById(R.id.tv_baoming)).getText()
				.toString());

		// The reload after the cancel shows page 1 again, so the pull-up starts from ten rows.
		waitFor("the list settled", () -> rows.getChildCount() == 10);
		((View) rows.getParent()).scrollTo(0, rows.getHeight());
		drag(ptr(rows), 300, 50);
		waitFor("page 2 appended", () -> rows.getChildCount() == open.size());
		for (int i = 10; i < open.size(); i++) {
			assertTrue(open.get(i), shows(rows.getChildAt(i), open.get(i)));
		}

		// Lets the last pull's indicator settle before the next drag, then scrolls back to the top
		// so the drag from 50 to 400 acts as a pull-down, which must leave page 1 alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		((View) rows.getParent()).scrollTo(0, 0);
		drag(ptr(rows), 50, 400);
		waitFor("page 1 again on pull-down", () -> rows.getChildCount() == 10);
	}

	/** A sign-up after the activity's sign-up end date is refused with the backend's message. */
	@Test
	public void signUpAfterItsEndDateIsRefused() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.ly_main_Activity).performClick();
		ViewGroup rows = list(main, R.id.tv_RunningActivity);
		// The refusal text only has to appear somewhere in the window, and afterwards no join
		// record may exist for a13 and u1.
		waitForRow(rows, "七一表彰大会").findViewById(R.id.tv_baoming).performClick();
		waitFor("the refusal", () -> shows(rows.getRootView(), "报名已截止"));
		assertNull(join("a13", "u1"));
	}

	/** An organisation with no open activity gets the empty view; J18: its finished ones are listed. */
	@Test
	public void emptyOpenListAndTheFinishedList() {
		MainActivity main = login("wangwu", "123456");
		main.findViewById(R.id.ly_main_Activity).performClick();
		ViewGroup running = list(main, R.id.tv_RunningActivity);
		// This account's organisation has no open activities, so the running list stays empty and
		// the no-activity view, three parents above the rows, must become visible.
		View empty = ((View) running.getParent().getParent().getParent()).findViewById(R.id.rl_NoActivity);
		waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, running.getChildCount());

		main.findViewById(R.id.tv_EnddingActivity).performClick();
		ViewGroup finished = list(main, R.id.tv_EnddingActivity);
		// org2's finished activities, latest start first, are the expected rows, matched by
		// position.
		List<String> done = titles(finishedIn("org2"));
		waitFor("the finished rows", () -> finished.getChildCount() == done.size());
		for (int i = 0; i < done.size(); i++) {
			assertTrue(shows(finished.getChildAt(i), done.get(i)));
		}
	}

	/** J18 + J19: a finished row opens its details, marked over, with a blank site where it has none. */
	@Test
	public void finishedRowOpensItsDetails() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.ly_main_Activity).performClick();
		// The running list has to be shown before the finished label is clicked; list also checks
		// the label's colour each time.
		list(main, R.id.tv_RunningActivity);
		main.findViewById(R.id.tv_EnddingActivity).performClick();
		ViewGroup finished = list(main, R.id.tv_EnddingActivity);
		View row = waitForRow(finished, "春季党员培训班");
		// The seeded activity has no site, so its site field must read as an empty string.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_Activity_site)).getText().toString());
		row.performClick();
		Activity detail = next(main);
		waitFor("the details", () -> shows(detail.getWindow().getDecorView(), "春季党员培训班"));
		// The details of a finished activity must show the endding drawable on the flag and the
		// organisation's name as its organiser.
		assertEquals(R.drawable.endding, imageResource(detail, R.id.iv_activity_flag));
		assertEquals("第一党支部", text(detail, R.id.tv_FaQiZuZhi));
	}

	/** J19: sign-up and cancel on the details; the tab's list reloads on the broadcast. */
	@Test
	public void detailsSignUpAndCancel() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.ly_main_Activity).performClick();
		ViewGroup rows = list(main, R.id.tv_RunningActivity);
		View row = waitForRow(rows, "红色教育基地参观");
		row.performClick();
		Activity detail = next(main);
		waitFor("the details", () -> text(detail, R.id.tv_TitleName).equals("红色教育基地参观"));
		assertEquals("革命纪念馆", text(detail, R.id.tv_HuoDongDiDian));
		assertEquals("其他", text(detail, R.id.tv_HuodongleiXing));
		// The seeded activity has no joins yet, so the participant count starts at 0 and the flag
		// shows the baoming drawable. A click on the flag signs up, and the count becomes 1.
		assertEquals("0", text(detail, R.id.tv_CangYuRenShu));
		assertEquals(R.drawable.baoming, imageResource(detail, R.id.iv_activity_flag));

		detail.findViewById(R.id.iv_activity_flag).performClick();
		waitFor("joined", () -> imageResource(detail, R.id.iv_activity_flag) == R.drawable.canjia);
		assertEquals("1", text(detail, R.id.tv_CangYuRenShu));
		assertNotNull(join("a04", "u1"));
		// The details screen is separate from the tab, so the tab's rows are replaced only through
		// the action.reFlash broadcast. A new row instance with the cancel label shows that the
		// reload happened.
		waitFor("the list reloaded by action.reFlash", () -> rowOf(rows, "红色教育基地参观") != null
				&& rowOf(rows, "红色教育基地参观") != row);
		assertEquals("取消参加", ((TextView) rowOf(rows, "红色教育基地参观").findViewById(R.id.tv_baoming)).getText()
				.toString());

		// A second click on the same flag cancels the sign-up, which returns the flag and the stub
		// to where the test started; ly_return then finishes the details screen.
		detail.findViewById(R.id.iv_activity_flag).performClick();
		waitFor("cancelled", () -> imageResource(detail, R.id.iv_activity_flag) == R.drawable.baoming);
		assertNull(join("a04", "u1"));
		detail.findViewById(R.id.ly_return).performClick();
		assertTrue(detail.isFinishing());
	}

	/** J20: 我的活动 lists what the user signed up for, a blank site where it has none; a row opens its details. */
	@Test
	public void myActivitiesListsWhatIJoined() {
		MainActivity main = login("lisi", "123456");
		main.findViewById(R.id.ly_main_Myself).performClick();
		// The Me tab's views are created only after the click, so the entry is looked up once the
		// wait sees it.
		waitFor("the Me tab", () -> main.findViewById(R.id.ly_WoDeHuoDong) != null);
		main.findViewById(R.id.ly_WoDeHuoDong).performClick();
		MyActivityActivity mine = (MyActivityActivity) next(main);
		ViewGroup rows = (ViewGroup) mine.findViewById(R.id.mListLinearLayout);
		// Expected titles are every seeded activity with a join record for u2, in seed order; rows
		// are then matched by title only, so their order is not asserted.
		List<String> joined = new ArrayList<>();
		for (JsonObject a : Activities.activities()) {
			if (join(a.get("ActivityId").getAsString(), "u2") != null) {
				joined.add(a.get("Title").getAsString());
			}
		}
		waitFor("my rows", () -> rows.getChildCount() == joined.size());
		for (String t : joined) {
			assertNotNull(t, rowOf(rows, t));
		}
		assertEquals("", text(rowOf(rows, "春季党员培训班"), R.id.tv_Activity_site));
		rowOf(rows, "年初组织生活会").performClick();
		Activity detail = next(mine);
		waitFor("the details", () -> text(detail, R.id.tv_TitleName).equals("年初组织生活会"));
	}

	/** J21: 扫一扫 from 我的活动, the QR code of an activity the user joined, 确认签到: signed in, as its details show. */
	@Test
	public void scanSignsInAtAnActivityIJoined() {
		MainActivity main = login("zhangsan", "123456");
		// A last known GPS fix of 116.4, 39.9 is planted before the scan; the sign record in the
		// stub must carry exactly these coordinates as strings.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity capture = scanAndConfirm(main, "f02");
		waitFor("签到成功", () -> shows(capture.getWindow().getDecorView(), "签到成功"));
		JsonObject record = sign("f02", "u1");
		assertEquals("116.4", record.get("Longitude").getAsString());
		assertEquals("39.9", record.get("Latitude").getAsString());
		// Two seconds after the success message, the capture screen must be finishing on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(capture.isFinishing());

		// Opening the details of f02 afresh, the ll_end section must become visible for the
		// signed-in user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivityActivity.class);
		Activity detail = open(intent.putExtra("ActivityId", "f02"));
		waitFor("the signed details", () -> detail.findViewById(R.id.ll_end).getVisibility() == View.VISIBLE);
	}

	/** J21: the code of an activity the user did not join: the backend's refusal shows, and the screen stays. */
	@Test
	public void scanOfAnActivityNotJoinedShowsTheRefusal() {
		// The user did not join a09, so the refusal text shows on the capture screen, no sign
		// record is stored and the screen does not finish.
		Activity capture = scanAndConfirm(login("zhangsan", "123456"), "a09");
		waitFor("the refusal", () -> shows(capture.getWindow().getDecorView(), "您未报名该活动"));
		assertNull(sign("a09", "u1"));
		assertFalse(capture.isFinishing());
	}

	/** J17 past page 1: a sign-up and action.reFlash reload from page 1; a refused pull and a broken sign-up end. */
	@Test
	public void openListReloadsFromPageOneAndEndsFailures() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.ly_main_Activity).performClick();
		ViewGroup rows = list(main, R.id.tv_RunningActivity);
		List<String> open = titles(openIn("org1"));
		waitFor("page 1", () -> rows.getChildCount() == 10);
		// Each pullUp first brings the list to all open rows. A return to ten rows with the first
		// title on top therefore proves a full reload from page 1, once after a sign-up and once
		// after the broadcast.
		try {
			pullUp(rows, open.size());
			rowOf(rows, "党章党规知识竞赛").findViewById(R.id.tv_baoming).performClick();
			waitFor("page 1 after the sign-up", () -> rows.getChildCount() == 10 && shows(rows.getChildAt(0), open.get(0)));
			pullUp(rows, open.size());
			main.sendBroadcast(new Intent("action.reFlash"));
			waitFor("page 1 after action.reFlash", () -> rows.getChildCount() == 10 && shows(rows.getChildAt(0), open.get(0)));
		} finally {
			// Otherwise the a08 sign-up would stay in the stub. Removing it in finally keeps the
			// seed intact for other tests, even when a wait fails.
			Activities.joins().remove(join("a08", "u1"));
		}
		// The loading prompt sits beside the pull view under the same parent.
		View prompt = ((View) ptr(rows).getParent()).findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		try (Replies broken = Replies.garble("Activity/JoinActivity")) {
			rowOf(rows, "党史知识专题讲座").findViewById(R.id.tv_baoming).performClick();
			// The wait needs the stub to have answered at least once and the prompt to be gone, so
			// a prompt left on screen after the garbled reply fails the test.
			waitFor("the prompt closed", () -> broken.hits() > 0 && prompt.getVisibility() == View.GONE);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// While the list request is refused with 服务器忙, a pull-down must end with the
		// refresh-failed text in state_tv.
		try (Replies refused = Replies.refuse("Activity/ActivityList", "服务器忙")) {
			drag(ptr(rows), 50, 400);
			waitFor("the failed refresh", () -> refused.hits() > 0
					&& text(ptr(rows), R.id.state_tv).equals(main.getString(R.string.refresh_fail)));
		}
	}

	/** J18: a refused load-more and a broken refresh end as failed; the failed page is asked for again. */
	@Test
	public void finishedListEndsFailedPullsAndRetriesThePage() {
		// mode is a one-element array so the answer lambda reads its current value. With 0 it
		// answers the requested CurrentPage of a three-page list, with 1 a backend failure, and
		// with 2 an HTML body.
		int[] mode = { 0 };
		try (Replies r = Replies.answer("Activity/ActivityList", req -> mode[0] == 1 ? Backend.fail("服务器忙")
				: mode[0] == 2 ? Backend.html("error") : Backend.ok(Backend.obj("Finishlist", page(req.getInt("CurrentPage", 1), 3))))) {
			MainActivity main = login("zhangsan", "123456");
			main.findViewById(R.id.ly_main_Activity).performClick();
			list(main, R.id.tv_RunningActivity);
			main.findViewById(R.id.tv_EnddingActivity).performClick();
			ViewGroup rows = list(main, R.id.tv_EnddingActivity);
			waitForRow(rows, "第1页活动");
			View pull = ptr(rows);
			mode[0] = 1;
			// The hit count before the pull lets the wait tell this page request from earlier
			// ones.
			int asked = r.hits();
			drag(pull, 300, 50);
			waitFor("the failed page", () -> r.hits() > asked
					&& text(pull, R.id.loadstate_tv).equals(main.getString(R.string.load_fail)));
			// With answers normal again, the next pull-up must bring page 2, the page that failed,
			// and not page 3; a skipped page would show 第3页活动 and fail the null check.
			mode[0] = 0;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			drag(pull, 300, 50);
			waitForRow(rows, "第2页活动");
			assertNull(rowOf(rows, "第3页活动"));
			// In mode 2 the reply is not JSON, and a pull-down must still end with the
			// refresh-failed text.
			mode[0] = 2;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			drag(pull, 50, 400);
			waitFor("the failed refresh", () -> text(pull, R.id.state_tv).equals(main.getString(R.string.refresh_fail)));
		}
	}

	/** Leaving the activities screen while both lists are on the way: the late replies are dropped. */
	@Test
	public void leavingDuringTheListRequestsDropsTheReplies() {
		login("zhangsan", "123456");
		// The latch holds each Activity/ActivityList reply inside the stub until the screen is
		// destroyed.
		CountDownLatch go = new CountDownLatch(1);
		try (Replies r = Replies.answer("Activity/ActivityList", req -> {
			await(go);
			return Backend.ok(Backend.obj("Reportinglist", page(1, 1), "Finishlist", page(1, 1)));
		})) {
			ActivityController<BuildingActivity> c = Robolectric.buildActivity(BuildingActivity.class).setup();
			// Clicking the finished label makes the second fragment request its list too; both
			// fragments are then read through their private field names.
			c.get().findViewById(R.id.tv_EnddingActivity).performClick();
			Object running = ReflectionHelpers.getField(c.get(), "mRunningActivityFragment");
			Object finished = ReflectionHelpers.getField(c.get(), "mEnddingActivityFragment");
			// The finished fragment's thread field is non-null once its request is under way, and
			// only then is the screen torn down.
			waitFor("both requests", () -> ReflectionHelpers.getField(finished, "thread") != null);
			c.pause().stop().destroy();
			// Releasing the latch lets both replies arrive after destroy. Each fragment's thread
			// field must then go back to null.
			go.countDown();
			waitFor("both replies handled", () -> ReflectionHelpers.getField(running, "thread") == null
					&& ReflectionHelpers.getField(finished, "thread") == null);
		}
	}

	/** The activities screen recreated (a rotation): the restored list stays alone in its container. */
	@Test
	public void recreatedActivitiesScreenKeepsOneList() {
		login("zhangsan", "123456");
		ActivityController<BuildingActivity> c = Robolectric.buildActivity(BuildingActivity.class).setup();
		ViewGroup first = (ViewGroup) c.get().findViewById(R.id.mContent);
		// Waits for page 1 before recreating, so the list is fully shown when the screen is
		// rebuilt.
		waitFor("page 1", () -> shown(first) != null && shown(first).getChildCount() == 10);
		c.recreate();
		ViewGroup content = (ViewGroup) c.get().findViewById(R.id.mContent);
		waitFor("the restored list", () -> content.getChildCount() > 0);
		// After recreate the container must hold exactly one child; a restored list plus a new one
		// would make this 2.
		assertEquals(1, content.getChildCount());
	}

	/** The activity-list page: past page 1, action.reFlash and a sign-up reload from page 1; off screen it holds no receiver. */
	@Test
	public void actionStartPageReloadsFromPageOneAndLetsGoOffScreen() {
		login("zhangsan", "123456");
		// A bare Activity hosts the page's root view, so ActionStartPage is exercised outside the
		// tab; initData starts the first load.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActionStartPage page = new ActionStartPage(host);
		host.setContentView(page.getRoot_view());
		page.initData();
		ViewGroup rows = (ViewGroup) page.getRoot_view().findViewById(R.id.mListLinearLayout);
		List<String> open = titles(openIn("org1"));
		waitFor("page 1", () -> rows.getChildCount() == 10);
		try {
			pullUp(rows, open.size());
			host.sendBroadcast(new Intent("action.reFlash"));
			waitFor("page 1 after action.reFlash", () -> rows.getChildCount() == 10 && shows(rows.getChildAt(0), open.get(0)));
			pullUp(rows, open.size());
			rowOf(rows, "党章党规知识竞赛").findViewById(R.id.tv_baoming).performClick();
			waitFor("page 1 after the sign-up", () -> rows.getChildCount() == 10 && shows(rows.getChildAt(0), open.get(0)));
		} finally {
			Activities.joins().remove(join("a08", "u1"));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		try (Replies refused = Replies.refuse("Activity/ActivityList", "服务器忙")) {
			drag(ptr(rows), 50, 400);
			waitFor("the failed refresh", () -> refused.hits() > 0
					&& text(ptr(rows), R.id.state_tv).equals(host.getString(R.string.refresh_fail)));
		}
		// Replacing the content view takes the page off screen. After that, no receiver for
		// action.reFlash may belong to a class nested in ActionStartPage.
		host.setContentView(new View(host));
		for (android.content.BroadcastReceiver b : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("action.reFlash"))) {
			assertFalse(b.getClass().getEnclosingClass() == ActionStartPage.class);
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** The row container of the tab's child fragment that the tab label names, once it is shown. */
	private static ViewGroup list(MainActivity main, int tab) {
		// found is an array so the polling lambda can pass the container out; mContent may not
		// exist yet, and a null is polled again.
		ViewGroup[] found = new ViewGroup[1];
		waitFor("the list of the tab", () -> {
			View content = main.findViewById(R.id.mContent);
			found[0] = content == null ? null : shown((ViewGroup) content);
			return found[0] != null;
		});
		TextView label = (TextView) main.findViewById(tab);
		// The named label must be drawn in exactly this colour before the list is returned.
		assertEquals(android.graphics.Color.rgb(241, 39, 20), label.getCurrentTextColor());
		return found[0];
	}

	/** The list container of the child fragment that is visible in the container. */
	private static ViewGroup shown(ViewGroup content) {
		// Takes the first visible child that contains mListLinearLayout and skips hidden fragments
		// in the same container; null means none is shown yet.
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.findViewById(R.id.mListLinearLayout) != null) {
				return (ViewGroup) child.findViewById(R.id.mListLinearLayout);
			}
		}
		return null;
	}

	/**
	 * The rows' grandparent: the view the tests drag, and the one that holds state_tv and
	 * loadstate_tv.
	 */
	private static View ptr(ViewGroup rows) {
		return (View) rows.getParent().getParent();
	}

	/** Waits a moment for the pull indicator to settle, scrolls the list to its end and pulls up until it holds all rows. */
	private static void pullUp(ViewGroup rows, int total) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		((View) rows.getParent()).scrollTo(0, rows.getHeight());
		drag(ptr(rows), 300, 50);
		// total must match every row the backend will send, or the wait never ends.
		waitFor("page 2 appended", () -> rows.getChildCount() == total);
	}

	/** A list page of one activity row titled after its page, out of the given number of pages. */
	private static JsonObject page(int n, int pages) {
		// Each page holds one row, with ActivityId p1, p2 and so on. TotalPage gives the page
		// count, so with 3 the list can ask for pages 1 to 3.
		JsonArray rows = new JsonArray();
		rows.add(Backend.obj("ActivityId", "p" + n, "Title", "第" + n + "页活动", "Img", "p.png", "StartDateTime",
				"2026-01-01 09:00", "ActivitySite", "会议室", "JoinCount", "0", "IsJoin", false));
		return Backend.obj("TotalPage", pages, "dataList", rows);
	}

	/** Holds a backend reply until the test lets it go. */
	private static void await(CountDownLatch go) {
		try {
			// The boolean await returns is ignored: after ten seconds the reply goes out even if
			// the latch was never released.
			go.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Me, 我的活动, 扫一扫; the window shows the preview, the camera hands the screen a frame holding the QR code of
	 * the text (its luminance as the frame's Y plane, at the preview size in effect), and 确认签到 is clicked.
	 */
	private static Activity scanAndConfirm(MainActivity main, String text) {
		Activity mine = fromMe(main, R.id.ly_WoDeHuoDong);
		mine.findViewById(R.id.ly_ErWeiMa).performClick();
		Activity capture = next(mine);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake surface holder does not call back by itself, so each registered callback is
		// told the surface exists; the test then expects the camera to be previewing.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame is width times height luminance bytes plus half as many for colour, e.g.
		// 640 by 480 gives 307200 + 153600 = 460800 bytes. Only the luminance part is filled, with
		// dark modules as 0 and light ones as 255, and the rest stays 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		try {
			// The code is encoded at the full preview size, so every frame pixel maps to one
			// matrix cell.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		} catch (WriterException e) {
			throw new AssertionError(e);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The confirm dialog shows after the frame is handed over; tv_yes is the button that is
		// clicked.
		waitFor("确认签到", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(shows(dialog, "确认签到"));
		dialog.findViewById(R.id.tv_yes).performClick();
		return capture;
	}

	private static JsonObject sign(String activityId, String userId) {
		return find(Activities.signs(), activityId, userId);
	}

	private static JsonObject join(String activityId, String userId) {
		return find(Activities.joins(), activityId, userId);
	}

	/**
	 * Returns the first record matching both ids, in the stub's store order, or null when there is
	 * none.
	 */
	private static JsonObject find(JsonArray records, String activityId, String userId) {
		for (JsonElement e : records) {
			JsonObject j = e.getAsJsonObject();
			if (j.get("ActivityId").getAsString().equals(activityId) && j.get("UserId").getAsString().equals(userId)) {
				return j;
			}
		}
		return null;
	}

	/** The organisation's activities that are still open, soonest first, as the backend decides. */
	private static List<JsonObject> openIn(String org) {
		return byDate(org, false);
	}

	private static List<JsonObject> finishedIn(String org) {
		return byDate(org, true);
	}

	/**
	 * ended means EndDays below 0, and over picks finished or open activities of the organisation.
	 * The comparator's sign keeps open ones in StartDays ascending order and reverses finished
	 * ones, e.g. StartDays 2, 5, 9 stay in that order when open and become 9, 5, 2 when finished.
	 */
	private static List<JsonObject> byDate(String org, boolean over) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : Activities.activities()) {
			boolean ended = a.get("EndDays").getAsInt() < 0;
			if (a.get("PartyOrganizationId").getAsString().equals(org) && ended == over) {
				found.add(a);
			}
		}
		found.sort((x, y) -> (over ? -1 : 1) * Integer.compare(x.get("StartDays").getAsInt(), y.get("StartDays")
				.getAsInt()));
		return found;
	}

	private static List<String> titles(List<JsonObject> activities) {
		List<String> out = new ArrayList<>();
		for (JsonObject a : activities) {
			out.add(a.get("Title").getAsString());
		}
		return out;
	}
}
