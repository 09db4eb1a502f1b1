/*
 * Robolectric tests that walk the pairing screens from login, through the menu or the Me tab, and
 * check what the views show against the JSON data the Backend holds. Tests reach the screens with
 * the TestSupport helpers, read grid cells by building adapter views, and change a backend path
 * with Replies for the length of a try-with-resources block. State shared between tests lives in
 * static fields of Basic and the page classes, which leaveConnections resets after each one.
 * Latches hold replies back so a test can leave a screen or press again while a request is still
 * in flight.
 */
package com.ln.activity;

import static com.ln.TestSupport.drag;
import static com.ln.TestSupport.fromMe;
import static com.ln.TestSupport.fromMenu;
import static com.ln.TestSupport.login;
import static com.ln.TestSupport.next;
import static com.ln.TestSupport.open;
import static com.ln.TestSupport.pullWith;
import static com.ln.TestSupport.refreshEndsOnEveryReply;
import static com.ln.TestSupport.rowOf;
import static com.ln.TestSupport.shows;
import static com.ln.TestSupport.text;
import static com.ln.TestSupport.type;
import static com.ln.TestSupport.waitFor;
import static com.ln.TestSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ln.common.CommPager;
import com.ln.commonpages.MyBeiJeiDuiPage;
import com.ln.commonpages.MyJeiDuiPage;
import com.ln.commonpages.NoPartyPage;
import com.ln.commonpages.PartyPage;
import com.ln.data.Basic;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import stub.Accounts;
import stub.Backend;
import stub.Replies;

/** Jobs J40-J48: pairing lists, the organisation filter, pairing targets and records, my pairings, and the threads. */
@RunWith(RobolectricTestRunner.class)
public class PairingJobsTest {

	/** What leaving ConnectionActivity does, also when a test stops inside it. */
	@After
	public void leaveConnections() {
		// Runs after every test, even one that stops inside the connection screen, so one test's
		// page lists and admin flag never carry into the next.
		PartyPage.Clear();
		NoPartyPage.Clear();
		Basic.IsOrganization = false;
	}

	/** J40: the party and non-party lists of the user's own organisation, with pairing counts; no filter for a member. */
	@Test
	public void listsShowTheOwnOrganisation() {
		// A member logs in, so the organisation filter row rl_admin stays hidden;
		// administratorFiltersByOrganisation checks the opposite case.
		Activity conn = fromMenu(login("zhangsan", "123456"), "结对联系");
		assertEquals(View.INVISIBLE, conn.findViewById(R.id.rl_admin).getVisibility());
		// The grid fills from a backend reply, so the test waits for a known name before it reads
		// the list.
		waitFor("the party grid", () -> names(conn, PartyPage.class).contains("张三"));
		List<String> party = names(conn, PartyPage.class);
		assertTrue(party.contains("李四") && party.contains("管理员"));
		assertFalse(party.contains("王五") || party.contains("孙七"));
		// The expected count comes from pairedBy, which counts the user's entries in pairing.json,
		// so the test follows the data file rather than a fixed number.
		assertTrue(shows(cell(conn, PartyPage.class, "张三"), String.valueOf(pairedBy("u1"))));

		// rb2 switches to the non-party tab, which loads its own grid from a separate path.
		conn.findViewById(R.id.rb2).performClick();
		waitFor("the non-party grid", () -> names(conn, NoPartyPage.class).contains("孙七"));
		assertFalse(names(conn, NoPartyPage.class).contains("赵六"));
		// rl_return finishes the screen, which the assertion detects through isFinishing.
		conn.findViewById(R.id.rl_return).performClick();
		assertTrue(conn.isFinishing());
	}

