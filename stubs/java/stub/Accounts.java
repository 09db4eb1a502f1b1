/* Backend replacement (see Backend): log-in, log-out, app version, and the users and organisations the other parts use. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Accounts {

	/** The key the client encrypts the password with (com.ln.utils.DesAdoNet, LoadingActivity). */
	static final String KEY = "PLACEHLD";

	static void register() {
		Backend.route("Account/Login", Accounts::login);
		Backend.route("Account/Logout", req -> user(req.user()) == null ? Backend.fail("用户不存在")
				: Backend.ok("退出成功", null));
		Backend.route("App/Upgrade", Accounts::upgrade);
		Backend.route("Users/UserInfo", Accounts::userInfo);
		Backend.route("Users/UserBaseInfo", Accounts::userBaseInfo);
		Backend.route("Users/MyLoginRecord", Accounts::myLogins);
		Backend.route("/HtmlView/ContactUs", req -> {
			JsonObject about = root().getAsJsonObject("about");
			return Backend.html("<h3>" + about.get("Title").getAsString() + "</h3><p>" + about.get("Text").getAsString()
					+ "</p><p>电话：" + about.get("Phone").getAsString() + "</p><p>邮箱：" + about.get("Email").getAsString()
					+ "</p>");
		});
	}

	public static JsonObject root() {
		return Backend.data("users.json").getAsJsonObject();
	}

	public static List<JsonObject> users() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : root().getAsJsonArray("users")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	public static JsonObject user(String userId) {
		for (JsonObject u : users()) {
			if (u.get("UserId").getAsString().equals(userId)) {
				return u;
			}
		}
		return null;
	}

	public static JsonArray organizations() {
		return root().getAsJsonArray("organizations");
	}

	public static JsonObject organization(String id) {
		for (JsonElement e : organizations()) {
			if (e.getAsJsonObject().get("PartyOrganizationId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The name of the user's organisation. */
	public static String orgName(JsonObject user) {
		JsonObject org = organization(user.get("PartyOrganizationId").getAsString());
		return org == null ? "" : org.get("Name").getAsString();
	}

	/** Every log-in recorded so far: the seed ones and each Account/Login that succeeded. */
	public static JsonArray logins() {
		return root().getAsJsonArray("logins");
	}

	static Object login(Backend.Req req) {
		String account = req.get("Account");
		for (JsonObject u : users()) {
			if (!u.get("Account").getAsString().equals(account)) {
				continue;
			}
			String sent = req.get("Password").replaceAll("\\s", "");
			if (!encrypt(u.get("Password").getAsString()).equals(sent)) {
				return Backend.fail("密码错误");
			}
			logins().add(Backend.obj("UserId", u.get("UserId"), "LoginTime", Backend.now("yyyy-MM-dd HH:mm:ss"),
					"ClientDevice", req.get("ClientDevice")));
			return Backend.ok("登录成功", Backend.obj("UserId", u.get("UserId"), "PartyOrganizationId",
					u.get("PartyOrganizationId"), "IsSuperAdministrator", u.get("IsSuperAdministrator")));
		}
		return Backend.fail("账号不存在");
	}

	/** The Me tab's summary: who the user is, courses learnt through, points, and the course studied last. */
	static Object userInfo(Backend.Req req) {
		JsonObject u = user(req.user());
		if (u == null) {
			return Backend.fail("用户不存在");
		}
		JsonObject last = Courses.lastLearnt(u.get("UserId").getAsString());
		return Backend.ok(Backend.obj("Name", u.get("Name"), "PartyOrganizationName", orgName(u),
				"CourseNum", String.valueOf(Courses.courseCount(u.get("UserId").getAsString())),
				"PartyTypeName", u.get("PartyTypeName"), "PointAmount", Points.total(u.get("UserId").getAsString()),
				"Avatar", u.get("Avatar"), "LastLearnmodel", last == null ? JsonNull.INSTANCE : last));
	}

	/** The user's details for PersonInfoActivity; what the user never gave is null. */
	static Object userBaseInfo(Backend.Req req) {
		JsonObject u = user(req.user());
		if (u == null) {
			return Backend.fail("用户不存在");
		}
		return Backend.ok(Backend.obj("Avatar", u.get("Avatar"), "UserName", u.get("Name"), "PartyTypeName",
				u.get("PartyTypeName"), "SexName", u.get("Sex").getAsInt() == 1 ? "男" : "女", "BirthDay",
				u.get("BirthDay"), "Email", u.get("Email"), "Degree", u.get("Degree"), "UserNo", u.get("UserNo"),
				"PartyOrganizationName", orgName(u), "JoinDateTime", u.get("JoinDateTime"), "PositiveTime",
				u.get("PositiveTime"), "ReferralUserName", u.get("ReferralUserName")));
	}

	/** The user's log-ins, newest first, paged. */
	static Object myLogins(Backend.Req req) {
		if (user(req.user()) == null) {
			return Backend.fail("用户不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		JsonArray all = logins();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject l = all.get(i).getAsJsonObject();
			if (l.get("UserId").getAsString().equals(req.user())) {
				rows.add(Backend.obj("LoginTimeFormat", l.get("LoginTime"), "ClientDevice", l.get("ClientDevice")));
			}
		}
		rows.sort((x, y) -> y.get("LoginTimeFormat").getAsString().compareTo(x.get("LoginTimeFormat").getAsString()));
		return Backend.ok(Backend.page(rows, req));
	}

	static Object upgrade(Backend.Req req) {
		JsonObject version = root().getAsJsonObject("version");
		boolean current = version.get("VersionCode").getAsString().equals(req.get("VersionCode"));
		return Backend.ok(current ? "已是最新版本" : "发现新版本", version);
	}

	/** DES/CBC/PKCS5 with key = IV, as the client does it, in Base64 without line breaks. */
	static String encrypt(String password) {
		try {
			byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(key));
			return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
