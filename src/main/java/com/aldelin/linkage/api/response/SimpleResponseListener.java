/*
 * Response listener that, after the base handling, checks each failed reply for code IOE100-01 and
 * then ends the local session. It removes the push alias named by the user's sid, logs the user
 * out, and posts EventSessionExpired on the default EventBus.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.App;
import com.aldelin.linkage.eventbus.EventSessionExpired;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.api.ResponseListener;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理SessionId失效的响应监听
 */
public abstract class SimpleResponseListener<T extends BaseResponse> extends ResponseListener<T> {
    @Override
    public void onComplete(T response) {
        super.onComplete(response);
        if (!response.isSuccess()) {
            String code = response.getErrorCode();
            if ("IOE100-01".equals(code)) {
                App app = App.getApplication();
                // Session失效
                try {
                    // Removal is wrapped so that a push failure still lets the logout and the
                    // event happen.
                    PushAgent.getInstance(app).deleteAlias(app.getCurrentUser().getSid(), "clue");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                app.getCurrentUser().logout();
                EventBus.getDefault().post(new EventSessionExpired());
            }
        }
    }

    @Override
    public void onError(HError error) {
        super.onError(error);
    }
}
