/*
 * Starts the backend with TestSupport, opens the app's launcher activity under Robolectric, fills
 * in the two log-in fields and clicks the log-in button. It then polls until either the error view
 * is shown or the log-in screen has started a next activity. With no next activity it prints the
 * log-in screen under the failure label. Otherwise it opens that activity and prints it as the
 * logged-in screen. Each print waits first until the screen's texts stop changing.
 */
package com.ln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ln.hearben.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the manifest's launcher against the backend replacement, logs in with
 * -Daccount / -Dpassword, and prints what each screen shows and which screen the app opens next.
 * Run only on demand (its name is outside surefire's default includes):
 * mvn -B test -Dtest=AppStart -Daccount=zhangsan -Dpassword=123456 -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		String account = System.getProperty("account", "zhangsan");
		String password = System.getProperty("password", "123456");
		TestSupport.startBackend();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = TestSupport.open(launch);
		show(login, null);

		// Each character of the password prints as an asterisk, so only its length shows.
		System.out.println("> 输入账号 " + account + "，密码 " + password.replaceAll(".", "*") + "，点击 登录");
		((EditText) login.findViewById(R.id.et_Loading_UserName)).setText(account);
		((EditText) login.findViewById(R.id.et_Loading_Password)).setText(password);
		login.findViewById(R.id.btn_Loading).performClick();
		View error = login.findViewById(R.id.mErrorMsgTextView);
		// A one-element array lets the lambda hand back the started intent, since a lambda may
		// only read effectively final locals.
		Intent[] next = new Intent[1];
		TestSupport.waitFor("the log-in's answer", () -> error.isShown()
				|| (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		if (next[0] == null) {
			show(login, "登录未成功");
			return;
		}
		Activity main = TestSupport.open(next[0]);
		show(main, "登录成功");
	}

	/** Prints the screen once what it shows has stopped changing (its lists loaded). */
	private static void show(Activity screen, String event) {
		View root = screen.getWindow().getDecorView();
		// Holds the last text list and the time it last changed; the null start makes the first
		// poll count as a change.
		Object[] last = { null, System.currentTimeMillis() };
		TestSupport.waitFor("the screen to settle", () -> {
			List<String> now = onScreen(root, new ArrayList<String>());
			if (!now.equals(last[0])) {
				last[0] = now;
				last[1] = System.currentTimeMillis();
			}
			// Done once the same texts have held for more than 1.5 seconds; each change, such as a
			// list that loads late, restarts the count.
			return System.currentTimeMillis() - (Long) last[1] > 1500;
		});
		System.out.println();
		if (event != null) {
			System.out.println("== " + event);
		}
		System.out.println("== 屏幕: " + screen.getClass().getName());
		for (String t : onScreen(root, new ArrayList<String>())) {
			System.out.println("   " + t.replace('\n', ' '));
		}
	}

	/**
	 * The texts (and the hints of empty fields) of the visible views, in layout order; scrolled lists whole, but the
	 * pull-to-refresh header and footer only while pulled into view.
	 */
	private static List<String> onScreen(View v, List<String> out) {
		// A view that is not shown cuts off its whole subtree. Views with id head_view or
		// loadmore_view are also skipped while no part of them lies within the window.
		if (!v.isShown() || ((v.getId() == R.id.head_view || v.getId() == R.id.loadmore_view)
				&& !v.getGlobalVisibleRect(new Rect()))) {
			return out;
		}
		// Checked first, so an empty field prints its hint in brackets rather than nothing.
		if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null) {
			out.add("[" + ((EditText) v).getHint() + "]");
		} else if (v instanceof EditText && (((EditText) v).getInputType()
				& InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
			// Fields whose input type has the password variation bit set are masked character by
			// character.
			out.add(((EditText) v).getText().toString().replaceAll(".", "*"));
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				onScreen(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
