/*
 * Keeps the settings from the asset config.json as one JSONObject, which init() reads and parses.
 * If init was never called, or reading or parsing fails, the object stays empty and every getter
 * returns its default. The String getters fall back only when the key is absent. The JSONObject
 * getter also falls back when the value exists but is not an object.
 */
package com.config;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The app's settings, read once by init() from the JSON file assets/config.json.
 */
public class Config {

	private AssetManager assets;
	private JSONObject values = new JSONObject();

	public Config(AssetManager assets) {
		this.assets = assets;
	}

	public void init() {
		try {
			InputStream in = assets.open("config.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
			in.close();
			// values is replaced only after the whole file has been read and parsed, so a failure
			// keeps the earlier values.
			values = new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("Config", "config.json missing/invalid.", e);
		}
	}

	public String get(String key) {
		return get(key, (String) null);
	}

	public String get(String key, String defaultValue) {
		// A key present with a non-string value, such as a number, yields its text form through
		// optString instead of the default.
		return values.has(key) ? values.optString(key) : defaultValue;
	}

	public JSONObject get(String key, JSONObject defaultValue) {
		JSONObject value = values.optJSONObject(key);
		return value != null ? value : defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return get(key, defaultValue);
	}
}
