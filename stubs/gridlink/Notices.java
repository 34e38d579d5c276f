/*
 * Stand-in for the app's backend (not the real server): the notice, news, message and phone
 * section of BackendServer. What staff enter comes from the seed data: operation notices
 * ("operationNotices"), notices and propaganda ("notices", infoType 1 or 4), news ("news"; a
 * parentId makes one the related item of another), convenience services ("convenienceServices"),
 * phone categories ("phoneCategories") and system messages ("systemMessages", in every user's
 * box). An item with a departmentNo serves every area whose departmentNo starts with it. News
 * comments, follows and the users' messages (a reply to someone's comment becomes a
 * message to them; the clue and topic sections add theirs through message()) change while it runs. The
 * home section's news and reminder notices are news and operation notices here too. Reports of
 * news comments are taken by the clue section's comment report route.
 */
package gridlink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

class Notices {

	/** A news item as the app's NewsInforMation. */
	static class News {
		public String title;
		public long id;
		public int sourceKinds;
		public int state;
		public long createDate;
		public int commentNum;
		public String thumbnailUrl;
		public int topState;
		public int delState;
		transient long parentId;
		/** User id -> when the user followed the news. */
		transient Map<String, Long> concernedBy = new HashMap<String, Long>();
	}

	/** A news comment or reply as the app's NewsMyComments (the news' own fields are added per reply). */
	static class NewsComment {
		public long id;
		public long newsInformationId;
		public long commentUserId;
		public String commentNickName;
		public String commentHeaderUrl;
		public long replyUserId;
		public String replyNickName;
		public String replyHeaderUrl;
		public Long certifiedType;
		public String contentText;
		public long commentDate;
		public long replyDate;
		public long commentType;
		public long delState;
		public long sourceKinds;
	}

	/** A message as the app's MessageBean, kept in its receiver's box. */
	static class Message {
		public long id;
		public int isRead;
		public String nickName;
		public String headerUrl;
		public int certifiedType;
		public long createDate;
		public String content;
		public int commentType;
		public String messageType;
		public long userId;
		public long informationId;
		public String infoContent;
		public int infoType;
		public int infoState;
		public int inforDelState;
		transient String toUserId;
		/** The news reply the message tells of; once it is deleted, the message's item is gone. */
		transient long commentId;
	}

	/** MessageBean.messageType of a comment or reply to a user, and of a system message. */
	static final String MESSAGE_REPLY = "replyComment";
	static final String MESSAGE_SYSTEM = "systemMessage";

	final BackendServer server;
	private final List<JsonObject> operationNotices = new ArrayList<JsonObject>();
	private final List<JsonObject> notices = new ArrayList<JsonObject>();
	/** Newest first, as are the comments and messages. */
	final List<News> news = new ArrayList<News>();
	final List<NewsComment> comments = new ArrayList<NewsComment>();
	final List<Message> messages = new ArrayList<Message>();
	private final List<JsonObject> systemMessages = new ArrayList<JsonObject>();
	/** Users whose box already holds the system messages. */
	private final Set<String> systemDelivered = new LinkedHashSet<String>();
	private long nextId = 1;

