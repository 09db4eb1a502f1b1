/*
 * Drives the thought-report screens against the stub backend: the shared list with paging and
 * pull-to-refresh, the detail with likes and comments, the Direct_TrainActivity form for writing
 * and editing, and the personal report list. Each test checks both the screen and the JSON that
 * the backend holds in reports.json, read through the report, reportTitled and likes helpers, so
 * expected counts come from the live data instead of constants. Text that a test creates carries a
 * System.nanoTime suffix so that it can be found alone. The form's flag extra is "1" for a new
 * report and "0", with the report's id and fields, for an edit, matching the submit and change
 * paths paired below.
 */
package com.ln.activity;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fromMe;
import static com.ln.TestSupport.fromMenu;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.rowOf;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.type;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ln.TestSupport;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stub.Backend;
import stub.Replies;

/** Jobs J33-J39: thought reports - the list, writing one, reading, liking, commenting, editing, one's own. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	/** J33 + J35: everyone's reports, newest first with name, organisation and likes; a row opens the report. */
	@Test
	public void listShowsEveryonesReportsAndOpensOne() {
		Activity notes = fromMenu(login("zhangsan", "123456"), "思想汇报");
		ViewGroup rows = (ViewGroup) notes.findViewById(R.id.ly_NotesLinearLayout);
		View row = waitForRow(rows, "2026上半年支部工作思想汇报");
		assertTrue(shows(row, "李四") && shows(row, "第一党支部") && shows(row, "2026-6-20"));
		// The like count is compared with the size of the backend's Likes array, so the check
		// holds whatever likes the data holds at that moment.
		assertEquals(String.valueOf(likes("tr2")), text(row, R.id.tv_num_zan));
		assertTrue(shows(rows, "2025下半年预备党员思想汇报"));

		row.performClick();
		Activity detail = next(notes);
		waitFor("the report", () -> shows(detail.findViewById(R.id.tv_SiXiangHuiBao_Content), "三会一课"));
		assertEquals("2026上半年支部工作思想汇报", text(detail, R.id.tv_SiXiangHuiBao_Title));
		assertEquals("李四", text(detail, R.id.tv_SiXiangHuiBao_HuiBaoRen));
		// The likes line lists the likers' names joined by 、, beginning with the earliest.
		assertTrue(text(detail, R.id.tv_detail_zan).startsWith("张三、管理员"));
		assertTrue(shows(detail.findViewById(R.id.lv_CommentLinearLayout), "书记辛苦了！"));
	}

	/** J34: 直通车 writes a report; the server stores it under the user and it then shows in the lists. */
	@Test
	public void submittedReportIsStoredAndListed() {
		MainActivity main = login("zhangsan", "123456");
		Activity notes = fromMenu(main, "思想汇报");
		notes.findViewById(R.id.ly_ZhiTongChe).performClick();
		Activity form = next(notes);
		// The nanoTime suffix makes the title unique, so reportTitled finds only this report.
		String title = "学习体会" + System.nanoTime();
		type(form, R.id.et_ZhiTongChe_title, title);
		form.findViewById(R.id.et_ZhiTongChe_data).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Accepting the picker without changes writes its default date; the wait accepts
		// year-month-day with or without zero padding.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the picked date", () -> text(form, R.id.et_ZhiTongChe_data).matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		String date = text(form, R.id.et_ZhiTongChe_data);
		type(form, R.id.et_1, "思想内容" + title);
		type(form, R.id.et_2, "工作内容" + title);
		form.findViewById(R.id.ly_submit).performClick();
		waitFor("提交成功", () -> shows(form.getWindow().getDecorView(), "提交成功"));

		// The stored title is the form's year and half-year prefix followed by the typed title;
		// the test expects the current year and 上半年.
		String full = Calendar.getInstance().get(Calendar.YEAR) + "上半年" + title;
		JsonObject stored = reportTitled(full);
		assertNotNull("the backend holds the report", stored);
		// u1 is the logged-in account's user id in the stub data.
		assertEquals("u1", stored.get("UserId").getAsString());
		assertEquals(date, stored.get("PostDateTime").getAsString());
		assertEquals("工作内容" + title, stored.get("WorkPostContent").getAsString());

		// A freshly opened list fetches again, so the new report appears there with no likes.
		Activity again = open(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class));
		View row = waitForRow((ViewGroup) again.findViewById(R.id.ly_NotesLinearLayout), full);
		assertEquals("0", text(row, R.id.tv_num_zan));
	}

	/** J34's checks: each empty field gets its prompt, in the code's order, and nothing is sent. */
	@Test
	public void emptyFieldsGetTheirPromptsInOrder() {
		login("zhangsan", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Direct_TrainActivity.class);
		// Flag "1" opens an empty form for a new report.
		Activity form = open(intent.putExtra("flag", "1"));
		// The count taken before submitting shows at the end that no check let a submission
		// through.
		int before = Backend.data("reports.json").getAsJsonObject().getAsJsonArray("reports").size();
		String[] prompts = { "请输入标题", "请选择日期", "思想汇报内容不能为空", "工作汇报内容不能为空" };
		int[] fields = { R.id.et_ZhiTongChe_title, R.id.et_ZhiTongChe_data, R.id.et_1, R.id.et_2 };
		// Each pass presses submit while field i is the first empty one, expects its prompt, then
		// fills that field so that the next pass reaches the next prompt; the text "2026-1-n" is
		// valid for the date field and the text fields alike.
		for (int i = 0; i < prompts.length; i++) {
			form.findViewById(R.id.ly_submit).performClick();
			assertEquals(prompts[i], text(form, R.id.mErrorMsgTextView));
			type(form, fields[i], "2026-1-" + (i + 1));
		}
		assertEquals(before, Backend.data("reports.json").getAsJsonObject().getAsJsonArray("reports").size());
	}

	/** J36: a like adds the user to the report's likes; the detail and the list show the new count and name. */
	@Test
	public void likeAddsTheUserToCountAndNames() {
		Activity notes = fromMenu(login("wangwu", "123456"), "思想汇报");
		View row = waitForRow((ViewGroup) notes.findViewById(R.id.ly_NotesLinearLayout), "2026上半年支部工作思想汇报");
		// Read from the backend before the like so the expected counts are this value plus one.
		int before = likes("tr2");
		row.performClick();
		Activity detail = next(notes);
		waitFor("the likes", () -> text(detail, R.id.tv_num_zan).equals(String.valueOf(before)));
		assertFalse(text(detail, R.id.tv_detail_zan).contains("王五"));

		detail.findViewById(R.id.ly_zan).performClick();
		waitFor("the new count", () -> text(detail, R.id.tv_num_zan).equals(String.valueOf(before + 1)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The new liker's name is appended last, followed by 觉得很赞.
		assertTrue(text(detail, R.id.tv_detail_zan).endsWith("王五觉得很赞"));
		assertEquals(before + 1, likes("tr2"));

		ViewGroup rows = (ViewGroup) notes.findViewById(R.id.ly_NotesLinearLayout);
		// The list activity, still open behind the detail, has to reach the new count without
		// being reopened.
		waitFor("the list count", () -> {
			View relisted = rowOf(rows, "2026上半年支部工作思想汇报");
			return relisted != null && text(relisted, R.id.tv_num_zan).equals(String.valueOf(before + 1));
		});
		// A second like from the same user is answered with 您已经赞过了 and leaves the stored count
		// unchanged.
		detail.findViewById(R.id.ly_zan).performClick();
		waitFor("the second like's answer", () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, likes("tr2"));
	}

	/** More than six likes show the first six names and 查看更多, which shows them all. */
	@Test
	public void moreThanSixLikesShowReadMore() {
		login("lisi", "123456");
		Activity detail = detail("tr1");
		waitFor("the likes", () -> detail.findViewById(R.id.tv_read_more).getVisibility() == View.VISIBLE);
		assertTrue(likes("tr1") >= 7);
		String six = text(detail, R.id.tv_detail_zan);
		// Splitting on 、 counts the names shown; the message argument prints the text if the count
		// is wrong.
		assertEquals(six, 6, six.split("、").length);
		detail.findViewById(R.id.tv_read_more).performClick();
		// After 查看更多 every stored like is named, including a late one, and the button is hidden.
		assertEquals(likes("tr1"), text(detail, R.id.tv_detail_zan).split("、").length);
		assertTrue(text(detail, R.id.tv_detail_zan).contains("吴九"));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_read_more).getVisibility());
	}

	/** J37: an empty comment gets its toast; a comment is stored and shown under the report. */
	@Test
	public void commentIsAddedUnderTheReport() {
		login("lisi", "123456");
		Activity detail = detail("tr1");
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.lv_CommentLinearLayout);
		waitFor("the comments", () -> comments.getChildCount() > 0);
		int before = comments.getChildCount();
		// Sending with an empty input only raises the toast; the comment count is taken before it.
		detail.findViewById(R.id.ly_Send).performClick();
		assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());

		// The & and = signs are sent along so the stored text can be compared exactly with what
		// was typed.
		String words = "说得好&有收获=" + System.nanoTime();
		type(detail, R.id.et_ReplayCommunication, words);
		detail.findViewById(R.id.ly_Send).performClick();
		waitFor("评论成功", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, comments.getChildCount());
		// The new comment is appended after the existing ones, at index before.
		View mine = comments.getChildAt(before);
		assertTrue(shows(mine, "李四") && shows(mine, words));
		assertEquals("", text(detail, R.id.et_ReplayCommunication));
		assertEquals(String.valueOf(before + 1), text(detail, R.id.tv_num_comment));
		// The last element of the stored Comments array is the newest; u2 is the commenting user's
		// id.
		JsonObject last = null;
		for (JsonElement c : report("tr1").getAsJsonArray("Comments")) {
			last = c.getAsJsonObject();
		}
		assertEquals(words, last.get("Content").getAsString());
		assertEquals("u2", last.get("UserId").getAsString());
	}

	/** J39 + J38: 我的汇报 lists only the user's reports; editing one changes the stored report and the detail. */
	@Test
	public void ownReportIsListedAndEdited() {
		MainActivity main = login("wangwu", "123456");
		Activity mine = fromMe(main, R.id.ly_HuiBaoJiLu);
		ViewGroup rows = (ViewGroup) mine.findViewById(R.id.ly_report_mLinearLayout);
		// The title is read from the backend so the row is found whatever tr3's title is.
		View row = waitForRow(rows, fieldText(report("tr3"), "Title"));
		// Reports by other users, such as the one titled with 支部工作, must not be listed.
		assertFalse(shows(rows, "支部工作"));
		row.performClick();
		Activity detail = next(mine);
		waitFor("the report", () -> shows(detail.findViewById(R.id.tv_SiXiangHuiBao_Title), "预备党员"));
		// The work-report heading is hidden while tr3 holds no work content and is shown once the
		// edit stores some.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_GoZuoHuiBao_Title).getVisibility());

		detail.findViewById(R.id.ly_change).performClick();
		// Robolectric records the started intent instead of launching it, so the form is opened by
		// hand from that intent.
		Intent asked = shadowOf(detail).getNextStartedActivity();
		Activity form = open(asked);
		String title = fieldText(report("tr3"), "Title");
		// The form splits the stored title into the year spinner, the half-year spinner and the
		// remaining text; joined again they must give the stored title back.
		assertEquals(title, ((Spinner) form.findViewById(R.id.year)).getSelectedItem() + ""
				+ ((Spinner) form.findViewById(R.id.half_year)).getSelectedItem() + text(form, R.id.et_ZhiTongChe_title));
		String work = "补充工作汇报" + System.nanoTime();
		type(form, R.id.et_2, work);
		form.findViewById(R.id.ly_submit).performClick();
		waitFor("修改成功", () -> shows(form.getWindow().getDecorView(), "修改成功"));
		assertEquals(work, fieldText(report("tr3"), "WorkPostContent"));
		assertEquals(title, fieldText(report("tr3"), "Title"));

		// The form's result is delivered to the detail by hand, which then shows the new work
		// content and the title.
		shadowOf(detail).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(work, text(detail, R.id.tv_GoZuoHuiBao_Content));
		assertEquals(fieldText(report("tr3"), "Title"), text(detail, R.id.tv_SiXiangHuiBao_Title));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_GoZuoHuiBao_Title).getVisibility());
	}

	/** The server lets only the author change a report: anyone else gets its message and nothing changes. */
	@Test
	public void editingSomeoneElsesReportIsRefused() {
		login("zhaoliu", "123456");
		String before = fieldText(report("tr2"), "PostContent");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Direct_TrainActivity.class);
		// Flag "0" with the id of a report written by another user makes the submit an edit, which
		// the server refuses with its message.
		Activity form = open(intent.putExtra("flag", "0").putExtra("ThinkingReportId", "tr2").putExtra("title", "改")
				.putExtra("data", "2026-6-20").putExtra("content", "改写").putExtra("workContent", "改写"));
		form.findViewById(R.id.ly_submit).performClick();
		waitFor("the refusal", () -> "只能修改自己的思想汇报".equals(text(form, R.id.mErrorMsgTextView)));
		assertEquals(before, fieldText(report("tr2"), "PostContent"));
	}

	/** J34/J38 with a broken reply to the submit or the edit: the prompt closes and the form stays for another try. */
	@Test
	public void brokenSubmitOrEditReplyClosesThePrompt() {
		login("zhangsan", "123456");
		String[] paths = { "ThinkingReport/SubmitThinkingReport", "Users/ChangeMyThinkingReport" };
		for (int i = 0; i < paths.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Direct_TrainActivity.class);
			// Pass 0 pairs flag "1" with the submit path; pass 1 pairs flag "0" with the change
			// path.
			Activity form = open(intent.putExtra("flag", String.valueOf(1 - i)));
			for (int field : new int[] { R.id.et_ZhiTongChe_title, R.id.et_ZhiTongChe_data, R.id.et_1, R.id.et_2 }) {
				// The same text in all four fields passes every local check, the date field
				// included, so the request is actually sent.
				type(form, field, "2026-1-1");
			}
			View prompt = form.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
			// For the try block the backend returns unreadable text on that path, and hits counts
			// the requests it answered.
			try (Replies broken = Replies.garble(paths[i])) {
				form.findViewById(R.id.ly_submit).performClick();
				waitFor("the prompt closed", () -> broken.hits() > 0 && prompt.getVisibility() == View.GONE);
			}
			// The form stays open so the user can try again.
			assertFalse(form.isFinishing());
		}
	}

	/** J33: a pull-up after a failed first load ends at once. */
	@Test
	public void pullUpAfterAFailedFirstLoadEnds() {
		MainActivity main = login("zhangsan", "123456");
		try (Replies failed = Replies.garble("ThinkingReport/ThinkingReportRecord")) {
			// With the first load garbled, the helper pulls up and expects the pull to end without
			// fetching a page.
			TestSupport.pullUpEndsWithoutAPage(fromMenu(main, "思想汇报").getWindow().getDecorView(), failed);
		}
	}

	/** J33 past page 1: a broken page is asked for again, action.Fabulous reloads from page 1, a refusal ends as failed. */
	@Test
	public void reportListRetriesAFailedPageAndRefreshesFromPageOne() {
		JsonArray reports = Backend.data("reports.json").getAsJsonObject().getAsJsonArray("reports");
		List<JsonObject> added = new ArrayList<>();
		// Ten deep copies of tr3 under new ids make the data larger than one ten-row page; copies
		// are needed because report returns the live object held by the backend.
		for (int i = 0; i < 10; i++) {
			JsonObject r = report("tr3").deepCopy();
			r.addProperty("ThinkingReportId", "old" + i);
			r.addProperty("Title", "旧汇报" + i);
			reports.add(r);
			added.add(r);
		}
		try {
			Activity notes = fromMenu(login("zhangsan", "123456"), "思想汇报");
			ViewGroup rows = (ViewGroup) notes.findViewById(R.id.ly_NotesLinearLayout);
			View pull = notes.findViewById(R.id.mRefreshRelativeLayout);
			String newest = fieldText(reports.get(0).getAsJsonObject(), "Title");
			// The first page shows exactly ten rows.
			waitFor("page 1", () -> rows.getChildCount() == 10);
			try (Replies broken = Replies.garble("ThinkingReport/ThinkingReportRecord")) {
				// Scrolling to the bottom lets the upward drag below, from 300 to 50, start a
				// load-more rather than a refresh.
				notes.findViewById(R.id.mRefreshScrollView).scrollTo(0, rows.getHeight());
				drag(pull, 300, 50);
				waitFor("the failed page", () -> broken.hits() > 0
						&& text(pull, R.id.loadstate_tv).equals(notes.getString(R.string.load_fail)));
			}
			// Runs two seconds of delayed main-looper work so the failed footer has settled before
			// the next pull.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			drag(pull, 300, 50);
			// The retried page 2 brings the rows up to every stored report.
			waitFor("page 2", () -> rows.getChildCount() == reports.size());
			// The action.Fabulous broadcast makes the list reload from page 1, back to ten rows
			// with the newest report first.
			notes.sendBroadcast(new Intent("action.Fabulous"));
			waitFor("page 1 again", () -> rows.getChildCount() == 10 && shows(rows.getChildAt(0), newest));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Back at the top, the downward drag from 50 to 400 starts a refresh, which the
			// refusal turns into refresh_fail.
			notes.findViewById(R.id.mRefreshScrollView).scrollTo(0, 0);
			try (Replies refused = Replies.refuse("ThinkingReport/ThinkingReportRecord", "服务器忙")) {
				drag(pull, 50, 400);
				waitFor("the failed refresh", () -> refused.hits() > 0
						&& text(pull, R.id.state_tv).equals(notes.getString(R.string.refresh_fail)));
			}
		} finally {
			// Removes the added copies so later tests see the data as it was, even after a
			// failure.
			for (JsonObject r : added) {
				reports.remove(r);
			}
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	private static Activity detail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesDetailActivity.class);
		return open(intent.putExtra("ThinkingReportId", id));
	}

	/**
	 * Returns the live object held by the backend, so changes made through the app show up on the
	 * next read; a missing id fails the test with AssertionError.
	 */
	private static JsonObject report(String id) {
		for (JsonElement e : Backend.data("reports.json").getAsJsonObject().getAsJsonArray("reports")) {
			if (id.equals(e.getAsJsonObject().get("ThinkingReportId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no report " + id);
	}

	/**
	 * Returns null rather than failing so the caller can assert with its own message.
	 */
	private static JsonObject reportTitled(String title) {
		for (JsonElement e : Backend.data("reports.json").getAsJsonObject().getAsJsonArray("reports")) {
			if (title.equals(e.getAsJsonObject().get("Title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * A JSON null value yields the string "null" instead of throwing from getAsString.
	 */
	private static String fieldText(JsonObject o, String key) {
		return o.get(key).isJsonNull() ? "null" : o.get(key).getAsString();
	}

	/**
	 * The count is the size of the stored Likes array.
	 */
	private static int likes(String id) {
		return report(id).getAsJsonArray("Likes").size();
	}
}
