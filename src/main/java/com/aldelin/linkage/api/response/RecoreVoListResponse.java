/*
 * BaseGatewayResponse with its type argument fixed to a RecoreVo page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.RecoreVo;

public class RecoreVoListResponse extends BaseGatewayResponse<PageEntity<RecoreVo>> {
}
