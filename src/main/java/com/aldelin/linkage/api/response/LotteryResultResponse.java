/*
 * Fixes the gateway response envelope's module type to LotteryResult.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.LotteryResult;

public class LotteryResultResponse extends BaseGatewayResponse<LotteryResult> {
}
