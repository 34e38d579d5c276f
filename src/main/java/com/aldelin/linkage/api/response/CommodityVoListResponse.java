/*
 * BaseGatewayResponse with its type argument fixed to a CommodityVo page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class CommodityVoListResponse extends BaseGatewayResponse<PageEntity<CommodityVo>> {
}
