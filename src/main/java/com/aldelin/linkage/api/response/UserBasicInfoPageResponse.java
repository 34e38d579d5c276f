/*
 * Gateway response whose module is a PageEntity of UserBasicInfo items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.UserBasicInfo;

public class UserBasicInfoPageResponse extends BaseGatewayResponse<PageEntity<UserBasicInfo>> {

}
