/* Backend replacement (see Backend): the party-building map - membership figures, log-in shares, latest log-ins, development steps, transfers and the web map. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Maps {

	static void register() {
		Backend.route("ReportForm1/BasicInformation", Maps::basicInformation);
		Backend.route("ReportForm1/UserLogsInProportion", req -> Backend.ok(logInShares()));
		Backend.route("ReportForm1/TheLatestLoginDetails", Maps::latestLogins);
		Backend.route("ReportForm2/PartyStageList", req -> Backend.ok(stages()));
		Backend.route("ReportForm2/PartyStepDetail", Maps::stepDetail);
		Backend.route("ReportForm2/PartyTransferList", Maps::transfers);
		Backend.route("/MobileIndexes/Index", req -> webMap());
	}

	static JsonObject root() {
		return Backend.data("maps.json").getAsJsonObject();
	}

	static List<JsonObject> partyMembers() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject u : Accounts.users()) {
			if (u.get("IsParty").getAsBoolean()) {
				list.add(u);
			}
		}
		return list;
	}

	/** count of all as a percentage with one decimal; 0 when there is nobody. */
	static double percent(int count, int all) {
		return all == 0 ? 0 : Math.round(count * 1000.0 / all) / 10.0;
	}

	static Object basicInformation(Backend.Req req) {
		List<JsonObject> members = partyMembers();
		int pre = 0, man = 0, woman = 0, high = 0, college = 0, graduate = 0, small = 0, middle = 0, big = 0;
		LocalDate today = LocalDate.now();
		for (JsonObject u : members) {
			if ("预备党员".equals(u.get("PartyTypeName").getAsString())) {
				pre++;
			}
			if (u.get("Sex").getAsInt() == 1) {
				man++;
			} else {
				woman++;
			}
			String degree = u.get("Degree").getAsString();
			if (Arrays.asList("硕士", "研究生", "博士").contains(degree)) {
				graduate++;
			} else if (Arrays.asList("大专", "本科").contains(degree)) {
				college++;
			} else {
				high++;
			}
			int age = Period.between(LocalDate.parse(u.get("BirthDay").getAsString()), today).getYears();
			if (age < 40) {
				small++;
			} else if (age < 60) {
				middle++;
			} else {
				big++;
			}
		}
		int n = members.size();
		return Backend.ok(Backend.obj("PartyOrganizationNum", Accounts.organizations().size(), "UserPartyNum", n,
				"PreUserPartyNum", pre, "ManPro", percent(man, n), "WoManPro", percent(woman, n), "HighSchoolPro",
				percent(high, n), "CollegePro", percent(college, n), "GraduateStudentPro", percent(graduate, n),
				"SmallAgePro", percent(small, n), "MiddleAgePro", percent(middle, n), "BigAgePro", percent(big, n)));
	}

	/** Each organisation's share of its party members who have logged in from the mobile app. */
	static JsonArray logInShares() {
		JsonArray out = new JsonArray();
		for (JsonElement e : Accounts.organizations()) {
			JsonObject org = e.getAsJsonObject();
			String orgId = org.get("PartyOrganizationId").getAsString();
			int all = 0, mobile = 0;
			for (JsonObject u : partyMembers()) {
				if (!u.get("PartyOrganizationId").getAsString().equals(orgId)) {
					continue;
				}
				all++;
				for (JsonElement l : Accounts.logins()) {
					JsonObject login = l.getAsJsonObject();
					if (login.get("UserId").getAsString().equals(u.get("UserId").getAsString())
							&& !"AdminPC".equals(login.get("ClientDevice").getAsString())) {
						mobile++;
						break;
					}
				}
			}
			out.add(Backend.obj("PartyOrganizationName", org.get("Name"), "Pro",
					String.format("%.1f", percent(mobile, all))));
		}
		return out;
	}

	/** Every log-in, newest first (the later of two at the same time first). */
	static Object latestLogins(Backend.Req req) {
		List<JsonObject> rows = new ArrayList<>();
		JsonArray logins = Accounts.logins();
		for (int i = logins.size() - 1; i >= 0; i--) {
			JsonObject login = logins.get(i).getAsJsonObject();
			JsonObject u = Accounts.user(login.get("UserId").getAsString());
			if (u != null) {
				rows.add(Backend.obj("UserName", u.get("Name"), "UserNo", u.get("UserNo"), "PartyOrganizationName",
						Accounts.orgName(u), "LoginTime", login.get("LoginTime")));
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> r.get("LoginTime").getAsString()).reversed());
		return Backend.ok(Backend.page(rows, req));
	}

	static JsonArray stages() {
		JsonArray out = new JsonArray();
		for (JsonElement e : root().getAsJsonArray("stages")) {
			JsonObject stage = e.getAsJsonObject();
			JsonArray steps = new JsonArray();
			for (JsonElement s : stage.getAsJsonArray("steps")) {
				JsonObject step = s.getAsJsonObject();
				steps.add(Backend.obj("PartyStepId", step.get("PartyStepId"), "Name", step.get("Name")));
			}
			out.add(Backend.obj("PartyStageId", stage.get("PartyStageId"), "Name", stage.get("Name"), "PartyStepList",
					steps));
		}
		return out;
	}

	/** The members whose development stands at this step; a step nobody is at answers false (the empty view). */
	static Object stepDetail(Backend.Req req) {
		String stepId = req.get("PartyStepId");
		String stepName = null;
		for (JsonElement e : root().getAsJsonArray("stages")) {
			int number = 0;
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("steps")) {
				number++;
				// numbered within its stage, as the stage's step tiles show it
				if (s.getAsJsonObject().get("PartyStepId").getAsString().equals(stepId)) {
					stepName = number + "." + s.getAsJsonObject().get("Name").getAsString();
					break;
				}
			}
			if (stepName != null) {
				break;
			}
		}
		if (stepName == null) {
			return Backend.fail("步骤不存在");
		}
		JsonObject development = root().getAsJsonObject("development");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : Accounts.users()) {
			JsonObject at = development.getAsJsonObject(u.get("UserId").getAsString());
			if (at != null && at.get("PartyStepId").getAsString().equals(stepId)) {
				rows.add(Backend.obj("Name", u.get("Name"), "UserNo", u.get("UserNo"), "PartySteppNoWithName", stepName,
						"PartyStepStateName", at.get("State"), "PartyOrganizationName", Accounts.orgName(u), "Avatar",
						u.get("Avatar")));
			}
		}
		if (rows.isEmpty()) {
			return Backend.fail("该步骤暂无人员");
		}
		rows.sort(Comparator.comparing(r -> r.get("UserNo").getAsString()));
		return Backend.ok(Backend.page(rows, req));
	}

	static String orgName(String idOrName) {
		JsonObject org = Accounts.organization(idOrName);
		return org == null ? idOrName : org.get("Name").getAsString();
	}

	/** The transfers into or out of the organisation asked for, newest first. */
	static Object transfers(Backend.Req req) {
		String orgId = req.get("PartyOrganizationId");
		if (Accounts.organization(orgId) == null) {
			return Backend.fail("组织不存在");
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root().getAsJsonArray("transfers")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("In").getAsString().equals(orgId) || t.get("Out").getAsString().equals(orgId)) {
				list.add(t);
			}
		}
		list.sort((x, y) -> y.get("Date").getAsString().compareTo(x.get("Date").getAsString()));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : list) {
			rows.add(Backend.obj("Name", t.get("Name"), "TransferTypeName",
					t.get("In").getAsString().equals(orgId) ? "转入" : "转出", "TransferDateTime", t.get("Date"),
					"TransOutPartyOrganizationName", orgName(t.get("Out").getAsString()),
					"TransInPartyOrganizationName", orgName(t.get("In").getAsString())));
		}
		return Backend.ok(Backend.page(rows, req));
	}

	/** The web map: each organisation with its party members, candidates and mobile log-in share. */
	static Backend.Raw webMap() {
		StringBuilder body = new StringBuilder("<h3>党建地图</h3><table border=\"1\"><tr><th>党组织</th><th>党员</th>"
				+ "<th>预备党员</th><th>登录占比</th></tr>");
		JsonArray shares = logInShares();
		int i = 0;
		for (JsonElement e : Accounts.organizations()) {
			JsonObject org = e.getAsJsonObject();
			int members = 0, pre = 0;
			for (JsonObject u : partyMembers()) {
				if (u.get("PartyOrganizationId").getAsString().equals(org.get("PartyOrganizationId").getAsString())) {
					members++;
					if ("预备党员".equals(u.get("PartyTypeName").getAsString())) {
						pre++;
					}
				}
			}
			body.append("<tr><td>").append(org.get("Name").getAsString()).append("</td><td>").append(members)
					.append("</td><td>").append(pre).append("</td><td>")
					.append(shares.get(i++).getAsJsonObject().get("Pro").getAsString()).append("%</td></tr>");
		}
		return Backend.html(body.append("</table>").toString());
	}
}
