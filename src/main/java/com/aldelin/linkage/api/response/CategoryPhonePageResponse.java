/*
 * Gateway response whose module is a PageEntity of CategoryPhoneEntity items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CategoryPhoneEntity;
import com.aldelin.linkage.api.entity.PageEntity;

public class CategoryPhonePageResponse extends BaseGatewayResponse<PageEntity<CategoryPhoneEntity>> {
}
