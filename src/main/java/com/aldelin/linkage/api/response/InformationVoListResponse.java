/*
 * BaseGatewayResponse with its type argument fixed to an InformationVo page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class InformationVoListResponse extends BaseGatewayResponse<PageEntity<InformationVo>> {
}
