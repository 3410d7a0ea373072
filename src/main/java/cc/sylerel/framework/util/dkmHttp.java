/*
 * Posts form-encoded fields to the backend and hands the parsed JSON reply to a callback on the
 * main thread. Each public Sdk method builds a sorted field map, with withUser adding account and
 * role fields. post then adds the game, partner and channel ids from AkSDKConfig, and a pooled
 * worker thread runs request. Any failure in sending, reading or parsing becomes a reply with code
 * -1 and the exception text, so deliver always gets a JSONObject to route by code.
 */
package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The one HTTP path to the SDK's backend: a POST of form fields to AK_SERVER_URL + path on a
 * background thread, with the callbacks on the main thread.
 */
public class dkmHttp {

	/**
	 * For each reply, deliver calls onSuccess or onFail, then onMessage only for a non-empty msg,
	 * then onComplete, all on the main thread.
	 */
	public interface HttpCallback {
		void onSuccess(JSONObject data);

		void onMessage(String msg);

		void onFail(JSONObject json);

		void onComplete();
	}

	/**
	 * A cached pool runs each post on an idle or new thread, so concurrent requests do not queue
	 * behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void SdkInit(HttpCallback callback) {
		post("init", new TreeMap<String, String>(), callback);
	}

	public static void SdkOnlineEventLog(String uid, String userName, AkRoleParam role,
			HttpCallback callback) {
		post("online", withUser(new TreeMap<String, String>(), uid, userName, role), callback);
	}

	public static void SdkPush(SortedMap<String, String> params, String uid, String userName,
			AkRoleParam role, HttpCallback callback) {
		// The caller's map is copied into a new TreeMap, so the user and role fields added here do
		// not appear in params.
		post("push", withUser(new TreeMap<String, String>(params), uid, userName, role), callback);
	}

	public static void SdkPushSign(SortedMap<String, String> params, String uid, String userName,
			AkRoleParam role, HttpCallback callback) {
		post("push_sign", withUser(new TreeMap<String, String>(params), uid, userName, role),
				callback);
	}

	private static SortedMap<String, String> withUser(SortedMap<String, String> params,
			String uid, String userName, AkRoleParam role) {
		// A null uid or user name is sent as an empty string; the five role and server fields are
		// added only when a role is given.
		params.put("uid", uid == null ? "" : uid);
		params.put("user_name", userName == null ? "" : userName);
		if (role != null) {
			params.put("role_id", String.valueOf(role.getRoleId()));
			params.put("role_name", String.valueOf(role.getRoleName()));
			params.put("role_level", String.valueOf(role.getRoleLevel()));
			params.put("server_id", String.valueOf(role.getServerId()));
			params.put("server_name", String.valueOf(role.getServerName()));
		}
		return params;
	}

	public static void post(final String path, Map<String, String> params,
			final HttpCallback callback) {
		// The copy leaves the caller's map untouched and keeps keys sorted, so the body is built
		// in key order; the three id fields put after it overwrite caller values under the same
		// keys.
		final SortedMap<String, String> fields = new TreeMap<String, String>(params);
		fields.put("game_id", AkSDKConfig.AK_GAMEID);
		fields.put("partner_id", AkSDKConfig.AK_PARTNERID);
		fields.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					// A non-JSON body, an HTTP error status and a timeout all end up in the catch.
					reply = new JSONObject(request(path, fields));
				} catch (Exception e) {
					AKLogUtil.e("dkmHttp " + path + ": " + e);
					// With code -1, deliver takes the onFail branch, and msg carries the exception
					// text on to onMessage.
					reply = new JSONObject();
					try {
						reply.put("code", -1);
						reply.put("msg", String.valueOf(e));
					} catch (Exception ignored) {
					}
				}
				final JSONObject result = reply;
				// A Handler on the main looper moves delivery off the worker, so callbacks may
				// touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(result, callback);
					}
				});
			}
		});
	}

	private static void deliver(JSONObject reply, HttpCallback callback) {
		if (callback == null) {
			return;
		}
		// A code that is missing or not a number counts as -1, so only code 0 succeeds; a success
		// without a data object gets an empty JSONObject instead of null.
		if (reply.optInt("code", -1) == 0) {
			JSONObject data = reply.optJSONObject("data");
			callback.onSuccess(data == null ? new JSONObject() : data);
		} else {
			callback.onFail(reply);
		}
		// onMessage follows either branch, so a successful reply with a msg reports it too.
		String msg = reply.optString("msg", "");
		if (!StringUtil.isEmpty(msg)) {
			callback.onMessage(msg);
		}
		callback.onComplete();
	}

	private static String request(String path, Map<String, String> fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys and values are URL-encoded as UTF-8 and joined with &, e.g. {a=1, b=x y} becomes
		// a=1&b=x+y; a null value is sent as an empty string.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		// The path is appended directly, so the base needs its own trailing slash; an unset base
		// leaves a URL without a protocol, new URL throws, and post turns that into the code -1
		// reply.
		String base = PlatformConfig.getInstance().getData("AK_SERVER_URL", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads until end of stream and decodes the whole buffer only once it is complete, so
			// a multi-byte character split across chunks still decodes.
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// disconnect runs on both the success and the error path.
			conn.disconnect();
		}
	}
}
