// Stand-in for Getui's GTCmdMessage: the result of a push command (action and client id).
package com.igexin.sdk.message;

public class GTCmdMessage {
	private final int action;
	private final String clientId;

	public GTCmdMessage(int action, String clientId) {
		this.action = action;
		this.clientId = clientId;
	}

	public int getAction() {
		return action;
	}

	public String getClientId() {
		return clientId;
	}
}
