/*
 * Stand-in for the app's backend (not the real server): the clue section of BackendServer. It
 * keeps the clues users send, with their photos and recordings, and serves the themes they are
 * filed under from the seed data ("themes": id, name, description, hot, infoType, departmentNo;
 * a theme serves every area whose departmentNo starts with its own). It lists them (by area and
 * theme, by author, by follower), opens one with its re-submissions, keeps their comments and
 * replies (each a message to the publisher or the replied user), praise, follows, views, reports,
 * shares and the publisher's rating of the handling, and
 * takes re-submissions (at most two, under the first clue's parentInforId). Handling is what staff
 * enter: a new clue gets its "submitted" step; clues already handled, with their steps and inner
 * steps, come from the seed data ("handledClues", owned by the user of their mobile once
 * registered).
 */
package gridlink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

class Clues {

	/** Information.infoType of a clue, and of a topic's themes. */
	static final int INFOTYPE_CLUE = 0;
	static final int INFOTYPE_TOPIC = 5;

	/**
	 * A clue as the app's Information: Gson writes exactly its fields. The rest of its
	 * InformationVo (attachments, the viewer's praise and follow) is added per reply by vo().
	 */
	static class Clue {
		public long id;
		public long orgId;
		public String departmentNo;
		public int stepNum;
		public int reSubmit;
		public long publishUserId;
		public int infoType;
		public long views;
		public long publishDate;
		public long issueId;
		public long themeContentId;
		public String contentText;
		public int infoSource;
		public String mobile;
		public String nickName;
		public String address;
		public String title;
		public String officialReply;
		public int state;
		public long score;
		public long parentInforId;
		public int delState;
		public long reSubmitDate;
		public int showState;
		public int userShowState;
		public long commentNum;
		public long concernNum;
		public long praiseNum;
		public String x;
		public String y;
		public double baiduX;
		public double baiduY;

		transient String orgName;
		transient String themeContentName;
		transient List<Store.Attach> images = new ArrayList<Store.Attach>();
		transient List<Store.Attach> voices = new ArrayList<Store.Attach>();
		/** Ids of the users who praised, and who follow, the clue. */
		transient Set<String> praisedBy = new LinkedHashSet<String>();
		transient Set<String> concernedBy = new LinkedHashSet<String>();
		/** User id -> when he praised. */
		transient Map<String, Long> praiseDates = new LinkedHashMap<String, Long>();
		/** Handling steps, newest first, and whether replies are shown (opinionSwit). */
		transient List<Step> steps = new ArrayList<Step>();
		transient int opinionSwit = 1;
		/** Re-submissions of a first clue, oldest first. */
		transient List<Clue> resubmissions = new ArrayList<Clue>();
		/** Newest first, deleted ones kept with delState 1. */
		transient List<Comment> comments = new ArrayList<Comment>();
	}

	/** A handling step as the app's InformationStep; stepAttachFiles are the staff's photos. */
	static class Step {
		public long id;
		public long informationId;
		public String replyContent;
		public String orgName;
		public long createDate;
		public long updateDate;
		public int state;
		public String userName;
		public List<Store.Attach> stepAttachFiles = new ArrayList<Store.Attach>();
		public int opinionSwit;
		/** Inner steps (inside a department, state 3) as the app's InnerStep, oldest first. */
		transient List<JsonObject> inner = new ArrayList<JsonObject>();
	}

	/** A comment or reply as the app's Comment. */
	static class Comment {
		public long id;
		public String commentHeaderUrl;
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
	}

	/** A report of a clue, topic or comment; kept for staff, never shown in the app. */
	static class Report {
		long itemId;
		int infoType;
		boolean comment;
		int reportType;
		String reportUserId;
	}

	/** A theme as the app's ThemeLabel. */
	static class Theme {
		public long id;
		public String name;
		public String description;
		public int hot;
		transient int infoType;
		transient String departmentNo;
	}

