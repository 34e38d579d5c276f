/*
 * BaseGatewayResponse with its type argument fixed to a HistorySignEntity page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.HistorySignEntity;
import com.aldelin.linkage.api.entity.PageEntity;

public class HistorySignResponse extends BaseGatewayResponse<PageEntity<HistorySignEntity>> {
}