	/** J40: an organisation of 35 members: pull-up loads page 2, and the grid lays out every cell within the scroll. */
	@Test
	public void pullUpLoadsTheSecondPageIntoReach() {
		// The users array is the live, shared account data, so each edit here changes what login
		// and the lists see until the finally block removes it.
		JsonArray users = Accounts.root().getAsJsonArray("users");
		List<JsonObject> added = new ArrayList<>();
		// 32 copies plus the three party members the list already holds give 35 rows: 20 on page 1
		// and 15 on page 2.
		for (int i = 0; i < 32; i++) {
			// deepCopy keeps u4 itself unchanged; each copy gets its own UserId, Account and name
			// so the rows can be told apart.
			JsonObject u = Accounts.user("u4").deepCopy();
			u.addProperty("UserId", "t" + i);
			u.addProperty("Account", "t" + i);
			u.addProperty("Name", "成员" + i);
			users.add(u);
			added.add(u);
		}
		try {
			Activity conn = fromMenu(login("zhangsan", "123456"), "结对联系");
			// Page 1 holds 20 rows, so the grid reaches this size before any pull.
			waitFor("page 1", () -> names(conn, PartyPage.class).size() == 20);
			GridView grid = grid(conn, PartyPage.class);
			// The grid sits two levels below its ScrollView, and the ScrollView's parent is the
			// pull layout that the drag acts on.
			ScrollView scroll = (ScrollView) grid.getParent().getParent();
			// Scrolling to the end of the content first makes the drag that follows count as a
			// pull-up that loads more, not as a refresh.
			scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
			drag((View) scroll.getParent(), 300, 50);
			waitFor("page 2", () -> names(conn, PartyPage.class).size() == 35);
			// 35 children means the grid laid out every cell, not only those in view, so it must
			// span its full height inside the ScrollView.
			waitFor("every cell laid out", () -> grid.getChildCount() == 35);
			View last = grid.getChildAt(34);
			// The added members are appended last, as 成员0 to 成员31, so position 34 holds 成员31.
			assertEquals("成员31", text(last, R.id.tv_Namer));
			// The last cell's bottom, offset by the grid's top, must fall within the scroll
			// content's height; otherwise it could never be scrolled into view.
			assertTrue(grid.getTop() + last.getBottom() <= scroll.getChildAt(0).getHeight());
		} finally {
			// Removing the copies restores the shared account data even when an assertion fails.
			for (JsonObject u : added) {
				users.remove(u);
			}
		}
	}

	/** The party grid: a refresh ends its pull on a refusal, bad text and an empty page; a failed load-more asks for its page again. */
	@Test
	public void partyGridEndsItsPullOnEveryReply() {
		Activity conn = fromMenu(login("zhangsan", "123456"), "结对联系");
		waitFor("the party grid", () -> names(conn, PartyPage.class).contains("张三"));
		// Three steps up from the grid reach the pull layout, one level above the ScrollView used
		// in the previous test.
		View pull = (View) grid(conn, PartyPage.class).getParent().getParent().getParent();
		String path = "PartyPairing/PartyPairingList";
		// Checks that a refresh ends its pull on a refusal, on bad text and on an empty page.
		refreshEndsOnEveryReply(pull, path);
		// pullWith returns the status text the pull shows. The refresh loads page 1, which
		// pageOfTwo answers with 成员1.
		assertEquals("刷新成功", pullWith(pull, pageOfTwo(path, true), 300, 900));
		// A garbled load-more shows 加载失败 and must not advance the page counter.
		assertEquals("加载失败", pullWith(pull, Replies.garble(path), 400, -200));
		assertEquals("加载成功", pullWith(pull, pageOfTwo(path, true), 400, -200));
		// Only two rows remain: 成员1 from the refresh and 成员2 from the retry. This proves the retry
		// asked for page 2 again rather than page 3.
		assertEquals(Arrays.asList("成员1", "成员2"), names(conn, PartyPage.class));
	}

