/*
 * Gateway response whose module is a PageEntity of HisFeedBackVo items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.HisFeedBackVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class HisFeedBackPageResponse extends BaseGatewayResponse<PageEntity<HisFeedBackVo>> {
}
