/*
 * Fixes the gateway response envelope's module type to UserBasicInfo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.UserBasicInfo;

public class UserBasicInfoResponse extends BaseGatewayResponse<UserBasicInfo> {
}
