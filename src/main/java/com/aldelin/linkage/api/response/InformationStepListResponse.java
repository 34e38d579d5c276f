/*
 * Gateway response whose module is an ArrayList of InformationStepVo entries.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.InformationStepVo;

import java.util.ArrayList;

public class InformationStepListResponse extends BaseGatewayResponse<ArrayList<InformationStepVo>> {
}
