/*
 * Base for the app's fragments. It empties an optional view cache once the fragment's view is
 * destroyed and finds the application as CoinnowApplication. It also gives a default API response
 * handler that only throws if the response is null.
 */
package com.ixrotix.coinnow.base;

import android.app.Activity;
import android.app.Application;

import app.http.ApiClient;
import app.http.ResponseCallback;
import kotlin.jvm.internal.Intrinsics;

import com.ixrotix.coinnow.CoinnowApplication;

import java.util.HashMap;

public abstract class BaseFragment extends com.ixrotix.base.view.BaseFragment implements ResponseCallback {

    private HashMap viewCache = null;

    public void clearViewCache(){
        if( viewCache != null ) viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViewCache();
    }


    /**
     * Returns null when the fragment has no activity or the application is some other class.
     */
    public final CoinnowApplication getCoinnowApplication() {
        Activity activity = getActivity();
        Application application = activity == null ? null : activity.getApplication();
        return application instanceof CoinnowApplication ? (CoinnowApplication) application : null;
    }


    @Override
    public void onResponse(ApiClient.Response responseData) {
        Intrinsics.checkNotNullParameter(responseData, "responseData");
    }
}