	final BackendServer server;
	/** Newest first. */
	final List<Clue> all = new ArrayList<Clue>();
	final List<Theme> themes = new ArrayList<Theme>();
	final List<Report> reports = new ArrayList<Report>();
	/** User id -> how many clues he shared. */
	final Map<String, Integer> shares = new LinkedHashMap<String, Integer>();
	private long nextClueId = 1;
	private long nextStepId = 1;
	private long nextCommentId = 1;

	Clues(BackendServer server) {
		this.server = server;
		JsonElement seeded = server.store.seed.get("themes");
		if (seeded != null) {
			for (JsonElement element : seeded.getAsJsonArray()) {
				Theme theme = server.gson.fromJson(element, Theme.class);
				JsonObject json = element.getAsJsonObject();
				theme.infoType = json.get("infoType").getAsInt();
				theme.departmentNo = json.get("departmentNo").getAsString();
				themes.add(theme);
			}
		}
		JsonElement handled = server.store.seed.get("handledClues");
		if (handled != null) {
			for (JsonElement element : handled.getAsJsonArray()) {
				all.add(0, handledClue(element.getAsJsonObject()));
			}
		}
		server.routes.put("informationDubboService/addInformationForMobile", this::addInformation);
		server.routes.put("personalizedConfigurationDubboService/findThemeContentByDepartmentNo", this::findThemeContentsByDepartment);
		server.routes.put("informationDubboService/findInformationsForPageForMobile", this::findInformations);
		server.routes.put("informationDubboService/findInformationsForPageByUserId", this::findMyInformations);
		server.routes.put("informationDubboService/findPublicInformationsForPageByUserId", this::findPublicInformations);
		server.routes.put("concernDubboService/findConcernsByUserIdForPage", this::findConcerns);
		server.routes.put("informationDubboService/getInformationByParentInforId", this::getInformationByParentId);
		server.routes.put("informationDubboService/reSubmitInformation", this::reSubmitInformation);
		server.routes.put("informationDubboService/updateScoreById", this::updateScore);
		server.routes.put("informationDubboService/updateInformationDelStateById", this::deleteInformation);
		server.routes.put("informationDubboService/updateInforViews", this::updateViews);
		server.routes.put("informationDubboService/addInformationReport", call -> report(call, false));
		server.routes.put("commentDubboService/addCommentReport", call -> report(call, true));
		server.routes.put("informationStepDubboService/getInformationStepsByParentInforId", this::getSteps);
		server.routes.put("informationStepDubboService/findInnerStepByStepId", this::findInnerSteps);
		server.routes.put("commentDubboService/addComment", this::addComment);
		server.routes.put("commentDubboService/findCommentsByInfoIdForPage", this::findComments);
		server.routes.put("commentDubboService/updateCommentDelStateById", this::deleteComment);
		server.routes.put("praiseDubboService/addPraise", call -> praise(call, true));
		server.routes.put("praiseDubboService/updatePraiseByUserIdAndInfoId", call -> praise(call, false));
		server.routes.put("praiseDubboService/findPraisesUserListByInfoId", this::findPraiseUsers);
		server.routes.put("concernDubboService/addConcern", call -> concern(call, true));
		server.routes.put("concernDubboService/updateConcernByUserIdAndInfoId", call -> concern(call, false));
		server.routes.put("informationDubboService/shareInformation", this::shareInformation);
	}

