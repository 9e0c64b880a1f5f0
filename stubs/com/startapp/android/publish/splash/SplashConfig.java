// Stand-in for the StartApp ad SDK's splash settings: no splash is shown, so each setter only
// hands the config back for the next call.
package com.startapp.android.publish.splash;

public class SplashConfig {

	public enum Theme { OCEAN }

	public enum Orientation { PORTRAIT }

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setLogo(int logo) {
		return this;
	}

	public SplashConfig setOrientation(Orientation orientation) {
		return this;
	}

	public SplashConfig setAppName(String appName) {
		return this;
	}
}
