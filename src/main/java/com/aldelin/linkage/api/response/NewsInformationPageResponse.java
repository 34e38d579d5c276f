/*
 * Gateway response whose module is a PageEntity of NewsInforMationVo items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class NewsInformationPageResponse extends BaseGatewayResponse<PageEntity<NewsInforMationVo>> {
}
