/*
 * Gateway response whose module is a PageEntity of HistorySignEntity items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.HistorySignEntity;
import com.aldelin.linkage.api.entity.PageEntity;

public class HistorySignPageResponse extends BaseGatewayResponse<PageEntity<HistorySignEntity>> {

}
