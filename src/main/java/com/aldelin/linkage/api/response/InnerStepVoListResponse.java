/*
 * BaseGatewayResponse with its type argument fixed to ArrayList<InnerStepVo>.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InnerStepVo;

import java.util.ArrayList;

public class InnerStepVoListResponse extends BaseGatewayResponse<ArrayList<InnerStepVo>> {
}
