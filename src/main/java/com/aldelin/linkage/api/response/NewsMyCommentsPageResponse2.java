/*
 * Gateway response whose payload is one page of NewsMyComments rows.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.api.entity.PageEntity;

public class NewsMyCommentsPageResponse2 extends BaseGatewayResponse<PageEntity<NewsMyComments>> {

}
