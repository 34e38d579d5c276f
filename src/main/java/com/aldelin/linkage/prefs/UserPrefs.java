/*
 * Persists the signed-in user's fields under the "USER" key prefix and rebuilds a User from them.
 * saveUser writes selectively: most fields are stored only when they pass a presence check
 * (non-null, non-empty, positive or non-negative), so a partial User leaves earlier stored values
 * in place. loadUser reads back every key that saveUser can write, using null or zero defaults,
 * and clearUser removes each of those keys. All puts and removes go through the shared PrefsStore,
 * so reads see new values at once while disk writes run on background threads.
 */
package com.aldelin.linkage.prefs;

import android.text.TextUtils;

import com.aldelin.linkage.api.entity.User;

public class UserPrefs extends Prefs {
    /**
     * With the Prefs prefixing, SID is stored as "USER_sid".
     */
    public static final String PREFS_NAME = "USER";
    public static final String SID = "sid";
    public static final String ID = "id";
    public static final String CREATE_DATE = "create_date";
    public static final String HEADER_URL = "header_url";
    public static final String NICK_NAME = "nick_name";
    public static final String GENDER = "gender";
    public static final String MOBILE = "mobile";
    public static final String ADDRESS = "address";
    public static final String DATA_CENTER_STATE = "data_center_state";
    public static final String DATA_CENTER_LEVEL = "data_center_level";
    public static final String DATA_CENTER_ORGID = "data_center_orgid";
    public static final String DATA_CENTER_ORGNAME = "data_center_orgname";
    public static final String DATA_CENTER_DEPARTMENTNO = "data_center_departmentno";
    public static final String CERTIFIED_TYPE = "certified_type";
    public static final String PC_USERNAME = "pc_username";
    public static final String PC_USER_ID = "pc_user_id";
    public static final String SCORE = "score";
    public static final String NAME = "name";
    public static final String IDENTITY_CARD = "identity_card";
    public static final String RECEIPT_USER = "receipt_user";
    public static final String RECEIPT_ADRESS = "receipt_adress";
    public static final String RECEIPT_MOBILE = "receipt_mobile";
    public static final String INVITE_CODE = "invite_code";
    public static final String INVITE_STATE = "invite_state";
    public static final String GAG_STATE = "gag_state";

    public static final String CITY_ID = "city_id";
    public static final String CITY_NO = "city_no";
    public static final String CITY_NAME = "city_name";
    public static final String AREA_ID = "area_id";
    public static final String AREA_NO = "area_no";
    public static final String AREA_NAME = "area_name";
    public static final String STREET_ID = "street_id";
    public static final String STREET_NO = "street_no";
    public static final String STREET_NAME = "street_name";
    public static final String MESSAGE_SWIT = "message_swit";
    public static final String GRADE = "grade";
    public static final String GAP_NUM = "gapNum";
    public static final String BEAT_PERCENTAGE = "beatPercentage";

    /**
     * Each instance is new but uses the same PrefsStore singleton, so every UserPrefs sees the
     * same values.
     */
    public UserPrefs() {
        super(PREFS_NAME);
    }

