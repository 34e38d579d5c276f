/*
 * Carries a gateway error's code and message as public fields, along with named code and message
 * constants. BaseGatewayResponse reads errorCode and errorMsg from it when the outer success flag
 * is false.
 */
package com.aldelin.linkage.api.response;

public class GatewayError extends RuntimeException {

    public static final String URL_ERROR = "000";
    public static final String PARAM_NOT_EXSIT = "001";
    public static final String SIGN_ERROR = "002";
    public static final String SERVICE_NO_PERMISSION = "003";
    public static final String SERVICE_NOT_EXIST = "004";
    public static final String PERMISSION_BEEN_CLOSED = "005";
    public static final String REQUEST_POST_ONLY = "006";
    public static final String PARAM_LENGTH_ERROR = "101";
    public static final String PARAM_FORMAT_ERROR = "102";
    public static final String PARAM_LACK_ERROR = "103";
    public static final String SERVICE_INNER_ERROR = "201";
    public static final String GATEWAY_ERROR = "202";

    /**
     * These message texts pair by name with SERVICE_INNER_ERROR and GATEWAY_ERROR above.
     */
    public static final String SERVICE_INNER_MSG = "调用服务异常";
    public static final String GATEWAY_MSG = "网关异常";

    public String errorMsg;
    public String errorCode;
}
