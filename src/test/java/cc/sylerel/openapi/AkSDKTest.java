/*
 * Checks AkSDK's public entry points as the game calls them: init reports result code 1 with the
 * game's settings and reaches YSDK and the backend, QQ login ends in result 2 with the backend's
 * user, and activity lifecycle calls reach YSDK only once init has run. Results are read from the
 * callback SdkTestCase passes to init.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.sylerel.testing.SdkTestCase;

import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AkSDKTest extends SdkTestCase {

	@Test
	public void initSetsUpYsdkAndReportsResult1WithTheSettings() throws Exception {
		init();

		// Result 1 is the first result the game gets.
		assertEquals(1, (int) resultCodes().get(0));
		JSONObject data = result(1);
		assertEquals("1001", data.getString("game_id"));
		assertEquals("250", data.getString("partner_id"));
		assertEquals("yyb", data.getString("channel_id"));
		assertEquals("com.tencent.tmgp.LTZS", data.getString("game_pkg"));
		// The message shows the logged lines if none came from YSDK.
		assertTrue(logs("YSDKApi").toString(), logs("YSDKApi").size() > 0);
		waitForRequests("init", 1);
	}

	@Test
	public void loginThroughTheQQButtonIsVerifiedByTheBackend() throws Exception {
		loginWithQQ();

		JSONObject data = result(2);
		assertEquals("10001", data.getString("uid"));
		assertEquals("qq_10001", data.getString("account"));
		// Login also stores the uid in AkSDKConfig.sUid, which SdkTestCase clears before each
		// test.
		assertEquals("10001", cc.sylerel.framework.AkSDKConfig.sUid);
	}

	@Test
	public void activityCallbacksReachYsdkOnlyAfterInit() {
		AkSDK sdk = AkSDK.getInstance();
		Intent intent = new Intent();
		sdk.onResume();
		sdk.onPause();
		sdk.onStop();
		sdk.onRestart();
		sdk.onNewIntent(intent);
		sdk.onActivityResult(1, 2, intent);
		// Before init none of these calls reaches YSDK.
		assertTrue(logs("YSDKApi").isEmpty());

		init();
		// Clears the lines init logged, so only the lifecycle calls below are compared.
		ShadowLog.clear();
		sdk.onResume();
		sdk.onPause();
		sdk.onStop();
		sdk.onRestart();
		sdk.onActivityResult(1, 2, intent);
		// The calls reach YSDK in the order made, each naming the activity or the request and
		// result codes.
		assertEquals(Arrays.asList("onResume android.app.Activity", "onPause android.app.Activity",
				"onStop android.app.Activity", "onRestart android.app.Activity",
				"onActivityResult requestCode=1 resultCode=2"), logs("YSDKApi"));
	}
}
