/*
 * Wraps a gateway reply: an outer success flag with errorInfo, and an inner BaseJsonResponse that
 * holds the module. Each GatewayResult method picks its source by the outer flag: the inner
 * response when it is true, errorInfo when it is false.
 */
package com.aldelin.linkage.api.response;

public class BaseGatewayResponse<T> implements GatewayResult {

    public boolean success;
    public GatewayError errorInfo;
    public BaseJsonResponse<T> response;

    @Override
    public boolean isSuccess() {
        // Short-circuits, so when success is false the inner response is never read.
        return success && response.isSuccess();
    }

    @Override
    public String getErrorMessage() {
        return success ? response.getErrorMessage() : errorInfo.errorMsg;
    }

    @Override
    public String getErrorCode() {
        return success ? response.getErrorCode() : errorInfo.errorCode;
    }

    /**
     * Shortcut for response.getModule(); read it only after isSuccess().
     */
    public T getModule() {
        return response.getModule();
    }
}
