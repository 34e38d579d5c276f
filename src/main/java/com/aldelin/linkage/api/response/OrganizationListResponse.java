/*
 * Gateway response whose module is an ArrayList of Organization.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.Organization;

import java.util.ArrayList;

public class OrganizationListResponse extends BaseGatewayResponse<ArrayList<Organization>> {
}
