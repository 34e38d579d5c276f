package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ActiveEntity;

import java.util.ArrayList;

/**
 * Gateway response whose payload is a list of ActiveEntity.
 */
public class ActiveEntityListResponse extends BaseGatewayResponse<ArrayList<ActiveEntity>> {
}
