package com.aldelin.linkage.api.response;

/**
 * Success flag and error details read by SimpleResponseListener to detect an expired session.
 */
public interface BaseResponse {

    /**
     * @return 是否成功
     */
    boolean isSuccess();


    /**
     * @return 错误码，成功时无
     */
    String getErrorCode();


    /**
     * @return 错误说明，成功时无
     */
    String getErrorMessage();

}
