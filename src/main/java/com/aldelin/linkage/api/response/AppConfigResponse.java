/*
 * Fixes the gateway response envelope's module type to AppConfig.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.AppConfig;

public class AppConfigResponse extends BaseGatewayResponse<AppConfig> {
}