    /**
     * Missing keys fall back to null or zero.
     */
    public void loadUser(User user) {
        // Every listed field of the given user is overwritten, including fields that already held
        // values. Each key is read with the type saveUser writes it with; if the two differ, the
        // cache check misses and SharedPreferences is asked for the wrong type.
        user.setSid(getString(SID, null));
        user.setId(getString(ID, null));
        user.setNickName(getString(NICK_NAME, null));
        user.setGender(getString(GENDER, null));
        user.setMobile(getString(MOBILE, null));
        user.setAddress(getString(ADDRESS, null));
        user.setCreateDate(getLong(CREATE_DATE, 0L));
        user.setMessageSwit(getInt(MESSAGE_SWIT, 0));
        user.setHeaderUrl(getString(HEADER_URL, null));
        user.setCityOrgId(getLong(CITY_ID, 0L));
        user.setCityOrgName(getString(CITY_NAME, null));
        user.setCityDepartmentNo(getString(CITY_NO, null));
        user.setOrgId(getLong(AREA_ID, 0L));
        user.setOrgName(getString(AREA_NAME, null));
        user.setDepartmentNo(getString(AREA_NO, null));
        user.setStreetdepartmentNo(getString(STREET_NO, null));
        user.setStreetOrgId(getLong(STREET_ID, 0L));
        user.setStreetOrgName(getString(STREET_NAME, null));
        user.setDataCenterState(getInt(DATA_CENTER_STATE, 0));
        user.setDataCenterLevel(getInt(DATA_CENTER_LEVEL, 0));
        user.setDataCenterOrgId(getLong(DATA_CENTER_ORGID, 0));
        user.setDataCenterOrgName(getString(DATA_CENTER_ORGNAME, null));
        user.setDataCenterDepartmentNo(getString(DATA_CENTER_DEPARTMENTNO, null));
        user.setCertifiedType(getInt(CERTIFIED_TYPE, 0));
        user.setPcUserId(getString(PC_USER_ID, null));
        user.setPcUserName(getString(PC_USERNAME, null));
        user.setScore(getInt(SCORE, 0));
        user.setName(getString(NAME, null));
        user.setIdentityCard(getString(IDENTITY_CARD, null));
        user.setReceiptUser(getString(RECEIPT_USER, null));
        user.setReceiptAdress(getString(RECEIPT_ADRESS, null));
        user.setReceiptMobile(getString(RECEIPT_MOBILE, null));
        user.setInviteCode(getString(INVITE_CODE, null));
        user.setInviteState(getInt(INVITE_STATE, 0));
        user.setGagState(getInt(GAG_STATE, 0));
        user.setGrade(getInt(GRADE, 0));
        user.setBeatPercentage(getString(BEAT_PERCENTAGE,null));
        user.setGapNum(getString(GAP_NUM,null));

    }

    /**
     * Each remove deletes the key from the cache and from disk, queues a null write and starts its
     * own writer thread.
     */
    public void clearUser() {
        remove(SID);
        remove(ID);
        remove(CREATE_DATE);
        remove(HEADER_URL);
        remove(NICK_NAME);
        remove(GENDER);
        remove(MOBILE);
        remove(ADDRESS);
        // 数据中心/
        remove(DATA_CENTER_STATE);
        remove(DATA_CENTER_LEVEL);
        remove(DATA_CENTER_ORGID);
        remove(DATA_CENTER_ORGNAME);
        remove(DATA_CENTER_DEPARTMENTNO);
        remove(CERTIFIED_TYPE);
        remove(PC_USERNAME);
        remove(PC_USER_ID);
        remove(SCORE);
        remove(NAME);
        remove(IDENTITY_CARD);
        remove(RECEIPT_USER);
        remove(RECEIPT_ADRESS);
        remove(RECEIPT_MOBILE);
        // 邀请码/
        remove(INVITE_CODE);
        remove(INVITE_STATE);
        remove(GAG_STATE);
        remove(CITY_ID);
        remove(CITY_NO);
        remove(CITY_NAME);
        remove(AREA_ID);
        remove(AREA_NO);
        remove(AREA_NAME);
        remove(STREET_ID);
        remove(STREET_NO);
        remove(STREET_NAME);
        remove(MESSAGE_SWIT);
        remove(GRADE);
        remove(GAP_NUM);
        remove(BEAT_PERCENTAGE);
    }

