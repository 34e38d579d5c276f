/*
 * Fixes the gateway response envelope's module type to LotteryConfig.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.LotteryConfig;

public class LotteryConfigResponse extends BaseGatewayResponse<LotteryConfig> {
}
