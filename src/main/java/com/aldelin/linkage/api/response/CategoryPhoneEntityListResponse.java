/*
 * BaseGatewayResponse with its type argument fixed to a page of CategoryPhoneEntity.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.CategoryPhoneEntity;
import com.aldelin.linkage.api.entity.PageEntity;

public class CategoryPhoneEntityListResponse extends BaseGatewayResponse<PageEntity<CategoryPhoneEntity>> {
}
