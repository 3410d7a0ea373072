package cc.sylerel.framework;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.PlatformConfig;

/** The SDK's shared state: init and login flags, the ids from the settings, the player and role. */
public class AkSDKConfig {

	/**
	 * Read once, when the class first loads. A missing setting gives an empty string, and later
	 * changes to the settings are never seen.
	 */
	public static final String AK_GAMEID = PlatformConfig.getInstance().getData("AK_GAMEID", "");
	public static final String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
	public static final String AK_CHANNEL_ID = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "");

	/** Set by a verified login. */
	public static String sUid = "";
	/**
	 * A verified login in AKHttpUtil sets this to the same uid as sUid.
	 */
	public static String sNewUid = "";
	public static String sAccount = "";
	public static String sUserName = "";

	/** Set by the game's role calls. */
	public static AkRoleParam onCreateRoleInfo;
	public static AkRoleParam onEnterRoleInfo;
	public static AkRoleParam onLevelUpRoleInfo;

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final AkSDKConfig INSTANCE = new AkSDKConfig();
	/**
	 * Both flags start false and have no synchronization across threads.
	 */
	private boolean isInit;
	private boolean isLogin;

	public static AkSDKConfig getInstance() {
		return INSTANCE;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
