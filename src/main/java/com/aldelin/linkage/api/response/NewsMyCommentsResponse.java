/*
 * Fixes the gateway response envelope's module type to NewsMyComments.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NewsMyComments;

public class NewsMyCommentsResponse extends BaseGatewayResponse<NewsMyComments> {

}
