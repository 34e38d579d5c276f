/*
 * Fixes the gateway response envelope's module type to AreaSpecialEntity.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.AreaSpecialEntity;

public class AreaSpecialResponse extends BaseGatewayResponse<AreaSpecialEntity> {
}
