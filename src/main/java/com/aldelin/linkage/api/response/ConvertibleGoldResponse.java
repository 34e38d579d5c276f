/*
 * Fixes the gateway response envelope's module type to ConvertibleGold.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ConvertibleGold;

public class ConvertibleGoldResponse extends BaseGatewayResponse<ConvertibleGold> {
}
