/*
 * Stand-in for the app's backend (not the real server): the topic section of BackendServer. It
 * keeps the topics ("casualTalk", infoType 5) users post, with their photos, their comments and
 * replies (each a message to the publisher or the replied user), praise, follows and views, and
 * finds them by theme, area, author, follower and content.
 * Topic themes are the seeded themes of infoType 5 (Clues.themes). Routes that clues share with
 * topics (comments by item, views, theme and hot-word search) answer for infoType 5 here and hand
 * any other infoType to the route registered before, if any.
 */
package gridlink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

class Topics {

	/** A topic as the app's Topic: Gson writes exactly its fields; vo() adds the rest of TopicVo. */
	static class Topic {
		public long id;
		public String contentText;
		public long issueId;
		public long showState;
		public long themeContentId;
		public long state;
		public long publishUserId;
		public long infoType;
		public long views;
		public long concernNum;
		public long commentNum;
		public String title;
		public int delState;
		public long publishDate;
		public String topState;
		public String themeContentName;
		public long praiseNum;
		public String nickName;
		public String mobile;
		public String departmentNo;
		public long orgId;

		transient List<Store.Attach> images = new ArrayList<Store.Attach>();
		transient List<Comment> comments = new ArrayList<Comment>();
		/** Ids of the users who praised, and who follow, the topic. */
		transient Set<String> praisedBy = new LinkedHashSet<String>();
		transient Set<String> concernedBy = new LinkedHashSet<String>();
	}

	/** A comment (commentType 0) or reply (1) as the app's Comment. */
	static class Comment {
		public long id;
		public String commentHeaderUrl;
		public String replyHeaderUrl;
		public String commentNickName;
		public String replyNickName;
		public String contentText;
		public long delState;
		public long informationId;
		public long commentUserId;
		public long commentDate;
		public int commentType;
		public long replyUserId;
		public long replyDate;
		public String inforContent;
		public int inforDelState;
	}

	final BackendServer server;
	/** Newest first, deleted ones included (delState 1). */
	final List<Topic> all = new ArrayList<Topic>();
	private long nextTopicId = 1;
	private long nextCommentId = 1;

	Topics(BackendServer server) {
		this.server = server;
		server.routes.put("casualTalkDubboService/addCasualTalkForMobile", this::addCasualTalk);
		server.routes.put("casualTalkDubboService/findCasualTalksForPageForMobile", this::findCasualTalks);
		server.routes.put("casualTalkDubboService/getCasualTalksById", this::getCasualTalkById);
		server.routes.put("casualTalkDubboService/updateCasualTalkDelStateById", this::deleteCasualTalk);
		server.routes.put("casualTalkDubboService/findCasualTalksForPageForMobileByUserId", this::findMyCasualTalks);
		server.routes.put("casualTalkDubboService/findPublicCasualTalksForPageForMobileByUserId", this::findPublicCasualTalks);
		server.routes.put("casualTalkDubboService/searchCasualTalksForPageForMobile", this::searchCasualTalks);
		server.routes.put("commentDubboService/addCommentForCasualTalk", this::addComment);
		server.routes.put("commentDubboService/updateCasualTalkCommentDelStateById", this::deleteComment);
		server.routes.put("praiseDubboService/addPraiseForCasualTalk", call -> praise(call, true));
		server.routes.put("praiseDubboService/updatePraiseForCasualTalkByUserIdAndInfoId", call -> praise(call, false));
		server.routes.put("praiseDubboService/findCasualTalkPraisesByUserIdForPage", this::findPraised);
		server.routes.put("concernDubboService/addConcernForCasualTalk", call -> concern(call, true));
		server.routes.put("concernDubboService/updateCasualTalkConcernByUserIdAndInfoId", call -> concern(call, false));
		server.routes.put("concernDubboService/findCasualTalkConcernsByUserIdForPage", this::findConcerned);
		share("commentDubboService/findCommentsByInfoIdForPage", "infoType", this::findComments);
		share("informationDubboService/updateInforViews", null, this::updateViews);
		share("personalizedConfigurationDubboService/searchThemeContentByDepartmentNoAndDescription", "infoType", this::searchThemes);
		share("personalizedConfigurationDubboService/findHotSearch", "infoType", this::findHotSearch);
	}

