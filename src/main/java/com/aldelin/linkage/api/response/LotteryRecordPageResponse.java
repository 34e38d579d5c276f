/*
 * Gateway response whose module is a PageEntity of LotteryRecordVo items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.LotteryRecordVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class LotteryRecordPageResponse extends BaseGatewayResponse<PageEntity<LotteryRecordVo>> {
}