	/** A clue staff already handled: its text, street, state, official reply and steps (newest first). */
	private Clue handledClue(JsonObject json) {
		Clue clue = server.gson.fromJson(json, Clue.class);
		clue.id = nextClueId++;
		clue.parentInforId = clue.id;
		clue.infoType = INFOTYPE_CLUE;
		clue.showState = 1;
		clue.reSubmitDate = clue.publishDate;
		Store.Org street = server.store.orgsByDepartmentNo.get(clue.departmentNo);
		clue.orgId = street.id;
		clue.orgName = street.orgName;
		Theme theme = theme(clue.themeContentId);
		clue.themeContentName = theme == null ? null : theme.name;
		clue.opinionSwit = json.get("opinionSwit").getAsInt();
		for (JsonElement element : json.getAsJsonArray("steps")) {
			Step step = server.gson.fromJson(element, Step.class);
			step.id = nextStepId++;
			step.informationId = clue.id;
			step.opinionSwit = clue.opinionSwit;
			JsonElement inner = element.getAsJsonObject().get("inner");
			if (inner != null) {
				for (JsonElement innerStep : inner.getAsJsonArray()) {
					JsonObject innerJson = innerStep.getAsJsonObject();
					innerJson.addProperty("informationStepId", step.id);
					innerJson.addProperty("opinionSwit", clue.opinionSwit);
					step.inner.add(innerJson);
				}
			}
			clue.steps.add(step);
		}
		clue.stepNum = clue.steps.size() - 1;
		return clue;
	}

