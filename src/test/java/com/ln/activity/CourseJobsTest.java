/*
 * Drives the app's course screens end to end under Robolectric against the stubbed backend: each
 * test logs in, reaches a course screen from the home menu or from an intent, and checks what the
 * lists, details, video player, rankings and search show. Small helpers search the live view tree
 * by visible text (find, row, findWebView), so tests reach rows without knowing their ids. The
 * stub classes supply expected data (Courses) and replace or watch single endpoints (Replies),
 * each scoped to a try-with-resources block. Clicks post work to the paused main looper, so tests
 * drain it with idle or idleFor between steps.
 */
package com.ln.activity;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fetch;
import static com.ln.TestSupport.fetchText;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForPullFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.ln.TestSupport;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.videoplayer.VideoPlayerActivity;
import com.ln.view.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stub.Backend;
import stub.Courses;
import stub.Replies;

/** Issue 7: online party school, course categories and lists, course details and study, my courses, video, rankings, course search. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	/**
	 * The decor view is the root of the whole window, so a search from it also reaches views
	 * outside the content layout.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static void idle() {
		// Runs every task already queued on the main looper; page switches and broadcasts that
		// clicks post only take effect after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible view showing exactly this text, or null. */
	private static View find(View v, String text) {
		// Hidden subtrees are skipped, so a text that sits on a GONE or INVISIBLE view, or beneath
		// one, yields null.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match exactly, not a substring; TextView subclasses such as buttons
		// and edit boxes also count.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth-first in child order, so when a text appears twice the first one in layout
			// order wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The course row (list_kecheng3) whose title is the course's name. */
	private static View row(View list, String name) {
		View title = find(list, name);
		// Climbs exactly two parents from the title view, so the title must sit two levels below
		// the row's root; any other nesting returns the wrong view.
		return title == null ? null : (View) title.getParent().getParent();
	}

	/** Logs in and opens 网上党校, the fifth cell of the home menu. */
	private static Activity onlineSchool(String account) {
		MainActivity main = login(account, "123456");
		ViewPager menu = (ViewPager) main.findViewById(R.id.viewpager);
		// The menu pages are filled after login, so the grid only exists once the pager has at
		// least one child.
		waitFor("the home menu", () -> menu.getChildCount() > 0);
		GridView grid = (GridView) menu.getChildAt(0);
		// Passes the cell view with position and id both 4, the same values the grid's item
		// listener gets from a real tap.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Activity online = next(main);
		assertTrue(online instanceof OnlineLessonActivity);
		return online;
	}

	private static Activity sorting() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.rl_HomePage_Sorting).performClick();
		Activity sorting = next(main);
		// Waiting for a type name makes sure the type list reply has been drawn before a test
		// clicks a type or year cell.
		waitFor("the course types", () -> shows(root(sorting), "组织工作"));
		return sorting;
	}

	@Test
	public void onlineSchoolShowsItsPagesSwitchesToAllCoursesAndOpensSearch() {
		Activity online = onlineSchool("zhangsan");
		ViewPager vp = (ViewPager) online.findViewById(R.id.vp);
		// Both pages must be filled: the types page and the all-courses page.
		waitFor("types and all courses", () -> shows(vp, "党章党规") && shows(vp, "党章学习导读"));
		assertEquals(0, vp.getCurrentItem());

		((View) find(vp, "全部课程").getParent()).performClick(); // ll2 of the types page sends action.All
		// The click sends the action.All broadcast; the pager only moves to page 1 after the
		// looper has delivered it.
		idle();
		assertEquals(1, vp.getCurrentItem());
		// The bottom radio group follows the pager, so moving to page 1 also checks rb2.
		assertEquals(R.id.rb2, ((android.widget.RadioGroup) online.findViewById(R.id.rg_menu)).getCheckedRadioButtonId());

		online.findViewById(R.id.ly_lesson_sousuo).performClick();
		assertTrue(next(online) instanceof SearchLessonActivity);
	}

	@Test
	public void sortingShowsTypesAndYearsAndOpensTheirCourses() {
		Activity sorting = sorting();
		// The expected current-year count comes from the stub courses, so the test holds in any
		// year; e.g. if three of c1 to c12 have this year as Year, tv1 must read 3.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		int current = 0;
		for (int i = 1; i <= 12; i++) {
			current += Courses.course("c" + i).get("Year").getAsInt() == thisYear ? 1 : 0;
		}
		// tv2 shows the total, which must equal the twelve stub courses.
		assertEquals("12", ((TextView) sorting.findViewById(R.id.tv2)).getText().toString());
		assertEquals(String.valueOf(current), ((TextView) sorting.findViewById(R.id.tv1)).getText().toString());

		((View) find(root(sorting), "组织工作").getParent()).performClick();
		Activity byType = next(sorting);
		// Opening a type's list finishes the sorting screen.
		assertTrue(sorting.isFinishing());
		waitFor("the type's courses", () -> shows(root(byType), "基层组织建设实务"));
		assertTrue(shows(root(byType), "党员发展工作流程"));
		assertFalse(shows(root(byType), "党章学习导读"));

		((View) find(root(sorting), "2025").getParent()).performClick();
		Activity byYear = next(sorting);
		// The year screen receives the year as an int extra named Year; -1 would mean it was
		// missing.
		assertEquals(2025, byYear.getIntent().getIntExtra("Year", -1));
		waitFor("the year's courses", () -> shows(root(byYear), "经济形势与政策"));
		// The 2025 list must hold exactly four rows.
		assertEquals(4, ((LinearLayout) byYear.findViewById(R.id.ly_lesson_mLinearLayout)).getChildCount());

		// ll2 starts the online school and also sends action.All, the same broadcast that selects
		// the all-courses page.
		sorting.findViewById(R.id.ll2).performClick();
		assertEquals(OnlineLessonActivity.class.getName(), shadowOf(sorting).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(shadowOf(sorting.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action.All".equals(i.getAction())));
	}

	@Test
	public void courseRowsShowNotStartedHalfDoneAndDone() {
		Activity sorting = sorting();
		((View) find(root(sorting), "2026").getParent()).performClick();
		Activity list = next(sorting);
		View rows = list.findViewById(R.id.ly_lesson_mLinearLayout);
		waitFor("the 2026 courses", () -> shows(rows, "党员发展工作流程"));

		View notStarted = row(rows, "党员发展工作流程");
		View half = row(rows, "理想信念教育专题");
		View done = row(rows, "党章学习导读");
		// The three row states: nothing done shows the start image with the ring hidden, part done
		// shows the ring alone, done shows the end image with the ring hidden.
		assertEquals(View.GONE, notStarted.findViewById(R.id.progressbar_jindu).getVisibility());
		ImageView start = (ImageView) notStarted.findViewById(R.id.iv_progressbar_jindu);
		assertEquals(R.drawable.startlearn, shadowOf(start.getDrawable()).getCreatedFromResId());
		CircleProgressView ring = (CircleProgressView) half.findViewById(R.id.progressbar_jindu);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// The ring carries the half-done course's progress of 50.
		assertEquals(50, ring.getProgress());
		assertEquals(View.GONE, half.findViewById(R.id.iv_progressbar_jindu).getVisibility());
		ImageView end = (ImageView) done.findViewById(R.id.iv_progressbar_jindu);
		assertEquals(R.drawable.endlearn, shadowOf(end.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, done.findViewById(R.id.progressbar_jindu).getVisibility());

		half.performClick();
		Activity detail = next(list);
		// The course id travels to the detail screen as the CourseId extra; c5 is the half-done
		// course.
		assertEquals("c5", detail.getIntent().getStringExtra("CourseId"));
	}

	@Test
	public void courseDetailsAndStudyingMarkTheCourseLearnt() throws Exception {
		Activity online = onlineSchool("sunqi");
		ViewPager vp = (ViewPager) online.findViewById(R.id.vp);
		waitFor("all courses", () -> shows(vp, "宣传工作方法"));
		row(vp, "宣传工作方法").performClick();
		Activity detail = next(online);
		waitFor("the course", () -> shows(root(detail), "做好新形势下的宣传工作。"));
		assertTrue(shows(root(detail), "本课程为非考试课程"));
		assertEquals(View.GONE, detail.findViewById(R.id.iv_test).getVisibility());
		// The course starts unlearnt for this user, so the later true can only come from the study
		// page.
		assertFalse(Courses.isLearnt("u6", "c9"));

		detail.findViewById(R.id.iv_study).performClick();
		Activity web = next(detail);
		// Robolectric's WebView records the URL without loading it, so the test fetches that URL
		// itself; that request is what marks the course learnt.
		String url = shadowOf(findWebView(root(web))).getLastLoadedUrl();
		assertEquals("http://app.example:72/HtmlView/LearnCourse?CourseId=c9&UserId=u6", url);
		assertTrue(fetchText(url).contains("宣传工作方法"));
		assertTrue(Courses.isLearnt("u6", "c9"));

		// The exam course is opened directly with only a CourseId extra, without going through a
		// list.
		Intent exam = new Intent(online, DetailLessonActivity.class).putExtra("CourseId", "c3");
		Activity examCourse = open(exam);
		waitFor("the exam course", () -> shows(root(examCourse), "本课程为考试课程"));
		ImageView test = (ImageView) examCourse.findViewById(R.id.iv_test);
		assertEquals(View.VISIBLE, test.getVisibility());
		assertEquals(R.drawable.startkaoshi_hei, shadowOf(test.getDrawable()).getCreatedFromResId());
		// An exam course shows an empty study-content text.
		assertEquals("", ((TextView) examCourse.findViewById(R.id.tv_xuexineirong)).getText().toString());
	}

	private static WebView findWebView(View v) {
		// Unlike find, visibility is ignored: the first WebView anywhere in the tree, depth-first,
		// is returned.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void myCoursesListsTheCoursesIStarted() {
		MainActivity main = login("zhangsan", "123456");
		// The tab switch needs the looper drained before the my-courses entry is clicked.
		main.findViewById(R.id.ly_main_Myself).performClick();
		idle();
		main.findViewById(R.id.ly_WoDekeCheng).performClick();
		Activity mine = next(main);
		View rows = mine.findViewById(R.id.ly_lesson_mLinearLayout);
		waitFor("my courses", () -> shows(rows, "党章学习导读") && shows(rows, "理想信念教育专题"));
		// Only courses the user has started are listed, so a not-started course must be absent.
		assertFalse(shows(rows, "党员发展工作流程"));
		row(rows, "理想信念教育专题").performClick();
		assertEquals("c5", next(mine).getIntent().getStringExtra("CourseId"));
	}

	/** Opens the player for a course, waits for its video info and taps play. */
	private static VideoView play(ActivityController<VideoPlayerActivity> c) {
		VideoPlayerActivity a = c.get();
		View playBtn = a.findViewById(R.id.play_btn);
		// The play button only gets its listener once the video info reply has arrived, so having
		// a listener is the ready signal.
		waitFor("the video info", playBtn::hasOnClickListeners);
		playBtn.performClick();
		// Tapping play hides the button and shows the player item.
		assertEquals(View.GONE, playBtn.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_player_item_1).getVisibility());
		return (VideoView) a.findViewById(R.id.video_view);
	}

	@Test
	public void videoResumesWhereTheUserStoppedAndStartsOverOnceLearnt() throws Exception {
		login("zhaoliu", "123456");
		Intent intent = new Intent().setClassName("com.ln.hearben", VideoPlayerActivity.class.getName())
				.putExtra("CourseId", "c10").putExtra("Title", "廉洁自律准则");
		// Built directly so the same intent can start three separate player instances one after
		// another.
		ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
				.setup();
		assertTrue(shows(root(first.get()), "廉洁自律准则"));
		VideoView view = play(first);
		ShadowVideoView video = shadowOf(view);
		assertEquals("http://app.example:72/video/c10.mp4", video.getVideoURIString());
		// A course never watched starts at position 0.
		assertEquals(0, view.getCurrentPosition());
		byte[] mp4 = fetch(video.getVideoURIString());
		// Bytes 4 to 7 of an MP4 file hold the ftyp box type, so this proves the video URL serves
		// a real MP4.
		assertEquals("ftyp", new String(mp4, 4, 4, StandardCharsets.US_ASCII));

		first.get().findViewById(R.id.expand).performClick();
		// expand and shrink switch the requested orientation between landscape and portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, first.get().getRequestedOrientation());
		first.get().findViewById(R.id.shrink).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, first.get().getRequestedOrientation());

		view.seekTo(245000); // watched up to 4:05
		// Pausing the activity is what sends the position; 245000 ms is 245 s, which the kept
		// record shows as 04:05.
		first.pause();
		waitFor("the position kept", () -> Courses.lastLearnt("u5") != null
				&& Courses.lastLearnt("u5").get("LastLocationFormat").getAsString().equals("上次学习到 04:05"));
		assertEquals("c10", Courses.lastLearnt("u5").get("CourseId").getAsString());
		// A partial watch keeps the position but does not mark the course learnt.
		assertFalse(Courses.isLearnt("u5", "c10"));

		ActivityController<VideoPlayerActivity> second = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
				.setup();
		VideoView resumed = play(second);
		// The second instance resumes at the saved 245000 ms.
		assertEquals(245000, resumed.getCurrentPosition());
		resumed.seekTo(600000); // to the end
		second.pause();
		// Pausing at 600000 ms marks the course learnt.
		waitFor("the course learnt", () -> Courses.isLearnt("u5", "c10"));

		ActivityController<VideoPlayerActivity> third = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
				.setup();
		// Once the course is learnt, a new player starts from 0 instead of the saved position.
		assertEquals(0, play(third).getCurrentPosition());
	}

	@Test
	public void rankingsAreComputedFromWhatUsersLearnt() throws Exception {
		fetch("http://app.example:72/HtmlView/LearnCourse?CourseId=c12&UserId=u5"); // 赵六 studies a course
		Activity online = onlineSchool("zhangsan");
		ViewPager vp = (ViewPager) online.findViewById(R.id.vp);
		// rb3 selects the pager's third page, index 2.
		online.findViewById(R.id.rb3).performClick();
		idle();
		assertEquals(2, vp.getCurrentItem());
		// The rankings block is two levels above its title text.
		View rankings = (View) find(vp, "学习排行").getParent().getParent();
		waitFor("the learning ranking", () -> shows(rankings, "NO.1"));
		View zhaoliu = (View) find(rankings, "赵六").getParent();
		// The count column must equal the stub's learnt-course count for that user, which includes
		// the course fetched at the start.
		assertEquals(String.valueOf(Courses.courseCount("u5")),
				((TextView) zhaoliu.findViewById(R.id.tv_tv4_item_Ranking2)).getText().toString());
		assertTrue(shows(zhaoliu, "第二党支部"));

		// The second tab switches the list to the sharing ranking; the looper is drained before
		// the new rows are awaited.
		find(rankings, "贡献排行").performClick();
		idle();
		waitFor("the sharing ranking", () -> find(rankings, "管理员") != null);
		View admin = (View) find(rankings, "管理员").getParent();
		// The admin must lead the sharing ranking.
		assertEquals("NO.1", ((TextView) admin.findViewById(R.id.tv_tv1_item_Ranking4)).getText().toString());
		assertEquals("7", ((TextView) admin.findViewById(R.id.tv_tv4_item_Ranking4)).getText().toString());
	}

	@Test
	public void searchFindsCoursesByNameRefusesEmptyAndShowsNothingFound() {
		Activity online = onlineSchool("zhangsan");
		online.findViewById(R.id.ly_lesson_sousuo).performClick();
		Activity search = next(online);
		EditText box = (EditText) search.findViewById(R.id.et_SouSuo);
		View rows = search.findViewById(R.id.ly_mLinearLayout);

		// Input of spaces alone counts as empty and brings up the prompt.
		box.setText("  ");
		search.findViewById(R.id.iv_search).performClick();
		assertTrue(shows(root(search), "请输入搜索内容"));

		box.setText("党史");
		search.findViewById(R.id.iv_search).performClick();
		waitFor("the found course", () -> shows(rows, "党史中的重要会议"));
		// Only one course matches this query, so there is exactly one row.
		assertEquals(1, ((ViewGroup) rows).getChildCount());
		row(rows, "党史中的重要会议").performClick();
		assertEquals("c6", next(search).getIntent().getStringExtra("CourseId"));

		// nanoTime makes the query unique, so no stub course can match it.
		String none = "量子" + System.nanoTime();
		box.setText(none);
		search.findViewById(R.id.iv_search).performClick();
		View nothing = search.findViewById(R.id.rl_shouye_sousuo_nothing);
		waitFor("nothing found", () -> nothing.getVisibility() == View.VISIBLE);
		// The empty view echoes the query in tv_info.
		assertEquals(none, ((TextView) search.findViewById(R.id.tv_info)).getText().toString());
	}

	/** A course list reply: one row per name, of totalPage pages. */
	private static Object coursePage(int totalPage, String... names) {
		// Every row gets the id c1 and no progress, so only the Name differs; TotalRecord is ten
		// per page, e.g. totalPage 3 gives 30.
		JsonArray list = new JsonArray();
		for (String name : names) {
			list.add(Backend.obj("CourseId", "c1", "Name", name, "Img", "", "TypeName", "", "Type", "", "LearnNum", "0",
					"IsLearn", "false", "CompletePercent", 0));
		}
		return Backend.ok(Backend.obj("TotalPage", totalPage, "TotalRecord", totalPage * 10, "dataList", list));
	}

	/** Pulls the list down to refresh while the replies answer, and waits until the indicator has finished. */
	private static void refreshWith(View pull, Replies replies) {
		// The hit count is read before the drag, so only a request made by this pull counts.
		int before = replies.hits();
		// Dragging from y 300 down to 900 is a pull-down, which asks for a refresh.
		drag(pull, 300, 900);
		waitFor("the refresh request", () -> replies.hits() > before);
		waitForPullFinished(pull);
		// Two seconds of looper time pass so tasks posted with a delay after the pull run before
		// the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void myCoursesLoadEveryPageOnceAndFinishEachPull() throws Exception {
		login("zhangsan", "123456");
		// The latch holds every reply until released, so the first page is still on its way when
		// the early pull-up is made.
		CountDownLatch first = new CountDownLatch(1);
		// A one-element array lets the reply lambda count how often page 2 was asked for.
		int[] garbled = { 0 };
		try (Replies mine = Replies.answer("Users/MyCourseList", req -> {
			int page = req.getInt("CurrentPage", 1);
			try {
				first.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// With page 2 and a count of 0 the reply is an HTML error and the count becomes 1; the
			// next page-2 request sees 1 and gets the page named 第2页.
			return page == 2 && garbled[0]++ == 0 ? Backend.html("error") : coursePage(3, "第" + page + "页");
		})) {
			Activity list = open(new Intent(RuntimeEnvironment.getApplication(), MyLessonActivity.class));
			View pull = list.findViewById(R.id.mRefreshRelativeLayout);
			ViewGroup rows = (ViewGroup) list.findViewById(R.id.ly_lesson_mLinearLayout);
			drag(pull, 900, 100); // a pull-up while the first page is on its way
			// Released only after the pull-up, so that pull-up overlapped the first load.
			first.countDown();
			waitFor("page 1", () -> shows(rows, "第1页"));
			waitForPullFinished(pull);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			drag(pull, 900, 100); // page 2 comes back garbled
			waitFor("the garbled page", () -> garbled[0] > 0);
			waitForPullFinished(pull);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			drag(pull, 900, 100);
			// Exactly two rows mean page 2 was asked for again after the garbled reply and page 1
			// was not added twice.
			waitFor("page 2", () -> rows.getChildCount() == 2);
			assertTrue(shows(rows.getChildAt(1), "第2页"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Ends with a refresh answered by an empty page, which must still finish the pull.
			try (Replies empty = Replies.emptyPage("Users/MyCourseList")) {
				refreshWith(pull, empty);
			}
		}
	}

	@Test
	public void allCoursesPageFinishesEachPullAndHidesTheEmptyViewForRows() {
		Activity online = onlineSchool("zhangsan");
		ViewPager vp = (ViewPager) online.findViewById(R.id.vp);
		waitFor("all courses", () -> shows(vp, "党章学习导读"));
		View rows = vp.findViewById(R.id.ly_lesson_mLinearLayout);
		// On the all-courses page the pull layout is two levels above the rows container.
		View pull = (View) rows.getParent().getParent();
		View nothing = vp.findViewById(R.id.rl_lesson_nothing);
		// A garbled reply and then an empty page must each finish the refresh.
		try (Replies garbled = Replies.garble("Course/CourseList")) {
			refreshWith(pull, garbled);
		}
		try (Replies empty = Replies.emptyPage("Course/CourseList")) {
			refreshWith(pull, empty);
		}
		// The empty page leaves the empty view showing; the next refresh has no override, so the
		// normal courses come back and must hide it again.
		assertEquals(View.VISIBLE, nothing.getVisibility());
		drag(pull, 300, 900);
		waitFor("the courses again", () -> shows(rows, "党章学习导读"));
		assertEquals(View.GONE, nothing.getVisibility());
	}

	@Test
	public void courseListFinishesARefusedOrEmptyPullAndHidesTheEmptyViewForRows() {
		Activity sorting = sorting();
		((View) find(root(sorting), "组织工作").getParent()).performClick();
		Activity byType = next(sorting);
		View rows = byType.findViewById(R.id.ly_lesson_mLinearLayout);
		waitFor("the type's courses", () -> shows(rows, "基层组织建设实务"));
		View pull = byType.findViewById(R.id.mRefreshRelativeLayout);
		// A refusal with a message and then an empty page must each finish the refresh.
		try (Replies refused = Replies.refuse("Course/CourseList", "暂无课程")) {
			refreshWith(pull, refused);
		}
		try (Replies empty = Replies.emptyPage("Course/CourseList")) {
			refreshWith(pull, empty);
		}
		assertEquals(View.VISIBLE, byType.findViewById(R.id.rl_lesson_nothing).getVisibility());
		drag(pull, 300, 900);
		waitFor("the courses again", () -> shows(rows, "基层组织建设实务"));
		assertEquals(View.GONE, byType.findViewById(R.id.rl_lesson_nothing).getVisibility());
	}

	/** 我的课程, a type's course list and 全部课程: a pull-up after a failed first load ends at once. */
	@Test
	public void pullUpAfterAFailedFirstLoadEnds() {
		login("zhangsan", "123456");
		// Each garble block covers the screens opened inside it, so the first load of every list
		// fails before its pull-up.
		try (Replies failed = Replies.garble("Users/MyCourseList")) {
			Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyLessonActivity.class));
			TestSupport.pullUpEndsWithoutAPage(root(mine), failed);
		}
		try (Replies failed = Replies.garble("Course/CourseList")) {
			Activity sorting = sorting();
			((View) find(root(sorting), "组织工作").getParent()).performClick();
			TestSupport.pullUpEndsWithoutAPage(root(next(sorting)), failed);
			// The all-courses page of a fresh online school, also opened while the course list is
			// garbled.
			ViewPager vp = (ViewPager) onlineSchool("zhangsan").findViewById(R.id.vp);
			waitFor("全部课程", () -> vp.findViewById(R.id.ly_lesson_mLinearLayout) != null);
			View page = vp.findViewById(R.id.ly_lesson_mLinearLayout);
			// Climbs to the pager's direct child, the whole page, so the helper searches that page
			// only.
			while (page.getParent() != vp) {
				page = (View) page.getParent();
			}
			TestSupport.pullUpEndsWithoutAPage(page, failed);
		}
	}

	@Test
	public void currentYearCellDoesNothingBeforeTheTypesHaveLoaded() {
		// Refusing the type list leaves the types page without data.
		try (Replies types = Replies.refuse("Course/CourseTypeList", "加载失败")) {
			Activity online = onlineSchool("zhangsan");
			View page = online.findViewById(R.id.ll1);
			// Climbs to the page that is a direct child of the pager.
			while (!(page.getParent() instanceof ViewPager)) {
				page = (View) page.getParent();
			}
			View classes = page;
			// Waits until the refusal has been requested and the loading text is gone.
			waitFor("the refused types", () -> types.hits() > 0 && !shows(classes, "正在加载"));
			online.findViewById(R.id.ll1).performClick();
			// Without loaded types the current-year cell starts nothing.
			assertNull(shadowOf(online).getNextStartedActivity());
		}
	}

	@Test
	public void searchStartsEachQueryOnItsFirstPageAndFinishesARefusedPull() {
		login("zhangsan", "123456");
		boolean[] refuse = { false };
		// Each reply names its one row by query plus page number, e.g. 甲 on page 1 gives 甲1, so
		// the rows show which page of which query was asked for.
		try (Replies found = Replies.answer("Course/SerachCourseList", req -> refuse[0] ? Backend.fail("没有找到相关课程")
				: coursePage(2, req.get("Name") + req.get("CurrentPage")))) {
			Activity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchLessonActivity.class));
			EditText box = (EditText) search.findViewById(R.id.et_SouSuo);
			ViewGroup rows = (ViewGroup) search.findViewById(R.id.ly_mLinearLayout);
			View pull = search.findViewById(R.id.mRefreshRelativeLayout);
			box.setText("甲");
			search.findViewById(R.id.iv_search).performClick();
			waitFor("page 1", () -> shows(rows, "甲1"));
			drag(pull, 900, 100);
			waitFor("page 2", () -> shows(rows, "甲2"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

			box.setText("乙");
			search.findViewById(R.id.iv_search).performClick();
			waitFor("the new query", () -> shows(rows, "乙"));
			// A new query leaves only 乙1, so the page counter went back to 1 and the old rows were
			// cleared.
			assertEquals(1, rows.getChildCount());
			assertTrue(shows(rows, "乙1"));

			// From here every search reply is a refusal; the refresh must still finish.
			refuse[0] = true;
			refreshWith(pull, found);
		}
	}

	@Test
	public void videoLeftBeforePlayingRecordsNoStudy() {
		login("sunqi", "123456");
		// The reply callback may run off the test thread, so a copy-on-write list collects the
		// start times.
		List<String> starts = new CopyOnWriteArrayList<>();
		try (Replies post = Replies.answer("Course/PostVideoInfo", req -> {
			starts.add(req.get("StartDateTime"));
			return Backend.ok("提交成功", null);
		})) {
			Intent intent = new Intent().setClassName("com.ln.hearben", VideoPlayerActivity.class.getName())
					.putExtra("CourseId", "c9").putExtra("Title", "宣传工作方法");
			ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
					.setup();
			waitFor("the video info", c.get().findViewById(R.id.play_btn)::hasOnClickListeners);
			// Pausing and resuming before play must not leave the start time unset when the
			// progress is sent.
			c.pause().resume();
			play(c);
			c.pause();
			waitFor("the progress sent", () -> !starts.isEmpty());
			// A start time that reads null would mean the study was sent without one.
			assertFalse(starts.toString(), starts.contains("null"));
		}
	}
}
