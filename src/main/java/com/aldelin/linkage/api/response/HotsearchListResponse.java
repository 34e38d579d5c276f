/*
 * Gateway response whose module is an ArrayList of Hotsearch entries.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.Hotsearch;

import java.util.ArrayList;

public class HotsearchListResponse extends BaseGatewayResponse<ArrayList<Hotsearch>> {
}
