/*
 * Gateway response whose module is a PageEntity of PriseUser items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.PriseUser;

public class PriseUserPageResponse extends BaseGatewayResponse<PageEntity<PriseUser>> {

}
