/*
 * Fixes the gateway response envelope's module type to SumGoldEntity.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.SumGoldEntity;

public class SumGoldResponse extends BaseGatewayResponse<SumGoldEntity> {

}
