/*
 * Fixes the gateway response envelope's module type to CommodityVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CommodityVo;

public class CommodityResponse extends BaseGatewayResponse<CommodityVo> {
}
