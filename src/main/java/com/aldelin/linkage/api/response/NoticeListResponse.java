/*
 * Gateway response whose module is an ArrayList of NoticeVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NoticeVo;

import java.util.ArrayList;

public class NoticeListResponse extends BaseGatewayResponse<ArrayList<NoticeVo>> {
}
