/*
 * Base activity that applies a light or dark theme based on a stored night_mode flag, using
 * separate styles on API 23 and later. It also exposes the application as CoinnowApplication,
 * gives subclasses an empty ResponseCallback to override, and turns toolbar home taps into back
 * navigation.
 */
package com.ixrotix.coinnow.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import app.http.ApiClient
import app.http.ResponseCallback
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.BaseActivity
import com.ixrotix.coinnow.CoinnowApplication
import com.ixrotix.coinnow.R

open class ThemedActivity : BaseActivity(), ResponseCallback {

	companion object ThemeResolver
	{
		fun resolveTheme(context: Context): Int {
			// A missing preference counts as false, so the light theme is the default.
			val nightMode=PreferenceStore.instance.getBooleanOrDefault(context,
				"night_mode", false)
			return if(nightMode) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					R.style.CoinnowTheme_Dark_V23
				} else {
					R.style.CoinnowTheme_Dark
				}
			}
			else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					R.style.CoinnowTheme_Light_V23
				} else {
					R.style.CoinnowTheme_Light
				}
			}
		}
	}

	val coinnowApplication: CoinnowApplication
		get() {
			return this.application as CoinnowApplication
	}

	override fun onResponse(responseData: ApiClient.Response) {
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setTheme(ThemeResolver.resolveTheme(this))
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if(item.itemId==android.R.id.home) {
			onBackPressed()
		}
		// The super result is still returned after going back, so a home tap is not reported as
		// consumed here.
		return super.onOptionsItemSelected(item)
	}
}
