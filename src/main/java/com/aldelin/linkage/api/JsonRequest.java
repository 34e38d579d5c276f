/*
 * Builds an OkHttp request for one API call from parameters collected on the instance, and turns
 * the JSON reply into an object of the given class with Gson. Construction fills urlParams with
 * fixed client fields and a clock-based requestId, and adds a sid header for a logged-in user.
 * Callers then add parameters and headers and pick post() or get(); the createRequest and parse
 * overrides do the rest. A GET sends urlParams as a sorted, encoded query ending in sign. A POST
 * merges urlParams and objParams into one JSON body, and signs it either inside the body or in a
 * sign header.
 */
package com.aldelin.linkage.api;

import com.google.gson.Gson;
import com.aldelin.linkage.App;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.util.Logger;
import com.aldelin.linkage.util.AppInfo;
import com.aldelin.mobilelibrary.api.OKRequest;
import com.aldelin.mobilelibrary.api.ResponseListener;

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

public class JsonRequest<T> extends OKRequest<T> {

    private static final String APP_KEY = "YOUR_APP_KEY";

    public static final String JSON_REQUEST_CONTENT_TYPE =
            "application/json; charset=UTF-8";

    private static String ENCODING = "UTF-8";
    /**
     * A TreeMap keeps keys sorted, so the query string and the map handed to SignUtil always
     * list parameters in key order.
     */
    protected TreeMap<String, String> urlParams; // url上的参数
    /**
     * When true, a sign value is added: to the GET query, or for a POST to the JSON body or the
     * sign header. sign(false) turns all of these off.
     */
    private boolean sign = true; // 是否签名
    /**
     * Copied onto the request in createRequest; besides putHeader it can receive sid from init()
     * and sign from getPostJsonString().
     */
    protected HashMap<String, String> mHeaders;
    /**
     * JSON objects and arrays are kept apart from urlParams and reach the server only in a POST
     * body, since getParamString never reads them.
     */
    protected HashMap<String, Object> objParams;
    /**
     * Selects the branch taken in createRequest; stays GET unless post() is called.
     */
    private METHOD method = METHOD.GET;
    /**
     * Target type that Gson fills from the reply body in parse.
     */
    private Class<T> cls;
    private String url;
    private ResponseListener<T> listener;

    /**
     * The listener starts as null; setResponseListener can set one later.
     */
    public JsonRequest(String url, Class<T> cls) {
        this(url, cls, null);
    }

    public JsonRequest(String url, Class<T> cls, ResponseListener<T> listener) {
        this.cls = cls;
        this.url = url;
        this.listener = listener;
        // init() reads the running App for the version name and current user, so the App must
        // exist before any request is built.
        init();
    }

    /**
     * 添加String键值对参数
     */
    public void put(String key, String value) {
        // A null key or value is dropped silently; a repeated key replaces the earlier value, as
        // with each put into these maps.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * 添加int类型键值对参数
     */
    public void put(String key, int value) {
        // Primitive values cannot be null, so only the key is checked; 5 is stored as "5".
        if (key != null) {
            urlParams.put(key, String.valueOf(value));
        }
    }

    /**
     * 添加long类型键值对参数
     */
    public void put(String key, long value) {
        if (key != null) {
            urlParams.put(key, String.valueOf(value));
        }
    }

    /**
     * 添加Long类型键值对参数
     */
    public void put(String key, Long value) {
        if (key != null && value != null) {
            urlParams.put(key, value.toString());
        }
    }

    /**
     * 添加Double类型键值对参数
     */
    public void put(String key, Double value) {
        if (key != null && value != null) {
            urlParams.put(key, value.toString());
        }
    }

    /**
     * 添加Float类型键值对参数
     */
    public void put(String key, Float value) {
        if (key != null && value != null) {
            urlParams.put(key, value.toString());
        }
    }

    /**
     * 添加double类型键值对参数
     */
    public void put(String key, double value) {
        // String.valueOf gives Java's form, so 2 becomes "2.0" and very large values use exponent
        // form such as "1.0E10".
        if (key != null) {
            urlParams.put(key, String.valueOf(value));
        }
    }

    /**
     * 添加请求头
     */
    public void putHeader(String key, String value) {
        if (key != null && value != null) {
            mHeaders.put(key, value);
        }
    }

    /**
     * 添加JSONObject键值对参数
     */
    public void put(String key, JSONObject obj) {
        // Goes to objParams, not urlParams, so it is sent only by a POST and moves that POST's
        // sign from the body to a header.
        if (key != null && obj != null) {
            objParams.put(key, obj);
        }
    }

    /**
     * 添加JSONArray键值对参数
     */
    public void put(String key, JSONArray array) {
        if (key != null && array != null) {
            objParams.put(key, array);
        }
    }

    /**
     * Removes only from urlParams, so it can also drop a default field set by init(); objParams
     * entries are not touched.
     */
    public void remove(String key) {
        urlParams.remove(key);
    }

    public void removeHeader(String key) {
        mHeaders.remove(key);
    }

    public void sign(boolean sign) {
        this.sign = sign;
    }

    public void post() {
        this.method = METHOD.POST;
    }

    public void get() {
        this.method = METHOD.GET;
    }

    /**
     * Returns a String representation of this request's params.
     */
    @Override
    public String toString() {
        // Joins raw key=value pairs in key order, with no URL encoding and no sign, so the text
        // differs from the query getParamString builds.
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        return result.toString();
    }

    public RequestBody getRequestBody() {
        String jsonString = getPostJsonString();
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonString);
    }

