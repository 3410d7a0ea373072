package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cc.sylerel.backend.SdkBackend;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A small game that plays through the SDK as a player would: init, QQ login, enter the game with
 * a role, buy an item, log out. Android runs under Robolectric; the SDK's server is the stand-in.
 * Start it with the README's command; it prints each result the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	private static int lastCode;

	/** The game's activity: starts the SDK and hands it its callbacks. */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			AkSDK.getInstance().init(this, new AkSDK.ResultCallback() {
				@Override
				public void onResult(int code, JSONObject data) {
					lastCode = code;
					System.out.println("[game] result " + code + " " + data);
				}
			});
		}

		@Override
		protected void onResume() {
			super.onResume();
			AkSDK.getInstance().onResume();
		}

		@Override
		protected void onPause() {
			AkSDK.getInstance().onPause();
			super.onPause();
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			AkSDK.getInstance().onNewIntent(intent);
		}
	}

	@Test
	public void play() throws Exception {
		SdkBackend server = SdkBackend.start();
		try {
			PackageInfo qq = new PackageInfo();
			qq.packageName = "com.tencent.mobileqq";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
			Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

			System.out.println("[game] login");
			AkSDK.getInstance().login();
			ShadowDialog.getLatestDialog().findViewById(game.getResources()
					.getIdentifier("raltato_q_login", "id", game.getPackageName())).performClick();
			waitForResult(2);

			AkRoleParam role = new AkRoleParam();
			role.setRoleId("r1");
			role.setRoleName("hero");
			role.setRoleLevel("1");
			role.setServerId("s1");
			role.setServerName("server 1");
			AkSDK.getInstance().enterGame(role);
			System.out.println("[game] entered the game as " + role);

			AkPayParam item = new AkPayParam();
			item.setProductId("gem60");
			item.setProductName("60 gems");
			item.setProductDesc("a bag of gems");
			item.setPrice(6);
			item.setExtension("order-from-game-1");
			System.out.println("[game] pay " + item);
			AkSDK.getInstance().pay(item);
			AlertDialog wallet = null;
			for (int i = 0; i < 500 && wallet == null; i++) {
				idle();
				wallet = ShadowAlertDialog.getLatestAlertDialog();
			}
			System.out.println("[game] wallet: " + shadowOf(wallet).getMessage());
			wallet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			System.out.println("[game] recharge answered; order " + item.getOrderID() + " paid: "
					+ server.isPaid(item.getOrderID()));

			System.out.println("[game] logout");
			AkSDK.getInstance().logout();
		} finally {
			server.stop();
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	private static void waitForResult(int code) throws InterruptedException {
		for (int i = 0; i < 500 && lastCode != code; i++) {
			idle();
		}
	}
}
