/*
 * Builds signed HTTP requests on top of the mobile library's request type, and turns JSON
 * responses into objects of a given class with Gson. The constructor fills a key-sorted parameter
 * map with fixed client fields and adds a sid header when the current user is logged in. Callers
 * then add parameters, headers and JSON values and choose GET or POST. buildRequest either appends
 * an encoded, signed query string to the URL or posts a JSON body. It copies the header map only
 * after that, so a sign header written while the body is built is sent too.
 */
package com.aldelin.linkage.api;

import com.google.gson.Gson;
import com.aldelin.linkage.App;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.util.AppInfo;
import com.aldelin.linkage.util.Logger;
import com.aldelin.mobilelibrary.error.ApiCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the type Gson builds from the response body, so responseClass must be that same class.
 */
public class ApiRequest<T> extends com.aldelin.mobilelibrary.error.ApiRequest<T> {
    public final static String mediaType = "application/json; charset=UTF-8";

    private static final String appKey = "YOUR_APP_KEY";
    private static String charset = "UTF-8";
    /**
     * Sorted by key in natural String order, with capitals before lower case, so the query string
     * and the signature see parameters in the same order. A repeated key keeps only the last
     * value.
     */
    protected TreeMap<String, String> params;
    /**
     * Sent as HTTP headers by buildRequest. For POST, buildJsonBody may add a sign entry here.
     */
    protected HashMap<String, String> headers;
    /**
     * JSON objects and arrays are sent only in a POST body, and GET ignores them. When any is
     * present, the POST signature moves into a header.
     */
    protected HashMap<String, Object> jsonParams;

    private String url;
    private ApiCallback<T> callback;
    private Class<T> responseClass;
    /**
     * When true, GET adds a sign query parameter and POST adds a sign to the body or the headers,
     * as buildJsonBody decides.
     */
    private boolean signEnabled = true;
    private com.aldelin.mobilelibrary.error.ApiRequest.HttpMethod method = com.aldelin.mobilelibrary.error.ApiRequest.HttpMethod.GET;


    /**
     * Parameters are set up here, so the defaults exist before any add call. The callback may be
     * null and set later with setCallback.
     */
    public ApiRequest(String url, Class<T> responseClass, ApiCallback<T> callback) {
        this.responseClass = responseClass;
        this.url = url;
        this.callback = callback;
        initParams();
    }

    public ApiRequest(String url, Class<T> responseClass) {
        this(url, responseClass, null);
    }

    /**
     * Null keys or values are skipped rather than stored, since a TreeMap with natural ordering
     * throws on a null key. An existing key is overwritten, which also lets callers replace the
     * defaults.
     */
    public void addParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Primitive overloads need only the key check, and the value becomes its decimal text, so 42
     * is sent as "42".
     */
    public void addIntParam(String key, int value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
    }

    public void addLongParam(String key, long value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
    }

    public void addLongParam(String key, Long value) {
        if (key != null && value != null) {
            params.put(key, value.toString());
        }
    }

    public void addDoubleParam(String key, Double value) {
        if (key != null && value != null) {
            params.put(key, value.toString());
        }
    }

    public void addFloatParam(String key, Float value) {
        if (key != null && value != null) {
            params.put(key, value.toString());
        }
    }

    /**
     * String.valueOf keeps Java's double format, so 2.0 is sent as "2.0" and 1e7 as "1.0E7".
     */
    public void addDoubleParam(String key, double value) {
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
    }

    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    /**
     * Kept apart from the string params and merged into the JSON body after them, so a key present
     * in both ends up with this value.
     */
    public void addJsonObjectParam(String key, JSONObject value) {
        if (key != null && value != null) {
            jsonParams.put(key, value);
        }
    }

    public void addJsonArrayParam(String key, JSONArray value) {
        if (key != null && value != null) {
            jsonParams.put(key, value);
        }
    }

