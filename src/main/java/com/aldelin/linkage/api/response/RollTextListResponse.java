/*
 * Gateway response whose module is an ArrayList of RollText.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.RollText;

import java.util.ArrayList;

public class RollTextListResponse extends BaseGatewayResponse<ArrayList<RollText>> {
}
