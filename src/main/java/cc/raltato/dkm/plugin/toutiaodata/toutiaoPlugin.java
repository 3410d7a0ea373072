/*
 * Bridges the host SDK's plugin and statistics callbacks to Toutiao's AppLog and EventUtils
 * reporting. Setup runs at most once, guarded by isInit. initSuccessData checks the is_toutiao_sdk
 * switch from the server JSON before setting up. onStart, onResume and onPause call initTouTiao
 * directly if they arrive first. initTouTiao reads the app id and channel from PlatformConfig and
 * gives AppLog an AppContext that serves them on request. Register, login and the two game payment
 * callbacks forward to EventUtils, while the other payment and event callbacks only log.
 */
package cc.raltato.dkm.plugin.toutiaodata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class toutiaoPlugin extends IPublicPlugin implements IStatistics {

	private String mChannel;
	private String mChannelId;
	private String mAppId;
	private String mAid;
	private JSONObject mJsonObject=null;
	/**
	 * Shared guard for initSuccessData and the onStart, onResume and onPause hooks; whichever runs
	 * first sets it, and every later entry skips setup.
	 */
	private boolean isInit=false;
	public toutiaoPlugin(Activity context){
		super();
	}
	
	public toutiaoPlugin() {
		super();
	}
	
	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		// Adds this instance to AkPublicPlugin; the app id and channel id stored below are not
		// what initTouTiao gives AppLog, which reads its own values from PlatformConfig.
		AkPublicPlugin.getInstance().addPlugin(this);
		mAppId = appId;
		mChannelId = channelId;

		AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId");
	}
	
	private void init(){
		// mAid and mChannel are assigned only in initTouTiao, so on this first pass the log shows
		// null for both.
		AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId:" + mAid + ":" + mChannel);
		String res=initCheckData();
		// Only the exact string "0" disables setup; any other value, including the "1" produced
		// for a missing key, initializes.
		if("0".equals(res)){
			AKLogUtil.e("toutiaoPlugin:is_toutiao_sdk的值是0。不初始化;");
		}else{
			AKLogUtil.e("toutiaoPlugin:初始化;");
			initTouTiao();
		}
	}
	
	private void initTouTiao(){	
		AKLogUtil.d("toutiaoPlugin:initTouTiao");
		// The id is kept as a string and parsed only when AppLog asks for getAid.
		mAid = PlatformConfig.getInstance().getData("AK_TouTiaoID", "");
		mChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");	
		AppLog.setDebug(false);
		
		AppLog.init(x.app(), new AppContext()
		{
			@Override
			public String getAppName()
			{
				String appname = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");
				// The package name is lowercased on each request, so "Com.Game" is reported as
				// "com.game".
				appname = appname.toLowerCase();
				AKLogUtil.e(appname);
				return appname;
			}
			   
			@Override
			public String getChannel()
			{
				return mChannel;
			}

			@Override
			public int getAid()
			{
				int id;
				try{
					// Any value that is not a plain int, including the empty default, is reported
					// as aid 0; for example "12ab" gives 0.
					id = Integer.parseInt(mAid);
				}catch (Exception e){
					e.printStackTrace();
					id = 0;
				}
				return id;
			}
		});
	}
	
	@Override
	public void initSuccessData(JSONObject jsObj)
	{
		// Only the first call is honoured; if a lifecycle hook already initialized, this JSON is
		// never stored or checked.
		if(!isInit){
			isInit=true;
			mJsonObject=jsObj;
			init();
		}
	}
	
	private String initCheckData(){
		// Starts as "0", so a failure before the JSON is read, such as a null jsObj passed to
		// initSuccessData, disables setup.
		String result="0";
		SharedPreferences sp=null;
		try{
			JSONObject jsonObj=mJsonObject;
			// A missing key counts as enabled: {} gives "1", while {"is_toutiao_sdk":"0"} gives
			// "0".
			if (jsonObj.has("is_toutiao_sdk")){
				result = jsonObj.getString("is_toutiao_sdk");
			}else{
				result= "1";
			}
			// The resolved flag is saved to the toutiaoConfig preferences, so the catch block can
			// read it back if a later step throws.
			sp = AkSDK.getInstance().getActivity().getSharedPreferences("toutiaoConfig", Activity.MODE_PRIVATE);
			AKLogUtil.e("toutiaoPlugin:"+jsonObj.toString());
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("flag", result);
			edit.apply(); 
		}catch(Exception e){
			e.printStackTrace();
			if(sp!=null){
				// The stored flag is consulted only when sp was obtained and the result is still
				// "0"; its default "1" means that with no saved value, setup goes ahead.
				if("0".equals(result)){
					result=sp.getString("flag", "1");
				}
			}
		}
		return result;
	}


	public void exitSdk() {
		AKLogUtil.d("toutiaoPlugin:exitSdk:");

	}

	@Override
	public void setRegisterWithAccountID(String accountID) {
		 EventUtils.setRegister("官方SDK",true);
		AKLogUtil.d("toutiaoPlugin:setRegisterWithAccountID:" + accountID);
	}
	

	@Override
	public void setLoginSuccessBusiness(String accountID) {
		EventUtils.setLogin("官方SDK",true);
		AppLog.setUserUniqueID(accountID);
		AKLogUtil.d("toutiaoPlugin:setLoginSuccessBusiness:" + accountID);
	}


	
	@Override
	public void setPaymentStart(String orderID, String iapID, String currencyTYPE,
			float currencyAmount) {
		AKLogUtil.d("toutiaoPlugin:setPaymentStart:" + orderID + ":" + iapID + ":" + currencyTYPE + ":" + currencyAmount);

	}
	


	@Override
	public void setPayment(String orderID, String iapID, String currencyTYPE, float currencyAmount) {
		AKLogUtil.d("toutiaoPlugin:setPayment:" + orderID + ":" + iapID + ":" + currencyTYPE + ":" + currencyAmount);

	}

	@Override
	public void setEvent(String eventName) {
		AKLogUtil.d("toutiaoPlugin:setEvent");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
		if(!isInit){
			isInit=true;
			initTouTiao();
			AKLogUtil.d("toutiaoPlugin:onStart -> initTouTiao");
		}
	}

	@Override
	public void onResume() {

		if(!isInit){
			isInit=true;
			initTouTiao();
			AKLogUtil.d("toutiaoPlugin:onResume -> initTouTiao");
		}

		// AppLog is given AkSDK's current activity, since this hook receives none.
		AppLog.onResume(AkSDK.getInstance().getActivity());
	}

	@Override
	public void onPause() {
		if(!isInit){
			isInit=true;
			initTouTiao();
			AKLogUtil.d("toutiaoPlugin:onPause -> initTouTiao");
		}
		AppLog.onPause(AkSDK.getInstance().getActivity());
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onRegisterBtn(String txt) {
	}

	@Override
	public void onRegisterInter(String txt) {
	}

	@Override
	public void onLoginBtn(String txt) {
	}

	@Override
	public void onLoginInter(String txt) {
	}

	@Override
	public void setGamePaymentStart(AkRoleParam roleParam,
									AkPayParam payParam, String extraOrderID, String iapID,
									String currency, float currencyAmount, float spendVirtualCur,
									String paymentChannelName, int failReason) {
		// Reported as an unsuccessful purchase (the false flag) with quantity 1; the price is cast
		// to int, and currencyAmount is only logged.
		EventUtils.setPurchase(payParam.getProductDesc(),payParam.getProductName(),payParam.getProductId(),1,"官方SDK",currency,false,(int)payParam.getPrice());
		AKLogUtil.d("toutiaoPlugin:setGamePaymentStart:" + extraOrderID + ":" + iapID + ":" + currency + ":" + currencyAmount);

	}
	


	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam,
							   String extraOrderID, String iapID, String currency, float currencyAmount,
							   float spendVirtualCur, String paymentChannelName, int failReason) {


		// Same report as setGamePaymentStart but with the success flag true, so a started order
		// and a completed order each produce one purchase event.
		EventUtils.setPurchase(payParam.getProductDesc(),payParam.getProductName(),payParam.getProductId(),1,"官方SDK",currency,true,(int)payParam.getPrice());
		AKLogUtil.d("toutiaoPlugin:setPayment:" + extraOrderID + ":" + iapID + ":" + currency + ":" + currencyAmount);

	}

	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		AKLogUtil.d("toutiaoPlugin:setEvent:" + eventName);

	}

}
