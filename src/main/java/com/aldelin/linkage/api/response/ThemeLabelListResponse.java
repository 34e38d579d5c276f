/*
 * Gateway response whose module is an ArrayList of ThemeLabel.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ThemeLabel;

import java.util.ArrayList;

public class ThemeLabelListResponse extends BaseGatewayResponse<ArrayList<ThemeLabel>> {
}
