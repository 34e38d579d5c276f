/*
 * BaseGatewayResponse with its type argument fixed to InformationStepVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InformationStepVo;

public class InformationStepVoResponse extends BaseGatewayResponse<InformationStepVo> {
}
