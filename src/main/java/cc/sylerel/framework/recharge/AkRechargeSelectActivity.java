/*
 * Shows one button per pay channel in AkPayChannelList. Only "wx" starts a payment, through
 * WXManager; when WeChat reports success, the activity tells the backend through YYBGet.notiServer
 * and closes. setAkPayParam must be called before the activity starts.
 */
package cc.sylerel.framework.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.raltato.yyb.YYBGet;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.recharge.wxapi.WXManager;
import cc.sylerel.framework.util.AKLogUtil;

import org.json.JSONObject;

/** Lists the backend's pay channels for the order; "wx" pays through WeChat. */
public class AkRechargeSelectActivity extends Activity {

	/**
	 * This field is static so the order can be set before the activity exists; it stays set after
	 * the activity finishes.
	 */
	private static AkPayParam sPayParam;

	public static void setAkPayParam(AkPayParam param) {
		sPayParam = param;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copying the order into a final local gives every click listener the order as it was at
		// creation.
		final AkPayParam param = sPayParam;
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		// An empty channel list leaves a blank screen with no buttons.
		for (final String channel : AkPayChannelList.getServerPayList()) {
			Button button = new Button(this);
			button.setText(channel);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("wx".equals(channel)) {
						payByWx(param);
					} else {
						// Channels other than "wx" only log; they start no payment.
						AKLogUtil.d("AkRechargeSelectActivity: no pay for channel " + channel);
					}
				}
			});
			list.addView(button);
		}
		setContentView(list);
	}

	private void payByWx(final AkPayParam param) {
		WXManager.pay(param, new WXManager.WxCallback() {
			@Override
			public void onFinished(int code, JSONObject data) {
				// Code 0 is success. The price is reported as a float string, for example "6.0".
				if (code == 0) {
					YYBGet.notiServer(param, AkSDKConfig.sAccount, param.getOrderID(),
							AkSDKConfig.sUid, param.getPrice() + "", "wx");
					finish();
				} else {
					// Any other code leaves the activity open, so the player can pick a channel
					// again.
					Toast.makeText(AkRechargeSelectActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
