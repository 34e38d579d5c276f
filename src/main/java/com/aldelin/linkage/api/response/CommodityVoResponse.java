/*
 * BaseGatewayResponse with its type argument fixed to CommodityVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CommodityVo;

public class CommodityVoResponse extends BaseGatewayResponse<CommodityVo> {
}
