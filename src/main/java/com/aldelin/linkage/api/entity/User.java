/*
 * Keeps the logged-in user's profile in a UserBasicInfo, mirrored into UserPrefs storage, and
 * turns push messaging on with the session. The constructor loads the stored user. If that yields
 * an sid, push is enabled; otherwise a user from UserSession, if present, is adopted and saved.
 * saveUser replaces the profile, enables push and writes the whole user. logout removes the push
 * alias, clears the sid and storage, and posts a LevelRange with maxValue -1 on EventBus. The
 * plain setters change only memory, while the update methods also write their one field to
 * storage.
 */
package com.aldelin.linkage.api.entity;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.event.LevelRange;
import com.aldelin.linkage.prefs.UserPrefs;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.util.UserSession;
import com.aldelin.linkage.ui.activity.LoginActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户实体
 *
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Backing object for every getter and setter; saveUser replaces it wholesale, so a reference
	 * to the old object stops reflecting this user.
	 */
	UserBasicInfo basicInfo;

	/**
	 * Receives this whole User in loadUser and saveUser, and single keys in the update methods.
	 */
	UserPrefs userSP = new UserPrefs();

	/**
	 * Each new User reads storage at once and may enable push or write a saved session, so
	 * constructing one has side effects.
	 */
	public User() {
		init();
	}

	private void init() {
		// Created before loadUser is handed this object, so basicInfo is non-null when loading
		// starts and at the sid check below.
		basicInfo = new UserBasicInfo();
		userSP.loadUser(this);
		// An sid present after loading counts as a stored session, so only push needs enabling
		// here.
		if (basicInfo.sid != null) {
			enablePush();
		}else {
			// Without an sid, falls back to UserSession's saved user; saveUser then stores it and
			// enables push if it carries an sid.
			UserBasicInfo info = UserSession.getSavedUser();
			if(info != null){
				saveUser(info);
			}
		}
	}

	/**
	 * After this, isLogin and checkLogin see no session, but every other profile field stays in
	 * memory until replaced.
	 */
	public void logout() {
		try{
			// Removes the push alias for the current sid under alias type "clue", ignoring the
			// callback; any exception is printed and logout carries on.
			PushAgent.getInstance(App.getApplication()).removeAlias(basicInfo.sid, "clue", new UTrack.ICallBack() {
				@Override
				public void onMessage(boolean b, String s) {

				}
			});
		}catch (Exception e1){
			e1 .printStackTrace();
		}
		// Cleared only after removeAlias has read the sid it needs.
		basicInfo.sid = null;
		userSP.clearUser();
		// After storage is cleared, a LevelRange with maxValue -1 is posted to EventBus
		// subscribers of that type.
		LevelRange levelRange = new LevelRange();
		levelRange.maxValue = -1;
		EventBus.getDefault().post(levelRange);
	}

	/**
	 * Needs both sid and id; logout clears only the sid, which is enough to make this false.
	 */
	public boolean isLogin() {
		return basicInfo.sid != null && basicInfo.id != null;
	}

	/**
	 * A null argument keeps the current profile but still re-enables push and rewrites storage.
	 */
	public void saveUser(UserBasicInfo userBasicInfo) {
		if (userBasicInfo != null) {
			this.basicInfo = userBasicInfo;
		}
		enablePush();
		this.userSP.saveUser(this);
	}

	/**
	 * Does nothing without an sid; the enable callbacks ignore both success and failure.
	 */
	private void enablePush() {
		if (this.basicInfo.sid != null) {
			PushAgent.getInstance(App.getApplication()).enable(
					new IUmengCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure(String s, String s1) {

						}
					});
		}
	}

	/**
	 * 检查用户是否登录,登陆返回true,否则弹出提示并打开登陆页
	 */
	public boolean checkLogin(Activity activity) {
		boolean result = true;
		// Same condition as isLogin. The activity is used only for the toast and the intent, and
		// false returns right after LoginActivity starts, not after login completes.
		if (basicInfo.sid == null || basicInfo.id == null) {
			result = false;
			ToastUtil.showToast(activity, R.string.please_login);
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
		return result;
	}

	/**
	 * The plain accessors from here on read and write basicInfo in memory only; nothing is
	 * persisted until saveUser or an update method runs.
	 */
	public String getId() {
		return basicInfo.id;
	}

	public void setId(String id) {
		this.basicInfo.id = id;
	}

	public long getCreateDate() {
		return basicInfo.createDate;
	}

	public void setCreateDate(long createDate) {
		this.basicInfo.createDate = createDate;
	}

	public String getHeaderUrl() {
		return basicInfo.headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.basicInfo.headerUrl = headerUrl;
	}

	public String getNickName() {
		return basicInfo.nickName;
	}

	public void setNickName(String nickName) {
		this.basicInfo.nickName = nickName;
	}

	public String getName() {
		return basicInfo.name;
	}

	public void setName(String name) {
		this.basicInfo.name = name;
	}

	public String getIdentityCard() {
		return basicInfo.identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.basicInfo.identityCard = identityCard;
	}

	public String getReceiptUser() {
		return basicInfo.receiptUser;
	}

	public void setReceiptUser(String receiptUser) {
		this.basicInfo.receiptUser = receiptUser;
	}

	public String getReceiptAdress() {
		return basicInfo.receiptAdress;
	}

	public void setReceiptAdress(String receiptAdress) {
		this.basicInfo.receiptAdress = receiptAdress;
	}

	public String getReceiptMobile() {
		return basicInfo.receiptMobile;
	}

	public void setReceiptMobile(String receiptMobile) {
		this.basicInfo.receiptMobile = receiptMobile;
	}

	public String getGender() {
		return basicInfo.gender;
	}

	public void setGender(String gender) {
		this.basicInfo.gender = gender;
	}

	public String getMobile() {
		return basicInfo.mobile;
	}

	public void setMobile(String mobile) {
		this.basicInfo.mobile = mobile;
	}

	public String getAddress() {
		return basicInfo.address;
	}

	public void setAddress(String address) {
		this.basicInfo.address = address;
	}

	public int getMessageSwit() {
		return basicInfo.messageSwit;
	}

	public void setMessageSwit(int messageSwit) {
		this.basicInfo.messageSwit = messageSwit;
	}

	public int getDataCenterState() {
		return basicInfo.dataCenterState;
	}

	public void setDataCenterState(int dataCenterState) {
		this.basicInfo.dataCenterState = dataCenterState;
	}

	public int getDataCenterLevel() {
		return basicInfo.dataCenterLevel;
	}

	public void setDataCenterLevel(int dataCenterLevel) {
		this.basicInfo.dataCenterLevel = dataCenterLevel;
	}

	public long getDataCenterOrgId() {
		return basicInfo.dataCenterOrgId;
	}

	public void setDataCenterOrgId(long dataCenterOrgId) {
		this.basicInfo.dataCenterOrgId = dataCenterOrgId;
	}

	public String getDataCenterOrgName() {
		return basicInfo.dataCenterOrgName;
	}

	public void setDataCenterOrgName(String dataCenterOrgName) {
		this.basicInfo.dataCenterOrgName = dataCenterOrgName;
	}

	public String getDataCenterDepartmentNo() {
		return basicInfo.dataCenterDepartmentNo;
	}

	public void setDataCenterDepartmentNo(String dataCenterDepartmentNo) {
		this.basicInfo.dataCenterDepartmentNo = dataCenterDepartmentNo;
	}

	public int getCertifiedType() {
		return basicInfo.certifiedType;
	}

	public void setCertifiedType(int certifiedType) {
		this.basicInfo.certifiedType = certifiedType;
	}

	public String getPcUserName() {
		return basicInfo.pcUserName;
	}

	public void setPcUserName(String pcUserName) {
		this.basicInfo.pcUserName = pcUserName;
	}

	public String getPcUserId() {
		return basicInfo.pcUserId;
	}

	public void setPcUserId(String pcUserId) {
		this.basicInfo.pcUserId = pcUserId;
	}

	public long getCityOrgId() {
		return basicInfo.cityOrgId;
	}

	public void setCityOrgId(long cityOrgId) {
		this.basicInfo.cityOrgId = cityOrgId;
	}

	public String getCityOrgName() {
		return basicInfo.cityOrgName;
	}

	public void setCityOrgName(String cityOrgName) {
		this.basicInfo.cityOrgName = cityOrgName;
	}

	public String getCityDepartmentNo() {
		return basicInfo.cityDepartmentNo;
	}

	public void setCityDepartmentNo(String cityDepartmentNo) {
		this.basicInfo.cityDepartmentNo = cityDepartmentNo;
	}

	public long getOrgId() {
		return basicInfo.orgId;
	}

	public void setOrgId(long orgId) {
		this.basicInfo.orgId = orgId;
	}

	public String getOrgName() {
		return basicInfo.orgName;
	}

	public void setOrgName(String orgName) {
		this.basicInfo.orgName = orgName;
	}

	public String getDepartmentNo() {
		return basicInfo.departmentNo;
	}

	public void setDepartmentNo(String departmentNo) {
		this.basicInfo.departmentNo = departmentNo;
	}

	public long getStreetOrgId() {
		return basicInfo.streetOrgId;
	}

	public void setStreetOrgId(long streetOrgId) {
		this.basicInfo.streetOrgId = streetOrgId;
	}

	public String getStreetOrgName() {
		return basicInfo.streetOrgName;
	}

	public void setStreetOrgName(String streetOrgName) {
		this.basicInfo.streetOrgName = streetOrgName;
	}

	public String getStreetdepartmentNo() {
		return basicInfo.streetdepartmentNo;
	}

	public void setStreetdepartmentNo(String streetdepartmentNo) {
		this.basicInfo.streetdepartmentNo = streetdepartmentNo;
	}

	public String getInviteCode() {
		return basicInfo.inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.basicInfo.inviteCode = inviteCode;
	}

	public int getInviteState() {
		return basicInfo.inviteState;
	}

	public void setInviteState(int inviteState) {
		this.basicInfo.inviteState = inviteState;
	}

	public int getGagState() {
		return basicInfo.gagState;
	}

	public void setGagState(int gagState) {
		this.basicInfo.gagState = gagState;
	}

	public int getScore() {
		return basicInfo.score;
	}

	public void setScore(int score) {
		this.basicInfo.score = score;
	}

	public String getSid() {
		return basicInfo.sid;
	}

	/**
	 * Setting an sid here neither enables push nor persists it; saveUser does both.
	 */
	public void setSid(String sid) {
		this.basicInfo.sid = sid;
	}

	public int getGrade() {
		return basicInfo.grade;
	}

	public void setGrade(int grade) {
		this.basicInfo.grade = grade;
	}

	public String getGapNum() {
		return basicInfo.gapNum;
	}

	public void setGapNum(String gapNum) {
		this.basicInfo.gapNum = gapNum;
	}

	public String getBeatPercentage() {
		return basicInfo.beatPercentage;
	}

	public void setBeatPercentage(String beatPercentage) {
		this.basicInfo.beatPercentage = beatPercentage;
	}

	/**
	 * Each update method changes one field and writes just that key through userSP, leaving the
	 * rest of storage as it was.
	 */
	public void updateMessageSwit(int messageSet) {
		this.basicInfo.messageSwit = messageSet;
		userSP.putInt(UserPrefs.MESSAGE_SWIT, messageSet);
	}

	public void updateHeaderUrl(String headerUrl) {
		this.basicInfo.headerUrl = headerUrl;
		userSP.putString(UserPrefs.HEADER_URL, headerUrl);
	}

	public void updateNickName(String nickName) {
		this.basicInfo.nickName = nickName;
		userSP.putString(UserPrefs.NICK_NAME, nickName);
	}

	public void updateAddress(String address) {
		this.basicInfo.address = address;
		userSP.putString(UserPrefs.ADDRESS, address);
	}

	public void updateGender(String gender) {
		this.basicInfo.gender = gender;
		userSP.putString(UserPrefs.GENDER, gender);
	}

	/**
	 * Copies city, area and street ids, names and department numbers from entity, then writes the
	 * same nine values under the CITY_, AREA_ and STREET_ keys. A null entity throws before any
	 * field changes.
	 */
	public void updateOrganization(AreaSpecialEntity entity) {
		this.basicInfo.cityOrgId = entity.cityOrgId;
		this.basicInfo.cityDepartmentNo = entity.cityDepartmentNo;
		this.basicInfo.cityOrgName = entity.cityOrgName;
		this.basicInfo.orgId = entity.orgId;
		this.basicInfo.departmentNo = entity.departmentNo;
		this.basicInfo.orgName = entity.orgName;
		this.basicInfo.streetOrgId = entity.streetOrgId;
		this.basicInfo.streetOrgName = entity.streetOrgName;
		this.basicInfo.streetdepartmentNo = entity.streetdepartmentNo;
		userSP.putLong(UserPrefs.CITY_ID, entity.cityOrgId);
		userSP.putString(UserPrefs.CITY_NAME, entity.cityOrgName);
		userSP.putString(UserPrefs.CITY_NO, entity.cityDepartmentNo);
		userSP.putLong(UserPrefs.AREA_ID, entity.orgId);
		userSP.putString(UserPrefs.AREA_NAME, entity.orgName);
		userSP.putString(UserPrefs.AREA_NO, entity.departmentNo);
		userSP.putLong(UserPrefs.STREET_ID, entity.streetOrgId);
		userSP.putString(UserPrefs.STREET_NAME, entity.streetOrgName);
		userSP.putString(UserPrefs.STREET_NO, entity.streetdepartmentNo);
	}

}
