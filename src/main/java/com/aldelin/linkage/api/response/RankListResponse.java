/*
 * BaseGatewayResponse with its type argument fixed to a Rank page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.Rank;

public class RankListResponse extends BaseGatewayResponse<PageEntity<Rank>> {
}
