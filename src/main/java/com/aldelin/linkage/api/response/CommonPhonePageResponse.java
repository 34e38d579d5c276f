/*
 * Gateway response whose module is a PageEntity of CommonPhone items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CommonPhone;
import com.aldelin.linkage.api.entity.PageEntity;

public class CommonPhonePageResponse extends BaseGatewayResponse<PageEntity<CommonPhone>> {
}
