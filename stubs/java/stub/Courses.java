/* Backend replacement (see Backend): courses, each user's progress in them, the course page, the course videos and the rankings. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Courses {

	static void register() {
		Backend.route("Course/CourseTypeList", Courses::typeList);
		Backend.route("Course/CourseList", Courses::courseList);
		Backend.route("Course/SerachCourseList", Courses::search);
		Backend.route("Course/CourseInfo", Courses::info);
		Backend.route("Users/MyCourseList", Courses::myCourses);
		Backend.route("Course/GetVideoInfo", Courses::videoInfo);
		Backend.route("Course/PostVideoInfo", Courses::postVideo);
		Backend.route("Rank/RankList", Courses::rankList);
		Backend.route("/HtmlView/LearnCourse", Courses::learnPage);
		for (JsonObject c : courses()) {
			Backend.route("/video/" + c.get("CourseId").getAsString() + ".mp4",
					req -> new Backend.Raw("video/mp4", mp4(c.get("Duration").getAsInt())));
		}
	}

	// ---- for the other parts ---------------------------------------------------------------------

	/** The course (CourseId, Name, Img, ...), or null. */
	public static JsonObject course(String courseId) {
		for (JsonObject c : courses()) {
			if (c.get("CourseId").getAsString().equals(courseId)) {
				return c;
			}
		}
		return null;
	}

	/** Whether the user has learnt the course through to the end. */
	public static boolean isLearnt(String userId, String courseId) {
		JsonObject p = progress(userId, courseId);
		return p != null && p.get("CompletePercent").getAsDouble() >= 1;
	}

	/** How many courses the user has learnt through to the end. */
	public static int courseCount(String userId) {
		int n = 0;
		for (JsonObject c : courses()) {
			if (isLearnt(userId, c.get("CourseId").getAsString())) {
				n++;
			}
		}
		return n;
	}

	/** The course the user studied last (CourseId, CourseName, Img, LastLocationFormat), or null. */
	public static JsonObject lastLearnt(String userId) {
		JsonObject mine = root().getAsJsonObject("progress").getAsJsonObject(userId);
		if (mine == null) {
			return null;
		}
		String lastId = null;
		String lastTime = "";
		for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
			String t = e.getValue().getAsJsonObject().get("LastTime").getAsString();
			if (t.compareTo(lastTime) > 0) {
				lastTime = t;
				lastId = e.getKey();
			}
		}
		if (lastId == null) {
			return null;
		}
		JsonObject c = course(lastId);
		int at = mine.getAsJsonObject(lastId).get("LastLocation").getAsInt();
		return Backend.obj("CourseId", lastId, "CourseName", c.get("Name"), "Img", c.get("Img"),
				"LastLocationFormat", String.format("上次学习到 %02d:%02d", at / 60, at % 60));
	}

	// ---- data ------------------------------------------------------------------------------------

	static JsonObject root() {
		JsonObject root = Backend.data("courses.json").getAsJsonObject();
		if (!root.has("ready")) {
			for (JsonElement e : root.getAsJsonArray("courses")) {
				JsonObject c = e.getAsJsonObject();
				String id = c.get("CourseId").getAsString();
				c.addProperty("Img", "http://app.example:72/img/course_" + id + ".png");
				c.addProperty("Attachment", "http://app.example:72/video/" + id + ".mp4");
			}
			root.addProperty("ready", true);
		}
		return root;
	}

	static List<JsonObject> courses() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root().getAsJsonArray("courses")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static JsonObject progress(String userId, String courseId) {
		JsonObject mine = root().getAsJsonObject("progress").getAsJsonObject(userId);
		return mine == null ? null : mine.getAsJsonObject(courseId);
	}

	/** The user's progress record for the course, made when first needed. */
	static JsonObject progressOf(String userId, String courseId) {
		JsonObject all = root().getAsJsonObject("progress");
		if (!all.has(userId)) {
			all.add(userId, new JsonObject());
		}
		JsonObject mine = all.getAsJsonObject(userId);
		if (!mine.has(courseId)) {
			mine.add(courseId, Backend.obj("CompletePercent", 0, "LastLocation", 0, "LastTime", ""));
		}
		return mine.getAsJsonObject(courseId);
	}

	/** How many users have started the course. */
	static int learnNum(String courseId) {
		int n = 0;
		for (Map.Entry<String, JsonElement> e : root().getAsJsonObject("progress").entrySet()) {
			if (e.getValue().getAsJsonObject().has(courseId)) {
				n++;
			}
		}
		return n;
	}

	static String typeName(String typeId) {
		for (JsonElement p : root().getAsJsonArray("typeParents")) {
			for (JsonElement t : p.getAsJsonObject().getAsJsonArray("CourseTypeChildList")) {
				if (t.getAsJsonObject().get("CourseTypeId").getAsString().equals(typeId)) {
					return t.getAsJsonObject().get("Name").getAsString();
				}
			}
		}
		return "";
	}

	/** One course as the lists show it, with the asking user's progress. */
	static JsonObject row(JsonObject c, String userId) {
		String id = c.get("CourseId").getAsString();
		JsonObject p = progress(userId, id);
		return Backend.obj("CourseId", id, "Name", c.get("Name"), "Img", c.get("Img"), "TypeName",
				typeName(c.get("CourseTypeId").getAsString()), "Type", c.get("CourseTypeId"), "LearnNum",
				String.valueOf(learnNum(id)), "IsLearn", p == null ? "false" : "true", "CompletePercent",
				p == null ? 0 : p.get("CompletePercent").getAsDouble());
	}

	/** A page of rows, with an empty list (never null): the course screens read dataList as an array. */
	static JsonObject rows(List<JsonObject> courses, Backend.Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : courses) {
			rows.add(row(c, req.user()));
		}
		return Backend.withEmptyList(Backend.page(rows, req));
	}

	static int thisYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	// ---- endpoints -------------------------------------------------------------------------------

	/** The four type groups, then the years (this year first) as the fifth group. */
	static Object typeList(Backend.Req req) {
		JsonArray parents = new JsonArray();
		for (JsonElement p : root().getAsJsonArray("typeParents")) {
			parents.add(p.deepCopy());
		}
		TreeSet<Integer> years = new TreeSet<>(Comparator.reverseOrder());
		years.add(thisYear());
		int current = 0;
		for (JsonObject c : courses()) {
			years.add(c.get("Year").getAsInt());
			if (c.get("Year").getAsInt() == thisYear()) {
				current++;
			}
		}
		JsonArray yearList = new JsonArray();
		for (int y : years) {
			yearList.add(Backend.obj("CourseTypeId", "y" + y, "Name", String.valueOf(y)));
		}
		parents.add(Backend.obj("Name", root().get("yearParentName"), "CourseTypeChildList", yearList));
		return Backend.ok(Backend.obj("AllCourseNum", String.valueOf(courses().size()), "CurrentYearCourseNum",
				String.valueOf(current), "CourseTypeParentList", parents));
	}

	/** All courses, or those of a type (CourseTypeId) or of a year (Year). */
	static Object courseList(Backend.Req req) {
		String type = req.get("CourseTypeId");
		String year = req.get("Year");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : courses()) {
			if (!type.isEmpty() && !c.get("CourseTypeId").getAsString().equals(type)) {
				continue;
			}
			if (!year.isEmpty() && !c.get("Year").getAsString().equals(year)) {
				continue;
			}
			found.add(c);
		}
		return Backend.ok(rows(found, req));
	}

	/** Courses whose name holds the keyword (Name); none found is a failure. */
	static Object search(Backend.Req req) {
		String keyword = req.get("Name").trim();
		if (keyword.isEmpty()) {
			return Backend.fail("请输入搜索内容");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : courses()) {
			if (c.get("Name").getAsString().contains(keyword)) {
				found.add(c);
			}
		}
		return found.isEmpty() ? Backend.fail("没有找到相关课程") : Backend.ok(rows(found, req));
	}

	static Object info(Backend.Req req) {
		JsonObject c = course(req.get("CourseId"));
		if (c == null) {
			return Backend.fail("课程不存在");
		}
		String id = c.get("CourseId").getAsString();
		JsonObject author = Accounts.user(c.get("AuthorId").getAsString());
		return Backend.ok(Backend.obj("CourseId", id, "Name", c.get("Name"), "Intro", c.get("Intro"), "LearnAim",
				c.get("LearnAim"), "IsTest", c.get("IsTest"), "Year", c.get("Year").getAsString(), "UserName",
				author.get("Name"), "PartyOrganizationName", Accounts.orgName(author), "CoursePoint",
				c.get("CoursePoint"), "IsLearn", progress(req.user(), id) == null ? "false" : "true",
				"IsStartExam", isLearnt(req.user(), id) ? "true" : "false"));
	}

	/** The courses the user has started, last studied first. */
	static Object myCourses(Backend.Req req) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject c : courses()) {
			if (progress(req.user(), c.get("CourseId").getAsString()) != null) {
				mine.add(c);
			}
		}
		mine.sort((a, b) -> progress(req.user(), b.get("CourseId").getAsString()).get("LastTime").getAsString()
				.compareTo(progress(req.user(), a.get("CourseId").getAsString()).get("LastTime").getAsString()));
		return Backend.ok(rows(mine, req));
	}

	/** The video's URL, where the user stopped last time (seconds, null if never) and whether it is learnt. */
	static Object videoInfo(Backend.Req req) {
		JsonObject c = course(req.get("CourseId"));
		if (c == null) {
			return Backend.fail("课程不存在");
		}
		String id = c.get("CourseId").getAsString();
		JsonObject p = progress(req.user(), id);
		return Backend.ok(Backend.obj("Attachment", c.get("Attachment"), "LastLocation",
				p == null ? JsonNull.INSTANCE : p.get("LastLocation").getAsString(), "IsLearnOver",
				isLearnt(req.user(), id) ? "1" : "0"));
	}

	/** Keeps where the user stopped (Time, seconds) and the share of the video watched so far. */
	static Object postVideo(Backend.Req req) {
		JsonObject c = course(req.get("CourseId"));
		if (c == null || Accounts.user(req.user()) == null) {
			return Backend.fail("课程不存在");
		}
		if (req.get("StartDateTime").equals("null")) {
			return Backend.ok("未播放", null);
		}
		int time = Math.max(0, req.getInt("Time", 0));
		JsonObject p = progressOf(req.user(), c.get("CourseId").getAsString());
		double watched = Math.min(1.0, (double) time / c.get("Duration").getAsInt());
		p.addProperty("LastLocation", time);
		p.addProperty("CompletePercent", Math.max(p.get("CompletePercent").getAsDouble(), watched));
		p.addProperty("LastTime", Backend.now("yyyy-MM-dd HH:mm:ss"));
		return Backend.ok("提交成功", null);
	}

	/** Learning ranking (courses learnt per user), course ranking (learners per course), sharing ranking (courses each user provided). */
	static Object rankList(Backend.Req req) {
		List<JsonObject> learn = new ArrayList<>();
		List<JsonObject> share = new ArrayList<>();
		for (JsonObject u : Accounts.users()) {
			String uid = u.get("UserId").getAsString();
			int provided = 0;
			for (JsonObject c : courses()) {
				if (c.get("AuthorId").getAsString().equals(uid)) {
					provided++;
				}
			}
			if (courseCount(uid) > 0) {
				learn.add(rankUser(u, courseCount(uid)));
			}
			if (provided > 0) {
				share.add(rankUser(u, provided));
			}
		}
		List<JsonObject> byCourse = new ArrayList<>();
		for (JsonObject c : courses()) {
			int n = learnNum(c.get("CourseId").getAsString());
			if (n > 0) {
				byCourse.add(Backend.obj("Name", c.get("Name"), "LearnNum", String.valueOf(n)));
			}
		}
		byCourse.sort((a, b) -> Integer.parseInt(b.get("LearnNum").getAsString())
				- Integer.parseInt(a.get("LearnNum").getAsString()));
		return Backend.ok(Backend.obj("userLearnRankList", ranked(learn), "courseRankList", byCourse,
				"userShareRankList", ranked(share)));
	}

	static JsonObject rankUser(JsonObject u, int n) {
		return Backend.obj("UserName", u.get("Name"), "PartyOrganizationName", Accounts.orgName(u), "Avatar",
				u.get("Avatar"), "CourseNum", String.valueOf(n));
	}

	/** Sorted by CourseNum, most first, each with its place as RowId. */
	static JsonArray ranked(List<JsonObject> list) {
		list.sort((a, b) -> Integer.parseInt(b.get("CourseNum").getAsString())
				- Integer.parseInt(a.get("CourseNum").getAsString()));
		JsonArray out = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).addProperty("RowId", i + 1);
			out.add(list.get(i));
		}
		return out;
	}

	/** The course page: studying it there counts the course as learnt for the user. */
	static Object learnPage(Backend.Req req) {
		JsonObject c = course(req.get("CourseId"));
		if (c == null || Accounts.user(req.user()) == null) {
			return Backend.html("<p>课程不存在</p>");
		}
		JsonObject p = progressOf(req.user(), c.get("CourseId").getAsString());
		p.addProperty("CompletePercent", 1);
		p.addProperty("LastTime", Backend.now("yyyy-MM-dd HH:mm:ss"));
		String intro = c.get("Intro").isJsonNull() ? "" : c.get("Intro").getAsString();
		return Backend.html("<h3>" + c.get("Name").getAsString() + "</h3><p>" + intro + "</p><video src=\""
				+ c.get("Attachment").getAsString() + "\" controls width=\"100%\"></video><p>学习目标："
				+ c.get("LearnAim").getAsString() + "</p><p>本课程已学完</p>");
	}

	/** A small MP4 container (ftyp + moov with its mvhd) that declares the course's length. */
	static byte[] mp4(int seconds) {
		// Only an ftyp box and a moov box holding just mvhd are written, with no trak or mdat box,
		// so the file reports the course length but has no frames to play. For example, a Duration
		// of 90 gives a time scale of 1000 and a duration of 90000.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		box(out, "ftyp", concat(ascii("isom"), int32(512), ascii("isomiso2mp41")));
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		write(mvhd, int32(0)); // version and flags
		write(mvhd, int32(0)); // creation time
		write(mvhd, int32(0)); // modification time
		write(mvhd, int32(1000)); // time scale
		write(mvhd, int32(seconds * 1000)); // duration
		write(mvhd, int32(0x00010000)); // rate 1.0
		write(mvhd, new byte[] { 1, 0 }); // volume 1.0
		write(mvhd, new byte[10]); // reserved
		int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
		for (int m : matrix) {
			write(mvhd, int32(m));
		}
		write(mvhd, new byte[24]); // pre-defined
		write(mvhd, int32(1)); // next track id
		ByteArrayOutputStream moov = new ByteArrayOutputStream();
		box(moov, "mvhd", mvhd.toByteArray());
		box(out, "moov", moov.toByteArray());
		return out.toByteArray();
	}

	static void box(ByteArrayOutputStream out, String type, byte[] body) {
		write(out, int32(8 + body.length));
		write(out, ascii(type));
		write(out, body);
	}

	static byte[] int32(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			write(out, p);
		}
		return out.toByteArray();
	}

	static void write(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}
}
