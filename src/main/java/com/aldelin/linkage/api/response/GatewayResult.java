/*
 * Common success and error accessors that GatewayCallback uses to inspect typed results.
 */
package com.aldelin.linkage.api.response;

public interface GatewayResult {

    boolean isSuccess();

    String getErrorMessage();

    String getErrorCode();
}