    /**
     * Works on the defaults too: removing requestId drops it from the query, the body and the
     * signature.
     */
    public void removeParam(String key) {
        params.remove(key);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    public void setSignEnabled(boolean enabled) {
        signEnabled = enabled;
    }

    /**
     * The method is read only when buildRequest runs, so whichever of usePost or useGet is called
     * last before that wins.
     */
    public void usePost() {
        this.method = com.aldelin.mobilelibrary.error.ApiRequest.HttpMethod.POST;
    }

    public void useGet() {
        this.method = com.aldelin.mobilelibrary.error.ApiRequest.HttpMethod.GET;
    }

    @Override
    public String toString() {
        // Joins the raw, unencoded params as key=value pairs with &, with no leading ? and no
        // sign. buildQueryString gives the URL form.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(param.getKey());
            builder.append("=");
            builder.append(param.getValue());
        }
        return builder.toString();
    }

    /**
     * Each call rebuilds the JSON and, with signing on, recomputes the signature, so call it after
     * all params are added.
     */
    public RequestBody buildRequestBody() {
        String json = buildJsonBody();
        return RequestBody.create(MediaType.parse(mediaType), json);
    }

    /**
     * String params go in first, then the JSON values. With signing on and JSON values present,
     * the whole object is signed and the sign goes into the sign header, so the body is left as
     * the exact text that was signed. Otherwise the sorted string params are signed and the sign
     * is added as a body field.
     */
    private String buildJsonBody() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
            if (jsonParams.size() > 0) {
                for (Map.Entry<String, Object> param : jsonParams.entrySet()) {
                    json.put(param.getKey(), param.getValue());
                }
            }
            if (signEnabled) {
                if (jsonParams.size() > 0) {
                    String sign = SignUtil.signJson(json);
                    headers.put("sign", sign);
                } else {
                    String sign = SignUtil.signParams(params);
                    json.put("sign", sign);
                }
            }
        } catch (Exception e) {
            // Any failure while filling or signing is printed, and the JSON built so far is still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    private void initParams() {
        params = new TreeMap<String, String>();
        headers = new HashMap<String, String>();
        jsonParams = new HashMap<String, Object>();
        params.put("appKey", appKey);
        params.put("tqmobile", "true");
        params.put("android_appversion", AppInfo.getVersionName(App.getApplication()));
        // Taken at construction, so a request built or resent later keeps the same requestId.
        params.put("requestId", String.valueOf(System.currentTimeMillis()));
        params.put("mobileType", "android");
        params.put("apiVersion", String.valueOf(4));
        User user = App.getApplication().getCurrentUser();
        // The sid header is added only for a logged-in user.
        if (user.isLogin()) {
            headers.put("sid", user.getSid());
        }
    }

    /**
     * Keys are written as they are and values are encoded. The sign is computed over the raw
     * values and appended last, after the sorted params. With only the defaults the result starts
     * ?android_appversion=…&apiVersion=4&appKey=…&mobileType=android&requestId=…&tqmobile=true. If
     * no params remain it returns "" and no sign is added.
     */
    protected String buildQueryString() {
        if (params.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            builder.append(param.getKey()).append("=").append(encodeValue(param.getValue()));
        }
        if (signEnabled) {
            try {
                builder.append("&").append("sign").append("=").append(SignUtil.signParams(params));
            } catch (IOException e) {
                // If signing fails, the error is printed and the URL goes out without a sign.
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * URLEncoder uses form encoding and turns a literal '+' into %2B first, so the replace touches
     * only encoded spaces: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
     */
    private static String encodeValue(String value) {
        try {
            // A space goes as %20, since the server reads '+' in the query as a plain '+'.
            return URLEncoder.encode(value, charset).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Reached only if charset names an unsupported encoding, in which case the value is
            // sent unencoded.
            return value;
        }
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        // The body can be read only once, so it is read into a string that is both logged and
        // parsed. An empty body makes Gson return null.
        Gson gson = new Gson();
        String string = response.body().string();
        Logger.logInfo("API", "Response:" + string);
        T value = gson.fromJson(string, responseClass);
        return value;
    }

    @Override
    public Request buildRequest() {
        // GET logs the base URL with the params (without the sign) and requests the URL plus query
        // string. POST sends the JSON body to the bare URL, so its params travel only in the body.
        Request.Builder builder = new Request.Builder();
        if (com.aldelin.mobilelibrary.error.ApiRequest.HttpMethod.GET.equals(method)) {
            String compiledUrl = url + buildQueryString();
            Logger.logInfo("API", "GET:" + url + ", 参数:" + params);
            builder.url(compiledUrl);
        } else {
            builder.url(url).post(buildRequestBody());
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    @Override
    public ApiCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }
}
