/*
 * Checks how dkmHttp.post turns backend replies into calls on its HttpCallback: code 0 gives
 * onSuccess with the reply's data, a refusal gives onFail with the reply and then onMessage with
 * its message, and no server gives onFail with code -1. In every case onComplete comes last.
 * postAndWait records each callback as a line in calls and runs the main looper until "complete"
 * is recorded.
 */
package cc.sylerel.framework.util;

import static org.junit.Assert.assertEquals;

import cc.sylerel.testing.SdkTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class dkmHttpTest extends SdkTestCase {

	/**
	 * One line per callback, in the order they arrive.
	 */
	private final List<String> calls = new ArrayList<String>();

	private void postAndWait(String path, TreeMap<String, String> params) throws Exception {
		dkmHttp.post(path, params, new dkmHttp.HttpCallback() {
			public void onSuccess(JSONObject data) {
				calls.add("success " + data);
			}

			public void onMessage(String msg) {
				calls.add("message " + msg);
			}

			public void onFail(JSONObject json) {
				// Only the code is kept from a failure, e.g. "fail 1001".
				calls.add("fail " + json.optInt("code"));
			}

			public void onComplete() {
				calls.add("complete");
			}
		});
		// "complete" is the last callback, so the other lines are already in calls once it
		// appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return calls.contains("complete");
			}
		});
	}

	@Test
	public void codeZeroGivesTheDataWithTheFixedFields() throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("cp_opentype", "qq");
		params.put("cp_openid", "OPEN");
		params.put("cp_openkey", "KEY");

		postAndWait("login", params);

		assertEquals("[success {\"uid\":\"10001\",\"account\":\"qq_10001\",\"is_new\":1}, complete]",
				calls.toString());
		// post adds the game, partner and channel ids to the caller's three params.
		assertEquals("1001", lastRequest("login").get("game_id"));
		assertEquals("250", lastRequest("login").get("partner_id"));
		assertEquals("yyb", lastRequest("login").get("channel_id"));
	}

	@Test
	public void aRefusalGivesTheReplyAndItsMessage() throws Exception {
		// Empty login params are refused with code 1001 and the message "invalid token".
		postAndWait("login", new TreeMap<String, String>());

		assertEquals("[fail 1001, message invalid token, complete]", calls.toString());
	}

	@Test
	public void noServerGivesCodeMinusOne() throws Exception {
		// With the backend stopped the request cannot connect; only the first and last lines are
		// checked.
		backend.stop();

		postAndWait("init", new TreeMap<String, String>());

		assertEquals("fail -1", calls.get(0));
		assertEquals("complete", calls.get(calls.size() - 1));
	}
}
