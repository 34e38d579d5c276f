/*
 * Fixes the gateway response envelope's module type to UserSignInStatistics.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.UserSignInStatistics;

public class UserSignInStatisticsResponse extends BaseGatewayResponse<UserSignInStatistics> {
}
