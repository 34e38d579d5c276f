/*
 * Fixes the gateway response envelope's module type to Rank.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.Rank;

public class RankResponse extends BaseGatewayResponse<Rank> {
}