    public void saveUser(User user) {
        // A null sid leaves the previously stored sid in place, not cleared.
        if (user.getSid() != null) {
            putString(SID, user.getSid());
        }

        if (user.getId() != null) {
            putString(ID, user.getId());
            // The create date is written only together with a non-null id.
            putLong(CREATE_DATE, user.getCreateDate());
        }

        if (user.getCertifiedType() > 0) {
            // The PC name and id are written even when null, and a null string put becomes a
            // removal on flush. For example, certified type 2 with a null PC username deletes the
            // stored username.
            putInt(CERTIFIED_TYPE, user.getCertifiedType());
            putString(PC_USERNAME, user.getPcUserName());
            putString(PC_USER_ID, user.getPcUserId());
        }
        // 数据中心/
        if (user.getDataCenterState() >= 0) {
            // Zero is stored, but a negative state such as -1 leaves the old value. The level
            // check on the next condition uses > 0, so a level of 0 is not saved.
            putInt(DATA_CENTER_STATE, user.getDataCenterState());
        }
        if (user.getDataCenterLevel() > 0) {
            putInt(DATA_CENTER_LEVEL, user.getDataCenterLevel());
        }
        if (user.getDataCenterOrgId() >= 0) {
            putLong(DATA_CENTER_ORGID, user.getDataCenterOrgId());
        }
        if (user.getDataCenterOrgName() != null) {
            putString(DATA_CENTER_ORGNAME, user.getDataCenterOrgName());
        }
        if (user.getDataCenterDepartmentNo() != null) {
            putString(DATA_CENTER_DEPARTMENTNO, user.getDataCenterDepartmentNo());
        }

        // Area fields are written only when the city id is positive, and street fields only when
        // both the city and area ids are positive. For example, city 5, area 0 and street 9 write
        // only the city fields and keep the old area and street values.
        if (user.getCityOrgId() > 0) {
            putLong(CITY_ID, user.getCityOrgId());
            putString(CITY_NAME, user.getCityOrgName());
            putString(CITY_NO, user.getCityDepartmentNo());
            if (user.getOrgId() > 0) {
                putLong(AREA_ID, user.getOrgId());
                putString(AREA_NAME, user.getOrgName());
                putString(AREA_NO, user.getDepartmentNo());
                if (user.getStreetOrgId() > 0) {
                    putLong(STREET_ID, user.getStreetOrgId());
                    putString(STREET_NAME, user.getStreetOrgName());
                    putString(STREET_NO, user.getStreetdepartmentNo());
                }
            }
        }
        // Zero and positive values are saved; negative values keep the old setting.
        if (user.getMessageSwit() >= 0) {
            putInt(MESSAGE_SWIT, user.getMessageSwit());
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty string cannot clear the stored
        // header URL. The same holds for the other string checks below.
        if (!TextUtils.isEmpty(user.getHeaderUrl())) {
            putString(HEADER_URL, user.getHeaderUrl());
        }
        if (!TextUtils.isEmpty(user.getNickName())) {
            putString(NICK_NAME, user.getNickName());
        }
        if (!TextUtils.isEmpty(user.getGender())) {
            putString(GENDER, user.getGender());
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            putString(MOBILE, user.getMobile());
        }
        if (!TextUtils.isEmpty(user.getAddress())) {
            putString(ADDRESS, user.getAddress());
        }
        // 经验值/
        if (user.getScore() != 0) {
            // Negative scores are saved but zero is not, so a score that drops to 0 keeps the
            // previously stored score.
            putInt(SCORE, user.getScore());
        }
        // 实名认证/
        if (!TextUtils.isEmpty(user.getName())) {
            putString(NAME, user.getName());
        }
        if (!TextUtils.isEmpty(user.getIdentityCard())) {
            putString(IDENTITY_CARD, user.getIdentityCard());
        }
        // 收货地址认证/
        if (!TextUtils.isEmpty(user.getReceiptUser())) {
            putString(RECEIPT_USER, user.getReceiptUser());
        }
        if (!TextUtils.isEmpty(user.getReceiptAdress())) {
            putString(RECEIPT_ADRESS, user.getReceiptAdress());
        }
        if (!TextUtils.isEmpty(user.getReceiptMobile())) {
            putString(RECEIPT_MOBILE, user.getReceiptMobile());
        }
        // 邀请码认证/
        if (!TextUtils.isEmpty(user.getInviteCode())) {
            putString(INVITE_CODE, user.getInviteCode());
        }
        // Zero and positive invite and gag states are saved; negative values keep the old ones.
        if (user.getInviteState() >= 0) {
            putInt(INVITE_STATE, user.getInviteState());
        }
        if (user.getGagState() >= 0) {
            putInt(GAG_STATE, user.getGagState());
        }
        // Saved every time. A null beat percentage or gap number removes the stored value.
        putInt(GRADE,user.getGrade());
        putString(BEAT_PERCENTAGE,user.getBeatPercentage());
        putString(GAP_NUM,user.getGapNum());
    }
}
