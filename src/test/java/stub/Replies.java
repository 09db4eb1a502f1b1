/*
 * Takes over one Backend route for a test: the constructor swaps in a wrapper that counts
 * requests, keeps the last one and calls the given handler, or the route's earlier handler when
 * none is given, and close puts the earlier handler back or removes the route. It is meant for
 * try-with-resources, so the route is restored even when the test fails.
 */
package stub;

import com.google.gson.JsonArray;

import java.util.function.Function;

/** Lets a test have one path of the backend replacement answer its own way (a refusal, bad text, an empty page) until closed. */
public final class Replies implements AutoCloseable {

	private final String path;
	private final Function<Backend.Req, Object> before;
	private volatile int hits;
	private volatile Backend.Req last;

	private Replies(String path, Function<Backend.Req, Object> handler) {
		Backend.start();
		// Lowercased because Backend.route stores routes in lower case and serve looks them up the
		// same way.
		this.path = path.toLowerCase();
		// Backend.class is the lock serve holds while a handler runs, so no handler runs while the
		// swap is under way.
		synchronized (Backend.class) {
			before = Backend.ROUTES.get(this.path);
			Backend.ROUTES.put(this.path, req -> {
				hits++;
				last = req;
				return (handler == null ? before : handler).apply(req);
			});
		}
	}

	/** The path (as registered, e.g. "CMSContent/CMSContentList") answers with the handler until closed. */
	public static Replies answer(String path, Function<Backend.Req, Object> handler) {
		return new Replies(path, handler);
	}

	/** The path answers as usual, and the test can count its requests. */
	public static Replies watch(String path) {
		return answer(path, null);
	}

	/** The path answers success false with the message. */
	public static Replies refuse(String path, String message) {
		return answer(path, req -> Backend.fail(message));
	}

	/** The path answers text that is not JSON, as a broken server or proxy would. */
	public static Replies garble(String path) {
		return answer(path, req -> Backend.html("error"));
	}

	/** The path answers success with an empty page: TotalPage 1, TotalRecord 0, dataList []. */
	public static Replies emptyPage(String path) {
		return answer(path, req -> Backend.ok(Backend.obj("TotalPage", 1, "TotalRecord", 0, "dataList", new JsonArray())));
	}

	/** How many requests the path has answered since the test took it over. */
	public int hits() {
		return hits;
	}

	/** The last request the path answered, as the backend replacement read it. */
	public Backend.Req last() {
		return last;
	}

	@Override
	public void close() {
		synchronized (Backend.class) {
			if (before == null) {
				Backend.ROUTES.remove(path);
			} else {
				Backend.ROUTES.put(path, before);
			}
		}
	}
}