    private String getPostJsonString() {
        JSONObject obj = new JSONObject();
        try {

            // String params go in first, then objParams; a key found in both ends up with the
            // objParams value, because JSONObject.put overwrites.
            for (Map.Entry<String, String> nvp : urlParams.entrySet()) {
                obj.put(nvp.getKey(), nvp.getValue());
            }
            if (objParams.size() > 0) {
                for (Map.Entry<String, Object> sto : objParams.entrySet()) {
                    obj.put(sto.getKey(), sto.getValue());
                }
            }
            // The sign is computed after the body is complete. With JSON values present, signJson
            // covers the whole object and the result goes in the sign header; otherwise signParams
            // covers only urlParams and is added to the body under sign.
            if (sign) {
                if (objParams.size() > 0) {
                    mHeaders.put("sign", SignUtil.signJson(obj));
                } else {
                    obj.put("sign", SignUtil.signParams(urlParams));
                }
            }

        } catch (Exception e) {
            // Any failure, including one from signing, is only printed, and the body built so far
            // is still returned, possibly without a sign.
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void init() {
        urlParams = new TreeMap<>();
        mHeaders = new HashMap<>();
        objParams = new HashMap<>();

        // These fields go on every request unless removed; requestId is fixed when the object is
        // built, not when it is sent.
        urlParams.put("appKey", APP_KEY);
        urlParams.put("tqmobile", "true");
        urlParams.put("android_appversion", AppInfo.getVersionName(App.getApplication()));
        urlParams.put("requestId", String.valueOf(System.currentTimeMillis())); // 标识每次请求
        urlParams.put("mobileType", "android"); // 访问来源

        // getCurrentUser() is used without a null check; the sid header is only added when the user
        // reports being logged in.
        User user = App.getApplication().getCurrentUser();
        if (user.isLogin()) {
            mHeaders.put("sid", user.getSid());
        }
    }

    /**
     * Produces "?a=1&b=2&sign=..." with keys in sorted order; values are URL encoded.
     */
    protected String getParamString() {
        // Empty only if every default field was removed; then neither a query nor a sign is added.
        if (urlParams.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        boolean first = true;

        for (Map.Entry<String, String> nvp : urlParams.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(nvp.getKey()).append("=").append(encodeValue(nvp.getValue()));
        }

        // The sign is appended as returned, without encodeValue, and signParams sees the raw
        // values. If it throws IOException, the query goes out unsigned.
        if (sign) {
            try {
                sb.append("&").append("sign").append("=").append(SignUtil.signParams(urlParams));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String paramString = sb.toString();
        return paramString;
    }

    /**
     * Example: "a b+c" encodes to "a+b%2Bc" and then to "a%20b%2Bc"; a real plus is already %2B,
     * so the replace changes only spaces.
     */
    private static String encodeValue(String value) {
        try {
            // A space goes as %20, since the server reads '+' in the query as a plain '+'.
            return URLEncoder.encode(value, ENCODING).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public T parse(Response response) throws IOException {
        Gson gson = new Gson();
        // string() reads the whole body into memory and can be done only once per response.
        String result = response.body().string();
        Logger.d("API", "Response:" + result);
        // Gson maps JSON fields by name onto cls; a mismatched JSON shape raises an unchecked
        // JsonSyntaxException that is not caught here.
        T t = gson.fromJson(result, cls);
        return t;
    }

    @Override
    public Request createRequest() {
        Request.Builder builder = new Request.Builder();
        if (METHOD.GET.equals(method)) {
            // getParamString begins with "?", so url is expected without a query of its own.
            String getUrl = url + getParamString();
            // Logs the parameter map, not the encoded URL that is actually sent.
            Logger.d("API", "GET:" + url + ", 参数:" + urlParams);
            builder.url(getUrl);
        } else {

            // getRequestBody runs before the header loop because, with JSON values present, it
            // puts the sign into mHeaders.
            builder
                    .url(url)
                    .post(getRequestBody());
        }

        // Headers are read only at this point, so putHeader calls made any time before
        // createRequest are all sent.
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        Request build = builder.build();
        return build;
    }

    @Override
    public ResponseListener<T> getListener() {
        return listener;
    }

    /**
     * Replaces the listener given to the constructor; getListener returns whichever one is
     * current.
     */
    public void setResponseListener(ResponseListener<T> listener) {
        this.listener = listener;
    }
}
