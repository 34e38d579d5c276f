/*
 * BaseGatewayResponse with its type argument fixed to a CommonPhone page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CommonPhone;
import com.aldelin.linkage.api.entity.PageEntity;

public class CommonPhoneListResponse extends BaseGatewayResponse<PageEntity<CommonPhone>> {
}
