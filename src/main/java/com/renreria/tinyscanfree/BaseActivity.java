package com.renreria.tinyscanfree;

import android.app.Activity;

/**
 * Base of every screen: a screen adds itself to MyApplication.activityList when it is created and
 * leaves it here when it is destroyed.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activityList.remove(this);
	}
}
