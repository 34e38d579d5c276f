/*
 * Fixes the gateway response envelope's module type to AreaThemeLabel.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.AreaThemeLabel;

public class AreaThemeLabelResponse extends BaseGatewayResponse<AreaThemeLabel> {
}
