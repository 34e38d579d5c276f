/*
 * Rebuilds a UserBasicInfo from a session cookie and profile values left in shared preferences,
 * then removes them so they are read only once. getSavedUser hex-decodes the "cookie_sid" entry of
 * the "CookiePrefsFile" preferences and deserializes it into an HttpCookie through
 * SerializableHttpCookie. It takes the cookie's value as the sid and fills the remaining fields
 * from default shared preferences. A user is returned only when the cookie can be read and a
 * non-empty user_id is stored; otherwise nothing is cleared and null comes back.
 */
package com.aldelin.linkage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.network.http.client.cookie.persistent.SerializableHttpCookie;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpCookie;

public class UserSession {
    public static UserBasicInfo getSavedUser() {
        UserBasicInfo user = null;
        HttpCookie cookie = parseCookie(App.getApplication().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getString("cookie_sid", ""));
        if (cookie != null) {
            user = new UserBasicInfo();
            user.sid = cookie.getValue();
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(App.getApplication());
            user.id = pre.getString("user_id", null);
            if (TextUtils.isEmpty(user.id)) {
                // Without a user id the cookie alone is not enough, and the stored data is left
                // untouched.
                user = null;
            } else {
                user.createDate = 0l;
                user.headerUrl = pre.getString("user_header_url", null);
                user.nickName = pre.getString("user_nick_name", "");
                user.gender = pre.getString("user_gender", "");
                user.mobile = pre.getString("user_mobile", "");
                user.address = pre.getString("user_address", null);
                // certifiedType is stored as a long and narrowed to int; the three org ids and the
                // score are stored as decimal strings and parsed, and missing keys give 0.
                user.certifiedType = (int) pre.getLong("certifiedType", 0);
                user.pcUserId = pre.getString("pcUserId", null);
                user.pcUserName = pre.getString("pcUserName", null);
                user.cityOrgId = Long.parseLong(pre.getString("cityOrgId", "0"));
                user.cityOrgName = pre.getString("cityOrgName", null);
                user.cityDepartmentNo = pre.getString("cityDepartmentNo", null);
                user.orgId = Long.parseLong(pre.getString("orgId", "0"));
                user.orgName = pre.getString("orgName", null);
                user.departmentNo = pre.getString("departmentNo", null);
                user.streetOrgId = Long.parseLong(pre.getString("streetOrgId", "0"));
                user.streetOrgName = pre.getString("streetOrgName", null);
                user.streetdepartmentNo = pre.getString("streetdepartmentNo", null);
                user.messageSwit = pre.getInt("key_push_switch", 0);
                user.score = Integer.parseInt(pre.getString("userScore", "0"));
                user.inviteCode = pre.getString("inviteCode", null);
                user.inviteState = 0;
                //读取后清除已保存的数据
                clearSavedUser();
            }
        }
        return user;
    }

    private static void clearSavedUser() {
        //清空cookie缓存
        App.getApplication().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE)
                .edit()
                .remove("cookie_sid")
                .commit();

        // The profile keys removed here are the ones read in getSavedUser; commit writes
        // synchronously, so a later call finds nothing.
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(App.getApplication());
        SharedPreferences.Editor editor = pre.edit();
        editor.remove("user_id").remove("user_header_url").remove("user_nick_name");
        editor.remove("user_gender").remove("user_mobile").remove("user_address");
        editor.remove("certifiedType").remove("pcUserId").remove("pcUserName");
        editor.remove("cityOrgId").remove("cityOrgName").remove("cityDepartmentNo");
        editor.remove("orgId").remove("orgName").remove("departmentNo");
        editor.remove("streetOrgId").remove("streetOrgName").remove("streetdepartmentNo");
        editor.remove("key_push_switch").remove("userScore").remove("inviteCode");
        editor.commit();
    }

    private static HttpCookie parseCookie(String cookieStr) {
        // Any IOException or ClassNotFoundException during deserialization leaves the cookie null,
        // which getSavedUser treats as no saved user.
        byte[] cookieBytes = hexToBytes(cookieStr);
        ByteArrayInputStream bais = new ByteArrayInputStream(cookieBytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            cookie = ((SerializableHttpCookie) ois.readObject()).getCookie();
        } catch (IOException | ClassNotFoundException e) {
            // do nothing
        }
        return cookie;
    }

    private static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Each pair of hex digits becomes one byte, high digit first: "a3" gives 10 × 16 + 3 =
        // 163, which is stored as the byte -93.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
