/*
 * BaseGatewayResponse with its type argument fixed to a PriseUser page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.PriseUser;

public class PriseUserListResponse extends BaseGatewayResponse<PageEntity<PriseUser>> {
}
