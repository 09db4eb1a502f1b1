/* Backend replacement (see Backend): points - point types, rules image, rankings, the members' points and each user's point records. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Points {

	static void register() {
		Backend.route("Point/PointParentTypeList", req -> Backend.ok(types()));
		Backend.route("Point/PointTypeImgIntro", req -> Backend.ok(root().get("introImage")));
		Backend.route("Point/PointRankList", Points::rankList);
		Backend.route("Point/PointList", Points::pointList);
		Backend.route("Users/MyPointList", Points::myPointList);
	}

	static JsonObject root() {
		return Backend.data("points.json").getAsJsonObject();
	}

	/** The point types in display order. */
	static JsonArray types() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root().getAsJsonArray("types")) {
			list.add(e.getAsJsonObject());
		}
		list.sort(Comparator.comparingInt(t -> t.get("DisplayOrder").getAsInt()));
		JsonArray out = new JsonArray();
		for (JsonObject t : list) {
			out.add(t);
		}
		return out;
	}

	static JsonObject type(String id) {
		for (JsonElement e : root().getAsJsonArray("types")) {
			if (e.getAsJsonObject().get("PointTypeId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A user's point records (type, child type, amount, UseType 1 gained / 2 spent, date, description), seeded over this year and the last. */
	static List<JsonObject> records(String userId) {
		List<JsonObject> list = new ArrayList<>();
		JsonArray array = root().getAsJsonObject("records").getAsJsonArray(userId);
		if (array != null) {
			for (JsonElement e : array) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** The record's date: the seed keeps month, day and time and how many years before this one. */
	static String date(JsonObject record) {
		int year = LocalDate.now().getYear() - record.get("YearsAgo").getAsInt();
		return year + "-" + record.get("Date").getAsString();
	}

	/** The record's amount with its sign: spent points count against the user. */
	static double signed(JsonObject record) {
		double amount = record.get("Amount").getAsDouble();
		return record.get("UseType").getAsInt() == 1 ? amount : -amount;
	}

	/** The user's points over all years (the Me tab's PointAmount). */
	public static double total(String userId) {
		double sum = 0;
		for (JsonObject r : records(userId)) {
			sum += signed(r);
		}
		return sum;
	}

	static double yearTotal(String userId, String year) {
		double sum = 0;
		for (JsonObject r : records(userId)) {
			if (date(r).startsWith(year + "-")) {
				sum += signed(r);
			}
		}
		return sum;
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	/** Every user who holds points of this type, the most points first. */
	static Object rankList(Backend.Req req) {
		String typeId = req.get("PointTypeId");
		if (type(typeId) == null) {
			return Backend.fail("积分类型不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : Accounts.users()) {
			String userId = u.get("UserId").getAsString();
			boolean any = false;
			double sum = 0;
			for (JsonObject r : records(userId)) {
				if (r.get("TypeId").getAsString().equals(typeId)) {
					any = true;
					sum += signed(r);
				}
			}
			if (any) {
				rows.add(Backend.obj("PartyOrganizationId", u.get("PartyOrganizationId"), "PartyOrganizationName",
						Accounts.orgName(u), "UserName", u.get("Name"), "PointAmount", sum, "UserNo", u.get("UserNo")));
			}
		}
		rows.sort(Comparator.comparingDouble((JsonObject r) -> -r.get("PointAmount").getAsDouble())
				.thenComparing(r -> r.get("UserNo").getAsString()));
		JsonArray out = new JsonArray();
		for (JsonObject r : rows) {
			r.remove("UserNo");
			out.add(r);
		}
		return Backend.ok(out);
	}

	/** The members with their points, by number, one page at a time. */
	static Object pointList(Backend.Req req) {
		List<JsonObject> users = Accounts.users();
		users.sort(Comparator.comparing(u -> u.get("UserNo").getAsString()));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : users) {
			String userId = u.get("UserId").getAsString();
			rows.add(Backend.obj("UserId", userId, "Name", u.get("Name"), "PartyTypeName", u.get("PartyTypeName"),
					"PartyOrganizationName", Accounts.orgName(u), "PointAmount", money(total(userId)), "UserNo",
					u.get("UserNo"), "Avatar", u.get("Avatar")));
		}
		return Backend.ok(Backend.page(rows, req));
	}

	/**
	 * One user's records of one year, newest first, with the user's total and that year's total. Asked
	 * as ?Year=&UserId= (My points) or ?userId=&year= (points management, another user).
	 */
	static Object myPointList(Backend.Req req) {
		String userId = req.get("userId").isEmpty() ? req.user() : req.get("userId");
		String year = req.get("year").isEmpty() ? req.get("Year") : req.get("year");
		if (Accounts.user(userId) == null) {
			return Backend.fail("用户不存在");
		}
		if (!year.matches("\\d{4}")) {
			return Backend.fail("请选择年份");
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject r : records(userId)) {
			if (date(r).startsWith(year + "-")) {
				list.add(r);
			}
		}
		list.sort((x, y) -> date(y).compareTo(date(x)));
		JsonArray details = new JsonArray();
		for (JsonObject r : list) {
			JsonObject type = type(r.get("TypeId").getAsString());
			details.add(Backend.obj("ParentName", type == null ? null : type.get("Name"), "ChildName", r.get("Child"),
					"PointDescription", r.get("Description"), "CreatedDateTime", date(r), "UseType",
					r.get("UseType"), "PointAmount", money(r.get("Amount").getAsDouble())));
		}
		return Backend.ok(Backend.obj("PointDetailList", details, "TotalPointAmount", total(userId), "YearPointAmount",
				yearTotal(userId, year)));
	}
}
