/* Backend replacement (see Backend): the CMS articles - home feed, lists by Type, theme education, search, article pages. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Content {

	static void register() {
		Backend.route("CMSContent/HomeInfoList", Content::home);
		Backend.route("CMSContent/CMSContentList", req -> Backend.ok(Backend.page(rows(a -> req.get("Type").equals(
				text(a, "Type"))), req)));
		Backend.route("CMSContent/ThemeEducation", req -> Backend.ok(Backend.page(rows(a -> req.get("EducationType")
				.equals(text(a, "EducationType"))), req)));
		Backend.route("CMSContent/CMSSerach", Content::search);
		Backend.route("CMSContent/CMSContentInfo", req -> {
			JsonObject a = article(req.get("ContentId"));
			return a == null ? Backend.fail("内容不存在") : Backend.ok(row(a));
		});
		Backend.route("/HtmlView/CMSContentInfo", req -> {
			JsonObject a = article(req.get("ContentId"));
			return Backend.html(a == null ? "<h3>内容不存在</h3>" : "<h3>" + text(a, "Title") + "</h3><p>"
					+ text(a, "partyOrgName") + " " + text(a, "ReleaseDateTime") + "</p>" + text(a, "Content"));
		});
	}

	static List<JsonObject> articles() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : Backend.data("content.json").getAsJsonObject().getAsJsonArray("articles")) {
			list.add(e.getAsJsonObject());
		}
		// newest first
		list.sort((x, y) -> text(y, "ReleaseDateTime").compareTo(text(x, "ReleaseDateTime")));
		return list;
	}

	static JsonObject article(String id) {
		for (JsonObject a : articles()) {
			if (text(a, "ContentId").equals(id)) {
				return a;
			}
		}
		return null;
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The list rows of the articles that match, as the list screens read them. */
	static List<JsonObject> rows(Predicate<JsonObject> match) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : articles()) {
			if (match.test(a)) {
				rows.add(row(a));
			}
		}
		return rows;
	}

	static JsonObject row(JsonObject a) {
		return Backend.obj("ContentId", a.get("ContentId"), "Title", a.get("Title"), "partyOrgName",
				a.get("partyOrgName"), "ReleaseDateTime", a.get("ReleaseDateTime"), "Img", a.get("Img"), "Content",
				a.get("Content"));
	}

	/** The home feed: the banner articles, and the party news (Type 3) paged with the page asked for. */
	static Object home(Backend.Req req) {
		JsonArray banners = new JsonArray();
		List<JsonObject> news = new ArrayList<>();
		for (JsonObject a : articles()) {
			if (a.has("Banner")) {
				banners.add(Backend.obj("ContentId", a.get("ContentId"), "Title", a.get("Title"), "Img", a.get("Img")));
			}
			if ("3".equals(text(a, "Type"))) {
				JsonObject row = row(a);
				row.add("ReleaseDateTimeFormat", row.remove("ReleaseDateTime"));
				news.add(row);
			}
		}
		JsonObject page = Backend.withEmptyList(Backend.page(news, req));
		page.addProperty("CurrentPage", Math.max(1, req.getInt("CurrentPage", 1)));
		return Backend.ok(Backend.obj("BannerList", banners, "PartyNewsList", page));
	}

	/** Articles whose title holds the keyword; none is a failure, which the screen shows as "no results". */
	static Object search(Backend.Req req) {
		String keyword = req.get("Title");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : articles()) {
			if (!keyword.isEmpty() && text(a, "Title").contains(keyword)) {
				JsonObject row = row(a);
				row.add("PartyOrganizationName", row.remove("partyOrgName"));
				found.add(row);
			}
		}
		if (found.isEmpty()) {
			return Backend.fail("没有找到相关内容");
		}
		JsonObject page = Backend.page(found, req);

		return Backend.ok(page);
	}
}
