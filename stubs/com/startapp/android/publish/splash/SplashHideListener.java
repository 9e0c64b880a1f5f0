// Stand-in for the StartApp ad SDK's splash listener.
package com.startapp.android.publish.splash;

public interface SplashHideListener {
	void splashHidden();
}
