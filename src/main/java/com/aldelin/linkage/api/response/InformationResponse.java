/*
 * Fixes the gateway response envelope's module type to InformationVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InformationVo;

public class InformationResponse extends BaseGatewayResponse<InformationVo> {
}
