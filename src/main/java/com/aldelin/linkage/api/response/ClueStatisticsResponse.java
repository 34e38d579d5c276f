/*
 * Fixes the gateway response envelope's module type to ClueStatistics.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ClueStatistics;

public class ClueStatisticsResponse extends BaseGatewayResponse<ClueStatistics> {
}
