package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ActiveScoreEntity;

import java.util.ArrayList;

/**
 * Gateway response whose payload is a list of ActiveScoreEntity.
 */
public class ActiveEntityListResponse extends BaseGatewayResponse<ArrayList<ActiveScoreEntity>> {
}
