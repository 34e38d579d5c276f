/*
 * Persists a User's profile fields as separate key-value entries and restores them, through the
 * get, put and remove methods inherited from the parent class, which is built with the USER
 * prefix. cacheUser writes a field only when its value passes a presence check, so a partial User
 * merges into what is already stored instead of wiping it. readUser sets every field back, using
 * null for strings and 0 for numbers when a key is absent. clearCache removes exactly the keys
 * readUser reads, and the three methods share only the key constants, so a new field needs an
 * entry in all three.
 */
package com.aldelin.linkage.sp;

import android.text.TextUtils;

import com.aldelin.linkage.api.entity.User;

public class UserSP extends SP {
    public static final String PRE_USER = "USER";

    /**
     * These strings are the stored names; renaming one means readUser no longer finds values saved
     * under the old name.
     */
    public static final String KEY_SID = "sid";
    public static final String KEY_ID = "id";
    public static final String KEY_CREATE_DATE = "create_date";
    public static final String KEY_HEADER_URL = "header_url";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_MESSAGE_SWIT = "message_swit";

    public static final String KEY_CERTIFIED_TYPE = "certified_type";
    public static final String KEY_PC_USERNAME = "pc_username";
    public static final String KEY_PC_USER_ID = "pc_user_id";


    public static final String KEY_SCORE = "score";
    public static final String KEY_INVITE_CODE = "invite_code";
    public static final String KEY_INVITE_STATE = "invite_state";


    /**
     * City, area and street form a chain: cacheUser writes a lower level only when every level
     * above it has a positive id.
     */
    public static final String KEY_CITY_ID = "city_id";
    public static final String KEY_CITY_DEPARTMENT_NO = "city_no";
    public static final String KEY_CITY_NAME = "city_name";

    public static final String KEY_AREA_ID = "area_id";
    public static final String KEY_AREA_DEPARTMENT_NO = "area_no";
    public static final String KEY_AREA_NAME = "area_name";

    public static final String KEY_STREET_ID = "street_id";
    public static final String KEY_STREET_DEPARTMENT_NO = "street_no";
    public static final String KEY_STREET_NAME = "street_name";


    public UserSP() {
        super(PRE_USER);
    }

    /**
     * Every listed field of the given user is overwritten, including fields whose key is absent,
     * which resets them to null or 0 rather than keeping their earlier value. For example, if no
     * street was ever cached, the street id becomes 0 and the street name null. user must be
     * non-null.
     */
    public void readUser(User user) {
        user.setSid(getString(KEY_SID, null));
        user.setId(getString(KEY_ID, null));
        user.setNickName(getString(KEY_NICK_NAME, null));
        user.setGender(getString(KEY_GENDER, null));
        user.setMobile(getString(KEY_MOBILE, null));
        user.setAddress(getString(KEY_ADDRESS, null));
        user.setCreateDate(getLong(KEY_CREATE_DATE, 0));
        user.setMessageSwit(getInt(KEY_MESSAGE_SWIT, 0));
        user.setHeaderUrl(getString(KEY_HEADER_URL, null));
        user.setCityOrgId(getLong(KEY_CITY_ID, 0));
        user.setCityOrgName(getString(KEY_CITY_NAME, null));
        user.setCityDepartmentNo(getString(KEY_CITY_DEPARTMENT_NO, null));
        user.setOrgId(getLong(KEY_AREA_ID, 0));
        user.setOrgName(getString(KEY_AREA_NAME, null));
        user.setDepartmentNo(getString(KEY_AREA_DEPARTMENT_NO, null));
        user.setStreetdepartmentNo(getString(KEY_STREET_DEPARTMENT_NO, null));
        user.setStreetOrgId(getLong(KEY_STREET_ID, 0));
        user.setStreetOrgName(getString(KEY_STREET_NAME, null));
        user.setCertifiedType(getInt(KEY_CERTIFIED_TYPE, 0));
        user.setPcUserId(getString(KEY_PC_USER_ID, null));
        user.setPcUserName(getString(KEY_PC_USERNAME, null));

        user.setScore(getInt(KEY_SCORE, 0));
        user.setInviteCode(getString(KEY_INVITE_CODE, null));
        user.setInviteState(getInt(KEY_INVITE_STATE, 0));

    }

