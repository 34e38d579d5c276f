/*
 * BaseGatewayResponse with its type argument fixed to InformationVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InformationVo;

public class InformationVoResponse extends BaseGatewayResponse<InformationVo> {
}
