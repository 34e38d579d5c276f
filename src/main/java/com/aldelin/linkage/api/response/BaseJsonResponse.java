package com.aldelin.linkage.api.response;

/**
 * Business response inside the gateway envelope: the success flag, the payload (module) and, on
 * failure, the error code and message.
 */
public class BaseJsonResponse<T> implements BaseResponse {

    public boolean success;
    public T module;
    public String errorCode;
    public String errorMessage;

    /**
     * Returns the flag exactly as received. errorCode, errorMessage and module play no part in
     * deriving it.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    public T getModule() {
        return module;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
