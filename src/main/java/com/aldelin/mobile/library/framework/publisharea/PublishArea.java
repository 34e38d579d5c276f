/*
 * Holds one process-wide publish area, chosen by matching an area name string case-insensitively
 * against each constant's name. The static block sets it from GlobalVariable.SETTING_AREA when the
 * class loads. refreshAreaSetting replaces it with the value saved under "projectArea" in the
 * LOCATION_SHARED preferences, and uses the default setting when nothing is saved. isTargetArea
 * checks the current area against a list and counts city areas as part of their province.
 */
package com.aldelin.mobile.library.framework.publisharea;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.mobile.library.util.GlobalVariable;

public enum PublishArea {
	//默认界面设定
	Everywhere("all"),
	//定制环境
	ZheJiang("zhejiang"), SiChuan("sichuan"), GuangXi("guangxi"),
	ZheJiang_HuZhou("huzhou"), ZheJiang_WenZhou("wenzhou"),ChongQing("chongqing");

	private String areaName;
	private static PublishArea publishArea = null;
	static {
		String areaSetting = GlobalVariable.SETTING_AREA;
		publishArea = getPublishArea(areaSetting);
	}

	public String getAreaName() {
		return areaName;
	}

	private PublishArea(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * 获取发布区域
	 */
	public static PublishArea getInstance() {
		return publishArea;
	}

	/**
	 * 刷新区域设定，读取保存的 projectArea
	 */
	public static void refreshAreaSetting() {
		SharedPreferences sp = App.getInstance().getSharedPreferences("LOCATION_SHARED", Activity.MODE_PRIVATE);
		String areaSetting = sp.getString("projectArea", null);
		if (TextUtils.isEmpty(areaSetting)) {
			areaSetting = GlobalVariable.SETTING_AREA;
		}
		publishArea = getPublishArea(areaSetting);
		//为 Everywhere 时退回默认区域设定
		if (publishArea == Everywhere) {
			publishArea = getPublishArea(GlobalVariable.SETTING_AREA);
		}
	}

	/** 根据区域名称获取区域，未匹配时返回 Everywhere，为空时返回 null */
	private static PublishArea getPublishArea(String areaSetting) {
		if (!TextUtils.isEmpty(areaSetting)) {
			// Lowercasing lets "ZheJiang" match "zhejiang". A non-empty name that matches no
			// constant falls through to Everywhere.
			areaSetting = areaSetting.toLowerCase();
			PublishArea[] areas = PublishArea.values();
			for (PublishArea area : areas) {
				if (areaSetting.equals(area.getAreaName())) {
					return area;
				}
			}
			return Everywhere;
		}
		return null;
	}

	/**
	 * 判断当前环境是否包含在当前版本 如果当前环境是 ZheJiang_HuZhou 手机端却只有 ZheJiang版本，也算匹配
	 */
	public static boolean isTargetArea(PublishArea... areas) {
		boolean result = false;
		// Asking for ZheJiang also accepts ZheJiang_HuZhou or ZheJiang_WenZhou, and SiChuan also
		// accepts ChongQing, but a request for a city does not match its province.
		for (PublishArea area : areas) {
			if (PublishArea.getInstance() == area) {
				result = true;
				break;
			}
			else if (area == ZheJiang) {
				if (PublishArea.getInstance() == ZheJiang_HuZhou || PublishArea.getInstance() == ZheJiang_WenZhou) {
					result = true;
					break;
				}
			} else if (area == SiChuan) {
				if (PublishArea.getInstance() == ChongQing) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
