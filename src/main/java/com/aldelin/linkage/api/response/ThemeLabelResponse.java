/*
 * BaseGatewayResponse with its type argument fixed to List<ThemeLabel>.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ThemeLabel;

import java.util.List;

public class ThemeLabelResponse extends BaseGatewayResponse<List<ThemeLabel>> {
}
