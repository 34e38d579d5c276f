/*
 * Gateway response whose module is an ArrayList of MedalEntity.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.MedalEntity;

import java.util.ArrayList;

public class MedalListResponse extends BaseGatewayResponse<ArrayList<MedalEntity>> {

}
