/*
 * Calls the login interface directly, the way the loading screen does, against the stub backend
 * started once for the class. It parses the reply as JSON and checks it for a right password and a
 * wrong one.
 */
package com.ln.data;

import static org.junit.Assert.assertEquals;

import com.ln.utils.DesAdoNet;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;

/** Account/Login as LoadingActivity calls it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * Encrypts the password with DesAdoNet under the fixed key string before the call, passes the
	 * last two arguments as shown, and parses the returned string as JSON.
	 */
	private JSONObject login(String account, String password) throws Exception {
		return new JSONObject(Basic.inTerfaceLoading.Loading(account,
				DesAdoNet.EncryptAsDoNet(password, "PLACEHLD"), "Android", "null"));
	}

	@Test
	public void goodAccountGetsItsUserId() throws Exception {
		JSONObject reply = login("zhangsan", "123456");
		// The reply carries success as the string "true" or "false", not a JSON boolean, so it is
		// read with getString.
		assertEquals("true", reply.getString("success"));
		assertEquals("u1", reply.getJSONObject("data").getString("UserId"));
		assertEquals("org1", reply.getJSONObject("data").getString("PartyOrganizationId"));
	}

	@Test
	public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
		JSONObject reply = login("zhangsan", "654321");
		assertEquals("false", reply.getString("success"));
		assertEquals("密码错误", reply.getString("message"));
	}
}
