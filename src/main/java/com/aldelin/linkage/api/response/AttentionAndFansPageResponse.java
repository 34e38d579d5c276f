/*
 * Gateway response whose module is a PageEntity of AttentionAndFansEntity items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.AttentionAndFansEntity;
import com.aldelin.linkage.api.entity.PageEntity;

public class AttentionAndFansPageResponse extends BaseGatewayResponse<PageEntity<AttentionAndFansEntity>> {
}