	Notices(BackendServer server) {
		this.server = server;
		JsonObject seed = server.store.seed;
		addAll(seed.get("operationNotices"), operationNotices);
		addAll(seed.get("notices"), notices);
		addAll(seed.get("systemMessages"), systemMessages);
		if (seed.get("news") != null) {
			for (JsonElement element : seed.getAsJsonArray("news")) {
				News item = server.gson.fromJson(element, News.class);
				JsonElement parent = element.getAsJsonObject().get("parentId");
				item.parentId = parent == null ? 0 : parent.getAsLong();
				item.state = 1;
				news.add(item);
			}
		}
		for (Home.News seeded : server.home.news) {
			if (seeded.state == 1) {
				news.add(server.gson.fromJson(server.gson.toJsonTree(seeded), News.class));
			}
		}
		server.routes.put("operationNoticeDubboService/findOperationNoticeForPageForMobile", this::findOperationNotices);
		server.routes.put("operationNoticeDubboService/getOperationNoticeById", this::getOperationNotice);
		server.routes.put("informationDubboService/findNoticesForPageForMobile", this::findNotices);
		server.routes.put("informationDubboService/getNoticesById", this::getNotice);
		server.routes.put("newsInformationDubboService/findNewsInformationsForPage", call -> findNews(call, false));
		server.routes.put("newsInformationDubboService/findNewsInformationsByParentIdForPage", call -> findNews(call, true));
		server.routes.put("newsInformationDubboService/findMyNewsConcernsByUserIdAndTypeForPage", this::findMyNewsConcerns);
		server.routes.put("newsInformationDubboService/addNewsInformationConcern", call -> concern(call, true));
		server.routes.put("newsInformationDubboService/updateNewsConcernByUserIdAndInfoId", call -> concern(call, false));
		server.routes.put("newsInformationDubboService/addNewsInformationComment", this::addNewsComment);
		server.routes.put("newsInformationDubboService/findNewsCommentsByInfoIdAndTypeForPage", this::findNewsComments);
		server.routes.put("newsInformationDubboService/findMyNewsCommentsByInfoIdAndTypeForPage", this::findMyNewsComments);
		server.routes.put("newsInformationDubboService/updateNewsCommentDelStateById", this::deleteNewsComment);
		server.routes.put("umMessageBoxDubboService/findUmMessageBoxForPageNew", this::findMessages);
		server.routes.put("umMessageBoxDubboService/getUmMessageBoxUnReadCountNew", this::unreadCount);
		server.routes.put("umMessageBoxDubboService/updateUmMessageBoxIsRead", this::markRead);
		server.routes.put("umMessageBoxDubboService/deleteUmMessageBoxById", this::deleteMessage);
		server.routes.put("personalizedConfigurationDubboService/findConvenienceServicesByMobileTypeNew", call -> seed.get("convenienceServices"));
		server.routes.put("companyPhoneDubboService/findCompanyPhoneListForMobile", this::findPhoneCategories);
		server.routes.put("companyPhoneDubboService/findCompanyPhoneListByCompanyName", this::findPhonesByName);
	}

	// ---- notices ----

	/** Operation notices serving the area, newest first. */
	private Object findOperationNotices(Call call) {
		return server.page(serving(operationNotices, call.get("departmentNo"), null), call);
	}

	/** The notice, or no module when there is none (the app reads that as deleted). */
	private Object getOperationNotice(Call call) {
		long id = call.requireLong("id");
		for (JsonObject notice : operationNotices) {
			if (notice.get("id").getAsLong() == id) {
				return notice;
			}
		}
		// The home page's reminders are operation notices too.
		for (JsonObject notice : server.home.reminderNotices) {
			if (notice.get("id").getAsLong() == id) {
				return notice;
			}
		}
		return null;
	}

