/*
 * Gateway response whose module is a PageEntity of CommodityVo items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class CommodityPageResponse extends BaseGatewayResponse<PageEntity<CommodityVo>> {
}
