/* Backend replacement (see Backend): pairings (who pairs with whom, their talk records), organisations and the online communication threads between partners. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Pairing {

	/** The organisation id the client sends to mean every organisation. */
	static final String ALL = "00000000-0000-0000-0000-000000000000";

	static void register() {
		Backend.route("PartyPairing/PartyPairingList", req -> members(req, true));
		Backend.route("PartyPairing/NonPartyPairingList", req -> members(req, false));
		Backend.route("PartyOrganization/PartyOrganizationList", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : Accounts.organizations()) {
				JsonObject o = e.getAsJsonObject();
				list.add(Backend.obj("PartyOrganizationId", o.get("PartyOrganizationId"), "ShortName", o.get("ShortName")));
			}
			return Backend.ok(list);
		});
		Backend.route("PartyPairing/PartyTwinningList", req -> partners(req.user(), "UserId", "PairingUserId"));
		Backend.route("Users/BePartyPaired", req -> partners(req.user(), "PairingUserId", "UserId"));
		Backend.route("PartyPairing/PartyPairingInfo", Pairing::info);
		Backend.route("PartyPairing/PartyPairingRecordInfo", Pairing::record);
		Backend.route("OnlineCommunication/OnlineCommunicationList", Pairing::threads);
		Backend.route("OnlineCommunication/OnlineCommunicationRecordList", Pairing::messages);
		Backend.route("OnlineCommunication/CreateCommunication", Pairing::create);
		Backend.route("OnlineCommunication/ReplayCommunication", Pairing::reply);
	}

	static JsonObject root() {
		return Backend.data("pairing.json").getAsJsonObject();
	}

	static List<JsonObject> list(String name) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root().getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static String text(JsonObject o, String key) {
		return Content.text(o, key);
	}

	/** The pairing in which a pairs with b, or null. */
	static JsonObject pairing(String a, String b) {
		for (JsonObject p : list("pairings")) {
			if (text(p, "UserId").equals(a) && text(p, "PairingUserId").equals(b)) {
				return p;
			}
		}
		return null;
	}

	/** Party members (or the others) of the organisation asked about, each with how many people they pair with. */
	static Object members(Backend.Req req, boolean party) {
		String org = req.get("PartyOrganizationId");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : Accounts.users()) {
			if (u.get("IsParty").getAsBoolean() != party
					|| !(ALL.equals(org) || text(u, "PartyOrganizationId").equals(org))) {
				continue;
			}
			int count = 0;
			for (JsonObject p : list("pairings")) {
				if (text(p, "UserId").equals(text(u, "UserId"))) {
					count++;
				}
			}
			rows.add(Backend.obj("UserId", u.get("UserId"), "Name", u.get("Name"), "UserAvatar", u.get("Avatar"),
					"PartyPairingCount", count));
		}
		return Backend.ok(Backend.page(rows, req));
	}

	/** The people on the other side of the user's pairings: 'self' names the user's side, 'other' the partner's. */
	static Object partners(String userId, String self, String other) {
		if (Accounts.user(userId) == null) {
			return Backend.fail("用户不存在");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject p : list("pairings")) {
			if (!text(p, self).equals(userId)) {
				continue;
			}
			JsonObject u = Accounts.user(text(p, other));
			rows.add(Backend.obj("PairingUserId", u.get("UserId"), "PairingName", u.get("Name"), "PairingAvatar",
					u.get("Avatar"), "PairingSexName", sex(u), "PairingUserNo", u.get("UserNo"), "PairingUserBirthDay",
					u.get("BirthDay"), "PairingDateTime", p.get("PairingDateTime")));
		}
		return Backend.ok(rows);
	}

	static String sex(JsonObject u) {
		return u.get("Sex").getAsInt() == 1 ? "男" : "女";
	}

	static JsonObject person(JsonObject u) {
		return Backend.obj("UserId", u.get("UserId"), "Name", u.get("Name"), "Avatar", u.get("Avatar"), "UserNo",
				u.get("UserNo"), "BirthDay", u.get("BirthDay"), "Degree", u.get("Degree"), "PositionName",
				u.get("PositionName"), "Sex", u.get("Sex"));
	}

	/** One pairing: both people and its records, newest first. */
	static Object info(Backend.Req req) {
		JsonObject p = pairing(req.get("UserId"), req.get("PairingUserId"));
		if (p == null) {
			return Backend.fail("没有找到结对信息");
		}
		List<JsonObject> records = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("Records")) {
			JsonObject r = e.getAsJsonObject();
			records.add(Backend.obj("PartyPairingRecordId", r.get("PartyPairingRecordId"), "Year", r.get("Year"),
					"Quarter", r.get("Quarter"), "Title", r.get("Title"), "RecordDateTime", r.get("RecordDateTime")));
		}
		records.sort((x, y) -> (y.get("Year").getAsInt() * 10 + y.get("Quarter").getAsInt())
				- (x.get("Year").getAsInt() * 10 + x.get("Quarter").getAsInt()));
		JsonArray list = new JsonArray();
		records.forEach(list::add);
		return Backend.ok(Backend.obj("PartyPairingId", p.get("PartyPairingId"), "PairingType", p.get("PairingType"),
				"PairingDateTime", p.get("PairingDateTime"), "usersModel", person(Accounts.user(text(p, "UserId"))),
				"pairingUsersModel", person(Accounts.user(text(p, "PairingUserId"))), "PartyPairingRecordList", list));
	}

	static Object record(Backend.Req req) {
		for (JsonObject p : list("pairings")) {
			for (JsonElement e : p.getAsJsonArray("Records")) {
				JsonObject r = e.getAsJsonObject();
				if (text(r, "PartyPairingRecordId").equals(req.get("PartyPairingRecordId"))) {
					return Backend.ok(Backend.obj("PartyPairingRecordId", r.get("PartyPairingRecordId"), "Title",
							r.get("Title"), "Content", r.get("Content"), "NeedSolveProblem", r.get("NeedSolveProblem"),
							"TakeSteps", r.get("TakeSteps"), "ReplyOpinion", r.get("ReplyOpinion")));
				}
			}
		}
		return Backend.fail("记录不存在");
	}

	static JsonObject thread(String id) {
		for (JsonObject c : list("communications")) {
			if (text(c, "OnlineCommunicationId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The threads between the two people, whoever started them, newest first. */
	static Object threads(Backend.Req req) {
		String a = req.get("UserId");
		String b = req.get("PairingUserId");
		if (Accounts.user(a) == null || Accounts.user(b) == null) {
			return Backend.fail("用户不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : list("communications")) {
			String from = text(c, "UserId");
			String to = text(c, "ToUserId");
			if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) {
				JsonObject u = Accounts.user(from);
				rows.add(Backend.obj("OnlineCommunicationId", c.get("OnlineCommunicationId"), "UserName", u.get("Name"),
						"UserAvatar", u.get("Avatar"), "Title", c.get("Title"), "Type", c.get("Type"), "Content",
						c.get("Content"), "CreatedDateTimeFormat", c.get("CreatedDateTime")));
			}
		}
		rows.sort((x, y) -> text(y, "CreatedDateTimeFormat").compareTo(text(x, "CreatedDateTimeFormat")));
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		return Backend.ok(list);
	}

	static JsonObject message(String userId, JsonElement content, JsonElement time) {
		JsonObject u = Accounts.user(userId);
		return Backend.obj("UserId", userId, "UserName", u.get("Name"), "UserAvatar", u.get("Avatar"), "Content",
				content, "CreatedDateTimeFormat", time);
	}

	/** A thread's messages in order: the opening one, then every reply. */
	static Object messages(Backend.Req req) {
		JsonObject c = thread(req.get("OnlineCommunicationId"));
		if (c == null) {
			return Backend.fail("交流不存在");
		}
		JsonArray list = new JsonArray();
		list.add(message(text(c, "UserId"), c.get("Content"), c.get("CreatedDateTime")));
		for (JsonElement e : c.getAsJsonArray("Records")) {
			JsonObject r = e.getAsJsonObject();
			list.add(message(text(r, "UserId"), r.get("Content"), r.get("CreatedDateTime")));
		}
		return Backend.ok(Backend.obj("OnlineCommunicationId", c.get("OnlineCommunicationId"), "Title", c.get("Title"),
				"OnlineCommunicationRecordList", list));
	}

	/** A new thread from the user to a pairing partner (either side of the pairing). */
	static Object create(Backend.Req req) {
		String from = req.user();
		String to = req.get("ToUserId");
		if (Accounts.user(from) == null) {
			return Backend.fail("用户不存在");
		}
		if (Accounts.user(to) == null) {
			return Backend.fail("请选择交流对象");
		}
		if (pairing(from, to) == null && pairing(to, from) == null) {
			return Backend.fail("只能与结对对象交流");
		}
		if (req.get("Title").trim().isEmpty()) {
			return Backend.fail("请输入标题");
		}
		int type = req.getInt("Type", 0);
		if (type < 1 || type > 4) {
			return Backend.fail("请选择类型");
		}
		if (req.get("Content").trim().isEmpty()) {
			return Backend.fail("输入内容不能为空");
		}
		JsonArray all = root().getAsJsonArray("communications");
		int next = all.size() + 1;
		while (thread("oc" + next) != null) {
			next++;
		}
		all.add(Backend.obj("OnlineCommunicationId", "oc" + next, "UserId", from, "ToUserId", to, "Title",
				req.get("Title"), "Type", type, "Content", req.get("Content"), "CreatedDateTime",
				Backend.now("yyyy-MM-dd HH:mm"), "Records", new JsonArray()));
		return Backend.ok("发布成功", Backend.obj("OnlineCommunicationId", "oc" + next));
	}

	/** A reply in a thread, by one of its two people. */
	static Object reply(Backend.Req req) {
		JsonObject c = thread(req.get("OnlineCommunicationId"));
		if (c == null) {
			return Backend.fail("交流不存在");
		}
		if (!req.user().equals(text(c, "UserId")) && !req.user().equals(text(c, "ToUserId"))) {
			return Backend.fail("不能回复别人的交流");
		}
		if (req.get("Content").trim().isEmpty()) {
			return Backend.fail("回复内容不能为空");
		}
		c.getAsJsonArray("Records").add(Backend.obj("UserId", req.user(), "Content", req.get("Content"),
				"CreatedDateTime", Backend.now("yyyy-MM-dd HH:mm")));
		return Backend.ok("回复成功", null);
	}
}
