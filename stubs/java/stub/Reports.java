/* Backend replacement (see Backend): thought reports - everyone's list, one's own, submit, edit, likes and comments. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Reports {

	static void register() {
		Backend.route("ThinkingReport/ThinkingReportRecord", req -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : reports()) {
				rows.add(row(e.getAsJsonObject()));
			}
			return Backend.ok(Backend.withEmptyList(Backend.page(rows, req)));
		});
		Backend.route("Users/MyThinkingReport", req -> {
			if (Accounts.user(req.user()) == null) {
				return Backend.fail("用户不存在");
			}
			JsonArray rows = new JsonArray();
			for (JsonElement e : reports()) {
				JsonObject r = e.getAsJsonObject();
				if (text(r, "UserId").equals(req.user())) {
					rows.add(Backend.obj("ThinkingReportId", r.get("ThinkingReportId"), "Title", r.get("Title"),
							"PostDateTime", r.get("PostDateTime"), "FabulousNum", count(r, "Likes")));
				}
			}
			return Backend.ok(rows);
		});
		Backend.route("ThinkingReport/ThinkingReportInfo", req -> {
			JsonObject r = report(req.get("ThinkingReportId"));
			return r == null ? Backend.fail("思想汇报不存在") : Backend.ok(info(r, req.user()));
		});
		Backend.route("ThinkingReport/SubmitThinkingReport", Reports::submit);
		Backend.route("Users/ChangeMyThinkingReport", Reports::change);
		Backend.route("ThinkingReport/FabulousThinkingReport", Reports::like);
		Backend.route("ThinkingReport/Comment", Reports::comment);
	}

	/** Every report, newest first (a new one is put at the front). */
	static JsonArray reports() {
		return Backend.data("reports.json").getAsJsonObject().getAsJsonArray("reports");
	}

	/** A value as text, "" when absent or null. */
	static String text(JsonObject o, String key) {
		return Content.text(o, key);
	}

	static JsonObject report(String id) {
		for (JsonElement e : reports()) {
			if (text(e.getAsJsonObject(), "ThinkingReportId").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The number of likes or comments, or null when there are none (the client shows "null" as 0). */
	static JsonElement count(JsonObject r, String list) {
		int n = r.getAsJsonArray(list).size();
		return n == 0 ? JsonNull.INSTANCE : Backend.tree(n);
	}

	static JsonObject row(JsonObject r) {
		JsonObject u = Accounts.user(text(r, "UserId"));
		return Backend.obj("ThinkingReportId", r.get("ThinkingReportId"), "UserName", u == null ? null : u.get("Name"),
				"Avatar", u == null ? "" : u.get("Avatar"), "Title", r.get("Title"), "PartyOrganizationName",
				u == null ? null : Accounts.orgName(u), "PostDateTime", r.get("PostDateTime"), "FabulousNum",
				count(r, "Likes"));
	}

	/** One report as the detail screen reads it, with the likes and comments counted and named. */
	static JsonObject info(JsonObject r, String asker) {
		JsonObject o = row(r);
		o.add("PostContent", r.get("PostContent"));
		o.add("WorkPostContent", r.get("WorkPostContent"));
		JsonArray names = new JsonArray();
		boolean mine = false;
		for (JsonElement e : r.getAsJsonArray("Likes")) {
			JsonObject like = e.getAsJsonObject();
			names.add(Backend.obj("FabulousUserName", like.get("Name")));
			mine |= text(like, "UserId").equals(asker);
		}
		o.add("FabulousUsers", names);
		o.addProperty("IsFabulous", mine ? "true" : "false");
		JsonArray comments = new JsonArray();
		for (JsonElement e : r.getAsJsonArray("Comments")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject u = Accounts.user(text(c, "UserId"));
			comments.add(Backend.obj("Name", u == null ? "" : u.get("Name"), "Avatar", u == null ? "" : u.get("Avatar"),
					"Content", c.get("Content"), "CommentDateTime", c.get("CommentDateTime")));
		}
		o.add("CommentNum", count(r, "Comments"));
		o.add("CommentList", comments);
		return o;
	}

	/** The first empty field of a report, or null when all are filled. */
	static String missing(Backend.Req req) {
		if (req.get("Title").trim().isEmpty()) {
			return "请输入标题";
		}
		if (req.get("PostDateTime").trim().isEmpty()) {
			return "请选择日期";
		}
		if (req.get("PostContent").trim().isEmpty()) {
			return "思想汇报内容不能为空";
		}
		return null;
	}

	static Object submit(Backend.Req req) {
		if (Accounts.user(req.user()) == null) {
			return Backend.fail("用户不存在");
		}
		String missing = missing(req);
		if (missing != null) {
			return Backend.fail(missing);
		}
		int next = reports().size() + 1;
		while (report("tr" + next) != null) {
			next++;
		}
		JsonObject r = Backend.obj("ThinkingReportId", "tr" + next, "UserId", req.user(), "Title", req.get("Title"),
				"PostDateTime", req.get("PostDateTime"), "PostContent", req.get("PostContent"), "WorkPostContent",
				req.get("WorkPostContent").isEmpty() ? null : req.get("WorkPostContent"), "Likes", new JsonArray(),
				"Comments", new JsonArray());
		JsonArray all = reports();
		JsonArray reordered = new JsonArray();
		reordered.add(r);
		reordered.addAll(all);
		Backend.data("reports.json").getAsJsonObject().add("reports", reordered);
		return Backend.ok("提交成功", Backend.obj("ThinkingReportId", r.get("ThinkingReportId")));
	}

	static Object change(Backend.Req req) {
		JsonObject r = report(req.get("ThinkingReportId"));
		if (r == null) {
			return Backend.fail("思想汇报不存在");
		}
		if (!text(r, "UserId").equals(req.user())) {
			return Backend.fail("只能修改自己的思想汇报");
		}
		String missing = missing(req);
		if (missing != null) {
			return Backend.fail(missing);
		}
		r.addProperty("Title", req.get("Title"));
		r.addProperty("PostDateTime", req.get("PostDateTime"));
		r.addProperty("PostContent", req.get("PostContent"));
		r.add("WorkPostContent", Backend.tree(req.get("WorkPostContent").isEmpty() ? null : req.get("WorkPostContent")));
		return Backend.ok("修改成功", null);
	}

	/** A like counts once per user: a second one changes nothing. */
	static Object like(Backend.Req req) {
		JsonObject r = report(req.get("ThinkingReportId"));
		JsonObject u = Accounts.user(req.user());
		if (r == null || u == null) {
			return Backend.fail(r == null ? "思想汇报不存在" : "用户不存在");
		}
		for (JsonElement e : r.getAsJsonArray("Likes")) {
			if (text(e.getAsJsonObject(), "UserId").equals(req.user())) {
				return Backend.ok("您已经赞过了", null);
			}
		}
		r.getAsJsonArray("Likes").add(Backend.obj("UserId", req.user(), "Name", u.get("Name")));
		return Backend.ok("点赞成功", null);
	}

	static Object comment(Backend.Req req) {
		JsonObject r = report(req.get("ThinkingReportId"));
		if (r == null || Accounts.user(req.user()) == null) {
			return Backend.fail(r == null ? "思想汇报不存在" : "用户不存在");
		}
		if (req.get("Content").trim().isEmpty()) {
			return Backend.fail("请先输入内容");
		}
		r.getAsJsonArray("Comments").add(Backend.obj("UserId", req.user(), "Content", req.get("Content"),
				"CommentDateTime", req.get("CommentDateTime")));
		return Backend.ok("评论成功", null);
	}
}
