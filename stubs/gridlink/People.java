/*
 * Stand-in for the app's backend (not the real server): the people section of BackendServer. It
 * keeps who follows whom (a follower is a "fan" of the user he follows), links a user to the one
 * whose invite code he entered, counts what a user published for his public profile, and lists
 * the comments a user wrote, which the clue and topic sections keep.
 */
package gridlink;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

class People {

	/** One follow: the fan follows the user. */
	static class Follow {
		final String userId;
		final String fanId;

		Follow(String userId, String fanId) {
			this.userId = userId;
			this.fanId = fanId;
		}
	}

	final BackendServer server;
	/** Newest first. */
	final List<Follow> follows = new ArrayList<Follow>();

	People(BackendServer server) {
		this.server = server;
		server.routes.put("userDubboService/addUserFans", this::addFans);
		server.routes.put("userDubboService/deleteUserFans", this::deleteFans);
		server.routes.put("userDubboService/findMyAttentionListByUserFansId", this::findAttentions);
		server.routes.put("userDubboService/findMyFansListByUserId", this::findFans);
		server.routes.put("userDubboService/addUserInviteCode", this::addInviteCode);
		server.routes.put("userDubboService/findInviteUserListPageForMobile", this::findInviteUsers);
		server.routes.put("commentDubboService/findMyCommentsByInfoIdForPage", this::findMyComments);
	}

	/** userId is the user to follow, userFansId the follower, who must be the one logged in. */
	private Object addFans(Call call) {
		Store.User fan = loggedInAs(call, "userFansId");
		Store.User user = server.user(call.require("userId"));
		if (user == fan) {
			throw new Failure(BackendServer.REFUSED, "不能关注自己");
		}
		if (follow(user.id, fan.id) == null) {
			follows.add(0, new Follow(user.id, fan.id));
		}
		return true;
	}

	private Object deleteFans(Call call) {
		Store.User fan = loggedInAs(call, "userFansId");
		Follow follow = follow(call.require("userId"), fan.id);
		if (follow == null) {
			throw new Failure(BackendServer.REFUSED, "尚未关注该用户");
		}
		follows.remove(follow);
		return true;
	}

	/** The users that userId follows, as the app's AttentionAndFansEntity. */
	private Object findAttentions(Call call) {
		server.requireLogin(call);
		String fanId = server.user(call.require("userId")).id;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Follow follow : follows) {
			if (follow.fanId.equals(fanId)) {
				rows.add(row(server.store.usersById.get(follow.userId)));
			}
		}
		return server.page(rows, call);
	}

	/** The fans of userId. */
	private Object findFans(Call call) {
		server.requireLogin(call);
		String userId = server.user(call.require("userId")).id;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Follow follow : follows) {
			if (follow.userId.equals(userId)) {
				rows.add(row(server.store.usersById.get(follow.fanId)));
			}
		}
		return server.page(rows, call);
	}

	/** id (the one logged in) was invited by the owner of inviteCode; a user is invited once. */
	private Object addInviteCode(Call call) {
		Store.User user = loggedInAs(call, "id");
		String inviteCode = call.get("inviteCode");
		if (inviteCode == null || inviteCode.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "邀请码不能为空");
		}
		Store.User inviter = server.store.userByInviteCode(inviteCode.trim());
		if (inviter == null) {
			throw new Failure(BackendServer.REFUSED, "邀请码不存在");
		}
		if (inviter == user) {
			throw new Failure(BackendServer.REFUSED, "不能填写自己的邀请码");
		}
		if (user.invitedBy != null) {
			throw new Failure(BackendServer.REFUSED, "您已填写过邀请码");
		}
		user.invitedBy = inviter.id;
		user.inviteState = 1;
		return true;
	}

	/** The users who entered userId's invite code (at sign-up or later), as UserBasicInfo. */
	private Object findInviteUsers(Call call) {
		server.requireLogin(call);
		String inviterId = server.user(call.require("userId")).id;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.User user : server.store.usersById.values()) {
			if (inviterId.equals(user.invitedBy)) {
				rows.add(server.userInfo(user, null));
			}
		}
		return server.page(rows, call);
	}

	/**
	 * infoType 0 (clues) or 5 (topics): the logged-in user's comments that are not deleted, newest
	 * first (by id), each with the content and the deleted state of what it comments on.
	 */
	private Object findMyComments(Call call) {
		Store.User user = server.requireLogin(call);
		long infoType = call.requireLong("infoType");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (infoType == Clues.INFOTYPE_TOPIC) {
			for (Topics.Topic topic : server.topics.all) {
				for (Topics.Comment comment : topic.comments) {
					if (comment.delState == 0 && user.id.equals(String.valueOf(comment.commentUserId))) {
						JsonObject row = server.gson.toJsonTree(comment).getAsJsonObject();
						row.addProperty("inforContent", topic.contentText);
						row.addProperty("inforDelState", topic.delState);
						rows.add(row);
					}
				}
			}
		} else if (infoType == Clues.INFOTYPE_CLUE) {
			for (Clues.Clue clue : server.clues.all) {
				for (Clues.Comment comment : clue.comments) {
					if (comment.delState == 0 && user.id.equals(String.valueOf(comment.commentUserId))) {
						JsonObject row = server.gson.toJsonTree(comment).getAsJsonObject();
						row.addProperty("inforContent", clue.contentText);
						row.addProperty("inforDelState", clue.delState);
						rows.add(row);
					}
				}
			}
		} else {
			throw new Failure(BackendServer.REFUSED, "参数格式错误infoType");
		}
		// The app asks for sidx "id", sord "desc".
		rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		return server.page(rows, call);
	}

	/**
	 * Adds what PublicUser has beyond UserBasicInfo: whether the viewer (null when logged out)
	 * follows the user, and the counts of his clues, topics and fans.
	 */
	void addCounts(JsonObject info, String userId, String viewerId) {
		info.addProperty("attentionState", viewerId != null && follow(userId, viewerId) != null ? 1 : 0);
		int clues = 0;
		for (Clues.Clue clue : server.clues.all) {
			if (String.valueOf(clue.publishUserId).equals(userId) && clue.delState == 0) {
				clues++;
			}
		}
		info.addProperty("informationNum", clues);
		int topics = 0;
		for (Topics.Topic topic : server.topics.all) {
			if (String.valueOf(topic.publishUserId).equals(userId) && topic.delState == 0) {
				topics++;
			}
		}
		info.addProperty("casualTalkNum", topics);
		int fans = 0;
		for (Follow follow : follows) {
			if (follow.userId.equals(userId)) {
				fans++;
			}
		}
		info.addProperty("userFansNum", fans);
	}

	private Follow follow(String userId, String fanId) {
		for (Follow follow : follows) {
			if (follow.userId.equals(userId) && follow.fanId.equals(fanId)) {
				return follow;
			}
		}
		return null;
	}

	/** The logged-in user, who must be the one the parameter names. */
	private Store.User loggedInAs(Call call, String key) {
		Store.User user = server.requireLogin(call);
		if (!user.id.equals(call.require(key))) {
			throw new Failure(BackendServer.REFUSED, "无权操作");
		}
		return user;
	}

	private static JsonObject row(Store.User user) {
		JsonObject row = new JsonObject();
		row.addProperty("id", Long.parseLong(user.id));
		row.addProperty("nickName", user.nickName);
		row.addProperty("headerUrl", user.headerUrl);
		row.addProperty("certifiedType", user.certifiedType);
		return row;
	}
}
