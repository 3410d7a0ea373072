/*
 * Feeds DkmGetuiIntentService the intents Getui would start it with and checks what reaches the
 * backend and the notification receiver. A client id is registered with a "push_sign" request, and
 * the same id again sends nothing while a new one is sent. A payload with a non-zero msgId is
 * broadcast to NotificationBroadcastReceiver as a PushBean and reported to the backend under "4";
 * a payload with msgId 0 or without JSON sends nothing.
 */
package com.sylerel.getui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.sylerel.push.PushTestCase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DkmGetuiIntentServiceTest extends PushTestCase {

	/** Getui starts its service with a client id or a message payload. */
	private void getui(String clientId, String payload) {
		Intent intent = new Intent(app(), DkmGetuiIntentService.class);
		// Each intent carries either a client id or a payload, the payload as UTF-8 bytes.
		if (clientId != null) {
			intent.putExtra("clientid", clientId);
		} else {
			intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		}
		// Creates the service and delivers one start, with flags 0 and start id 1.
		Robolectric.buildService(DkmGetuiIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aNewClientIdIsRegisteredAndAMessageGoesToTheReceiverAndIsReported() throws Exception {
		getui("cid-1", null);
		waitForRequests("push_sign", 1);
		assertEquals("cid-1", lastRequest("push_sign").get("push_id"));

		// url_notice points at the backend, so anything fetched from it is served locally.
		getui(null, "{\"msgId\":9,\"title\":\"t9\",\"type\":2,\"url_notice\":\"" + backend.url() + "notice\"}");

		// The message arrives as the first broadcast the app sent.
		Intent sent = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(NotificationBroadcastReceiver.class.getName(), sent.getComponent().getClassName());
		assertEquals(9, ((PushBean) sent.getSerializableExtra("pushbean")).getMessageID());
		// The report is polled for because it reaches the backend later than the broadcast.
		waitFor(() -> reports("4").size() == 1);
		assertEquals("9", reports("4").get(0).get("msg_id"));
	}

	@Test
	public void theSameClientIdAgainAndAMessageWithoutIdOrJsonSendNothing() throws Exception {
		getui("cid-1", null);
		waitForRequests("push_sign", 1);
		// Lets the first registration finish before the repeats below.
		settle(300);
		getui("cid-1", null);
		getui(null, "{\"msgId\":0,\"type\":2}");
		getui(null, "no json");
		settle(300);
		// Only the first cid-1 was sent, and neither payload produced a request or a broadcast.
		assertEquals(1, backend.requests("push_sign").size());
		assertEquals(0, backend.requests("push").size());
		assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());

		getui("cid-2", null);
		waitForRequests("push_sign", 2);
		assertEquals("cid-2", lastRequest("push_sign").get("push_id"));
	}
}
