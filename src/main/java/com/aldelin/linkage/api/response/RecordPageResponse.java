/*
 * Gateway response whose module is a PageEntity of RecoreVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.RecoreVo;

public class RecordPageResponse extends BaseGatewayResponse<PageEntity<RecoreVo>> {
}
