/*
 * Gateway response whose module is a PageEntity of GoldRecord items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.GoldRecord;
import com.aldelin.linkage.api.entity.PageEntity;

public class GoldRecordPageResponse extends BaseGatewayResponse<PageEntity<GoldRecord>> {
}
