/*
 * Fetches a URL with a plain GET and returns the response body as text, without the default
 * parameters, headers or signature that ApiRequest adds. The callback stays null until setCallback
 * is called.
 */
package com.aldelin.linkage.api;

import com.aldelin.mobilelibrary.error.ApiCallback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class StringRequest extends com.aldelin.mobilelibrary.error.ApiRequest<String> {

    private String url;
    private ApiCallback<String> callback;

    public StringRequest(String url) {
        this.url = url;
    }

    @Override
    public String parseResponse(Response response) throws IOException {
        return response.body().string();
    }

    @Override
    public Request buildRequest() {
        return new Request.Builder().get().url(url).build();
    }

    @Override
    public ApiCallback<String> getCallback() {
        return callback;
    }

    public void setCallback(ApiCallback<String> callback) {
        this.callback = callback;
    }
}