    /**
     * Removes the same 24 keys that readUser reads, so a readUser afterwards yields null or 0 in
     * each field it sets.
     */
    public void clearCache() {
        remove(KEY_SID);
        remove(KEY_ID);
        remove(KEY_CREATE_DATE);
        remove(KEY_HEADER_URL);
        remove(KEY_NICK_NAME);
        remove(KEY_GENDER);
        remove(KEY_MOBILE);
        remove(KEY_ADDRESS);
        remove(KEY_CERTIFIED_TYPE);
        remove(KEY_PC_USERNAME);
        remove(KEY_PC_USER_ID);
        remove(KEY_SCORE);
        remove(KEY_INVITE_CODE);
        remove(KEY_INVITE_STATE);
        remove(KEY_CITY_ID);
        remove(KEY_CITY_DEPARTMENT_NO);
        remove(KEY_CITY_NAME);
        remove(KEY_AREA_ID);
        remove(KEY_AREA_DEPARTMENT_NO);
        remove(KEY_AREA_NAME);
        remove(KEY_STREET_ID);
        remove(KEY_STREET_DEPARTMENT_NO);
        remove(KEY_STREET_NAME);
        remove(KEY_MESSAGE_SWIT);
    }

    /**
     * Merges field by field: a field that fails its check keeps whatever was stored before and is
     * not removed, so only clearCache drops old values.
     */
    public void cacheUser(User user) {
        if (user.getSid() != null) {
            putString(KEY_SID, user.getSid());
        }
        // The create date is written only together with a non-null id.
        if (user.getId() != null) {
            putString(KEY_ID, user.getId());
            putLong(KEY_CREATE_DATE, user.getCreateDate());
        }
        // The certification username and id are written whenever the type is positive, without a
        // null check of their own.
        if (user.getCertifiedType() > 0) {
            putInt(KEY_CERTIFIED_TYPE, user.getCertifiedType());
            putString(KEY_PC_USERNAME, user.getPcUserName());
            putString(KEY_PC_USER_ID, user.getPcUserId());
        }
        // Example: with city id 5, area id 0 and street id 9, only the three city entries are
        // written; the area check fails, the street block is never reached, and earlier area and
        // street entries stay as they were.
        if (user.getCityOrgId() > 0) {
            putLong(KEY_CITY_ID, user.getCityOrgId());
            putString(KEY_CITY_NAME, user.getCityOrgName());
            putString(KEY_CITY_DEPARTMENT_NO, user.getCityDepartmentNo());
            if (user.getOrgId() > 0) {
                putLong(KEY_AREA_ID, user.getOrgId());
                putString(KEY_AREA_NAME, user.getOrgName());
                putString(KEY_AREA_DEPARTMENT_NO, user.getDepartmentNo());
                if (user.getStreetOrgId() > 0) {
                    putLong(KEY_STREET_ID, user.getStreetOrgId());
                    putString(KEY_STREET_NAME, user.getStreetOrgName());
                    putString(KEY_STREET_DEPARTMENT_NO, user.getStreetdepartmentNo());
                }
            }
        }
        // Zero passes this check, so a switch value of 0 is stored; only negative values are
        // skipped.
        if (user.getMessageSwit() >= 0) {
            putInt(KEY_MESSAGE_SWIT, user.getMessageSwit());
        }
        // TextUtils.isEmpty treats null and the empty string alike, so neither can overwrite a
        // stored value for these text fields.
        if (!TextUtils.isEmpty(user.getHeaderUrl())) {
            putString(KEY_HEADER_URL, user.getHeaderUrl());
        }
        if (!TextUtils.isEmpty(user.getNickName())) {
            putString(KEY_NICK_NAME, user.getNickName());
        }
        if (!TextUtils.isEmpty(user.getGender())) {
            putString(KEY_GENDER, user.getGender());
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            putString(KEY_MOBILE, user.getMobile());
        }
        if (!TextUtils.isEmpty(user.getAddress())) {
            putString(KEY_ADDRESS, user.getAddress());
        }
        // Any non-zero score, negative ones included, is written; a score of 0 keeps the stored
        // value.
        if (user.getScore() != 0) {
            putInt(KEY_SCORE, user.getScore());
        }
        if (!TextUtils.isEmpty(user.getInviteCode())) {
            putString(KEY_INVITE_CODE, user.getInviteCode());
        }
        // As with the switch, 0 is written and only negative values are skipped.
        if (user.getInviteState() >= 0) {
            putInt(KEY_INVITE_STATE, user.getInviteState());
        }
    }
}
