/*
 * Gateway response whose module is a PageEntity of Rank.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.Rank;

public class RankPageResponse extends BaseGatewayResponse<PageEntity<Rank>> {
}
