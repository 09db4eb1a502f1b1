/* Backend replacement (see Backend): party activities - the open and finished lists, sign-up, cancel, sign-in, my activities. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Each seed activity holds its dates as day offsets from today (StartDays, SignUpEndDays, EndDays), so
 * that it stays open or finished whenever the seed is read. An activity is finished once its end has
 * passed; sign-up closes at its SignUpEndDateTime. The asker sees the activities of their own organisation.
 */
public class Activities {

	static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Where the images are served; the finished list gives only the path, which the client joins to its host. */
	static final String IMG_HOST = "http://app.example:72/";

	static void register() {
		Backend.route("Activity/ActivityList", Activities::list);
		Backend.route("Activity/ActivityInfo", Activities::info);
		Backend.route("Activity/JoinActivity", Activities::join);
		Backend.route("Activity/CancelJoinActivity", Activities::cancel);
		Backend.route("Activity/SignActivity", Activities::sign);
		Backend.route("Users/MyActivityList", Activities::mine);
	}

	static JsonObject root() {
		return Backend.data("activities.json").getAsJsonObject();
	}

	public static List<JsonObject> activities() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root().getAsJsonArray("activities")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	public static JsonObject activity(String id) {
		for (JsonObject a : activities()) {
			if (a.get("ActivityId").getAsString().equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** Sign-ups: {ActivityId, UserId, JoinDateTime}. */
	public static JsonArray joins() {
		return root().getAsJsonArray("joins");
	}

	/** Sign-ins at an activity: {ActivityId, UserId, Longitude, Latitude, SignDateTime}. */
	public static JsonArray signs() {
		return root().getAsJsonArray("signs");
	}

	static LocalDateTime at(JsonObject a, String offsetKey) {
		return LocalDate.now().plusDays(a.get(offsetKey).getAsInt()).atTime(9, 0);
	}

	static boolean over(JsonObject a) {
		return at(a, "EndDays").isBefore(LocalDateTime.now());
	}

	static int joinCount(String activityId) {
		int n = 0;
		for (JsonElement e : joins()) {
			if (e.getAsJsonObject().get("ActivityId").getAsString().equals(activityId)) {
				n++;
			}
		}
		return n;
	}

	static JsonObject find(JsonArray records, String activityId, String userId) {
		for (JsonElement e : records) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("ActivityId").getAsString().equals(activityId) && r.get("UserId").getAsString().equals(userId)) {
				return r;
			}
		}
		return null;
	}

	static String orgOf(String userId) {
		JsonObject user = Accounts.user(userId);
		return user == null ? "" : user.get("PartyOrganizationId").getAsString();
	}

	/** A list row as the list screens read it; the finished list's Img is the path only. */
	static JsonObject row(JsonObject a, String userId, boolean pathOnly) {
		String img = a.get("Img").getAsString();
		JsonObject org = Accounts.organization(a.get("PartyOrganizationId").getAsString());
		return Backend.obj("ActivityId", a.get("ActivityId"), "Title", a.get("Title"), "Img",
				pathOnly ? img : IMG_HOST + img, "StartDateTime", at(a, "StartDays").format(FORMAT), "ActivitySite",
				a.get("ActivitySite"), "PartyOrganizationName", org == null ? "" : org.get("Name").getAsString(),
				"JoinCount", String.valueOf(joinCount(a.get("ActivityId").getAsString())), "IsJoin",
				find(joins(), a.get("ActivityId").getAsString(), userId) != null);
	}

	/** Both lists, each paged with the page asked for; a list with nothing in it is JSON null. */
	static Object list(Backend.Req req) {
		String org = orgOf(req.user());
		List<JsonObject> open = new ArrayList<>();
		List<JsonObject> finished = new ArrayList<>();
		for (JsonObject a : activities()) {
			if (a.get("PartyOrganizationId").getAsString().equals(org)) {
				(over(a) ? finished : open).add(a);
			}
		}
		open.sort(Comparator.comparing(a -> at(a, "StartDays")));
		finished.sort(Comparator.comparing((JsonObject a) -> at(a, "StartDays")).reversed());
		List<JsonObject> openRows = new ArrayList<>();
		for (JsonObject a : open) {
			openRows.add(row(a, req.user(), false));
		}
		List<JsonObject> finishedRows = new ArrayList<>();
		for (JsonObject a : finished) {
			finishedRows.add(row(a, req.user(), true));
		}
		return Backend.ok(Backend.obj("Reportinglist", paged(openRows, req), "Finishlist", paged(finishedRows, req)));
	}

	/** A page of rows with [] past the end, or JSON null when there are no rows at all. */
	static JsonElement paged(List<JsonObject> rows, Backend.Req req) {
		if (rows.isEmpty()) {
			return JsonNull.INSTANCE;
		}
		JsonObject page = Backend.page(rows, req);
		page.remove("TotalRecord");
		return page;
	}

	static Object info(Backend.Req req) {
		JsonObject a = activity(req.get("ActivityId"));
		if (a == null) {
			return Backend.fail("活动不存在");
		}
		String id = a.get("ActivityId").getAsString();
		JsonObject org = Accounts.organization(a.get("PartyOrganizationId").getAsString());
		return Backend.ok(Backend.obj("ActivityId", id, "Title", a.get("Title"), "partyOrgName",
				org == null ? "" : org.get("Name").getAsString(), "Type", a.get("Type"), "ActivitySite",
				a.get("ActivitySite"), "StartDateTime", at(a, "StartDays").format(FORMAT), "SignUpEndDateTime",
				at(a, "SignUpEndDays").format(FORMAT), "JoinCount", String.valueOf(joinCount(id)), "Content",
				a.get("Content"), "Img", IMG_HOST + a.get("Img").getAsString(), "IsSign",
				find(signs(), id, req.user()) != null, "IsOver", String.valueOf(over(a)), "IsJoin",
				find(joins(), id, req.user()) != null));
	}

	static Object join(Backend.Req req) {
		JsonObject a = activity(req.get("ActivityId"));
		if (a == null || Accounts.user(req.user()) == null) {
			return Backend.fail("活动不存在");
		}
		String id = a.get("ActivityId").getAsString();
		if (over(a)) {
			return Backend.fail("活动已结束");
		}
		if (at(a, "SignUpEndDays").isBefore(LocalDateTime.now())) {
			return Backend.fail("报名已截止");
		}
		if (find(joins(), id, req.user()) != null) {
			return Backend.fail("您已报名该活动");
		}
		joins().add(Backend.obj("ActivityId", id, "UserId", req.user(), "JoinDateTime",
				Backend.now("yyyy-MM-dd HH:mm:ss")));
		return Backend.ok("报名成功", null);
	}

	static Object cancel(Backend.Req req) {
		JsonObject a = activity(req.get("ActivityId"));
		if (a == null) {
			return Backend.fail("活动不存在");
		}
		if (over(a)) {
			return Backend.fail("活动已结束");
		}
		JsonObject record = find(joins(), a.get("ActivityId").getAsString(), req.user());
		if (record == null) {
			return Backend.fail("您未报名该活动");
		}
		joins().remove(record);
		return Backend.ok("已取消报名", null);
	}

	/** The sign-in at the activity itself (scanned there): only for those who signed up, once each. */
	static Object sign(Backend.Req req) {
		JsonObject a = activity(req.get("ActivityId"));
		if (a == null) {
			return Backend.fail("活动不存在");
		}
		String id = a.get("ActivityId").getAsString();
		if (find(joins(), id, req.user()) == null) {
			return Backend.fail("您未报名该活动");
		}
		if (find(signs(), id, req.user()) != null) {
			return Backend.fail("您已签到");
		}
		signs().add(Backend.obj("ActivityId", id, "UserId", req.user(), "Longitude", req.get("Longitude"),
				"Latitude", req.get("Latitude"), "SignDateTime", Backend.now("yyyy-MM-dd HH:mm:ss")));
		return Backend.ok("签到成功", null);
	}

	/** The activities the asker signed up for, latest start first; JSON null list when there are none. */
	static Object mine(Backend.Req req) {
		List<JsonObject> joined = new ArrayList<>();
		for (JsonObject a : activities()) {
			if (find(joins(), a.get("ActivityId").getAsString(), req.user()) != null) {
				joined.add(a);
			}
		}
		joined.sort(Comparator.comparing((JsonObject a) -> at(a, "StartDays")).reversed());
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : joined) {
			rows.add(row(a, req.user(), false));
		}
		return Backend.ok(Backend.page(rows, req));
	}
}
