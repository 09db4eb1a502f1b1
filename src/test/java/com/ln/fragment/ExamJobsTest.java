/*
 * Walks the exam tab, the paper screens, the result screen and the exam history under Robolectric
 * against the stub backend, checking both the views and the exam and paper records in Exams.
 * examTab logs in and waits for the exam grid, and detail finds a cell's action label by course
 * name. page, go, choose and fill drive TestOfPartyActivity2's pager one question page at a time.
 * Tests that add papers restore Exams in a finally block, and Replies limits changed answers to
 * try-with-resources.
 */
package com.ln.fragment;

import static com.ln.TestSupport.imageResource;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ln.activity.MyTestActivity;
import com.ln.activity.TestOfPartyActivity;
import com.ln.activity.TestOfPartyActivity2;
import com.ln.activity.TestResultsActivity;
import com.ln.data.QuestionAnswerBean;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.Backend;
import stub.Exams;
import stub.Replies;

/** Jobs J29-J32: the exam tab, taking a paper, the score and the retake, the exam history. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	/** J29: each cell acts by its ExamState; 考试合格 opens the score, 开始考试 a paper. */
	@Test
	public void examTabActsByState() {
		MainActivity main = examTab("lisi");
		assertEquals("补考", detail(main, "党章学习导读").getText().toString());
		assertEquals("开始考试", detail(main, "新时代党的建设总要求").getText().toString());

		// A passed course opens the result screen with its stored score and a hidden retake
		// button, not a new paper.
		detail(main, "党内法规基础知识").performClick();
		Activity result = next(main);
		assertEquals(TestResultsActivity.class, result.getClass());
		waitFor("the score", () -> text(result, R.id.tv_test_result_DeFen).equals("100"));
		assertEquals("李四", text(result, R.id.tv_test_result_XingMing));
		assertEquals("4", text(result, R.id.tv_test_result_ShiTiZonShu));
		assertEquals(R.drawable.pass, imageResource(result, R.id.iv_test_result_isPass));
		assertEquals(View.GONE, result.findViewById(R.id.iv_test_result_reTest).getVisibility());

		detail(main, "新时代党的建设总要求").performClick();
		Activity exam = next(main);
		// The start label opens a paper for course c3; the counter 1/3 shows it has three
		// questions.
		assertEquals("c3", exam.getIntent().getStringExtra("CourseId"));
		waitFor("the paper", () -> text(exam, R.id.tv_Ye).equals("1/3"));
	}

	/** J29: a course still being learnt opens its learning page. */
	@Test
	public void learningCellOpensTheCoursePage() {
		MainActivity main = examTab("admin");
		TextView cell = detail(main, "党章学习导读");
		assertEquals("正在学习", cell.getText().toString());
		cell.performClick();
		// getNextStartedActivity reads the intent without launching the screen, so the learning
		// page is checked only by class and extras.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("c1", started.getStringExtra("CourseId"));
		assertEquals("课程学习", started.getStringExtra("Name"));
	}

	/** J30 + J31: answer each question (with the empty-answer toasts and the counter), submit, see the pass. */
	@Test
	public void takeAPaperAndPass() {
		MainActivity main = examTab("zhangsan");
		detail(main, "党章学习导读").performClick();
		TestOfPartyActivity2 exam = (TestOfPartyActivity2) next(main);
		waitFor("the paper", () -> text(exam, R.id.tv_Ye).equals("1/5"));
		String id = Exams.exam("u1", "c1").get("ExaminationId").getAsString();
		// This answers object in the stub gains one key per question id as answers are confirmed.
		JsonObject answers = Exams.paper(id).getAsJsonObject("Answers");

		// Confirming with nothing chosen only gives a toast.
		page(exam, 0).findViewById(R.id.iv_test_commit).performClick();
		assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
		choose(exam, 0, "实现共产主义");
		assertEquals("回答正确！", text(page(exam, 0), R.id.tv_flag_rightKey));
		waitFor("the answer kept", () -> answers.has("c1q1"));

		go(exam, 1, "2/5");
		choose(exam, 1, "党的全国代表大会和它所产生的中央委员会");
		go(exam, 2, "3/5");
		// The third question is answered wrongly on purpose. The right answer is shown, its stored
		// IsCorrect is 0, and four right out of five goes with the expected 80.
		choose(exam, 2, "错误");
		assertEquals("正确", text(page(exam, 2), R.id.tv_test_rightKey));
		go(exam, 3, "4/5");
		page(exam, 3).findViewById(R.id.iv_test_tiankong).performClick();
		assertEquals("请先输入答案", ShadowToast.getTextOfLatestToast());
		fill(exam, 3, "五");
		assertEquals("回答正确！", text(page(exam, 3), R.id.tv_test_tiankong_flag_rightKey));
		go(exam, 4, "5/5");
		fill(exam, 4, "党费");
		waitFor("all answers kept", () -> answers.size() == 5);
		assertEquals("0", answers.getAsJsonObject("c1q3").get("IsCorrect").getAsString());

		// With all five questions answered, the dialog asks plainly; with some left, it warns
		// first, as the next test shows.
		exam.findViewById(R.id.ly_JiaoJuan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否提交试卷", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
		dialog.findViewById(R.id.tv_yes).performClick();
		Activity result = next(exam);
		assertTrue(exam.isFinishing());
		waitFor("the score", () -> text(result, R.id.tv_test_result_DeFen).equals("80"));
		assertEquals(R.drawable.pass, imageResource(result, R.id.iv_test_result_isPass));
		assertEquals("4", Exams.exam("u1", "c1").get("ExamState").getAsString());
		assertTrue(Exams.paper(id).get("Submitted").getAsBoolean());

		// Returning from the result reloads the tab, and the course's label must turn to 考试合格.
		result.findViewById(R.id.ly_test_result_return).performClick();
		waitFor("the exam tab reloaded", () -> grid(main) != null && detail(main, "党章学习导读").getText().toString()
				.equals("考试合格"));
	}

	/** J30 + J31: a wrong answer shows the right one; submitting with questions left fails; the retake is a new paper. */
	@Test
	public void failedPaperOffersTheRetake() {
		MainActivity main = examTab("lisi");
		detail(main, "党章学习导读").performClick();
		TestOfPartyActivity2 exam = (TestOfPartyActivity2) next(main);
		waitFor("the paper", () -> text(exam, R.id.tv_Ye).equals("1/5"));
		String id = Exams.exam("u2", "c1").get("ExaminationId").getAsString();

		// A wrong choice shows the verdict and the right option's text on the same page.
		choose(exam, 0, "全面建成小康社会");
		assertEquals("回答错误 ！    正确答案：", text(page(exam, 0), R.id.tv_flag_rightKey));
		assertEquals("实现共产主义", text(page(exam, 0), R.id.tv_test_rightKey));
		waitFor("the answer kept", () -> Exams.paper(id).getAsJsonObject("Answers").has("c1q1"));

		// Only one of five questions is answered, so the dialog text carries the unfinished
		// warning; submitting gives 0 and the nopass drawable.
		exam.findViewById(R.id.ly_JiaoJuan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您还有试题未完成 是否提交试卷", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText()
				.toString());
		dialog.findViewById(R.id.tv_yes).performClick();
		Activity result = next(exam);
		waitFor("the score", () -> text(result, R.id.tv_test_result_DeFen).equals("0"));
		assertEquals(R.drawable.nopass, imageResource(result, R.id.iv_test_result_isPass));
		assertEquals("3", Exams.exam("u2", "c1").get("ExamState").getAsString());

		View retake = result.findViewById(R.id.iv_test_result_reTest);
		assertEquals(View.VISIBLE, retake.getVisibility());
		// The retake button finishes the result screen and opens a paper with a new ExaminationId
		// for the same user and course.
		retake.performClick();
		Activity again = next(result);
		assertTrue(result.isFinishing());
		waitFor("the new paper", () -> text(again, R.id.tv_Ye).equals("1/5"));
		assertNotEquals(id, Exams.exam("u2", "c1").get("ExaminationId").getAsString());
	}

	/** J32: the exam history lists the user's papers with their scores. */
	@Test
	public void examHistoryListsMyPapers() {
		login("lisi", "123456");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : Exams.papers()) {
			if (e.getAsJsonObject().get("UserId").getAsString().equals("u2")) {
				// add(0, …) reverses the store order, so the first row must show the user's last
				// stored paper.
				mine.add(0, e.getAsJsonObject());
			}
		}
		Activity history = open(new Intent(RuntimeEnvironment.getApplication(), MyTestActivity.class));
		ViewGroup rows = (ViewGroup) history.findViewById(R.id.ly_test_mLinearLayout);
		waitFor("the rows", () -> rows.getChildCount() == mine.size());
		for (int i = 0; i < mine.size(); i++) {
			JsonElement score = mine.get(i).get("Score");
			// A JSON null score must show as empty text.
			assertEquals(score.isJsonNull() ? "" : score.getAsString(), text(rows.getChildAt(i), R.id.tv_test_Point));
			assertEquals(mine.get(i).get("CreatedDateTime").getAsString(), text(rows.getChildAt(i), R.id.tv_test_Data));
		}
		assertTrue(shows(rows, "党内法规基础知识 考试"));
	}

	/** J30 + J31: an empty paper opens without a crash, and a garbled submission reply closes the prompt. */
	@Test
	public void emptyPaperAndGarbledSubmissionLeaveNoStuckScreen() {
		login("zhangsan", "123456");
		// Both replies are limited to the try block: BuildExam answers an empty question list and
		// SubmitExamination a garbled body, for each paper screen in turn.
		try (Replies paper = Replies.answer("Examination/BuildExam", req -> Backend.ok(new JsonArray()));
				Replies submit = Replies.garble("Examination/SubmitExamination")) {
			for (Class<?> screen : new Class<?>[] { TestOfPartyActivity2.class, TestOfPartyActivity.class }) {
				// The hit count before opening lets the wait tell this screen's paper request from
				// the previous loop's.
				int loads = paper.hits();
				Activity exam = open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CourseId", "c1"));
				View root = exam.getWindow().getDecorView();
				waitFor("the empty paper", () -> paper.hits() > loads && !shows(root, "正在加载"));
				int before = submit.hits();
				exam.findViewById(R.id.ly_JiaoJuan).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
				// The submitting prompt shows right after confirming and must be gone once the
				// garbled reply has been handled.
				assertTrue(shows(root, "正在交卷"));
				waitFor("the prompt closed on " + screen.getSimpleName(), () -> submit.hits() > before && !shows(root, "正在交卷"));
			}
		}
	}

	/** J30: a page shown again keeps the fill-in answer and its verdict; a reused option row shows its own option. */
	@Test
	public void pagesShownAgainKeepTheirAnswerAndOptionTexts() {
		login("lisi", "123456");
		JsonObject own = Exams.exam("u2", "c1");
		String before = own.get("ExaminationId").getAsString();
		// The finally block removes any papers added past this count and puts back the exam's
		// original id.
		int papers = Exams.papers().size();
		try {
			TestOfPartyActivity2 exam = (TestOfPartyActivity2) open(new Intent(RuntimeEnvironment.getApplication(),
					TestOfPartyActivity2.class).putExtra("CourseId", "c1"));
			waitFor("the paper", () -> text(exam, R.id.tv_Ye).equals("1/5"));
			ListView options = (ListView) page(exam, 0).findViewById(R.id.lv);
			waitFor("the options", () -> options.getChildCount() > 1);
			// Passes row 0's view as the convert view for item 1, as a recycling list does; the
			// reused row must show item 1's text, not row 0's.
			View reused = options.getAdapter().getView(1, options.getChildAt(0), options);
			assertEquals(((QuestionAnswerBean) options.getAdapter().getItem(1)).getContent(), text(reused,
					R.id.tv_test_select));

			JsonObject answers = Exams.paper(own.get("ExaminationId").getAsString()).getAsJsonObject("Answers");
			go(exam, 3, "4/5");
			fill(exam, 3, "五");
			waitFor("the answer kept", () -> answers.size() == 1);
			// Going to page 0 and back to 3 must keep both the typed answer and its verdict.
			go(exam, 0, "1/5");
			go(exam, 3, "4/5");
			assertEquals("五", text(page(exam, 3), R.id.et_test_tiankong));
			assertEquals("回答正确！", text(page(exam, 3), R.id.tv_test_tiankong_flag_rightKey));
		} finally {
			while (Exams.papers().size() > papers) {
				Exams.papers().remove(papers);
			}
			own.addProperty("ExaminationId", before);
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	private static MainActivity examTab(String account) {
		// admin has its own password; every other seeded account uses the same one.
		MainActivity main = login(account, account.equals("admin") ? "admin123" : "123456");
		main.findViewById(R.id.ly_main_Test).performClick();
		waitFor("the exam cells", () -> grid(main) != null);
		return main;
	}

	/** The exam grid of the exam tab that is shown, once its cells are laid out. */
	private static GridView grid(MainActivity main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			GridView grid = (GridView) content.getChildAt(i).findViewById(R.id.gview);
			// A grid counts only once it has one child per adapter item and at least one; until
			// then the result is null, and detail relies on examTab's wait having passed.
			if (grid != null && content.getChildAt(i).getVisibility() == View.VISIBLE && grid.getAdapter() != null
					&& grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > 0) {
				return grid;
			}
		}
		return null;
	}

	/** The tv_detail of the exam cell that shows the course's name. */
	private static TextView detail(MainActivity main, String course) {
		GridView grid = grid(main);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (shows(grid.getChildAt(i), course)) {
				return (TextView) grid.getChildAt(i).findViewById(R.id.tv_detail);
			}
		}
		// A missing course fails with its name rather than a null dereference.
		throw new AssertionError("no exam cell " + course);
	}

	private static View page(TestOfPartyActivity2 exam, int i) {
		ViewPager pager = (ViewPager) exam.findViewById(R.id.mViewPager);
		// The fragment's view is null until the pager has built that page, which go waits for.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** Swipes to page i, as the pager does it, and checks the counter. */
	private static void go(TestOfPartyActivity2 exam, int i, String counter) {
		((ViewPager) exam.findViewById(R.id.mViewPager)).setCurrentItem(i, false);
		// The wait needs the page's view and the counter, since setCurrentItem without smooth
		// scrolling jumps there directly.
		waitFor("page " + counter, () -> page(exam, i) != null && text(exam, R.id.tv_Ye).equals(counter));
	}

	/** Picks the option with this text on a choice page and confirms it. */
	private static void choose(TestOfPartyActivity2 exam, int i, String option) {
		ListView options = (ListView) page(exam, i).findViewById(R.id.lv);
		// Waits until every option has a row, so the match below sees each one.
		waitFor("the options", () -> options.getChildCount() == options.getAdapter().getCount());
		for (int r = 0; r < options.getChildCount(); r++) {
			// Every row showing the text is clicked; the chosen one then turns opaque red,
			// 0xFFFF0000, which the wait checks before confirming.
			if (shows(options.getChildAt(r), option)) {
				options.getChildAt(r).findViewById(R.id.ly_select_item).performClick();
			}
		}
		waitFor("the choice", () -> {
			for (int r = 0; r < options.getChildCount(); r++) {
				if (shows(options.getChildAt(r), option)) {
					return ((TextView) options.getChildAt(r).findViewById(R.id.tv_test_select))
							.getCurrentTextColor() == 0xFFFF0000;
				}
			}
			return false;
		});
		page(exam, i).findViewById(R.id.iv_test_commit).performClick();
	}

	/** Types the answer on a fill-in page and confirms it. */
	private static void fill(TestOfPartyActivity2 exam, int i, String answer) {
		((EditText) page(exam, i).findViewById(R.id.et_test_tiankong)).setText(answer);
		// No wait follows the confirm, so callers assert the verdict straight after.
		page(exam, i).findViewById(R.id.iv_test_tiankong).performClick();
	}
}