	/** information{contentText, themeContentId?, address, baiduX, baiduY, x, y, userShowState, infoSource}, files[]. */
	private Object addInformation(Call call) {
		Store.User user = server.requireLogin(call);
		JsonObject information = call.object("information");
		String contentText = BackendServer.text(information, "contentText");
		if (contentText == null || contentText.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "请输入线索内容");
		}
		Clue clue = new Clue();
		clue.id = nextClueId++;
		clue.infoType = INFOTYPE_CLUE;
		clue.contentText = contentText;
		clue.address = BackendServer.text(information, "address");
		clue.x = BackendServer.text(information, "x");
		clue.y = BackendServer.text(information, "y");
		clue.baiduX = number(information, "baiduX");
		clue.baiduY = number(information, "baiduY");
		clue.userShowState = (int) number(information, "userShowState");
		clue.infoSource = (int) number(information, "infoSource");
		clue.themeContentId = (long) number(information, "themeContentId");
		Theme theme = theme(clue.themeContentId);
		clue.themeContentName = theme == null ? null : theme.name;
		clue.publishUserId = Long.parseLong(user.id);
		clue.nickName = user.nickName;
		clue.mobile = user.mobile;
		clue.publishDate = System.currentTimeMillis();
		clue.reSubmitDate = clue.publishDate;
		clue.parentInforId = clue.id;
		clue.showState = 1;
		// Filed with the street the place lies in, else the sender's street.
		Store.Org street = clue.x == null || clue.y == null ? null
				: server.store.nearestStreet(Double.parseDouble(clue.x), Double.parseDouble(clue.y), BackendServer.CAPTURE_METERS);
		if (street == null) {
			street = server.store.orgsByDepartmentNo.get(user.streetdepartmentNo);
		}
		if (street != null) {
			clue.orgId = street.id;
			clue.departmentNo = street.departmentNo;
			clue.orgName = street.orgName;
		}
		JsonElement files = call.params.get("files");
		if (files != null && files.isJsonArray()) {
			for (JsonElement element : files.getAsJsonArray()) {
				Store.Attach attach = server.attach(element.getAsJsonObject());
				(attach.attachType == 1 ? clue.voices : clue.images).add(attach);
			}
		}
		clue.steps.add(submitted(clue));
		all.add(0, clue);
		return true;
	}

	/** The first step of a clue or re-submission: received by its street, state 0. */
	Step submitted(Clue clue) {
		Step step = new Step();
		step.id = nextStepId++;
		step.informationId = clue.id;
		step.orgName = clue.orgName;
		step.createDate = clue.publishDate;
		step.updateDate = clue.publishDate;
		step.opinionSwit = clue.opinionSwit;
		return step;
	}

	/** The public clues of an area (departmentNo prefix), of one theme when themeContentId is given. */
	private Object findInformations(Call call) {
		String departmentNo = call.require("departmentNo");
		String themeContentId = call.get("themeContentId");
		Store.User viewer = server.store.userBySid(call.sid);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Clue clue : all) {
			if (listed(clue, viewer) && clue.departmentNo != null && clue.departmentNo.startsWith(departmentNo)
					&& (themeContentId == null || String.valueOf(clue.themeContentId).equals(themeContentId))) {
				rows.add(vo(clue, viewer));
			}
		}
		return server.page(rows, call);
	}

	/** Whether lists show the clue to the viewer: not deleted, public, and a private one to its publisher alone. */
	boolean listed(Clue clue, Store.User viewer) {
		return clue.delState == 0 && clue.showState == 1 && (clue.userShowState == 0 || viewer != null && isPublisher(clue, viewer));
	}

	/** The logged-in user's own clues, private ones too. */
	private Object findMyInformations(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Clue clue : all) {
			if (clue.delState == 0 && isPublisher(clue, user)) {
				rows.add(vo(clue, user));
			}
		}
		return server.page(rows, call);
	}

	/** Another user's public clues that do not hide who sent them. */
	private Object findPublicInformations(Call call) {
		Store.User author = server.user(call.require("userId"));
		Store.User viewer = server.store.userBySid(call.sid);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Clue clue : all) {
			if (clue.delState == 0 && clue.showState == 1 && clue.userShowState == 0 && isPublisher(clue, author)) {
				rows.add(vo(clue, viewer));
			}
		}
		return server.page(rows, call);
	}

	/** The clues the user follows; deleted ones stay listed until he unfollows them. */
	private Object findConcerns(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Clue clue : all) {
			if (clue.concernedBy.contains(user.id)) {
				rows.add(vo(clue, user));
			}
		}
		return server.page(rows, call);
	}

	/** The first clue and its re-submissions, oldest first. */
	private Object getInformationByParentId(Call call) {
		Clue clue = clue(call.requireLong("parentInforId"));
		Store.User viewer = server.store.userBySid(call.sid);
		List<JsonObject> result = new ArrayList<JsonObject>();
		result.add(vo(clue, viewer));
		for (Clue resubmission : clue.resubmissions) {
			result.add(vo(resubmission, viewer));
		}
		return result;
	}

	/** contentText, parentInforId, infoSource: the publisher follows up a handled clue, twice at most. */
	private Object reSubmitInformation(Call call) {
		Store.User user = server.requireLogin(call);
		Clue parent = clue(call.requireLong("parentInforId"));
		String contentText = call.get("contentText");
		if (contentText == null || contentText.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "请输入线索内容");
		}
		if (!isPublisher(parent, user)) {
			throw new Failure(BackendServer.REFUSED, "只能再次提交自己的线索");
		}
		Clue latest = parent.resubmissions.isEmpty() ? parent : parent.resubmissions.get(parent.resubmissions.size() - 1);
		if (parent.resubmissions.size() >= 2 || latest.state != 2) {
			throw new Failure(BackendServer.REFUSED, "该线索暂不能再次提交");
		}
		Clue clue = new Clue();
		clue.id = nextClueId++;
		clue.parentInforId = parent.id;
		clue.infoType = INFOTYPE_CLUE;
		clue.contentText = contentText;
		clue.infoSource = (int) call.requireLong("infoSource");
		clue.publishUserId = Long.parseLong(user.id);
		clue.nickName = user.nickName;
		clue.mobile = user.mobile;
		clue.publishDate = System.currentTimeMillis();
		clue.reSubmitDate = clue.publishDate;
		clue.reSubmit = 1;
		clue.showState = parent.showState;
		clue.userShowState = parent.userShowState;
		clue.orgId = parent.orgId;
		clue.orgName = parent.orgName;
		clue.departmentNo = parent.departmentNo;
		clue.themeContentId = parent.themeContentId;
		clue.themeContentName = parent.themeContentName;
		clue.opinionSwit = parent.opinionSwit;
		clue.steps.add(submitted(clue));
		parent.resubmissions.add(clue);
		parent.reSubmit = 1;
		parent.reSubmitDate = clue.publishDate;
		return true;
	}

	/** publishUserId (the caller), id, score 1-5: the publisher rates the handling once it is finished. */
	private Object updateScore(Call call) {
		Store.User user = server.requireLogin(call);
		Clue clue = clue(call.requireLong("id"));
		int score = (int) call.requireLong("score");
		if (!isPublisher(clue, user)) {
			throw new Failure(BackendServer.REFUSED, "只能评价自己的线索");
		}
		if (score < 1 || score > 5) {
			throw new Failure(BackendServer.REFUSED, "请选择1到5星");
		}
		if (clue.score != 0) {
			throw new Failure(BackendServer.REFUSED, "已评价过");
		}
		clue.score = score;
		return true;
	}

	/** id: the publisher deletes his clue. */
	private Object deleteInformation(Call call) {
		Store.User user = server.requireLogin(call);
		Clue clue = clue(call.requireLong("id"));
		if (!isPublisher(clue, user)) {
			throw new Failure(BackendServer.REFUSED, "只能删除自己的线索");
		}
		clue.delState = 1;
		return true;
	}

	/** infoViews[{inforId, infoType, viewNums}]. */
	private Object updateViews(Call call) {
		JsonElement views = call.params.get("infoViews");
		if (views == null || !views.isJsonArray()) {
			throw new Failure(BackendServer.REFUSED, "缺少参数infoViews");
		}
		for (JsonElement element : views.getAsJsonArray()) {
			JsonObject view = element.getAsJsonObject();
			clue(view.get("inforId").getAsLong()).views += view.get("viewNums").getAsLong();
		}
		return true;
	}

	/** A clue or topic (infoId, infoType) or a comment (commentId) reported with a reason (reportType). */
	private Object report(Call call, boolean comment) {
		Store.User user = server.requireLogin(call);
		Report report = new Report();
		report.comment = comment;
		report.itemId = call.requireLong(comment ? "commentId" : "infoId");
		report.infoType = (int) call.requireLong("infoType");
		report.reportType = (int) call.requireLong("reportType");
		report.reportUserId = user.id;
		if (!comment && report.infoType == INFOTYPE_CLUE) {
			clue(report.itemId);
		}
		for (Report earlier : reports) {
			if (earlier.comment == comment && earlier.itemId == report.itemId && earlier.infoType == report.infoType
					&& earlier.reportUserId.equals(user.id)) {
				throw new Failure(BackendServer.REFUSED, "您已举报过");
			}
		}
		reports.add(report);
		return true;
	}

	/** The InformationStepVo of the first clue and of each re-submission, in that order. */
	private Object getSteps(Call call) {
		Clue clue = clue(call.requireLong("informationId"));
		List<JsonObject> result = new ArrayList<JsonObject>();
		result.add(stepVo(clue, clue.score));
		for (Clue resubmission : clue.resubmissions) {
			result.add(stepVo(resubmission, 0));
		}
		return result;
	}

	private JsonObject stepVo(Clue clue, long score) {
		JsonObject vo = new JsonObject();
		vo.add("informationSteps", server.gson.toJsonTree(clue.steps));
		vo.addProperty("officialReply", clue.officialReply);
		vo.addProperty("score", score);
		vo.addProperty("informationId", clue.id);
		vo.addProperty("informationState", clue.state);
		vo.addProperty("opinionSwit", clue.opinionSwit);
		return vo;
	}

	/** stepId: the inner steps of a step, as InnerStepVo. */
	private Object findInnerSteps(Call call) {
		long stepId = call.requireLong("stepId");
		for (Clue clue : all) {
			for (Clue branch : branches(clue)) {
				for (Step step : branch.steps) {
					if (step.id == stepId) {
						List<JsonObject> result = new ArrayList<JsonObject>();
						for (JsonObject inner : step.inner) {
							JsonObject vo = new JsonObject();
							vo.add("innerStep", inner);
							vo.add("stepAttachFiles", new com.google.gson.JsonArray());
							result.add(vo);
						}
						return result;
					}
				}
			}
		}
		throw new Failure(BackendServer.REFUSED, "步骤不存在");
	}

	private static List<Clue> branches(Clue clue) {
		List<Clue> branches = new ArrayList<Clue>();
		branches.add(clue);
		branches.addAll(clue.resubmissions);
		return branches;
	}

	/** contentText, informationId, commentUserId, commentType "0" (comment) or "1" (reply to replyUserId). */
	private Object addComment(Call call) {
		Store.User user = server.requireLogin(call);
		Clue clue = clue(call.requireLong("informationId"));
		String contentText = call.get("contentText");
		if (contentText == null || contentText.trim().isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "内容不能为空");
		}
		Comment comment = new Comment();
		comment.id = nextCommentId++;
		comment.informationId = clue.id;
		comment.contentText = contentText;
		comment.commentUserId = Long.parseLong(user.id);
		comment.commentNickName = user.nickName;
		comment.commentHeaderUrl = user.headerUrl;
		comment.commentType = (int) call.requireLong("commentType");
		comment.commentDate = System.currentTimeMillis();
		if (comment.commentType == 1) {
			Store.User replied = server.user(call.require("replyUserId"));
			comment.replyUserId = Long.parseLong(replied.id);
			comment.replyNickName = replied.nickName;
			comment.replyDate = comment.commentDate;
		}
		adopt(clue);
		long to = comment.commentType == 1 ? comment.replyUserId : clue.publishUserId;
		if (to != 0 && to != comment.commentUserId) {
			server.notices.message(String.valueOf(to), user, Notices.MESSAGE_REPLY, comment.commentType, clue.id, INFOTYPE_CLUE,
					clue.contentText, contentText);
		}
		clue.comments.add(0, comment);
		clue.commentNum++;
		return comment;
	}

	/** informationId, page, rows: the comments not deleted, newest first. */
	private Object findComments(Call call) {
		Clue clue = clue(call.requireLong("informationId"));
		List<Comment> rows = new ArrayList<Comment>();
		for (Comment comment : clue.comments) {
			if (comment.delState == 0) {
				rows.add(comment);
			}
		}
		return server.page(rows, call);
	}

	/** id: the commenter deletes his comment. */
	private Object deleteComment(Call call) {
		Store.User user = server.requireLogin(call);
		long id = call.requireLong("id");
		for (Clue clue : all) {
			for (Comment comment : clue.comments) {
				if (comment.id == id && comment.delState == 0) {
					if (comment.commentUserId != Long.parseLong(user.id)) {
						throw new Failure(BackendServer.REFUSED, "只能删除自己的评论");
					}
					comment.delState = 1;
					clue.commentNum--;
					return true;
				}
			}
		}
		throw new Failure(BackendServer.REFUSED, "评论不存在");
	}

	/** informationId, praiseUserId (the caller): praise, or take it back. */
	private Object praise(Call call, boolean add) {
		Store.User user = server.requireLogin(call);
		Clue clue = clue(call.requireLong("informationId"));
		if (add) {
			if (!clue.praisedBy.add(user.id)) {
				throw new Failure(BackendServer.REFUSED, "已点赞");
			}
			clue.praiseDates.put(user.id, System.currentTimeMillis());
			clue.praiseNum++;
		} else {
			if (!clue.praisedBy.remove(user.id)) {
				throw new Failure(BackendServer.REFUSED, "尚未点赞");
			}
			clue.praiseDates.remove(user.id);
			clue.praiseNum--;
		}
		return true;
	}

	/** informationId, page, rows: who praised, latest first, as PriseUser. */
	private Object findPraiseUsers(Call call) {
		Clue clue = clue(call.requireLong("informationId"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, Long> entry : clue.praiseDates.entrySet()) {
			Store.User user = server.store.usersById.get(entry.getKey());
			JsonObject row = new JsonObject();
			row.addProperty("userId", Long.parseLong(user.id));
			row.addProperty("nickName", user.nickName);
			row.addProperty("headerUrl", user.headerUrl);
			row.addProperty("certifiedType", user.certifiedType);
			row.addProperty("praiseDate", String.valueOf(entry.getValue()));
			rows.add(0, row);
		}
		return server.page(rows, call);
	}

	/** informationId, concernUserId (the caller): follow, or stop following. */
	private Object concern(Call call, boolean add) {
		Store.User user = server.requireLogin(call);
		Clue clue = clue(call.requireLong("informationId"));
		if (add) {
			if (!clue.concernedBy.add(user.id)) {
				throw new Failure(BackendServer.REFUSED, "已关注");
			}
			clue.concernNum++;
		} else {
			if (!clue.concernedBy.remove(user.id)) {
				throw new Failure(BackendServer.REFUSED, "尚未关注");
			}
			clue.concernNum--;
		}
		return true;
	}

	/** The logged-in user shared a clue (the app names none): counted per user. */
	private Object shareInformation(Call call) {
		Store.User user = server.requireLogin(call);
		Integer count = shares.get(user.id);
		shares.put(user.id, count == null ? 1 : count + 1);
		return true;
	}

	/** The publisher, or for a seeded clue the user registered under its mobile, who then owns it. */
	boolean isPublisher(Clue clue, Store.User user) {
		adopt(clue);
		return clue.publishUserId == Long.parseLong(user.id);
	}

	private void adopt(Clue clue) {
		if (clue.publishUserId == 0 && clue.mobile != null) {
			Store.User user = server.store.usersByMobile.get(clue.mobile);
			if (user != null) {
				clue.publishUserId = Long.parseLong(user.id);
				clue.nickName = user.nickName;
			}
		}
	}

	/** The themes of one kind (infoType) that serve the area. */
	private Object findThemeContentsByDepartment(Call call) {
		String departmentNo = call.require("departmentNo");
		int infoType = (int) call.requireLong("infoType");
		List<Theme> result = new ArrayList<Theme>();
		for (Theme theme : themes) {
			if (theme.infoType == infoType && departmentNo.startsWith(theme.departmentNo)) {
				result.add(theme);
			}
		}
		return result;
	}

	Theme theme(long id) {
		for (Theme theme : themes) {
			if (theme.id == id) {
				return theme;
			}
		}
		return null;
	}

	/** A clue by id, a re-submission too. */
	Clue clue(long id) {
		for (Clue clue : all) {
			for (Clue branch : branches(clue)) {
				if (branch.id == id) {
					return branch;
				}
			}
		}
		throw new Failure(BackendServer.REFUSED, "线索不存在");
	}

	/** The clue as the app's InformationVo, seen by the viewer (null when logged out). */
	JsonObject vo(Clue clue, Store.User viewer) {
		adopt(clue);
		JsonObject vo = new JsonObject();
		vo.add("information", server.gson.toJsonTree(clue));
		vo.addProperty("orgName", clue.orgName);
		vo.addProperty("themeContentName", clue.themeContentName);
		vo.addProperty("shareUrl", server.getBaseUrl() + "/share/clue/" + clue.id);
		Store.User publisher = server.store.usersById.get(String.valueOf(clue.publishUserId));
		vo.addProperty("publishUserHeaderUrl", publisher == null ? null : publisher.headerUrl);
		vo.addProperty("certifiedType", publisher == null ? 0 : publisher.certifiedType);
		vo.add("imgAttachFiles", server.gson.toJsonTree(clue.images));
		vo.add("voiceAttachFiles", server.gson.toJsonTree(clue.voices));
		vo.addProperty("hasImgAttach", !clue.images.isEmpty());
		vo.addProperty("hasVoiceAttach", !clue.voices.isEmpty());
		vo.addProperty("praiseState", viewer != null && clue.praisedBy.contains(viewer.id) ? 1 : 0);
		vo.addProperty("concernState", viewer != null && clue.concernedBy.contains(viewer.id) ? 1 : 0);
		vo.addProperty("type", clue.infoType);
		return vo;
	}

	private static double number(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
	}
}
