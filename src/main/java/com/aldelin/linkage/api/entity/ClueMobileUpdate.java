/*
 * Serializable holder of public fields for a version entry with url, text, file and organization
 * data; version defaults to "1.0" and url, information, userName to empty.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class ClueMobileUpdate implements Serializable {

	private static final long serialVersionUID = 1L;
	public String version = "1.0";
	public String url = "";
	public String information = "";
	public String userName = "";
	public Long id;
	public String createDate;
	public String createUser;
	public String filename;
	public String level;
	public String build;
	public Organization organization;
	public Long oldOrganizationId;
	public String departmentNo;
	public Long mobileType;
	public Long appType;

}
