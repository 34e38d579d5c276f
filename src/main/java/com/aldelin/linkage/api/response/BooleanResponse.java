/*
 * BaseGatewayResponse with its type argument fixed to Boolean.
 */
package com.aldelin.linkage.api.response;

public class BooleanResponse extends BaseGatewayResponse<Boolean> {
}
