/*
 * Loads assets/ak_config.properties once, as UTF-8, on the first getInstance call and answers
 * lookups from it. If the file is missing or unreadable, the error is logged and every lookup
 * returns its default.
 */
package cc.sylerel.framework.util;

import cc.sylerel.framework.utils.x;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** Serves the settings of assets/ak_config.properties. */
public class PlatformConfig {

	private static final String FILE = "ak_config.properties";
	private static PlatformConfig instance;
	private final Properties data = new Properties();

	/**
	 * The method is synchronized so that concurrent first calls create a single instance.
	 * AkSDKConfig reads from it when that class loads, so x.app() must be ready before then.
	 */
	public static synchronized PlatformConfig getInstance() {
		if (instance == null) {
			instance = new PlatformConfig();
		}
		return instance;
	}

	private PlatformConfig() {
		try {
			InputStream in = x.app().getAssets().open(FILE);
			try {
				data.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AKLogUtil.e("PlatformConfig: " + FILE + " not read: " + e);
		}
	}

	public String getData(String key, String def) {
		// def is returned only for an absent key; a key present with an empty value returns "".
		return data.getProperty(key, def);
	}
}
