/*
 * Fixes the gateway response envelope's module type to StatisticsCount.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.StatisticsCount;

public class StatisticsCountResponse extends BaseGatewayResponse<StatisticsCount> {
}
