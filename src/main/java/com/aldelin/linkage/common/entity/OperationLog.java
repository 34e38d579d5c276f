/*
 * Records which interface a user called, as an interface name and a user id, extending BaseDomain.
 */
package com.aldelin.linkage.common.entity;

import com.aldelin.mobile.library.entity.BaseDomain;

public class OperationLog extends BaseDomain{
	private static final long serialVersionUID = 1L;
	private String interfaceName;
	private Long userId;

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}
