/*
 * Gateway response whose module is a PageEntity of GridParticipantScore items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.GridParticipantScore;
import com.aldelin.linkage.api.entity.PageEntity;

public class GridParticipantScorePageResponse extends BaseGatewayResponse<PageEntity<GridParticipantScore>> {
}
