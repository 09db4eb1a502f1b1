package com.ln;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ln.activity.LoadingActivity;
import com.ln.data.Basic;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.Backend;

/** What the job tests share: the backend replacement, the log-in as a user does it, and waiting for the screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend replacement (once per JVM) and forgets any saved log-in. */
	public static void startBackend() {
		Backend.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().clear()
				.commit();
		Basic.UserId = "";
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Types an account and password on the login screen, clicks 登录 and returns the main screen it opens. */
	public static MainActivity login(String account, String password) {
		startBackend();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		((EditText) loading.findViewById(R.id.et_Loading_UserName)).setText(account);
		((EditText) loading.findViewById(R.id.et_Loading_Password)).setText(password);
		loading.findViewById(R.id.btn_Loading).performClick();
		Intent[] started = new Intent[1];
		waitFor("the main screen", () -> (started[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return (MainActivity) open(started[0]);
	}

	/** Creates, starts and resumes the activity that an intent names, as the system would. */
	public static Activity open(Intent intent) {
		assertNotNull("no screen was started", intent);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent()
					.getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another screen and opens it. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	/** Every text shown under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Whether some visible view under root shows the text. */
	public static boolean shows(View root, String text) {
		for (String t : texts(root)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