	/** Notices (infoType 1) or propaganda (infoType 4) of the area as InformationVo. */
	private Object findNotices(Call call) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject notice : serving(notices, call.get("departmentNo"), call.require("infoType"))) {
			result.add(informationVo(notice));
		}
		return server.page(result, call);
	}

	private Object getNotice(Call call) {
		long id = call.requireLong("id");
		for (JsonObject notice : notices) {
			if (notice.get("id").getAsLong() == id) {
				return informationVo(notice);
			}
		}
		throw new Failure(BackendServer.REFUSED, "公告不存在");
	}

	private static JsonObject informationVo(JsonObject notice) {
		JsonObject vo = new JsonObject();
		vo.add("information", notice);
		vo.addProperty("hasImgAttach", false);
		return vo;
	}

	// ---- news ----

	/** Published news of the kind asked for: the top-level ones, or the ones related to a parent. */
	private Object findNews(Call call, boolean byParent) {
		long parentId = byParent ? call.requireLong("newsInformationParentId") : 0;
		String sourceKinds = call.get("sourceKinds");
		Store.User viewer = server.store.userBySid(call.sid);
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (News item : news) {
			if (item.parentId == parentId && item.delState == 0
					&& (sourceKinds == null || sourceKinds.equals(String.valueOf(item.sourceKinds)))) {
				result.add(vo(item, viewer));
			}
		}
		return server.page(result, call);
	}

	/** The news the user follows, deleted ones included (the app tells and un-follows those). */
	private Object findMyNewsConcerns(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (News item : news) {
			if (item.concernedBy.containsKey(user.id)) {
				result.add(vo(item, user));
			}
		}
		return server.page(result, call);
	}

	private Object concern(Call call, boolean follow) {
		Store.User user = server.requireLogin(call);
		News item = news(call.requireLong("newsInformationId"));
		if (follow) {
			item.concernedBy.put(user.id, System.currentTimeMillis());
		} else {
			item.concernedBy.remove(user.id);
		}
		return true;
	}

	/** newsInformationId, sourceKinds, contentText, commentUserId, commentType ("0", or "1" with replyUserId). */
	private Object addNewsComment(Call call) {
		Store.User user = server.requireLogin(call);
		News item = news(call.requireLong("newsInformationId"));
		String contentText = call.get("contentText");
		if (contentText == null || contentText.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "请输入评论内容");
		}
		NewsComment comment = new NewsComment();
		comment.id = nextId++;
		comment.newsInformationId = item.id;
		comment.sourceKinds = item.sourceKinds;
		comment.commentUserId = Long.parseLong(user.id);
		comment.commentNickName = user.nickName;
		comment.commentHeaderUrl = user.headerUrl;
		comment.certifiedType = (long) user.certifiedType;
		comment.contentText = contentText;
		comment.commentDate = System.currentTimeMillis();
		comment.replyDate = comment.commentDate;
		comment.commentType = "1".equals(call.get("commentType")) ? 1 : 0;
		if (comment.commentType == 1) {
			Store.User replied = server.user(call.require("replyUserId"));
			comment.replyUserId = Long.parseLong(replied.id);
			comment.replyNickName = replied.nickName;
			comment.replyHeaderUrl = replied.headerUrl;
			if (!replied.id.equals(user.id)) {
				message(replied.id, user, MESSAGE_REPLY, 1, item.id, 1, item.title, contentText).commentId = comment.id;
			}
		}
		comments.add(0, comment);
		item.commentNum++;
		return myComment(comment);
	}

	private Object findNewsComments(Call call) {
		long newsId = call.requireLong("newsInformationId");
		List<NewsComment> result = new ArrayList<NewsComment>();
		for (NewsComment comment : comments) {
			if (comment.newsInformationId == newsId && comment.delState == 0) {
				result.add(comment);
			}
		}
		return server.page(result, call);
	}

	/** The user's own news comments, with the news they are on. */
	private Object findMyNewsComments(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (NewsComment comment : comments) {
			if (String.valueOf(comment.commentUserId).equals(user.id) && comment.delState == 0) {
				result.add(myComment(comment));
			}
		}
		return server.page(result, call);
	}

	/** Only the writer deletes a comment. */
	private Object deleteNewsComment(Call call) {
		Store.User user = server.requireLogin(call);
		long id = call.requireLong("id");
		for (NewsComment comment : comments) {
			if (comment.id == id && comment.delState == 0) {
				if (!String.valueOf(comment.commentUserId).equals(user.id)) {
					throw new Failure(BackendServer.REFUSED, "只能删除自己的评论");
				}
				comment.delState = 1;
				news(comment.newsInformationId).commentNum--;
				return true;
			}
		}
		throw new Failure(BackendServer.REFUSED, "评论不存在");
	}

	/** The news as NewsInforMationVo, seen by the viewer (null when logged out). */
	private JsonObject vo(News item, Store.User viewer) {
		JsonObject vo = new JsonObject();
		vo.add("newsInformation", server.gson.toJsonTree(item));
		vo.addProperty("describeUrl", describeUrl());
		vo.addProperty("shareURL", server.getBaseUrl() + "/share/news/" + item.id);
		Long followed = viewer == null ? null : item.concernedBy.get(viewer.id);
		vo.addProperty("concernState", followed == null ? 0 : 1);
		vo.addProperty("isHasRead", followed != null && commentedSince(item, viewer, followed) ? "1" : "2");
		return vo;
	}

	/** The comment as the app's NewsMyComments, with its news. */
	private JsonObject myComment(NewsComment comment) {
		News item = news(comment.newsInformationId);
		JsonObject json = server.gson.toJsonTree(comment).getAsJsonObject();
		json.addProperty("informationId", item.id);
		json.addProperty("infoTitle", item.title);
		json.addProperty("thumbnailUrl", item.thumbnailUrl);
		json.addProperty("inforDelState", item.delState);
		json.addProperty("commentNum", item.commentNum);
		json.addProperty("describeUrl", describeUrl());
		json.addProperty("shareURL", server.getBaseUrl() + "/share/news/" + item.id);
		return json;
	}

	/** Whether others commented on the news since the user followed it. */
	private boolean commentedSince(News item, Store.User viewer, long since) {
		for (NewsComment comment : comments) {
			if (comment.newsInformationId == item.id && comment.delState == 0 && comment.commentDate >= since
					&& !String.valueOf(comment.commentUserId).equals(viewer.id)) {
				return true;
			}
		}
		return false;
	}

	private String describeUrl() {
		return server.getBaseUrl() + "/news/describe";
	}

	News news(long id) {
		for (News item : news) {
			if (item.id == id) {
				return item;
			}
		}
		throw new Failure(BackendServer.REFUSED, "资讯不存在");
	}

	// ---- messages ----

	/**
	 * Puts a message into the receiver's box: from the sender (null for the system), about an
	 * item (infoType 0 clue, 5 topic, 9 feedback) of that id and text.
	 */
	Message message(String toUserId, Store.User from, String messageType, int commentType, long informationId,
			int infoType, String infoContent, String content) {
		Message message = new Message();
		message.id = nextId++;
		message.toUserId = toUserId;
		message.messageType = messageType;
		message.commentType = commentType;
		message.informationId = informationId;
		message.infoType = infoType;
		message.infoContent = infoContent;
		message.content = content;
		message.createDate = System.currentTimeMillis();
		if (from != null) {
			message.userId = Long.parseLong(from.id);
			message.nickName = from.nickName;
			message.headerUrl = from.headerUrl;
			message.certifiedType = from.certifiedType;
		}
		messages.add(0, message);
		return message;
	}

	/**
	 * The user's messages, newest first; isRead 1 keeps only read ones, 2 only unread ones, else
	 * all; messageType narrows to one kind.
	 */
	private Object findMessages(Call call) {
		Store.User user = box(call);
		String isRead = call.get("isRead");
		String messageType = call.get("messageType");
		List<Message> result = new ArrayList<Message>();
		for (Message message : messages) {
			if (message.toUserId.equals(user.id)
					&& (!"1".equals(isRead) || message.isRead == 1)
					&& (!"2".equals(isRead) || message.isRead == 0)
					&& (messageType == null || messageType.isEmpty() || messageType.equals(message.messageType))) {
				for (NewsComment comment : comments) {
					if (comment.id == message.commentId) {
						message.inforDelState = (int) comment.delState;
					}
				}
				result.add(message);
			}
		}
		result.sort((a, b) -> Long.compare(b.createDate, a.createDate));
		return server.page(result, call);
	}

	private Object unreadCount(Call call) {
		Store.User user = box(call);
		int count = 0;
		for (Message message : messages) {
			if (message.toUserId.equals(user.id) && message.isRead == 0) {
				count++;
			}
		}
		return String.valueOf(count);
	}

	private Object markRead(Call call) {
		own(call).isRead = 1;
		return true;
	}

	private Object deleteMessage(Call call) {
		messages.remove(own(call));
		return true;
	}

	/** The logged-in user, whose box gets the system messages the first time it is opened. */
	private Store.User box(Call call) {
		Store.User user = server.requireLogin(call);
		if (systemDelivered.add(user.id)) {
			for (JsonObject seeded : systemMessages) {
				Message message = message(user.id, null, MESSAGE_SYSTEM, 0, 0, -1, null, seeded.get("content").getAsString());
				message.nickName = seeded.get("nickName").getAsString();
				message.createDate = seeded.get("createDate").getAsLong();
			}
		}
		return user;
	}

	private Message own(Call call) {
		Store.User user = server.requireLogin(call);
		long id = call.requireLong("id");
		for (Message message : messages) {
			if (message.id == id && message.toUserId.equals(user.id)) {
				return message;
			}
		}
		throw new Failure(BackendServer.REFUSED, "消息不存在");
	}

	// ---- convenience phones ----

	/** The phone categories serving the area, each with its phones. */
	private Object findPhoneCategories(Call call) {
		return server.page(serving(seeded("phoneCategories"), call.get("departmentNo"), null), call);
	}

	/** The phones of the area whose company name holds the text asked for. */
	private Object findPhonesByName(Call call) {
		String name = call.get("companyName");
		List<JsonElement> result = new ArrayList<JsonElement>();
		for (JsonObject category : serving(seeded("phoneCategories"), call.get("departmentNo"), null)) {
			for (JsonElement phone : category.getAsJsonArray("companyPhones")) {
				if (name == null || phone.getAsJsonObject().get("companyName").getAsString().contains(name)) {
					result.add(phone);
				}
			}
		}
		return server.page(result, call);
	}

	// ---- helpers ----

	private List<JsonObject> seeded(String key) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		addAll(server.store.seed.get(key), result);
		return result;
	}

	/** The items whose departmentNo the area's starts with, of one infoType when given. */
	private static List<JsonObject> serving(List<JsonObject> items, String departmentNo, String infoType) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			if (departmentNo != null && departmentNo.startsWith(item.get("departmentNo").getAsString())
					&& (infoType == null || infoType.equals(item.get("infoType").getAsString()))) {
				result.add(item);
			}
		}
		return result;
	}

	private static void addAll(JsonElement seeded, List<JsonObject> into) {
		if (seeded != null) {
			for (JsonElement element : seeded.getAsJsonArray()) {
				into.add(element.getAsJsonObject());
			}
		}
	}
}
