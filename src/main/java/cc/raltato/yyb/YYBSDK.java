/*
 * Connects a host game SDK (AkSDK and AkSDKConfig) to YSDK for QQ or WX login, logout and payment.
 * initChannelSDK must run first: it stores the host activity, registers the user listener and
 * reports init with result code 1, and most lifecycle forwarders act only after that init flag is
 * set. Login results from the YSDK listener or from a stored login record go through LoginRet; on
 * flag 0, GetYYBParam copies the tokens into fields and loginVerifyToken checks them with the host
 * server, which fills mUid and mAccount. pay uses those tokens to fetch an order, then shows a
 * wallet prompt, a channel picker or a YSDK recharge, whose outcome goes to YYBGet.notiServer and
 * AKStatistics; logout reports result code 7.
 */
package cc.raltato.yyb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.recharge.AkPayChannelList;
import cc.sylerel.framework.recharge.AkRechargeSelectActivity;
import cc.sylerel.framework.util.AKHttpUtil;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;
import cc.raltato.yyb.plugin.YYBloginloadingToast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYBSDK {

	/**
	 * Lazily creates the single shared instance; the constructor is private, so this synchronized
	 * method is the only way to get one.
	 */
	public static synchronized YYBSDK getInstance() {
		if (instance == null) {
			instance = new YYBSDK();
		}
		return instance;
	}

	private static YYBSDK instance = null;
	/**
	 * Host user id, filled from AkSDKConfig after server verification succeeds and reset to "" on
	 * logout; letUserLogout uses it to decide whether to report result code 7.
	 */
	private String mUid;
	private String mAccount;
	private String mAccessToken;
	/**
	 * mOpenId through mPfkey are copied from the latest valid login record by GetYYBParam and
	 * passed to YYBGet.getOrder when paying.
	 */
	private String mOpenId;
	private String mOpenKey;
	private String mPf;
	private String mPfkey;
	/**
	 * Set only in initChannelSDK; nearly every dialog, toast and runOnUiThread call dereferences
	 * it, so those methods depend on initChannelSDK having run.
	 */
	private Activity mActivity;
	/**
	 * Does nothing; all setup happens in initChannelSDK.
	 */
	public void init() {
	}

	private YYBSDK() {
	}

	/**
	 * Must be called once the host activity exists, before login, pay or the lifecycle forwarders
	 * are used.
	 */
	public void initChannelSDK() {
		mActivity = AkSDK.getInstance().getActivity();
		// Forwards create and resume for the activity that is already running at init time; later
		// onResume calls forward only once the init flag is set.
		YSDKApi.onCreate(mActivity);
		YSDKApi.onResume(mActivity);

		// Registered before handleIntent below, so the listener is in place when the launch intent
		// is processed.
		YSDKApi.setUserListener(userListener);
		// Both callbacks return null, so no extra data or message is supplied with crash reports.
		YSDKApi.setBuglyListener(new BuglyListener() { //设置Bugly监听
			public byte[] OnCrashExtDataNotify() {
				return null;
			}

			public String OnCrashExtMessageNotify() {
				return null;
			}
		});

		AKLogUtil.d("LoginPlatform is not Hall");
		YSDKApi.handleIntent(mActivity.getIntent());
		// The flag is set before the callback, and letUserLogout, onPause and onRestart check it.
		AkSDKConfig.getInstance().setIsInit(true);
		JSONObject initInfo = new JSONObject();
		try {
			initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
			initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
			initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
			initInfo.put("game_pkg",PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
			// Result code 1 carries the game, partner and channel ids, plus the package name,
			// which defaults to "" when it is not configured. If any put throws, this callback is
			// skipped even though the init flag is already true.
			AkSDK.getInstance().getResultCallback()
					.onResult(1, initInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CheckRefreshTokenEx returns true only when the stored login record has flag 0, and in that
	 * case it starts server verification itself; any other flag logs out and this method then
	 * shows the QQ/WX picker.
	 */
	public void login() {
		if (AkSDKConfig.getInstance().isInit()
				&& !AkSDKConfig.getInstance().isLogin()) {
		}
		if(!CheckRefreshTokenEx())showLoginDialog();		
	}

	/**
	 * Created lazily by getLoginDialog and reused for every show and close.
	 */
	private Dialog loginDialog;
	/**
	 * Game coins still to recharge, written by PayTip and read later when its recharge button is
	 * clicked; reset to 0 first so a parse failure leaves no stale value.
	 */
	private int amountDue = 0;

	/**
	 * True while the switch-account prompt from Dialog() is pending; confirming the prompt clears
	 * it, so the delayed token check is skipped.
	 */
	private boolean OpenTimes = false;
	private String TAG = YYBSDK.class.getSimpleName();
	
	/**
	 * Returns true only when a valid login record exists. In that case it shows a switch-account
	 * prompt. A background thread dismisses the prompt after 3000 ms and then, unless the user chose
	 * to switch, re-checks the stored token on the UI thread, so the prompt stays visible for at
	 * most about 3 s unless confirmed.
	 */
	public boolean Dialog() {
		boolean ret = true;
		OpenTimes = true;
		UserLoginRet loginRecord = new UserLoginRet();
		YSDKApi.getLoginRecord(loginRecord);
		// Flag 0 is the same value LoginRet treats as a valid login.
		if (loginRecord.flag == 0) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		     builder.setMessage("已有登录账号,是否切换");   
		     builder.setTitle("提示");   
		     builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {   
		          public void onClick(DialogInterface dialog, int which) {
		        	  dialog.dismiss();
		        	  // Cleared before logging out so the timer thread's later check does not log
		        	  // the user back in with the old record.
		        	  OpenTimes = false;
		        	  letUserLogout();
		        	  showLoginDialog();  
		          }   
		     });
			final AlertDialog alertDialog = builder.create();
					
			Thread thread = new Thread(new Runnable() {
						
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
					if(alertDialog!=null){
						alertDialog.dismiss();
					}					
					// Posted to the UI thread because CheckRefreshTokenEx can go on to show a
					// loading toast and other UI.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (OpenTimes)
								CheckRefreshTokenEx();
						}
					});
				}
			});
			thread.start();
			alertDialog.show();		
			ret = true;			
		} else {
			ret = false;
		}
		return ret;
	}

	public void logout() {
		letUserLogout();
	}

	/**
	 * Works only after init. The logout runs on the UI thread, so YSDK pay and HTTP callbacks on
	 * other threads can call this. Result 7 is sent only when mUid is non-empty; for example, two
	 * failures in a row report the uid once, because the first clears mUid to "" and the second
	 * finds it empty.
	 */
	public void letUserLogout() {
		if (AkSDKConfig.getInstance().isInit()) {
			AKLogUtil.d("logoutfunc");
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					YSDKApi.logout();
					AkSDKConfig.getInstance().setIsLogin(false);
					JSONObject js = new JSONObject();
					try {
						js.put("uid", mUid);
						js.put("account", mAccount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mUid != null && !mUid.equals(""))
						AkSDK.getInstance().getResultCallback()
								.onResult(7, js);
					// Reset to "" rather than null, so the empty-uid check above covers both the
					// never-logged-in and the already-logged-out cases.
					mUid = "";
					mAccount = "";
				}

			});
		}
	}

	/**
	 * A non-cancelable notice with a single button that just closes it.
	 */
	private void BuyCompleteTip(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setInverseBackgroundForced(true);
		builder.setTitle("温馨提示!");
		builder.setMessage(msg);
		builder.setPositiveButton("确认", null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Holds the param of the most recent yybPay call; the pay listener's success branch reads this
	 * field for the server notice, while the statistics calls use the captured param.
	 */
	private AkPayParam mPayParam;

	/**
	 * payFailType 1 shows a network error; 2 shows a data error and adds a button that recharges
	 * the full item price. Other values show no message.
	 */
	private void PayFailTip(final AkPayParam param, int payFailType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setInverseBackgroundForced(true);
		builder.setTitle("购买" + param.getProductName());
		if (payFailType == 1)
			builder.setMessage("网络异常!请稍后重试。");
		if (payFailType == 2)
			builder.setMessage("充值数据获取异常,请联系开发商!\n " + "是否充值到腾讯钱包："
					+ param.getPrice() + "游戏币");
		builder.setPositiveButton("回到游戏",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (payFailType == 2) {
			builder.setNeutralButton("充值",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Recharges the full item price, not a shortfall amount.
							yybPay(param, param.getPrice() + "");
						}
					});
		}
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Reads integer balance and amount from the order data, where amount is the shortfall. For
	 * example, balance 30 and amount 70 show both numbers, and the recharge button calls yybPay
	 * with "70". With amount 0, only the balance is shown, and the button tells the server about
	 * the purchase at the item price with an empty channel.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void PayTip(final AkPayParam param, JSONObject jsonObj) {
		amountDue = 0;
		try {
			// getInt throws when a key is missing or not numeric, which routes to PayFailTip type
			// 2 below.
			int balance = jsonObj.getInt("balance");
			amountDue = jsonObj.getInt("amount");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setInverseBackgroundForced(true);
			builder.setTitle("购买" + param.getProductName());
			builder.setMessage("腾讯钱包余额："
					+ String.valueOf(balance)
					+ "游戏币"
					+ (amountDue > 0 ? ("\n还需要充值: " + String.valueOf(amountDue) + "游戏币")
							: ""));
			// The listener is empty; the alert dialog closes itself on any button click.
			builder.setNeutralButton("回到游戏",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.setPositiveButton("充值",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (amountDue > 0) {
								yybPay(param, amountDue + "");
							} else {
								YYBGet.notiServer(param, mAccount,
										param.getOrderID(), AkSDKConfig.sUid,
										param.getPrice() + "", "");
							}

						}
					});
			builder.setCancelable(false);
			builder.show();
		} catch (JSONException e) {
			PayFailTip(param, 2);

			e.printStackTrace();
		}
	}

	/**
	 * First re-reads the stored login record through LoginRet with IsAkSDKLogin false. This
	 * refreshes the token fields without a new server check; an invalid record logs out and shows
	 * a toast instead of ordering.
	 */
	public void pay(final AkPayParam param) {
		UserLoginRet loginRecord = new UserLoginRet();
		YSDKApi.getLoginRecord(loginRecord);
		if (!LoginRet(loginRecord, false)) { // 登录态无效则提示重新登录
			showToastTips("登录态过期，请重新登录再发起支付");
		} else {
			// Only QQ maps to "qq"; every other platform value is sent as "wx".
			String platform = (ePlatform.getEnum(loginRecord.platform) == ePlatform.QQ) ? "qq"
					: "wx";
			YYBGet.getOrder(mUid, platform, mOpenId, mAccessToken,
					mOpenKey, mPf, mPfkey, param, new YYBGet.Callback() {

						@Override
						public void onSuccess(JSONObject data) {
							try {
								String orderId = "";
								String amount = "";
								String balance = "";
								String extension = "";
								// Defaults to 1 when the server omits payType, which selects the
								// wallet prompt.
								int payType = 1;
								if (data.has("orderId")) {
									orderId = data.getString("orderId");
								}
								if (data.has("amount")) {
									amount = data.getString("amount");
								}
								if (data.has("balance")) {
									balance = data.getString("balance");
								}
								if (data.has("extension")) {
									extension = data.getString("extension");

								}
								if (data.has("payType")) {
									payType = data.getInt("payType");
								}
								// Set before branching so later notiServer and statistics calls
								// carry the server order id, or "" when none was returned.
								param.setOrderID(orderId);
								switch (payType) {
								case 1: // 腾讯钱包
									PayTip(param, data);
									break;
								case 2: // 选择支付渠道
									JSONArray payChannels;
									try {
										// A missing or malformed payChannel array becomes an empty
										// list, so the selector opens with no server-provided
										// channels.
										if (data.has("payChannel")) {
											payChannels = data
													.getJSONArray("payChannel");
										} else {
											payChannels = new JSONArray();
										}
									} catch (JSONException e) {
										payChannels = new JSONArray();
										e.printStackTrace();
									}
									
									AKLogUtil.d(data.toString());
									ArrayList<String> payList = new ArrayList<String>();
									for (int i = 0; i < payChannels.length(); i++) {
										payList.add(i,
												(String) payChannels.get(i));
									}
									// The channel list and the pay param are handed over through
									// static setters before the selector activity starts.
									AkPayChannelList.setServerPayList(payList);

									Intent intent = new Intent(
											YYBSDK.this.mActivity,
											AkRechargeSelectActivity.class);
									AkRechargeSelectActivity
											.setAkPayParam(param);

									YYBSDK.this.mActivity
											.startActivity(intent);

									break;
								// Payment type 3 does nothing here.
								case 3:
									break;
								// Unknown payment types fall back to the wallet prompt, as for
								// type 1.
								default:
									PayTip(param, data);
									break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// An order request that fails is reported as a network error (type 1).
						public void Fail(String data) {
							PayFailTip(param, 1);
						}
					});

		}
	}

	/**
	 * amount is the number of game coins to recharge, not necessarily the item price. The drawable
	 * raltato_yuanbao must exist, or decoding yields no bitmap.
	 */
	private void yybPay(AkPayParam param, String amount) {
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
				mActivity.getResources().getIdentifier("raltato_yuanbao",
						"drawable", mActivity.getPackageName()));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] appResData = baos.toByteArray();
		mPayParam = param;
		// Payment start is recorded before the recharge request; the matching payment records are
		// written only in the success branch below.
		AKStatistics.getInstance().setPaymentStart(param.getOrderID(), "yyb",
				"CNY", param.getPrice());
		AKStatistics.getInstance().setGamePaymentStart(
				AkSDKConfig.onEnterRoleInfo, param, param.getOrderID(), "yyb",
				"CNY", param.getPrice(), 0, param.getProductName(), 1);

		// amount is passed as given, and param's extension is passed through to YSDK; the result
		// arrives asynchronously in OnPayNotify.
		YSDKApi.recharge("1", amount, false, appResData,
				param.getExtension(), new PayListener() {

					@Override
					public void OnPayNotify(PayRet payRet) {
						AKLogUtil.d(payRet.toString());
						// ret 0 means the request completed, and payState gives the user outcome;
						// any other ret is decided by flag in the else branch.
						if (payRet.ret == 0) {
							switch (payRet.payState) {
							case 0:
								AKLogUtil.d("用户支付成功" + "，支付金额"
										+ payRet.realSaveNum + ";使用渠道："
										+ payRet.payChannel + ";发货状态："
										+ payRet.provideState + ";业务类型："
										+ payRet.extendInfo + ";建议查询余额："
										+ payRet.toString());
								// Notifies the server with the item price, not the recharged
								// amount, plus the channel YSDK reported.
								YYBGet.notiServer(mPayParam, mAccount,
										mPayParam.getOrderID(),
										AkSDKConfig.sUid, mPayParam.getPrice()
												+ "", payRet.payChannel
												+ "");
								// The statistics channel is "yyb" followed by YSDK's channel
								// value.
								AKStatistics.getInstance().setPayment(
										param.getOrderID(),
										"yyb" + payRet.payChannel, "CNY",
										param.getPrice());
								AKStatistics.getInstance().setGamePayment(
										AkSDKConfig.onEnterRoleInfo, param,
										param.getOrderID(),
										"yyb" + payRet.payChannel, "CNY",
										param.getPrice(), 0,
										param.getProductName(), 1);
								
								break;
							// Cancel, error and unknown states are only logged, since
							// showToastTipsforInfo does not display anything; state 2 also shows a
							// real toast.
							case 1:
								showToastTipsforInfo("用户取消支付：" + payRet.toString());
								break;
							case 2:
								showToastTipsforInfo("支付异常" + payRet.toString());
								Toast.makeText(mActivity,
										"支付异常" + payRet.toString(),
										Toast.LENGTH_LONG).show();
								break;
							case -1:
								showToastTipsforInfo("用户支付结果未知，建议查询余额："
										+ payRet.toString());
								break;
							default:
								break;
							}
						} else {
							// 4001 is only logged; 4002, 3100 and any other flag also log the user
							// out, and 3100 and the default case also show a toast.
							switch (payRet.flag) {
							case 4001:
								showToastTipsforInfo("用户取消支付："
										+ payRet.toString());
								break;
							case 4002:
								showToastTipsforInfo("支付失败，参数错误"
										+ payRet.toString());
								letUserLogout();
								break;
							case 3100:
								showToastTipsforInfo("登录态过期，请重新登录："
										+ payRet.toString());
								Toast.makeText(mActivity,
										"登录态过期，请重新登录", Toast.LENGTH_LONG)
										.show();
								letUserLogout();
								break;
							default:
								showToastTipsforInfo("支付异常"
										+ payRet.toString());
								Toast.makeText(mActivity,
										"支付异常" + payRet.toString(),
										Toast.LENGTH_LONG).show();
								letUserLogout();
								break;
							}
						}
					}

				});
	}

	/**
	 * createRole, enterGame and roleUpLevel only log the role info that the host stored in
	 * AkSDKConfig, when it is present.
	 */
	public void createRole() {
		if (AkSDKConfig.onCreateRoleInfo != null) {
			AKLogUtil.d("YYBcreateRole :"
					+ AkSDKConfig.onCreateRoleInfo.toString());
		}
	}

	public void enterGame() {
		if (AkSDKConfig.onEnterRoleInfo != null) {
			AKLogUtil.d("YYBenterGame :"
					+ AkSDKConfig.onEnterRoleInfo.toString());
		}
	}

	public void roleUpLevel() {
		if (AkSDKConfig.onLevelUpRoleInfo != null) {
			AKLogUtil.d("YYBroleUpLevel :"
					+ AkSDKConfig.onLevelUpRoleInfo.toString());
		}
	}

	// ------------------about show-------------------------------------------------------//
	private void showLoginDialog() {
		// Returns early if the cached dialog is already visible, so repeated calls neither reload
		// the layout nor add more listeners.
		final Dialog loginDialog = getLoginDialog();
		if (loginDialog.isShowing()) {

		} else {

			// Consumes the back key; together with setCancelable(false) below, the picker can be
			// left only by logging in.
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			};
			loginDialog.setOnKeyListener(keyListener);

			// The layout and view ids are looked up by name at runtime, and setContentView must
			// come before findViewById.
			int layoutResID = mActivity.getResources().getIdentifier(
					"raltato_msdklogin", "layout", mActivity.getPackageName());
			loginDialog.setContentView(layoutResID);
			loginDialog.setCancelable(false);
			loginDialog.show();

			final int iv_qq_id = mActivity.getResources().getIdentifier(
					"raltato_q_login", "id", mActivity.getPackageName());
			final int iv_wx_id = mActivity.getResources().getIdentifier(
					"raltato_wx_login", "id", mActivity.getPackageName());

			final ImageView iv_qq = (ImageView) loginDialog
					.findViewById(iv_qq_id);
			final ImageView iv_wx = (ImageView) loginDialog
					.findViewById(iv_wx_id);

			final int iv_qq_login1_id = mActivity.getResources()
					.getIdentifier("raltato_q_login01", "drawable",
							mActivity.getPackageName());
			final int iv_qq_login2_id = mActivity.getResources()
					.getIdentifier("raltato_q_login02", "drawable",
							mActivity.getPackageName());
			final int iv_wx_login1_id = mActivity.getResources()
					.getIdentifier("raltato_wx_login01", "drawable",
							mActivity.getPackageName());
			final int iv_wx_login2_id = mActivity.getResources()
					.getIdentifier("raltato_wx_login02", "drawable",
							mActivity.getPackageName());

			// Shows the pressed image on touch down and restores it on touch up; returning false
			// lets the click listener still fire.
			iv_qq.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						iv_qq.setImageDrawable(mActivity.getResources()
								.getDrawable(iv_qq_login2_id));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						iv_qq.setImageDrawable(mActivity.getResources()
								.getDrawable(iv_qq_login1_id));
					}
					return false;
				}
			});

			iv_wx.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						iv_wx.setImageDrawable(mActivity.getResources()
								.getDrawable(iv_wx_login2_id));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						iv_wx.setImageDrawable(mActivity.getResources()
								.getDrawable(iv_wx_login1_id));
					}
					return false;
				}
			});

			// Starts QQ login only when the app is installed; the result comes back through
			// userListener.OnLoginNotify, and GetYYBParam closes this dialog after a valid login.
			iv_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
						YSDKApi.login(ePlatform.QQ);
					} else {
						Toast.makeText(mActivity,
								"您当前没有安装最新版本QQ，请先下载并安装，登录更快更安全",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			iv_wx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
						YSDKApi.login(ePlatform.WX);
					} else {
						Toast.makeText(mActivity,
								"您当前没有安装最新版本微信，请先下载并安装，登录更快更安全",
								Toast.LENGTH_LONG).show();
					}
				}
			});			
		}
	}

	/**
	 * Builds the dialog once with a style looked up by name and caches it in the field.
	 */
	private Dialog getLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new Dialog(mActivity, mActivity.getResources()
					.getIdentifier("raltato_load_dialog", "style",
							mActivity.getPackageName()));
		}
		return loginDialog;
	}

	/**
	 * getLoginDialog never returns null, so this always dismisses the cached dialog, creating one
	 * first if none exists.
	 */
	private void closeLoginDialog() {
		Dialog loginDialog = getLoginDialog();
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
	}

	private void showToast(String content) {
		Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shown when a wakeup brings in a different account. switchUser(false) keeps the local account
	 * and switchUser(true) takes the incoming one; if either returns false, the user is logged
	 * out.
	 */
	private void showDiffLogin() {
		// 弹出对话框
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("异账号提示");
				builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
				builder.setPositiveButton("本地账号",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 切换
								if (!YSDKApi.switchUser(false)) {
									letUserLogout();
								}
							}
						});
				builder.setNeutralButton("拉起账号",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 切换
								if (!YSDKApi.switchUser(true)) {
									letUserLogout();
								}

							}
						});

				builder.show();
			}

		});
	}

	/**
	 * Re-logs into the stored platform: 1 starts QQ and 2 starts WX, while other values start
	 * nothing. A record with a nonzero ret logs out instead.
	 */
	private void letUserLogin() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UserLoginRet loginRecord = new UserLoginRet();
				YSDKApi.getLoginRecord(loginRecord);
				AKLogUtil.d("letUserLogin flag: " + loginRecord.flag);
				AKLogUtil.d("AKLogUtil platform: " + loginRecord.platform);
				if (loginRecord.ret != 0) {// 获取登录记录失败则登出
					AKLogUtil.d("AKLogUtil UserLogin error!!!");
					letUserLogout();
					return;
				}

				if (loginRecord.platform == 1) {
					YSDKApi.login(ePlatform.QQ);
				} else if (loginRecord.platform == 2) {
					YSDKApi.login(ePlatform.WX);
				}
			}

		});
	}

	// for activity start--------------------------------------------------------------------//
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to YSDK, with no init check.
		AKLogUtil.d("YYBSDK_onActivityResult");
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		AKLogUtil.d("YYBSDK_onCreate");
	}

	public void onStart() {
		AKLogUtil.d("YYBSDK_onStart");
	}

	/**
	 * onPause and onRestart check only the init flag, while onResume and onStop also require a
	 * non-null activity.
	 */
	public void onPause() {
		if (AkSDKConfig.getInstance().isInit()) {
			AKLogUtil.d("YYBSDK_onPause");
			YSDKApi.onPause(mActivity);
		}
	}

	public void onResume() {
		if (mActivity != null && AkSDKConfig.getInstance().isInit()) {
			AKLogUtil.d("YYBSDK_onResume");
			YSDKApi.onResume(mActivity);
		}
	}

	/**
	 * Forwards the new intent to YSDK unconditionally; wakeup results come back through
	 * OnWakeupNotify.
	 */
	public void onNewIntent(Intent newIntent) {
		AKLogUtil.d("YYBSDK_onNewIntent");
		YSDKApi.handleIntent(newIntent);
	}

	public void onStop() {
		if (mActivity != null && AkSDKConfig.getInstance().isInit()) {
			AKLogUtil.d("YYBSDK_onStop");
			YSDKApi.onStop(mActivity);
		}
	}

	public void onDestroy() {
		AKLogUtil.d("YYBSDK_onDestroy");
	}

	public void onRestart() {
		if (AkSDKConfig.getInstance().isInit()) {
			AKLogUtil.d("YYBSDK_onRestart");
			YSDKApi.onRestart(mActivity);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		AKLogUtil.d("YYBSDK_onSaveInstanceState");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		AKLogUtil.d("YYBSDK_onConfigurationChanged");
	}

	public void showFloat() {
	}

	public void closeFloat() {
	}

	private UserListener userListener = new UserListener() {

		// Every login notice goes through LoginRet with server verification enabled.
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			LoginRet(ret,true);
		}

		// 3302 is ignored, 3303 (logged as a different account) opens the account-choice dialog,
		// and 3301 (logged as needing login) or any other flag logs out.
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			AKLogUtil.d(TAG + "OnWakeupNotify:" + "called");
			AKLogUtil.d(TAG + "OnWakeupNotify:" + "flag:" + ret.flag);
			AKLogUtil.d(TAG + "OnWakeupNotify:" + "msg:" + ret.msg);
			AKLogUtil.d(TAG + "OnWakeupNotify:" + "platform:" + ret.platform);
			if (3302 == ret.flag) {
				return;
			} else if (ret.flag == 3303) {

				AKLogUtil.d(TAG + "OnWakeupNotify:" + "diff account");
				showDiffLogin();

			} else if (ret.flag == 3301) {
				AKLogUtil.d(TAG + "OnWakeupNotify:" + "need login");
				letUserLogout();

			} else {
				AKLogUtil.d(TAG + "OnWakeupNotify:" + "logout");
				letUserLogout();
			}
		}

		// Relation results are ignored.
		@Override
		public void OnRelationNotify(UserRelationRet ret) {

		}

	};

	/**
	 * Reads the stored login record and treats it like a fresh login notice, so a valid record
	 * starts server verification without showing the picker.
	 */
	public boolean	CheckRefreshTokenEx() {
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		return LoginRet(ret, true);
	}

	

	/**
	 * The pay token is stored as mOpenKey. The record must hold at least one token because element
	 * 0 is read. If the platform is None, the method logs out and returns before any verification;
	 * any other platform value continues.
	 */
	void GetYYBParam(UserLoginRet ret, boolean IsAkSDKLogin) {
		mOpenId = ret.open_id;
		mAccessToken = ret.getAccessToken();
		mOpenKey = ret.getPayToken();
		mPf = ret.pf;
		mPfkey = ret.pf_key;

		UserToken userToken = ret.token.get(0);
		int type = userToken.type;
		String param = "";
		final ePlatform platform = ePlatform.getEnum(ret.platform);
		if (platform == ePlatform.QQ) {
			param = mAccessToken + "|" + "qq" + "|" + mOpenId;
		} else if (platform == ePlatform.WX) {
			param = mAccessToken + "|" + "wx" + "|" + mOpenId;
		} else if (platform == ePlatform.None) {
			letUserLogout();
			return;
		}

		AKLogUtil.d("open_id = " + mOpenId + "\ntype = " + type);
		// 登录验证
		if (IsAkSDKLogin) {
			AKLogUtil.d("更新应用宝AccessToken,登录验证融合SDK");
			closeLoginDialog();
			YYBloginloadingToast loadToast= new YYBloginloadingToast();
			loadToast.Show(AkSDK.getInstance().getActivity(), "",new YYBloginloadingToast.IShowLoginloadingCallBack() {
				
				@Override
				public void onFinished(int code, String userName) {
					// Code 2 from the loading toast logs out and restarts login; any other code
					// sends the verification request.
					switch (code) {
					case 2:
						logout();
						login();
					break;
					default:
						// A TreeMap keeps the keys in sorted order. cp_openkey carries the access
						// token, not the pay token.
						SortedMap<String, String> params = new TreeMap<String, String>();
						if (platform == ePlatform.QQ) {
							params.put("cp_opentype", "qq");
						}
						if (platform == ePlatform.WX) {
							params.put("cp_opentype", "wx");
						}
						params.put("cp_openid", mOpenId);
						params.put("cp_openkey", mAccessToken);
						loginVerifyToken(params);
						break;
					}
				}
			});
			
		}
	}

	/**
	 * @param loginParams
	 *            http 验证
	 */
	public void loginVerifyToken(final SortedMap<String, String> loginParams) {
		// On success, uid and account are read from AkSDKConfig, not from the response object, and
		// only then is the login flag set.
		AKHttpUtil.authLogin(loginParams,new AKHttpUtil.SuccessCallback() {
			
			@Override
			public void onSuccess(JSONObject js) {
				mUid = AkSDKConfig.sUid ;
				mAccount = AkSDKConfig.sAccount ;
				
				AkSDKConfig.getInstance().setIsLogin(true);					 
			}
			@Override
			public void onFaile(String data) {
				Dialog dialog = getLoginDialog();
			}
		});

	}


	/**
	 * Flag 0 stores the tokens (and, with IsAkSDKLogin, verifies them) and returns true. Every
	 * other flag logs out, logs a matching message and returns false.
	 */
	public boolean LoginRet(UserLoginRet ret, boolean IsAkSDKLogin) {
		AKLogUtil.d(TAG + "LoginRet:" + "called");
		AKLogUtil.d(TAG + "LoginRet:" + "ret.flag" + ret.flag);
		AKLogUtil.d(TAG + ret.toString());
		switch (ret.flag) {
		case 0:
			GetYYBParam(ret, IsAkSDKLogin);
			return true;
		case 1001:
			letUserLogout();
			showToastTipsforInfo("用户取消授权，请重试");
			break;
		case 1002:
			letUserLogout();
			showToastTipsforInfo("QQ登录失败，请重试");
			break;
		case 1003:
			letUserLogout();
			showToastTipsforInfo("QQ登录异常，请重试");
			break;
		case 1004:
			letUserLogout();
			showToastTipsforInfo("手机未安装手Q，请安装后重试");
			break;
		case 1005:
			letUserLogout();
			showToastTipsforInfo("手机手Q版本太低，请升级后重试");
			break;
		case 2000:
			letUserLogout();
			showToastTipsforInfo("手机未安装微信，请安装后重试");
			break;
		case 2001:
			letUserLogout();
			showToastTipsforInfo("手机微信版本太低，请升级后重试");
			break;
		case 2002:
			letUserLogout();
			showToastTipsforInfo("用户取消授权，请重试");
			break;
		case 2003:
			letUserLogout();
			showToastTipsforInfo("用户拒绝了授权，请重试");
			break;
		case 2004:
			letUserLogout();
			showToastTipsforInfo("微信登录失败，请重试");
			break;
		case 3100:
			letUserLogout();
			showToastTipsforInfo("您尚未登录或者之前的登录已过期，请重试");
			break;
		case 3101:
			letUserLogout();
			showToastTipsforInfo("您的账号没有进行实名认证，请实名认证后重试");
			break;
		default:
			letUserLogout();
			break;
		}
		return false;
	}

	/**
	 * Despite its name, this only writes to the log; nothing is shown to the user.
	 */
	public void showToastTipsforInfo(String tips) {
		AKLogUtil.d(tips);
	}

	/**
	 * Shows a long toast on the host activity; pay uses it for the expired-login notice.
	 */
	public void showToastTips(String tips) {
		Toast.makeText(mActivity, tips, Toast.LENGTH_LONG).show();
	}

	// 客服中心
	public void openCustomerserviceCenter() {
		// Opens the customer service screen only when the host activity is available.
		if (AkSDK.getInstance().getActivity() != null) {
			Intent intent = new Intent(AkSDK.getInstance().getActivity(),
					AkCustomerAct.class);
			AkSDK.getInstance().getActivity().startActivity(intent);
		}
	}

}
