/*
 * A user's public profile: the base user fields plus follow state, content and fan counts, and
 * medals.
 */
package com.aldelin.linkage.api.entity;

import java.util.ArrayList;

public class PublicUser extends UserBasicInfo{

	/**0没关注  1 关注了**/
	public int attentionState;
	public int informationNum;
	public int casualTalkNum;
	public int userFansNum;
	public ArrayList<MedalEntity> userMedals;
}
