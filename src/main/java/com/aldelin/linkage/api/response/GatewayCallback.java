/*
 * Adapts ApiCallback to typed gateway results. onResponse casts the raw object to T and routes it
 * through onSuccess, which first hands it to the base callback and then reacts to one specific
 * error code.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.App;
import com.aldelin.linkage.event.EmptyMarker;
import com.aldelin.mobilelibrary.error.ApiCallback;
import com.aldelin.mobilelibrary.error.RequestError;

import org.greenrobot.eventbus.EventBus;

/**
 * 网关接口返回
 */
public abstract class GatewayCallback<T extends GatewayResult> extends ApiCallback {

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object obj) {
        onSuccess((T) obj);
    }

    /**
     * Subclasses that override this must call super to keep the logout check. Calling equals on
     * the literal also tolerates a null error code.
     */
    public void onSuccess(T response) {
        super.onResponse(response);
        // session expired on the server: log out locally and notify listeners
        if (!response.isSuccess() && "IOE100-01".equals(response.getErrorCode())) {
            App.getApplication().getCurrentUser().logout();
            EventBus.getDefault().post(new EmptyMarker());
        }
    }

    @Override
    public void onError(RequestError requestError) {
        super.onError(requestError);
    }
}
