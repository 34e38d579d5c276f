/*
 * BaseGatewayResponse with its type argument fixed to a UserBasicInfo page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.UserBasicInfo;

public class UserListResponse extends BaseGatewayResponse<PageEntity<UserBasicInfo>> {
}
