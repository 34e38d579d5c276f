/*
 * Produces request signatures as uppercase hex MD5 digests of signKey followed by the data. The
 * data is the sorted key/value pairs of a parameter map, the text of a JSON object, or any string.
 * ApiRequest uses signParams for GET queries and plain POST bodies, and signJson when JSON values
 * are present. Digest failures come back as IOException.
 */
package com.aldelin.linkage.api;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SignUtil {

    private static final String signKey = "YOUR_SIGN_KEY";

    /**
     * Pairs are appended in TreeMap order with no separators, so {b=2, a=1} signs signKey +
     * "a1b2".
     */
    public static String signParams(TreeMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(signKey);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append(entry.getValue());
        }
        return toHex(md5(sb.toString()));
    }

    public static String signJson(JSONObject params) throws IOException {
        return toHex(md5(signKey + params.toString()));
    }

    public static String signString(String str) throws IOException {
        return toHex(md5(signKey + str));
    }

    private static byte[] sha1(String signStr) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(signStr.getBytes("utf-8"));
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] md5(String signStr) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(signStr.getBytes("utf-8"));
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Masking with 0xFF reads each byte as unsigned, so byte -1 becomes 255, "ff". One-digit
     * values get a leading zero, so 10 becomes "0A". A 16-byte MD5 digest therefore always gives
     * 32 characters.
     */
    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        int len = digest.length;
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(digest[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

}
