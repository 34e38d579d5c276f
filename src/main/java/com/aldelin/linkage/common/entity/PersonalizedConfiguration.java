/*
 * Holds configurable display values: a QR code string, image addresses for the index, register,
 * loading background, login and home page screens, and an opinionSwit string. Every field is a
 * String and stays null until its setter runs.
 */
package com.aldelin.linkage.common.entity;

public class PersonalizedConfiguration {

	private String QRCode;
	private String indexImage;
	private String registerImage;
	private String loadBlackgroundImage;
	/**
	 * A String, as in InformationStepVo, so code acting on it must compare text rather than test a
	 * boolean.
	 */
	private String opinionSwit;
	private String loginImage;
	private String homePageImage;


	public void setQRCode(String QRCode) {
		this.QRCode = QRCode;
	}

	public String getQRCode() {
		return QRCode;
	}

	public void setIndexImage(String indexImage) {
		this.indexImage = indexImage;
	}

	public String getIndexImage() {
		return indexImage;
	}

	public void setRegisterImage(String registerImage) {
		this.registerImage = registerImage;
	}

	public String getRegisterImage() {
		return registerImage;
	}

	public void setLoadBlackgroundImage(String loadBlackgroundImage) {
		this.loadBlackgroundImage = loadBlackgroundImage;
	}

	public String getLoadBlackgroundImage() {
		return loadBlackgroundImage;
	}

	public void setOpinionSwit(String opinionSwit) {
		this.opinionSwit = opinionSwit;
	}

	public String getOpinionSwit() {
		return opinionSwit;
	}

	public void setLoginImage(String loginImage) {
		this.loginImage = loginImage;
	}

	public String getLoginImage() {
		return loginImage;
	}

	public void setHomePageImage(String homePageImage) {
		this.homePageImage = homePageImage;
	}

	public String getHomePageImage() {
		return homePageImage;
	}
}
