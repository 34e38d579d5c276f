/*
 * BaseGatewayResponse with its type argument fixed to ArrayList<RecommentEntity>.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.RecommentEntity;

import java.util.ArrayList;

public class RecommentResponse extends BaseGatewayResponse<ArrayList<RecommentEntity>> {
}
