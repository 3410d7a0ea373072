/*
 * Keeps the plugins registered with addPlugin. It forwards the backend's init data and each
 * Activity lifecycle call to all of them, in registration order. The list is package-visible so
 * that AKStatistics can walk it too.
 */
package cc.sylerel.framework.plugin;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** The registered plugins; hands them the backend's init data and the lifecycle calls. */
public class AkPublicPlugin {

	private static final AkPublicPlugin INSTANCE = new AkPublicPlugin();
	/**
	 * Each loop walks a snapshot of the list, so a plugin can be added during a forward.
	 * Duplicates are kept, so a plugin added twice gets every call twice.
	 */
	final List<IPublicPlugin> plugins = new CopyOnWriteArrayList<IPublicPlugin>();

	public static AkPublicPlugin getInstance() {
		return INSTANCE;
	}

	/**
	 * The plugin is stored without a null check; a null entry would make every later forward throw
	 * NullPointerException.
	 */
	public void addPlugin(IPublicPlugin plugin) {
		plugins.add(plugin);
	}

	/**
	 * Every plugin receives the same JSONObject, so a change one plugin makes to it is seen by the
	 * plugins after it.
	 */
	public void initSuccessData(JSONObject data) {
		for (IPublicPlugin plugin : plugins) {
			plugin.initSuccessData(data);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		for (IPublicPlugin plugin : plugins) {
			plugin.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		for (IPublicPlugin plugin : plugins) {
			plugin.onStart();
		}
	}

	public void onResume() {
		for (IPublicPlugin plugin : plugins) {
			plugin.onResume();
		}
	}

	public void onPause() {
		for (IPublicPlugin plugin : plugins) {
			plugin.onPause();
		}
	}

	public void onStop() {
		for (IPublicPlugin plugin : plugins) {
			plugin.onStop();
		}
	}

	public void onDestroy() {
		for (IPublicPlugin plugin : plugins) {
			plugin.onDestroy();
		}
	}

	public void onRestart() {
		for (IPublicPlugin plugin : plugins) {
			plugin.onRestart();
		}
	}
}