	/**
	 * Registers a route clues share with topics: a call of infoType 5 (the parameter, or the first
	 * infoViews entry when key is null) comes here, any other goes to the route there was before.
	 */
	private void share(String path, final String key, final BackendServer.Route topics) {
		final BackendServer.Route before = server.routes.get(path);
		server.routes.put(path, call -> {
			String infoType = key != null ? call.get(key)
					: BackendServer.text(call.params.get("infoViews").getAsJsonArray().get(0).getAsJsonObject(), "infoType");
			if (String.valueOf(Clues.INFOTYPE_TOPIC).equals(infoType) || before == null) {
				return topics.handle(call);
			}
			return before.handle(call);
		});
	}

	/** casualTalk{title, contentText, themeContentId?, departmentNo}, files[]. */
	private Object addCasualTalk(Call call) {
		Store.User user = server.requireLogin(call);
		JsonObject casualTalk = call.object("casualTalk");
		String contentText = BackendServer.text(casualTalk, "contentText");
		if (contentText == null || contentText.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "请输入话题内容");
		}
		String departmentNo = BackendServer.text(casualTalk, "departmentNo");
		if (departmentNo == null || !server.store.orgsByDepartmentNo.containsKey(departmentNo)) {
			throw new Failure(BackendServer.REFUSED, "请选择所属区域");
		}
		Topic topic = new Topic();
		topic.id = nextTopicId++;
		topic.infoType = Clues.INFOTYPE_TOPIC;
		topic.contentText = contentText;
		topic.title = BackendServer.text(casualTalk, "title");
		topic.departmentNo = departmentNo;
		topic.orgId = server.store.orgsByDepartmentNo.get(departmentNo).id;
		String themeId = BackendServer.text(casualTalk, "themeContentId");
		Clues.Theme theme = themeId == null ? null : server.clues.theme(Long.parseLong(themeId));
		if (theme != null && theme.infoType == Clues.INFOTYPE_TOPIC) {
			topic.themeContentId = theme.id;
			topic.themeContentName = theme.name;
		}
		topic.publishUserId = Long.parseLong(user.id);
		topic.nickName = user.nickName;
		topic.mobile = user.mobile;
		topic.publishDate = System.currentTimeMillis();
		topic.showState = 1;
		topic.topState = "0";
		JsonElement files = call.params.get("files");
		if (files != null && files.isJsonArray()) {
			for (JsonElement element : files.getAsJsonArray()) {
				topic.images.add(server.attach(element.getAsJsonObject()));
			}
		}
		all.add(0, topic);
		return true;
	}

	/** The area's topics, of one theme when themeContentId is given; userId is the viewer. */
	private Object findCasualTalks(Call call) {
		String departmentNo = call.require("departmentNo");
		String themeId = call.get("themeContentId");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Topic topic : all) {
			if (topic.delState == 0 && topic.departmentNo.startsWith(departmentNo)
					&& (themeId == null || themeId.isEmpty() || themeId.equals(String.valueOf(topic.themeContentId)))) {
				rows.add(vo(topic, viewer(call)));
			}
		}
		return server.page(rows, call);
	}

	private Object getCasualTalkById(Call call) {
		return vo(topic(call.requireLong("id")), viewer(call));
	}

	/** Only the author deletes a topic; it stays stored with delState 1. */
	private Object deleteCasualTalk(Call call) {
		Store.User user = server.requireLogin(call);
		Topic topic = topic(call.requireLong("id"));
		if (!user.id.equals(String.valueOf(topic.publishUserId))) {
			throw new Failure(BackendServer.REFUSED, "只能删除自己的话题");
		}
		topic.delState = 1;
		return true;
	}

	private Object findMyCasualTalks(Call call) {
		return byAuthor(server.requireLogin(call).id, call);
	}

	private Object findPublicCasualTalks(Call call) {
		return byAuthor(server.user(call.require("userId")).id, call);
	}

	private JsonObject byAuthor(String userId, Call call) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Topic topic : all) {
			if (topic.delState == 0 && userId.equals(String.valueOf(topic.publishUserId))) {
				rows.add(vo(topic, viewer(call)));
			}
		}
		return server.page(rows, call);
	}

	/** The area's topics whose text holds contentText. */
	private Object searchCasualTalks(Call call) {
		String departmentNo = call.require("departmentNo");
		String keyword = call.require("contentText");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Topic topic : all) {
			if (topic.delState == 0 && topic.departmentNo.startsWith(departmentNo) && topic.contentText.contains(keyword)) {
				rows.add(vo(topic, viewer(call)));
			}
		}
		return server.page(rows, call);
	}

	/** contentText, informationId, commentUserId, commentType (1 a reply to replyUserId), commentHeaderUrl?. */
	private Object addComment(Call call) {
		Store.User user = server.requireLogin(call);
		String contentText = call.get("contentText");
		if (contentText == null || contentText.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "请输入评论内容");
		}
		Topic topic = topic(call.requireLong("informationId"));
		if (topic.delState != 0) {
			throw new Failure(BackendServer.REFUSED, "话题已删除");
		}
		Comment comment = new Comment();
		comment.id = nextCommentId++;
		comment.informationId = topic.id;
		comment.contentText = contentText;
		comment.commentUserId = Long.parseLong(user.id);
		comment.commentNickName = user.nickName;
		comment.commentHeaderUrl = user.headerUrl;
		comment.commentDate = System.currentTimeMillis();
		comment.commentType = (int) call.requireLong("commentType");
		if (comment.commentType == 1) {
			Store.User replied = server.user(call.require("replyUserId"));
			comment.replyUserId = Long.parseLong(replied.id);
			comment.replyNickName = replied.nickName;
			comment.replyHeaderUrl = replied.headerUrl;
			comment.replyDate = comment.commentDate;
		}
		long to = comment.commentType == 1 ? comment.replyUserId : topic.publishUserId;
		if (to != comment.commentUserId) {
			server.notices.message(String.valueOf(to), user, Notices.MESSAGE_REPLY, comment.commentType, topic.id,
					Clues.INFOTYPE_TOPIC, topic.contentText, contentText);
		}
		comment.inforContent = topic.contentText;
		topic.comments.add(0, comment);
		topic.commentNum++;
		return comment;
	}

	/** informationId, infoType 5: the topic's comments, newest first. */
	private Object findComments(Call call) {
		List<Comment> rows = new ArrayList<Comment>();
		for (Comment comment : topic(call.requireLong("informationId")).comments) {
			if (comment.delState == 0) {
				rows.add(comment);
			}
		}
		return server.page(rows, call);
	}

	/** Only the commenter deletes a comment. */
	private Object deleteComment(Call call) {
		Store.User user = server.requireLogin(call);
		long id = call.requireLong("id");
		for (Topic topic : all) {
			for (Comment comment : topic.comments) {
				if (comment.id == id && comment.delState == 0) {
					if (!user.id.equals(String.valueOf(comment.commentUserId))) {
						throw new Failure(BackendServer.REFUSED, "只能删除自己的评论");
					}
					comment.delState = 1;
					topic.commentNum--;
					return true;
				}
			}
		}
		throw new Failure(BackendServer.REFUSED, "评论不存在");
	}

	/** informationId, praiseUserId: adds or withdraws the praise of the logged-in user. */
	private Object praise(Call call, boolean add) {
		Store.User user = server.requireLogin(call);
		Topic topic = topic(call.requireLong("informationId"));
		if (add ? topic.praisedBy.add(user.id) : topic.praisedBy.remove(user.id)) {
			topic.praiseNum += add ? 1 : -1;
			return true;
		}
		throw new Failure(BackendServer.REFUSED, add ? "已点赞" : "未点赞");
	}

	/** informationId, concernUserId: follows or unfollows for the logged-in user. */
	private Object concern(Call call, boolean add) {
		Store.User user = server.requireLogin(call);
		Topic topic = topic(call.requireLong("informationId"));
		if (add ? topic.concernedBy.add(user.id) : topic.concernedBy.remove(user.id)) {
			topic.concernNum += add ? 1 : -1;
			return true;
		}
		throw new Failure(BackendServer.REFUSED, add ? "已关注" : "未关注");
	}

	/** The topics the logged-in user praised. */
	private Object findPraised(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Topic topic : all) {
			if (topic.praisedBy.contains(user.id)) {
				rows.add(vo(topic, user));
			}
		}
		return server.page(rows, call);
	}

	/** The topics the logged-in user follows, deleted ones included (the app offers to unfollow them). */
	private Object findConcerned(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Topic topic : all) {
			if (topic.concernedBy.contains(user.id)) {
				rows.add(vo(topic, user));
			}
		}
		return server.page(rows, call);
	}

	/** infoViews[{inforId, infoType 5, viewNums}]. */
	private Object updateViews(Call call) {
		for (JsonElement element : call.params.get("infoViews").getAsJsonArray()) {
			JsonObject view = element.getAsJsonObject();
			topic(view.get("inforId").getAsLong()).views += view.get("viewNums").getAsLong();
		}
		return true;
	}

	/** departmentNo, name: the area's topic themes whose name holds the keyword. */
	private Object searchThemes(Call call) {
		String departmentNo = call.require("departmentNo");
		String name = call.require("name");
		List<Clues.Theme> result = new ArrayList<Clues.Theme>();
		for (Clues.Theme theme : server.clues.themes) {
			if (theme.infoType == Clues.INFOTYPE_TOPIC && departmentNo.startsWith(theme.departmentNo) && theme.name.contains(name)) {
				result.add(theme);
			}
		}
		return result;
	}

	/** The names of the area's hot topic themes, as hot words. */
	private Object findHotSearch(Call call) {
		String departmentNo = call.require("departmentNo");
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (Clues.Theme theme : server.clues.themes) {
			if (theme.infoType == Clues.INFOTYPE_TOPIC && theme.hot == 1 && departmentNo.startsWith(theme.departmentNo)) {
				JsonObject word = new JsonObject();
				word.addProperty("keyword", theme.name);
				result.add(word);
			}
		}
		return result;
	}

	Topic topic(long id) {
		for (Topic topic : all) {
			if (topic.id == id) {
				return topic;
			}
		}
		throw new Failure(BackendServer.REFUSED, "话题不存在");
	}

	/** The logged-in user of the call, or null. */
	private Store.User viewer(Call call) {
		return server.store.userBySid(call.sid);
	}

	/** The topic as the app's TopicVo, seen by the viewer (null when logged out). */
	JsonObject vo(Topic topic, Store.User viewer) {
		JsonObject vo = new JsonObject();
		vo.add("casualTalk", server.gson.toJsonTree(topic));
		vo.addProperty("shareUrl", server.getBaseUrl() + "/share/topic/" + topic.id);
		Store.User publisher = server.store.usersById.get(String.valueOf(topic.publishUserId));
		vo.addProperty("publishUserHeaderUrl", publisher == null ? null : publisher.headerUrl);
		vo.addProperty("certifiedType", publisher == null ? 0 : publisher.certifiedType);
		vo.add("imgAttachFiles", server.gson.toJsonTree(topic.images));
		vo.addProperty("hasImgAttach", !topic.images.isEmpty());
		vo.addProperty("praiseState", viewer != null && topic.praisedBy.contains(viewer.id) ? 1 : 0);
		vo.addProperty("concernState", viewer != null && topic.concernedBy.contains(viewer.id) ? 1 : 0);
		return vo;
	}
}
