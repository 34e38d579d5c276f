/*
 * Gateway response whose module is a plain String value.
 */
package com.aldelin.linkage.api.response;

public class StringResponse extends BaseGatewayResponse<String> {
}
