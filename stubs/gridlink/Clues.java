/*
 * Stand-in for the app's backend (not the real server): the clue section of BackendServer. It
 * keeps the clues users send, with their photos and recordings, and serves the themes they are
 * filed under from the seed data ("themes": id, name, description, hot, infoType, departmentNo;
 * a theme serves every area whose departmentNo starts with its own).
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
	private long nextClueId = 1;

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
		server.routes.put("informationDubboService/addInformationForMobile", this::addInformation);
		server.routes.put("personalizedConfigurationDubboService/findThemeContentByDepartmentNo", this::findThemeContentsByDepartment);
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
		all.add(0, clue);
		return true;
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

	Clue clue(long id) {
		for (Clue clue : all) {
			if (clue.id == id) {
				return clue;
			}
		}
		throw new Failure(BackendServer.REFUSED, "线索不存在");
	}

	/** The clue as the app's InformationVo, seen by the viewer (null when logged out). */
	JsonObject vo(Clue clue, Store.User viewer) {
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
