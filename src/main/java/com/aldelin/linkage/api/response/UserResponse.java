/*
 * BaseGatewayResponse with its type argument fixed to UserBasicInfo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.UserBasicInfo;

public class UserResponse extends BaseGatewayResponse<UserBasicInfo> {
}
