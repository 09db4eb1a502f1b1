/*
 * Checks the login screen against the stubbed backend: a good login fills the session fields in
 * Basic, saves the account to the UserInfo preferences and records a login, a saved account logs
 * in again on the next start, and empty fields or a wrong password go no further. Login counts
 * come from the stub's recorded logins filtered by user id and device, taken before and after each
 * step. The backend is started before every test.
 */
package com.ln.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ln.TestSupport;
import com.ln.data.Basic;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;
import com.ln.utils.DesAdoNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Accounts;

/** Issue 3: J1 (log in), J2 (log in again from the saved account), the empty-field prompts and a refused password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * The login screen made by the latest type call, which the assertions read.
	 */
	private LoadingActivity loading;

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Counts recorded logins that match both user id and client device; tests compare it before
	 * and after, so earlier logins don't matter.
	 */
	private int logins(String userId, String device) {
		int n = 0;
		for (JsonElement e : Accounts.logins()) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("UserId").getAsString().equals(userId) && l.get("ClientDevice").getAsString().equals(device)) {
				n++;
			}
		}
		return n;
	}

	private void type(String account, String password) {
		// A fresh login screen per call, so a second call in the same test checks a new instance.
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		((EditText) loading.findViewById(R.id.et_Loading_UserName)).setText(account);
		((EditText) loading.findViewById(R.id.et_Loading_Password)).setText(password);
		loading.findViewById(R.id.btn_Loading).performClick();
	}

	@Test
	public void logInOpensTheMainScreenAndSavesTheAccount() throws Exception {
		int before = logins("u3", "Android");
		MainActivity main = TestSupport.login("wangwu", "123456");
		assertEquals("u3", Basic.UserId);
		assertEquals("org2", Basic.PartyOrganizationId);
		assertEquals("u3", prefs().getString("userId", null));
		assertEquals("wangwu", prefs().getString("UserName", null));
		// The password is saved encrypted with the DES helper, not as typed.
		assertEquals(DesAdoNet.EncryptAsDoNet("123456", "PLACEHLD"), prefs().getString("Password", null));
		assertEquals(before + 1, logins("u3", "Android"));
		assertTrue(main.findViewById(R.id.ly_main_Myself).isShown());
	}

	@Test
	public void nextStartLogsInAgainFromTheSavedAccount() {
		TestSupport.login("lisi", "123456");
		int before = logins("u2", "Android");
		// Clearing the user id leaves no session, so only the saved preferences can log the user
		// in on the new start.
		Basic.UserId = "";
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals("lisi", ((EditText) again.findViewById(R.id.et_Loading_UserName)).getText().toString());
		assertTrue(TestSupport.next(again) instanceof MainActivity);
		assertEquals("u2", Basic.UserId);
		assertEquals(before + 1, logins("u2", "Android"));
	}

	@Test
	public void emptyFieldsArePromptedAndNothingIsSent() {
		int before = Accounts.logins().size();
		type("", "123456");
		assertTrue(TestSupport.shows(loading.getWindow().getDecorView(), "请输入账号"));
		type("zhangsan", "");
		assertTrue(TestSupport.shows(loading.getWindow().getDecorView(), "请输入密码"));
		TestSupport.waitFor("idle", () -> true);
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertEquals(before, Accounts.logins().size());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		// nanoTime keeps the wrong password unique.
		type("zhangsan", "wrong" + System.nanoTime());
		TestSupport.waitFor("the refusal", () -> TestSupport.shows(loading.getWindow().getDecorView(), "密码错误"));
		assertNull(shadowOf(loading).getNextStartedActivity());
		// A refused login saves nothing.
		assertNull(prefs().getString("userId", null));
	}
}
