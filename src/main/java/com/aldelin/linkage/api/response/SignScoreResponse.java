/*
 * Fixes the gateway response envelope's module type to SignScore.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.SignScore;

public class SignScoreResponse extends BaseGatewayResponse<SignScore> {
}
