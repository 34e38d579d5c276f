/*
 * Fixes the gateway response envelope's module type to HisFeedBackVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.HisFeedBackVo;

public class HisFeedBackResponse extends BaseGatewayResponse<HisFeedBackVo> {
}