	/** The non-party grid: a refresh ends its pull on a refusal, bad text and an empty page, a load-more on a null list. */
	@Test
	public void nonPartyGridEndsItsPullOnEveryReply() {
		Activity conn = fromMenu(login("zhangsan", "123456"), "结对联系");
		conn.findViewById(R.id.rb2).performClick();
		waitFor("the non-party grid", () -> names(conn, NoPartyPage.class).contains("孙七"));
		View pull = (View) grid(conn, NoPartyPage.class).getParent().getParent().getParent();
		String path = "PartyPairing/NonPartyPairingList";
		// Same refresh checks as the party grid, run against the non-party path.
		refreshEndsOnEveryReply(pull, path);
		assertEquals("刷新成功", pullWith(pull, pageOfTwo(path, true), 300, 900));
		// A load-more answered with a null dataList still reports 加载成功 but adds no row, so only
		// 成员1 from the refresh remains.
		assertEquals("加载成功", pullWith(pull, pageOfTwo(path, false), 400, -200));
		assertEquals(Arrays.asList("成员1"), names(conn, NoPartyPage.class));
	}

	/** J41: a super administrator sees everyone, opens the organisation drawer and picks one; both lists reload for it. */
	@Test
	public void administratorFiltersByOrganisation() {
		Activity conn = fromMenu(login("admin", "admin123"), "结对联系");
		// An administrator sees the filter row and, before any filter, members of every
		// organisation.
		assertEquals(View.VISIBLE, conn.findViewById(R.id.rl_admin).getVisibility());
		waitFor("everyone", () -> names(conn, PartyPage.class).contains("王五") && names(conn, PartyPage.class)
				.contains("张三"));
		ListView lv = (ListView) conn.findViewById(R.id.lv);
		// The organisation list loads asynchronously; two entries are expected.
		waitFor("the organisations", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		conn.findViewById(R.id.rl_admin).performClick();

		// The item view is built straight from the adapter, so the drawer need not finish laying
		// out before the click.
		View org2 = lv.getAdapter().getView(1, null, lv);
		assertTrue(shows(org2, "二支部"));
		// Picking an organisation sets the static Basic.ListPartyOrganizationId, which both pages
		// read when they reload.
		org2.findViewById(R.id.tv).performClick();
		assertEquals("org2", Basic.ListPartyOrganizationId);
		waitFor("org2's members", () -> names(conn, PartyPage.class).contains("王五")
				&& !names(conn, PartyPage.class).contains("张三"));
		// The non-party tab must also show org2's people and drop those of the other organisation.
		conn.findViewById(R.id.rb2).performClick();
		waitFor("org2's others", () -> names(conn, NoPartyPage.class).contains("赵六"));
		assertFalse(names(conn, NoPartyPage.class).contains("孙七"));
	}

	/** J42: a cell opens that person's pairing targets; the message entry shows only on the user's own. */
	@Test
	public void cellOpensThePersonsTargets() {
		Activity conn = fromMenu(login("zhangsan", "123456"), "结对联系");
		waitFor("the party grid", () -> names(conn, PartyPage.class).contains("李四"));
		cell(conn, PartyPage.class, "李四").performClick();
		// next returns the activity the connection screen started for the clicked cell.
		Activity other = next(conn);
		View row = waitForRow((ViewGroup) other.findViewById(R.id.ly_activity_mLinearLayout), "张三");
		// When the targets belong to someone else, the message entry stays invisible.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ly_Message).getVisibility());

		cell(conn, PartyPage.class, "张三").performClick();
		Activity own = next(conn);
		ViewGroup rows = (ViewGroup) own.findViewById(R.id.ly_activity_mLinearLayout);
		View sun = waitForRow(rows, "孙七");
		// A target row shows gender, the number shown on the row and the pairing date, all from
		// the backend data.
		assertTrue(shows(sun, "男") && shows(sun, "1003") && shows(sun, "2025-03-01"));
		assertNotNull(rowOf(rows, "王五"));
		assertEquals(View.VISIBLE, sun.findViewById(R.id.ly_Message).getVisibility());
	}

	/** J43: a target opens the pairing with both people, its type and its records, newest first. */
	@Test
	public void targetOpensThePairingWithItsRecords() {
		login("zhangsan", "123456");
		// targets opens the screen directly with the user's id, without going through the grid.
		Activity targets = targets("u1");
		waitForRow((ViewGroup) targets.findViewById(R.id.ly_activity_mLinearLayout), "孙七").performClick();
		Activity detail = next(targets);
		ViewGroup records = (ViewGroup) detail.findViewById(R.id.ly_LinearLayout);
		// The two records arrive asynchronously; the first row is the newest one, so its quarter
		// label is checked at index 0.
		waitFor("the records", () -> records.getChildCount() == 2);
		assertEquals("张三", text(detail, R.id.tv_ConDetail_JieDuiRen));
		assertEquals("孙七", text(detail, R.id.tv_ConDetail_JieDuiren_h));
		assertEquals("本科", text(detail, R.id.tv_ConDetail_XueLi_h));
		assertEquals("2025-03-01", text(detail, R.id.tv_JieDuiRiQi));
		assertEquals("2026-第1季度", text(records.getChildAt(0), R.id.tv_ConDetail_JiDu));
		assertEquals("第三季度谈心谈话", text(records.getChildAt(1), R.id.tv_ConDetail_title));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_mm).getVisibility());
	}

	/** J44: a record's title opens the record; an empty problem shows 暂无. */
	@Test
	public void recordTitleOpensTheRecord() {
		login("zhangsan", "123456");
		// Opens the pairing detail directly with the partner's id as PairingUserId and the user's
		// own id as UserId.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnDetailActivity.class);
		Activity detail = open(intent.putExtra("PairingUserId", "u6").putExtra("UserId", "u1"));
		View row = waitForRow((ViewGroup) detail.findViewById(R.id.ly_LinearLayout), "第三季度谈心谈话");
		row.findViewById(R.id.tv_ConDetail_title).performClick();
		Activity record = next(detail);
		waitFor("the record", () -> text(record, R.id.tv_detail_notes_title).equals("第三季度谈心谈话"));
		// Only the opening of the content is checked, since the full text is long.
		assertTrue(text(record, R.id.tv_detail_notes_TangHuaNeiRong).startsWith("围绕入党动机"));
		assertEquals("理论学习时间不足", text(record, R.id.tv_detail_notes_WenTi));
		assertEquals("每周固定两个晚上集中学习", text(record, R.id.tv_detail_notes_CaiQuCuoShi));
		assertEquals("同意，支部予以督促", text(record, R.id.tv_detail_notes_DaFuYiJian));

		// rec2 has an empty problem and an empty answer: only the problem shows the 暂无
		// placeholder, while the answer stays an empty string.
		intent = new Intent(RuntimeEnvironment.getApplication(), DetailNotesActivity.class);
		Activity bare = open(intent.putExtra("PartyPairingRecordId", "rec2"));
		waitFor("the bare record", () -> text(bare, R.id.tv_detail_notes_WenTi).equals("暂无"));
		assertEquals("", text(bare, R.id.tv_detail_notes_DaFuYiJian));
	}

	/** J45: 我的结对 shows whom I pair with and who pairs with me; each opens the pairing, the right way round. */
	@Test
	public void myPairingsShowBothSides() {
		Activity mine = fromMe(login("zhangsan", "123456"), R.id.ly_WoDeJieDui);
		ViewGroup pages = (ViewGroup) mine.findViewById(R.id.mContent);
		View sun = waitForRow(list(pages, 0), "孙七");
		assertNotNull(rowOf(list(pages, 0), "王五"));
		sun.performClick();
		// The intent is read before it is opened, so the test can check that it carries the user's
		// own id.
		Intent opened = shadowOf(mine).getNextStartedActivity();
		assertEquals("u1", opened.getStringExtra("UserId"));
		Activity detail = open(opened);
		waitFor("the pairing", () -> text(detail, R.id.tv_ConDetail_JieDuiren_h).equals("孙七"));
		assertEquals("张三", text(detail, R.id.tv_ConDetail_JieDuiRen));

		// Clicking rb2 adds the second page to mContent, so its child count becomes 2.
		mine.findViewById(R.id.rb2).performClick();
		waitFor("the second page", () -> pages.getChildCount() == 2);
		View li = waitForRow(list(pages, 1), "李四");
		// The second list holds only people who pair with the user, so a target from the first
		// list must not appear.
		assertNull(rowOf(list(pages, 1), "孙七"));
		li.performClick();
		Activity back = next(mine);
		// From this side the roles are swapped: the partner is the one who pairs and the user is
		// the target.
		waitFor("the pairing", () -> text(back, R.id.tv_ConDetail_JieDuiRen).equals("李四"));
		assertEquals("张三", text(back, R.id.tv_ConDetail_JieDuiren_h));
	}

	/** J46: a pairing's message entry opens the threads between the two and makes the partner the recipient. */
	@Test
	public void messageEntryListsTheThreads() {
		Activity mine = fromMe(login("zhangsan", "123456"), R.id.ly_WoDeJieDui);
		View sun = waitForRow(list((ViewGroup) mine.findViewById(R.id.mContent), 0), "孙七");
		// The click sets the static Basic.ToUserId to the partner's id before the thread list
		// opens.
		sun.findViewById(R.id.ly_Message).performClick();
		assertEquals("u6", Basic.ToUserId);
		Activity threads = next(mine);
		View row = waitForRow((ViewGroup) threads.findViewById(R.id.ly_CommunicationListLinearLayout), "关于入党申请书的交流");
		assertTrue(shows(row, "张三") && shows(row, "2026-05-10 09:30"));
	}

	/** J47: from a target's message entry a new thread checks each field and goes to that partner. */
	@Test
	public void newThreadGoesToThePartner() {
		login("zhangsan", "123456");
		// Clearing ToUserId ensures the recipient stored below was set by this path and not left
		// over from an earlier test.
		Basic.ToUserId = null;
		Activity targets = targets("u1");
		View sun = waitForRow((ViewGroup) targets.findViewById(R.id.ly_activity_mLinearLayout), "孙七");
		sun.findViewById(R.id.ly_Message).performClick();
		Activity threads = next(targets);
		threads.findViewById(R.id.ly_ZhiTongChe).performClick();
		Activity form = next(threads);

		// nanoTime makes the title unique, so the backend search below finds only this thread even
		// though the communications array keeps entries across tests.
		String title = "谈心" + System.nanoTime();
		// The prompts come in the form's check order: each press fills only the field just
		// reported, so the next press reports the next missing field.
		String[] prompts = { "请输入标题", "请选择类型", "输入内容不能为空" };
		for (String prompt : prompts) {
			form.findViewById(R.id.ly_Publish).performClick();
			assertEquals(prompt, text(form, R.id.mErrorMsgTextView));
			if (prompt.equals("请输入标题")) {
				type(form, R.id.et_conn_title, title);
			} else if (prompt.equals("请选择类型")) {
				form.findViewById(R.id.et_conn_type).performClick();
				// The type picker is the latest popup the application showed; tv_2 picks 生活方面,
				// stored below as Type 2.
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				popup.getContentView().findViewById(R.id.tv_2).performClick();
				assertEquals("生活方面", text(form, R.id.et_conn_type));
				assertFalse(popup.isShowing());
			}
		}
		type(form, R.id.et_conn_content, "最近生活上有什么困难吗？");
		form.findViewById(R.id.ly_Publish).performClick();
		waitFor("发布成功", () -> shows(form.getWindow().getDecorView(), "发布成功"));

		// The loop keeps the last entry whose title matches; the unique title makes that the one
		// just published.
		JsonObject stored = null;
		for (JsonElement e : Backend.data("pairing.json").getAsJsonObject().getAsJsonArray("communications")) {
			if (title.equals(e.getAsJsonObject().get("Title").getAsString())) {
				stored = e.getAsJsonObject();
			}
		}
		assertNotNull("the backend holds the thread", stored);
		assertEquals("u1", stored.get("UserId").getAsString());
		// The recipient is u6, the partner whose message entry set Basic.ToUserId.
		assertEquals("u6", stored.get("ToUserId").getAsString());
		assertEquals(2, stored.get("Type").getAsInt());
		// Once published, the thread list shows the new title.
		waitForRow((ViewGroup) threads.findViewById(R.id.ly_CommunicationListLinearLayout), title);
	}

	/** J48: a thread shows its messages, the user's own on their side; a reply is added as the user's own. */
	@Test
	public void threadShowsOwnMessagesOnTheirSideAndTakesAReply() {
		MainActivity main = login("zhangsan", "123456");
		Activity mine = fromMe(main, R.id.ly_WoDeJieDui);
		// The Me tab loads Basic.UserName asynchronously; this test waits for it, and
		// threadShowsBeforeTheNameIsKnown covers the case where it is missing.
		waitFor("the user's name", () -> "张三".equals(Basic.UserName));
		waitForRow(list((ViewGroup) mine.findViewById(R.id.mContent), 0), "孙七").findViewById(R.id.ly_Message)
				.performClick();
		Activity threads = next(mine);
		waitForRow((ViewGroup) threads.findViewById(R.id.ly_CommunicationListLinearLayout), "关于入党申请书的交流")
				.performClick();
		Activity thread = next(threads);
		ViewGroup lines = (ViewGroup) thread.findViewById(R.id.ly_CommunicationDetailLinearLayout);
		View partner = waitForRow(lines, "这周内发给您");
		// own tells the two sides apart by whether the line's last child is the avatar image.
		assertFalse("the partner's line", own(partner));
		assertTrue("the user's own line", own(rowOf(lines, "入党申请书写好后")));

		String words = "收到" + System.nanoTime();
		type(thread, R.id.et_ReplayCommunication, words);
		thread.findViewById(R.id.tv_Send).performClick();
		View reply = waitForRow(lines, words);
		assertTrue(own(reply));
		// The reply is appended as the last line, and the input field is cleared.
		assertEquals(lines.getChildAt(lines.getChildCount() - 1), reply);
		assertEquals("", text(thread, R.id.et_ReplayCommunication));
		// The thread opened above is read as the first entry of communications; its last record
		// must be the reply, sent as u1.
		JsonObject oc1 = Backend.data("pairing.json").getAsJsonObject().getAsJsonArray("communications").get(0)
				.getAsJsonObject();
		JsonArray records = oc1.getAsJsonArray("Records");
		JsonObject last = records.get(records.size() - 1).getAsJsonObject();
		assertEquals(words, last.get("Content").getAsString());
		assertEquals("u1", last.get("UserId").getAsString());
	}

	/** J48 before the Me tab has loaded the user's name (the path through home): the thread still shows. */
	@Test
	public void threadShowsBeforeTheNameIsKnown() {
		login("zhangsan", "123456");
		// Clearing the name stands for reaching a thread through home before the Me tab has loaded
		// it.
		Basic.UserName = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationDetailActivity.class);
		Activity thread = open(intent.putExtra("OnlineCommunicationId", "oc1"));
		ViewGroup lines = (ViewGroup) thread.findViewById(R.id.ly_CommunicationDetailLinearLayout);
		waitForRow(lines, "这周内发给您");
		assertNotNull(rowOf(lines, "入党申请书写好后"));
	}

	/** J45's pages of 我的结对: a row opens the pairing with the user's own id. */
	@Test
	public void myPairingPagesPassTheUsersId() {
		login("zhangsan", "123456");
		// Both pages are built on a bare host activity, so only their own code starts the pairing
		// screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommPager[] pages = { new MyJeiDuiPage(host), new MyBeiJeiDuiPage(host) };
		String[] names = { "孙七", "李四" };
		for (int i = 0; i < pages.length; i++) {
			// getNextStartedActivity takes each intent off the queue, so every pass checks the
			// intent its own click started.
			waitForRow((ViewGroup) pages[i].getRoot_view().findViewById(R.id.mListLinearLayout), names[i]).performClick();
			assertEquals("u1", shadowOf(host).getNextStartedActivity().getStringExtra("UserId"));
		}
	}

	/** Leaving 我的结对 while both lists are on the way: the late replies are dropped. */
	@Test
	public void leavingMyPairingsDuringTheRequestsDropsTheReplies() {
		login("zhangsan", "123456");
		// One latch holds both replies until the screen is gone.
		CountDownLatch go = new CountDownLatch(1);
		// Both paths use the same handler, which blocks on the latch and then returns one row.
		Function<Backend.Req, Object> late = req -> {
			await(go);
			JsonArray rows = new JsonArray();
			rows.add(Backend.obj("PairingUserId", "u6", "PairingName", "孙七"));
			return Backend.ok(rows);
		};
		// Closing the Replies restores both paths, even when a wait times out.
		try (Replies mine = Replies.answer("PartyPairing/PartyTwinningList", late);
				Replies theirs = Replies.answer("Users/BePartyPaired", late)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyConnTargetActivity.class);
			ActivityController<MyConnTargetActivity> c = Robolectric.buildActivity(MyConnTargetActivity.class,
					intent.putExtra("ID", "u1")).setup();
			// Opening the second tab creates the second fragment, so both requests are in flight.
			c.get().findViewById(R.id.rb2).performClick();
			Object one = ReflectionHelpers.getField(c.get(), "mMyConnFragment");
			Object two = ReflectionHelpers.getField(c.get(), "mMyBeConnFragment");
			// A non-null thread field in the second fragment shows that its request has started.
			waitFor("both requests", () -> ReflectionHelpers.getField(two, "thread") != null);
			// The screen is destroyed while both replies are still held back.
			c.pause().stop().destroy();
			go.countDown();
			// Both thread fields return to null only when each fragment has finished handling its
			// late reply.
			waitFor("both replies handled", () -> ReflectionHelpers.getField(one, "thread") == null
					&& ReflectionHelpers.getField(two, "thread") == null);
		}
	}

	/** J47's form: a broken reply closes the prompt; a publish in flight outlasts the clock's ticks; leaving stops the clock. */
	@Test
	public void newThreadFormPublishesOnceAndStopsItsClock() {
		login("zhangsan", "123456");
		// The controller is kept so the screen can be destroyed at the end and its clock checked.
		ActivityController<CreateContentActivity> c = Robolectric.buildActivity(CreateContentActivity.class).setup();
		Activity form = c.get();
		type(form, R.id.et_conn_title, "谈心");
		// The type is typed straight into the field here, skipping the popup the previous test
		// used.
		type(form, R.id.et_conn_type, "生活方面");
		type(form, R.id.et_conn_content, "最近怎么样？");
		View prompt = form.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		try (Replies broken = Replies.garble("OnlineCommunication/CreateCommunication")) {
			form.findViewById(R.id.ly_Publish).performClick();
			// hits shows the garbled reply was served; the loading prompt must then turn GONE
			// rather than stay on screen.
			waitFor("the prompt closed", () -> broken.hits() > 0 && prompt.getVisibility() == View.GONE);
		}
		CountDownLatch go = new CountDownLatch(1);
		try (Replies slow = Replies.answer("OnlineCommunication/CreateCommunication", req -> {
			await(go);
			return Backend.ok(null);
		})) {
			form.findViewById(R.id.ly_Publish).performClick();
			// tv_DataAndTime is updated by the form's clock thread; the value is kept so a later
			// tick can be seen.
			String before = text(form, R.id.tv_DataAndTime);
			// A tick during the held reply shows the clock keeps running while the publish is in
			// flight.
			waitFor("a clock tick", () -> slow.hits() > 0 && !text(form, R.id.tv_DataAndTime).equals(before));
			// A second press during the request must not send another; the hit count below
			// confirms only one.
			form.findViewById(R.id.ly_Publish).performClick();
			go.countDown();
			waitFor("发布成功", () -> shows(form.getWindow().getDecorView(), "发布成功"));
			// Idling the main looper for two seconds gives any late second request time to arrive
			// before the count is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(1, slow.hits());
		}
		// The clock thread is taken before destruction, because the field may no longer hold it
		// afterwards.
		Thread clock = ReflectionHelpers.getField(form, "UpDataThread");
		c.pause().stop().destroy();
		try {
			// Waits up to three seconds; a thread still alive after that means leaving the screen
			// did not stop the clock.
			clock.join(3000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertFalse("the clock stops with the screen", clock.isAlive());
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** Holds a backend reply until the test lets it go. */
	private static void await(CountDownLatch go) {
		try {
			// The ten-second limit keeps a test from hanging if the latch is never released; the
			// reply then goes out anyway.
			go.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}


	/** The path answers page CurrentPage of two: one member named after it, or a null list. */
	private static Replies pageOfTwo(String path, boolean rows) {
		// Each reply names its member after the requested CurrentPage, so a request for page 2
		// yields 成员2; the names left in the grid show which pages were asked for.
		return Replies.answer(path, req -> {
			JsonArray list = new JsonArray();
			list.add(Backend.obj("Name", "成员" + req.get("CurrentPage"), "PartyPairingCount", 0, "UserAvatar", "",
					"UserId", "u1"));
			// With rows false the page carries a null dataList, while TotalPage stays 2.
			return Backend.ok(Backend.obj("TotalPage", 2, "TotalRecord", 40, "dataList", rows ? list : null));
		});
	}

	/** ConnTargetActivity as a grid cell opens it. */
	private static Activity targets(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnTargetActivity.class);
		return open(intent.putExtra("ID", userId));
	}

	/** The grid of the page class (PartyPage or NoPartyPage) in the connection screen. */
	private static GridView grid(Activity conn, Class<?> page) {
		List<GridView> grids = new ArrayList<>();
		collect(conn.getWindow().getDecorView(), grids);
		for (GridView g : grids) {
			// A page's adapter is a nested class, named with the page's name plus "$", for example
			// PartyPage$1, which picks out the right grid of the two. With no match this returns
			// null, and cell and names treat that as an empty grid.
			if (g.getAdapter() != null && g.getAdapter().getClass().getName().startsWith(page.getName() + "$")) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Depth-first walk that adds every GridView and does not look inside one.
	 */
	private static void collect(View v, List<GridView> out) {
		if (v instanceof GridView) {
			out.add((GridView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The cell of the page's grid that shows the name. */
	private static View cell(Activity conn, Class<?> page, String name) {
		GridView g = grid(conn, page);
		// Each cell is built from the adapter, so cells not yet laid out on screen are found too.
		for (int i = 0; g != null && i < g.getAdapter().getCount(); i++) {
			View c = g.getAdapter().getView(i, null, g);
			if (text(c, R.id.tv_Namer).equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Lists the names in adapter order, or an empty list when the grid is not found.
	 */
	private static List<String> names(Activity conn, Class<?> page) {
		List<String> names = new ArrayList<>();
		GridView g = grid(conn, page);
		for (int i = 0; g != null && i < g.getAdapter().getCount(); i++) {
			names.add(text(g.getAdapter().getView(i, null, g), R.id.tv_Namer));
		}
		return names;
	}

	/** The row list of the n-th page of MyConnTargetActivity (pages are added to mContent in tab order). */
	private static ViewGroup list(ViewGroup pages, int n) {
		// Pages are added to mContent in tab order, and the second appears only after its tab is
		// opened.
		return (ViewGroup) pages.getChildAt(n).findViewById(R.id.mListLinearLayout);
	}

	/** Whether a message line is laid out as the user's own (avatar on the right). */
	private static boolean own(View line) {
		ViewGroup g = (ViewGroup) line;
		// The user's own lines end with the avatar ImageView; the partner's lines end with another
		// view.
		return g.getChildAt(g.getChildCount() - 1) instanceof ImageView;
	}

	/** How many people the user pairs with, as the backend holds it. */
	private static int pairedBy(String userId) {
		int n = 0;
		// Counts the entries in pairings whose UserId matches; this is the number the user's grid
		// cell shows.
		for (JsonElement e : Backend.data("pairing.json").getAsJsonObject().getAsJsonArray("pairings")) {
			if (userId.equals(e.getAsJsonObject().get("UserId").getAsString())) {
				n++;
			}
		}
		return n;
	}
}
