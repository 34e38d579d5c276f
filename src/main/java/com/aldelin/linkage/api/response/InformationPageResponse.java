/*
 * Gateway response whose module is a PageEntity of InformationVo items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class InformationPageResponse extends BaseGatewayResponse<PageEntity<InformationVo>> {
}
